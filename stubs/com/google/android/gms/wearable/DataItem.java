// Stand-in for Google Play services' DataItem: an item of the data layer, named by a
// wear://<node>/<path> Uri and holding the values of its DataMap.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Bundle;

public class DataItem {
    /** Node id of this device; the phone and watch halves are the same app, so items come from it. */
    static final String LOCAL_NODE_ID = "local";

    private final Uri uri;
    private final Bundle data;

    DataItem(String path, Bundle data) {
        this.uri = new Uri.Builder().scheme("wear").authority(LOCAL_NODE_ID).path(path).build();
        this.data = new Bundle(data);
    }

    /** getUri().getPath() is the item's path, e.g. "/wcw_theme". */
    public Uri getUri() {
        return uri;
    }

    /**
     * Play services gives bytes here, not a Bundle.
     */
    Bundle getData() {
        return new Bundle(data);
    }
}
