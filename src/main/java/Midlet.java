/*
 * MIDlet entry point: the constructor records the singleton and whether a /publisher resource is
 * bundled, and startApp puts the WormCanvas singleton on the display.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	public static boolean hasPublisher;
	public static Midlet instance = null;
	public static Display display = null;

	public Midlet() {
		instance = this;
		try {
			InputStream publisher = getClass().getResourceAsStream("/publisher");
			// The stream is opened only to test presence and is closed at once.
			hasPublisher = null != publisher;
			if (hasPublisher) publisher.close();
		} catch (Exception e) {
			hasPublisher = false;
			e.printStackTrace();
		}
	}

	protected void startApp() {
		display = Display.getDisplay(this);
		display.setCurrent(WormCanvas.getInstance());
	}

	protected void pauseApp() {
		notifyPaused();
	}

	protected void destroyApp(boolean unconditional) {
		GameConstants.debugMode = true;
		notifyDestroyed();
	}
}
