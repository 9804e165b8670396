// Stand-in for Google Play services' Api: stands for one service (Wearable.API, LocationServices.API)
// a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public final class Api {
}
