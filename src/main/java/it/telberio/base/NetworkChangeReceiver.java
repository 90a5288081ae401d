/*
 * Tracks whether a Wi-Fi or mobile network is connected and tells registered listeners when that
 * changes. initialize sets a shared static flag from the active network. onReceive runs on
 * connectivity broadcasts and recomputes the state; only on a change does it update the flag, call
 * every listener and, when the network is lost, show a warning toast. The flag and listener list
 * are static, so all receiver instances and callers share them.
 */
package it.telberio.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {
    // interfaces
    public interface OnNetworkChange {
        void onNetworkChange(boolean networkAvailable);
    }

    // private vars
    private static boolean isNetworkAvailable = false;
    private static List<OnNetworkChange> listeners = new ArrayList<OnNetworkChange>();

    public static boolean initialize(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // A network that is still connecting counts as available here, while onReceive requires a
        // fully connected Wi-Fi or mobile network.
        isNetworkAvailable = (ni != null && ni.isConnectedOrConnecting());
        return isNetworkAvailable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean networkAvailable = false;
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            // Only the type names WIFI and MOBILE, compared ignoring case, are counted; any other
            // network type is ignored.
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }

        // check if there is some network available
        networkAvailable = haveConnectedWifi || haveConnectedMobile;

        // trigger event if network state changed
        if (networkAvailable != isNetworkAvailable) {
            // Repeated broadcasts that report the same state notify no one and show no toast.
            isNetworkAvailable = networkAvailable;

            for (OnNetworkChange listener : listeners) {
                listener.onNetworkChange(isNetworkAvailable);
            }

            // show toast message
            if (!networkAvailable) {
                Toast.makeText(context, context.getString(R.string.config_not_reachable), Toast.LENGTH_LONG).show();
            }
        }
    }

    // static methods

    public static void addListener(OnNetworkChange listener) {
        // Adding the same listener twice makes it fire twice per change.
        listeners.add(listener);
    }

    public static void removeListener(OnNetworkChange listener) {
        // ArrayList.remove drops only the first matching entry.
        listeners.remove(listener);
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }
}
