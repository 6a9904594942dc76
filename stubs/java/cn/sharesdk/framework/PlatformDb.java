// Stand-in for the share / third-party sign-in SDK's stored account data: nothing is ever
// authorized here, so every field is empty (null).
package cn.sharesdk.framework;

public class PlatformDb {
    /**
     * Always null; ShareSDK returns what an authorized account stored.
     */
    public String get(String key) {
        return null;
    }

    public String getToken() {
        return null;
    }

    public String getUserGender() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserName() {
        return null;
    }
}
