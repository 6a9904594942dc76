/*
 * Renders a list of intercom messages as chat rows for a ListView-style widget, one row per
 * J_AudioMessage. getView reuses or inflates a row and its cached holder, asks getMessageType
 * which kind of row to draw, and passes the kind to setBean. setBean hides all four containers and
 * stops both playing animations, then fills the one container that matches the kind. The adapter's
 * only row state is mLastPlayingMessage: setCurrentPlayingItem changes it and redraws, and
 * getMessageType compares each position against it. Taps on either bubble go to the single
 * registered click listener together with the row's position.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.AnimationLoadingDrawable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * ArrayAdapter keeps the list passed to the constructor as its data, so getItem, getPosition and
 * notifyDataSetChanged all act on that same list.
 */
public class InterphoneMessageAdapter extends ArrayAdapter<J_AudioMessage> {
    private final String TAG = InterphoneMessageAdapter.class.getSimpleName();
    /**
     * setBean switches on these four values; any other value binds nothing after hideAllContainer,
     * so the row shows no container at all.
     */
    public static final int MESSAGE_TYPE_LEFT = 0x1;
    public static final int MESSAGE_TYPE_LEFT_PLAYING = 0x2;
    public static final int MESSAGE_TYPE_RIGHT = 0x3;
    public static final int MESSAGE_TYPE_RIGHT_PLAYING = 0x4;

    /**
     * At most one message counts as playing at a time; null means no row gets a playing type.
     */
    private J_AudioMessage mLastPlayingMessage = null;
    /**
     * Read once in the constructor; getDistance takes the user's located position from it on every
     * call, so each redraw uses the latest location.
     */
    private User mUser;
    private J_Usr mJ_usr;

    public void resetData() {
    }

