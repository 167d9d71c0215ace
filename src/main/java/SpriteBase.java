import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The basic class of a renderable object, showing itself transformed (rotated,
 * mirrored, or combination thereof) anchored at an arbitrary integer location.
 */
public abstract class SpriteBase implements SaveableState {

  /**
   * The transform of the sprite, applied when it is drawn.
   */
  public short transform = 0;

  /**
   * Returns the offset along one axis for a two-bit alignment value:
   * {@code 0} keeps the anchor at the start, {@code 1} moves back by half
   * the dimension and {@code 2} by the whole dimension.
   *
   * <p>Callers pass the lowest two bits of a packed alignment for the
   * <code>X</code> axis and the next two bits for the <code>Y</code> axis.
   *
   * @param alignment the alignment value; only its lowest two bits are used.
   * @param dimension the item length along the said axis.
   *
   * @return the offset along the said axis.
   */
  public final static int alignOffset(final int alignment, final int dimension) {
    // Division truncates toward zero. For example, dimension 15 with alignment 1 gives -7, and
    // dimension 20 with alignment 2 gives -20.
    return -dimension * (alignment & 3) / 2;
  }

  /**
   * Constructs an untransformed sprite.
   */
  public SpriteBase() { }

  /**
   * Constructs a sprite with the given transform.
   *
   * @param transform the transform of the sprite.
   */
  public SpriteBase(int transform) {
    // Truncated to short. addAngles results, flags included, stay within range.
    this.transform = (short) transform;
  }

  /**
   * Draws the sprite to the specified graphics, given the anchor
   * location of the sprite, and the layout spec relative to that anchor.
   *
   * @param buffer the graphics context to draw to.
   * @param x the horizontal anchor of the sprite.
   * @param y the vertical anchor of the sprite.
   * @param align the sprite alignment mode relative to its position,
   * using a packed integer described in {@link #alignOffset(int, int)}.
   *
   * @return a value indicating whether the sprite was rendered or not.
   */
  public final boolean drawAligned(
      Graphics buffer, int x, int y, int align) {
    return drawAlignedIn(buffer, x, y, align, GameConstants.BOUNDS);
  }

  /**
   * Renders part of the sprite within a required container's bounds to the
   * specified graphics, given the anchor location of the sprite, and
   * the layout spec relative to that anchor.
   *
   * @param buffer the graphics context to draw to.
   * @param x the horizontal anchor of the sprite.
   * @param y the vertical anchor of the sprite.
   * @param align the sprite alignment mode relative to its position,
   * using a packed integer described in {@link #alignOffset(int, int)}.
   * @param destBounds the area to limit drawing to, in buffer coordinates.
   *
   * @return a value indicating whether the sprite was rendered or not.
   */
  public final boolean drawAlignedIn(Graphics buffer, int x, int y,
      int align, Rect destBounds) {
    // For example, align 5 (binary 0101) centres the sprite on both axes.
    x += alignOffset(align & 3, getWidth());
    y += alignOffset(align >> 2 & 3, getHeight());
    return drawClipped(buffer, x, y, destBounds);
  }

  /**
   * Returns the width of the sprite in pixels.
   *
   * @return the sprite width in pixels.
   */
  public int getWidth() {
    // A zero size makes drawAligned apply no offset.
    return 0;
  }

  /**
   * Returns the height of the sprite in pixels.
   *
   * @return the sprite height in pixels.
   */
  public int getHeight() {
    return 0;
  }

  /**
   * Returns whether the sprite is interactive; {@code true} unless a
   * subclass overrides it.
   *
   * @return whether the sprite is interactive.
   */
  public boolean isInteractive() {
    return true;
  }

  /**
   * Returns whether the sprite is finished; {@code false} unless a
   * subclass overrides it.
   *
   * @return whether the sprite is finished.
   */
  public boolean isFinished() {
    return false;
  }

  /**
   * Reacts to a command relayed to the sprite; does nothing by default.
   * @param command the command triggering the reaction.
   */
  public void onCommand(int command) { }

