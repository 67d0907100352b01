package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' Wearable Data Layer (com.google.android.gms:play-services-wearable),
 * which needs Play services and a paired phone that no machine here has. It is a plain in-memory
 * Data Layer between this watch and one phone: messages and data items stay in memory and reach
 * only the listeners that are registered, on the main thread. PhoneSide plays the phone.
 */
public class Wearable {

    public static DataClient getDataClient(Context context) {
        return new DataClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    /**
     * Listeners are called on the main thread, as the Data Layer does by default.
     */
    static void post(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }
}
