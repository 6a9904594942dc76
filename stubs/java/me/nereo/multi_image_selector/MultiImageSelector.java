// Stand-in for a multi-image selector library: the request builder. start() opens
// MultiImageSelectorActivity, which returns the chosen image paths under EXTRA_RESULT.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";

    private boolean single;
    private int count = 9;
    private int minWidth;
    private int minHeight;
    private boolean checkSize;
    private String submitText = "完成";
    private ArrayList<String> origin;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /** No camera in this stand-in: only existing images are offered. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector single() {
        single = true;
        return this;
    }

    public MultiImageSelector multi() {
        single = false;
        return this;
    }

    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    public MultiImageSelector minWidth(int width) {
        minWidth = width;
        return this;
    }

    public MultiImageSelector minHeight(int height) {
        minHeight = height;
        return this;
    }

    /** Whether images smaller than minWidth x minHeight are left out. */
    public MultiImageSelector isCheckPicSize(boolean check) {
        checkSize = check;
        return this;
    }

    /** Text of the button that returns the checked images. */
    public MultiImageSelector submitText(String text) {
        submitText = text;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_SINGLE, single)
                .putExtra(MultiImageSelectorActivity.EXTRA_COUNT, single ? 1 : count)
                .putExtra(MultiImageSelectorActivity.EXTRA_MIN_WIDTH, checkSize ? minWidth : 0)
                .putExtra(MultiImageSelectorActivity.EXTRA_MIN_HEIGHT, checkSize ? minHeight : 0)
                .putExtra(MultiImageSelectorActivity.EXTRA_SUBMIT_TEXT, submitText)
                .putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}
