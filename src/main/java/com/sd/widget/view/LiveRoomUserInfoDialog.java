/*
 * Dialog showing a J_Friend's head image, index image, car image from assets, name, sign and
 * status marker, with a button that opens that friend's live room. The constructor sets up the
 * window and the reusable content view once; each show(obj) call refills that view and rebinds the
 * button before displaying it. Entering the room needs a non-empty session; without one the button
 * opens the login screen instead.
 */
package com.sd.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.sd.activity.J_LoginWithCode;
import com.sd.activity.live.J_LiveRoom;
import com.sd.bean.J_Friend;
import com.sd.config.J_Config;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_CommonUtil;
import com.sd.util.J_ImageUtil;
import com.belroria.rooodad.R;

public class LiveRoomUserInfoDialog extends Dialog {
    View view;
    Context mContext;
    OnLiveRoomMarkerClickListener onLiveRoomMarkerClickListener;
    /**
     * Decode sizes: a wide banner for the head image and a square icon for the index image.
     */
    ResizeOptions mResizeOptions1,mResizeOptions2;
    public LiveRoomUserInfoDialog(Context context, OnLiveRoomMarkerClickListener listener) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.j_fade_scale_dialog_style);
        window.setBackgroundDrawable(new BitmapDrawable());
        view = getLayoutInflater().inflate(R.layout.j_interactive_dialog_info, null);
        onLiveRoomMarkerClickListener = listener;
        // If the screen width is 1080 and dip2px returns 360, w = 720, so the banner decodes at
        // 720 by 360 and the dialog content is 720 wide.
        int w = J_Config.get().getScreenWidth() - J_CommonUtil.dip2px(getContext(), 120);
        mResizeOptions1 = new ResizeOptions(w,w/2);
        w = getContext().getResources().getDimensionPixelOffset(R.dimen.j_icon_wh);
        mResizeOptions2 = new ResizeOptions(w,w);
        setContentView(view, new ViewGroup.LayoutParams(mResizeOptions1.width,ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Takes any object but shows only a J_Friend; anything else, null included, is logged and the
     * dialog is not shown.
     */
    public <T> void show(T obj) {
        if (!(obj instanceof J_Friend)) {
            J_CustomeApplication.get().log("obj is not instanceof J_Friend");
            return;
        }
        final J_Friend friend = (J_Friend) obj;
        switch (friend.getStatus()) {
            case 1:
                view.findViewById(R.id.imageViewWx).setVisibility(View.VISIBLE);
                break;
            case 2:
                view.findViewById(R.id.imageViewWx).setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        J_ImageUtil.showImage((SimpleDraweeView) view.findViewById(R.id.imageView2),friend.getHead_img(),mResizeOptions1);
        J_ImageUtil.showImage((SimpleDraweeView)view.findViewById(R.id.imageView1),friend.getIndex_img(),mResizeOptions2);
        // Any failure loading the car asset is caught so the rest of the dialog still appears.
        try {
            ((ImageView)view.findViewById(R.id.imageView3)).setImageBitmap((J_AssetUtil.get().getImageFromAsset(friend.getCar_img())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new listener replaces the old one on each show, so the button always acts on the
        // friend passed last.
        view.findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a session the login screen opens with flag true and the dialog stays
                // open; otherwise the listener is told first, then the room id is passed as
                // "roomid" and the dialog closes.
                if (TextUtils.isEmpty(J_Config.get().getSession())) {
                    mContext.startActivity(new Intent(mContext, J_LoginWithCode.class).putExtra("flag", true));
                }else {
                    if (onLiveRoomMarkerClickListener != null) {
                        onLiveRoomMarkerClickListener.onLiveRoomMarkerClick(v);
                    }
                    mContext.startActivity(new Intent(mContext, J_LiveRoom.class).putExtra("roomid", friend.getRoom_id()));
                    dismiss();
                }
            }
        });
        // Sets the marker's final visibility: status 1 shows it, and any other status removes it
        // from the layout with GONE.
        view.findViewById(R.id.imageViewWx).setVisibility(friend.getStatus() == 1 ? View.VISIBLE : View.GONE);
        ((TextView)view.findViewById(R.id.textView1)).setText(friend.getName());
        ((TextView)view.findViewById(R.id.textView2)).setText(friend.getSign());
        show();
    }
    public interface OnLiveRoomMarkerClickListener{
        void onLiveRoomMarkerClick(View v);
    }
}
