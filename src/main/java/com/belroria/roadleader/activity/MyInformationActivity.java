/*
 * Lets the signed-in user edit their profile and save it: signature, nickname, avatar, a photo
 * wall of up to nine pictures, birthday and star sign, age band, wealth or looks tag (chosen by
 * sex), hobbies, personality, car, three map addresses and question answers. Profile data comes
 * from UserInfoDao or, if absent, from a GetUserDetailNet fetch whose result arrives as an
 * EventBus event and runs setData. userInfoEntity is shared state: tag clicks, pickers and getData
 * all write into it before SaveInfoNet sends it. After the save event, a
 * J_ModifyPersonalInformation request updates mUsr, and its callback closes the screen. Requests
 * reply through numbered events in onDataCallBack and through onSuccess/onFailed.
 */
package com.belroria.roadleader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.bigkoo.pickerview.OptionsPickerView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.sd.activity.me.J_SelectCarBards;
import com.sd.bean.J_CarBrand;
import com.sd.bean.J_Photo;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_ModifyPersonalInformation;
import com.sd.http.protocol.J_UploadIconProtocol;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_CommonUtil;
import com.sd.util.J_ConstellationUtil;
import com.sd.util.J_FileUtils;
import com.sd.util.J_ToastUtil;
import com.sd.widget.J_FlowLayout;
import com.sd.widget.J_MainMenuWidget;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.MyInforAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.UserInfoDao;
import com.belroria.roadleader.entity.PictureEntity;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.nav.MapPoiActivity;
import com.belroria.roadleader.net.GetServerUrlNet;
import com.belroria.roadleader.net.GetUserDetailNet;
import com.belroria.roadleader.net.SaveInfoNet;
import com.belroria.roadleader.net.UpLoadPicNet;
import com.belroria.roadleader.net.UploadOilNet;
import com.belroria.roadleader.utils.BitmapUtil;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.AlertIOSDialog;
import com.belroria.roadleader.view.FixHeightListView;
import com.belroria.roadleader.view.LoadDialog;
import com.belroria.roadleader.view.TimePickerView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyInformationActivity extends BaseActivity implements View.OnClickListener, J_Callback<Object>, J_FlowLayout.onRemoveListener {
    private EditText et_signature;
    private EditText et_nickname;
    TimePickerView mTimePickerView;
    OptionsPickerView<String> mOptionsPickerView;
    /**
     * Decode size for photo thumbnails, set in initView to the cell image size so Fresco does not
     * decode full-resolution pictures for small cells.
     */
    private ResizeOptions mResizeOptions;
    /**
     * Size of the image inside each photo-wall cell: the cell size minus 5dp in each direction.
     * Set in initView, and also applied to the add-photo button.
     */
    private J_FlowLayout.LayoutParams mLayoutParams;
    /**
     * Full square cell size that addPhotoView uses when inserting each photo view into the flow
     * layout.
     */
    private ViewGroup.LayoutParams mLayoutParams2;
    private TextView tv_sex_man;
    private TextView tv_sex_woman;
    private TextView tv_constellationr;
    private TextView tv_constellationx;
    /**
     * User record from the application's store. getData copies name, birthday and sex into it, and
     * onSuccess sets its head image; the 42005 save branch then sends it with
     * J_ModifyPersonalInformation.
     */
    J_Usr mUsr;
    /**
     * Output path of the crop activity started for the avatar. The ICON_4_SCALE result reads the
     * cropped file from here.
     */
    String mIconPath = "";
    /**
     * Temporary thumbnail file written from the cropped avatar and uploaded; onSuccess deletes it
     * after the upload succeeds.
     */
    String mIconPaths = "";
    private J_FlowLayout mJ_flowLayout;
    /**
     * Screen width in pixels. It feeds the right-aligned tag margins and the four-per-row hobby
     * and personality tag widths in setData.
     */
    private int width;
    private TextView tv_carName;
    private ImageView iv_carImg;
    private TagAdapter tclScoreAdapter;
    private TagAdapter tclScoreWoAdapter;
    private TagAdapter tclHobbyAdapter;
    private TagAdapter tclCharacterAdapter;
    private TagFlowLayout tcl_score;
    private TagFlowLayout tcl_scoreWo;
    private TagFlowLayout tcl_age;
    private TagFlowLayout tcl_hobby;
    private TagFlowLayout tcl_character;
    private TextView tv_traffic1;
    private TextView tv_traffic2;
    private TextView tv_traffic3;
    private TextView tv_score;
    /**
     * Up to three commute addresses; index 0, 1 and 2 match tv_traffic1, tv_traffic2 and
     * tv_traffic3. Loaded in setData, edited in onActivityResult and saved by getData.
     */
    private List<UserInfoEntity.GpsaddrBean> addr;
    private UserInfoEntity userInfoEntity;
    private UserInfoEntity.GpsaddrBean gpsaddrBean;
    private MyInforAdapter myInforAdapter;
    /**
     * Overwritten by every activity result with its "select_result" extra, so it is null after
     * results that do not carry one. Both photo upload paths send this list.
     */
    private ArrayList<String> mSelectPath;
    private String perSignaN;
    private String perSignaU;
    private String userid;
    private String urlUpload;
    private LoadDialog loadingDialog;
    /**
     * getData appends the car image and then the car name, and SaveInfoNet receives the list.
     */
    private List<String> carList = new ArrayList<>();
    private LinearLayout li_panel;
    private EditText editText;
    private TextView tv_send;
    private InputMethodManager inputManager;
    private FixHeightListView myInfor_listview;
    private ImageView iv_arrow_down;
    private boolean truthOrDareExpanded = false;
    private static final String TAG = "MyInformationActivity";
    /**
     * Photos in display order. Each entry has a view in mJ_flowLayout; the flow layout's last
     * child is the add button, not a photo.
     */
    private List<J_Photo> mJ_photos = new ArrayList<>();
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_IMAGE_MORE = 2;
    static final int ICON_4_SCALE = 11;//1:1比例
    private List<String> picture;
    private MyInformationActivity context;
    private J_CarBrand mCarBrand;
    /**
     * One-shot flag read by the signature TextWatcher: while true, the next text change is let
     * through without the 30-character cut and the flag is cleared. getData also skips its length
     * check while the flag is true.
     */
    private boolean is_select = true;
    /**
     * Built in onCreate with this activity as the listener for both buttons, so their presses
     * arrive in onClick under btn_neg and btn_pos.
     */
    private AlertIOSDialog dialog;
    /**
     * Display labels for the age tags, built in setData from the server's age codes; tag positions
     * index into this list.
     */
    private List<String> arrAges = new ArrayList<>();
    /**
     * Running counter stamped on each J_Photo and its view. It only increases, so removing a photo
     * leaves a gap in the numbers.
     */
    private int tag = 0;

    /**
     * Order matters here. EventBus is registered before initData can start a fetch whose reply is
     * an event. The pickers exist before any click can show them. initView must run before
     * initData, because setData writes into the views and loadingDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);
        EventBus.getDefault().register(this);
        context = this;
        mUsr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        width = DensityUtil.getScreenWidth(this);
        initDateSelected();
        initXzSelected();
        initView();
        initData();
        dialog = new AlertIOSDialog(this).builder();
        dialog.setTitle("提示");
        dialog.setMsg("是否保存当前修改");
        dialog.setNegativeButton("取消", this);
        dialog.setPositiveButton("确定", this);
    }

    public void initView() {
        et_signature = (EditText) findViewById(R.id.et_signature);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        tv_sex_man = (TextView) findViewById(R.id.tv_sex_man);
        tv_sex_woman = (TextView) findViewById(R.id.tv_sex_woman);
        tv_constellationr = (TextView) findViewById(R.id.tv_constellationr);
        tv_constellationx = (TextView) findViewById(R.id.tv_constellationx);
        tv_carName = (TextView) findViewById(R.id.tv_carName);
        iv_carImg = (ImageView) findViewById(R.id.iv_carImg);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tcl_score = (TagFlowLayout) findViewById(R.id.tcl_score);
        tcl_scoreWo = (TagFlowLayout) findViewById(R.id.tcl_scoreWo);
        tcl_age = (TagFlowLayout) findViewById(R.id.tcl_age);
        tcl_hobby = (TagFlowLayout) findViewById(R.id.tcl_hobby);
        tcl_character = (TagFlowLayout) findViewById(R.id.tcl_character);
        tv_traffic1 = (TextView) findViewById(R.id.tv_traffic1);
        tv_traffic2 = (TextView) findViewById(R.id.tv_traffic2);
        tv_traffic3 = (TextView) findViewById(R.id.tv_traffic3);
        li_panel = (LinearLayout) findViewById(R.id.li_panel);
        editText = (EditText) findViewById(R.id.editext);
        tv_send = (TextView) findViewById(R.id.tv_send);
        myInfor_listview = (FixHeightListView) findViewById(R.id.myInfor_listview);
        iv_arrow_down = (ImageView) findViewById(R.id.iv_arrow_down);


        tv_sex_man.setOnClickListener(this);
        tv_sex_woman.setOnClickListener(this);
        findViewById(R.id.myInfor_back).setOnClickListener(this);
        findViewById(R.id.rl_signature).setOnClickListener(this);
        findViewById(R.id.ll_photo).setOnClickListener(this);
        findViewById(R.id.my_headView).setOnClickListener(this);
        findViewById(R.id.ll_constellation).setOnClickListener(this);
        findViewById(R.id.ll_car).setOnClickListener(this);
        findViewById(R.id.rl_address1).setOnClickListener(this);
        findViewById(R.id.rl_address2).setOnClickListener(this);
        findViewById(R.id.rl_address3).setOnClickListener(this);
        findViewById(R.id.rl_truth_or_dare).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);

        mJ_flowLayout = (J_FlowLayout) findViewById(R.id.flowlayout);
        mJ_flowLayout.setOnRemoveListener(this);
        // Four square cells per row after 26dp of padding on each side. For example, on a 1080px
        // screen at density 3: (1080 - 78*2) / 4 = 231px per cell, and 231 - 15 = 216px for the
        // image.
        int wh = (J_Config.get().getScreenWidth() - J_CommonUtil.dip2px(this, 26) * 2) / 4;
        mLayoutParams = new J_FlowLayout.LayoutParams(wh - J_CommonUtil.dip2px(this, 5), wh - J_CommonUtil.dip2px(this, 5));
        mLayoutParams2 = new ViewGroup.LayoutParams(wh, wh);
        mResizeOptions = new ResizeOptions(mLayoutParams.width, mLayoutParams.height);

        // Gives the add-photo button the same size as the photo images, so it lines up as the last
        // cell of the grid.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.ll_photo).getLayoutParams();
        params.width = mLayoutParams.width;
        params.height = mLayoutParams.height;
        findViewById(R.id.ll_photo).setLayoutParams(params);

        et_signature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The first change after is_select is armed passes unchecked and clears the flag.
                // Later changes longer than 30 characters are cut to the first 30, the cursor
                // moves to the end, and a toast is shown. The cutting setText fires this method
                // again with exactly 30 characters, so it does not loop.
                if (is_select) {
                    is_select = false;
                } else {
                    if (charSequence.length() > 30) {
                        et_signature.setText(charSequence.subSequence(0, 30));
                        et_signature.setSelection(et_signature.length());
                        ToastUtils.showStringToast(context, "最多可输入30个字符");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        loadingDialog = new LoadDialog(this);
    }

    /**
     * Needs initView to have run first, because loadingDialog and every view setData touches are
     * created there.
     */
    public void initData() {
        userInfoEntity = UserInfoDao.getUserInfoEntity();
        userid = RoadApplication.getInstance().mUser.getUid();
        LogUtils.d(TAG, "initData : userInfoEntity" + userInfoEntity);
        // With no cached profile, a loading dialog is shown and the detail request starts. Its
        // reply arrives as event 42001 (or 42002 on failure) in onDataCallBack, which calls
        // setData.
        if (userInfoEntity == null) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            new GetUserDetailNet(userid).execute(true);
        } else {
            setData();
        }
    }

    private TagAdapter<String> tclAgeAdapter;
    int tcl_i;
    int tcl_j;

    /**
     * Fills every editor from userInfoEntity and installs the tag click listeners that write
     * choices back into it. It expects the lists it iterates (man_special, woman_special,
     * all_hobby, hobby, all_personality, personality) to be present, and the age, sex and special
     * strings to be present.
     */
    public void setData() {
        et_signature.setText(userInfoEntity.getSignature());
        // The setText above has already consumed the flag through the watcher. Setting it again
        // means the user's next edit is not cut off and getData skips the 30-character check until
        // that edit happens.
        is_select = true;
        LogUtils.d(TAG, "head: " + userInfoEntity.getHead());
        ((SimpleDraweeView) findViewById(R.id.my_headView)).setImageURI(userInfoEntity.getHead());
        et_nickname.setText(userInfoEntity.getNick());
        String time = userInfoEntity.getBirthDate();
        LogUtils.d(TAG, "time: " + time);
        // A stored birthday is either a full year-month-day string (10 or more characters) or
        // month-day only. A short one gets a fixed "2018-" prefix so it can be parsed; for
        // example, "03-21" becomes "2018-03-21".
        if (StringUtils.isValid(time)) {
            String birth;
            if (time.length() >= 10) {
                birth = DateUtil.getMonthAndDate(DateUtil.getLongFromYMD(time));
            } else {
                birth = DateUtil.getMonthAndDate(DateUtil.getLongFromYMD("2018-" + time));
            }
            tv_constellationr.setText(birth);
        }
        tv_constellationx.setText(userInfoEntity.getConstellation());

        // Turns server age codes into labels by appending "0后", so "8" becomes "80后". Code "5" is
        // the exception and becomes "60前".
        if (userInfoEntity.getAll_age() != null && userInfoEntity.getAll_age().size() > 0) {
            List<String> allAges = userInfoEntity.getAll_age();
            arrAges = new ArrayList<>();
            for (tcl_i = 0; tcl_i < allAges.size(); tcl_i++) {
                String all_ages = allAges.get(tcl_i) + "0后";
                if (allAges.get(tcl_i).equals("5")) {
                    all_ages = "60前";
                }
                arrAges.add(all_ages);
            }
        }
        RelativeLayout.LayoutParams lp_age = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, -1), DensityUtil.dip2px(context, -2));
        // The tag group's left margin is screen width minus 282dp. On a 1080px screen at density 3
        // that margin is 1080 - 846 = 234px, leaving 846px at the right for the tags.
        lp_age.setMargins(width - DensityUtil.dip2px(context, 282), 0, 0, 0);
        lp_age.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tcl_age.setLayoutParams(lp_age);
        tclAgeAdapter = new TagAdapter<String>(arrAges) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tcl_age, tcl_age, false);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(DensityUtil.dip2px(context, 65), DensityUtil.dip2px(context, 30));
                lp.setMargins(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5.5f), DensityUtil.dip2px(context, 5),
                        DensityUtil.dip2px(context, 5.5f));
                tv.setLayoutParams(lp);
                tv.setText(s);
                return tv;
            }
        };
        tcl_age.setAdapter(tclAgeAdapter);


        String age = userInfoEntity.getAge();
        // arrAges is filled only when getAll_age is non-empty, so it stays empty here when the
        // server sends no age list.
        for (tcl_i = 0; tcl_i < arrAges.size(); tcl_i++) {
            // The stored age is compared with the display labels, because the age tag listener
            // below stores the label itself, not the server code.
            if (age.equals(arrAges.get(tcl_i))) {
                tclAgeAdapter.setSelectedList(tcl_i);
            }
        }

        RelativeLayout.LayoutParams lp_score = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, -1), DensityUtil.dip2px(context, -2));
        lp_score.setMargins(width - DensityUtil.dip2px(context, 312), 0, 0, 0);
        lp_score.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tcl_score.setLayoutParams(lp_score);

        // Only "1" counts as male; any other value takes the female branch. Because
        // chooseGenderFamale writes "2" back into the entity, any value other than "1" becomes
        // "2".
        String sex = userInfoEntity.getSex();
        if (sex.equals("1")) {
            chooseGenderMale();
        } else {
            chooseGenderFamale();
        }
        // Wealth tags come from man_special and looks tags from woman_special. Both groups share
        // the right-aligned lp_score params, and only the group for the current sex is visible.
        tclScoreAdapter = new TagAdapter<String>(userInfoEntity.getMan_special()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tcl_score, tcl_score, false);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(DensityUtil.dip2px(context, 75), DensityUtil.dip2px(context, 30));
                lp.setMargins(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5.5f), DensityUtil.dip2px(context, 5),
                        DensityUtil.dip2px(context, 5.5f));
                tv.setLayoutParams(lp);
                tv.setText(s);
                return tv;
            }
        };
        tcl_score.setAdapter(tclScoreAdapter);


        tcl_scoreWo.setLayoutParams(lp_score);
        tclScoreWoAdapter = new TagAdapter<String>(userInfoEntity.getWoman_special()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tcl_scorewo, tcl_scoreWo, false);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(DensityUtil.dip2px(context, 75), DensityUtil.dip2px(context, 30));
                lp.setMargins(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5.5f), DensityUtil.dip2px(context, 5),
                        DensityUtil.dip2px(context, 5.5f));
                tv.setLayoutParams(lp);
                tv.setText(s);
                return tv;
            }
        };
        tcl_scoreWo.setAdapter(tclScoreWoAdapter);


        // special holds a single label written by either tag group. Each man_special entry equal
        // to it selects that wealth tag. Every non-matching man entry starts a scan of
        // woman_special, which selects any looks tag equal to it.
        String special = userInfoEntity.getSpecial();
        for (tcl_i = 0; tcl_i < userInfoEntity.getMan_special().size(); tcl_i++) {
            if (special.equals(userInfoEntity.getMan_special().get(tcl_i))) {
                tclScoreAdapter.setSelectedList(tcl_i);
            } else {
                for (tcl_j = 0; tcl_j < userInfoEntity.getWoman_special().size(); tcl_j++) {
                    if (special.equals(userInfoEntity.getWoman_special().get(tcl_j))) {
                        tclScoreWoAdapter.setSelectedList(tcl_j);
                    }
                }
            }
        }

        tclHobbyAdapter = new TagAdapter<String>(userInfoEntity.getAll_hobby()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tcl_hobby, tcl_hobby, false);
                // Four tags per row after 62dp of margins. On a 1080px screen at density 3: (1080
                // - 186) / 4 = 223px per tag.
                int w = (width - DensityUtil.dip2px(context, 62)) / 4;
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(w, DensityUtil.dip2px(context, 30));
                lp.setMargins(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5.5f), DensityUtil.dip2px(context, 5),
                        DensityUtil.dip2px(context, 5.5f));
                tv.setLayoutParams(lp);
                tv.setText(s);
                return tv;
            }
        };
        tcl_hobby.setAdapter(tclHobbyAdapter);
        // Maps stored hobby names to their positions in all_hobby. The set drops duplicate
        // positions, and names not in all_hobby are ignored.
        List<String> hobby = userInfoEntity.getHobby();
        Set<Integer> tcl = new HashSet<>();
        for (tcl_i = 0; tcl_i < hobby.size(); tcl_i++) {
            for (tcl_j = 0; tcl_j < userInfoEntity.getAll_hobby().size(); tcl_j++) {
                if (hobby.get(tcl_i).equals(userInfoEntity.getAll_hobby().get(tcl_j))) {
                    tcl.add(tcl_j);
                }
            }
        }
        tclHobbyAdapter.setSelectedList(tcl);

        tclCharacterAdapter = new TagAdapter<String>(userInfoEntity.getAll_personality()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tcl_character, tcl_character, false);
                int w = (width - DensityUtil.dip2px(context, 62)) / 4;
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(w, DensityUtil.dip2px(context, 30));
                lp.setMargins(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5.5f), DensityUtil.dip2px(context, 5),
                        DensityUtil.dip2px(context, 5.5f));
                tv.setLayoutParams(lp);
                tv.setText(s);
                return tv;
            }
        };
        tcl_character.setAdapter(tclCharacterAdapter);
        List<String> character = userInfoEntity.getPersonality();
        Set<Integer> tcls = new HashSet<>();
        for (tcl_i = 0; tcl_i < character.size(); tcl_i++) {
            for (tcl_j = 0; tcl_j < userInfoEntity.getAll_personality().size(); tcl_j++) {
                if (character.get(tcl_i).equals(userInfoEntity.getAll_personality().get(tcl_j))) {
                    tcls.add(tcl_j);
                }
            }
        }
        tclCharacterAdapter.setSelectedList(tcls);

        // Only the first three addresses are shown; extra entries stay in addr and are saved back
        // unchanged.
        addr = userInfoEntity.getGpsaddr();
        if (addr != null && addr.size() > 0) {
            tv_traffic1.setText(addr.get(0).getAddr());
            if (addr.size() > 1) {
                tv_traffic2.setText(addr.get(1).getAddr());
            }

            if (addr.size() > 2) {
                tv_traffic3.setText(addr.get(2).getAddr());
            }
        }
        // Each stored picture is "small|large" split at the first '|'. For example, "a.jpg|b.jpg"
        // gives thumbnail "a.jpg" and large image "b.jpg". An entry without '|' is used for both.
        // getData joins them back the same way.
        picture = userInfoEntity.getPicture();
        if (picture != null && picture.size() > 0) {
            for (String s : picture) {
                J_Photo j_photo = new J_Photo();
                if (s.contains("|")) {
                    String s_img = s.substring(0, s.indexOf("|"));
                    String img = s.substring(s.indexOf("|") + 1, s.length());
                    LogUtils.d(TAG, "s: " + s_img);
                    LogUtils.d(TAG, "b: " + img);
                    j_photo.setImg_x_s(s_img);
                    j_photo.setImg_x_b(img);
                } else {
                    j_photo.setImg_x_s(s);
                    j_photo.setImg_x_b(s);
                }
                j_photo.setTag(tag);
                addPhotoView(j_photo);
                mJ_photos.add(j_photo);
                tag++;
            }
        }
        // The add button is always the last child, so more than one child means at least one
        // photo. In that case the empty-wall hint views are swapped for the photo views.
        if (mJ_flowLayout != null && mJ_flowLayout.getChildCount() > 1) {
            findViewById(R.id.ll_tag).setVisibility(View.GONE);
            findViewById(R.id.rl_tag).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_remind).setVisibility(View.GONE);
        }

        List<UserInfoEntity.QuestionBean> question = userInfoEntity.getQuestion();
        myInforAdapter = new MyInforAdapter(context, question);
        myInfor_listview.setAdapter(myInforAdapter);

        // Tag clicks write into userInfoEntity at once, so getData only has to validate these
        // values, not read them from the views.
        tcl_age.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                String age = arrAges.get(position);
                userInfoEntity.setAge(age);
                return false;
            }
        });

        // Wealth and looks clicks both write the same special field, so the most recent click in
        // either group is the value that gets saved.
        tcl_score.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                String man = userInfoEntity.getMan_special().get(position);
                userInfoEntity.setSpecial(man);
                return false;
            }
        });

        tcl_scoreWo.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                String woman = userInfoEntity.getWoman_special().get(position);
                userInfoEntity.setSpecial(woman);
                return false;
            }
        });
        // The car display uses only the first model entry; its image is loaded from app assets by
        // the stored image name.
        if (userInfoEntity.getModelName() != null && userInfoEntity.getModelName().size() > 0) {
            tv_carName.setText(userInfoEntity.getModelName().get(0).getCar_name());
            iv_carImg.setVisibility(View.VISIBLE);
            iv_carImg.setImageBitmap(J_AssetUtil.get().getImageFromAsset(userInfoEntity.getModelName().get(0).getCar_img()));
        }

    }

    /**
     * Validates in a fixed order: signature, photos, avatar, nickname, age, star sign, car, wealth
     * or looks, hobbies, personality and answer lengths. The first failure shows a toast and
     * returns false. Edits are copied into userInfoEntity and mUsr only after the personality
     * check passes; when answers are read, earlier answers may already be stored if a later one is
     * too long. Returns true without checks when no profile is loaded.
     */
    public boolean getData() {
        if (userInfoEntity != null) {
            String signature = et_signature.getText().toString();
            if (StringUtils.isEmpty(signature)) {
                ToastUtils.showLongToast(context, "请填写签名");
                return false;
            }
            // While is_select is armed, the text came from code (loading or the signature screen),
            // so the 30-character limit is not enforced here.
            if (!is_select) {
                if (signature.length() > 30) {
                    ToastUtils.showLongToast(context, "签名最长为30个字符");
                    return false;
                }
            }

            if (mJ_photos == null || mJ_photos.size() <= 0) {
                ToastUtils.showLongToast(context, "请上传本人照片");
                return false;
            }

            if (StringUtils.isEmpty(userInfoEntity.getHead())) {
                ToastUtils.showLongToast(context, "请上传头像");
                return false;
            }
            String nick = et_nickname.getText().toString();
            if (StringUtils.isEmpty(nick)) {
                ToastUtils.showLongToast(context, "请填写昵称");
                return false;
            }
            if (StringUtils.isEmpty(userInfoEntity.getAge())) {
                ToastUtils.showLongToast(context, "请选择年龄");
                return false;
            }
            if (StringUtils.isEmpty(userInfoEntity.getConstellation()) || StringUtils.isEmpty(userInfoEntity.getBirthDate())) {
                ToastUtils.showLongToast(context, "请选择星座");
                return false;
            }
            if (StringUtils.isEmpty(tv_carName.getText().toString())) {
                ToastUtils.showLongToast(context, "请选择车辆");
                return false;
            }
            // Sex "1" needs a wealth tag and "2" needs a looks tag; any other value skips this
            // check.
            if (userInfoEntity.getSex().equals("1")) {
                if (tcl_score.getSelectedList().size() <= 0) {
                    ToastUtils.showLongToast(context, "请选择财富");
                    return false;
                }
            } else {
                if (userInfoEntity.getSex().equals("2")) {
                    if (tcl_scoreWo.getSelectedList().size() <= 0) {
                        ToastUtils.showLongToast(context, "请选择颜值");
                        return false;
                    }
                }
            }
            // Uses the car picked on this visit if there is one; otherwise it uses the first
            // stored model, so a profile with neither has no car image to send.
            if (mCarBrand == null) {
                carList.add(userInfoEntity.getModelName().get(0).getCar_img());
            } else {
                carList.add(mCarBrand.getCar_img());
            }
            carList.add(tv_carName.getText().toString());
            // Converts selected tag positions back into hobby labels. The list order follows the
            // set's iteration order, not the on-screen order.
            Set<Integer> tclH = tcl_hobby.getSelectedList();
            List<String> tclHobbys = new ArrayList<>();
            for (int selected : tclH) {
                for (tcl_j = 0; tcl_j < userInfoEntity.getAll_hobby().size(); tcl_j++) {
                    if (selected == tcl_j) {
                        String tclHobby = userInfoEntity.getAll_hobby().get(tcl_j);
                        LogUtils.d(TAG, "tclHobby: " + tclHobby);
                        tclHobbys.add(tclHobby);
                    }
                }
            }
            if (tclHobbys == null || tclHobbys.size() <= 0) {
                ToastUtils.showLongToast(context, "请选择爱好");
                return false;
            }


            Set<Integer> tclC = tcl_character.getSelectedList();
            List<String> tclCharacters = new ArrayList<>();
            for (int selected : tclC) {
                for (tcl_j = 0; tcl_j < userInfoEntity.getAll_personality().size(); tcl_j++) {
                    if (selected == tcl_j) {
                        String tclCharacter = userInfoEntity.getAll_personality().get(tcl_j);
                        LogUtils.d(TAG, "tclCharacter: " + tclCharacter);
                        tclCharacters.add(tclCharacter);
                    }
                }
            }
            if (tclCharacters == null || tclCharacters.size() <= 0) {
                ToastUtils.showLongToast(context, "请选择性格");
                return false;
            }
            userInfoEntity.setSignature(signature);
            userInfoEntity.setNick(nick);

            userInfoEntity.setHobby(tclHobbys);
            userInfoEntity.setPersonality(tclCharacters);

            // Rebuilds each picture as "small|large", the same format setData splits.
            List<String> picture = new ArrayList<>();
            for (int i = 0; i < mJ_photos.size(); i++) {
                J_Photo j_photo = mJ_photos.get(i);
                String s_img = j_photo.getImg_x_s();
                String img = j_photo.getImg_x_b();
                picture.add(s_img + "|" + img);
            }
            userInfoEntity.setPicture(picture);

            userInfoEntity.setGpsaddr(addr);

            List<UserInfoEntity.QuestionBean> questionBeans = userInfoEntity.getQuestion();
            // Only answer rows that currently have a view are read; each answer updates the
            // question at the same position, and rows past the list are appended with qid as the
            // 1-based row position.
            for (int i = 0; i < myInfor_listview.getChildCount(); i++) {
                LinearLayout layout = (LinearLayout) myInfor_listview.getChildAt(i);
                TextView et = (TextView) layout.findViewById(R.id.et_answer);
                String etAnswer = et.getText().toString();
                if (etAnswer.length() > 140) {
                    ToastUtils.showLongToast(context, "第" + (i + 1) + "个问题输入超限，最多可输入140个字符");
                    return false;
                }
                if (i < questionBeans.size()) {
                    questionBeans.get(i).setQa(etAnswer);
                    continue;
                }
                UserInfoEntity.QuestionBean questionBean = new UserInfoEntity.QuestionBean();
                questionBean.setQid(i + 1);
                questionBean.setQa(etAnswer);
                questionBeans.add(questionBean);
            }
            userInfoEntity.setQuestion(questionBeans);

            mUsr.setName(userInfoEntity.getNick());
            // A full birth date is reformatted through DateUtil before it goes into mUsr; a
            // month-day value is copied as is.
            if (userInfoEntity.getBirthDate().length() >= 10) {
                mUsr.setBirthday(DateUtil.getString_yyyyMMdd(new Date(DateUtil.getLongFromYMD(userInfoEntity.getBirthDate()))));
            } else {
                mUsr.setBirthday(userInfoEntity.getBirthDate());
            }
            mUsr.setSex(userInfoEntity.getSex());
        }
        return true;
    }


    /**
     * Runs on the main thread because of the subscription mode, so it can touch views. Every
     * branch except 1080 and 10213 dismisses the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 1080://获取上传地址成功
                urlUpload = (String) baseEvent.getObject();
                // Upload timestamp in whole seconds. This is the first-upload path: once the
                // upload URL arrives it is cached in urlUpload, and the photos chosen in
                // mSelectPath are sent.
                String time = System.currentTimeMillis() / 1000 + "";
                new UpLoadPicNet(time, "1", mSelectPath, urlUpload).execute(true);
                break;
            case 1081://获取上传地址失败
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(context, getString(R.string.get_server_fail));
                break;
            case 42001://获取成功
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Replaces the profile object with the fetched one; setData only runs when it is
                // not null.
                userInfoEntity = (UserInfoEntity) baseEvent.getObject();
                if (userInfoEntity != null) {
                    setData();
                }
                break;
            case 42002://获取失败
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showStringToast(context, "获取信息失败");
                break;
            case 42005://保存成功
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(context, "保存信息成功");
                // The reward request goes out only on the first completed save; the flag stops it
                // from being sent again by later saves.
                if (!Local.isComplete) {
                    new UploadOilNet(userid, 9, "完善个人资料").execute(true);
                }
                Local.isComplete = true;
                // The activity finishes from the J_ModifyPersonalInformation callback (success or
                // failure), not here.
                J_ModifyPersonalInformation resp = new J_ModifyPersonalInformation(mUsr, 4);
                J_ClientApi.get().makeRequest(resp.tag(context), this, J_ClientApi.ProtocolType.TEXT);
                break;
            case 42006://保存失败
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(context, "保存信息失败");
                break;
            case 42013://照片上传成功
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Each uploaded picture gives a J_Photo with turl as the thumbnail and url as the
                // large image. They are appended after the existing photos with the next tag
                // numbers.
                List<PictureEntity> list = (List<PictureEntity>) baseEvent.getObject();
                if (list != null) {
                    for (PictureEntity pictureEntity : list) {
                        J_Photo j_photo = new J_Photo();
                        String s_img = pictureEntity.getTurl();
                        String img = pictureEntity.getUrl();
                        LogUtils.d(TAG, "s: " + s_img);
                        LogUtils.d(TAG, "b: " + img);
                        j_photo.setImg_x_s(s_img);
                        j_photo.setImg_x_b(img);
                        j_photo.setTag(tag);
                        addPhotoView(j_photo);
                        mJ_photos.add(j_photo);
                        tag++;
                    }
                    if (mJ_flowLayout != null && mJ_flowLayout.getChildCount() > 1) {
                        findViewById(R.id.ll_tag).setVisibility(View.GONE);
                        findViewById(R.id.rl_tag).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_remind).setVisibility(View.GONE);
                    }
                    ToastUtils.showLongToast(context, R.string.j_upload_photo_success);
                }
                break;
            case 42014://照片上传失败
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(context, "图片上传失败");
                break;
            case 10213://完善个人资料
                // Only events tagged "9" are handled, the same number passed to UploadOilNet in
                // the 42005 branch. The toast names one of two drop kinds depending on the
                // bundle's type.
                if (baseEvent.getTag().equals("9")) {
                    Bundle bundle = (Bundle) baseEvent.getObject();
                    int value = bundle.getInt("value");
                    String oil;
                    if (bundle.getInt("type") == 1) {
                        oil = "高纯度油滴";
                    } else {
                        oil = "矿物质油滴";
                    }
                    ToastUtils.showStringToast(context, "完善个人资料，+" + value + oil);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this destroyed activity; it pairs with the register call in
        // onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back asks whether to save instead of closing; the dialog's buttons then go to
            // btn_neg or btn_pos below.
            case R.id.myInfor_back:
                dialog.show();
                break;
            // Re-arms is_select so the text the signature screen returns (request code 0) is not
            // cut off by the watcher.
            case R.id.rl_signature:
                et_signature.clearFocus();
                is_select = true;
                Intent intent = new Intent(context, PerSignatureActivity.class);
                startActivityForResult(intent, 0);
                break;
            // At most nine photos in total; the picker limit is what is left. For example, with 3
            // photos the picker allows 6, and with none it allows 9.
            case R.id.ll_photo:
                if (mJ_photos.size() >= 9) {
                    ToastUtils.showLongToast(context, "最多可上传9张图片");
                } else {
                    int num;
                    if (mJ_photos.size() <= 0) {
                        num = 9;
                    } else {
                        num = 9 - mJ_photos.size();
                    }
                    pickMoreImage(num);
                }
                break;
            case R.id.my_headView:
                pickImage();
                break;
            case R.id.tv_sex_man:
                chooseGenderMale();
                break;
            case R.id.tv_sex_woman:
                chooseGenderFamale();
                break;
            case R.id.ll_constellation:
                // Presets the picker to the stored birthday, adding the same "2018-" prefix as
                // setData when only month and day are stored.
                if (userInfoEntity != null && !TextUtils.isEmpty(userInfoEntity.getBirthDate())) {
                    String time = userInfoEntity.getBirthDate();
                    if (time.length() < 10) {
                        time = "2018-" + time;
                    }
                    mTimePickerView.setTime((new Date(DateUtil.getLongFromYMD(time))));
                }
                mTimePickerView.show();
                break;
            case R.id.ll_car:
                Intent intent2 = new Intent(context, J_SelectCarBards.class);
                startActivityForResult(intent2, 100);
                break;
            case R.id.rl_address1:
                intent = new Intent(context, MapPoiActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.rl_address2:
                intent = new Intent(context, MapPoiActivity.class);
                startActivityForResult(intent, 4);
                break;
            case R.id.rl_address3:
                intent = new Intent(context, MapPoiActivity.class);
                startActivityForResult(intent, 5);
                break;
            case R.id.rl_truth_or_dare:
                if (truthOrDareExpanded == false) {
                    iv_arrow_down.setImageResource(R.drawable.arrow_up);
                    myInfor_listview.setVisibility(View.VISIBLE);
                    truthOrDareExpanded = true;
                } else {
                    iv_arrow_down.setImageResource(R.drawable.arrow_down);
                    myInfor_listview.setVisibility(View.GONE);
                    truthOrDareExpanded = false;
                }
                break;
            case R.id.tv_confirm:
                if (getData()) {
                    if (userInfoEntity != null) {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        // The activity stays open after the save request is started; it closes
                        // once the follow-up user record update reports back.
                        new SaveInfoNet(userInfoEntity, userid, carList).execute(true);
                        //返回数据
                        Intent intentData = new Intent();
                        // The result is set before the save finishes, so whichever way the
                        // activity later closes, the caller receives "confirm" = "true".
                        intentData.putExtra("confirm", "true");
                        setResult(RESULT_OK, intentData);
                    }
                }
                break;
            // Negative dialog button: leaves without saving.
            case R.id.btn_neg:
                finish();
                break;
            case R.id.btn_pos:
                if (getData()) {
                    if (userInfoEntity != null) {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        new SaveInfoNet(userInfoEntity, userid, carList).execute(true);
                        //返回数据
                        Intent intentData = new Intent();
                        intentData.putExtra("confirm", "true");
                        setResult(RESULT_OK, intentData);
                    }
                }
                break;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent means the other screen returned nothing, and it is ignored. mSelectPath is
        // replaced on every result, whatever the request code.
        if (data != null) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            switch (requestCode) {
                case ICON_4_SCALE:
                    // The crop activity wrote its output to mIconPath. It is scaled to a 100x100
                    // thumbnail and saved as a timestamp-named JPEG under the app's temp folder on
                    // the SD card.
                    Bitmap bitmap = BitmapUtil.createBitmapThumbnail(mIconPath, 100, 100);
                    String root = FileUtils.getSDcardRoot() + "/" + RoadApplication.app_identity + "/temp_file";

                    File file = new File(root);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    mIconPaths = root + "/" + System.currentTimeMillis() + ".jpg";

                    try {
                        // A null thumbnail means the cropped file could not be read; the method
                        // stops with a toast and nothing is uploaded.
                        if (bitmap == null) {
                            ToastUtils.showLongToast(context, "网络异常，请稍后重试");
                            return;
                        }
                        BitmapUtil.storeImage(bitmap, mIconPaths);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The upload reply goes to onSuccess, which sets the new head image and
                    // deletes the temp file.
                    J_UploadIconProtocol upi = new J_UploadIconProtocol(mIconPaths);
                    J_ClientApi.get().makeRequest(upi.tag(context), this, J_ClientApi.ProtocolType.TEXT);
                    break;
                case 100:
                    // The car selection screen returns a serialized J_CarBrand. Later saves take
                    // the car image from it instead of from the stored model.
                    mCarBrand = (J_CarBrand) data.getSerializableExtra(J_CarBrand.class.getName());
                    tv_carName.setText(mCarBrand.getCar_name());
                    iv_carImg.setVisibility(View.VISIBLE);
                    iv_carImg.setImageBitmap(J_AssetUtil.get().getImageFromAsset(mCarBrand.getCar_img()));
                    break;

                // The signature screen returns the text and optionally one photo in "small|large"
                // form. With nine photos already, the method returns early, so the address
                // handling below is skipped as well.
                case 0:
                    perSignaN = data.getStringExtra("perSignaN");
                    perSignaU = data.getStringExtra("perSignaU");
                    et_signature.setText(perSignaN);
                    if (mJ_photos.size() < 9) {
                        if (perSignaU != null) {
                            J_Photo j_photo = new J_Photo();
                            if (perSignaU.contains("|")) {
                                String s_img = perSignaU.substring(0, perSignaU.indexOf("|"));
                                String img = perSignaU.substring(perSignaU.indexOf("|") + 1, perSignaU.length());
                                LogUtils.d(TAG, "s: " + s_img);
                                LogUtils.d(TAG, "b: " + img);
                                j_photo.setImg_x_s(s_img);
                                j_photo.setImg_x_b(img);
                            } else {
                                j_photo.setImg_x_s(perSignaU);
                                j_photo.setImg_x_b(perSignaU);
                            }
                            j_photo.setTag(tag);
                            addPhotoView(j_photo);
                            mJ_photos.add(j_photo);
                            tag++;
                        }
                        if (mJ_flowLayout != null && mJ_flowLayout.getChildCount() > 1) {
                            findViewById(R.id.ll_tag).setVisibility(View.GONE);
                            findViewById(R.id.rl_tag).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_remind).setVisibility(View.GONE);
                        }
                        LogUtils.d(TAG, "mJ_photos: " + mJ_photos.size());
                        is_select = true;
                        break;
                    } else {
                        return;
                    }
                case REQUEST_IMAGE:
                    // Feeds the single picked image into the crop screen at 200x200, square. The
                    // returned output path is kept so the ICON_4_SCALE result can read it.
                    mIconPath = cropImageSize(this, mSelectPath.get(0), 200, 200, ICON_4_SCALE);
                    break;
                case REQUEST_IMAGE_MORE:
                    // The upload URL is fetched once through GetServerUrlNet; event 1080 then
                    // starts the upload. Later uploads reuse urlUpload directly.
                    if (StringUtils.isEmpty(urlUpload)) {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        new GetServerUrlNet(79).execute(true);
                    } else {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        String time = System.currentTimeMillis() / 1000 + "";
                        new UpLoadPicNet(time, "1", mSelectPath, urlUpload).execute(true);
                    }
                    break;
            }

            // Runs for any result that carries an "address" extra. Missing coordinates default to
            // 0, and the point is stored as "lat,lon".
            String address = data.getStringExtra("address");
            double lat = data.getDoubleExtra("lat", 0);
            double lon = data.getDoubleExtra("lon", 0);
            if (!StringUtils.isEmpty(address)) {
                if (addr == null) {
                    addr = new ArrayList<>();
                }
                gpsaddrBean = new UserInfoEntity.GpsaddrBean();
                gpsaddrBean.setGps(lat + "," + lon);
                gpsaddrBean.setAddr(address);
                switch (resultCode) {
                    case 3000://地图点
                        // Slots 1 to 3 map to request codes 3, 4 and 5 and to list indexes 0 to
                        // 2, as setData reads them back; earlier slots not filled yet get an
                        // empty entry, so a slot is never appended at a lower index. An empty
                        // list is created first when the server sent none.
                        while (addr.size() < requestCode - 3) {
                            UserInfoEntity.GpsaddrBean empty = new UserInfoEntity.GpsaddrBean();
                            empty.setGps("");
                            empty.setAddr("");
                            addr.add(empty);
                        }
                        if (requestCode == 3) {
                            tv_traffic1.setText(address);
                            if (addr.size() == 0) {
                                addr.add(gpsaddrBean);
                            } else {
                                // Removing and then inserting at the same index replaces that slot
                                // while keeping the other slots' positions.
                                addr.remove(0);
                                addr.add(0, gpsaddrBean);
                            }
                        } else if (requestCode == 4) {
                            tv_traffic2.setText(address);
                            if (addr.size() <= 1) {
                                addr.add(gpsaddrBean);
                            } else {
                                addr.remove(1);
                                addr.add(1, gpsaddrBean);
                            }
                        } else if (requestCode == 5) {
                            tv_traffic3.setText(address);
                            // Example: the first pick is slot 3 with no list yet. The padding loop
                            // adds two empty entries, so this add lands at index 2.
                            if (addr.size() <= 2) {
                                addr.add(gpsaddrBean);
                            } else {
                                addr.remove(2);
                                addr.add(2, gpsaddrBean);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Single-image picker with a camera option. The result comes back under REQUEST_IMAGE and goes
     * on to cropping.
     */
    private void pickImage() {
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.showCamera(true).count(1).single().origin(mSelectPath).start(this, REQUEST_IMAGE);
    }

    /**
     * Clears the previous selection so the picker starts empty; num caps how many images can be
     * chosen so the wall stays at nine or fewer.
     */
    private void pickMoreImage(int num) {
        if (mSelectPath != null && mSelectPath.size() > 0) {
            mSelectPath.clear();
        }
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.multi().showCamera(true).count(num).origin(mSelectPath).start(this, REQUEST_IMAGE_MORE);
    }

    /**
     * Starts the system crop screen for a Uri, a file path or a Bitmap, and returns the file path
     * the crop will be written to. For any other input it returns "" and starts nothing.
     */
    String cropImageSize(Context context, Object obj, int outx, int outy, int requestcode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (obj instanceof Uri) {
            intent.setDataAndType((Uri) obj, "image/*");
        } else if (obj instanceof String) {
            intent.setDataAndType(Uri.fromFile(new File((String) obj)), "image/*");
        } else if (obj instanceof Bitmap) {
            intent.putExtra("data", (Bitmap) obj);
        } else {
            return "";
        }
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", outx);
        intent.putExtra("outputY", outy);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // With return-data off, the cropped image is written to the output file rather than
        // returned in the result intent, which is why the caller keeps the path.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // Timestamp-named file in the image cache folder, so each crop gets its own output path.
        File tempFile = new File(J_FileUtils.IMAGE_CACHE + Calendar.getInstance().getTimeInMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.putExtra("path", tempFile.getAbsolutePath());
        ((Activity) context).startActivityForResult(intent, requestcode);
        return tempFile.getAbsolutePath();
    }

    /**
     * Builds one photo cell. The thumbnail is shown, a tap opens the large image, and the delete
     * button removes the photo from both mJ_photos and the layout. When only the add button is
     * left, the empty-wall hint views come back.
     */
    void addPhotoView(J_Photo j_photo) {
        View view = LayoutInflater.from(this).inflate(R.layout.j_grid_icon, null);
        view.setTag(j_photo.getTag());
        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.imageView0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) draweeView.getLayoutParams();
        params.width = mLayoutParams.width;
        draweeView.setLayoutParams(params);

        showImage(draweeView, j_photo.getImg_x_s());
        draweeView.setTag(j_photo);
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LargerImgVideoActivity.class);
                intent.putExtra("url", j_photo.getImg_x_b());
                context.startActivity(intent);
            }
        });
        // Inserted just before the last child, so the add button always stays at the end of the
        // grid.
        mJ_flowLayout.addView(view, mJ_flowLayout.getChildCount() - 1, mLayoutParams2);
        view.findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJ_photos.remove(j_photo);
                mJ_flowLayout.removeView(view);
                if (mJ_flowLayout != null && mJ_flowLayout.getChildCount() == 1) {
                    findViewById(R.id.ll_tag).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_tag).setVisibility(View.GONE);
                    findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
                }
            }
        });
        // Ten children means nine photos plus the add button, so imageView1 is hidden at the
        // limit.
        findViewById(R.id.imageView1).setVisibility(mJ_flowLayout.getChildCount() == 10 ? View.GONE : View.VISIBLE);
    }

    int mDelePosition;

    /**
     * Month-and-day picker for the birthday. A selection updates the date label, stores the
     * birthday in month-day form and computes the star sign from the full date.
     */
    void initDateSelected() {
        mTimePickerView = new TimePickerView(this, TimePickerView.Type.MONTH_DAY);
        mTimePickerView.setTime(new Date());
        mTimePickerView.setCyclic(false);
        mTimePickerView.setCancelable(true);
        mTimePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Formatting as year-month-day and splitting on '-' gives month and day at indexes
                // 1 and 2. For example, "2024-03-21" is shown as "03月21日".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String time = sdf.format(date);
                String[] dates = time.split("-");
                tv_constellationr.setText(dates[1] + "月" + dates[2] + "日");

                // Uses the profile object, so this listener relies on the profile having been
                // loaded before a date is picked.
                userInfoEntity.setBirthDate(DateUtil.getMonthAndDay(DateUtil.getLongFromYMD(time)));
                String Constellation = J_ConstellationUtil.calculateConstellation(time);
                userInfoEntity.setConstellation(Constellation);
                tv_constellationx.setText(Constellation);
            }
        });
    }

    /**
     * Star sign picker filled from the xzs string array. A choice changes only the shown text, not
     * userInfoEntity.
     */
    void initXzSelected() {
        mOptionsPickerView = new OptionsPickerView<>(this);
        mOptionsPickerView.setPicker(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.xzs))));
        mOptionsPickerView.setCyclic(false);
        mOptionsPickerView.setCancelable(true);
        mOptionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                tv_constellationx.setText(getResources().getStringArray(R.array.xzs)[options1]);
            }
        });
    }

    /**
     * Loads a photo through Fresco at the cell size. Passing the old controller lets Fresco reuse
     * it when the view is bound again.
     */
    void showImage(SimpleDraweeView draweeView, String url) {
        LogUtils.d(TAG, "url: " + url);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(mResizeOptions)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>())
                .build();
        draweeView.setController(controller);
    }

    @Override
    public <T> void onSuccess(J_IProtocol j_iProtocol, String response) {
        // Avatar upload finished: the small image URL becomes the head for both mUsr and the
        // profile, mUsr is stored back in the application store, and the local thumbnail is
        // deleted.
        if (j_iProtocol instanceof J_UploadIconProtocol) {
            J_UploadIconProtocol resp = (J_UploadIconProtocol) j_iProtocol;
            J_ToastUtil.get().showToast(this, R.string.j_up_ICON_success);
            String s_img = resp.getS_img();
            LogUtils.d(TAG, "s_img: " + resp.getS_img() + " img: " + resp.getImg());
            mUsr.setHead_img(s_img);
            userInfoEntity.setHead(s_img);
            ((SimpleDraweeView) findViewById(R.id.my_headView)).setImageURI(Uri.parse(s_img));
            J_CustomeApplication.get().set(J_Usr.class.getName(), mUsr);
            J_FileUtils.deleteFile(mIconPaths);
        }
        // Last step of the save chain started by event 42005. The stored user is refreshed, a
        // local broadcast with ACTION_DATA_CHANGED is sent, and the screen closes.
        if (j_iProtocol instanceof J_ModifyPersonalInformation) {
            J_CustomeApplication.get().set(J_Usr.class.getName(), mUsr);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(J_MainMenuWidget.ACTION_DATA_CHANGED));
            finish();
        }

    }

    @Override
    public <T> void onFailed(J_IProtocol j_iProtocol, Exception e) {
        // A failed user update still closes the screen, so the save flow ends either way. A failed
        // avatar upload is only logged.
        LogUtils.d(TAG, "e: " + e.toString());
        if (j_iProtocol instanceof J_ModifyPersonalInformation) {
            finish();
        }
    }

    /**
     * Renumbers the view tags of photo cells from mDelePosition up to, but not including, the add
     * button, then updates imageView1 with the same nine-photo rule as addPhotoView.
     */
    @Override
    public void onRemove() {
        for (int i = mDelePosition; i < mJ_flowLayout.getChildCount() - 1; i++) {
            View view = mJ_flowLayout.getChildAt(i);
            view.setTag(i);
        }
        findViewById(R.id.imageView1).setVisibility(mJ_flowLayout.getChildCount() == 10 ? View.GONE : View.VISIBLE);
    }

    /**
     * Each of these four helpers sets one background and text colour pair. The gender methods use
     * them to restyle both gender buttons.
     */
    public void replaceSex(TextView textView) {
        textView.setBackgroundResource(R.drawable.button_label_sex);
        textView.setTextColor(getResources().getColor(R.color.label_sex));
    }

    public void replaceSexs(TextView textView) {
        textView.setBackgroundResource(R.drawable.button_label_sexs);
        textView.setTextColor(getResources().getColor(R.color.gray_fa));
    }

    public void replaceScore(TextView textView) {
        textView.setBackgroundResource(R.drawable.button_label_score);
        textView.setTextColor(getResources().getColor(R.color.label_score));
    }

    public void replaceScores(TextView textView) {
        textView.setBackgroundResource(R.drawable.button_label_scores);
        textView.setTextColor(getResources().getColor(R.color.gray_fa));
    }

    /**
     * Switching gender restyles both buttons, changes the label, shows only the matching tag group
     * and writes the sex code ("1" here, "2" in the other method) into the profile.
     */
    public void chooseGenderMale() {
        replaceSexs(tv_sex_man);
        replaceScore(tv_sex_woman);
        tv_score.setText("财富");
        tcl_score.setVisibility(View.VISIBLE);
        tcl_scoreWo.setVisibility(View.GONE);
        userInfoEntity.setSex("1");
    }

    public void chooseGenderFamale() {
        replaceSex(tv_sex_man);
        replaceScores(tv_sex_woman);
        tv_score.setText("颜值");
        tcl_score.setVisibility(View.GONE);
        tcl_scoreWo.setVisibility(View.VISIBLE);
        userInfoEntity.setSex("2");
    }

    /**
     * Opens the bottom input panel with the keyboard for the given TextView. Send copies the typed
     * text into it, clears the input, and hides the keyboard and the panel.
     */
    public void edit(final TextView et) {
        li_panel.setVisibility(View.VISIBLE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
        // The send listener is replaced on each call, so text always goes to the TextView from the
        // most recent call.
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et.setText(editText.getText());
                editText.setText("");
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                li_panel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The back key opens the save dialog instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        dialog.show();
    }
}
