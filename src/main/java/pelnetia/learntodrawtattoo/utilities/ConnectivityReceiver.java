/*
 * Reports whether the active network is connected, using the application context from
 * MyApplication.getInstance(), so no Activity is needed.
 */
package pelnetia.learntodrawtattoo.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import pelnetia.learntodrawtattoo.hellfiredrawtattoo.MyApplication;

public class ConnectivityReceiver {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null NetworkInfo, meaning no active network, gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
