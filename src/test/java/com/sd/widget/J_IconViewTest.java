/*
 * Robolectric check of J_IconView.onDraw for a 100×50 bitmap in a 200×300 view. A Canvas subclass
 * captures the matrix handed to drawBitmap. The bitmap's bottom-left corner (0, 50), mapped
 * through that matrix, must land at y = 300, the view's bottom edge.
 */
package com.sd.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J_IconViewTest {

    @Test
    public void aNarrowIconIsDrawnDownToTheBottomEdge() {
        J_IconView view = new J_IconView(Robolectric.setupActivity(Activity.class), null);
        // Layout gives the view its 200×300 size before drawing.
        view.layout(0, 0, 200, 300);
        view.mBitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        final Matrix drawn = new Matrix();
        // Only the Matrix overload of drawBitmap is overridden; if it is not called, drawn stays
        // the identity and the mapped y stays 50, failing the test.
        view.onDraw(new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                drawn.set(matrix);
            }
        });
        // In bitmap coordinates the bottom-left corner is (0, 50); mapPoints rewrites it in place
        // into canvas coordinates.
        float[] bottomLeft = {0, 50};
        drawn.mapPoints(bottomLeft);
        assertEquals(300f, bottomLeft[1], 0.01f);
    }
}
