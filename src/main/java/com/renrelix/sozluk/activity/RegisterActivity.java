/*
 * Shows a four-field sign-up form and, on tap, posts the values to the API through the app's
 * shared Volley queue. A progress dialog is stored in pDialog when the request is sent, and each
 * listener dismisses it before doing anything else. If the JSON reply has error false, the
 * returned uye_id goes to SmsVerificationActivity and this screen closes. If error is true, the
 * server's error_msg is shown. A network failure opens NoInternetActivity with goster set to
 * registergoster and closes this screen.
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
import com.renrelix.sozluk.app.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends ActionBarActivity {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Kept as a field because the anonymous listeners below run later and must dismiss the dialog
     * that the latest tap created.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated from the
        // layout.
        setTheme(R.style.AppTheme4);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("kayıt ol");
        setSupportActionBar(toolbar);

        final EditText kuladi_tv = (EditText) findViewById(R.id.kuladi);
        final EditText email_tv = (EditText) findViewById(R.id.email);
        final EditText sifre_tv = (EditText) findViewById(R.id.sifre);
        final EditText telefon_tv = (EditText) findViewById(R.id.telefon);

        final Button kayit = (Button) findViewById(R.id.kayit);
        kayit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String kuladi = kuladi_tv.getText().toString().trim();
                final String email = email_tv.getText().toString().trim();
                // The password is taken exactly as typed, without trim, so surrounding spaces stay
                // part of it; the other three fields are trimmed.
                final String sifre = sifre_tv.getText().toString();
                final String telefon = telefon_tv.getText().toString().trim();
                // Stops before any request is made. A password made only of spaces still passes
                // this check, because it is not trimmed.
                if (kuladi.isEmpty() || email.isEmpty() || sifre.isEmpty() || telefon.isEmpty()) {
                    Toast.makeText(v.getContext(), "boş alanları doldur.", Toast.LENGTH_LONG).show();
                    return;
                }
                pDialog = ProgressDialog.show(v.getContext(), null, "kayıt yapılıyor...", true);
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        "https://api.example/api/?key=android&v=beta&ne=register", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            Log.d(TAG, jObj.toString());
                            // getBoolean throws JSONException when the key is missing or is not a
                            // boolean. The catch below then shows the parse message instead of
                            // moving on.
                            if (!jObj.getBoolean("error")) {
                                Intent i = new Intent(RegisterActivity.this, SmsVerificationActivity.class);
                                i.putExtra("uye_id", jObj.getString("uye_id"));
                                startActivity(i);
                                // Finishing removes the form from the back stack, so Back from the
                                // verification screen does not return here.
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
                        pDialog.dismiss();
                        // Any VolleyError comes here, including a timeout after the retries run
                        // out; the goster extra is passed on for NoInternetActivity to read.
                        Intent i = new Intent(getApplicationContext(), NoInternetActivity.class);
                        i.putExtra("goster", "registergoster");
                        startActivity(i);
                        finish();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("kuladi", kuladi);
                        params.put("email", email);
                        params.put("sifre", sifre);
                        params.put("telefon", telefon);
                        return params;
                    }
                };
                // Sets a 5000 ms initial timeout with Volley's default retry count and backoff
                // multiplier, so a slow reply is retried before onErrorResponse runs.
                strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(strReq);
            }
        });
    }
}
