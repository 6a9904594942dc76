/*
 * Holds the status code and its text that every server reply carries, for subclasses to extend
 * with their own fields.
 */
package com.sd.bean;

import java.io.Serializable;

/**
 * Base of the server reply beans: rc is the status code (see J_IStatus) and des its text.
 */
public class J_Response implements Serializable {
    private static final long serialVersionUID = 1L;
    String rc = "";
    String des = "";

    public String getRc() {
        return rc;
    }

    public String getDes() {
        return des;
    }
}
