/*
 * Shows the entries of one title, fetched as JSON from a remote list endpoint, and lets a
 * logged-in user post a new entry with an optional photo. onCreate builds the request URL from the
 * intent's title, the stored token and a preference flag, then sends the first Volley request. It
 * also wires the tabs, the prev/next buttons and the page spinner to entrygoster, which rebuilds
 * entrylink from entrylink_unique and the page counter say and queues a new request. Every
 * successful response goes through parseJsonFeed, which clears and refills the feedItems list the
 * adapter renders. A gallery pick or camera capture sets filePath and ImageControl, which
 * UploadFileToServer later reads to decide whether its multipart POST carries an image part.
 */
package com.renrelix.sozluk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.data.FeedItem;
import com.renrelix.sozluk.deneme.EntrysGosterActivity;
import com.renrelix.sozluk.helper.FeedListAdapter;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;
import com.renrelix.sozluk.util.AndroidMultiPartEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all list, paging and compose state for the screen. The URL fields are rewritten by every
 * navigation call, so their current values decide what the next request fetches.
 */
public class EntrysActivity extends ActionBarActivity {
    private static final String TAG = EntrysActivity.class.getSimpleName();
    /**
     * Request URL of the current view. onCreate appends token, title and mode parameters to this
     * base, and entrygoster replaces it on every navigation.
     */
    private String entrylink = "https://incisozluk.com.tr/api/?key=android&v=beta&ne=entry_listele";
    private ListView listView;
    private FeedListAdapter listAdapter;
    private List<FeedItem> feedItems;
    private ProgressDialog pDialog;
    private String baslik;
    private String baslik_id;
    private Toolbar toolbar;
    private String baslik_image;
    private JSONArray baslikArray;
    private ImageView imgv;
    /**
     * Page counter for the prev/next buttons. It starts at 1; entrygoster puts its current value
     * into the URL and then decrements or increments it, and the spinner overwrites it with the
     * chosen page number. No lower or upper bound is enforced on it in this class.
     */
    private int say = 1;
    /**
     * Read once in onCreate from the default SharedPreferences, defaulting to false. When true,
     * every URL built here gets img=goster appended.
     */
    private Boolean entryfotogoster;
    /**
     * Base URL of the current ordering, which prev/next requests extend. The tab branches reset
     * it, and the numeric page branch extends it and stores the result back.
     */
    private String entrylink_unique;
    private TabLayout tabLayout;
    private String baslik_link;

    /**
     * True only while a picked or captured photo is pending. onActivityResult and
     * launchUploadActivity set it, the gallery branch clears it again when no file path resolves,
     * and uploadFile reads it to decide on the image part.
     */
    private Boolean ImageControl = false;


    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Filled from the stored user details only when the reply button is pressed, and sent by
     * UploadFileToServer as the token part. The local variable of the same name in onCreate does
     * not set this field.
     */
    String token;


    //FOTOĞRAF İÇİN Kİ TANIMLAR
    private final int SELECT_FILE = 1;
    /**
     * Request codes for startActivityForResult: this one marks the camera and SELECT_FILE (1)
     * marks the gallery, and onActivityResult branches on them.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Target file handed to the camera app. It is written to and read from the saved instance
     * state, so it survives the activity being recreated while the camera is open.
     */
    private Uri fileUri;
    /**
     * Multipart body length measured in uploadFile and used as the divisor in the progress
     * callback. It stays 0 until the first upload measures it.
     */
    long totalSize = 0;
    String filePath;
    String eklenecek_entry;
    /**
     * Theme mode: "gunduz" by default, and "gece" only when a logged-in user's stored theme is
     * "gece". Later it selects the night icon for the reply button.
     */
    private String mod = "gunduz";
    //FOTOĞRAF İÇİN Kİ TANIMLAR/


    private int sayfa_sayisi;


