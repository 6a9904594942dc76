/*
 * Serializable pair of an int type and a content string handed from the push receiver onward; type
 * defaults to 0 and content to "" until they are set.
 */
package com.sd.bean;

import java.io.Serializable;

/**
 * Push message handed from the receiver to the launcher: type picks the target (see
 * the application's handlerPush), content carries its id or URL.
 */
public class J_PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    int type;
    /**
     * Starts as "", so getContent never returns null unless setContent is passed null.
     */
    String content = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
