// Stand-in for the push service's client API (JPushInterface): there is no push service here, so it
// registers nothing; tags and aliases are not sent and the alias callback reports a failure code.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    /** Code handed to the alias callback: the alias was not registered (no push service). */
    public static final int NOT_REGISTERED = -1;

    private static boolean stopped = true;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        stopped = false;
    }

    /**
     * Calls the callback at once, on the caller's thread, with -1; the JPush SDK answers later,
     * after contacting its server.
     */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(NOT_REGISTERED, null, tags);
        }
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(NOT_REGISTERED, alias, null);
        }
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }
}
