/*
 * Reports whether the device has an active network that is connected, reaching ConnectivityManager
 * through the Context given at construction.
 */
package evnelia.com.evnelia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnectInternet {

    private Context context;

    public CheckConnectInternet(Context context) {
        this.context = context;
    }

    public boolean checkMobileInternetConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; a network that is still
        // connecting also counts as offline here.
        return networkInfo != null && networkInfo.isConnected();
    }
}
