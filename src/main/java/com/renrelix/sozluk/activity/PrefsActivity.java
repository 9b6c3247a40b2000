/*
 * Shows a settings screen built from R.xml.prefs under its own theme. Pressing back opens
 * TitlesActivity and closes this screen instead of returning to the previous one.
 */
package com.renrelix.sozluk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.renrelix.sozluk.R;

public class PrefsActivity extends PreferenceActivity  {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme16);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		
		}
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Only the first press counts (repeat count 0), so holding back does not launch
		 // TitlesActivity repeatedly.
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

		  Intent i = new Intent(getApplicationContext(), TitlesActivity.class);
		     	startActivity(i);
		     	finish();
		  return true;
		 }

		 return super.onKeyDown(keyCode, event);
		}

}
