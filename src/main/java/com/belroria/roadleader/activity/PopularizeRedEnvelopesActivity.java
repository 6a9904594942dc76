/*
 * Lets the user compose, pay for and publish a promotional red-envelope campaign. The user picks
 * up to ten photos, a music track, tags, an area and a duration. onCreate binds the views, and
 * initData builds the two photo grids, the tag editor and the form for the "type" extra ("0", "1"
 * or "2"), then the image picker opens at once. Results from the picker, music and position
 * screens come back through onActivityResult and are written into one shared
 * PopularizeRedEnvelopesEntity. The fields days, position, ml and pay drive the count and price
 * shown. Sending passes getData's checks and then posts the entity; network and pay outcomes
 * arrive as EventBus events in onCallback, and WeChat pay results through onWxPayCallBack.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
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
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.githang.statusbar.StatusBarCompat;
import com.sd.bean.J_Photo;
import com.sd.config.J_Config;
import com.sd.util.J_CommonUtil;
import com.sd.widget.J_FlowLayout;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.RecTagAdapter;
import com.belroria.roadleader.adapter.TagSelectedAdapter;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.CheapChargeEntity;
import com.belroria.roadleader.entity.MusicEntity;
import com.belroria.roadleader.entity.PopularizeRedEnvelopesEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.CheapChargeNet;
import com.belroria.roadleader.net.GetPopularizeRedEnvelopesAdapter;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.rooodad.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Stays registered on EventBus from onCreate to onDestroy, but is set as the WeChat pay callback
 * only from sending a pay request until its result arrives.
 */
public class PopularizeRedEnvelopesActivity extends BaseActivity implements View.OnClickListener, WXPayEntryActivity.WXPayCallBack {
    
    private static final String TAG = "PopularizeRedEnvelopesActivity";
    /**
     * Shown by the back arrow and by the first back press; its positive button finishes the
     * activity without saving.
     */
    private AlertDialog backdialog;
    
    private Context mContext;
    private String type;
    private RedPacketBean redPacketBean;
    
    //编辑红包相关选择数据
    private MyOilBean myOilBean;
    /**
     * Picker request codes. Both add tiles use REQUEST_IMAGE_MORE_REQUIRED, whose result re-splits
     * the whole selection; a REQUEST_IMAGE_MORE_SELECTED result replaces only the second grid's
     * photos.
     */
    private static final int REQUEST_IMAGE_MORE_REQUIRED = 1000;
    private static final int REQUEST_IMAGE_MORE_SELECTED = 1001;
    /**
     * Combined photo selection in display order: the first three paths fill the required grid and
     * the rest fill the second grid. It is rebuilt from the two lists below before each picker or
     * music launch.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();
    private int max = 10;
    /**
     * Chosen music id; -1 means no track yet, which getData rejects.
     */
    private int mid = -1;
    private List<J_Photo> mJ_photos = new ArrayList<>();
    private J_FlowLayout flowlayout, flowlayout_selected;
    private TextView tv_desc;
    /**
     * Square cell size set in initData. Children are added with mLayoutParams2, while
     * mLayoutParams supplies the image width and the decode size.
     */
    private J_FlowLayout.LayoutParams mLayoutParams;
    private ViewGroup.LayoutParams mLayoutParams2;
    /**
     * Add tiles that are always kept as the last child of their grid and hidden once the grid is
     * full.
     */
    private RelativeLayout fl_required, fl_selected;
    private ResizeOptions mResizeOptions;
    private ArrayList<String> mRequiredSelectPath = new ArrayList<>();
    private ArrayList<String> mSelectedSelectPath = new ArrayList<>();
    private EditText et_intro, et_address;
    private TextView tv_music,tv_position;
    private LinearLayout ll_picture, ll_send;
    
    //红包标签
    private RelativeLayout rl_dialog;
    private LinearLayout ll_tag;
    private ImageView iv_tag_back;
    private TextView tv_complate;
    private EditText et_add_tag;
    private TagFlowLayout tag;
    private TagSelectedAdapter tagAdapter;
    private TagFlowLayout tag_with_first;
    private TagSelectedAdapter tagSelectedWithFirstAdapter;

    /**
     * Confirmed tags, shown in tag_with_first and sent with the entity; getData requires at least
     * one.
     */
    List<String> tags_commit= new ArrayList<>();
    /**
     * Working set edited in the tag panel; on completion it is copied into tags_commit and then
     * cleared.
     */
    List<String> tags_selected = new ArrayList<>();

    private RecyclerView recycler_view;
    private RecTagAdapter mAdapter;
    /**
     * Suggested tags loaded from R.array.tag_array. Tags are moved, not copied, between this list
     * and tags_selected.
     */
    List<String> rec_tags = new ArrayList<>();
    
