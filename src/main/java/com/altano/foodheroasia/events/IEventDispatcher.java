/*
 * Contract for registering handlers under a type and an id, removing them, and sending an Event to
 * them.
 */
package com.altano.foodheroasia.events;

public interface IEventDispatcher {

    void addEventListener(String type, String id, IEventHandler handler);
    void removeEventListener(String type, String id);
    void removeAllListeners();
    void dispatchEvent(Event event);
    boolean hasEventListener(String id);

}
