package com.google.android.gms.wearable;

/**
 * Stand-in for the Data Layer's Asset (see Wearable): a blob carried by a data item, here held as
 * bytes. The watch reads it through DataClient.getFdForAsset.
 */
public class Asset {

    private final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] assetData) {
        return new Asset(assetData);
    }

    byte[] getData() {
        return data;
    }
}
