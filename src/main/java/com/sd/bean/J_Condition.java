/*
 * Generic mutable holder for a list request's filter object, type and paging values; the ints
 * default to 0 and obj stays null until set.
 */
package com.sd.bean;

/**
 * Paging and filter condition of the list requests: obj carries the request's own filter
 * (a J_Address for nearby users, a search key for follow lists).
 */
public class J_Condition<T> {
    /**
     * Typed by the caller, so each request decides what kind of filter object it carries.
     */
    T obj;
    int type;
    /**
     * start_id and sum are stored as given, with no range checks.
     */
    int start_id;
    int sum;

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStart_id() {
        return start_id;
    }

    public void setStart_id(int start_id) {
        this.start_id = start_id;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}
