package com.sd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sd.bean.J_Usr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class J_SharePreferenceUtilTest {

    @Test
    public void storedUserComesBackAsAFreshCopyAndMissingKeysGiveTheDefault() throws Exception {
        J_SharePreferenceUtil util = J_SharePreferenceUtil.get();
        util.init(RuntimeEnvironment.getApplication());
        J_Usr usr = new J_Usr();
        usr.setId("12");
        util.set(J_Usr.class.getName(), usr);

        Object stored = util.get(J_Usr.class.getName(), null);
        assertTrue(stored instanceof J_Usr);
        assertEquals("12", ((J_Usr) stored).getId());
        assertNotSame(stored, util.get(J_Usr.class.getName(), null));

        Object fallback = new Object();
        util.remove(J_Usr.class.getName());
        assertSame(fallback, util.get(J_Usr.class.getName(), fallback));
        assertEquals(false, util.getBoolean("First", false));
        util.set("First", true);
        assertEquals(true, util.getBoolean("First", false));
    }
}
