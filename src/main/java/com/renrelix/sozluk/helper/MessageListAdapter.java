/*
 * Renders a list of Message objects into mesaj_row views. For each row it fills the id, date and
 * user-name fields, turns the message HTML into clickable links with no underline, and either
 * loads the profile photo through Volley's shared ImageLoader or hides the photo column and widens
 * the text column. Tapping the user name opens EntrysActivity with that name. The adapter keeps
 * the caller's list reference, so clearData empties the caller's list too.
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
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrelix.sozluk.R;
import com.renrelix.sozluk.activity.EntrysActivity;
import com.renrelix.sozluk.activity.TitlesActivity;
import com.renrelix.sozluk.app.AppController;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<Message> messageList;
	private String TAG = TitlesActivity.class.getSimpleName();
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	private SessionManager session;
	private SQLiteHandler db;

	public MessageListAdapter(Activity activity, List<Message> messageList) {
		this.activity = activity;
		this.messageList = messageList;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int location) {
		return messageList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflater is fetched from the activity on the first bind and kept for all later
		// calls.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// There is no view holder, so every bind repeats all the findViewById lookups, even on
		// recycled views.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.mesaj_row, null);

		TextView mesaj_id = (TextView) convertView
				.findViewById(R.id.mesaj_id);
		TextView tarih = (TextView) convertView
				.findViewById(R.id.tarih);
		LinearLayout orta = (LinearLayout) convertView
				.findViewById(R.id.orta);
		TextView kuladi = (TextView) convertView.findViewById(R.id.kuladi);
		TextView mesaj = (TextView) convertView
				.findViewById(R.id.mesaj);
		LinearLayout thumb_parent = (LinearLayout) convertView
				.findViewById(R.id.thumb_parent);

		imageLoader = AppController.getInstance().getImageLoader();

		NetworkImageView profil_foto = (NetworkImageView) convertView
				.findViewById(R.id.profil_foto);

		session = new SessionManager(activity);
		db = new SQLiteHandler(activity);

		kuladi.setText(messageList.get(position).kuladi);
		mesaj_id.setText(String.valueOf(messageList.get(position).mesaj_id));
		tarih.setText(String.valueOf(messageList.get(position).tarih));
		
		// link alt cizgilerini kaldir
		Spannable s = (Spannable) Html.fromHtml(messageList.get(position).mesaj);
		// For each link span, an UnderlineSpan subclass is added over the same range, and its
		// updateDrawState turns underlining off for that text.
		for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
		    s.setSpan(new UnderlineSpan() {
		        @Override
		        public void updateDrawState(TextPaint tp) {
		            tp.setUnderlineText(false);
		        }
		    }, s.getSpanStart(u), s.getSpanEnd(u), 0);
		}
		mesaj.setText(s);
		// LinkMovementMethod is what makes the URL spans respond to taps; without it the links
		// render but do nothing.
		mesaj.setMovementMethod(LinkMovementMethod.getInstance());

		// profil_foto parent 
		if (messageList.get(position).profil_foto.length() > 0) {
			// A non-empty profil_foto shows the photo column and gives orta weight 0.62. The width
			// is 0, so the weight alone sets the column's share of the row. profil_foto must not
			// be null, because length() is called on it.
			thumb_parent.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0.62f);
			orta.setLayoutParams(param);
			// thumbnail image
			profil_foto.setImageUrl(messageList.get(position).profil_foto,
					imageLoader);

		} else {
			// With no photo, the column is removed from the layout and orta widens to weight 0.82.
			// This branch also resets a recycled row that previously showed a photo.
			thumb_parent.setVisibility(View.GONE);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0.82f);
			orta.setLayoutParams(param);
		}
		// profil_foto parent biter

		kuladi.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), EntrysActivity.class);
				// Spaces in the user name become hyphens before it is sent as the "baslik" extra;
				// for example, "ali veli" becomes "ali-veli". The name is read from the list at
				// click time, using the final position captured at bind time.
				String baslik = messageList.get(position).kuladi.replace(
						" ", "-");
				i.putExtra("baslik", baslik);
				v.getContext().startActivity(i);
			}
		});

		return convertView;
	}

	/**
	 * Empties the same list instance passed to the constructor. No notifyDataSetChanged is issued
	 * here.
	 */
	public void clearData() {
		messageList.clear();
	}
}
