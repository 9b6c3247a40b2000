/*
 * Robolectric tests of the title page. They cover paging and sharing, the order tabs, the optional
 * title-image row, and opening an unknown title. They also cover writing an entry with the format
 * buttons and a camera or gallery photo, plus the refusals. Media is registered as the MediaStore
 * provider before each test: scanning a file records its path, and any content Uri then resolves
 * back to that path. open waits for the list to fill or the activity to finish, and waitChange
 * waits for the first row's number to change after a page or tab switch.
 */
package com.renrelix.sozluk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renrelix.sozluk.activity.BaslikAcActivity;
import com.renrelix.sozluk.activity.EntryWithCommentsActivity;
import com.renrelix.sozluk.activity.EntrysActivity;
import com.renrelix.sozluk.activity.ImageActivity;
import com.renrelix.sozluk.deneme.EntrysGosterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class EntrysTest {

    /**
     * Image bytes that are written wherever a photo file is needed.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** MediaStore stand-in: scanning a file gives a content Uri; any content Uri resolves to that file. */
    public static class Media extends ContentProvider {
        /**
         * Shared between the provider and the tests: set by call or directly by a test, and
         * returned by every query.
         */
        static String path;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call is treated as a scan: its argument is kept as the photo's path, and a
            // fixed content Uri is returned under EXTRA_STREAM.
            path = arg; // the camera's file Uri (target SDK 23) goes through MediaStore.scanFile
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            // Returns one row with only the DATA column, whatever Uri, projection or selection is
            // requested.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return 0;
        }
    }

    @Before
    public void mediaStore() {
        // Registering under MediaStore.AUTHORITY makes the app's media queries reach Media.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
    }

    private static Activity open(String baslik) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EntrysActivity.class).putExtra("baslik", baslik);
        EntrysActivity a = Robolectric.buildActivity(EntrysActivity.class, i).setup().get();
        // An unknown title makes the activity finish instead of filling the list, so either case
        // ends the wait.
        Ui.await(() -> a.isFinishing() || rows(a) > 0);
        return a;
    }

    private static int rows(Activity a) {
        // The list adapter is wrapped with header and footer views, so counting the wrapped
        // adapter counts only entry rows.
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.list)).getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.list);
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String sira(Activity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.entry_sirasi)).getText().toString();
    }

    private static void waitChange(Activity a, String from) throws Exception {
        Ui.await(() -> a.isFinishing() || !from.equals(sira(a, 0)));
        // Any intent started at this point fails the test, because the message treats it as a
        // failed list request.
        assertNull("the list request failed", Ui.started());
    }

    private static Intent pickPhoto(Activity a, int item) {
        a.findViewById(R.id.fotocek).performClick();
        // Dialog item 0 is the camera and item 1 the gallery. The returned intent is the one the
        // app asked to start for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // Empties the started list so later Ui.started() calls see only intents started after this
        // point.
        while (Ui.started() != null) {
            // drop the chooser/camera from the started list too
        }
        return asked;
    }

    /** Taps send and returns the screen the app opens after the upload. */
    private static Intent send(Activity a) throws Exception {
        a.findViewById(R.id.yanitla_buton).performClick();
        // The page finishes after the upload and then opens the entry page.
        Ui.await(a::isFinishing);
        Intent opened = Ui.started();
        assertEquals(EntryWithCommentsActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    @Test
    public void readsTitlePagesAndSharesIt() throws Exception {
        Activity a = open("sayfalama denemesi");
        // Pages hold 20 entries. The 45 seeded entries give three pages of 20, 20 and 5, so page 3
        // starts at 41.
        assertEquals(20, rows(a));
        assertEquals("1.", sira(a, 0));
        assertTrue(Ui.texts(row(a, 0)).contains("1. entry: sayfalar 20 entrylik"));
        a.findViewById(R.id.sonra).performClick();
        waitChange(a, "1.");
        assertEquals("21.", sira(a, 0));
        a.findViewById(R.id.once).performClick();
        waitChange(a, "21.");
        assertEquals("1.", sira(a, 0));
        Spinner sayfa = a.findViewById(R.id.sayfa);
        assertEquals(3, sayfa.getCount());
        // Selecting the third page in the spinner jumps there directly.
        sayfa.setSelection(2);
        waitChange(a, "1.");
        assertEquals("41.", sira(a, 0));
        assertEquals(5, rows(a));

        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent chooser = Ui.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        // The link uses the title with spaces turned into hyphens: "sayfalama denemesi" gives
        // /w/sayfalama-denemesi/.
        assertTrue(link, link.startsWith("http://") && link.endsWith("/w/sayfalama-denemesi/"));
    }

    @Test
    public void eachOrderTabShowsItsOrder() throws Exception {
        Activity a = open("sayfalama denemesi");
        TabLayout tabs = a.findViewById(R.id.tabs);
        // tab index, then the first two entry numbers it must show (seeded votes and authors)
        String[][] want = {{"1", "45.", "44."}, {"2", "7.", "35."}, {"3", "1.", "4."}, {"4", "3.", "11."},
            {"0", "1.", "2."}};
        // Tab 0 comes last to return to the default order. Each tab's first number differs from
        // the one shown before it (1, 45, 7, 1, 3, then 1 again), which waitChange needs in order
        // to finish.
        for (String[] w : want) {
            TabLayout.Tab tab = tabs.getTabAt(Integer.parseInt(w[0]));
            tab.select();
            waitChange(a, sira(a, 0));
            // The two numbers are compared joined, so 45. followed by 44. reads "45.44.", and the
            // message names the tab.
            assertEquals(tab.getText() + "", w[1] + w[2], sira(a, 0) + sira(a, 1));
        }
    }

    @Test
    public void firstRowOpensTitleImageAndUnknownTitleOpensBaslikAc() throws Exception {
        // entryfotogoster off (the default): no title-image row
        assertFalse(Ui.texts(row(open("galatasaray"), 0)).contains("[başlığın resmi]"));
        // commit writes the preference synchronously, so the next open reads it as on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("entryfotogoster", true).commit();
        Activity a = open("galatasaray");
        ListView lv = a.findViewById(R.id.list);
        View first = row(a, 0);
        assertTrue(Ui.texts(first).contains("[başlığın resmi]"));
        // Clicking the image row opens ImageActivity with the image URL under the "baslik" extra,
        // and that screen loads exactly that URL.
        lv.performItemClick(first, 0, 0);
        Intent image = Ui.started();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        String url = image.getStringExtra("baslik");
        assertTrue(url, url.startsWith("https://") && url.endsWith("/img/baslik/3.png"));
        NetworkImageView shown = Ui.open(image).findViewById(R.id.image);
        assertEquals(url, shown.getImageURL());

        String unknown = "açılmamış başlık " + System.nanoTime();
        Activity b = open(unknown);
        // A title the server does not know closes the page and opens BaslikAcActivity with the
        // name filled in.
        assertTrue(b.isFinishing());
        Intent ac = Ui.started();
        assertEquals(BaslikAcActivity.class.getName(), ac.getComponent().getClassName());
        assertEquals(unknown, ac.getStringExtra("baslik"));
    }

    @Test
    public void writesEntryWithCameraPhoto() throws Exception {
        Ui.login("deneme", "deneme123");
        Activity a = open("deneme başlığı");
        String word = "kamera" + System.nanoTime();
        EditText box = a.findViewById(R.id.entry_yanit);
        box.setText("bunu çektim " + word);
        // "bunu çektim " is 12 characters, so the selection covers exactly the word.
        box.setSelection(12, 12 + word.length());
        a.findViewById(R.id.bkzekle).performClick();
        assertEquals("bunu çektim (bkz: " + word + ")", box.getText().toString());

        // Without the camera feature, the camera choice only shows a toast.
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent camera = pickPhoto(a, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to a content Uri, which Media issued for the scanned file
        // path.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        Files.write(new File(Media.path).toPath(), PNG); // the camera writes the photo behind that Uri
        // RESULT_OK attaches the photo, and send then uploads the text and the photo together.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(send(a).getStringExtra("entry_id").matches("\\d+"));

        Activity b = open("deneme başlığı");
        ((TabLayout) b.findViewById(R.id.tabs)).getTabAt(1).select();
        int[] at = {-1};
        Ui.await(() -> {
            for (int i = 0; i < rows(b); i++) {
                at[0] = Ui.texts(row(b, i)).contains(word) ? i : at[0];
            }
            return at[0] >= 0;
        });
        TextView entry = row(b, at[0]).findViewById(R.id.entry);
        assertEquals("bunu çektim (bkz: " + word + ")\n[fotoğraf]", entry.getText().toString());
        String foto = entry.getUrls()[1].getURL();
        assertTrue(foto, foto.startsWith("sozluk://entryfoto|https://") && foto.endsWith(".png"));
    }

    @Test
    public void formatButtonsWrapSelectionAndGalleryPhotoIsSent() throws Exception {
        Ui.login("okur", "okur123");
        Activity a = open("deneme başlığı");
        EditText box = a.findViewById(R.id.entry_yanit);
        String w = "secim" + System.nanoTime();
        String spoiler = "\n \n--`spoiler`--\n \n";
        int[] buttons = {R.id.bkz2ekle, R.id.gizlibkzekle, R.id.spoilerekle, R.id.bkzekle};
        String[] want = {"`" + w + "`", "~" + w + "~", spoiler + w + spoiler, w};
        // Each button is tried on fresh text: backticks, tildes and spoiler markers go around the
        // selection, while bkz with an empty selection leaves the text unchanged.
        for (int i = 0; i < buttons.length; i++) {
            box.setText(w);
            box.setSelection(0, i < 3 ? w.length() : 0); // the last one: nothing selected
            a.findViewById(buttons[i]).performClick();
            assertEquals(want[i], box.getText().toString());
        }

        File file = new File(a.getFilesDir(), "galeri.png");
        Files.write(file.toPath(), PNG);
        // Media resolves the gallery's content Uri to this file, since query returns path for any
        // Uri.
        Media.path = file.getPath();
        Intent pick = pickPhoto(a, 1);
        // The gallery choice is sent through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        box.setText("galeriden " + w);
        Activity opened = Ui.open(send(a));
        // The opened entry page shows the text followed by the photo marker.
        Ui.await(() -> Ui.texts(opened.findViewById(R.id.list)).contains("galeriden " + w + "\n[fotoğraf]"));
    }

    @Test
    public void replyBoxRefusals() throws Exception {
        Activity guest = open("deneme başlığı");
        // While logged out, the reply box is hidden.
        assertEquals(View.GONE, guest.findViewById(R.id.yanitla_layout).getVisibility());

        Ui.login("yazar", "yazar123");
        Activity a = open("deneme başlığı");
        assertEquals(View.VISIBLE, a.findViewById(R.id.yanitla_layout).getVisibility());
        a.findViewById(R.id.fotocek).performClick();
        // The camera feature is still off, so picking the camera only shows a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("kamera yok ki..", ShadowToast.getTextOfLatestToast());
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // A cancelled camera result shows a toast and attaches nothing.
        shadowOf(a).receiveResult(pickPhoto(a, 0), Activity.RESULT_CANCELED, null);
        assertEquals("foto iptal edildi.", ShadowToast.getTextOfLatestToast());
        // a gallery app whose photos have no file path: nothing is attached, and a toast says so
        shadowOf(a).receiveResult(pickPhoto(a, 1), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://belgeler/document/5")));
        assertEquals("hata oldu be hacım...", ShadowToast.getTextOfLatestToast());

        // nothing written, no photo: the stand-in refuses and the alert says why
        a.findViewById(R.id.yanitla_buton).performClick();
        // The refusal comes back as an alert titled "Hata oldu" that carries the server's message.
        Ui.await(() -> "Hata oldu".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ""));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("entry boş olamaz.", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work queued by the button finish, so the started intent
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = Ui.started();
        // Dismissing the alert reopens the title through EntrysGosterActivity.
        assertEquals(EntrysGosterActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("deneme başlığı", back.getStringExtra("baslik"));

        // a picked photo whose file is gone: the upload fails, and the alert says so
        Media.path = new File(a.getFilesDir(), "silindi.png").getPath();
        shadowOf(a).receiveResult(pickPhoto(a, 1), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        a.findViewById(R.id.yanitla_buton).performClick();
        // The progress dialog shown on send is kept to check that it closes once the error alert
        // appears.
        Dialog ekleniyor = ShadowDialog.getLatestDialog();
        Ui.await(() -> (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "").contains("silindi.png"));
        assertFalse(ekleniyor.isShowing());
    }
}
