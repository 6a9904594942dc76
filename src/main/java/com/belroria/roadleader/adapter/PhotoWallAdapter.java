/*
 * Fills a grid with ItemMovie cells, padding the caller's list with null entries so the cell count
 * is a whole number of pages. getView either draws a clip cell, with image, time, street, speed
 * and a play icon, or clears a padding cell. Both paths set the same views because cells are
 * recycled between real and padding entries.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.view.AnimationLoadingDrawable;

import java.util.List;

public class PhotoWallAdapter extends BaseAdapter {
    private String TAG = PhotoWallAdapter.class.getSimpleName();
    List<ItemMovie> movieList;
    Context context;

    /**
     * The constructor adds the padding to the list passed in, so the caller's list grows too.
     * page_num_set must not be zero, or the modulo throws ArithmeticException.
     */
    public PhotoWallAdapter(Context context, List<ItemMovie> movieList, int page_num_set) {
        this.context = context;
        this.movieList = movieList;
        //整数页
        if (movieList.size() % page_num_set != 0) {
            // The remainder is recomputed as the list grows, and the loop stops once the size is a
            // multiple of the page size. For example, with 7 items and a page size of 3: 7 % 3 =
            // 1, so a null is added, giving 8; then 8 % 3 = 2 > 1, so another is added, giving 9;
            // then 9 % 3 = 0 and the loop ends.
            for (int i = 0; i < movieList.size() % page_num_set; i++) {
                movieList.add(null);
            }
        }
    }

    @Override
    public int getCount() {
        return movieList.size();
    }

    @Override
    public Object getItem(int position) {
        return movieList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views and their holder are created only when there is no recycled view; otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
            holder.iv = (SimpleDraweeView) convertView.findViewById(R.id.iv_bg);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_kmvalue = (TextView) convertView.findViewById(R.id.tv_kmvalue);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.layout_speed = (LinearLayout) convertView.findViewById(R.id.layout_speed);
            holder.ib_play = (ImageView) convertView.findViewById(R.id.ib_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Null entries are the padding added in the constructor.
        if (movieList.get(position) != null) {
            ItemMovie item = movieList.get(position);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
            // A new hierarchy is built on each bind, with an animated loading drawable and
            // load_logo as the failure image.
            GenericDraweeHierarchy hierarchy = builder
                    .setProgressBarImage(new AnimationLoadingDrawable(context))
                    .setFailureImage(R.drawable.load_logo).build();
            holder.iv.setHierarchy(hierarchy);
            holder.iv.setImageURI(Uri.parse(item.tu));

            // Converts the stored time to a number with DateUtil, then formats it for display.
            long time = DateUtil.getLong(item.time);
            String timestr = DateUtil.getStringHS(time);
            holder.tv_time.setText(timestr);
            holder.tv_address.setText(item.street);
			/*high high  快拍不需要播放
			 */
            if (movieList.get(position).rt == 1) {
                holder.ib_play.setVisibility(View.GONE);
            } else {
                holder.ib_play.setVisibility(View.VISIBLE);
            }

            String s = "" + item.as;
            // Values below 10 show as "<10"; for example, 7 shows "<10" and 42 shows "42".
            if (item.as < 10) {
                s = "<10";
            }
            holder.tv_kmvalue.setText("" + s);
            // Padding cells hide this view, so it has to be made visible again here.
            holder.layout_speed.setVisibility(View.VISIBLE);
        } else {
            // Padding cells hide the speed and play views. Filled cells set layout_speed
            // back to visible. The image and text are cleared so old content does not stay in
            // padding cells.
            holder.layout_speed.setVisibility(View.GONE);
            holder.ib_play.setVisibility(View.GONE);
            // The cast picks the Uri overload of setImageURI for a null argument.
            holder.iv.setImageURI((Uri) null);
            holder.tv_time.setText("");
            holder.tv_address.setText("");
        }
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView iv;
        TextView tv_time, tv_address, tv_kmvalue;
        LinearLayout layout_speed;
        ImageView ib_play;
    }
}
