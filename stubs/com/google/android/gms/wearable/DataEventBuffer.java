// Stand-in for Google Play services' DataEventBuffer: the events handed to onDataChanged; closing
// the buffer empties it.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Has no getCount or get, unlike Play services.
 */
public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<>(events);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    public void close() {
        events.clear();
    }

    @Override
    public String toString() {
        return "DataEventBuffer{count=" + events.size() + "}";
    }
}
