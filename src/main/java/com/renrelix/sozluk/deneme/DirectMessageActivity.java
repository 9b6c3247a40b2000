package com.renrelix.sozluk.deneme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renrelix.sozluk.activity.EntryWithCommentsActivity;
import com.renrelix.sozluk.activity.EntrysActivity;
import com.renrelix.sozluk.activity.ImageActivity;
import com.renrelix.sozluk.activity.ProfileActivity;

public class DirectMessageActivity extends Activity {
	
	String fulltext, method, param;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		if (uri != null && uri.toString().contains("|")) {
			fulltext = uri.toString();
			fulltext = fulltext.substring(fulltext.indexOf("//") + 2);
			method = fulltext.substring(0, fulltext.indexOf("|"));
			// param takes all the text after the first "|", so any later "|" characters stay in
			// it.
			param = fulltext.substring(fulltext.indexOf("|")+1);
			
			// bkz, gizlibkz and bkz2 all open EntrysActivity in exactly the same way.
			if (method.equals("bkz")) {
				Intent i = new Intent(getApplicationContext(), EntrysActivity.class);
				i.putExtra("baslik", param);
				startActivity(i);
				finish();
			} else if (method.equals("gizlibkz")) {
				Intent i = new Intent(getApplicationContext(), EntrysActivity.class);
				i.putExtra("baslik", param);
				startActivity(i);
				finish();
			} else if (method.equals("bkz2")) {
				Intent i = new Intent(getApplicationContext(), EntrysActivity.class);
				i.putExtra("baslik", param);
				startActivity(i);
				finish();
			} else if (method.equals("entryfoto")) {
				// The param goes into the "baslik" extra here as well, not under its own key.
				Intent i = new Intent(getApplicationContext(), ImageActivity.class);
				i.putExtra("baslik", param);
				startActivity(i);
				finish();
			} else if (method.equals("entry")) {
				Intent i = new Intent(getApplicationContext(), EntryWithCommentsActivity.class);
				i.putExtra("entry_id", param);
				startActivity(i);
				finish();
			} else if (method.equals("uye")) {
				Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
				i.putExtra("uye_id", param);
				startActivity(i);
				finish();
			}
		}
		// Runs on every path, including a null URI, a URI without "|" and an unknown method. In
		// those cases the activity closes without starting anything.
		finish();
	}
}
