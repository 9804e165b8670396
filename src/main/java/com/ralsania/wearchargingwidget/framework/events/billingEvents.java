/*
 * Callback telling listeners that the app's paid status has changed.
 */
package com.ralsania.wearchargingwidget.framework.events;

public interface billingEvents {

	public abstract void onPaidAppStatusChanged();

}
