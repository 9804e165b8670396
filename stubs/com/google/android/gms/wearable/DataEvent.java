// Stand-in for Google Play services' DataEvent: one change of the data layer, the item and whether
// it was changed or deleted.
package com.google.android.gms.wearable;

public class DataEvent {
    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int type;
    private final DataItem dataItem;

    DataEvent(int type, DataItem dataItem) {
        this.type = type;
        this.dataItem = dataItem;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return dataItem;
    }

    @Override
    public String toString() {
        return "DataEvent{type=" + (type == TYPE_CHANGED ? "changed" : "deleted") + ", item=" + dataItem + "}";
    }
}
