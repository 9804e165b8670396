/*
 * Reacts to a power-connected broadcast by marking the shared dataManager singleton as plugged in
 * and out of demo mode, then opening ChargingActivity from the application context.
 */
package com.ralsania.wearchargingwidget.framework.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsania.wearchargingwidget.display.ChargingActivity;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;

// Runs when plugged in: opens the charging screen
public class PowerConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        dataManager.getInstance().demoMode = false;
        dataManager.getInstance().isPlugged = true;

        Intent chargingIntent = new Intent(context.getApplicationContext(), ChargingActivity.class);
        // A non-activity context such as the application context needs this new-task flag to start
        // an activity.
        chargingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chargingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // Disable transition
        context.getApplicationContext().startActivity(chargingIntent);
    }
}
