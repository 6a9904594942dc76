// Stand-in for a copy of the pull-to-refresh library under another package: the refresh callbacks.
// The work is done by the served library (in.srain.cube.views.ptr), see PtrFrameLayout.
package in.srain.cube.sub.ptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
