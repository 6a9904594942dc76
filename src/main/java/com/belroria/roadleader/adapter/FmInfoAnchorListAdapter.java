/*
 * Shows a list of anchors with avatar, name, fan count, program and a follow button, and lets the
 * user view the avatar enlarged or change the follow state. Each row's holder keeps the bean it
 * last bound and uses it as the click listener for that row. A follow tap only sends a request
 * with the wanted state. setAnchorAttention is the method that flips the stored status and fan
 * count and then redraws the list. setUser replaces the user read from the application when the
 * adapter was built; while it is null, a follow tap opens the login screen.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.LargerImgVideoActivity;
import com.belroria.roadleader.entity.FmInfoEntity;
import com.belroria.roadleader.net.FmAttentionAnchorNet;
import com.belroria.roadleader.utils.GlideCircleImageBitmapTransformation;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.List;

public class FmInfoAnchorListAdapter extends ArrayAdapter<FmInfoEntity.AuthlistBean> {

    /**
     * Read once, when the adapter is built; it stays as it was until setUser replaces it.
     */
    J_Usr mUser = RoadApplication.getInstance().mUser.getJ_Usr();

    public FmInfoAnchorListAdapter(@NonNull Context context, @NonNull List<FmInfoEntity.AuthlistBean> objects) {
        super(context, R.layout.item_fm_info_anchor_list, objects);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        FmInfoAnchorItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_fm_info_anchor_list, parent, false);
            holder = new FmInfoAnchorItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FmInfoAnchorItemHolder) convertView.getTag();
        }

        // The bean is taken from the list held by ArrayAdapter; setBean then fills the reused
        // holder from it.
        FmInfoEntity.AuthlistBean item = getItem(position);
        holder.setBean(item);
        return convertView;
    }

    /**
     * Each holder listens to its own avatar and follow button. Because mBean is updated on every
     * bind, a tap on a recycled row acts on the bean it now shows.
     */
    public class FmInfoAnchorItemHolder implements View.OnClickListener {

        private FmInfoEntity.AuthlistBean mBean;

        ImageView vAvatar;
        TextView vName;
        TextView vFansNum;
        TextView vProgram;
        TextView vAttentionBtn;

        public FmInfoAnchorItemHolder(View itemView) {
            vAvatar = (ImageView) itemView.findViewById(R.id.fmInfo_anchorAvatar);

            vAvatar.setOnClickListener(this);

            vName = (TextView) itemView.findViewById(R.id.fmInfo_anchorName);
            vFansNum = (TextView) itemView.findViewById(R.id.fmInfo_anchorFans);
            vProgram = (TextView) itemView.findViewById(R.id.fmInfo_anchorProgram);
            vAttentionBtn = (TextView) itemView.findViewById(R.id.fmInfo_anchorAttention);

            vAttentionBtn.setOnClickListener(this);

        }

        public void setBean(FmInfoEntity.AuthlistBean bean) {
            mBean = bean;
            Glide.with(getContext())
                    .load(bean.getAHeadImg())
                    .transform(new BitmapTransformation[]{new GlideCircleImageBitmapTransformation(getContext())})
                    .into(vAvatar);
            vName.setText(bean.getAName());
            // The format needs an integer fan count, so 25 is shown as "粉丝 25".
            vFansNum.setText(String.format("粉丝 %1$d", bean.getFansNum()));
            vProgram.setText(bean.getProgram());

            // Only the string "1" counts as followed; null or any other value gives the unselected
            // white button.
            if ("1".equals(bean.getAttenStatus())) {
                vAttentionBtn.setSelected(true);
                vAttentionBtn.setText("已关注");
                vAttentionBtn.setTextColor(Color.parseColor("#FF6D4B"));
            } else {
                vAttentionBtn.setSelected(false);
                vAttentionBtn.setText("关注");
                vAttentionBtn.setTextColor(Color.WHITE);
            }

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fmInfo_anchorAvatar:
                    getContext().startActivity(new Intent(getContext(), LargerImgVideoActivity.class).putExtra("url", mBean.getAHeadImg()));
                    break;
                case R.id.fmInfo_anchorAttention:
                    if (mUser != null) {
                        // The request asks for the opposite of the current selection: 0 when
                        // followed, 1 when not. The button itself is left unchanged here.
                        int attention = vAttentionBtn.isSelected() ? 0 : 1;
                        new FmAttentionAnchorNet(String.valueOf(mBean.getAid()), mUser.getId(), attention).execute(true);
                    } else {
                        getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                    }
                    break;
            }
        }
    }

    /**
     * Flips only the first item whose id, as a string, equals aid; aid must not be null. Status
     * "0" with 10 fans becomes "1" with 11 fans and a success toast, while "1" with 11 fans goes
     * back to "0" with 10. The list is redrawn even when nothing matches.
     */
    public void setAnchorAttention(String aid) {
        for (int i = 0; i < getCount(); i++) {
            FmInfoEntity.AuthlistBean item = getItem(i);
            if (aid.equals(String.valueOf(item.getAid()))) {
                String status = "1".equals(item.getAttenStatus()) ? "0" : "1";
                item.setAttenStatus(status);
                if ("1".equals(status)) {
                    item.setFansNum(item.getFansNum() + 1);
                    ToastUtils.showStringToast(getContext(), "关注成功");
                } else {
                    item.setFansNum(item.getFansNum() - 1);
                    ToastUtils.showStringToast(getContext(), "已取消关注");
                }
                break;
            }
        }
        notifyDataSetChanged();

    }

    /**
     * Lets a later sign-in take effect without rebuilding the adapter; the next follow tap reads
     * this value.
     */
    public void setUser(J_Usr user) {
        this.mUser = user;
    }
}
