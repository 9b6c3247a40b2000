/*
 * Renders a list of Title objects into list_row views. Each row gets counters and text, a category
 * image, a thumbnail column whose visibility sets the text column's width, and description HTML
 * with link underlines removed. The styling of the two counter badges depends on shared state
 * outside the list. A logged-in user whose stored theme is "gece" gets the gece drawable. When the
 * hosting activity is AltinciActivity, the altinci drawable is applied afterwards and overrides
 * it.
 */
package com.renrelix.sozluk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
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
import com.renrelix.sozluk.activity.TitlesActivity;
import com.renrelix.sozluk.app.AppController;

import java.util.HashMap;
import java.util.List;

public class SwipeListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<Title> titleList;
	private String TAG = TitlesActivity.class.getSimpleName();
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	private SessionManager session;
	private SQLiteHandler db;
	/**
	 * The kategori field is overwritten on every bind, so it only holds the label of the row bound
	 * most recently.
	 */
	String kategori;
	public SwipeListAdapter(Activity activity, List<Title> titleList) {
		this.activity = activity;
		this.titleList = titleList;
	}

	@Override
	public int getCount() {
		return titleList.size();
	}

	@Override
	public Object getItem(int location) {
		return titleList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_row, null);

		TextView baslik_id = (TextView) convertView
				.findViewById(R.id.baslik_id);
		TextView suku = (TextView) convertView.findViewById(R.id.suku);
		TextView cugu = (TextView) convertView.findViewById(R.id.cugu);
		LinearLayout orta = (LinearLayout) convertView.findViewById(R.id.orta);
		TextView baslik = (TextView) convertView.findViewById(R.id.baslik);
		TextView baslik_desc = (TextView) convertView
				.findViewById(R.id.baslik_desc);
		TextView baslik_tarih = (TextView) convertView
				.findViewById(R.id.baslik_tarih);
		TextView yazar = (TextView) convertView.findViewById(R.id.yazar);
		LinearLayout thumb_parent = (LinearLayout) convertView
				.findViewById(R.id.thumb_parent);

		imageLoader = AppController.getInstance().getImageLoader();
		NetworkImageView thumbNail = (NetworkImageView) convertView
				.findViewById(R.id.thumbnail);
		NetworkImageView baslik_kat_foto = (NetworkImageView) convertView
				.findViewById(R.id.baslik_kat_foto);

		session = new SessionManager(activity);
		db = new SQLiteHandler(activity);

		// tema gece psring color
		if (session.isLoggedIn()) {

			// kullanici detaylari sqlite a gider dizi doner
			HashMap<String, String> user = db.getUserDetails();

			String tema = user.get("tema");
			// When the user is logged in, getUserDetails must return a map with a non-null "tema"
			// entry, because equals is called on it.
			if (tema.equals("gece")) {

				// kategori dosya cnverter dp to px
				float scale = convertView.getResources().getDisplayMetrics().density;
				// Converts dp to pixels, and adding 0.5 before truncating rounds to the nearest
				// pixel. At density 2.0, 2dp becomes (int)4.5 = 4 and 7dp becomes (int)14.5 = 14.
				// At density 1.5, they become 3 and 11.
				int padding_2dp = (int) (2 * scale + 0.5f);
				int padding_7dp = (int) (7 * scale + 0.5f);

				suku.setBackgroundResource(R.drawable.rounded_corner_gece);
				suku.setPadding(padding_7dp, padding_2dp, padding_7dp,
						padding_2dp);
				cugu.setBackgroundResource(R.drawable.rounded_corner_gece);
				cugu.setPadding(padding_7dp, padding_2dp, padding_7dp,
						padding_2dp);
			}
		}

		// altinci sayfasi kategori
		PackageManager packageManager = activity.getPackageManager();
		try {
			// Looks up the hosting activity's own component, so info.name is that activity's fully
			// qualified class name.
			ActivityInfo info = packageManager.getActivityInfo(
					activity.getComponentName(), 0);

			if (info.name.equals("com.renrelix.sozluk.activity.AltinciActivity")) {

				// kategori dosya cnverter dp to px
				float scale = convertView.getResources().getDisplayMetrics().density;
				int padding_2dp = (int) (2 * scale + 0.5f);
				int padding_7dp = (int) (7 * scale + 0.5f);
				suku.setBackgroundResource(R.drawable.rounded_corner_altinci);
				suku.setPadding(padding_7dp, padding_2dp, padding_7dp,
						padding_2dp);
				cugu.setBackgroundResource(R.drawable.rounded_corner_altinci);
				cugu.setPadding(padding_7dp, padding_2dp, padding_7dp,
						padding_2dp);
			}

		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the stack trace is printed and the row is still bound with
			// whatever badge styling it already had.
			e.printStackTrace();
		}

		baslik.setText(titleList.get(position).baslik);
		baslik_id.setText(String.valueOf(titleList.get(position).baslik_id));
		baslik_tarih.setText(String.valueOf(titleList.get(position).baslik_tarih));
		
		// String.valueOf turns a null kategori into "null", so both a null value and the literal
		// text "null" fall back to "Yeni".
		if(!String.valueOf(titleList.get(position).kategori).equals("null"))
		{
		 kategori = String.valueOf(titleList.get(position).kategori);
		}
		else
		{
		 kategori = "Yeni"; 
		}
		yazar.setText(kategori);
		// Counters get a sign prefix; for example, suku 5 becomes "+5" and cugu 3 becomes "-3".
		suku.setText("+"+String.valueOf(titleList.get(position).suku));
		cugu.setText("-"+String.valueOf(titleList.get(position).cugu));

		// kategori_foto var yok kontrolu
		if (titleList.get(position).baslik_kategori_foto != null) {
			// When there is no category image, null is still passed to setImageUrl rather than
			// skipping the call, so the URL from the view's earlier binding is replaced.
			baslik_kat_foto.setImageUrl(
					titleList.get(position).baslik_kategori_foto, imageLoader);
		} else {
			baslik_kat_foto.setImageUrl(null, imageLoader);
		}

		// link alt cizgilerini kaldir
		Spannable s = (Spannable) Html
				.fromHtml(titleList.get(position).baslik_desc);
		// This uses the same no-underline span overlay as the message adapter. No movement method
		// is set here.
		for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
			s.setSpan(new UnderlineSpan() {
				@Override
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false);
				}
			}, s.getSpanStart(u), s.getSpanEnd(u), 0);
		}

		baslik_desc.setText(s);

		// baslik_foto parent
		if (titleList.get(position).baslik_foto.length() > 0) {
			// A non-empty baslik_foto shows the thumbnail and gives orta weight 0.62; when
			// baslik_foto is empty, orta gets 0.82. baslik_foto must not be null, because length()
			// is called on it.
			thumb_parent.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0.62f);
			orta.setLayoutParams(param);
			// thumbnail image
			thumbNail.setImageUrl(titleList.get(position).baslik_foto,
					imageLoader);

		} else {
			thumb_parent.setVisibility(View.GONE);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0.82f);
			orta.setLayoutParams(param);
		}
		// baslik_foto parent biter

		return convertView;
	}

	/**
	 * Clears the caller's own list instance and does not notify the adapter.
	 */
	public void clearData() {
		titleList.clear();
	}
}
