/*
 * Hosts a video list and an image list as two fragments in one container and switches between them
 * with tabs. onCreate first looks up fragments the FragmentManager may have restored, by tag, then
 * reads the "event" and "entity" extras and opens the tab named by the "type" extra, video by
 * default. onTabSelected hides the other fragment, then either shows the cached one or creates it
 * with both extras as arguments. Each fragment is therefore created at most once per activity
 * instance.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.HighTagEvent;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.fragment.FragmentImage;
import com.belroria.roadleader.fragment.HighImageFragment;
import com.belroria.roadleader.fragment.HighVideoFragment;
import com.belroria.roadleader.utils.Local;

import java.util.ArrayList;

public class HighListA extends BaseActivity implements View.OnClickListener {

    private String TAG = HighListA.class.getSimpleName();

    /**
     * Tab codes, passed in the "type" extra and to onTabSelected.
     */
    public static final int MODE_VIDEO = 1000;
    public static final int MODE_IMAGE = 2000;

    private FragmentManager fm;
    private TextView tv_video;
    private TextView tv_image;
    private TextView tv_title;
    private ImageView iv_switch;

    HighTagEvent highTagEvent;

    private ArrayList<HighResEntity> highResEntities;

    private HighImageFragment highImageFragment;// 图像
    private HighVideoFragment highVideoFragment;// 视频

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_video_list);
        fm = getSupportFragmentManager();
        // These tags must match the ones used in onTabSelected's add calls; the image fragment is
        // tagged with FragmentImage's simple name in both places, so changing one side alone would
        // add a second copy after a restore.
        highVideoFragment = (HighVideoFragment) fm.findFragmentByTag(HighVideoFragment.class.getSimpleName());
        highImageFragment = (HighImageFragment) fm.findFragmentByTag(FragmentImage.class.getSimpleName());
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_image = (TextView) findViewById(R.id.tv_image);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
        highTagEvent = (HighTagEvent) getIntent().getSerializableExtra("event");
        highResEntities = (ArrayList<HighResEntity>) getIntent().getSerializableExtra("entity");
        tv_video.setOnClickListener(this);
        tv_image.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // A caller that sends no "type" lands on the video tab.
        int type = getIntent().getIntExtra("type", MODE_VIDEO);
        onTabSelected(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                startActivityForResult(new Intent(this, SearchActivity.class), Local.INTO_SEARCH);
                break;
            case R.id.tv_video:
                onTabSelected(MODE_VIDEO);
                break;
            case R.id.tv_image:
                onTabSelected(MODE_IMAGE);
                break;
            // The switch icon closes the screen, the same as the back icon.
            case R.id.iv_switch:
                finish();
                break;
        }

    }


    /**
     * A fresh bundle is built on every call but reaches only a fragment created in that call;
     * existing fragments keep their first arguments.
     */
    private void onTabSelected(int index) {
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("event", highTagEvent);
        bundle.putSerializable("entity", highResEntities);
        switch (index) {
            case HighListA.MODE_VIDEO:
                tv_title.setText("视频列表");
                if (highImageFragment != null) {
                    transaction.hide(highImageFragment);
                }
                if (highVideoFragment == null) {
                    highVideoFragment = new HighVideoFragment();
                    highVideoFragment.setArguments(bundle);
                    // Adding with the tag is what lets onCreate find this fragment again after
                    // recreation.
                    transaction.add(R.id.fragment_list, highVideoFragment, HighVideoFragment.class.getSimpleName());

                } else {
                    transaction.show(highVideoFragment);
                }
                break;
            case HighListA.MODE_IMAGE:
                tv_title.setText("图像列表");
                if (highVideoFragment != null) {
                    transaction.hide(highVideoFragment);
                }
                if (highImageFragment == null) {
                    highImageFragment = new HighImageFragment();
                    highImageFragment.setArguments(bundle);
                    transaction.add(R.id.fragment_list, highImageFragment, FragmentImage.class.getSimpleName());
                } else {
                    transaction.show(highImageFragment);
                }
                break;
            case R.id.tv_search:
                startActivityForResult(new Intent(this, SearchActivity.class), Local.INTO_SEARCH);
                break;
        }
        // Commits even after state has been saved, accepting that this tab change may be lost if
        // the activity is restored.
        transaction.commitAllowingStateLoss();


    }
}
