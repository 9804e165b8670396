/*
 * Receives data-item changes from the Wearable data layer and acts on them on this device. Each
 * item holds an int "type" and a "value", and int values are routed by the item's path. A value
 * can be stored as a preference, update the shared dataManager singleton, post a full-charge
 * notification, start an activity or send a local broadcast. For each batch the service opens its
 * own GoogleApiClient with a blocking connect, which must run off the main thread, and disconnects
 * after the batch. String values are dispatched to onReceiveString, which does nothing with them,
 * and peer connect and disconnect events are only logged.
 */
package com.ralsania.wearchargingwidget.framework.wear;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.ralsania.wearchargingwidget.Constants;
import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.display.ChargingActivity;
import com.ralsania.wearchargingwidget.display.MainActivity;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.logManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataLayerListenerService extends WearableListenerService {
    private static final String TAG = "DataLayerListenerService";

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.i(TAG, "onDataChanged: " + dataEvents);

        // freezeIterable copies each event so it stays usable after the buffer is closed on the
        // next line. Closing releases the buffer, so events must not be read from dataEvents
        // afterwards.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);

        dataEvents.close();

        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        // Waits up to 30 seconds. If the connection fails, the whole batch returns before any
        // event is processed.
        ConnectionResult connectionResult =
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

        if (!connectionResult.isSuccess()) {
            Log.e(TAG, "Failed to connect to GoogleApiClient.");
            return;
        }

        // Dispatch each data item according to its value type.
        for (DataEvent event : events) {
            Uri uri = event.getDataItem().getUri();
            // Only the path is matched against the Constants paths, not the full URI with its node
            // host, so the same path from any node is handled the same way.
            String key = uri.getPath();

            DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
            // The "type" and "value" keys match the layout that WearConnection writes. An item
            // whose type matches neither constant is skipped.
            int type = dataMapItem.getDataMap().getInt("type");
            Log.i(TAG, "MESSAGE RECU ! Key = " + key + "  type = " + type);
            if(type == Constants.MESSAGE_TYPE_INT){
                onReceiveInt(key, dataMapItem.getDataMap().getInt("value"));
            }
            else if(type == Constants.MESSAGE_TYPE_STRING){
                onReceiveString(key, dataMapItem.getDataMap().getString("value"));
            }
        }
        googleApiClient.disconnect();

    }

    /**
     * Each key is tested with a separate if, not else-if, so every branch whose path equals the
     * key runs.
     */
    private void onReceiveInt(String key, int value){
        Log.i(TAG, "onReceiveInt "+key + " "+value);

        // The activation state is kept both in the dataManager singleton, for in-memory readers,
        // and in preferences.
        if(Constants.ACTIVATED_CONFIRMATION_PATH.equals(key)){
            logManager.getInstance().trace(TAG, "ACTIVATED_CONFIRMATION_PATH " + value);
            dataManager.getInstance().isActivated = value;
            preferenceManager.getInstance().setIntPreference("isActivated", value);
        }
        if(Constants.FULL_CHARGE_RECEIVED_PATH.equals(key)){
            logManager.getInstance().trace(TAG, "FULL_CHARGE_RECEIVED_PATH " + value);
            // The notification is posted only when toastFullCharge is 1, and the received value is
            // not used. The notification id is fixed at 1, so a new full-charge notice replaces
            // the previous one instead of stacking.
            if(dataManager.getInstance().toastFullCharge == 1){
                int mNotificationId = 1;
                Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.notification_icon)
                                .setContentTitle(getText(R.string.notification_full_charge_title))
                                .setContentText(getText(R.string.notification_full_charge_desc))
                                .setSound(alertSound);
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

                NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotifyMgr.notify(mNotificationId, mBuilder.getNotification());
            }
        }

        // The watch's side: settings are stored where its screens read them, then announced.
        if(Constants.THEME_RECEIVED_PATH.equals(key))
            saveAndAnnounce("theme", value, "wcw_THEME_RECEIVED_ACTION");
        if(Constants.ROTATION_CLOCK_RECEIVED_PATH.equals(key))
            saveAndAnnounce("rotationClock", value, "wcw_ROTATION_RECEIVED_ACTION");
        if(Constants.WEATHER_RECEIVED_PATH.equals(key))
            saveAndAnnounce("weather", value, "wcw_WEATHER_RECEIVED_ACTION");
        // The time and date formats announce the same action, so a receiver of that action cannot
        // tell which one changed.
        if(Constants.TIME_FORMAT_RECEIVED_PATH.equals(key))
            saveAndAnnounce("clockMode", value, "wcw_FORMAT_RECEIVED_ACTION");
        if(Constants.DATE_FORMAT_RECEIVED_PATH.equals(key))
            saveAndAnnounce("dateMode", value, "wcw_FORMAT_RECEIVED_ACTION");
        if(Constants.BRIGHTNESS_IN_DIM_MODE_RECEIVED_PATH.equals(key))
            saveAndAnnounce("brightnessInDimMode", value, "wcw_BRIGHTNESS_IN_DIM_MODE_RECEIVED_ACTION");
        // demoMode is set before the activity starts, so ChargingActivity can read it when it
        // starts. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service,
        // not from an activity.
        if(Constants.OPEN_RECEIVED_PATH.equals(key)){
            dataManager.getInstance().demoMode = true;
            startActivity(new Intent(this, ChargingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if(Constants.CLOSE_RECEIVED_PATH.equals(key))
            sendBroadcast(new Intent("wcw_CLOSE_RECEIVED_ACTION"));
        if(Constants.ACTIVATED_PATH.equals(key))
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The preference is written before the broadcast is sent, so a receiver that reads the
     * preference when the broadcast arrives sees the new value.
     */
    private void saveAndAnnounce(String preference, int value, String action){
        logManager.getInstance().trace(TAG, preference + " RECEIVED " + value);
        preferenceManager.getInstance().setIntPreference(preference, value);
        sendBroadcast(new Intent(action));
    }

    private void onReceiveString(String key, String value){
    }

    @Override
    public void onPeerConnected(Node peer) {
        Log.i(TAG, "onPeerConnected: " + peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        Log.i(TAG, "onPeerDisconnected: " + peer);
    }

}
