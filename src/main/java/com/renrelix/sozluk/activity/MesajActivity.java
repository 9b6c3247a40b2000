/*
 * Shows the signed-in user's message list, switched between Inbox and Outbox tabs, and lets the
 * user send, reply to and delete messages through a remote API. onCreate reads the stored token,
 * builds the list URL and starts the first load; tab changes go through baslikgoster, which
 * rewrites mesajlink and sayfa and then calls fetchMessages. The shared fields token, sayfa and
 * mesajlink are reused by every request builder, so they must be set before any load, delete or
 * send. Requests go through the app-wide Volley queue, and each response handler updates the list,
 * the compose panel or a toast on the main thread.
 */
package com.renrelix.sozluk.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.helper.Message;
import com.renrelix.sozluk.helper.MessageListAdapter;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the pull-to-refresh listener, so a swipe on the list calls onRefresh, which reloads
 * whatever mesajlink currently points at.
 */
public class MesajActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {

    private String TAG = TitlesActivity.class.getSimpleName();

	private Toolbar toolbar;
	private TabLayout tabLayout;

    /**
     * Holds the URL of the list currently shown; it is replaced when a tab is chosen and read by
     * fetchMessages on every load.
     */
    private String mesajlink = "";
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MessageListAdapter adapter;
    private List<Message> messageList;
    /**
     * Holds the latest list request; each fetchMessages call replaces it with a new request, and
     * the earlier one is not cancelled.
     */
    private JsonObjectRequest req;
    /**
     * API token read from the local user table in onCreate and appended to every request URL.
     */
    private String token = "";
	/**
	 * Either "gelen" or "giden" once a tab is set up; it picks the delete endpoint in mesaj_sil
	 * and decides whether "cevapla" may fill the recipient.
	 */
	private String sayfa = "";
    private ProgressDialog pDialog;
    private SQLiteHandler db;
    private SessionManager session;
	/**
	 * Optional recipient name passed in the starting intent, used to open the compose panel
	 * already addressed.
	 */
	private String uye_adi;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
	    // The theme is applied before super.onCreate and setContentView so the inflated views pick
	    // up its attributes.
	    setTheme(R.style.AppTheme11);
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_mesaj );

	    // When a name is passed in, the recipient field is filled and the compose panel is opened
	    // straight away.
	    uye_adi = getIntent().getStringExtra("uye_adi");
	    if(uye_adi!=null){
		    final EditText kuladi_metni = (EditText) findViewById(R.id.kuladi_metni);
		    kuladi_metni.setText(uye_adi);
		    final FrameLayout yeni_mesaj = (FrameLayout) findViewById( R.id.yeni_mesaj );
		    if (yeni_mesaj.getVisibility()==View.GONE) {
			    yeni_mesaj.setVisibility(View.VISIBLE);
			    // Focus and the soft keyboard are requested in a posted Runnable so they run after
			    // the panel has been laid out as visible; asking for them at once can leave the
			    // keyboard closed.
			    kuladi_metni.post(new Runnable() {
				    public void run() {
					    kuladi_metni.requestFocusFromTouch();
					    InputMethodManager lManager = (InputMethodManager) getApplicationContext().getSystemService( Context.INPUT_METHOD_SERVICE );
					    lManager.showSoftInput(kuladi_metni, 0);
				    }
			    });
		    }
	    }
        // SqLite database handler
        db = new SQLiteHandler( getApplicationContext() );

        // session manager
        session = new SessionManager( getApplicationContext() );

        // A logged-out session clears stored data and redirects to login; the return stops
        // onCreate so no token-less URL or list setup runs.
        if ( !session.isLoggedIn() ) {
            logoutUser();
            startActivity( new Intent( MesajActivity.this, LoginActivity.class ) );
            finish();
            return;
        }else{
            HashMap<String, String> user = db.getUserDetails();
            // The token comes from the stored user record and is fixed for the life of this
            // screen; every URL built later concatenates it.
            token = user.get( "token" );
        }

        // The screen starts on page 1 of the "gelen_listele" list, matching the Inbox tab added
        // below.
        mesajlink = "https://backend.example/api/?key=android&v=beta&sayfa=1&ne=mesaj&yap=gelen_listele&token=" + token;

	    initView();

	    // Title, up arrow, sayfa and tabs are only set up when the layout has a toolbar;
	    // baslikgoster also writes to toolbar, so it relies on this.
	    if ( toolbar != null ) {
		    toolbar.setTitle( "Inbox" );
		    sayfa = "gelen";
		    setSupportActionBar( toolbar );
		    getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		    Drawable upArrow = getResources().getDrawable( R.drawable.jc_back );
		    getSupportActionBar().setHomeAsUpIndicator( upArrow );

		    tabLayout = (TabLayout) findViewById( R.id.tabs );
		    tabLayout.addTab( tabLayout.newTab().setText( "Inbox" ) );
		    tabLayout.addTab( tabLayout.newTab().setText( "Outbox" ) );

		    // Only tab selection triggers a reload; the Inbox tab added first is selected at
		    // creation, so the initial load comes from the posted Runnable below.
		    tabLayout.setOnTabSelectedListener( onTabSelectedListener() );
	    }
        // With no active connection the user is sent to NoInternetActivity and this screen
        // finishes; the list, refresh layout and button are then never wired up.
        if(!isNetworkAvailable(this)){
            Intent i = new Intent(getApplicationContext(), NoInternetActivity.class);
            startActivity(i);
            // Closing this screen
            finish();
        }else {

            listView = (ListView) findViewById( R.id.listView );
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById( R.id.swipe_refresh_layout );
            // Sets the single colour of the refresh spinner, rgb(0, 137, 123).
            swipeRefreshLayout.setColorSchemeColors( Color.rgb( 0, 137, 123 ) );

            messageList = new ArrayList<Message>();
            // messageList is the list the adapter shows; fetchMessages appends parsed messages to
            // it and then notifies the adapter.
            adapter = new MessageListAdapter( this, messageList );
            listView.setAdapter( adapter );
            swipeRefreshLayout.setOnRefreshListener( this );

            // showing refresh animation before making http call
            swipeRefreshLayout.post( new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing( true );
                    fetchMessages();
                }
            } );

            listView.setClickable( true );
            listView.setLongClickable( true );
            listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick( final AdapterView<?> parent, final View v, final int position, long id ) {
                    // child views are indexed from the first visible row, not from the adapter start
                    if ( parent.getChildAt( position - parent.getFirstVisiblePosition() ) != null ) {

                        // The message id and user name are read back from the row's own TextViews
                        // rather than from messageList, so they must be filled by the adapter's
                        // row layout.
                        final String mesaj_id = ( (TextView) parent.getChildAt( position - parent.getFirstVisiblePosition() ).findViewById( R.id.mesaj_id ) ).getText().toString();
                        final String kuladi = ( (TextView) parent.getChildAt( position - parent.getFirstVisiblePosition() ).findViewById( R.id.kuladi ) ).getText().toString();
                        final EditText kuladi_metni = (EditText) findViewById( R.id.kuladi_metni );
                        // Choices are matched by their text in onClick, so changing a label here
                        // means changing the matching equals check too.
                        final CharSequence[] items = { "sil", "cevapla", "iptal" };

                        AlertDialog.Builder builder = new AlertDialog.Builder( v.getContext() );
                        builder.setTitle( "#"+mesaj_id+" nolu mesajı" );
                        builder.setItems( items, new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int item ) {
                                if ( items[item].equals( "sil" ) ) {

                                    // Deletion runs against the list now shown, because mesaj_sil
                                    // builds its endpoint from sayfa.
                                    mesaj_sil( getApplicationContext(), mesaj_id );

                                } else if ( items[item].equals( "cevapla" ) ) {

                                    // A reply is only offered on the "gelen" list; on the other
                                    // list the row's user name is not used as a recipient and a
                                    // toast is shown instead.
                                    if ( sayfa.equals( "gelen" ) ) {

                                        // The recipient field is always filled, but the panel is
                                        // only opened and focused if it was hidden; an open panel
                                        // just gets its recipient replaced.
                                        kuladi_metni.setText( kuladi );
                                        final FrameLayout yeni_mesaj = (FrameLayout) findViewById( R.id.yeni_mesaj );
                                        if ( yeni_mesaj.getVisibility() == View.GONE ) {
                                            yeni_mesaj.setVisibility( View.VISIBLE );
                                            kuladi_metni.post( new Runnable() {
                                                public void run() {
                                                    kuladi_metni.requestFocusFromTouch();
                                                    InputMethodManager lManager = (InputMethodManager) getApplicationContext().getSystemService( Context.INPUT_METHOD_SERVICE );
                                                    lManager.showSoftInput( kuladi_metni, 0 );
                                                }
                                            } );
                                        }
                                    } else {

                                        Toast.makeText( MesajActivity.this, "kendine mesaj atamazsın.", Toast.LENGTH_SHORT ).show();

                                    }
                                } else if ( items[item].equals( "iptal" ) )
                                    dialog.dismiss();
                            }
                        } );
                        builder.show();
                    }else{
                        Log.d( TAG, "seçimsiz" );
                    }
                    // Returning true consumes the long press, so no normal click fires after it.
                    return true;
                }
            } );

            final Button mesaj_gonder = (Button) findViewById( R.id.mesaj_gonder );

            mesaj_gonder.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    // The keyboard is closed first so the progress dialog and any toast are not
                    // covered by it.
                    View view = getCurrentFocus();
                    if ( view != null ) {
                        InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
                        imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
                    }

                    // The progress dialog is shown before validation, so every path must dismiss
                    // it: the empty-field branch here, or the response or error handler in
                    // mesaj_ekle.
                    pDialog = ProgressDialog.show( v.getContext(), null, "mesaj gönderiliyor...", true );

                    EditText tv_kuladi_metni = (EditText) findViewById( R.id.kuladi_metni );
                    EditText tv_mesaj_metni = (EditText) findViewById( R.id.mesaj_metni );

                    // Both fields are trimmed, so input made only of spaces counts as empty and is
                    // rejected without a request.
                    String kuladi_metni = tv_kuladi_metni.getText().toString().trim();
                    String mesaj_metni = tv_mesaj_metni.getText().toString().trim();

                    if ( kuladi_metni != null && !kuladi_metni.isEmpty() && mesaj_metni != null && !mesaj_metni.isEmpty() ) {

                        mesaj_ekle( kuladi_metni, mesaj_metni );

                    } else {

                        pDialog.dismiss();
                        Toast.makeText( MesajActivity.this, "Boş alanları doldur.", Toast.LENGTH_SHORT ).show();

                    }

                }
            } );
        }
    }

    /**
     * Sends a GET that deletes one message from the list now shown, then reloads that list. The
     * endpoint is sayfa plus "_sil", so with sayfa "giden" the action is "giden_sil".
     */
    private void mesaj_sil( final Context context, String mesaj_id ) {

        String sillink ="https://backend.example/api/?key=android&v=beta&ne=mesaj&yap="+sayfa+"_sil&token="+token+"&mesaj_id="+mesaj_id;
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, sillink,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The server's error_msg is shown whether error is true or false, so the text for
                // both outcomes comes from the server.
                try {
                    if (response != null) {
                        Log.d(TAG,response.toString());
                        Boolean error = response.getBoolean("error");
                        if ( error ) {
                            String error_msg = response.getString( "error_msg" );
                            Toast.makeText( context, error_msg, Toast.LENGTH_LONG ).show();
                        }else {
                            String error_msg = response.getString( "error_msg" );
                            Toast.makeText( context, error_msg, Toast.LENGTH_LONG ).show();
                        }
                        // The list is reloaded after either outcome; a missing "error" or
                        // "error_msg" key throws before this line, so the list then stays as it
                        // was.
                        onRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows a toast; the list is not reloaded.
                Toast.makeText( context, "tekrar dene.", Toast.LENGTH_LONG ).show();

            }
        });

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Posts a new message to the "gonder" action with the text and recipient as form fields, and
     * on a parsed reply resets and hides the compose panel.
     */
    private void mesaj_ekle( final String kuladi, final String mesaj ) {

        StringRequest strReq = new StringRequest( Request.Method.POST, "https://backend.example/api/?key=android&v=beta&ne=mesaj&yap=gonder&token=" + token,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse( String response ) {

                        // The progress dialog opened by the send button is dismissed first, so it
                        // closes even if the reply cannot be parsed.
                        pDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject( response );
                            Log.d( TAG, jObj.toString() );
                            boolean error = jObj.getBoolean( "error" );
                            if ( !error ) {
                                Toast.makeText( MesajActivity.this, "Mesaj gönderildi!", Toast.LENGTH_SHORT ).show();
                            }else{
                                String message = jObj.getString( "error_msg" );
                                Toast.makeText( getApplicationContext(), message, Toast.LENGTH_LONG ).show();
                            }
                            // The fields are cleared and the panel hidden after both success and a
                            // server-reported error; only a JSONException leaves the typed text in
                            // place.
                            final FrameLayout yeni_mesaj = (FrameLayout) findViewById( R.id.yeni_mesaj );
                            EditText kuladi_metni = (EditText) findViewById( R.id.kuladi_metni );
                            EditText mesaj_metni = (EditText) findViewById( R.id.mesaj_metni );
                            kuladi_metni.setText("");
                            mesaj_metni.setText("");
                            if (yeni_mesaj.getVisibility()==View.VISIBLE) {
                                yeni_mesaj.setVisibility(View.GONE);
                            }
                        } catch ( JSONException e ) {
                            e.printStackTrace();
                            Toast.makeText( getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG ).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse( VolleyError error ) {
                pDialog.dismiss();
                Log.e( TAG, "Login Error: " + error.getMessage() );
                Toast.makeText( getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG ).show();
            }
        } ) {

            // StringRequest sends these as form-encoded body fields, separate from the token,
            // which stays in the URL.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to send url
                Map<String, String> params = new HashMap<String, String>();
                params.put( "metin", mesaj );
                // kimlere carries the recipient name exactly as typed and trimmed.
                params.put( "kimlere", kuladi );
                return params;
            }
        };
        // Adding request to request queue

        strReq.setRetryPolicy( new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );

        AppController.getInstance().addToRequestQueue( strReq );
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     */
    private void logoutUser() {
        // Clears the login flag and the stored user rows, so the next start finds no token.
        session.setLogin( false );
        db.deleteUsers();
    }

    /**
     * Returns false when there is no active network; otherwise it reports whether that network is
     * connected. It does not test whether the server can be reached.
     */
    public boolean isNetworkAvailable( Context context ) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Switches the screen to the list named by a tab's text: "Outbox" selects "giden", and "Inbox"
     * or any other text falls back to "gelen". Each branch hides the compose panel, then the
     * title, sayfa and mesajlink are set before the reload is posted.
     */
    private void baslikgoster( String goruntule ) {
        // The keyboard is closed first, since the compose panel it may belong to is about to be
        // hidden.
        View view = getCurrentFocus();
        if ( view != null ) {
            InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
        }
        if ( goruntule.equals( "Inbox" ) ) {
            final FrameLayout yeni_mesaj = (FrameLayout) findViewById( R.id.yeni_mesaj );
            if ( yeni_mesaj.getVisibility() == View.VISIBLE ) {
                yeni_mesaj.setVisibility( View.GONE );
            }
            toolbar.setTitle( "Inbox" );
            sayfa = "gelen";
            mesajlink = "https://backend.example/api/?key=android&v=beta&sayfa=1&ne=mesaj&yap=gelen_listele&token=" + token;
        } else if ( goruntule.equals( "Outbox" ) ) {
            final FrameLayout yeni_mesaj = (FrameLayout) findViewById( R.id.yeni_mesaj );
            if ( yeni_mesaj.getVisibility() == View.VISIBLE ) {
                yeni_mesaj.setVisibility( View.GONE );
            }
            toolbar.setTitle( "Outbox" );
            sayfa = "giden";
            mesajlink = "https://backend.example/api/?key=android&v=beta&sayfa=1&ne=mesaj&yap=giden_listele&token=" + token;
        }else {
            final FrameLayout yeni_mesaj = (FrameLayout) findViewById( R.id.yeni_mesaj );
            if ( yeni_mesaj.getVisibility() == View.VISIBLE ) {
                yeni_mesaj.setVisibility( View.GONE );
            }
            toolbar.setTitle( "Inbox" );
            sayfa = "gelen";
            mesajlink = "https://backend.example/api/?key=android&v=beta&sayfa=1&ne=mesaj&yap=gelen_listele&token=" + token;
        }

        // The reload is posted so the spinner starts on the next frame; it reads mesajlink, so the
        // assignments above must come first.
        swipeRefreshLayout.post( new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing( true );
                fetchMessages();
            }
        } );
        // Scrolls the list back to its top for the newly chosen list.
        listView.setSelectionAfterHeaderView();
    }

    private TabLayout.OnTabSelectedListener onTabSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected( TabLayout.Tab tab ) {
                // The tab's visible text is passed on, so renaming a tab label changes which
                // branch of baslikgoster runs.
                baslikgoster( tab.getText().toString() );
            }

            @Override
            public void onTabUnselected( TabLayout.Tab tab ) {

            }

            @Override
            public void onTabReselected( TabLayout.Tab tab ) {

            }
        };
    }

    @Override
    public void onRefresh() {
        fetchMessages();
    }

    /**
     * Empties the shown list, shows the spinner and requests mesajlink; the success handler
     * appends each parsed message and stops the spinner. A load is not deduplicated, so
     * overlapping calls can each append rows.
     */
    private void fetchMessages() {

        // The adapter is cleared and notified before the request, so the old rows vanish while the
        // new list loads.
        adapter.clearData();
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing( true );

        // Connectivity is checked again on each load; when offline the screen finishes instead of
        // sending.
        if(!isNetworkAvailable(this)){
            Intent i = new Intent(getApplicationContext(), NoInternetActivity.class);
            startActivity(i);
            // Closing this screen
            finish();
        }else {

            String url = mesajlink;

            req = new JsonObjectRequest( Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse( JSONObject response ) {
                            Log.d( TAG, response.toString() );
                            // error starts as false, so a reply with no "error" key is handled as
                            // a success.
                            Boolean error = false;
                            try {
                                error = response.getBoolean( "error" );
                            } catch ( JSONException e ) {
                                e.printStackTrace();
                            }
                            if ( !error ) {
                                // mesajlar starts empty, so a reply without a "mesajlar" array
                                // shows an empty list rather than failing.
                                JSONArray mesajlar = new JSONArray();

                                try {
                                    mesajlar = response.getJSONArray( "mesajlar" );
                                } catch ( JSONException e ) {
                                    e.printStackTrace();
                                }
                                if ( mesajlar.length() > 0 ) {
                                    for ( int i = 0; i < mesajlar.length(); i++ ) {
                                        // Each message is parsed in its own try, so one object
                                        // missing a field is logged and skipped while the others
                                        // are still added.
                                        try {

                                            JSONObject msjObj = mesajlar.getJSONObject( i );

                                            // All five fields are required strings; a missing one
                                            // throws and drops that message only.
                                            String mesaj_id = msjObj.getString( "mesaj_id" );
                                            String kuladi = msjObj.getString( "kuladi" );
                                            String profil_foto = msjObj.getString( "profil_foto" );
                                            String mesaj = msjObj.getString( "mesaj" );
                                            String tarih = msjObj.getString( "tarih" );

                                            Message m = new Message( mesaj_id, kuladi, profil_foto, mesaj, tarih );

                                            // adding new message to the message list
                                            messageList.add( m );

                                            // refreshing list view
                                            adapter.notifyDataSetChanged();

                                        } catch ( JSONException e ) {
                                            Log.e( TAG, "JSON Parsing error: " + e.getMessage() );
                                        }
                                    }
                                }
                            } else {
                                // error_msg stays empty if the key is missing, giving an empty
                                // toast.
                                String error_msg = "";
                                try {
                                    error_msg = response.getString( "error_msg" );
                                } catch ( JSONException e ) {
                                    e.printStackTrace();
                                }
                                Toast.makeText( MesajActivity.this, error_msg, Toast.LENGTH_LONG ).show();
                            }
                            // The spinner stops only after a parsed reply, whether it succeeded or
                            // reported an error.
                            swipeRefreshLayout.setRefreshing( false );
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse( VolleyError error ) {
                    // Any Volley error, including a timeout or an HTTP error status, sends the
                    // user to NoInternetActivity and closes this screen.
                    Intent i = new Intent(getApplicationContext(), NoInternetActivity.class);
                    startActivity(i);
                    // Closing this screen
                    finish();
                    swipeRefreshLayout.setRefreshing( false );
                }
            } );

            // Same 5000 ms timeout and default retry settings as the send request.
            req.setRetryPolicy( new DefaultRetryPolicy(
                    5000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
            // Adding the request to the queue
            AppController.getInstance().addToRequestQueue( req );
        }

    }

    /**
     * Only the toolbar is looked up here; onCreate checks it for null before using it.
     */
    private void initView() {
        toolbar = (Toolbar) findViewById( R.id.toolbar );
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState ) {
        super.onPostCreate( savedInstanceState );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
    }
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.menu_mesaj, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();

        // The compose menu item toggles the panel: a hidden panel is shown and focused with the
        // keyboard opened after layout; a shown panel is hidden after the keyboard is closed.
        if ( id == R.id.action_mesaj_ekle ) {
            final FrameLayout yeni_mesaj = (FrameLayout) findViewById( R.id.yeni_mesaj );
            final EditText kuladi_metni = (EditText) findViewById( R.id.kuladi_metni );
            if (yeni_mesaj.getVisibility()==View.GONE) {
                yeni_mesaj.setVisibility(View.VISIBLE);
                kuladi_metni.post(new Runnable() {
                    public void run() {
                        kuladi_metni.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getApplicationContext().getSystemService( Context.INPUT_METHOD_SERVICE );
                        lManager.showSoftInput(kuladi_metni, 0);
                    }
                });
            }else{
                View view = getCurrentFocus();
                if ( view != null ) {
                    InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
                    imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
                }
                yeni_mesaj.setVisibility( View.GONE );
            }
        }else if ( id == android.R.id.home ) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
        } else {
            return super.onOptionsItemSelected( item );
        }

        // Returning true marks the compose and home items as handled; other items go to the
        // superclass above.
        return true;
    }

}
