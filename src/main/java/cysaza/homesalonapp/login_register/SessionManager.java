/*
 * Persists one login flag in a private SharedPreferences file under a fixed key.
 */
package cysaza.homesalonapp.login_register;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    // LogCat tag
    private static String TAG = SessionManager.class.getSimpleName();

    // Shared preferences file name
    private static final String PREF_NAME = "HomeSalonLogin";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    // shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * The editor is obtained once here and reused by every setLogin call.
     */
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit changes
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn() {
        // Defaults to false when the flag was never written.
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

}
