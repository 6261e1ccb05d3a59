package com.cyrano;

import android.app.Application;

import com.cyrano.constants.EnumConstants;
import com.cyrano.constants.MainConstants;
import com.prilevel.androidtools.controller.NotificationController;
import com.prilevel.androidtools.network.HttpHelper;

/**
 * The app's start: sets up what every screen and the upload service use before any of them runs.
 */
public class CyranoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MainConstants.load();
        HttpHelper.setInstance(new HttpHelper(this));
        NotificationController.setInstance(new NotificationController(this, EnumConstants.NOTIFICATION_CHANNEL.values()));
    }
}
