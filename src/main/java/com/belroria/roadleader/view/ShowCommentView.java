/*
 * Shows incoming chat messages one at a time in a card that slides up from the bottom of the
 * screen, each with a sender avatar and either text or an image with time and road name.
 * addMessage turns a message into a CommentEntity and passes it to insertCommentEntity, which
 * starts the shared runnable when the card is idle. The runnable takes the head of the list and
 * fills the card, and each display posts the runnable again 4000 ms later. Items keep advancing
 * until the list is empty or map mode is off, and then the card is dismissed. show and dismiss
 * share the isShow flag and the two slide animations built at construction.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.sd.bean.J_AudioMessage;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.CommentEntity;
import com.belroria.roadleader.map.GeocodeUtil;
import com.belroria.roadleader.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.utils.ScreenUtils;

public class ShowCommentView extends RelativeLayout {
    public static final String TAG = "ShowCommentView";
    /**
     * True from show until dismiss. It decides whether inserting or displaying an item must show
     * the card itself.
     */
    private boolean isShow = false;
    /**
     * While false, the runnable dismisses instead of displaying, and setMap(false) empties the
     * queue.
     */
    private boolean isMap = true;
    private RelativeLayout vCardContainer;//最外层View布局容器

    private TextView tv_text_comment;
    private SimpleDraweeView sdv_img_comment;
    private ImageView iv_dismiss;
    private SimpleDraweeView sdv_header;
    private RelativeLayout rl_info;
    private TextView tv_time;
    private TextView tv_address;
    private TranslateAnimation mShowAnim, mHideAnim;//显示隐藏动画
    /**
     * Pending items in arrival order. The head is removed when it is displayed, and dismiss clears
     * the list, dropping anything not yet shown.
     */
    private List<CommentEntity> commentEntities = new ArrayList<>();

    public ShowCommentView(Context context) {
        super(context);
        initWidget();
    }

    public ShowCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget();
    }

    public ShowCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget();
    }

    /**
     * The layout is inflated without attaching and then added. The widget fields must be looked up
     * before initData reads the container position.
     */
    private void initWidget() {
        View widgetView = LayoutInflater.from(getContext()).inflate(R.layout.view_show_comment, this, false);
        addView(widgetView);
        setGravity(Gravity.CENTER_HORIZONTAL);
        initView(widgetView);
        initData();
    }

    private void initData() {
        int[] xyOnScreen = new int[2];
        vCardContainer.getLocationOnScreen(xyOnScreen);
        // Offsets come once from the container's screen position at construction. Example: a
        // screen height of 1920 and y 0 give a show slide from 1920 px down to 0 and a hide slide
        // the reverse way, each lasting 300 ms.
        mShowAnim = new TranslateAnimation(0, 0, ScreenUtils.getScreenSize(getContext()).y - xyOnScreen[1], xyOnScreen[1]);
        mShowAnim.setDuration(300);
        mHideAnim = new TranslateAnimation(0, 0, xyOnScreen[1], ScreenUtils.getScreenSize(getContext()).y - xyOnScreen[1]);
        mHideAnim.setDuration(300);
        mHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The whole view is only hidden once the slide-out finishes, so the card stays
                // visible while it animates away. A show started since then keeps it visible.
                if (vCardContainer.getAnimation() != mShowAnim) {
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initView(View widgetView) {
        vCardContainer = (RelativeLayout) widgetView.findViewById(R.id.container);
        tv_text_comment = (TextView) findViewById(R.id.tv_text_comment);
        sdv_img_comment = (SimpleDraweeView) findViewById(R.id.sdv_img_comment);
        iv_dismiss = (ImageView) findViewById(R.id.iv_dismiss);
        iv_dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sdv_header = (SimpleDraweeView) findViewById(R.id.sdv_header);
        rl_info = (RelativeLayout) findViewById(R.id.rl_info);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_address = (TextView) findViewById(R.id.tv_address);
    }

    public void show() {
        isShow = true;
        // Clearing first lets a show interrupt a hide that is still running. Its end callback
        // leaves the view visible once the show slide has been started.
        vCardContainer.clearAnimation();
        setVisibility(VISIBLE);
        vCardContainer.startAnimation(mShowAnim);
    }

    /**
     * Cancels the pending advance and empties the queue so nothing appears after the hide starts.
     * With isShow false, the next insert that makes the queue one item long restarts the cycle.
     */
    public void dismiss() {
        isShow = false;
        handler.removeCallbacks(runnable);
        vCardContainer.clearAnimation();
        vCardContainer.startAnimation(mHideAnim);
        commentEntities.clear();
    }


    /**
     * The handler is bound to the thread that constructs the view, so the runnable runs on that
     * thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // An empty queue is the normal end of a run of messages: the card is dismissed and
            // waits for the next insert.
            if (commentEntities.size() != 0 && isMap) {
                Log.d(TAG, "run:  commentEntities.size()" + commentEntities.size());
                // Reading index 0 and then removing it gives first-in, first-out order.
                CommentEntity commentEntity = commentEntities.get(0);
                commentEntities.remove(0);
                Log.d(TAG, "headImg" + commentEntity.headImage);
                showHeadImg(commentEntity.headImage);
                // Type 1 is shown as text. Every other type takes the image path, which
                // reschedules only from the image load callback.
                if (commentEntity.type == 1) {
                    setTextComment(commentEntity.comment);
                } else {
                    setImageComment(commentEntity);
                }
            } else {
                commentEntities.clear();
                dismiss();
            }
        }
    };


    /**
     * Switches the card to image mode with time and address, then starts an asynchronous load. The
     * card is shown and the next advance posted from the load callback, not here. The address is
     * read from the entity at this moment, so a road name set afterwards is not displayed.
     */
    public void setImageComment(CommentEntity comment) {
        String imageComment = comment.comment;
        tv_text_comment.setVisibility(GONE);
        sdv_img_comment.setVisibility(VISIBLE);
        rl_info.setVisibility(VISIBLE);
        String time = getFormatTime(comment.time);
        tv_time.setText(time);
        tv_address.setText(comment.address);
        // Images get 50 px of horizontal padding on each side. setTextComment puts it back to 0.
        vCardContainer.setPadding(50, 0, 50, 0);
        final ViewGroup.LayoutParams layoutParams = sdv_img_comment.getLayoutParams();
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                if (imageInfo != null) {
                    float ratio;
                    int h = imageInfo.getHeight();
                    int w = imageInfo.getWidth();
                    // Height is the current width times a fixed ratio chosen only by orientation.
                    // Example: a width of 100 with a portrait image gives (int) 147.61904 = 147,
                    // and a landscape image gives (int) 80.95238 = 80.
                    if (h > w) {
                        ratio = 1.4761904f;
                    } else {
                        ratio = 0.8095238f;
                    }
                    layoutParams.height = (int) (layoutParams.width * ratio);
                    Log.d(TAG, "onFinalImageSet: width :" + layoutParams.width + "    width :" + layoutParams.height);
                    sdv_img_comment.setLayoutParams(layoutParams);
                    ShowCommentView.this.invalidate();

                    // For images, the card is only shown and the next item only scheduled once the
                    // final image is set. If imageInfo is null, nothing reschedules the
                    // runnable, and the queue stops advancing. A failed load moves on at once.
                    if (!isShow) show();
                    handler.postDelayed(runnable, 4000);
                }
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                Log.d("TAG", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // The failed item is not retried. The runnable is posted with no delay, so the
                // next item, or a dismiss, follows without the 4000 ms wait.
                throwable.printStackTrace();
                handler.post(runnable);
            }
        };


        // The listener is attached to this controller before it is set on the view, because it
        // drives both showing the card and rescheduling for images.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(Uri.parse(imageComment))
                .build();
        sdv_img_comment.setController(controller);

        vCardContainer.postInvalidate();
    }

    /**
     * Text items show the card immediately and post the next advance 4000 ms later. Image items
     * wait for their load instead.
     */
    public void setTextComment(String textComment) {
        if (!isShow) show();

        vCardContainer.setPadding(0, 0, 0, 0);
        sdv_img_comment.setVisibility(GONE);
        tv_text_comment.setText(textComment);
        tv_text_comment.setVisibility(VISIBLE);
        vCardContainer.postInvalidate();

        //显示弹幕文字消息时候隐藏部分信息
        rl_info.setVisibility(GONE);
        handler.postDelayed(runnable, 4000);
    }

    private void showHeadImg(String headImg) {
        Log.d(TAG, "showHeadImg: " + headImg);
        sdv_header.setImageURI(headImg);
    }

    /**
     * Only the insert that makes the queue one item long while the card is hidden starts the
     * cycle. While the card is shown, the running cycle picks up new items on its next tick.
     * Posting lets the caller return before the card is filled.
     */
    public void insertCommentEntity(CommentEntity commentEntity) {
        commentEntities.add(commentEntity);
        if (!isShow && 1 == commentEntities.size()) {
            handler.post(runnable);
        }
    }

    public void addMessage(J_AudioMessage j_audioMessage){
        // Null and history messages are ignored. Only types 0 and 3 produce items, and any other
        // type is dropped.
        if (j_audioMessage != null && ! j_audioMessage.isHistory()) {
            if (j_audioMessage.getMessageType() == 0) {
                String imageUrl = j_audioMessage.getContent();
                // Only the part before the first '|' is used as the image URI. Example: "a.jpg|x"
                // becomes "a.jpg".
                if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("|")) {
                    imageUrl = imageUrl.substring(0, imageUrl.indexOf("|"));
                }
                final CommentEntity commentEntity = CommentEntity.createImgComment(j_audioMessage.getFriend().getHead_img(), imageUrl);
                commentEntity.time = j_audioMessage.getTimestamp();
                commentEntity.latLng = j_audioMessage.getLatLng();
                // The lookup only fills commentEntity.address. The entity is queued right away
                // without waiting for it, and with no location the address keeps whatever
                // createImgComment gave it.
                if(commentEntity.latLng != null){
                    GeocodeUtil
                            .getInstance(getContext())
                            .getAddressListener(new LatLonPoint(commentEntity.latLng.latitude, commentEntity.latLng.longitude),
                                    new GeocodeSearch.OnGeocodeSearchListener() {
                                        @Override
                                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                            // Only result code 1000 with a non-null result is
                                            // used. The first road's name becomes the address when
                                            // the road list is non-empty and its first entry isn't
                                            // null.
                                            if(i==1000 && regeocodeResult != null){
                                                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                                                if (regeocodeAddress !=null && regeocodeAddress.getRoads() != null && regeocodeAddress.getRoads().size() > 0 && regeocodeAddress.getRoads().get(0) != null) {
                                                     commentEntity.address = regeocodeAddress.getRoads().get(0).getName();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                                        }
                                    });
                }
                insertCommentEntity(commentEntity);
            } else if (j_audioMessage.getMessageType() == 3) {
                CommentEntity commentEntity = CommentEntity.createTextComment(j_audioMessage.getFriend().getHead_img(), j_audioMessage.getContent());
                insertCommentEntity(commentEntity);
            }
        }
    }

    public boolean isMap() {
        return isMap;
    }

    /**
     * Turning map mode off empties the queue and hides the card. Turning it on only sets the flag,
     * and display resumes with the next insert.
     */
    public void setMap(boolean map) {
        isMap = map;
        if (!map) {
            commentEntities.clear();
            dismiss();
        }

    }

    /**
     * Passes the elapsed time, now minus the message timestamp, to the formatter. A timestamp
     * later than now yields a negative value.
     */
    private String getFormatTime(long time) {
        Log.d(TAG, "getFormatTime: " + (DateUtil.getNowTime() - time));
        Log.d(TAG, "getFormatTime: DateUtil.getNowTime()" + DateUtil.getNowTime() + " time:" + time);
        return DateUtil.formatCarLocuStopTime(DateUtil.getNowTime() - time);
    }


}
