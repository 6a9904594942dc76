/*
 * Lists top-level comments from FmAnchorCommentListEntity with avatar, nickname, text, time, like
 * count and like icon, plus a nested block of reply comments under each. Tapping a like area sends
 * a FmCommentZanNet request, with 1 to like or 0 to unlike chosen from the icon's selected state,
 * or opens J_LoginWithCode when there is no user. setCommentZan and setInnerCommentZan flip the
 * status and count on the bean matching a lyid and refresh the list, so what is shown follows the
 * beans. The user comes from RoadApplication at construction and can be replaced through setUser.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.FmAnchorCommentListEntity;
import com.belroria.roadleader.net.FmCommentZanNet;
import com.belroria.roadleader.utils.GlideCircleImageBitmapTransformation;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FmAnchorCommentListAdapter extends ArrayAdapter<FmAnchorCommentListEntity.ListBean> {
    /**
     * Null means no user; the like handlers then open the login screen instead of sending a
     * request.
     */
    private J_Usr mUser;
    private OnCommentClickListener mOnCommentClickListener;

    public FmAnchorCommentListAdapter(@NonNull Context context, @NonNull List<FmAnchorCommentListEntity.ListBean> objects) {
        super(context, R.layout.item_fm_anchor_comment_list, objects);
        mUser = RoadApplication.getInstance().mUser.getJ_Usr();
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
        FmAnchorCommentItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_fm_anchor_comment_list, parent, false);
            holder = new FmAnchorCommentItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FmAnchorCommentItemHolder) convertView.getTag();
        }
        holder.setBean(getItem(position));
        return convertView;
    }

    public void setOnCommentClickListener(OnCommentClickListener onCommentClickListener) {
        mOnCommentClickListener = onCommentClickListener;
    }


    /**
     * 给主评论点赞
     *
     * @param itemId
     */
    public void setCommentZan(String itemId) {
        // Integer.valueOf throws NumberFormatException if itemId is not numeric. Only the first
        // top-level comment with this lyid is toggled, where status "1" means liked: a liked
        // comment with 5 likes becomes "0" with 4, and an unliked one with 5 becomes "1" with 6.
        int id = Integer.valueOf(itemId);
        for (int i = 0; i < getCount(); i++) {
            FmAnchorCommentListEntity.ListBean bean = getItem(i);
            if (bean.getLyid() == id) {
                if ("1".equals(bean.getStatus())) {
                    bean.setStatus("0");
                    bean.setGoodNum(bean.getGoodNum() - 1);
                    ToastUtils.showStringToast(getContext(), "已取消点赞");
                } else {
                    bean.setStatus("1");
                    bean.setGoodNum(bean.getGoodNum() + 1);
                    ToastUtils.showStringToast(getContext(), "点赞成功");
                }
                break;
            }
        }
        // Runs even when no id matched, so the list redraws from the beans either way.
        notifyDataSetChanged();
    }

    /**
     * 给回复评论点赞
     */
    public void setInnerCommentZan(String itemId) {
        // Searches the replies of every top-level comment. The break leaves only the inner loop,
        // so the scan goes on through the rest of the list, and a reply with the same lyid under
        // another comment would also be toggled.
        int id = Integer.valueOf(itemId);
        for (int i = 0; i < getCount(); i++) {
            FmAnchorCommentListEntity.ListBean commentBean = getItem(i);
            // Null top-level items and items with no replies are skipped.
            if (commentBean != null) {
                if (commentBean.getPreLy() != null && commentBean.getPreLy().size() > 0) {
                    for (int j = 0; j < commentBean.getPreLy().size(); j++) {
                        FmAnchorCommentListEntity.ListBean.PreLyBean innerCommentBean = commentBean.getPreLy().get(j);
                        if (innerCommentBean.getLyid() == id) {
                            if ("1".equals(innerCommentBean.getStatus())) {
                                innerCommentBean.setStatus("0");
                                innerCommentBean.setGoodNum(innerCommentBean.getGoodNum() - 1);
                                ToastUtils.showStringToast(getContext(), "已取消点赞");
                            } else {
                                innerCommentBean.setStatus("1");
                                innerCommentBean.setGoodNum(innerCommentBean.getGoodNum() + 1);
                                ToastUtils.showStringToast(getContext(), "点赞成功");
                            }
                            break;
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();

    }

    public class FmAnchorCommentItemHolder implements View.OnClickListener {

        ImageView vAvatar;
        TextView vNickName;
        TextView vContent;
        TextView vTime;
        TextView vZanNum;
        ImageView vZanIcon;
        LinearLayout vCommentContainer;

        private FmAnchorCommentListEntity.ListBean mBean;
        /**
         * Reply views inflated for this row, kept so a recycled row reuses them instead of
         * inflating again; this list only grows.
         */
        List<View> vInnerCommentViews;

        public FmAnchorCommentItemHolder(View itemView) {
            vAvatar = (ImageView) itemView.findViewById(R.id.anchorComment_avatar);
            vNickName = (TextView) itemView.findViewById(R.id.anchorComment_nickName);
            vContent = (TextView) itemView.findViewById(R.id.anchorComment_content);
            vTime = (TextView) itemView.findViewById(R.id.anchorComment_time);
            vZanNum = (TextView) itemView.findViewById(R.id.anchorComment_zanNum);
            vZanIcon = (ImageView) itemView.findViewById(R.id.anchorComment_zanIcon);
            vCommentContainer = (LinearLayout) itemView.findViewById(R.id.anchorComment_commentContainer);
            itemView.findViewById(R.id.anchorComment_zanContainer).setOnClickListener(this);
            vInnerCommentViews = new ArrayList<>();
        }

        public void setBean(FmAnchorCommentListEntity.ListBean bean) {
            mBean = bean;
            Glide.with(getContext()).load(bean.getSHead())
                    .transform(new GlideCircleImageBitmapTransformation(getContext()))
                    .into(vAvatar);
            vNickName.setText(bean.getSName());
            vContent.setText(bean.getSInfo());
            vTime.setText(bean.getSTime());
            vZanNum.setText(String.valueOf(bean.getGoodNum()));
            vZanIcon.setSelected("1".equals(bean.getStatus()));
            //回复评论
            if (bean.getPreLy() != null && bean.getPreLy().size() != 0) {
                for (View view : vInnerCommentViews) {
                    view.setVisibility(View.GONE);
                }
                for (int i = 0; i < bean.getPreLy().size(); i++) {
                    AnchorCommentInnerCommentHolder holder;
                    if (i < vInnerCommentViews.size()) {
                        holder = (AnchorCommentInnerCommentHolder) vInnerCommentViews.get(i).getTag();
                        vInnerCommentViews.get(i).setVisibility(View.VISIBLE);
                    } else {
                        // Inflated without a parent and then added to the container by hand; its
                        // holder goes on the tag so later binds can fetch it.
                        View innerCommentView = LayoutInflater.from(getContext()).inflate(R.layout.item_anchor_comment_inner_comment, null, false);
                        holder = new AnchorCommentInnerCommentHolder(innerCommentView);
                        innerCommentView.setTag(holder);
                        vInnerCommentViews.add(innerCommentView);
                        vCommentContainer.addView(innerCommentView);
                    }
                    holder.setBean(bean.getPreLy().get(i));
                }
                vCommentContainer.setVisibility(View.VISIBLE);
            } else {
                vCommentContainer.setVisibility(View.GONE);
            }
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.anchorComment_zanContainer:
                    if (mUser != null) {
                        // Unlike the reply handler, this does not flip the icon, so the icon
                        // changes only when the bean is updated and the row binds again. With no
                        // user, the login screen opens with the flag extra set to true.
                        new FmCommentZanNet(mUser.getId(), String.valueOf(mBean.getLyid()), vZanIcon.isSelected() ? 0 : 1).execute(true);
                    } else {
                        getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                    }
                    break;
            }
        }

        public class AnchorCommentInnerCommentHolder implements View.OnClickListener {

            FmAnchorCommentListEntity.ListBean.PreLyBean mInnerComment;
            TextView vContent;
            TextView vTime;
            TextView vInnerCommentZan;
            ImageView vInnerCommentZanIcon;

            public AnchorCommentInnerCommentHolder(View innerCommentView) {
                vContent = (TextView) innerCommentView.findViewById(R.id.innerComment_content);
                vTime = (TextView) innerCommentView.findViewById(R.id.innerComment_time);
                vInnerCommentZan = (TextView) innerCommentView.findViewById(R.id.innerComment_zanNum);
                vInnerCommentZanIcon = (ImageView) innerCommentView.findViewById(R.id.innerComment_zanIcon);
                innerCommentView.findViewById(R.id.innerComment_zanContainer).setOnClickListener(this);
            }

            public void setBean(FmAnchorCommentListEntity.ListBean.PreLyBean preLyBean) {
                mInnerComment = preLyBean;
                // The reply text is the sender name, a space, then the body; only the name's
                // characters, from 0 up to its length, are coloured.
                SpannableString content = new SpannableString(preLyBean.getSName() + " " + preLyBean.getSInfo());
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#527DA8"));
                content.setSpan(foregroundColorSpan, 0, preLyBean.getSName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                vContent.setText(content);
                vTime.setText(preLyBean.getSTime());
                vInnerCommentZan.setText(String.valueOf(preLyBean.getGoodNum()));
                vInnerCommentZanIcon.setSelected("1".equals(preLyBean.getStatus()));
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.innerComment_zanContainer:
                        if (mUser != null) {
                            // The extra true argument is what sets this request apart from a
                            // main-comment like. The value sent is read before the icon flips
                            // below, so tapping a liked reply sends 0.
                            new FmCommentZanNet(mUser.getId(), String.valueOf(mInnerComment.getLyid()),
                                    vInnerCommentZanIcon.isSelected() ? 0 : 1, true).execute(true);
                            // The icon flips at once, before any response, while the bean's status
                            // and count change only through setInnerCommentZan.
                            vInnerCommentZanIcon.setSelected(!vInnerCommentZanIcon.isSelected());
                        } else {
                            getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Listener type stored through setOnCommentClickListener; its method takes the row position,
     * the comment lyid, the sender name and the content.
     */
    public interface OnCommentClickListener {
        void onCommentClick(int position, String lyid, String sName, String sContent);
    }

    /**
     * Replaces the user read at construction, so later taps send requests instead of opening the
     * login screen, or the other way round if null is passed.
     */
    public void setUser(J_Usr user) {
        this.mUser = user;
    }

}
