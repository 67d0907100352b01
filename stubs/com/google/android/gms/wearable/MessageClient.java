package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Data Layer's MessageClient (see Wearable): the registered message listeners,
 * and messages to the phone, which PhoneSide keeps while it is connected.
 */
public class MessageClient {

    static final Set<OnMessageReceivedListener> listeners = new CopyOnWriteArraySet<>();
    private static final AtomicInteger requestIds = new AtomicInteger();

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(listeners.remove(listener));
    }

    /**
     * Fails, as the Data Layer does, when the node is not a connected one. The result is the
     * request id.
     */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        if (!PhoneSide.NODE.getId().equals(nodeId) || !PhoneSide.isConnected()) {
            return Tasks.forException(new IllegalStateException("Target node not connected: " + nodeId));
        }
        PhoneSide.receive(new MessageEvent(path, data));
        return Tasks.forResult(requestIds.incrementAndGet());
    }
}
