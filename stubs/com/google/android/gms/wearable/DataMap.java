// Stand-in for Google Play services' DataMap: the ints and strings of a data item, kept in a Bundle.
package com.google.android.gms.wearable;

import android.os.Bundle;

public class DataMap {
    private final Bundle values;

    public DataMap() {
        this(new Bundle());
    }

    private DataMap(Bundle values) {
        this.values = values;
    }

    /** A DataMap holding a copy of the bundle's values. */
    public static DataMap fromBundle(Bundle bundle) {
        return new DataMap(new Bundle(bundle));
    }

    /** A copy of the values, e.g. to carry them in an Intent. */
    public Bundle toBundle() {
        return new Bundle(values);
    }

    public void putInt(String key, int value) {
        values.putInt(key, value);
    }

    /** 0 when the key is missing. */
    public int getInt(String key) {
        return values.getInt(key);
    }

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    /** null when the key is missing. */
    public String getString(String key) {
        return values.getString(key);
    }

    @Override
    public String toString() {
        return "DataMap" + values;
    }
}
