/*
 * Runs one shared canvas that hands paint and key events to the current EventAdapter scene, while
 * its own thread requests repaints whenever the canvas is shown. setScene stops the old scene,
 * starts the new one and resets the lifecycle; the first paint then gives onFirstPaint and the
 * second gives onReady. A static sceneChanged flag is raised by setScene and cleared at the end of
 * each paint or key handler. It lets a handler that switched scenes skip the callbacks that were
 * meant for the scene it replaced.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends GameCanvas3
    implements Runnable {

  /**
   * Built when the class loads, and the constructor starts the repaint thread at once, so repaints
   * are requested before any scene is set; paint then does nothing.
   */
  public final static GameCanvas instance =
      new GameCanvas();

  private EventAdapter scene = null;

  /**
   * Raised for the length of setScene, so a setScene call made from onStop or onStart returns at
   * once instead of nesting.
   */
  private boolean switching = false;
  private boolean visible = false;
  private boolean initialized = false;
  private boolean started = false;

  public boolean useDpad = true;

  private static boolean sceneChanged = false;

  private GameCanvas() {
    Thread thread = new Thread(this);
    thread.setPriority(Thread.MAX_PRIORITY);
    thread.start();
  }

  public final boolean isActive() {
    return (scene != null) && visible;
  }

  public final boolean isPaused() {
    // Paused with no scene, while hidden, or before the scene's onReady paint; both key handlers
    // return early while paused.
    return !isActive() || !started;
  }

  protected final void showNotify() {
    visible = true;
  }

  protected final void hideNotify() {
    visible = false;
  }

  /**
   * Sets the active scene to {@code scene} and resets the canvas to its
   * initial state.
   */
  public final void setScene(EventAdapter scene) {
    if (switching) return;
    switching = true;
    sceneChanged = true;
    if (this.scene != null) {
      try { this.scene.onStop(); } catch (Exception e) {
        e.printStackTrace();
      }
    }
    this.scene = scene;
    // The new scene then receives onFirstPaint on its first paint and onReady on its second, and
    // keys are ignored until that second paint.
    this.started = initialized = false;
    this.useDpad = true;
    if (this.scene != null) {
      try { this.scene.onStart(); } catch (Exception e) {
        e.printStackTrace();
      }
    }
    switching = false;
  }

  protected final void paint(Graphics graphics) {
    if (isActive()) {
      if (!initialized) {
        try { scene.onFirstPaint(); } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (!started) {
        // started is set before onReady runs, so the scene counts as started even if onReady
        // throws.
        try { started = true; scene.onReady(); }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      // If onFirstPaint or onReady switched scenes, the field now holds the new scene, which must
      // not be painted before its own onFirstPaint.
      if ((!sceneChanged)) {
        try { scene.onPaint(graphics, GameConstants.BOUNDS); }
        catch (Exception e) {
          e.printStackTrace();
        }
        // Stays false when onPaint switched scenes, so the new scene still gets onFirstPaint on
        // the next paint.
        if (!sceneChanged) initialized = true;
      }
    }
    sceneChanged = false;
  }

  protected final void keyPressed(int key) {
    if (isPaused()) return;
    // Star toggles sound before the scene sees it; keyToAction maps it to 0, which matches no
    // action case.
    if (key == Canvas.KEY_STAR) SoundPlayer.toggleSound();
    try { scene.onKeyPressed(key); } catch (Exception e) {
      e.printStackTrace();
    }
    if (!sceneChanged) {
      try {
        // Key -6 maps to FIRE and is also matched as a soft key below, so it calls both
        // onFirePressed and onLeftSoftKeyPressed.
        switch (GameUtil.keyToAction(key, useDpad)) {
          case Canvas.UP: scene.onUpPressed(); break;
          case Canvas.DOWN: scene.onDownPressed(); break;
          case Canvas.LEFT: scene.onLeftPressed(); break;
          case Canvas.RIGHT: scene.onRightPressed(); break;
          case Canvas.FIRE: scene.onFirePressed(); break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (!sceneChanged) {
        try {
          switch (key) {
            case -7: scene.onRightSoftKeyPressed(); break;
            case -6: scene.onLeftSoftKeyPressed(); break;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (!sceneChanged) {
          try {
            scene.onAfterKeyPressed();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    sceneChanged = false;
  }

  protected final void keyReleased(int key) {
    if (isPaused()) return;
    try { scene.onKeyReleased(key); } catch (Exception e) {
      e.printStackTrace();
    }
    if (!sceneChanged) {
      try {
        switch (GameUtil.keyToAction(key, useDpad)) {
          case Canvas.UP: scene.onUpReleased(); break;
          case Canvas.DOWN: scene.onDownReleased(); break;
          case Canvas.LEFT: scene.onLeftReleased(); break;
          case Canvas.RIGHT: scene.onRightReleased(); break;
          case Canvas.FIRE: scene.onFireReleased(); break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (!sceneChanged) {
        try {
          switch (key) {
            case -6: scene.onLeftSoftKeyReleased(); break;
            case -7: scene.onRightSoftKeyReleased(); break;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    sceneChanged = false;
  }

  protected final void keyRepeated(int key) {
    keyPressed(key);
  }

  public void run() {
    // Spins until GameConstants.debugMode is true, yielding instead of sleeping between requests.
    while (!GameConstants.debugMode) {
      if (visible) repaint();
      Thread.yield();
    }
  }

}
