/*
 * Gathers static helpers used across the game: clipping, serializing SaveableState objects and
 * vectors of them, record store checks, key-to-action mapping, sprite placement and spacing along
 * a path, box overlap, combining packed angles, and drawing shadowed text. Serialized objects
 * carry their class name so readObject can rebuild the same runtime class. The vector helpers
 * build on the single-object helpers.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameUtil {

  /**
   * Resets the graphics context's clip region to the play area.
   *
   * @param graphics a graphics context
   */
  public static final void clipToView(Graphics graphics) {
    setClip(graphics, GameConstants.BOUNDS);
  }

  /**
   * Rect stores edges, while setClip wants a position plus width and height.
   */
  public static final void setClip(Graphics graphics, Rect clipRegion) {
    graphics.setClip(clipRegion.left, clipRegion.top,
        clipRegion.getWidth(), clipRegion.getHeight());
  }

  /**
   * Writes the class name as UTF and then the object's own data, or just an empty name for null;
   * returns whether an object was written.
   */
  public static final boolean writeObject(
      SaveableState object, DataOutputStream output) throws Exception {
    boolean written = object != null;
    if (!written) {
      output.writeUTF("");
    } else {
      output.writeUTF(object.getClass().getName());
      object.write(output);
    }
    return written;
  }

  public static final SaveableState
      copyObject(SaveableState object) {
    return (object == null) ? null : object.createInstance();
  }

  public static final SaveableState
      readObject(DataInputStream input) throws Exception {
    SaveableState object = null;
    String className = input.readUTF();
    if (!className.equals("")) {
      // Instantiates the recorded runtime class by name, so every saved class needs a public
      // no-argument constructor, as GameState and ImageSprite have.
      object = (SaveableState) Class.forName(
          className).newInstance();
      object.read(input);
    }
    return object;
  }

  public static final void readVector(Vector vector,
      DataInputStream input) throws Exception {
    vector.removeAllElements();
    // The count comes first, and each slot is then filled in order; null elements come back as
    // null.
    int elementCount = input.readInt();
    vector.setSize(elementCount);
    for (int i = 0; i < elementCount; i++) {
      vector.setElementAt(readObject(input), i);
    }
  }

  /**
   * Each element is duplicated through createInstance; nulls stay null.
   */
  public static final void copyVector(Vector destination, Vector source) {
    destination.removeAllElements();
    int elementCount = source.size();
    destination.setSize(elementCount);
    for (int i = 0; i < elementCount; i++) {
      destination.setElementAt(
          copyObject((SaveableState)source.elementAt(i)), i);
    }
  }

  public static final void writeVector(final Vector vector,
      DataOutputStream output) throws Exception {
    final int elementCount = vector.size();
    output.writeInt(elementCount);
    for (int i = 0; i < elementCount; i++) {
      writeObject((SaveableState) vector.elementAt(i), output);
    }
  }

  public static final void deleteRecordStore(String name) {
    try {
      // Checking first keeps a missing store from throwing; any other RecordStoreException is
      // printed and ignored.
      if (recordStoreExists(name)) {
        RecordStore.deleteRecordStore(name);
      }
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns false when no stores exist, when none has this name, or when listing fails.
   */
  public static final boolean recordStoreExists(String name) {
    boolean exists = false;
    try {
      String[] recordStores = RecordStore.listRecordStores();
      if (recordStores != null) {
        for (int i = 0; i < recordStores.length; i++) {
          if (recordStores[i].equals(name)) {
            exists = true;
            break;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return exists;
  }

  public static final int keyToAction(int keyCode, boolean useDpad) {
    // 0 is returned for star and for unmapped keys, and matches none of the action cases in the
    // canvas handlers.
    if (keyCode == Canvas.KEY_STAR) return 0;
    if (useDpad) {
      if (keyCode == Canvas.KEY_NUM4) return Canvas.LEFT;
      if (keyCode == Canvas.KEY_NUM6) return Canvas.RIGHT;
      if (keyCode == Canvas.KEY_NUM2) return Canvas.UP;
      if (keyCode == Canvas.KEY_NUM8) return Canvas.DOWN;
      if (keyCode == Canvas.KEY_NUM5) return Canvas.FIRE;
    }
    // device key codes of the left soft key, the centre key and the navigation keys
    switch (keyCode) {
      case -6: return Canvas.FIRE;
      case -5: return Canvas.FIRE;
      case -4: return Canvas.RIGHT;
      case -3: return Canvas.LEFT;
      case -2: return Canvas.DOWN;
      case -1: return Canvas.UP;
    }
    return 0;
  }

  public static final void spreadAlongPath(
      Worm path, int startOffset, int length, Vector sprites) {
    if (path.pointCount() == 0) return;
    int spriteCount = sprites.size();
    if (spriteCount == 0) return;
    Vector3 buffer = new Vector3();
    SessionData session = new SessionData();
    for (int i = 0; i < spriteCount; i++) {
      // Multiplying before dividing spreads sprites evenly: start 10, length 100 and 4 sprites
      // give offsets 10, 35, 60 and 85.
      int offset = startOffset + ((i * length)/spriteCount);
      path.advance(offset, session, buffer);
      ((Sprite)sprites.elementAt(i)).pos.copyFrom(buffer);
    }
  }

  /**
   * With two or more sprites, the target is (length + 5, plus velocity.maxAbs() when the first
   * sprite is not at offset) times the count. A smaller step grows by velocity.magnitude(), capped
   * at the target. A larger one shrinks by max(1, gap/factor), floored at the target. Example:
   * length 10, 3 sprites and the first at offset give a target of 45; step 60 with factor 4
   * becomes 57. factor must be non-zero when shrinking.
   */
  public static final int computeStep(int length, Vector3 offset,
      Vector3 velocity, int step, Vector sprites, int factor) {
    int updatedStep = step;
    int count = sprites.size();
    if (count > 1) {
      boolean isOnPath = !((Sprite) sprites.firstElement()).pos.equalsXY(offset);
      int extraLength = isOnPath ?
          (length + 5 + velocity.maxAbs()) : (length + 5);
      int spheresLength = extraLength * count;
      int gap = Math.abs(spheresLength - step);
      if (spheresLength > step) {
        updatedStep = Math.min(spheresLength, step + velocity.magnitude());
      } else if (spheresLength < step) {
        updatedStep = Math.max(spheresLength, step - Math.max(1, gap/factor));
      }
    }
    return updatedStep;
  }

  /**
   * Each box is centred on pos and sized by frontEffect; halving uses integer division, so a
   * 7-pixel width gives a 6-pixel box.
   */
  public static final boolean actorsOverlap(Sprite one, Sprite other) {
    int halfWidth = one.frontEffect.getWidth()/2;
    int halfHeight = one.frontEffect.getHeight()/2;
    Vector3 pos = one.pos;
    Rect rect1 = new Rect(pos.x - halfWidth, pos.y - halfHeight,
        pos.x + halfWidth, pos.y + halfHeight);
    int otherHalfWidth = other.frontEffect.getWidth()/2;
    int otherHalfHeight = other.frontEffect.getHeight()/2;
    Vector3 otherPos = other.pos;
    Rect rect2 = new Rect(otherPos.x - otherHalfWidth, otherPos.y - otherHalfHeight,
        otherPos.x + otherHalfWidth, otherPos.y + otherHalfHeight);
    return rect1.intersects(rect2);
  }

  /**
   * Low nine bits hold an angle and bits 0x2000 and 0x4000 are flags. A zero operand returns the
   * other one unchanged, flags included. Because & binds tighter than ^ and ^ tighter than |, each
   * flag is the xor of the two inputs' flags. Example: 270 plus 180 gives 90.
   */
  public static final int addAngles(int a, int b) {
    int result = 0;

    if (a == 0) {
      result = b;
    } else if (b == 0) {
      result = a;
    } else {
      // sum of the angles, combined with the xor of the two flag bits
      result = ((a & 0x1ff) + (b & 0x1ff)) % 360
          | a & 0x2000 ^ b & 0x2000 | a & 0x4000 ^ b & 0x4000;
    }

    // Both flips make a half turn: the mask clears both flag bits, 180 is added, and the modulo
    // keeps the result below 360.
    if ((result & 0x6000) == 0x6000) {
      // both flag bits set
      result = ((result & 0x1ff) + 180) % 360;
    }

    return result;
  }

  public static void drawShadowedText(String text, Graphics graphics,
      int x, int y, int anchor, int textColor) {
    Font font = graphics.getFont();
    int width = font.stringWidth(text);
    int height = font.getHeight();
    // Bits 0-1 of anchor pick the horizontal alignment and bits 2-3 the vertical. Anchor 1 centres
    // horizontally, 8 bottom-aligns and 10 does both right and bottom; the strings are then drawn
    // with anchor 0.
    int xOffset = SpriteBase.alignOffset(anchor & 3, width);
    int yOffset = SpriteBase.alignOffset(anchor >> 2 & 3, height);
    x += xOffset;
    y += yOffset;
    graphics.setColor(0x000000);
    graphics.drawString(text, x + 1, y + 1, 0);
    graphics.setColor(textColor);
    graphics.drawString(text, x, y, 0);
  }

  public static void drawTitle(final String text, Graphics graphics) {
    graphics.setFont(GameConstants.BOLD_FONT);
    // Title is centred at x 64, top at y 1; the caption is left-aligned at x 2 and the label
    // right-aligned at x 125, both with their bottom at y 127. The font stays set on graphics.
    drawShadowedText(text, graphics, 64, 1, 1, 0xffffff);
  }

  public static void drawCaption(final String text, Graphics graphics) {
    graphics.setFont(GameConstants.SMALL_FONT);
    drawShadowedText(text, graphics, 2, 127, 8, 0xffffff);
  }

  public static void drawLabel(final String text, Graphics graphics) {
    graphics.setFont(GameConstants.SMALL_FONT);
    drawShadowedText(text, graphics, 125, 127, 10, 0xffffff);
  }

}
