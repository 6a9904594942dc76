/*
 * Binds a list of J_AudioMessage objects to rows of a list, inflating one row layout (item_fm_im)
 * and reusing each row through a ViewHolder kept in the view's tag. The isUserLivingMode flag
 * picks one of two renderings. Bubble mode (setBean) shows avatar, name, message age and distance
 * from the user's located GPS point. User-live mode (setUserLiveModeBean) hides those and puts a
 * coloured, clickable name inside the text. In both modes the integer message type picks which
 * part of the row (voice bubble, text, picture, video, red-packet or notice strip) is shown.
 * Tapping a name or avatar stores the friend in j_friend and either requests user detail or opens
 * DialogUserInfo, whose buttons call back into this adapter's onClick, which acts on that stored
 * friend.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.LargerImgVideoActivity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.fragment.FMFragment;
import com.belroria.roadleader.net.GetUserDetailNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.interphone.SystemMessage;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.DialogUserInfo;
import com.belroria.roadleader.view.ReportDialog;
import com.belroria.roadleader.view.webview.BrowserActivity;

import java.text.MessageFormat;
import java.util.List;

/**
 * Implements View.OnClickListener because the constructor passes this adapter to DialogUserInfo,
 * so the dialog's buttons end up in onClick below.
 */
public class FMIMAdapter extends BaseAdapter implements View.OnClickListener {
    private final String TAG = FMIMAdapter.class.getSimpleName();
    /**
     * Read by getView on every bind and by the ViewHolder constructor, so a freshly inflated row
     * starts out laid out for the current mode.
     */
    boolean isUserLivingMode = false;
    private Context context;
    /**
     * Held by reference, not copied: addNewData appends straight into this list, so the caller's
     * list grows too.
     */
    private List<J_AudioMessage> messageList;
    /**
     * Taken once from the application instance at construction; getDistance reads its located-city
     * GPS point from this snapshot.
     */
    private User mUser;
    /**
     * Attached only to voice bubbles in bubble mode, with the row position stored as the bubble's
     * tag so one shared listener can tell which message was tapped.
     */
    View.OnClickListener mOnVoiceItemClickListener;
    /**
     * Name colour palette, indexed by getCharNumber(friend id) % 4. Example: an id ending in '7'
     * has char code 55, 55 % 4 = 3, giving "#89F5A6".
     */
    public static final String[] TEXT_COLORS = {"#F4C882", "#7DF4EA", "#F58989", "#89F5A6"};
    private EditText editText;
    /**
     * The friend most recently tapped through an avatar, name or name span. onClick's
     * dialog-button cases all act on this value, so it must have been set by a tap before the
     * dialog is shown.
     */
    private J_Friend j_friend;
    /**
     * When true, tapping a friend whose state is not 0 opens no dialog. The flag is also passed to
     * DialogUserInfo.
     */
    private boolean is_host;
    /**
     * Created only when the constructor receives a non-null context, together with reportDialog,
     * report and banned.
     */
    private DialogUserInfo dialogListener;
    /**
     * Mode handed to ReportDialog.setData: 4 for the mute list, 5 for the report list.
     */
    private int type;
    private ReportDialog reportDialog;
    /**
     * Reason lists loaded from R.array.report and R.array.banned, offered by ReportDialog for the
     * report and mute actions.
     */
    private String[] report;
    private String[] banned;
    /**
     * MessageFormat patterns in which {0} and {1} are replaced by names. Example: SEND_RED_PACKET
     * with "A" and "B" gives "A给路友 B 发出了一个路况红包".
     */
    public static final String SEND_RED_PACKET = "{0}给路友 {1} 发出了一个路况红包";
    /**
     * Ends with the two characters "禁言", which the mute branches colour through a span over the
     * last two characters of the formatted text.
     */
    public static final String NO_SPEAK = "{0}已经被管理员禁言";
    public static final String STOP_NO_SPEAK = "{0}已经被管理员解除禁言";
    public static final String YOU_GET_RED_PACKET = "路友 {0} 领取了红包";

    /**
     * 初始化适配器。
     *
     * @param context             上下文
     * @param messageList         消息列表
     * @param editText            输入框
     * @param is_host             是否是主播
     * @param isUserLivingMode    是否是用户模式；若是true的话，不显示别人的头像；
     */
    public FMIMAdapter(Context context, List<J_AudioMessage> messageList,
                       EditText editText, boolean is_host, boolean isUserLivingMode) {
        // The dialogs are built here rather than lazily, so every row's click handler shares one
        // DialogUserInfo and one ReportDialog.
        this.context = context;
        this.messageList = messageList;
        // Not refreshed later; only the mute branches in setBean and setUserLiveModeBean re-read
        // RoadApplication.getInstance().mUser at bind time.
        this.mUser = RoadApplication.getInstance().mUser;
        this.editText = editText;
        this.is_host = is_host;
        if (context != null) {
            // Passing this routes the dialog's button clicks to this adapter's onClick.
            dialogListener = new DialogUserInfo(context, is_host, this);
            dialogListener.setCancelable(true);
            dialogListener.setCanceledOnTouchOutside(true);
            reportDialog = new ReportDialog(context);
            report = context.getResources().getStringArray(R.array.report);
            banned = context.getResources().getStringArray(R.array.banned);
        }
        // Assigned before any row exists, so ViewHolder constructors created by getView see the
        // final value.
        this.isUserLivingMode = isUserLivingMode;
    }

    // --------------------------------重要方法-----------------------------------------------

    public void resetData(List<J_AudioMessage> messageList) {
        // Swaps the backing list reference; notifyDataSetChanged makes the list call getView again
        // for the visible rows.
        this.messageList = messageList;
        notifyDataSetChanged();
    }

    /**
     * 添加新的消息，同时刷新列表。
     *
     * @param audioMessage 新的消息
     */
    public void addNewData(J_AudioMessage audioMessage) {
        // getCount() equals the list size here, so the message is appended at the end, and the
        // refresh shows it.
        messageList.add(getCount(), audioMessage);
        notifyDataSetChanged();

    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled, turns off row selection and item clicks; all interaction goes
        // through listeners and spans set on child views during binding.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * 取出消息条数。
     *
     * @return 列表长度
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before data arrives.
        return messageList != null ? messageList.size() : 0;
    }

    /**
     * 获取列表中指定位置的消息实体。
     *
     * @param position 列表中的位置
     * @return 消息实体
     */
    @Override
    public J_AudioMessage getItem(int position) {
        return messageList.get(position);
    }

