import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Drawable frame-based animation that delegates to other more specific sprite
 * implementations. The delegate's frame is picked from the sprite's direction.
 */
public class AnimatedSprite extends GameObject {
    // Configuration attributes.
    public short spriteId;

// Internal state.
    private short baseFrame = 0;
    private boolean looping = true;
    private short direction = 0;
    public short turnRate = 0;
    public short turnIndex = 0;
    /**
     * -1 means turn on every advance without end. A positive value means turn that many steps,
     * then reset to 0. 0 means no turning.
     */
    public short turnCount = -1;
    private boolean flipped;
    private short offsetX;
    private short offsetY;

    // Frame and layer of the current delegate, to avoid recreating it when
    // neither has changed since the last call to updateFrame().
    private short lastFrame = -1, lastLayer = -1;

    // Delegation variables.
    private GameObject delegate = null;

// Construction.
    public static final AnimatedSprite create(int spriteId, int direction) {
        return createLayered(spriteId, direction, 0);
    }

    public static final AnimatedSprite createLayered(int spriteId, int direction, int layer) {
        // spriteInfo row layout: index 1 is the kind, 2 the base frame, 3 the looping flag, and 4
        // the first child image or first clip ID.
        boolean looping = (SpriteTable.spriteInfo[spriteId][3] != 0);
        short frames = SpriteTable.spriteInfo[spriteId][2];
        return new AnimatedSprite(spriteId, looping, frames, direction, true, 1, 1, layer);
    }

    public AnimatedSprite() {
    }

    public AnimatedSprite(int spriteId, boolean looping, int baseFrame, int direction, boolean dummy, int offsetX, int offsetY) {
        this(spriteId, looping, baseFrame, direction, dummy, offsetX, offsetY, 0);
    }

    public AnimatedSprite(int spriteId, boolean looping, int baseFrame, int direction, boolean dummy, int offsetX, int offsetY, int layer) {
        super(layer);
        this.spriteId = (short) spriteId;
        this.looping = looping;
        this.baseFrame = (short) baseFrame;
        this.direction = (short) direction;
        // The parameter named dummy sets flipped.
        this.flipped = dummy;
        this.offsetX = (short) offsetX;
        this.offsetY = (short) offsetY;
        updateFrame();
    }

    public final boolean isAnimated() {
        // Animated sprites are, well, animated.
        return true;
    }

    public final int getDirection() {
        return direction;
    }

// Overridden behaviour.
    public final void setDirection(int direction) {
        // Compared before wrapping, so an unwrapped value such as 360 still reaches wrap and
        // updateFrame.
        if (this.direction != direction) {
            this.direction = (short) MathUtil.wrap(direction, 360L);
            updateFrame();
        }
    }

