// Stand-in for the speech service's setup: there is no speech service here; it keeps nothing.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        // The params are ignored here; the real SDK sets up the service from them.
        return new SpeechUtility();
    }
}
