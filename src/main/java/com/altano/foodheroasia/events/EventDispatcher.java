package com.altano.foodheroasia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide event bus. Listeners are kept per event type under their id, so adding the
 * same (type, id) again replaces the earlier handler. Events are delivered synchronously on the
 * dispatching thread.
 */
public class EventDispatcher implements IEventDispatcher {

    private static EventDispatcher sInstance;

    /**
     * type -> (id -> listener), in the order the ids were first added.
     */
    private final Map<String, LinkedHashMap<String, EventListener>> mListeners = new HashMap<>();

    public static synchronized EventDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new EventDispatcher();
        }
        return sInstance;
    }

    @Override
    public synchronized void addEventListener(String type, String id, IEventHandler handler) {
        LinkedHashMap<String, EventListener> listeners = mListeners.get(type);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            mListeners.put(type, listeners);
        }
        listeners.put(id, new EventListener(type, handler));
    }

    @Override
    public synchronized void removeEventListener(String type, String id) {
        LinkedHashMap<String, EventListener> listeners = mListeners.get(type);
        if (listeners != null) {
            listeners.remove(id);
            if (listeners.isEmpty()) mListeners.remove(type);
        }
    }

    @Override
    public synchronized void removeAllListeners() {
        mListeners.clear();
    }

    /**
     * Calls the handlers over a copy of the list, so a handler may add or remove listeners.
     */
    @Override
    public void dispatchEvent(Event event) {
        List<EventListener> listeners;
        synchronized (this) {
            LinkedHashMap<String, EventListener> registered = mListeners.get(event.getType());
            if (registered == null) return;
            listeners = new ArrayList<>(registered.values());
        }
        for (EventListener listener : listeners) {
            listener.getHandler().callback(event);
        }
    }

    /**
     * True if the id has a listener for any event type.
     */
    @Override
    public synchronized boolean hasEventListener(String id) {
        for (LinkedHashMap<String, EventListener> listeners : mListeners.values()) {
            if (listeners.containsKey(id)) return true;
        }
        return false;
    }
}
