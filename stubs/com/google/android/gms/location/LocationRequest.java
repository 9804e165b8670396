// Stand-in for Google Play services' LocationRequest: how often and how precisely locations are wanted.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_LOW_POWER = 104;

    private long interval = 60 * 60 * 1000;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Updates come from one platform provider at the interval, so this changes nothing here. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** The app asks low power only, which the network provider serves. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    long getInterval() {
        return interval;
    }
}