    /**
     * 返回列表中指定位置的项目；此方法返回了项目的位置实际。
     *
     * @param position 列表中的位置
     * @return id
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when messages are inserted or the
        // list is reset.
        return position;
    }

    /**
     * @param position    当前列表的位置
     * @param convertView 当前的View实例
     * @param parent      列表父视图
     * @return 缓存的View实例
     */
    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Standard row recycling: inflate and create a holder only when there is no convertView,
        // otherwise reuse the holder stored in the tag.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fm_im, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden on every bind because only the like, flower and follow types in user-live mode
        // show it; a recycled row could otherwise keep the icon from an earlier message.
        holder.iv_rightPic.setVisibility(View.GONE);
        // The avatar's visibility records which mode a holder was last laid out for: a visible
        // avatar in user-live mode means the layout must be switched before binding.
        if (isUserLivingMode) {
            if (holder.vLeftHead.getVisibility() == View.VISIBLE) {
                holder.changToUserLiveMode(isUserLivingMode);
            }
            // Live-mode rows are bound by setUserLiveModeBean, and the tap target here is the
            // inline user name rather than the avatar.
            holder.setUserLiveModeBean(position, getItem(position));
            // Captured as final so the listener, replaced on every bind, refers to this row's
            // current message even after recycling.
            final J_Friend friend = getItem(position).getFriend();
            holder.vUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers the tapped friend so the dialog-button handlers in onClick know
                    // whom to act on.
                    j_friend = friend;
                    // State 0 sets the static FMFragment.isClick flag and starts a
                    // GetUserDetailNet request for the friend id. Any other state opens the user
                    // dialog, but only for non-hosts.
                    if (friend.getState() == 0) {
                        FMFragment.isClick = true;
                        new GetUserDetailNet(friend.getId()).execute(true);
                    } else if (!is_host) {
                        dialogListener.setFriend(friend);
                        if (dialogListener != null && !dialogListener.isShowing()) {
                            dialogListener.show();
                        }
                    }
                }
            });
        } else {
            // Mirror of the check above: a hidden avatar in bubble mode means the holder still
            // carries the live-mode layout.
            if (holder.vLeftHead.getVisibility() == View.GONE) {
                holder.changToUserLiveMode(isUserLivingMode);
            }
            holder.setBean(position, getItem(position));
            final J_Friend friend = getItem(position).getFriend();
            // In bubble mode the avatar is the tap target, with the same state-0 request or dialog
            // logic as the live-mode name.
            holder.vLeftHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    j_friend = friend;
                    if (friend.getState() == 0) {
                        FMFragment.isClick = true;
                        new GetUserDetailNet(friend.getId()).execute(true);
                    } else if (!is_host) {
                        dialogListener.setFriend(friend);
                        if (dialogListener != null && !dialogListener.isShowing()) {
                            dialogListener.show();
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Returns "" when the message has no coordinates or the user has no located GPS point; setBean
     * then shows the no-GPS label instead of time and distance. Otherwise it formats the
     * straight-line distance in metres from AMapUtils.calculateLineDistance.
     */
    private String getDistance(J_AudioMessage bean) {
        String distance = "";
        LatLng messageLatlng = bean.getLatLng();
        if (messageLatlng == null) {
            distance = "";
        } else {
            LatLng latLng = mUser.getLocatedCityGPS();
            if (latLng != null) {
                float dis = AMapUtils.calculateLineDistance(messageLatlng, latLng);
                // Below 1000 m the value is printed as whole metres: 356.7 gives "357米".
                if (dis < 100) {
                    distance = String.format("%1$.0f米", dis);
                } else if (dis < 1000) {
                    distance = String.format("%1$.0f米", dis);
                } else {
                    // From 1000 m the value is divided by 1000 and rounded to whole kilometres:
                    // 2400 m gives 2.4, printed "2公里".
                    distance = String.format("%1$.0f公里", dis / 1000);
                }
            }
        }
        return distance;
    }

    /**
     * Returns whatever setOnVoiceItemClickListener stored, or null if it was never called.
     */
    public View.OnClickListener getOnVoiceItemClickListener() {
        return mOnVoiceItemClickListener;
    }

    /**
     * 为“播放语音”按钮添加点击事件监听器。
     *
     * @param onVoiceItemClickListener 点击事件监听器
     */
    public void setOnVoiceItemClickListener(View.OnClickListener onVoiceItemClickListener) {
        // Only rows bound after this call pick up the listener, because setBean attaches it at
        // bind time.
        mOnVoiceItemClickListener = onVoiceItemClickListener;
    }

    /**
     * Returns the UTF-16 code of the last character of the string, or 0 for null or empty input.
     * Example: "u12" ends in '2', code 50, and 50 % 4 = 2 picks "#F58989" from TEXT_COLORS. The
     * code is used only as a colour index.
     */
    public int getCharNumber(String name) {
        if (name == null || name.length() <= 0) {
            return 0;
        }
        String substring = name.substring(name.length() - 1);
        char[] chars = substring.toCharArray();
        int i = (int) chars[0];
        return i;
    }


    /**
     * Non-static inner class, so it reaches the adapter's context, mode flag, listeners, dialogs
     * and j_friend directly. The position field is updated only by setBean.
     */
    public class ViewHolder {
        int position;
        SimpleDraweeView vLeftHead;
        LinearLayout vLeftBubble;
        LinearLayout vleftText;
        ImageView vLeftBubbleIcon;
        TextView vLeftName;
        TextView vLeftTime;
        TextView vLeftDistance;
        TextView vLeftVoiceLength;
        TextView tv_leftText;
        TextView tv_no_gps;
        TextView vUserName;
        LinearLayout item_interphoneMessage_leftPic;
        LinearLayout item_interphoneMessage_leftContainer;
        SimpleDraweeView iv_leftPic;
        RelativeLayout item_message;
        TextView tv_message;
        SimpleDraweeView iv_packet;
        ImageView iv_rightPic;
        ImageView iv_play;
        //图片加位置信息
        LinearLayout ll_imgLocationContainer;
        TextView tv_imgLocation;
        //红包消息背景
        LinearLayout li_redpacketBubble;

        /**
         * Looks up every child view once per inflated row, so later binds avoid repeated
         * findViewById calls.
         */
        public ViewHolder(View itemView) {
            vleftText = (LinearLayout) itemView.findViewById(R.id.item_interphoneMessage_leftText);
            vLeftBubble = (LinearLayout) itemView.findViewById(R.id.item_interphoneMessage_leftBubble);
            vLeftBubbleIcon = (ImageView) itemView.findViewById(R.id.item_interphoneMessage_leftBubbleIcon);
            vLeftHead = (SimpleDraweeView) itemView.findViewById(R.id.item_interphoneMessage_leftHead);
            vLeftName = (TextView) itemView.findViewById(R.id.item_interphoneMessage_leftName);
            vLeftTime = (TextView) itemView.findViewById(R.id.item_interphoneMessage_leftTime);
            vLeftDistance = (TextView) itemView.findViewById(R.id.item_interphoneMessage_leftDistance);
            vLeftVoiceLength = (TextView) itemView.findViewById(R.id.item_interphoneMessage_leftVoiceLength);
            tv_leftText = (TextView) itemView.findViewById(R.id.tv_leftText);
            tv_no_gps = (TextView) itemView.findViewById(R.id.tv_no_gps);
            item_interphoneMessage_leftPic = (LinearLayout) itemView.findViewById(R.id.item_interphoneMessage_leftPic);
            iv_leftPic = (SimpleDraweeView) itemView.findViewById(R.id.iv_leftPic);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            item_interphoneMessage_leftContainer = (LinearLayout) itemView.findViewById(R.id.item_interphoneMessage_leftContainer);
            item_message = (RelativeLayout) itemView.findViewById(R.id.item_message);
            iv_packet = (SimpleDraweeView) itemView.findViewById(R.id.iv_packet);
            ll_imgLocationContainer = (LinearLayout) itemView.findViewById(R.id.ll_imgLocationContainer);
            tv_imgLocation = (TextView) itemView.findViewById(R.id.tv_imgLocation);
            vUserName = (TextView) itemView.findViewById(R.id.fm_userLiveModeUserName);
            li_redpacketBubble = (LinearLayout) itemView.findViewById(R.id.li_bubble);
            iv_rightPic = (ImageView) itemView.findViewById(R.id.iv_rightPic);
            iv_play = (ImageView) itemView.findViewById(R.id.iv_play);
            // Applies the adapter's current mode immediately, so getView's visibility check finds
            // a fresh holder already matching and skips the switch.
            changToUserLiveMode(isUserLivingMode);
        }

        /**
         * Switches a row between the two layouts: header views (avatar, time, distance, no-GPS
         * label, name) are hidden in user-live mode and shown otherwise. Backgrounds, margins and
         * paddings are swapped to match. Text colour is reset to white in both modes because the
         * notice type in live mode paints it yellow-green.
         */
        public void changToUserLiveMode(boolean isUserLivingMode) {
            int visibility = isUserLivingMode ? View.GONE : View.VISIBLE;
            vLeftHead.setVisibility(visibility);
            vLeftTime.setVisibility(visibility);
            vLeftDistance.setVisibility(visibility);
            tv_no_gps.setVisibility(visibility);
            vLeftName.setVisibility(visibility);
            tv_leftText.setTextColor(Color.WHITE);
            // The layout params object is changed in place and not passed back through
            // setLayoutParams; the new margins take effect when the row is next laid out.
            LinearLayout.LayoutParams textBubbleLayoutParams = (LinearLayout.LayoutParams) vleftText.getLayoutParams();
            // Pixel size of 1 dp as returned by DensityUtil.dip2px. Each spacing below is that
            // value times a dp count, for example dpToPx * 64 for a 64 dp right margin.
            int dpToPx = DensityUtil.dip2px(context, 1);
            if (isUserLivingMode) {
                vleftText.setBackgroundResource(R.drawable.round_fm_gray_bg);
                textBubbleLayoutParams.setMargins(0, 0, dpToPx * 64, 0);
                item_interphoneMessage_leftContainer.setPadding(dpToPx * 16, dpToPx * 4, dpToPx * 16, dpToPx * 4);
                item_interphoneMessage_leftPic.setPadding(0, dpToPx * 4, dpToPx * 8, 0);
                item_message.setPadding(dpToPx * 16, 0, dpToPx * 104, 0);
                li_redpacketBubble.setBackgroundResource(R.drawable.round_fm_gray_bg);
            } else {
                // Hidden only when leaving live mode; in live mode setUserLiveModeBean decides per
                // message type whether the name line is shown.
                vUserName.setVisibility(View.GONE);
                vleftText.setBackgroundResource(R.drawable.fm_left_tran_small);
                textBubbleLayoutParams.setMargins(dpToPx * 8, dpToPx * 4, dpToPx * 100, 0);
                item_interphoneMessage_leftContainer.setPadding(dpToPx * 16, dpToPx * 8, dpToPx * 16, dpToPx * 8);
                item_interphoneMessage_leftPic.setPadding(dpToPx * 8, dpToPx * 4, dpToPx * 8, 0);
                item_message.setPadding(dpToPx * 60, 0, dpToPx * 60, 0);
                li_redpacketBubble.setBackgroundResource(R.drawable.round_fm_write_bg);
            }
        }

        /**
         * 填充绑定实体。
         *
         * @param position 列表中的位置
         * @param bean     消息实体
         */
        public void setBean(int position, final J_AudioMessage bean) {
            // Bubble-mode bind. Voice bubble, text bubble and picture block are first hidden and
            // the bubble listener cleared, so a recycled row keeps nothing from its previous
            // message; each case then shows only its own parts.
            this.position = position;
            final J_Friend friend = bean.getFriend();
            vLeftBubble.setVisibility(View.GONE);
            vLeftBubble.setOnClickListener(null);
            vleftText.setVisibility(View.GONE);
            item_interphoneMessage_leftPic.setVisibility(View.GONE);

            if (friend != null) {
                // Avatar and name are set only when the message carries a friend.
                vLeftHead.setImageURI(friend.getHead_img());
                vLeftName.setText(friend.getName());
            }
            // Time and distance appear together only when a distance could be computed. Otherwise
            // the no-GPS label takes their place.
            String distance = getDistance(bean);
            // Made visible on every bind because the mute-lift branches below hide it, and a
            // recycled row would keep it hidden.
            iv_packet.setVisibility(View.VISIBLE);
            if (StringUtils.isValid(distance)) {
                vLeftTime.setVisibility(View.VISIBLE);
                // The elapsed milliseconds since the message timestamp are formatted by
                // DateUtil.formatChatTime and suffixed with "前" (ago).
                vLeftTime.setText(DateUtil.formatChatTime(System.currentTimeMillis() - bean.getTimestamp()) + "前");
                vLeftDistance.setVisibility(View.VISIBLE);
                vLeftDistance.setText(distance);
                tv_no_gps.setVisibility(View.GONE);
            } else {
                tv_no_gps.setVisibility(View.VISIBLE);
                vLeftTime.setVisibility(View.GONE);
                vLeftDistance.setVisibility(View.GONE);
            }

            // A playing message shows R.drawable.frame and starts it. The cast requires that
            // drawable to implement Animatable, otherwise it throws ClassCastException.
            if (bean.isPlaying()) {
                vLeftBubbleIcon.setImageResource(R.drawable.frame);
                ((Animatable) vLeftBubbleIcon.getDrawable()).start();
            } else {
                vLeftBubbleIcon.setImageResource(R.drawable.ic_bubble_sound_white);
            }
            // Type codes handled here: 1 voice, 3 text, 0 and 13 picture, 4 red packet, 12 and 15
            // mute notices, 14 video. Any other type leaves the reset state, with every bubble
            // hidden.
            switch (bean.getMessageType()) {
                case 1: // 语音

                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    vLeftBubble.setVisibility(View.VISIBLE);
                    // Duration is shown with a trailing double quote as a seconds mark, e.g. 12".
                    vLeftVoiceLength.setText(bean.getTime() + "\"");

                    // Bubble width in dp is time * 150 / 20 + 60 with integer division: 10 s gives
                    // 1500 / 20 = 75, plus 60 = 135 dp; 0 s gives 60 dp. The shown code sets no
                    // upper limit on the width.
                    vLeftBubble.getLayoutParams().width = DensityUtil.dip2px(context, bean.getTime() * 150 / 20 + 60);
                    // Without a registered listener the bubble keeps the null listener set during
                    // the reset above, so taps do nothing.
                    if (mOnVoiceItemClickListener != null) {
                        vLeftBubble.setTag(position);
                        vLeftBubble.setOnClickListener(mOnVoiceItemClickListener);
                    }
                    break;
                case 3: // 文字
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    vleftText.setVisibility(View.VISIBLE);
                    tv_leftText.setText(bean.getContent());
                    break;
                // Types 0 and 13 share the picture rendering.
                case 0: // 图片
                case 13:
                    // INVISIBLE rather than GONE hides the video play mark but keeps its space in
                    // the layout.
                    iv_play.setVisibility(View.INVISIBLE);
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.VISIBLE);
                    // A new hierarchy is built on each bind: 5 dp rounded corners, an animated
                    // loading drawable while fetching, and a centred default picture as both
                    // placeholder and failure image.
                    RoundingParams roundingParams = new RoundingParams();
                    roundingParams.setCornersRadius(dpToPx(5));
                    Resources res = context.getResources();
                    GenericDraweeHierarchyBuilder builder =
                            new GenericDraweeHierarchyBuilder(res);
                    GenericDraweeHierarchy hierarchy = builder
                            .setProgressBarImage(new AnimationLoadingDrawable(context))
                            .setFailureImage(R.drawable.icon_default_pic)
                            .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER)
                            .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER)
                            .setPlaceholderImage(R.drawable.icon_default_pic)
                            .build();
                    hierarchy.setRoundingParams(roundingParams);
                    iv_leftPic.setHierarchy(hierarchy);
                    String imageUrl = bean.getContent();
                    // Content may carry extra data after a "|"; only the part before the first "|"
                    // is used as the URL, e.g. "a.jpg|x" becomes "a.jpg".
                    if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("|")) {
                        imageUrl = imageUrl.substring(0, imageUrl.indexOf("|"));
                    }
                    iv_leftPic.setImageURI(imageUrl);
                    // setControllerListener installs a new controller for the same URI, replacing
                    // the one setImageURI set and adding a listener that resizes the view once the
                    // image size is known. The target short-side size is a quarter of the screen
                    // width.
                    setControllerListener(iv_leftPic, imageUrl, RoadApplication.displayMetrics.widthPixels / 4);
                    // The location line under the picture appears only when the message has an
                    // address.
                    if (TextUtils.isEmpty(bean.getAddress())) {
                        ll_imgLocationContainer.setVisibility(View.GONE);
                    } else {
                        ll_imgLocationContainer.setVisibility(View.VISIBLE);
                        tv_imgLocation.setText(bean.getAddress());
                    }
                    // Final copy so the click listener can capture the trimmed URL.
                    final String url = imageUrl;
                    item_interphoneMessage_leftPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens LargerImgVideoActivity with the trimmed picture URL as the
                            // "url" extra.
                            Intent intent = new Intent(context, LargerImgVideoActivity.class);
                            intent.putExtra("url", url);
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Red-packet and mute notices use the centred strip (item_message) instead of the
                // bubble container.
                case 4: // 红包
                    item_interphoneMessage_leftContainer.setVisibility(View.GONE);
                    item_message.setVisibility(View.VISIBLE);
                    Uri uri = Uri.parse("res://com.belroria.rooodad/2130838420");
                    iv_packet.setImageURI(uri);
                    String message;
                    // Content "s" selects the send text, with the friend as sender and getrInfo()
                    // as receiver; any other content selects the claimed text naming the friend.
                    // In both texts the span colours the first occurrence of the highlighted name
                    // found by indexOf.
                    if (bean.getContent().equals("s")) {
                        String sName = bean.getFriend().getName();
                        String rName = bean.getrInfo().getName();
                        message = MessageFormat.format(SEND_RED_PACKET, sName, rName);
                        SpannableString spannableString = new SpannableString(message);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff142")), message.indexOf(rName),
                                message.indexOf(rName) + rName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_message.setText(spannableString);
                    } else {
                        String sName = bean.getrInfo().getName();
                        String rName = bean.getFriend().getName();
                        message = MessageFormat.format(YOU_GET_RED_PACKET, rName);
                        SpannableString spannableString = new SpannableString(message);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff142")), message.indexOf(rName),
                                message.indexOf(rName) + rName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_message.setText(spannableString);
                    }
                    break;
                case 12: // 系统消息（禁言）
                    item_interphoneMessage_leftContainer.setVisibility(View.GONE);
                    item_message.setVisibility(View.VISIBLE);
                    // Type 12 messages must be SystemMessage instances, otherwise this cast throws
                    // ClassCastException.
                    SystemMessage systemMessage = (SystemMessage) bean;
                    iv_packet.setImageURI(Uri.parse("res://com.belroria.rooodad/2130838347"));
                    String op = systemMessage.getExt().getOp();
                    // Op "yes" is the mute notice. If the muted user's id equals the current
                    // user's uid, "你" (you) is used in place of the name.
                    if (op.equals("yes")) {
                        if (systemMessage.getUser().getId().equals(RoadApplication.getInstance().mUser.getUid())) {
                            message = MessageFormat.format(NO_SPEAK, "你");
                        } else {
                            message = MessageFormat.format(NO_SPEAK, systemMessage.getUser().getName());
                        }
                        SpannableString spannableString = new SpannableString(message);
                        // Colours the last two characters of the formatted text, which are "禁言"
                        // from the end of NO_SPEAK.
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff142")), message.length() - 2,
                                message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_message.setText(spannableString);
                    } else {
                        // The lift notice is drawn without the strip icon, which is why setBean
                        // makes iv_packet visible again at the start of each bind.
                        iv_packet.setVisibility(View.GONE);
                        if (systemMessage.getUser().getId().equals(RoadApplication.getInstance().mUser.getUid())) {
                            message = MessageFormat.format(NO_SPEAK, "你");
                        } else {
                            message = MessageFormat.format(NO_SPEAK, systemMessage.getUser().getName());
                        }
                        String no_speak = MessageFormat.format(STOP_NO_SPEAK, systemMessage.getUser().getName());
                        SpannableString spannableString = new SpannableString(no_speak);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff142")), message.length() - 4,
                                message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_message.setText(spannableString);
                    }
                    break;
                // Video rows reuse the picture block with the play mark visible; the preview comes
                // from the content URL, while the viewer below receives bean.getUrl().
                case 14: // 视频
                    iv_play.setVisibility(View.VISIBLE);
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.VISIBLE);
                    RoundingParams roundingParams1 = new RoundingParams();
                    roundingParams1.setCornersRadius(dpToPx(5));
                    Resources res1 = context.getResources();
                    GenericDraweeHierarchyBuilder builder1 =
                            new GenericDraweeHierarchyBuilder(res1);
                    GenericDraweeHierarchy hierarchy1 = builder1
                            .setProgressBarImage(new AnimationLoadingDrawable(context))
                            .setFailureImage(R.drawable.icon_default_pic)
                            .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER)
                            .setPlaceholderImage(R.drawable.icon_default_pic)
                            .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER)
                            .build();
                    hierarchy1.setRoundingParams(roundingParams1);
                    iv_leftPic.setHierarchy(hierarchy1);
                    String imageUrl1 = bean.getContent();
                    if (!TextUtils.isEmpty(imageUrl1) && imageUrl1.contains("|")) {
                        imageUrl1 = imageUrl1.substring(0, imageUrl1.indexOf("|"));
                    }
                    iv_leftPic.setImageURI(imageUrl1);
                    setControllerListener(iv_leftPic, imageUrl1, RoadApplication.displayMetrics.widthPixels / 4);
                    if (TextUtils.isEmpty(bean.getAddress())) {
                        ll_imgLocationContainer.setVisibility(View.GONE);
                    } else {
                        ll_imgLocationContainer.setVisibility(View.VISIBLE);
                        tv_imgLocation.setText(bean.getAddress());
                    }
                    item_interphoneMessage_leftPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, LargerImgVideoActivity.class);
                            // Asks the viewer to play the video URL with sound muted.
                            intent.putExtra("isVideo", true);
                            intent.putExtra("url", bean.getUrl());
                            intent.putExtra("isMute", true);
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Same output as type 12, but the mute flag is the message content ("yes") and the
                // target is the message's friend.
                case 15: // 禁言
                    item_interphoneMessage_leftContainer.setVisibility(View.GONE);
                    item_message.setVisibility(View.VISIBLE);
                    iv_packet.setImageURI(Uri.parse("res://com.belroria.rooodad/2130838347"));
                    String text = bean.getContent();
                    if (text.equals("yes")) {
                        J_Friend re = bean.getFriend();
                        if (re.getId().equals(RoadApplication.getInstance().mUser.getUid())) {
                            message = MessageFormat.format(NO_SPEAK, "你");
                        } else {
                            message = MessageFormat.format(NO_SPEAK, bean.getFriend().getName());
                        }
                        SpannableString spannableString = new SpannableString(message);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff142")), message.length() - 2,
                                message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_message.setText(spannableString);
                    } else {
                        iv_packet.setVisibility(View.GONE);
                        if (bean.getFriend().getId().equals(RoadApplication.getInstance().mUser.getUid())) {
                            message = MessageFormat.format(NO_SPEAK, "你");
                        } else {
                            message = MessageFormat.format(NO_SPEAK, bean.getFriend().getName());
                        }
                        String no_speak = MessageFormat.format(STOP_NO_SPEAK, bean.getFriend().getName());
                        SpannableString spannableString = new SpannableString(no_speak);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff142")), message.length() - 4,
                                message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_message.setText(spannableString);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 填充绑定实体。
         *
         * @param position 列表中的位置
         * @param bean     消息实体
         */
        public void setUserLiveModeBean(final int position, final J_AudioMessage bean) {
            // User-live-mode bind. Unlike setBean it does not reset the bubble parts first, so
            // each case sets the visibility of every part it depends on.
            final J_Friend friend = bean.getFriend();
            // One click span per bind, attached below to the highlighted name in most message
            // types.
            final ClickableSpan nameClickSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the default link underline so names look like coloured text.
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    J_Friend j_friend = friend;
                    // For a sent red packet the highlighted name is the receiver's, so the tap
                    // targets getrInfo() instead of the sender.
                    if (bean.getMessageType() == 4 && bean.getContent().equals("s")) {
                        j_friend = bean.getrInfo();
                    }
                    // Stores the target on the adapter field, which the local variable shadows, so
                    // onClick's dialog buttons act on it.
                    FMIMAdapter.this.j_friend = j_friend;
                    if (j_friend.getState() == 0) {
                        FMFragment.isClick = true;
                        new GetUserDetailNet(j_friend.getId()).execute(true);
                    } else {
                        if (!is_host) {
                            dialogListener.setFriend(j_friend);
                            if (dialogListener != null && !dialogListener.isShowing()) {
                                dialogListener.show();
                            }
                        }
                    }

                }
            };
            // Type codes handled here: 3 text, 0/13 picture, 15 mute, 6 notice, 17 like, 2
            // flowers, -1 joined, 16 followed, 18 road report, 5 entered the report room, 4 red
            // packet, 14 video. Others fall to default and change nothing, so a recycled row keeps
            // what it showed before.
            switch (bean.getMessageType()) {
                case 3: // 文字
                    vUserName.setVisibility(View.GONE);
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.GONE);
                    vleftText.setVisibility(View.VISIBLE);
                    if (friend != null) {
                        tv_leftText.setTextColor(Color.WHITE);
                        // Builds "name：content". Example: name "Li", content "hi" gives "Li：hi";
                        // the colour span covers 0 to 3 (name plus the full-width colon) and the
                        // click span covers 0 to 2 (name only).
                        String text = friend.getName() + "：" + bean.getContent();
                        SpannableString textMessageSpan = new SpannableString(text);
                        textMessageSpan.setSpan(new ForegroundColorSpan(Color.parseColor(TEXT_COLORS[getCharNumber(friend.getId()) % TEXT_COLORS.length])), 0,
                                friend.getName().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        textMessageSpan.setSpan(nameClickSpan, 0,
                                friend.getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // LinkMovementMethod is what lets a TextView deliver taps to ClickableSpan
                        // objects; without it the name would not respond.
                        tv_leftText.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_leftText.setText(textMessageSpan);
                    }
                    break;

                // In live mode the sender's name is shown above the picture in the palette colour
                // chosen by the friend id.
                case 0: // 图片
                case 13:
                    iv_play.setVisibility(View.INVISIBLE);
                    vUserName.setVisibility(View.VISIBLE);
                    vleftText.setVisibility(View.GONE);
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.VISIBLE);
                    if (friend != null) {
                        vUserName.setTextColor(Color.parseColor(TEXT_COLORS[
                                getCharNumber(friend.getId()) % TEXT_COLORS.length]));
                        vUserName.setText(friend.getName());
                    }
                    RoundingParams roundingParams = new RoundingParams();
                    roundingParams.setCornersRadius(dpToPx(5));
                    Resources res = context.getResources();
                    GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(res);
                    GenericDraweeHierarchy hierarchy = builder
                            .setProgressBarImage(new AnimationLoadingDrawable(context))
                            .setFailureImage(R.drawable.icon_default_pic)
                            .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER)
                            .setPlaceholderImage(R.drawable.icon_default_pic)
                            .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER)
                            .build();
                    hierarchy.setRoundingParams(roundingParams);
                    iv_leftPic.setHierarchy(hierarchy);
                    String imageUrl = bean.getContent();
                    if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("|")) {
                        imageUrl = imageUrl.substring(0, imageUrl.indexOf("|"));
                    }
                    iv_leftPic.setImageURI(imageUrl);
                    setControllerListener(iv_leftPic, imageUrl, RoadApplication.displayMetrics.widthPixels / 4);
                    if (TextUtils.isEmpty(bean.getAddress())) {
                        ll_imgLocationContainer.setVisibility(View.GONE);
                    } else {
                        ll_imgLocationContainer.setVisibility(View.VISIBLE);
                        // In live mode the elapsed time is appended after the address, because the
                        // header time view is hidden.
                        tv_imgLocation.setText(bean.getAddress() + "    " +
                                DateUtil.formatChatTime(System.currentTimeMillis() - bean.getTimestamp()) + "前");
                    }
                    final String url = imageUrl;
                    item_interphoneMessage_leftPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, LargerImgVideoActivity.class);
                            intent.putExtra("url", url);
                            if (is_host) {
                            }
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Live-mode mute notices test content "y" and take the target user from
                // getrInfo(), unlike setBean's type 15, which tests "yes" and uses the friend.
                case 15: // 禁言
                    item_interphoneMessage_leftContainer.setVisibility(View.GONE);
                    item_message.setVisibility(View.VISIBLE);
                    iv_packet.setImageURI(Uri.parse("res://com.belroria.rooodad/2130838347"));
                    // Declared in this case but reused by the red-packet case further down; switch
                    // cases share one scope, and that case assigns it before reading.
                    String message = bean.getContent();
                    if (message.equals("y")) {
                        J_Friend re = bean.getrInfo();
                        if (re.getId().equals(RoadApplication.getInstance().mUser.getUid())) {
                            message = MessageFormat.format(NO_SPEAK, "你");
                        } else {
                            message = MessageFormat.format(NO_SPEAK, bean.getrInfo().getName());
                        }
                        SpannableString spannableString = new SpannableString(message);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff142")), message.length() - 2,
                                message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The click span covers the same trailing characters as the colour, so
                        // tapping the highlighted word opens the user through nameClickSpan.
                        spannableString.setSpan(nameClickSpan, message.length() - 2,
                                message.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_message.setText(spannableString);
                    } else {
                        iv_packet.setVisibility(View.GONE);
                        if (bean.getrInfo().getId().equals(RoadApplication.getInstance().mUser.getUid())) {
                            message = MessageFormat.format(NO_SPEAK, "你");
                        } else {
                            message = MessageFormat.format(NO_SPEAK, bean.getrInfo().getName());
                        }
                        String no_speak = MessageFormat.format(STOP_NO_SPEAK, bean.getFriend().getName());
                        final SpannableString spannableString = new SpannableString(no_speak);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff142")), message.length() - 4,
                                message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(nameClickSpan, message.length() - 4,
                                message.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_message.setText(spannableString);
                    }
                    break;
                case 6: // 通知
                    vUserName.setVisibility(View.GONE);
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.GONE);
                    vleftText.setVisibility(View.VISIBLE);
                    // Four leading spaces give the first character to an ImageSpan (span 0 to 1)
                    // that draws the notice icon; the remaining spaces separate the icon from the
                    // text.
                    SpannableString imageSpan = new SpannableString("    " + bean.getContent());
                    imageSpan.setSpan(new ImageSpan(context, R.drawable.ic_fm_notify_message), 0,
                            1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Notices are drawn in yellow-green; changToUserLiveMode resets the colour to
                    // white, but the other live-mode cases also set white themselves.
                    tv_leftText.setTextColor(Color.parseColor("#DEFD32"));
                    tv_leftText.setText(imageSpan);
                    break;
                case 17: // 点赞
                    vUserName.setVisibility(View.GONE);
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.GONE);
                    vleftText.setVisibility(View.VISIBLE);
                    // Like, flower and follow rows show an icon at the right of the text, which
                    // getView hides again before the next bind.
                    iv_rightPic.setVisibility(View.VISIBLE);
                    iv_rightPic.setImageResource(R.drawable.ic_zan_in_spannable);
                    if (friend != null) {
                        tv_leftText.setTextColor(Color.WHITE);
                        // The trailing space after the message text keeps a gap before the
                        // right-hand icon.
                        String text = friend.getName() + "：" + "给主播点赞 ";
                        SpannableString textMessageSpan = new SpannableString(text);
                        textMessageSpan.setSpan(new ForegroundColorSpan(Color.parseColor(TEXT_COLORS[getCharNumber(friend.getId()) % TEXT_COLORS.length])), 0,
                                friend.getName().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        textMessageSpan.setSpan(nameClickSpan, 0,
                                friend.getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        tv_leftText.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_leftText.setText(textMessageSpan);
                    }
                    break;
                case 2: // 送花
                    vUserName.setVisibility(View.GONE);
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.GONE);
                    vleftText.setVisibility(View.VISIBLE);
                    iv_rightPic.setVisibility(View.VISIBLE);
                    iv_rightPic.setImageResource(R.drawable.ic_flower_in_spannable);
                    if (friend != null) {
                        tv_leftText.setTextColor(Color.WHITE);
                        String text = friend.getName() + "：" + "送出鲜花 ";
                        SpannableString textMessageSpan = new SpannableString(text);
                        textMessageSpan.setSpan(new ForegroundColorSpan(Color.parseColor(TEXT_COLORS[getCharNumber(friend.getId()) % TEXT_COLORS.length])), 0,
                                friend.getName().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        textMessageSpan.setSpan(nameClickSpan, 0,
                                friend.getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        tv_leftText.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_leftText.setText(textMessageSpan);
                    }
                    break;
                case -1: // 进入直播间
                    vUserName.setVisibility(View.GONE);
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.GONE);
                    vleftText.setVisibility(View.VISIBLE);
                    tv_leftText.setTextColor(Color.WHITE);
                    // The name is inserted after "欢迎 ". indexOf returns its first occurrence,
                    // normally index 3, and both spans cover the name from there.
                    String joinMsgText = String.format("欢迎 %1$s 进入直播间", bean.getFriend().getName());
                    final SpannableString joinMsgTextSpan = new SpannableString(joinMsgText);
                    final int nameIndex = joinMsgText.indexOf(bean.getFriend().getName());
                    joinMsgTextSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#DEFD32")),
                            nameIndex, bean.getFriend().getName().length() + nameIndex,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    joinMsgTextSpan.setSpan(nameClickSpan,
                            nameIndex, bean.getFriend().getName().length() + nameIndex,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    tv_leftText.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_leftText.setText(joinMsgTextSpan);
                    break;
                case 16: // 关注主播
                    vUserName.setVisibility(View.GONE);
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.GONE);
                    vleftText.setVisibility(View.VISIBLE);
                    iv_rightPic.setVisibility(View.VISIBLE);
                    iv_rightPic.setImageResource(R.drawable.ic_follow_anchor_in_spannable);
                    if (friend != null) {
                        tv_leftText.setTextColor(Color.WHITE);
                        String text = friend.getName() + "：" + "关注了主播 ";
                        SpannableString textMessageSpan = new SpannableString(text);
                        textMessageSpan.setSpan(new ForegroundColorSpan((Color.parseColor(TEXT_COLORS[getCharNumber(friend.getId()) % TEXT_COLORS.length]))), 0,
                                friend.getName().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        textMessageSpan.setSpan(nameClickSpan, 0,
                                friend.getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        tv_leftText.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_leftText.setText(textMessageSpan);
                    }
                    break;

                case 18: // 上报路况
                    vUserName.setVisibility(View.GONE);
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.GONE);
                    vleftText.setVisibility(View.VISIBLE);
                    tv_leftText.setTextColor(Color.WHITE);
                    // Requires a non-null friend; a null name is replaced by "" so the span range
                    // 0 to length stays valid.
                    String name = friend.getName();
                    name = name == null ? "" : name;
                    // Name, two spaces, then the report text; only the name (0 to name.length())
                    // is coloured and clickable.
                    String reportText = String.format("%1$s" + "  " + "上报了一条路况信息", name);
                    SpannableString spannableString = new SpannableString(reportText);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#DEFD32")), 0,
                            name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(nameClickSpan, 0,
                            name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    tv_leftText.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_leftText.setText(spannableString);
                    break;
                case 5: // 进入上报路况房间
                    vUserName.setVisibility(View.GONE);
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.GONE);
                    vleftText.setVisibility(View.VISIBLE);
                    tv_leftText.setTextColor(Color.WHITE);
                    // name, reportText and spannableString were declared in case 18; switch cases
                    // share one scope, so this case reuses them after assigning fresh values.
                    name = friend.getName();
                    name = name == null ? "" : name;
                    reportText = String.format("%1$s" + "  " + "进入了上报路况房间", name);
                    spannableString = new SpannableString(reportText);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#DEFD32")), 0,
                            name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(nameClickSpan, 0,
                            name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    tv_leftText.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_leftText.setText(spannableString);
                    break;
                case 4: // 红包
                    item_interphoneMessage_leftContainer.setVisibility(View.GONE);
                    item_message.setVisibility(View.VISIBLE);
                    Uri uri = Uri.parse("res://com.belroria.rooodad/2130838420");
                    // Set visible here because setUserLiveModeBean has no reset step, and a
                    // previous lift notice on this recycled row could have hidden the icon.
                    iv_packet.setVisibility(View.VISIBLE);
                    iv_packet.setImageURI(uri);
                    if (bean.getContent().equals("s")) {
                        String sName = bean.getFriend().getName();
                        String rName = bean.getrInfo().getName();
                        message = MessageFormat.format(SEND_RED_PACKET, sName, rName);
                        SpannableString spannableString1 = new SpannableString(message);
                        int start = message.indexOf(rName);
                        // The colour comes from the palette entry for the message friend's id and
                        // is applied to the receiver's name, the first occurrence found by
                        // indexOf.
                        spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor(TEXT_COLORS[getCharNumber(friend.getId()) % TEXT_COLORS.length])), start,
                                start + rName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString1.setSpan(nameClickSpan, message.indexOf(rName),
                                message.indexOf(rName) + rName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_message.setText(spannableString1);
                    } else {
                        String sName = bean.getrInfo().getName();
                        String rName = bean.getFriend().getName();
                        message = MessageFormat.format(YOU_GET_RED_PACKET, rName);
                        SpannableString spannableString1 = new SpannableString(message);
                        spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor(TEXT_COLORS[getCharNumber(friend.getId()) % TEXT_COLORS.length])), message.indexOf(rName),
                                message.indexOf(rName) + rName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString1.setSpan(nameClickSpan, message.indexOf(rName),
                                message.indexOf(rName) + rName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_message.setText(spannableString1);
                    }
                    break;
                // Same as the live-mode picture case except for the visible play mark and a video
                // viewer launch using bean.getUrl() with sound muted.
                case 14: // 视频
                    iv_play.setVisibility(View.VISIBLE);
                    vUserName.setVisibility(View.VISIBLE);
                    vleftText.setVisibility(View.GONE);
                    item_interphoneMessage_leftContainer.setVisibility(View.VISIBLE);
                    item_message.setVisibility(View.GONE);
                    item_interphoneMessage_leftPic.setVisibility(View.VISIBLE);
                    if (friend != null) {
                        vUserName.setTextColor(Color.parseColor(TEXT_COLORS[
                                getCharNumber(friend.getId()) % TEXT_COLORS.length]));
                        vUserName.setText(friend.getName());
                    }
                    RoundingParams roundingParams1 = new RoundingParams();
                    roundingParams1.setCornersRadius(dpToPx(5));
                    Resources res1 = context.getResources();
                    GenericDraweeHierarchyBuilder builder1 = new GenericDraweeHierarchyBuilder(res1);
                    GenericDraweeHierarchy hierarchy1 = builder1
                            .setProgressBarImage(new AnimationLoadingDrawable(context))
                            .setFailureImage(R.drawable.icon_default_pic)
                            .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER)
                            .setPlaceholderImage(R.drawable.icon_default_pic)
                            .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER)
                            .build();
                    hierarchy1.setRoundingParams(roundingParams1);
                    iv_leftPic.setHierarchy(hierarchy1);
                    String imageUrl1 = bean.getContent();
                    if (!TextUtils.isEmpty(imageUrl1) && imageUrl1.contains("|")) {
                        imageUrl1 = imageUrl1.substring(0, imageUrl1.indexOf("|"));
                    }
                    iv_leftPic.setImageURI(imageUrl1);
                    setControllerListener(iv_leftPic, imageUrl1, RoadApplication.displayMetrics.widthPixels / 4);
                    if (TextUtils.isEmpty(bean.getAddress())) {
                        ll_imgLocationContainer.setVisibility(View.GONE);
                    } else {
                        ll_imgLocationContainer.setVisibility(View.VISIBLE);
                        tv_imgLocation.setText(bean.getAddress() + "    " +
                                DateUtil.formatChatTime(System.currentTimeMillis() - bean.getTimestamp()) + "前");
                    }
                    item_interphoneMessage_leftPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, LargerImgVideoActivity.class);
                            intent.putExtra("isVideo", true);
                            intent.putExtra("url", bean.getUrl());
                            intent.putExtra("isMute", true);
                            if (is_host) {
                            }
                            context.startActivity(intent);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        public void setControllerListener(final SimpleDraweeView simpleDraweeView, String imagePath, final int
                imageWidth) {
            // The view's own layout params are captured once and changed in the callback when the
            // image arrives.
            final ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
            ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    // Without image info the view keeps its current size.
                    if (imageInfo == null) {
                        return;
                    }
                    int height = imageInfo.getHeight();
                    int width = imageInfo.getWidth();
                    // Scales so the shorter image side equals imageWidth and keeps the aspect
                    // ratio. Example with imageWidth 270: 800x600 gives 270 * 800 / 600 = 360 wide
                    // and 270 high; 600x800 gives 270 wide and 360 high; a square image gives 270
                    // x 270.
                    layoutParams.width = width < height ? imageWidth : (int) ((float) (imageWidth * width) / height);
                    layoutParams.height = width < height ? (int) ((float) (imageWidth * height) / width) : imageWidth;
                    // Reassigning the params triggers a relayout at the new size.
                    simpleDraweeView.setLayoutParams(layoutParams);
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                    LogUtils.d("TAG", "Intermediate image received");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // Only logs the error; the view shows the failure image set in its hierarchy.
                    throwable.printStackTrace();
                }
            };
            // A new controller per call, carrying the resizing listener, replaces whatever
            // controller the view had.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setUri(Uri.parse(imagePath))
                    .build();
            simpleDraweeView.setController(controller);
        }

        /**
         * Converts dp to pixels with the display density, truncating the result: 5 dp at density
         * 2.75 is 13.75, returned as 13.
         */
        private int dpToPx(int dp) {
            return (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }

    }

    /**
     * Handles the user dialog's buttons. Every case that uses j_friend relies on the friend stored
     * by the last tap in getView or nameClickSpan.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the user dialog and opens BrowserActivity with a fixed page and title,
            // keeping the title bar visible.
            case R.id.tv_detail:
                dialogListener.dismiss();
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("url", "http://portal.example/index/apply/?openid=YOUR_OPENID&fromto=1");
                intent.putExtra("title", "自驾宝采集车");
                intent.putExtra("isHiddenTitleBar", false);
                context.startActivity(intent);
                break;
            // Mentions the stored friend in the input field; a user who is not logged in is sent
            // to J_LoginWithCode instead.
            case R.id.tv_ta:
                dialogListener.dismiss();
                if (!J_CustomeApplication.get().isLogin()) {
                    context.startActivity(new Intent(context, J_LoginWithCode.class).putExtra("flag", true));
                } else {
                    String name = j_friend.getName();
                    String text = editText.getText().toString();
                    // Splitting on "@" leaves the text before the first "@" at index 0, so only
                    // the following pieces are compared with the friend's name.
                    String[] names = text.split("@");
                    if (names != null && names.length > 1) {
                        for (int i = 1; i < names.length; i++) {
                            String friendName = names[i];
                            if (name.equals(friendName)) {
                                // Clears the name to mark it as already present; the check below
                                // then decides whether anything is appended.
                                name = "";
                                break;
                            }
                        }
                        if (StringUtils.isValid(name)) {
                            text = text + "@" + name + " ";
                        }
                    } else {
                        // With no "@" in the input, the whole text is replaced by the mention.
                        // Example: "" becomes "@Bob " for a friend named Bob.
                        text = "@" + name + " ";
                    }
                    editText.setText(text);
                }
                break;
            // Closes the dialog and, if the user is not logged in, opens the login screen;
            // otherwise nothing further happens here.
            case R.id.tv_talk:
                dialogListener.dismiss();
                if (!J_CustomeApplication.get().isLogin()) {
                    context.startActivity(new Intent(context, J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
            // Opens the report dialog in mode 4 with the mute reasons for the stored friend; this
            // case has no login check.
            case R.id.li_banned:
                type = 4;
                dialogListener.dismiss();
                reportDialog.setData(banned, j_friend, null, type);
                if (!reportDialog.isShowing()) {
                    reportDialog.show();
                }
                break;
            // Reporting requires login; a logged-in user gets the report dialog in mode 5 with the
            // report reasons.
            case R.id.li_report:
                dialogListener.dismiss();
                if (!J_CustomeApplication.get().isLogin()) {
                    context.startActivity(new Intent(context, J_LoginWithCode.class).putExtra("flag", true));
                } else {
                    type = 5;
                    reportDialog.setData(report, j_friend, null,  type);
                    if (!reportDialog.isShowing()) {
                        reportDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Fills the shared user dialog from a UserInfoEntity and shows it, but only when the dialog
     * exists and is not already showing; otherwise the call does nothing.
     */
    public void setUserInfoDialogData(UserInfoEntity userInfo) {
        if (dialogListener != null && !dialogListener.isShowing()) {
            dialogListener.setFriend(userInfo);
            dialogListener.show();
        }
    }

}
