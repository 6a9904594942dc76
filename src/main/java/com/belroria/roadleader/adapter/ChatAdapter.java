/*
 * Drives a chat list of IMessageEntity rows. Messages whose fromId equals the given userid use the
 * right-side layout, and all others use the left-side one. getView chooses one of four content
 * containers by messageType: 3 for text, 1 for audio, 0 for image and 10 for a collected message.
 * It loads avatars through Universal Image Loader and images through Glide, and shows a time
 * header when more than ten minutes separate a row from the one before it. The ViewHolder handles
 * taps on images, which open a viewer over every image in the list, and taps on collected
 * messages, which open a browser. Audio taps are passed to the AudioOnClick listener.
 */
package com.belroria.roadleader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sd.activity.me.J_UsrPhotos;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.view.RoundAngleImageView;
import com.belroria.roadleader.view.webview.BrowserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    private final String TAG = ChatAdapter.class.getSimpleName();

    private List<IMessageEntity> list;

    private Context context;
    private final int TYPE_RIGHT = 0;
    private final int TYPE_LEFT = 1;
    private String userid;
    /**
     * Timestamp of the previous row. It is recomputed on every getView, so it carries no state
     * between calls.
     */
    private long lastTime = 0;

    /**
     * Must be set through setOnItemClickLister before any audio row is tapped, because the click
     * handler calls it without a null check.
     */
    private AudioOnClick audioOnClickLister;

    public ChatAdapter(Context context, List<IMessageEntity> list, String userid) {
        super();
        this.context = context;
        this.list = list;
        this.userid = userid;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
                .cacheOnDisc(true).build();
        // 磁盘缓存上限50M，最多100个文件
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                context).defaultDisplayImageOptions(options)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100).writeDebugLogs().build();
        // Initialises the shared ImageLoader singleton, which getView uses for avatars. Disk
        // caching is capped at 50 MB and 100 files.
        ImageLoader.getInstance().init(configuration);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void setOnItemClickLister(AudioOnClick audioOnClickLister) {
        this.audioOnClickLister = audioOnClickLister;
    }

    /**
     * Swaps in a new list reference and returns it. The view is not refreshed here.
     */
    public List<IMessageEntity> reloadData(List<IMessageEntity> reList) {
        list = reList;
        return list;
    }

    public void addData(IMessageEntity chat) {
        // Appends at the end, because the index used is the current size.
        list.add(getCount(), chat);
    }

    /**
     * Merges an earlier page into the top of the list. Incoming entries whose timestamp and fromId
     * both match an existing row are removed from addList itself, which the caller therefore sees
     * modified. For example, with existing (100, a) and addList [(50, b), (100, a)], only (50, b)
     * is prepended.
     */
    public List<IMessageEntity> addData(List<IMessageEntity> addList) {
        if (addList != null && addList.size() > 0) {
            for (int i = 0; i < list.size(); i++) {

                String timestamp = list.get(i).getTimestamp();
                String id = list.get(i).fromId;

                for (int j = 0; j < addList.size(); j++) {
                    if (addList.get(j).getTimestamp().equals(timestamp) && addList.get(j).fromId.equals(id)) {
                        addList.remove(j);
                    }
                }
            }
            // Prepends at index 0, keeping addList's order ahead of the existing rows.
            list.addAll(0, addList);
        }
        return list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        IMessageEntity chatEntity = list.get(position);
        // The side is recomputed on every bind and written into the entity. getItemViewType makes
        // the same choice, so a recycled convertView always has the matching layout.
        if (userid.equals(chatEntity.fromId)) {
            chatEntity.type = TYPE_RIGHT;
        } else {
            chatEntity.type = TYPE_LEFT;
        }
        if (convertView == null) {
            switch (chatEntity.type) {
                case TYPE_RIGHT:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_trip_chat_right, null);
                    break;
                case TYPE_LEFT:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_trip_chat_left, null);
                    break;
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Stores the bound entity so the holder's click handlers act on the current row.
        holder.mChatEntity = chatEntity;
        // Each known type first hides all four containers and then shows one. Any other type
        // leaves the visibility a recycled view already had.
        if (chatEntity.messageType == 3) {
            hideAllMessageContainer(holder);
            holder.li_chat_text.setVisibility(View.VISIBLE);
        } else if (chatEntity.messageType == 1) {
            hideAllMessageContainer(holder);
            holder.li_chat_audio.setVisibility(View.VISIBLE);
            // The audio bubble grows with the clip length, see setMargins.
            setMargins(holder.mImageView, chatEntity.type, chatEntity.audioTime);
            // Relies on the layout giving the audio ImageView an AnimationDrawable. The animation
            // runs and is visible only while the message is playing.
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.mImageView.getDrawable();
            if (chatEntity.isPlaying()) {
                holder.mImageView.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else {
                holder.mImageView.setVisibility(View.INVISIBLE);
                animationDrawable.stop();
            }
            // Formats seconds with two digits, for example 7 gives "00:07" and 42 gives "00:42".
            holder.tv_audio_time.setText("00:" + (chatEntity.audioTime < 10 ? ("0" + chatEntity.audioTime) : chatEntity.audioTime));

        } else if (chatEntity.messageType == 0) {
            hideAllMessageContainer(holder);
            holder.vImgMsgContainer.setVisibility(View.VISIBLE);
            // Restores a size remembered from an earlier bind. Otherwise the container keeps its
            // current size, which on a fresh holder is the default set in the ViewHolder
            // constructor.
            if (chatEntity.itemWidth > 0 && chatEntity.itemHeight > 0) {
                holder.vImgMsgContainer.getLayoutParams().width = chatEntity.itemWidth;
                holder.vImgMsgContainer.getLayoutParams().height = chatEntity.itemHeight;
            }
            String imageMessageUrl = getImageUrlFromChatEntity(chatEntity);
            Glide.with(context)
                    .load(imageMessageUrl)
                    .into(holder.vImgMsgImage);
            // Records the size actually used, so later binds of this entity reuse it.
            chatEntity.itemWidth = holder.vImgMsgContainer.getLayoutParams().width;
            chatEntity.itemHeight = holder.vImgMsgContainer.getLayoutParams().height;
        } else if (chatEntity.messageType == 10) {
            hideAllMessageContainer(holder);
            holder.vCollectContainer.setVisibility(View.VISIBLE);
            if (chatEntity.type == TYPE_RIGHT) {
                holder.vCollectTitle.setText(context.getResources().getString(R.string.collectionMessage_titleRight));
            } else {
                holder.vCollectTitle.setText(context.getResources().getString(R.string.collectionMessage_titleLeft));
            }

            //TODO;设置收藏消息3个控件里的值
        }
        // Avatar, text content and sender name are set for every message type, whichever container
        // is visible.
        ImageLoader.getInstance().displayImage(chatEntity.fromHeadImg, holder.iv_head);
        holder.tv_content.setText(chatEntity.content);
        holder.tv_name.setText(chatEntity.fromName);

        // Timestamps are milliseconds since they are divided by 1000 into seconds, and 0 is the
        // fallback passed to the parser. The first row compares against 0, so its difference is
        // large and its header shows.
        if (position == 0) {
            lastTime = 0;
        } else {
            lastTime = NumberUtil.parseLong(list.get(position - 1).getTimestamp(), 0);
        }
        long thisDifference = (NumberUtil.parseLong(chatEntity.getTimestamp(), 0) - lastTime) / 1000;
        long differenceMinute = DateUtil.getMinuteNum(thisDifference);
        if (differenceMinute > 10) {
            holder.tv_num.setVisibility(View.VISIBLE);
        } else {
            holder.tv_num.setVisibility(View.GONE);
        }
        // The header text is set even when it is hidden.
        holder.tv_num.setText(DateUtil.getChatFormatTime(DateUtil.getStringByMills(NumberUtil.parseLong(chatEntity.getTimestamp(), 0))));


        // A new listener is attached on every bind, capturing this row's position for the audio
        // callback.
        holder.li_chat_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioOnClickLister.onClickLister(position);
            }
        });
        return convertView;
    }


    /**
     * Resets all content containers to GONE, so only the one shown next is visible.
     */
    private void hideAllMessageContainer(final ViewHolder holder) {
        holder.li_chat_audio.setVisibility(View.GONE);
        holder.li_chat_text.setVisibility(View.GONE);
        holder.vImgMsgContainer.setVisibility(View.GONE);
        holder.vCollectContainer.setVisibility(View.GONE);
    }

    /**
     * Inner rather than static, so it can read the adapter's list and context.
     */
    class ViewHolder implements View.OnClickListener {

        TextView tv_time;
        TextView tv_content;
        RoundAngleImageView iv_head;
        TextView tv_num;
        TextView tv_name, tv_audio_time;
        LinearLayout li_chat_audio, li_chat_text;
        ImageView mImageView;

        LinearLayout vImgMsgContainer;
        ImageView vImgMsgImage;

        LinearLayout vCollectContainer;
        TextView vCollectTitle;
        ImageView vCollectImage;
        TextView vCollectNote;

        IMessageEntity mChatEntity;

        public ViewHolder(View itemView) {
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_audio_time = (TextView) itemView.findViewById(R.id.textView1);
            li_chat_audio = (LinearLayout) itemView.findViewById(R.id.li_chat_audio);
            li_chat_text = (LinearLayout) itemView.findViewById(R.id.li_chat_text);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            iv_head = (RoundAngleImageView) itemView.findViewById(R.id.iv_head);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);

            vImgMsgContainer = (LinearLayout) itemView.findViewById(R.id.li_chat_imageContainer);
            // Requires the context to be an Activity. The default image box is one third of the
            // screen wide and 48dp taller than that, for example 360 px wide on a 1080 px screen.
            vImgMsgContainer.getLayoutParams().width = DensityUtil.getScreenWidth((Activity) context) / 3;
            vImgMsgContainer.getLayoutParams().height = DensityUtil.getScreenWidth((Activity) context) / 3 + DensityUtil.dip2px(context, 48);
            vImgMsgImage = (ImageView) itemView.findViewById(R.id.li_chat_image);
            vImgMsgImage.setOnClickListener(this);
            vCollectContainer = (LinearLayout) itemView.findViewById(R.id.li_chat_collectContainer);
            vCollectContainer.setOnClickListener(this);
            vCollectTitle = (TextView) itemView.findViewById(R.id.li_chat_collectTitle);
            vCollectImage = (ImageView) itemView.findViewById(R.id.li_chat_collectImage);
            vCollectNote = (TextView) itemView.findViewById(R.id.li_chat_collectNote);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the photo viewer on all full-size image paths. The start index is found by
                // looking up this message's full-size path, so a duplicate path selects its first
                // occurrence.
                case R.id.li_chat_image:
                    ArrayList<String> allImagePaths = getAllImgMessagePath();
                    context.startActivity(new Intent(context, J_UsrPhotos.class)
                            .putExtra(J_UsrPhotos.class.getName(), allImagePaths)
                            .putExtra("index", allImagePaths.indexOf(getImageUrlFromChatEntity(mChatEntity, false))));
                    break;
                case R.id.li_chat_collectContainer:
                    Intent i = new Intent(context, BrowserActivity.class);
                    i.putExtra("isHiddenTitleBar", true);
                    // The content field holds a URL that already has a query string. "&op=s" is
                    // added for the user's own messages and "&op=r" for received ones.
                    if (mChatEntity.type == TYPE_RIGHT) {
                        i.putExtra("url", mChatEntity.content + "&op=s");
                    } else {
                        i.putExtra("url", mChatEntity.content + "&op=r");
                    }
                    context.startActivity(i);
                    break;
            }
        }

        /**
         * Walks the whole list in order and collects full-size paths of image messages only, so
         * indexes match the order shown in the chat.
         */
        public ArrayList<String> getAllImgMessagePath() {
            ArrayList<String> paths = new ArrayList<String>();
            for (int i = 0; i < ChatAdapter.this.getCount(); i++) {
                IMessageEntity chatEntity = list.get(i);
                if (chatEntity.messageType == 0) {
                    paths.add(getImageUrlFromChatEntity(chatEntity, false));
                }
            }

            return paths;
        }
    }


    /**
     * Receives the list position of a tapped audio row.
     */
    public interface AudioOnClick {
        void onClickLister(int index);
    }


    /**
     * Margins only apply when the view's params are MarginLayoutParams. Clips of 3 seconds or less
     * get none, and every extra second adds 10dp. For example, 8 seconds gives 5 × 10dp = 50dp, on
     * the right for own messages and on the left for others.
     */
    public void setMargins(View v, int type, int time) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            int margin = (time > 3 ? (time - 3) : 0) * dpToPx(10);//3为基数，10为每多1秒增加多长的像素
            if (type == TYPE_RIGHT) {
                p.setMargins(0, 0, margin, 0);
            } else if (type == TYPE_LEFT) {
                p.setMargins(margin, 0, 0, 0);
            }
            v.requestLayout();
        }
    }

    /**
     * Converts dp to pixels with the current display metrics. The cast truncates any fraction.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Must agree with the side chosen in getView, or recycled views would carry the wrong layout.
     */
    @Override
    public int getItemViewType(int position) {
        IMessageEntity chatEntity = list.get(position);
        return userid.equals(chatEntity.fromId) ? TYPE_RIGHT : TYPE_LEFT;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, right and left, matching TYPE_RIGHT and TYPE_LEFT.
        return 2;
    }

    private String getImageUrlFromChatEntity(IMessageEntity chatEntity) {
        return getImageUrlFromChatEntity(chatEntity, true);
    }

    private String getImageUrlFromChatEntity(IMessageEntity chatEntity, boolean isThumbnail) {

        if (isThumbnail) {
            //发送方显示缩略图优先读取本地文件，若本地不存在则读取服务器的缩略图
            //为缩略图的url时，chatEntity.content为对应的本地文件名，接收方需要取得服务器地址chatEntity.imageUrl
            if (!TextUtils.isEmpty(chatEntity.content)) {
                File file = new File(chatEntity.content);
                if (file.exists()) {
                    return "file:///" + chatEntity.content;
                } else if (!TextUtils.isEmpty(chatEntity.imageUrl)) {
                    return chatEntity.imageUrl.contains("|") ? chatEntity.imageUrl.substring(0, chatEntity.imageUrl.indexOf("|")) : chatEntity.imageUrl;
                }
            } else if (!TextUtils.isEmpty(chatEntity.imageUrl)) {
                return chatEntity.imageUrl.contains("|") ? chatEntity.imageUrl.substring(0, chatEntity.imageUrl.indexOf("|")) : chatEntity.imageUrl;
            }
        } else {
            //显示原图时如果本地有则优先读取本地，否则读取原图的服务器地址
            if (!TextUtils.isEmpty(chatEntity.imageLocalPath)) {
                File file = new File(chatEntity.imageLocalPath);
                if (file.exists()) {
                    return "file:///" + chatEntity.imageLocalPath;
                } else if (!TextUtils.isEmpty(chatEntity.imageUrl)) {
                    return chatEntity.imageUrl;
                }
            } else if (!TextUtils.isEmpty(chatEntity.imageUrl)) {
                return chatEntity.imageUrl;
            }
        }
        return null;
    }
}