    /**
     * Runs in a fixed order. The theme comes first because setTheme must run before super.onCreate
     * and setContentView to take effect. Then come the title check, URL building, toolbar and
     * tabs, the reply area, list and adapter, the first request, and finally the listeners.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {

        //THEME AYARI AÇILIŞTA ÇALIŞACAK!. İLK BU SATIRLARI AKTİF EDECEĞİZ
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // Only a logged-in user's token is appended to entrylink. Guests therefore request the
        // list without a token and always keep the day theme.
        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            String tema = user.get("tema");
            String token = user.get("token");
            entrylink = entrylink + "&token=" + token;
            if (tema.equals("gece")) {
                setTheme(R.style.AppTheme13);
                mod = "gece";
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrys);


        //BAŞLIK GELDİ Mİ İLK BUNA BAKIYORSUN
        baslik = getIntent().getStringExtra("baslik");
        // A missing or empty title leaves nothing to load, so the no-internet screen opens and
        // this activity finishes. The return stops the remaining setup from running.
        if (baslik == null || baslik.isEmpty()) {
            Intent ni = new Intent(getApplicationContext(), NoInternetActivity.class);
            startActivity(ni);
            finish();
            return;
        } else {
            // Dashes become spaces for display, then each run of spaces becomes one dash for the
            // URL form. For example, "ilk-deneme  yazi" displays as "ilk deneme  yazi" and links
            // as "ilk-deneme-yazi".
            baslik = baslik.replace("-", " ");
            baslik_link = baslik.replaceAll("( )+", "-");
        }
        try {
            // Percent-encodes the dashed title as UTF-8, so a letter such as ş becomes %C5%9F.
            // Java guarantees UTF-8 support, so this catch is not reached.
            baslik_link = URLEncoder.encode(baslik_link, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        entryfotogoster = prefs.getBoolean("entryfotogoster", false);

        // Both branches request islem=eski with and_bkz=1, the same ordering the "baştan sona" tab
        // asks for. entrylink_unique keeps this URL as the base that paging extends.
        if (entryfotogoster) {
            entrylink = entrylink + "&baslik=" + baslik_link + "&islem=eski&img=goster&and_bkz=1";
            entrylink_unique = entrylink + "&img=goster";
        } else {
            entrylink = entrylink + "&baslik=" + baslik_link + "&islem=eski&and_bkz=1";
            entrylink_unique = entrylink;
        }

        // Tabs exist only when the layout has a toolbar. The tab listener is attached after the
        // tabs are added, so the automatic selection of the first tab does not trigger a second
        // request.
        toolbar = (Toolbar) findViewById(R.id.entry_toolbar);
        if (toolbar != null) {
            toolbar.setTitle(baslik);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Tab labels double as keys: onTabSelected passes the text to entrygoster, so renaming
            // a tab here needs the same change in its string comparisons.
            tabLayout.addTab(tabLayout.newTab().setText("baştan sona"));
            tabLayout.addTab(tabLayout.newTab().setText("sondan başa"));
            tabLayout.addTab(tabLayout.newTab().setText("popüler"));
            tabLayout.addTab(tabLayout.newTab().setText("başlık sahibi"));
            tabLayout.addTab(tabLayout.newTab().setText("en iyiler"));

            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setOnTabSelectedListener(onTabSelectedListener());
        }

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        final ImageView yanitla_buton = (ImageView) findViewById(R.id.yanitla_buton);

        // In night mode the reply icon is swapped. API 21 and later use the theme-aware
        // getDrawable overload, older versions the single-argument one.
        if (mod.equals("gece")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                yanitla_buton.setImageDrawable(getResources().getDrawable(R.drawable.ekstra4, getApplicationContext().getTheme()));
            } else {
                yanitla_buton.setImageDrawable(getResources().getDrawable(R.drawable.ekstra4));
            }
        }

        // Guests get the reply area hidden and logged-in users get it shown. The formatting
        // buttons and photo picker further down are wired only in the logged-in case.
        if (!session.isLoggedIn()) {
            View yanitla_view = findViewById(R.id.yanitla_view);
            LinearLayout yanitla_layout = (LinearLayout) findViewById(R.id.yanitla_layout);

            yanitla_view.setVisibility(View.GONE);
            yanitla_layout.setVisibility(View.GONE);

        } else {
            View yanitla_view = findViewById(R.id.yanitla_view);
            LinearLayout yanitla_layout = (LinearLayout) findViewById(R.id.yanitla_layout);
            yanitla_view.setVisibility(View.VISIBLE);
            yanitla_layout.setVisibility(View.VISIBLE);
        }


        // feedItems is the list the adapter renders. parseJsonFeed clears data through the adapter
        // and adds to this same list, so both must keep referring to one list object.
        listView = (ListView) findViewById(R.id.list);
        feedItems = new ArrayList<FeedItem>();
        listAdapter = new FeedListAdapter(this, feedItems);

        // First page request. Its callbacks run on the main thread, and pDialog is assigned below
        // before the request is queued, so it is set by the time either callback runs.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, entrylink, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //JSON Output For Debug
                Log.d(TAG, response.toString());
                if (response != null) {
                    try {
                        // A true error flag hands the title to BaslikAcActivity and finishes this
                        // screen. The spinner and list parsing below still run for the same
                        // response.
                        if (response.getBoolean("error")) {
                            Intent i = new Intent(getApplicationContext(), BaslikAcActivity.class);
                            i.putExtra("baslik", baslik);
                            startActivity(i);
                            pDialog.dismiss();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        //Sayfa Sayacı Bölümü
                        JSONArray sayfalama = response.getJSONObject("title_description").getJSONArray("sayfalar");
                        //Sayfa Sayacı Bölümü Dizisi
                        List<String> arr = new ArrayList<String>();
                        sayfa_sayisi = sayfalama.length();
                        //dizi Liste Dönüşümü Yapıyoruz
                        for (int i = 0; i < sayfalama.length(); i++) {
                            arr.add(sayfalama.get(i).toString());
                        }

                        //Gönderdiğiniz JsonArray bilgisinin doluluğunu control etmek için
                        Log.d(TAG, arr.toString());

                        //Sayfa Sayacı İçerisine Liste Basma... . ...
                        Spinner sp = (Spinner) findViewById(R.id.sayfa);
                        // Setting an adapter normally makes the spinner report its first item as
                        // selected. That call reaches entrygoster, whose page-1 check decides
                        // whether it refetches.
                        ArrayAdapter<String> adp = new ArrayAdapter<String>(EntrysActivity.this, android.R.layout.simple_spinner_dropdown_item, arr);
                        sp.setAdapter(adp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Shared with paging responses: this clears and rebuilds the visible list from
                    // entryler.
                    parseJsonFeed(response);

                }
                // Runs for every non-error response, including the error-flag case above, so the
                // dialog is closed however the response is handled.
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure of the first request opens the no-internet screen with the
                // "baslikgoster" flag and the title. Unlike the paging error handler, this one
                // does not finish the activity.
                pDialog.dismiss();
                Intent i = new Intent(getApplicationContext(), NoInternetActivity.class);
                i.putExtra("goster", "baslikgoster");
                i.putExtra("baslik", baslik);
                startActivity(i);
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        // The footer is added before setAdapter, which older ListView versions require for header
        // and footer views. parseJsonFeed hides the footer layout when the title has fewer than 20
        // entries.
        listView.addFooterView(inflater.inflate(R.layout.activity_entrys_footer, null), getParent(), false);

        listView.setAdapter(listAdapter);

        // Indeterminate dialog shown until the first response or error. The same instance is shown
        // again, with a new message, by UploadFileToServer.
        pDialog = ProgressDialog.show(EntrysActivity.this, null, "içerik yükleniyor...", true);

        // Each attempt waits 5000 ms, with Volley's default retry count and backoff multiplier.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonReq);

        // Only a tap on the first row does anything: it opens the image screen with baslik_image.
        // That value stays null until parseJsonFeed has read a response.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position == 0) {
                    Intent i = new Intent(getApplicationContext(), ImageActivity.class);
                    i.putExtra("baslik", baslik_image);
                    startActivity(i);
                }


            }
        });

        // Prev and next pass the fixed keys "once" and "sonra", which entrygoster turns into page
        // requests relative to say.
        Button once = (Button) findViewById(R.id.once);
        Button sonra = (Button) findViewById(R.id.sonra);
        Spinner spinner = (Spinner) findViewById(R.id.sayfa);

        once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "once");
                entrygoster("once");
            }
        });
        sonra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "sonra");
                entrygoster("sonra");
            }
        });


        // The chosen label first goes to entrygoster, where the numeric branch extends
        // entrylink_unique. Only afterwards is it parsed into say, so the next prev/next press
        // starts from the chosen page.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parentView, View selectedItemView, int position, long id) {

                Log.d(TAG, parentView.getItemAtPosition(position).toString());
                entrygoster(parentView.getItemAtPosition(position).toString());
                say = Integer.parseInt(parentView.getItemAtPosition(position).toString());


            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // The token and the trimmed entry text are read at click time, right before the upload
        // task starts. Guests only get a toast, although the reply area is already hidden for
        // them.
        yanitla_buton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {

                if (session.isLoggedIn()) {
                    db = new SQLiteHandler(getApplicationContext());
                    HashMap<String, String> user = db.getUserDetails();
                    token = user.get("token");
                    EditText entry_yanit_inp = (EditText) findViewById(R.id.entry_yanit);
                    eklenecek_entry = entry_yanit_inp.getText().toString().trim();
                    // Executing Class
                    new UploadFileToServer().execute();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "giriş yapmalısın!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        });


        // Each formatting button wraps the reply box's current selection in markup and replaces
        // the whole text. Nothing happens when the selection is empty, that is, when start equals
        // end.
        if (session.isLoggedIn()) {
            final EditText tw = (EditText) findViewById(R.id.entry_yanit);

            Button bkzekle = (Button) findViewById(R.id.bkzekle);
            bkzekle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with text "abc def" and "def" selected (start 4, end 7), the result
                    // is "abc (bkz: def)".
                    int startSelection = tw.getSelectionStart();
                    int endSelection = tw.getSelectionEnd();
                    if (startSelection != endSelection) {
                        String entry = tw.getText().toString();
                        String selectedText = tw.getText().toString()
                                .substring(startSelection, endSelection);
                        String newString = entry.substring(0, startSelection) + "(bkz: " + selectedText + ")" + entry.substring(endSelection);
                        tw.setText(newString);
                    }
                }

            });

            Button bkz2ekle = (Button) findViewById(R.id.bkz2ekle);
            bkz2ekle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int startSelection = tw.getSelectionStart();
                    int endSelection = tw.getSelectionEnd();
                    if (startSelection != endSelection) {
                        String entry = tw.getText().toString();
                        String selectedText = tw.getText().toString()
                                .substring(startSelection, endSelection);
                        // Same wrapping with backticks: "abc def" with "def" selected becomes "abc
                        // `def`".
                        String newString = entry.substring(0, startSelection) + "`" + selectedText + "`" + entry.substring(endSelection);
                        tw.setText(newString);
                    }
                }

            });

            Button gizlibkzekle = (Button) findViewById(R.id.gizlibkzekle);
            gizlibkzekle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int startSelection = tw.getSelectionStart();
                    int endSelection = tw.getSelectionEnd();
                    if (startSelection != endSelection) {
                        String entry = tw.getText().toString();
                        String selectedText = tw.getText().toString()
                                .substring(startSelection, endSelection);
                        // Same wrapping with tildes: "abc def" with "def" selected becomes "abc
                        // ~def~".
                        String newString = entry.substring(0, startSelection) + "~" + selectedText + "~" + entry.substring(endSelection);
                        tw.setText(newString);
                    }
                }

            });

            Button spoilerekle = (Button) findViewById(R.id.spoilerekle);
            spoilerekle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int startSelection = tw.getSelectionStart();
                    int endSelection = tw.getSelectionEnd();
                    if (startSelection != endSelection) {
                        String entry = tw.getText().toString();
                        String selectedText = tw.getText().toString()
                                .substring(startSelection, endSelection);
                        // The selection is framed above and below by a "--`spoiler`--" line, each
                        // padded with blank lines, so the marker lines stand apart from the
                        // surrounding text.
                        String newString = entry.substring(0, startSelection) + "\n \n--`spoiler`--\n \n" + selectedText + "\n \n--`spoiler`--\n \n" + entry.substring(endSelection);
                        tw.setText(newString);
                    }
                }

            });


            // Exists only for logged-in users. It opens the camera/gallery chooser, whose result
            // arrives in onActivityResult.
            LinearLayout fotocek = (LinearLayout) findViewById(R.id.fotocek);

            fotocek.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    selectImage();

                }
            });

        }

    }


    /**
     * Dialog items are matched by their label text, so changing a label also needs its comparison
     * changed. The camera path checks for hardware first; the gallery path starts a chooser with
     * request code SELECT_FILE.
     */
    private void selectImage() {
        final CharSequence[] items = {"Fotoğraf çek", "Galeriden seç",
                "İptal"};

        AlertDialog.Builder builder = new AlertDialog.Builder(EntrysActivity.this);
        builder.setTitle("Fotoğraf ekle");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Fotoğraf çek")) {
                    boolean isDeviceSupportCamera = isDeviceSupportCamera();
                    if (!isDeviceSupportCamera) {
                        Toast.makeText(getApplicationContext(), "kamera yok ki..", Toast.LENGTH_LONG).show();
                    } else {
                        captureImage();
                    }

                } else if (items[item].equals("Galeriden seç")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Fotoğraf seç"),
                            SELECT_FILE);
                } else if (items[item].equals("İptal")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Checking device has camera hardware or not
     */
    private boolean isDeviceSupportCamera() {
        // FEATURE_CAMERA reports a camera facing away from the screen, so a device with only a
        // front camera takes the "no camera" branch.
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Capturing Camera Image will lauch camera app requrest image capture
     */
    private void captureImage() {
        // The camera writes the full image to fileUri through EXTRA_OUTPUT. onActivityResult
        // therefore reads the photo from fileUri, not from the result intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Here we store the file url as it will be null after returning from camera
     * app
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save file url in bundle as it will be null on screen orientation
        // changes
        outState.putParcelable("file_uri", fileUri);
    }


    /*
     * Here we restore the fileUri again
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * Receiving activity result method will be called after closing the camera or the gallery
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results depend on resultCode alone, while the gallery branch also needs a data
        // intent. Both success paths end with filePath set, ImageControl true and a preview
        // decoded at inSampleSize 8: one eighth of width and height, so a 4000x3000 photo previews
        // at 500x375.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // if the result is capturing Image
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                // launching upload activity
                launchUploadActivity(true);


            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        "foto iptal edildi.", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "hata oldu be hacım...", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == SELECT_FILE && resultCode == RESULT_OK && data != null) {
            // ImageControl is raised before the path lookup and lowered again if no path is found,
            // so a failed pick leaves no image part for the upload.
            ImageControl = true;
            Uri selectedImageUri = data.getData();
            filePath = getPath(selectedImageUri, EntrysActivity.this);
            if (filePath == null) {
                ImageControl = false;
                Toast.makeText(getApplicationContext(), "hata oldu be hacım...", Toast.LENGTH_SHORT).show();
                return;
            }
            BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
            btmapOptions.inSampleSize = 8;
            Bitmap bm = BitmapFactory.decodeFile(filePath, btmapOptions);
            ImageView fotodemo = (ImageView) findViewById(R.id.fotodemo);
            fotodemo.setImageBitmap(bm);
        }
    }

    /**
     * Resolves a content URI to a filesystem path through the DATA column and reads it from the
     * first row. It returns null when the query gives no cursor or the provider exposes no such
     * column. managedQuery leaves the cursor's lifetime to the activity.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity
                .managedQuery(uri, projection, null, null, null);
        if (cursor == null || cursor.getColumnIndex(MediaStore.MediaColumns.DATA) < 0) {
            return null;
        }
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    /**
     * Display image from a path to ImageView
     */
    private void launchUploadActivity(boolean isImage) {

        // Only with isImage true: it takes the camera's target file as filePath, marks
        // ImageControl and shows the same one-eighth-scale preview as the gallery path.
        if (isImage) {
            ImageControl = true;
            filePath = fileUri.getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            final Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

            ImageView fotodemo = (ImageView) findViewById(R.id.fotodemo);
            fotodemo.setImageBitmap(bitmap);


        }
    }

    /**
     * ------------ Helper Methods ----------------------
     */

    /**
     * Creating file uri to store image
     */
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * returning image
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "incisozluk");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Creates the subfolder of the public Pictures directory on first use. If that fails,
            // null is returned.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create " + "incisozluk"
                        + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // The name is "inci_" plus a yyyyMMdd_HHmmss timestamp plus ".jpg". Two captures within
        // the same second get the same name. Any type other than MEDIA_TYPE_IMAGE yields null.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "inci_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * These guards let show and dismiss be called in any state. The same pDialog was dismissed
     * after the first load and is shown again for each upload.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * One specific server message is replaced with a photo-server notice before display. Any other
     * text, including raw exception strings from uploadFile, is shown as is. The dialog cannot be
     * cancelled, and its only button opens EntrysGosterActivity with the title without finishing
     * this screen.
     */
    private void showAlert(String message) {

        String eklenemeyen_msg = "bir altsayfa seçmelisin! ";
        if (message.equals(eklenemeyen_msg)) {
            message = "Foto Server'ı yoğunluktan çöktü. Az sonra gel, düzeltcez.";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle("Hata oldu")
                .setCancelable(false)
                .setPositiveButton("tamam",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(EntrysActivity.this, EntrysGosterActivity.class);
                                i.putExtra("baslik", baslik);
                                startActivity(i);
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onBackPressed() {
        // Back, whether from the device key or the home arrow, plays the same slide-out animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left,
                R.anim.push_out_right);
    }


    /**
     * Dismisses d after time milliseconds. The Handler is created on the calling thread, so that
     * thread needs a Looper, such as the main thread.
     */
    public void timerDelayRemoveDialog(long time, final Dialog d) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                d.dismiss();
            }
        }, time);
    }

    /**
     * Maps a key to a new entrylink and queues a request whose result replaces the list. The five
     * tab labels each select an islem value and reset entrylink_unique. "once"/"sonra" build on
     * entrylink_unique with ekstra and the current say, then step say. A numeric string selects
     * that page, and anything else falls back to the first ordering.
     */
    private void entrygoster(String goruntule) {

        // "hayır" means the request goes ahead. Only the page-1 case sets "evet", and that is the
        // only way a call skips the request.
        String iptal = "hayır";
        if (goruntule.equals("baştan sona")) {
            entrylink = "https://incisozluk.com.tr/api/?key=android&v=beta&ne=entry_listele&baslik=" + baslik_link + "&islem=eski";
            if (entryfotogoster) {
                entrylink = entrylink + "&img=goster";
            }
            entrylink_unique = entrylink;

        } else if (goruntule.equals("sondan başa")) {
            entrylink = "https://incisozluk.com.tr/api/?key=android&v=beta&ne=entry_listele&baslik=" + baslik_link + "&islem=yeni";
            if (entryfotogoster) {
                entrylink = entrylink + "&img=goster";
            }
            entrylink_unique = entrylink;
        } else if (goruntule.equals("popüler")) {
            entrylink = "https://incisozluk.com.tr/api/?key=android&v=beta&ne=entry_listele&baslik=" + baslik_link + "&islem=populer";
            if (entryfotogoster) {
                entrylink = entrylink + "&img=goster";
            }
            entrylink_unique = entrylink;
        } else if (goruntule.equals("başlık sahibi")) {
            entrylink = "https://incisozluk.com.tr/api/?key=android&v=beta&ne=entry_listele&baslik=" + baslik_link + "&islem=sahibi";
            if (entryfotogoster) {
                entrylink = entrylink + "&img=goster";
            }
            entrylink_unique = entrylink;
        } else if (goruntule.equals("en iyiler")) {
            entrylink = "https://incisozluk.com.tr/api/?key=android&v=beta&ne=entry_listele&baslik=" + baslik_link + "&islem=eniyi";
            if (entryfotogoster) {
                entrylink = entrylink + "&img=goster";
            }
            entrylink_unique = entrylink;

        } else if (goruntule.equals("once")) {
            // The URL carries say before the step. For example, with say at 3, "once" requests
            // ekstra=once&sayfa=3 and leaves say at 2, while "sonra" requests ekstra=sonra&sayfa=3
            // and leaves say at 4.
            entrylink = entrylink_unique + "&ekstra=once" + "&sayfa=" + say;
            if (entryfotogoster) {
                entrylink = entrylink + "&img=goster";
            }
            say = say - 1;
        } else if (goruntule.equals("sonra")) {
            entrylink = entrylink_unique + "&ekstra=sonra" + "&sayfa=" + say;
            if (entryfotogoster) {
                entrylink = entrylink + "&img=goster";
            }
            say = say + 1;
        } else if (isInteger(goruntule)) {
            int page = Integer.parseInt(goruntule);
            // For page 1, the request is skipped while entrylink still equals entrylink_unique.
            // With photos off, that is the state right after onCreate, so the spinner's first-item
            // report does not refetch the page already shown.
            if (page == 1) {
                if (entrylink.equals(entrylink_unique)) {
                    iptal = "evet";
                } else {
                    entrylink = entrylink_unique + "&sayfa=" + goruntule;
                    if (entryfotogoster) {
                        entrylink = entrylink + "&img=goster";
                    }
                    entrylink_unique = entrylink;
                }
            } else {
                entrylink = entrylink_unique + "&sayfa=" + goruntule;
                if (entryfotogoster) {
                    entrylink = entrylink + "&img=goster";
                }
                entrylink_unique = entrylink;
            }
        } else {
            entrylink = "https://incisozluk.com.tr/api/?key=android&v=beta&ne=entry_listele&baslik=" + baslik_link + "&islem=eski";
            if (entryfotogoster) {
                entrylink = entrylink + "&img=goster";
            }
            entrylink_unique = entrylink;
        }
        if (iptal.equals("hayır")) {
            // Paging responses skip the error-flag and spinner handling of the first load and go
            // straight to parseJsonFeed. On failure, the no-internet screen opens and this
            // activity finishes.
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, entrylink, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    //JSON Output For Debug
                    Log.d(TAG, response.toString());
                    if (response != null) {
                        parseJsonFeed(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Intent i = new Intent(getApplicationContext(), NoInternetActivity.class);
                    i.putExtra("goster", "baslikgoster");
                    i.putExtra("baslik", baslik);
                    startActivity(i);
                    finish();
                }
            });

            jsonReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            AppController.getInstance().addToRequestQueue(jsonReq);

            // Scrolls back to the top as soon as the request is queued, before its response
            // arrives.
            listView.setSelectionAfterHeaderView();
        }

    }


    /**
     * Checks a decimal integer string by delegating with radix 10.
     */
    public static boolean isInteger(String s) {
        return isInteger(s, 10);
    }

    /**
     * Accepts an optional leading minus followed only by digits of the radix. For example, "" and
     * "-" give false, "12" and "-3" give true, and "1a" gives false in radix 10. Character.digit
     * also accepts other Unicode decimal digits, and the length is not checked.
     */
    public static boolean isInteger(String s, int radix) {
        if (s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            if (i == 0 && s.charAt(i) == '-') {
                if (s.length() == 1) return false;
                else continue;
            }
            if (Character.digit(s.charAt(i), radix) < 0) return false;
        }
        return true;
    }

    /**
     * Only a selection change triggers a load; reselecting the current tab does nothing.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                entrygoster(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }

    /**
     * Calls the adapter's clearData before reading anything, then takes the total count and image
     * from title_description and builds one FeedItem per element of entryler. A JSONException on
     * any field stops parsing at that point, and notifyDataSetChanged is then not called.
     */
    private void parseJsonFeed(JSONObject response) {
        listAdapter.clearData();
        try {

            JSONObject baslikArray = response.getJSONObject("title_description");
            String entrysayisi = baslikArray.getString("entrysayisi");
            baslik_image = baslikArray.getString("baslik_image");
            JSONArray feedArray = response.getJSONArray("entryler");
            // With fewer than 20 entries in total, the footer layout is hidden. Nothing in this
            // class makes it visible again, so it stays hidden for later loads on this screen.
            if (Integer.parseInt(entrysayisi) < 20) {
                LinearLayout footer_layout = (LinearLayout) findViewById(R.id.footer_layout);
                footer_layout.setVisibility(View.GONE);
            }
            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);
                FeedItem item = new FeedItem();
                item.setEntryId(feedObj.getInt("entry_id"));
                item.setUye_id(feedObj.getString("uye_id"));
                item.setEntrySirasi(feedObj.getString("entry_sirasi"));
                item.setEntry(feedObj.getString("entry"));
                item.setSuku(feedObj.getString("suku"));
                item.setCugu(feedObj.getString("cugu"));
                item.setKuladi(feedObj.getString("kuladi"));
                item.setUye_id(feedObj.getString("uye_id"));
                item.setUye_foto(feedObj.getString("uye_foto"));
                item.setTarih(feedObj.getString("tarih"));
                // Rows with entry_id 0 get a comment count of "0" without reading yorum_sayisi, so
                // such rows need not carry that field.
                if (feedObj.getInt("entry_id") == 0) {
                    item.setYorum_sayisi("0");
                } else {
                    item.setYorum_sayisi(feedObj.getString("yorum_sayisi"));
                }
                // ekle
                feedItems.add(item);
            }

            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_entrys, menu);
        return true;
    }

    /* Called whenever we call supportInvalidateOptionsMenu()*/
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();
        // The share text uses the display title with space runs turned into dashes, not the
        // percent-encoded baslik_link. The home arrow goes through onBackPressed so the same slide
        // animation plays.
        String basliklink = baslik.replaceAll("( )+", "-");


        if (id == R.id.action_share) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(android.content.Intent.EXTRA_TEXT, "http://incisozluk.com.tr/w/" + basliklink + "/");
            startActivity(Intent.createChooser(share, "Başlığı Paylaş"));
        } else if (id == android.R.id.home) {
            onBackPressed();
        } else {
            Log.d(TAG, id + "ss");
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Loads a bitmap from urls[0] on a background thread and sets it on the view given to the
     * constructor, on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Any failure in opening or decoding the stream leaves the result null, so the view
         * receives a null bitmap.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }


    /*ARKA PLANDA ENTRY VE FOTOĞRAF YUKLEMEK İÇİN*/

    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

        /**
         * Reuses pDialog with an upload message. onPostExecute calls hideDialog on every outcome
         * it handles.
         */
        @Override
        protected void onPreExecute() {
            pDialog.setMessage("entry ekleniyor...");
            showDialog();

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // upload progress is not shown
        }

        /**
         * Runs the whole HTTP exchange on the background thread and hands its text result to
         * onPostExecute.
         */
        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            // A new client and POST are created for each upload.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(
                    "https://incisozluk.com.tr/api/?key=android&v=beta&ne=entry_ekle");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Percent from bytes written over totalSize; for example, 250 of
                                // 1000 bytes gives 25. totalSize is measured before execute, so
                                // the divisor is the full body length during the transfer.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                // The image part is added only when ImageControl is set, and then filePath must
                // name a readable file.
                if (ImageControl) {
                    File sourceFile = new File(filePath);
                    // Adding file data to http body
                    entity.addPart("image", new FileBody(sourceFile));
                }

                // Text parts are sent as UTF-8 so Turkish letters arrive intact. baslik here is
                // the display form with spaces, not the dashed link form.
                Charset chars = Charset.forName("UTF-8");
                StringBody baslik_utf8 = new StringBody(baslik, chars);
                StringBody entry_utf8 = new StringBody(eklenecek_entry, chars);
                StringBody token_utf8 = new StringBody(token, chars);

                // Extra parameters passed to server
                entity.addPart("baslik",
                        baslik_utf8);
                entity.addPart("entry",
                        entry_utf8);
                entity.addPart("token",
                        token_utf8);

                // The length is read after every part is added and before execute, because the
                // progress callback divides by it.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // Non-200 statuses and I/O exceptions turn into plain text rather than JSON.
                // onPostExecute's JSONException path then passes that text to showAlert.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "Response from server: " + result);

            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(result);
                // On success, the new entry's id opens EntryWithCommentsActivity and this screen
                // finishes. On a server error, its error_msg goes to showAlert and the screen
                // stays open.
                if (!jsonObj.getBoolean("error")) {
                    hideDialog();
                    // Open the added entry
                    Intent i = new Intent(EntrysActivity.this, EntryWithCommentsActivity.class);
                    i.putExtra("entry_id", jsonObj.getString("entry_id"));
                    startActivity(i);
                    finish();
                } else {
                    hideDialog();
                    // Get the error message.
                    String errorMsg = jsonObj.getString("error_msg");
                    showAlert(errorMsg);
                }
            } catch (JSONException e) {
                // A result that is not a JSON object, such as a status or exception string, ends
                // up here and is shown as the alert message.
                e.printStackTrace();
                hideDialog();
                showAlert(result);
            }

            super.onPostExecute(result);
        }

    }

}
