// Stand-in for Google Play services' DataEventBuffer: the events handed to onDataChanged; they can be
// read until the buffer is closed.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;
    private boolean closed;

    DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<>(events);
    }

    public int getCount() {
        return closed ? 0 : events.size();
    }

    @Override
    public Iterator<DataEvent> iterator() {
        checkOpen();
        return events.iterator();
    }

    public void close() {
        closed = true;
        events.clear();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("DataEventBuffer is closed");
        }
    }

    @Override
    public String toString() {
        return "DataEventBuffer{count=" + getCount() + "}";
    }
}
