package com.ralsania.wearchargingwidget.framework.managers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralsania.wearchargingwidget.framework.events.LocationEvents;

/**
 * Process-wide wrapper around the fused location provider. It owns one GoogleApiClient, and it
 * holds at most one pending listener while a connection is being set up.
 */
public class LocationManager implements LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static String TAG = "locationManager";
	private FusedLocationProviderApi mFusedLocationProviderApi = LocationServices.FusedLocationApi;
	private Context mApplicationContext;
	private GoogleApiClient mGoogleApiClient;
	private LocationEvents mListener;
	private LocationRequest mLocationRequest;

	private static LocationManager mLocationManager = null;

	/**
	 * Returns null until the Context overload has been called once.
	 */
	public static LocationManager getInstance() {
		return mLocationManager;
	}

	/**
	 * The first call fixes the context for the life of the process; the context passed in later
	 * calls is ignored.
	 */
	public static LocationManager getInstance(Context ApplicationContext) {
		if (mLocationManager == null) {
			mLocationManager = new LocationManager(ApplicationContext);
		}
		return mLocationManager;
	}

	public LocationManager(Context ApplicationContext) {
		mApplicationContext = ApplicationContext;
		// This repeats the field initializer, so the provider is set whichever constructor path
		// runs.
		mFusedLocationProviderApi = LocationServices.FusedLocationApi;

		// Build the GoogleApiClient
		mGoogleApiClient = new GoogleApiClient.Builder(ApplicationContext)
				.addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

	}

	public void connect() {
		mGoogleApiClient.connect();
	}

	public void disconnect() {
		mGoogleApiClient.disconnect();
	}

	/**
	 * Check if play services are available
	 * 
	 * @return success if available
	 */
	private boolean isGooglePlayServicesAvailable() {
		boolean isPlayServicesAvailable = false;

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mApplicationContext);

		if (resultCode == ConnectionResult.SUCCESS) {
			logManager.getInstance().trace("Locator",
					"CONNECTION TO SERVICE OK " + resultCode);
			isPlayServicesAvailable = true;
		} else {
			logManager.getInstance().trace("Locator",
					"CONNECTION TO SERVICE FAILED " + resultCode);
			isPlayServicesAvailable = false;
		}

		return isPlayServicesAvailable;
	}

	/**
	 * Get the location
	 */
	public void getLocation(LocationEvents listener) {
		// If Google Play Services is available
		if (isGooglePlayServicesAvailable()) {

			logManager.getInstance().trace("Locator",
					"GET LOCATION google play service available !");
			// check if connected
			if (mGoogleApiClient.isConnected()) {

				logManager.getInstance().trace("Locator",
						"GET LOCATION location client connected !");

				Location currentLocation = mFusedLocationProviderApi
						.getLastLocation(mGoogleApiClient);

				// Even when already connected, the provider can have no last location yet.
				// The stored listener then gets the first update that onConnected asked for.
				if (currentLocation == null) {
					logManager.getInstance().trace("Locator",
							"CurrentLocation is null");
					mListener = listener;
					 // connect client
					connect();
				} else {
					logManager.getInstance().trace(
							"Locator",
							"LOCATION IS " + currentLocation.getLatitude()
							+ " " + currentLocation.getLongitude());
					listener.onLocationUpdated(currentLocation);
				}

			} else {
				logManager
						.getInstance()
						.trace("Locator",
								"GET LOCATION location client NOT connected YET ! connexion ...");
				mListener = listener;
				// connect client
				connect();
			}

		} else {
			logManager
					.getInstance()
					.trace("Locator",
							"GET LOCATION google play service NOT available ! It WON'T WORK");
		}
	}

	/*
	 * Called by Location Services when the request to connect the client
	 * finishes successfully. At this point, you can request the current
	 * location or start periodic updates
	 */
	@Override
	public void onConnected(Bundle bundle) {
		logManager.getInstance().trace("Locator",
				"CONNECTED, isConnected set true.");

		// Create the LocationRequest object
		mLocationRequest = LocationRequest.create();

		// Units: milliseconds
		mLocationRequest.setInterval(2 * 60 * 60 * 1000);

		// The fastest update frequency, in milliseconds
		mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
		// The fastest interval is 1 s, so updates that other apps request can arrive far more
		// often than the two-hour interval.
		mLocationRequest.setFastestInterval(1 * 1000);

		// Updates are logged in onLocationChanged, and a stored listener gets the first one.
		mFusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient,
				mLocationRequest, this);

		// The listener is cleared before it is passed on. If getLocation still finds no location,
		// it stores the listener again for the first update.
		if (mListener != null) {
			LocationEvents listener = mListener;
			mListener = null;
			getLocation(listener);
		}
	}

	/*
	 * Called by Location Services if the connection to the location client
	 * is suspended.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		Log.i(TAG, "GoogleApiClient connection has been suspend");
	}

	/*
	 * Called by Location Services if the attempt to Location Services fails.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		logManager
				.getInstance()
				.trace("Locator",
						"CONNECTION FAILED " + connectionResult.getErrorCode()
						+ " isConnected set false");

	}

	@Override
	public void onLocationChanged(Location location) {

		logManager.getInstance().trace(
				"Locator",
				"LOCATION UPDATED " + location.getLatitude() + "   "
						+ location.getLongitude());

		if (mListener != null) {
			LocationEvents listener = mListener;
			mListener = null;
			listener.onLocationUpdated(location);
		}
	}

}
