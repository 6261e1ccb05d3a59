/*
 * A stopwatch driven by a Handler: start, pause, resume and stop change the status and post or
 * cancel one repeating Runnable. On each tick that Runnable adds the time since its previous tick
 * to the elapsed total and reports it to the listener as hours, minutes and seconds, on the thread
 * whose Looper the Handler was created with.
 */
package com.cyrano.android;

import android.os.Handler;

public class Timer {

    public enum STATUS {
        STOPED,
        RUNNING,
        PAUSED,
    }

    public static final int REFRESH_RATE = 200;

    private Handler _handler = new Handler();

    private OnTimeChangedListener _onTimeChanged;

    private STATUS _status = STATUS.STOPED;
    private long _elapsedTime;
    private long _currentTime;

    public interface OnTimeChangedListener {
        void onTimeChanged(int hour, int minute, int second);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        _onTimeChanged = listener;
    }

    public void start() {
        if (_status == STATUS.STOPED) {
            _status = STATUS.RUNNING;
            _elapsedTime = 0L;
            _currentTime = System.currentTimeMillis();

            _handler.removeCallbacks(_startTimer);
            _handler.postDelayed(_startTimer, 0);
        }
    }

    public void pause() {
        if (_status == STATUS.RUNNING) {
            _status = STATUS.PAUSED;
            _handler.removeCallbacks(_startTimer);
        }
    }

    public void resume() {
        if (_status == STATUS.PAUSED) {
            _status = STATUS.RUNNING;
            // Resetting the baseline here keeps the paused interval out of the elapsed total.
            _currentTime = System.currentTimeMillis();

            _handler.postDelayed(_startTimer, 0);
        }
    }

    public void stop() {
        _status = STATUS.STOPED;
        _handler.removeCallbacks(_startTimer);
    }

    public long getElapsedTime() {
        return _elapsedTime;
    }

    private Runnable _startTimer = new Runnable() {
        public void run() {
            long currentTime = System.currentTimeMillis();
            // Adds only the span since the previous tick or resume, so the total keeps growing
            // across pauses.
            _elapsedTime += currentTime - _currentTime;
            updateTimer(_elapsedTime);
            _currentTime = currentTime;
            _handler.postDelayed(this, REFRESH_RATE);
        }
    };

    private void updateTimer(float time) {
        float secs = time / 1000;
        float mins = secs / 60;
        float hours = mins / 60;

        // For 3,725,000 ms: secs 3725, mins about 62.08, hours about 1.03, giving h 1, m 62 % 60 =
        // 2 and s 3725 % 60 = 5; the cast binds before the %.
        int h = (int) hours;
        int m = (int) mins%60;
        int s = (int) secs%60;

        if (_onTimeChanged != null)
            _onTimeChanged.onTimeChanged(h, m, s);
    }
}
