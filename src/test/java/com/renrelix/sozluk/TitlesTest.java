/*
 * Robolectric tests drive the titles screen, its left menu, the settings screen, the entries
 * screen and the retry screen through real view clicks, and read list rows as flattened text
 * through Ui helpers. Each test builds activities, waits in Ui.await for the asynchronous list
 * loads, and checks the Intent that a click started, taken from the queue by Ui.started. The theme
 * test depends on order: the logged-out click comes before Ui.login, and the night screen is only
 * reached by opening the intent that TemaDegisActivity starts.
 */
package com.renrelix.sozluk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.ListView;

import com.renrelix.sozluk.activity.*;
import com.renrelix.sozluk.deneme.TemaDegisActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TitlesTest {

    /**
     * Returns only once the adapter holds at least two rows; a list that never gets there makes
     * Ui.await throw after about 20 seconds.
     */
    private static ListView loaded(Activity a, int id) throws Exception {
        final ListView list = (ListView) a.findViewById(id);
        Ui.await(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    /**
     * Builds a fresh view for row i outside the layout and joins its visible, non-empty texts with
     * " | ", so assertions match on text such as " | sayfalama denemesi | ".
     */
    private static String row(ListView list, int i) {
        return Ui.texts(list.getAdapter().getView(i, null, list));
    }

    /**
     * Clicks row i with a freshly built view, passing i as both position and id, then pops the
     * Intent that the click started, or null when it started none.
     */
    private static Intent click(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return Ui.started();
    }

    @Test
    public void titlesShowRefreshAndOpenEntries() throws Exception {
        Activity a = Robolectric.buildActivity(TitlesActivity.class).setup().get();
        ListView list = loaded(a, R.id.listView);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh_layout);
        assertFalse(swipe.isRefreshing());
        // pull to refresh: the layout's listener reloads the list in place
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertTrue(swipe.isRefreshing());
        Ui.await(() -> !swipe.isRefreshing());
        Set<String> seen = new HashSet<>();
        int pos = -1;
        // Every row after the refresh must be distinct, so a reload that appended rows instead of
        // replacing them fails here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String t = row(list, i);
            assertTrue("listed twice: " + t, seen.add(t));
            // The separators on both sides require the title to sit between other texts of the
            // row, not at its start or end.
            if (t.contains(" | sayfalama denemesi | ")) {
                pos = i;
            }
        }
        assertTrue(pos >= 0);
        Intent open = click(list, pos);
        assertEquals(EntrysActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("sayfalama denemesi", open.getStringExtra("baslik"));
    }

    @Test
    public void leftMenuOpensScreensAndNightTheme() throws Exception {
        ListView menu = (ListView) Robolectric.buildActivity(TitlesActivity.class).setup().get().findViewById(R.id.left_menu);
        Class<?>[] screens = {BaslikAcActivity.class, AltinciListesiActivity.class, MesajActivity.class,
                BildirimActivity.class, OlanBitenActivity.class, PrefsActivity.class};
        // Rows 0 to 5 must open these screens in this order; the row text serves as the failure
        // message.
        for (int i = 0; i < screens.length; i++) {
            assertEquals(row(menu, i), screens[i].getName(), click(menu, i).getComponent().getClassName());
        }
        // logged out, the theme row only asks to log in
        assertEquals("gece modu", row(menu, 6));
        assertNull(click(menu, 6));
        assertEquals("giriş yapmalısın!", ShadowToast.getTextOfLatestToast());

        // A new titles screen is built after login so that its menu reflects the session.
        Ui.login("deneme", "deneme123");
        Activity day = Robolectric.buildActivity(TitlesActivity.class).setup().get();
        menu = (ListView) day.findViewById(R.id.left_menu);
        Intent tema = click(menu, 6);
        assertEquals(TemaDegisActivity.class.getName(), tema.getComponent().getClassName());
        // Choosing the theme finishes the day screen; opening the theme intent starts the titles
        // screen again, which must use AppTheme13 and show the other label in row 6.
        assertTrue(day.isFinishing());
        Ui.open(tema);
        Activity night = Ui.open(Ui.started());
        assertEquals(TitlesActivity.class, night.getClass());
        assertEquals(R.style.AppTheme13, (int) ReflectionHelpers.callInstanceMethod(night, "getThemeResId"));
        assertEquals("gündüz modu", row((ListView) night.findViewById(R.id.left_menu), 6));
        // The night screen must still load its list.
        loaded(night, R.id.listView);
    }

    @Test
    public void entryPhotoSettingAndEntryListLoads() throws Exception {
        PreferenceActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        for (String key : new String[] {"entryfotogoster", "ses", "titresim"}) {
            assertNotNull(key, prefs.getPreferenceScreen().findPreference(key));
        }
        // NotificationService leaves the sound and the vibration out when these are ticked
        assertEquals("bildirim sesini kapat", prefs.getPreferenceScreen().findPreference("ses").getTitle());
        assertEquals("titreşimi kapat", prefs.getPreferenceScreen().findPreference("titresim").getTitle());
        ListView list = prefs.getListView();
        // Row 0 of the preference list is taken to be the photo setting; one click turns it from
        // the false default to true.
        click(list, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("entryfotogoster", false));
        prefs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(prefs.isFinishing()); // back goes to the titles, and not to the settings again

        Activity entrys = Robolectric.buildActivity(EntrysActivity.class,
                new Intent().putExtra("baslik", "sayfalama denemesi")).setup().get();
        assertTrue(row(loaded(entrys, R.id.list), 0).contains("entry: sayfalar 20 entrylik"));
    }

    private static Intent retry(String... extras) {
        Intent in = new Intent();
        // Extras are read as key and value pairs and a lone trailing key is dropped, so three
        // arguments put only the first pair.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            in.putExtra(extras[i], extras[i + 1]);
        }
        Activity a = Robolectric.buildActivity(NoInternetActivity.class, in).setup().get();
        // The retry button must finish this screen; the activity it started is then popped and
        // returned.
        a.findViewById(R.id.yenile).performClick();
        assertTrue(a.isFinishing());
        return Ui.started();
    }

    @Test
    public void retryReopensTheScreenThatFailed() throws Exception {
        // Both no extras and an unknown value for "goster" must fall back to the titles screen.
        assertEquals(TitlesActivity.class.getName(), retry().getComponent().getClassName());
        Intent i = retry("goster", "baslikgoster", "baslik", "deneme başlığı");
        assertEquals(EntrysActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("deneme başlığı", i.getStringExtra("baslik"));
        i = retry("goster", "entrygoster", "entry_id", "7");
        assertEquals(EntryWithCommentsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("7", i.getStringExtra("entry_id"));
        i = retry("goster", "smsverificationgoster", "uye_id", "4");
        assertEquals(SmsVerificationActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("4", i.getStringExtra("uye_id"));
        assertEquals(TitlesActivity.class.getName(), retry("goster", "bilinmeyen").getComponent().getClassName());
    }
}
