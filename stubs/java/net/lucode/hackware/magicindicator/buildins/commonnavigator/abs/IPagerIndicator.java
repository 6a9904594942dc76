// Stand-in for a pager-indicator library: the mark drawn under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    /** The selected title's view; the indicator reads its bounds when drawing. */
    void onTitleSelected(View title);
}
