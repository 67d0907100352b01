package com.google.android.gms.wearable;

/**
 * Stand-in for the Data Layer's Node (see Wearable): a device of the network, known by its id.
 */
public class Node {

    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
