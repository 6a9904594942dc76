/*
 * Keeps one countdown timer in a shared singleton. init sets the length used by the next start,
 * setHandler picks which screen hears the ticks, and start cancels any running timer before it
 * begins again. The handler is read on every tick, so swapping it during a countdown sends the
 * remaining ticks to the new screen.
 */
package com.sd.util.message;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * The countdown after a verification code is sent, shared by the screens that ask for one. Each
 * second it posts what 1 with the remaining milliseconds as a String in obj, at the end what 2, to
 * the handler the screen in front has set.
 */
public class J_MessageVerify {
    static J_MessageVerify verify = new J_MessageVerify();
    /**
     * Length in seconds, 60 unless init changes it; a change takes effect only at the next start.
     */
    long mSeconds = 60L;
    Handler mHandler;
    CountDownTimer mTimer;

    private J_MessageVerify() {

    }

    public static J_MessageVerify get() {
        return verify;
    }

    public void init(long seconds) {
        mSeconds = seconds;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Restarts the countdown from the full time.
     */
    public void start() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // With 60 seconds the timer runs 60000 ms and ticks every 1000 ms, and the first tick
        // carries about 60000 remaining.
        mTimer = new CountDownTimer(mSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With no handler set, ticks and the finish are dropped, but the timer keeps
                // running.
                if (mHandler != null) {
                    mHandler.obtainMessage(1, String.valueOf(millisUntilFinished)).sendToTarget();
                }
            }

            @Override
            public void onFinish() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(2);
                }
            }
        };
        mTimer.start();
    }
}
