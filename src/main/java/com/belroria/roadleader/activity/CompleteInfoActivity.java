/*
 * Lets the signed-in user fill in a profile: a nickname, a gender code, a birth-decade code and an
 * avatar. For the avatar, the image picker (request 1001) leads into the system crop activity, and
 * the crop result starts an upload. onSuccess then stores the returned image URL on the shared
 * user object. Submit checks the nickname and that URL, then sends everything through
 * CompleteInfoNet. The outcome comes back as an EventBus event that shows a toast and closes the
 * screen.
 */
package com.belroria.roadleader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.J_CustomeApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_UploadIconProtocol;
import com.sd.util.J_FileUtils;
import com.sd.util.J_ToastUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.CompleteInfoNet;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 完善信息
 */

public class CompleteInfoActivity extends BaseActivity implements  View.OnClickListener,J_Callback<Object> {

    /**
     * Gender code sent on submit: "1" after the man label is tapped, "2" after the woman label;
     * defaults to "1".
     */
    String mGender = "1";
    /**
     * Decade code sent on submit, copied from the tapped year button's tag; the default "9" equals
     * the tag of the 90 button.
     */
    String mAge = "9";
    TextView vMan, vWoman, v90, v80, v70, v60, v50, v00;

    SimpleDraweeView vAvatar;
    EditText vNickName;

    /**
     * User record taken from the application; onSuccess writes the uploaded avatar URL into it,
     * and submit reads that URL back.
     */
    J_Usr mUsr;
    String mAvatarUrl;

    List<TextView> vYearButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        setContentView(R.layout.activity_complete_info);
        // Registered here and unregistered in onDestroy, so save results reach this screen only
        // while it exists.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        vAvatar = (SimpleDraweeView) findViewById(R.id.completeInfo_avatar);
        vAvatar.setOnClickListener(this);

        vNickName = (EditText) findViewById(R.id.completeInfo_nickName);

        vMan = (TextView) findViewById(R.id.completeInfo_man);
        vMan.setOnClickListener(this);

        vWoman = (TextView) findViewById(R.id.completeInfo_woman);
        vWoman.setOnClickListener(this);

        v00 = (TextView) findViewById(R.id.completeInfo_00);
        // Each tag is the decade code copied into mAge when that button is tapped.
        v00.setTag("0");

        v90 = (TextView) findViewById(R.id.completeInfo_90);
        v90.setTag("9");

        v80 = (TextView) findViewById(R.id.completeInfo_80);
        v80.setTag("8");

        v70 = (TextView) findViewById(R.id.completeInfo_70);
        v70.setTag("7");

        v60 = (TextView) findViewById(R.id.completeInfo_60);
        v60.setTag("6");

        v50 = (TextView) findViewById(R.id.completeInfo_50);
        v50.setTag("5");

