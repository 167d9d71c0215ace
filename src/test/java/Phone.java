import java.awt.Graphics2D;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet in MicroEmulator headless, in this JVM, and talks to it as the emulator's
 * keypad does: key events go through the display's event queue, between the frames.
 */
public class Phone {
    public static final int FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, MENU = -7, SELECT = -6;

    public interface Condition {
        boolean holds() throws Exception;
    }

    public interface Action {
        void run() throws Exception;
    }

    public interface Painter {
        void paint(Graphics g) throws Exception;
    }

    /** Starts the MIDlet once, as the phone does, and waits for its first screen. */
    public static void boot() throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (Midlet.instance == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
        }
        waitUntil(10000, () -> Midlet.display != null && Midlet.display.getCurrent() != null);
    }

    /** Waits for the main menu, from wherever the MIDlet is. */
    public static WormCanvas menu() throws Exception {
        boot();
        WormCanvas canvas = WormCanvas.getInstance();
        waitUntil(6000, () -> Midlet.display.getCurrent() != canvas || state(canvas) != WormCanvas.STATE_LOGO);
        if (Midlet.display.getCurrent() != canvas) {
            waitUntil(2000, () -> (Boolean) get(GameCanvas.instance, "started"));
            press(MENU);
        }
        for (int i = 0; i < 2 && state(canvas) != WormCanvas.STATE_MENU; i++) {
            press(MENU);
        }
        waitUntil(6000, () -> Midlet.display.getCurrent() == canvas && state(canvas) == WormCanvas.STATE_MENU);
        return canvas;
    }

    public static int state(WormCanvas canvas) throws Exception {
        return (Integer) get(canvas, "state");
    }

    /** Moves the menu's highlight to item and opens it. */
    public static void open(int item) throws Exception {
        WormCanvas canvas = menu();
        while ((Integer) get(canvas, "menuOffset") + canvas.menuIndex != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    public static GameState2 game() throws Exception {
        return (GameState2) get(GameCanvas2.INSTANCE, "gameState");
    }

    /** New Game from the menu, waiting for play with nothing spawned around the worm. */
    public static GameState2 play() throws Exception {
        open(WormCanvas.ITEM_NEW_GAME);
        GameState2 game = game();
        waitUntil(8000, () -> game.mode == 3);
        run(() -> quiet(game));
        return game;
    }

    /** Clears the hazards, enemies and power-ups, and puts the next random ones out of reach. */
    public static void quiet(GameState2 game) {
        for (int slot = game.creatures; slot <= game.flyers; slot++) {
            if (slot != game.wormParts) {
                game.getSlot(slot).clearItems();
            }
        }
        game.nextSpawnY = game.nextEnemyY = game.nextPowerUpY = -1000000;
    }

    /** Waits until the worm has stopped and the camera has caught up with it. */
    public static void still(GameState2 game) throws Exception {
        waitUntil(2000, () -> game.root.offset.isZero());
        Thread.sleep(100);
    }

    /** A sprite as the game makes them: image is a tile code of GameConstants. */
    public static Sprite sprite(int image, Vector3 at) {
        Sprite sprite = new Sprite();
        sprite.frontEffect = new ImageSprite(image);
        sprite.pos.copyFrom(at);
        return sprite;
    }

    public static Sprite part(GameState2 game, int index) throws Exception {
        return (Sprite) game.getSlot(game.wormParts).items.elementAt(index);
    }

    public static void send(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
    }

    public static void press(int key) throws Exception {
        send(key);
        run(() -> { });
    }

    /** Holds key down for millis. */
    public static void hold(int key, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        hold(key, () -> System.currentTimeMillis() >= end);
    }

    /** Holds key down until condition holds. */
    public static void hold(int key, Condition condition) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        waitUntil(5000, condition);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        run(() -> { });
    }

    /** Runs action on the event queue, between two frames, and waits for it. */
    public static void run(Action action) throws Exception {
        final Throwable[] failure = {null};
        final boolean[] done = {false};
        Midlet.display.callSerially(() -> {
            try {
                action.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
            done[0] = true;
        });
        waitUntil(5000, () -> done[0]);
        if (failure[0] instanceof Exception) {
            throw (Exception) failure[0];
        } else if (failure[0] != null) {
            throw (Error) failure[0];
        }
    }

    /** The strings that painter draws, one a line, drawn on the event queue. */
    public static String texts(Painter painter) throws Exception {
        StringBuffer texts = new StringBuffer();
        J2SEMutableImage image = new J2SEMutableImage(176, 220);
        Graphics2D screen = (Graphics2D) image.getImage().getGraphics();
        screen.setClip(0, 0, 176, 220);
        Graphics g = new J2SEDisplayGraphics(screen, image) {
            public void drawString(String text, int x, int y, int anchor) {
                texts.append(text).append('\n');
                super.drawString(text, x, y, anchor);
            }
        };
        run(() -> painter.paint(g));
        return texts.toString();
    }

    public static void waitUntil(long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    /** A field of owner, private ones too; owner is a Class for a static field. */
    public static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        for (Class c = owner instanceof Class ? (Class) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
