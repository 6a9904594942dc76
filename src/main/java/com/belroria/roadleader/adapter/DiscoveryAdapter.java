/*
 * Shows a list that mixes section title rows and entry rows, where each entity's item type picks
 * the layout and which views get bound. getView inflates the layout once per recycled view and
 * stores a DiscoveryItemHolder in its tag. It then rebinds the holder on every call, so recycled
 * rows always show their current entity. The holder reads the shared entity list to decide whether
 * to draw a divider. Its click handler flips the entity's attention flag in place and calls
 * notifyDataSetChanged, or opens the login screen when no signed-in user and session exist.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.DiscoveryEntity;

import java.util.List;

public class DiscoveryAdapter extends BaseAdapter
{

    private Context mContext;
    /**
     * Shared with the inner holder, which reads neighbouring entries for the divider and mutates
     * entities on click; the adapter does not copy it, so outside changes show after the next
     * notifyDataSetChanged.
     */
    private List<DiscoveryEntity> mDiscoveryEntityList;

    public DiscoveryAdapter(Context context, List<DiscoveryEntity> discoveryEntityList)
    {
        mContext = context;
        mDiscoveryEntityList = discoveryEntityList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DiscoveryItemHolder discoveryItemHolder;
        // The view type chooses both the layout inflated below and the set of views the holder
        // looks up, so the two must agree.
        int viewType = getItemViewType(position);

        // Because getViewTypeCount and getItemViewType are overridden, the list only hands back a
        // convertView of the same type, so the holder taken from its tag has the right fields for
        // this row.
        if (convertView == null)
        {
            if (viewType == 1)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discovery, parent, false);
            } else if (viewType == 0)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discovery_title, parent, false);
            }

            discoveryItemHolder = new DiscoveryItemHolder(viewType, convertView);
            convertView.setTag(discoveryItemHolder);
        } else
        {
            discoveryItemHolder = (DiscoveryItemHolder) convertView.getTag();
        }
        // Binding runs for new and recycled views alike, so every field that varies between rows
        // must be set in setBean, never only in the constructor.
        discoveryItemHolder.setBean(position, viewType, mDiscoveryEntityList.get(position));

        return convertView;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Item types are expected to be 0 (title row) or 1 (entry row), the only two values
        // getView and the holder handle.
        return mDiscoveryEntityList.get(position).getItemType();
    }

    @Override
    public int getViewTypeCount()
    {
        // Must equal the number of distinct values getItemViewType can return, here 0 and 1.
        return 2;
    }

    @Override
    public int getCount()
    {
        return mDiscoveryEntityList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    /**
     * Kept non-static so it can reach the adapter's list, context, getCount and
     * notifyDataSetChanged.
     */
    public class DiscoveryItemHolder implements View.OnClickListener
    {
        View vTitleMarginTop;
        TextView vTitle;

        ImageView vImage;
        TextView vName;
        TextView vDescription;
        ImageView vAttentionIcon;
        LinearLayout vAttentionBtn;
        TextView vAttentionText;
        TextView vUserNum;
        View vDivider;

        public DiscoveryItemHolder(int viewType, View itemView)
        {
            // Only the views of the given type are looked up; fields for the other type stay null
            // and are never touched for this holder.
            if (viewType == 0)
            {
                vTitleMarginTop = itemView.findViewById(R.id.discovery_item_titleMarginTop);
                vTitle = (TextView) itemView.findViewById(R.id.discovery_item_title);
            } else if (viewType == 1)
            {
                vImage = (ImageView) itemView.findViewById(R.id.discovery_item_image);
                vName = (TextView) itemView.findViewById(R.id.discovery_item_name);
                vDescription = (TextView) itemView.findViewById(R.id.discovery_item_description);
                vAttentionIcon = (ImageView) itemView.findViewById(R.id.discovery_item_attentionIcon);
                vAttentionBtn = (LinearLayout) itemView.findViewById(R.id.discovery_item_attentionBtn);
                vAttentionText = (TextView) itemView.findViewById(R.id.discovery_item_attentionText);
                vUserNum = (TextView) itemView.findViewById(R.id.discovery_item_userNum);
                vDivider = itemView.findViewById(R.id.discovery_item_divider);
                // Attached once per inflated entry view; the entity it acts on is read from the
                // button's tag at click time.
                vAttentionBtn.setOnClickListener(this);
            }
        }

        public void setBean(int position, int viewType, DiscoveryEntity discoveryEntity)
        {
            if (viewType == 0)
            {
                vTitle.setText(discoveryEntity.getName());

                // The top margin appears only when a title is the very first row, so later titles
                // sit directly under the previous entry.
                if (position == 0)
                {
                    vTitleMarginTop.setVisibility(View.VISIBLE);
                } else
                {
                    vTitleMarginTop.setVisibility(View.GONE);
                }
            } else if (viewType == 1)
            {
                // The divider is hidden when the next row is a title or this is the last row. For
                // example, with rows [title, entry, entry, title, entry], position 1 shows it,
                // position 2 hides it (next is a title), and position 4 hides it because pos
                // equals the count of 5.
                int pos = position + 1;
                if (pos < getCount())
                {
                    DiscoveryEntity nextDiscoveryEntity = mDiscoveryEntityList.get(pos);
                    if (nextDiscoveryEntity.getItemType() == 0)
                    {
                        vDivider.setVisibility(View.INVISIBLE);
                    } else
                    {
                        vDivider.setVisibility(View.VISIBLE);
                    }
                } else if (pos == getCount())
                {
                    vDivider.setVisibility(View.INVISIBLE);
                }
                vImage.setImageResource(discoveryEntity.getDrawable());
                vName.setText(discoveryEntity.getName());
                vDescription.setText(discoveryEntity.getDescribe());
                // The entity is stored on the button so onClick acts on whatever entity this
                // recycled view currently shows.
                vAttentionBtn.setTag(discoveryEntity);
                vAttentionIcon.setSelected(discoveryEntity.isAttention());

                // Test entries hide the icon and user count and show a fixed label instead of the
                // attention state.
                if (discoveryEntity.isTest())
                {
                    vAttentionIcon.setVisibility(View.GONE);
                    vUserNum.setVisibility(View.GONE);
                    vAttentionText.setText("测试");
                } else
                {
                    if (discoveryEntity.isUsable())
                    {
                        vAttentionIcon.setVisibility(View.VISIBLE);
                        vUserNum.setVisibility(View.VISIBLE);
                        // The user count is placed in front of a fixed suffix, e.g. getNum() of 12
                        // gives "12" followed by that suffix.
                        vUserNum.setText(String.format("%1$d用户", discoveryEntity.getNum()));

                        if (discoveryEntity.isAttention())
                        {
                            vAttentionIcon.setSelected(true);
                            vAttentionText.setText("已关注");
                        } else
                        {
                            vAttentionIcon.setSelected(false);
                            vAttentionText.setText(R.string.discovery_attention);
                        }
                    } else
                    {
                        vAttentionIcon.setVisibility(View.GONE);
                        vUserNum.setVisibility(View.GONE);
                        vAttentionText.setText("暂未开通，敬请期待！");
                    }
                }
            }
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.discovery_item_attentionBtn:
                    Object object = J_CustomeApplication.get().get(J_Usr.class.getName());
                    // The attention toggle needs both a J_Usr object stored in the application
                    // under its class name and a non-empty session; otherwise the login screen
                    // opens.
                    if (object instanceof J_Usr && !TextUtils.isEmpty(J_Config.get().getSession()))
                    {
                        DiscoveryEntity discoveryEntity = (DiscoveryEntity) v.getTag();
                        // The new value is the opposite of the icon's selected state, which
                        // setBean set from the entity, so each click flips the flag.
                        discoveryEntity.setAttention(!vAttentionIcon.isSelected());
                        // Triggers getView again so the icon and label are redrawn from the
                        // updated entity.
                        notifyDataSetChanged();
                    } else
                    {
                        mContext.startActivity(new Intent(mContext, J_LoginWithCode.class));
                    }
                    break;
            }
        }
    }

}
