/*
 * Handles alarm broadcasts: every received intent is logged, and only one whose action equals
 * INTENT_RESTART triggers a periodic update on the existing PeriodicUpdateManager.
 */
package com.ralsania.wearchargingwidget.framework.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsania.wearchargingwidget.framework.managers.PeriodicUpdateManager;
import com.ralsania.wearchargingwidget.framework.managers.logManager;

public class alarmReceiver extends BroadcastReceiver {

	private static String TAG = "alarmReciever";
	public static final String INTENT_RESTART = "com.ralsania.wearchargingwidget.RESTART";

	@Override
	public void onReceive(Context context, Intent intent) {

		logManager
				.getInstance()
				.trace(TAG,
						"received alarm intent. intent.getAction() = "
								+ intent.getAction()
								+ " " + INTENT_RESTART);

		// A null action is skipped before equals is called on it.
		if (intent.getAction() != null) {

			if (intent.getAction().equals(INTENT_RESTART)) {
				logManager.getInstance().trace(TAG, "received alarm intent");

				// The no-argument getInstance returns null until an instance has been built with a
				// Context, and the alarm is then ignored rather than creating one here.
				if (PeriodicUpdateManager.getInstance() != null) {
					PeriodicUpdateManager.getInstance().onPeriodicUpdate();
				}
			}
		}

	}

}
