/*
 * Shows a reminder text from the Intent extra "voiceContent", posts it as a notification that
 * opens SplashActivity, and reads it aloud with the iFlytek synthesizer. The activity is the
 * synthesizer's SynthesizerListener. Only onCompleted acts: it closes the page when speech
 * finishes or fails, either at once or through mHandler after a delay.
 */
package com.belroria.roadleader.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.belroria.roadleader.R;

/**
 * Description: 高速提醒语音播报页面
 */
public class HighSpeedVoiceRemindActivity extends BaseActivity implements SynthesizerListener {
    private TextView vContent;
    private NotificationManager mNotificationManager;
    private SpeechSynthesizer mSpeechSynthesizer;
    private String mVoiceString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_speed_voice_remind);
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        vContent = (TextView) findViewById(R.id.highSpeedVoiceRemind_content);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mVoiceString = getIntent().getStringExtra("voiceContent");
        vContent.setText(mVoiceString);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, SplashActivity.class);
        // FLAG_UPDATE_CURRENT with request code 0 makes repeated reminders reuse one
        // PendingIntent, carrying the latest Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setAutoCancel(false) keeps the notification after it is tapped.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("温馨提示")
                .setAutoCancel(false)
                .setContentText(mVoiceString)
                .setTicker(mVoiceString)
                .setContentIntent(pendingIntent)
                .build();

        // The notification id is always 0, so each new reminder replaces the previous one instead
        // of adding another.
        mNotificationManager.notify(0, notification);

        // The speech utility is created with the app id before createSynthesizer is called.
        SpeechUtility.createUtility(this, SpeechConstant.APPID + "=" + getString(R.string.xunfei_app_id));
        mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(this, null);
        // Setting PARAMS to null clears earlier parameters before the engine, voice and stream are
        // set.
        mSpeechSynthesizer.setParameter(SpeechConstant.PARAMS, null);
        mSpeechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
        mSpeechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, getString(R.string.preference_default_tts_role));
        mSpeechSynthesizer.setParameter(SpeechConstant.STREAM_TYPE, "3");
        mSpeechSynthesizer.startSpeaking(mVoiceString, this);
    }

    @Override
    public void onSpeakBegin() {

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
    public void onCompleted(SpeechError speechError) {
        // A null error means speaking completed normally, so the page closes immediately.
        if (speechError == null) {
            finish();
        } else {
            switch (speechError.getErrorCode()) {
                // Error codes 20001 to 20003 keep the page visible for 3000 ms before mHandler
                // closes it; any other error closes it on the next handler message.
                case 20001:
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                    break;
                case 20002:
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                    break;
                case 20003:
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                    break;
                default:
                    mHandler.sendEmptyMessage(0);
                    break;
            }
        }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

    /**
     * Any message closes the activity; the what value is not checked.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops speech that is still playing when the page is destroyed before onCompleted.
        if (mSpeechSynthesizer.isSpeaking()) {
            mSpeechSynthesizer.stopSpeaking();
        }
    }
}
