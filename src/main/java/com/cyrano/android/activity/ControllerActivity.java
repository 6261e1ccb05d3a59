/*
 * Serves as the shared base for the app's activities. It holds the current user, the side menu
 * entries, the pager, the title and progress views, a key-value map reached through getData and
 * addData, and a Dropbox session. On every start it requests storage and audio permissions not yet
 * granted, and any refusal shows an error dialog whose button finishes the activity. A Dropbox
 * upload stores its record, then either uploads at once or starts OAuth; when the activity resumes
 * after successful authentication it finishes the session and uploads the stored record.
 * Subclasses fill the package-private view fields, such as _btnBack in Auth.
 */
package com.cyrano.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.facebook.login.LoginManager;
import com.cyrano.R;
import com.cyrano.android.adapter.MenuAdapter;
import com.cyrano.android.controller.DialogFragmentController;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.DialogParamsHolder;
import com.cyrano.android.holder.MenuItemHolder;
import com.cyrano.android.holder.RecordHolder;
import com.cyrano.android.holder.UserHolder;
import com.cyrano.android.interfaces.OnSubmitClickListener;
import com.cyrano.android.task.AsyncTaskExecutionHelper;
import com.cyrano.android.task.ClearTokenTask;
import com.cyrano.android.task.UploadDropBoxFile;
import com.cyrano.constants.EnumConstants;
import com.cyrano.db.MainDBAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ControllerActivity extends FragmentActivity {

    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    /**
     * Request code tying checkPermissions to the APP_PERMISSIONS branch of
     * onRequestPermissionsResult.
     */
    private static final int APP_PERMISSIONS = 1;

    ImageButton _btnBack;
    OnSubmitClickListener _onSubmitClick;

    /**
     * _pager is never assigned in this class; a subclass must set it before openRecorder or
     * openTranscriptions is called.
     */
    ViewPager _pager;
    MenuAdapter _menuAdapter;
    AdapterView.OnItemClickListener _menuClickListener;
    ArrayList<MenuItemHolder> _listMenu = new ArrayList<MenuItemHolder>();

    long _lastPressedTime;

    private TextView _textTitle;
    private ProgressBar _progressBar;

    private UserHolder _user = new UserHolder();
    /**
     * Shared by reference: getData returns this same map, so callers see and change one set of
     * entries.
     */
    private HashMap<String, Object> _data = new HashMap<String, Object>();

    private DropboxAPI<AndroidAuthSession> _DBApi;
    /**
     * Record waiting for Dropbox authentication; set by the public uploadFileToDropBox and cleared
     * once its upload task is launched.
     */
    private RecordHolder _DBRecord = null;

    private DialogInterface.OnClickListener _dialogBtnClick = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        // One session per activity instance, built in onCreate before onResume can read it.
        _DBApi = new DropboxAPI<AndroidAuthSession>(session);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so a permission revoked while the activity was stopped is requested
        // again.
        checkPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // True after returning from the OAuth flow started in uploadFileToDropBox; with no pending
        // record nothing is uploaded.
        if (_DBApi.getSession().authenticationSuccessful()) {
            _DBApi.getSession().finishAuthentication();
            if (_DBRecord != null)
                uploadFileToDropBox(_DBRecord);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Functions.onActivityResultToFragments(getSupportFragmentManager(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case APP_PERMISSIONS: {
                // An empty result, such as a cancelled request, or any refused permission counts
                // as denied and shows the unsupported-device dialog.
                boolean denied = grantResults.length == 0;
                for (int result : grantResults)
                    denied |= result == PackageManager.PERMISSION_DENIED;
                if (denied) {
                    DialogFragmentController.make(new DialogParamsHolder(EnumConstants.DIALOG_MODE.ERROR,
                            getString(R.string.title_not_supported_device),
                            getString(R.string.error_not_supported_device), _dialogBtnClick),
                            getSupportFragmentManager()).show();
                }
                return;
            }
            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // _textTitle stays null until a subclass calls setTextTitle; the window title is still set
        // either way.
        if (_textTitle != null)
            _textTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (_textTitle != null)
            _textTitle.setText(titleId);
    }

    public void invalidateMenu() {
        // Rebuilds the list from scratch: three fixed entries, then login and signup for a guest
        // (five in all) or logout for a signed-in user (four).
        getListMenu().clear();
        getListMenu().add(
                new MenuItemHolder(R.id.menuItemRecorder, R.string.menu_recorder, R.drawable.ic_menu_recorder));
        getListMenu().add(
                new MenuItemHolder(R.id.menuItemAudioLibrary, R.string.menu_audio_library,
                        R.drawable.ic_menu_audio_library));
        getListMenu().add(
                new MenuItemHolder(R.id.menuItemTranscriptions,
                        R.string.menu_transcriptions, R.drawable.ic_menu_transcriptions));
        if (! getCurrentUser().isAuth()) {
            getListMenu().add(
                    new MenuItemHolder(R.id.menuItemLogin, R.string.menu_login, R.drawable.ic_menu_login));
            getListMenu().add(
                    new MenuItemHolder(R.id.menuItemSignup, R.string.menu_signup,
                            R.drawable.ic_menu_signup));
        } else {
            getListMenu().add(
                    new MenuItemHolder(R.id.menuItemLogout, R.string.menu_logout, R.drawable.ic_menu_logout));
        }
        // Needs _menuAdapter set by a subclass, since this class never assigns it.
        _menuAdapter.notifyDataSetChanged();
    }

    private ArrayList<MenuItemHolder> getListMenu() {
        return _listMenu;
    }

    public MenuAdapter getMenuAdapter() {
        return _menuAdapter;
    }

    public AdapterView.OnItemClickListener getMenuClickListener() {
        return _menuClickListener;
    }

    public UserHolder getCurrentUser() {
        return _user;
    }

    public void setUser(Context context, Intent data) {
        // When data is null or lacks the "user" extra, the user is reloaded from the database.
        // _user is set once: an answer's logout calls this from the request's thread.
        UserHolder user = (data != null) ? data.getParcelableExtra("user") : null;
        _user = (user != null) ? user : Functions.getUserFromDB(context);
    }

    public void setUser(Intent data) {
        setUser(this, data);
    }

    public void setUsersInactive() {
        MainDBAdapter mainDBAdapter = new MainDBAdapter(this);
        mainDBAdapter.open();
        mainDBAdapter.setUsersInactive();
        mainDBAdapter.close();
    }

    public void openRecorder() {
        // The page index is the enum ordinal, so the pager's page order must follow the
        // declaration order of PAGER_MAIN; false jumps without smooth scrolling.
        _pager.setCurrentItem(EnumConstants.PAGER_MAIN.RECORDER.ordinal(), false);
    }

    public void openTranscriptions() {
        // Guests only get a toast and the page stays as it is.
        if (getCurrentUser().isAuth())
            _pager.setCurrentItem(EnumConstants.PAGER_MAIN.TRANSCRIPTIONS.ordinal(), false);
        else
            Toast.makeText(this, R.string.msg_must_login, Toast.LENGTH_SHORT).show();
    }

    public void setOnSubmitClickListener(OnSubmitClickListener listener) {
        _onSubmitClick = listener;
    }

    public void logout() {
        // Sign-outs run only for the providers the user has an id for: Facebook through
        // LoginManager, and the GId access token cleared in a parallel task.
        if (getCurrentUser().getFBId() != null)
            LoginManager.getInstance().logOut();

        if (getCurrentUser().getGId() != null)
            AsyncTaskExecutionHelper.executeParallel(new ClearTokenTask(this),
                    new String[]{getCurrentUser().getAccessToken()});

        // The database is changed first so that setUser(null), which reloads the user from it,
        // reads the state after the deactivation.
        setUsersInactive();
        setUser(null);
    }

    private void checkPermissions() {
        ArrayList<String> permissions = new ArrayList<String>();
        // Only permissions currently denied are asked for; when both are granted no request is
        // made and no dialog can appear.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
            permissions.add(Manifest.permission.RECORD_AUDIO);

        if (permissions.size() > 0)
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]), APP_PERMISSIONS);
    }

    public HashMap<String, Object> getData() {
        return _data;
    }

    public void addData(String key, Object data) {
        _data.put(key, data);
    }

    void setTextTitle(TextView text) {
        _textTitle = text;
    }

    public void setProgressBar(ProgressBar progressBar) {
        _progressBar = progressBar;
    }

    public void startProgress() {
        startProgress(_progressBar);
    }

    public void stopProgress() {
        stopProgress(_progressBar);
    }

    public boolean isVisibleProgress() {
        return isVisibleProgress(_progressBar);
    }

    public DropboxAPI<AndroidAuthSession> getDBApi() {
        return _DBApi;
    }

    public void uploadFileToDropBox(RecordHolder record) {
        _DBRecord = record;
        // An authenticated session uploads at once; otherwise OAuth starts and onResume uploads
        // the stored record after the user returns.
        if (_DBApi.getSession().authenticationSuccessful()) {
            uploadFileToDropBox();
        } else {
            _DBApi.getSession().startOAuth2Authentication(this);
        }
    }

    private void uploadFileToDropBox() {
        if (_DBRecord != null) {
            AsyncTaskExecutionHelper.executeParallel(new UploadDropBoxFile(this, _DBApi, _DBRecord), new Void[0]);
            // Cleared after launching so a later onResume does not upload the same record again.
            _DBRecord = null;
        }
    }

    /**
     * The progress methods accept calls from any thread, since visibility changes are posted with
     * runOnUiThread, and do nothing when no progress bar was set.
     */
    private void startProgress(final ProgressBar progressBar) {
        if (progressBar == null)
            return;

        runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void stopProgress(final ProgressBar progressBar) {
        if (progressBar == null)
            return;

        runOnUiThread(new Runnable() {
            public void run() {
                // INVISIBLE keeps the bar's space in the layout.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private boolean isVisibleProgress(ProgressBar progressBar) {
        if (progressBar == null)
            return false;

        return progressBar.getVisibility() == View.VISIBLE;
    }
}