    //填写红包活动
    private TextView tv_name, tv_unit,tv_number, tv_prompt, tv_recommend_btn;
    private ImageView iv_number;
    private LinearLayout ll_recommend_end, ll_recommend_seven, ll_recommend_fifteen, ll_recommend;
    private ImageView iv_recommend_end, iv_recommend_seven, iv_recommend_fifteen;
    private TextView tv_recommend_end, tv_recommend_seven, tv_recommend_fifteen;
    /**
     * Duration index: 0, 1 and 2 map to indate 0, 7 and 15 and pick the column of the count
     * tables. The default 1 matches the seven-day option that seleInterface preselects.
     */
    private int days = 1;
    private LinearLayout ll_pay, ll_pay_balance, ll_pay_wechat, ll_pay_alipay;
    private ImageView iv_pay_balance, iv_pay_wechat, iv_pay_alipay;
    private TextView tv_pay_balance, tv_pay_wechat, tv_pay_alipay, tv_money;
    private LinearLayout ll_pay_coupon;
    /**
     * Local payment code: 3 balance, 4 WeChat, 5 Alipay. These are also the state values passed to
     * clickChangeState, and the default 4 matches WeChat being preselected.
     */
    private int pay = 4;
    /**
     * Area index from SelectPositionActivity (0, 1 or 2, labelled in showSelectPosition); it picks
     * the row of the count tables.
     */
    private int position=0;
    private int number;
    /**
     * Last location result; it is sent back to SelectPositionActivity on the next launch.
     */
    private double lat=0;
    private double lng=0;
    private String addr;
    private User user;
    /**
     * Millilitres of fuel card per envelope: 10 for type "1" and 1000 for type "2". seleInterface
     * does not set it for type "0", so there it stays 0.
     */
    private int ml;
    /**
     * Request body filled in across the screen. It is created in onCreate before initData because
     * seleInterface and pickMoreImage write into it.
     */
    private PopularizeRedEnvelopesEntity entity;
    /**
     * One area descriptor that is rewritten on each position result and appended to area_box.
     */
    private PopularizeRedEnvelopesEntity.AreaBox areaBoxEntity;
    
    //微信支付
    private IWXAPI api;
    
    private List<PopularizeRedEnvelopesEntity.AreaBox>area_box = new ArrayList<>();
    
