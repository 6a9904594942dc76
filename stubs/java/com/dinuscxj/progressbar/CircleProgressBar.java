// Stand-in for a circular progress bar library: the platform's circular (indeterminate) progress bar.
package com.dinuscxj.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {
    public CircleProgressBar(Context context) {
        super(context);
    }

    /**
     * Only ProgressBar attributes in attrs are read, not the library's circle styling.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
