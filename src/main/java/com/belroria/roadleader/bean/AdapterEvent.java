/*
 * Carries a tapped row's position, view and item from an adapter to whoever handles it. It has
 * only plain getters and setters, and each field stays 0 or null until it is set.
 */
package com.belroria.roadleader.bean;

import android.view.View;

/**
 * Posted by a list adapter when a row's control is tapped: the row's position, its view and the
 * item (or value) it shows.
 */
public class AdapterEvent {
    private int position;
    private View view;
    /**
     * Typed as Object, so the receiver must cast it back to whatever the posting adapter stored.
     */
    private Object object;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
