/*
 * Opens the private file once per instance and takes a single Editor from it. Edits made through
 * that editor are stored only when a holder calls apply or commit.
 */
package docs.browser.files.list.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences file "PREFS" and one editor on it, shared by whoever holds this object.
 */
public class AppPrefs {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
}
