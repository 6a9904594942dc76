/*
 * Shows a full-width popup that lists either the two map modes or the map types of the current
 * mode, and tells a listener about a choice only when it changes. show picks one of the two
 * ListViews in the layout, fills it with the matching array and installs a click handler. That
 * handler reads and updates modeFlag and lastType, which persist across calls. Each array entry
 * holds two comma-separated parts, and this class only reads the part before the comma.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.ChangeControlAdapter;

public class TrafficSelectPopupView extends PopupWindow {

    public static final int MODE_CITY = 0;
    public static final int MODE_HIGH = 1;
    private String TAG = RoadApplication.class.getSimpleName();
    View popView;
    private RelativeLayout rl_bg;
    String[] stringsCity = {"车速地图,traffic_speed", "轨迹地图,traffic_line", "实景路况,traffic_pic"};
    String[] stringsHigh = {"实时监控,ic_top_head"};
    String[] stringsMode = {"城市模式,traffic_road", "高速模式,traffic_high"};
    private Context context;
    private OnItemClickListener onItemClickListener;
    private ListView listView;
    /**
     * Current mode, MODE_CITY or MODE_HIGH, matching an index into stringsMode.
     */
    private int modeFlag = 0;
    /**
     * Last type number reported, starting at 0; a type click is reported only when its number
     * differs.
     */
    private int lastType;

    public TrafficSelectPopupView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    public TrafficSelectPopupView(Context context, int type) {
        super(context);
        this.context = context;
        this.modeFlag = type;
        initView();
    }

    private void initView() {
        popView = LayoutInflater.from(context).inflate(R.layout.dialog_change, null);
        // Tapping the background area closes the popup.
        rl_bg = (RelativeLayout) popView.findViewById(R.id.rl_bg);
        rl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //设置弹出窗体的View
        this.setContentView(popView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);

        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }

    /**
     * Hides the list shown before and reveals the requested one; type only matters when isMode is
     * false. No showAs method is called here, so the window is displayed separately.
     */
    public void show(int type, final boolean isMode) {
        String showStrings[];
        if (listView != null)
            listView.setVisibility(View.GONE);

        if (isMode) {
            showStrings = stringsMode;
            listView = (ListView) popView.findViewById(R.id.listViewMode);
        } else {
            if (type == MODE_CITY) {
                showStrings = stringsCity;
            } else {
                showStrings = stringsHigh;
            }
            listView = (ListView) popView.findViewById(R.id.listViewType);
        }

        listView.setVisibility(View.VISIBLE);
        Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.push_top_in);
        listView.setAnimation(scaleAnimation);

        listView.setAdapter(new ChangeControlAdapter(showStrings, context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                dismiss();

                // Choosing the current mode again reports nothing. Choosing position 1 in city
                // mode sets modeFlag to 1 and reports 1, the first label of stringsHigh and the
                // label of stringsMode[1].
                if (isMode && modeFlag != position) {
                    modeFlag = position;
                    String exType;
                    if (modeFlag == MODE_CITY) {
                        exType = stringsCity[0].split(",")[0];
                    } else {
                        exType = stringsHigh[0].split(",")[0];
                    }
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(position, exType, stringsMode[position].split(",")[0]);
                } else if (!isMode) {
                    int typeFlag = 0;
                    String typeString;
                    // Positions are read by modeFlag, not by the type passed to show. In city
                    // mode, positions 0, 1 and 2 map to type numbers 2, 1 and 3. In high mode the
                    // number stays 0, so a click is reported only if lastType holds another value.
                    if (modeFlag == 0) {
                        switch (position) {
                            case 0:
                                typeFlag = 2;
                                break;
                            case 1:
                                typeFlag = 1;
                                break;
                            case 2:
                                typeFlag = 3;
                                break;
                        }
                        typeString = stringsCity[position].split(",")[0];
                    } else {
                        typeString = stringsHigh[position].split(",")[0];
                    }
                    if (lastType != typeFlag) {
                        lastType = typeFlag;
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(typeFlag, typeString);
                    }
                }
            }
        });

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The two-argument form reports a type change with its number and title. The three-argument
     * form reports a mode change with the mode index, the title of that mode's first type and the
     * mode title.
     */
    public interface OnItemClickListener {
        void onItemClick(int type, String title);

        void onItemClick(int modeType, String modeString, String mode);
    }


}
