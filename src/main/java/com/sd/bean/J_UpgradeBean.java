/*
 * Adds the package address to the common status fields, so a single parse gives both the decision
 * and the download.
 */
package com.sd.bean;

import java.io.Serializable;

/**
 * Upgrade check reply, filled by Gson from the body: rc "1" offers, "2" forces the
 * upgrade; url is the package to download.
 */
public class J_UpgradeBean extends J_Response implements Serializable {
    private static final long serialVersionUID = 1L;
    String url = "";

    public String getUrl() {
        return url;
    }
}
