/*
 * Shows a single image whose url arrives in the "baslik" extra. The theme is chosen from the
 * stored user before the layout inflates, and the toolbar gets a fixed title and an up arrow. The
 * image is fetched into a NetworkImageView through the app-wide ImageLoader.
 */
package com.renrelix.sozluk.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;

import java.util.HashMap;

public class ImageActivity extends ActionBarActivity {
	private SQLiteHandler db;
	private SessionManager session;
	private Toolbar toolbar;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		db = new SQLiteHandler(getApplicationContext());
		session = new SessionManager(getApplicationContext());

		// The night style is used only for a logged-in user whose stored "tema" is "gece". It is
		// set before super.onCreate so the layout picks it up.
		setTheme(R.style.AppTheme4);
		if (session.isLoggedIn()) {
			HashMap<String, String> user = db.getUserDetails();
			String tema = user.get("tema");
			if ("gece".equals(tema)) {
				setTheme(R.style.AppTheme13);
			}
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);

		// "baslik" holds the image url
		String foto = getIntent().getStringExtra("baslik");

		toolbar = (Toolbar) findViewById(R.id.entry_toolbar);
		if (toolbar != null) {
			toolbar.setTitle("fotoğraf");
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		}

		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		NetworkImageView image = (NetworkImageView) findViewById(R.id.image);
		// The view asks the shared ImageLoader for this url and shows the bitmap once it is
		// loaded.
		image.setImageUrl(foto, imageLoader);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The up arrow returns to the previous screen.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
