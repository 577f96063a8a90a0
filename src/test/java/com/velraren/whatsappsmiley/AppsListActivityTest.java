/*
 * Tests the app picker. Three user packages and one system package are installed, and every
 * AsyncTask is routed to a paused executor, so apps load only when loaded() drains the executor
 * and then idles the main looper. The tests check that the two tabs split the apps into downloaded
 * and system apps, each sorted by label. They also check that tabs and the pager stay in step,
 * that ticked boxes are written to and read back from DatabaseHandler, and that the lists survive
 * recreation. The last test checks that AppInfo equality depends on the package, not the version.
 */
package com.velraren.whatsappsmiley;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alnelia.R;
import com.velraren.whatsappsmiley.model.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsListActivityTest {

    /**
     * Holds submitted tasks until runAll, so each test decides when background loading happens.
     */
    PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void installApps() {
        // Sends AsyncTask background work to the paused executor instead of a real thread pool.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Installed out of label order, so a sorted list proves the screen sorts the apps itself.
        install("org.example.zebra", "Zebra", false);
        install("org.example.alpha", "Alpha", false);
        install("org.example.mango", "Mango", false);
        // The FLAG_SYSTEM flag puts this app on the second tab, which holds system apps.
        install("org.example.settings", "Settings", true);
    }

    @After
    public void stopExecutor() {
        executor.shutdown();
    }

    static void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    AppsListActivity open() {
        return loaded(Robolectric.buildActivity(AppsListActivity.class).setup());
    }

    AppsListActivity loaded(ActivityController<AppsListActivity> controller) {
        // Order matters: runAll runs the background work, then idle delivers its results posted to
        // the main looper; swapping the two steps leaves the lists empty.
        executor.runAll();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString());
        return names;
    }

    static ListView list(android.support.v4.app.Fragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.listViewApps);
        // Measuring and laying out the list makes it create its row views; without this
        // getChildCount stays 0. A height of 800 px is enough for every row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void tabsListTheAppsSplitAndSortedAndTicksAreStored() {
        AppsListActivity activity = open();
        assertEquals(2, activity.getSupportActionBar().getTabCount());
        assertEquals("Download", activity.getSupportActionBar().getTabAt(0).getText());
        ListView downloads = list(activity.frDownloadApps);
        // Alphabetical order, although the apps were installed as Zebra, Alpha, Mango.
        assertEquals(java.util.Arrays.asList("Alpha", "Mango", "Zebra"), rows(downloads));
        assertEquals(java.util.Arrays.asList("Settings"), rows(list(activity.frSystemApps)));

        // Tabs and swipes keep each other in step.
        activity.getSupportActionBar().getTabAt(1).select();
        assertEquals(1, activity.pager.getCurrentItem());
        activity.pager.setCurrentItem(0);
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());

        DatabaseHandler db = new DatabaseHandler(activity);
        CheckBox mango = (CheckBox) downloads.getChildAt(1).findViewById(R.id.btnCheckbox);
        // Row 1 is Mango in the sorted list; one click stores it as locked.
        mango.performClick();
        assertTrue(db.isLocked("org.example.mango"));
        CheckBox zebra = (CheckBox) downloads.getChildAt(2).findViewById(R.id.btnCheckbox);
        zebra.performClick();
        // A second click unticks the box, so Zebra ends up unlocked.
        zebra.performClick();
        assertFalse(db.isLocked("org.example.zebra"));

        // The next time the list loads, the boxes show what was stored.
        downloads = list(open().frDownloadApps);
        assertTrue(((CheckBox) downloads.getChildAt(1).findViewById(R.id.btnCheckbox)).isChecked());
        assertFalse(((CheckBox) downloads.getChildAt(2).findViewById(R.id.btnCheckbox)).isChecked());

        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsStayWhenTheScreenTurns() {
        ActivityController<AppsListActivity> controller = Robolectric.buildActivity(AppsListActivity.class).setup();
        loaded(controller);
        // recreate simulates a configuration change; the new instance needs the executor drained
        // and the looper idled again.
        AppsListActivity turned = loaded(controller.recreate());
        assertEquals(java.util.Arrays.asList("Alpha", "Mango", "Zebra"), rows(list(turned.frDownloadApps)));
        assertEquals(java.util.Arrays.asList("Settings"), rows(list(turned.frSystemApps)));
    }

    @Test
    public void appsOfOnePackageAreOneKey() {
        AppInfo stored = new AppInfo("Chat", "1.0", "org.example.chat", 0);
        // Same package at two versions: a set size of 1 shows that equals and hashCode depend on
        // the package, not the version.
        HashSet<AppInfo> apps = new HashSet<>(java.util.Arrays.asList(stored, new AppInfo("Chat", "2.0", "org.example.chat", 0)));
        assertEquals(1, apps.size());
    }
}
