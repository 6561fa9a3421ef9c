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
		final int DIEZ = 5;
		final int tres = 12;
		final int cinco = 25;
		if (kind == -1) {
			lifetime = DIEZ;
		} else if (kind == 0) {
			lifetime = tres;
		} else if (kind == 1) {
			lifetime = cinco;
		} else {
			lifetime = tres;
		}
				
		final int newPositionX = 0;
		final int newPositionY = y;
		setX(Math.round(Math.min(Math.max(newPositionX - getWidth() / 2, 0), v.getWidth() - getWidth())));
		setY(Math.round(Math.min(Math.max(newPositionY - getHeight() / 2, 0), v.getHeight() - getHeight())));

	}

	@Override
	// dibuja texto Score basandonos en el tiempo de vida para simular efecto temporal
	public final void draw(final Canvas canvas) {
		if (--lifetime <= 0) {
			view.removePopup(this);
		}

		final int originX = 0;
		final int originY = 0;
		final Rect op = new Rect(originX, originY, getWidth(), getHeight());
		if (kind == 3) {
			final float FALTAN_5_CUADROS = 15f;
			final float granularX = 20;
			final float granularY = 15;
			if (lifetime < FALTAN_5_CUADROS) {
				scale -= 1 / granularY; // 1/15
			} else {
				scale += 1 / granularX; // 5/100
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
