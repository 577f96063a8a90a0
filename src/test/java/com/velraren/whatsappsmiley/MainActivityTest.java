/*
 * Tests MainActivity's image grid. shown() tells a decoded cell from the loader's placeholder, and
 * waitForCell polls one cell until it has decoded, idling the main looper between tries. The test
 * checks the number of tabs and the first tab's label. It checks that the Faces tab's adapter
 * counts exactly mFaceIds, that the first face decodes to an orange image, and that the Stickers
 * tab counts mStickerIds. StartApp reuses shown() to decide when the window is ready to capture.
 */
package com.velraren.whatsappsmiley;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.alnelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** Decoded image in a cell, or null while the loader still shows its placeholder. */
    public static Bitmap shown(ImageView cell) {
        Drawable d = cell.getDrawable();
        if (!(d instanceof BitmapDrawable)) return null;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // A bitmap in any other config is still treated as the placeholder.
        return b.getConfig() == Bitmap.Config.RGB_565 ? b : null;
    }

    static Bitmap waitForCell(GridView grid, int position) throws InterruptedException {
        // At most 200 tries of 20 ms each, so about 4 s before giving up and returning null.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            // Null until the grid has laid out a child at that position.
            ImageView cell = (ImageView) grid.getChildAt(position);
            Bitmap image = cell == null ? null : shown(cell);
            if (image != null) return image;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void tabsShowEachCategoryInItsGrid() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        assertEquals(7, activity.getSupportActionBar().getTabCount());
        assertEquals("Smileys", activity.getSupportActionBar().getTabAt(0).getText());

        // Tab 6 is Faces, the last of the seven tabs.
        activity.getSupportActionBar().getTabAt(6).select();
        ImageAdapter adapter = (ImageAdapter) grid.getAdapter();
        assertEquals(adapter.mFaceIds.length, adapter.getCount());
        Bitmap first = waitForCell(grid, 0);
        assertNotNull(first);
        // Faces are the orange placeholders (RGB_565 keeps the pure red channel).
        assertEquals(0xFF, (first.getPixel(10, 10) >> 16) & 0xFF);
        assertEquals(0, first.getPixel(10, 10) & 0xFF);

        activity.getSupportActionBar().getTabAt(1).select();
        adapter = (ImageAdapter) grid.getAdapter();
        assertEquals(adapter.mStickerIds.length, adapter.getCount());
    }
}
