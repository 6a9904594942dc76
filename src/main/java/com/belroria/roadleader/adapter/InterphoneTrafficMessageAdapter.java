/*
 * Binds a list of audio messages to chat rows. Each row holds four containers: left or right, each
 * idle or playing. getMessageType picks one by checking whether the sender's id equals the
 * logged-in user's id and whether the message is the one passed to setCurrentPlayingItem. getView
 * reuses the holder stored in the row's tag. setBean hides all four containers, stops both
 * animations, then fills the chosen container and writes the playing state back onto the message.
 * A tap on either bubble is forwarded to the registered listener with the position the row was
 * last bound to.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 对讲交通消息适配器
 */
public class InterphoneTrafficMessageAdapter extends ArrayAdapter<J_AudioMessage> {
    /**
     * Row types returned by getMessageType. "Right" means the sender's id equals the current
     * user's id; "playing" means the message is the one set through setCurrentPlayingItem.
     */
    public static final int MESSAGE_TYPE_LEFT = 1;  //左侧非播放任务
    public static final int MESSAGE_TYPE_LEFT_PLAYING = 2;  //左侧播放任务
    public static final int MESSAGE_TYPE_RIGHT = 3;  //右侧非播放任务
    public static final int MESSAGE_TYPE_RIGHT_PLAYING = 4;  //右侧播放任务
    /**
     * The message drawn as playing, or null when none is. It is found again by getPosition, which
     * searches the list with equals, so it must still be in the list to show as playing.
     */
    private J_AudioMessage mLastPlayingMessage = null;
    /**
     * Both user references are read once when the adapter is built, so a later reassignment of the
     * application's user is not seen here.
     */
    private User        mUser = RoadApplication.getInstance().mUser;
    private J_Usr       mJ_usr = mUser.getJ_Usr();

