/*
 * Stores a single login flag in the private SharedPreferences file InciLogin. setLogin writes the
 * flag synchronously with commit, and isLoggedIn reads it back.
 */
package com.renrelix.sozluk.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
	// Log Tag
	private static String TAG = SessionManager.class.getSimpleName();

	// Shared Preferences
	SharedPreferences pref;
	// Shared pref mode
	int PRIVATE_MODE = 0;

	SharedPreferences.Editor editor;
	Context _context;

	// Shared preferences file name
	private static final String PREF_NAME = "InciLogin";

	private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	public void setLogin(boolean isLoggedIn) {

		editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);

		// commit changes
		editor.commit();

		Log.d(TAG, "User login session modified!");
	}

	public boolean isLoggedIn() {
		// Returns false until setLogin has stored a value, for example on a fresh install.
		return pref.getBoolean(KEY_IS_LOGGED_IN, false);
	}

}
