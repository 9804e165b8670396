// Stand-in for Google Play services' DataMapItem: reads a DataItem's values back as a DataMap.
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataItem item) {
        dataMap = DataMap.fromBundle(item.getData());
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item);
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
