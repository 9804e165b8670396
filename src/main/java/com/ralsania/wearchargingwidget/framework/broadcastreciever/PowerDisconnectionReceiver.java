/*
 * On unplug, clears the shared plugged flag in dataManager, then sends a custom action broadcast
 * so app components that listen for it can react.
 */
package com.ralsania.wearchargingwidget.framework.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsania.wearchargingwidget.framework.managers.dataManager;

// Runs when unplug
public class PowerDisconnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Cleared before the broadcast goes out, so listeners already read isPlugged as false.
        dataManager.getInstance().isPlugged = false;

        // Notify the app that power was disconnected
        Intent unpluggedIntent = new Intent("wcw_UNPLUGGED_RECEIVED_ACTION");
        context.getApplicationContext().sendBroadcast(unpluggedIntent);
    }
}
