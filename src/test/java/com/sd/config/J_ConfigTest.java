/*
 * Checks how J_Config.getSession falls back to the "sid" stored in shared preferences when its
 * in-memory value is empty.
 */
package com.sd.config;

import static org.junit.Assert.assertEquals;

import com.sd.util.J_SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class J_ConfigTest {

    @Before
    public void setUp() {
        J_Config.get().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void getSession_fallsBackToTheStoredSid_andIsEmptyAfterLogoutAndWhenTheStoreFails() throws Exception {
        J_Config.get().setSession("s42");
        // as after a restart: nothing in memory, the stored "sid" remains
        J_Config.get().mSession = "";
        assertEquals("s42", J_Config.get().getSession());

        J_Config.get().setSession("");
        assertEquals("", J_Config.get().getSession());

        // Storing an int under "sid" makes reading it as the session fail in the store; getSession
        // still gives "" rather than throwing.
        J_SharePreferenceUtil.get().set("sid", 7);
        assertEquals("", J_Config.get().getSession());
    }
}
