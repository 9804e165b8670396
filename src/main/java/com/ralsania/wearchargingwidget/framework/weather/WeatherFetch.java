package com.ralsania.wearchargingwidget.framework.weather;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.framework.events.WeatherEvents;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.logManager;
import com.ralsania.wearchargingwidget.framework.tools.htmlTools;

/**
 * Singleton that asks the weather service for the weather at a location, off the main thread,
 * and keeps the fetched reading so it can be handed on again in the other unit.
 */
public class WeatherFetch {

	public static final int WEATHER_UNIT_METRIC = 1;
	public static final int WEATHER_UNIT_IMPERIAL = 2;

	private static String TAG = "WeatherFetch";
	private static WeatherFetch mInstanceOfWeatherFetch = null;

	/**
	 * Readings are posted to the main thread, so the listener and the reading fields are only
	 * touched there.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private WeatherEvents mListener;
	private boolean hasReading = false;
	private int lastUnit;
	private int lastIcon;
	private int fetchedTemperature;
	private int fetchedUnit;

	public static WeatherFetch getInstance() {
		if (mInstanceOfWeatherFetch == null) {
			mInstanceOfWeatherFetch = new WeatherFetch();
		}
		return mInstanceOfWeatherFetch;
	}

	/**
	 * The service answers "temperature;icon" in the unit asked for; the listener gets the
	 * reading on the main thread. A failed request hands nothing on.
	 */
	public void updateWeatherData(final WeatherEvents listener, final Location location,
			final int unit) {
		// Replaced on every call: a reply to an earlier request still goes to the newest listener.
		mListener = listener;
		final String url = dataManager.getInstance().mApplicationContext
				.getString(R.string.weather_server)
				+ "weather?lat=" + location.getLatitude() + "&lon="
				+ location.getLongitude() + "&unit=" + unit;

		new Thread("weather") {
			public void run() {
				String response = htmlTools.loadHTMLFromNetwork(url);
				logManager.getInstance().trace(TAG, "weather response " + response);
				// "21;3" gives temperature 21 and icon 3. An empty or malformed reply throws
				// below, and nothing is handed on.
				String[] values = response.split(";");
				try {
					final int temperature = Integer.parseInt(values[0]);
					final int icon = Integer.parseInt(values[1]);
					mHandler.post(new Runnable() {
						public void run() {
							fetchedTemperature = temperature;
							fetchedUnit = unit;
							onReading(temperature, unit, icon);
						}
					});
				} catch (RuntimeException e) {
					logManager.getInstance().trace(TAG, "no weather reading: " + e);
				}
			}
		}.start();
	}

	/**
	 * Converts the fetched reading to the given unit and hands it on again, without a fetch.
	 */
	public void convertUnit(int unit) {
		// Does nothing before the first reading, or when the unit is the one last handed on.
		if (!hasReading || unit == lastUnit)
			return;

		int temperature = fetchedTemperature;
		// Always converts from the fetched value, never from an earlier conversion, so switching
		// units back and forth adds no rounding. A fetched 21 °C gives 70 °F, from 69.8.
		if (unit != fetchedUnit)
			temperature = (unit == WEATHER_UNIT_IMPERIAL)
					? Math.round(fetchedTemperature * 9 / 5f + 32)
					: Math.round((fetchedTemperature - 32) * 5 / 9f);
		onReading(temperature, unit, lastIcon);
	}

	private void onReading(int temperature, int unit, int icon) {
		// Only a reading that was handed on makes convertUnit possible.
		hasReading = true;
		lastUnit = unit;
		lastIcon = icon;
		mListener.onWeatherUpdated(temperature, unit, icon);
	}
}
