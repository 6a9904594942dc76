/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birthday with its
 * constellation, a position-sharing switch, car and a grid of up to ten photos. It works on a user
 * object read from the application store and compares it with a second copy read at the same time,
 * so leaving with unsaved edits asks whether to save first. Avatar changes go through a
 * single-image picker, the system crop screen and an upload. Photo uploads run one at a time, each
 * success starting the next. Server replies all arrive in onSuccess, which tells them apart by
 * protocol type.
 */
package com.belroria.roadleader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.activity.me.J_Auth;
import com.sd.activity.me.J_BindPhone;
import com.sd.activity.me.J_UsrPhotos;
import com.sd.bean.J_Photo;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_GetPhotoListProtocol;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_ModifyPersonalInformation;
import com.sd.http.protocol.J_UploadIconProtocol;
import com.sd.http.protocol.J_UploadPhotoProtocol;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_CommonUtil;
import com.sd.util.J_ConstellationUtil;
import com.sd.util.J_FileUtils;
import com.sd.widget.J_FlowLayout;
import com.sd.widget.J_MainMenuWidget;
import com.belroria.roadleader.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class J_PersonalInformation extends J_BaseAppCompatFragmentActivity implements RadioGroup.OnCheckedChangeListener, J_FlowLayout.onRemoveListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Photos per row in the grid, used both to size each cell and to subtract the gaps between
     * cells.
     */
    static final int MAX_LINE_NUM = 5;
    /**
     * Most photos the grid holds; the add tile is one more child, which is why 11 children hides
     * it.
     */
    static final int MAX_IMAGES = 10;
    /**
     * Request code given to the crop screen, so onActivityResult knows the returned file at
     * mIconPath is ready to upload.
     */
    static final int ICON_4_SCALE = 11;
    String mImg;
    TextView mBirthYearText;
    TextView mBirthMonthText;
    TextView mBirthDayText;
    TextView mConstellationText;
    TimePickerView mTimePickerView;
    private static final int REQUEST_UPDATE = 1;
    private static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_IMAGE_MORE = 3;
    private static final int REQUEST_CAR = 4;
    OptionsPickerView<String> mOptionsPickerView;
    private EditText mNameEdit;
    ImageView mCarImage;
    J_Usr mUsr;
    J_FlowLayout mJ_flowLayout;
    J_FlowLayout.LayoutParams mLayoutParams;
    ResizeOptions mResizeOptions;
    UploadProgressDialog mUploadProgressDialog;
    SwitchButton mSwitchButton;
    /**
     * Absolute path of the temp JPEG the crop screen writes; it is uploaded once cropping returns
     * and deleted after a successful upload.
     */
    String mIconPath = "";
    List<J_Photo> mJ_photos = new ArrayList<>();
    private ArrayList<String> mSelectPath;
    /**
     * Number of paths in the current batch, kept so progress can be shown against the original
     * count while mSelectPath shrinks.
     */
    int mTotalUpload;
    ViewGroup.LayoutParams mLayoutParams2;
    /**
     * Highest photo number from the photo-list reply; each upload pre-increments it to give the
     * new photo the next number.
     */
    int mMaxId;
    /**
     * Grid index of the photo whose delete is in flight; the delete reply removes the child at
     * this index.
     */
    int mDelePosition;
    /**
     * 1 or 2 for the two sex buttons; it stays 0 when the user has no sex value.
     */
    int mSex;
    /**有没有进行过任何改动的数据备份*/
    J_Usr mBackUpUsr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_personal_information);
        supprotToolbar();
        setTitle(R.string.j_grzl);

        // Both fields come from the same store key; mBackUpUsr is only replaced after a save
        // succeeds, and checkIsHaveChange compares the two.
        mUsr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        mBackUpUsr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        // The pickers are built before initData runs, so later clicks and callbacks can use them.
        initDateSelected();
        initXzSelected();
        initView();
        // The photo-list request is sent only after initView, because its reply adds views to the
        // flow layout.
        loadUsrPhotos();
        initData();
    }

    private void initView() {

        mNameEdit = (EditText) findViewById(R.id.editText1);

        mBirthYearText = (TextView) findViewById(R.id.textView2_1);
        mBirthMonthText = (TextView) findViewById(R.id.textView2_2);
        mBirthDayText = (TextView) findViewById(R.id.textView2_3);
        mConstellationText = (TextView) findViewById(R.id.textView3);
        mCarImage = (ImageView) findViewById(R.id.imageView3);
        mJ_flowLayout = (J_FlowLayout) findViewById(R.id.flowlayout);

        mSwitchButton = (SwitchButton) findViewById(R.id.switchButton);


        mJ_flowLayout.setOnRemoveListener(this);
        mSwitchButton.setOnCheckedChangeListener(this);

        // Cell side in pixels: screen width minus five gaps of 10dp and two 35dp margins, split
        // over five cells. If dip2px gives 30 and 105 on a 1080-pixel screen, (1080 - 150 - 210) /
        // 5 = 144.
        int wh = (J_Config.get().getScreenWidth()
                - J_CommonUtil.dip2px(this, 10) * (MAX_LINE_NUM)
                - J_CommonUtil.dip2px(this, 35) * 2) / MAX_LINE_NUM;
        // Images are drawn 5dp smaller than the cell so a margin is left inside it.
        mLayoutParams = new J_FlowLayout.LayoutParams(wh - J_CommonUtil.dip2px(this, 5), wh - J_CommonUtil.dip2px(this, 5));

        mLayoutParams2 = new ViewGroup.LayoutParams(wh, wh);

        mResizeOptions = new ResizeOptions(mLayoutParams.width, mLayoutParams.height);

        // The add tile (imageView1) is resized to the full cell so it lines up with the photo
        // cells.
        J_FlowLayout.LayoutParams layoutParams = (J_FlowLayout.LayoutParams) findViewById(R.id.imageView1).getLayoutParams();

        layoutParams.width = wh;
        layoutParams.height = wh;
        findViewById(R.id.imageView1).setLayoutParams(layoutParams);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow asks about unsaved edits the same way as the system back
                // button.
                if (checkIsHaveChange()) {
                    showSaveInfoTips();
                } else {
                    finishSelf();
                }
            }
        });


    }

    void initData() {
        if (!TextUtils.isEmpty(mUsr.getHead_img()))
            ((ImageView) findViewById(R.id.imageView)).setImageURI(Uri.parse(mUsr.getHead_img()));
        mNameEdit.setText(mUsr.getName());
        String type = mUsr.getLoing_type();
        // The bind-phone button shows only when login type is "1" and the phone number is empty.
        if (type != null && type.equals("1") && mUsr.getTel().equals("")) {
            findViewById(R.id.button2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.button2).setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(mUsr.getCar_img())) {
            mCarImage.setImageBitmap(J_AssetUtil.get().getImageFromAsset(mUsr.getCar_img()));
        }

        // An empty sex selects the second button before the listener is attached, so neither mSex
        // nor the user object is changed by that check.
        if (!TextUtils.isEmpty(mUsr.getSex())) {
            mSex = Integer.parseInt(mUsr.getSex());
        } else {
            ((RadioGroup) findViewById(R.id.radiogroup)).check(R.id.radioButton2);
        }

        ((RadioGroup) findViewById(R.id.radiogroup)).setOnCheckedChangeListener(this);
        mSwitchButton.setChecked(mUsr.getIs_pos().equals("1"));
        // These checks run after the listener is attached, so they may call onCheckedChanged and
        // write the same value back into mUsr.
        switch (mSex) {
            case 1:
                ((RadioGroup) findViewById(R.id.radiogroup)).check(R.id.radioButton1);
                break;
            case 2:
                ((RadioGroup) findViewById(R.id.radiogroup)).check(R.id.radioButton2);
                break;
        }


        ((TextView) findViewById(R.id.text_hwtype)).setText(mUsr.getCar_name());

        // Only an 8-character yyyyMMdd birthday is shown; for example "19900215" becomes 1990 / 02
        // / 15 and "1990-02-15" is passed to the constellation lookup.
        if (!TextUtils.isEmpty(mUsr.getBirthday()) && mUsr.getBirthday().length() == 8) {
            mBirthYearText.setText(mUsr.getBirthday().substring(0, 4));
            mBirthMonthText.setText(mUsr.getBirthday().substring(4, 6));
            mBirthDayText.setText(mUsr.getBirthday().substring(6));
            String time = new SimpleDateFormat("yyyy-MM-dd").format(J_CommonUtil.StrToDate(mUsr.getBirthday(), "yyyyMMdd"));
            String Constellation = J_ConstellationUtil.calculateConstellation(time);
            mConstellationText.setText(Constellation);
        }

    }


    /**
     * Single-image pick for the avatar, with the camera on; its result comes back under
     * REQUEST_IMAGE.
     */
    private void pickImage() {
        MultiImageSelector.create(this)
                .showCamera(true)
                .count(1).single()
                .origin(mSelectPath)
                .start(this, REQUEST_IMAGE);
    }

    /**
     * num is how many photos still fit in the grid, worked out by the caller.
     */
    private void pickMoreImage(int num) {
        MultiImageSelector.create(this)
                .multi()
                .showCamera(true)
                .count(num)
                .origin(mSelectPath)
                .start(this, REQUEST_IMAGE_MORE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A null intent is ignored except for REQUEST_UPDATE: the auth and bind-phone screens may
        // have changed the stored user, so it is re-read and the form refilled.
        if (data == null) {
            if (requestCode == REQUEST_UPDATE) {
                mUsr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
                initData();
            }
            return;
        }

        // The car screen's result is not handled here; onResume refreshes the car fields instead.
        if (resultCode == RESULT_OK && requestCode != REQUEST_CAR) {

            // Second step of the avatar flow: the crop screen has written mIconPath, so that file
            // is uploaded.
            if (requestCode == ICON_4_SCALE) {

                J_UploadIconProtocol upi = new J_UploadIconProtocol(mIconPath);
                J_ClientApi.get().makeRequest(
                        upi.tag(this),
                        this,
                        J_ClientApi.ProtocolType.TEXT);

                return;
            }

            mSelectPath = data.getStringArrayListExtra("select_result");

            switch (requestCode) {
                case REQUEST_IMAGE:
                    // The picked image is sent to the crop screen at 200x200 with ICON_4_SCALE;
                    // the temp output path is kept for the upload step.
                    mIconPath = cropImageSize(this, mSelectPath.get(0), 200, 200, ICON_4_SCALE);
                    break;
                case REQUEST_IMAGE_MORE:
                    // The count and dialog are set before the first upload, because uploadPhotoBy
                    // updates the dialog and removes from mSelectPath.
                    mTotalUpload = mSelectPath.size();
                    mUploadProgressDialog = new UploadProgressDialog(this);
                    mUploadProgressDialog.show();
                    uploadPhotoBy();

                    break;
            }

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The store is re-read on every resume, which is how a car chosen on the car screen
        // reaches this page.
        mUsr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        if (!TextUtils.isEmpty(mUsr.getCar_img()))
            mCarImage.setImageBitmap(J_AssetUtil.get().getImageFromAsset(mUsr.getCar_img()));

        ((TextView) findViewById(R.id.text_hwtype)).setText(mUsr.getCar_name());
    }

    @Override
    public void onSuccess(J_IProtocol j_iProtocol, String response) {

        super.onSuccess(j_iProtocol, response);


        if (j_iProtocol instanceof J_UploadIconProtocol) {

            J_UploadIconProtocol resp = (J_UploadIconProtocol) j_iProtocol;
            showToast(R.string.j_up_ICON_success);
            String s_img = resp.getS_img();

            // The reply has a small image (s_img) and a large one (img); the small one is shown
            // here, the large one is stored.
            mImg = resp.getImg();

            //提前让首页显示新照片
            mUsr.setHead_img(s_img);

            ((SimpleDraweeView) findViewById(R.id.imageView)).setImageURI(Uri.parse(s_img));
            //更新用户数据,为了把大图赋值给usr,不然城市遍历的时候头像就没了
            mUsr.setHead_img(mImg);
            // The user with the large avatar is written back to the store, then the temp crop file
            // is deleted.
            J_CustomeApplication.get().set(J_Usr.class.getName(), mUsr);
            J_FileUtils.deleteFile(mIconPath);
        }


        if (j_iProtocol instanceof J_GetPhotoListProtocol) {
            mJ_photos = ((J_GetPhotoListProtocol) j_iProtocol).getResponse();
            // maxxh is parsed as an int and seeds the numbering for later uploads.
            mMaxId = Integer.parseInt(((J_GetPhotoListProtocol) j_iProtocol).getMaxxh());
            initPhotos();
        }

        if (j_iProtocol instanceof J_UploadPhotoProtocol) {

            // The same protocol does upload (type 1) and delete (type 2); getType tells the
            // reply's kind.
            int op = ((J_UploadPhotoProtocol) j_iProtocol).getType();

            switch (op) {
                case 1:
                    // The add tile is the last child, so childCount - 1 is where the new photo
                    // view will go; that index becomes its tag.
                    int index = mJ_flowLayout.getChildCount() - 1;
                    J_Photo j_photo = ((J_UploadPhotoProtocol) j_iProtocol).getResponse();
                    j_photo.setTag(index);
                    mJ_photos.add(j_photo);
                    addPhotoView(j_photo);

                    // Uploads chain: the next path is sent only after this one succeeds, and the
                    // dialog closes once mSelectPath is empty.
                    if (mSelectPath.size() == 0) {

                        //所有上传成功
                        mUploadProgressDialog.cancel();
                        mUploadProgressDialog = null;
                        showToast(getString(R.string.j_upload_photo_success));
                    } else {
                        //还有在上传
                        uploadPhotoBy();
                    }
                    break;
                case 2:
                    View view = mJ_flowLayout.getChildAt(mDelePosition);
                    // The drawee's tag is the J_Photo itself, so this removes that object from
                    // mJ_photos rather than an index.
                    mJ_photos.remove(view.findViewById(R.id.imageView0).getTag());
                    mJ_flowLayout.removeViewAt(mDelePosition);
                    showToast(getString(R.string.j_delete_success));
                    break;
            }
        }

        if (j_iProtocol instanceof J_ModifyPersonalInformation) {
            showToast(getString(R.string.j_upgrade_success));
            // After a save the edited user is stored and the backup re-read, so checkIsHaveChange
            // no longer reports the saved edits; a local broadcast tells the main menu the data
            // changed.
            J_CustomeApplication.get().set(J_Usr.class.getName(), mUsr);
            //跟新副本
            mBackUpUsr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(J_MainMenuWidget.ACTION_DATA_CHANGED));
        }

    }

    @Override
    public void onFailed(J_IProtocol j_iProtocol, Exception e) {
        super.onFailed(j_iProtocol, e);
        // Any failed request closes an open upload dialog; paths not yet sent stay in mSelectPath.
        if (mUploadProgressDialog != null)
            mUploadProgressDialog.cancel();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radioButton1) {
            mSex = 1;
        }
        if (checkedId == R.id.radioButton2) {
            mSex = 2;
        }
        // Every change of the radio group writes the sex to mUsr at once, which marks the form as
        // changed.
        mUsr.setSex(String.valueOf(mSex));

    }

    //load user photos
    void initPhotos() {
        // Tags are given in list order, so each photo's tag equals both its grid index and its
        // position in mJ_photos.
        int tag = 0;
        for (J_Photo j_photo : mJ_photos) {
            j_photo.setTag(tag);
            addPhotoView(j_photo);
            tag++;
        }
    }

    void addPhotoView(final J_Photo j_photo) {
        // The view's tag is its grid index; the viewer opens at it and the delete button reads it.
        final View view = LayoutInflater.from(this).inflate(R.layout.j_grid_icon, null);
        view.setTag(j_photo.getTag());

        SimpleDraweeView draweeView = ((SimpleDraweeView) view.findViewById(R.id.imageView0));

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) draweeView.getLayoutParams();
        layoutParams.width = mLayoutParams.width;
        draweeView.setLayoutParams(layoutParams);

        showImage(((SimpleDraweeView) view.findViewById(R.id.imageView0)), j_photo.getImg_x_s());

        view.findViewById(R.id.imageView0).setTag(j_photo);

        view.findViewById(R.id.imageView0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The large-image URLs of every photo go to the viewer, with the tapped view's
                // index as the start.
                ArrayList<String> urls = new ArrayList<>();
                for (J_Photo p : mJ_photos) {
                    urls.add(p.getImg_x_b());
                }

                startActivity(new Intent(J_PersonalInformation.this, J_UsrPhotos.class)
                        .putExtra(J_UsrPhotos.class.getName(), urls)
                        .putExtra("index", (int) view.getTag()));
            }
        });

        // Inserting at childCount - 1 keeps the add tile last.
        mJ_flowLayout.addView(view, mJ_flowLayout.getChildCount() - 1, mLayoutParams2);

        view.findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time, not captured, because onRemove renumbers the
                // views after an earlier delete.
                mDelePosition = (int) view.getTag();
                J_CustomeApplication.get().log(String.valueOf(mDelePosition));
                delePhoto(Integer.parseInt(j_photo.getId()));
            }
        });

        // With 10 photos plus the add tile there are 11 children and the tile is hidden.
        findViewById(R.id.imageView1).setVisibility(mJ_flowLayout.getChildCount() == 11 ? View.GONE : View.VISIBLE);
    }

    void loadUsrPhotos() {
        J_ClientApi.get().makeRequest(
                new J_GetPhotoListProtocol(mUsr.getId()).tag(this),
                this,
                J_ClientApi.ProtocolType.TEXT);
    }


    void uploadPhoto(int id, String path) {

        // progress(false) is set on the client before this request only, so the client's own
        // loading UI stays off while the upload dialog shows.
        J_ClientApi.get().progress(false).makeRequest(
                new J_UploadPhotoProtocol(id, 1, path).tag(this),
                this,
                J_ClientApi.ProtocolType.TEXT);
    }


    void delePhoto(int id) {

        J_ClientApi.get().makeRequest(
                new J_UploadPhotoProtocol(id, 2, null).tag(this),
                this,
                J_ClientApi.ProtocolType.TEXT);
    }

    void uploadPhotoBy() {
        // Takes the next path from the front. With 3 selected, the first call leaves 2, so current
        // is 1 and the dialog shows 0 of 3 finished.
        String path = mSelectPath.remove(0);

        mUploadProgressDialog.updateProgress(mTotalUpload, mTotalUpload - mSelectPath.size());
        uploadPhoto(++mMaxId, path);
    }

    @Override
    public void onRemove() {
        // After a removal, views from the removed index up to just before the add tile are
        // retagged so tags stay equal to positions.
        for (int i = mDelePosition; i < mJ_flowLayout.getChildCount() - 1; i++) {
            View view = mJ_flowLayout.getChildAt(i);
            view.setTag(i);
        }

        findViewById(R.id.imageView1).setVisibility(mJ_flowLayout.getChildCount() == 11 ? View.GONE : View.VISIBLE);
    }


    class UploadProgressDialog extends Dialog {

        /**
         * Loading animation from the layout's image; it is started only if the drawable is
         * present.
         */
        private android.graphics.drawable.AnimationDrawable animationDrawable = null;
        Context context;
        TextView mTextView;

        public UploadProgressDialog(Context context) {
            super(context, R.style.dialog);
            this.context = context;
            View view = LayoutInflater.from(context).inflate(R.layout.j_progress_view, null);
            mTextView = (TextView) view.findViewById(R.id.progress_message);
            ImageView loadingImage = (ImageView) view.findViewById(R.id.progress_view);
            animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.setOneShot(false);
                animationDrawable.start();

            }
            setContentView(view);
            setCanceledOnTouchOutside(false);
            // The dialog can't be closed by touch or back; onSuccess and onFailed close it.
            setCancelable(false);
        }

        public void updateProgress(int total, int current) {
            mTextView.setVisibility(View.VISIBLE);
            // current counts the upload just started, so current - 1 is the number already
            // finished.
            mTextView.setText(getString(R.string.j_upload_finish, current - 1, total));
        }
    }


    public void Click(View v) {
        if (v.getId() == R.id.button1) {
            startActivityForResult(new Intent(this, J_Auth.class), REQUEST_UPDATE);
        }

        if (v.getId() == R.id.button2) {
            startActivityForResult(new Intent(this, J_BindPhone.class), REQUEST_UPDATE);
        }

        if (v.getId() == R.id.imageView) {
            pickImage();
        }

        if (v.getId() == R.id.imageView1) {
            // Free slots: with 3 photos there are 4 children, so 10 - 4 + 1 = 7 can be picked.
            pickMoreImage(MAX_IMAGES - mJ_flowLayout.getChildCount() + 1);
        }

        if (v.getId() == R.id.textView4) {
            // The nickname must not be empty; it is copied into mUsr only when saving.
            if (TextUtils.isEmpty(mNameEdit.getText().toString())) {
                showToast(getString(R.string.j_nick_not_null));
                return;
            }
            mUsr.setName(mNameEdit.getText().toString());

            // The full user object is sent with a second argument of 4; the reply is handled in
            // onSuccess.
            J_ModifyPersonalInformation resp = new J_ModifyPersonalInformation(mUsr, 4);

            //更新用户数据
            J_ClientApi.get().makeRequest(
                    resp.tag(this),
                    this,
                    J_ClientApi.ProtocolType.TEXT);
        }

        if (v.getId() == R.id.relativelayout2_1
                || v.getId() == R.id.relativelayout2_2
                || v.getId() == R.id.relativelayout2_3) {
            //显示时间选择

            if (!TextUtils.isEmpty(mUsr.getBirthday())) {
                // The picker opens on the stored birthday, and the constellation text is refreshed
                // from it.
                mTimePickerView.setTime(J_CommonUtil.StrToDate(mUsr.getBirthday(), "yyyyMMdd"));
                String time = new SimpleDateFormat("yyyy-MM-dd").format(J_CommonUtil.StrToDate(mUsr.getBirthday(), "yyyyMMdd"));
                String Constellation = J_ConstellationUtil.calculateConstellation(time);
                mConstellationText.setText(Constellation);
            }

            mTimePickerView.show();

        }
        if (v.getId() == R.id.hwType) {
            startActivityForResult(new Intent(this, MyCarActivity.class), REQUEST_CAR);
        }
    }

    void initDateSelected() {
        mTimePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        // Years run from 100 years ago to the current year; the picker first shows today.
        mTimePickerView.setRange(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.YEAR));
        mTimePickerView.setTime(new Date());
        mTimePickerView.setCyclic(false);
        mTimePickerView.setCancelable(true);
        //时间选择后回调
        mTimePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                String time = new SimpleDateFormat("yyyy-MM-dd").format(date);

                // "yyyy-MM-dd" splits into year, month and day; mUsr keeps the compact yyyyMMdd
                // form that initData reads.
                String[] dates = time.split("-");
                mBirthYearText.setText(dates[0]);
                mBirthMonthText.setText(dates[1]);
                mBirthDayText.setText(dates[2]);
                mUsr.setBirthday(new SimpleDateFormat("yyyyMMdd").format(date));

                String Constellation = J_ConstellationUtil.calculateConstellation(time);
                mConstellationText.setText(Constellation);
            }
        });

    }

    void initXzSelected() {

        mOptionsPickerView = new OptionsPickerView<String>(this);

        // The options come from the xzs string array, and the listener reads the same array by the
        // selected index.
        mOptionsPickerView.setPicker(new ArrayList(Arrays.asList(getResources()
                .getStringArray(R.array.xzs))));
        //设置是否循环滚动
        mOptionsPickerView.setCyclic(false);
        mOptionsPickerView.setCancelable(true);

        mOptionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // A choice here only changes the shown text and doesn't touch mUsr.
                mConstellationText.setText(getResources()
                        .getStringArray(R.array.xzs)[options1]);
            }
        });

    }

    void showImage(SimpleDraweeView draweeView, String url) {

        // Images are decoded at the cell's size to limit memory.
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(mResizeOptions)
                        .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {


                })
                .build();
        draweeView.setController(controller);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch stores "1" when on and "2" when off.
        mUsr.setIs_pos(isChecked ? "1" : "2");
    }


    /**
     * 相片裁切
     *
     * @param context     context，requestcode
     * @param obj         （uri/path/bitmap）相片的uri,path或者bitmap
     * @param outx        输出大小200x
     * @param outy
     * @param requestcode 请求码最终会返回
     * @return path
     */
    String cropImageSize(Context context, Object obj, int outx, int outy, int requestcode) {
        // Opens the system crop screen and returns the path it is asked to write to, before the
        // crop is done; any type other than Uri, String or Bitmap returns "" with no screen
        // started.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (obj instanceof Uri)
            intent.setDataAndType((Uri) obj, "image/*");
        else if (obj instanceof String)
            intent.setDataAndType(Uri.fromFile(new File((String) obj)), "image/*");
        else if (obj instanceof Bitmap)
            intent.putExtra("data", (Bitmap) obj);
        else
            return "";
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", outx);
        intent.putExtra("outputY", outy);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        // return-data is false, so the result is read from the output file, not the returned
        // intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // The temp file name is the current time in milliseconds, under the image cache folder.
        File tempFile = new File(J_FileUtils.IMAGE_CACHE + Calendar.getInstance().getTimeInMillis() + ".jpg");
        intent.putExtra("output", Uri.fromFile(tempFile));
        intent.putExtra("path", tempFile.getAbsolutePath());
        ((Activity) context).startActivityForResult(intent, requestcode);
        return tempFile.getAbsolutePath();
    }

    @Override
    public void onBackPressed() {
        // The system back button is held back only when checkIsHaveChange finds an edit.
        if (checkIsHaveChange()) {
            showSaveInfoTips();
        } else super.onBackPressed();
    }

    /**
     * 检查数据是否进行过更改
     *
     * @return 更改过返回true，反之返回false;
     */
    public boolean checkIsHaveChange() {
        Gson gson = new Gson();
        // Edits are found by comparing the Gson JSON of both users, plus the name field, because
        // typed text isn't in mUsr until saved.
        return !gson.toJson(mUsr).equals(gson.toJson(mBackUpUsr)) || !mBackUpUsr.getName().equals(mNameEdit.getText().toString());
    }

    /**
     * 显示提示框
     */
    public void showSaveInfoTips() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.j_tip)
                .setMessage(R.string.j_savePersonalInfo)
                .setPositiveButton(R.string.j_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Save runs the same path as the save button, including the empty-name
                        // check, and leaves the screen open.
                        Click(findViewById(R.id.textView4));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel drops the edits and closes the screen.
                        finishSelf();
                    }
                })
                .show();
    }
}
