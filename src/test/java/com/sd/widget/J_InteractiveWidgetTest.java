/*
 * Robolectric test of J_InteractiveWidget.leaveMessage. A user with id 5 and name 我 is stored in
 * the application under J_Usr's class name, and the widget singleton is given a started
 * AppCompatActivity as its context. The backend is queued an rc 0 reply. Typing into the dialog's
 * EditText and clicking its positive button sends the reply request. Once the main looper has run
 * its pending tasks, the body must name the card's friend 7 as user_id and the stored user's name
 * as user_name.
 */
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

import org.json.JSONObject;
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
    public void aMessageLeftOnACardGoesOutFromTheUserToThatCardsFriend() throws Exception {
        J_Usr usr = new J_Usr();
        usr.setId("5");
        usr.setName("我");
        // Stored under the class name, which is the key the widget is expected to read the current
        // user from.
        J_CustomeApplication.get().set(J_Usr.class.getName(), usr);
        J_InteractiveWidget widget = J_InteractiveWidget.get();
        // An AppCompatActivity context gives the support AlertDialog the theme it needs to show.
        widget.mContext = Robolectric.setupActivity(AppCompatActivity.class);
        backend.answer("{\"rc\":\"0\"}");

        J_Friend friend = new J_Friend();
        friend.setId("7");
        widget.leaveMessage(friend);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0);
        edit.setText("前方拥堵");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted to the main looper by the click before the backend is read.
        ShadowLooper.idleMainLooper();

        JSONObject sent = backend.asked("yh_cy_reply_1_0.do");
        assertEquals("7", sent.getString("user_id"));
        assertEquals("我", sent.getString("user_name"));
    }
}
