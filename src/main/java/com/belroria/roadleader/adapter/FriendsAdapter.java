/*
 * Shows a list of J_Friend rows with avatar, name, a distance-and-time line, a sex badge, age and
 * sign. Callers can replace the backing list or extend it with rows whose ids are new. The
 * constructor also configures the global ImageLoader instance, while getView loads avatars through
 * SimpleDraweeView.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sd.bean.J_Friend;
import com.belroria.roadleader.R;

import java.util.List;

public class FriendsAdapter extends BaseAdapter {
    private List<J_Friend> j_friends;
    private Context mContext;

    public FriendsAdapter(List<J_Friend> j_friends, Context mContext) {
        this.j_friends = j_friends;
        this.mContext = mContext;
        // Empty or failed image URIs show empty_photo, and loaded images are cached in memory and
        // on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // The disk cache is limited to 50 * 1024 * 1024 = 52,428,800 bytes and 100 files; init is
        // called on the singleton every time an adapter is constructed.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(defaultOptions)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return j_friends != null ? j_friends.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return j_friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list without redrawing, so the caller must call notifyDataSetChanged.
     */
    public void reloadData(List<J_Friend> j_friends) {
        this.j_friends = j_friends;
    }

    /**
     * Drops entries whose id matches a row already held from the incoming list, which is changed
     * in place, and then appends what remains. E.g. held ids a, b and incoming b, c leave incoming
     * as c and the result as a, b, c. The returned list is the adapter's own list, which must be
     * non-null when the incoming list is not empty.
     */
    public List<J_Friend> addData(List<J_Friend> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < j_friends.size(); i++) {
                String uid = j_friends.get(i).getId();
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getId().equals(uid)) {
                        list.remove(j);
                    }
                }
            }
            j_friends.addAll(list);
        }
        return j_friends;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final J_Friend j_friend = j_friends.get(position);
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_friends_list, null);

            holder. iv_head = (SimpleDraweeView) view.findViewById(R.id.iv_head);
            holder.iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_dis_tme = (TextView) view.findViewById(R.id.tv_dis_tme);
            holder.tv_year = (TextView) view.findViewById(R.id.tv_year);
            holder.tv_sign = (TextView) view.findViewById(R.id.tv_sign);
            holder.li_sex = (LinearLayout) view.findViewById(R.id.li_sex);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.iv_head.setImageURI(j_friend.getHead_img());
        holder.tv_name.setText(j_friend.getName());
        // Distance and time share one line joined by "km·", e.g. getJl 3 and getDlsj x give 3km·x.
        holder.tv_dis_tme.setText(j_friend.getJl() + "km·" + j_friend.getDlsj());
        // Only the string 1 gives the male icon on a blue badge; any other value, null included,
        // gives the female icon on a red one.
        if ("1".equals(j_friend.getSex())) {
            holder.iv_sex.setImageResource(R.drawable.sex_man);
            holder.li_sex.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_blue));
        } else {
            holder.iv_sex.setImageResource(R.drawable.sex_women);
            holder.li_sex.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_red));
        }
        holder.tv_year.setText(j_friend.getAge());
        holder.tv_sign.setText(j_friend.getSign());
        return view;
    }

    /**
     * Child views of one row, kept as the view's tag for reuse.
     */
    class ViewHolder {
        SimpleDraweeView iv_head;
        ImageView iv_sex;
        TextView tv_name;
        TextView tv_dis_tme;
        TextView tv_year;
        TextView tv_sign;
        LinearLayout li_sex;
    }

}
