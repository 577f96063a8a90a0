/*
 * Checks the lock rule. An unknown package is not locked, a package stored with 1 is, a package
 * stored with 2 is not, and updatePackage to 0 unlocks it.
 */
package com.velraren.whatsappsmiley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void onlyAStoredOneCountsAsLocked() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        assertFalse(db.isLocked("org.example.unknown"));
        db.insertPackage("org.example.one", 1);
        db.insertPackage("org.example.two", 2);
        assertTrue(db.isLocked("org.example.one"));
        // Any stored value other than 1 leaves the package unlocked.
        assertFalse(db.isLocked("org.example.two"));
        db.updatePackage("org.example.one", 0);
        assertFalse(db.isLocked("org.example.one"));
    }
}
