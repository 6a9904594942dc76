// Stand-in for a picker library's options picker: holds the choices, the cancelable flag and the
// listener its callers set (the app never shows it).
package com.bigkoo.pickerview;

import android.content.Context;

import java.util.ArrayList;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private ArrayList<T> items = new ArrayList<>();
    private boolean cancelable = true;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
    }

    public void setPicker(ArrayList<T> items) {
        this.items = items;
    }

    /**
     * Ignored here; in the library it makes the option wheels wrap around.
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }
}
