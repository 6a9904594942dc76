// Stand-in for a star rating bar library: the platform's RatingBar; setIndicator(true) makes it
// display-only.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Unlike the real rating bar, which is drawn as its own View, this one is the platform RatingBar.
 */
public class SimpleRatingBar extends RatingBar {
    public SimpleRatingBar(Context context) {
        super(context);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(boolean indicator) {
        setIsIndicator(indicator);
    }
}
