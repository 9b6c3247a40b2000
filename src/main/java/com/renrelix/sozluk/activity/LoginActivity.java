/*
 * Exchanges a user name and password for a stored session. The login button checks that both
 * fields are filled, shows a blocking dialog and POSTs them to AppConfig.URL_LOGIN. When the reply
 * has "error" set to false, the user is written to the local table through db.addUser, the session
 * flag is set, and TitlesActivity opens while this screen finishes. The stored "tema" is what the
 * other screens read to choose the night style. Server errors, unparsable replies and network
 * failures only dismiss the dialog and show a toast. The register button opens RegisterActivity
 * without closing this screen.
 */
package com.renrelix.sozluk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.app.AppConfig;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private SQLiteHandler db;
    private SessionManager session;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fixed theme is used because no user is loaded yet, so there is no stored "tema" to
        // check.
        setTheme(R.style.AppTheme4);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("giriş yap");
        setSupportActionBar(toolbar);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        final EditText kuladi_tv = (EditText) findViewById(R.id.kuladi);
        final EditText sifre_tv = (EditText) findViewById(R.id.sifre);

        final Button giris = (Button) findViewById(R.id.giris);
        giris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is trimmed. "  ali " is sent as "ali", but the password is sent
                // exactly as typed.
                final String kuladi = kuladi_tv.getText().toString().trim();
                final String sifre = sifre_tv.getText().toString();
                // Blank input stops here with a toast, and no request or dialog starts. A name
                // made only of spaces counts as empty after the trim.
                if (kuladi.isEmpty() || sifre.isEmpty()) {
                    Toast.makeText(v.getContext(), "boş alanları doldur.", Toast.LENGTH_LONG).show();
                    return;
                }
                pDialog = ProgressDialog.show(v.getContext(), null, "giriş yapılıyor...", true);
                StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_LOGIN, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so the dialog closes on every path through the reply.
                        pDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            Log.d(TAG, jObj.toString());
                            if (!jObj.getBoolean("error")) {
                                // The user row and the session flag are written before leaving, so
                                // the next screen finds a logged-in user with uye_id, kuladi,
                                // token and tema. If any of the four keys is missing, getString
                                // throws before either is written.
                                db.addUser(jObj.getString("uye_id"), jObj.getString("kuladi"), jObj.getString("token"), jObj.getString("tema"));
                                session.setLogin(true);
                                Intent i = new Intent(LoginActivity.this, TitlesActivity.class);
                                // CLEAR_TOP removes activities above an existing TitlesActivity in
                                // the task, and finish removes this screen, so back does not
                                // return to the login form.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached once Volley gives up. The fields keep their contents for another
                        // attempt.
                        pDialog.dismiss();
                        Log.e(TAG, "Login Error: " + error.getMessage());
                        Toast.makeText(getApplicationContext(), "tekrar dene.", Toast.LENGTH_LONG).show();
                    }
                }) {

                    // Volley calls this while building the POST body. The values are the ones
                    // captured when the button was pressed.
                    @Override
                    protected Map<String, String> getParams() {
                        // Posting params to login url
                        Map<String, String> params = new HashMap<>();
                        params.put("kuladi", kuladi);
                        params.put("sifre", sifre);
                        return params;
                    }
                };
                strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(strReq);
            }
        });

        final Button kayit_ol = (Button) findViewById(R.id.kayit_ol);
        kayit_ol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen stays on the back stack under the register screen.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }
}
