package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the Data Layer's CapabilityClient (see Wearable): the registered capability
 * listeners, told when the phone connects or disconnects. With a single phone, the uri and filter
 * a listener is added with select nothing.
 */
public class CapabilityClient {

    public static final int FILTER_REACHABLE = 1;

    static final Set<OnCapabilityChangedListener> listeners = new CopyOnWriteArraySet<>();

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    public Task<Void> addListener(OnCapabilityChangedListener listener, Uri uri, int filterType) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnCapabilityChangedListener listener) {
        return Tasks.forResult(listeners.remove(listener));
    }
}
