// Stand-in for Google Play services' DataEvent: one change of the data layer, with its item.
package com.google.android.gms.wearable;

/**
 * Has no getType, unlike Play services, which also reports deletions.
 */
public class DataEvent {
    private final DataItem dataItem;

    DataEvent(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}