    /**
     * Retry dialog; its buttons are attached each time in showUploadFailDialog.
     */
    private AlertDialog upLoadFailDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(),true);
        setContentView(R.layout.activity_popularize_red_envelopes);
        mContext = this;
        // Registered before any request can be fired so that result events are not missed;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Must be "0", "1" or "2". seleInterface, clickChangeNumber and numberPosition branch on
        // it with equals.
        type = getIntent().getStringExtra("type");
        myOilBean = (MyOilBean) getIntent().getSerializableExtra("data");
        user = RoadApplication.getInstance().mUser;
        entity = new PopularizeRedEnvelopesEntity();
        areaBoxEntity = new PopularizeRedEnvelopesEntity.AreaBox();
        initView();
        initData();
        // Opens the picker at once so the user starts by choosing photos; the result lands in
        // onActivityResult as REQUEST_IMAGE_MORE_REQUIRED.
        pickMoreImage(max, mSelectPath, REQUEST_IMAGE_MORE_REQUIRED);
    }
    
    /**
     * Binds every form view before initData uses them. initDialog runs here so backdialog exists
     * before any back press.
     */
    public void initView(){
        
        et_intro = (EditText) findViewById(R.id.et_intro);
        ll_picture = (LinearLayout) findViewById(R.id.ll_picture);
        flowlayout = (J_FlowLayout) findViewById(R.id.flowlayout);
        flowlayout_selected = (J_FlowLayout) findViewById(R.id.flowlayout_selected);
        tv_music = (TextView) findViewById(R.id.tv_music);
        
        rl_dialog = (RelativeLayout) findViewById(R.id.rl_dialog);
        tag_with_first = (TagFlowLayout) findViewById(R.id.tag_with_first);
        
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        iv_number = (ImageView) findViewById(R.id.iv_number);
        ll_recommend_end = (LinearLayout) findViewById(R.id.ll_recommend_end);
        tv_recommend_end = (TextView) findViewById(R.id.tv_recommend_end);
        iv_recommend_end = (ImageView) findViewById(R.id.iv_recommend_end);
        ll_recommend_seven = (LinearLayout) findViewById(R.id.ll_recommend_seven);
        tv_recommend_seven = (TextView) findViewById(R.id.tv_recommend_seven);
        iv_recommend_seven = (ImageView) findViewById(R.id.iv_recommend_seven);
        ll_recommend_fifteen = (LinearLayout) findViewById(R.id.ll_recommend_fifteen);
        tv_recommend_fifteen = (TextView) findViewById(R.id.tv_recommend_fifteen);
        iv_recommend_fifteen = (ImageView) findViewById(R.id.iv_recommend_fifteen);
        tv_recommend_btn = (TextView) findViewById(R.id.tv_recommend_btn);
        ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
        
        et_address = (EditText) findViewById(R.id.et_address);
        ll_pay_balance = (LinearLayout) findViewById(R.id.ll_pay_balance);
        tv_pay_balance = (TextView) findViewById(R.id.tv_pay_balance);
        iv_pay_balance = (ImageView) findViewById(R.id.iv_pay_balance);
        ll_pay_wechat = (LinearLayout) findViewById(R.id.ll_pay_wechat);
        tv_pay_wechat = (TextView) findViewById(R.id.tv_pay_wechat);
        iv_pay_wechat = (ImageView) findViewById(R.id.iv_pay_wechat);
        ll_pay_alipay = (LinearLayout) findViewById(R.id.ll_pay_alipay);
        tv_pay_alipay = (TextView) findViewById(R.id.tv_pay_alipay);
        iv_pay_alipay = (ImageView) findViewById(R.id.iv_pay_alipay);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        ll_pay_coupon = (LinearLayout) findViewById(R.id.ll_pay_coupon);
        tv_money = (TextView) findViewById(R.id.tv_money);
        ll_send = (LinearLayout) findViewById(R.id.ll_send);
        initDialog();
        
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_music).setOnClickListener(this);
        findViewById(R.id.rl_position).setOnClickListener(this);
        tv_music.setOnClickListener(this);
        tv_position.setOnClickListener(this);
        ll_recommend_end.setOnClickListener(this);
        ll_recommend_seven.setOnClickListener(this);
        ll_recommend_fifteen.setOnClickListener(this);
        ll_pay_balance.setOnClickListener(this);
        ll_pay_wechat.setOnClickListener(this);
        ll_pay_alipay.setOnClickListener(this);
        ll_send.setOnClickListener(this);
    }
    
    public void initData(){
        
        // Both add tiles come from the same layout; each grid gets its own inflated copy, since a
        // view can have only one parent.
        fl_required = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_grid_nine_mores, null);
        fl_selected = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_grid_nine_mores, null);
        tv_desc = (TextView) fl_required.findViewById(R.id.tv_desc);
        // The label shows the number of the next required picture, e.g. "1" when none are chosen
        // and "3" after two.
        tv_desc.setText(String.format("图片%d(必填)", mRequiredSelectPath.size() + 1));
        ((TextView) fl_selected.findViewById(R.id.tv_desc)).setText("图片最多10张");
        // Three cells per row after 26 dp of margin on each side. For example, with a 1080 px
        // screen and dip2px returning 78, the cell is (1080 - 156) / 3 = 308 px square.
        int wh = (J_Config.get().getScreenWidth() - J_CommonUtil.dip2px(this, 26) * 2) / 3;
        mLayoutParams = new J_FlowLayout.LayoutParams(wh, wh);
        mLayoutParams2 = new ViewGroup.LayoutParams(wh, wh);
        mResizeOptions = new ResizeOptions(mLayoutParams.width, mLayoutParams.height);
        // The tile goes in first; addPhotoView later inserts photos in front of it.
        flowlayout.addView(fl_required, flowlayout.getChildCount(), mLayoutParams2);
        flowlayout_selected.addView(fl_selected, flowlayout_selected.getChildCount(), mLayoutParams2);
        fl_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectPath.clear();
                // Passing the current photos as the picker's origin pre-checks them, so the picker
                // returns the full new list, which showSelectPic re-splits.
                mSelectPath.addAll(mRequiredSelectPath);
                mSelectPath.addAll(mSelectedSelectPath);
                pickMoreImage(10, mSelectPath, REQUEST_IMAGE_MORE_REQUIRED);
            }
        });
        fl_required.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectPath.clear();
                mSelectPath.addAll(mRequiredSelectPath);
                mSelectPath.addAll(mSelectedSelectPath);
                pickMoreImage(10, mSelectPath, REQUEST_IMAGE_MORE_REQUIRED);
            }
        });
        //标签table
        initTagData();
        // Must follow initTagData, which creates tagAdapter and mAdapter for the listeners here.
        // Equally, initTagData's completion listener needs tagSelectedWithFirstAdapter from this
        // call before the user taps.
        initTagViewSelected();
        //填写红包活动
        seleInterface();//按类型0-1-2设置填写活动界面
        //初始化支付
        initWXPay();
    }

    private void initDialog() {
        backdialog = new AlertDialog.Builder(this).setTitle("退出此次编辑")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backdialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        // No buttons yet; showUploadFailDialog attaches them with the retry listener each time it
        // is shown.
        upLoadFailDialog = new AlertDialog.Builder(this).setTitle("上传失败，再试一次吧").create();
    }

    private void initWXPay() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Registered here so api is ready when onCallback calls sendReq.
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initTagData() {

        String[] tag_arr = mContext.getResources().getStringArray(R.array.tag_array);
        rec_tags = new ArrayList<String>(Arrays.asList(tag_arr));

        iv_tag_back = (ImageView) findViewById(R.id.iv_tag_back);
        rl_dialog.setOnClickListener(this);
        iv_tag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_dialog.setVisibility(View.GONE);
            }
        });
        tv_complate = (TextView) findViewById(R.id.tv_complate);
        tv_complate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_dialog.setVisibility(View.GONE);
                // Text still in the field on completion is split on single spaces, and each piece
                // that passes StringUtils.isValid becomes a tag. For example, "food travel" adds
                // two tags.
                String[] typedTags = et_add_tag.getText().toString().trim().split(" ");
                for (String typedTag : typedTags) {
                    if(StringUtils.isValid(typedTag)){
                        tags_selected.add(typedTag);
                    }
                }
                // Committing replaces the confirmed set with the working set, then clears the
                // working set for the next time the panel opens.
                tags_commit.clear();
                tags_commit.addAll(tags_selected);
                tags_selected.clear();
                tagSelectedWithFirstAdapter.notifyDataChanged();

                //收键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard that was raised by et_add_tag.
                imm.hideSoftInputFromWindow(et_add_tag.getWindowToken(), 0);

            }
        });

        et_add_tag = (EditText) findViewById(R.id.et_add_tag);
        et_add_tag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Turns the text into a tag as soon as it reaches 10 characters, or when it ends
                // with a space and the trimmed text is valid. For example, typing "coffee " adds
                // "coffee".
                if (s.length() == 10 || (StringUtils.isValid(s.toString()) && s.charAt(s.length() - 1) == ' ' && StringUtils.isValid(et_add_tag.getText().toString().trim()))) {
                    tags_selected.add(et_add_tag.getText().toString().trim());
                    // Clearing the field fires this callback again, this time with empty text.
                    et_add_tag.setText("");
                    tagAdapter.notifyDataChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ll_tag = (LinearLayout) findViewById(R.id.ll_tag);

        tag = (TagFlowLayout) findViewById(R.id.tag);
        tagAdapter = new TagSelectedAdapter(mContext, tags_selected);
        tag.setAdapter(tagAdapter);
        tagAdapter.setOnItemDeleteListener(new TagSelectedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Deleting from the working set returns the tag to the suggestions, so the
                // suggestion row is refreshed.
                rec_tags.add(tags_selected.get(position));
                tags_selected.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        });

        initRecyclerView();
    }

    private void initTagViewSelected() {

        tag_with_first = (TagFlowLayout) findViewById(R.id.tag_with_first);
        tagSelectedWithFirstAdapter = new TagSelectedAdapter(true, this, tags_commit);
        // The first tag works as the entry to the editing panel. It loads the committed tags into
        // the working set and shows the panel.
        tagSelectedWithFirstAdapter.setOnFirstTagClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_dialog.setVisibility(View.VISIBLE);
                // Taking committed tags out of the suggestions keeps a tag from showing both in
                // the panel and in the suggestion row.
                rec_tags.removeAll(tags_commit);
                tags_selected.clear();
                tags_selected.addAll(tags_commit);
                tagAdapter.setTags(tags_selected);
                mAdapter.notifyDataSetChanged();
            }
        });
        tag_with_first.setAdapter(tagSelectedWithFirstAdapter);
        tagSelectedWithFirstAdapter.setOnItemDeleteListener(new TagSelectedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Deleting a confirmed tag puts it back among the suggestions.
                rec_tags.add(tags_commit.get(position));
                tags_commit.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    //填写红包活动界面
    public void seleInterface(){
        // mClass is always 1. Type "0" is a fixed free offer: 50 envelopes of 10 ml each, price
        // 0.00, with no duration or payment choice. Types "1" and "2" preselect seven days and
        // WeChat, then compute the count and price from the tables.
        entity.setmClass(1);
        if (type.equals("0")){
            entity.setType(1);
            entity.setRp_value(10);
            entity.setRp_num(50);
            entity.setPay(0);
            entity.setMoney(0);
            tv_name.setText("红包个数");
            tv_unit.setHint("10毫升油卡/个红包");
            tv_number.setText("50");
            tv_prompt.setVisibility(View.VISIBLE);
            tv_prompt.setHint("新人赠送");
            iv_number.setVisibility(View.VISIBLE);
            ll_recommend.setVisibility(View.GONE);
            ll_pay.setVisibility(View.GONE);
            ll_pay_coupon.setVisibility(View.VISIBLE);
            tv_money.setText("0.00");
        }else {
            if (type.equals("1")){
                entity.setType(1);
                tv_name.setText("红包个数");
                ml = 10;
                tv_unit.setHint(ml+"毫升油卡/个红包");
                tv_prompt.setVisibility(View.GONE);
            }else if (type.equals("2")){
                entity.setType(2);
                tv_name.setText("大奖个数");
                ml = 1000;
                tv_unit.setHint(ml+"毫升油卡/个大奖");
                tv_prompt.setVisibility(View.VISIBLE);
            }
            iv_number.setVisibility(View.GONE);
            ll_recommend.setVisibility(View.VISIBLE);
            // Blue text and a visible check icon show the default option as chosen.
            // clickChangeState sets the selected flag on the next tap.
            ll_recommend_seven.setSelected(false);
            tv_recommend_seven.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            iv_recommend_seven.setVisibility(View.VISIBLE);
            entity.setIndate(7);
            ll_pay_wechat.setSelected(false);
            tv_pay_wechat.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            iv_pay_wechat.setVisibility(View.VISIBLE);
            entity.setPay(2);
            ll_pay.setVisibility(View.VISIBLE);
            ll_pay_coupon.setVisibility(View.GONE);
            // With days 1 and position 0 this gives 1000 envelopes for type "1" or 20 prizes for
            // type "2"; countMoney then prices that count.
            clickChangeNumber(days);
            countMoney();
        }
    }

    /**
     * Price is ml × count / 8 in integer arithmetic. For example, type "1", area 0, seven days: 10
     * × 1000 / 8 = 1250; type "2" with the same choice: 1000 × 20 / 8 = 2500. tv_number must hold
     * an integer, which numberPosition writes.
     */
    public void countMoney(){
        number = Integer.parseInt(tv_number.getText().toString());
        // The label and entity.money get the same value, so the price shown is the price sent.
        tv_money.setText(StringUtils.getMoneyFormat(ml * number / 8));
        entity.setRp_value(ml);
        entity.setRp_num(number);
        entity.setMoney(ml * number / 8);
    }
    
    /**
     * Checks run in order, and the first failure shows a toast and returns false: intro text,
     * three required photos, music, tags, then area. After that it applies the payment side
     * effects and returns true.
     */
    public boolean getData(){
        //编写红包活动界面
        if (entity != null){
            String intro = et_intro.getText().toString();
            entity.setIntro(intro);
            if (StringUtils.isEmpty(intro)) {
                ToastUtils.showLongToast(mContext, "请填写活动详情介绍");
                return false;
            }
            // flowlayout holds the add tile plus the photos, so 4 children means three photos.
            if (flowlayout.getChildCount() < 4) {
                ToastUtils.showLongToast(mContext, "图片至少加载三张");
                return false;
            }
            if (mid < 0){
                ToastUtils.showLongToast(mContext, "请选择一首背景音乐");
                return false;
            }
            entity.setTags(tags_commit);
            if (tags_commit.size()==0){
                ToastUtils.showLongToast(mContext, "请选择标签");
                return false;
            }
            String position = tv_position.getText().toString();
            if (StringUtils.isEmpty(position)) {
                ToastUtils.showLongToast(mContext, "请选择位置范围");
                return false;
            }
            String url = et_address.getText().toString();
            entity.setUrl(url);
            // Balance payment is refused when the rounded balance is below the price. Otherwise
            // the cached bean's total is reduced before the request is sent; for example, a total
            // of 1300.4 rounds to 1300, and a price of 1250 leaves 50.
            if (pay == 3){
                redPacketBean = FMDataDao.getRedPacketBean();
                if (redPacketBean != null) {
                    if (Math.round(redPacketBean.getTotal()) < entity.getMoney()) {
                        ToastUtils.showStringToast(this, "余额不足,请选择其他支付方式");
                        return false;
                    } else {
                        int m = Math.round(redPacketBean.getTotal()) - entity.getMoney();
                        redPacketBean.setTotal(m);
                    }
                }
            }else if (pay == 4){
                // Starts the charge request with the displayed money text. The WeChat pay flow
                // continues in onCallback when a CheapChargeEntity event arrives.
                new CheapChargeNet(user.getUid(), tv_money.getText().toString(), user.getLocatedCityCode()).execute(true);
            }
        }
        return true;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                backdialog.show();
                break;
            case R.id.rl_music :
            case R.id.tv_music :
                // The current photos go to the music screen, which is opened with request code
                // 1002.
                Intent intent = new Intent(mContext, SelectMusicActivity.class);
                mSelectPath.clear();
                mSelectPath.addAll(mRequiredSelectPath);
                mSelectPath.addAll(mSelectedSelectPath);
                intent.putStringArrayListExtra("pics", mSelectPath);
                startActivityForResult(intent, 1002);
                break;
            case R.id.ll_send:
                if (getData()){
                    // The campaign is posted only when user, entity and the "data" extra are all
                    // present; the outcome comes back through onCallback.
                    if (user!=null && entity!=null && myOilBean!=null) {
                        new GetPopularizeRedEnvelopesAdapter(user.getUid(), entity, myOilBean).execute(true);
                    }
                }
                break;
            case R.id.rl_position:
            case R.id.tv_position:
                Intent intent_position = new Intent(mContext, SelectPositionActivity.class);
                // The previous choice is sent along, and the result returns under request code
                // 1003.
                intent_position.putExtra("position", position);
                intent_position.putExtra("lat", lat);
                intent_position.putExtra("lng", lng);
                intent_position.putExtra("addr", addr);
                startActivityForResult(intent_position, 1003);
                break;
            case R.id.ll_recommend_end:
                // Each duration option sets days, then recomputes the count and then the price.
                // This order matters because countMoney reads the tv_number that clickChangeNumber
                // writes. It then stores indate (0, 7 or 15) and highlights the row.
                days = 0;
                clickChangeNumber(days);
                countMoney();
                entity.setIndate(0);
                clickChangeState(days, v, true);
                break;
            case R.id.ll_recommend_seven:
                days = 1;
                clickChangeNumber(days);
                countMoney();
                entity.setIndate(7);
                clickChangeState(days, v, true);
                break;
            case R.id.ll_recommend_fifteen:
                days = 2;
                clickChangeNumber(days);
                countMoney();
                entity.setIndate(15);
                clickChangeState(days, v, true);
                break;
            case R.id.ll_pay_balance:
                // Balance maps to entity pay 1 and WeChat to entity pay 2.
                pay = 3;
                clickChangeState(pay, v, false);
                entity.setPay(1);
                break;
            case R.id.ll_pay_wechat:
                pay = 4;
                clickChangeState(pay, v, false);
                entity.setPay(2);
                break;
            case R.id.ll_pay_alipay:
                // Only the local code and the highlight change here; entity.pay keeps its earlier
                // value.
                pay = 5;
                clickChangeState(pay, v, false);
                break;
            
        }
    }
    
    /**
     * States 0 to 2 colour the duration rows and states 3 to 5 the payment rows. recommend picks
     * which group's selected flags are cleared before v is marked. For example, tapping WeChat
     * passes state 4 and false: the three payment rows are cleared, then the tapped row is
     * selected.
     */
    public void clickChangeState(int state, View v, boolean recommend){
        if (state == 0){
            tv_recommend_end.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            tv_recommend_seven.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_recommend_fifteen.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            iv_recommend_end.setVisibility(View.VISIBLE);
            iv_recommend_seven.setVisibility(View.GONE);
            iv_recommend_fifteen.setVisibility(View.GONE);
        }else if (state == 1){
            tv_recommend_end.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_recommend_seven.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            tv_recommend_fifteen.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            iv_recommend_end.setVisibility(View.GONE);
            iv_recommend_seven.setVisibility(View.VISIBLE);
            iv_recommend_fifteen.setVisibility(View.GONE);
        }else if (state == 2){
            tv_recommend_end.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_recommend_seven.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_recommend_fifteen.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            iv_recommend_end.setVisibility(View.GONE);
            iv_recommend_seven.setVisibility(View.GONE);
            iv_recommend_fifteen.setVisibility(View.VISIBLE);
        }else if (state == 3){
            tv_pay_balance.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            tv_pay_wechat.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_pay_alipay.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            iv_pay_balance.setVisibility(View.VISIBLE);
            iv_pay_wechat.setVisibility(View.GONE);
            iv_pay_alipay.setVisibility(View.GONE);
        }else if (state == 4){
            tv_pay_balance.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_pay_wechat.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            tv_pay_alipay.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            iv_pay_balance.setVisibility(View.GONE);
            iv_pay_wechat.setVisibility(View.VISIBLE);
            iv_pay_alipay.setVisibility(View.GONE);
        }else if (state == 5){
            tv_pay_balance.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_pay_wechat.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_pay_alipay.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            iv_pay_balance.setVisibility(View.GONE);
            iv_pay_wechat.setVisibility(View.GONE);
            iv_pay_alipay.setVisibility(View.VISIBLE);
        }
        if (!recommend){
            ll_pay_balance.setSelected(false);
            ll_pay_wechat.setSelected(false);
            ll_pay_alipay.setSelected(false);
        }else{
            ll_recommend_end.setSelected(false);
            ll_recommend_seven.setSelected(false);
            ll_recommend_fifteen.setSelected(false);
        }
        v.setSelected(true);
    }

    /**
     * Type "0" matches neither branch, so its fixed count of 50 stays unchanged.
     */
    public void clickChangeNumber(int index){
        if (type.equals("1")){
            clickChangeNumberPositionO(index);
        }else if (type.equals("2")){
            clickChangeNumberPositionT(index);
        }
    }
    
    /**
     * Type "1" table, with area as the row and duration as the column. Each row grows as 1 : 2 :
     * 4, and area 2 is five times area 0. For example, position 1 with index 2 gives 4000.
     */
    public void clickChangeNumberPositionO(int index){
        if (position == 0){
            if (index == 0){
                numberPosition(500);
            }else if (index == 1){
                numberPosition(1000);
            }else if (index == 2){
                numberPosition(2000);
            }
        }else if (position == 1){
            if (index == 0){
                numberPosition(1000);
            }else if (index == 1){
                numberPosition(2000);
            }else if (index == 2){
                numberPosition(4000);
            }
        }else if (position == 2){
            if (index == 0){
                numberPosition(2500);
            }else if (index == 1){
                numberPosition(5000);
            }else if (index == 2){
                numberPosition(10000);
            }
        }
    }
    
    /**
     * Type "2" table, built the same way with smaller counts. For example, position 2 with index 0
     * gives 50.
     */
    public void clickChangeNumberPositionT(int index){
        if (position == 0){
            if (index == 0){
                numberPosition(10);
            }else if (index == 1){
                numberPosition(20);
            }else if (index == 2){
                numberPosition(40);
            }
        }else if (position == 1){
            if (index == 0){
                numberPosition(20);
            }else if (index == 1){
                numberPosition(40);
            }else if (index == 2){
                numberPosition(80);
            }
        }else if (position == 2){
            if (index == 0){
                numberPosition(50);
            }else if (index == 1){
                numberPosition(100);
            }else if (index == 2){
                numberPosition(200);
            }
        }
    }
    
    /**
     * Writes the count and the minimum hint. For type "2" the prompt gives a participant target of
     * count × 50, e.g. 40 prizes gives 2000.
     */
    public void numberPosition(int value){
        if (type.equals("1")){
            tv_number.setText(value+"");
            tv_recommend_btn.setHint("红包个数最少"+value+"，最多20000");
        }else if (type.equals("2")){
            tv_number.setText(value+"");
            tv_recommend_btn.setHint("大奖个数最少"+value+"，最多400");
            tv_prompt.setHint("参与人数达到"+value * 50 +"人，自动开奖");
        }
    }

    private void initRecyclerView() {
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
        // Shifts the row's children 11 dp horizontally.
        recycler_view.offsetChildrenHorizontal(DensityUtil.dip2px(this, 11));

        mAdapter = new RecTagAdapter(rec_tags, this);
        mAdapter.setOnItemClickListener(new RecTagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Moving a suggestion into the working set changes both lists, so both adapters
                // are refreshed.
                tags_selected.add(rec_tags.get(position));
                rec_tags.remove(position);
                mAdapter.notifyDataSetChanged();
                tagAdapter.notifyDataChanged();
            }
        });
        recycler_view.setAdapter(mAdapter);

    }

    /**
     * Adds one photo cell to the given grid, wires its preview and delete actions, then updates
     * the add tile's visibility and the send button's enabled state.
     */
    void addPhotoView(final String path, final J_FlowLayout flowLayout) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_grid_nine, null);
        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.imageView0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) draweeView.getLayoutParams();
        params.width = mLayoutParams.width;
        draweeView.setLayoutParams(params);
        showImage(draweeView, path);
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LargerImgVideoActivity.class);
                // Paths are local files, so the preview gets a file URI.
                intent.putExtra("url", "file://" + path);
                mContext.startActivity(intent);
            }
        });

        // Inserting at childCount - 1 keeps the add tile last.
        flowLayout.addView(view, flowLayout.getChildCount() - 1, mLayoutParams2);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageButton1);
        // The path is stored on the delete button so its listener knows which photo to drop.
        imageView.setTag(path);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                // The delete button's parent is the photo cell, and the cell's parent is one of
                // the two grids.
                View parent = (View) v.getParent();
                J_FlowLayout mparent = (J_FlowLayout) parent.getParent();
                mSelectPath.remove(url);
                if (mparent == flowlayout_selected) {
                    flowlayout_selected.removeView(parent);
                    mSelectedSelectPath.remove(url);
                    // Eight children means the tile plus seven photos, the most the second grid
                    // can hold out of ten.
                    fl_selected.setVisibility(flowlayout_selected.getChildCount() == 8 ? View.GONE : View.VISIBLE);
                }
                if (mparent == flowlayout) {
                    // If the second grid holds only its tile, the cell is removed in place.
                    // Otherwise the selection is re-split so the first extra photo moves up. For
                    // example, A,B,C | D,E with B deleted becomes A,C,D | E.
                    if (flowlayout_selected.getChildCount() == 1) {
                        flowlayout.removeView(parent);
                        mRequiredSelectPath.remove(url);
                        tv_desc.setText(String.format("图片%d(必填)", mRequiredSelectPath.size() + 1));
                        // Four children means the tile plus three photos, so the tile hides only
                        // when the required grid is full.
                        fl_required.setVisibility(flowlayout.getChildCount() == 4 ? View.GONE : View.VISIBLE);
                        if (flowlayout.getChildCount()<4){
                            // The send button is disabled while fewer than three required photos
                            // remain.
                            ll_send.setEnabled(false);
                        }
                    } else {
                        mRequiredSelectPath.remove(url);
                        mSelectPath.clear();
                        mSelectPath.addAll(mRequiredSelectPath);
                        mSelectPath.addAll(mSelectedSelectPath);
                        showSelectPic();
                    }
                }
            }
        });
        if (flowLayout == flowlayout_selected) {
            fl_selected.setVisibility(flowlayout_selected.getChildCount() == 8 ? View.GONE : View.VISIBLE);
        }
        if (flowLayout == flowlayout) {
            fl_required.setVisibility(flowlayout.getChildCount() == 4 ? View.GONE : View.VISIBLE);
        }
        // Three required photos enable sending again.
        if (flowlayout.getChildCount()==4){
            ll_send.setEnabled(true);
        }
    }

    void showImage(SimpleDraweeView draweeView, String url) {
        LogUtils.d(TAG, "url: " + url);
        // Decoding down to the cell size through mResizeOptions avoids loading full-size bitmaps.
        // Passing the old controller lets Fresco reuse it.
        Uri uri = Uri.parse("file://" + url);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(mResizeOptions).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>())
                .build();
        draweeView.setController(controller);
    }

    private void pickMoreImage(int num, ArrayList<String> mSelectPath, int requestCode) {
        // The picker allows num images of at least 480×600, with camera capture, and pre-checks
        // the paths in mSelectPath. Its result arrives in onActivityResult under requestCode.
        MultiImageSelector.create(this)
                .multi()
                .count(num)
                .minWidth(480)
                .minHeight(600)
                .showCamera(true)
                .origin(mSelectPath)
                .isCheckPicSize(true)
                .submitText("下一步")
                .start(this, requestCode);
        entity.setPics(mSelectPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, as on cancel, leaves every selection unchanged.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_IMAGE_MORE_REQUIRED:
                    mSelectPath.clear();
                    // The picker returns the whole selection, so both grids are rebuilt from it.
                    mSelectPath.addAll(data.getStringArrayListExtra("select_result"));
                    showSelectPic();
                    break;
                case REQUEST_IMAGE_MORE_SELECTED:
                    mSelectedSelectPath.clear();
                    mSelectedSelectPath.addAll(data.getStringArrayListExtra("select_result"));
                    // Only the second grid is rebuilt: its tile goes in first, then each photo.
                    flowlayout_selected.removeAllViews();
                    flowlayout_selected.addView(fl_selected, flowlayout_selected.getChildCount(), mLayoutParams2);
                    for (int i = 0; i < mSelectedSelectPath.size(); i++) {
                        addPhotoView(mSelectedSelectPath.get(i), flowlayout_selected);
                    }
                    break;
                case 1002:
                    MusicEntity.Music music = (MusicEntity.Music) data.getSerializableExtra("music");
                    // Stores the chosen track id, which lets getData's music check pass.
                    mid = music.getMid();
                    tv_music.setText(music.getmName());
                    entity.setMusic(mid);
                    break;
                case 1003:
                    // The count tables depend on the area, so the count and price are recomputed
                    // after the location is shown.
                    position = data.getIntExtra("position", 0);
                    lat = data.getDoubleExtra("lat", 0);
                    lng = data.getDoubleExtra("lng", 0);
                    addr = data.getStringExtra("addr");
                    showSelectPosition(position, lat, lng, addr);
                    clickChangeNumber(days);
                    countMoney();
                    break;
            }
        }
    }

    /**
     * Splits mSelectPath into the first three paths and the rest, then rebuilds both grids with
     * their tiles last. For example, five paths give three required photos and two extra. With
     * three or fewer, the second grid shows only its tile.
     */
    private void showSelectPic() {
        mRequiredSelectPath.clear();
        mSelectedSelectPath.clear();
        if (mSelectPath.size() <= 3) {
            mRequiredSelectPath.addAll(mSelectPath);
        } else {
            mRequiredSelectPath.addAll(mSelectPath.subList(0, 3));
            mSelectedSelectPath.addAll(mSelectPath.subList(3, mSelectPath.size()));
        }
        flowlayout.removeAllViews();
        flowlayout.addView(fl_required, flowlayout.getChildCount(), mLayoutParams2);
        for (int i = 0; i < mRequiredSelectPath.size(); i++) {
            addPhotoView(mRequiredSelectPath.get(i), flowlayout);
        }
        tv_desc.setText(String.format("图片%d(必填)", mRequiredSelectPath.size() + 1));
        flowlayout_selected.removeAllViews();
        flowlayout_selected.addView(fl_selected, flowlayout_selected.getChildCount(), mLayoutParams2);
        for (int i = 0; i < mSelectedSelectPath.size(); i++) {
            addPhotoView(mSelectedSelectPath.get(i), flowlayout_selected);
        }
    }
    
    private void showSelectPosition(int position, double lat, double lng, String addr){
        // Area 0 with no address from the picker falls back to the user's located city, address
        // and search GPS. Otherwise the returned coordinates are used.
        if (position == 0){
            if (StringUtils.isEmpty(addr)){
                if (user!=null) {
                    String s = user.getLocatedCity() + ", " + user.getLocatedAddress();
                    tv_position.setText("附近三公里(" + s + ")");
                    areaBoxEntity.setGps(user.getSearchGps().latitude + "," + user.getSearchGps().longitude);
                    areaBoxEntity.setAddr(user.getLocatedAddress());
                }
            }else {
                tv_position.setText("附近三公里("+addr+")");
                areaBoxEntity.setGps(lat + "," + lng);
                if (user!=null) {
                    areaBoxEntity.setAddr(user.getSearchAddress());
                }
            }
            // entity area is the index plus one: 1, 2 or 3.
            entity.setArea(1);
        }else if (position == 1){
            tv_position.setText("同城");
            areaBoxEntity.setGps(lat + "," + lng);
            if (user!=null) {
                areaBoxEntity.setAddr(user.getLocatedCity());
            }
            entity.setArea(2);
        }else if (position == 2){
            tv_position.setText("不限定区域");
            areaBoxEntity.setGps(lat + "," + lng);
            areaBoxEntity.setAddr(null);
            entity.setArea(3);
        }
        // Each location result appends areaBoxEntity to area_box, and the entity then receives the
        // list.
        area_box.add(areaBoxEntity);
        entity.setArea_box(area_box);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent){
        if (baseEvent.getEventId() == 7037){
            // This event's object is a CheapChargeEntity. Its result fields are copied into a
            // WeChat PayReq with packageValue "Sign=WXPay".
            CheapChargeEntity entity = (CheapChargeEntity)baseEvent.getObject();
            CheapChargeEntity.ResultBean resultBean = entity.getResult();
            PayReq req = new PayReq();
            req.appId			= "YOUR_WECHAT_APP_ID";
            req.partnerId		= resultBean.getPartnerid();
            req.prepayId		= resultBean.getPrepayid();
            req.nonceStr		= resultBean.getNoncestr();
            req.timeStamp		= resultBean.getTimestamp();
            req.packageValue	= "Sign=WXPay";
            req.sign			= resultBean.getPaySign();
            // The callback is set before sending so the pay result reaches onWxPayCallBack.
            WXPayEntryActivity.setCallBack((WXPayEntryActivity.WXPayCallBack)this);
            boolean isSendSuccess = api.sendReq(req);
            if (!isSendSuccess){
                ToastUtils.showStringToast(mContext,"调起微信支付失败");
            }
        }else if (baseEvent.getEventId() == 7038){
            Toast.makeText(this, "网络请求失败，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        // This is a separate chain from the one above. Success finishes the screen; failure offers
        // a retry that reposts the same entity.
        if (baseEvent.getEventId() == 10247){
            ToastUtils.showLongToast(mContext, "发布成功");
            this.finish();
        }else if (baseEvent.getEventId() == 10248){
            ToastUtils.showLongToast(mContext, "发布失败");
            this.showUploadFailDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both dialog buttons share this listener; which tells them apart, with cancel
                    // finishing the screen and confirm retrying.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        finish();
                    } else {
                        new GetPopularizeRedEnvelopesAdapter(user.getUid(), entity, myOilBean).execute(true);
                    }
                }
            });
        }
    }

    @Override
    public void onWxPayCallBack(BaseResp baseResp) {
        // Only codes 0, -2 and -4 show a toast; any other code is ignored.
        switch (baseResp.errCode) {
            case 0: //支付成功
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                break;
            case -2: // 取消支付
                Toast.makeText(this, "已取消支付", Toast.LENGTH_SHORT).show();
                break;
            case -4: // 支付失败
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                break;
        }
        // Clears the callback so later pay results do not reach this activity.
        WXPayEntryActivity.setCallBack(null);
    }

    private void showUploadFailDialog(DialogInterface.OnClickListener onClickListener) {
        // setButton replaces any buttons from an earlier failure, so the dialog can be reused.
        upLoadFailDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", onClickListener);
        upLoadFailDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", onClickListener);
        upLoadFailDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The first back press asks for confirmation; a back press while the dialog is already
        // showing falls through to the default behaviour.
        if (backdialog!=null && !backdialog.isShowing()){
            backdialog.show();
        }else {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so no more events are delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
