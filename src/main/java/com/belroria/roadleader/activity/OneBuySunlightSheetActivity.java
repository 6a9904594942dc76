/*
 * Shows a review screen where the user rates with stars, writes text, attaches up to three
 * pictures and submits. Choosing pictures opens a multi-image selector. Its result first fetches
 * an upload server address, which is then kept in urlUpload, and then uploads the chosen files.
 * Replies come back as EventBus events on the main thread. Each uploaded picture becomes a J_Photo
 * thumbnail in the flow layout, tracked in mJ_photos and mapped to its local path in mPhotoPaths,
 * and submit sends those paths. Registering in onCreate and unregistering in onDestroy limit when
 * events are received.
 */
package com.belroria.roadleader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.githang.statusbar.StatusBarCompat;
import com.sd.bean.J_Photo;
import com.sd.config.J_Config;
import com.sd.util.J_CommonUtil;
import com.sd.widget.J_FlowLayout;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuySunlightSheetEntity;
import com.belroria.roadleader.entity.PictureEntity;
import com.belroria.roadleader.net.GetOneBuySunlightSheetNet;
import com.belroria.roadleader.net.GetServerUrlNet;
import com.belroria.roadleader.net.UpLoadPicNet;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuySunlightSheetActivity extends BaseActivity implements View.OnClickListener, J_FlowLayout.onRemoveListener {
    private static final String TAG = OneBuySunlightSheetActivity.class.getSimpleName();
    private Context context;
    private LoadDialog loadingDialog;
    private TextView tv_submit;
    /**
     * 上传
     */
    private static final int REQUEST_IMAGE_MORE = 3;
    private SimpleDraweeView simple_drawee_view;
    private TextView tv_name;
    private TextView tv_times_num;
    private RatingBar test_ratingBar;
    private EditText et_sunlight;
    private J_FlowLayout flowlayout;
    /**
     * Local file paths from the latest selector result. pickMoreImage empties it, and
     * onActivityResult replaces it with the returned list, which can be null.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();
    private String urlUpload;
    private ResizeOptions mResizeOptions;
    private List<J_Photo> mJ_photos = new ArrayList<>();
    /**
     * Insertion-ordered map from each uploaded photo to its local path. Its values, in the order
     * photos were added, are the paths sent on submit, so a removed photo is no longer submitted.
     */
    private Map<J_Photo, String> mPhotoPaths = new LinkedHashMap<>();
    private J_FlowLayout.LayoutParams mLayoutParams;
    private ViewGroup.LayoutParams mLayoutParams2;
    /**
     * Start index used by onRemove when renumbering child tags.
     */
    private int mDelePosition;
    /**
     * Counter stamped on each new J_Photo. It only increases and is never reset when a photo is
     * removed, so no two photos share a tag.
     */
    private int tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_sunlight_sheet);
        EventBus.getDefault().register(this);
        context = this;
        initView();
        initData();
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_photo).setOnClickListener(this);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        simple_drawee_view = (SimpleDraweeView) findViewById(R.id.simple_drawee_view);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_times_num = (TextView) findViewById(R.id.tv_times_num);
        test_ratingBar = (RatingBar) findViewById(R.id.test_ratingBar);
        et_sunlight = (EditText) findViewById(R.id.et_sunlight);
        flowlayout = (J_FlowLayout) findViewById(R.id.flowlayout);
        tv_submit.setOnClickListener(this);
        flowlayout.setOnRemoveListener(this);

        // Thumbnail cell size is a quarter of the screen width after a 26dp margin on each side.
        // For example, a 1080px screen at density 3 gives (1080 - 78*2) / 4 = 231px per cell. The
        // image itself is then 231 - 15 = 216px square.
        int wh = (J_Config.get().getScreenWidth() - J_CommonUtil.dip2px(this, 26) * 2) / 4;
        mLayoutParams = new J_FlowLayout.LayoutParams(wh-J_CommonUtil.dip2px(this, 5), wh-J_CommonUtil.dip2px(this, 5));
        mLayoutParams2 = new ViewGroup.LayoutParams(wh, wh);
        // Fresco decodes thumbnails at the image's own size rather than full resolution.
        mResizeOptions = new ResizeOptions(mLayoutParams.width, mLayoutParams.height);


        // The picker tile gets the same size as a thumbnail so it lines up with the photos in the
        // flow.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.ll_photo).getLayoutParams();
        params.width = mLayoutParams.width;
        params.height = mLayoutParams.height;
        findViewById(R.id.ll_photo).setLayoutParams(params);

        loadingDialog = new LoadDialog(this);
    }

    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://返回
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_submit:
                if (getEtData()){
                    // The rating float becomes text, for example 3.5 gives "3.5". finish() runs
                    // right after the request starts, not after any result event arrives.
                    new GetOneBuySunlightSheetNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), String.valueOf(test_ratingBar.getRating()), et_sunlight.getText().toString(), new ArrayList<String>(mPhotoPaths.values()), "", tv_name.getText().toString()).execute(true);
                    finish();
                }
                break;
            case R.id.ll_photo:
                if (mJ_photos.size() >= 3) {
                    ToastUtils.showLongToast(context, "最多可上传3张图片");
                    return;
                }
                // Remaining slots, for example 0 photos allows 3 and 2 photos allows 1. The size
                // >= 3 check above ensures num is at least 1.
                int num = mJ_photos.size() <= 0 ? 3 : 3 - mJ_photos.size();
                pickMoreImage(num);
                break;
        }
    }

    /**
     * Returns false and shows a toast only when the review text is empty. The rating and photos
     * are not checked.
     */
    public boolean getEtData() {
        boolean flag = true;
        if (StringUtils.isEmpty(et_sunlight.getText().toString())) {
            ToastUtils.showLongToast(context, "请填写评价内容");
            flag = false;
        }
        return flag;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 10309: // sheet submitted
                OneBuySunlightSheetEntity object = (OneBuySunlightSheetEntity) baseEvent.getObject();
                break;
            case 42013: // pictures uploaded
                // Each outcome of the upload chain closes the loading dialog that onActivityResult
                // opened.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                List<PictureEntity> list = (List<PictureEntity>) baseEvent.getObject();
                if (list != null) {
                    int pathIndex = 0;
                    for (PictureEntity pictureEntity : list) {
                        J_Photo j_photo = new J_Photo();
                        String s_img = pictureEntity.getTurl();
                        String b_img = pictureEntity.getUrl();
                        LogUtils.d(TAG, "s: " + s_img);
                        LogUtils.d(TAG, "b: " + b_img);
                        j_photo.setImg_x_s(s_img);
                        j_photo.setImg_x_b(b_img);
                        j_photo.setTag(tag);
                        addPhotoView(j_photo);
                        mJ_photos.add(j_photo);
                        // Paths are matched to returned pictures by position, so this assumes the
                        // server list keeps the order of mSelectPath. Pictures beyond the path
                        // count get no entry in mPhotoPaths and are not submitted.
                        if (mSelectPath != null && pathIndex < mSelectPath.size()) {
                            mPhotoPaths.put(j_photo, mSelectPath.get(pathIndex));
                        }
                        pathIndex++;
                        tag++;
                    }
                    // More than one child means at least one photo besides the trailing child, so
                    // the layout switches from ll_tag to rl_tag.
                    if (flowlayout != null && flowlayout.getChildCount() > 1) {
                        findViewById(R.id.ll_tag).setVisibility(View.GONE);
                        findViewById(R.id.rl_tag).setVisibility(View.VISIBLE);
                    }
                    ToastUtils.showLongToast(context, R.string.j_upload_photo_success);
                }
                break;
            case 1081: // upload server url not received
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(context, getString(R.string.get_server_fail));
                break;
            case 1080: // upload server url received
                urlUpload = (String) baseEvent.getObject();
                // Unix time in seconds as text, for example 1234567 ms becomes "1234".
                String timestamp = System.currentTimeMillis() / 1000 + "";
                new UpLoadPicNet(timestamp, "1", mSelectPath, urlUpload).execute(true);
                break;
            case 42014: // picture upload failed
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(context, "图片上传失败");
                break;
        }
    }

    private void pickMoreImage(int num) {
        // Clearing before passing the list as origin means the selector opens with nothing
        // preselected, so each pick adds only new images.
        if (mSelectPath != null && mSelectPath.size() > 0) {
            mSelectPath.clear();
        }
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.multi().showCamera(true).count(num).origin(mSelectPath).start(this, REQUEST_IMAGE_MORE);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data is checked, not resultCode. The returned list replaces
        // mSelectPath before upload.
        if (data != null) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            switch (requestCode) {
                case REQUEST_IMAGE_MORE:
                    // With no cached address, the server URL is requested first. Event 1080 then
                    // stores it and starts the same upload, and later picks skip this step.
                    if (StringUtils.isEmpty(urlUpload)) {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        new GetServerUrlNet(79).execute(true);
                    } else {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        String timestamp = System.currentTimeMillis() / 1000 + "";
                        new UpLoadPicNet(timestamp, "1", mSelectPath, urlUpload).execute(true);
                    }
                break;
            }
        }
    }

    void addPhotoView(final J_Photo j_photo) {
        final View view = LayoutInflater.from(this).inflate(R.layout.j_grid_icon, null);
        // The row view carries the photo's numeric tag, while the image view below carries the
        // J_Photo itself.
        view.setTag(j_photo.getTag());
        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.imageView0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) draweeView.getLayoutParams();
        params.width = mLayoutParams.width;
        draweeView.setLayoutParams(params);
        showImage(draweeView, j_photo.getImg_x_s());
        draweeView.setTag(j_photo);
        // Tapping a thumbnail opens the large image using the full-size URL rather than the
        // thumbnail URL.
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LargerImgVideoActivity.class);
                intent.putExtra("url", j_photo.getImg_x_b());
                context.startActivity(intent);
            }
        });
        // Inserting at childCount - 1 keeps the layout's last child at the end, behind every added
        // photo.
        flowlayout.addView(view, flowlayout.getChildCount() - 1, mLayoutParams2);
        view.findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the photo from both collections drops it from the upload count and from
                // the submitted paths. When only the trailing child remains, ll_tag and rl_tag
                // switch back.
                mJ_photos.remove(j_photo);
                mPhotoPaths.remove(j_photo);
                flowlayout.removeView(view);
                if (flowlayout != null && flowlayout.getChildCount() == 1) {
                    findViewById(R.id.ll_tag).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_tag).setVisibility(View.GONE);
                }

            }
        });

        // Four children means three photos plus the trailing child, which matches the
        // three-picture limit, so fl_imageView is hidden.
        findViewById(R.id.fl_imageView).setVisibility(flowlayout.getChildCount() == 4 ? View.GONE : View.VISIBLE);
    }

    void showImage(SimpleDraweeView draweeView, String url) {
        LogUtils.d(TAG, "url: " + url);
        // Resize options apply to every thumbnail, so the decoded bitmaps match the cell size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(mResizeOptions)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>())
                .build();
        draweeView.setController(controller);
    }

    @Override
    public void onRemove() {
        // Sets each child's tag to its current index, from mDelePosition up to but excluding the
        // trailing child. The fl_imageView visibility is then re-evaluated with the same
        // four-child rule as addPhotoView.
        for (int i = mDelePosition; i < flowlayout.getChildCount() - 1; i++) {
            View view = flowlayout.getChildAt(i);
            view.setTag(i);
        }
        findViewById(R.id.fl_imageView).setVisibility(flowlayout.getChildCount() == 4 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register in onCreate, so a finished screen stops receiving
        // upload events.
        EventBus.getDefault().unregister(this);
    }
}