    private void updateFrame() {
        try {
            // Lookup the definition for the sprite. The list of child frames
            // differs depending on the kind of sprite.
            short[] table = SpriteTable.spriteInfo[spriteId];
            short kind = table[1];
            short firstChildFrame = table[4];
            switch (kind) {
                // Kind 0: the frames come from a single image sprite.
                case 0:
                // Kind 1: the table lists one clip ID per frame from index 4 on.
                case 1:
                    int frameCount =
                            (kind == 0)
                            ? ImageSprite.countFrames(firstChildFrame)
                            : table.length - 4;
                    // With no frames, the previous delegate is kept and may still be null.
                    if (frameCount <= 0) {
                        break;
                    }

                    // Given the base frame, direction, and looping flag, what is the
                    // index of the frame that should be drawn?
                    int frameIndex = MathUtil.frameIndex(frameCount, baseFrame, direction, looping);

                    if (kind == 0) {
                        // Do the frame and layer match what we've asked for already?
                        if (lastFrame == frameIndex && lastLayer == layer) {
                            break;
                        }
                        // A delegate is created only when the frame or layer changes, so direction
                        // changes within one frame's range allocate nothing.
                        delegate = new ImageSprite(firstChildFrame, frameIndex, layer);
                        lastFrame = (short) frameIndex;
                        lastLayer = layer;
                    } else {
                        // Do the ID and layer match what we've asked for already?
                        short frameId = table[4 + frameIndex];
                        if (lastFrame == frameId && lastLayer == layer) {
                            break;
                        }
                        delegate = new ClipSprite(frameId, flipped, offsetX, offsetY, layer);
                        lastFrame = (short) frameId;
                        lastLayer = layer;
                    }
                    break;

                // Other kinds are not handled.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLooping(boolean looping) {
        // Pass the flag on to the delegate as well.
        this.looping = looping;
        // Needs a delegate to exist, which updateFrame only builds for kinds 0 and 1 with at least
        // one frame.
        delegate.setLooping(looping);
    }

    public void setAnchor(int offsetX, int offsetY) {
        this.offsetX = (short) offsetX;
        this.offsetY = (short) offsetY;
        delegate.setAnchor(offsetX, offsetY);
    }

    public int getWidth() {
        // Throws NullPointerException if no delegate was ever built.
        return delegate.getWidth();
    }

    public int getHeight() {
        return delegate.getHeight();
    }

// Simple forwarding.
    public boolean atStart() {
        return delegate.atStart();
    }

    public boolean atEnd() {
        return delegate.atEnd();
    }

    public boolean restart(long time) {
        return delegate.restart(time);
    }

    public boolean restartFromEnd(long time) {
        return delegate.restartFromEnd(time);
    }

    public boolean advance(long time) {
        if (turnCount == -1) {
            // Constant turning
            setDirection(direction + turnRate);
        } else if (turnCount > 0) {
            // Turning
            if (turnIndex < turnCount) {
                // Each step adds turnRate. After turnCount steps, the next advance resets both
                // counters without turning.
                setDirection(direction + turnRate);
                turnIndex += 1;
            } else {
                turnCount = 0;
                turnIndex = 0;
            }
        }
        // The direction change runs first, so this advances the delegate it may have just
        // replaced.
        return delegate.advance(time);
    }

    public boolean render(Graphics g, int x, int y, Rect targetRect) {
        return delegate.render(g, x, y, targetRect);
    }

// Persistence methods.
    public PersistentCopyable createInstance() {
        AnimatedSprite object = new AnimatedSprite();
        object.assign(this);
        return object;
    }

    public void assign(PersistentCopyable persistent) {
        // Ensure that the superclass stuff gets copied over first.
        super.assign(persistent);

        // Copy our own data.
        AnimatedSprite animated = (AnimatedSprite) persistent;
        this.spriteId = animated.spriteId;
        this.looping = animated.looping;
        this.baseFrame = animated.baseFrame;
        this.direction = animated.direction;
        // turnIndex and turnCount are not copied, so the copy keeps its own values.
        this.turnRate = animated.turnRate;
        this.flipped = animated.flipped;
        this.offsetX = animated.offsetX;
        this.offsetY = animated.offsetY;

        // Recreate the delegate.
        lastFrame = -1;
        updateFrame();
    }

    public void read(DataInputStream in) throws Exception {
        // Ensure that the superclass stuff gets loaded first.
        super.read(in);

        // Load our own data.
        spriteId = in.readShort();
        looping = in.readBoolean();
        baseFrame = in.readShort();
        direction = in.readShort();
        // Field order must match write(). turnIndex and turnCount are not stored, so they keep
        // their current values after a read.
        turnRate = in.readShort();
        flipped = in.readBoolean();
        offsetX = in.readShort();
        offsetY = in.readShort();

        // Recreate the delegate.
        lastFrame = -1;
        updateFrame();
    }

    public void write(DataOutputStream out) throws Exception {
        // Ensure that the superclass stuff gets saved first.
        super.write(out);

        // Save our own data.
        out.writeShort(spriteId);
        out.writeBoolean(looping);
        out.writeShort(baseFrame);
        out.writeShort(direction);
        out.writeShort(turnRate);
        out.writeBoolean(flipped);
        out.writeShort(offsetX);
        out.writeShort(offsetY);
    }
}
