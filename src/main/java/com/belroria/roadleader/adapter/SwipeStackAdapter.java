/*
 * Binds a stack of profile cards in a RecyclerView from a list of SwipeEntity that the caller
 * owns, sizing each card from the screen width and filling in its photo, name, distance, labels,
 * answer counts, date view and car model. A card's position decides how it looks. The top card
 * hides its li_above overlay and reports its attention state to the registered listener, while the
 * second card gets a partly transparent overlay. The chat entry on each card opens
 * FriendChatActivity. Its touch handler sets FriendShipActivity.isChat and reads
 * FriendShipActivity.isSwipe, static flags shared with FriendShipActivity, so a swipe does not
 * also open a chat. removeItem shrinks the same list the caller holds.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.util.J_AssetUtil;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.FriendChatActivity;
import com.belroria.roadleader.activity.FriendShipActivity;
import com.belroria.roadleader.activity.ImageShareActivity;
import com.belroria.roadleader.activity.UserInfoActivity;
import com.belroria.roadleader.entity.SwipeEntity;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.DateView;

import java.util.List;

public class SwipeStackAdapter extends RecyclerView.Adapter<SwipeStackAdapter.SwipeHolder> {
    private final String TAG = SwipeStackAdapter.class.getSimpleName();
    /**
     * Alpha of the li_above overlay on the second card (position 1); cards further down get 1.0
     * and the top card has no overlay.
     */
    private float setAlpha = 0.8f;
    private Context context;

    private List<SwipeEntity> list;
    /**
     * Worked out once in the constructor from the current time, so every card shows the same value
     * for as long as this adapter lives.
     */
    private String monthWeek;
    public SwipeStackAdapter(Context context, List<SwipeEntity> list) {
        this.context = context;
        this.list = list;
        String date = DateUtil.getStringByMills(System.currentTimeMillis());
        monthWeek = DateUtil.getMonthWeek(date);
    }

    /**
     * May be null. It is only called from onBindViewHolder, and only for position 0.
     */
    private SwipeStackAdapterListener favourateStateListener;

    public void setSwipeStackAdapterListener(SwipeStackAdapterListener favourateStateListener) {
        this.favourateStateListener = favourateStateListener;
    }
    public interface SwipeStackAdapterListener{
         void initFavourteState(boolean active);
    }
    /**
     * Removes from the shared list passed in by the caller, so that list shrinks too; an
     * out-of-range position throws before any notify. The cards after it are rebound, as their
     * positions (and so their overlays) have shifted.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyItemRemoved(position);
        // list.size() is read after the removal, so the count covers the cards now at or after
        // position; e.g. removing position 1 of 5 leaves 4 cards and rebinds positions 1 to 3.
        notifyItemRangeChanged(position, list.size() - position);
    }

    /**
     * Reads the shared list directly, so a position outside it throws IndexOutOfBoundsException.
     */
    public SwipeEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public SwipeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's XML layout params are not applied; the
        // explicit LayoutParams set below give the card its size.
        View view = LayoutInflater.from(context).inflate(R.layout.item_swipe_stack, null);
        //根据屏幕的宽度按比例调整CardView的宽高
        WindowManager wm = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Card width is the display width minus 40dp.
        int width = display.getWidth() - DensityUtil.dip2px(context, 40);

        // Height keeps a 49:62 width-to-height ratio, multiplied before the integer division so it
        // truncates only once; e.g. a width of 1000 gives 62000 / 49 = 1265.
        int hight = (width * 62 / 49);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
                hight);

        view.setLayoutParams(lp);


        SwipeHolder holder = new SwipeHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SwipeHolder holder, int position) {
        // Runs on every bind because holders are reused: a holder last shown as the top card has
        // its overlay GONE until setAboveAlpha sets it VISIBLE again.
        holder.setAboveAlpha(position);
        final SwipeEntity swipeEntity = list.get(position);
        // The listener is told the attention state of the top card only, not of each card bound
        // below it.
        if(null!=favourateStateListener && position == 0){
            favourateStateListener.initFavourteState(swipeEntity.getIsAttention()==1);
        }

        List<String> picture = swipeEntity.getPicture();
        // Only the first picture is used. If it contains "|", the URI is the text after the first
        // "|" (e.g. "a|b" gives "b"). A null or empty list sets an empty URI.
        if (picture != null && picture.size() > 0) {
            String s = picture.get(0);
            if (s.contains("|")) {
                String img = s.substring(s.indexOf("|") + 1, s.length());
                holder.iv_bg.setImageURI(img);
            }else {
                holder.iv_bg.setImageURI(s);
            }
        } else {
            holder.iv_bg.setImageURI("");
        }


        holder.tv_day.setText(monthWeek);
        holder.tv_bg.setText(swipeEntity.getSignature());
        holder.iv_head.setImageURI(swipeEntity.getHead());
        holder.tv_name.setText(swipeEntity.getNick());

        // Distances below 0 or above 1000 show the fixed hidden label; 0 to 1000 inclusive show as
        // the number followed by "km".
        if (swipeEntity.getDis() < 0 || swipeEntity.getDis() > 1000) {
            holder.tv_dis.setText("隐藏");
        } else {
            holder.tv_dis.setText(swipeEntity.getDis() + "km");
        }

        // The label is hidden when special is empty and shown with its text otherwise; the sex
        // check below also sets its background.
        if (StringUtils.isEmpty(swipeEntity.getSpecial())) {
            holder.tv_big_label.setVisibility(View.GONE);
        } else {
            holder.tv_big_label.setVisibility(View.VISIBLE);
            holder.tv_big_label.setText(swipeEntity.getSpecial());
        }


        holder.tv_sex_year.setText(swipeEntity.getAge());
        // Without a constellation, the entity is marked incomplete, li_bottom is hidden and the
        // counts go to tv_truth and tv_test. With one, it is marked complete and the counts go to
        // the _al pair instead. Bind therefore changes the entity's complete flag as a side
        // effect.
        if (StringUtils.isEmpty(swipeEntity.getConstellation())) {
            swipeEntity.setComeplate(false);
            holder.tv_constell.setVisibility(View.GONE);

            holder.li_bottom.setVisibility(View.GONE);

            // Each count view is hidden when its count is 0, so a recycled holder never keeps an
            // earlier card's count.
            if (swipeEntity.getNum() == 0) {
                holder.tv_truth.setVisibility(View.GONE);
            } else {
                holder.tv_truth.setVisibility(View.VISIBLE);
                holder.tv_truth.setText(swipeEntity.getAnswerNum());
            }


            if (swipeEntity.getQuizNum() == 0) {
                holder.tv_test.setVisibility(View.GONE);
            } else {
                holder.tv_test.setVisibility(View.VISIBLE);
                holder.tv_test.setText( "趣味测试: "+swipeEntity.getQuizNum());
            }
        } else {
            swipeEntity.setComeplate(true);
            holder.tv_constell.setVisibility(View.VISIBLE);
            holder.tv_constell.setText(swipeEntity.getConstellation());
            holder.li_bottom.setVisibility(View.VISIBLE);

            holder.tv_truth.setVisibility(View.GONE);
            holder.tv_test.setVisibility(View.GONE);
            if (swipeEntity.getNum() == 0) {
                holder.tv_truth_al.setVisibility(View.GONE);
            } else {
                holder.tv_truth_al.setVisibility(View.VISIBLE);
                holder.tv_truth_al.setText(swipeEntity.getAnswerNum());
            }


            if (swipeEntity.getQuizNum() == 0) {
                holder.tv_test_al.setVisibility(View.GONE);
            } else {
                holder.tv_test_al.setVisibility(View.VISIBLE);
                holder.tv_test_al.setText("趣味测试: "+swipeEntity.getQuizNum());
            }
        }
        // Only a sex of exactly "1" gets the man icon and the blue backgrounds; any other value,
        // including an empty or missing one, gets the women styling.
        if (StringUtils.isValid(swipeEntity.getSex()) && swipeEntity.getSex().equals("1")) {
            holder.iv_sex.setImageResource(R.drawable.icon_man);
            holder.li_sex.setBackgroundResource(R.drawable.rounded_blue_light);
            holder.tv_big_label.setBackgroundResource(R.drawable.round_like_bg);
        } else {
            holder.iv_sex.setImageResource(R.drawable.icon_women);
            holder.li_sex.setBackgroundResource(R.drawable.rounded_pink_light);
            holder.tv_big_label.setBackgroundResource(R.drawable.rounded_pink);
        }


        // A fresh DateView is built on each bind. removeAllViews runs first so that a recycled
        // holder does not collect one extra date view per bind.
        View view = DateView.getView(context, 35, 60);
        holder.ll_date.removeAllViews();
        holder.ll_date.addView(view);

        List<SwipeEntity.ModelName> modelNames = swipeEntity.getModelName();
        // Only the first model is shown; its image is loaded from the app's assets by the name in
        // car_img, and both car views are hidden when there is none.
        if (modelNames != null && modelNames.size() > 0) {
            SwipeEntity.ModelName modelName = modelNames.get(0);
            holder.iv_car.setVisibility(View.VISIBLE);
            holder.tv_car.setVisibility(View.VISIBLE);

            holder.tv_car.setText(modelName.getCar_name());
            holder.iv_car.setImageBitmap(J_AssetUtil.get().getImageFromAsset(modelName.getCar_img()));

        } else {
            holder.iv_car.setVisibility(View.GONE);
            holder.tv_car.setVisibility(View.GONE);

        }


        // A new listener is set on each bind, so it captures the entity of the current position
        // rather than of whatever the holder showed before.
        holder.li_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FriendChatActivity.class);
                intent.putExtra("to_user_id", swipeEntity.getUid());
                intent.putExtra("to_user_name", swipeEntity.getNick());
                intent.putExtra("to_user_head_img", swipeEntity.getHead());
                context.startActivity(intent);

            }
        });


        // The lift is consumed, so the click listener does not open the chat a second time.
        // ACTION_CANCEL also opens the chat when it ends a tap (RecyclerViewUtil takes the tap's
        // lift), not when a swipe of the cards takes over the gesture.
        holder.li_right.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                LogUtils.d(TAG, "motionEvent: " + motionEvent.getAction());
                // Set while the entry is touched, so the tap the list takes (RecyclerViewUtil) opens
                // no profile; the gesture's end clears it, so the next tap on a card does.
                FriendShipActivity.isChat = true;
                // isChat was set to true above for every event, including the DOWN that starts the
                // gesture, and is cleared here when the gesture ends either way.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        FriendShipActivity.isChat = false;
                        // isChat is cleared before this check, so a swipe still resets the flag
                        // even though no chat is opened.
                        if (FriendShipActivity.isSwipe) {
                            break;
                        }

                        Intent intent = new Intent(context, FriendChatActivity.class);
                        intent.putExtra("to_user_id", swipeEntity.getUid());
                        intent.putExtra("to_user_name", swipeEntity.getNick());
                        intent.putExtra("to_user_head_img", swipeEntity.getHead());
                        context.startActivity(intent);
                        // After the chat activity is started, AppManager's findFinishActivity is
                        // called for UserInfoActivity and ImageShareActivity.
                        AppManager.getAppManager().findFinishActivity(UserInfoActivity.class);
                        AppManager.getAppManager().findFinishActivity(ImageShareActivity.class);

                        break;
                }

                // Returning false for DOWN, MOVE and CANCEL leaves those events to the view's own
                // touch handling.
                return motionEvent.getAction() == MotionEvent.ACTION_UP;
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a card's id changes when a card before it is removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * An inner, non-static class, so setAboveAlpha can read the adapter's setAlpha field.
     */
    public class SwipeHolder extends RecyclerView.ViewHolder {

        TextView tv_bg, tv_name, tv_dis, tv_big_label, tv_sex_year, tv_constell;
        LinearLayout li_above;
        SimpleDraweeView iv_head;
        SimpleDraweeView iv_bg;
        ImageView iv_sex;

        RelativeLayout rl_friend_info;

        TextView tv_day, tv_truth, tv_test, tv_truth_al, tv_test_al;
        LinearLayout li_bottom, li_sex;
        LinearLayout ll_date;
        ImageView iv_car;
        TextView tv_car;


        LinearLayout li_right;

        public SwipeHolder(View convertView) {
            super(convertView);
            tv_bg = (TextView) convertView.findViewById(R.id.tv_bg);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_dis = (TextView) convertView.findViewById(R.id.tv_dis);
            tv_big_label = (TextView) convertView.findViewById(R.id.tv_big_label);
            tv_sex_year = (TextView) convertView.findViewById(R.id.tv_sex_year);
            tv_constell = (TextView) convertView.findViewById(R.id.tv_constell);
            li_above = (LinearLayout) convertView.findViewById(R.id.li_above);
            iv_head = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            iv_bg = (SimpleDraweeView) convertView.findViewById(R.id.iv_bg);


            iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            rl_friend_info = (RelativeLayout) convertView.findViewById(R.id.rl_friend_info);

            tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            tv_truth = (TextView) convertView.findViewById(R.id.tv_truth);
            tv_test = (TextView) convertView.findViewById(R.id.tv_test);
            tv_truth_al = (TextView) convertView.findViewById(R.id.tv_truth_al);
            tv_test_al = (TextView) convertView.findViewById(R.id.tv_test_al);
            li_bottom = (LinearLayout) convertView.findViewById(R.id.li_bottom);

            li_sex = (LinearLayout) convertView.findViewById(R.id.li_sex);
            ll_date = (LinearLayout) convertView.findViewById(R.id.ll_date);
            iv_car = (ImageView) convertView.findViewById(R.id.iv_car);
            tv_car = (TextView) convertView.findViewById(R.id.tv_car);


            li_right = (LinearLayout) convertView.findViewById(R.id.li_right);

        }

        /**
         * It sets VISIBLE before choosing, so each bind fully decides the overlay state; e.g.
         * position 0 gives GONE, position 1 gives alpha 0.8, position 2 gives alpha 1.0.
         */
        public void setAboveAlpha(int position) {
            li_above.setVisibility(View.VISIBLE);
            if (position == 0) {
                li_above.setVisibility(View.GONE);
            } else if (position == 1) {
                li_above.setAlpha(setAlpha);
            } else {
                li_above.setAlpha(1.0f);
            }

        }
    }


}
