/*
 * Shows one gift notification at a time: setModel fills in the sender name, avatar, gift name and
 * asset image, slides the panel in, then pulses an "x N" count badge. When the pulse ends, the
 * view posts itself as a Runnable for TIME ms, and run() then fades the panel out. When the fade
 * finishes, the current gift is cleared and the OnAnimatorCallback is called. An equal gift that
 * arrives before the fade starts cancels the pending fade, adds its count and restarts the pulse,
 * so combos stack on one panel. isAnimaFinish is false only while fading, and setModel accepts no
 * gift then.
 */
package com.sd.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sd.bean.J_Gift;
import com.belroria.rooodad.R;

import java.io.IOException;
import java.io.InputStream;

public class J_GiftLayout extends FrameLayout implements Runnable {

    /**
     * Count written into the badge when the scale animation starts; set by showScaleCount.
     */
    int starNum = 0;
    /**
     * Delay in milliseconds between the end of a count pulse and the start of the fade-out.
     */
    static final int TIME = 2000;
    ImageView mImageView;
    /**
     * Gift currently on display; null means the panel is free for a new gift.
     */
    J_Gift mJ_gift;
    private boolean isShowing;
    /**
     * Cleared by run() when the fade begins and set again when the fade ends.
     */
    boolean isAnimaFinish = true;

    Handler mHandler = new Handler();
    ObjectAnimator scaleGiftNum;

    J_TextView mTextView;
    ImageView mImageView1;
    TextView mTextView1,mTextView2;

    private LayoutInflater mInflater;
    RelativeLayout anim_rl;
    public interface OnAnimatorCallback{
        void onFinish(J_GiftLayout giftLayout);
    }
    public J_GiftLayout(Context context) {
        this(context, null);
    }

    public J_GiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        isShowing = false;

