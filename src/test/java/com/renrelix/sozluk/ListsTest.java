/*
 * Drives the list screens against the server that the app and http() reach, and checks what their
 * rows show and which screens they open. Several tests sign in with Ui.login and switch members
 * with relogin, so one member can send a message and the other can check their inbox. Messages go
 * through the real new-message form in send(), rows are found by text with row(), and longPress()
 * picks items from the message dialog. Data stays on the server between runs, so message and entry
 * texts carry System.nanoTime() to tell them apart.
 */
package com.renrelix.sozluk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renrelix.sozluk.activity.AltinciListesiActivity;
import com.renrelix.sozluk.activity.BildirimActivity;
import com.renrelix.sozluk.activity.EntrysActivity;
import com.renrelix.sozluk.activity.MesajActivity;
import com.renrelix.sozluk.activity.OlanBitenActivity;
import com.renrelix.sozluk.activity.Profile22Activity;
import com.renrelix.sozluk.activity.ProfileActivity;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;
import com.renrelix.sozluk.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void altinciListOpensItsTitlesAndATitle() throws Exception {
        Activity liste = Robolectric.buildActivity(AltinciListesiActivity.class).setup().get();
        ListView list = (ListView) liste.findViewById(R.id.altinci_liste);
        // row() below needs the adapter loaded; at least four rows must be there before searching.
        Ui.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        int i = row(list, "bilim teknik");
        // Clicks with position and id both set to i, as the list's item click listener receives
        // them.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Intent intent = Ui.started();
        // The hyphenated slug is handed on, while the row shows the spaced name.
        assertEquals("bilim-teknik", intent.getStringExtra("altsayfa_url"));

        Activity altinci = Ui.open(intent);
        assertEquals("bilim teknik", ((Toolbar) altinci.findViewById(R.id.entry_toolbar)).getTitle());
        ListView titles = (ListView) altinci.findViewById(R.id.altinci_basliklar);
        Ui.await(() -> row(titles, "sayfalama denemesi") >= 0);
        // Checked only after the list has loaded, so -1 means the title is not part of this
        // altinci.
        assertEquals(-1, row(titles, "galatasaray"));
        int t = row(titles, "python");
        titles.performItemClick(titles.getAdapter().getView(t, null, titles), t, t);
        intent = Ui.started();
        assertEquals(EntrysActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("python", intent.getStringExtra("baslik"));
    }

    @Test
    public void sentMessageShowsInOutboxAndReceiversInboxWhereReplyFillsName() throws Exception {
        // A unique text keeps rows left from earlier runs from matching.
        String metin = "selam " + System.nanoTime();
        Ui.login("okur", "okur123");
        Activity mesaj = send("deneme", metin);
        assertEquals("Mesaj gönderildi!", ShadowToast.getTextOfLatestToast());
        ((TabLayout) mesaj.findViewById(R.id.tabs)).getTabAt(1).select();
        ListView giden = (ListView) mesaj.findViewById(R.id.listView);
        Ui.await(() -> row(giden, metin) >= 0);
        // Sent rows start with the receiver's name followed by " | ".
        assertTrue(Ui.texts(giden.getAdapter().getView(row(giden, metin), null, giden)).startsWith("deneme | "));

        relogin("deneme", "deneme123");
        mesaj = Robolectric.buildActivity(MesajActivity.class).setup().get();
        ListView gelen = (ListView) mesaj.findViewById(R.id.listView);
        Ui.await(() -> row(gelen, metin) >= 0);
        // Replying from the inbox fills the name field with the sender and shows the new-message
        // form.
        longPress(gelen, row(gelen, metin), 1); // cevapla
        assertEquals("okur", ((EditText) mesaj.findViewById(R.id.kuladi_metni)).getText().toString());
        assertEquals(View.VISIBLE, mesaj.findViewById(R.id.yeni_mesaj).getVisibility());
    }

    @Test
    public void messageRefusalsAndDeleteFromOutbox() throws Exception {
        Ui.login("okur", "okur123");
        // An empty receiver is refused before anything is sent.
        send("", "bir şey");
        assertEquals("Boş alanları doldur.", ShadowToast.getTextOfLatestToast());
        // A name with a nanoTime suffix belongs to no member, so the refusal repeats the name
        // back.
        String yok = "yok" + System.nanoTime();
        send(yok, "bir şey");
        assertEquals(yok + " diye bir yazar yok.", ShadowToast.getTextOfLatestToast());

        String metin = "silinecek " + System.nanoTime();
        Activity mesaj = send("deneme", metin);
        assertEquals("Mesaj gönderildi!", ShadowToast.getTextOfLatestToast());
        ((TabLayout) mesaj.findViewById(R.id.tabs)).getTabAt(1).select();
        ListView giden = (ListView) mesaj.findViewById(R.id.listView);
        Ui.await(() -> row(giden, metin) >= 0);
        longPress(giden, row(giden, metin), 1); // cevapla in the outbox
        // In the outbox the current member is the sender, so a reply would go to themselves and is
        // refused.
        assertEquals("kendine mesaj atamazsın.", ShadowToast.getTextOfLatestToast());
        longPress(giden, row(giden, metin), 0); // sil
        // The delete toast appears only after the request, so the check waits for its text.
        Ui.await(() -> "mesaj silindi.".equals(ShadowToast.getTextOfLatestToast()));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) mesaj.findViewById(R.id.swipe_refresh_layout);
        // The list reloads through the swipe refresh, so the row is checked only after refreshing
        // stops.
        Ui.await(() -> !swipe.isRefreshing());
        assertEquals(-1, row(giden, metin));
    }

    @Test
    public void messageNotificationIsListedAsNewForTheReceiver() throws Exception {
        Ui.login("okur", "okur123");
        send("deneme", "bildirim " + System.nanoTime());
        relogin("deneme", "deneme123");
        Activity bildirim = Robolectric.buildActivity(BildirimActivity.class).setup().get();
        ListView list = (ListView) bildirim.findViewById(R.id.bildirim_liste);
        // At least two rows are needed: the message just sent and an older notification.
        Ui.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        // Row 0 holds the newest notification, and the last row holds the oldest.
        View yeni = list.getAdapter().getView(0, null, list);
        assertEquals("okur sana mesaj gönderdi.", Ui.texts(yeni));
        View eski = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("yazar #1 nolu entry'ni şukuladı.", Ui.texts(eski));
        // Unread notifications get a tinted background, and older ones white.
        assertEquals(Color.parseColor("#FFF4D6"), ((ColorDrawable) yeni.getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) eski.getBackground()).getColor());
        bildirim.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(bildirim.isFinishing()); // back goes to the titles, and not to the notifications again
    }

    @Test
    public void connectivityChangeStartsTheNotificationServiceOnlyWhenConnected() throws Exception {
        // In the default connectivity state the broadcast makes the receiver start
        // NotificationService.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so the broadcast is delivered before the check.
        idle();
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // A null active network makes the device look offline for the second broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // getNextStartedService already took the first start, so null here means no second start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void pollPutsUpANotificationOnlyWhenThereIsANewOne() throws Exception {
        Ui.login("okur", "okur123");
        // Gives "yazar" a fresh message to be notified about.
        send("yazar", "anten " + System.nanoTime());
        relogin("yazar", "yazar123");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only create() is run; the wait below covers the service's poll and the notification it
        // posts.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        Ui.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Örnek Uygulama", shadowOf(n).getContentTitle());
        String text = shadowOf(n).getContentText().toString();
        // Either the single-message text or the count form is accepted, since "yazar" may have
        // other unread notifications.
        assertTrue(text, text.equals("okur sana mesaj gönderdi.") || text.matches("\\d+ yeni bildirim"));
        service.destroy();

        // After cancelAll, a second service with nothing new since must post nothing.
        nm.cancelAll();
        service = Robolectric.buildService(NotificationService.class).create();
        // A hundred rounds of idle and a 20 ms sleep give about two seconds for a poll to post on
        // the main looper.
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        service.destroy();
    }

    @Test
    public void olanBitenListsTheDeletedEntry() throws Exception {
        Ui.login("okur", "okur123");
        // The token is read from the local user table filled by the login.
        String token = new SQLiteHandler(app).getUserDetails().get("token");
        String eklendi = http("ne=entry_ekle", "baslik=" + URLEncoder.encode("deneme başlığı", "UTF-8")
                + "&entry=silinecek+" + System.nanoTime() + "&token=" + token);
        // Pulls the entry_id digits out of the JSON text. Without a match, replaceAll returns the
        // whole response unchanged.
        String id = eklendi.replaceAll(".*\"entry_id\": \"(\\d+)\".*", "$1");
        // A null body leaves the request as a GET.
        http("ne=entry_sil&entry_id=" + id + "&token=" + token, null);

        Activity olan = Robolectric.buildActivity(OlanBitenActivity.class).setup().get();
        ListView list = (ListView) olan.findViewById(R.id.olanbiten_liste);
        // The olanbiten row names the member, the entry number and the title of the deleted entry.
        Ui.await(() -> row(list, "okur | #" + id + " nolu entry silindi (başlık: deneme başlığı)") >= 0);
    }

    @Test
    public void profileShowsTheMemberAndSendOpensMessagesWithTheName() throws Exception {
        Activity profil = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("uye_id", "2")).setup().get();
        Toolbar toolbar = (Toolbar) profil.findViewById(R.id.toolbar);
        // The toolbar title becomes the member's name once the profile has loaded.
        Ui.await(() -> "yazar".equals(toolbar.getTitle()));
        assertFigures(profil);
        assertTrue(((NetworkImageView) profil.findViewById(R.id.profil_foto)).getImageURL().endsWith("/img/profil/2.png"));
        assertTrue(((NetworkImageView) profil.findViewById(R.id.image_view)).getImageURL().endsWith("/img/cover/2.png"));

        // The send menu item opens messages, and the intent it starts is checked next.
        shadowOf(profil).clickMenuItem(R.id.action_send);
        Intent send = Ui.started();
        assertEquals(MesajActivity.class.getName(), send.getComponent().getClassName());
        // The receiver field arrives filled with the profile's name.
        assertEquals("yazar", ((EditText) Ui.open(send).findViewById(R.id.kuladi_metni)).getText().toString());

        Activity profil22 = Robolectric.buildActivity(Profile22Activity.class,
                new Intent(app, Profile22Activity.class).putExtra("uye_id", "2")).setup().get();
        TextView kuladi = (TextView) profil22.findViewById(R.id.kuladi);
        Ui.await(() -> "yazar".equals(kuladi.getText().toString()));
        assertFigures(profil22);
        assertTrue(((NetworkImageView) profil22.findViewById(R.id.profil_foto)).getImageURL().endsWith("/img/profil/2.png"));
        View cover = profil22.findViewById(R.id.uye_cover);
        Ui.await(() -> cover.getBackground() instanceof BitmapDrawable); // the layout's colour until the cover loads
    }

    private static void assertFigures(Activity profil) {
        assertEquals("1. nesil", ((TextView) profil.findViewById(R.id.nesil)).getText().toString());
        assertTrue(Integer.parseInt(((TextView) profil.findViewById(R.id.entrysayisi)).getText().toString()) >= 17);
        TextView son = (TextView) profil.findViewById(R.id.sonentryleri);
        assertTrue(son.getUrls().length > 0);
        assertTrue(son.getUrls()[0].getURL().startsWith("sozluk://entry|"));
    }

    /** Sends a message through the messages screen's new-message form. */
    private Activity send(String kime, String metin) throws Exception {
        // Each call opens a fresh MesajActivity, and the caller keeps using it to check its lists.
        Activity mesaj = Robolectric.buildActivity(MesajActivity.class).setup().get();
        // This menu item shows the new-message form whose fields are filled next.
        shadowOf(mesaj).clickMenuItem(R.id.action_mesaj_ekle);
        ((EditText) mesaj.findViewById(R.id.kuladi_metni)).setText(kime);
        ((EditText) mesaj.findViewById(R.id.mesaj_metni)).setText(metin);
        // Clearing earlier toasts makes the wait below stop only on this send's result.
        ShadowToast.reset();
        mesaj.findViewById(R.id.mesaj_gonder).performClick();
        // Any toast ends the wait, whether the send succeeded or was refused; callers check the
        // text.
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return mesaj;
    }

    private static void relogin(String kuladi, String sifre) throws Exception {
        // The login flag is cleared before Ui.login, so the other member can sign in.
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(false);
        Ui.login(kuladi, sifre);
    }

    /** Long-presses a message row and picks an item of the dialog (0 sil, 1 cevapla). */
    private static void longPress(ListView list, int position, int item) throws Exception {
        // The listener gets the row's child view, so the row must be laid out first; getChildAt is
        // offset by the first visible position.
        Ui.await(() -> list.getChildCount() > position);
        ShadowToast.reset();
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // The dialog items are clicked by index: 0 deletes and 1 replies.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Runs the handlers the dialog item queued on the main looper.
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the first row whose texts contain the text, or -1. */
    private static int row(ListView list, String text) {
        // A null adapter counts as no rows, so the result is -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (Ui.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static String http(String query, String body) throws Exception {
        // The key and v parameters are always sent, and query is appended as given, so callers
        // must encode values.
        HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1/api/?key=android&v=beta&" + query).openConnection();
        // setDoOutput makes HttpURLConnection send a POST carrying the body.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // The "\\A" delimiter makes next() return the whole response. An empty body throws
        // NoSuchElementException.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
