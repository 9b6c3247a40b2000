/*
 * Shows the titles for one altsayfa, whose display name and url arrive as intent extras. onCreate
 * picks the theme from the stored user, sets up the toolbar and an empty titleList bound to a
 * SwipeListAdapter, then queues one GET request that carries the encoded altsayfa url. The
 * response's "basliklar" array goes to TitlesActivity.basliklariEkle together with the same
 * titleList the adapter reads, so one notify is enough to redraw the list. A failed request
 * replaces this screen with NoInternetActivity, and tapping a row opens EntrysActivity for that
 * title.
 */
package com.renrelix.sozluk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;
import com.renrelix.sozluk.helper.SwipeListAdapter;
import com.renrelix.sozluk.helper.Title;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One altinci's titles (extras altsayfa_adi and altsayfa_url), listed through SwipeListAdapter.
 */
public class AltinciActivity extends ActionBarActivity {

	private static final String TAG = AltinciActivity.class.getSimpleName();
	private Toolbar toolbar;
	/**
	 * The request callback fills this list and the adapter renders it, so it has to stay the same
	 * list object or the adapter would not see the new rows.
	 */
	private List<Title> titleList;
	private SwipeListAdapter adapter;
	private SessionManager session;
	private SQLiteHandler db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		session = new SessionManager(getApplicationContext());
		db = new SQLiteHandler(getApplicationContext());
		// The day style is the default. The night style is used only when a user is logged in and
		// their stored "tema" is "gece". Calling equals on the literal keeps a missing value from
		// throwing.
		int tema_id = R.style.AppTheme12;
		if (session.isLoggedIn()) {
			HashMap<String, String> user = db.getUserDetails();
			String tema = user.get("tema");
			if ("gece".equals(tema)) {
				tema_id = R.style.AppTheme13;
			}
		}
		// The theme must be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		setTheme(tema_id);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_altinci);

		Intent intent = getIntent();
		String altsayfa_adi = intent.getStringExtra("altsayfa_adi");
		String altsayfa_url = intent.getStringExtra("altsayfa_url");
		// URLEncoder.encode throws on null, so a missing extra becomes an empty string here.
		if (altsayfa_url == null) {
			altsayfa_url = "";
		}

		toolbar = (Toolbar) findViewById(R.id.entry_toolbar);
		if (toolbar != null) {
			toolbar.setTitle(altsayfa_adi);
			setSupportActionBar(toolbar);
			// Activity için ana sekme butonunu aktifleştiriyoruz
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		}

		final ListView altinci_basliklar = (ListView) findViewById(R.id.altinci_basliklar);
		titleList = new ArrayList<Title>();
		adapter = new SwipeListAdapter(this, titleList);
		altinci_basliklar.setAdapter(adapter);

		// Starts as the raw value, so the request still goes out unencoded if encoding fails. On
		// success a value such as "a b" is sent as "a+b".
		String altsayfa_link = altsayfa_url;
		try {
			altsayfa_link = URLEncoder.encode(altsayfa_url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
				"https://api.example/api/?key=android&v=beta&ne=basliklar&altsayfa_url=" + altsayfa_link, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());
				if (response != null) {
					try {
						// basliklariEkle gets the array and the list the adapter reads, and the
						// notify afterwards redraws the ListView with whatever it added. A missing
						// "basliklar" key throws before the call and leaves the list as it was.
						TitlesActivity.basliklariEkle(response.getJSONArray("basliklar"), titleList);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The "goster" extra carries a marker for this screen. finish keeps the empty list
				// off the back stack.
				Intent i = new Intent(getApplicationContext(), NoInternetActivity.class);
				i.putExtra("goster", "altincilistesigoster");
				startActivity(i);
				finish();
			}
		});
		// Five-second initial timeout, with Volley's default retry count and backoff multiplier.
		jsonReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(jsonReq);

		altinci_basliklar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter, so it is the Title shown at that row. Only its
				// baslik is passed on.
				Title title = (Title) altinci_basliklar.getItemAtPosition(position);
				Intent i = new Intent(view.getContext(), EntrysActivity.class);
				i.putExtra("baslik", title.baslik);
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ana sekme butonuna basılınca bir önceki ekrana dönüyoruz
		boolean result = false;
		// The toolbar's up arrow arrives as android.R.id.home and acts like the back button. Other
		// items go to the default handling.
		if (item.getItemId() == android.R.id.home) {
			result = true;
			onBackPressed();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
