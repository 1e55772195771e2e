package com.yw.ocwl.qchl.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.yw.utils.App;
import com.yw.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Every receiver instance notifies the same static listener list.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    public static ArrayList<NetworkChangeListener> listeners = new ArrayList<>();
    private static String connectivityAction = ConnectivityManager.CONNECTIVITY_ACTION;

    @Override
    public void onReceive(Context context, Intent intent) {
        // App.networkType is refreshed before the listeners run, so they read the new value.
        // The state delivered at registration (sticky) is no change and is skipped.
        if(intent.getAction().equals(connectivityAction) && !isInitialStickyBroadcast()){
            App.networkType = NetworkUtils.getNetworkType(context);
            if (listeners.size()>0) {
                for (NetworkChangeListener l : listeners) {
                    l.onNetworkChanged();
                }
            }
        }
    }

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }
}
