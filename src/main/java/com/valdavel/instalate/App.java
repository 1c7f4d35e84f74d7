package com.valdavel.instalate;

import android.os.Parcel;

import java.util.Map;

/**
 * Parcel helpers shared by the app's Parcelables.
 */
public class App {

    /**
     * Writes the entry count, then each key and value in the map's iteration order.
     */
    public static void writeStringMapToParcel(Parcel dest, Map<String, String> map) {
        // The count is written first so that readStringMapFromParcel knows how many key/value
        // pairs follow.
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /**
     * Puts the entries written by writeStringMapToParcel into the given map, in their order.
     */
    public static void readStringMapFromParcel(Parcel in, Map<String, String> map) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the key is read before its value,
            // matching the write order.
            map.put(in.readString(), in.readString());
        }
    }
}
