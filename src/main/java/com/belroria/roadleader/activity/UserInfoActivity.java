/*
 * Shows one user's profile: name, age, signature, distance, up to three addresses, car, hobby and
 * personality tags, a swipeable photo pager with a blurred background, and a list of question
 * answers. The user id comes from the launching intent, and every onResume starts a
 * GetUserDetailNet request. The reply arrives through EventBus in onDataCallBack on the main
 * thread, which stores it in userInfoEntity and calls setData to fill the views. The send and
 * report actions read that entity, and the edit actions are only hidden when the id is not the
 * signed-in user's.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.sd.bean.J_Friend;
import com.sd.util.J_AssetUtil;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.CharacterAdapter;
import com.belroria.roadleader.adapter.LikeAdapter;
import com.belroria.roadleader.adapter.PagerAdapter;
import com.belroria.roadleader.adapter.TruthAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.UserInfoDao;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.GetUserDetailNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.FastBlurUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.DateView;
import com.belroria.roadleader.view.FixHeightListView;
import com.belroria.roadleader.view.LoadDialog;
import com.belroria.roadleader.view.ReportDialog;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description :用户信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UserInfoActivity.class.getSimpleName();
    private Context mContext;
    private ViewPager vp;
    private TextView tv_pic_num;
    private ImageView back, iv_back, edit;
    private TextView content;
    private LinearLayout ll_date;
    private TextView tv_day;
    private SimpleDraweeView iv_head;
    private TextView tv_name, tv_dis, tv_age, tv_star, tv_content, tv_style, tv_num;
    private TextView tv_site_one;
    private TextView tv_site_two;
    private TextView tv_site_three;
    private ImageView iv_sex;
    private LinearLayout li_sex;
    private TextView tv_send;
    /**
     * Stays null until the first successful data event arrives; the send action does nothing while
     * it is null, and the report action then sends only the id.
     */
    private UserInfoEntity userInfoEntity;
    /**
     * Taken from the "userid" intent extra and compared with the signed-in user's uid to decide
     * between own-profile and other-profile behaviour.
     */
    private String userid;
    private TagFlowLayout like, character;
    private LikeAdapter likeAdapter;
    private CharacterAdapter characterAdapter;
    private FixHeightListView listview;
    private TruthAdapter mTruthAdapter;
    private ImageView iv_info, iv_edit;
    private TextView tv_report, tv_truth, tv_test;
    private ReportDialog reportDialog;
    private String[] report;
    private TextView tv_car;
    private ImageView iv_car;
    private RelativeLayout rl_top, top;
    private LoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_user_info);
        // Registering here, before onResume sends the first request, means the reply event can
        // always be delivered to onDataCallBack.
        EventBus.getDefault().register(this);
        mContext = this;
        userid = getIntent().getStringExtra("userid");
        reportDialog = new ReportDialog(mContext);
        loadDialog = new LoadDialog(mContext);
        report = mContext.getResources().getStringArray(R.array.report);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is shown only if it is not already up; onDataCallBack dismisses it on both
        // the success and the failure event.
        if (loadDialog != null && !loadDialog.isShowing()) {
            loadDialog.show();
        }
        // The profile is fetched again on every resume, so returning from the edit screen shows
        // the updated data.
        new GetUserDetailNet(userid).execute(true);
    }

    private void initView() {
        like = (TagFlowLayout) findViewById(R.id.like);
        character = (TagFlowLayout) findViewById(R.id.character);

        listview = (FixHeightListView) findViewById(R.id.listview);

        vp = (ViewPager) findViewById(R.id.vp);

        back = (ImageView) findViewById(R.id.back);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_pic_num = (TextView) findViewById(R.id.tv_pic_num);
        content = (TextView) findViewById(R.id.content);
        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_dis = (TextView) findViewById(R.id.tv_dis);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_star = (TextView) findViewById(R.id.tv_star);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_style = (TextView) findViewById(R.id.tv_style);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_site_one = (TextView) findViewById(R.id.site_one);
        tv_site_two = (TextView) findViewById(R.id.site_two);
        tv_site_three = (TextView) findViewById(R.id.site_three);
        iv_head = (SimpleDraweeView) findViewById(R.id.iv_head);
        edit = (ImageView) findViewById(R.id.edit);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_report = (TextView) findViewById(R.id.tv_report);
        iv_info = (ImageView) findViewById(R.id.iv_info);
        tv_day = (TextView) findViewById(R.id.tv_day);
        li_sex = (LinearLayout) findViewById(R.id.li_sex);
        tv_truth = (TextView) findViewById(R.id.tv_truth);
        tv_test = (TextView) findViewById(R.id.tv_test);
        tv_car = (TextView) findViewById(R.id.tv_car);
        iv_car = (ImageView) findViewById(R.id.iv_car);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        top = (RelativeLayout) findViewById(R.id.top);
        // The window is translucent (set in onCreate), so both top bars are pushed down by the
        // status bar height to keep their content below it.
        int statusBarHeight = DeviceUtil.getStatusBarHeight(this);
        rl_top.setPadding(0, statusBarHeight, 0, 0);
        top.setPadding(0, statusBarHeight, 0, 0);

        back.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        edit.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_report.setOnClickListener(this);

    }

    /**
     * Holds one inflated page per picture; it is rebuilt on every initPager call.
     */
    private List<View> array;
    private PagerAdapter pagerAdapter;

    /**
     * 初始化点击大图里的数据
     *
     * @param picture
     */
    private void initPager(final List<String> picture) {
        // With no pictures, the pager, the counter and the listeners are left as they were.
        if (picture == null || picture.size() <= 0) {
            return;
        }
        // The counter starts at the first page, for example "1/3" for three pictures.
        tv_pic_num.setText(1 + "/" + picture.size());
        array = new ArrayList<>();
        for (int i = 0; i < picture.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_pic_info, null);
            SimpleDraweeView iv_pic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
            String s = picture.get(i);
            // An entry of the form "small|big" shows only the part after the first '|', here
            // "big"; an entry without '|' is used as the image address unchanged.
            if (s.contains("|")) {
                String img = s.substring(s.indexOf("|") + 1, s.length());
                iv_pic.setImageURI(img);
                LogUtils.d(TAG, "img: " + img);
            } else {
                iv_pic.setImageURI(s);
            }
            array.add(view);
        }

        pagerAdapter = new PagerAdapter(mContext, array);
        vp.setAdapter(pagerAdapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based, so selecting page index 1 of 3 pictures shows "2/3".
                tv_pic_num.setText(vp.getCurrentItem() + 1 + "/" + picture.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        //判断用户可不可以编辑 举报
        if (!userid.equals(RoadApplication.getInstance().mUser.getUid())) {
            edit.setVisibility(View.GONE);
            tv_report.setVisibility(View.VISIBLE);
            iv_edit.setVisibility(View.GONE);
            tv_send.setVisibility(View.VISIBLE);
        }
        // Adds the date widget and labels it with a month-and-week string built from the current
        // time.
        View view = DateView.getView(this, 55, 80);
        ll_date.addView(view);
        String date = DateUtil.getStringByMills(System.currentTimeMillis());
        String monthWeek = DateUtil.getMonthWeek(date);
        tv_day.setText(monthWeek);
    }

    @Override
    public void onClick(View v) {
        // Both back buttons close the screen, and both edit buttons open MyInformationActivity.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.back:
                finish();
                break;
            case R.id.tv_send: //发送
                if (userInfoEntity != null) {
                    // If a chat screen is already running, this screen just finishes instead of
                    // starting a second chat.
                    if (AppManager.getAppManager().isRunningActivity(FriendChatActivity.class)){
                        finish();
                        return;
                    }
                    // The chat receives the target's id, nickname and head image, then this screen
                    // finishes.
                    Intent intent = new Intent(mContext, FriendChatActivity.class);
                    intent.putExtra("to_user_id", userid);
                    intent.putExtra("to_user_name", userInfoEntity.getNick());
                    intent.putExtra("to_user_head_img", userInfoEntity.getHead());
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.iv_edit: //编辑
            case R.id.edit:
                startActivity(new Intent(mContext, MyInformationActivity.class));
                break;
            case R.id.tv_report:
                // The report dialog always gets the viewed user's id; the name and head image are
                // added only once the profile has loaded.
                J_Friend j_Friend = new J_Friend();
                j_Friend.setId(userid);
                if (userInfoEntity != null) {
                    j_Friend.setName(userInfoEntity.getNick());
                    j_Friend.setHead_img(userInfoEntity.getHead());
                }
                reportDialog.setData(report, j_Friend, null, 5);
                if (!reportDialog.isShowing()) {
                    reportDialog.show();
                }
                break;
        }
    }

    /**
     * 数据回调
     *
     * @param baseEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        // Event 42001 carries the loaded entity in getObject and the requested id in getTag; event
        // 42002 only reports a failure with a toast.
        switch (baseEvent.getEventId()) {
            case 42001:
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                userInfoEntity = (UserInfoEntity) baseEvent.getObject();
                // A null entity leaves the views as they were, but it is still saved below when
                // the tag is the user's own id.
                if (userInfoEntity != null) {
                    setData();
                }

                //如果查看个人信息，则保存本地
                if (baseEvent.getTag().equals(RoadApplication.getInstance().mUser.getUid())) {
                    // Only the signed-in user's own profile is written to local storage.
                    UserInfoDao.setUserInfoEntity(userInfoEntity);
                }
                break;
            case 42002:
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                ToastUtils.showStringToast(mContext, "获取用户信息失败");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch iv_info; it receives
     * the blurred bitmap made by the background thread in setData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap newBitmap = (Bitmap) msg.obj;
            iv_info.setImageBitmap(newBitmap);

        }
    };

    /**
     * 填充数据
     */
    private void setData() {
        // Fills every profile view from userInfoEntity; callers must ensure it is non-null.
        tv_name.setText(userInfoEntity.getNick());
        iv_head.setImageURI(userInfoEntity.getHead());
        final List<String> picture = userInfoEntity.getPicture();
        // Appending an empty string turns the numeric age into text.
        tv_age.setText(userInfoEntity.getAge() + "");
        // The car views hidden further down are never shown again on a later reload, even if the
        // field has a value by then.
        if (StringUtils.isEmpty(userInfoEntity.getConstellation())) {
            // The constellation and specialty labels are hidden when their text is empty and shown
            // again on a later reload when it is not.
            tv_star.setVisibility(View.GONE);
        } else {
            tv_star.setVisibility(View.VISIBLE);
        }
        tv_star.setText(userInfoEntity.getConstellation());
        content.setText(userInfoEntity.getSignature());
        tv_content.setText(userInfoEntity.getSignature());
        tv_num.setText("问答：" + userInfoEntity.getNum());
        if (StringUtils.isEmpty(userInfoEntity.getSpecial())) {
            tv_style.setVisibility(View.GONE);
        } else {
            tv_style.setVisibility(View.VISIBLE);
        }
        tv_style.setText(userInfoEntity.getSpecial());

        String locatedCityGPS = userInfoEntity.getLocation();
        // Distance runs from the signed-in user's located city to the profile's "lat,lng" location
        // string split on ','.
        float dis = GPSHelper.getDis(RoadApplication.getInstance().mUser.getLocatedCityGPS(),
                GPSHelper.getGPSLatLng(locatedCityGPS, ","));
        // A negative distance or one above 1000 shows the hidden label instead of a number; 12.5
        // would show as "12.5km".
        if (dis < 0 || dis > 1000) {
            tv_dis.setText("隐藏");
        } else {
            tv_dis.setText(dis + "km");
        }

        // Shows at most the first three addresses, making each of their labels visible.
        List<UserInfoEntity.GpsaddrBean> addr = userInfoEntity.getGpsaddr();
        if (addr != null && addr.size() > 0) {
            tv_site_one.setVisibility(View.VISIBLE);
            tv_site_one.setText(addr.get(0).getAddr());
            if (addr.size() > 1) {
                tv_site_two.setVisibility(View.VISIBLE);
                tv_site_two.setText(addr.get(1).getAddr());
            }
            if (addr.size() > 2) {
                tv_site_three.setVisibility(View.VISIBLE);
                tv_site_three.setText(addr.get(2).getAddr());
            }

        }
        // Sex "1" picks the male icon with blue backgrounds; any other value picks the female icon
        // with pink ones.
        if (userInfoEntity.getSex().equals("1")) {
            iv_sex.setImageResource(R.drawable.icon_man);
            li_sex.setBackgroundResource(R.drawable.rounded_blue_light);
            tv_style.setBackgroundResource(R.drawable.round_like_bg);
        } else {
            iv_sex.setImageResource(R.drawable.icon_women);
            li_sex.setBackgroundResource(R.drawable.rounded_pink_light);
            tv_style.setBackgroundResource(R.drawable.rounded_pink);
        }
        List<UserInfoEntity.ModelName> modelName = userInfoEntity.getModelName();
        // Only the first car entry is shown, with its image loaded from the app assets by the
        // entry's image name.
        if (modelName != null && modelName.size() > 0) {
            UserInfoEntity.ModelName modelName_s = modelName.get(0);
            tv_car.setText(modelName_s.getCar_name());
            iv_car.setImageBitmap(J_AssetUtil.get().getImageFromAsset(modelName_s.getCar_img()));
        } else {
            tv_car.setVisibility(View.GONE);
            iv_car.setVisibility(View.GONE);
        }
        List<String> hobby = userInfoEntity.getHobby();
        likeAdapter = new LikeAdapter(mContext, hobby);
        like.setAdapter(likeAdapter);

        List<String> personality = userInfoEntity.getPersonality();
        characterAdapter = new CharacterAdapter(mContext, personality);
        character.setAdapter(characterAdapter);

        initPager(picture);
        // 用第一张图片生成模糊背景
        if (picture != null && picture.size() > 0) {
            String url = picture.get(0);
            if (url.contains("|")) {
                url = url.substring(url.indexOf("|") + 1, url.length());
            }
            final String finalUrl = url;
            // The bitmap is built off the main thread, and the result is passed to handler so the
            // view is updated on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The zoom rate of 5 is passed to FastBlurUtil together with the picture
                    // address.
                    int zoomRate = 5;

                    Bitmap http_bm = FastBlurUtil.GetUrlBitmap(finalUrl, zoomRate);

                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = http_bm;
                    handler.sendMessage(msg);
                }
            }).start();
        }

        //真心话
        List<UserInfoEntity.QuestionBean> questionBeanList = userInfoEntity.getQuestion();
        List<UserInfoEntity.QuestionBean> question = new ArrayList<UserInfoEntity.QuestionBean>();
        // The user's own profile lists every question; another user's profile lists only entries
        // whose answer passes StringUtils.isValid.
        if(userid.equals(RoadApplication.getInstance().mUser.getUid()))
            question = questionBeanList;
        else {
            for (int i = 0; i < questionBeanList.size(); i++) {
                UserInfoEntity.QuestionBean questionBean = questionBeanList.get(i);
                if (StringUtils.isValid(questionBean.getQa()))
                    question.add(questionBean);
            }
        }

        mTruthAdapter = new TruthAdapter(mContext, question);
        listview.setAdapter(mTruthAdapter);

        // This label shows the same getNum count as tv_num; the quiz label uses getQuizNum.
        tv_truth.setText("真心话大冒险: " + userInfoEntity.getNum());

        tv_test.setText("趣味测试: " + userInfoEntity.getQuizNum());


    }
}
