/*
 * Stateless helpers for the UI layer: emptiness checks on input fields, hiding the soft keyboard,
 * time formatting for recordings, forwarding activity results to fragments, starting the upload
 * service, and a one-shot user read from the database.
 */
package com.cyrano.android.functions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyrano.android.UploadFileService;
import com.cyrano.android.holder.UserHolder;
import com.cyrano.db.MainDBAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Functions {
    /**
     * Whitespace counts as content, so "  " is not empty.
     */
    public static boolean isEmpty(@NonNull EditText editText) {
        return (editText.getText() == null || editText.getText().length() == 0);
    }

    /**
     * Without a focused view there is no window token to pass, so nothing happens. HIDE_NOT_ALWAYS
     * leaves open a keyboard that the user opened explicitly.
     */
    public static void hideKeyboard(@NonNull Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static String getLastModified(long lastModified) {
        Date datetime = new Date(lastModified);
        // LLLL is the standalone full month name and KK is the hour from 0 to 11, so half past
        // noon prints as "00:30 PM".
        return new SimpleDateFormat("LLLL dd | KK:mm a", Locale.US).format(datetime);
    }

    /**
     * Delivers the result to each fragment of this manager that is present, attached and not being
     * removed; child fragments are not visited. getFragments can hold null slots, hence the null
     * check.
     */
    public static void onActivityResultToFragments(FragmentManager fragmentManager, int requestCode, int resultCode, Intent data) {
        if (fragmentManager == null) {
            return;
        }
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList.size() == 0) {
            return;
        }
        for (Fragment fragment : fragmentList) {
            if (fragment == null || fragment.isDetached() || fragment.isRemoving()) {
                continue;
            }
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For 3,725,000 ms: 3725 s and 62 min,
     * giving hours 1, minutes 2 and seconds 5, printed as "01:02:05". Hours do not wrap, so 100
     * hours prints three digits.
     */
    public static String formatElapsedTime(long duration) {
        long seconds = duration / 1000;
        long minutes = seconds / 60;
        int hours = (int) (minutes / 60);
        int secondsPart = (int) seconds % 60;

        return String.format("%02d:%02d:%02d", hours, (int) (minutes % 60), secondsPart);
    }

    /**
     * Minutes do not wrap at 60: 3,725,000 ms prints as "62:05".
     */
    public static String formatElapsedTimeShort(long duration) {
        long seconds = duration / 1000;
        long minutes = seconds / 60;

        return String.format("%02d:%02d", (int) minutes, (int) seconds % 60);
    }

    public static void startUploadService(Activity activity) {
        // On API 26 and later this starts a foreground service, which must then call
        // startForeground promptly; on older versions it is a plain startService.
        ContextCompat.startForegroundService(activity, new Intent(activity, UploadFileService.class));
    }

    public static UserHolder getUserFromDB(Context context) {
        // Opens a private adapter for this single read and closes it afterwards, so no connection
        // stays open between calls.
        MainDBAdapter mainDBAdapter = new MainDBAdapter(context);
        mainDBAdapter.open();
        UserHolder userHolder = mainDBAdapter.getUser();
        mainDBAdapter.close();
        return userHolder;
    }
}
