/*
 * Supplies do-nothing handlers for lifecycle, directional and soft key, raw key code and paint
 * events, so a subclass overrides only those it needs. Every method here returns at once, and each
 * is declared to throw Exception, which leaves failures to the caller.
 */
import javax.microedition.lcdui.Graphics;

public class EventAdapter {
    public void onStart() throws Exception {
    }

    public void onStop() throws Exception {
    }

    public void onReady() throws Exception {
    }

    public void onFirstPaint() throws Exception {
    }

    public void onLeftPressed() throws Exception {
    }

    public void onDownPressed() throws Exception {
    }

    public void onUpPressed() throws Exception {
    }

    public void onRightPressed() throws Exception {
    }

    public void onFirePressed() throws Exception {
    }

    public void onLeftSoftKeyPressed() throws Exception {
    }

    public void onRightSoftKeyPressed() throws Exception {
    }

    public void onAfterKeyPressed() throws Exception {
    }

    /**
     * Takes the raw key code, unlike the per-key handlers above, which take no argument.
     */
    public void onKeyPressed(int keyCode) throws Exception {
    }

    public void onKeyReleased(int keyCode) throws Exception {
    }

    public void onLeftReleased() throws Exception {
    }

    public void onDownReleased() throws Exception {
    }

    public void onUpReleased() throws Exception {
    }

    public void onRightReleased() throws Exception {
    }

    public void onFireReleased() throws Exception {
    }

    public void onRightSoftKeyReleased() throws Exception {
    }

    public void onLeftSoftKeyReleased() throws Exception {
    }

    /**
     * A subclass that does not override this paints nothing for its rect.
     */
    public void onPaint(Graphics graphics, Rect rect) throws Exception {
    }
}
