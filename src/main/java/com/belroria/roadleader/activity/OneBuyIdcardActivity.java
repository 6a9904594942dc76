/*
 * Lets the user photograph the front of an ID card, sends the photo to the OCR SDK, and returns
 * the recognised name and ID number to the calling activity. onCreate starts token setup and wires
 * the views. Tapping the image opens the SDK camera screen, which is told to write pic.jpg into
 * the app's files directory. onActivityResult rebuilds that same fixed path and passes it to
 * recIDCard, whose callback fills the two text views. Confirming reads those views back through
 * getData and returns them with RESULT_OK, so a result exists only after recognition has filled
 * both fields.
 */
package com.belroria.roadleader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;

import java.io.File;

public class OneBuyIdcardActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_CAMERA = 102;
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT = 202;
    private static final String TAG = "OneBuyIdcardActivity";
    private Context context;
    // 是否已经获取token
    private boolean hasGotToken = false;
    private SimpleDraweeView sdv_idcard;
    private RelativeLayout rl_top;
    private TextView tv_name;
    private TextView tv_idcard_no;
    private TextView tv_ensure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_buy_idcard);
        context = this;
        initAccessTokenWithAkSk();
        initView();
    }

    /**
     * 用明文ak，sk初始化
     */
    private void initAccessTokenWithAkSk() {
        // Requests a token asynchronously using the key pair passed as the last two arguments.
        // Success only sets hasGotToken. Failure prints the error and shows a toast, and the
        // screen stays usable either way.
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                result.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                ToastUtils.showStringToast(OneBuyIdcardActivity.this, "AK+SK方式获取token失败");
            }
        }, getApplicationContext(), "YOUR_API_KEY", "YOUR_SECRET_KEY");
    }

    /**
     * Returns true only when read-storage permission is already granted. Otherwise it sends the
     * request with code 1000 and returns false at once, so a caller must try again after the user
     * answers instead of waiting on this call.
     */
    private boolean checkGalleryPermission() {
        boolean permission = true;
        int ret = ActivityCompat.checkSelfPermission(OneBuyIdcardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (ret != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(OneBuyIdcardActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
            permission = false;
        }
        return permission;
    }

    private void initView() {
        sdv_idcard = findViewById(R.id.sdv_idcard);
        rl_top = findViewById(R.id.rl_top);
        tv_name = findViewById(R.id.tv_name);
        tv_idcard_no = findViewById(R.id.tv_idcard_no);
        tv_ensure = findViewById(R.id.tv_ensure);
        // Back arrow and title both finish without calling setResult, so the caller receives
        // RESULT_CANCELED and no extras.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_title).setOnClickListener(this);
        sdv_idcard.setOnClickListener(this);
        tv_ensure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_title:
                finish();
                break;
            case R.id.sdv_idcard:
                // The output path here must match the one rebuilt in onActivityResult, or
                // recognition reads a missing or stale file. The contentType extra tells the
                // camera which card side is expected and is read back from the result data.
                Intent intent = new Intent(OneBuyIdcardActivity.this, CameraActivity.class);
                intent.putExtra("outputFilePath",
                        new File(getApplication().getFilesDir(), "pic.jpg").getAbsolutePath());
                intent.putExtra("contentType", "IDCardFront");
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
                break;
            case R.id.tv_ensure:
                // Extras "name" and "idcard" carry the text exactly as the two views show it,
                // which is the last recognised values.
                if (getData()) {
                    Intent i = new Intent();
                    i.putExtra("name", tv_name.getText().toString());
                    i.putExtra("idcard", tv_idcard_no.getText().toString());
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
                break;
        }
    }

    /**
     * 获取上传信息
     *
     * @return
     */
    public boolean getData() {
        // The name is checked first, so when both fields are empty only the name prompt appears.
        // Returns true only when both views hold text.
        if (StringUtils.isEmpty(tv_name.getText().toString())) {
            ToastUtils.showLongToast(context, "请上传身份证,获取身份姓名");
        } else if (StringUtils.isEmpty(tv_idcard_no.getText().toString())) {
            ToastUtils.showLongToast(context, "请上传身份证,获取身份证号");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 拍照返回后发起身份证识别
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照成功回调，身份证识别
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // Only contentType is taken from the returned intent; the image path is recomputed. A
            // missing or unrecognised contentType does nothing, and the fields keep their previous
            // values.
            if (data != null) {
                String contentType = data.getStringExtra("contentType");
                String filePath = new File(getApplication().getFilesDir(), "pic.jpg").getAbsolutePath();
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        recIDCard("front", filePath);
                    } else if ("IDCardBack".equals(contentType)) {
                        recIDCard("back", filePath);
                    }
                }
            }
        }
    }

    /**
     * Uri转文件路径
     *
     * @param contentURI
     * @return
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        String result;
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex("_data");
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * 发起身份证识别请求
     *
     * @param idCardSide 身份证正反面
     * @param filePath   上传身份证照片的路径
     */
    private void recIDCard(String idCardSide, String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量0-100，越大图像质量越好但是请求时间越长
        param.setImageQuality(20);
        // Shows the photo immediately from its local file, before the recognition result arrives.
        sdv_idcard.setImageURI(Uri.parse("file://" + filePath));
        // The callback runs asynchronously. A non-null result overwrites both text views that
        // getData checks; on error only a toast appears and any earlier values stay.
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                if (result != null) {
                    Log.d(TAG, "onResult: recognised");
                    ToastUtils.showStringToast(OneBuyIdcardActivity.this, "识别成功");
                    tv_name.setText(result.getName().toString());
                    tv_idcard_no.setText(result.getIdNumber().toString());
                }
            }

            @Override
            public void onError(OCRError error) {
                ToastUtils.showStringToast(OneBuyIdcardActivity.this, "cuowu");
            }
        });
    }
}
