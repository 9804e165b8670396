/*
 * Callback receiving fetched weather as temperature, temperature unit and icon integers.
 */
package com.ralsania.wearchargingwidget.framework.events;

public interface WeatherEvents {
	public abstract void onWeatherUpdated(int temperature, int temperatureUnit,
			int icon);
}
