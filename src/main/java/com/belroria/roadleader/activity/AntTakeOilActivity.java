/*
 * Runs the oil-taking screen: onCreate registers with EventBus, binds the views, starts the notice
 * marquee and sends a request keyed on the current user's id and located city. Replies come back
 * as BaseEvent objects on the main thread. The first reply fills the stats, adds one row per
 * nearby owner and scatters that owner's coins at random spots in the coin container, each bobbing
 * up and down. Tapping a row fetches that owner's coins; tapping a coin that can be taken flies it
 * away and sends a take request, with a modal HUD until a reply case dismisses it.
 */
package com.belroria.roadleader.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.githang.statusbar.StatusBarTools;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.CoinsBean;
import com.belroria.roadleader.bean.TakeOilGetUserCoinListBean;
import com.belroria.roadleader.bean.TakeOilMainBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.TakeOilMainNet;
import com.belroria.roadleader.net.TakeOilUserCoinListNet;
import com.belroria.roadleader.net.TakeOthersOilNet;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.view.MarqueeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the back, notice-close and add-times buttons, told apart by view
 * id in one switch.
 */
public class AntTakeOilActivity extends BaseActivity implements View.OnClickListener {

    MarqueeView vMarquee;
    LinearLayout vNoticeBarContainer;
    LinearLayout vCoinTips;
    RelativeLayout vCoinContainer;
    LinearLayout vCoinModel;
    ImageView vCoinTipsBg;
    TextView vTitle;
    TextView vOilTotalNum;
    TextView vOilYesterdayTakeNum;
    TextView vOilCoinTotalNum;
    TextView vOilCoinYesterdayTakeNum;
    LinearLayout vNearbyPeopleContainer;
    /**
     * Rows for nearby owners in the order the bean lists them; index 0 is the one preselected
     * after the first load.
     */
    ArrayList<View> mNearbyItamViews = new ArrayList<>();
    /**
     * Coin views on the container right now; refreshCoinViews fills it, cleanCoinViews empties it,
     * and a tapped coin leaves this list while its view stays in the container.
     */
    ArrayList<View> mCoinViews = new ArrayList<>();
    TakeOilMainBean mTakeOilMainBean;
    /**
     * Written by the holder's setSelected for both true and false, so the order of deselect and
     * select calls decides which holder it ends on.
     */
    TakeOilNearbyItemHolder mCurrentSelectedHolder;
    KProgressHUD vHUD;
    /**
     * Takes left today, read from getTimes on the first load, checked on every coin tap and
     * lowered only in the 8187 case.
     */
    int mCanTakeTimes;
    int mUserLevel = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar lets content draw under it, which is why initView pushes the
        // main container down by the bar height.
        StatusBarCompat.setTranslucent(this.getWindow(), true);
        setContentView(R.layout.activity_ant_take_oil);
        // Registered before initData starts the request, and unregistered in onDestroy, so replies
        // posted while the screen lives reach onDateCallback.
        EventBus.getDefault().register(this);
        initView();

