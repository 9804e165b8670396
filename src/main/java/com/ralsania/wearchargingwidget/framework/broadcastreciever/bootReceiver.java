/*
 * Answers its broadcast only by writing a trace message; it performs no initialisation itself and
 * ignores the intent.
 */
package com.ralsania.wearchargingwidget.framework.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsania.wearchargingwidget.framework.managers.logManager;

public class bootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		logManager.getInstance().trace("BroadcastReceiver",
				"PHONE BOOT. Initialisation in progress");

	}

}
