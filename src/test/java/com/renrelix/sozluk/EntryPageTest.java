/*
 * Robolectric tests of the entry page with its comments, editing an entry, and opening a new title
 * with its first entry. The app is driven through its activities, while api calls the local API
 * server over HTTPS to seed comments and read back what was stored. Each result is therefore
 * checked both on screen and on the server. Text created here carries a nanoTime suffix so that
 * reruns against the same server do not collide. After Ui.login, myToken reads that member's token
 * from the user table.
 */
package com.renrelix.sozluk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v7.app.AppCompatActivity;

import com.renrelix.sozluk.activity.BaslikAcActivity;
import com.renrelix.sozluk.activity.EntryEditActivity;
import com.renrelix.sozluk.activity.EntryGirActivity;
import com.renrelix.sozluk.activity.EntryWithCommentsActivity;
import com.renrelix.sozluk.activity.EntrysActivity;
import com.renrelix.sozluk.activity.ProfileActivity;
import com.renrelix.sozluk.deneme.LoaderActivity;
import com.renrelix.sozluk.helper.SQLiteHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** An entry and its comments, editing an entry, and opening a title. */
@RunWith(RobolectricTestRunner.class)
public class EntryPageTest {

    /** Calls the stand-in directly (setup and read-back only); form is a POST body or null for GET. */
    private static JSONObject api(String query, String form) throws Exception {
        // query is appended after ne= without encoding, so it can carry extra parameters such as
        // &entry_id=1.
        HttpURLConnection c = (HttpURLConnection) new URL(
                "https://127.0.0.1/api/?key=android&v=beta&ne=" + query).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the body; a null form keeps the
        // request a GET.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response body, which is parsed as one JSON object.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** A new comment under seeded entry 1, written by the member whose token is given. */
    private static String comment(String token, String text) throws Exception {
        // The text is URL-encoded but the token is not. The entry_id in the response is the new
        // comment's id.
        return api("yorum_ekle", "entry_id=1&token=" + token + "&entry=" + URLEncoder.encode(text, "UTF-8"))
                .getString("entry_id");
    }

    private static String myToken() {
        // This is the token the app stored at login; with nobody stored the map is empty and this
        // returns null.
        return new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails().get("token");
    }

    private static Activity open(Class<? extends Activity> type, String key, String value) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(key, value)).setup().get();
    }

    /** All rows of the activity's list as the adapter draws them. */
    private static String rows(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.list);
        StringBuilder out = new StringBuilder();
        // A list with no adapter yet counts as having no rows and gives an empty string. Each row
        // is drawn fresh and followed by a newline.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(Ui.texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    private static View row(Activity a, int i) {
        ListView list = (ListView) a.findViewById(R.id.list);
        // The returned view is a new drawing of row i, not the view currently on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void entryPageShowsCommentsAndPostsReply() throws Exception {
        Ui.login("deneme", "deneme123");
        Activity a = open(EntryWithCommentsActivity.class, "entry_id", "1");
        // Waits for a comment of the seeded entry to appear before reading all the rows once.
        Ui.await(() -> rows(a).contains("katılıyorum."));
        String shown = rows(a);
        assertTrue(shown, shown.contains("deneme") && shown.contains("1. | ilk entry. (bkz: python)"));
        assertTrue(shown, shown.contains("ben katılmıyorum."));
        assertEquals("deneme başlığı", ((AppCompatActivity) a).getSupportActionBar().getTitle());

        String text = "t3 yorum " + System.nanoTime();
        ((EditText) a.findViewById(R.id.yorum_yanit)).setText(text);
        // Once posted, the reply appears in the list and the reply box is emptied.
        a.findViewById(R.id.yorum_gonder).performClick();
        Ui.await(() -> rows(a).contains(text));
        assertEquals("", ((EditText) a.findViewById(R.id.yorum_yanit)).getText().toString());
    }

    @Test
    public void ownRowOptions() throws Exception {
        Ui.login("deneme", "deneme123");
        // A fresh comment by the logged-in member makes row 0 the member's own entry.
        String id = comment(myToken(), "t3 silinecek " + System.nanoTime());
        Activity a = open(EntryWithCommentsActivity.class, "entry_id", id);
        Ui.await(() -> rows(a).contains("t3 silinecek"));
        View row = row(a, 0);
        // Opening the row's options shows the menu and, because this is the member's own entry,
        // the edit and delete group.
        row.findViewById(R.id.sett).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.entry_optionmenu).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.editsil).getVisibility());
        // Called once here so that the intents read after the taps below come from those taps.
        Ui.started();

        row.findViewById(R.id.entry_no_copy).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the entry's link, ending in /e/<id>/, on the clipboard, and the toast names
        // #id.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/e/" + id + "/"));
        assertTrue(toast(), toast().contains("(#" + id + ")"));

        row.findViewById(R.id.entry_share).performClick();
        Intent share = Ui.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/e/" + id + "/"));

        row.findViewById(R.id.kuladi).performClick();
        Intent profile = Ui.started();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The author link opens the profile for uye_id 1, the deneme account logged in above.
        assertEquals("1", profile.getStringExtra("uye_id"));

        // Replying goes through LoaderActivity, which then starts the entry page for the same id.
        row.findViewById(R.id.entry_yanitla).performClick();
        Intent loader = Ui.started();
        assertEquals(LoaderActivity.class.getName(), loader.getComponent().getClassName());
        Ui.open(loader);
        Intent page = Ui.started();
        assertEquals(EntryWithCommentsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(id, page.getStringExtra("entry_id"));

        row.findViewById(R.id.edit).performClick();
        Intent edit = Ui.started();
        assertEquals(EntryEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getStringExtra("entry_id"));

        row.findViewById(R.id.sil).performClick();
        // Deleting asks for confirmation, and the positive button starts the removal.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        new Handler(Looper.getMainLooper()).post(() -> row(a, 0)); // the rows are drawn again as "entry siliniyor..." is up
        Intent[] next = new Intent[1];
        // Waits for the title page to start once the deletion is done; the progress dialog must be
        // closed by then.
        Ui.await(() -> (next[0] = Ui.started()) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(EntrysActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("deneme başlığı", next[0].getStringExtra("baslik"));
        // The server no longer knows the deleted id and reports an error.
        assertTrue(api("entry_detay&entry_id=" + id, null).getBoolean("error"));
        // the deleted entry's id is not given to the next one
        assertTrue(Integer.parseInt(comment(myToken(), "t3 sonraki")) > Integer.parseInt(id));
    }

    @Test
    public void anotherMembersEntry() throws Exception {
        // yazar's token is fetched straight from the server, so the app itself only ever logs in
        // as deneme.
        String yazar = api("login", "kuladi=yazar&sifre=yazar123").getString("token");
        String id = comment(yazar, "t3 oylanacak " + System.nanoTime());
        Ui.login("deneme", "deneme123");
        Activity a = open(EntryWithCommentsActivity.class, "entry_id", id);
        Ui.await(() -> rows(a).contains("t3 oylanacak"));
        View row = row(a, 0);
        row.findViewById(R.id.sett).performClick();
        // An entry by another member shows no edit/delete group.
        assertEquals(View.GONE, row.findViewById(R.id.editsil).getVisibility());

        // The first vote is accepted and counted once on the server. A second, opposite vote on
        // the same entry is refused.
        row.findViewById(R.id.suku).performClick();
        Ui.await(() -> "şukuladın.".equals(toast()));
        assertEquals(1, api("entry_detay&entry_id=" + id, null).getJSONArray("yorumlar")
                .getJSONObject(0).getInt("suku"));
        row.findViewById(R.id.cugu).performClick();
        Ui.await(() -> "bu entry'e zaten oy verdin.".equals(toast()));

        // the edit screen refuses another member's entry with the stand-in's message
        Activity edit = open(EntryEditActivity.class, "entry_id", id);
        EditText metin = (EditText) edit.findViewById(R.id.entrymetin);
        Ui.await(() -> metin.getText().toString().startsWith("t3 oylanacak"));
        metin.setText("t3 başkası editledi");
        // Clears earlier intents so that the assertNull below checks only the save tap.
        Ui.started();
        edit.findViewById(R.id.entryekle).performClick();
        Ui.await(() -> "sadece kendi entry'ni editleyebilirsin.".equals(toast()));
        assertNull(Ui.started());
        // entry_detay_salt returns the stored text, which must still be the original.
        assertTrue(api("entry_detay_salt&entry_id=" + id, null).getString("metin").startsWith("t3 oylanacak"));
    }

    @Test
    public void loggedOutPageAndUnknownEntry() throws Exception {
        // No login in this test, so the reply box and the row options are hidden, and voting only
        // shows a toast.
        Activity a = open(EntryWithCommentsActivity.class, "entry_id", "1");
        Ui.await(() -> rows(a).contains("ilk entry."));
        assertEquals(View.GONE, a.findViewById(R.id.yanitla_layout).getVisibility());
        View row = row(a, 0);
        assertEquals(View.GONE, row.findViewById(R.id.sett).getVisibility());
        row.findViewById(R.id.suku).performClick();
        assertEquals("giriş yapmalısın!", toast());

        // An id the server does not know gives a toast and an empty list.
        Activity none = open(EntryWithCommentsActivity.class, "entry_id", "999999");
        Ui.await(() -> "böyle bir entry yok.".equals(toast()));
        assertEquals("", rows(none));
    }

    @Test
    public void editEntry() throws Exception {
        Ui.login("deneme", "deneme123");
        long n = System.nanoTime();
        String id = comment(myToken(), "aa bb cc dd t3edit" + n);
        Activity a = open(EntryEditActivity.class, "entry_id", id);
        EditText metin = (EditText) a.findViewById(R.id.entrymetin);
        // The editor is filled from the server before any selection is made.
        Ui.await(() -> metin.getText().toString().equals("aa bb cc dd t3edit" + n));

        // Offsets follow the text as it grows. "aa" at 0 to 2 becomes "(bkz: aa) ", 10 characters,
        // which puts "bb" at 10 to 12. Wrapping that as "`bb` " puts "cc" at 15 to 17, and
        // wrapping "~cc~ " puts "dd" at 20 to 22.
        metin.setSelection(0, 2);
        a.findViewById(R.id.bkzekle).performClick();
        assertEquals("(bkz: aa) bb cc dd t3edit" + n, metin.getText().toString());
        metin.setSelection(10, 12);
        a.findViewById(R.id.bkz2ekle).performClick();
        metin.setSelection(15, 17);
        a.findViewById(R.id.gizlibkzekle).performClick();
        String wrapped = "(bkz: aa) `bb` ~cc~ dd t3edit" + n;
        assertEquals(wrapped, metin.getText().toString());
        metin.setSelection(20, 22);
        a.findViewById(R.id.spoilerekle).performClick();
        // The spoiler button wraps the selection in spoiler marker lines with blank lines around
        // them.
        assertTrue(metin.getText().toString().contains("\n--`spoiler`--\n \ndd\n \n--`spoiler`--\n"));

        // The spoiler is undone by restoring the text from before it, so only the bkz, backtick
        // and tilde marks are saved.
        metin.setText(wrapped);
        Ui.started();
        a.findViewById(R.id.entryekle).performClick();
        Intent[] next = new Intent[1];
        Ui.await(() -> (next[0] = Ui.started()) != null);
        assertEquals(EntryWithCommentsActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(id, next[0].getStringExtra("entry_id"));
        Activity page = Ui.open(next[0]);
        // On the page the backtick and tilde marks no longer show, and the text reads plain bb and
        // cc.
        Ui.await(() -> rows(page).contains("(bkz: aa) bb cc dd t3edit" + n));
    }

    @Test
    public void openTitleWithFirstEntry() throws Exception {
        Ui.login("deneme", "deneme123");
        Activity a = Robolectric.buildActivity(BaslikAcActivity.class).setup().get();
        ListView altincilar = (ListView) a.findViewById(R.id.altinci_liste);
        // The category list loads from the server; the test waits for at least four rows before
        // using it.
        Ui.await(() -> altincilar.getAdapter() != null && altincilar.getAdapter().getCount() >= 4);
        a.findViewById(R.id.altinciler).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.altinci_sec).getVisibility());
        int spor = -1;
        // Each row is drawn, and the one starting with "spor" is clicked as if tapped.
        for (int i = 0; i < altincilar.getAdapter().getCount(); i++) {
            View r = altincilar.getAdapter().getView(i, null, altincilar);
            if (Ui.texts(r).startsWith("spor")) {
                spor = i;
                altincilar.performItemClick(r, i, i);
            }
        }
        assertTrue(spor >= 0);
        // Picking a category fills the field and hides the picker.
        assertEquals("spor", ((EditText) a.findViewById(R.id.altinciler)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.altinci_sec).getVisibility());

        String baslik = "t3 yeni baslik " + System.nanoTime();
        ((EditText) a.findViewById(R.id.baslikac_tv)).setText(baslik);
        a.findViewById(R.id.baslik_devam).performClick();
        // Continuing passes the title and category to the first-entry screen as extras.
        Intent gir = Ui.started();
        assertEquals(EntryGirActivity.class.getName(), gir.getComponent().getClassName());
        assertEquals(baslik, gir.getStringExtra("baslik"));
        assertEquals("spor", gir.getStringExtra("altinci"));

        Activity g = Ui.open(gir);
        String text = "t3 ilk entry " + System.nanoTime();
        ((EditText) g.findViewById(R.id.entrymetin)).setText(text);
        g.findViewById(R.id.entryekle).performClick();
        Intent[] next = new Intent[1];
        Ui.await(() -> (next[0] = Ui.started()) != null);
        assertEquals(EntryWithCommentsActivity.class.getName(), next[0].getComponent().getClassName());
        Activity page = Ui.open(next[0]);
        Ui.await(() -> rows(page).contains(text));

        Activity title = open(EntrysActivity.class, "baslik", baslik);
        Ui.await(() -> rows(title).contains(text));
        // The new title is also listed under the spor category on the server.
        JSONObject t = api("basliklar&altsayfa_url=spor", null);
        assertTrue(t.toString().contains(baslik));
    }

    @Test
    public void openTitleRefusals() throws Exception {
        // While logged out, continuing is refused with a toast.
        Activity a = Robolectric.buildActivity(BaslikAcActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.baslikac_tv)).setText("t3 girişsiz");
        ((EditText) a.findViewById(R.id.altinciler)).setText("spor");
        a.findViewById(R.id.baslik_devam).performClick();
        assertEquals("giriş yapmalısın.", toast());

        Ui.login("deneme", "deneme123");
        Activity b = Robolectric.buildActivity(BaslikAcActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.baslikac_tv)).setText("t3 altıncısız");
        // When logged in but with the category left empty, a toast refuses the request and no
        // screen starts.
        b.findViewById(R.id.baslik_devam).performClick();
        assertEquals("boş alanları doldur.", toast());
        assertNull(Ui.started());

        // an empty first entry: the stand-in refuses it and the screen stays
        Activity g = Ui.open(new Intent(b, EntryGirActivity.class)
                .putExtra("baslik", "t3 boş entry " + System.nanoTime()).putExtra("altinci", "spor"));
        // entrymetin is never filled, so the text sent is empty.
        g.findViewById(R.id.entryekle).performClick();
        Ui.await(() -> "entry boş olamaz.".equals(toast()));
        assertNull(Ui.started());
    }
}