        initData();
    }

    private void initView() {

        int statusBarHeight = StatusBarTools.getStatusBarHeight(this);
        LinearLayout mainContainer = (LinearLayout) this.findViewById(R.id.takeOil_mainContainer);
        RelativeLayout.LayoutParams mainContainerLayoutParams = (RelativeLayout.LayoutParams) mainContainer.getLayoutParams();
        // The params object is changed in place before the first layout pass, so the margin takes
        // effect when the view is first laid out.
        mainContainerLayoutParams.topMargin = statusBarHeight;

        vHUD = new KProgressHUD(this);
        // The user cannot cancel the HUD; only the reply cases in onDateCallback dismiss it.
        vHUD.setCancellable(false);
        this.findViewById(R.id.takeOil_back).setOnClickListener(this);
        vTitle = (TextView) this.findViewById(R.id.takeOil_title);
        vNoticeBarContainer = (LinearLayout) this.findViewById(R.id.takeOil_noticeBarContainer);
        vMarquee = (MarqueeView) this.findViewById(R.id.takeOil_marquee);
        this.findViewById(R.id.takeOil_noticeBarClose).setOnClickListener(this);
        vCoinTips = (LinearLayout) this.findViewById(R.id.takeOil_coinTips);
        vCoinModel = (LinearLayout) this.findViewById(R.id.takeOil_coinModel);
        vCoinContainer = (RelativeLayout) this.findViewById(R.id.takeOil_coinContainer);
        vCoinTipsBg = (ImageView) this.findViewById(R.id.takeOil_coinTipsBg);
        vOilTotalNum = (TextView) this.findViewById(R.id.takeOil_oilTotalNum);
        vOilYesterdayTakeNum = (TextView) this.findViewById(R.id.takeOil_oilYesterdayTakeNum);
        vOilCoinTotalNum = (TextView) this.findViewById(R.id.takeOil_oilCoinTotalNum);
        vOilCoinYesterdayTakeNum = (TextView) this.findViewById(R.id.takeOil_oilCoinYesterdayTakeNum);
        this.findViewById(R.id.takeOil_addTakeNum).setOnClickListener(this);
        vNearbyPeopleContainer = (LinearLayout) this.findViewById(R.id.takeOil_nearbyPeopleContainer);

    }

    private void initData() {

        //初始化公告栏跑马灯效果
        TextView marqueeText = new TextView(this);
        marqueeText.setText("公告：每日偷油次数有限制，你的等级越高，次数越多。每个油币面值不同，你的等级越高，可以偷取更大面值的油币。");
        marqueeText.setTextColor(Color.parseColor("#FAE78A"));
        vMarquee.addViewInQueue(marqueeText);
        vMarquee.setScrollDirection(2);
        vMarquee.setStep(2);
        vMarquee.startScroll();

        //初始化地下停车场，按当前位置获取附近的人及其油币
        new TakeOilMainNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), RoadApplication.getInstance().mUser.getLocatedCityGPS()).execute(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takeOil_back:
                this.finish();
                break;
            case R.id.takeOil_noticeBarClose:
                // INVISIBLE keeps the bar's space, so the layout below does not jump, and the
                // marquee stops scrolling.
                vNoticeBarContainer.setVisibility(View.INVISIBLE);
                vMarquee.stopScroll();
                break;
            case R.id.takeOil_addTakeNum:
                Toast.makeText(this, "暂未开通，敬请期待", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateCallback(BaseEvent event) {
        switch (event.getEventId()) {
            case 8181:
                mTakeOilMainBean = (TakeOilMainBean) event.getObject();

                // Read before the empty-owner check, so the limit is known even when nobody is
                // nearby.
                mCanTakeTimes = mTakeOilMainBean.getTimes();

                // Returning here leaves the stats, rows and coin area as they were.
                if (mTakeOilMainBean.getOwner() == null || mTakeOilMainBean.getOwner().isEmpty()) {
                    Toast.makeText(this, "未找到附近可偷取的用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The title uses the first owner because row 0 is the one selected below.
                TakeOilMainBean.OwnerBean firstUser = mTakeOilMainBean.getOwner().get(0);
                vTitle.setText(firstUser.getName() + "的油桶");
                vOilTotalNum.setText(String.valueOf(mTakeOilMainBean.getOil_total()));
                vOilYesterdayTakeNum.setText("昨收：" + String.valueOf(mTakeOilMainBean.getOil_yday()));
                // Four decimals, e.g. 0.12345 shows as "0.1235".
                vOilCoinTotalNum.setText(String.format("%1$.4f", mTakeOilMainBean.getCoin_total()));
                vOilCoinYesterdayTakeNum.setText("昨收：" + String.format("%1$.4f", mTakeOilMainBean.getCoin_yday()));
                //把附近的人展示在左侧
                for (TakeOilMainBean.OwnerBean userBean : mTakeOilMainBean.getOwner()) {
                    View nearbyItem = LayoutInflater.from(this).inflate(R.layout.item_take_oil_nearby_people, null, false);
                    TakeOilNearbyItemHolder holder = new TakeOilNearbyItemHolder(nearbyItem);
                    holder.setItemBean(userBean);
                    nearbyItem.setTag(holder);
                    vNearbyPeopleContainer.addView(nearbyItem);
                    mNearbyItamViews.add(nearbyItem);
                }
                ((TakeOilNearbyItemHolder) mNearbyItamViews.get(0).getTag()).setSelected(true);
                //在地下停车场显示所有的油筒
                if (mTakeOilMainBean.getCoins() == null || mTakeOilMainBean.getCoins().isEmpty()) {
                    cleanCoinViews();
                    vCoinTips.setVisibility(View.VISIBLE);
                    startCoinTipsAnim();
                } else {
                    vCoinTipsBg.clearAnimation();
                    vCoinTips.setVisibility(View.INVISIBLE);
                    refreshCoinViews(mTakeOilMainBean.getCoins());
                }
                break;

            case 8182:
                Toast.makeText(this, "网络请求失败", Toast.LENGTH_SHORT).show();
                break;

            case 8183:
                vHUD.dismiss();
                // Same stats and coin handling as the first load but for the owner just tapped;
                // the rows are not rebuilt.
                TakeOilGetUserCoinListBean userCoinListBean = (TakeOilGetUserCoinListBean) event.getObject();
                vOilTotalNum.setText(String.valueOf(userCoinListBean.getOil_total()));
                vOilYesterdayTakeNum.setText("昨收：" + String.valueOf(userCoinListBean.getOil_yday()));
                vOilCoinTotalNum.setText(String.format("%1$.4f", userCoinListBean.getCoin_total()));
                vOilCoinYesterdayTakeNum.setText("昨收：" + String.format("%1$.4f", userCoinListBean.getCoin_yday()));
                if (userCoinListBean.getCoins() == null || userCoinListBean.getCoins().isEmpty()) {
                    cleanCoinViews();
                    vCoinTips.setVisibility(View.VISIBLE);
                    startCoinTipsAnim();
                } else {
                    vCoinTipsBg.clearAnimation();
                    vCoinTips.setVisibility(View.INVISIBLE);
                    refreshCoinViews(userCoinListBean.getCoins());
                }
                break;
            case 8184:
                vHUD.dismiss();
                break;
            case 8187:
                vHUD.dismiss();
                {
                    // The coin tap does not change the count itself; only this case lowers it.
                    mCanTakeTimes--;
                }
                break;
            case 8188:
                vHUD.dismiss();
                break;
        }
    }

    private void startCoinTipsAnim() {
        // Both parts use the same duration and infinite reverse, so the tip grows from 60% to full
        // size around its centre while fading from 1.0 to 0.5, 1.5 s each way, then back.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setDuration(1500);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setDuration(1500);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        vCoinTipsBg.startAnimation(animationSet);
    }

    public void refreshCoinViews(List<CoinsBean> coinsBean) {

        // Coin size and container size are read below, so this must run after layout, when
        // getWidth and getHeight are non-zero.
        if (vCoinModel == null || coinsBean == null) {
            return;
        }
        int coinViewWidth = vCoinModel.getWidth();
        int coinViewHeight = vCoinModel.getHeight();
        // Random.nextInt needs a positive bound, so the container must be larger than the model
        // coin; e.g. width 600 and coin 80 gives leftMargin 0 to 519, keeping the coin fully
        // inside.
        int widthScope = vCoinContainer.getWidth() - coinViewWidth;
        int heightScope = vCoinContainer.getHeight() - coinViewHeight;
        // Old coin views are removed first so repeated calls do not stack coins.
        cleanCoinViews();
        //整理油币列表，油币互相覆盖时，要能点到正确的油币，所以需要把不能偷取的油币放到头部，保证它们处于整个队列的最底部。
        ArrayList<CoinsBean> coins = new ArrayList<>();
        for (CoinsBean coin : coinsBean) {
            // RelativeLayout draws later children on top, so coins put at the front are drawn
            // beneath the others; inserting at 0 also reverses their order among themselves.
            if (coin.getV() > 1) {
                coins.add(0, coin);
            } else {
                coins.add(coin);
            }
        }

        for (final CoinsBean coin : coins) {
            final View coinView = LayoutInflater.from(this).inflate(R.layout.item_oil_coin, null, false);
            TextView coinNum = (TextView) coinView.findViewById(R.id.oilCoin_num);
            coinNum.setText(String.format("%1$.4f", coin.getV()));
            RelativeLayout.LayoutParams coinLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A new Random per margin; each coin gets its own spot.
            coinLayoutParams.topMargin = new Random().nextInt(heightScope);
            coinLayoutParams.leftMargin = new Random().nextInt(widthScope);
            coinView.setLayoutParams(coinLayoutParams);
            // Coins of value 1 or more are drawn half transparent, the same range the click
            // handler refuses.
            coinView.setAlpha(coin.getV() >= 1 ? 0.5f : 1.0f);
            // The bean is kept in the tag so the click handler reads it from the view it gets.
            coinView.setTag(coin);
            coinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinsBean c = (CoinsBean) v.getTag();
                    if (c.getV() >= 1) {
                        Toast.makeText(AntTakeOilActivity.this, "不能偷取该油币，请提升你的用户等级", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(mCanTakeTimes <= 0){
                        Toast.makeText(AntTakeOilActivity.this, "今日偷取次数已用完", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //让这个油币向上飞出可见区域
                    TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,-vCoinContainer.getHeight());
                    translateAnimation.setDuration(400);
                    translateAnimation.setFillAfter(true);
                    v.startAnimation(translateAnimation);
                    // The listener is cleared so another tap during the animation or before the
                    // reply cannot send a second take.
                    v.setOnClickListener(null);

                    new TakeOthersOilNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), c.getGuid(), c.getV()).execute(true);
                    vHUD.show();
                    // Size is taken before removal, so the tip appears when this coin was the last
                    // one; e.g. size 1 means nothing is left after it goes.
                    int coinViewsSize = mCoinViews.size();
                    mCoinViews.remove(v);
                    //如果移除的是最后一个，则显示无油币的文字
                    if((coinViewsSize - 1) == 0){
                        vCoinTips.setVisibility(View.VISIBLE);
                        startCoinTipsAnim();
                    }
                }
            });
            vCoinContainer.addView(coinView);
            mCoinViews.add(coinView);
        }
        //添加到界面上后开始动画
        for (View view : mCoinViews) {
            view.startAnimation(getRandomTranslateAnim());
        }

    }

    public void cleanCoinViews() {
        if (mCoinViews == null || mCoinViews.isEmpty()) {
            mCoinViews.clear();
            return;
        }
        for (View c : mCoinViews) {
            if (c != null) {
                // Clearing the animation first stops the infinite bob before the view leaves the
                // container.
                c.clearAnimation();
                vCoinContainer.removeView(c);
            }
        }
        mCoinViews.clear();
    }

    public TranslateAnimation getRandomTranslateAnim() {
        // The bob height as a fraction of the coin's own height; e.g. 4 dp as 12 px on a 60 px
        // coin gives 0.2, so animHeight lies in 0.2 to 0.4, 12 to 24 px.
        float unitHeight = DensityUtil.dip2px(this, 4) * 1.0f / vCoinModel.getHeight();
        float animHeight = new Random().nextFloat() * unitHeight + unitHeight;
        // Duration 1000 to 1999 ms.
        int animTimeLength = new Random().nextInt(1000) + 1000;
        // X starts and ends at 0, so the coin only moves down by animHeight of its height and
        // back, forever.
        TranslateAnimation anim = new TranslateAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, animHeight);
        anim.setDuration(animTimeLength);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        return anim;
    }

    /**
     * One holder per nearby row, stored as the row's tag so the activity can reach it from the
     * view.
     */
    public class TakeOilNearbyItemHolder implements View.OnClickListener {
        LinearLayout vContainer;
        SimpleDraweeView vAvatar;
        TextView vNickName;
        TextView vDistance;
        TakeOilMainBean.OwnerBean mNearbyUser;

        public TakeOilNearbyItemHolder(View itemView) {
            vContainer = (LinearLayout) itemView.findViewById(R.id.takeOil_nearbyItemContainer);
            vAvatar = (SimpleDraweeView) itemView.findViewById(R.id.takeOil_nearbyItemAvatar);
            vNickName = (TextView) itemView.findViewById(R.id.takeOil_nearbyItemNickName);
            vDistance = (TextView) itemView.findViewById(R.id.takeOil_nearbyItemDistance);
            // The listener sits on the inner container, whose id is what onClick checks.
            vContainer.setOnClickListener(this);
        }

        public void setItemBean(TakeOilMainBean.OwnerBean user) {
            mNearbyUser = user;
            vAvatar.setImageURI(mNearbyUser.getHead());
            vNickName.setText(mNearbyUser.getName());
            vDistance.setText(mNearbyUser.getDnce() + " km");
        }

        /**
         * Select and deselect both overwrite mCurrentSelectedHolder with this holder.
         */
        public void setSelected(boolean selected) {
            mCurrentSelectedHolder = this;
            vContainer.setSelected(selected);
        }

        public boolean isSelected() {
            return vContainer.isSelected();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.takeOil_nearbyItemContainer:
                    // Tapping the row already selected does nothing, so no duplicate request goes
                    // out.
                    if(isSelected()){
                        break;
                    }
                    // Deselect before select: deselecting the old holder points
                    // mCurrentSelectedHolder at it, and the following setSelected(true) points it
                    // back at this one.
                    if(mCurrentSelectedHolder != null){
                        mCurrentSelectedHolder.setSelected(false);
                    }
                    setSelected(true);
                    vTitle.setText(mNearbyUser.getName() + "的油桶");
                    vHUD.show();
                    // The HUD shown just before stays up until onDateCallback dismisses it on a
                    // reply.
                    new TakeOilUserCoinListNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), mNearbyUser.getUserid()).execute(true);
                    break;

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so Umeng analytics records the time this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
