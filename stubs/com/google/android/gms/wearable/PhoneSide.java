package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the paired phone at the other end of the Wearable Data Layer stand-in: a run or a
 * test plays the phone through it. The phone is a node that is connected or not; it keeps the
 * messages the watch sent it, sends the watch messages and puts data items.
 */
public class PhoneSide {

    static final Node NODE = new Node("phone");

    private static boolean connected;
    private static final List<MessageEvent> inbox = new ArrayList<>();

    /**
     * Connects or disconnects the phone, telling the registered capability listeners.
     */
    public static synchronized void setConnected(boolean isConnected) {
        connected = isConnected;
        Wearable.post(() -> {
            for (CapabilityClient.OnCapabilityChangedListener listener : CapabilityClient.listeners) {
                listener.onCapabilityChanged(new CapabilityInfo());
            }
        });
    }

    static synchronized boolean isConnected() {
        return connected;
    }

    static synchronized void receive(MessageEvent messageEvent) {
        inbox.add(messageEvent);
    }

    /**
     * Returns the messages the watch sent since the last call, oldest first, and forgets them.
     */
    public static synchronized List<MessageEvent> takeMessages() {
        List<MessageEvent> messages = new ArrayList<>(inbox);
        inbox.clear();
        return messages;
    }

    /**
     * Sends the watch a message, delivered to its registered message listeners.
     */
    public static void sendMessage(String path, byte[] data) {
        MessageEvent messageEvent = new MessageEvent(path, data);
        Wearable.post(() -> {
            for (MessageClient.OnMessageReceivedListener listener : MessageClient.listeners) {
                listener.onMessageReceived(messageEvent);
            }
        });
    }

    /**
     * Puts a data item under path, replacing any item there, and tells the registered data
     * listeners that it changed.
     */
    public static void putDataItem(String path, DataMap dataMap) {
        DataItem item = new DataItem(Uri.parse("wear://" + NODE.getId() + path), dataMap);
        DataClient.items.put(path, item);
        Wearable.post(() -> {
            for (DataClient.OnDataChangedListener listener : DataClient.listeners) {
                listener.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
            }
        });
    }
}
