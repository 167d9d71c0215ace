import javax.microedition.lcdui.Graphics;

/**
 * Help screen listing the controls, hot keys and bonuses.
 */
public class HelpScreen extends SpriteLayer
{
	/**
	 * This is also subtracted from the canvas height in REMAINING_HEIGHT.
	 */
	public static final int PANEL_WIDTH = 170;
	/**
	 * Canvas height less {@link #PANEL_WIDTH}.
	 */
	public static final int REMAINING_HEIGHT = Constants.screenHeight - PANEL_WIDTH;

	/**
	 * Help panel text is restricted to this area (drawing is clipped to it).
	 */
	private final Rect clipRect = new Rect(
		Constants.screenRect.left + 8,
		Constants.screenRect.top + 30,
		Constants.screenRect.right - 8,
		Constants.screenRect.bottom - 25
	);
	private final Rect intersection = new Rect();

	private static HelpScreen instance = null;
	private int scrollOffset = 0;
	private int scrollSpeed = 0;
	private static int minScroll = 0;
	/**
	 * This is static, so the value computed by the last draw carries over to new instances. 100
	 * holds only until the first draw.
	 */
	private static int maxScroll = 100;
	private static int scrollStep = 14;

	private int elapsed = 0;

// Construction.
	public HelpScreen()
	{
		super(new SpriteRenderer(new ImageSprite(SpriteTable.helpImagePath)), 0);
	}

// Content load routines.
	public void reload() throws Exception
	{
		elapsed = 0;
		this.scrollOffset = minScroll;
		this.scrollSpeed = 0;
	}

// Event handling.
	public void moveUp()
	{
		// The speed persists: each draw adds it to scrollOffset until another event sets it back
		// to 0.
		scrollSpeed = -scrollStep;
	}

	public void moveDown()
	{
		scrollSpeed = scrollStep;
	}

	public void openNext() throws Exception
	{
		MenuScreen screen = new MenuScreen();
		// Selects menu entry index 4 on the menu that is opened.
		screen.setSelected(4);
		MainCanvas.INSTANCE.setScreen(screen);
	}

	public void onEnd()
	{
		elapsed = 0;
	}

	public void onEnter()
	{
		scrollSpeed = 0;
	}

