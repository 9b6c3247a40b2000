/*
 * Shows a list of sub-pages fetched from the API as a JSON array, with a modal progress dialog up
 * from onCreate until the request succeeds or fails. On success each array element becomes an
 * AltinciItem built from its name, 24-hour content and URL fields, and the ListView gets a new
 * AltinciAdapter over them. On a network error the user is sent to NoInternetActivity instead.
 * Tapping a row reads the name and URL back from that row's views and opens AltinciActivity with
 * them as extras.
 */
package com.renrelix.sozluk.activity;

import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.data.AltinciItem;
import com.renrelix.sozluk.helper.AltinciAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AltinciListesiActivity extends ActionBarActivity {

	private static final String TAG = AltinciListesiActivity.class.getSimpleName();
	private Toolbar toolbar;
	/**
	 * Stays null until the first successful response, then is replaced by a new list on each
	 * response.
	 */
	List<AltinciItem> altinciItems;
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so it applies to the views inflated by
		// setContentView.
		setTheme(R.style.AppTheme12);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_altincilistesi);
		 
		pDialog = new ProgressDialog(this);
	    // Not cancelable, so the user cannot close it early; only hideDialog in the success or
	    // error listener closes it.
	    pDialog.setCancelable(false);
	    pDialog.setMessage("Altinciler yükleniyor...");
	    showDialog();
		
	    toolbar = (Toolbar) findViewById(R.id.entry_toolbar);
        
	     // The toolbar is optional in the layout; without it the screen has no title or up arrow.
	     if(toolbar != null) {                
	    	 toolbar.setTitle("Altinciler");                
	    	 setSupportActionBar(toolbar);                
	    	 // Activity için ana sekme butonunu aktifleştiriyoruz
	    	 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    	 // Ana sekme buton resmini değiştiriyoruz
	    	 Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
	    	 getSupportActionBar().setHomeAsUpIndicator(upArrow);
	     }
	     // Adapter
	     final ListView altinci_liste = (ListView) findViewById(R.id.altinci_liste);
	     
	     JsonArrayRequest jsonReq = new JsonArrayRequest("https://api.example/api/?key=android&v=beta&ne=altinci",
	    		 new Response.Listener<JSONArray>() {
	    	 	@Override
	    	 	public void onResponse(JSONArray altinciler) {
	    	 		// Dismissed before parsing so the dialog closes even when the JSON turns out
	    	 		// to be malformed.
	    	 		hideDialog();
	    	 		Log.d(TAG, altinciler.toString());
	    	 		
	    	 		if (altinciler != null) {
	        		  try {
	        			  altinciItems = new ArrayList<AltinciItem>();
		        		  for (int i = 0; i < altinciler.length(); i++) {
		        			  
		        			  // getJSONObject and getString throw JSONException for a non-object
		        			  // element or a missing key; the catch then skips setting the
		        			  // adapter, so one bad element leaves the whole list empty.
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
            	 hideDialog();
            	 Intent i = new Intent(getApplicationContext(),
     					NoInternetActivity.class);
     			 // The goster extra carries altincilistesigoster, naming this screen to
     			 // NoInternetActivity.
     			 i.putExtra("goster", "altincilistesigoster");
     			 startActivity(i);
             }
         });
	     // Each attempt waits 5000 ms; Volley's default retry count and backoff multiplier decide
	     // how often and how much longer it retries.
	     jsonReq.setRetryPolicy(new DefaultRetryPolicy( 5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		 // The request only starts once it is added to the app-wide queue; the listeners above run
		 // later, on the main thread.
		 AppController.getInstance().addToRequestQueue(jsonReq);
			
		 // Registering the listener before data arrives is harmless because rows exist only after
		 // the adapter is set.
		 altinci_liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Values come from the row's TextViews, not from altinciItems, so the altinci_item
				// layout must contain both altsayfa_adi and altsayfa_url views.
				String c_altsayfa_adi = ((TextView) view.findViewById(R.id.altsayfa_adi)).getText().toString();
				String c_altsayfa_url = ((TextView) view.findViewById(R.id.altsayfa_url)).getText().toString();
				
			    Intent i = new Intent(view.getContext(),
			            AltinciActivity.class);
			    
			    i.putExtra("altsayfa_adi", c_altsayfa_adi);
			    i.putExtra("altsayfa_url", c_altsayfa_url);
			    
			    startActivity(i);
			    // The slide transition must follow startActivity directly to apply to this launch.
			    overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
			
			}
		 }	);
	}
	
	private void showDialog() {
	    // The isShowing checks make showDialog and hideDialog safe to call twice.
	    if (!pDialog.isShowing())
	      pDialog.show();
	  }
	 
	 private void hideDialog() {
	    if (pDialog.isShowing())
	      pDialog.dismiss();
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
		// Returning true without inflating anything gives an empty options menu.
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
