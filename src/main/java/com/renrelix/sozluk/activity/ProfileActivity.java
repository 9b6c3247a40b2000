/*
 * Shows a member's profile. It requests the member's details by uye_id, fills in the counters and
 * four HTML link lists, and loads the profile and cover pictures. The toolbar and the scroll
 * behaviour are set up only inside the success callback, after kuladi is known, so both depend on
 * the reply parsing completely. setupNestedScrollView makes this activity the scroll listener and
 * adds a global-layout listener that sizes the image container and pushes the content below the
 * image and toolbar. onScrollChange then moves the toolbar and image container as the user
 * scrolls. The menu's send action opens MesajActivity addressed to kuladi, and a network failure
 * hands over to NoInternetActivity with the same uye_id.
 */
package com.renrelix.sozluk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.renrelix.sozluk.util.CircularNetworkImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements NestedScrollView.OnScrollChangeListener {

     private static final String TAG = ProfileActivity.class.getSimpleName();

    /**
     * Base profile url. onCreate appends the uye_id parameter to it once per instance.
     */
    private String profil_link = "https://profile-server.example/api/?key=android&v=beta&ne=profil";

    /**
     * Taken from the app singleton when the activity object is created, before onCreate runs. Both
     * picture views load through it.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * kuladi starts empty and is filled only by a successful reply, so the title and the send
     * action see "" until then. post_uye_id is null when the extra is missing.
     */
    private String post_uye_id,kuladi="";
    private NetworkImageView uye_cover;
    private View mToolbarContainer;
    private View mImageContainer;
    private ImageView mImageView;
    private NestedScrollView mNestedScrollView;
    private LinearLayout mContentLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fixed style is used here, and no stored user is consulted.
        setTheme(R.style.AppTheme15);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Intent i = getIntent();
        post_uye_id = i.getStringExtra("uye_id");
        // An extra of "15" makes the url end in "&uye_id=15". Without the extra, a fixed id is
        // appended instead.
        if(post_uye_id!=null) {
            profil_link = profil_link+"&uye_id="+post_uye_id;
        }else{
            profil_link = profil_link+"&uye_id="+270;
        }

        final TextView tv_nesil = (TextView) findViewById(R.id.nesil);
        final TextView tv_basliksayisi = (TextView)findViewById(R.id.basliksayisi);
        final TextView tv_entrysayisi = (TextView)findViewById(R.id.entrysayisi);
        final TextView tv_incipuan = (TextView)findViewById(R.id.incipuan);
        final TextView tv_sonentryleri = (TextView)findViewById(R.id.sonentryleri);
        final TextView tv_sonsukulanan = (TextView)findViewById(R.id.sonsukulanan);
        final TextView tv_soncugulenen = (TextView)findViewById(R.id.soncugulenen);
        final TextView tv_encoksukulanan = (TextView)findViewById(R.id.encoksukulanan);
        final CircularNetworkImageView nv_profil_foto = (CircularNetworkImageView) findViewById(R.id.profil_foto);
        // uye_cover and mImageView are the same view (R.id.image_view). It is held once as a
        // NetworkImageView for loading and once as an ImageView for reading its height.
        uye_cover = (NetworkImageView) findViewById(R.id.image_view);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        mImageView = (ImageView)  findViewById(R.id.image_view);
        mImageContainer =  findViewById(R.id.image_container);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        mToolbarContainer =  findViewById(R.id.toolbar_container);


        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                profil_link, null,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                if (response != null) {
                    try {
                        String sonentryleri = response.getString("sonentryleri");
                        String sonsukulanan = response.getString("sonsukulanan");
                        String soncugulenen = response.getString("soncugulenen");
                        String encoksukulanan = response.getString("encoksukulanan");

                        JSONObject uyebilgileri = response.getJSONObject("uyebilgileri");
                        Log.d(TAG, uyebilgileri.toString());

                        uyebilgileri.getInt("uye_id");
                        // Kept in the field because setupToolbar and the send action read it
                        // later.
                        kuladi = uyebilgileri.getString("kuladi");

                        String nesil = uyebilgileri.getString("nesil");
                        String basliksayisi = uyebilgileri.getString("basliksayisi");
                        String entrysayisi = uyebilgileri.getString("entrysayisi");
                        String incipuan = uyebilgileri.getString("incipuan");
                        String profil_foto = uyebilgileri.getString("profil_foto");
                        String cover_foto = uyebilgileri.getString("cover_foto");
                        // Both pictures load asynchronously through the shared ImageLoader, and
                        // the text below is filled without waiting for them.
                        nv_profil_foto.setImageUrl(profil_foto,imageLoader);
                        uye_cover.setImageUrl(cover_foto, imageLoader);

                        tv_nesil.setText(nesil);
                        tv_basliksayisi.setText(basliksayisi);
                        tv_entrysayisi.setText(entrysayisi);
                        tv_incipuan.setText(incipuan);
                        // fromHtml turns the server's HTML into styled text with one URLSpan per
                        // link. The cast to Spannable lets more spans be added.
                        Spannable sonentryleriSpannable = (Spannable) Html.fromHtml(sonentryleri);
                        // Each link range gets an UnderlineSpan subclass whose draw step switches
                        // underlining off. The links keep their URLSpan for tapping but are drawn
                        // without the usual underline. The three lists below get the same
                        // treatment.
                        for(URLSpan u: sonentryleriSpannable.getSpans(0, sonentryleriSpannable.length(), URLSpan.class)) {
                            sonentryleriSpannable.setSpan(new UnderlineSpan() {
                                public void updateDrawState(TextPaint tp) {
                                    tp.setUnderlineText(false);
                                }
                            }, sonentryleriSpannable.getSpanStart(u), sonentryleriSpannable.getSpanEnd(u), 0);
                        }
                        tv_sonentryleri.setText(sonentryleriSpannable);
                        // LinkMovementMethod is what makes the URLSpans respond to taps inside the
                        // TextView.
                        tv_sonentryleri.setMovementMethod(LinkMovementMethod.getInstance());
                        Spannable sonsukulananSpannable = (Spannable) Html.fromHtml(sonsukulanan);
                        for(URLSpan u: sonsukulananSpannable.getSpans(0, sonsukulananSpannable.length(), URLSpan.class)) {
                            sonsukulananSpannable.setSpan(new UnderlineSpan() {
                                public void updateDrawState(TextPaint tp) {
                                    tp.setUnderlineText(false);
                                }
                            }, sonsukulananSpannable.getSpanStart(u), sonsukulananSpannable.getSpanEnd(u), 0);
                        }
                        tv_sonsukulanan.setText(sonsukulananSpannable);
                        tv_sonsukulanan.setMovementMethod(LinkMovementMethod.getInstance());
                        Spannable soncugulenenSpannable = (Spannable) Html.fromHtml(soncugulenen);
                        for(URLSpan u: soncugulenenSpannable.getSpans(0, soncugulenenSpannable.length(), URLSpan.class)) {
                            soncugulenenSpannable.setSpan(new UnderlineSpan() {
                                public void updateDrawState(TextPaint tp) {
                                    tp.setUnderlineText(false);
                                }
                            }, soncugulenenSpannable.getSpanStart(u), soncugulenenSpannable.getSpanEnd(u), 0);
                        }
                        tv_soncugulenen.setText(soncugulenenSpannable);
                        tv_soncugulenen.setMovementMethod(LinkMovementMethod.getInstance());
                        Spannable encoksukulananSpannable = (Spannable) Html.fromHtml(encoksukulanan);
                        for(URLSpan u: encoksukulananSpannable.getSpans(0, encoksukulananSpannable.length(), URLSpan.class)) {
                            encoksukulananSpannable.setSpan(new UnderlineSpan() {
                                public void updateDrawState(TextPaint tp) {
                                    tp.setUnderlineText(false);
                                }
                            }, encoksukulananSpannable.getSpanStart(u), encoksukulananSpannable.getSpanEnd(u), 0);
                        }

                        tv_encoksukulanan.setText(encoksukulananSpannable);
                        tv_encoksukulanan.setMovementMethod(LinkMovementMethod.getInstance());
                        // Runs only after every field has parsed. A JSONException anywhere above
                        // skips both setups.
                        setupToolbar();
                        setupNestedScrollView();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry screen gets a marker for this screen and the same uye_id, which is
                // null if none was given. This activity then closes.
                Intent i = new Intent(getApplicationContext(),NoInternetActivity.class);
                i.putExtra("goster","profilgoster");
                i.putExtra("uye_id",post_uye_id);
                startActivity(i);
                finish();

            }
        });
        // Five-second initial timeout with Volley's default retries and backoff multiplier.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    private void setupToolbar() {
        // Installs the layout's toolbar as the action bar, titled with the member's name from the
        // reply.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(kuladi);
        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    private void setupNestedScrollView() {
        // This activity is the listener, so every scroll goes to onScrollChange.
        mNestedScrollView.setOnScrollChangeListener(this);
        final ViewTreeObserver viewTreeObserver = mNestedScrollView.getViewTreeObserver();
        // Adding a listener to an observer that is no longer alive throws, hence the check.
        if (viewTreeObserver.isAlive()) {
            // Runs after each layout pass, so the sizes follow the image, for example once the
            // cover bitmap arrives and its height changes.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int toolbarLinearLayoutHeight = mToolbarContainer.getHeight();
                    int imageHeight = mImageView.getHeight();

                    ViewGroup.LayoutParams layoutParams = mImageContainer.getLayoutParams();
                    // setLayoutParams requests a new layout, which triggers this listener again.
                    // Setting the value only when it differs stops that once the sizes match.
                    if (layoutParams.height != imageHeight) {
                        layoutParams.height = imageHeight;
                        mImageContainer.setLayoutParams(layoutParams);
                    }

                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
                    // The content starts below both the image and the toolbar. With a 600 px image
                    // and a 150 px toolbar the top margin becomes 750.
                    if (marginLayoutParams.topMargin != imageHeight + toolbarLinearLayoutHeight) {
                        marginLayoutParams.topMargin = imageHeight + toolbarLinearLayoutHeight;
                        mContentLayout.setLayoutParams(marginLayoutParams);
                    }
                    // Reapplies the translations for the current scroll position with the new
                    // sizes, since a layout change brings no scroll event of its own.
                    onScrollChange(mNestedScrollView, mNestedScrollView.getScrollX(), mNestedScrollView.getScrollY(), 0, 0);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_profile, which supplies the send action handled below.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // kuladi is sent as the addressee. Before the profile loads it is an empty string.
        if (id == R.id.action_send) {
            Intent i = new Intent(getApplicationContext(),MesajActivity.class);
            i.putExtra("uye_adi",kuladi);
            startActivity(i);
        }else if(id == android.R.id.home) {
			onBackPressed();
		}else{
            // Unknown items are logged with their id and passed to the default handling.
            Log.d(TAG, id + "aa");
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// The toolbar offset is at least the image height and follows the scroll once that is
		// passed. With a 600 px image, scrollY 200 gives 600 and scrollY 900 gives 900.
		float newY = Math.max(mImageView.getHeight(), scrollY);
		
        ViewCompat.setTranslationY(mToolbarContainer, newY);
        // The image container moves at half the scroll, for example 100 px for a scroll of 200.
        ViewCompat.setTranslationY(mImageContainer, scrollY * 0.5f);
    }
}
