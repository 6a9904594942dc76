/*
 * Describes a file download: url() returns the full address given to the constructor instead of
 * extending super.url(), and path() gives the local path.
 */
package com.sd.http.protocol;

import com.sd.bean.J_UpgradeBean;

/**
 * 下载文件
 */

public class J_downloadProtocol extends J_AbxProtocol<J_UpgradeBean> {

    public J_downloadProtocol(String path, String url) {
        this.path = path;
        this.url = url;
    }

    String path;
    String url;

    @Override
    public String path() {
        return path;
    }

    @Override
    public String url() {
        return url;
    }
}
