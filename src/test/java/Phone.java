import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator headless, in this JVM, and talks to it as the emulator's
 * keypad does: key events go through the display's event queue, between the frames.
 */
public class Phone {
    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (Midlet.instance == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
        }
        waitUntil(10000, () -> Midlet.display != null && Midlet.display.getCurrent() != null);
    }

    public interface Action {
        void run() throws Exception;
    }

    public static void press(int key) throws Exception {
        hold(key, 0);
    }

    public static void hold(int key, long millis) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(millis);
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

    public static void waitUntil(long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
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
