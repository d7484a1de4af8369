/* Stand-in for Google Tag Manager's DataLayer: keeps what is pushed, events included, in order. */
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {
    public static final String EVENT_KEY = "event";

    private final List<Map<String, Object>> pushed = new ArrayList<>();

    public void push(String key, Object value) {
        push(Collections.singletonMap(key, value));
    }

    public void push(Map<String, Object> update) {
        pushed.add(new HashMap<>(update));
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> event = new HashMap<>(update);
        event.put(EVENT_KEY, eventName);
        pushed.add(event);
    }

    /** Everything pushed so far, oldest first. */
    public List<Map<String, Object>> getPushed() {
        return pushed;
    }
}
