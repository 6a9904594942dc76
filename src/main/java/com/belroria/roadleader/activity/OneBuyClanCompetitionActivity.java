/*
 * Runs a timed quiz whose questions come from OneBuyStoneAndLvDao, one question per page of a
 * pager. A 3-second intro countdown comes first, then an answer countdown of entity.getSec()
 * seconds. Choices arrive as EventBus events, and each one is checked locally against a hash of
 * question id, letter and entity timestamp. Each choice is also appended to a bracketed, quoted
 * answer list. A wrong answer or an expired timer shows the failure dialog. A correct last answer
 * submits the answers, elapsed time and an MD5 signature through GetOneBuyAnswerSubmissionNet,
 * whose result events open the success or failure dialog.
 */
package com.belroria.roadleader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.sd.util.J_Base64;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.OneBuyTestViewPagerAdapter;
import com.belroria.roadleader.bean.AnswerResult;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.OneBuyStoneAndLvDao;
import com.belroria.roadleader.entity.OneBuyAnswerQuestionsEntity;
import com.belroria.roadleader.net.GetOneBuyAnswerSubmissionNet;
import com.belroria.roadleader.net.GetOneBuyListOfCompetingNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.MD5Util;
import com.belroria.roadleader.view.CustomViewPager;
import com.belroria.roadleader.view.LoadDialog;
import com.belroria.roadleader.view.OneBuyAchievementsDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuyClanCompetitionActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = OneBuyClanCompetitionActivity.class.getSimpleName();
    /**
     * 答题进度
     */
    private ProgressBar seekBar;
    /**
     * 题目总数
     */
    private TextView tv_total_num;
    /**
     * 当前领取的题
     */
    private TextView tv_curr_num;
    /**
     * 规则说明
     */
    private TextView tv_gz, tv_cdt_gz;
    /**
     * 答题倒计时（秒）
     */
    private TextView tv_sdv_num;
    /**
     * Shows the whole seconds left in the 3-second intro countdown, inside the ll_dialog overlay.
     */
    private TextView tv_cdt_num;
    private CustomViewPager vp;
    /**
     * Overlay made visible when the intro countdown starts and hidden when it finishes.
     */
    private View ll_dialog;
    private LoadDialog loadDialog;
    /**
     * Holds whichever result dialog was shown last, failure as well as success; the answer timer's
     * onTick checks it to stop itself.
     */
    private AppCompatDialog mSuccessDialog;
    private AppCompatDialog mFailureDialog;
    /**
     * cdtSecond is the intro timer and cdtFirst the answer timer; each is created at most once per
     * instance.
     */
    private CountDownTimer cdtSecond;
    private CountDownTimer cdtFirst;

    /**
     * Posts the delayed timer starts on the main thread; onDestroy removes all its callbacks so no
     * timer starts after the screen is gone.
     */
    Handler mHandler = new Handler();
    private Context context;
    private List<OneBuyAnswerQuestionsEntity.OneBuyAnswerQuestions> list;
    private OneBuyAnswerQuestionsEntity entity;
    /**
     * Set when the intro ends; elapsed answer time is now minus this, divided by 1000 for seconds.
     */
    private long startTime;
    /**
     * Read from the "aid" intent extra and passed to both network requests.
     */
    private String aid;

    /**
     * Maps a chosen option index to its letter, e.g. 0 to "A" and 2 to "C"; an index of 9 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] ANWS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I"};
    /**
     * Static, so it is shared by every instance; it records visited page indexes, is seeded with 0
     * here, and is cleared on page 0 and in onDestroy.
     */
    public static List<Integer> skpList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_clan_competition);
        // Registration is paired with the unregister in onDestroy; onDateCallback is only
        // delivered while registered.
        EventBus.getDefault().register(this);
        context = this;
        skpList.add(0);
        initView();

        loadDialog = new LoadDialog(this);
        loadDialog.setCanceledOnTouchOutside(false);
        if (loadDialog != null && !loadDialog.isShowing()) {
            loadDialog.show();
        }
        aid = getIntent().getStringExtra("aid");
        // entity and list must be set before initData, which reads getNum, getSec and the list; a
        // null entity throws here.
        entity = OneBuyStoneAndLvDao.getQuestionsEntity();
        list = entity.getList();
        initData();
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_sdv_num = (TextView) findViewById(R.id.tv_sdv_num);
        tv_curr_num = (TextView) findViewById(R.id.tv_curr_num);
        tv_total_num = (TextView) findViewById(R.id.tv_total_num);
        seekBar = (ProgressBar) findViewById(R.id.progress);
        vp = (CustomViewPager) findViewById(R.id.view_pager);
        ll_dialog = findViewById(R.id.ll_dialog);
        tv_cdt_num = (TextView) findViewById(R.id.tv_cdt_num);
        tv_gz = (TextView) findViewById(R.id.tv_gz);
        tv_cdt_gz = (TextView) findViewById(R.id.tv_cdt_gz);
        findViewById(R.id.rl_countdown_bg).setOnClickListener(this);

    }

    @SuppressLint("DefaultLocale")
    public void initData() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        // Only the intro timer is started from here, 100 ms later; anwserCountDown just builds the
        // answer timer, which the intro's onFinish starts.
        perCountDown();
        anwserCountDown();
        tv_curr_num.setText("1");
        // Progress max is the question count, and page selection sets progress to position + 1, so
        // with 5 questions page index 2 shows 3 of 5.
        seekBar.setMax(entity.getNum());
        tv_total_num.setText(String.format("/ %d", entity.getNum()));
        tv_gz.setText(String.format("*规则：%d秒内%d题全部回答正确即闯关成功！", entity.getSec(), entity.getNum()));
        tv_cdt_gz.setText(String.format("规则：%d秒内%d题全部回答正确即闯关成功！", entity.getSec(), entity.getNum()));

        vp.setScanScroll(false);

        OneBuyTestViewPagerAdapter bpa = new OneBuyTestViewPagerAdapter(vp, getSupportFragmentManager());
        bpa.setData(list);
        vp.setAdapter(bpa);
        // Past this first page, the shown code changes pages only through setCurrentItem after a
        // correct answer.
        vp.setCurrentItem(0);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.d(TAG, "position: " + position);
                // Selecting page 0 resets the visited list before 0 is added back.
                if (position == 0) {
                    skpList.clear();
                }
                if (!skpList.contains(position)) {
                    skpList.add(position);
                }
                tv_curr_num.setText("" + (position + 1));
                seekBar.setProgress(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


    private void anwserCountDown() {
        if (cdtFirst == null) {
            // Duration is getSec() seconds in milliseconds with 1-second ticks, e.g. 30 gives
            // 30000 ms.
            cdtFirst = new CountDownTimer(entity.getSec() * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Once a result dialog is showing, the timer cancels itself on the next tick
                    // instead of updating the label.
                    if (!(mSuccessDialog != null && mSuccessDialog.isShowing())) {
                        if (!isFinishing()) {
                            // Integer division truncates, so 29999 ms left shows 29.
                            tv_sdv_num.setText("" + millisUntilFinished / 1000);
                        }
                    } else {
                        cancel();
                    }

                }

                @Override
                public void onFinish() {
                    tv_sdv_num.setText("0");
                    // A timeout counts as failure and sends no submission.
                    showFailDialog();
                }
            };

        }

    }

    private void perCountDown() {
        if (cdtSecond == null) {
            cdtSecond = new CountDownTimer(3 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isFinishing()) {
                        tv_cdt_num.setText("" + millisUntilFinished / 1000);
                    }
                }

                @Override
                public void onFinish() {
                    // The answer timer starts 1 second after the overlay hides, but startTime is
                    // taken now, so the measured time includes that second.
                    cdtSecond.cancel();
                    ll_dialog.setVisibility(View.GONE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cdtFirst.start();
                        }
                    }, 1000);
                    startTime = DateUtil.getNowTime();
                }
            };

            // The overlay and intro timer appear 100 ms after initData runs.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cdtSecond.start();
                    ll_dialog.setVisibility(View.VISIBLE);
                }
            }, 100);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                // onBackPressed is empty, so these views and the dialogs' close buttons are the
                // ways out.
                finish();
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateCallback(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            // 提交成功
            case 10339:
                showSuccessDialog(baseEvent.getPosition(), (AnswerResult) baseEvent.getObject());
                break;
            // 提交失败
            case 10340:
                // No break here, so this case continues into the next one and also dismisses the
                // loading dialog.
                showFailDialog();
            // 请求结束
            case 10341:
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                break;
            // 选择了答案
            case 10343:
                OneBuyAnswerQuestionsEntity.OneBuyAnswerQuestions answerBean = (OneBuyAnswerQuestionsEntity
                        .OneBuyAnswerQuestions) baseEvent.getObject();
                // Here the event position is the chosen option index, not a page index.
                int position = baseEvent.getPosition();
                String ans = ANWS[position];

                // E.g. question id 7, option index 1 and timestamp 1234 give
                // "[ID:7][VAL:B][TS:1234]".
                String target = "[ID:" + answerBean.getId() + "][VAL:" + ans + "][TS:" + entity.getTs() + "]";

                // ansBuilder starts as [" and each entry is id|letter|time followed by a closing
                // quote, with ," before every entry after the first page and ] after the last
                // page. Two answers thus give ["7|B|t1","9|A|t2"].
                if (vp.getCurrentItem() != 0) {
                    ansBuilder.append(",");
                    ansBuilder.append("\"");
                }
                ansBuilder.append(answerBean.getId()).append("|").append(ANWS[position]).append("|")
                        .append(DateUtil.getNowTime()).append("\"");
                if (vp.getCurrentItem() == list.size() - 1) {
                    ansBuilder.append("]");
                }

                Log.d(TAG, "onDateCallback: " + target);
                // The choice is correct only when the last 8 characters of the uppercase MD5 hex
                // of target equal getAns().
                String encode = MD5Util.getMD5String(target).toUpperCase();
                Log.d(TAG, "onDateCallback: " + encode);
                encode = encode.substring(encode.length() - 8);
                Log.d(TAG, "onDateCallback: " + encode);
                if (answerBean.getAns().equals(encode)) {
                    int next_position = vp.getCurrentItem() + 1;
                    if (next_position < list.size()) {
                        vp.setCurrentItem(next_position);
                    } else {
                        // Elapsed milliseconds over 1000 with three decimals, e.g. 12345 ms gives
                        // "12.345".
                        ansTime = df.format((float) ((DateUtil.getNowTime() - startTime)) / 1000);
                        // Builds 'Sid:<sid>','Ans<answers>','Sec:<time>','Succ:1' and sends its
                        // MD5 as the signature.
                        signBuilder.append("'Sid:").append(entity.getSid()).append("','").append("Ans").append
                                (ansBuilder.toString())
                                .append("','").append("Sec:").append(ansTime).append("','Succ:").append(1).append
                                ("'");
                        // Stops the answer timer first, so its onFinish cannot show failure while
                        // the submission result is pending.
                        cdtFirst.cancel();
                        // Success flag "1" with the answer list Base64-encoded; the result comes
                        // back as a success or failure event.
                        new GetOneBuyAnswerSubmissionNet(RoadApplication.getInstance().mUser.getUid(), String
                                .valueOf(entity.getSid()), J_Base64.encode(ansBuilder.toString().getBytes()),
                                ansTime, "1", MD5Util.getMD5String(signBuilder.toString()), aid).execute(true);
                    }
                } else {
                    // A wrong answer submits flag "0" with the unencoded answer list and an empty
                    // signature, then shows failure at once.
                    new GetOneBuyAnswerSubmissionNet(RoadApplication.getInstance().mUser.getUid(), String
                            .valueOf(entity.getSid()), ansBuilder.toString(), ansTime, "0", "", aid)
                            .execute(true);
                    showFailDialog();
                }
                break;
        }
    }


    /**
     * Stored in mSuccessDialog too, so the answer timer's tick check also stops it; the dialog
     * cannot be cancelled, and closing it finishes the screen.
     */
    private void showFailDialog() {
        mSuccessDialog = new AppCompatDialog(this);
        mSuccessDialog.setContentView(R.layout.layout_dialog_one_buy_failure);
        mSuccessDialog.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSuccessDialog.dismiss();
                finish();
            }
        });
        mSuccessDialog.setCancelable(false);
        mSuccessDialog.setCanceledOnTouchOutside(false);
        cdtFirst.cancel();
        mSuccessDialog.show();
    }


    /**
     * ranking comes from the event position; the seconds shown come from the server result, not
     * from startTime.
     */
    private void showSuccessDialog(int ranking, final AnswerResult result) {
        mSuccessDialog = new AppCompatDialog(this);
        mSuccessDialog.setContentView(R.layout.layout_dialog_one_buy_success);
        mSuccessDialog.setCancelable(false);
        mSuccessDialog.setCanceledOnTouchOutside(false);
        cdtFirst.cancel();
        long l = DateUtil.getNowTime() - startTime;
        ((TextView) mSuccessDialog.findViewById(R.id.tv_dialog_second)).setText(String.format("%s秒", String
                .valueOf(result.getSec())));
        ((TextView) mSuccessDialog.findViewById(R.id.tv_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSuccessDialog.dismiss();
                // The details button swaps the result dialog for the achievements dialog fed with
                // the same result.
                OneBuyAchievementsDialog dialog = new OneBuyAchievementsDialog(OneBuyClanCompetitionActivity.this);
                dialog.setData(result);
                dialog.show();
            }
        });
        mSuccessDialog.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSuccessDialog.dismiss();
                finish();
            }
        });
        TextView tv = (TextView) mSuccessDialog.findViewById(R.id.tv_dialog_ranking);
        tv.setText(String.valueOf(ranking));
        mSuccessDialog.show();
    }

    /**
     * 答题用时，保留三位小数
     */
    private String ansTime;

    /**
     * Never reset, so it holds one quiz run per instance.
     */
    private StringBuilder ansBuilder = new StringBuilder("[\"");
    private StringBuilder signBuilder = new StringBuilder();
    DecimalFormat df = new DecimalFormat("0.000");

    /**
     * Empty on purpose of the shown flow: the system back key cannot leave the quiz.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Sent on every destroy, whichever way the screen ended.
        new GetOneBuyListOfCompetingNet(RoadApplication.getInstance().mUser.getUid(), aid).execute(true);
        if (cdtFirst != null) {
            cdtFirst.cancel();
        }
        if (cdtSecond != null) {
            cdtSecond.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Clears the static list after super.onDestroy so the next instance starts from its own
        // seed.
        skpList.clear();
    }
}
