package com.velraren.whatsappsmiley;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alnelia.R;

/**
 * Settings screen built from the preferences XML; its static getters let other code read the same
 * values without opening this activity.
 */
public class SettingPreferenceActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    SharedPreferences sp;
    /**
     * Defaults used when a key has never been written; they should match the defaults declared in
     * the preferences XML, or the screen and the getters will disagree.
     */
    static private boolean DEF_APPS_ICON = true;
    static private String DEF_SHARE_USING = "com.whatsapp";
    static private boolean DEF_WHATSAPP_ICON = true;
    private String KEY_APPS_ICON;
    private String KEY_SHARE_USING;
    private String KEY_WHATSAPP_ICON;

    /**
     * Get setting apps icon enabled or not
     *
     * @param c Context
     * @return True if apps icon is enabled
     */
    public static boolean getAppsIconEnabled(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(c.getString(R.string.pref_key_place_apps_icon), DEF_APPS_ICON);
    }

    /**
     * Returns the package name stored under the share-using key, falling back to the WhatsApp
     * package when unset.
     */
    public static String getShareUsing(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(c.getString(R.string.pref_key_share_using), DEF_SHARE_USING);
    }

    public static boolean getWhatsAppIconEnabled(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(c.getString(R.string.pref_key_place_whatsapp_icon), DEF_WHATSAPP_ICON);
    }

    @Override
    public void onCreate(Bundle savedinstance) {
        super.onCreate(savedinstance);
        addPreferencesFromResource(R.xml.preferences);
        // Preferences come from the screen inflated just above, so this must run after
        // addPreferencesFromResource.
        sp = getPreferenceScreen().getSharedPreferences();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keys are resolved from string resources so they stay identical to the keys the static
        // getters and the XML use.
        KEY_APPS_ICON = getString(R.string.pref_key_place_apps_icon);
        KEY_WHATSAPP_ICON = getString(R.string.pref_key_place_whatsapp_icon);
        KEY_SHARE_USING = getString(R.string.pref_key_share_using);

        // Uses the found preference without a null check; the select-apps key must exist in the
        // preferences XML or the next line throws.
        Preference selectApps = findPreference(getString(R.string.pref_key_select_apps));
        selectApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(SettingPreferenceActivity.this, AppsListActivity.class));
                // Returning false still lets the preference run its default click handling after
                // the list activity is started.
                return false;
            }
        });
    }

    /**
     * Up returns to the screen that opened this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This listener is never registered, so it is not called.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
    }


}
