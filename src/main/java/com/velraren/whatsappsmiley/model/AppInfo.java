/*
 * Holds one app's display name, package name, version, lock flag and an icon resource id, with the
 * drawable resolved lazily and cached by loadIcon. Equality and hashing go by package name alone,
 * so two instances for the same package match in collections.
 */
package com.velraren.whatsappsmiley.model;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppInfo {

    private String name;
    private String packageName;
    private String version;
    private boolean locked;
    private Drawable icon;
    /**
     * Icon resource id inside the app's own package; 0 means none, and loadIcon then falls back to
     * the default icon.
     */
    private int iconFromAppInfo;
    private PackageInfo pInfo;

    public AppInfo() {
    }

    public AppInfo(String name, String version, String packageName, int iconFromAppInfo) {

        this.name = name;
        this.version = version;
        this.packageName = packageName;
        // New entries start unlocked; the lock state is set later through setLocked.
        this.locked = false;
        this.iconFromAppInfo = iconFromAppInfo;
    }

    public AppInfo(long id, String name, String version, String packageName, int iconFromAppInfo) {
        this.name = name;
        this.version = version;
        this.packageName = packageName;
        this.locked = false;
        this.iconFromAppInfo = iconFromAppInfo;
    }

    /**
     * The system's generic activity icon, used when the app's own icon can't be resolved.
     */
    private Drawable loadDefaultIcon(PackageManager pm) {
        return pm.getDefaultActivityIcon();
    }

    /**
     * Two apps are equal when their package names match; any other type, a null argument or a null
     * package name on this object returns false. hashCode follows the package name to match.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isSimilar;
        try {
            AppInfo a = (AppInfo) obj;
            isSimilar = this.packageName.equals(a.getPackageName());
        } catch (Exception e) {
            isSimilar = false;
        }
        return isSimilar;
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    /**
     * Only the package name goes in, under the key "package"; name, version and lock flag are not
     * included.
     */
    protected ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("package", this.packageName);
        return values;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public PackageInfo getpInfo() {
        return pInfo;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Tries the app's own resource first; getDrawable returns null when it can't be found, and the
     * default icon fills in. Example: an id of 0 skips the lookup and yields the default. The
     * result replaces any cached icon.
     */
    public Drawable loadIcon(PackageManager pm) {
        Drawable result = null;
        if (iconFromAppInfo != 0)
            result = pm.getDrawable(packageName, iconFromAppInfo, null);
        if (result == null)
            result = this.loadDefaultIcon(pm);
        icon = result;
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setName(String appName) {
        this.name = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;

    }

    public void setpInfo(PackageInfo pInfo) {
        this.pInfo = pInfo;
    }

    @Override
    public String toString() {
        return name;
    }
}
