/*
 * Forwards its "baslik" string extra unchanged to EntrysActivity and finishes at once, so it never
 * shows a screen of its own. A missing extra is passed on as null.
 */
package com.renrelix.sozluk.deneme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrelix.sozluk.activity.EntrysActivity;

public class EntrysGosterActivity extends Activity {
	
	String baslik;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baslik = getIntent().getStringExtra("baslik");
		Intent i = new Intent(getApplicationContext(), EntrysActivity.class);
		i.putExtra("baslik", baslik);
		startActivity(i);
		finish();
	} 
}
