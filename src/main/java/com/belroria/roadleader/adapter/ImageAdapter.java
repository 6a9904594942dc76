/*
 * Feeds a list of PicVideoEntity cells, each a square half the display width, showing a distance,
 * a location label and an image loaded through Fresco. addData merges a new batch into the held
 * list and skips entries whose time already appears there. reloadData swaps the list and sends no
 * change notice, so callers must call notifyDataSetChanged themselves. Local.MODE, read at bind
 * time, decides which label, whether speed is shown and how the image is requested.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.PicVideoEntity;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.CutProcess;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    /**
     * May be null until a list is passed in by the constructor, reloadData or addData.
     */
    private List<PicVideoEntity> trafficPicList;
    private Context mContext;

    public ImageAdapter(List<PicVideoEntity> trafficPicList, Context mContext) {
        this.trafficPicList = trafficPicList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem does not check for null.
        return trafficPicList!=null?trafficPicList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return trafficPicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces only the list reference and does not notify the view.
     */
    public void reloadData(List<PicVideoEntity> list) {
        this.trafficPicList = list;
    }

    /**
     * Uses getTime() as the identity of an entry. Duplicates are removed from the passed-in list
     * itself, so the caller's list shrinks. Example: held times [a, b] and incoming [b, c] leave
     * incoming as [c] and held as [a, b, c]. Entries repeated inside the incoming batch are not
     * checked against each other. Returns the held list, which stays null if nothing was held and
     * the input is empty.
     */
    public List<PicVideoEntity> addData(List<PicVideoEntity> trafficPic) {
        if (trafficPic != null && trafficPic.size() > 0) {
            if (trafficPicList == null) {
                trafficPicList = new ArrayList<>();
            }
            //先去重复
            for (int i = 0; i < trafficPicList.size(); i++) {
                String time = trafficPicList.get(i).getTime();
                for (int j = 0; j < trafficPic.size(); j++) {
                    if (trafficPic.get(j).getTime().equals(time)) {
                        trafficPic.remove(j);
                        // Stepping back after a removal re-checks the same index, which now holds
                        // the element that shifted down.
                        j--;
                    }
                }
            }
            trafficPicList.addAll(trafficPic);
        }
        return trafficPicList;
    }

    class ViewHolder {
        SimpleDraweeView iv_img;
        TextView tv_distance;
        TextView tv_site;
        TextView tv_speed;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the layout params set next are what size the cell.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_list, null);
            //根据显示的图片宽度设置他的高度
            int width = DeviceUtil.getDisplayWidth(mContext) / 2;
            // For example, a 1080-pixel-wide display gives 540 by 540 cells.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
            convertView.setLayoutParams(param);
            viewHolder.iv_img = (SimpleDraweeView) convertView.findViewById(R.id.iv_img);
            viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
            viewHolder.tv_speed = (TextView) convertView.findViewById(R.id.tv_speed);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //加载占位图和失败图
        GenericDraweeHierarchy hierarchy =
                new GenericDraweeHierarchyBuilder(mContext.getResources())
                        .setPlaceholderImage(R.drawable.ic_img_default)
                        .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setProgressBarImage(new AnimationLoadingDrawable(mContext))
                        .setFailureImage(R.drawable.ic_img_default)
                        .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .build();
        // The hierarchy is rebuilt and set on every bind, whether the view is new or recycled.
        viewHolder.iv_img.setHierarchy(hierarchy);
        if (trafficPicList != null) {
            PicVideoEntity trafficPic = trafficPicList.get(position);
            String url = trafficPic.getUrl();
            // The distance is turned into a string by concatenation and shown with no unit.
            viewHolder.tv_distance.setText(trafficPic.getDis() + "");
            // In mode 2003 the speed and street are shown and the URL loads directly. In any other
            // mode the speed is hidden, getL() supplies the label and the image goes through a
            // CutProcess postprocessor.
            if (Local.MODE == 2003) {
                viewHolder.tv_speed.setVisibility(View.VISIBLE);
                viewHolder.tv_speed.setText(trafficPic.getIspeed() + "km/h");
                viewHolder.tv_site.setText(trafficPic.getResstreet());
                viewHolder.iv_img.setImageURI(Uri.parse(url));
            } else {
                viewHolder.tv_speed.setVisibility(View.GONE);
                viewHolder.tv_site.setText(trafficPic.getL());
                // Same CutProcess arguments that ResRecyclerAdapter uses for HighResEntity images.
                CutProcess cutProcess = new CutProcess(5, 5, 10, 10);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setPostprocessor(cutProcess)
                        .build();
                PipelineDraweeController controller = (PipelineDraweeController)
                        Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .build();
                viewHolder.iv_img.setController(controller);
            }
        }
        return convertView;
    }
}
