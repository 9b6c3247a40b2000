/*
 * Polls the server for the logged-in user's count of new notifications, then sets the launcher
 * badge and posts a single system notification. On API 21 and above, onCreate starts a Timer whose
 * task calls bildirimGonder at once and then periodically. Each call reads the session and stored
 * token and sends a Volley POST through the app's shared request queue; the response listener does
 * the badge and notification work. The service can only be started, not bound, and onDestroy
 * cancels the timer, so a stop/start pair from the connectivity receiver yields a fresh schedule.
 */
package com.renrelix.sozluk.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.activity.BildirimActivity;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

    /**
     * A Timer runs its tasks on its own background thread, so bildirimGonder executes off the main
     * thread.
     */
    Timer timer;
    Notification notification;
    Context context;

    private String token = "";
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Holds the text of the most recently posted notification; each new notification overwrites
     * it.
     */
    String cevap;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        // The application context is stored for the timer task and the response listener, which
        // build helpers, badges and intents from it.
        context = this.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 21) {
            // bildirimleri 500 saniyede bir kontrol et
            timer = new Timer();
            // A delay of 0 makes the first check run right after creation; the period is in
            // milliseconds.
            timer.schedule(new TimerTask() {
                public void run() {

                    bildirimGonder();

                }
            }, 0, 1000*500);
        }
    }

    /**
     * Creates new SQLiteHandler and SessionManager instances on every call and does nothing unless
     * the session is logged in. The request is asynchronous, so this method returns before any
     * response is handled.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bildirimGonder(){

        // SqLite database handler
        db = new SQLiteHandler(context);

        // session manager
        session = new SessionManager(context);

        // Fetching user details from sqlite
        if(session.isLoggedIn()) {
            HashMap<String,String> user = db.getUserDetails();
            // The token comes from the stored user row and is appended to the request URL; a
            // missing key gives null, which is concatenated as the text "null".
            token = user.get("token");

            StringRequest strReq = new StringRequest(StringRequest.Method.POST,
                    "https://api.example/api/?key=android&v=beta&ne=bildirim&yap=notification&token="+token, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // The count stays "0" unless a three-key response supplies it, and "0" skips
                    // both the badge and the notification.
                    String yeni_sayisi="0";
                    Log.d("aa", response.toString());
                    try {
                        JSONObject jObj = new JSONObject(response);
                        try{
                            // The count is read only from an object with exactly three keys; a
                            // failure here is printed and the count stays "0".
                            if(jObj.length() == 3){
                                yeni_sayisi = jObj.getString("yeni_sayisi");
                            }else{
                                Log.d("aa", "bildiri yok");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        // The count must parse as a decimal integer string. For example, "3" sets
                        // the badge to 3 and takes the multi-notification branch below.
                        if (Integer.parseInt(yeni_sayisi) > 0) {
                            ShortcutBadger.applyCount(context, Integer.parseInt(yeni_sayisi));
                            // Exactly one new item shows its own text; more than one shows only
                            // the count.
                            if (Integer.parseInt(yeni_sayisi) == 1) {
                                // Takes 'metin' from the first element of 'bildirimler'. A missing
                                // array or field throws JSONException, which the outer handler
                                // catches after the badge has already been set.
                                JSONArray bildirimler = jObj.getJSONArray("bildirimler");
                                JSONObject bildirimitem = bildirimler.getJSONObject(0);
                                String metin = bildirimitem.getString("metin");
                                cevap = stripHtml(metin);
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(NotificationService.this);
                                boolean ses = sharedPref.getBoolean("ses", false);
                                boolean titresim = sharedPref.getBoolean("titresim", false);
                                int icon = R.drawable.notification;
                                long when = System.currentTimeMillis();
                                String baslik = "Örnek Uygulama";
                                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                Intent notificationIntent = new Intent(context, BildirimActivity.class);
                                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                                Notification notification = new Notification(icon, "Yeni Bildirim", when);
                                notification = new Notification.Builder(context)
                                        .setContentTitle(baslik)
                                        .setContentText(cevap)
                                        .setSmallIcon(icon)
                                        .setContentIntent(contentIntent).build();
                                // With auto-cancel, tapping the notification removes it while the
                                // pending intent opens BildirimActivity.
                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                // Sound is added when 'ses' is false or unset, and vibration
                                // likewise for 'titresim'; setting either preference to true
                                // leaves that default off.
                                if (ses == false) {
                                    notification.defaults |= Notification.DEFAULT_SOUND;
                                }
                                if (titresim == false) {
                                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                                }
                                int id = 0;
                                // The fixed id 0 makes each new notification replace the previous
                                // one rather than stack.
                                mNotificationManager.notify(id, notification);
                            } else {
                                // For example, a count of 4 gives the text "4 yeni bildirim".
                                cevap = yeni_sayisi + " yeni bildirim";
                                int icon = R.drawable.notification;
                                long when = System.currentTimeMillis();
                                String baslik = "Örnek Uygulama";
                                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                Intent notificationIntent = new Intent(context, BildirimActivity.class);
                                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                                Notification notification = new Notification(icon, "Yeni Bildirim", when);
                                notification = new Notification.Builder(context)
                                        .setContentTitle(baslik)
                                        .setContentText(cevap)
                                        .setSmallIcon(icon)
                                        .setContentIntent(contentIntent).build();
                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(NotificationService.this);
                                // The same preference rule as the single-item branch: a false or
                                // unset value turns the default on.
                                if (!sharedPref.getBoolean("ses", false)) {
                                    notification.defaults |= Notification.DEFAULT_SOUND;
                                }
                                if (!sharedPref.getBoolean("titresim", false)) {
                                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                                }
                                int id = 0;
                                mNotificationManager.notify(id, notification);
                            }
                        }
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Each attempt has a 5000 ms timeout, with Volley's default retry count and backoff
            // multiplier.
            strReq.setRetryPolicy(
                    new DefaultRetryPolicy(
                            5 * 1000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                    )
            );

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }







    }

    public String stripHtml(String html) {
        // Html.fromHtml parses the markup, and toString keeps only the text; for example,
        // "<b>x</b>" becomes "x".
        return Html.fromHtml(html).toString();
    }

    @Override
    public void onDestroy() {
        // zamanlayıcı yalnızca API 21 ve üstünde oluşturulur
        if (timer != null) {
            // Cancelling discards the scheduled runs, so no further polls start after the service
            // stops.
            timer.cancel();
        }
    }

    }
