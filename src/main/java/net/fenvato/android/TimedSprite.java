package net.fenvato.android;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Sprite con duración visual acotada.
 */
public final class TimedSprite  extends Sprite {

	/** Número de "frames" hasta borrarse. */
	protected int lifetime = 25;
	
	/** Escala a utilizar en la imagen.*/
	private float scale = 0.5f;

	/** Para nivel de detección apropiado.*/
	private boolean enabled = false;
	
	/** Significado dependerá de las necesidades del desarrollador.*/
	private int kind = -1;

	/**
	 * Constructor del objeto.
	 * 
	 * @param v  Referencia a la <code>GameView</code> actual, para conversiones etc...
	 * @param str Texto a mostrar.
	 * @param y Posición en el eje Y donde dibujar el objeto temporal.
	 * 
	 */
	public TimedSprite(final GameView v, final String str, final int y) {
		super(v, str, y);
		// normalmente enumeracion, por defecto si es -1 es que no se ha inicializado
		if (kind == -1) {
			lifetime = 5;
		} else if (kind == 0) {
			lifetime = 12;
		} else if (kind == 1) {
			lifetime = 25;
		} else {
			lifetime = 12;
		}
				
		setX(Math.round(Math.min(Math.max(-getWidth() / 2, 0), v.getWidth() - getWidth())));
		setY(Math.round(Math.min(Math.max(y - getHeight() / 2, 0), v.getHeight() - getHeight())));

	}

	@Override
	// dibuja texto Score basandonos en el tiempo de vida para simular efecto temporal
	public final void draw(final Canvas canvas) {
		if (--lifetime <= 0) {
			view.removePopup(this);
		}

		final Rect op = new Rect(0, 0, getWidth(), getHeight());
		if (kind == 3) {
			// shrinks over the last 15 frames, grows before them
			if (lifetime < 15f) {
				scale -= 1 / 15f;
			} else {
				scale += 1 / 20f;
			}
			final int left = Math.round(getCenterX() - (scale * getWidth() / 2));
			final int top = Math.round(getCenterY() - (scale * getHeight() / 2));
			final int right = Math.round(getCenterX() + (scale * getWidth() / 2));
			final int bottom = Math.round(getCenterY() + (scale * getHeight() / 2));
			final Rect dp = new Rect(left, top, right, bottom);
			canvas.drawBitmap(getBitmap(), op, dp, null);
		} else {
			super.draw(canvas);
		}
	}
}
