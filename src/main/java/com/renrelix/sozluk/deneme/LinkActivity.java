/*
 * Routes a web link to an in-app screen. It checks that the decoded link parses as a URL, takes
 * the path without its leading slash, and requires a trailing slash before splitting the path into
 * a method and a parameter. "w", "e" and "i" open EntrysActivity, EntryWithCommentsActivity and
 * AltinciActivity with the parameter as extras, and every other path opens TitlesActivity with no
 * extras.
 */
package com.renrelix.sozluk.deneme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renrelix.sozluk.activity.AltinciActivity;
import com.renrelix.sozluk.activity.EntryWithCommentsActivity;
import com.renrelix.sozluk.activity.EntrysActivity;
import com.renrelix.sozluk.activity.TitlesActivity;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class LinkActivity extends Activity {

	/**
	 * method and param start empty and are only set when the trimmed path contains an inner slash.
	 */
	String fulltext, method = "", param = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();

		if (uri != null) {
			// The decoded text serves only the URL parse check below. The routing reads
			// uri.getPath(), which Android already returns decoded.
			String decoded = uri.toString();
			try {
				decoded = URLDecoder.decode(decoded, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Sentinel value. It survives only when new URL throws, because otherwise the path
			// replaces it.
			fulltext = "yok";
			URL url;
			try {
				url = new URL(decoded);
				fulltext = uri.getPath();
				// Removes the leading slash, so path "/w/kara-kedi/" becomes "w/kara-kedi/".
				fulltext = fulltext.replaceFirst("/", "");
				// Paths without a trailing slash skip all routing and fall to the else branch that
				// opens TitlesActivity.
				if (fulltext != null && fulltext.length() > 0
						&& fulltext.charAt(fulltext.length() - 1) == '/') {
					fulltext = fulltext.substring(0, fulltext.length() - 1);

					// Splits at the first slash only. "w/kara-kedi" gives method "w" and param
					// "kara-kedi", while "w/a/b" would give param "a/b".
					if (fulltext.contains("/")) {
						method = fulltext.substring(0, fulltext.indexOf("/"));
						param = fulltext.substring(fulltext.indexOf("/") + 1);

						if (method.equals("w")) {
							Intent i = new Intent(getApplicationContext(),
									EntrysActivity.class);
							// Hyphens become spaces, so "kara-kedi" is passed on as baslik "kara
							// kedi".
							param = param.replaceAll("-", " ");
							i.putExtra("baslik", param);
							startActivity(i);
							finish();
						} else if (method.equals("e")) {
							Intent i = new Intent(getApplicationContext(),
									EntryWithCommentsActivity.class);
							i.putExtra("entry_id", param);
							startActivity(i);
							finish();
						} else if (method.equals("i")) {
							Intent i = new Intent(getApplicationContext(),
									AltinciActivity.class);
							// The URL extra must be stored before the replace below, so
							// altsayfa_url keeps its hyphens while altsayfa_adi gets spaces.
							i.putExtra("altsayfa_url", param);
							param = param.replaceAll("-", " ");
							i.putExtra("altsayfa_adi", param);
							startActivity(i);
							finish();
						} else if (method.equals("u")) {
							Intent i = new Intent(getApplicationContext(),
									TitlesActivity.class);
							startActivity(i);
							finish();
						} else {
							Intent i = new Intent(getApplicationContext(),
									TitlesActivity.class);
							startActivity(i);
							finish();
						}

					} else if (fulltext.equals("solframe")) {
						Intent i = new Intent(getApplicationContext(),
								TitlesActivity.class);
						startActivity(i);
						finish();
					} else if (fulltext.equals("yeniler")) {
						Intent i = new Intent(getApplicationContext(),
								TitlesActivity.class);
						startActivity(i);
						finish();
					} else if (fulltext.equals("trend")) {
						Intent i = new Intent(getApplicationContext(),
								TitlesActivity.class);
						startActivity(i);
						finish();
					} else if (fulltext.equals("populer")) {
						Intent i = new Intent(getApplicationContext(),
								TitlesActivity.class);
						startActivity(i);
						finish();
					} else {
						Intent i = new Intent(getApplicationContext(),
								TitlesActivity.class);
						startActivity(i);
						finish();
					}
				} else {
					Intent i = new Intent(getApplicationContext(),
							TitlesActivity.class);
					startActivity(i);
					finish();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			// URL could not be parsed: fall back to the titles list
			if (fulltext.equals("yok")) {
				Intent i = new Intent(getApplicationContext(),
						TitlesActivity.class);
				startActivity(i);
				finish();
			}
		}
	}
}
