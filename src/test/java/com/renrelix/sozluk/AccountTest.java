/*
 * Robolectric tests for logging in and out, refused logins and registrations, and registering
 * through SMS verification, all driven through the activities. submit fills form fields and taps a
 * button, then the test checks either the toast shown or the next screen started. Session state is
 * read back through SessionManager and the SQLiteHandler user table, both built on the test
 * application context.
 */
package com.renrelix.sozluk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.renrelix.sozluk.activity.*;
import com.renrelix.sozluk.helper.SQLiteHandler;
import com.renrelix.sozluk.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
    private final SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());

    /** Fills the fields, taps the button and waits for a toast or a new screen. */
    private static Intent submit(Activity a, int button, Object... fields) throws Exception {
        // fields alternates view id and text, so its length must be even; each pair sets one
        // EditText.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // Clearing the last toast ensures that a toast seen after the tap came from this tap and
        // not an earlier one.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        AtomicReference<Intent> next = new AtomicReference<>();
        // The wait ends on a toast or on the first started intent. compareAndSet stores that
        // intent only while none is held. The result is null when the screen answered with a
        // toast, as it does for a refusal.
        Ui.await(() -> ShadowToast.getLatestToast() != null || next.compareAndSet(null, Ui.started()) && next.get() != null);
        return next.get();
    }

    private static String menuRow(ListView menu) {
        // Row 7 of the side menu is the log-in/log-out entry; it is drawn fresh, without a
        // recycled view.
        return Ui.texts(menu.getAdapter().getView(7, null, menu));
    }

    @Test
    public void logInFromMenuAndLogOut() throws Exception {
        Activity titles = Robolectric.buildActivity(TitlesActivity.class).setup().get();
        ListView menu = (ListView) titles.findViewById(R.id.left_menu);
        assertEquals("giriş yap", menuRow(menu));
        // Tapping row 7 while logged out opens the login screen.
        menu.performItemClick(null, 7, 7);
        Activity login = Ui.open(Ui.started());
        Intent back = submit(login, R.id.giris, R.id.kuladi, "yazar", R.id.sifre, "yazar123");
        assertEquals(TitlesActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(session.isLoggedIn());
        HashMap<String, String> user = db.getUserDetails();
        // The seeded yazar account has uye_id 2 and the gece theme, and the login must also store
        // a non-empty token.
        assertEquals("2", user.get("uye_id"));
        assertEquals("yazar", user.get("kuladi"));
        assertEquals("gece", user.get("tema"));
        assertTrue(user.get("token").length() > 0);

        // The new screen is built from the intent the login returned, so it starts logged in.
        ActivityController<TitlesActivity> night = Robolectric.buildActivity(TitlesActivity.class, back).setup();
        menu = (ListView) night.get().findViewById(R.id.left_menu);
        assertEquals("çıkış yap", menuRow(menu));
        // Tapping row 7 now logs out at once: the session flag and the stored row are cleared
        // before any wait.
        menu.performItemClick(null, 7, 7);
        assertFalse(session.isLoggedIn());
        assertTrue(db.getUserDetails().isEmpty());
        // the screen reopens in the day theme that a logged-out member gets
        Ui.await(() -> (int) ReflectionHelpers.callInstanceMethod(night.get(), "getThemeResId") == R.style.AppTheme4);
        // After the theme switch, row 7 offers login again and row 6 reads "gece modu".
        menu = (ListView) night.get().findViewById(R.id.left_menu);
        assertEquals("giriş yap", menuRow(menu));
        assertEquals("gece modu", Ui.texts(menu.getAdapter().getView(6, null, menu)));
    }

    @Test
    public void loginAndRegisterRefusals() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A wrong password gives a toast, so submit returns null and no screen opens.
        assertNull(submit(login, R.id.giris, R.id.kuladi, "deneme", R.id.sifre, "yanlis"));
        assertEquals("kullanıcı adı ya da şifre yanlış.", ShadowToast.getTextOfLatestToast());
        // Only sifre is cleared and kuladi still holds "deneme", so one empty field is enough for
        // the "boş alanları doldur." refusal.
        assertNull(submit(login, R.id.giris, R.id.sifre, ""));
        assertEquals("boş alanları doldur.", ShadowToast.getTextOfLatestToast());
        assertFalse(session.isLoggedIn());
        assertTrue(db.getUserDetails().isEmpty());

        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The email is made unique with nanoTime, so the taken kuladi "deneme" is the only cause
        // of the refusal.
        assertNull(submit(reg, R.id.kayit, R.id.kuladi, "deneme", R.id.email, "t1" + System.nanoTime() + "@ornek.test",
                R.id.sifre, "gizli", R.id.telefon, "05551112233"));
        assertEquals("bu kullanıcı adı alınmış.", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void registerVerifySmsAndLogIn() throws Exception {
        // A nanoTime suffix gives a kuladi that no earlier run has registered.
        String name = "t1uye" + System.nanoTime();
        Activity reg = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The registration screen is reached from the login screen's kayit_ol button.
        reg.findViewById(R.id.kayit_ol).performClick();
        reg = Ui.open(Ui.started());
        Intent sms = submit(reg, R.id.kayit, R.id.kuladi, name, R.id.email, name + "@ornek.test",
                R.id.sifre, "gizli123", R.id.telefon, "05559998877");
        assertEquals(SmsVerificationActivity.class.getName(), sms.getComponent().getClassName());
        String uyeId = sms.getStringExtra("uye_id");
        // The code is read from the server's log, where each SMS is written as a line with the
        // uye_id and a six-digit kod.
        Pattern line = Pattern.compile("SMS uye_id=" + uyeId + " kod=(\\d{6})");
        AtomicReference<String> kod = new AtomicReference<>();
        // The log file is reread until that line appears, and the code from the first match is
        // kept.
        Ui.await(() -> {
            Matcher m = line.matcher(new String(Files.readAllBytes(Paths.get("target/api_server.log")),
                    StandardCharsets.UTF_8));
            return m.find() && kod.compareAndSet(null, m.group(1));
        });

        Activity verify = Ui.open(sms);
        // The wrong code is chosen to differ from the real one: 000000, or 111111 when the real
        // code is 000000.
        assertNull(submit(verify, R.id.dogrula, R.id.kod, kod.get().equals("000000") ? "111111" : "000000"));
        assertEquals("kod yanlış.", ShadowToast.getTextOfLatestToast());
        Intent login = submit(verify, R.id.dogrula, R.id.kod, kod.get());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Logging in with the new account must start a screen and store both its kuladi and the
        // uye_id the registration returned.
        assertNotNull(submit(Ui.open(login), R.id.giris, R.id.kuladi, name, R.id.sifre, "gizli123"));
        assertEquals(name, db.getUserDetails().get("kuladi"));
        assertEquals(uyeId, db.getUserDetails().get("uye_id"));
    }
}
