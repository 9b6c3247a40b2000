/*
 * Takes the member id that registration passed in and posts it, together with the typed code, to
 * the API's SMS check through the shared Volley queue. As in registration, pDialog covers the
 * request and each listener dismisses it first. An error-false reply opens LoginActivity and
 * closes this screen, and an error-true reply shows error_msg. A network failure opens
 * NoInternetActivity with goster smsverificationgoster and also passes uye_id on.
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

public class SmsVerificationActivity extends ActionBarActivity {
    private static final String TAG = SmsVerificationActivity.class.getSimpleName();
    ProgressDialog pDialog;
    /**
     * Read once in onCreate and reused by getParams and by the error path; it is null if the
     * starting intent had no uye_id extra.
     */
    private String uye_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme4);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsverification);
        // Must be read before any tap, because the request body and the NoInternetActivity intent
        // both use this value.
        uye_id = getIntent().getStringExtra("uye_id");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("sms doğrulama");
        setSupportActionBar(toolbar);

        final EditText kod_tv = (EditText) findViewById(R.id.kod);

        final Button dogrula = (Button) findViewById(R.id.dogrula);
        dogrula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so spaces typed around it are not sent.
                final String kod = kod_tv.getText().toString().trim();
                // Only an empty code is rejected here; its length and format are left to the
                // server.
                if (kod.isEmpty()) {
                    Toast.makeText(v.getContext(), "boş alanları doldur.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Indeterminate progress dialog; it stays up until one of the two listeners below
                // dismisses it.
                pDialog = ProgressDialog.show(v.getContext(), null, "kod doğrulanıyor...", true);
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        "https://api.example/api/?key=android&v=beta&ne=sms_dogrula", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            Log.d(TAG, jObj.toString());
                            // A missing or non-boolean error key throws into the catch, so the
                            // screen stays open and shows the parse message.
                            if (!jObj.getBoolean("error")) {
                                // Finishing this screen means Back from login does not return to
                                // code entry.
                                startActivity(new Intent(SmsVerificationActivity.this, LoginActivity.class));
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
                        Intent i = new Intent(getApplicationContext(), NoInternetActivity.class);
                        i.putExtra("goster", "smsverificationgoster");
                        // uye_id is passed on together with goster, so the member id is still
                        // available after this activity finishes.
                        i.putExtra("uye_id", uye_id);
                        startActivity(i);
                        finish();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("uye_id", uye_id);
                        params.put("kod", kod);
                        return params;
                    }
                };
                // Same timeout and retry settings as registration: 5000 ms initial timeout, then
                // Volley's default retries and backoff.
                strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(strReq);
            }
        });
    }
}