        findViewById(R.id.completeInfo_submit).setOnClickListener(this);

    }

    private void initData() {
        mUsr = RoadApplication.getInstance().mUser.getJ_Usr();
        mAvatarUrl = mUsr.getHead_img();
        // Shows an existing avatar only when the stored URL is non-null and non-empty.
        if (mAvatarUrl != null && !mAvatarUrl.isEmpty())
            vAvatar.setImageURI(mUsr.getHead_img());
        vNickName.setText(mUsr.getName());
        // Collects the six decade buttons so that a tap can reset them all to the unselected
        // background and then highlight only the tapped one, making the group act as a single
        // choice.
        vYearButtons = new ArrayList<>();
        vYearButtons.add(v00);
        vYearButtons.add(v90);
        vYearButtons.add(v80);
        vYearButtons.add(v70);
        vYearButtons.add(v60);
        vYearButtons.add(v50);
        for (View v : vYearButtons) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (View view : vYearButtons) {
                        view.setBackgroundResource(R.drawable.button_label_woman);
                    }
                    mAge = (String) v.getTag();
                    v.setBackgroundResource(R.drawable.button_label_sexs);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.completeInfo_avatar:
                // Opens the picker for one image; the result arrives in onActivityResult under
                // request code 1001.
                MultiImageSelector.create().single().start(this, 1001);
                break;
            case R.id.completeInfo_man:
                // The tapped label gets the selected background and the other label the unselected
                // one, so only one gender appears chosen.
                v.setBackgroundResource(R.drawable.button_label_sexs);
                vWoman.setBackgroundResource(R.drawable.button_label_woman);
                mGender = "1";
                break;
            case R.id.completeInfo_woman:
                v.setBackgroundResource(R.drawable.button_label_sexs);
                vMan.setBackgroundResource(R.drawable.button_label_woman);
                mGender = "2";
                break;
            case R.id.completeInfo_submit:
                // Re-reads the avatar URL from the user object, so an avatar counts only after
                // onSuccess has stored its uploaded URL; a picked but not yet uploaded image fails
                // this check.
                mAvatarUrl = mUsr.getHead_img();
                if (vNickName.getText().toString().isEmpty())
                    Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
                else if(mAvatarUrl==null || mAvatarUrl.isEmpty()){
                    Toast.makeText(this, "请选择头像", Toast.LENGTH_SHORT).show();

                }else {
                    // No result comes back here; the save outcome is handled in onBusEvent.
                    new CompleteInfoNet(mUsr.getId(),mUsr.getSid(),vNickName.getText().toString(),mGender,mAge,mAvatarUrl)
                            .execute(true);
                }

                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            // Both outcomes close the screen after the toast; only the message differs.
            case 8163:
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 8164:
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }



    private ArrayList<String> mSelectPath;
    /**
     * Path of the cropped file from cropImageSize; uploaded when the crop returns and deleted
     * after a successful upload.
     */
    String mIconPath = "";

    /**
     * Request code for the crop activity, kept apart from the picker's 1001.
     */
    static final int ICON_4_SCALE = 0x0b;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning from the crop, this uploads the file at mIconPath with this activity as
            // callback. The case is matched before the data null check, so it runs even when the
            // crop returns no intent data.
            case ICON_4_SCALE:
                J_UploadIconProtocol upi = new J_UploadIconProtocol(mIconPath);
                J_ClientApi.get().makeRequest(upi.tag(this), this, J_ClientApi.ProtocolType.TEXT);
                break;
            default:
                // Picker results need data, because the selected paths arrive in the EXTRA_RESULT
                // list; only the first entry is used, since the picker runs in single mode.
                if (data != null) {
                    switch (requestCode) {
                        case 1001:
                            mSelectPath = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
                            mIconPath = cropImageSize(this, mSelectPath.get(0), 200, 200, ICON_4_SCALE);
                            break;
                    }
                }
        }
    }

    /**
     * Starts the system crop action for a Uri, a file path String or a Bitmap. It asks for a
     * square 1:1 crop scaled to outx by outy (200 by 200 here), saved as JPEG to a new image-cache
     * file named after the current millisecond time. Returns that file's absolute path. For any
     * other type it returns an empty string and starts nothing. The context must be an Activity
     * because of the cast.
     */
    String cropImageSize(Context context, Object obj, int outx, int outy, int requestcode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (obj instanceof Uri) {
            intent.setDataAndType((Uri) obj, "image/*");
        } else if (obj instanceof String) {
            intent.setDataAndType(Uri.fromFile(new File((String) obj)), "image/*");
        } else if (obj instanceof Bitmap) {
            intent.putExtra("data", (Bitmap) obj);
        } else
            return "";
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outx);
        intent.putExtra("outputY", outy);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // With return-data false, the crop writes to EXTRA_OUTPUT instead of returning a bitmap,
        // which is why the file path is handed back to the caller.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        File tempFile = new File(J_FileUtils.IMAGE_CACHE
                + Calendar.getInstance().getTimeInMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.putExtra("path", tempFile.getAbsolutePath());
        ((Activity) context).startActivityForResult(intent, requestcode);
        return tempFile.getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public <T> void onSuccess(J_IProtocol j_iProtocol, String response) {
        if (j_iProtocol instanceof J_UploadIconProtocol) {
            J_UploadIconProtocol resp = (J_UploadIconProtocol) j_iProtocol;
            J_ToastUtil.get().showToast(this, R.string.j_up_ICON_success);

            // The server's image URL replaces the avatar on the user object, in the view and in
            // the application-level user entry; the local crop file is then removed.
            String s_img = resp.getS_img();
            mUsr.setHead_img(s_img);
            ((SimpleDraweeView) findViewById(R.id.completeInfo_avatar)).setImageURI(Uri.parse(s_img));
            J_CustomeApplication.get().set(J_Usr.class.getName(), mUsr);
            J_FileUtils.deleteFile(mIconPath);

        }
    }

    @Override
    public <T> void onFailed(J_IProtocol j_iProtocol, Exception e) {

    }
}
