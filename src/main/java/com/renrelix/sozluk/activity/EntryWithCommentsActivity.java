/*
 * Shows one entry with its comments and lets a logged-in user post a comment. onCreate picks the
 * theme, reads the token for a logged-in user and shows the reply box only in that case. It then
 * opens a progress dialog and calls entrygoster. entrygoster fetches the entry detail by id and
 * passes a successful reply to parseJsonFeed, which refills the yorumItems list behind the
 * YorumAdapter. yorumEkle posts a comment and, on success, calls entrygoster again so the list
 * reloads. Both flows share the single pDialog field and close it through hideDialog.
 */
package com.renrelix.sozluk.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.data.YorumItem;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;
import com.renrelix.sozluk.helper.YorumAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryWithCommentsActivity extends ActionBarActivity {
	private static final String TAG = EntryWithCommentsActivity.class.getSimpleName();
	private SQLiteHandler db;
	private SessionManager session;
	/**
	 * One field serves both the loading dialog and the posting dialog. Whichever flow finishes
	 * last closes it through hideDialog.
	 */
	private ProgressDialog pDialog;
	private Toolbar toolbar;
	private ListView listView;
	private YorumAdapter listAdapter;
	private List<YorumItem> yorumItems;
	private String entry_id;
	/**
	 * Stays null unless a user is logged in, and in that case the reply box that would send it is
	 * hidden.
	 */
	private String token;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		db = new SQLiteHandler(getApplicationContext());
		session = new SessionManager(getApplicationContext());

		setTheme(R.style.AppTheme4);
		if (session.isLoggedIn()) {
			HashMap<String, String> user = db.getUserDetails();
			String tema = user.get("tema");
			token = user.get("token");
			if ("gece".equals(tema)) {
				setTheme(R.style.AppTheme13);
			}
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrywithcomments);

		// Used in the toolbar title, the detail url, the retry extras and the comment post. For
		// entry 42 the toolbar reads "#42" until the real title arrives.
		entry_id = getIntent().getStringExtra("entry_id");

		toolbar = (Toolbar) findViewById(R.id.entry_toolbar);
		if (toolbar != null) {
			toolbar.setTitle("#" + entry_id);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		}

		listView = (ListView) findViewById(R.id.list);
		yorumItems = new ArrayList<YorumItem>();
		listAdapter = new YorumAdapter(this, yorumItems);
		listView.setAdapter(listAdapter);

		View yanitla_view = findViewById(R.id.yanitla_view);
		LinearLayout yanitla_layout = (LinearLayout) findViewById(R.id.yanitla_layout);
		// The reply separator and input row appear only for a logged-in user, which is also the
		// only case where token is set.
		if (session.isLoggedIn()) {
			yanitla_view.setVisibility(View.VISIBLE);
			yanitla_layout.setVisibility(View.VISIBLE);
		} else {
			yanitla_view.setVisibility(View.GONE);
			yanitla_layout.setVisibility(View.GONE);
		}

		final EditText yorum_yanit = (EditText) findViewById(R.id.yorum_yanit);
		Button yorum_gonder = (Button) findViewById(R.id.yorum_gonder);
		yorum_gonder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yorumEkle(yorum_yanit);
			}
		});

		// Shown before the first request is queued. entrygoster's callbacks close it through
		// hideDialog.
		pDialog = ProgressDialog.show(EntryWithCommentsActivity.this, null, "içerik yükleniyor...", true);
		entrygoster();
	}

	private void entrygoster() {
		String link = "https://api.example/api/?key=android&v=beta&ne=entry_detay&entry_id=" + entry_id;
		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, link, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Closed before the reply is parsed, so the dialog goes away on both the success
				// path and the server-error path.
				hideDialog();
				if (response != null) {
					Log.d(TAG, response.toString());
					try {
						// The server reports failure with "error" set to true and a readable
						// "error_msg". A missing "error" key throws into the catch with no toast.
						if (response.getBoolean("error")) {
							Toast.makeText(getApplicationContext(), response.getString("error_msg"), Toast.LENGTH_LONG).show();
						} else {
							parseJsonFeed(response);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideDialog();
				// The retry screen gets a marker and the entry_id so it can come back to this
				// entry. This activity then finishes.
				Intent i = new Intent(getApplicationContext(), NoInternetActivity.class);
				i.putExtra("goster", "entrygoster");
				i.putExtra("entry_id", entry_id);
				startActivity(i);
				finish();
			}
		});
		jsonReq.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(jsonReq);
	}

	private void parseJsonFeed(JSONObject response) throws JSONException {
		// Called before any rows are added because this method runs again after every posted
		// comment.
		listAdapter.clearData();

		String baslik = response.getString("baslik");
		// The title replaces the "#id" placeholder only when the toolbar was found and installed
		// as the action bar.
		if (toolbar != null) {
			getSupportActionBar().setTitle(baslik);
		}

		JSONArray yorumlar = response.getJSONArray("yorumlar");
		for (int i = 0; i < yorumlar.length(); i++) {
			// Every row needs all eight keys. A missing key throws out of the loop into
			// entrygoster's catch.
			JSONObject yorum = yorumlar.getJSONObject(i);
			// the first row is the entry itself (derinlik 1), then its comments (derinlik 2)
			YorumItem item = new YorumItem(yorum.getInt("entry_id"),
					yorum.getInt("entry_sirasi"), yorum.getInt("uye_id"),
					yorum.getString("entry"), yorum.getString("kuladi"),
					yorum.getString("uye_foto"), yorum.getString("tarih"),
					yorum.getString("derinlik"));
			yorumItems.add(item);
		}
		listAdapter.notifyDataSetChanged();
	}

	private void yorumEkle(final EditText yorum_yanit) {
		// Trimmed before sending, so "  merhaba " is posted as "merhaba".
		final String entry = yorum_yanit.getText().toString().trim();
		pDialog = ProgressDialog.show(EntryWithCommentsActivity.this, null, "yorum ekleniyor...", true);

		StringRequest strReq = new StringRequest(Request.Method.POST,
				"https://api.example/api/?key=android&v=beta&ne=yorum_ekle", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jObj = new JSONObject(response);
					Log.d(TAG, jObj.toString());
					boolean error = jObj.getBoolean("error");
					// On success the dialog stays up. entrygoster runs next, and its callbacks
					// dismiss the dialog when the reload ends.
					if (!error) {
						// yorum eklendi: kutuyu bosalt, listeyi yenile
						yorum_yanit.setText("");
						entrygoster();
					} else {
						// Only the failure paths close the dialog here, because the success path
						// hands that job to the reload.
						hideDialog();
						String message = jObj.getString("error_msg");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					hideDialog();
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideDialog();
				Log.e(TAG, "Yorum Error: " + error.getMessage());
				Toast.makeText(getApplicationContext(), "tekrar dene.", Toast.LENGTH_LONG).show();
			}
		}) {

			// Volley calls this while building the POST body. entry_id and token come from the
			// fields, and the text comes from the trimmed copy taken on click.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("entry_id", entry_id);
				params.put("entry", entry);
				params.put("token", token);
				return params;
			}

		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq);
	}

	/**
	 * The guard lets any callback call this, even when no dialog was shown or it is already
	 * closed.
	 */
	private void hideDialog() {
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The up arrow acts as the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
