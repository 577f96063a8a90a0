/*
 * Drives the shortcut service under Robolectric by faking which app's task is on top and reading
 * the views added to the window manager. Before each test the package org.example.chat is stored
 * as locked. top() replaces the running-task list, and waitForWindows polls until the overlay
 * count matches. The tests check that the overlay appears over a locked app, can be dragged, opens
 * MainActivity on a tap and goes away when another app comes to the front. They also check that
 * settings choose which apps get the overlay and that destroying the service removes it.
 */
package com.alnelia.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alnelia.R;
import com.velraren.whatsappsmiley.DatabaseHandler;
import com.velraren.whatsappsmiley.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessengerShortcutServiceTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test; a test that destroys the service itself sets this to null so stopService
     * does not destroy it a second time.
     */
    ServiceController<MessengerShortcutService> controller;

    @Before
    public void lockChat() {
        // A stored value of 1 is what counts as locked, as DatabaseHandlerTest shows, so the chat
        // package qualifies for the overlay.
        new DatabaseHandler(app).insertPackage("org.example.chat", 1);
    }

    @After
    public void stopService() {
        if (controller != null) controller.destroy();
    }

    void top(String pkg) {
        // The task list holds exactly one task, so whatever the service reads as the top activity
        // belongs to pkg.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Idles the main looper while the service's own timer runs, until the window manager holds as many views. */
    boolean waitForWindows(int count, long millis) throws InterruptedException {
        // A wall-clock deadline is used because idling the looper does not advance the service's
        // timer.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling runs the callbacks the service posted to the main looper, which is where
            // windows are added or removed.
            shadowOf(getMainLooper()).idle();
            if (windows().size() == count) return true;
            Thread.sleep(20);
        }
        return false;
    }

    void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Single-pointer event with equal down and event times; the metaState of 0 means no
        // modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void overlayFollowsTheLockedAppOnTopAndOpensTheApp() throws Exception {
        top("org.example.chat");
        controller = Robolectric.buildService(MessengerShortcutService.class).create();
        assertTrue(waitForWindows(1, 3000));
        View overlay = windows().get(0);
        assertNotNull(overlay.findViewById(R.id.img_overlay));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // The overlay is expected to be 48 dp wide, converted to pixels; at density 1.0 that is
        // 48, at 2.0 it is 96.
        int size = (int) (48 * app.getResources().getDisplayMetrics().density);
        assertEquals(size, params.width);
        int x = params.x, y = params.y;

        touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of (+30, +50) from the down point, which the layout position must follow by the
        // same amount.
        touch(overlay, MotionEvent.ACTION_MOVE, 130, 150);
        touch(overlay, MotionEvent.ACTION_UP, 130, 150);
        params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(x + 30, params.x);
        assertEquals(y + 50, params.y);
        shadowOf(getMainLooper()).idle();
        // A drag must not count as a tap, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
        // Down and up at the same point with no move in between counts as a tap.
        touch(overlay, MotionEvent.ACTION_UP, 100, 100);
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // NEW_TASK is needed because the activity is started from a service context rather than
        // from an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        top("org.example.other");
        assertTrue(waitForWindows(0, 3000));
    }

    @Test
    public void settingsChooseTheAppsThatGetTheOverlay() throws Exception {
        // With the apps-icon setting off, the locked chat app no longer gets the overlay.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_place_apps_icon), false).commit();
        top("org.example.chat");
        controller = Robolectric.buildService(MessengerShortcutService.class).create();
        // The shorter wait is enough to show that no window appears.
        assertFalse(waitForWindows(1, 1500));

        top("com.whatsapp");
        // com.whatsapp still gets the overlay, since the WhatsApp-icon setting keeps its default
        // of true.
        assertTrue(waitForWindows(1, 3000));

        // Stopping the service takes the shortcut off the screen.
        controller.destroy();
        controller = null;
        // Read right after destroy with no idling, so the window is removed synchronously.
        assertTrue(windows().isEmpty());
    }
}