  /**
   * Reacts to elapsed time; does nothing by default.
   * @param interval the elapsed time.
   *
   * @return {@code false} by default.
   */
  public boolean onTimer(long interval) {
    return false;
  }

  /**
   * Draws the sprite to the specified graphics, at the specified
   * top-left location, within the provided destination clipping bounds.
   *
   * @param buffer the graphics context to draw to.
   * @param destX the horizontal position of the sprite.
   * @param destY the vertical position of the sprite.
   * @param destBounds the area to limit drawing to, in buffer coordinates.
   *
   * @return a value denoting whether the sprite was rendered or not.
   */
  public boolean drawClipped(
      Graphics buffer, int destX, int destY, Rect destBounds) {
    // The base class draws nothing.
    return false;
  }

  /**
   * Copies only the transform. Subclasses call this before copying their own fields.
   */
  public void copyFrom(SaveableState other) {
    transform = ((SpriteBase) other).transform;
  }

  /**
   * Must read fields in the order write emits them. Subclasses append their fields after this one.
   */
  public void read(DataInputStream input) throws Exception {
    transform = input.readShort();
  }

  public void write(DataOutputStream output) throws Exception {
    output.writeShort(transform);
  }

  /**
   * Creates a new sprite instance from the specified sprite specification.
   *
   * @param spec the sprite specification.
   *
   * @return the newly created sprite, or {@code null}.
   */
  public final static SpriteBase createFromSpec(short[] spec) {
    return createFromSpecAt(spec, 0);
  }

  /**
   * Creates a new sprite instance from the specified sprite specification.
   *
   * @param spec the sprite specification: type, image index, then
   * type-specific values.
   * @param angleOffset transform combined with the one in the specification.
   *
   * @return the newly created sprite, or {@code null}.
   */
  public final static SpriteBase
      createFromSpecAt(short[] spec, int angleOffset) {
    // Any failure, such as a short spec or a bad table index, is printed and yields null. Types
    // other than 0, 1, 2 and 4 also yield null.
    SpriteBase newInstance = null;
    try {
      short type = spec[0];
      short imageIndex = spec[1];

      switch (type) {
        case 0: {
          // The spec's own transform is combined with angleOffset through addAngles.
          if (spec.length > 2) angleOffset = GameUtil.
                addAngles(spec[2], angleOffset);
          newInstance = new ImageSprite(imageIndex, 0, angleOffset);
          break;
        }
        case 1: {
          if (spec.length > 3) angleOffset = GameUtil.
                addAngles(spec[3], angleOffset);
          // Type 1 takes an explicit frame from spec[2], so its transform moves to spec[3].
          newInstance = new ImageSprite(imageIndex, spec[2], angleOffset);
          break;
        }
        case 2: {
          if (spec.length > 2) angleOffset = GameUtil.
                addAngles(spec[2], angleOffset);
          // Type 2 starts on a random frame chosen from the image's frame step.
          newInstance = new ImageSprite(imageIndex, MathUtil.
              randomUpTo(ImageSprite.getFrameStep(imageIndex) - 1), angleOffset);
          break;
        }
        case 4: {
          // SPRITE_TABLE supplies the phase in column 2 and the direction in column 3.
          // The spec may override direction, interval, repeat and transform, in that order.
          short startIndex = GameConstants.SPRITE_TABLE[imageIndex][2];
          boolean looping = GameConstants.SPRITE_TABLE[imageIndex][3] != 0;
          short stopIndex = startIndex;
          boolean forward = true;
          short interval = 1;
          short repeat = 1;
          if (spec.length > 2) forward = spec[2] != 0;
          if (spec.length > 3) interval = spec[3];
          if (spec.length > 4) repeat = spec[4];
          if (spec.length > 5) angleOffset = GameUtil.
                addAngles(spec[5], angleOffset);
          newInstance = new Animator(imageIndex, looping, startIndex, stopIndex,
              forward, interval, repeat, angleOffset);
          break;
        }
      }
    } catch (Exception err) {
      err.printStackTrace();
    }
    return newInstance;
  }

  /**
   * Must return an independent copy, as the subclasses here do through copyFrom.
   */
  public abstract SaveableState createInstance();
}
