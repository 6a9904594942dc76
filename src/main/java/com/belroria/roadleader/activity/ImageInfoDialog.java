/*
 * Shows a full-screen pager of images from the launching Intent, with one page per entry, a page
 * counter, left and right arrows and text details for each image. onCreate sizes the window and
 * binds the views. It then reads the "entity" list and "position" and keeps only entries whose
 * type is 1 in resList. initPager inflates one page per kept entry and jumps to the start index.
 * setImagePos fills a page, updates the arrows and counter, and runs from onPageSelected and once
 * directly for index 0. currentPosition and size are shared by setImagePos and the arrow handling
 * in onClick, so both must stay in step with the pager.
 */
package com.belroria.roadleader.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.PagerAdapter;
import com.belroria.roadleader.entity.CarResEntity;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.entity.ResEntity;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.CutProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片详情
 */
public class ImageInfoDialog extends Activity implements View.OnClickListener {
    private String TAG = ImageInfoDialog.class.getSimpleName();
    private ViewPager viewPager;
    private ImageView iv_l, iv_r;
    private TextView num;
    private RelativeLayout rl_cont;
    /**
     * size is the number of kept images, set in initPager. currentPosition is the shown page
     * index, written by onCreate, setImagePos and the arrow clicks.
     */
    private int size, currentPosition;
    /**
     * Holds one inflated page per resList entry at the same index; setImagePos looks pages up by
     * that index.
     */
    private List<View> views;
    /**
     * Created up front so initPager sees an empty list, not null, when the Intent carries no list.
     */
    private List<ResEntity> resList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and makes the window fill the screen with no decor padding.
        initDialogWindow();
        setContentView(R.layout.view_image_info);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        rl_cont = (RelativeLayout) findViewById(R.id.rl_cont);
        num = (TextView) findViewById(R.id.num);
        iv_l = (ImageView) findViewById(R.id.iv_l);
        iv_r = (ImageView) findViewById(R.id.iv_r);
        // The first page has no previous image, so the left arrow starts hidden; setImagePos
        // adjusts it from then on.
        iv_l.setVisibility(View.GONE);
        initListener();
        //默认图片列表数据获取
        ArrayList<ResEntity> resEntity = (ArrayList<ResEntity>) getIntent().getSerializableExtra("entity");
        // Defaults to 0 when the caller passes no position.
        currentPosition = getIntent().getIntExtra("position", 0);
        if (resEntity != null) {
            //需要获取图片展示对应的po
            if (resEntity.size() > 0 && resEntity.get(0) instanceof CarResEntity) {
                // For car lists the passed index is replaced by that entry's po value, which then
                // serves as the page index; only the first entry's class decides this. The passed
                // position must be a valid index into the unfiltered list.
                currentPosition = resEntity.get(currentPosition).getPo();
            }
            //去除不是图片的数据
            for (int i = 0; i < resEntity.size(); i++) {
                ResEntity res = resEntity.get(i);
                // Only type 1 entries are kept; the pager and counter index resList, so the other
                // entries never appear.
                if (res.getType()==1){
                    resList.add(res);
                }
            }
        }
        initPager();
    }

    private void initDialogWindow() {
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
    }

    private void initListener() {
        findViewById(R.id.rl_bg).setOnClickListener(this);
        iv_l.setOnClickListener(this);
        iv_r.setOnClickListener(this);
        // Every selected page, from a swipe or from setCurrentItem, goes through setImagePos, so
        // the arrows, counter and content follow the pager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setImagePos(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds one page per resList entry, shows them through PagerAdapter and moves to
     * currentPosition. With no entries it returns before setting an adapter, so the pager stays
     * empty and the counter keeps its layout text.
     */
    private void initPager() {
        views = new ArrayList<>();
        size = resList.size();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_detail_pic, null);
            views.add(view);
        }
        // Sets the initial counter; setImagePos rewrites it, e.g. to 3/5 for index 2 of 5.
        num.setText("1/" + size);
        viewPager.setAdapter(new com.belroria.roadleader.adapter.PagerAdapter(this, views));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_cont.getLayoutParams();
        // The content area is half the screen height, e.g. 960 px on a display 1920 px tall.
        params.height = RoadApplication.displayMetrics.heightPixels / 2;
        rl_cont.setLayoutParams(params);
        viewPager.setCurrentItem(currentPosition);
        //因为ViewPager 在item一样的时候设置PO后 不会执行
        if (currentPosition == 0) {
            setImagePos(0);
        }
    }

    /**
     * Syncs the arrows and counter to position, then fills that page. The left arrow shows when
     * position > 0 and the right arrow when position < size-1. For example, size 3 and position 2
     * gives a visible left arrow and a hidden right one, and a single image hides both. position
     * must lie in 0..size-1, since resList and views are indexed directly.
     */
    void setImagePos(int position) {
        currentPosition = position;
        if (currentPosition > 0) {
            iv_l.setVisibility(View.VISIBLE);
        }
        if (currentPosition < size - 1) {
            iv_r.setVisibility(View.VISIBLE);
        }
        if (currentPosition == size - 1) {
            iv_r.setVisibility(View.GONE);
        }
        if (currentPosition == 0) {
            iv_l.setVisibility(View.GONE);
        }
        num.setText((position + 1) + "/" + size);
        //根据类型判断设置各个参数
        ResEntity res = resList.get(position);
        View view = views.get(position);
        SimpleDraweeView drawer_layout = (SimpleDraweeView) view.findViewById(R.id.drawer_layout);
        TextView tv_distance = ((TextView) view.findViewById(R.id.tv_distance));
        TextView tv_address = ((TextView) view.findViewById(R.id.tv_address));
        TextView tv_speed = ((TextView) view.findViewById(R.id.tv_speed));
        String url;
        // Car entries show distance, address and speed with a km/h suffix. Every other entry is
        // cast to HighResEntity, hides the speed and gets a km suffix on distance, so resList must
        // hold only these two types.
        if (res instanceof CarResEntity) {
            CarResEntity carResEntity = (CarResEntity) res;
            url = carResEntity.getU();
            tv_distance.setText(carResEntity.getDis());
            tv_address.setText(carResEntity.getRs());
            tv_speed.setText(carResEntity.getAs() + "km/h");
        } else {
            tv_speed.setVisibility(View.GONE);
            HighResEntity highResEntity = (HighResEntity) res;
            url = highResEntity.getU();
            tv_address.setText(highResEntity.getLocation());
            tv_distance.setText(highResEntity.getDis() + "km");
        }
        //加载图片处理
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // An animated drawable shows while loading, the logo drawable replaces a failed load, and
        // the image is center-cropped to fill the view.
        GenericDraweeHierarchy hierarchy = builder.setProgressBarImage(new AnimationLoadingDrawable(this))
                .setFailureImage(R.drawable.load_logo)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        drawer_layout.setHierarchy(hierarchy);
        // Each request passes through CutProcess with these four arguments before display.
        CutProcess postprocessor = new CutProcess(5, 5, 10, 10);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setPostprocessor(postprocessor).build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .build();
        drawer_layout.setController(controller);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the background closes the viewer.
            case R.id.rl_bg:
                finish();
                break;
            case R.id.iv_share:
                startActivity(new Intent(this, ShareActivity.class));
                break;
            // The arrows move currentPosition first and undo the step if it leaves 0..size-1, so currentPosition never ends
            // outside the page range.
            case R.id.iv_l:
                currentPosition--;
                iv_r.setVisibility(View.VISIBLE);
                if (currentPosition >= 0) {
                    // Moving the pager fires onPageSelected, which calls setImagePos and applies
                    // the arrow rules again.
                    viewPager.setCurrentItem(currentPosition);
                } else {
                    currentPosition++;
                    iv_l.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_r:
                currentPosition++;
                iv_l.setVisibility(View.VISIBLE);
                if (currentPosition < size) {
                    viewPager.setCurrentItem(currentPosition);
                } else {
                    currentPosition--;
                    iv_r.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
