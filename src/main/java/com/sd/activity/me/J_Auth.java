/*
 * Runs the real-name verification screen: on start it fetches any saved verification info and
 * fills in the name, ID number, status text and four photos. Submit checks the name and ID number
 * locally before sending them. Each photo view opens an image picker with its index in PHOTO_IDS
 * as the request code; the picked image is copied to the cache directory and uploaded with id
 * index+1. All three kinds of request report back to this activity, and onSuccess tells them apart
 * by protocol type, while mPickIndex carries the photo slot from pick to upload reply.
 */
package com.sd.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_AuthInfo;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_AuthProtocol;
import com.sd.http.protocol.J_GetAuthInfoProtocol;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_UploadAuthProtocol;
import com.sd.util.J_IdcardValidator;
import com.belroria.rooodad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 实名认证：显示认证信息和状态，提交姓名+身份证号，上传身份证正面、反面、手持照和行驶证照片。
 * 提交成功后以 RESULT_OK 返回，调用者据此刷新个人资料。
 */
public class J_Auth extends J_BaseAppCompatFragmentActivity implements View.OnClickListener {

    /**
     * 照片序号(上传的 id)：1 身份证正面，2 身份证反面，3 手持身份证，4 行驶证
     */
    static final int[] PHOTO_IDS = new int[]{R.id.auth_img_sfz_z, R.id.auth_img_sfz_b, R.id.auth_img_sfz_s, R.id.auth_img_xsz};

    /**
     * Found once in onCreate; showInfo later overwrites them with server data, including any text
     * the user has already typed.
     */
    EditText vName, vIdcard;
    TextView vStatus;
    /**
     * Index into PHOTO_IDS of the slot being picked or uploaded; onSuccess reads it to decide
     * which view shows the uploaded image URL. Only one slot is held at a time.
     */
    int mPickIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_auth);
        supprotToolbar();
        setTitle("实名认证");
        vName = (EditText) findViewById(R.id.auth_name);
        vIdcard = (EditText) findViewById(R.id.auth_idcard);
        vStatus = (TextView) findViewById(R.id.auth_status);
        findViewById(R.id.auth_submit).setOnClickListener(this);
        for (int id : PHOTO_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // Initial fetch of saved info, tagged with this activity; the reply reaches onSuccess,
        // which passes it to showInfo.
        J_ClientApi.get().makeRequest(new J_GetAuthInfoProtocol().tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }

    @Override
    public void onClick(View v) {
        // The submit branch always returns, so the photo loop below only handles photo views.
        if (v.getId() == R.id.auth_submit) {
            String name = vName.getText().toString().trim();
            String idcard = vIdcard.getText().toString().trim();
            if (name.length() == 0) {
                showToast(R.string.j_input_real_name);
                return;
            }
            // The name is only checked for being non-empty after trimming; the ID number format is
            // left entirely to J_IdcardValidator.
            if (!J_IdcardValidator.isValidatedAllIdcard(idcard)) {
                showToast(R.string.j_input_idcard);
                return;
            }
            J_ClientApi.get().makeRequest(new J_AuthProtocol(name, idcard).tag(this), this, J_ClientApi.ProtocolType.TEXT);
            return;
        }
        for (int i = 0; i < PHOTO_IDS.length; i++) {
            if (v.getId() == PHOTO_IDS[i]) {
                mPickIndex = i;
                // The request code is the slot index 0 to 3, which onActivityResult turns into
                // both the cache file name and the upload id.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI does nothing and leaves the current image in
        // place.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // 选中的图片先复制到缓存目录，再按文件上传
        File file = new File(getCacheDir(), "auth_" + (requestCode + 1) + ".jpg");
        // For example, request code 2 (hand-held photo) gives auth_3.jpg and upload id 3. Each
        // slot reuses its own file name, so a new pick overwrites the previous copy.
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read reports end of stream with -1.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            // Any failure while opening or copying shows the exception message and skips the
            // upload.
            showToast(e.getMessage());
            return;
        }
        // Takes the slot from the request code, which comes back with the result even if the
        // activity's fields were reset while the picker was open.
        mPickIndex = requestCode;
        // The upload id is 1-based, following the numbering in the PHOTO_IDS doc comment.
        J_ClientApi.get().makeRequest(new J_UploadAuthProtocol(file.getAbsolutePath(), requestCode + 1).tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }

    /**
     * Fills the form and the four photo views from the server's verification info.
     */
    void showInfo(J_AuthInfo info) {
        vName.setText(info.getName());
        vIdcard.setText(info.getSfz_id());
        vStatus.setText(statusText(info.getStatus()));
        // URLs are listed in the same order as PHOTO_IDS, so entry i belongs to view i.
        String[] imgs = new String[]{info.getImg_sfz_z(), info.getImg_sfz_b(), info.getImg_sfz_s(), info.getImg_xsz()};
        for (int i = 0; i < PHOTO_IDS.length; i++) {
            ((SimpleDraweeView) findViewById(PHOTO_IDS[i])).setImageURI(imgs[i]);
        }
    }

    /**
     * 认证状态：1 审核中，2 已认证，3 未通过，其他为未认证
     */
    static String statusText(String status) {
        // Constant-first equals means a null status falls through to the final not-verified text,
        // as does any unknown code.
        if ("1".equals(status)) {
            return "审核中";
        } else if ("2".equals(status)) {
            return "已认证";
        } else if ("3".equals(status)) {
            return "未通过";
        }
        return "未认证";
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String resp) {
        super.onSuccess(protocol, resp);
        // List fetch fills the form; an upload reply shows the returned image in slot mPickIndex;
        // a submit reply closes the screen.
        if (protocol instanceof J_GetAuthInfoProtocol) {
            showInfo(((J_GetAuthInfoProtocol) protocol).getResponse());
        } else if (protocol instanceof J_UploadAuthProtocol) {
            ((SimpleDraweeView) findViewById(PHOTO_IDS[mPickIndex])).setImageURI(((J_UploadAuthProtocol) protocol).getImg());
            showToast(R.string.j_upload_photo_success);
        } else if (protocol instanceof J_AuthProtocol) {
            showToast("提交成功，请等待审核");
            // RESULT_OK lets the caller know it should refresh the profile.
            setResult(RESULT_OK);
            finishSelf();
        }
    }
}
