/*
 * Tests the settings flow. The getters' defaults are read first; then menu item 1 on MainActivity
 * opens SettingPreferenceActivity. The screen must hold four rows: two checkboxes, a share-app
 * list and a row that opens AppsListActivity. Changes made on the screen must show up in the
 * static getters, which read shared preferences through any Context. Home must finish the screen.
 */
package com.velraren.whatsappsmiley;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.alnelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void menuOpensSettingsWhoseGettersReadTheScreensValues() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The getters' defaults, before the screen has ever been shown.
        assertTrue(SettingPreferenceActivity.getWhatsAppIconEnabled(main));
        assertTrue(SettingPreferenceActivity.getAppsIconEnabled(main));
        assertEquals("com.whatsapp", SettingPreferenceActivity.getShareUsing(main));

        // Item 1 is MENU_SETTINGS in MainActivity.
        assertTrue(shadowOf(main).clickMenuItem(1));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingPreferenceActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the intent that was captured, as the system would start it.
        SettingPreferenceActivity settings = Robolectric.buildActivity(SettingPreferenceActivity.class, opened).setup().get();

        PreferenceScreen screen = settings.getPreferenceScreen();
        assertEquals(4, screen.getPreferenceCount());
        CheckBoxPreference whatsApp = (CheckBoxPreference) screen.getPreference(0);
        CheckBoxPreference apps = (CheckBoxPreference) screen.getPreference(1);
        ListPreference shareUsing = (ListPreference) screen.getPreference(2);
        assertTrue(whatsApp.isChecked());
        assertTrue(apps.isChecked());
        assertEquals("com.whatsapp", shareUsing.getValue());
        // share_default is the list's first entry value, so it is a valid choice for setValue
        // below.
        assertEquals(settings.getString(R.string.share_default), shareUsing.getEntryValues()[0]);

        // Rows clicked on the screen change what the getters read.
        settings.getListView().performItemClick(null, 0, 0);
        settings.getListView().performItemClick(null, 1, 0);
        // Set directly, which avoids opening the list's dialog.
        shareUsing.setValue(settings.getString(R.string.share_default));
        // Read through the other activity, which shows that the values live in shared preferences
        // and not in the settings screen.
        assertFalse(SettingPreferenceActivity.getWhatsAppIconEnabled(main));
        assertFalse(SettingPreferenceActivity.getAppsIconEnabled(main));
        assertEquals(settings.getString(R.string.share_default), SettingPreferenceActivity.getShareUsing(main));

        // Row 3 is not a stored value; clicking it starts AppsListActivity.
        settings.getListView().performItemClick(null, 3, 0);
        assertEquals(AppsListActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }
}
