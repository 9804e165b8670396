/*
 * Callback fired when an animation ends, with its view and an integer.
 */
package com.ralsania.wearchargingwidget.framework.events;

import android.view.View;

public interface animationEvents {

	public abstract void onAnimationEnd(View view, int arg);

}
