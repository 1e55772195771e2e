// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): reports the positions
// that Android's LocationManager holds and receives, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Reports the newest known position at once, then, with a scan span, each new one. */
    public void start() {
        started = true;
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider) || (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider))) continue;
            // Below 1000 ms no updates are requested, so the one fix reported is the newest
            // position a provider already holds, and nothing is reported when none holds one; with
            // such a span the Baidu client makes one fresh fix instead.
            if (option.scanSpan >= 1000) locationManager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
        }
        if (newest != null) {
            final Location location = newest;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    report(location);
                }
            });
        }
    }

    private void report(Location location) {
        if (!started) return;
        for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(new BDLocation(location, option.coorType));
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(updates);
    }
}
