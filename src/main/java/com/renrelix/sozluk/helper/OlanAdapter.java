/*
 * Turns a list of OlanItem records into ListView rows built from the olan_item layout. Each row
 * shows the mod and tarih texts as they are. The olan value is parsed as HTML, and its links stay
 * clickable but are drawn without an underline.
 */
package com.renrelix.sozluk.helper;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.renrelix.sozluk.R;
import com.renrelix.sozluk.data.OlanItem;

import java.util.List;

/**
 * Renders the moderation log (OlanItem rows) into olan_item: the moderator, what happened (HTML)
 * and the date.
 */
public class OlanAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<OlanItem> olanItems;

	public OlanAdapter(Activity activity, List<OlanItem> olanItems) {
		this.activity = activity;
		this.olanItems = olanItems;
	}

	@Override
	public int getCount() {
		return olanItems.size();
	}

	@Override
	public Object getItem(int location) {
		return olanItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched from the activity on the first row drawn and is reused for every
		// later row.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as it is, so every field below must be set on each call to
		// overwrite the previous item's values.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.olan_item, null);

		TextView mod = (TextView) convertView.findViewById(R.id.mod);
		TextView olan = (TextView) convertView.findViewById(R.id.olan);
		TextView tarih = (TextView) convertView.findViewById(R.id.tarih);

		OlanItem item = olanItems.get(position);

		mod.setText(item.getMod());
		tarih.setText(item.getTarih());

		// link alt cizgilerini kaldir
		Spannable s = (Spannable) Html.fromHtml(String.valueOf(item.getOlan()));
		// String.valueOf turns a null olan into the text "null" instead of failing. Each URLSpan
		// then gets a second span over the same start and end, whose draw-state hook turns
		// underlining off. The URLSpan itself stays, so the text is still a link.
		for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
			s.setSpan(new UnderlineSpan() {
				@Override
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false);
				}
			}, s.getSpanStart(u), s.getSpanEnd(u), 0);
		}
		olan.setText(s);
		// Without LinkMovementMethod the URLSpans would be drawn, but tapping them would not open
		// the links.
		olan.setMovementMethod(LinkMovementMethod.getInstance());

		return convertView;
	}
}
