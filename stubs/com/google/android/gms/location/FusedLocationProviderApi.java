// Stand-in for Google Play services' FusedLocationProviderApi, built on the platform's
// android.location.LocationManager reached through the client's Context: the last location is the
// most recent last known location of the platform's providers (the platform answers null for a
// disabled one), and updates come from the platform's network provider (the app asks low power).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** null when no provider knows a location. */
    public Location getLastLocation(GoogleApiClient client) {
        android.location.LocationManager manager = platform(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** A new request for the same listener replaces its previous one. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        android.location.LocationManager manager = platform(client);
        android.location.LocationListener previous = registered.remove(listener);
        if (previous != null) {
            manager.removeUpdates(previous);
        }
        String provider = android.location.LocationManager.NETWORK_PROVIDER;
        if (!manager.getAllProviders().contains(provider)) {
            provider = android.location.LocationManager.PASSIVE_PROVIDER;
        }
        android.location.LocationListener forward = listener::onLocationChanged;
        // Only the interval is used; the request's priority and smallest displacement are ignored,
        // which the fused provider honours.
        manager.requestLocationUpdates(provider, request.getInterval(), 0, forward, Looper.getMainLooper());
        registered.put(listener, forward);
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    private static android.location.LocationManager platform(GoogleApiClient client) {
        return (android.location.LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }
}
