/*
 * Keeps data items in a static map keyed by path, shared by every DataClient; each task here is
 * already complete when returned, unlike Play services, and assets stream from memory.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the Data Layer's DataClient (see Wearable): the data items in memory, keyed by
 * path, and the registered data listeners.
 */
public class DataClient {

    static final Map<String, DataItem> items = new ConcurrentHashMap<>();
    static final Set<OnDataChangedListener> listeners = new CopyOnWriteArraySet<>();

    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    /**
     * Opens an asset's content.
     */
    public static class GetFdForAssetResponse {

        private final byte[] data;

        GetFdForAssetResponse(byte[] data) {
            this.data = data;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }
    }

    public Task<Void> addListener(OnDataChangedListener listener) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        return Tasks.forResult(listeners.remove(listener));
    }

    public Task<DataItemBuffer> getDataItems() {
        return Tasks.forResult(new DataItemBuffer(new ArrayList<>(items.values())));
    }

    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        return Tasks.forResult(new GetFdForAssetResponse(asset.getData()));
    }
}
