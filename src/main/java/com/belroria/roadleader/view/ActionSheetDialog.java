/*
 * Builds the sheet in steps: the constructor keeps only the context, and builder inflates the
 * layout and creates the Dialog. The setters and addSheetItem methods then fill it, and show turns
 * the queued items into rows before showing the dialog. builder must run before setTitle,
 * setPrompt or show, because those use the views and dialog it creates; addSheetItem only appends
 * to a list. Each row calls its own item's listener, so items with different listeners can share
 * one sheet.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.HighSpeedEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项列表：标题、选项、提示、取消。点中一项后关闭，并以从 1 开始的序号回调。
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_prompt;
    private LinearLayout lLayout_content;
    /**
     * Items in the order added; this list is never cleared, so each show rebuilds the earlier
     * items together with any newer ones.
     */
    private List<SheetItem> sheetItemList = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        // A minimum width equal to the screen width makes the sheet span the full width, whatever
        // the content's own width.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_prompt = (TextView) view.findViewById(R.id.txt_prompt);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero x and y offsets pins the window to the screen's bottom
        // corner.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * Setting a title also makes the title view visible; builder must have run first, or txt_title
     * is null.
     */
    public ActionSheetDialog setTitle(String title) {
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public ActionSheetDialog setPrompt(String prompt) {
        txt_prompt.setVisibility(View.VISIBLE);
        txt_prompt.setText(prompt);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * 每个省份一项，显示省份名
     */
    public ActionSheetDialog addSheetItem(List<HighSpeedEntity.ProvBean> provs, SheetItemColor color, OnSheetItemClickListener listener) {
        if (provs != null) {
            for (HighSpeedEntity.ProvBean prov : provs) {
                // All provinces share one color and one listener, so the listener tells them apart
                // only by the 1-based row number, and that number also counts every item added
                // before them.
                addSheetItem(prov.getProv_name(), color, listener);
            }
        }
        return this;
    }

    public ActionSheetDialog addSheetItems(List<String> items, SheetItemColor color, OnSheetItemClickListener listener) {
        if (items != null) {
            for (String item : items) {
                addSheetItem(item, color, listener);
            }
        }
        return this;
    }

    private void setSheetItems() {
        // Clearing first keeps a repeated show from doubling the rows.
        lLayout_content.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        // i runs from 1 to size, so it is the number passed to the listener, and element i - 1 is
        // the item: three items give 1, 2, 3 for positions 0, 1, 2.
        for (int i = 1; i <= sheetItemList.size(); i++) {
            final int index = i;
            final SheetItem sheetItem = sheetItemList.get(i - 1);
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextColor(Color.parseColor(sheetItem.color.getName()));
            // Rows are 45 dp tall, converted with the screen density: 90 px at density 2.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density));
            lp.topMargin = 1;
            textView.setLayoutParams(lp);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss; a null listener still closes the sheet.
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                    dialog.dismiss();
                }
            });
            lLayout_content.addView(textView);
        }
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        /**
         * @param which 点中项的序号，从 1 开始
         */
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color == null ? SheetItemColor.Blue : color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        Blue("#037BFF"), Black("#333333");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
