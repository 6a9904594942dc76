// Stand-in for the cloud speech synthesizer: there is no speech service here, so init reports a
// failure code and every startSpeaking() ends at once, on the main thread, with onCompleted(error).
// NOT_AVAILABLE is one of the codes the callers hold their reminder page open for.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    public static final int NOT_AVAILABLE = 20001;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    // This is always a failure code, whereas the real SDK reports success once the
                    // engine is ready.
                    listener.onInit(NOT_AVAILABLE);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        // Parameters are ignored here, unlike the real synthesizer, which applies them.
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(new SpeechError(NOT_AVAILABLE, "speech synthesis is not available"));
                }
            });
        }
        return NOT_AVAILABLE;
    }

    /** Nothing is ever spoken. */
    public boolean isSpeaking() {
        return false;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        handler.removeCallbacksAndMessages(null);
        return true;
    }
}
