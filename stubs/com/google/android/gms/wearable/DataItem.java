package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for the Data Layer's DataItem (see Wearable): a wear:// uri whose path names the item,
 * and its DataMap.
 */
public class DataItem {

    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
