package net.fenvato.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Clase básica representativa de un objeto visual. Bitmap o bien String.
 */
public class Sprite {
	/** Dimensión por defecto. */
	public static int defaultSize = 100;

	/** Para derivadas varios de la misma clase (enemigos, por ejemplo). */
	protected int index = 0;
	/** Coordenadas origen del <code>Sprite</code>. */
	private int x = 0;
	/** Coordenadas origen del <code>Sprite</code>. */
	private int y = 0;
	/** Dimensiones del <code>Sprite</code>. */
	protected int width, height;
	/** Aplicable cuando el <code>Sprite</code> es un <code>String</code>. */
	protected int textSize = -1;
	/** Centro del objeto, por defecto <code>null</code>. */
	protected Point anchor = null;
	/** Bitmap representativo del <code>Sprite</code>. */
	protected Bitmap bitmap;
	/** Texto del <code>Sprite</code>. */
	protected String text;
	/** Reutilizar <code>Paint</code> para dibujar <code>String</code>. */
	protected Paint paint = null;
	/** Referencia a objeto vista del juego para obtener datos necesarios, DIP, ejes, etc...*/
	protected GameView view;

	/** Constructor con bitmap y un Rect para posición y dimensiones.
	 * @param rect Rectángulo con la posición y las dimensiones del objeto.
	 **/
	public Sprite(final GameView v, final Bitmap bmp, final Rect rect) {
		view = v;
		bitmap = bmp;
		text = null;
		initSize();
		width = rect.right - rect.left;
		height = rect.bottom - rect.top;
		if ((bmp != null) && ((bmp.getWidth() != width) || (bmp.getHeight() != height))) {
			// escalar la imagen a las dimensiones del rectángulo
			bitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
		}

		setPosition(rect.left, rect.top);
	}

	/**
	 * Constructor del objeto.
	 * 
	 * @param v    Referencia a la <code>GameView</code> actual, para conversiones etc...
	 * @param bmp  Imagen del objeto, si es nula se creará textual.
	 * @param str  Texto necesario para crear la imagen.
	 * @param left Posición inicial X del objeto.
	 * @param top  Posición inicial Y del objeto.
	 * 
	 */
	public Sprite(final GameView v, final Bitmap bmp, final String str, final int left, final int top) {
		view = v;
		bitmap = bmp;
		text = str;
		initSize();
		setPosition(left, top);
	}

	/**
	 * Constructor para crear objetos textuales.
	 * 
	 * @param v   Referencia a la <code>GameView</code> actual, para conversiones etc...
	 * @param str  Texto necesario para crear la imagen.
	 * @param top  Posición Y del objeto.
	 * 
	 */
	public Sprite(final GameView v, final String str, final int top) {
		this(v, null, str, 0, top);
	}

	/** Dimensiones del objeto. */
	private void initSize() {
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else {
			// new String
			final Paint p = createPaint();
			width = Math.round(GameView.measureText(text, p));
			height = Math.round(GameView.getTextHeight(p));
		}
	}

	/** Distancia hasta el punto especificado.
	 * @param pointX Coordenada X del punto.
	 * @param pointY Coordenada Y del punto.
	 * @return Distancia desde el centro de la imagen.
	 **/
	public final double distanceTo(final double pointX, final double pointY) {
		return Math.hypot(getCenterX() - pointX, getCenterY() - pointY);
	}

	/** Establece la coordenada X del objeto.
	 * @param step Coordenada en eje X.
	 **/
	public final void setX(final int step) {
		x = step;
	}

	/** Recibe posición absoluta, ajusta las coordenadas para que no se salga de los límites del Canvas. 
	 * @param left Coordenada X absoluta.
	 * @param top  Coordenada Y absoluta.
	 *
	 **/
	public void setPosition(final int left, final int top) {
		if (left + width > view.getWidth()) {
			x = view.getWidth() - width;
		} else if (left < 0) {
			x = 0;
		} else {
			x = left;
		}

		if (top + height > view.getHeight()) {
			y = view.getHeight() - height;
		} else if (top < 0) {
			y = 0;
		} else {
			y = top;
		}
	}

	/** Establece bitmap asociado al objeto. 
	 * @param bmp Bitmap asociado al objeto.
	 **/
	public final void setBitmap(final Bitmap bmp) {
		bitmap = bmp;
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
	}

