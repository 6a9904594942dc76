// Stand-in for a popup-menu library: a popup window holding an OptionMenuView, shown below an anchor.
package me.kareluo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.List;

public class PopupMenuView extends PopupWindow {
    private final FrameLayout popLayout;
    private final OptionMenuView menuView;

    public PopupMenuView(Context context) {
        super(context);
        popLayout = new FrameLayout(context);
        menuView = new OptionMenuView(context);
        popLayout.addView(menuView);
        setContentView(popLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        menuView.setOnOptionMenuClickListener(listener);
    }

    public void setMenuItems(List<OptionMenu> menus) {
        menuView.setOptionMenus(menus);
    }

    public List<OptionMenu> getMenuItems() {
        return menuView.getOptionMenus();
    }

    public OptionMenuView getMenuView() {
        return menuView;
    }

    public ViewGroup getPopLayout() {
        return popLayout;
    }

    public void setOrientation(int orientation) {
        menuView.setOrientation(orientation);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
