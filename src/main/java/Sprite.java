/*
 * A positioned game object with optional front and back effects and a behavior node. update lets
 * the behavior move pos, turns the effects toward the movement since the last update, then records
 * prevPos. paint draws the effects around the position, with the front one raised by the height,
 * and paintAll draws a Vector of sprites in either order. copyFrom, read and write carry every
 * field except prevPos, which only update sets.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Sprite implements SaveableState {
    public final Vector3 prevPos = new Vector3();
    public final Vector3 pos = new Vector3();

    public SpriteBase frontEffect = null;
    public SpriteBase backEffect = null;

    public Node behavior = null;

    /**
     * Long.MIN_VALUE means no time is set, and in that case hasReachedTime returns false.
     */
    public long nextTime = Long.MIN_VALUE;

    public boolean visible = true;
    public boolean enabled = true;

    public short frame = 0;
    /**
     * When true, update turns the effects to face the direction of movement.
     */
    public boolean tracking = false;

    public long lastTickTime = Long.MIN_VALUE;

    public final int getUnit() {
        // Integer division truncates, so z 10 gives 2 and z 3 gives 0. paint shifts the front
        // effect left by this value.
        return pos.z / 4;
    }

    public final int getHeight() {
        return pos.z;
    }

    public Sprite() {
    }

    public Sprite(Sprite other) {
        copyFrom(other);
    }

    public final boolean hasReachedTime(long now) {
        // Unlike GameState2.isDeadlineReached, an unset time here is never reached.
        if (nextTime == Long.MIN_VALUE) {
            return false;
        }
        return now >= nextTime;
    }

    public SaveableState createInstance() {
        Sprite copy = new Sprite();
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(SaveableState other) {
        Sprite source = (Sprite) other;

        pos.copyFrom(source.pos);

        // The effects and behavior go through GameUtil.copyObject, and GameState2 relinks the
        // leader's behavior to a fresh root right after copying.
        frontEffect = (SpriteBase) GameUtil.copyObject(source.frontEffect);
        backEffect = (SpriteBase) GameUtil.copyObject(source.backEffect);

        behavior = (Node) GameUtil.copyObject(source.behavior);

        nextTime = source.nextTime;

        visible = source.visible;
        enabled = source.enabled;

        frame = source.frame;
        tracking = source.tracking;

        lastTickTime = source.lastTickTime;
    }

    public final void update() {
        if (behavior != null) {
            behavior.accumulate(pos);
            behavior.update();
        }

        // Turn the effects towards the direction of movement since the last update
        if (tracking && frontEffect != null && frontEffect.isFinished()) {
            int dx = pos.x - prevPos.x;
            int dy = pos.y - prevPos.y;

            // With no movement there is no angle to send, so the heading stays. For prevPos (10,
            // 10) and pos (13, 10), dx is 3 and dy is 0, and atan2Degrees(3, 0) goes to both
            // effects.
            if (dx != 0 || dy != 0) {
                int angle = MathUtil.atan2Degrees(dx, dy);

                if (frontEffect != null) {
                    frontEffect.onCommand(angle);
                }

                if (backEffect != null) {
                    backEffect.onCommand(angle);
                }
            }
        }

        // This always runs, so the next update measures the movement of a single update.
        prevPos.copyFrom(pos);
    }

    public void read(DataInputStream stream) throws Exception {
        pos.read(stream);
        frontEffect = (SpriteBase) GameUtil.readObject(stream);
        backEffect = (SpriteBase) GameUtil.readObject(stream);
        behavior = (Node) GameUtil.readObject(stream);
        nextTime = stream.readLong();
        visible = stream.readBoolean();
        enabled = stream.readBoolean();
        frame = stream.readShort();
        tracking = stream.readBoolean();
        lastTickTime = stream.readLong();
    }

    public void write(DataOutputStream stream) throws Exception {
        pos.write(stream);
        GameUtil.writeObject(frontEffect, stream);
        GameUtil.writeObject(backEffect, stream);
        GameUtil.writeObject(behavior, stream);
        stream.writeLong(nextTime);
        stream.writeBoolean(visible);
        stream.writeBoolean(enabled);
        stream.writeShort(frame);
        stream.writeBoolean(tracking);
        stream.writeLong(lastTickTime);
    }

    public final boolean paint(Graphics graphics, int x, int y, int anchor,
                               boolean front, boolean back) {
        boolean drawn = false;

        if (visible) {
            int px = x + pos.x;
            int py = y + pos.y;

            // The back effect is drawn at the sprite position, and the front one moves left by
            // getUnit and up by getHeight. With x = y = 0 and pos (20, 30, 8), the back effect
            // goes to (20, 30) and the front one to (18, 22).
            if (back && backEffect != null) {
                drawn |= backEffect.drawAligned(graphics, px, py, anchor);
            }

            if (front && frontEffect != null) {
                drawn |= frontEffect.drawAligned(graphics, px - getUnit(), py - getHeight(), anchor);
            }

            // Draws the behavior's path for debugging. Any exception, including a
            // ClassCastException when behavior is not a Mover, is swallowed so painting goes on.
            if (GameCanvas2.showDebug && behavior != null) {
                try {
                    Mover mover = (Mover) behavior;
                    Vector3 offset = new Vector3();
                    mover.path.advance(mover.position, mover.trail, offset);
                    mover.path.draw(graphics, x + pos.x - offset.x,
                            y + pos.y - offset.y, 255);
                } catch (Exception ignored) {
                }
            }
        }

        return drawn;
    }

    public static final boolean paintAll(Graphics graphics, int x, int y,
                                         int anchor, boolean forward,
                                         Vector sprites, boolean front,
                                         boolean back) {
        boolean drawn = false;
        // An empty Vector draws nothing and returns false. Otherwise forward visits 0 to size - 1
        // and backward visits size - 1 down to 0, so for size 3 backward the order is 2, 1, 0.
        int size = sprites.size();

        if (size > 0) {
            int start;
            int end;
            int step;

            if (forward) {
                start = 0;
                end = size - 1;
                step = 1;
            } else {
                start = size - 1;
                end = 0;
                step = -1;
            }

            int index = start;
            boolean running = true;

            while (running) {
                Sprite sprite = (Sprite) sprites.elementAt(index);
                // drawn ends up true if any sprite reported drawing.
                drawn |= sprite.paint(graphics, x, y, anchor, front, back);

                if (index == end) {
                    running = false;
                } else {
                    index += step;
                }
            }
        }

        return drawn;
    }
}
