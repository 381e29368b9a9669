package network;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Connectivity state of the device, read from the ConnectivityManager.
 */
public class NetworkInfo {

    /**
     * True when the active network is connected. No active network gives false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo activeNetwork = manager == null ? null : manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }
}