	public void canPrev()
	{
		scrollSpeed = 0;
	}

// Actual update and drawing.
	public void draw(Graphics g, Rect rect) throws Exception
	{
		super.draw(g, rect);
		if (!drawn) { return; }
		GraphicsUtil.resetClip(g);

		g.setFont(Constants.fontLargeBold);
		GraphicsUtil.drawText("HELP", g, Constants.centerX, 1, Graphics.HCENTER, 0xD0D0A0);

		int panelWidth = Constants.maxX - 4;
		int panelHeight = Constants.screenHeight - 40;
		g.setColor(0x000000);
		g.fillRoundRect(2, 20, panelWidth, panelHeight, 4, 4);

		int x;

		try
		{
			Rect.intersect(rect, clipRect, intersection);
			x = intersection.left;
			// Content starts 5 pixels below the clip top and moves up by scrollOffset.
			int y = -scrollOffset + intersection.top + 5;
			final int initialY = y;
			// The up arrow is drawn only when scrolled away from the top.
			if (scrollOffset > 0)
			{
				g.setColor(0xFFFFFF);
				g.fillRoundRect(Constants.centerX - 4, 19 - 3, 8, 4, 4, 4);
				g.fillRoundRect(Constants.centerX - 4 - 3, 19, 8, 4, 4, 4);
				g.fillRoundRect(Constants.centerX - 4 + 3, 19, 8, 4, 4, 4);
			}
			
			// The down arrow is drawn while the offset is more than one pixel short of maxScroll.
			if (scrollOffset < maxScroll - 1)
			{
				g.setColor(0xFFFFFF);
				g.fillRoundRect(Constants.centerX - 4, Constants.screenHeight - 15 - 4, 8, 4, 4, 4);
				g.fillRoundRect(Constants.centerX - 4 - 3, Constants.screenHeight - 15 - 4 - 3, 8, 4, 4, 4);
				g.fillRoundRect(Constants.centerX - 4 + 3, Constants.screenHeight - 15 - 4 - 3, 8, 4, 4, 4);
			}

			GraphicsUtil.setClip(g, intersection);

			// Stop adding lines once they start below the clip area.
			content:
			{
// Controls.
				g.setFont(Constants.fontSmallBold);
				GraphicsUtil.drawText("CONTROLS", g, Constants.centerX, y, Graphics.HCENTER, 0xD0D0A0);
				y += g.getFont().getHeight() + 3;

				// Each check stops drawing once the next line would start below the clip. Lines
				// after that are not measured, so maxScroll only covers what was drawn.
				if (y > intersection.bottom) { break content; }
				g.setFont(Constants.fontSmall);
				GraphicsUtil.drawText("Left: navigation key left, " + MainCanvas.INSTANCE.getKeyName(Constants.keyLeft), g, x, y, 0, 0xD0D0A0);
				y += g.getFont().getHeight() + 2;

				if (y > intersection.bottom) { break content; }
				GraphicsUtil.drawText("Righ: navigation key right, " + MainCanvas.INSTANCE.getKeyName(Constants.keyRight), g, x, y, 0, 0xD0D0A0);
				y += g.getFont().getHeight() + 2;

				if (y > intersection.bottom) { break content; }
				GraphicsUtil.drawText("Forwards: navigation key up, " + MainCanvas.INSTANCE.getKeyName(Constants.keyUp), g, x, y, 0, 0xD0D0A0);
				y += g.getFont().getHeight() + 2;

				if (y > intersection.bottom) { break content; }
				GraphicsUtil.drawText("Stop: navigation key down, " + MainCanvas.INSTANCE.getKeyName(Constants.keyDown), g, x, y, 0, 0xD0D0A0);
				y += g.getFont().getHeight() + 2;

				if (y > intersection.bottom) { break content; }
				GraphicsUtil.drawText("FIRE: navigation key fire, " + MainCanvas.INSTANCE.getKeyName(Constants.keyFire), g, x, y, 0, 0xD0D0A0);
				y += g.getFont().getHeight() + 10;

// Hot-keys.
				if (y > intersection.bottom) { break content; }
				g.setFont(Constants.fontSmallBold);
				GraphicsUtil.drawText("HOT KEYS", g, Constants.centerX, y, Graphics.HCENTER, 0xD0D0A0);
				y += g.getFont().getHeight() + 3;

				if (y > intersection.bottom) { break content; }
				g.setFont(Constants.fontSmall);
				GraphicsUtil.drawText("SOUND ON/OFF: *", g, x, y, 0, 0xD0D0A0);
				y += g.getFont().getHeight() + 10;

// Bonuses.
				if (y > intersection.bottom) { break content; }
				g.setFont(Constants.fontSmallBold);
				GraphicsUtil.drawText("BONUSES", g, Constants.centerX, y, Graphics.HCENTER, 0xD0D0A0);
				y += g.getFont().getHeight() + 3;

				if (y > intersection.bottom) { break content; }
				g.setFont(Constants.fontSmall);
				// itemTypes holds two entries per item. Only the even ones are used, paired with
				// itemLabels[i].
				for (int i = 0; i < SpriteTable.itemTypes.length / 2; i++)
				{
					GameObject object = GameObject.create(SpriteTable.itemTypes[i * 2]);
					object.draw(g, x, y, 0, intersection);
					// Restores the clip after the object has drawn itself, so the label is clipped
					// to the panel.
					GraphicsUtil.setClip(g, intersection);
					GraphicsUtil.drawText(SpriteTable.itemLabels[i], g, x + object.getWidth() + 5, y + 2, 0, 0xD0D0A0);
					y += g.getFont().getHeight() + 2;
					if (y > intersection.bottom) { break; }
				}
			}

			// Drawn height less the visible height, plus 20 pixels of slack, and never negative.
			// For example, 300 px drawn in a 200 px area gives 120.
			maxScroll = Math.max(0, y - initialY - intersection.height() + 20);
		}
		catch (Exception e)
		{
			throw new Exception(">Help.render " + e.toString());
		}
		finally
		{
			// This runs in finally so scrolling still advances when drawing throws, clamped to
			// minScroll..maxScroll. For example, offset 110 with speed 14 and max 120 gives 120.
			this.scrollOffset = Math.max(minScroll, Math.min(maxScroll, scrollOffset + scrollSpeed));
		}

		// Draw the menu hint at the bottom of the canvas.
		GraphicsUtil.resetClip(g);
		g.setFont(Constants.fontSmallBold);
		GraphicsUtil.drawText("MENU", g,
			1,
			Constants.screenHeight + 1,
			Graphics.RIGHT,
			0xD0D0A0);
	}
}
