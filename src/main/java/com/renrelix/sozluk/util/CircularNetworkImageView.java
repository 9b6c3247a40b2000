/*
 * A Volley NetworkImageView that replaces each bitmap it is given with a circular crop before
 * showing it. Null bitmaps, and bitmaps with a zero width or height, pass to the parent unchanged.
 */
package com.renrelix.sozluk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that shows its bitmap cut to a circle (the profile photo).
 */
public class CircularNetworkImageView extends NetworkImageView {

	public CircularNetworkImageView(Context context) {
		super(context);
	}

	public CircularNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Bitmap.createBitmap rejects a zero size, so empty bitmaps skip the crop.
		if (bm == null || bm.getWidth() <= 0 || bm.getHeight() <= 0) {
			super.setImageBitmap(bm);
			return;
		}
		super.setImageBitmap(getCircularBitmap(bm));
	}

	// resmin ortasindan kare bir parca alip daire olarak cizer
	private Bitmap getCircularBitmap(Bitmap bitmap) {
		// The crop is the largest centred square. A 300x200 bitmap gives size 200 and a shader
		// shift of (-50, 0), so source columns 50 to 249 land on the output.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);

		float radius = size / 2f;
		// A new ARGB_8888 bitmap starts fully transparent, so only the circle of radius size/2
		// centred in the square is painted and the corners stay clear.
		Canvas canvas = new Canvas(output);
		canvas.drawCircle(radius, radius, radius, paint);
		return output;
	}
}
