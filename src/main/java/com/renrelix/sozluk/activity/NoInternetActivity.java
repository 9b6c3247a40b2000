/*
 * Shown when a network request fails elsewhere; it offers a refresh area that reopens the screen
 * that failed. Callers pass a "goster" extra naming that screen, plus the extra it needs
 * ("baslik", "entry_id" or "uye_id"). On tap, the matching activity is started with that value
 * copied across, and this activity finishes. The night theme is picked from the stored user's
 * "tema" before the layout is built.
 */
package com.renrelix.sozluk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.renrelix.sozluk.R;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;

import java.util.HashMap;

public class NoInternetActivity extends Activity {
	private SQLiteHandler db;
	private SessionManager session;
	private ProgressDialog pDialog;
	private String goster=null;
	private String baslik=null;
	private String entry_id=null;
	private String uye_id=null;
	private String mod="gunduz";
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or it would not apply to
		// this layout.
		db = new SQLiteHandler(getApplicationContext());
		session = new SessionManager(getApplicationContext());
			if(session.isLoggedIn()){
				HashMap<String, String> user = db.getUserDetails();
				String tema = user.get("tema");
				// Assumes a logged-in user always has a "tema" value; a null would throw here.
				if(tema.equals("gece")){
					setTheme(R.style.AppTheme13);
					mod="gece";
				}
			}
			
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_nointernet);
		 final Intent i = getIntent();
		 // Read once here; a missing extra leaves goster null, which the click handler sends to
		 // TitlesActivity.
		 goster=i.getStringExtra("goster");
			LinearLayout yenile=(LinearLayout)findViewById(R.id.yenile);
			yenile.setOnClickListener(new View.OnClickListener() {
				
				@Override 
				public void onClick(View v) {
					pDialog = ProgressDialog.show( NoInternetActivity.this,null,"sayfa yükleniyor...",true);
					if(goster==null){
						   
						
						final Intent in = new Intent(getApplicationContext(), TitlesActivity.class);
						startActivity(in);
						finish();
						
					}else if(goster.equals("baslikgoster")){
						 // Extras come from the launching intent i, captured as final so this
						 // listener can read it.
						 baslik=i.getStringExtra("baslik");
						final Intent ii = new Intent(getApplicationContext(), EntrysActivity.class);
						ii.putExtra("baslik",baslik);
						startActivity(ii);
						finish();
					} else if(goster.equals("entrygoster")){
						 entry_id=i.getStringExtra("entry_id");
						final Intent ii = new Intent(getApplicationContext(), EntryWithCommentsActivity.class);
						ii.putExtra("entry_id",entry_id);
						startActivity(ii);
						finish();
					} else if(goster.equals("olanbitengoster")){
						final Intent in = new Intent(getApplicationContext(), OlanBitenActivity.class);
						startActivity(in);
						finish();
					} else if(goster.equals("altincilistesigoster")){
						final Intent in = new Intent(getApplicationContext(), AltinciListesiActivity.class);
						startActivity(in);
						finish();
					} else if(goster.equals("profilgoster")){
						uye_id=i.getStringExtra("uye_id");
						final Intent in = new Intent(getApplicationContext(), ProfileActivity.class);
						in.putExtra("uye_id",uye_id);
						startActivity(in);
						finish();
					} else if(goster.equals("registergoster")){
						final Intent in = new Intent(getApplicationContext(), RegisterActivity.class);
						startActivity(in);
						finish();
					}
					else if(goster.equals("smsverificationgoster")){
						// Like "profilgoster", this case carries uye_id through to the reopened
						// screen.
						uye_id=i.getStringExtra("uye_id");
						final Intent in = new Intent(getApplicationContext(), SmsVerificationActivity.class);
						in.putExtra("uye_id",uye_id);
						startActivity(in);
						finish();
					}
					else{
						final Intent in = new Intent(getApplicationContext(), TitlesActivity.class);
						startActivity(in);
						finish();
					}
					// The dialog is shown and dismissed within the same click, after the next
					// activity has been started.
					pDialog.dismiss();
				}
			});
		 
		 }
}
