/*
 * Tests sharing a tapped image. Before each test the Memes tab opens and the test waits until cell
 * 3 has decoded. A tap must write a PNG into the Sticker_App folder on external storage and send
 * it with ACTION_SEND to the app chosen in settings, by default com.whatsapp. When share_default
 * is chosen, a chooser opens instead. When the chosen package cannot take the image, the intent is
 * sent with no package set.
 */
package com.velraren.whatsappsmiley;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.alnelia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareStickerTest {

    MainActivity activity;
    GridView grid;

    @Before
    public void openMemes() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = (GridView) activity.findViewById(R.id.gridView);
        // Tab 2 is Memes.
        activity.getSupportActionBar().getTabAt(2).select();
        // Waiting for cell 3 makes sure the grid has laid out at least four children, so tap(0)
        // and tap(3) have views.
        MainActivityTest.waitForCell(grid, 3);
    }

    void tap(int position) {
        // Calls the grid's item-click listener with that child view and position, as a real tap
        // would.
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    @Test
    public void tapWritesThePngAndSendsItToTheChosenApp() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        tap(3);
        Intent sent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The stream extra is a file Uri, so its path is the written file.
        File file = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Sticker_App").getAbsolutePath(),
                file.getParent());
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Opaque pure green, ARGB 0xFF00FF00, at pixel (5,5) shows the PNG holds meme 3's image.
        assertEquals(0xFF00FF00, png.getPixel(5, 5));

        // commit writes synchronously, so the next tap already reads the new choice.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_key_share_using), activity.getString(R.string.share_default))
                .commit();
        tap(0);
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void packageThatCannotTakeTheImageFallsBackToAnyApp() throws Exception {
        // With checkActivities on, starting an intent that nothing installed resolves throws, as
        // an intent for com.whatsapp would here.
        shadowOf(activity.getApplication()).checkActivities(true);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        tap(3);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNull(sent.getPackage());
        // Exactly one activity was started, so the failed attempt did not leave a second intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
