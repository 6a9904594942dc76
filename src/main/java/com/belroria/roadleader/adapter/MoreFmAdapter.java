/*
 * Lists FMBean channels in an ArrayAdapter. Each row shows a logo, a name, a fan count, a follow
 * button or a selected like icon, a participation figure in units of ten thousand, and a
 * live-state badge for user-live items. A separate fan list, set through setFanNumList, supplies
 * fan counts and follow flags: addAll and initFansNum copy them onto items with a matching rid,
 * and setFmFocused marks one item as followed and mirrors that into the fan list. setUserLiveMode
 * switches the row colours. Tapping the follow button sends a follow request when a user is logged
 * in, and opens the code-login screen otherwise.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.net.FmFocusNet;

import java.util.Collection;
import java.util.List;

public class MoreFmAdapter extends ArrayAdapter<FMBean> {

    /**
     * A side list of FMBean records matched to items by rid. Only its fans and attend values are
     * used, and it may be null.
     */
    private List<FMBean> mFanNumList;
    /**
     * Chooses between a translucent black row with no divider colour and a blue row with a grey
     * divider.
     */
    private boolean isUserLiveMode;
    J_Usr mJ_usr;

    public MoreFmAdapter(@NonNull Context context, @NonNull List<FMBean> objects) {
        super(context, R.layout.item_more_fm, objects);
        // The user is captured at construction and read again in onClick, so a later login is
        // seen there.
        mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        MoreFmItemHolder itemHolder;
        if (convertView == null) {
            // Inflates against the parent with attachToRoot false, so the row gets the parent's
            // layout params without being attached here.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_more_fm, parent, false);
            itemHolder = new MoreFmItemHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (MoreFmItemHolder) convertView.getTag();
        }
        itemHolder.setBean(position, getItem(position));
        return convertView;
    }

    public void setFanNumList(List<FMBean> fanNumList) {
        mFanNumList = fanNumList;
    }

    /**
     * Marks the first item whose rid matches as followed: attend becomes 1 and fans rises by one,
     * for example from 41 to 42. The attend value is copied into every fan-list entry with that
     * rid, but the fan count there is left as it was. The list redraws even when no item matched.
     */
    public void setFmFocused(Integer fmRid) {
        for (int i = 0; i < getCount(); i++) {
            FMBean itemBean = getItem(i);
            if (itemBean.getRid() != fmRid) continue;
            itemBean.setAttend(1);
            itemBean.setFans(itemBean.getFans() + 1);

            if (mFanNumList != null) {
                for (FMBean fanBean : mFanNumList) {
                    if (itemBean.getRid() == fanBean.getRid()) {
                        fanBean.setAttend(itemBean.getAttend());
                    }
                }
            }
            // Stops at the first matching item, so later items with the same rid stay unchanged.
            break;
        }
        notifyDataSetChanged();
    }

    @Override
    public void addAll(@NonNull Collection<? extends FMBean> collection) {
        // Fan data is applied right after the items are added. Items already in the adapter before
        // setFanNumList keep their own counts until initFansNum runs again.
        super.addAll(collection);
        initFansNum();
    }

    /**
     * For each item, fans and attend are copied from every fan-list entry with the same rid, so
     * when several entries match, the last one wins. When the fan list is null or empty, this only
     * triggers a redraw.
     */
    public void initFansNum() {
        if (mFanNumList != null && mFanNumList.size() > 0) {
            for (int i = 0; i < getCount(); i++) {
                FMBean fmBean = getItem(i);
                for (FMBean fanBean : mFanNumList) {
                    if (fmBean.getRid() == fanBean.getRid()) {
                        fmBean.setFans(fanBean.getFans());
                        fmBean.setAttend(fanBean.getAttend());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears only the follow flag on every item; fan counts and the fan list are left untouched.
     */
    public void clearFansNum() {
        for (int i = 0; i < getCount(); i++) {
            FMBean fmBean = getItem(i);
            fmBean.setAttend(0);
        }
        notifyDataSetChanged();
    }

    public void setUserLiveMode(boolean isUserLive) {
        this.isUserLiveMode = isUserLive;
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views and the bean bound to it, and serves as the click listener for that
     * row's follow button.
     */
    public class MoreFmItemHolder implements View.OnClickListener {
        LinearLayout vItemRootView;
        SimpleDraweeView vAvatar;
        TextView vFmName;
        TextView vFocusNum;
        ImageView vFocusIcon;
        TextView vFocusBtn;
        TextView vListenHistoryNum;
        View vBottomLine;
        LinearLayout vFmStateContainer;
        ImageView vFmStateDot;
        TextView vFmState;

        int mPosition;
        FMBean mItemBean;


        public MoreFmItemHolder(View itemView) {
            vItemRootView = (LinearLayout) itemView.findViewById(R.id.moreFm_rootView);
            vAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_host_seader);
            vFmName = (TextView) itemView.findViewById(R.id.tv_host_name);
            vFocusNum = (TextView) itemView.findViewById(R.id.tv_focus_num);
            vFocusIcon = (ImageView) itemView.findViewById(R.id.iv_like);
            vFocusBtn = (TextView) itemView.findViewById(R.id.tv_focus);
            vListenHistoryNum = (TextView) itemView.findViewById(R.id.tv_title);
            vBottomLine = itemView.findViewById(R.id.moreFm_bottomLine);
            // Only the follow button gets this listener, so onClick sees clicks from tv_focus
            // alone.
            vFocusBtn.setOnClickListener(this);
            vFmStateContainer = (LinearLayout) itemView.findViewById(R.id.li_fm_stateContainer);
            vFmStateDot = (ImageView) itemView.findViewById(R.id.iv_fmStateDot);
            vFmState = (TextView) itemView.findViewById(R.id.tv_fmState);
        }

        public void setBean(int position, FMBean item) {
            mPosition = position;
            // The bean is stored on each bind, so a click on a recycled row acts on the item it
            // currently shows.
            mItemBean = item;

            vAvatar.setImageURI(item.getLogo());
            vFmName.setText(item.getName());
            // The fan count text is written only when onlineNum is non-null, although the number
            // shown comes from fans.
            if (item.getOnlineNum() != null)
                vFocusNum.setText(String.valueOf(item.getFans()));

            // An attend value of 1 hides the follow button and selects the icon; any other value
            // shows the button.
            if (item.getAttend() == 1) {
                vFocusBtn.setVisibility(View.GONE);
                vFocusIcon.setSelected(true);
            } else {
                vFocusBtn.setVisibility(View.VISIBLE);
                vFocusIcon.setSelected(false);
            }

            if (isUserLiveMode) {
                vItemRootView.setBackgroundColor(Color.parseColor("#4C000000"));
                vBottomLine.setBackgroundColor(Color.TRANSPARENT);
            } else {
                vItemRootView.setBackgroundColor(Color.parseColor("#0e5782"));
                vBottomLine.setBackgroundColor(Color.parseColor("#99D9D9D9"));
            }

            // The online total is divided by 10000 and shown with one decimal, and values below
            // 0.1 get 0.1 added. For example, a total of 0 shows 0.1 and a total of 25000 shows
            // 2.5.
            float peopleNum = item.getOnlineNum() != null ? (float) item.getOnlineNum().getTotal() / 10000 : 0f;
            if (peopleNum < 0.1f) peopleNum += 0.1f;

            vListenHistoryNum.setText(String.format("%1$.1f万人次参与", peopleNum));

            // The last row hides its divider but keeps its space, because INVISIBLE still takes
            // part in layout.
            boolean isLastItem = position == getCount() - 1;
            if (isLastItem) vBottomLine.setVisibility(View.INVISIBLE);
            else vBottomLine.setVisibility(View.VISIBLE);

            if (item.isUserLiveType()) {
                vFmStateContainer.setVisibility(View.VISIBLE);
                if (item.isAnchorUserOnLiving()) {
                    vFmState.setText("直播中");
                    vFmStateDot.setImageResource(R.drawable.green_dot);
                } else {
                    vFmState.setText("待直播");
                    vFmStateDot.setImageResource(R.drawable.red_dot);

                    // Items that are not yet live replace the participation text with the Chinese
                    // live-preview label.
                    vListenHistoryNum.setText("直播预告");
                }
            } else {
                vFmStateContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_focus:
                    mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
                    // With a user present, FmFocusNet runs with the user id, the item's rid, 1 and
                    // "add". Without one, the code-login activity opens with a true "flag" extra.
                    if (mJ_usr != null) {
                        new FmFocusNet(mJ_usr.getId(), mItemBean.getRid(), 1, "add").execute(true);
                    } else {
                        getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                    }
                    break;
            }
        }
    }
}
