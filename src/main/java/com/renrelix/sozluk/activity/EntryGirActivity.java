/*
 * Posts an entry under the baslik and altinci received as intent extras, using the token from the
 * locally stored user. EntryEditActivity.etiketButonlari decorates the text field. The add button
 * shows a blocking progress dialog and POSTs baslik, altinci, text and token as form parameters. A
 * reply without an error opens the new entry in EntryWithCommentsActivity and closes this screen.
 * A server error message, an unparsable reply or a network failure only dismiss the dialog and
 * show a toast, and the text stays in place for another try.
 */
package com.renrelix.sozluk.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryGirActivity extends ActionBarActivity {
    private static final String TAG = EntryGirActivity.class.getSimpleName();
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Each press of the add button creates a new dialog here, and both callbacks dismiss whichever
     * one is current.
     */
    ProgressDialog pDialog;
    private String baslik;
    private String altinci;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        // Read before any login check, so it holds whatever the local user table returns. It is
        // used only as a parameter of the post.
        final String token = user.get("token");

        // The default style is set first, then the night style for a logged-in user whose "tema"
        // is "gece". Both calls must come before super.onCreate so the layout inflates with the
        // chosen theme.
        setTheme(R.style.AppTheme4);
        if (session.isLoggedIn() && "gece".equals(user.get("tema"))) {
            setTheme(R.style.AppTheme13);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entryedit);
        final Intent intent = getIntent();
        baslik = intent.getStringExtra("baslik");
        altinci = intent.getStringExtra("altinci");

        final Button iptal = (Button) findViewById(R.id.iptal);

        iptal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves like the back button and leaves without sending.
                EntryGirActivity.this.onBackPressed();
            }
        });

        final TextView tw = (TextView) findViewById(R.id.entrymetin);
        // The hint includes the title: a baslik of "kedi" shows "kedi başlığının ilk entrysini
        // yaz...".
        tw.setHint(baslik + " başlığının ilk entrysini yaz...");

        // Passes this activity and the text field to the shared button setup in EntryEditActivity.
        EntryEditActivity.etiketButonlari(this, tw);

        final Button entryekle = (Button) findViewById(R.id.entryekle);

        entryekle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog = ProgressDialog.show(v.getContext(), null, "entry ekleniyor...", true);
                // The text is captured once, untrimmed, when the button is pressed. getParams
                // sends this copy even if the field changes while the request is in flight.
                final String entry =tw.getText().toString();
                // Request a string response from the provided URL.
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        "https://api.example/api/?key=android&v=beta&ne=entry_ekle", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed first so it closes on every path, including a
                        // JSON parse failure.
                        pDialog.dismiss();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            Log.d(TAG, jObj.toString());
                            boolean error = jObj.getBoolean("error");

                            // Check for error node in json
                            if (!error) {
                                // Open the added entry
                                Intent i = new Intent(EntryGirActivity.this, EntryWithCommentsActivity.class);
                                // The server's entry_id is what EntryWithCommentsActivity uses to
                                // load the entry. Finishing afterwards means back skips this form.
                                String entry_id = jObj.getString("entry_id");
                                i.putExtra("entry_id", entry_id);
                                startActivity(i);
                                finish();
                            } else {
                                //entry Error
                                String message = jObj.getString("error_msg");
                                // The server's error_msg is shown as is, and the form stays open
                                // with its text.
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Reached once Volley has given up. The form keeps its text so the
                                // user can press add again.
                                pDialog.dismiss();
                                Log.e(TAG, "Entry Error: " + error.getMessage());
                                Toast.makeText(getApplicationContext(),
                                        "tekrar dene.", Toast.LENGTH_LONG).show();
                            }
                        }) {

                    // Volley calls this while building the POST body and sends the map as
                    // form-encoded fields.
                    @Override
                    protected Map<String, String> getParams() {
                        // Posting params to entry_ekle url
                        Map<String, String> params = new HashMap<>();
                        params.put("baslik", baslik);
                        params.put("altinci", altinci);
                        params.put("entry", entry);
                        params.put("token", token);
                        return params;
                    }

                };
                // Five-second initial timeout with Volley's default retry count and backoff
                // multiplier.
                strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq);
            }
        });
    }
}
