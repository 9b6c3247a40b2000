/*
 * Adapter that fills a reused or newly inflated feed_item row for each entry. It formats the
 * entry's order, author, date, votes and comment count, and shows the entry as HTML with
 * non-underlined links. Tapping the author opens ProfileActivity with uye_id. Tapping the comment
 * count or its label opens EntryWithCommentsActivity with the entry id. clearData acts on the same
 * list that the caller passed in.
 */
package com.renrelix.sozluk.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelix.sozluk.R;
import com.renrelix.sozluk.activity.EntryWithCommentsActivity;
import com.renrelix.sozluk.activity.ProfileActivity;
import com.renrelix.sozluk.data.FeedItem;

import java.util.List;

/**
 * Renders FeedItem rows (a title's entries) into feed_item. The list passed in is held, not
 * copied, so changes made by the caller show up here.
 */
public class FeedListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<FeedItem> feedItems;

	public FeedListAdapter(Activity activity, List<FeedItem> feedItems) {
		this.activity = activity;
		this.feedItems = feedItems;
	}

	@Override
	public int getCount() {
		return feedItems.size();
	}

	@Override
	public Object getItem(int location) {
		return feedItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled views are reused, so every field and listener is set again on each bind.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.feed_item, null);

		TextView entry_sirasi = (TextView) convertView.findViewById(R.id.entry_sirasi);
		TextView entry = (TextView) convertView.findViewById(R.id.entry);
		TextView kuladi = (TextView) convertView.findViewById(R.id.kuladi);
		TextView tarih = (TextView) convertView.findViewById(R.id.tarih);
		TextView suku = (TextView) convertView.findViewById(R.id.suku);
		TextView cugu = (TextView) convertView.findViewById(R.id.cugu);
		TextView yorum_sayisi = (TextView) convertView.findViewById(R.id.yorum_sayisi);
		TextView yorum_label = (TextView) convertView.findViewById(R.id.yorum_label);

		final FeedItem item = feedItems.get(position);

		// For example, order 3 shows as 3., suku 5 as +5 and cugu 2 as -2.
		entry_sirasi.setText(item.getEntrySirasi() + ".");
		kuladi.setText(item.getKuladi());
		tarih.setText(item.getTarih());
		suku.setText("+" + item.getSuku());
		cugu.setText("-" + item.getCugu());
		yorum_sayisi.setText(item.getYorum_sayisi());

		// Null and empty text both take the else branch. Visibility is set in both branches, so a
		// recycled row hidden earlier is shown again.
		if (!TextUtils.isEmpty(item.getEntry())) {
			// link alt cizgilerini kaldir
			Spannable s = (Spannable) Html.fromHtml(item.getEntry());
			// Adds over each link's range a span whose updateDrawState turns underlining off; the
			// URLSpan stays in place, so the link can still be tapped.
			for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
				s.setSpan(new UnderlineSpan() {
					@Override
					public void updateDrawState(TextPaint tp) {
						tp.setUnderlineText(false);
					}
				}, s.getSpanStart(u), s.getSpanEnd(u), 0);
			}
			entry.setText(s);
			// Needed so that taps on the link spans open them.
			entry.setMovementMethod(LinkMovementMethod.getInstance());
			// Links still open on tap; not focusable so that the list's item click (the title
			// image on the first row) still fires.
			entry.setFocusable(false);
			// Made visible again because a recycled row may have been hidden by the else branch.
			entry.setVisibility(View.VISIBLE);
		} else {
			entry.setVisibility(View.GONE);
		}

		// Rebuilt on every bind so that it captures this row's item rather than the item a
		// recycled view last held.
		kuladi.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), ProfileActivity.class);
				i.putExtra("uye_id", item.getUye_id());
				v.getContext().startActivity(i);
			}
		});

		// One listener is shared by the comment count and its label, so both open the same comment
		// screen.
		View.OnClickListener yorumlar = new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), EntryWithCommentsActivity.class);
				// The entry id is sent as a String, so the receiving screen must read it with
				// getStringExtra.
				i.putExtra("entry_id", String.valueOf(item.getEntryId()));
				v.getContext().startActivity(i);
			}
		};
		yorum_sayisi.setOnClickListener(yorumlar);
		yorum_label.setOnClickListener(yorumlar);

		return convertView;
	}

	/**
	 * Empties the shared list in place. The caller must notify the adapter for the view to
	 * refresh.
	 */
	public void clearData() {
		// Clears the list the caller passed in, so the caller's own reference also becomes empty.
		feedItems.clear();
	}
}
