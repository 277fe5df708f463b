package com.alnovo.codehospitality.repository.network.dispatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners that responses are tunnelled to; logout drops them all.
 */
public class Messenger {

    private static final List<MessengerEvents> listeners = new ArrayList<>();

    public static synchronized void clearAll() {
        listeners.clear();
    }
}
