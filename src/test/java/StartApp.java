import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.velraren.whatsappsmiley.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher activity (or the one that -Dactivity names) in Robolectric, the
 * app's host, and saves a picture of its window. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // -Dactivity overrides the default. A class that is not an Activity fails in asSubclass
        // with ClassCastException.
        String name = System.getProperty("activity", "com.velraren.whatsappsmiley.MainActivity");
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        View root = activity.getWindow().getDecorView().getRootView();
        // Images are decoded on the loader's threads and posted back to the main looper.
        for (int i = 0; i < 100 && !loaded(root); i++) {
            // Sleeping before idling gives the loader threads time to post. After 100 rounds of 50
            // ms, about 5 s, the window is drawn as it stands, placeholders included.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Measure and lay out again at the window's own size so that cells posted late are placed
        // before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Written under target in the working directory and named after the activity class; each
        // run overwrites the previous picture.
        File out = new File("target", activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out);
    }

    /** True when no grid is shown, or when every visible cell shows its decoded image, not the placeholder. */
    private static boolean loaded(View root) {
        AbsListView grid = root.findViewById(com.alnelia.R.id.gridView);
        if (grid == null) return true;
        // A grid with no cells yet counts as not loaded, so the loop keeps waiting for the
        // adapter's first cells.
        if (grid.getChildCount() == 0) return false;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Assumes every grid child is an ImageView.
            if (MainActivityTest.shown((ImageView) grid.getChildAt(i)) == null) return false;
        }
        return true;
    }
}
