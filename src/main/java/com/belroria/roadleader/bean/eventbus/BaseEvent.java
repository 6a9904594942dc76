/*
 * A single mutable event type shared by every request. Subscribers tell callbacks apart by eventId
 * and must cast object to the type that request parses, so the id and the object's type have to
 * agree.
 */
package com.belroria.roadleader.bean.eventbus;

/**
 * What a protocol posts on the EventBus when its request ends: the event id that tells callbacks
 * apart, the parsed result, a message (error text or a value), a tag and a position the caller
 * set on the request.
 */
public class BaseEvent {
    private int eventId;
    /**
     * Typed as Object so that one event class serves every reply; a wrong cast fails only at run
     * time, with ClassCastException.
     */
    private Object object;
    private String msg;
    private String tag;
    /**
     * Defaults to 0 when the caller sets none, which cannot be told apart from a real first
     * position.
     */
    private int position;

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
