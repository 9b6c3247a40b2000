/*
 * Starts TitlesActivity with no extras and finishes at once, so launching it just lands on that
 * screen with this activity closed.
 */
package com.renrelix.sozluk.deneme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrelix.sozluk.activity.TitlesActivity;

public class TemaDegisActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(getApplicationContext(),
				TitlesActivity.class);
		startActivity(intent);
		finish();
	}
}
