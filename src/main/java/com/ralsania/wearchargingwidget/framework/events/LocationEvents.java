/*
 * Callback through which a location lookup delivers its resulting Location.
 */
package com.ralsania.wearchargingwidget.framework.events;

import android.location.Location;

public interface LocationEvents {
	public abstract void onLocationUpdated(Location location);
}
