/*
 * Lists HighResEntity records as image rows. Each row shows the image loaded through Fresco with a
 * CutProcess postprocessor, a logo, a time, how long ago that time was, a name and a distance.
 * Every bind builds a fresh image request, controller and drawee hierarchy. Names are shortened by
 * cutting a leading rc code before display. The list is kept as given and must not be null,
 * because getCount reads its size directly.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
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
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.CutProcess;
import com.belroria.roadleader.view.HighLogoView;

import java.util.List;

public class MonitorPicAdapter extends BaseAdapter {
    private String TAG = MonitorPicAdapter.class.getSimpleName();
    private Context context;
    private List<HighResEntity> resEntityList;

    public MonitorPicAdapter(Context context, List<HighResEntity> resEntityList) {
        this.context = context;
        this.resEntityList = resEntityList;
    }

    @Override
    public int getCount() {
        // There is no null guard here, so a null list throws when the list view asks for the
        // count.
        return resEntityList.size();
    }

    @Override
    public Object getItem(int i) {
        return resEntityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        SimpleDraweeView iv_img;
        RelativeLayout ll_high_logo;
        TextView tv_time;
        TextView tv_dis;
        TextView tv_name;
        TextView tv_min;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_montor_pic, null);
            viewHolder.iv_img = (SimpleDraweeView) view.findViewById(R.id.iv_img);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_dis = (TextView) view.findViewById(R.id.tv_dis);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_min = (TextView) view.findViewById(R.id.tv_min);
            viewHolder.ll_high_logo = (RelativeLayout) view.findViewById(R.id.ll_high_logo);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        HighResEntity resEntity = resEntityList.get(i);

        // The four float arguments are passed unchanged to CutProcess, which processes the decoded
        // bitmap before it is displayed.
        CutProcess processor = new CutProcess(5f, 5f, 10f, 10f);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(resEntity.getU()))
                .setPostprocessor(processor)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController)

                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .build();
        // Controller and hierarchy are both replaced on every bind, so a recycled image view takes
        // this row's request and loading images.
        viewHolder.iv_img.setController(controller);
        viewHolder.iv_img.setHierarchy(getHierarchy());

        String name =resEntity.getRn();
        // Whenever rn contains rc anywhere, rc's length is cut from the front of rn. For example,
        // rn "G15 East" with rc "G15" gives " East", and the cut counts from the start even if rc
        // occurs later in rn.
        if(name.contains(resEntity.getRc())){
           name = name.substring(resEntity.getRc().length(),name.length());
        }
        // The flag is true when rc contains a "G", and the shortened name is passed in for the
        // logo.
        View logo = HighLogoView.getView(context, resEntity.getRc().contains("G"), resEntity.getRc(), name);
        // The container is cleared first so a recycled row shows only its current logo.
        viewHolder.ll_high_logo.removeAllViews();
        viewHolder.ll_high_logo.addView(logo);

        viewHolder.tv_time.setText(resEntity.getTime());
        long nowtime = DateUtil.getNowTime();
        // Elapsed milliseconds from the record's time string to now. The result is formatted and
        // followed by the Chinese word for ago.
        long millis = nowtime - DateUtil.getLong(resEntity.getTime());
        viewHolder.tv_min.setText(DateUtil.formatChatTime(millis)+"前");
        String en_code=resEntity.getCn();
        // Same prefix cut as for rn, applied to cn with the rc length.
        if(en_code.contains(resEntity.getRc())){
            en_code = en_code.substring(resEntity.getRc().length(),en_code.length());
        }
        viewHolder.tv_name.setText(en_code);
        // Wraps dis in the Chinese words for distance and kilometres, so a dis of 3.2 shows the
        // prefix, then 3.2, then the unit.
        viewHolder.tv_dis.setText("距离" + resEntity.getDis() + "公里");
        return view;
    }

    /**
     * 加载进度、占位图和失败图
     *
     * @return
     */
    private GenericDraweeHierarchy getHierarchy() {
        // A new builder and hierarchy are made on each call, that is, once per bound row. The
        // loading animation covers progress, and ic_video_default, centre-cropped, fills both the
        // placeholder and the failure slot.
        GenericDraweeHierarchyBuilder genericDraweeHierarchyBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        GenericDraweeHierarchy hierarchy = genericDraweeHierarchyBuilder
                .setProgressBarImage(new AnimationLoadingDrawable(context))
                .setPlaceholderImage(R.drawable.ic_video_default)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(R.drawable.ic_video_default)
                .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        return hierarchy;
    }
}
