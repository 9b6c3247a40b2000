/*
 * Lets a logged-in user start a new title: they type the title, pick a sub-page from a list
 * fetched from the API, and continue to EntryGirActivity with both values. A title passed in the
 * baslik extra prefills the title field. The sub-page list sits in the altinci_sec frame, which
 * appears when the sub-page field is tapped. Choosing a row hides the frame and the keyboard and
 * copies the row name into the field. No progress dialog is shown while the list loads.
 */
package com.renrelix.sozluk.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.data.AltinciItem;
import com.renrelix.sozluk.helper.AltinciAdapter;
import com.renrelix.sozluk.helper.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaslikAcActivity extends ActionBarActivity {

	private static final String TAG = BaslikAcActivity.class.getSimpleName();
	private Toolbar toolbar;
	/**
	 * Holds the incoming extra only; onClick declares its own local baslik read from the edit
	 * text.
	 */
	private String baslik;
	private SessionManager session;
	ProgressDialog pDialog;
	
	/**
	 * Built from the API response and handed to the adapter, in the same way as the sub-page list
	 * screen.
	 */
	List<AltinciItem> altinciItems;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setTheme(R.style.AppTheme8);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baslikac);

		baslik = getIntent().getStringExtra("baslik");
		// A missing extra becomes an empty string so the setText call further down shows a blank
		// field; the toast appears only when an extra was supplied.
		if(baslik == null){
			baslik = "";
		}else{
			Toast.makeText(this, "bu başlık açılmamış.", Toast.LENGTH_LONG).show();
		}
		
		toolbar = (Toolbar) findViewById(R.id.entry_toolbar);

		if (toolbar != null) {
			toolbar.setTitle("başlık aç");
			setSupportActionBar(toolbar);
			// Activity için ana sekme butonunu aktifleştiriyoruz
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// Ana sekme buton resmini değiştiriyoruz
			Drawable upArrow = getResources().getDrawable(
					R.drawable.abc_ic_ab_back_material);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		}

		// The sub-page field is filled by the click handlers below, which open the picker frame
		// and copy the name of the chosen row into it.
		final EditText altinci_tv = (EditText) findViewById(R.id.altinciler);
		final EditText baslikac_tv = (EditText) findViewById(R.id.baslikac_tv);
		final ListView altinci_liste = (ListView) findViewById(R.id.altinci_liste);
		
		// Adapter
	     
	     JsonArrayRequest jsonReq = new JsonArrayRequest("https://api.example/api/?key=android&v=beta&ne=altinci",
	    		 new Response.Listener<JSONArray>() {
	    	 	@Override
	    	 	public void onResponse(JSONArray altinciler) {
	    	 		Log.d(TAG, altinciler.toString());
	    	 		
	    	 		if (altinciler != null) {
	        		  try {
	        			  // A new list on each response, so a repeated response replaces the rows
	        			  // instead of appending to them.
	        			  altinciItems = new ArrayList<AltinciItem>();
		        		  for (int i = 0; i < altinciler.length(); i++) {
		        			  
		        			  // A missing key or a non-object element throws JSONException, and
		        			  // the catch leaves the picker without an adapter.
		        			  JSONObject altinciitem = altinciler.getJSONObject(i);
		        			  String altsayfa_adi = altinciitem.getString("altsayfa_adi");
		        			  String icerik_24saat = altinciitem.getString("icerik_24saat");
		        			  String altsayfa_url = altinciitem.getString("altsayfa_url");
		        			  AltinciItem item = new AltinciItem(altsayfa_adi,icerik_24saat,altsayfa_url);
		        			  altinciItems.add(item);
		              }
		        		  AltinciAdapter adapter = new AltinciAdapter(getApplicationContext(), R.layout.altinci_item,altinciItems);
		        		  altinci_liste.setAdapter(adapter);
		        		  adapter.notifyDataSetChanged();
	        			} catch (JSONException e) {
	        					e.printStackTrace();
	        			}
	        		}
	    	 	}
         }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
            	 // Sends the same goster value as the sub-page list screen, and this screen stays
            	 // on the back stack.
            	 Intent i = new Intent(getApplicationContext(),
     					NoInternetActivity.class);
     			 i.putExtra("goster", "altincilistesigoster");
     			 startActivity(i);
     			 
             }
         });
	     // Timeout of 5000 ms per attempt, with Volley's default retry count and backoff.
	     jsonReq.setRetryPolicy(new DefaultRetryPolicy( 5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		 AppController.getInstance().addToRequestQueue(jsonReq);
		 
		 // Prefills the title field with the extra, or with an empty string when none came.
		 baslikac_tv.setText(baslik);
		 final Button baslik_devam = (Button) findViewById(R.id.baslik_devam);
		 // Created before any click can call isLoggedIn.
		 session = new SessionManager(getApplicationContext());
		
		 baslik_devam.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					String altinci = altinci_tv.getText().toString();
					final String baslik = baslikac_tv.getText().toString();
					// Login is checked before empty fields, so a logged-out user with both fields
					// filled still sees the login toast.
					if(session.isLoggedIn()){
						if (!altinci.isEmpty() && !baslik.isEmpty()) {
							
							Intent i = new Intent(BaslikAcActivity.this, EntryGirActivity.class);
							i.putExtra("baslik", baslik);
							i.putExtra("altinci", altinci);
							startActivity(i);
						    // finish removes this screen, so going back from EntryGirActivity
						    // skips it.
						    finish();
						    
						} else {
							Toast.makeText(v.getContext(), "boş alanları doldur.", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(v.getContext(), "giriş yapmalısın.", Toast.LENGTH_LONG).show();
					}

			}
		});
		 altinci_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the sub-page field only reveals the picker frame; the row click
					// handler below hides it again.
					FrameLayout altincilar_frame = (FrameLayout) BaslikAcActivity.this
							.findViewById(R.id.altinci_sec);
					//frame layoutu vissible yapiyoruz
					altincilar_frame.setVisibility(View.VISIBLE);
				}
			});
		  altinci_liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		            @Override
		            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			            
			            	 // Klavyeyi gizliyoruz
			            	 View view2 = BaslikAcActivity.this.getCurrentFocus();
			           		 // getCurrentFocus returns null when no view has focus, and in that
			           		 // case there is no keyboard to hide.
			           		 if (view2 != null) {  
			                     InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			                     imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
			           		 }
			           		 
			            	 FrameLayout altincilar_frame = (FrameLayout) findViewById(R.id.altinci_sec);
			           		 altincilar_frame.setVisibility(View.GONE);
			            	 // Only the name shown in the row is copied into the field; the URL is
			            	 // not used.
			            	 String altinci_add = ((TextView) view.findViewById(R.id.altsayfa_adi)).getText().toString();
			            	 altinci_tv.setText(altinci_add);
			             }
		            	 });
		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ana sekme butonuna basılınca bir önceki ekrana dönüyoruz
		
		boolean result = false;
		// The toolbar's up arrow acts like the back button.
		if (item.getItemId() == android.R.id.home) {
			
			result = true;
			onBackPressed();
		}
		else{
			Log.d(TAG, item.getItemId()+"aa");
			result = super.onOptionsItemSelected(item);
		}
		
	 return result;
	}
}
