package com.google.android.gms.wearable;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Stand-in for the Data Layer's DataEventBuffer (see Wearable): the events of one delivery.
 */
public class DataEventBuffer implements Iterable<DataEvent> {

    private final Iterable<DataEvent> events;

    DataEventBuffer(DataEvent... events) {
        this.events = Arrays.asList(events);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
