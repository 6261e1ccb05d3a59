/*
 * Wraps one MediaPlayer in a small state machine for playing a single audio file, and reports
 * progress to an optional OnPlayerAction callback. reset loads and prepares a file and moves to
 * RESETED. play starts only from RESETED, pause and resume switch between PLAYING and PAUSED, and
 * stop releases the player and returns to STOPPED. While the file plays, a Handler reposts a
 * runnable every 500 ms to push the current position. When playback completes, stop runs, so the
 * callback sees progress go back to zero.
 */
package com.cyrano.android;

import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

public class Player {
    public interface OnPlayerAction{
        void setCurrentProgess(int progress);

        void setMaxProgress(int progress);

        void show();

        void hide();

        void stop();
    }

    /**
     * RESETED means prepared but not yet started; in STOPPED no MediaPlayer is held.
     */
    public enum STATUS{ RESETED, STOPPED, PLAYING, PAUSED }

    private OnPlayerAction _onPlayerAction;

    private MediaPlayer _player = null;
    private STATUS _status = STATUS.STOPPED;

    /**
     * Bound to the looper of the thread that constructs the Player, so position updates run on
     * that thread.
     */
    private final Handler _handler = new Handler();
    private final Runnable _updatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            updatePosition();
        }
    };

    public void setOnPlayerAction(OnPlayerAction onPlayerAction) {
        _onPlayerAction = onPlayerAction;
    }

    public void play(){
        // Only a freshly prepared player starts here; play while PAUSED does nothing, because
        // resume handles that case.
        if (_status == STATUS.RESETED){
            _player.start();
            updatePosition();
            _status = STATUS.PLAYING;
        }
    }

    public void pause(){
        if (_status == STATUS.PLAYING){
            // Cancelling the pending update first keeps progress from ticking while paused.
            _handler.removeCallbacks(_updatePositionRunnable);
            _player.pause();
            _status = STATUS.PAUSED;
        }
    }

    public void resume(){
        if (_status == STATUS.PAUSED){
           _player.start();
           updatePosition();
            _status = STATUS.PLAYING;
        }
    }

    public void stop(){
        // Keyed on the player rather than the status, so it also tears down a prepared but
        // unstarted player; with no player nothing happens and the callback is not told.
        if (_player != null){
            _player.stop();
            _player.reset();
            _player.release();
            _player = null;

            _handler.removeCallbacks(_updatePositionRunnable);
            if (_onPlayerAction != null){
                _onPlayerAction.setCurrentProgess(0);
                _onPlayerAction.stop();
            }

            _status = STATUS.STOPPED;
        }
    }

    public void seekTo(int millis){
        if (_status == STATUS.PLAYING || _status == STATUS.PAUSED)
            _player.seekTo(millis);
    }

    public void reset(String file){
        // Ignored while already RESETED, so loading a second file before play keeps the first one.
        if (_status != STATUS.RESETED) {
            // From PLAYING or PAUSED the old player is stopped and released without calling the
            // stop callback.
            if (_player != null){
                _player.stop();
                _player.release();
            }

            _player = new MediaPlayer();

            try {
                _player.setDataSource(file);
                _player.prepare();
                if (_onPlayerAction != null){
                    // The maximum is the duration in milliseconds, the same unit that
                    // setCurrentProgess and seekTo use.
                    _onPlayerAction.setMaxProgress(_player.getDuration());
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A file that can't be played leaves the player released and STOPPED, so play does
                // nothing.
                _player.release();
                _player = null;
                _handler.removeCallbacks(_updatePositionRunnable);
                _status = STATUS.STOPPED;
                return;
            }

            // Completion routes through stop, which releases the player; the error listener
            // returns false, so MediaPlayer also fires completion after an error.
            _player.setOnCompletionListener(_onCompletion);
            _player.setOnErrorListener(_onError);

            _status = STATUS.RESETED;
        }
    }

    private MediaPlayer.OnCompletionListener _onCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stop();
        }
    };

    private MediaPlayer.OnErrorListener _onError = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    private void updatePosition(){
        // Removing before posting keeps at most one update pending, even when play or resume call
        // this while one is queued.
        _handler.removeCallbacks(_updatePositionRunnable);
        if (_onPlayerAction != null)
            _onPlayerAction.setCurrentProgess(_player.getCurrentPosition());
        _handler.postDelayed(_updatePositionRunnable, 500);
    }

    public boolean isPlaying(){
        return _status == STATUS.PLAYING;
    }

    public boolean isStopped() {
        return _status == STATUS.STOPPED;
    }

    public boolean isReseted(){
        return _status == STATUS.RESETED;
    }

    /**
     * Opens a throwaway MediaPlayer to read a file's length in milliseconds; an IOException yields
     * zero, and the player is released either way.
     */
    public static long getDuration(String file){
        long duration = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file);
            player.prepare();
            duration = player.getDuration();
        }catch (IOException e) {
            e.printStackTrace();
        }

        player.reset();
        player.release();
        return duration;
    }
}
