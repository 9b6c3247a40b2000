/*
 * Shows a member's profile, fetched by a Volley GET whose URL carries the "uye_id" extra. The
 * response fills the name and count fields and loads the profile photo through NetworkImageView.
 * The cover image comes from the LoadBackground task, which sets it as uye_cover's background.
 * Four HTML fragments are rendered as tappable links drawn without underline. A network error goes
 * to NoInternetActivity with "profilgoster" and the same uye_id, whose refresh opens
 * ProfileActivity.
 */
package com.renrelix.sozluk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppController;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile22Activity extends ActionBarActivity {
	private static final String TAG = Profile22Activity.class.getSimpleName();
	private LinearLayout uye_cover;
	/**
	 * Appended to once in onCreate, so each activity instance issues one request URL.
	 */
	private String profil_link="https://app-backend.example/api/?key=android&v=beta&ne=profil";
	private String post_uye_id;
	/**
	 * Initialised at construction, so AppController's instance must exist before this activity is
	 * created.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme5);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		final Intent i = getIntent();			
		post_uye_id=i.getStringExtra("uye_id");
		// An id of "42", for example, yields ...&ne=profil&uye_id=42; without the extra a fixed id
		// is appended instead.
		if(post_uye_id!=null){
			profil_link=profil_link+"&uye_id="+post_uye_id;
		}else{
			profil_link=profil_link+"&uye_id=123";
		}
        final TextView tv_nesil=(TextView) findViewById(R.id.nesil);
        final TextView tv_basliksayisi=(TextView) findViewById(R.id.basliksayisi);
        final TextView tv_entrysayisi=(TextView) findViewById(R.id.entrysayisi);
        final TextView tv_incipuan=(TextView) findViewById(R.id.incipuan);
        final TextView tv_sonentryleri=(TextView) findViewById(R.id.sonentryleri);
        final TextView tv_sonsukulanan=(TextView) findViewById(R.id.sonsukulanan);
        final TextView tv_soncugulenen=(TextView) findViewById(R.id.soncugulenen);
        final TextView tv_encoksukulanan=(TextView) findViewById(R.id.encoksukulanan);
        final TextView tv_kuladi=(TextView) findViewById(R.id.kuladi);
        final NetworkImageView nv_profil_foto=(NetworkImageView) findViewById(R.id.profil_foto);
        uye_cover=(LinearLayout) findViewById(R.id.uye_cover);
        final ImageView geri=(ImageView) findViewById(R.id.geri);
        JsonObjectRequest jsonReq = new JsonObjectRequest(
                Request.Method.GET, profil_link, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        if(response != null)
   		     {
		                	try {
		                		
		// Every key read here must be present; the first missing one throws JSONException, caught
		// below, leaving all later views unfilled.
		String sonentryleri = response.getString("sonentryleri");
		String sonsukulanan = response.getString("sonsukulanan");
		String soncugulenen = response.getString("soncugulenen");
		String encoksukulanan = response.getString("encoksukulanan");
	JSONObject uyebilgileri = response.getJSONObject("uyebilgileri");
	Log.d(TAG, uyebilgileri.toString());
	int uye_id = uyebilgileri.getInt("uye_id");
	String kuladi = uyebilgileri.getString("kuladi");
	String nesil = uyebilgileri.getString("nesil");
	String basliksayisi = uyebilgileri.getString("basliksayisi");
	String entrysayisi = uyebilgileri.getString("entrysayisi");
	String incipuan = uyebilgileri.getString("incipuan");
	String profil_foto = uyebilgileri.getString("profil_foto");
	String cover_foto = uyebilgileri.getString("cover_foto");
	//Profil Foto Yükleme
	nv_profil_foto.setImageUrl(profil_foto, imageLoader);
	//Profil Cover Yükleme
	new LoadBackground(cover_foto,"androidfigure").execute();
	tv_kuladi.setText(kuladi);
	tv_nesil.setText(nesil);
	tv_basliksayisi.setText(basliksayisi);
	tv_entrysayisi.setText(entrysayisi);
	tv_incipuan.setText(incipuan);	
	//Son Entryleri
	Spannable s = (Spannable) Html.fromHtml(sonentryleri);
	// For each link, an UnderlineSpan over the same range turns underlining off in
	// updateDrawState. The link keeps its colour and stays clickable but is drawn without an
	// underline.
	for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
    s.setSpan(new UnderlineSpan() {
        public void updateDrawState(TextPaint tp) {
         tp.setUnderlineText(false);
           }
      }, s.getSpanStart(u), s.getSpanEnd(u), 0);
       }
	tv_sonentryleri.setText(s);
	// LinkMovementMethod makes the URLSpans respond to taps; without it the links would be inert
	// text.
	tv_sonentryleri.setMovementMethod(LinkMovementMethod.getInstance());
	
	//Son şukulananlar
		Spannable su = (Spannable) Html.fromHtml(sonsukulanan);
		for (URLSpan u : su.getSpans(0, su.length(), URLSpan.class)) {
		su.setSpan(new UnderlineSpan() {
	        public void updateDrawState(TextPaint tp) {
	         tp.setUnderlineText(false);
	            }
	       }, su.getSpanStart(u), su.getSpanEnd(u), 0);
	        }
		tv_sonsukulanan.setText(su);
		tv_sonsukulanan.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		//Son çügülenenler
				Spannable scu = (Spannable) Html.fromHtml(soncugulenen);
				for (URLSpan u : scu.getSpans(0, scu.length(), URLSpan.class)) {
				scu.setSpan(new UnderlineSpan() {
			        public void updateDrawState(TextPaint tp) {
			         tp.setUnderlineText(false);
			            }
			       }, scu.getSpanStart(u), scu.getSpanEnd(u), 0);
			        }
				tv_soncugulenen.setText(scu);
				tv_soncugulenen.setMovementMethod(LinkMovementMethod.getInstance());
	
		
		
		//En çok şukulananlar
				Spannable esu = (Spannable) Html.fromHtml(encoksukulanan);
				for (URLSpan u : esu.getSpans(0, esu.length(), URLSpan.class)) {
				esu.setSpan(new UnderlineSpan() {
			        public void updateDrawState(TextPaint tp) {
			         tp.setUnderlineText(false);
			            }
			       }, esu.getSpanStart(u), esu.getSpanEnd(u), 0);
			        }
				tv_encoksukulanan.setText(esu);
				tv_encoksukulanan.setMovementMethod(LinkMovementMethod.getInstance());
				
		}catch (JSONException e) {
							e.printStackTrace();
						}
		     }
    }
},  new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
    	final Intent i = new Intent(getApplicationContext(), NoInternetActivity.class);
		i.putExtra("goster","profilgoster");
		// Passing post_uye_id along lets the retry reopen the same member's profile; it may be
		// null if none was given.
		i.putExtra("uye_id",post_uye_id);
		startActivity(i);	
		finish();
    	
    }
});
// 5000 ms initial timeout, with Volley's default retry count and backoff multiplier.
jsonReq.setRetryPolicy(new DefaultRetryPolicy( 5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
AppController.getInstance().addToRequestQueue(jsonReq);
geri.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// The back image simply mirrors the system back button.
		onBackPressed();
	}
}); 

	}
	/**
	 * Downloads the cover image off the main thread and applies it in onPostExecute, which
	 * AsyncTask runs on the UI thread. A failed download yields null, which clears uye_cover's
	 * background.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {

		private String imageUrl , imageName;

		public LoadBackground(String url, String file_name) {
			this.imageUrl = url;
			this.imageName = file_name;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Drawable doInBackground(String... urls) {
			try {
				// fetch returns URL.getContent, which is cast to an InputStream and decoded into a
				// Drawable.
				InputStream is = (InputStream) this.fetch(this.imageUrl);
				Drawable d = Drawable.createFromStream(is, this.imageName);
				is.close();
				return d;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after a MalformedURLException or IOException, so onPostExecute receives
			// null.
			return null;
		}

		private Object fetch(String address) throws MalformedURLException,
				IOException {
			URL url = new URL(address);
			Object content = url.getContent();
			return content;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// Writes the outer activity's uye_cover field, which onCreate assigned before the task
			// was started.
			uye_cover.setBackgroundDrawable(result);
			
		}
	}
}
