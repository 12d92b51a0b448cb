// Stand-in for the Kochava SDK v3 tracker (com.kochava.base:tracker, not served by any registry):
// the static sendEvent call, kept so that the events can be read back.
package com.kochava.base;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {
    private static final List<String[]> events = new ArrayList<>();

    public static synchronized void sendEvent(String eventName, String eventData) {
        events.add(new String[]{eventName, eventData});
    }

    public static synchronized List<String[]> getEvents() {
        return new ArrayList<>(events);
    }
}
