package com.ralsania.wearchargingwidget.framework.events;

/**
 * Callbacks for page scrolling and page changes.
 */
public interface pageManagerEvents {

	// Called when a page is scrolled.
	public abstract void onFragmentScrolled(int position, float offset,
			int offsetPixels);

	// Called when the main fragment is changed
	public abstract void onFragmentChanged();
}
