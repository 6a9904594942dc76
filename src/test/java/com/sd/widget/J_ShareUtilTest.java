package com.sd.widget;

import android.app.Activity;

import cn.sharesdk.framework.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class J_ShareUtilTest {

    @After
    public void clear() {
        J_ShareUtil.get().setShareCallBack(null);
    }

    @Test
    public void sharingWithoutAWeChatClientReportsAnErrorToTheCallback() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final Throwable[] error = new Throwable[1];
        J_ShareUtil.get().setShareCallBack(new J_ShareUtil.ShareCallBack() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                error[0] = throwable;
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        J_ShareUtil.get().share_WxFriend(activity, "title", "text", "http://share.example/", null, 4);
        assertTrue(error[0].getMessage().contains("Wechat"));
        error[0] = null;
        J_ShareUtil.get().share_CircleFriend(activity, "title", "text", "http://share.example/", null, 4);
        assertEquals(IllegalStateException.class, error[0].getClass());
    }
}
