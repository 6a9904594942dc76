/*
 * Binds chat entries to rows with a round avatar, a name, a time and one body chosen by ctype: 1
 * is audio, 3 is text and 0 is an image. An audio entry whose voice_status is 0 is queued with
 * VoiceDownloadUtils and set to 1, so later binds do not queue it again. Its playing flag decides
 * whether the audio animation runs. Tapping the audio block reports the position through
 * AudioOnClick, and tapping an image opens J_UsrPhotos with every image URL and the index of the
 * tapped one. The download helper and the click listener are used without null checks, so they
 * must be set before audio rows are bound or tapped.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.me.J_UsrPhotos;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.LiveChatEntity;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.VoiceDownloadUtils;
import com.belroria.roadleader.view.AnimationLoadingDrawable;

import java.util.ArrayList;
import java.util.List;

public class LiveChatAdapter extends BaseAdapter {
    private String TAG = LiveChatAdapter.class.getSimpleName();
    private Context context;
    private List<LiveChatEntity> liveChatEntities;
    private AudioOnClick audioOnClickLister;
    private VoiceDownloadUtils voiceDownloadUtils;
    /**
     * Image hierarchy for picture messages; it is built again on every getView call.
     */
    GenericDraweeHierarchy hierarchy;
    public LiveChatAdapter(Context context, List<LiveChatEntity> liveChatEntities) {
        this.context = context;
        this.liveChatEntities = liveChatEntities;
    }

    public void setOnItemClickLister(AudioOnClick audioOnClickLister) {
        this.audioOnClickLister = audioOnClickLister;
    }

    public void setVoiceDownloadUtils(VoiceDownloadUtils voiceDownloadUtils) {
        this.voiceDownloadUtils = voiceDownloadUtils;
    }

    @Override
    public int getCount() {
        return liveChatEntities.size();
    }

    /**
     * Returns the position itself, not the entry; entries are read from the list directly.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if (convertView==null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat,null);
            viewHolder.drawer_layout= (SimpleDraweeView) convertView.findViewById(R.id.drawer_layout);
            viewHolder.tv_content= (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_date= (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_audio_time= (TextView) convertView.findViewById(R.id.tv_audio_time);
            viewHolder.iv_head= (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            viewHolder.li_chat_audio= (LinearLayout) convertView.findViewById(R.id.li_chat_audio);
            viewHolder.imageView= (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // A new listener is set on every bind, so the captured position always matches the entry
        // now shown.
        viewHolder.li_chat_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioOnClickLister.onClickLister(position);
            }
        });


        final LiveChatEntity liveChatEntity = liveChatEntities.get(position);
        if (!StringUtils.isEmpty(liveChatEntity.getUsername()))
            viewHolder.tv_name.setText(liveChatEntity.getUsername());
        if (!StringUtils.isEmpty(liveChatEntity.getPltime()))
            viewHolder.tv_date.setText(liveChatEntity.getPltime());
        // One builder produces both hierarchies. The second chain changes the placeholder,
        // rounding and failure image, and adds a loading drawable, before it builds the image
        // hierarchy.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
        GenericDraweeHierarchy hierarchy_head = builder
                .setPlaceholderImage(R.drawable.ic_top_head)
                .setRoundingParams(RoundingParams.asCircle())
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(R.drawable.ic_top_head)
                .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        hierarchy=builder
                .setPlaceholderImage(R.drawable.ic_img_default)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setProgressBarImage(new AnimationLoadingDrawable(context))
                .setRoundingParams(RoundingParams.fromCornersRadius(20))
                .setFailureImage(R.drawable.ic_img_default)
                .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        viewHolder.iv_head.setHierarchy(hierarchy_head);
        viewHolder.iv_head.setImageURI(liveChatEntity.getHeadurl());
    // Each handled type sets the visibility of all three bodies. Other ctype values change no
    // visibility and leave what the recycled row showed before.
    switch (liveChatEntity.getCtype()){
        case 1:
            viewHolder.tv_content.setVisibility(View.GONE);
            viewHolder.drawer_layout.setVisibility(View.GONE);
            viewHolder.li_chat_audio.setVisibility(View.VISIBLE);
            // 0 means not yet queued for download; setting it to 1 stops the same entry from being
            // queued on each rebind.
            if (liveChatEntity.getVoice_status() == 0) {
                voiceDownloadUtils.addAudioDownLoad(liveChatEntity);
                liveChatEntity.setVoice_status(1);//已加入下载队列
            }
            // Zero-pads the length after "00:": a clen of 7 gives "00:07" and a clen of 25 gives
            // "00:25".
            viewHolder.tv_audio_time.setText("00:" + (liveChatEntity.getClen() < 10 ? ("0" + liveChatEntity.getClen()) : (liveChatEntity.getClen()) + ""));
            // The image view's drawable must be an AnimationDrawable. It is shown and started only
            // while the entry is playing, and otherwise hidden and stopped.
            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.imageView.getDrawable();
            if (liveChatEntity.isPlaying()) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else {
                viewHolder.imageView.setVisibility(View.INVISIBLE);
                animationDrawable.stop();
            }
            break;
        case 3:
            viewHolder.tv_content.setVisibility(View.VISIBLE);
            viewHolder.drawer_layout.setVisibility(View.GONE);
            viewHolder.li_chat_audio.setVisibility(View.GONE);
            viewHolder.tv_content.setText(liveChatEntity.getContent());
            break;
        case 0:
            // For image entries, content holds the image URI.
            viewHolder.drawer_layout.setHierarchy(hierarchy);
            viewHolder.drawer_layout.setImageURI(liveChatEntity.getContent());
            viewHolder.tv_content.setVisibility(View.GONE);
            viewHolder.drawer_layout.setVisibility(View.VISIBLE);
            viewHolder.li_chat_audio.setVisibility(View.GONE);
            break;
    }
        // The image list is built when the tap happens. indexOf returns the first matching URL, so
        // a repeated URL opens at its first occurrence.
        viewHolder.drawer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> imgs = getAllImgMessagePath();
                context.startActivity(new Intent(context, J_UsrPhotos.class).putExtra(J_UsrPhotos.class.getName(), imgs).putExtra("index", imgs.indexOf(liveChatEntity.getContent())));
            }
        });
        return convertView;
    }

    /**
     * Collects the content of every ctype 0 entry, in list order.
     */
    public ArrayList<String> getAllImgMessagePath() {
        ArrayList<String> result = new ArrayList<String>();
        LiveChatEntity liveChatEntity;
        for (int i = 0; i < getCount(); i++) {
            liveChatEntity = liveChatEntities.get(i);
            if (liveChatEntity.getCtype() == 0) {
                result.add(liveChatEntity.getContent());
            }
        }
        return result;
    }

    /**
     * Views of one chat row, found once and kept in the row's tag.
     */
    class ViewHolder {
        public SimpleDraweeView iv_head;
        TextView  tv_name;
        TextView  tv_audio_time;
        TextView  tv_date;
        LinearLayout  li_chat_audio;
        ImageView imageView;
        TextView  tv_content;
        SimpleDraweeView drawer_layout;
    }

    /**
     * Callback for taps on an audio block, given the row position.
     */
    public interface AudioOnClick{
        void onClickLister(int position);
    }

}
