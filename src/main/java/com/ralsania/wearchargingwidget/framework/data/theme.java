/*
 * Holds a resource id paired with a flag marking it free.
 */
package com.ralsania.wearchargingwidget.framework.data;

public class theme {
	public int resId = 0;
	public boolean isFree = false;

	public theme(final int ResId, final boolean IsFree) {
		resId = ResId;
		isFree = IsFree;
	}
}
