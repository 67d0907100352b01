package com.google.android.gms.wearable;

/**
 * Stand-in for the Data Layer's CapabilityInfo (see Wearable): a change of the phone's
 * reachability, as told to capability listeners.
 */
public class CapabilityInfo {

    CapabilityInfo() {
    }
}