    /**
     * RoadApplication's mUser must already be set when the adapter is created, because getJ_Usr is
     * called on it right away.
     */
    public InterphoneMessageAdapter(@NonNull Context context, @NonNull List<J_AudioMessage> objects) {
        super(context, R.layout.item_interphone_message, objects);
        mUser = RoadApplication.getInstance().mUser;
        mJ_usr = mUser.getJ_Usr();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row already carries its holder as a tag, so the findViewById lookups happen
        // only once per inflated view.
        InterphoneMessageItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_interphone_message, parent, false);
            holder = new InterphoneMessageItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InterphoneMessageItemHolder) convertView.getTag();
        }
        // The row type is computed again on every bind, so a change of playing message shows up
        // after notifyDataSetChanged.
        holder.setBean(position, getMessageType(position), getItem(position));
        return convertView;
    }

    /**
     * Passing null clears the playing row; notifyDataSetChanged makes every visible row rebind, so
     * the old row stops its animation and the new one starts.
     */
    public void setCurrentPlayingItem(J_AudioMessage bean) {
        mLastPlayingMessage = bean;
        notifyDataSetChanged();
    }

    /**
     * Returns only MESSAGE_TYPE_LEFT, or MESSAGE_TYPE_LEFT_PLAYING for the row at the playing
     * message's index.
     */
    public int getMessageType(int position) {
        getItem(position).getFriend();
        // -1 never equals a real position, so when nothing is playing, or the playing message is
        // no longer in the list, every row is a plain left row.
        int playingIndex = -1;
        if (mLastPlayingMessage != null) {
            // getPosition looks the message up by equals in the backing list, so a copy that
            // compares equal also marks its row as playing.
            playingIndex = getPosition(mLastPlayingMessage);
        }
        return position == playingIndex ? MESSAGE_TYPE_LEFT_PLAYING : MESSAGE_TYPE_LEFT;
    }


    private OnInterphoneMessageBubbleClickListener onInterphoneMessageBubbleClickListener;

    public void setOnInterphoneMessageBubbleClickListener(OnInterphoneMessageBubbleClickListener onInterphoneMessageBubbleClickListener) {
        this.onInterphoneMessageBubbleClickListener = onInterphoneMessageBubbleClickListener;
    }

    /**
     * Returns an empty string when the message has no location or the user has no located
     * position; the left row treats that empty value as the "no GPS" case.
     */
    private String getDistance(J_AudioMessage bean) {
        String distance = "";
        LatLng messageLatlng = bean.getLatLng();
        if (messageLatlng == null) {
            distance = "";
        } else {
            LatLng latLng = mUser.getLocatedCityGPS();
            if (latLng != null) {
                // AMapUtils returns the straight-line distance in meters between the two points.
                float dis = AMapUtils.calculateLineDistance(messageLatlng, latLng);
                // Below 1000 m both branches print whole meters with no decimals, for example 57.6
                // becomes 58 meters.
                if (dis < 100f) {// 少于100米
                    distance = String.format("距离%1$.0f米", dis);
                } else if (dis < 1000f) {// 100M-1KM
                    distance = String.format("距离%1$.0f米", dis);
                } else {
                    // From 1000 m up the value is shown in whole kilometers, rounded half-up: 1534
                    // m gives 1.534, which prints as 2.
                    distance = String.format("距离%1$.0f公里", dis / 1000f);
                }
            }
        }
        return distance;
    }

    /**
     * 对讲消息
     */
    public class InterphoneMessageItemHolder implements View.OnClickListener {
        /**
         * Holds the child views of one row; every container for all four row kinds lives in the
         * same layout, and setBean shows only one of them.
         */
        LinearLayout vLeftContainer;
        LinearLayout vLeftBubble;
        LinearLayout vleftText;
        ImageView vLeftBubbleIcon;
        TextView vLeftDistance;
        TextView vLeftName;
        CircleImageView vLeftHead;
        TextView vLeftVoiceLength;
        TextView tv_leftText;
        TextView tv_no_gps;

        LinearLayout vLeftPlayingContainer;
        LinearLayout item_interphoneMessage_leftPic;
        CircleImageView vLeftPlayingHead;
        TextView vLeftPlayingName;
        TextView vLeftPlayingDistance;
        ImageView vLeftPlayingIcon;

        LinearLayout vRightContainer;
        LinearLayout vRightBubble;
        LinearLayout vRightText;

        LinearLayout item_interphoneMessage_rightPic;
        CircleImageView vRightHead;
        TextView vRightName;
        TextView vRightVoiceLength;
        TextView tv_rightText;
        SimpleDraweeView iv_rightPic;
        SimpleDraweeView iv_leftPic;

        LinearLayout vRightPlayingContainer;
        CircleImageView vRightPlayingHead;
        TextView vRightPlayingName;
        ImageView vRightPlayingIcon;

        /**
         * The position of the last bind, so a click on a recycled row reports the message it shows
         * now.
         */
        int position;

        public InterphoneMessageItemHolder(View view) {
            vLeftContainer = (LinearLayout) view.findViewById(R.id.item_interphoneMessage_leftContainer);
            vleftText = (LinearLayout) view.findViewById(R.id.item_interphoneMessage_leftText);
            vLeftBubble = (LinearLayout) view.findViewById(R.id.item_interphoneMessage_leftBubble);
            vLeftBubbleIcon = (ImageView) view.findViewById(R.id.item_interphoneMessage_leftBubbleIcon);
            vLeftHead = (CircleImageView) view.findViewById(R.id.item_interphoneMessage_leftHead);
            vLeftName = (TextView) view.findViewById(R.id.item_interphoneMessage_leftName);
            vLeftDistance = (TextView) view.findViewById(R.id.item_interphoneMessage_leftDistance);
            vLeftVoiceLength = (TextView) view.findViewById(R.id.item_interphoneMessage_leftVoiceLength);
            tv_leftText = (TextView) view.findViewById(R.id.tv_leftText);
            tv_no_gps = (TextView) view.findViewById(R.id.tv_no_gps);
            vLeftPlayingContainer = (LinearLayout) view.findViewById(R.id.item_interphoneMessage_leftPlayingContainer);
            item_interphoneMessage_leftPic = (LinearLayout) view.findViewById(R.id.item_interphoneMessage_leftPic);

            vLeftPlayingHead = (CircleImageView) view.findViewById(R.id.item_interphoneMessage_leftPlayingHead);
            vLeftPlayingName = (TextView) view.findViewById(R.id.item_interphoneMessage_leftPlayingName);
            vLeftPlayingDistance = (TextView) view.findViewById(R.id.item_interphoneMessage_leftPlayingDistance);
            vLeftPlayingIcon = (ImageView) view.findViewById(R.id.item_interphoneMessage_leftPlayingIcon);

            vRightContainer = (LinearLayout) view.findViewById(R.id.item_interphoneMessage_rightContainer);
            vRightBubble = (LinearLayout) view.findViewById(R.id.item_interphoneMessage_rightBubble);
            vRightText = (LinearLayout) view.findViewById(R.id.item_interphoneMessage_rightText);
            item_interphoneMessage_rightPic = (LinearLayout) view.findViewById(R.id.item_interphoneMessage_rightPic);
            vRightHead = (CircleImageView) view.findViewById(R.id.item_interphoneMessage_rightHead);
            vRightName = (TextView) view.findViewById(R.id.item_interphoneMessage_rightName);
            vRightVoiceLength = (TextView) view.findViewById(R.id.item_interphoneMessage_rightVoiceLength);
            tv_rightText = (TextView) view.findViewById(R.id.tv_rightText);
            iv_rightPic = (SimpleDraweeView) view.findViewById(R.id.iv_rightPic);
            iv_leftPic = (SimpleDraweeView) view.findViewById(R.id.iv_leftPic);

            vRightPlayingContainer = (LinearLayout) view.findViewById(R.id.item_interphoneMessage_rightPlayingContainer);
            vRightPlayingHead = (CircleImageView) view.findViewById(R.id.item_interphoneMessage_rightPlayingHead);
            vRightPlayingName = (TextView) view.findViewById(R.id.item_interphoneMessage_rightPlayingName);
            vRightPlayingIcon = (ImageView) view.findViewById(R.id.item_interphoneMessage_rightPlayingIcon);

            // Both bubbles share this holder as their click listener; onClick passes the view that
            // was tapped, so the receiver can tell left from right.
            vLeftBubble.setOnClickListener(this);
            vRightBubble.setOnClickListener(this);
        }

        public void setBean(int position, int messageType, J_AudioMessage bean) {
            // Stored before any view is filled, so a click during loading already reports the new
            // row.
            this.position = position;
            // Recycled rows keep the visibility and animation state of their last message, so
            // everything is reset before the new kind is shown.
            hideAllContainer();
            final J_Friend other = bean.getFriend();
            // The playing flag on the message follows the last bind: it is cleared here and set
            // again only by the two playing cases.
            bean.setIsPlaying(false);
            switch (messageType) {
                case MESSAGE_TYPE_LEFT:
                    vLeftContainer.setVisibility(View.VISIBLE);
                    vLeftBubble.setVisibility(View.GONE);
                    vleftText.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.GONE);
                    // The avatar is delivered asynchronously into the holder's view. A new load on
                    // a recycled row replaces the request the row started before.
                    Glide.with(getContext()).load(other.getHead_img()).placeholder(R.drawable.ic_launcher).dontAnimate().into(vLeftHead);
                    vLeftName.setText(other.getName());
                    long time = System.currentTimeMillis() - bean.getTimestamp();
                    String distanceString = DateUtil.formatChatTime(time);
                    // The distance string decides whether the distance text or the "no GPS" label
                    // is visible; exactly one of the two is shown.
                    String distance = getDistance(bean);
                    if (StringUtils.isValid(distance)) {
                        vLeftDistance.setText(distance);
                        vLeftDistance.setVisibility(View.VISIBLE);
                        tv_no_gps.setVisibility(View.GONE);
                    } else {
                        tv_no_gps.setVisibility(View.VISIBLE);
                        vLeftDistance.setVisibility(View.GONE);
                    }
                    // A message type other than 3, 1 or 0 leaves the text, voice and picture views
                    // all hidden, showing only avatar, name and distance.
                    switch (bean.getMessageType()) {
                        case 3://文本
                            vleftText.setVisibility(View.VISIBLE);
                            tv_leftText.setText(bean.getContent());
                            break;
                        case 1://语音
                            vLeftBubble.setVisibility(View.VISIBLE);
                            vLeftVoiceLength.setText(bean.getTime()+"\"");
                            // The bubble grows with the voice length: a length of 4 gives 40 + 150
                            // * 4 / 10 = 100 dp, which is then converted to pixels.
                            vLeftBubble.getLayoutParams().width = DensityUtil.dip2px(getContext(), 40 + 150 * bean.getTime()/ 10);
                            if (bean.isRead()) {
                            }
                            break;
                        case 0://图片
                            item_interphoneMessage_leftPic.setVisibility(View.VISIBLE);
                            // A new hierarchy is built on every bind, so each picture gets rounded
                            // 5 dp corners, the loading drawable while it loads and the default
                            // image as placeholder and on failure.
                            RoundingParams roundingParams = new RoundingParams();
                            roundingParams.setCornersRadius(dpToPx(5));
                            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getContext().getResources());
                            GenericDraweeHierarchy hierarchy =builder
                                    .setProgressBarImage(new AnimationLoadingDrawable(getContext()))
                                    .setFailureImage(R.drawable.ic_img_default)
                                    .setPlaceholderImage(R.drawable.ic_img_default)
                                    .build();
                            hierarchy.setRoundingParams(roundingParams);
                            iv_leftPic.setHierarchy(hierarchy);
                            iv_leftPic.setImageURI(bean.getContent());
                            // The controller built in setControllerListener replaces the one
                            // setImageURI just set, so the picture loads through the controller
                            // that carries the size listener; its shorter side is a fifth of the
                            // screen width.
                            setControllerListener(iv_leftPic, bean.getContent(), RoadApplication.displayMetrics.widthPixels / 5);

                            break;
                    }

                    break;
                case MESSAGE_TYPE_LEFT_PLAYING:
                    // Only a playing row sets the message's playing flag back to true after the
                    // reset above.
                    bean.setIsPlaying(true);
                    vLeftPlayingContainer.setVisibility(View.VISIBLE);
                    // The avatar goes through an anonymous target whose callback sets the drawable
                    // on the playing head view once the load finishes.
                    Glide.with(getContext()).load(other.getHead_img()).placeholder(R.drawable.ic_launcher).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            vLeftPlayingHead.setImageDrawable(resource);
                        }
                    });
                    vLeftPlayingName.setText(other.getName());
                    vLeftPlayingDistance.setText(getDistance(bean));
                    ((AnimationDrawable) vLeftPlayingIcon.getDrawable()).start();
                    break;

                case MESSAGE_TYPE_RIGHT:
                    vRightContainer.setVisibility(View.VISIBLE);
                    vRightBubble.setVisibility(View.GONE);
                    vRightText.setVisibility(View.GONE);
                    item_interphoneMessage_rightPic.setVisibility(View.GONE);
                    Glide.with(getContext()).load(other.getHead_img()).placeholder(R.drawable.ic_launcher).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            vRightHead.setImageDrawable(resource);
                        }
                    });
                    vRightName.setText(other.getName());
                    switch (bean.getMessageType()) {
                        case 3://文本
                            vRightText.setVisibility(View.VISIBLE);
                            tv_rightText.setText(bean.getContent());
                            break;
                        case 1://语音
                            vRightBubble.setVisibility(View.VISIBLE);
                            vRightVoiceLength.setText(bean.getTime()+"\"");
                            // The right bubble starts from a larger base: a length of 4 gives 60 +
                            // 150 * 4 / 10 = 120 dp.
                            vRightBubble.getLayoutParams().width = DensityUtil.dip2px(getContext(),  60 + 150 * bean.getTime()/ 10) ;
                            break;
                        case 0://图片
                            item_interphoneMessage_rightPic.setVisibility(View.VISIBLE);
                            RoundingParams roundingParams = new RoundingParams();
                            roundingParams.setCornersRadius(dpToPx(5));
                            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getContext().getResources());
                            GenericDraweeHierarchy hierarchy =builder
                                    .setProgressBarImage(new AnimationLoadingDrawable(getContext()))
                                    .setFailureImage(R.drawable.ic_img_default)
                                    .setPlaceholderImage(R.drawable.ic_img_default)
                                    .build();
                            hierarchy.setRoundingParams(roundingParams);
                            iv_rightPic.setHierarchy(hierarchy);
                            iv_rightPic.setImageURI(bean.getContent());
                            setControllerListener(iv_rightPic, bean.getContent(), RoadApplication.displayMetrics.widthPixels / 5);
                            break;
                    }
                    break;
                // Shows name and avatar only; unlike the left playing row, no distance is shown
                // here.
                case MESSAGE_TYPE_RIGHT_PLAYING:
                    bean.setIsPlaying(true);
                    vRightPlayingContainer.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(other.getHead_img()).placeholder(R.drawable.ic_launcher).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            vRightPlayingHead.setImageDrawable(resource);
                        }
                    });
                    vRightPlayingName.setText(other.getName());
                    ((AnimationDrawable) vRightPlayingIcon.getDrawable()).start();
                    break;
            }
        }

        /**
         * Stopping both animations here means a recycled row never keeps animating after it is
         * bound to a message that is not playing.
         */
        public void hideAllContainer() {
            vLeftContainer.setVisibility(View.GONE);
            vLeftPlayingContainer.setVisibility(View.GONE);
            vRightContainer.setVisibility(View.GONE);
            vRightPlayingContainer.setVisibility(View.GONE);
            ((AnimationDrawable) vLeftPlayingIcon.getDrawable()).stop();
            ((AnimationDrawable) vRightPlayingIcon.getDrawable()).stop();
        }

        @Override
        public void onClick(View v) {
            // With no listener registered, a tap on a bubble does nothing.
            if (onInterphoneMessageBubbleClickListener != null) {
                onInterphoneMessageBubbleClickListener.onInterphoneMessageBubbleClick(v, position);
            }
        }

        /**
         * Replaces the view's controller with one that loads the path and resizes the view once
         * the final image's size is known, keeping its aspect ratio.
         */
        public void setControllerListener(final SimpleDraweeView simpleDraweeView, String path, final int imageWidth) {
            final ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
            ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    if (imageInfo != null) {
                        int height = imageInfo.getHeight();
                        int width = imageInfo.getWidth();
                        // The shorter side is set to imageWidth and the longer side scaled to
                        // match: with imageWidth 216, an 800x600 image becomes 288x216 and a
                        // 600x800 image becomes 216x288.
                        layoutParams.width = width >= height ? (int) ((float) (imageWidth * width) / height) : imageWidth;
                        layoutParams.height = width >= height ?  imageWidth : (int) ((float) (imageWidth * height) / width);
                        simpleDraweeView.setLayoutParams(layoutParams);
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                    // Intermediate results are only logged; the view is resized only for the final
                    // image.
                    LogUtils.d("TAG", "Intermediate image received");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // On failure the view keeps its current size and the hierarchy shows the
                    // failure image.
                    throwable.printStackTrace();
                }
            };

            // Uri.parse takes the message content as it is, so the content of a picture message
            // has to be a URI string that Fresco can load.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setUri(Uri.parse(path))
                    .build();
            simpleDraweeView.setController(controller);
        }
        /**
         * Converts using the screen density and truncates: 5 dp at density 3.0 gives 15 px.
         */
        private int dpToPx(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
        }
    }


    /**
     * 对讲消息点击监听器, 例如播放
     */
    public interface OnInterphoneMessageBubbleClickListener {
        /**
         * Receives the tapped bubble view and the position of its row in the adapter.
         */
        public void onInterphoneMessageBubbleClick(View view, int position);
    }
}
