/*
 * Records mono 16-bit PCM from the microphone into a temporary WAVE file, then encodes it in the
 * background and stores a database record. start writes a WAVE header with zero sizes, opens an
 * AudioRecord and asks for periodic notifications. Each notification while RECORDING reads one
 * buffer, appends it and adds to _totalSize. stop patches the two size fields from that count and
 * closes the file. saveToFile then runs LameEncodeTask, which shows a spinner, encodes the temp
 * file to the target, and on success deletes the temp file and saves a record whose length is the
 * Timer's elapsed time.
 */
package com.cyrano.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.cyrano.R;
import com.cyrano.android.functions.FileFunctions;
import com.cyrano.android.holder.RecordHolder;
import com.cyrano.android.task.AsyncTaskExecutionHelper;
import com.cyrano.constants.MainConstants;
import com.cyrano.db.MainDBAdapter;

import java.io.IOException;
import java.io.RandomAccessFile;

public class Recorder {
    /**
     * One fixed temp path shared by every Recorder; each new start overwrites it.
     */
    private static final String AUDIO_RECORDER_TEMP_FILE =
            FileFunctions.getFilename("record_temp", ".raw");

    public interface OnFileSaved{
        void onFileSaved(boolean success);
    }

    public enum STATUS{STOPPED, RECORDING, PAUSED}

    private AudioRecord _recorder = null;
    private STATUS _status = STATUS.STOPPED;

    /**
     * Set by prepare to the AudioRecord's internal buffer size in bytes, never below the platform
     * minimum.
     */
    private int _bufferSize = 0;
    private byte[] _buffer;
    /**
     * Frames between periodic notifications; the read buffer holds exactly this many frames.
     */
    private int _periodInFrames = 0;

    private OnFileSaved _onFileSaved;

    private Timer _timer;

    // recorder: wave header
    private RandomAccessFile _raf;
    /**
     * PCM bytes appended after the header; stop writes it as the data chunk size.
     */
    private int _totalSize = 0;

    //encoder
    private class LameEncodeTask extends AsyncTask<String, Void, Boolean>{

        private ProgressDialog _spinner;
        private Encoder _lame;

        private String _filename;

        /**
         * Built on the calling thread because the dialog needs the outer context; it is not
         * cancelable, so the user waits for the encode.
         */
        LameEncodeTask(){
            _spinner = new ProgressDialog(_context);
            _spinner.setCancelable(false);
        }
        @Override
        protected void onPreExecute() {
            _spinner.setMessage(_context.getString(R.string.please_wait));
            _spinner.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ok = true;
            // params[0] is the temp WAVE source and params[1] the output path, the order in which
            // saveToFile passes them.
            _filename = params[1];
            _lame = new Encoder(params[0], _filename);
            try {
                _lame.initialize();
                _lame.encode();
            } catch (IOException e) {
                // A failed encode deletes the partial output; the temp WAVE stays, since only
                // success removes it.
                FileFunctions.delete(params[1]);
                ok = false;
            }

            _lame.cleanup();
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            _spinner.dismiss();

            if (success) {
                deleteTempFile();
                saveToDB();
            }


            // The listener is told of both outcomes.
            if (_onFileSaved != null)
                _onFileSaved.onFileSaved(success);
        }

        private void saveToDB() {
            // The record's fields come from the output file's name, and its length is the Timer's
            // elapsed time read at this moment.
            RecordHolder recordHolder = FileFunctions.getFileInfo(FileFunctions.extractFilename(_filename));
            recordHolder.setLength(getLength());

            MainDBAdapter db = new MainDBAdapter(_context);
            db.open();
            db.createRecord(recordHolder);
            db.close();
        }
    }

    private Context _context;
    public Recorder(Context context){
        _context = context;
        _timer = new Timer();
    }

    public void setOnFileSaved(OnFileSaved onFileSaved) {
        _onFileSaved = onFileSaved;
    }

    public void setOnTimeChangedListener(Timer.OnTimeChangedListener listener){
        _timer.setOnTimeChangedListener(listener);
    }

