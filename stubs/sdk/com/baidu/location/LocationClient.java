// Stand-in for the Baidu location SDK's client (not served by any registry): fixes from Android's last known location,
// one on start and then one each scan span while started.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = this::report;
    private volatile boolean started;
    private int span;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        span = option.getScanSpan();
    }

    public void registerLocationListener(BDLocationListener l) {
        listeners.add(l);
    }

    /** Later on the main thread: the newest last known location of any provider, or null when there is none. */
    public void start() {
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private void report() {
        if (!started)
            return;
        if (span > 0)
            handler.postDelayed(report, span);
        BDLocation fix = lastFix();
        for (BDLocationListener l : listeners)
            l.onReceiveLocation(fix);
    }

    private BDLocation lastFix() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String p : lm.getProviders(false)) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime()))
                    best = l;
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null)
            return null;
        String city = null;
        try {
            List<Address> places = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (places != null && !places.isEmpty())
                city = places.get(0).getLocality();
        } catch (Exception e) {
            city = null;
        }
        return new BDLocation(best.getLatitude(), best.getLongitude(), city);
    }
}
