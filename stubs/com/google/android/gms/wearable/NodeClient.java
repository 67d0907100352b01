package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Data Layer's NodeClient (see Wearable): the connected nodes are the phone while
 * PhoneSide is connected, else none.
 */
public class NodeClient {

    public Task<List<Node>> getConnectedNodes() {
        List<Node> nodes = new ArrayList<>();
        if (PhoneSide.isConnected()) {
            nodes.add(PhoneSide.NODE);
        }
        return Tasks.forResult(nodes);
    }
}