        mInflater = LayoutInflater.from(context);
        initView();
    }
    /**
     * Kept apart from the View tag: setTag(String) stores here and getTag returns it, an empty
     * string until set.
     */
    String mTag = "";
    public void setTag(String str){
        mTag = str;
    }
    @Override
    public String getTag(){
        return mTag;
    }
    private void initView() {
        View v = mInflater.inflate(R.layout.j_gift_layout, this, false);
        anim_rl = (RelativeLayout)v.findViewById(R.id.animation_person_rl);
        mImageView = (ImageView) v.findViewById(R.id.animation_gift);
        mTextView = (J_TextView) v.findViewById(R.id.animation_num);
        mImageView1=(ImageView) v.findViewById(R.id.gift_userheader_iv);
        mTextView1=(TextView)v.findViewById(R.id.gift_usernickname_tv);
        mTextView2=(TextView)v.findViewById(R.id.gift_usersign_tv);
        addView(v);
        // Built once and reused for every pulse; its ScaleAnimaListener is what schedules the
        // fade.
        scaleGiftNum = J_GiftAnima.scaleGiftNum(mTextView,0);
        scaleGiftNum.addListener(new ScaleAnimaListener());
    }

    public void hideView(){
        mTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reuses the callback from the last setModel call.
     */
    public void next(J_Gift model){
        setModel(model, mOnAnimatorCallback);
    }

    /**
     * Frees the panel for a new gift and drops any pending fade, so a queued run() cannot fire
     * after it.
     */
    void reset(){
        mJ_gift = null;
        starNum = 0;
        mHandler.removeCallbacks(this);
    }
    OnAnimatorCallback mOnAnimatorCallback;
    /**
     * Returns true when the gift was taken, either merged into the current one or shown fresh, and
     * false when the caller must place it elsewhere.
     */
    public boolean setModel(J_Gift model,OnAnimatorCallback onFinish) {
        mOnAnimatorCallback = onFinish;
        boolean ret = false;
        // Same gift still on screen: if it shows count 3 and the incoming count is 2, p = 5, the
        // badge pulses to "x 5", and the fade is posted again after that pulse, giving another
        // TIME ms.
        if (mJ_gift != null && mJ_gift.equals(model)) {
            if (isAnimaFinish) {
                mHandler.removeCallbacks(this);
                int p = mJ_gift.getCount() + model.getCount();
                mJ_gift.setCount(p);
                mTextView.clearAnimation();
                showScaleCount(p,onFinish);
                ret = true;
            }
        } else if (mJ_gift == null && isAnimaFinish) {
            mJ_gift = model;
            if (!TextUtils.isEmpty(model.getJFriend().getName())) {
                mTextView1.setText(model.getJFriend().getName());
                mImageView1.setImageURI(Uri.parse(model.getJFriend().getHead_img()));
            }
            if (!TextUtils.isEmpty(model.getName())) {
                mTextView2.setText(model.getName());
            }
            Bitmap bitmap=null;
            // The gift image is read from app assets at the model's url path; on IOException the
            // old image stays and the animation still runs.
            try {
                InputStream inAsset = getContext().getAssets().open(model.getUrl());
                bitmap=BitmapFactory.decodeStream(inAsset);
                mImageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            showAnimation(mJ_gift.getCount(),onFinish);
            ret = true;
        }
        return ret;
    }

    public boolean isShowing() {
        return this.isShowing;
    }


    void showAnimation(final int p ,final OnAnimatorCallback onFinish) {
        // The badge stays hidden until the slide-in ends.
        hideView();
        ObjectAnimator flyInAnimator = J_GiftAnima.createFlyFromLtoR(anim_rl, -getWidth(), 0, 400, new OvershootInterpolator());
        flyInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(View.VISIBLE);
                setAlpha(1.0f);
                isShowing = true;
                // The badge starts at "x 1"; the scale listener later shows starNum, which holds
                // the gift count p.
                mTextView.setText("x " + 1);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the slide-in, the badge appears and its first pulse shows count p.
                mTextView.setVisibility(View.VISIBLE);
                showScaleCount(p,onFinish);
            }
        });
        AnimatorSet as = new AnimatorSet();
        as.play(flyInAnimator);
        as.start();
    }
    void showScaleCount(int p,final OnAnimatorCallback onFinish) {
        // Listeners are removed before cancel because cancel also reports the end, which would
        // post a second fade; the listener is re-added for the restart.
        if (scaleGiftNum != null && scaleGiftNum.isRunning()) {
            scaleGiftNum.removeAllListeners();
            scaleGiftNum.cancel();
            scaleGiftNum.addListener(new ScaleAnimaListener());
        }
        starNum = p;
        scaleGiftNum.start();
    }
    /**
     * Plays the two fade animators one after the other; only the end of the second one frees the
     * panel and notifies the callback, so the panel stays busy for the whole fade.
     */
    public void fadeOut() {
        ObjectAnimator animator = J_GiftAnima.createFadeAnimator(this, 0f, -100,
                300, 400);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.INVISIBLE);
                mTextView.setVisibility(View.INVISIBLE);
            }
        });

        ObjectAnimator animator2 = J_GiftAnima.createFadeAnimator(this, 100f, 0,
                20, 0);
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimaFinish = true;
                reset();
                if (mOnAnimatorCallback!=null) {
                    mOnAnimatorCallback.onFinish(J_GiftLayout.this);
                }
            }
        });
        AnimatorSet as = new AnimatorSet();
        as.play(animator);
        as.play(animator2).after(animator);
        as.start();
    }
    @Override
    public void run() {
        isAnimaFinish = false;
        fadeOut();
    }

    class ScaleAnimaListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            // Writes the latest count at the start of each pulse, so a merged count appears right
            // away.
            mTextView.setText("x " + starNum);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Each finished pulse schedules the fade; setModel removes this callback when a combo
            // arrives first.
            mHandler.postDelayed(J_GiftLayout.this, TIME);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

}
