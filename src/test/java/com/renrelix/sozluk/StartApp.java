/*
 * Resolves this package's MAIN/LAUNCHER activity through the package manager and builds it with
 * Robolectric. It waits until the first ListView has rows, then prints the activity's class name
 * with its action bar title and one line per row. Nothing is asserted, so output is the result.
 * The action bar cast needs the launcher to be an AppCompatActivity.
 */
package com.renrelix.sozluk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.widget.Adapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): resolves the manifest's MAIN/LAUNCHER activity as Android does,
 * starts it against the API stand-in and prints what the screen shows. Run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage keeps resolution to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        final ListView list = Ui.find(activity, ListView.class);
        Ui.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println("== " + info.activityInfo.name + ": "
                + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        Adapter adapter = list.getAdapter();
        // Each row is built with a null convertView, so every row is printed, not just those on
        // screen.
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println("- " + Ui.texts(adapter.getView(i, null, list)));
        }
    }
}
