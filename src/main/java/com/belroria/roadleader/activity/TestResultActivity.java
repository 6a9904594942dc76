/*
 * Shows the outcome of a finished test and lets the user rate and share it. onCreate takes the
 * test from TestDetailEntity's static slot, and the analysis and question-to-option map from the
 * intent. initData flattens the answers into a request, fills the header and result content, and
 * wires the rating bar, long-press save and share callback. Replies to the answer and rating
 * requests arrive as EventBus events on the main thread and update the participant count and
 * score. Sharing builds a snapshot bitmap once and reuses it; onDestroy recycles the bitmaps,
 * deletes the temporary share file and unregisters from EventBus and the share helper.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.J_CustomeApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.bean.J_Usr;
import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.SubmitAnswerEntity;
import com.belroria.roadleader.entity.SubmitScoreEntity;
import com.belroria.roadleader.entity.TestDetailEntity;
import com.belroria.roadleader.net.SubmitAnswerNet;
import com.belroria.roadleader.net.SubmitScoreNet;
import com.belroria.roadleader.utils.BitmapUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.ActionSheetDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestResultActivity extends BaseActivity implements View.OnClickListener, J_ShareUtil.ShareCallBack {
    private static final String TAG = "TestResultActivity";
    private TextView title;
    private TextView test_participants;
    private TextView test_score;
    private TextView test_ResultT;
    private SimpleDraweeView test_ResultI;
    private SimpleDraweeView test_small;
    private RatingBar ratingBar;
    private TextView tv_scoreF;
    private TextView tv_scoreS;
    private RelativeLayout rl_score;
    private TextView score_num;
    /**
     * Parallel lists filled in the same loop of onCreate, so index i of q_id and index i of o_id
     * belong to the same answer.
     */
    private List<Integer> q_id = new ArrayList<>();
    private List<Integer> o_id = new ArrayList<>();
    private String userid;
    private RelativeLayout rl_share;
    private SubmitAnswerEntity submitAnswerEntity;
    private SubmitScoreEntity submitScoreEntity;
    /**
     * Raw list holding question and option ids alternately, built in initData and sent with the
     * answer submission.
     */
    private List question = new ArrayList<>();
    private TestDetailEntity testDetailEntity;
    private Context mContext;
    private int mid;
    private HashMap<TestDetailEntity.Question, TestDetailEntity.Option> qoMap;
    private LinearLayout ll_result;
    private Bitmap shareBitmap;
    private Bitmap resultBitmap;
    /**
     * root and fileName name the temporary JPEG used for timeline sharing; the name is fixed once
     * per activity, so the file is written at most once while it exists, and onDestroy removes it.
     */
    private String root;
    private String fileName;
    private ScrollView sv_test;
    private String score;
    private TestDetailEntity.Analysis analysis;


    /**
     * Current user record fetched from J_CustomeApplication under the J_Usr class name; it
     * supplies the header avatar and nickname.
     */
    J_Usr mJUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);
        EventBus.getDefault().register(this);
        mContext = this;
        mJUser = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        // The static slot must be filled before this screen opens; initData reads the title and
        // small picture from it.
        testDetailEntity = TestDetailEntity.getTestDetailEntity();

        mid = getIntent().getIntExtra("mid", 0);
        analysis = (TestDetailEntity.Analysis) getIntent().getSerializableExtra("analysis");

        // The map is read without a null check, so the launching intent must carry "map"; the
        // submitted answers come only from it.
        qoMap = (HashMap<TestDetailEntity.Question, TestDetailEntity.Option>) getIntent().getSerializableExtra("map");
        for (TestDetailEntity.Question question : qoMap.keySet()) {
            TestDetailEntity.Option option = qoMap.get(question);
            o_id.add(option.getO_id());
            q_id.add(question.getQ_id());
        }

        initView();
        initData();

    }


    public void initView() {

        title = (TextView) findViewById(R.id.test_title);
        test_participants = (TextView) findViewById(R.id.test_participants);
        test_score = (TextView) findViewById(R.id.test_score);
        test_ResultT = (TextView) findViewById(R.id.test_ResultT);
        test_ResultI = (SimpleDraweeView) findViewById(R.id.test_ResultI);
        test_small = (SimpleDraweeView) findViewById(R.id.test_small);
        ratingBar = (RatingBar) findViewById(R.id.test_ratingBar);
        tv_scoreF = (TextView) findViewById(R.id.tv_scoreF);
        tv_scoreS = (TextView) findViewById(R.id.tv_scoreS);
        rl_score = (RelativeLayout) findViewById(R.id.rl_score);
        score_num = (TextView) findViewById(R.id.score_num);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_score.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        findViewById(R.id.test_back).setOnClickListener(this);
        findViewById(R.id.test_share).setOnClickListener(this);
        findViewById(R.id.share_friend).setOnClickListener(this);
        findViewById(R.id.share_timeline).setOnClickListener(this);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        sv_test = (ScrollView) findViewById(R.id.sv_test);

    }

    public void initData() {

        userid = RoadApplication.getInstance().mUser.getUid();
        // Interleave question ids with the chosen option ids: q, o, q, o, ...
        for (int i = 0; i < q_id.size(); i++) {
            question.add(q_id.get(i));
            // The inner loop acts only when j equals i, so it appends o_id.get(i); with q_id [3,
            // 7] and o_id [11, 20] the list becomes [3, 11, 7, 20].
            for (int j = 0; j < o_id.size(); j++) {
                if (j == i) {
                    question.add(o_id.get(j));
                }
            }
        }
        // The reply comes back through onDataCallBack, as 42013 with a SubmitAnswerEntity on
        // success.
        new SubmitAnswerNet(userid, mid, question, analysis).execute(true);


        ((SimpleDraweeView) findViewById(R.id.test_headView)).setImageURI(Uri.parse(mJUser.getHead_img()));

        ((TextView) findViewById(R.id.test_nickName)).setText(mJUser.getName());
        title.setText(testDetailEntity.getTitle());
        if (analysis != null) {

            // The size string has the form width×height. Each half is converted from dp to pixels
            // and halved, and if the result is wider than the screen it is shrunk to screen width
            // keeping the ratio; for example, 1200×800 px on a 1080 px screen becomes 1080×720.
            String picSize = analysis.getA_content_pic_size();
            if (StringUtils.isValid(picSize) && picSize.contains("×")) {
                int w = DensityUtil.dip2px(mContext, NumberUtil.parseInt(picSize.substring(0, picSize.indexOf("×")), 0)) / 2;
                int h = DensityUtil.dip2px(mContext, NumberUtil.parseInt(picSize.substring(picSize.indexOf("×") + 1, picSize.length()), 0)) / 2;
                int scaleW = w;
                int scaleH = h;
                if (w > DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(mContext, 0)) {
                    scaleW = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(mContext, 0);
                    scaleH = scaleW * h / w;
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaleW, scaleH);
                test_ResultI.setLayoutParams(layoutParams);

            }

            // With no picture URL, the image view is hidden and the text analysis is shown in its
            // place.
            if (analysis.getA_content_pic() != null) {

                test_ResultI.setImageURI(Uri.parse(analysis.getA_content_pic()));
            } else {
                test_ResultI.setVisibility(View.GONE);
                test_ResultT.setVisibility(View.VISIBLE);
                test_ResultT.setText(analysis.getA_content());
                LogUtils.d(TAG, "initData(): test_ResultT:" + analysis.getA_content());
            }
        }
        test_small.setImageURI(Uri.parse(testDetailEntity.getSmall_pg_code()));
        // A long press renders ll_result to a bitmap at scale 1 and writes it under a new
        // timestamped name each time; unlike the share file, these copies are not deleted on exit,
        // and a write failure only prints the stack trace.
        ll_result.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(TestResultActivity.this.mContext).builder();
                actionSheetDialog.setTitle("保存图片");
                actionSheetDialog.addSheetItem("保存图片到手机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Bitmap bmp = BitmapUtil.createBitmapFromView(ll_result, 1f);
                        //创建图片文件夹
                        String root = FileUtils.getSDcardRoot() + "/" + RoadApplication.app_identity + "/images";
                        File file = new File(root);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String fileName = root + "/" + System.currentTimeMillis() + ".jpg";
                        try {
                            BitmapUtil.storeImage(bmp, fileName);
                            ToastUtils.showStringToast(mContext, "图片已保存至" + root + "中");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                actionSheetDialog.show();
                return true;
            }
        });
        // Created but not started here; a rating starts it, and it hides the score popup 3 seconds
        // later, while the 10 ms ticks do nothing.
        CountDownTimer timer = new CountDownTimer(3000, 10) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                rl_score.setVisibility(View.GONE);

            }
        };
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user changes submit. The rating is rounded, so 3.5 stars sends "4", and
                // setIsIndicator(true) then locks the bar so no further rating can be entered.
                if (fromUser) {
                    score = String.valueOf(Math.round(rating));
                    new SubmitScoreNet(userid, mid, 1, score).execute(true);
                    ratingBar.setIsIndicator(true);
                    rl_score.setVisibility(View.VISIBLE);
                    score_num.setText(score);
                    timer.start();
                }
            }
        });

        J_ShareUtil.get().setShareCallBack(this);

        // Prepares the image directory and the share file name up front; nothing is written until
        // the timeline share is tapped.
        root = FileUtils.getSDcardRoot() + "/" + RoadApplication.app_identity + "/images";
        File file = new File(root);
        if (!file.exists()) {
            file.mkdirs();
        }
        fileName = root + "/" + System.currentTimeMillis() + ".jpg";

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_share:
                rl_share.setVisibility(View.GONE);
                break;
            case R.id.test_back:
                finish();
                break;
            case R.id.test_share:
                rl_share.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_score:
                rl_score.setVisibility(View.GONE);
                break;
            case R.id.share_friend:

                // The snapshot is built once and reused by both share buttons until onDestroy
                // recycles it; the three 15 dp arguments and the 0 are passed straight to
                // BitmapUtil.
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    shareBitmap = BitmapUtil.createBitmapFromView(ll_result, DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, 15), 0);
                }
                if (resultBitmap == null || resultBitmap.isRecycled()) {
                    // A half-size copy of the snapshot serves as the mini-program thumbnail; a
                    // 1000×1600 snapshot gives 500×800.
                    resultBitmap = BitmapUtil.scaleImageTo(shareBitmap, shareBitmap.getWidth() / 2, shareBitmap.getHeight() / 2);
                }
                // Builds the page path from the test's mid and type; mid 12 and type 1 give
                // /pages/detail/detail?mid=12&class=1.
                StringBuilder stringBuilder = new StringBuilder("/pages/detail/detail?mid=");
                stringBuilder.append(testDetailEntity.getMid()).append("&class=").append(testDetailEntity.getType());
                J_ShareUtil.get().share_MiniProgram(this, testDetailEntity.getTitle(), "MINI_PROGRAM_ID_PLACEHOLDER", stringBuilder.toString(), resultBitmap, "");

                break;
            case R.id.share_timeline:
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    shareBitmap = BitmapUtil.createBitmapFromView(ll_result, DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, 15), 0);
                }

                // The file is written only if absent, so repeated timeline shares reuse the first
                // snapshot on disk; if the write fails, the share call still receives the same
                // path.
                if (!FileUtils.isExist(fileName)) {
                    try {
                        BitmapUtil.storeImage(shareBitmap, fileName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                J_ShareUtil.get().share_CircleFriend(mContext, "", "", "", null, fileName, 2);

                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {

            // 42013 carries the SubmitAnswerEntity and 42015 the SubmitScoreEntity, and both
            // refresh the participant count and score; 42014 and 42016 only show a failure toast.
            case 42013:
                submitAnswerEntity = (SubmitAnswerEntity) baseEvent.getObject();
                test_participants.setText(submitAnswerEntity.getPerson_time() + "");
                test_score.setText(submitAnswerEntity.getTruth_score() + "");
                break;
            case 42014:

                ToastUtils.showStringToast(mContext, "获取信息失败");
                break;

            case 42015:
                submitScoreEntity = (SubmitScoreEntity) baseEvent.getObject();
                test_participants.setText(submitScoreEntity.getPerson_time() + "");
                test_score.setText(submitScoreEntity.getTruth_score() + "");
                // After a rating, the popup text changes to a thank-you line followed by the
                // server's result details.
                tv_scoreF.setText("非常感谢您的评分哦～");
                tv_scoreS.setText(submitScoreEntity.getResult_details());
                break;
            case 42016:
                ToastUtils.showStringToast(mContext, "评分、分享失败");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the callback stops the shared J_ShareUtil instance from calling back into this
        // finished activity.
        J_ShareUtil.get().setShareCallBack(null);
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }

        // Removes the temporary timeline-share image; images saved by long press are kept.
        if (FileUtils.isExist(fileName)) {
            File file = new File(fileName);
            FileUtils.deleteQuietly(file);
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * All three share outcomes (complete, error and cancel) simply close the share panel.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (rl_share != null) {
            rl_share.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (rl_share != null) {
            rl_share.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (rl_share != null) {
            rl_share.setVisibility(View.GONE);
        }
    }
}
