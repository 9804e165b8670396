// Stand-in for Google Play services' FreezableUtils: copies a buffer's items into a list that stays
// valid after the buffer is closed.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    private FreezableUtils() {
    }

    public static <T> ArrayList<T> freezeIterable(Iterable<T> items) {
        ArrayList<T> frozen = new ArrayList<>();
        for (T item : items) {
            // Added as is; the library adds each item's freeze() copy.
            frozen.add(item);
        }
        return frozen;
    }
}
