// Stand-in for the OCR kit's camera screen: there is no camera here, so it finishes at once with
// RESULT_CANCELED and writes no picture to the "outputFilePath" extra.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
