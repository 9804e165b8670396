// Stand-in for Google Play services' WearableListenerService: the service the data layer starts to
// hand a put data item to the app. onStartCommand reads the item DataApi.putDataItem placed in the
// intent's extras and calls onDataChanged with a one-event buffer.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Collections;

public abstract class WearableListenerService extends Service {
    public static final String BIND_LISTENER_INTENT_ACTION = "com.google.android.gms.wearable.BIND_LISTENER";
    /** Extra holding the data item's path, e.g. "/wcw_theme". */
    public static final String EXTRA_PATH = "com.google.android.gms.wearable.extra.PATH";
    /** Extra holding the data item's DataMap as a Bundle (DataMap.toBundle()). */
    public static final String EXTRA_DATA_MAP = "com.google.android.gms.wearable.extra.DATA_MAP";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PATH)) {
            Bundle data = intent.getBundleExtra(EXTRA_DATA_MAP);
            DataItem item = new DataItem(intent.getStringExtra(EXTRA_PATH), data != null ? data : new Bundle());
            DataEventBuffer buffer = new DataEventBuffer(
                    Collections.singletonList(new DataEvent(item)));
            // This runs on the main thread here; Play services calls onDataChanged on a background
            // thread.
            onDataChanged(buffer);
            buffer.close();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
