/*
 * Runs a timing game for a sport red packet passed in the intent extra "data": it shows the
 * packet's ranking and draw figures with a leaderboard list, and one button starts and stops a
 * stopwatch. Starting creates a java.util.Timer whose task, on a background thread, posts the
 * elapsed milliseconds to a main-thread Handler about once per millisecond. The handler splits
 * that count into digit boxes and, from 5000 ms on, switches the display to a red out-of-time
 * state. stopTimer throws away the timer and task, so each start builds fresh ones.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.GameAdapter;
import com.belroria.roadleader.entity.SportRedPacketEntity;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.view.RedRuleDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 运动红包 游戏                                                              <br>
 */
public class GameRedActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = GameRedActivity.class.getSimpleName();

    private ImageView iv_back;

    private TextView tv_one;
    private TextView tv_two;
    private TextView tv_three;
    private TextView tv_four;
    private TextView tv_five;
    private TextView tv_btn;
    private TextView tv_rule;
    private TextView tv_num;
    private TextView tv_receive_people;
    private TextView tv_sign;
    private TextView tv_out_time;

    private ListView listView;

    private Context mContext;

    /**
     * True while the stopwatch runs; onClick reads it to choose start or stop and flips it
     * afterwards.
     */
    private boolean isStart = false;

    private SportRedPacketEntity sportRedPacketEntity;
    private RedRuleDialog redRuleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setTranslucent(getWindow(),true);

        setContentView(R.layout.activity_sport_red);
        mContext = this;
        // Extra "data" must hold a SportRedPacketEntity, because initData dereferences it with no
        // null check.
        sportRedPacketEntity = (SportRedPacketEntity) getIntent().getSerializableExtra("data");
       // Created once and reused; the rule button only shows it when it is not already showing.
       redRuleDialog = new RedRuleDialog(mContext);
        initView();
        initData();
    }

    private void initView(){

        int mStatusBarHeight = DeviceUtil.getStatusBarHeight(this);

        // The window was made translucent above, so the top bar is padded by the status bar height
        // to keep it from drawing under the status bar.
        findViewById(R.id.rl_top).setPadding(0,mStatusBarHeight,0,0);

        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        tv_four = (TextView) findViewById(R.id.tv_four);
        tv_five = (TextView) findViewById(R.id.tv_five);
        tv_btn = (TextView) findViewById(R.id.tv_btn);
        tv_rule = (TextView) findViewById(R.id.tv_rule);

        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_receive_people = (TextView) findViewById(R.id.tv_receive_people);

        listView = (ListView) findViewById(R.id.list);

        tv_sign = (TextView) findViewById(R.id.tv_sign);
        tv_out_time = (TextView) findViewById(R.id.tv_out_time);

        iv_back.setOnClickListener(this);
        tv_btn.setOnClickListener(this);
        tv_rule.setOnClickListener(this);
    }

    private void initData(){
        // getGamers() is read by position: index 0 fills the prize ranking count, index 1 the
        // number already received and index 2 the count needed for the draw, so it needs at least
        // three entries.
        tv_num.setText("挑战排名：大奖"+ sportRedPacketEntity.getGamers().get(0)+"名");
        tv_receive_people.setText(sportRedPacketEntity.getGamers().get(1)+"人已领取(满"+sportRedPacketEntity.getGamers().get(2)+"人开奖)");

        GameAdapter gameAdapter = new GameAdapter(sportRedPacketEntity.getToplist(),mContext);
        listView.setAdapter(gameAdapter);
    }

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Wall-clock time of the latest start; each tick subtracts it from the current time.
     */
    long start;
    private long num = 0;
    /**
     * Schedule arguments for the timer: the first tick has no delay, then one tick follows each
     * millisecond.
     */
    private int delay = 0;
    private int period = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_btn:

                if(isStart){//暂停
                    stopTimer();
                    tv_btn.setText("开始");
                    isStart = false;
                }else {//开始
                    startTimer();
                    tv_btn.setText("结束");
                    isStart = true;
                    // Restores the blue boxes, the sign colour, the hidden out-of-time label and
                    // the yellow button, undoing the red state a previous run may have left.
                    tv_one.setBackgroundColor(mContext.getResources().getColor(R.color.blue_85));
                    tv_two.setBackgroundColor(mContext.getResources().getColor(R.color.blue_85));
                    tv_three.setBackgroundColor(mContext.getResources().getColor(R.color.blue_85));
                    tv_four.setBackgroundColor(mContext.getResources().getColor(R.color.blue_85));
                    tv_five.setBackgroundColor(mContext.getResources().getColor(R.color.blue_85));

                    tv_sign.setTextColor(mContext.getResources().getColor(R.color.blue_85));
                    tv_out_time.setVisibility(View.GONE);

                    tv_btn.setBackgroundResource(R.drawable.icon_game_bg_yellow);

                }
                break;
            case R.id.tv_rule:
                if (redRuleDialog != null && !redRuleDialog.isShowing()) {
                    redRuleDialog.show();
                    }

                break;
        }
    }


    private void startTimer() {
        start = System.currentTimeMillis();
        num = 0;

        // The null checks only pass on the first start or after stopTimer cleared both fields. A
        // cancelled Timer or TimerTask cannot be scheduled again, because schedule throws
        // IllegalStateException.
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {

                    // Runs on the Timer thread, so it only computes the elapsed time; the views
                    // are changed by the handler on the main thread.
                    num = System.currentTimeMillis() - start;

                    Message msg =Message.obtain();
                    msg.what = 100;
                    // The elapsed time travels in arg1; what = 100 is the only code the handler
                    // acts on.
                    msg.arg1 = (int) num;

                    handler.sendMessage(msg);
                }
            };
        }


        if (timer != null && timerTask != null )
            timer.schedule(timerTask, delay, period);
    }

    private void stopTimer(){

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the ticks first, then drops messages already queued, so no late tick updates the
        // views of a destroyed activity.
        stopTimer();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Built during construction on the main thread, so it binds to the main looper and may touch
     * views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    int curnum = msg.arg1;

                    // Splits the milliseconds into digits: 1234 gives 1, 2, 3, 4. From 10000 on,
                    // one holds every digit above the hundreds, so 12345 gives 12, 3, 4, 5.
                    int one = curnum/1000;

                    int two = (curnum-(one*1000))/100;

                    int third = (curnum-(one*1000)-(two*100))/10;

                    int four = curnum%10;

                    tv_one.setText(one+"");
                    tv_two.setText(two+"");
                    tv_three.setText(third+"");
                    tv_four.setText(four+"");

                    // The timer is not stopped here, so the red state is applied again on every
                    // later tick until the button or onDestroy stops it.
                    if(curnum>=5000){//结束
                            tv_one.setBackgroundColor(mContext.getResources().getColor(R.color.red_f8));
                            tv_two.setBackgroundColor(mContext.getResources().getColor(R.color.red_f8));
                            tv_three.setBackgroundColor(mContext.getResources().getColor(R.color.red_f8));
                            tv_four.setBackgroundColor(mContext.getResources().getColor(R.color.red_f8));
                            tv_five.setBackgroundColor(mContext.getResources().getColor(R.color.red_f8));

                            tv_sign.setTextColor(mContext.getResources().getColor(R.color.label_character));

                            tv_out_time.setVisibility(View.VISIBLE);
                            tv_btn.setBackgroundResource(R.drawable.icon_game_bg_red);
                    }

                    break;
            }
        }
    };

}
