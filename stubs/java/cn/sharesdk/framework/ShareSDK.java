// Stand-in for the share / third-party sign-in SDK's entry point: hands out the platforms callers
// name; each reports that it is not available.
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        // Any name but Wechat gives null here.
        return null;
    }
}
