package com.mobicware.framework.listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.mobicware.core.lifecycle.AbstractLifeCycle;

// Stand-in for the engine's listener registry (not served by any registry): holds the listeners
// that ListenerBuilder built, starts them on start and stops them on stop.
public class ListenerBase extends AbstractLifeCycle {

    private static final ListenerBase instance = new ListenerBase();
    private static final Logger logger = Logger.getLogger(ListenerBase.class.getName());

    private final Map<String, Listener> listeners = new ConcurrentHashMap<String, Listener>();

    public static ListenerBase getInstance() {
        return instance;
    }

    public void addListener(String name, Listener listener) {
        listeners.put(name, listener);
    }

    protected void onStart() {
        for (Map.Entry<String, Listener> entry : listeners.entrySet()) {
            try {
                entry.getValue().start();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Listener [" + entry.getKey() + "] start error", e);
            }
        }
    }

    protected void onStop() {
        for (Listener listener : listeners.values()) {
            listener.stop();
        }
        listeners.clear();
    }
}
