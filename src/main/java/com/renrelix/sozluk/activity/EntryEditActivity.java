/*
 * Lets the user edit an existing entry. onCreate loads the entry's current text into the
 * entrymetin field with a GET keyed on the entry_id extra, then wires the cancel and markup
 * buttons. The save button posts entry_id, the field's text and the stored token. A success reply
 * opens EntryWithCommentsActivity for the returned id and closes this screen, while an error reply
 * shows its error_msg. The request callbacks share entry_id and the token read in onCreate, and
 * the save button shows pDialog, which whichever callback answers then dismisses.
 */
package com.renrelix.sozluk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryEditActivity extends ActionBarActivity {
    /**
     * Tag for this screen's log lines.
     */
    private static final String TAG = EntryEditActivity.class.getSimpleName();
    private SQLiteHandler db;
    private SessionManager session;
    ProgressDialog pDialog;
    /**
     * Names the entry being edited, both in the load URL and in the update parameters.
     */
    private String entry_id;
    /**
     * The theme is set before super.onCreate so the window is built with it. The load request runs
     * asynchronously while the rest of this method wires the buttons.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme4);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entryedit);
        final Intent intent = getIntent();
        entry_id = intent.getStringExtra("entry_id");

        final EditText entrymetin = (EditText) findViewById(R.id.entrymetin);


        // The reply's "metin" string replaces the whole field. Because entrymetin and tw are the
        // same view, anything typed before this reply arrives is overwritten.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, "https://api.example/api/?key=android&v=beta&ne=entry_detay_salt&entry_id="+ entry_id,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                        try {
                            Log.d(TAG, response.toString());
                            // A reply without "metin" throws JSONException, which shows the retry
                            // toast and leaves the field unchanged.
                            String metin = response.getString("metin");
                            entrymetin.setText(metin);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"bi daha dene.", Toast.LENGTH_LONG).show();
                        }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows a toast, so the field stays as it was.
                Toast.makeText(getApplicationContext(),"bi daha dene.", Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonReq);

        final Button iptal = (Button) findViewById(R.id.iptal);

        iptal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel acts like the back key, so no update is sent.
                EntryEditActivity.this.onBackPressed();
            }
        });

        // The same view as entrymetin, looked up again; the markup buttons and the save handler
        // read it through this reference.
        final TextView tw = (TextView) findViewById(R.id.entrymetin);
        tw.setHint("entry edit metni yaz...");

        etiketButonlari(this, tw);

        final Button entryekle = (Button) findViewById(R.id.entryekle);
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The token is read once, when the screen is created, and is captured by getParams below.
        HashMap<String, String> user = db.getUserDetails();
        final String token = user.get("token");


        entryekle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indeterminate dialog with no title, kept in a field so that either callback can
                // dismiss it.
                pDialog = ProgressDialog.show(v.getContext(), null, "entry editleniyor...", true);
                // The text is captured at click time, and getParams posts this copy rather than
                // what the field shows later.
                final String entry =tw.getText().toString();
                // Request a string response from the provided URL.
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        "https://api.example/api/?key=android&v=beta&ne=entry_guncelle", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            Log.d(TAG, jObj.toString());
                            // getBoolean throws if "error" is absent, so such a reply ends in the
                            // JSON error toast instead of either branch.
                            boolean error = jObj.getBoolean("error");

                            // Check for error node in json
                            if (!error) {
                                Intent i = new Intent(EntryEditActivity.this, EntryWithCommentsActivity.class);
                                // This local shadows the field, so the id opened next comes from
                                // the server reply, not from the intent.
                                String entry_id = jObj.getString("entry_id");
                                i.putExtra("entry_id", entry_id);
                                startActivity(i);
                                // finish removes the editor from the back stack, so going back
                                // from the entry screen does not return here.
                                finish();
                            } else {
                                //entry Error
                                String message = jObj.getString("error_msg");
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
                                pDialog.dismiss();
                                Log.e(TAG, "Login Error: " + error.getMessage());
                                Toast.makeText(getApplicationContext(),
                                        error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }) {

                    @Override
                    protected Map<String, String> getParams() {
                        // Posting params to update url
                        Map<String, String> params = new HashMap<>();
                        // Volley calls getParams when it encodes the POST body as form fields.
                        params.put("entry_id", entry_id);
                        params.put("entry", entry);
                        params.put("token", token);
                        return params;
                    }

                };
                // Each attempt times out after 5000 ms; the retry count and backoff multiplier are
                // Volley's defaults.
                strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq);
            }
        });
    }

    /**
     * Wires the (bkz), backtick, ~ and spoiler buttons of activity_entryedit: each wraps the
     * selected text of tw. EntryGirActivity uses them too.
     */
    static void etiketButonlari(Activity activity, final TextView tw) {
        final Button bkzekle = (Button) activity.findViewById(R.id.bkzekle);
        bkzekle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The selection covers the characters from start up to, but not including, end.
                // With nothing selected the two are equal and the button does nothing. Example: in
                // "abc" with "b" selected (1 to 2), the text becomes "a(bkz: b)c".
                int startSelection=tw.getSelectionStart();
                int endSelection=tw.getSelectionEnd();
                if (startSelection != endSelection) {
                    String entry =tw.getText().toString();
                    String selectedText = tw.getText().toString().substring(startSelection, endSelection);
                    String newString = entry.substring(0, startSelection) + "(bkz: " +selectedText+ ")" + entry.substring(endSelection);
                    tw.setText(newString);}
            }
        });
        final Button bkz2ekle = (Button) activity.findViewById(R.id.bkz2ekle);
        bkz2ekle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int startSelection=tw.getSelectionStart();
                int endSelection=tw.getSelectionEnd();
                if (startSelection != endSelection) {
                    String entry =tw.getText().toString();
                    String selectedText = tw.getText().toString().substring(startSelection, endSelection);
                    // The same splice with backticks: in "abc" with "b" selected, the text becomes
                    // "a`b`c".
                    String newString = entry.substring(0, startSelection) + "`" + selectedText+ "`" + entry.substring(endSelection);
                    tw.setText(newString);}
            }
        });
        final Button gizlibkzekle = (Button) activity.findViewById(R.id.gizlibkzekle);
        gizlibkzekle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int startSelection=tw.getSelectionStart();
                int endSelection=tw.getSelectionEnd();
                if (startSelection != endSelection) {
                    String entry =tw.getText().toString();
                    String selectedText = tw.getText().toString().substring(startSelection, endSelection);
                    // The same splice with tildes: in "abc" with "b" selected, the text becomes
                    // "a~b~c".
                    String newString = entry.substring(0, startSelection) + "~"+selectedText+"~" + entry.substring(endSelection);
                    tw.setText(newString);}
            }
        });
        final Button spoilerekle = (Button) activity.findViewById(R.id.spoilerekle);
        spoilerekle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int startSelection=tw.getSelectionStart();
                int endSelection=tw.getSelectionEnd();
                if (startSelection != endSelection) {
                    String entry =tw.getText().toString();
                    String selectedText = tw.getText().toString().substring(startSelection, endSelection);
                    // Puts the selection between two "--`spoiler`--" marker lines. Each marker is
                    // preceded and followed by a newline, a space and a newline, so the block
                    // stands apart from the text around it.
                    String newString = entry.substring(0, startSelection) + "\n \n--`spoiler`--\n \n" + selectedText+ "\n \n--`spoiler`--\n \n" + entry.substring(endSelection);
                    tw.setText(newString);}
            }
        });
    }
}
