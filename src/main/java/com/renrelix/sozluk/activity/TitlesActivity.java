/*
 * Main title screen. It picks the day or night theme from stored user data, builds a left drawer
 * menu, and loads titles from the API into a swipe-to-refresh list. fetchTitles parses the reply
 * into titleList, which the adapter was built on, then notifies the adapter; tapping a title opens
 * EntrysActivity with its baslik. Drawer positions map first to ekranlar, then to the theme
 * toggle, then to login or logout, so menuYukle and the drawer click handler must keep the same
 * row order. mod records the active theme and drives both the menu label and temaDegis.
 */
package com.renrelix.sozluk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.data.LeftRowItem;
import com.renrelix.sozluk.deneme.TemaDegisActivity;
import com.renrelix.sozluk.helper.LeftMenuAdapter;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;
import com.renrelix.sozluk.helper.SwipeListAdapter;
import com.renrelix.sozluk.helper.Title;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitlesActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = TitlesActivity.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeListAdapter adapter;
    private List<Title> titleList;
    private DrawerLayout drawerLayout;
    private ListView leftMenu;
    private ActionBarDrawerToggle drawerToggle;
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Stays gunduz unless onCreate finds a logged-in user whose stored tema is gece; menuYukle and
     * temaDegis both read it.
     */
    private String mod = "gunduz";

    // sol menünün ilk altı satırının açtığı ekranlar
    private final Class<?>[] ekranlar = { BaslikAcActivity.class, AltinciListesiActivity.class, MesajActivity.class,
            BildirimActivity.class, OlanBitenActivity.class, PrefsActivity.class };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // db and session are created before the theme check because it reads them, and that check
        // must run before super.onCreate for setTheme to take effect.
        db = new SQLiteHandler( getApplicationContext() );
        session = new SessionManager( getApplicationContext() );

        // A logged-out user always gets AppTheme4, even when a gece value is still stored.
        if ( session.isLoggedIn() && "gece".equals( db.getUserDetails().get( "tema" ) ) ) {
            setTheme( R.style.AppTheme13 );
            mod = "gece";
        } else {
            setTheme( R.style.AppTheme4 );
        }
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_titles );

        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        toolbar.setTitle( "başlıklar" );
        setSupportActionBar( toolbar );

        drawerLayout = (DrawerLayout) findViewById( R.id.drawer_layout );
        // The two zeros are the string resource ids for the open and close accessibility
        // descriptions.
        drawerToggle = new ActionBarDrawerToggle( this, drawerLayout, toolbar, 0, 0 );

        leftMenu = (ListView) findViewById( R.id.left_menu );
        // Called after leftMenu is found and session is created, because menuYukle uses both.
        menuYukle();
        leftMenu.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                drawerLayout.closeDrawer( leftMenu );
                // Rows 0 to 5 open the matching ekranlar entry, row 6 (equal to ekranlar.length)
                // is the theme toggle, and row 7 is login or logout. For example, tapping row 3
                // starts BildirimActivity.
                if ( position < ekranlar.length ) {
                    startActivity( new Intent( TitlesActivity.this, ekranlar[position] ) );
                } else if ( position == ekranlar.length ) {
                    temaDegis();
                } else if ( session.isLoggedIn() ) {
                    // çıkış yap
                    session.setLogin( false );
                    // recreate runs onCreate again, so a logged-out session gets AppTheme4 and the
                    // last drawer row is relabelled giriş yap.
                    db.deleteUsers();
                    recreate();
                } else {
                    startActivity( new Intent( TitlesActivity.this, LoginActivity.class ) );
                }
            }
        } );

        ListView listView = (ListView) findViewById( R.id.listView );
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById( R.id.swipe_refresh_layout );
        swipeRefreshLayout.setColorSchemeColors( Color.rgb( 0, 137, 123 ) );

        titleList = new ArrayList<Title>();
        // The adapter is built on titleList itself, so fetchTitles changes that list in place
        // instead of replacing it.
        adapter = new SwipeListAdapter( this, titleList );
        listView.setAdapter( adapter );
        swipeRefreshLayout.setOnRefreshListener( this );

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                Intent i = new Intent( TitlesActivity.this, EntrysActivity.class );
                // position is used directly as an index into titleList.
                i.putExtra( "baslik", titleList.get( position ).baslik );
                startActivity( i );
            }
        } );

        // showing refresh animation before making http call
        swipeRefreshLayout.post( new Runnable() {
            @Override
            public void run() {
                // Posting this to the layout defers the first load until the view is attached, so
                // the setRefreshing call inside fetchTitles takes effect.
                fetchTitles();
            }
        } );
    }

    /**
     * Builds the eight drawer rows. The first six must follow ekranlar order, the seventh offers
     * the theme opposite to mod, and the eighth depends on login state. For example, a logged-in
     * user in night mode sees gündüz modu and çıkış yap.
     */
    private void menuYukle() {
        List<LeftRowItem> items = new ArrayList<LeftRowItem>();
        items.add( new LeftRowItem( "başlık aç", R.drawable.menu_baslikac ) );
        items.add( new LeftRowItem( "altıncılar", R.drawable.menu_altinci ) );
        items.add( new LeftRowItem( "mesajlar", R.drawable.menu_mesaj ) );
        items.add( new LeftRowItem( "anten", R.drawable.menu_anten ) );
        items.add( new LeftRowItem( "olan biten", R.drawable.menu_olanbiten ) );
        items.add( new LeftRowItem( "ayarlar", R.drawable.menu_ayarlar ) );
        items.add( new LeftRowItem( mod.equals( "gece" ) ? "gündüz modu" : "gece modu", R.drawable.menu_tema ) );
        items.add( new LeftRowItem( session.isLoggedIn() ? "çıkış yap" : "giriş yap", R.drawable.menu_giris ) );
        leftMenu.setAdapter( new LeftMenuAdapter( this, R.layout.leftmenu_item, items ) );
    }

    /**
     * Requires login, since a stored theme is only read back for logged-in users in onCreate. It
     * saves the opposite of mod, then hands over to TemaDegisActivity and closes this screen.
     */
    private void temaDegis() {
        if ( !session.isLoggedIn() ) {
            Toast.makeText( getApplicationContext(), "giriş yapmalısın!", Toast.LENGTH_LONG ).show();
            return;
        }
        // With mod gece this stores gunduz, and the reverse; onCreate reads the stored value the
        // next time it runs.
        db.updateTema( mod.equals( "gece" ) ? "gunduz" : "gece" );
        startActivity( new Intent( getApplicationContext(), TemaDegisActivity.class ) );
        finish();
    }

    @Override
    public void onRefresh() {
        fetchTitles();
    }

    private void fetchTitles() {
        // Set here as well, so the first load from onCreate shows the spinner; after a swipe it is
        // already showing.
        swipeRefreshLayout.setRefreshing( true );

        // GET with a null body. The reply must be a JSON object that holds a basliklar array.
        JsonObjectRequest req = new JsonObjectRequest( Request.Method.GET, "https://api.example/api/?key=android&v=beta&ne=basliklar", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse( JSONObject response ) {
                        adapter.clearData();
                        try {
                            basliklariEkle( response.getJSONArray( "basliklar" ), titleList );
                        } catch ( JSONException e ) {
                            Log.e( TAG, "JSON Parsing error: " + e.getMessage() );
                        }
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing( false );
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                // Every failure, including a timeout after retries, leaves this screen for
                // NoInternetActivity without extras.
                swipeRefreshLayout.setRefreshing( false );
                startActivity( new Intent( getApplicationContext(), NoInternetActivity.class ) );
                // Closing this screen
                finish();
            }
        } );

        req.setRetryPolicy( new DefaultRetryPolicy( 5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
        AppController.getInstance().addToRequestQueue( req );
    }

    /** Adds the API's basliklar rows as Title items; AltinciActivity lists its titles the same way. */
    static void basliklariEkle( JSONArray basliklar, List<Title> titleList ) throws JSONException {
        // Fields read with getInt or getString are required, and a missing one throws and stops
        // the loop. baslik_foto falls back to an empty string, and both kategori fields become
        // null when they are absent or JSON null.
        for ( int i = 0; i < basliklar.length(); i++ ) {
            JSONObject b = basliklar.getJSONObject( i );
            titleList.add( new Title( b.getInt( "baslik_id" ), b.getInt( "suku" ), b.getInt( "cugu" ),
                    b.getInt( "entry_sayisi" ), b.getString( "baslik" ), b.getString( "baslik_desc" ),
                    b.optString( "baslik_foto", "" ), b.getString( "baslik_tarih" ),
                    b.isNull( "baslik_kategori_foto" ) ? null : b.getString( "baslik_kategori_foto" ),
                    b.isNull( "kategori" ) ? null : b.getString( "kategori" ) ) );
        }
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState ) {
        super.onPostCreate( savedInstanceState );
        // Syncs the drawer indicator with the drawer's restored open or closed state once the view
        // is set up.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The toggle handles the navigation-icon tap that opens or closes the drawer; every other
        // item goes to the default handling.
        return drawerToggle.onOptionsItemSelected( item ) || super.onOptionsItemSelected( item );
    }
}
