/*
 * Tracks the device's position and caches the country, state and city lists read from the app's
 * database service. The position comes from a listener registered on the enabled GPS and network
 * providers. Until that listener has delivered an update, getLocation falls back to the newest
 * last-known fix. registerLocationUpdate and unregisterLocationUpdate are meant to be paired, and
 * the registered flag makes repeated calls do nothing. The list getters are synchronized, so
 * concurrent callers share one cache.
 */
package com.pelvolia.xdate.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.MyApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device position (LocationManager updates, else the last known fix) and the country, state
 * and city lists of the bundled database (read once, then kept; refresh reads them again).
 */
public class LocalLocationManager {

    private static final String TAG = "LocalLocationManager";
    /**
     * Updates are requested no more often than every 60 seconds and only after 100 metres of
     * movement.
     */
    private static final long MIN_UPDATE_TIME = 60 * 1000L;
    private static final float MIN_UPDATE_DISTANCE = 100f;

    private final LocationManager locationManager;
    /**
     * Set by the listener. Once it is set, getLocation returns it and stops consulting last-known
     * fixes.
     */
    private Location location;
    private boolean registered = false;

    private List<LocationNode> countries;
    /**
     * Keyed by table and parent id, so the states of one country and the cities of one state are
     * cached separately.
     */
    private final Map<String, List<LocationNode>> stateOrCities = new HashMap<>();

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocalLocationManager(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The latest update, else the newest last known fix of any provider; null when there is none
     * or location permission is missing.
     */
    public Location getLocation() {
        // With a null LocationManager this also returns the field, which is then null.
        if (location != null || locationManager == null) return location;
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // The fix with the latest timestamp wins: a GPS fix at time 1000 loses to a
                // network fix at 2000.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
        return best;
    }

    public void registerLocationUpdate() {
        if (registered || locationManager == null) return;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, locationListener);
                    // Set when at least one provider was enabled. With both providers off the flag
                    // stays false, so a later call tries again.
                    registered = true;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
    }

    public void unregisterLocationUpdate() {
        if (!registered) return;
        // removeUpdates drops this listener from every provider it was registered on.
        locationManager.removeUpdates(locationListener);
        registered = false;
    }

    public synchronized List<LocationNode> getAllCountries(boolean refresh) {
        // The cached list itself is returned. A null result from the database is read again on the
        // next call.
        if (countries == null || refresh) {
            countries = MyApplication.getDatabaseService().getAllCountries();
        }
        return countries;
    }

    /**
     * @param table "state" (parentId is a country id) or "city" (parentId is a state id)
     */
    public synchronized List<LocationNode> getAllStateOrCities(String parentId, String table, boolean refresh) {
        // For example, table "city" and parentId "12" give the key "city:12".
        String key = table + ":" + parentId;
        List<LocationNode> nodes = stateOrCities.get(key);
        // A stored null counts as missing and is read again next time.
        if (nodes == null || refresh) {
            nodes = MyApplication.getDatabaseService().getAllStateOrCities(parentId, table);
            stateOrCities.put(key, nodes);
        }
        return nodes;
    }
}
