/*
 * Shows the signed-in user's invite card and lets them share a snapshot of it. The card has a
 * blurred avatar background, the avatar, the name, a level line and a QR code. onCreate reads the
 * MyOilBean extra and wires the views through initView. It then fixes one JPEG path under the
 * app's images directory and starts a background thread that builds the QR payload and posts the
 * bitmap to both QR views. Both share buttons render rl_share to a bitmap only once, write it to
 * that path if no file exists there yet, and pass the path to J_ShareUtil.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.dao.OneBuyStoneAndLvDao;
import com.belroria.roadleader.utils.BitmapUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.EncodingUtils;
import com.belroria.roadleader.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class PullNewActivity extends BaseActivity {

    private ImageView iv_background;
    private SimpleDraweeView sdv_header;
    private TextView tv_grade;
    private TextView tv_desc;
    private ImageView  sdv_qr_code;
    private TextView tv_share_wechat;
    private TextView tv_share_friend_circle;

    private SimpleDraweeView sdv_header_share;
    private TextView tv_name_share;
    private TextView tv_name;
    private TextView tv_grade_share;
    private TextView tv_desc_share;
    private ImageView sdv_qr_code_share;
    private Context context;
    private RelativeLayout rl_share;
    /**
     * Snapshot of rl_share, built on the first share tap and rebuilt only if it is null or has
     * been recycled, so both buttons reuse one render.
     */
    private Bitmap shareBitmap;
    /**
     * Level data passed in under the "data" extra; read only when the DAO holds level 0 with a
     * null level name.
     */
    private MyOilBean myOilBean;
  private String root;
    /**
     * One path for the activity's lifetime, so both share buttons write and send the same file.
     */
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar lets content draw beneath it, which is why initView moves the
        // back button down by the status bar height.
        StatusBarCompat.setTranslucent(getWindow(),true);
        context=this;
        setContentView(R.layout.activity_pull_new);
        myOilBean = (MyOilBean) getIntent().getSerializableExtra("data");
        // Must run after myOilBean is read, because initView formats its level and honour when the
        // DAO holds no level.
        initView();
        root = FileUtils.getSDcardRoot() + "/" + RoadApplication.app_identity + "/"
                + "images";
        // 目录文件
        File dir = new File(root);
        // mkdirs also creates missing parent directories; its result is not checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }
         // A millisecond timestamp names the file, so each opening of this screen gets a new file
         // rather than reusing one from an earlier visit.
         fileName = root + "/" + System.currentTimeMillis() + ".jpg";
     new Thread(){
         @Override
         public void run() {
             final StringBuilder stringBuilder=new StringBuilder();
             stringBuilder.append("http://qrcode.example:804?" + "userid=");
             // Same branch test as the level text in initView, so the level encoded in the QR code
             // matches the level shown on screen: DAO level 0 with a null name falls back to
             // myOilBean.
             if (OneBuyStoneAndLvDao.getGradeLv()==0&&OneBuyStoneAndLvDao.getNameLv()==null) {
                 stringBuilder.append(RoadApplication.getInstance().mUser.getJ_Usr().getId());
                 stringBuilder.append("&head=");
                 stringBuilder.append(RoadApplication.getInstance().mUser.getJ_Usr().getHead_img());
                 stringBuilder.append("&nick=");
                 stringBuilder.append(RoadApplication.getInstance().mUser.getJ_Usr().getName());
                 stringBuilder.append("&lv=");
                 stringBuilder.append(String.valueOf(myOilBean.getLevel()));
                 stringBuilder.append("&lvname=");
                 stringBuilder.append(myOilBean.getHonour());
             }else{
                 stringBuilder.append(RoadApplication.getInstance().mUser.getJ_Usr().getId());
                 stringBuilder.append("&head=");
                 stringBuilder.append(RoadApplication.getInstance().mUser.getJ_Usr().getHead_img());
                 stringBuilder.append("&nick=");
                 stringBuilder.append(RoadApplication.getInstance().mUser.getJ_Usr().getName());
                 stringBuilder.append("&lv=");
                 stringBuilder.append(String.valueOf(OneBuyStoneAndLvDao.getGradeLv()));
                 stringBuilder.append("&lvname=");
                 stringBuilder.append(OneBuyStoneAndLvDao.getNameLv());
             }
             // Width and height are both 140dp converted to pixels, giving a square code; the
             // launcher icon bitmap is passed as the fourth argument.
             final Bitmap bitmap = EncodingUtils.createQRCode(stringBuilder.toString(),
                     DensityUtil.dip2px(context, 140), DensityUtil.dip2px(context, 140),
                     BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
             // Android views may only be touched on the UI thread, so the finished bitmap is
             // handed over there before it is set on both the visible and the share-layout views.
             PullNewActivity.this.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     sdv_qr_code_share.setImageBitmap(bitmap);
                     sdv_qr_code.setImageBitmap(bitmap);
                 }
             });
         }
     }.start();




    }
    private void initView() {
        RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        int statusBarHeight = DeviceUtil.getStatusBarHeight(this);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        // Copies tv_back's current layout params and sets new margins: 10dp left and 20dp plus the
        // status bar height on top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tv_back.getLayoutParams());
        params.setMargins(DensityUtil.dip2px(this,10), DensityUtil.dip2px(this,20)+statusBarHeight, 0, 0);
        tv_back.setLayoutParams(params);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_background = (ImageView) findViewById(R.id.iv_background);
        sdv_header = (SimpleDraweeView) findViewById(R.id.sdv_header);
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        sdv_qr_code = (ImageView) findViewById(R.id.sdv_qr_code);
        tv_share_wechat = (TextView) findViewById(R.id.tv_share_wechat);
        tv_share_friend_circle = (TextView) findViewById(R.id.tv_share_friend_circle);
        sdv_header_share = (SimpleDraweeView) findViewById(R.id.sdv_header_share);
        tv_name_share = (TextView) findViewById(R.id.tv_name_share);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_grade_share = (TextView) findViewById(R.id.tv_grade_share);
        tv_desc_share = (TextView) findViewById(R.id.tv_desc_share);
        sdv_qr_code_share = (ImageView) findViewById(R.id.sdv_qr_code_share);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        // Loads the avatar URL with a blur of radius 25 and a centre crop, so the background fills
        // the view.
        Glide.with(PullNewActivity.this)
                .load(RoadApplication.getInstance().mUser.getJ_Usr()
                        .getHead_img())
                .bitmapTransform(new BlurTransformation(PullNewActivity.this,25),
                        new CenterCrop(PullNewActivity.this)).into(iv_background);
        sdv_header.setImageURI(RoadApplication.getInstance().mUser.getJ_Usr()
                .getHead_img());
        sdv_header_share.setImageURI(RoadApplication.getInstance().mUser.getJ_Usr()
                .getHead_img());
        tv_name_share.setText(RoadApplication.getInstance().mUser.getJ_Usr().getName());
        tv_name.setText(RoadApplication.getInstance().mUser.getJ_Usr().getName());
        tv_share_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar is set again just before rendering so the snapshot includes it, then
                // rl_share is drawn into a bitmap with all four extra arguments at 0.
                if (shareBitmap==null||shareBitmap.isRecycled()){
                    sdv_header_share.setImageURI(RoadApplication.getInstance().mUser.getJ_Usr()
                            .getHead_img());
                    shareBitmap =
                            BitmapUtil.createBitmapFromView(rl_share, 0, 0, 0, 0);
                }
                // The file is written at most once per activity instance, and later taps send the
                // existing file. A FileNotFoundException is only printed, and the share call below
                // still runs with the same path.
                if(!FileUtils.isExist(fileName)){
                    try {
                        BitmapUtil.storeImage(shareBitmap, fileName);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                J_ShareUtil.get().share_WxFriend(PullNewActivity.this,"","","",null,fileName,2);
            }
        });
        tv_share_friend_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the other share button, over the same bitmap and file, so
                // whichever button is tapped first creates them.
                if (shareBitmap==null||shareBitmap.isRecycled()){
                    sdv_header_share.setImageURI(RoadApplication.getInstance().mUser.getJ_Usr()
                            .getHead_img());
                    shareBitmap =
                            BitmapUtil.createBitmapFromView(rl_share, 0, 0, 0, 0);
                }
                if(!FileUtils.isExist(fileName)){
                    try {
                        BitmapUtil.storeImage(shareBitmap, fileName);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                J_ShareUtil.get().share_CircleFriend(PullNewActivity.this,"","","",null,fileName,2);
            }
        });
        // Example: level 3 with a honour name produces "等级LV3:" followed by that name. The same
        // text goes to the visible card and to the share layout.
        if (OneBuyStoneAndLvDao.getGradeLv()==0&&OneBuyStoneAndLvDao.getNameLv()==null) {//在线获取到的
          tv_grade.setText(String.format("等级LV%1$d:%2$s",myOilBean.getLevel(),myOilBean.getHonour()));
          tv_grade_share.setText(String.format("等级LV%1$d:%2$s",myOilBean.getLevel(),myOilBean.getHonour()));
        }else{//数据库里面取的数据
            tv_grade.setText(String.format("等级LV%1$d:%2$s",OneBuyStoneAndLvDao.getGradeLv(),OneBuyStoneAndLvDao.getNameLv()));
            tv_grade_share.setText(String.format("等级LV%1$d:%2$s",OneBuyStoneAndLvDao.getGradeLv(),OneBuyStoneAndLvDao.getNameLv()));
        }
    }

}