    public InterphoneTrafficMessageAdapter(@NonNull Context context,  @NonNull List<J_AudioMessage> objects) {
        super(context, R.layout.item_interphone_traffic_message,objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Rows are recycled: a new view gets a holder stored in its tag, and a reused view takes
        // the holder back from the tag.
        InterphoneMessageItemHolder holder = null;
        if(convertView == null){
            convertView  = LayoutInflater.from(getContext()).inflate(R.layout.item_interphone_traffic_message,parent,false);
            holder = new InterphoneMessageItemHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder  = (InterphoneMessageItemHolder) convertView.getTag();
        }
        // The type is worked out again on every bind, because the playing message can change
        // between binds.
        holder.setBean(position,getMessageType(position),getItem(position));
        return convertView;
    }

    /**
     * Pass null to clear playing. notifyDataSetChanged rebinds the visible rows, so the old
     * playing row goes back to its idle layout.
     */
    public void setCurrentPlayingItem(J_AudioMessage item){
        mLastPlayingMessage = item;
        notifyDataSetChanged();
    }

    /**
     * If the playing message sits at position 3 and was sent by the current user, position 3
     * returns 4 and every other row returns 1 or 3. A playing message that is not in the list
     * gives getPosition -1, which no row position equals.
     */
    public int getMessageType(int position){
        J_Friend friend = getItem(position).getFriend();
        int lastPlayingPosition = -1;
        if(mLastPlayingMessage != null){
            lastPlayingPosition = getPosition(mLastPlayingMessage);
        }
        if(position == lastPlayingPosition){
            return friend.getId().equals(mJ_usr.getId()) ? MESSAGE_TYPE_RIGHT_PLAYING : MESSAGE_TYPE_LEFT_PLAYING;
        }else{
            return friend.getId().equals(mJ_usr.getId()) ? MESSAGE_TYPE_RIGHT : MESSAGE_TYPE_LEFT;
        }
    }

    /**
     * Optional listener for bubble taps; onClick skips the call while it is null.
     */
    private  OnInterphoneMessageBubbleClickListener onInterphoneMessageBubbleClickListener;
    public void setOnInterphoneMessageBubbleClickListener(OnInterphoneMessageBubbleClickListener onInterphoneMessageBubbleClickListener) {
        this.onInterphoneMessageBubbleClickListener = onInterphoneMessageBubbleClickListener;
    }
    public interface OnInterphoneMessageBubbleClickListener{
         void onInterphoneMessageBubbleClick(View v,int position);
    }

    /**
     * Text for how far away a message is. Without a message location it falls back to the friend's
     * Jl value in kilometres, or "within 100 m" when that is null. With a location, it measures
     * the straight-line distance to the user's located GPS point. For example, 350.4 m gives
     * "350米以内" and 2400 m gives "2公里". If the user has no GPS point, the default "100米以内" stays.
     */
    private String  getDistance(final J_AudioMessage bean) {
        String distance = "100米以内";
        LatLng messageLatlng = bean.getLatLng();
        if (messageLatlng == null) {
            if (bean.getFriend().getJl() == null) {
                distance = "100米以内";
            } else {
                distance = bean.getFriend().getJl() + "公里";
            }
        } else {
            LatLng latLng = mUser.getLocatedCityGPS();
            if (latLng != null) {
                float dis = AMapUtils.calculateLineDistance(messageLatlng, latLng);
                if (dis < 100) {
                    distance = String.format("%1$.0f米以内", dis);
                } else if (dis < 1000) {
                    distance = String.format("%1$.0f米以内", dis);
                } else {
                    distance = String.format("%1$.0f公里", dis / 1000);
                }

            }
        }
        return distance;
    }

    /**
     * Holds the views of one row and is the click listener for both of its bubbles.
     */
    public class InterphoneMessageItemHolder implements View.OnClickListener {

        LinearLayout    vLeftContainer;
        LinearLayout    vLeftBubble;
        ImageView       vLeftBubbleIcon;
        CircleImageView vLeftHead;
        TextView        vLeftName;
        TextView        vLeftDistance;
        TextView        vLeftVoiceLength;
        LinearLayout    vLeftPlayingContainer;
        CircleImageView vLeftPlayingHead;
        TextView        vLeftPlayingName;
        TextView        vLeftPlayingDistance;
        ImageView       vLeftPlayingIcon;
        LinearLayout    vRightContainer;
        LinearLayout    vRightBubble;
        CircleImageView vRightHead;
        TextView        vRightName;
        TextView        vRightVoiceLength;
        LinearLayout    vRightPlayingContainer;
        CircleImageView vRightPlayingHead;
        TextView        vRightPlayingName;
        ImageView       vRightPlayingIcon;

        /**
         * Updated on every setBean, so a recycled row reports its current position when tapped.
         */
        int position;
        public InterphoneMessageItemHolder(View itemView) {
            vLeftContainer  = (LinearLayout) itemView.findViewById(R.id.item_interphoneMessage_leftContainer);
            vLeftBubble     = (LinearLayout) itemView.findViewById(R.id.item_interphoneMessage_leftBubble);
            vLeftBubbleIcon    = (ImageView) itemView.findViewById(R.id.item_interphoneMessage_leftBubbleIcon);
            vLeftHead       = (CircleImageView) itemView.findViewById(R.id.item_interphoneMessage_leftHead);
            vLeftName       = (TextView) itemView.findViewById(R.id.item_interphoneMessage_leftName);
            vLeftDistance   = (TextView) itemView.findViewById(R.id.item_interphoneMessage_leftDistance);
            vLeftVoiceLength    = (TextView) itemView.findViewById(R.id.item_interphoneMessage_leftVoiceLength);
            vLeftPlayingContainer   = (LinearLayout) itemView.findViewById(R.id.item_interphoneMessage_leftPlayingContainer);
            vLeftPlayingHead        = (CircleImageView) itemView.findViewById(R.id.item_interphoneMessage_leftPlayingHead);
            vLeftPlayingName        = (TextView) itemView.findViewById(R.id.item_interphoneMessage_leftPlayingName);
            vLeftPlayingDistance    = (TextView) itemView.findViewById(R.id.item_interphoneMessage_leftPlayingDistance);
            vLeftPlayingIcon        = (ImageView) itemView.findViewById(R.id.item_interphoneMessage_leftPlayingIcon);
            vRightContainer         = (LinearLayout) itemView.findViewById(R.id.item_interphoneMessage_rightContainer);
            vRightBubble            = (LinearLayout) itemView.findViewById(R.id.item_interphoneMessage_rightBubble);
            vRightHead              = (CircleImageView) itemView.findViewById(R.id.item_interphoneMessage_rightHead);
            vRightName              = (TextView) itemView.findViewById(R.id.item_interphoneMessage_rightName);
            vRightVoiceLength       = (TextView) itemView.findViewById(R.id.item_interphoneMessage_rightVoiceLength);
            vRightPlayingContainer  = (LinearLayout) itemView.findViewById(R.id.item_interphoneMessage_rightPlayingContainer);
            vRightPlayingHead       = (CircleImageView) itemView.findViewById(R.id.item_interphoneMessage_rightPlayingHead);
            vRightPlayingName       = (TextView) itemView.findViewById(R.id.item_interphoneMessage_rightPlayingName);
            vRightPlayingIcon       = (ImageView) itemView.findViewById(R.id.item_interphoneMessage_rightPlayingIcon);

            // Only the two idle bubbles take clicks; the playing containers have no listener.
            vLeftBubble.setOnClickListener(this);
            vRightBubble.setOnClickListener(this);
        }

        /**
         * Fills the row for one message. hideAllContainer must run first, because a recycled row
         * may still show a container of another type.
         */
        public void setBean(int position,int itemType,J_AudioMessage bean){
            this.position = position;
            hideAllContainer();
            J_Friend friend = bean.getFriend();
            // The message's playing flag is reset here and set to true again only in the two
            // playing cases, so it follows the layout that was drawn.
            bean.setIsPlaying(false);
            switch (itemType){
                case MESSAGE_TYPE_LEFT:
                    vLeftContainer.setVisibility(View.VISIBLE);
                    // The avatar is loaded straight into the view, so a load still pending for the
                    // row's previous message is replaced when the row is recycled.
                    Glide.with(getContext()).load(friend.getHead_img()).placeholder(R.drawable.ic_launcher).dontAnimate().into(vLeftHead);
                    vLeftName.setText(friend.getName());
                    // Shows the time elapsed since the message's timestamp, then " | ", then the
                    // distance text.
                    vLeftDistance.setText(DateUtil.formatChatTime(System.currentTimeMillis() - bean.getTimestamp()) + " | "  + getDistance(bean));
                    vLeftVoiceLength.setText(bean.getTime() + "\"");
                    // The bubble widens with the voice length: time 4 gives 4*150/10 + 60 = 120
                    // dp, converted to pixels.
                    vLeftBubble.getLayoutParams().width = DensityUtil.dip2px(getContext(), ((bean.getTime() *  150) / 10) + 60);
                    // Read messages get a white bubble with a gray icon and text; unread ones get
                    // a green bubble with white icon and text.
                    if(bean.isRead()){
                        vLeftBubble.setBackgroundResource(R.drawable.bubble_left_white_small);
                        vLeftBubbleIcon.setImageResource(R.drawable.ic_bubble_sound_gray);
                        vLeftVoiceLength.setTextColor(getContext().getResources().getColor(R.color.gray_a2));
                    }else{
                        vLeftBubble.setBackgroundResource(R.drawable.bubble_left_green_small);
                        vLeftBubbleIcon.setImageResource(R.drawable.ic_bubble_sound_white);
                        vLeftVoiceLength.setTextColor(Color.WHITE);
                    }

                    break;
                case MESSAGE_TYPE_LEFT_PLAYING:
                    bean.setIsPlaying(true);
                    // The playing layout shows the avatar, the name and the distance only. The
                    // icon's drawable must be an AnimationDrawable; it is started here and stopped
                    // by hideAllContainer on the next bind.
                    vLeftPlayingContainer.setVisibility(View.VISIBLE);
                    // The avatar goes to a SimpleTarget, and the loaded drawable is set on the
                    // head view in onResourceReady.
                    Glide.with(getContext()).load(friend.getHead_img()).placeholder(R.drawable.ic_launcher).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            vLeftPlayingHead.setImageDrawable(resource);
                        }
                    });
                    vLeftPlayingName.setText(friend.getName());
                    vLeftPlayingDistance.setText(getDistance(bean));
                    ((AnimationDrawable) vLeftPlayingIcon.getDrawable()).start();
                    break;
                // The user's own idle message shows no distance and no read styling; its bubble
                // width uses the same formula as the left side.
                case MESSAGE_TYPE_RIGHT:
                    vRightContainer.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(friend.getHead_img()).placeholder(R.drawable.ic_launcher).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            vRightHead.setImageDrawable(resource);
                        }
                    });
                    vRightName.setText(friend.getName());
                    vRightVoiceLength.setText(bean.getTime() + "\"");
                    vRightBubble.getLayoutParams().width = DensityUtil.dip2px(getContext(), ((bean.getTime() *  150) / 10) + 60);
                    break;
                case MESSAGE_TYPE_RIGHT_PLAYING:
                    bean.setIsPlaying(true);
                    vRightPlayingContainer.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(friend.getHead_img()).placeholder(R.drawable.ic_launcher).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            vRightPlayingHead.setImageDrawable(resource);
                        }
                    });
                    vRightPlayingName.setText(friend.getName());
                    ((AnimationDrawable) vRightPlayingIcon.getDrawable()).start();
                    break;
            }
        }

        /**
         * Hides all four containers and stops both playing animations. Both cast casts need the
         * two icons' drawables to be AnimationDrawable instances.
         */
        public void hideAllContainer(){
            vLeftContainer.setVisibility(View.GONE);
            vLeftPlayingContainer.setVisibility(View.GONE);
            vRightContainer.setVisibility(View.GONE);
            vRightPlayingContainer.setVisibility(View.GONE);

            ((AnimationDrawable) vLeftPlayingIcon.getDrawable()).stop();
            ((AnimationDrawable) vRightPlayingIcon.getDrawable()).stop();
        }

        @Override
        public void onClick(View v) {
            if(onInterphoneMessageBubbleClickListener != null){
                onInterphoneMessageBubbleClickListener.onInterphoneMessageBubbleClick(v,position);
            }
        }

    }
}
