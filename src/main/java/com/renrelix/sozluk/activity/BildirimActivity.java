/*
 * Shows the logged-in user's notifications. Each onCreate first clears the launcher icon badge
 * count. Then, if a session exists and the stored token is not empty, it requests the notification
 * list with that token and appends each entry (id, new flag, type, text) to bildirimItems, the
 * list behind the adapter. A logged-out user gets no request and an empty list. The toolbar up
 * button and the back key both open TitlesActivity instead of returning to the previous screen,
 * and a network error opens NoInternetActivity and closes this screen.
 */
package com.renrelix.sozluk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.data.BildirimItem;
import com.renrelix.sozluk.helper.BildirimAdapter;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BildirimActivity extends ActionBarActivity  {

	private static final String TAG = BildirimActivity.class.getSimpleName();
	/**
	 * Created once over bildirimItems; rows are appended to that same list, so
	 * notifyDataSetChanged is enough to show them.
	 */
	private BildirimAdapter listAdapter;
	List<BildirimItem> bildirimItems;
	
	private Toolbar toolbar;
	
	private SessionManager session;
	private SQLiteHandler db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme14);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bildirim);
		
		// Runs on every open, before login is checked, so the badge is cleared even when nothing
		// gets loaded.
		ShortcutBadger.removeCount(getApplicationContext());
		
		toolbar = (Toolbar) findViewById(R.id.entry_toolbar);
			
	     if(toolbar != null) {                
	    	 toolbar.setTitle("Anten");                
	    	 setSupportActionBar(toolbar);                
	    	 // Activity için ana sekme butonunu aktifleştiriyoruz
	    	 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    	 // Ana sekme buton resmini değiştiriyoruz
	    	 Drawable upArrow = getResources().getDrawable(R.drawable.jc_back);
	    	 getSupportActionBar().setHomeAsUpIndicator(upArrow);
	     }
	     
	     
	     // Adapter
	     bildirimItems = new ArrayList<BildirimItem>();
	     // Created while the list is still empty; it is attached to the ListView only in
	     // onResponse.
	     listAdapter = new BildirimAdapter(this, bildirimItems);

		 final ListView bildirim_liste = (ListView) findViewById(R.id.bildirim_liste);
			
			//session manager
			session = new SessionManager(this);
			
			
			 //Girişi yapmış ise burası çalışacak.
			if(session.isLoggedIn()){
				
				// SqLite database handler
				db = new SQLiteHandler(this);
				
                // Kullanıcı detaylarını SQLite veritabanından çek
                HashMap<String, String> user = db.getUserDetails();
                // The token stored in SQLite with the user's details is sent as the token query
                // parameter.
                String token = user.get("token");
               
                if (!token.isEmpty()) {
				
			     // A GET with no request body; the response has to be a JSON object, not an array.
			     JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,"https://api.example/api/?key=android&v=beta&ne=bildirim&yap=listele&token="+token, null,
			    		 new Response.Listener<JSONObject>() {
			    	 @Override
			    	 public void onResponse(JSONObject response) {
			    	  Log.d(TAG, response.toString());
			    		
			    	  if (response != null) {
			    	
			    		  try {
							// The notifications sit under the bildirimler key; if that key is
							// missing, JSONException skips straight to the catch.
							JSONArray bildirimler = response.getJSONArray("bildirimler");
							
			    			  // Items are appended without clearing; if a later element fails to
			    			  // parse, the items already added stay in the list but the adapter is
			    			  // never attached.
			    			  for (int i = 0; i < bildirimler.length(); i++) {
			    				  JSONObject bildirimitem = bildirimler.getJSONObject(i);
			    				  String bildirim_id = bildirimitem.getString("bildirim_id");
			    				  Boolean yeni = bildirimitem.getBoolean("yeni");
			    				  String tip = bildirimitem.getString("tip");
			    				  String metin = bildirimitem.getString("metin");
			    				  BildirimItem item = new BildirimItem(bildirim_id,yeni,tip,metin);
			    				  bildirimItems.add(item);
			    			  }
			    		  
			    				 
			    				 bildirim_liste.setAdapter(listAdapter);
						         listAdapter.notifyDataSetChanged();
						        
			    				
						     } catch (JSONException e) {
						         e.printStackTrace();
			    		      }
			    		 }
			    	 }
			         }, new Response.ErrorListener() {
			             @Override
			             public void onErrorResponse(VolleyError error) {
			            	 Intent i = new Intent(getApplicationContext(),
                 					NoInternetActivity.class);
                 			 // The goster extra carries olanbitengoster, naming this screen to
                 			 // NoInternetActivity.
                 			 i.putExtra("goster", "olanbitengoster");
                 			 
                 			startActivity(i);
                 			// finish removes this screen, so going back from NoInternetActivity
                 			// does not return to an empty list.
                 			finish();
                 		
			             }
			         });
				 AppController.getInstance().addToRequestQueue(jsonReq);
				 
                }
			}
			
	    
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
		// Ana sekme butonu ile TitlesActivity adlı aktivitesine dönüyoruz
		boolean result = false;
		// The up button opens TitlesActivity but does not finish this screen, unlike the back key
		// below.
		if (item.getItemId() == android.R.id.home) {
			result = true;
			Intent i = new Intent(getApplicationContext(),
					TitlesActivity.class);
			startActivity(i);
		}
		else{
			Log.d(TAG, item.getItemId()+"aa");
			result = super.onOptionsItemSelected(item);
		}
		
	 return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The repeat count of 0 means only the first press acts, not the repeats sent while the
		// key is held down.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			result = true;
			Intent i = new Intent(getApplicationContext(),
					TitlesActivity.class);
			startActivity(i);
			// finish removes this screen after TitlesActivity opens, so back does not return here.
			finish();
		}
		else{
			// Every other key gets the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
}
