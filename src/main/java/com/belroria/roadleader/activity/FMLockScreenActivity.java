/*
 * Provides a lock-screen control panel for the FM player. The panel is shown over the keyguard
 * against the wallpaper, and it can be swiped away from any edge while the back key is ignored.
 * The previous, play and next buttons don't call the service: they post FMPlayCommand events on
 * EventBus. The speaker avatar and name come from FMLockInfoEntity values, first taken from the
 * service in initData and then from events. The volume buttons and the seek bar change the music
 * stream directly through AudioManager, and the bar's progress is kept equal to the stream volume.
 */
package com.belroria.roadleader.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.roadleader.R;
import com.belroria.roadleader.service.FMPlayerService;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FMLockScreenActivity extends SwipeBackActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    ImageView vPrevious;
    ImageView vPlay;
    ImageView vNext;
    ImageView vIncrease;
    ImageView vReduce;
    SeekBar vSoundController;
    ImageView vSpeakerAvatar;
    TextView vSpeakerName;

    AudioManager mAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLollipopStatusBar();
        setStatusBarColor(Color.TRANSPARENT);
        setSwipeBackEnable(true);
        // Swiping from any edge, not only the left, dismisses the screen.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_ALL);
        // The system wallpaper shows behind the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        // These flags let the activity appear above the lock screen; they are added before
        // setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_fm_lock_screen);
        // The isRegistered guards here and in onDestroy stop a double register or an unregister of
        // an instance that is not registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    private void initView() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        // The wallpaper is used as the background only when its drawable is a BitmapDrawable.
        if (wallpaperDrawable instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) wallpaperDrawable).getBitmap();
            findViewById(R.id.FMLockScreen_container).setBackground(new BitmapDrawable(bm));
        }
        vPrevious=(ImageView) findViewById(R.id.FMLockScreen_previous);
        vPlay=(ImageView) findViewById(R.id.FMLockScreen_play);
        vNext=(ImageView) findViewById(R.id.FMLockScreen_next);
        vReduce=(ImageView) findViewById(R.id.FMLockScreen_reduce);
        vIncrease=(ImageView) findViewById(R.id.FMLockScreen_increase);
        vSoundController=(SeekBar) findViewById(R.id.FMLockScreen_soundController);
        vSpeakerAvatar=(ImageView) findViewById(R.id.FMLockScreen_avatar);
        vSpeakerName=(TextView) findViewById(R.id.FMLockScreen_name);
        vPrevious.setOnClickListener(this);
        vPlay.setOnClickListener(this);
        vNext.setOnClickListener(this);
        vReduce.setOnClickListener(this);
        vIncrease.setOnClickListener(this);
        vSoundController.setOnSeekBarChangeListener(this);
    }

    private void initData(){
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The bar's range is 0 to the stream maximum and it starts at the current volume, so each
        // step of progress is one volume step; with a maximum of 15 and a volume of 7, the bar
        // sits at 7 of 15.
        vSoundController.setMax(maxVolume);
        vSoundController.setProgress(currentVolume);
        // Applies the info the service holds now, so the screen is filled before any event
        // arrives; null leaves the views as laid out.
        onNotifyFMSpeakerInfoChange(FMPlayerService.getFMLockInfoEntity());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyFMSpeakerInfoChange(FMLockInfoEntity fmLockInfoEntity){
        if (fmLockInfoEntity != null){
            // The launcher icon is shown while the avatar loads and also if loading fails.
            Glide.with(this).load(fmLockInfoEntity.fmSpeakerAvatarUrl)
                    .placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(vSpeakerAvatar);
            vSpeakerName.setText(fmLockInfoEntity.fmSpeakerName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyPlayStateChange(FMPlayerService.FMPlayState fmPlayState){
        if (fmPlayState != null){
            switch (fmPlayState.what){
                default:
                    break;
            }

        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.FMLockScreen_previous:
                // previous
                EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_PREVIOUS));
                break;
            case R.id.FMLockScreen_play:
                // The play state is read from the service at tap time. The icon is switched to
                // show the opposite action before the command is posted, so it reflects the new
                // state.
                if (FMPlayerService.isPlaying()) {
                    vPlay.setImageResource(R.drawable.icon_fm_play);
                    // pause
                    EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_PAUSE));
                } else {
                    vPlay.setImageResource(R.drawable.icon_fm_pause);
                    // start
                    EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_PLAY));
                }
                break;
            case R.id.FMLockScreen_next:
                // next
                EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_NEXT));
                break;
            case R.id.FMLockScreen_reduce:
                // Steps one below the current stream volume, with 0 as the floor. Because
                // setProgress here reaches onProgressChanged with fromUser false, the volume is
                // set only once, by the next line.
                int reduceVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                reduceVolume--;
                if (reduceVolume < 0) {
                    reduceVolume = 0;
                }
                vSoundController.setProgress(reduceVolume);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, reduceVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                break;
            case R.id.FMLockScreen_increase:
                // Steps one above the current volume, capped at the stream maximum: with a maximum
                // of 15, a volume of 14 becomes 15 and 15 stays 15.
                int increaseVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                currentVolume++;
                if (currentVolume > increaseVolume) {
                    currentVolume = increaseVolume;
                }
                vSoundController.setProgress(currentVolume);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write the volume; the buttons and initData set progress in code and
        // handle the volume themselves.
        if (fromUser) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Back is ignored, so the screen is left by swiping or by unlocking.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Lays the content out under transparent status and navigation bars on Lollipop and later;
     * earlier versions keep the default bars.
     */
    private void setLollipopStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    public void setStatusBarColor(int color){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * This is the event type received by onNotifyFMSpeakerInfoChange and returned by
     * FMPlayerService.getFMLockInfoEntity; its fields are read directly, and either one may be
     * null.
     */
    public static class FMLockInfoEntity{
        public String fmSpeakerAvatarUrl;

        public String fmSpeakerName;
    }
}
