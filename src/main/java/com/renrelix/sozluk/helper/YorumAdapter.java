/*
 * Binds a list of YorumItem objects into list rows, choosing one of two row layouts by the item's
 * depth and wiring per-row click handlers. These handlers open other activities, share or copy an
 * entry link, toggle an options menu, and send delete or vote requests. getView writes the entry
 * id into the row's entry_id TextView first, and most listeners read it back from there when they
 * are created. The delete and vote handlers check login through SessionManager and read the token
 * from SQLiteHandler, then call entry_sil_do or oylama, which send GET requests through the
 * AppController Volley queue and report results with toasts. One ProgressDialog, created by the
 * first getView call, is shared by all rows and used by entry_sil_do, so getView must run before
 * any delete.
 */
package com.renrelix.sozluk.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.activity.EntryEditActivity;
import com.renrelix.sozluk.activity.EntryWithCommentsActivity;
import com.renrelix.sozluk.activity.EntrysActivity;
import com.renrelix.sozluk.activity.TitlesActivity;
import com.renrelix.sozluk.activity.ProfileActivity;
import com.renrelix.sozluk.app.AppController;
import com.renrelix.sozluk.data.YorumItem;
import com.renrelix.sozluk.deneme.LoaderActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YorumAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<YorumItem> yorumItems;
    /**
     * Log tag for the request methods; it holds TitlesActivity's simple name, so this adapter's
     * log lines appear under that tag.
     */
    private String TAG = TitlesActivity.class.getSimpleName();
    /**
     * Taken from the AppController singleton when the adapter is built; getView fetches it again
     * if it is null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Created from the first row's context on the first getView call and shared by every row
     * afterwards; entry_sil_do sets its message and shows and hides it.
     */
    private ProgressDialog pDialog;
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Overwritten on each getView with the stored user's name; the settings listener compares it
     * with the row's author to decide whether edit and delete are shown.
     */
    private String session_kuladi;
    /**
     * Keeps the given list itself rather than a copy, so clearData empties the caller's list too.
     */
    public YorumAdapter(Activity activity, List<YorumItem> yorumItems) {
        this.activity = activity;
        this.yorumItems = yorumItems;
    }

    @Override
    public int getCount() {
        // The row count follows the list size directly, so after the list changes the adapter must
        // be notified before the ListView shows the change.
        return yorumItems.size();
    }

    @Override
    public Object getItem(int location) {
        return yorumItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to items and shift when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched lazily on the first call and kept for later rows.
        if(inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        YorumItem item = yorumItems.get(position);
        View view;

        // getDerinlik is parsed as an int: 2 picks the reply layout, any other number picks the
        // standard comment layout, and a non-numeric or null value throws NumberFormatException.
        if (Integer.parseInt(item.getDerinlik()) == 2) {
            // convertView is never reused, so every call inflates a fresh row and binds new
            // listeners to it.
            view = inflater.inflate(R.layout.yorum_yorumu_item, null);
        } else {
            view = inflater.inflate(R.layout.yorum_item, null);
        }

        if(imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        final TextView entry_id = (TextView) view.findViewById(R.id.entry_id);
        final TextView uye_id   = (TextView) view.findViewById(R.id.uye_id);
        final TextView entry_sirasi = (TextView) view.findViewById(R.id.entry_sirasi);
        final TextView sukusayisi = (TextView) view.findViewById(R.id.sukusayisi);
        final TextView cugusayisi = (TextView) view.findViewById(R.id.cugusayisi);
        final TextView kuladi = (TextView) view.findViewById(R.id.kuladi);
        final TextView tarih = (TextView) view.findViewById(R.id.tarih);
        final TextView entry  = (TextView) view.findViewById(R.id.entry);
        NetworkImageView uye_foto = (NetworkImageView) view.findViewById(R.id.uye_foto);
        ImageView asd = (ImageView) view.findViewById(R.id.asd);

        // Only the first call creates the dialog; later rows keep using that same instance.
        if (pDialog == null)
            pDialog = new ProgressDialog(view.getContext());
        pDialog.setCancelable(false);

        // The id must be written before the listeners below are built, because they read it back
        // from this TextView; moving this line later would give them an empty id.
        entry_id.setText(String.valueOf(item.getEntry_id()));
        uye_id.setText(String.valueOf(item.getUye_id()));

        final ImageView sett = (ImageView)view.findViewById(R.id.sett);
        final ImageView suku = (ImageView)view.findViewById(R.id.suku);
        final ImageView cugu = (ImageView)view.findViewById(R.id.cugu);

        final FrameLayout layout = (FrameLayout)view.findViewById(R.id.yorum_option);

        final LinearLayout editsil = (LinearLayout)view.findViewById(R.id.editsil);

        final LinearLayout entry_no_copy   = (LinearLayout)view.findViewById(R.id.entry_no_copy);
        final LinearLayout entry_share     = (LinearLayout)view.findViewById(R.id.entry_share);
        final LinearLayout entry_mesaj     = (LinearLayout)view.findViewById(R.id.entry_mesaj);
        final LinearLayout entry_yanitla   = (LinearLayout)view.findViewById(R.id.entry_yanitla);
        final ImageView entry_yorumlari_goster = (ImageView)view.findViewById(R.id.entry_yorumlari_goster);

        final  LinearLayout entry_sil   = (LinearLayout)view.findViewById(R.id.sil);
        final  LinearLayout entry_edit   = (LinearLayout)view.findViewById(R.id.edit);
        final LinearLayout entry_optionmenu = (LinearLayout)view.findViewById(R.id.entry_optionmenu);

        final View finalConvertView = view;
        final TextView tv_entry_id = (TextView) finalConvertView.findViewById(R.id.entry_id);
        // Read once here and captured by the suku and cugu listeners for their votes.
        final String entry_idm = (String) tv_entry_id.getText();

        final String item_kuladi = item.getKuladi();

        entry_yorumlari_goster.setOnClickListener(new View.OnClickListener() {
            // This field initializer runs when the listener is constructed during getView, after
            // setText, so entry_no holds this row's id at bind time rather than at tap time.
            String entry_no = (String) ((TextView) finalConvertView.findViewById(R.id.entry_id)).getText();
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {

                // The intent is built with the application context but started from the activity,
                // passing the entry id under "entry_id".
                Intent i  = new Intent(activity.getApplicationContext(),EntryWithCommentsActivity.class);
                i.putExtra("entry_id",entry_no);
                activity.startActivity(i);

            }
        });



        entry_yanitla.setOnClickListener(new View.OnClickListener() {
            String entry_no = (String) ((TextView) finalConvertView.findViewById(R.id.entry_id)).getText();
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                // Replying opens LoaderActivity with the same "entry_id" extra, started from the
                // tapped view's context.
                Intent i = new Intent(v.getContext(), LoaderActivity.class);
                i.putExtra("entry_id", entry_no);
                v.getContext().startActivity(i);


            }
        });

        entry_share.setOnClickListener(new View.OnClickListener() {
            String entry_no = (String) ((TextView) finalConvertView.findViewById(R.id.entry_id)).getText();
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The share text is the fixed link prefix followed by the entry id and a trailing
                // sentence, sent through a chooser so the user picks the target app.
                share.putExtra(Intent.EXTRA_TEXT, "http://forum.example/e/" + entry_no + "/ İnci Sözlük Uygulamasından Gönderildi.");
                activity.startActivity(Intent.createChooser(share, "Entryi Paylaş"));
            }
        });
        entry_mesaj.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                String message = "İnci Messenger is coming soon.";

                Toast toast = Toast.makeText(finalConvertView.getContext(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        entry_no_copy.setOnClickListener(new View.OnClickListener() {
            String entry_no = (String) ((TextView) finalConvertView.findViewById(R.id.entry_id)).getText();
            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                // Below API 11 only the older android.text ClipboardManager exists; from API 11
                // the ClipData route is used; both copy the same link.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText("http://www.forum.example/e/" + entry_no + "/");
                }
                else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", "http://www.forum.example/e/" + entry_no + "/");
                    clipboard.setPrimaryClip(clip);
                }
                String message = "entry numarası kopyalandı! \n (#"+ entry_no + ")";

                Toast toast = Toast.makeText(finalConvertView.getContext(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        });
        // New SessionManager and SQLiteHandler instances are created on every getView and stored
        // in the fields, so listeners from earlier rows use whichever instances the latest getView
        // assigned.
        session = new SessionManager(activity);
        db = new SQLiteHandler(activity);

        // The settings icon is hidden when no one is logged in, which also hides the options menu
        // it opens.
        if (!session.isLoggedIn()) {
            sett.setVisibility(View.GONE);
        }

        HashMap<String, String> user = db.getUserDetails();
        session_kuladi = user.get("kuladi");

        sett.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v)
            {
                String entry_idsi = (String) ((TextView) finalConvertView.findViewById(R.id.entry_id)).getText();
                final TextView entry_id_spe = (TextView) finalConvertView.findViewById(R.id.entry_id_spe);
                entry_id_spe.setText("#"+entry_idsi);
                // The edit and delete group shows only when the stored user's name equals this
                // row's author, and this is checked again on each tap.
                if(!(session_kuladi.equals(item_kuladi))){
                    editsil.setVisibility(View.GONE);
                }else{
                    editsil.setVisibility(View.VISIBLE);
                }

                // The menu is toggled and the icon's alpha marks its state: on the first tap a
                // hidden menu becomes visible and the icon dims to 0.5; a second tap hides it and
                // restores alpha 1.
                if(entry_optionmenu.getVisibility() == View.VISIBLE){
                    sett.setAlpha(1F);
                    entry_optionmenu.setVisibility(View.GONE);
                }else{
                    sett.setAlpha(0.5F);
                    entry_optionmenu.setVisibility(View.VISIBLE);
                }
            }
        });

        entry_sil.setOnClickListener(new View.OnClickListener() {
            String entry_no = (String) ((TextView) finalConvertView.findViewById(R.id.entry_id)).getText();
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                // Login is checked at tap time, not bind time, so logging out after the list is
                // drawn still blocks the delete.
                if (session.isLoggedIn()) {
                    db = new SQLiteHandler(finalConvertView.getContext());
                    HashMap<String, String> user = db.getUserDetails();
                    // The token is read fresh from the database on each tap and passed to
                    // entry_sil_do with the id.
                    final String token = user.get("token");

                    // The request is sent only from the positive button; the negative button has
                    // no listener and just closes the dialog.
                    new AlertDialog.Builder(finalConvertView.getContext())
                            .setTitle("#" + entry_no)
                            .setMessage("Entry'i silmek istediğine emin misin?")
                            .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    entry_sil_do(finalConvertView.getContext(), entry_no, token);
                                }
                            })
                            .setNegativeButton("Hayır", null)
                            .show();

                }else{
                    String message = "giriş yapmalısın!";
                    Toast toast = Toast.makeText(finalConvertView.getContext(), message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        entry_edit.setOnClickListener(new View.OnClickListener() {
            String entry_no = (String) ((TextView) finalConvertView.findViewById(R.id.entry_id)).getText();
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                // Editing opens EntryEditActivity with the entry id when logged in; otherwise the
                // same login toast as delete is shown.
                if (session.isLoggedIn()) {
                    Intent i= new Intent(finalConvertView.getContext(), EntryEditActivity.class);
                    i.putExtra("entry_id", entry_no);
                    finalConvertView.getContext().startActivity(i);

                }else{
                    String message = "giriş yapmalısın!";
                    Toast toast = Toast.makeText(finalConvertView.getContext(), message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        suku.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v){
                if (session.isLoggedIn()) {
                    db = new SQLiteHandler(finalConvertView.getContext());
                    HashMap<String, String> user = db.getUserDetails();
                    final String token = user.get("token");
                    // The icon is dimmed as soon as the request is sent, before any response;
                    // neither the success nor the error path restores the alpha.
                    suku.setAlpha(0.5F);
                    oylama(finalConvertView.getContext(), entry_idm, "suku", token);

                }else{
                    String message = "giriş yapmalısın!";
                    Toast toast = Toast.makeText(finalConvertView.getContext(), message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        cugu.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v){
                if (session.isLoggedIn()) {
                    db = new SQLiteHandler(finalConvertView.getContext());
                    HashMap<String, String> user = db.getUserDetails();
                    final String token = user.get("token");
                    cugu.setAlpha(0.5F);
                    // It mirrors the suku handler with "cugu" as the vote value, sent to the same
                    // endpoint through oylama.
                    oylama(finalConvertView.getContext(), entry_idm, "cugu", token);
                }else{
                    String message = "giriş yapmalısın!";
                    Toast toast = Toast.makeText(finalConvertView.getContext(), message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });



        // asd is hidden and all header and body parts are made visible explicitly, so the row does
        // not depend on the visibility defaults set in either layout.
        asd.setVisibility(View.GONE);
        entry_sirasi.setVisibility(View.VISIBLE);
        kuladi.setVisibility(View.VISIBLE);
        tarih.setVisibility(View.VISIBLE);
        entry.setVisibility(View.VISIBLE);
        view.findViewById(R.id.oylama).setVisibility(View.VISIBLE);
        uye_foto.setVisibility(View.VISIBLE);
        LinearLayout entry_ustu = (LinearLayout)view.findViewById(R.id.entry_ustu);
        entry_ustu.setVisibility(View.VISIBLE);

        entry_sirasi.setText(String.valueOf(item.getEntry_sirasi()) + ".");
        // The counts are set to the fixed texts +0 and -0; no count from the item is read here.
        sukusayisi.setText("+0");
        cugusayisi.setText("-0");
        kuladi.setText(item.getKuladi());
        tarih.setText(item.getTarih());

        if (!TextUtils.isEmpty(item.getEntry())) {

            // Each added span covers exactly the start and end of one link and is given flags 0.
            Spannable s = (Spannable) Html.fromHtml(item.getEntry());
            // keep links clickable but draw them without an underline
            for (URLSpan u: s.getSpans(0, s.length(), URLSpan.class)) {
                s.setSpan(new UnderlineSpan() {
                    public void updateDrawState(TextPaint tp) {
                        tp.setUnderlineText(false);
                    }
                }, s.getSpanStart(u), s.getSpanEnd(u), 0);
            }
            entry.setText(s);
            // LinkMovementMethod is what makes the URLSpans respond to taps inside the TextView.
            entry.setMovementMethod(LinkMovementMethod.getInstance());
            entry.setVisibility(View.VISIBLE);
        } else {
            // A null or empty entry hides the text view entirely, overriding the VISIBLE set
            // above.
            entry.setVisibility(View.GONE);
        }
        // NetworkImageView fetches the author's photo through the shared image loader.
        uye_foto.setImageUrl(item.getUye_foto(), imageLoader);


        // The author id is read back from the uye_id TextView set above and captured by the
        // profile listener.
        String uyeid = (String) ((TextView) view.findViewById(R.id.uye_id)).getText();



        kuladi.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v)
            {
                Intent i = new Intent(v.getContext(), ProfileActivity.class);
                i.putExtra("uye_id", uyeid);
                v.getContext().startActivity(i);

            }
        });


        return view;
    }
    /**
     * The isShowing check stops a second show from being requested while the dialog is already up.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }
    /**
     * Dismiss is skipped when the dialog is not showing, so the success and error paths can both
     * call this without harm.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * Shows the shared progress dialog, then sends a GET request with the entry id and token as
     * query parameters. The dialog is hidden in both the response and error callbacks, so it never
     * stays open after the request ends.
     */
    private void entry_sil_do(final Context context, final String entry_id, final String token) {

        pDialog.setMessage("entry siliniyor...");
        showDialog();


        // The id and token are appended to the query string as given, without encoding.
        String entrysil_link = "https://forum.example/api/?key=android&v=beta&ne=entry_sil&entry_id="+entry_id+"&token="+token;

        Log.d(TAG, "entry_sil entry_id=" + entry_id);

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                entrysil_link, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                hideDialog();

                // When "error" is false, "mesaj" is shown and EntrysActivity opens with the
                // returned "baslik". When it is true, "error_msg" is shown. A missing key throws
                // JSONException, which is only printed, so the user sees nothing, though the
                // dialog is already hidden.
                if (response != null) {
                    try {
                        Log.d(TAG, response.toString());
                        Boolean error = response.getBoolean("error");
                        if (!error) {
                            String mesaj = response.getString("mesaj");
                            String baslik = response.getString("baslik");

                            Toast.makeText(context, mesaj, Toast.LENGTH_LONG).show();

                            Intent i = new Intent(context, EntrysActivity.class);
                            i.putExtra("baslik",baslik);
                            context.startActivity(i);

                        }else{
                            String error_msg = response.getString("error_msg");
                            Toast.makeText(context, error_msg, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server failure the dialog is closed and a generic retry toast is
                // shown.
                hideDialog();
                Toast.makeText(context, "tekrar dene.", Toast.LENGTH_LONG).show();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Sends a vote with no progress dialog, so the only feedback is the dimmed icon and the toast.
     * oy is "suku" or "cugu", as passed by the two vote listeners.
     */
    private void oylama(final Context context, final String entry_id, final String oy, final String token) {


        String oylamalink = "https://forum.example/api/?key=android&v=beta&ne=oylama&entry_id="+entry_id+"&oy="+oy+"&token="+token;

        Log.d(TAG, "oylama entry_id=" + entry_id + " oy=" + oy);

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                oylamalink, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {


                if (response != null) {
                    try {
                        Log.d(TAG, response.toString());
                        Boolean error = response.getBoolean("error");
                        // "error_msg" is shown whatever the "error" flag holds, so the response
                        // must carry it on success as well; if either key is missing,
                        // JSONException is printed and no toast appears.
                        String error_msg = response.getString("error_msg");
                        Toast.makeText(context, error_msg, Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including a timeout or a non-2xx status, ends in the same
                // retry toast.
                Toast.makeText(context, "tekrar dene.", Toast.LENGTH_LONG).show();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Clears the list the adapter shares with its caller; until the adapter is notified, the
     * ListView can still hold rows for positions that no longer exist.
     */
    public void clearData() {
        // clear the data
        yorumItems.clear();

    }
}
