/*
 * Wraps the iFlytek speech synthesizer in an app-wide singleton that speaks navigation text. init
 * registers the app id with SpeechUtility and builds the configured synthesizer. playText speaks
 * either through a listener the caller set or through this class, whose begin and completion
 * callbacks keep isFinish current. onDestroy stops and releases the synthesizer, and a later
 * playText builds a new one.
 */
package com.belroria.roadleader.nav.utils;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.belroria.roadleader.R;

public class XunFeiVoiceUtils implements SynthesizerListener {

    private Context mContext;
    private static volatile XunFeiVoiceUtils instance = null;
    private static final String TAG = XunFeiVoiceUtils.class.getSimpleName();
    private SpeechSynthesizer mSpeechSynthesizer;
    private SynthesizerListener mSynthesizerListener;
    /**
     * true while idle: onSpeakBegin clears it, and onCompleted and onDestroy set it.
     */
    public boolean isFinish = true;

    private XunFeiVoiceUtils(Context context) {
        this.mContext = context;
    }

    public static XunFeiVoiceUtils getInstance(Context context) {
        if (null == instance) {
            // Only the application context is kept, so the long-lived singleton holds no Activity.
            instance = new XunFeiVoiceUtils(context.getApplicationContext());
        }

        return instance;
    }

    public void init() {
        // The app id from resources is passed as the parameter string "appid=<id>" before any
        // synthesizer is created.
        SpeechUtility.createUtility(mContext, "appid" +
                "=" + mContext.getString(R.string.xunfei_app_id));

        // 1.创建合成对象
        mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);

        // Parameters are applied right after creation; mTtsInitListener ignores the init result
        // code.
        initSpeechSynthesizer();


    }

    private void initSpeechSynthesizer() {
        // 2.合成参数设置
        mSpeechSynthesizer.setParameter("params", null);      //清空参数
        mSpeechSynthesizer.setParameter("engine_type", "cloud"); //设置使用云端引擎
        // Voice, speed, volume and pitch are read from string resources each time parameters are
        // applied.
        mSpeechSynthesizer.setParameter("voice_name", mContext.getString(R.string.preference_default_tts_role)); //设置发音人
        mSpeechSynthesizer.setParameter("speed", mContext.getString(R.string.preference_key_tts_speed) + ""); //设置语速
        mSpeechSynthesizer.setParameter("volume", mContext.getString(R.string.preference_key_tts_volume) + ""); //设置音量
        mSpeechSynthesizer.setParameter("pitch", mContext.getString(R.string.preference_key_tts_pitch) + ""); //设置音调
        // Stream type 3 is Android's music stream, AudioManager.STREAM_MUSIC.
        mSpeechSynthesizer.setParameter("stream_type", "3"); //设置播放器音频流类型
    }

    public void setmSynthesizerListener(SynthesizerListener mSynthesizerListener) {
        this.mSynthesizerListener = mSynthesizerListener;
    }


    public void playText(String playText) {
        // A new text is dropped, not queued, while a sentence is still playing. isFinish is only
        // updated through this class's own callbacks and reset by onDestroy, so with a custom
        // listener set it never changes.
        if (isFinish) {
            if (mSpeechSynthesizer == null) {
                // After onDestroy the synthesizer is rebuilt here, without an init listener but
                // with the same parameters.
                mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, null);
                initSpeechSynthesizer();                    //合成参数设置
            }

            //自定义配置合成监听
            if (mSynthesizerListener != null) {
                // A custom listener receives the synthesis callbacks instead of this class.
                mSpeechSynthesizer.startSpeaking(playText, mSynthesizerListener);
            } else {
                mSpeechSynthesizer.startSpeaking(playText, this);
            }
        }
    }

    private InitListener mTtsInitListener = new InitListener() {
        public void onInit(int code) {

        }
    };

    /**
     * 合成完成，销毁资源
     */
    public void onDestroy() {
        // Expects a synthesizer created by init or playText.
        mSpeechSynthesizer.stopSpeaking();
        mSpeechSynthesizer.destroy();
        mSpeechSynthesizer = null;
        isFinish = true;
        // Clearing the custom listener sends later playText callbacks to this class again.
        if (mSynthesizerListener != null) {
            mSynthesizerListener = null;
        }
    }


    @Override
    public void onSpeakBegin() {
        isFinish = false;
    }

    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {

    }

    @Override
    public void onSpeakPaused() {

    }

    @Override
    public void onSpeakResumed() {

    }

    @Override
    public void onSpeakProgress(int i, int i1, int i2) {

    }

    @Override
    public void onCompleted(SpeechError error) {
        isFinish = true;
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

}
