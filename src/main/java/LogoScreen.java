import javax.microedition.lcdui.Graphics;

/**
 * Logo image splash screen.
 */
public final class LogoScreen extends SpriteLayer
{
	public LogoScreen()
	{
		super(new ImageSprite("/logo.png"), 0x00FFFFFF);
	}

// Event handling.
	public void confirm() throws Exception
	{
	}

// Actual update and drawing.
	public void draw(Graphics g, Rect rect) throws Exception
	{
		super.draw(g, rect);

		// Long.MIN_VALUE marks the first draw.
		if(this.lastUpdate == Long.MIN_VALUE)
		{
			// First draw: remember the start time.
			this.lastUpdate = System.currentTimeMillis();
			ImageSprite.setFrame(Constants.frameCounter);
			Constants.frameCounter++;
		}
		else if(System.currentTimeMillis() - this.lastUpdate >= 3000)
		{
			// Switch to the title menu screen now that the logo has been shown
			// for three seconds.
			MainCanvas.INSTANCE.setScreen(new MainMenuScreen());
		}
		else
		{
			ImageSprite.setFrame(Constants.frameCounter);
			Constants.frameCounter++;
		}

	}
}
