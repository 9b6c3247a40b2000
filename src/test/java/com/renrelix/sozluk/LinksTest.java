/*
 * Checks how the app routes links. Each view() call builds a browsable ACTION_VIEW intent and lets
 * the package manager pick its activity from the manifest, then checks that pick. It runs that
 * activity, requires it to finish itself, and returns the intent it started next. opens() then
 * checks that intent's target class, and each test checks the extras it carries. http links are
 * routed by the first path segment, and sozluk links by the word before "|". LoaderActivity and
 * EntrysGosterActivity are started directly to check that they pass their extra on.
 */
package com.renrelix.sozluk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.renrelix.sozluk.activity.AltinciActivity;
import com.renrelix.sozluk.activity.EntryWithCommentsActivity;
import com.renrelix.sozluk.activity.EntrysActivity;
import com.renrelix.sozluk.activity.ImageActivity;
import com.renrelix.sozluk.activity.ProfileActivity;
import com.renrelix.sozluk.activity.TitlesActivity;
import com.renrelix.sozluk.deneme.DirectMessageActivity;
import com.renrelix.sozluk.deneme.EntrysGosterActivity;
import com.renrelix.sozluk.deneme.LinkActivity;
import com.renrelix.sozluk.deneme.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void httpLinkOnTheShareHostOpensTheAltinciThroughTheManifest() throws Exception {
        // The /i/ path leads to AltinciActivity, and the slug's hyphens become spaces in
        // "altsayfa_adi".
        Intent next = view("http://forum.example/i/bilim-teknik/", LinkActivity.class);
        opens(next, AltinciActivity.class);
        assertEquals("bilim teknik", next.getStringExtra("altsayfa_adi"));
        // The forwarded intent is run too, so the titles list loads for that altinci.
        ListView titles = Ui.find(Ui.open(next), ListView.class);
        Ui.await(() -> {
            // getView with a null convertView builds every row fresh, so rows that would be off
            // screen are checked as well.
            for (int i = 0; i < titles.getAdapter().getCount(); i++) {
                if (Ui.texts(titles.getAdapter().getView(i, null, titles)).contains("sayfalama denemesi")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void httpLinksRouteByTheirPath() throws Exception {
        // The percent-encoded /w/ segment reaches "baslik" decoded, with hyphens turned into
        // spaces, as the assert expects.
        Intent next = view("http://forum.example/w/deneme-ba%C5%9Fl%C4%B1%C4%9F%C4%B1/", LinkActivity.class);
        opens(next, EntrysActivity.class);
        assertEquals("deneme başlığı", next.getStringExtra("baslik"));
        next = view("http://www.forum.example/e/1/", LinkActivity.class);
        opens(next, EntryWithCommentsActivity.class);
        assertEquals("1", next.getStringExtra("entry_id"));
        // Other paths go to TitlesActivity: a member page, /yeniler/, a /w/ path without its
        // trailing slash, and the root.
        for (String other : new String[] {"/u/deneme/", "/yeniler/", "/w/python", "/"}) {
            next = view("http://forum.example" + other, LinkActivity.class);
            opens(next, TitlesActivity.class);
        }
    }

    @Test
    public void schemeLinksInEntriesRouteByTheirMethod() throws Exception {
        // sozluk links resolve to DirectMessageActivity. The word before "|" picks the target and
        // the text after it becomes the extra.
        Intent next = view("sozluk://bkz|deneme başlığı", DirectMessageActivity.class);
        opens(next, EntrysActivity.class);
        assertEquals("deneme başlığı", next.getStringExtra("baslik"));
        next = view("sozluk://entry|1", DirectMessageActivity.class);
        opens(next, EntryWithCommentsActivity.class);
        assertEquals("1", next.getStringExtra("entry_id"));
        next = view("sozluk://uye|2", DirectMessageActivity.class);
        opens(next, ProfileActivity.class);
        assertEquals("2", next.getStringExtra("uye_id"));
        // Everything after the "|" is kept whole, including the colon and slashes. For an image it
        // also lands in the "baslik" extra.
        next = view("sozluk://entryfoto|http://api.example/img/baslik/3.png", DirectMessageActivity.class);
        opens(next, ImageActivity.class);
        assertEquals("http://api.example/img/baslik/3.png", next.getStringExtra("baslik"));
        assertNull(view("sozluk://bkz", DirectMessageActivity.class)); // no "|": nothing to open
    }

    @Test
    public void loaderAndEntrysGosterForwardTheirExtra() throws Exception {
        // setup() runs the activity through create, start and resume, so the forwarding happens
        // before Ui.started() is read.
        Robolectric.buildActivity(LoaderActivity.class, new Intent().putExtra("entry_id", "7")).setup();
        Intent next = Ui.started();
        opens(next, EntryWithCommentsActivity.class);
        assertEquals("7", next.getStringExtra("entry_id"));
        Robolectric.buildActivity(EntrysGosterActivity.class, new Intent().putExtra("baslik", "python")).setup();
        next = Ui.started();
        opens(next, EntrysActivity.class);
        assertEquals("python", next.getStringExtra("baslik"));
    }

    /** Resolves ACTION_VIEW for the link as Android does, runs that screen, returns what it opens. */
    private static Intent view(String link, Class<? extends Activity> expected) throws Exception {
        // CATEGORY_BROWSABLE lets only activities whose manifest filters declare that category
        // match, as for a link tapped in a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The link is the failure message, so a wrong match names the link that caused it.
        assertEquals(link, expected.getName(), info.activityInfo.name);
        // Making the intent explicit ensures that Ui.open runs exactly the activity that was
        // resolved.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Ui.open(intent);
        // A link screen must finish once it has forwarded the link.
        assertTrue(link, activity.isFinishing());
        return Ui.started();
    }

    private static void opens(Intent next, Class<? extends Activity> screen) {
        // Needs a non-null intent with a component, or this throws NullPointerException before
        // comparing.
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