    /**
     * Returns true only when capture really began; a call while recording or paused returns false
     * without touching the file.
     */
    public boolean start(){
        if (_status == STATUS.STOPPED) {
            try {
                // prepare truncates the temp file and rewrites its header before the microphone
                // opens, so any unsaved earlier take is lost.
                prepare();

                _recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        MainConstants.RECORDER_SAMPLERATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        _bufferSize);

                if (_recorder.getState() == AudioRecord.STATE_INITIALIZED){
                    _status = STATUS.RECORDING;

                    _recorder.setRecordPositionUpdateListener(
                            new CustomOnRecordPositionUpdateListener());
                    // Every later read into the file is driven by these notifications, one per
                    // period.
                    _recorder.setPositionNotificationPeriod(_periodInFrames);
                    _recorder.startRecording();
                    // The bytes from this first read are neither written nor counted.
                    _recorder.read(_buffer, 0, _buffer.length);

                    _timer.start();
                    return true;
                }

                // A busy microphone leaves the recorder uninitialized: it is released and the temp
                // file closed, so a later stop does nothing.
                _recorder.release();
                _recorder = null;
                _raf.close();

            } catch (IOException e) {
                // An IOException from prepare leaves the status STOPPED and returns false.
                e.printStackTrace();
            }
        }
        return false;
    }

    public void pause(){
        if (_status == STATUS.RECORDING) {
            // AudioRecord.stop halts capture but keeps the recorder, so resume can restart it;
            // notifications arriving while PAUSED are dropped.
            _status = STATUS.PAUSED;

            _timer.pause();

            _recorder.stop();
        }

    }

    public void resume(){
        if (_status == STATUS.PAUSED){
            // As in start, this read's bytes are not written to the file.
            _recorder.startRecording();
            _recorder.read(_buffer, 0, _buffer.length);

            _timer.resume();

            _status = STATUS.RECORDING;
        }
    }

    public void stop(){
        // Keyed on the recorder, so a second stop, or a stop after a failed start, does nothing.
        if (_recorder != null){
            _status = STATUS.STOPPED;

            _timer.stop();

            _recorder.stop();
            _recorder.release();

            try {
                // RIFF chunk size
                _raf.seek(4);
                // RIFF size is the file length minus eight: the 36 remaining header bytes plus the
                // data, so 32000 data bytes give 32036.
                _raf.writeInt(Integer.reverseBytes(_totalSize + 36));
                // data chunk size
                _raf.seek(40);
                // Offset 40 follows the data tag at 36; the value is the PCM byte count alone.
                _raf.writeInt(Integer.reverseBytes(_totalSize));

                _raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            _recorder = null;
        }
    }

    /**
     * The length comes from the Timer, not from _totalSize.
     */
    public long getLength(){
        return _timer.getElapsedTime();
    }

    /**
     * Call after stop: until then the header sizes are zero and the file is still open.
     */
    public void saveToFile(String file){
        AsyncTaskExecutionHelper.executeParallel(new LameEncodeTask(),
                AUDIO_RECORDER_TEMP_FILE,
                FileFunctions.getFilename(file));
    }

    public void deleteTempFile(){
        FileFunctions.delete(AUDIO_RECORDER_TEMP_FILE);
    }

    public boolean isRecording() {
        return _status == STATUS.RECORDING;
    }

    public boolean isStoped() {
        return _status == STATUS.STOPPED;
    }

    private class CustomOnRecordPositionUpdateListener implements
            AudioRecord.OnRecordPositionUpdateListener {

        @Override
        public void onPeriodicNotification(AudioRecord recorder) {
            // Notifications that arrive after pause or stop are ignored.
            if (_status != STATUS.RECORDING)
                return;

            // Each notification reads one period of frames from the recorder.
            int bytes = _recorder.read(_buffer, 0, _buffer.length);

            try {
                _raf.write(_buffer);
                _totalSize += bytes;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMarkerReached(AudioRecord recorder) {
        }
    }

    private void prepare() throws IOException{
        int minBufferSize = AudioRecord.getMinBufferSize(MainConstants.RECORDER_SAMPLERATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // A period of one fifth of a second: a rate of 44100 gives 44100 * 2 / 10 = 8820 frames.
        _periodInFrames = MainConstants.RECORDER_SAMPLERATE * 2 / 10;
        // Bytes = frames * 2 * 1 channel * BPP / 8; with 8820 frames and BPP 16 that is 35280,
        // twice one period.
        _bufferSize = _periodInFrames * 2 * 1 * MainConstants.RECORDER_BPP / 8;
        if (_bufferSize < minBufferSize) {
            _bufferSize = minBufferSize;
            // When the platform minimum wins, the period becomes a quarter of the buffer; a
            // 4096-byte minimum gives 1024 frames, 2048 bytes at 16 bits.
            _periodInFrames = _bufferSize / 4;
        }

        // 44-byte PCM WAVE header, sizes are filled in on stop()
        _raf = new RandomAccessFile(AUDIO_RECORDER_TEMP_FILE, "rw");
        // Truncating first makes the audio data start right after the 44-byte header.
        _raf.setLength(0);
        _raf.writeBytes("RIFF");
        // Placeholder for the RIFF size at offset 4, patched by stop.
        _raf.writeInt(0);
        _raf.writeBytes("WAVE");

        _raf.writeBytes("fmt ");
        // RandomAccessFile writes big-endian, so each WAVE number is byte-reversed into the
        // little-endian order that WAVE requires.
        _raf.writeInt(Integer.reverseBytes(16));
        // Format tag 1 for PCM, then 1 channel.
        _raf.writeShort(Short.reverseBytes((short) 1));
        _raf.writeShort(Short.reverseBytes((short) 1));
        _raf.writeInt(Integer.reverseBytes(MainConstants.RECORDER_SAMPLERATE));
        // Byte rate = rate * BPP / 8 * 1 channel; the block align after it is BPP / 8 bytes per
        // frame.
        _raf.writeInt(Integer.reverseBytes(MainConstants.RECORDER_SAMPLERATE * MainConstants.RECORDER_BPP * 1 / 8));
        _raf.writeShort(Short.reverseBytes((short) (MainConstants.RECORDER_BPP * 1 / 8)));
        _raf.writeShort(Short.reverseBytes((short) MainConstants.RECORDER_BPP));
        _raf.writeBytes("data");
        // Placeholder for the data size at offset 40.
        _raf.writeInt(0);

        // Holds one period: frames * BPP / 8 bytes for one channel, so 8820 frames at 16 bits take
        // 17640 bytes.
        _buffer = new byte[_periodInFrames * MainConstants.RECORDER_BPP / 8 * 1];
        _totalSize = 0;

    }
}