	/** Dibuja el objeto con su actual posición. 
	 * @param canvas Lugar donde dibujar el objeto.
	 **/
	public void draw(final Canvas canvas) {
		drawAt(canvas, x, y);
	}

	/**
	 * Método necesario por si no queremos utilizar la posición del objeto.
	 * 
	 * @param canvas Lugar donde dibujar el objeto.
	 * @param left   Coordenada X origen de la imagen del objeto, respecto al <code>Canvas</code>.
	 * @param top    Coordenada Y origen de la imagen del objeto, respecto al <code>Canvas</code>.
	 * 
	 **/
	public final void drawAt(final Canvas canvas, final int left, final int top) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, left, top, null);
		} else {
			if (text == null) {
				text = "Error no asignado ni bmp, ni str";
			}
			if (paint == null) {
				paint = createPaint();
			}
			final float xs = left + width / 2 - GameView.measureText(text, paint) / 2;
			final float ys = top + height / 2 + GameView.getTextHeight(paint) / 3;
			// desplazamiento de la sombra del texto
			final float unScreen = Math.round(GameView.getTextHeight(paint)) / 35.0F;
			final int colorOriginal = paint.getColor();
			paint.setColor(Color.DKGRAY);
			canvas.drawText(text, xs + unScreen, ys + unScreen, paint);
			paint.setColor(colorOriginal);
			canvas.drawText(text, xs, ys, paint);
		}
	}

	/** Indica si el punto está dentro del objeto. 
	 * @param pointX Coordenada X absoluta.
	 * @param pointY Coordenada Y absoluta.
	 * @return boolean Indica si el punto está dentro del objeto.
	 **/
	public boolean contains(final float pointX, final float pointY) {
		return ((pointX > x) && (pointX < x + width) && (pointY > y) && (pointY < y + height));
	}

	/**
	 * Paint para dibujar.
	 * 
	 * @return Good paint for this screen to write with text, text size depends on image size, but only scale up, not down.
	 * 
	 * Crea un pincel <code>Paint</code> del tamaño correcto para escribir en pantalla, el tamaño 
	 * dependerá del tamaño de imagen asociado al <code>Sprite</code>, pero únicamente se puede hacer mas grande,
	 * no más pequeño.
	 * 
	 * @see {@link GameView#createLightPaint()}
	 * 
	 **/
	public Paint createPaint() {
		final Paint p = view.createLightPaint();
		if (textSize == -1) {
			textSize = (int) p.getTextSize();
		}
		p.setTextSize(textSize);
		if (bitmap != null) {
			while (GameView.getTextHeight(p) < width / 2) {
				p.setTextSize(++textSize);
			}
		}
		return p;
	}

	/** Establece la coordenada Y del objeto.
	 * @param step Coordenada en eje Y.
	 **/
	public final void setY(final int step) {
		y = step;
	}

	/** Anchura del objeto.
	 * @return Anchura del objeto.
	 **/
	public final int getWidth() {
		return width;
	}

	/** Altura del objeto.
	 * @return Altura del objeto.
	 **/
	public final int getHeight() {
		return height;
	}

	/** Coordenada X absoluta.
	 * @return Coordenada X absoluta.
	 **/
	public final int getX() {
		return x;
	}

	/** Coordenada Y absoluta. 
	 * @return Coordenada Y absoluta.
	 **/
	public final int getY() {
		return y;
	}

	/** Centro imagen, punto "exacto" de colisión. 
	 * @return Centro imagen en el eje X.
	 **/
	public final int getCenterX() {
		return x + width / 2;
	}

	/** Centro imagen, punto "exacto" de colisión. 
	 * @return Centro imagen en el eje Y.
	 **/
	public final int getCenterY() {
		return y + height / 2;
	}

	/** Bitmap asociado que queremos dibujar.
	 * @return Bitmap asociado que queremos dibujar.
	 **/
	public final Bitmap getBitmap() {
		return bitmap;
	}

	/** Perímetro imagen.
	 * @return Perímetro imagen.
	 **/
	public final Rect getBounds() {
		return new Rect(x, y, x + width, y + height);
	}

	@Override
	public String toString() {
		return "bounds=" + getBounds() + " this=" + super.toString();
	}

}
