/*
 * Wraps the system NotificationManager behind an app-wide instance set through setInstance. On
 * Android O and later, the constructor registers one notification channel per NOTIFICATION_CHANNEL
 * value passed in. Each channel uses the constant's name as its id, a string resource as its
 * title, a sound resource when one is given, and an importance converted from a NotificationCompat
 * priority.
 */
package com.prilevel.androidtools.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.prilevel.androidtools.interfaces.NOTIFICATION_CHANNEL;
import com.prilevel.androidtools.tools.Functions;

public class NotificationController {
    private static NotificationController _instance;
    protected NotificationManager _notificationManager;

    public static NotificationController getInstance() {
        return _instance;
    }

    public static void setInstance(NotificationController instance) {
        _instance = instance;
    }

    public NotificationController(Context ctx, NOTIFICATION_CHANNEL[] channels) {
        _notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on; on older versions only the manager is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannels(ctx, channels);
    }

    public void cancel(int id) {
        _notificationManager.cancel(id);
    }

    public void cancelAll() {
        _notificationManager.cancelAll();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannels(Context ctx, NOTIFICATION_CHANNEL[] channels) {
        // One attribute set is shared by every channel so that custom sounds play as notification
        // sonification.
        AudioAttributes att = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        for (NOTIFICATION_CHANNEL nChannel : channels) {
            // The id is the enum constant's name(), so notifications must post to that same
            // string, and renaming a constant creates a new channel.
            NotificationChannel channel = new NotificationChannel(nChannel.name(), ctx.getString(nChannel.getTitleResId()), getImportance(nChannel.getPriority()));
            channel.enableLights(true);
            // A sound resource id of 0 or less leaves the channel's default sound; Functions turns
            // a positive id into a resource Uri.
            if (nChannel.getSound() > 0) channel.setSound(Functions.getInstance().getResourceUri(ctx.getResources(), nChannel.getSound()), att);
            _notificationManager.createNotificationChannel(channel);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private int getImportance(int priority) {
        // Maps the NotificationCompat priorities from -2 to 2 onto channel importance, for example
        // PRIORITY_HIGH (1) to IMPORTANCE_HIGH. Any other value falls back to IMPORTANCE_DEFAULT.
        switch (priority) {
            case NotificationCompat.PRIORITY_MIN: return NotificationManager.IMPORTANCE_MIN;
            case NotificationCompat.PRIORITY_LOW: return NotificationManager.IMPORTANCE_LOW;
            case NotificationCompat.PRIORITY_DEFAULT: return NotificationManager.IMPORTANCE_DEFAULT;
            case NotificationCompat.PRIORITY_HIGH: return NotificationManager.IMPORTANCE_HIGH;
            case NotificationCompat.PRIORITY_MAX: return NotificationManager.IMPORTANCE_MAX;
        }
        return NotificationManager.IMPORTANCE_DEFAULT;
    }
}
