/*
 * Binds a list of image resource entities to grid or list rows that each show a remote picture and
 * a time text. For each row, getView builds a Fresco image request from the entity's URL with a
 * CutProcess postprocessor, wraps it in a controller and sets it on the row's SimpleDraweeView. A
 * freshly built hierarchy supplies the loading animation and the placeholder and failure images.
 * Row views are recycled through a ViewHolder kept in the view's tag.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belroria.roadleader.entity.ResEntity;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.CutProcess;

import java.util.List;

public class HighPicAdapter extends BaseAdapter {
    private String TAG = HighPicAdapter.class.getSimpleName();
    private Context context;
    private List<ResEntity> resEntityList;

    public HighPicAdapter(Context context, List<ResEntity> resEntityList) {
        this.context = context;
        this.resEntityList = resEntityList;

    }


    @Override
    public int getCount() {
        // The list must be non-null, because size() is called on it directly with no fallback.
        return resEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return resEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_high_pic, null);
            viewHolder.iv_img = (SimpleDraweeView) convertView.findViewById(R.id.iv_img);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ResEntity resEntity = resEntityList.get(position);
        String url = resEntity.getU();
        // A new postprocessor with fixed arguments is created for every bind, and its cropping
        // behaviour is defined inside CutProcess.
        CutProcess cutProcess = new CutProcess(5,5,10,10);


        // The postprocessor is attached to the request, so Fresco runs it on the decoded bitmap
        // before the image is drawn.
        ImageRequest request =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setPostprocessor(cutProcess)
                        .build();
        // A new controller is built on every bind. Setting it on a recycled view replaces the
        // request that view held for its previous row, so old images do not flash into new rows.
        PipelineDraweeController controller =
                (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .build();
        viewHolder.iv_img.setController(controller);
        // Each bind installs its own hierarchy, so every row gets a separate animated loading
        // drawable rather than sharing one instance.
        viewHolder.iv_img.setHierarchy(getHierarchy());
        viewHolder.tv_time.setText(resEntity.getT());
        return convertView;
    }


    /**
     * Builds the display layers for one drawee. The same default drawable serves as both
     * placeholder and failure image, both center-cropped, and a new AnimationLoadingDrawable is
     * used as the progress indicator.
     */
    private GenericDraweeHierarchy getHierarchy() {

        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(context.getResources());
        builder.setProgressBarImage(new AnimationLoadingDrawable(context));
        GenericDraweeHierarchy hierarchy = builder.setPlaceholderImage(R.drawable.ic_video_default)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(R.drawable.ic_video_default)
                .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        return hierarchy;
    }

    /**
     * Caches the image and time views of one inflated row for reuse.
     */
    class ViewHolder {
        SimpleDraweeView iv_img;
        TextView tv_time;
    }
}
