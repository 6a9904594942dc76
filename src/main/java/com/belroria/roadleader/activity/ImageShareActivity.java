/*
 * Shows another user's profile card from a SwipeEntity passed in the "data" extra, with a blurred
 * copy of their first picture as a backdrop. From the card the viewer can chat, report, save the
 * card as an image, or share a rendered card to WeChat friends or moments. onCreate binds the
 * views and reads the entity and the logged-in User. initData then fills both the visible card and
 * a hidden share layout, and starts a background thread whose blurred bitmap comes back through
 * the main-thread handler. Saving and sharing render views to bitmaps, cache them in fields, and
 * write them once to file paths fixed in initData. The share callbacks hide the share panel, and
 * onDestroy releases the callback, the share bitmap and the share file.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.sd.bean.J_Friend;
import com.sd.util.J_AssetUtil;
import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.SwipeEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.BitmapUtil;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.FastBlurUtil;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.ActionSheetDialog;
import com.belroria.roadleader.view.DateView;
import com.belroria.roadleader.view.ReportDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

public class ImageShareActivity extends BaseActivity implements View.OnClickListener, J_ShareUtil.ShareCallBack {


    private TextView     name, tv_dis, tv_age, tv_star, tv_content, tv_style, tv_car, tv_send, tv_report,
            tv_day, content, tv_share_day, tv_share_content, tv_name,
            tv_truth, tv_test;
    private ImageView    iv_car,iv_info;
    private RelativeLayout top, rl_top;
    private LinearLayout ll_share, ll_date, ll_share_date,ll_share_layout;
    private SimpleDraweeView head, iv, iv_code,iv_bg,iv_head;//top   radio,分享和二维码
    private ImageView    iv_sex;
    private LinearLayout li_sex; //性别背景
    private RelativeLayout ll_bottom, rl_share_layout,rl_share;//rl_share_layout用于生成分享图片
    private LinearLayout   share_friend, share_timeline;//分享部分
    private SwipeEntity swipeEntity;
    /**
     * Cached renders: saveBitmap is drawn from the long-pressed root view and shareBitmap from
     * rl_share_layout. Each is rebuilt only when it is null or recycled.
     */
    private Bitmap      saveBitmap, shareBitmap;
    /**
     * Paths set once in initData: fileName holds the temporary share image that onDestroy deletes,
     * and saveFileName holds the image that is kept under root.
     */
    private String fileName,saveFileName;
    /**
     * The folder <SD card root>/<app_identity>/images, which is also shown to the user in the save
     * toast.
     */
    private String root;
    private User               user;
    private Context            mContext;
    private ReportDialog       reportDialog;
    /**
     * Report reasons loaded from R.array.report and passed to the dialog on each report click.
     */
    private String[]           report;


    /**
     * Created on the main thread to receive the blurred bitmap from initData's worker thread, so
     * iv_info is only touched on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is not checked, so every message is treated as the background bitmap.
            Bitmap newBitmap = (Bitmap) msg.obj;
            iv_info.setImageBitmap(newBitmap);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_user_no_complete);
        mContext = this;
        initView();
        // initData reads both swipeEntity and user, so they are loaded before it runs.
        swipeEntity = (SwipeEntity) getIntent().getSerializableExtra("data");
        user = RoadApplication.getInstance().mUser;
        reportDialog = new ReportDialog(mContext);
        report = mContext.getResources().getStringArray(R.array.report);
        initData();

    }

    private void initView() {
        name = (TextView) findViewById(R.id.name);
        tv_dis = (TextView) findViewById(R.id.tv_dis);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_star = (TextView) findViewById(R.id.tv_star);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_style = (TextView) findViewById(R.id.tv_style);
        tv_car = (TextView) findViewById(R.id.tv_car);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_truth = (TextView) findViewById(R.id.tv_truth);
        tv_test = (TextView) findViewById(R.id.tv_test);
        tv_report = (TextView) findViewById(R.id.tv_report);

        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        iv_info= (ImageView) findViewById(R.id.iv_info);

        iv_car = (ImageView) findViewById(R.id.iv_car);
        head = (SimpleDraweeView) findViewById(R.id.head);
        li_sex = (LinearLayout) findViewById(R.id.li_sex);

        top = (RelativeLayout) findViewById(R.id.top);

        iv = (SimpleDraweeView) findViewById(R.id.iv);

        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        tv_day = (TextView) findViewById(R.id.tv_day);
        content = (TextView) findViewById(R.id.content);

        iv_bg = (SimpleDraweeView) findViewById(R.id.iv_bg);
        iv_head = (SimpleDraweeView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_code = (SimpleDraweeView) findViewById(R.id.iv_code);
        ll_bottom = (RelativeLayout) findViewById(R.id.ll_bottom);
        ll_share_date = (LinearLayout) findViewById(R.id.ll_share_date);
        tv_share_day = (TextView) findViewById(R.id.tv_share_day);
        tv_share_content = (TextView) findViewById(R.id.tv_share_content);
        rl_share_layout = (RelativeLayout) findViewById(R.id.rl_share_layout);
        share_friend = (LinearLayout) findViewById(R.id.share_friend);
        share_timeline = (LinearLayout) findViewById(R.id.share_timeline);
        rl_share= (RelativeLayout) findViewById(R.id.rl_share);
        ll_share_layout = (LinearLayout) findViewById(R.id.ll_share_layout);

        ll_share.setOnClickListener(this);
        share_friend.setOnClickListener(this);
        share_timeline.setOnClickListener(this);
        rl_share_layout.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_report.setOnClickListener(this);

        //顶部增加间距
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        // The status bar height is added as top padding to both top bars, because the window was
        // made translucent in onCreate and content draws under the status bar.
        int height = DeviceUtil.getStatusBarHeight(this);

        rl_top.setPadding(0, height, 0, 0);
        top.setPadding(0, height, 0, 0);

        findViewById(R.id.rl_root).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                ActionSheetDialog dialog = new ActionSheetDialog(mContext).builder();
                dialog.setTitle("保存图片");
                dialog.addSheetItem("保存图片到手机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Rendered from the long-pressed view on the first save and reused
                        // afterwards.
                        if (saveBitmap == null || saveBitmap.isRecycled()) {
                            saveBitmap = BitmapUtil.createBitmapFromView(view);
                        }
                        // saveFileName stays fixed for the life of the activity, so the image is
                        // written only on the first save; later saves just repeat the success
                        // toast.
                        if (!FileUtils.isExist(saveFileName)) {
                            try {
                                BitmapUtil.storeImage(saveBitmap, saveFileName);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                ToastUtils.showStringToast(mContext, "图片保存失败");
                                return;
                            }
                        }
                        ToastUtils.showStringToast(mContext, "图片已保存至" + root + "中");
                    }
                });

                dialog.show();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

    }

    private void initData() {
        // Registers this activity for share results; onDestroy unregisters it by passing null.
        J_ShareUtil.get().setShareCallBack(this);
        View view = DateView.getView(this, 55, 80);
        ll_date.addView(view);
        String date = DateUtil.getStringByMills(System.currentTimeMillis());
        String monthWeek = DateUtil.getMonthWeek(date);
        tv_day.setText(monthWeek);
        iv_head.setImageURI(user.getJ_Usr().getHead_img());
        tv_name.setText(user.getJ_Usr().getName());
        content.setText(swipeEntity.getSignature());

        String url = "";
        // Only the first picture is used. An entry containing "|" keeps the text after the first
        // "|", e.g. "abc|def" gives "def"; otherwise the whole entry is used. url stays empty when
        // there is no picture.
        if (swipeEntity.getPicture() != null && swipeEntity.getPicture().size() > 0) {
            String s = swipeEntity.getPicture().get(0);
            if (s.contains("|")) {   //返回两个值得
                String img = s.substring(s.indexOf("|") + 1, s.length());
                iv.setImageURI(img);
                iv_bg.setImageURI(img);
                url = img;
            } else {            //返回一个String值
                iv.setImageURI(s);
                iv_bg.setImageURI(s);

                url = s;
            }

        }

        // The same date view, day text and signature also go into the hidden share layout, so it
        // renders as a complete image.
        View viewShare = DateView.getView(this, 55, 80);
        ll_share_date.addView(viewShare);
        tv_share_day.setText(monthWeek);
        iv_head.setImageURI(user.getJ_Usr().getHead_img());
        tv_name.setText(user.getJ_Usr().getName());
        tv_share_content.setText(swipeEntity.getSignature());
        iv_code.setImageURI("http://static.roadapp.example/Public/uploads/Subject/index/small_pg_code_258.jpg");
        // The images folder is created up front so that later storeImage calls have a parent
        // directory.
        root = FileUtils.getSDcardRoot() + "/" + RoadApplication.app_identity + "/images";
        File file = new File(root);
        //如果文件夹不存在，创建文件夹
        if (!file.exists()) {
            file.mkdirs();
        }
        // Each name calls currentTimeMillis separately, and the saved name adds the roodad_
        // prefix, so the share file and the saved file never share a path.
        fileName = root + "/" + System.currentTimeMillis() + ".jpg";
        saveFileName = root + "/roodad_" + System.currentTimeMillis() + ".jpg";
        // 头部用户信息
        name.setText(swipeEntity.getNick());
        head.setImageURI(swipeEntity.getHead());
        tv_age.setText(swipeEntity.getAge() + "");
        //星座信息
        if (StringUtils.isEmpty(swipeEntity.getConstellation()))
            tv_star.setVisibility(View.GONE);
        tv_star.setText(swipeEntity.getConstellation());
        //信息
        tv_content.setText(swipeEntity.getSignature());
        //标签
        if (StringUtils.isEmpty(swipeEntity.getSpecial()))
            tv_style.setVisibility(View.GONE);
        tv_style.setText(swipeEntity.getSpecial());
        //距离
        float dis = GPSHelper.getDis(RoadApplication.getInstance().mUser.getLocatedCityGPS(), GPSHelper.getGPSLatLng(swipeEntity.getLocation(), ","));
        if (dis < 0 || dis > 1000)
            tv_dis.setText("隐藏");
        else
            tv_dis.setText(dis + "km");

        //性别
        if (swipeEntity.getSex() == null
                || !swipeEntity.getSex().equals("1")) {
            iv_sex.setImageResource(R.drawable.icon_women);
            li_sex.setBackgroundResource(R.drawable.rounded_pink_light);
            tv_style.setBackgroundResource(R.drawable.rounded_pink);
        } else {
            iv_sex.setImageResource(R.drawable.icon_man);
            li_sex.setBackgroundResource(R.drawable.rounded_blue_light);
            tv_style.setBackgroundResource(R.drawable.round_like_bg);
        }

        final List<SwipeEntity.ModelName> modelNames = swipeEntity.getModelName();
        // Only the first car model is shown; with no models, both car views are hidden.
        if (modelNames!=null&&modelNames.size()>0) {
            SwipeEntity.ModelName modelName=modelNames.get(0);
            tv_car.setText(modelName.getCar_name());
            iv_car.setImageBitmap(J_AssetUtil.get().getImageFromAsset(modelName.getCar_img()));

        } else {
            tv_car.setVisibility(View.GONE);
            iv_car.setVisibility(View.GONE);
        }

        // finalUrl copies url because the anonymous Runnable can capture only an effectively final
        // local.
        final String finalUrl = url;
        // The download and blur run off the main thread, and the result is posted to handler,
        // which sets it on iv_info.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int scaleRatio = 5;
                Bitmap urlBitmap = FastBlurUtil.GetUrlBitmap(finalUrl, scaleRatio);

                Message message = Message.obtain();
                message.what = 0x00;
                message.obj = urlBitmap;
                handler.sendMessage(message);
            }
        }).start();

        //真心话大冒险
        tv_truth.setText("真心话大冒险: " + swipeEntity.getNum());
        //趣味测试
        tv_test.setText("趣味测试: " + swipeEntity.getQuizNum());

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.back:
                this.finish();
                break;
            case R.id.tv_send:
                if (swipeEntity != null) {
                    // If a chat screen is already running, this activity just finishes, which
                    // returns to that chat instead of opening a second one.
                    if (AppManager.getAppManager().isRunningActivity(FriendChatActivity.class)) {
                        finish();
                        return;
                    }
                    // The chat screen receives the other user's uid, nickname and head image, and
                    // this activity finishes once the chat is started.
                    Intent intent = new Intent(this.mContext,
                            FriendChatActivity.class);
                    intent.putExtra("to_user_id", swipeEntity.getUid());
                    intent.putExtra("to_user_name", swipeEntity.getNick());
                    intent.putExtra("to_user_head_img", swipeEntity.getHead());
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.tv_report:
                J_Friend j_friend = new J_Friend();
                j_friend.setId(swipeEntity.getUid());
                if (swipeEntity != null) {
                    j_friend.setName(swipeEntity.getNick());
                    j_friend.setHead_img(swipeEntity.getHead());
                }

                // The report carries the entity's uid, nickname and head image together with the
                // report reasons, and the dialog is shown only if it is not already showing.
                reportDialog.setData(report, j_friend, null, 5);

                if (!reportDialog.isShowing()) {
                    reportDialog.show();
                }

                break;
            case R.id.share_friend:
                //分享微信好友
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    shareBitmap = BitmapUtil.createBitmapFromView(rl_share_layout, DensityUtil.dip2px(mContext, 35), DensityUtil.dip2px(mContext, 35),
                            DensityUtil.dip2px(mContext, 35), 0);
                }
                if (!FileUtils.isExist(fileName)) {
                    try {
                        BitmapUtil.storeImage(shareBitmap, fileName);
                    } catch (FileNotFoundException e) {
                        // A failed write is only logged, and the share call below still runs with
                        // fileName.
                        e.printStackTrace();
                    }
                }
                J_ShareUtil.get().share_WxFriend(mContext, "", "", "", null, fileName, 2);
                break;
            case R.id.share_timeline:
                //分享朋友圈
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    shareBitmap = BitmapUtil.createBitmapFromView(rl_share_layout, DensityUtil.dip2px(mContext, 35), DensityUtil.dip2px(mContext, 35),
                            DensityUtil.dip2px(mContext, 35), 0);
                }
                if (!FileUtils.isExist(fileName)) {
                    try {
                        BitmapUtil.storeImage(shareBitmap, fileName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Same render-and-store steps as the friend share, but the image goes to the
                // moments target.
                J_ShareUtil.get().share_CircleFriend(mContext, "", "", "", null, fileName, 2);
                break;
            case R.id.ll_share:
                // Tapping ll_share shows the share panel; a click on rl_share_layout or any share
                // callback hides it again.
                ll_share_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_share_layout:
                ll_share_layout.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
      // Every share outcome (complete, error or cancel) just closes the share panel.
      if(ll_share_layout!=null)
          ll_share_layout.setVisibility(View.GONE);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if(ll_share_layout!=null)
            ll_share_layout.setVisibility(View.GONE);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if(ll_share_layout!=null)
            ll_share_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The share callback is cleared first so that no result reaches a destroyed activity. The
        // share bitmap is then recycled and the temporary share file deleted, while the image at
        // saveFileName is kept.
        J_ShareUtil.get().setShareCallBack(null);
        if (shareBitmap != null && !shareBitmap.isRecycled()) shareBitmap.recycle();
        if (FileUtils.isExist(fileName)) {
            File file = new File(fileName);
            FileUtils.deleteQuietly(file);
        }
        super.onDestroy();
    }
}
