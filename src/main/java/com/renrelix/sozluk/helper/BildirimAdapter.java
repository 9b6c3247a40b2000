/*
 * Adapter that reuses or inflates a bildirim_item row for each notification. It picks the row's
 * background from the item's yeni flag, renders the message text as HTML, removes the underline
 * from its links and makes them respond to taps. The list is indexed directly by position for both
 * the count and the item.
 */
package com.renrelix.sozluk.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelix.sozluk.R;
import com.renrelix.sozluk.data.BildirimItem;

import java.util.List;

/**
 * Renders BildirimItem rows into bildirim_item. A notification that has not been read yet (yeni)
 * gets a highlighted background.
 */
public class BildirimAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<BildirimItem> bildirimItems;

	public BildirimAdapter(Activity activity, List<BildirimItem> bildirimItems) {
		this.activity = activity;
		this.bildirimItems = bildirimItems;
	}

	@Override
	public int getCount() {
		return bildirimItems.size();
	}

	@Override
	public Object getItem(int location) {
		return bildirimItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched from the activity on the first bind and kept for later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled rows are reused. Both background branches below set a color, so a highlighted
		// row that is recycled is reset.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.bildirim_item, null);

		LinearLayout bildirim_layout = (LinearLayout) convertView
				.findViewById(R.id.bildirim_layout);
		TextView metin = (TextView) convertView.findViewById(R.id.metin);

		BildirimItem item = bildirimItems.get(position);

		// okunmamis bildirim farkli renkte
		if (Boolean.TRUE.equals(item.getYeni())) {
			bildirim_layout.setBackgroundColor(Color.parseColor("#FFF4D6"));
		} else {
			bildirim_layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		// link alt cizgilerini kaldir
		Spannable s = (Spannable) Html.fromHtml(String.valueOf(item.getMetin()));
		// String.valueOf turns a null metin into the word null instead of throwing. For each link
		// span, a span over the same range is added whose updateDrawState turns underlining off.
		for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
			s.setSpan(new UnderlineSpan() {
				@Override
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false);
				}
			}, s.getSpanStart(u), s.getSpanEnd(u), 0);
		}
		// The spanned text is set directly, so the URLSpans are kept and the movement method below
		// can act on them.
		metin.setText(s);
		// linklere dokununca acilsin
		metin.setMovementMethod(LinkMovementMethod.getInstance());

		return convertView;
	}
}
