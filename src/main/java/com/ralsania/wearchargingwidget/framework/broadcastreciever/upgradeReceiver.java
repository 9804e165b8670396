/*
 * Reacts to its broadcast by logging it and storing true under the packageUpdated boolean
 * preference, through a preferenceManager created from the receiver's context; the intent itself
 * is not read.
 */
package com.ralsania.wearchargingwidget.framework.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsania.wearchargingwidget.framework.managers.logManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;

public class upgradeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		logManager.getInstance().trace("BroadcastReceiver",
				"PACKAGE UPDATED !");

		preferenceManager.newInstance(context).setBooleanPreference(
				"packageUpdated", true);
	}
}
