// Stand-in for Google Play services' PutDataRequest: a data item (path and values) ready to be put
// into the data layer with DataApi.putDataItem.
package com.google.android.gms.wearable;

import android.os.Bundle;

public class PutDataRequest {
    private final String path;
    private final Bundle data;

    PutDataRequest(String path, Bundle data) {
        this.path = path;
        this.data = data;
    }

    String getPath() {
        return path;
    }

    Bundle getData() {
        return new Bundle(data);
    }

    /** Assets are never attached by the app's code, so no key has one. */
    public Asset getAsset(String key) {
        return null;
    }
}
