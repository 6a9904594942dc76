/*
 * Bottom dialog that shows one participant's result record. The constructor sizes it to full width
 * and half the display height and makes it non-cancelable, then initView caches the text views.
 * Either setData overload writes the same six fields, one from an AnswerResult and the other from
 * a OneBuyAchievementsEntity. The dismiss button is the only way out, and it also finishes the
 * host activity when that host is OneBuyClanCompetitionActivity.
 */
package com.belroria.roadleader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.OneBuyClanCompetitionActivity;
import com.belroria.roadleader.bean.AnswerResult;
import com.belroria.roadleader.entity.OneBuyAchievementsEntity;
import com.belroria.roadleader.utils.DeviceUtil;

/**
 * 蚂蚁摊牌界面dialog
 */

public class OneBuyAchievementsDialog extends AppCompatDialog implements View.OnClickListener {
    private TextView tv_bg;
    private Context mContext;
    private TextView tv_coins;
    private TextView tv_id;
    private TextView tv_ip;
    private TextView tv_time;
    private TextView tv_period;
    private TextView tv_ach;

    @SuppressLint("WrongViewCast")
    public OneBuyAchievementsDialog(@NonNull Context context) {
        super(context, R.style.dialog_no_title);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_one_buy_achievements, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The division truncates; a 1920-pixel display height gives 960.
        lp.height = DeviceUtil.getDisplayHeight(context) * 1 / 2;
        dialogWindow.setAttributes(lp);
        // These two calls override the setCanceledOnTouchOutside(true) above, so neither the back
        // key nor a tap outside closes the dialog, and tv_dialog_dismiss is the only exit.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    public void initView() {
        findViewById(R.id.tv_dialog_dismiss).setOnClickListener(this);
        tv_bg = (TextView) findViewById(R.id.tv_bg);
        // A new OneBuyViewNumberBg, built from a fixed label, becomes tv_bg's background each time
        // the dialog is created.
        tv_bg.setBackground(new OneBuyViewNumberBg("蚂蚁攒油"));
        tv_coins = (TextView) findViewById(R.id.tv_coins);
        tv_period = (TextView) findViewById(R.id.tv_period);
        tv_ip = (TextView) findViewById(R.id.tv_ip);
        tv_time = (TextView) findViewById(R.id.tv_time);

        tv_ach = (TextView) findViewById(R.id.tv_ach);
        tv_id = (TextView) findViewById(R.id.tv_id);
    }

    /**
     * Both overloads format the same way; for example, an np of 12 shows as 12期 and a sec of 35 as
     * 闯关成绩：35秒. A null argument throws NullPointerException at the first getter.
     */
    public void setData(AnswerResult result) {
        tv_coins.setText(result.getName());
        tv_period.setText(result.getNp() + "期");
        tv_ip.setText(result.getNickname() + "（" + result.getNick() + "）");
        tv_time.setText("参与时间（" + result.getTime() + "）");
        tv_id.setText("唯一标识码：" + result.getUc());
        tv_ach.setText("闯关成绩：" + result.getSec() + "秒");
    }

    public void setData(OneBuyAchievementsEntity entity) {
        tv_coins.setText(entity.getName());
        tv_period.setText(entity.getNp() + "期");
        tv_ip.setText(entity.getNickname() + "（" + entity.getNick() + "）");
        tv_time.setText("参与时间（" + entity.getTime() + "）");
        tv_id.setText("唯一标识码：" + entity.getUc());
        tv_ach.setText("闯关成绩：" + entity.getSec() + "秒");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_dismiss:
                dismiss();
                // Dismissing and then finishing a hosting OneBuyClanCompetitionActivity closes
                // both the result and that screen with one tap; with any other host, only the
                // dialog closes.
                if (mContext instanceof OneBuyClanCompetitionActivity) {
                    ((OneBuyClanCompetitionActivity) mContext).finish();
                }
                break;
            default:
                break;
        }
    }
}
