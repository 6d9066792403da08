/*
 * Asks the connectivity service whether the current default network is connected.
 */
package net.soltalia.horn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressWarnings("deprecation")
public class NetworkUtils {

    /**
     * True while the active network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network this is null, which counts as not connected.
        return network != null && network.isConnected();
    }
}
