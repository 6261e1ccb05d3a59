/*
 * Runs as a sticky foreground service that uploads pending order records one at a time.
 * startUploading is called on each start command, on each connectivity broadcast reporting a
 * connection and after each finished upload. It recounts the records and stops the service when
 * none remain or it is closing; otherwise, if connected and nothing is in flight, it loads the
 * next record and sends it with HttpHelper. The answer stores the remote id, writes the record
 * back, reports to the static listener and calls startUploading again, so uploads chain until the
 * count reaches zero, with _inProgress keeping one request in flight.
 */
package com.cyrano.android;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.prilevel.androidtools.network.HttpHelper;
import com.cyrano.ErrorCodes;
import com.cyrano.R;
import com.cyrano.android.activity.Main;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.android.holder.CurrentOrderRecordHolder;
import com.cyrano.android.holder.UserHolder;
import com.cyrano.api.request.UploadFileRequest;
import com.cyrano.constants.MainConstants;
import com.cyrano.db.MainDBAdapter;

public class UploadFileService extends Service {

    public interface OnFileUploaded {
        void onFileUploaded(CurrentOrderRecordHolder record, int remaining);
    }

    public class UploadFileServiceBinder extends Binder {
        public UploadFileService getService() {
            return UploadFileService.this;
        }
    }

    private class UploadFileAnswer extends com.cyrano.api.answer.UploadFileAnswer {

        UploadFileAnswer() {
            super(null);
        }

        public void onSuccess(AnswerHolder answer) {
            super.onSuccess(answer);

            if (answer.getStatus() == ErrorCodes.NO_ERROR) {
                // On success the first tag element is taken as the server id; any other status
                // stores 0.
                _record.setRemoteId((Integer) answer.getTag()[0]);
            } else {
                _record.setRemoteId(0);
            }

            updateRecord();

            // _count still includes the record just uploaded, so remaining is one less: with 3
            // counted before this upload, the listener gets 2.
            if (_onFileUploaded != null)
                _onFileUploaded.onFileUploaded(_record, _count - 1);

            _inProgress = false;
            startUploading();
        }

        private void updateRecord() {
            MainDBAdapter db = new MainDBAdapter(getApplicationContext());
            db.open();
            db.updateCurrentOrderRecord(_record);
            db.close();
        }
    }

    private UploadFileServiceBinder _binder = new UploadFileServiceBinder();
    /**
     * Static, so one listener serves every instance and can be set before the service is created.
     */
    private static OnFileUploaded _onFileUploaded;

    private UserHolder _user;
    private CurrentOrderRecordHolder _record;
    private int _count = 0;
    private boolean _inProgress = false;
    private boolean _isClosing = false;
    /**
     * Starts false, so no upload begins until a connectivity broadcast reports a connection.
     */
    private boolean _isInternetConnection = false;

    @Override
    public void onCreate() {
        super.onCreate();

        _user = Functions.getUserFromDB(this);
        registerReceiver(_receiverNetworkState, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _isClosing = true;
        unregisterReceiver(_receiverNetworkState);
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        startUploading();
        // START_STICKY asks the system to restart the service after it is killed, which runs
        // startUploading again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    public static void setOnFileUploaded(OnFileUploaded listener) {
        _onFileUploaded = listener;
    }

    BroadcastReceiver _receiverNetworkState = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                // A missing EXTRA_NO_CONNECTIVITY defaults to false and is read as connected.
                _isInternetConnection = !intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                        false);
                if (_isInternetConnection)
                    startUploading();
            }
        }
    };

    private void startUploading() {
        MainDBAdapter db = new MainDBAdapter(getApplicationContext());
        // The text uses _count from the previous pass, before the recount below, so the first call
        // shows 0.
        showNotification(getString(R.string.msg_service_uploading, _count));

        // When closing, the || short-circuits and the count is not refreshed.
        if ((_isClosing) || ((_count = getRecordsCount(db)) <= 0)) {
            stopSelf();
            return;
        }

        if (_isInternetConnection && (!_inProgress)) {
            _inProgress = true;
            uploadRecord(db);
        }
    }

    private void uploadRecord(MainDBAdapter db) {
        db.open();
        _record = db.getCurrentOrderRecord(_user.getId());
        db.close();
        HttpHelper.getInstance().call(this, new UploadFileRequest(_user.getSession(), _record, _count),
                new UploadFileAnswer());
    }

    private int getRecordsCount(MainDBAdapter db) {
        db.open();
        int ret = db.getCurrentOrderRecordCountNew(_user.getId());
        db.close();
        return ret;
    }

    /**
     * Reposts under the same id, UPLOAD_SERVICE_STATUS_ID, with an indeterminate bar, so each call
     * replaces the foreground notification. It posts to the "MAIN" channel.
     */
    private void showNotification(String description) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "MAIN")
                        .setSmallIcon(android.R.drawable.stat_sys_upload)
                        .setContentTitle(getString(R.string.title_upload_service))
                        .setContentText(description)
                        .setProgress(100, 100, true);

        Intent intent = new Intent(this, Main.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        startForeground(MainConstants.UPLOAD_SERVICE_STATUS_ID, builder.build());
    }
}
