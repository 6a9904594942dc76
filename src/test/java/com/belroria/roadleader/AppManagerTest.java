package com.belroria.roadleader;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    public static class FirstActivity extends Activity {
    }

    public static class SecondActivity extends Activity {
    }

    private final AppManager manager = AppManager.getAppManager();

    @After
    public void tearDown() {
        manager.finishAllActivity();
    }

    @Test
    public void stackTracksRunningScreensAndFinishesByClass() {
        Activity first = Robolectric.setupActivity(FirstActivity.class);
        Activity second = Robolectric.setupActivity(SecondActivity.class);
        manager.addActivity(first);
        manager.addActivity(second);
        manager.addActivity(second);

        assertSame(second, manager.currentActivity());
        assertTrue(manager.isRunningActivity(FirstActivity.class));

        manager.findFinishActivity(SecondActivity.class);

        assertTrue(second.isFinishing());
        assertFalse(manager.isRunningActivity(SecondActivity.class));
        assertSame(first, manager.currentActivity());

        manager.finishActivity(first);
        assertTrue(first.isFinishing());
        assertNull(manager.currentActivity());
    }

    @Test
    public void finishAllActivityFinishesEveryScreen() {
        Activity first = Robolectric.setupActivity(FirstActivity.class);
        Activity second = Robolectric.setupActivity(SecondActivity.class);
        manager.addActivity(first);
        manager.addActivity(second);

        manager.finishAllActivity();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(manager.isRunningActivity(FirstActivity.class));
    }
}
