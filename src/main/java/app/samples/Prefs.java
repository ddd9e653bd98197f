package app.samples;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import model.FontInfo;

/**
 * The user's settings, in the app's default SharedPreferences.
 */
public class Prefs {

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.context);
    }

    public static boolean isDarkTheme() {
        return getPreferences().getBoolean("darkThemeKey", false);
    }

    /**
     * The chosen font, by default the system's monospace family.
     */
    public static FontInfo getFont() {
        return new FontInfo(getPreferences().getString("fontKey", "monospace"), getPreferences().getBoolean("customFontKey", false));
    }

    /**
     * The free build limits the Playground tries.
     */
    public static boolean isPlaygroundLimited() {
        return !App.isPaidBuild();
    }

    /**
     * Free access is a stored grant with an end time; a missing grant counts as expired.
     */
    public static boolean isFreeAccessExpired() {
        return getPreferences().getLong("freeAccessEndKey", 0) < System.currentTimeMillis();
    }
}
