/*
 * Shows a bottom sheet where the user picks how many times to take part, up to a remaining count.
 * The user either steps the count with add and minus or taps one of five preset options. The
 * caller fills it with setData, which resets the current count and stores the remaining count in
 * per. Every tap then goes through onClick, which first forwards the view to the optional listener
 * and then updates the count. clickChangeState is the one place that writes the count, copies it
 * into both number labels and posi, and recolors the presets so at most one is highlighted. The
 * listener is the only way a confirm tap reaches the caller.
 */
package com.belroria.roadleader.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.ToastUtils;

public class OneBuyAntDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView tv_dialog_title, tv_dialog_surplus, tv_dialog_number, tv_dialog_stone_num;
    private TextView tv_dialog_confirm;
    private TextView tv_dialog_ten, tv_dialog_twenty, tv_dialog_fifty, tv_dialog_one_hundred, tv_dialog_soha;
    private ImageView iv_dialog_ten, iv_dialog_twenty, iv_dialog_fifty, iv_dialog_one_hundred, iv_dialog_soha;
    private RelativeLayout rl_dialog_ten, rl_dialog_twenty, rl_dialog_fifty, rl_dialog_one_hundred, rl_dialog_soha;

    /**
     * Optional callback that receives every clicked view before the dialog reacts to it. It is
     * public, so it can also be assigned directly instead of through the setter.
     */
    public OnAntDialogClickListener mOnAntDialogClickListener;

    /**
     * num is the count currently chosen and shown in the labels. per is the remaining count passed
     * to setData, and it is the upper bound for add and for the presets.
     */
    private int num, per;

    /**
     * Holds the same value as num after each clickChangeState call, so getPosi returns the chosen
     * count rather than a preset index.
     */
    private int posi;

    @SuppressLint("WrongViewCast")
    public OneBuyAntDialog(@NonNull Context context) {
        super(context, R.style.dialog_no_title);
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_dialog_one_buy_detail, null);
        setContentView(view);
        // Touching outside cancels the dialog, but num and per keep their values on this object
        // until the next setData.
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.BOTTOM); // 设置对话框位置,上,下,左
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        // Multiplies before dividing so integer division loses less; a display 1920 px high gives
        // 1920 * 3 / 5 = 1152 px.
        lp.height = DeviceUtil.getDisplayHeight(context) * 3 / 5; // 高度
        dialogWindow.setAttributes(lp);
        initView();
    }

    /**
     * Must run after setContentView, because findViewById looks the views up in the inflated
     * layout. It ends by attaching the click handlers, which need these fields to be non-null.
     */
    public void initView() {
        tv_dialog_title = findViewById(R.id.tv_dialog_title);
        tv_dialog_surplus = findViewById(R.id.tv_dialog_surplus);
        tv_dialog_number = findViewById(R.id.tv_dialog_number);
        rl_dialog_ten = findViewById(R.id.rl_dialog_ten);
        tv_dialog_ten = findViewById(R.id.tv_dialog_ten);
        iv_dialog_ten = findViewById(R.id.iv_dialog_ten);
        rl_dialog_twenty = findViewById(R.id.rl_dialog_twenty);
        tv_dialog_twenty = findViewById(R.id.tv_dialog_twenty);
        iv_dialog_twenty = findViewById(R.id.iv_dialog_twenty);
        rl_dialog_fifty = findViewById(R.id.rl_dialog_fifty);
        tv_dialog_fifty = findViewById(R.id.tv_dialog_fifty);
        iv_dialog_fifty = findViewById(R.id.iv_dialog_fifty);
        rl_dialog_one_hundred = findViewById(R.id.rl_dialog_one_hundred);
        tv_dialog_one_hundred = findViewById(R.id.tv_dialog_one_hundred);
        iv_dialog_one_hundred = findViewById(R.id.iv_dialog_one_hundred);
        rl_dialog_soha = findViewById(R.id.rl_dialog_soha);
        tv_dialog_soha = findViewById(R.id.tv_dialog_soha);
        iv_dialog_soha = findViewById(R.id.iv_dialog_soha);
        tv_dialog_stone_num = findViewById(R.id.tv_dialog_stone_num);
        tv_dialog_confirm = findViewById(R.id.tv_dialog_confirm);
        initOnClick();
    }

    public void initOnClick() {
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.rl_dialog_minus).setOnClickListener(this);
        findViewById(R.id.rl_dialog_add).setOnClickListener(this);

        rl_dialog_ten.setOnClickListener(this);
        rl_dialog_twenty.setOnClickListener(this);
        rl_dialog_fifty.setOnClickListener(this);
        rl_dialog_one_hundred.setOnClickListener(this);
        rl_dialog_soha.setOnClickListener(this);
        tv_dialog_confirm.setOnClickListener(this);
    }

    /**
     * Fills the title and the remaining label, then sets the count to position with no preset
     * highlighted. For example, setData(name, 30, 1) shows 30 remaining and a count of 1.
     */
    public void setData(String name, int number, int position) {
        tv_dialog_title.setText(name);
        tv_dialog_surplus.setText("剩余" + number + "人次");
        clickChangeState(-1, position);
        // per is written after clickChangeState, which does not read it. Add, minus and the
        // presets read it later.
        per = number;
    }

    public int getPosi() {
        return posi;
    }

    public void setPosi(int position) {
        this.posi = position;
    }

    public void setOnAntDialogClickListener(OnAntDialogClickListener onAntDialogClickListener) {
        this.mOnAntDialogClickListener = onAntDialogClickListener;
    }

    /**
     * Runs for cancel, minus, add, the five presets and confirm. Confirm has no case below, so
     * only the listener sees it.
     */
    @Override
    public void onClick(View v) {
        // The listener is notified before the dialog's own handling. On cancel it runs before
        // dismiss, and on add it sees the count before the change.
        if (mOnAntDialogClickListener != null) {
            mOnAntDialogClickListener.onClick(v);
        }
        switch (v.getId()) {
            case R.id.tv_dialog_cancel:
                dismiss();
                break;

            case R.id.rl_dialog_add:
                // With nothing remaining, add only shows a toast. The count is still redrawn
                // below, which clears any highlighted preset.
                if (per == 0) {
                    ToastUtils.showStringToast(mContext, "剩余次数不足");
                } else {
                    // Clamps at per: with per 3 and num 3 the count stays 3, and a count above per
                    // is pulled down to per.
                    if (num < per) {
                        num++;
                    } else {
                        num = per;
                    }
                }
                clickChangeState(-1, num);
                break;
            case R.id.rl_dialog_minus:
                // The lower bound is 1, so minus at a count of 0 or 1 sets 1; for example, one tap
                // right after setData with position 0 gives 1. Minus does not check per.
                if (num > 1) {
                    num--;
                } else {
                    num = 1;
                }
                clickChangeState(-1, num);
                break;

            // Each preset checks the remaining count against the amount it sets, here 5, before
            // applying it. A preset larger than per shows a toast and leaves the count and the
            // highlight unchanged.
            case R.id.rl_dialog_ten:  //  5
                if (per >= 5) {
                    clickChangeState(0, 5);
                    // Must come after clickChangeState, which clears the selected state of all
                    // five rows. In the other order, no row would stay selected.
                    v.setSelected(true);
                } else {
                    ToastUtils.showStringToast(mContext, "剩余次数不足");
                }
                break;

            case R.id.rl_dialog_twenty: // 10
                if (per >= 10) {
                    clickChangeState(1, 10);
                    v.setSelected(true);
                } else {
                    ToastUtils.showStringToast(mContext, "剩余次数不足");
                }
                break;

            case R.id.rl_dialog_fifty: // 15
                if (per >= 15) {
                    clickChangeState(2, 15);
                    v.setSelected(true);
                } else {
                    ToastUtils.showStringToast(mContext, "剩余次数不足");
                }
                break;

            case R.id.rl_dialog_one_hundred: // 20
                if (per >= 20) {
                    clickChangeState(3, 20);
                    v.setSelected(true);
                } else {
                    ToastUtils.showStringToast(mContext, "剩余次数不足");
                }
                break;

            // Sets the count to everything remaining (per), so it is the only preset whose amount
            // depends on setData. It needs at least 1 remaining.
            case R.id.rl_dialog_soha: // 全部蚂蚁
                if (per > 0) {
                    clickChangeState(4, per);
                    v.setSelected(true);
                } else {
                    ToastUtils.showStringToast(mContext, "剩余次数不足");
                }
                break;
        }
    }

    /**
     * position picks the preset to highlight: 0 to 4 in the order ten, twenty, fifty, one_hundred,
     * soha, or -1 for none. num becomes the new count. Any other position updates the count and
     * labels but leaves colors and marks as they were.
     */
    public void clickChangeState(int position, int num) {
        // Keeps posi equal to the count shown, whichever caller set it.
        setPosi(num);

        this.num = num;

        tv_dialog_number.setText(num + "");
        tv_dialog_stone_num.setText(num + "");

        // Each branch sets the chosen preset's label to blue_popularize and shows its mark image.
        // It returns the other four labels to gray_99 and hides their marks.
        if (position == -1) {
            tv_dialog_ten.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_twenty.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_fifty.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_one_hundred.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_soha.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            iv_dialog_ten.setVisibility(View.GONE);
            iv_dialog_twenty.setVisibility(View.GONE);
            iv_dialog_fifty.setVisibility(View.GONE);
            iv_dialog_one_hundred.setVisibility(View.GONE);
            iv_dialog_soha.setVisibility(View.GONE);
        } else if (position == 0) {
            tv_dialog_ten.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            tv_dialog_twenty.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_fifty.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_one_hundred.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_soha.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            iv_dialog_ten.setVisibility(View.VISIBLE);
            iv_dialog_twenty.setVisibility(View.GONE);
            iv_dialog_fifty.setVisibility(View.GONE);
            iv_dialog_one_hundred.setVisibility(View.GONE);
            iv_dialog_soha.setVisibility(View.GONE);
        } else if (position == 1) {
            tv_dialog_ten.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_twenty.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            tv_dialog_fifty.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_one_hundred.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_soha.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            iv_dialog_ten.setVisibility(View.GONE);
            iv_dialog_twenty.setVisibility(View.VISIBLE);
            iv_dialog_fifty.setVisibility(View.GONE);
            iv_dialog_one_hundred.setVisibility(View.GONE);
            iv_dialog_soha.setVisibility(View.GONE);
        } else if (position == 2) {
            tv_dialog_ten.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_twenty.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_fifty.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            tv_dialog_one_hundred.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_soha.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            iv_dialog_ten.setVisibility(View.GONE);
            iv_dialog_twenty.setVisibility(View.GONE);
            iv_dialog_fifty.setVisibility(View.VISIBLE);
            iv_dialog_one_hundred.setVisibility(View.GONE);
            iv_dialog_soha.setVisibility(View.GONE);
        } else if (position == 3) {
            tv_dialog_ten.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_twenty.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_fifty.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_one_hundred.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            tv_dialog_soha.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            iv_dialog_ten.setVisibility(View.GONE);
            iv_dialog_twenty.setVisibility(View.GONE);
            iv_dialog_fifty.setVisibility(View.GONE);
            iv_dialog_one_hundred.setVisibility(View.VISIBLE);
            iv_dialog_soha.setVisibility(View.GONE);
        } else if (position == 4) {
            tv_dialog_ten.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_twenty.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_fifty.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_one_hundred.setTextColor(mContext.getResources().getColor(R.color.gray_99));
            tv_dialog_soha.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
            iv_dialog_ten.setVisibility(View.GONE);
            iv_dialog_twenty.setVisibility(View.GONE);
            iv_dialog_fifty.setVisibility(View.GONE);
            iv_dialog_one_hundred.setVisibility(View.GONE);
            iv_dialog_soha.setVisibility(View.VISIBLE);
        }
        // Every call clears the selected state of all rows. onClick then re-selects only the
        // tapped preset, so add, minus and setData leave no row selected.
        rl_dialog_ten.setSelected(false);
        rl_dialog_twenty.setSelected(false);
        rl_dialog_fifty.setSelected(false);
        rl_dialog_one_hundred.setSelected(false);
        rl_dialog_soha.setSelected(false);
    }


    /**
     * Callback that receives the clicked view; callers tell the buttons apart by its id.
     */
    public interface OnAntDialogClickListener {
        void onClick(View v);
    }
}
