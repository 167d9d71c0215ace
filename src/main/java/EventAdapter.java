import javax.microedition.lcdui.Graphics;

/**
 * Every handler is an empty default, so a subclass overrides only the events it needs. Each
 * handler may throw.
 */
public class EventAdapter {
    public void onStart() throws Exception {
    }

    public void onStop() throws Exception {
    }

    public void onPause() throws Exception {
    }

    public void onResume() throws Exception {
    }

    public void onTouch() throws Exception {
    }

    public void onKeyDown() throws Exception {
    }

    public void onKeyUp() throws Exception {
    }

    public void onTick() throws Exception {
    }

    public void onShow() throws Exception {
    }

    public void onHide() throws Exception {
    }

    public void onEnter() throws Exception {
    }

    public void onExit() throws Exception {
    }

    public void onKey(int keyCode) throws Exception {
    }

    public void onPointer(int pointerId) throws Exception {
    }

    public void onLoad() throws Exception {
    }

    public void onUnload() throws Exception {
    }

    public void onFocus() throws Exception {
    }

    public void onBlur() throws Exception {
    }

    public void onError() throws Exception {
    }

    public void onDone() throws Exception {
    }

    public void onReset() throws Exception {
    }

    public void onPaint(Graphics graphics, Rect rect) throws Exception {
    }
}
