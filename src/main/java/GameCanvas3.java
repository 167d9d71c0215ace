/*
 * Full-screen canvas whose paint callback leaves the screen untouched.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas3 extends FullCanvas {
	protected void paint( Graphics g ) {
	}
}
