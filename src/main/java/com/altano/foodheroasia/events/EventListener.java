/*
 * Pairs an event type string with the IEventHandler to call when an event of that type arrives.
 */
package com.altano.foodheroasia.events;

public class EventListener {

    private String mType;
    private IEventHandler mHandler;
    private String mId;

    public EventListener(String type, IEventHandler handler) {
        mType = type;
        mHandler = handler;
    }

    public String getType() { return mType; }

    public String getId() {
        return mId;
    }

    public IEventHandler getHandler() { return mHandler; }


}
