/*
 * Shows the logged-in user's "olan biten" feed as a list. onCreate sets up the toolbar and creates
 * an empty olanItems list with its adapter. If a session exists and the stored token is non-empty,
 * it sends one Volley GET carrying that token. Otherwise no request is made and the list stays
 * empty. The response's "liste" array is parsed into OlanItem objects and appended to the shared
 * list, and only then is the adapter attached. A network error hands off to NoInternetActivity
 * with "olanbitengoster", whose refresh reopens this screen.
 */
package com.renrelix.sozluk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.data.OlanItem;
import com.renrelix.sozluk.helper.OlanAdapter;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OlanBitenActivity extends ActionBarActivity {
	private static final String TAG = OlanBitenActivity.class.getSimpleName();
	  
	private SQLiteHandler db;
	private SessionManager session;
    /**
     * Shared by the adapter and the response listener: items added here show up once the adapter
     * is notified.
     */
    List<OlanItem> olanItems; 
    private OlanAdapter listAdapter;
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the inflated layout.
		setTheme(R.style.AppTheme7);		   
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_olanbiten);

		toolbar = (Toolbar) findViewById(R.id.entry_toolbar);		
		// If the layout has no toolbar, the title and up arrow are skipped but loading still
		// proceeds.
		if (toolbar != null) {
			toolbar.setTitle("olan biten");
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			Drawable upArrow = getResources().getDrawable(R.drawable.jc_back);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		} 
        olanItems= new ArrayList<OlanItem>();            
		listAdapter=new OlanAdapter(this, olanItems );
		
        final ListView olanbiten_liste=(ListView)findViewById(R.id.olanbiten_liste);         
            session = new SessionManager(this);
       		if(session.isLoggedIn()){ 	          
           		db = new SQLiteHandler(this);
               	HashMap<String, String> user = db.getUserDetails();
               	String token= user.get("token");
               	// Assumes the stored user always has a "token" entry; null would throw on isEmpty.
               	if(!token.isEmpty()){ 
 					String olanbiten_link="https://app-backend.example/api/?key=android&v=beta&ne=olanbiten&token="+token;
                      JsonObjectRequest jsonReq = new JsonObjectRequest(
 			                    Request.Method.GET, olanbiten_link, null,
 			                    new Response.Listener<JSONObject>() {
 			                        @Override
 			                        public void onResponse(JSONObject response) {
 			                            Log.d(TAG, response.toString());
 			                            // An "error": true response shows error_msg as a toast,
 			                            // but parsing still goes on to "liste". A missing "liste"
 			                            // or item field throws JSONException, caught below. That
 			                            // skips setAdapter, so nothing already parsed is shown.
 			                            if(response != null)
 			               		     {
 			                            	try {
 												Boolean error = response.getBoolean("error");
 												if (error) {
 													Toast.makeText(getApplicationContext(), response.getString("error_msg"), Toast.LENGTH_LONG).show();
 												}
 												
 												
 												
 												JSONArray olanliste = response.getJSONArray("liste");
 			                            // Each element must carry "mod", "olan" and "tarih"; e.g.
 			                            // a 3-element array adds 3 OlanItems in server order.
 			                            for(int i = 0; i < olanliste.length(); i++)
 			                            {
 			                            	JSONObject olanitem= olanliste.getJSONObject(i);  
 			                            	String mod = olanitem.getString("mod"); 
 			                            	String olan = olanitem.getString("olan"); 
 			                            	String tarih = olanitem.getString("tarih");
 			                            	OlanItem item = new OlanItem(mod, olan, tarih);
 			                            	olanItems.add(item);
 			               		       } 
 			                            // The adapter is attached only after a parsed response, so
 			                            // the ListView stays empty until then.
 			                            olanbiten_liste.setAdapter(listAdapter);
 			                            listAdapter.notifyDataSetChanged();
 			                            
 			                            	} catch (JSONException e) {
 												e.printStackTrace();
 											}
 			               		     }
 			                        }
 			                    }, new Response.ErrorListener() {
 			                        @Override
 			                        public void onErrorResponse(VolleyError error) {
 			                        	// Any Volley error, including timeouts, replaces this
 			                        	// screen with the retry screen instead of showing a
 			                        	// message.
 			                        	final Intent i = new Intent(getApplicationContext(), NoInternetActivity.class);
 		            	  				i.putExtra("goster","olanbitengoster");
 		            	  				startActivity(i);
 		            	  				finish();
 			                        }
 			                    });
 			 
 			            
 			            // Queued on the app-wide request queue; Volley delivers both callbacks on
 			            // the main thread, so views can be touched directly.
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
	 /**
	  * Returns true without inflating a menu, so the toolbar has only the up arrow.
	  */
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {		
			return true;
		}
	 @Override
			public boolean onOptionsItemSelected(MenuItem item) {
				boolean result = false;
				int id = item.getItemId();
				// The toolbar's up arrow acts like the back button rather than navigating to a
				// parent activity.
				if (id == android.R.id.home) {
					onBackPressed();
					result = true;
				} else {
					// Other ids are logged with a suffix and passed to the default handling.
					Log.d(TAG, id + "aa");
					result = super.onOptionsItemSelected(item);
				}

				return result;
			}
}
