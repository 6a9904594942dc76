/*
 * Backs a grid of images picked for publishing, with a trailing add cell while fewer than six
 * images are present. The cell count is the image count plus one, capped at six. getView shows the
 * add icon at the position equal to the image count, and otherwise loads the Uri into a Fresco
 * SimpleDraweeView with a loading animation and a default image for placeholder and failure. Each
 * cell is a square sized to a third of the screen width after fixed margins.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.view.AnimationLoadingDrawable;

import java.util.List;

public class PublicPicAdapter extends BaseAdapter {
    private List<Uri> mImgList;
    private Context mContext;

    private static final String TAG = PublicPicAdapter.class.getSimpleName();

    public PublicPicAdapter(List<Uri> imgList, Context context) {
        mImgList = imgList;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null or empty list yields only the add cell; 3 images give 4 cells, and 6 images give
        // 6 cells with no add cell.
        if (mImgList == null || mImgList.size() == 0) {
            return 1;
        } else if (mImgList.size() == 6) {
            return 6;
        } else {
            return mImgList.size() + 1;
        }
    }

    /**
     * Only the reference is swapped; the grid redraws only after notifyDataSetChanged is called.
     */
    public void setData(List<Uri> imgList) {
        mImgList = imgList;
    }

    @Override
    public Object getItem(int i) {
        // With six images, positions map directly; otherwise the item is also read at i, and
        // anything outside 0..size-1 (including the trailing add cell) gives null.
        if (mImgList != null && mImgList.size() == 6) {
            return mImgList.get(i);
        } else if (mImgList != null && i >= 0 && i < mImgList.size()) {
            return mImgList.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(mContext).inflate(R.layout.item_publish_pic, null);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int wh = display.getWidth();

        //计算每个item的宽高
        int width = (wh - DensityUtil.dip2px(mContext, 5) * 2 - DensityUtil.dip2px(mContext, 80) * 2) / 3;

        //设置显示图片的宽高
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
        // The side is (screen width − 2×5dp − 2×80dp) / 3 with integer division; at 1080 px wide
        // and 3 px per dp that is (1080 − 30 − 480) / 3 = 190, giving a 190×190 cell.
        view.setLayoutParams(param);

        SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.img_pic);

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setProgressBarImage(new AnimationLoadingDrawable(mContext))
                .setFailureImage(R.drawable.ic_img_default)
                .setPlaceholderImage(R.drawable.ic_img_default)
                .build();


        // When the add cell exists its position equals the list size, so the else branch sees only
        // indices below the size; with six images no position reaches 6.
        if (isShowAddItem(position)) {
            img.setImageResource(R.drawable.icon_add);
        } else {
            Uri simg = mImgList.get(position);
            // Only image cells get the loading and default-image hierarchy; the add cell keeps the
            // view's own.
            img.setHierarchy(hierarchy);
            img.setImageURI(simg);
        }
        return view;
    }

    /**
     * A null list counts as size 0, so position 0 becomes the add cell.
     */
    private boolean isShowAddItem(int position) {
        int size = mImgList == null ? 0 : mImgList.size();
        return size == position;
    }
}
