// Stand-in for a popup-menu library: a row (or column) of checkable item views, one per menu item;
// a tap checks that item and reports it to the listener.
package me.kareluo.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class OptionMenuView extends LinearLayout {
    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }

    private List<OptionMenu> items = new ArrayList<>();
    private OnOptionMenuClickListener listener;

    public OptionMenuView(Context context) {
        super(context);
    }

    public void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public List<OptionMenu> getOptionMenus() {
        return items;
    }

    public void setOptionMenus(List<OptionMenu> menus) {
        items = new ArrayList<>(menus);
        removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            CheckedTextView item = new CheckedTextView(getContext());
            item.setText(items.get(i).getTitle());
            item.setChecked(items.get(i).isChecked());
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad / 2, pad, pad / 2);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < items.size(); j++) {
                        items.get(j).setChecked(j == position);
                        ((CheckedTextView) getChildAt(j)).setChecked(j == position);
                    }
                    if (listener != null) {
                        listener.onOptionMenuClick(position, items.get(position));
                    }
                }
            });
            addView(item);
        }
    }
}
