/*
 * Lists the current user's orders and hosts an overlay form with a rating bar, a text box and up
 * to three uploaded photos. onCreate registers with EventBus before initData sends the order-list
 * request, and every network result comes back through onDataCallBack on the main thread, switched
 * on its event id. A photo goes from the ll_photo click to pickMoreImage, then onActivityResult,
 * then an upload (after fetching the upload URL first if none is cached), and finally event 42013
 * turns each returned picture into a thumbnail in flowlayout and a J_Photo in mJ_photos. Photo
 * cells are inserted before the flow layout's last child, and the code treats one child as no
 * photos and four as three photos.
 */
package com.belroria.roadleader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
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
import com.belroria.roadleader.adapter.OneBuyOrderAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyOrderListEntity;
import com.belroria.roadleader.entity.PictureEntity;
import com.belroria.roadleader.net.GetOneBuyOrderListNet;
import com.belroria.roadleader.net.GetServerUrlNet;
import com.belroria.roadleader.net.UpLoadPicNet;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadDialog;
import com.belroria.roadleader.view.SpacesItemDecorationVer;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuyOrderActivity extends BaseActivity implements View.OnClickListener, J_FlowLayout.onRemoveListener {
    private static final String TAG = OneBuyOrderActivity.class.getSimpleName();
    private Context context;
    private RecyclerView recyclerView;
    private OneBuyOrderAdapter adapter;
    private View ll_dialog;
    private EditText et_sunlight;
    private RatingBar test_ratingBar;
    private J_FlowLayout flowlayout;
    private J_FlowLayout.LayoutParams mLayoutParams;
    private ViewGroup.LayoutParams mLayoutParams2;
    private LoadDialog loadingDialog;
    /**
     * Photos that finished uploading, in upload order; its size caps further picks at three and is
     * kept in step with the thumbnails removed from flowlayout.
     */
    private List<J_Photo> mJ_photos = new ArrayList<>();
    private static final int REQUEST_IMAGE_MORE = 3;
    /**
     * Paths returned by the image selector; replaced on each result and handed as-is to
     * UpLoadPicNet, either directly or after the upload URL arrives.
     */
    private ArrayList<String> mSelectPath;
    /**
     * Running counter stamped on each uploaded J_Photo and on its cell view; it only grows, so
     * removals leave gaps in the numbering.
     */
    private int tag = 0;
    private int mDelePosition;//被删除的Tag
    /**
     * Decode size for thumbnails, equal to the thumbnail box so Fresco does not decode full-size
     * images into small cells.
     */
    private ResizeOptions mResizeOptions;

    /**
     * Backing list shared by reference with the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<OneBuyOrderListEntity.OneBuyOrder> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_one_buy_order);
        context = this;
        // Registration happens before initData so the order-list response event cannot arrive with
        // no subscriber.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initData() {
        // The response is delivered asynchronously as event 10325 and handled in onDataCallBack.
        new GetOneBuyOrderListNet(RoadApplication.getInstance().mUser.getUid(), 0).execute(true);
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.ll_photo).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new SpacesItemDecorationVer(DensityUtil.dip2px(context, 10.0F)));
        adapter = new OneBuyOrderAdapter(context, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // One listener serves several child views of a row, so the action is chosen by the id of
        // the clicked view, not by the row.
        adapter.setOnItemClickListener(new OneBuyOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.tv_sunlight_sheet:
                        // Showing the overlay also disables the back controls and the sheet button
                        // until confirm or submit re-enables them.
                        ll_dialog.setVisibility(View.VISIBLE);
                        isOnClick(false);
                        break;
                    case R.id.tv_pay:
                        // Hands the order's payment string and amounts to the fill-in screen;
                        // goods go in a Bundle keyed by goods id with the quantity as value, so a
                        // repeated id keeps only its last quantity.
                        Intent intent = new Intent(context, OneBuyFillInAnOrderActivity.class);
                        intent.putExtra("aliString", list.get(position).getAliString());
                        intent.putExtra("coin", list.get(position).getCoin());
                        intent.putExtra("cash", list.get(position).getCash());
                        Bundle bundle = new Bundle();
                        for (OneBuyOrderListEntity.OneBuyOrder.OneBuyOrderListGoods oneBuyShoppingCartNineteenth : list.get(position).getGoods()) {
                            bundle.putInt(oneBuyShoppingCartNineteenth.getId(), oneBuyShoppingCartNineteenth.getNum());
                        }
                        intent.putExtra("goods", bundle);
                        startActivity(intent);
                        break;
                }
            }
        });
        initDialog();
    }

    public void initDialog() {
        ll_dialog = findViewById(R.id.ll_dialog);
        ll_dialog.setVisibility(View.GONE);
        test_ratingBar = (RatingBar) findViewById(R.id.test_ratingBar);
        et_sunlight = (EditText) findViewById(R.id.et_sunlight);
        flowlayout = (J_FlowLayout) findViewById(R.id.flowlayout);
        flowlayout.setOnRemoveListener(this);
        // Cell side is a quarter of the screen width minus 26 dp on each side; if the screen is
        // 1080 px and dip2px gives 78 for 26 and 15 for 5, wh is (1080 − 156) / 4 = 231 and the
        // thumbnail is 216 px square.
        int wh = (J_Config.get().getScreenWidth() - J_CommonUtil.dip2px(this, 26) * 2) / 4;
        mLayoutParams = new J_FlowLayout.LayoutParams(wh - J_CommonUtil.dip2px(this, 5), wh - J_CommonUtil.dip2px(this, 5));
        mLayoutParams2 = new ViewGroup.LayoutParams(wh, wh);
        mResizeOptions = new ResizeOptions(mLayoutParams.width, mLayoutParams.height);
        // The add-photo button is resized to the thumbnail size so it lines up with the uploaded
        // cells; the cast requires its parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.ll_photo).getLayoutParams();
        params.width = mLayoutParams.width;
        params.height = mLayoutParams.height;
        findViewById(R.id.ll_photo).setLayoutParams(params);
        loadingDialog = new LoadDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_photo:
                // The picker limit is the number of free slots, e.g. one photo already uploaded
                // gives num = 2; with none the result is 3, the same as the else branch would
                // give.
                if (mJ_photos.size() >= 3) {
                    ToastUtils.showLongToast(context, "最多可上传3张图片");
                    return;
                }
                int num;
                if (mJ_photos.size() <= 0) {
                    num = 3;
                } else {
                    num = 3 - mJ_photos.size();
                }
                pickMoreImage(num);
                break;
            // Confirm and submit both just close the overlay and restore the controls disabled
            // when it opened.
            case R.id.tv_confirm:
                ll_dialog.setVisibility(View.GONE);
                isOnClick(true);
                break;
            case R.id.tv_submit:
                ll_dialog.setVisibility(View.GONE);
                isOnClick(true);
                break;
        }
    }

    /**
     * Enables or disables the back icon, back text and sunlight-sheet button together; called with
     * false when the overlay opens and true when it closes.
     */
    public void isOnClick(boolean b) {
        findViewById(R.id.iv_back).setEnabled(b);
        findViewById(R.id.tv_back).setEnabled(b);
        findViewById(R.id.tv_sunlight_sheet).setEnabled(b);
    }

    /**
     * Cached upload endpoint; once event 1080 fills it, later picks upload straight away without
     * asking the server for it again.
     */
    private String urlUpload;

    /**
     * Runs on the main thread so each case can update views and dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent event) {
        switch (event.getEventId()) {
            case 10325:
                OneBuyOrderListEntity oneBuyOrderListEntity = (OneBuyOrderListEntity) event.getObject();
                // Appends rather than replaces, so a second 10325 event would add its orders after
                // the existing ones.
                list.addAll(oneBuyOrderListEntity.getList());

                adapter.notifyDataSetChanged();
                break;
            case 1080:
                // The URL arrives after onActivityResult asked for it, so the upload here uses the
                // mSelectPath saved by that call.
                urlUpload = (String) event.getObject();
                // Seconds since the epoch as text, e.g. 12345678 ms gives "12345".
                String timestamp = System.currentTimeMillis() / 1000 + "";
                UpLoadPicNet upLoadPicNet = new UpLoadPicNet(timestamp, "1", mSelectPath, urlUpload);
                upLoadPicNet.execute(true);
                break;
            case 42013:
                // Closes the loading dialog opened in onActivityResult; the failure cases 42014
                // and 1081 do the same before their toasts.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Each returned picture becomes a J_Photo holding the small (turl) and big (url)
                // image, tagged with the counter, shown as a thumbnail and recorded in mJ_photos,
                // in that order.
                List<PictureEntity> picList = (List<PictureEntity>) event.getObject();
                if (picList != null) {
                    for (PictureEntity mPictureEntity : picList) {
                        J_Photo mJ_Photo = new J_Photo();
                        String s_img = mPictureEntity.getTurl();
                        String b_img = mPictureEntity.getUrl();
                        LogUtils.d(TAG, "s: " + s_img);
                        LogUtils.d(TAG, "b: " + b_img);
                        mJ_Photo.setImg_x_s(s_img);
                        mJ_Photo.setImg_x_b(b_img);
                        mJ_Photo.setTag(tag);
                        addPhotoView(mJ_Photo);
                        mJ_photos.add(mJ_Photo);
                        tag++;
                    }
                    // More than one child means at least one photo exists, so the empty
                    // placeholder is swapped for the photo row.
                    if (flowlayout != null && flowlayout.getChildCount() > 1) {
                        findViewById(R.id.ll_tag).setVisibility(View.GONE);
                        findViewById(R.id.rl_tag).setVisibility(View.VISIBLE);
                    }
                    ToastUtils.showLongToast(context, R.string.j_upload_photo_success);
                }
                break;
            case 42014:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(context, "图片上传失败");
                break;
            case 1081:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(context, getString(R.string.get_server_fail));
                break;
        }
    }

    private void pickMoreImage(int count) {
        // Clears the previous selection in place so the list passed to origin() does not preselect
        // images already uploaded.
        if (mSelectPath != null && mSelectPath.size() > 0) {
            mSelectPath.clear();
        }

        // Opens the multi-select picker with a camera tile, limited to count images; the result
        // returns to onActivityResult under REQUEST_IMAGE_MORE.
        MultiImageSelector.create(this)
                .multi()
                .showCamera(true)
                .count(count)
                .origin(mSelectPath)
                .start(this, REQUEST_IMAGE_MORE);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 获取返回的图片列表
        if (data != null) {
            // Only a non-null result Intent is handled, so without one the previous selection and
            // upload state are left unchanged.
            mSelectPath = data.getStringArrayListExtra("select_result");
            switch (requestCode) {
                case 3:
                    //获取多张图片
                    if (StringUtils.isEmpty(urlUpload)) {
                        // The dialog stays up until event 42013, 42014 or 1081 dismisses it.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        // No URL cached yet, so it is requested first and the upload continues in
                        // the 1080 event handler.
                        GetServerUrlNet getServerUrlNet = new GetServerUrlNet(79);
                        getServerUrlNet.execute(true);
                    } else {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        String timestamp = System.currentTimeMillis() / 1000 + "";
                        UpLoadPicNet upLoadPicNet = new UpLoadPicNet(timestamp, "1", mSelectPath, urlUpload);
                        upLoadPicNet.execute(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds one photo cell: the view carries the photo's tag, the thumbnail opens the big image
     * when tapped, and the delete button removes the photo from both mJ_photos and the layout.
     */
    void addPhotoView(final J_Photo j_photo) {
        final View view = LayoutInflater.from(this).inflate(R.layout.j_grid_icon, null);
        view.setTag(j_photo.getTag());
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.imageView0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.width = mLayoutParams.width;
        imageView.setLayoutParams(params);
        showImage(imageView, j_photo.getImg_x_s());
        imageView.setTag(j_photo);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LargerImgVideoActivity.class);
                intent.putExtra("url", j_photo.getImg_x_b());
                context.startActivity(intent);
            }
        });
        // Inserting at childCount − 1 keeps the existing last child at the end; the cell gets the
        // full wh size while the image inside uses the smaller thumbnail width.
        flowlayout.addView(view, flowlayout.getChildCount() - 1, mLayoutParams2);
        view.findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJ_photos.remove(j_photo);
                flowlayout.removeView(view);
                // When only one child is left, no photos remain and the empty placeholder is shown
                // again.
                if (flowlayout != null && flowlayout.getChildCount() == 1) {
                    findViewById(R.id.ll_tag).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_tag).setVisibility(View.GONE);
                }
            }
        });
        // Four children means three photos, the maximum, so the add area is hidden; any other
        // count shows it.
        findViewById(R.id.fl_imageView).setVisibility(flowlayout.getChildCount() == 4 ? View.GONE : View.VISIBLE);
    }

    void showImage(SimpleDraweeView draweeView, String url) {
        LogUtils.d(TAG, "url: " + url);
        // The request is decoded at mResizeOptions, and passing the view's old controller lets
        // Fresco reuse it instead of building a new one.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(mResizeOptions)
                .build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder newBuilder = builder
                .setImageRequest(request)
                .setOldController(draweeView.getController());
        DraweeController draweeController = newBuilder.setControllerListener(new BaseControllerListener<ImageInfo>()).build();
        draweeView.setController(draweeController);
    }

    @Override
    public void onRemove() {
        for (int i = mDelePosition; i < flowlayout.getChildCount() - 1; i++) {
            View view = flowlayout.getChildAt(i);
            view.setTag(i);
        }
        findViewById(R.id.fl_imageView).setVisibility(flowlayout.getChildCount() == 4 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the destroyed activity receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }
}
