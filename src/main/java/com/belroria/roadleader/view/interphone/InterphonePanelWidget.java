/*
 * Builds an interphone status panel from an inflated layout that shows how many people are online,
 * the avatar of whoever sent the latest voice message, and a mute switch. The host pushes data in
 * through setOnlinePeopleNum and setNewVoice and learns of mute toggles through the listener it
 * registers. The panel keeps no state besides its child views and that listener.
 */
package com.belroria.roadleader.view.interphone;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.glomadrian.materialanimatedswitch.MaterialAnimatedSwitch;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.belroria.roadleader.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class InterphonePanelWidget extends LinearLayout implements MaterialAnimatedSwitch.OnCheckedChangeListener {

    private TextView vOnlinePeopleNum;
    private CircleImageView vSpeakerHead;
    private MaterialAnimatedSwitch vMuteSwitch;

    private OnInterphoneMuteSwitchListener onInterphoneMuteSwitchListener;

    public InterphonePanelWidget(Context context) {
        super(context);
        initWidget();
    }

    public InterphonePanelWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWidget();
    }

    public InterphonePanelWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget();
    }

    /**
     * Every constructor ends here, so the child views exist before any public setter can run. The
     * layout is inflated unattached and then added as this LinearLayout's child.
     */
    private void initWidget() {
        View widgetView = LayoutInflater.from(getContext()).inflate(R.layout.widget_interphone_panel, this, false);
        addView(widgetView);
        initView(widgetView);
        initData();
    }

    private void initView(View widgetView) {
        vOnlinePeopleNum = (TextView) widgetView.findViewById(R.id.interphone_onlinePeopleNum);
        vSpeakerHead = (CircleImageView) widgetView.findViewById(R.id.interphone_speakerHead);
        vMuteSwitch = (MaterialAnimatedSwitch) widgetView.findViewById(R.id.interphone_muteSwith);
        vMuteSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Starts the label at 0 so that a count is shown before the host reports one.
     */
    private void initData() {
        setOnlinePeopleNum(0);
    }

    /**
     * The count is passed as a format argument to the widget_onlinePeopleNum string resource, so
     * the wording around the number comes from that resource.
     */
    public void setOnlinePeopleNum(int num) {
        vOnlinePeopleNum.setText(getResources().getString(R.string.widget_onlinePeopleNum, num));
    }

    /**
     * Only the avatar changes. A message with no friend leaves the previous speaker's head image
     * in place.
     */
    public void setNewVoice(J_AudioMessage newVoice) {
        J_Friend mSpeaker = newVoice.getFriend();
        if (mSpeaker != null) {
            Glide.with(getContext()).load(mSpeaker.getHead_img()).into(vSpeakerHead);
        }
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        if (onInterphoneMuteSwitchListener != null) {
            onInterphoneMuteSwitchListener.onInterphoneMuteChange(checked);
        }
    }

    public interface OnInterphoneMuteSwitchListener {
        void onInterphoneMuteChange(boolean mute);
    }

    /**
     * Replaces any earlier listener, and passing null stops the forwarding.
     */
    public void setOnInterphoneMuteSwitchListener(OnInterphoneMuteSwitchListener onInterphoneMuteSwitchListener) {
        this.onInterphoneMuteSwitchListener = onInterphoneMuteSwitchListener;
    }
}
