/*
 * Forwards its "entry_id" string extra unchanged to EntryWithCommentsActivity and finishes in
 * onCreate, with no layout of its own.
 */
package com.renrelix.sozluk.deneme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrelix.sozluk.activity.EntryWithCommentsActivity;

public class LoaderActivity extends Activity {

	String entry_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null when the extra is absent or not a String, and it is passed on as null.
		entry_id = getIntent().getStringExtra("entry_id");
		Intent i = new Intent(getApplicationContext(),
				EntryWithCommentsActivity.class);
		i.putExtra("entry_id", entry_id);
		startActivity(i);
		finish();
	}
}
