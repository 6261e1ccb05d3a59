/*
 * Reports whether any network known to the system connectivity service is in the connected state,
 * using the context given at construction.
 */
package com.cyrano.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

    private Context _context;

    public ConnectionDetector(Context context){
        this._context = context;
    }

    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the answer is false.
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            // The first network found connected returns true at once; its type is not checked.
            for (NetworkInfo anInfo : info)
                if (anInfo.getState() == NetworkInfo.State.CONNECTED)
                    return true;
        }
        return false;
    }
}
