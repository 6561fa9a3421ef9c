/*
 * Static bitmap cache keyed by resource id, which decodes resources at a size derived from the
 * game's scale factor. getInstance must run first, because it sets the shared game view and
 * creates the map, and every other static method reads one or both. getBitmap returns a cached
 * bitmap, or decodes and stores a fresh one when it is missing or recycled. loadUncached and
 * decodeRaw bypass the map.
 */
package net.fenvato.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.HashMap;

public final  class BitmapPool {
	@SuppressWarnings("rawtypes")
	private static HashMap cache;
	/**
	 * Each decodeScaled call writes this field, so it holds the last subsample factor used.
	 */
	private static int sampleSize = 1;
	private static BitmapPool instance;
	private static GameView game;

	private BitmapPool (GameView context) {
		game = context;
		cache = new HashMap ();
	}

	public static Bitmap loadAndCache(int id) {
		Bitmap bmp = decodeScaled(id);
		cache.put(id, bmp);
		return bmp;
	}

	public synchronized static BitmapPool getInstance(GameView context){
		if (instance == null) {
			instance =  new BitmapPool (context);
		}
		return instance;
	}

	public static void clear () {
		// Does nothing while the game reports busy.
		if(cache != null && ! game.isBusy()) {
			cache.clear();
			System.gc();
			game.clearLoading();
		}
	}

	public static Bitmap getBitmap(int id) {
		Bitmap bmp = (Bitmap)cache.get(id);
		if (bmp == null || bmp.isRecycled()) {
			bmp = decodeScaled(id);
			Bitmap viejo = (Bitmap)cache.get(id);
			if (viejo != null) {
				viejo.recycle();
				if (! game.isBusy()) {
					System.gc();
				}
			}
			cache.put(id, bmp);
		}
		return bmp;
	}

	public static Bitmap loadUncached(int id) {
		return decodeScaled (id);
	}

	public static Bitmap decodeRaw(int id) {
		return BitmapFactory.decodeResource (game.getResources(),  id);
	}

	private static Bitmap decodeScaled(int id) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
		    BitmapFactory.decodeResource (game.getResources(), id, opts);
			// Target width, e.g. an outWidth of 1000 at scale 0.3 gives 300.
			int dw =  Math.round(opts.outWidth * game.getScale());


		    int pw = opts.outWidth;
		    int ph = opts.outHeight;
			// Largest power-of-two subsampling that keeps the width at or above the target
			for (sampleSize = 1; pw/2 >= dw && pw/2 > 0; sampleSize*=2) {
				pw/=2;
			}

			BitmapFactory.Options opts1 = new BitmapFactory.Options();
			opts1.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeResource (game.getResources(),  id, opts1);

			// The size is rebuilt from the subsampled decode, so 500 × 2 × 0.3 gives 300 again.
			int sh = (int) (bitmap.getHeight() * sampleSize * game.getScale());
			int sw = (int) (bitmap.getWidth() * sampleSize * game.getScale());
		    int gh = game.getHeight();
		    int gw = game.getWidth();
			// Images nearly as large as the view are stretched to fill it
			if (sh > 0.85 * gh && sw > 0.85 * gw) {
				// E.g. in a 1080×1920 view, a 1000×1700 result passes both 85% tests (918 and
				// 1632) and becomes 1080×1920, losing its aspect ratio.
				bitmap =  Bitmap.createScaledBitmap(bitmap, gw, gh, true);
			} else {
				bitmap =  Bitmap.createScaledBitmap(bitmap, sw, sh, true);
			}
		} catch (Exception e) {
			Log.e("BitmapPool",  "Excepcion en getScaledBitmapResource", e);
		}
		return bitmap;
	}


}
