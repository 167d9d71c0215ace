/*
 * Repeats an inner sprite as a grid over the clip rectangle; size, interaction and timing come
 * straight from the inner sprite.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Tiler extends SpriteBase {
	private SpriteBase inner = null;

	public Tiler() {
	}

	public Tiler(SpriteBase inner) {
		this.inner = inner;
	}

	public final int getWidth() {
		return inner.getWidth();
	}

	public final int getHeight() {
		return inner.getHeight();
	}

	public final boolean isInteractive() {
		return inner.isInteractive();
	}

	public final boolean onTimer(long time) {
		return inner.onTimer(time);
	}

	public final boolean drawClipped(Graphics g, int x, int y, Rect clip) {
		final int width = getWidth();
		final int height = getHeight();
		boolean some_page_drawn = false;
		// Rows start at or above the clip's top edge: clip.top 0, y 5 and height 20 give rows at
		// -5, 15, 35 and so on until clip.bottom. Width and height must be positive, since
		// positiveMod divides by them.
		for (int yp = clip.top - (int) MathUtil.positiveMod(clip.top + y, height); yp < clip.bottom; yp += height)
			for (int xp = clip.left - (int) MathUtil.positiveMod(clip.left + x, width); xp < clip.right; xp += width) {
				// The call comes before ||, so every tile is drawn even after one has returned
				// true.
				some_page_drawn = inner.drawClipped(g, xp, yp, clip) || some_page_drawn;
			}
		return some_page_drawn;
	}

	public final SaveableState createInstance() {
		Tiler that = new Tiler();
		that.copyFrom(this);
		return that;
	}

	public void copyFrom(SaveableState s) {
		super.copyFrom(s);
		this.inner = (SpriteBase) GameUtil.copyObject(((Tiler) s).inner);
	}

	public final void read(DataInputStream stream) throws Exception {
		super.read(stream);
		inner = (SpriteBase) GameUtil.readObject(stream);
	}

	public final void write(DataOutputStream stream) throws Exception {
		super.write(stream);
		GameUtil.writeObject(inner, stream);
	}
}
