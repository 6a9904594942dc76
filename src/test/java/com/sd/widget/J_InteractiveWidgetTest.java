package com.sd.widget;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.J_CustomeApplication;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class J_InteractiveWidgetTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aMessageLeftOnACardGoesOutFromTheUser() throws Exception {
        J_Usr usr = new J_Usr();
        usr.setId("5");
        J_CustomeApplication.get().set(J_Usr.class.getName(), usr);
        J_InteractiveWidget widget = J_InteractiveWidget.get();
        widget.mContext = Robolectric.setupActivity(AppCompatActivity.class);
        backend.answer("{\"rc\":\"0\"}");

        widget.leaveMessage(new J_Friend());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0);
        edit.setText("前方拥堵");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("5", backend.asked("yh_cy_reply_1_0.do").getString("user_id"));
    }
}
