package com.prilevel.androidtools.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;
import java.util.Locale;

/**
 * Activity-level helpers of the library, shared through getInstance.
 */
public class Functions {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final Functions _instance = new Functions();

    public static Functions getInstance() {
        return _instance;
    }

    /**
     * Gives a context whose configuration carries the process's default Locale, so that
     * resources loaded through it follow Locale.getDefault() rather than the system setting.
     */
    public Context changeLanguage(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.getDefault());
        return context.createConfigurationContext(configuration);
    }

    /**
     * Returns true when Google Play services are available. Otherwise, when the user can resolve
     * the error, shows Google's dialog for it.
     */
    public boolean checkGooglePlayService(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) return true;
        if (availability.isUserResolvableError(result)) {
            availability.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        }
        return false;
    }

    /**
     * Sends the result to each fragment of the manager that is neither detached nor being
     * removed. Child fragments are not visited.
     */
    public void onActivityResultToFragments(FragmentManager fragmentManager, int requestCode, int resultCode, Intent data) {
        if (fragmentManager == null) return;
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment == null || fragment.isDetached() || fragment.isRemoving()) continue;
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same rules as onActivityResultToFragments.
     */
    public void onRequestPermissionsResultToFragments(FragmentManager fragmentManager, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (fragmentManager == null) return;
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment == null || fragment.isDetached() || fragment.isRemoving()) continue;
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * android.resource://package/type/name, e.g. a raw sound for a notification channel.
     */
    public Uri getResourceUri(Resources resources, int resId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resId))
                .appendPath(resources.getResourceTypeName(resId))
                .appendPath(resources.getResourceEntryName(resId))
                .build();
    }
}
