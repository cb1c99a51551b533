/*
 * Static network check through the application-wide context, so callers need no Context of their
 * own.
 */
package com.dortavio.construction_AP.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dortavio.construction_AP.DortaVioApplication;

public class ConnectivityHelper {

    /**
     * Whether the device has a connected network; needs DortaVioApplication.context set.
     */
    public static boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) DortaVioApplication.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network gives null info, which counts as offline; a network that is present
        // but not connected also gives false.
        return info != null && info.isConnected();
    }
}
