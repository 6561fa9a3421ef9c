package net.fenvato.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Clase auxiliar, para manejar imagen de fondo.
 */
public final class BitmapDrawer {
		/**
	 * Dibuja bitmap en el origen con tamaño asignado. Puede salirse de los limites de pantalla.
	 * 
	 * @param canvas Lugar donde dibujar el objeto.
	 * @param bmp    Imagen del objeto.
	 * @param width  Anchura de la imagen.
	 * @param height Altura de la imagen.
	 * 
	 * @return Rectángulo de la imagen dibujada.
	 */
	public static Rect drawBitmapAt(final Canvas canvas, final Bitmap bmp, final int width, final int height) {
		int left, right, top, bottom;
		final Rect op = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

		left = Math.min(0, canvas.getWidth() - width);
		top = Math.min(0, canvas.getHeight() - height);
		right = left + width;
		bottom = top + height;
		final Rect dp = new Rect(left, top, right, bottom);
		canvas.drawBitmap(bmp, op, dp, null);
		return dp;
	}

	/**
	 * Dibuja bitmap en posición con tamaño original.
	 * 
	 * @param canvas Lugar donde dibujar el objeto.
	 * @param bmp    Imagen del objeto.
	 * 
	 */
	public static void drawBitmap(final Canvas canvas, final Bitmap bmp) {
		if (bmp != null) {
			canvas.drawBitmap(bmp, 0, 0, null);
		}
	}

}
