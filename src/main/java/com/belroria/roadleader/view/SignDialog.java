/*
 * Shows a seven-slot sign-in sheet at the bottom of the screen, with a button that sends a sign-in
 * request. The constructor inflates the layout, sizes the window and caches every slot view.
 * initData then styles the slots from an OilSignInAndInquiryEntity: its day count and flags decide
 * how many slots look signed, which slot is highlighted as next, and whether the button stays
 * usable. Each slot is a label, an icon and a reward label, and a line view joins it to the next
 * slot. All styling goes through setAlSign and setSign, using the context kept here.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.OilSignInAndInquiryEntity;
import com.belroria.roadleader.net.OilSignInAndInquiryNet;

public class SignDialog extends Dialog {

    /**
     * Kept only to resolve colours in initData, setAlSign and setSign.
     */
    private Context context;
    /**
     * Sign-in button: a click starts the network request, and initData disables it once the entity
     * reports a sign-in.
     */
    private TextView tv_sign;
    private TextView tv_one;
    private TextView tv_two;
    private TextView tv_three;
    private TextView tv_four;
    private TextView tv_five;
    private TextView tv_six;
    private TextView tv_seven;
    /**
     * Reward labels, made visible only by setAlSign, so they appear only on signed slots.
     */
    private TextView tv_get_one;
    private TextView tv_get_two;
    private TextView tv_get_three;
    private TextView tv_get_four;
    private TextView tv_get_five;
    private TextView tv_get_six;
    private TextView tv_get_seven;
    /**
     * Per-day icons, switched to icon_sign_select for signed slots and to icon_sign for the next
     * slot.
     */
    private ImageView iv_one;
    private ImageView iv_two;
    private ImageView iv_three;
    private ImageView iv_four;
    private ImageView iv_five;
    private ImageView iv_six;
    private ImageView iv_seven;
    /**
     * Six connectors between the seven slots: line_one joins slots one and two, and so on up to
     * line_six between slots six and seven.
     */
    private View line_one;
    private View line_two;
    private View line_three;
    private View line_four;
    private View line_five;
    private View line_six;

    public SignDialog(@NonNull Context context) {
        super(context, R.style.dialog_no_title);
        this.context = context;
        // Inflated without a parent, so the width comes from the window attributes set below.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_sign_in, null);
        setContentView(view);
        // A touch outside the sheet closes it.
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        // Pins the window to the bottom edge and stretches it to full width; the attributes object
        // is changed and then written back with setAttributes.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // Dialog.findViewById searches the content view, so these lookups only work after
        // setContentView above.
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        tv_four = (TextView) findViewById(R.id.tv_four);
        tv_five = (TextView) findViewById(R.id.tv_five);
        tv_six = (TextView) findViewById(R.id.tv_six);
        tv_seven = (TextView) findViewById(R.id.tv_seven);
        tv_get_one = (TextView) findViewById(R.id.tv_get_one);
        tv_get_two = (TextView) findViewById(R.id.tv_get_two);
        tv_get_three = (TextView) findViewById(R.id.tv_get_three);
        tv_get_four = (TextView) findViewById(R.id.tv_get_four);
        tv_get_five = (TextView) findViewById(R.id.tv_get_five);
        tv_get_six = (TextView) findViewById(R.id.tv_get_six);
        tv_get_seven = (TextView) findViewById(R.id.tv_get_seven);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);
        iv_four = (ImageView) findViewById(R.id.iv_four);
        iv_five = (ImageView) findViewById(R.id.iv_five);
        iv_six = (ImageView) findViewById(R.id.iv_six);
        iv_seven = (ImageView) findViewById(R.id.iv_seven);
        line_one = findViewById(R.id.line_one);
        line_two = findViewById(R.id.line_two);
        line_three = findViewById(R.id.line_three);
        line_four = findViewById(R.id.line_four);
        line_five = findViewById(R.id.line_five);
        line_six = findViewById(R.id.line_six);
        tv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current user's uid with the value 1 and runs the request with true.
                // Nothing in this dialog restyles after the click, so new state has to arrive
                // through initData.
                new OilSignInAndInquiryNet(RoadApplication.getInstance().mUser.getUid(), 1).execute(true);
            }
        });
    }

    /**
     * Only applies styles and never clears them, so a second call keeps whatever the first call
     * set. Days outside 0 to 7 match no case and leave every slot unchanged, though the button
     * check still runs.
     */
    public void initData(OilSignInAndInquiryEntity entity) {
        // Either flag equal to 1 greys out and disables the button; nothing here enables it again.
        if (entity.getIsSign() == 1 || entity.getIsSuccess() == 1) {
            tv_sign.setEnabled(false);
            tv_sign.setBackgroundResource(R.drawable.round_bg_gray_ea);
        }
        // For N days, the first N slots are marked signed and the N-1 lines between them are
        // coloured. When isSign is 0, the line after slot N and slot N+1 are also highlighted as
        // next. Example: days 3 with isSign 0 gives slots one to three signed, line_one and
        // line_two coloured, then line_three and slot four highlighted. With isSign 1, line_three
        // and slot four keep their inflated look.
        switch (entity.getDays()) {
            // No day signed: slot one is highlighted whatever isSign holds, and no line is
            // coloured.
            case 0:
                setSign(tv_one, iv_one);
                break;
            case 1:
                setAlSign(tv_one, iv_one, tv_get_one);
                if (entity.getIsSign() == 0) {
                    line_one.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                    setSign(tv_two, iv_two);
                }
                break;
            case 2:
                setAlSign(tv_one, iv_one, tv_get_one);
                setAlSign(tv_two, iv_two, tv_get_two);
                line_one.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                if (entity.getIsSign() == 0) {
                    line_two.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                    setSign(tv_three, iv_three);
                }
                break;
            case 3:
                setAlSign(tv_one, iv_one, tv_get_one);
                setAlSign(tv_two, iv_two, tv_get_two);
                setAlSign(tv_three, iv_three, tv_get_three);
                line_one.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_two.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                if (entity.getIsSign() == 0) {
                    line_three.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                    setSign(tv_four, iv_four);
                }
                break;
            case 4:
                setAlSign(tv_one, iv_one, tv_get_one);
                setAlSign(tv_two, iv_two, tv_get_two);
                setAlSign(tv_three, iv_three, tv_get_three);
                setAlSign(tv_four, iv_four, tv_get_four);
                line_one.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_two.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_three.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                if (entity.getIsSign() == 0) {
                    line_four.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                    setSign(tv_five, iv_five);
                }
                break;
            case 5:
                setAlSign(tv_one, iv_one, tv_get_one);
                setAlSign(tv_two, iv_two, tv_get_two);
                setAlSign(tv_three, iv_three, tv_get_three);
                setAlSign(tv_four, iv_four, tv_get_four);
                setAlSign(tv_five, iv_five, tv_get_five);
                line_one.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_two.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_three.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_four.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                if (entity.getIsSign() == 0) {
                    line_five.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                    setSign(tv_six, iv_six);
                }
                break;
            case 6:
                setAlSign(tv_one, iv_one, tv_get_one);
                setAlSign(tv_two, iv_two, tv_get_two);
                setAlSign(tv_three, iv_three, tv_get_three);
                setAlSign(tv_four, iv_four, tv_get_four);
                setAlSign(tv_five, iv_five, tv_get_five);
                setAlSign(tv_six, iv_six, tv_get_six);
                line_one.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_two.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_three.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_four.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_five.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                if (entity.getIsSign() == 0) {
                    line_six.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                    setSign(tv_seven, iv_seven);
                }
                break;
            // All seven signed: every line is coloured and there is no next slot, so isSign is not
            // checked.
            case 7:
                setAlSign(tv_one, iv_one, tv_get_one);
                setAlSign(tv_two, iv_two, tv_get_two);
                setAlSign(tv_three, iv_three, tv_get_three);
                setAlSign(tv_four, iv_four, tv_get_four);
                setAlSign(tv_five, iv_five, tv_get_five);
                setAlSign(tv_six, iv_six, tv_get_six);
                setAlSign(tv_seven, iv_seven, tv_get_seven);
                line_one.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_two.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_three.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_four.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_five.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                line_six.setBackgroundColor(context.getResources().getColor(R.color.org_78));
                break;
        }
    }

    /**
     * Signed look: coloured label, selected icon and the reward label shown.
     */
    private void setAlSign(TextView tv, ImageView iv, TextView tv_get) {
        tv.setTextColor(context.getResources().getColor(R.color.org_78));
        iv.setImageResource(R.drawable.icon_sign_select);
        tv_get.setVisibility(View.VISIBLE);
    }

    /**
     * Next-slot look: coloured label and the plain sign icon, leaving the reward label untouched.
     */
    private void setSign(TextView tv, ImageView iv) {
        tv.setTextColor(context.getResources().getColor(R.color.org_78));
        iv.setImageResource(R.drawable.icon_sign);
    }

}
