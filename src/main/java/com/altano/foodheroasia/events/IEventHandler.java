/*
 * A single-method callback that receives an Event object.
 */
package com.altano.foodheroasia.events;

public interface IEventHandler {
    void callback(Event event);
}
