/*
 * Draws an image, or one rectangular frame of it, with the sprite's transform. With imageIndex -1
 * the image comes from imagePath. Otherwise it comes from a TILE_TABLE row, loaded once per image
 * number into a shared cache, and setFrameBounds picks the frame for subIndex. initImage rebuilds
 * image and bounds after each constructor, copyFrom and read. drawClipped then offsets the whole
 * image so only the bounds region shows inside the clip.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite that draws an image, or one frame of it, with its transform.
 */
public class ImageSprite extends SpriteBase {

  public String imagePath;

  /**
   * -1 selects loading by imagePath. The no-argument constructor leaves image null and bounds
   * empty until copyFrom or read runs initImage.
   */
  public short imageIndex = -1;
  private short subIndex = 0;

  private Image image = null;

  private Rect bounds = new Rect();

  /**
   * Frame kinds stored in column 4 of a TILE_TABLE row; a non-negative column 4 makes the row an
   * explicit x, y, width and height instead.
   */
  public final static short FRAME_WHOLE = -1;
  public final static short FRAME_GRID = -2;
  public final static short FRAME_SHEAR = -3;

  /**
   * Indexed by image number, so every number must be below GameConstants.lastCode.
   */
  private final static Image[] imageCache =
      new Image[GameConstants.lastCode];

  private static final int MODE_NONE = 0;
  private static final int MODE_ONE = 1;
  private static final int MODE_TWO = 2;
  private static final int MODE_THREE = 3;
  private static final int MODE_FOUR = 4;

  public ImageSprite() {}

  public ImageSprite(final String name) {
    this.imagePath = name;
    this.imageIndex = -1;
    initImage();
  }


  public ImageSprite(final int index) {
    this(index, 0, 0);
  }

  public ImageSprite(final int index, final int sub) {
    this(index, sub, 0);
  }

  public ImageSprite(final int index, final int sub, final int transform) {
    super(transform);
    this.imageIndex = (short) index;
    this.subIndex = (short) sub;
    initImage();
  }

  public final int getWidth() {
    return bounds.getWidth();
  }

  public final int getHeight() {
    return bounds.getHeight();
  }

  private final void initImage() {
    if (imageIndex == -1) {
      try {
        image = Image.createImage(imagePath);
      } catch (IOException error) {
        error.printStackTrace();
      }
      bounds.setWithSize(0, 0, image.getWidth(), image.getHeight());
    } else {
      image = loadFrameImage(imageIndex);
      ImageSprite.setFrameBounds(imageIndex, subIndex, bounds);
    }
    bounds.transform(transform, image.getWidth(), image.getHeight());
  }

  /**
   * Returns false and draws nothing when the sprite's box misses destBounds; otherwise what
   * destArea holds after Rect.intersect becomes the clip, which stays set afterwards.
   */
  public final boolean drawClipped(Graphics graphics,
      int destX, int destY, Rect destBounds) {
    boolean result = false;
    int width = bounds.getWidth();
    int height = bounds.getHeight();
    Rect destArea = new Rect(destX, destY, destX + width, destY + height);
    if (Rect.intersect(destBounds, destArea, destArea)) {
      GameUtil.setClip(graphics, destArea);
      Image image = this.image;
      // Shifts the whole image so the frame's corner lands on the destination: a frame at left 32
      // drawn at x 10 puts the image at -22.
      destX -= bounds.left;
      destY -= bounds.top;
      if (transform == 0) {
        graphics.drawImage(image, destX, destY, 0);
      } else {
        DirectUtils.getDirectGraphics(graphics).
            drawImage(image, destX, destY, 0, transform);
      }
      result = true;
    }
    return result;
  }

  public final SaveableState createInstance() {
    ImageSprite instance = new ImageSprite();
    instance.copyFrom(this);
    return instance;
  }

  public void copyFrom(SaveableState source) {
    super.copyFrom(source);
    ImageSprite sprite = (ImageSprite) source;
    imagePath = sprite.imagePath;
    imageIndex = sprite.imageIndex;
    subIndex = sprite.subIndex;
    // image and bounds are rebuilt instead of copied; indexed images come from the shared cache.
    initImage();
  }

  public final void read(DataInputStream input) throws Exception {
    super.read(input);
    imageIndex = input.readShort();
    subIndex = input.readShort();
    // The path follows only when the index is -1, in both read and write, so the two stay aligned.
    if (imageIndex == -1) imagePath = input.readUTF();
    initImage();
  }

  public final void write(DataOutputStream output) throws Exception {
    super.write(output);
    output.writeShort(imageIndex);
    output.writeShort(subIndex);
    if (imageIndex == -1) output.writeUTF(imagePath);
  }

  public final static Image loadFrameImage(final int imageIndex) {
    Image frameImage = null;
    try {
      frameImage = loadImage(GameConstants.TILE_TABLE[imageIndex][0]);
    } catch (Exception err) {
      err.printStackTrace();
    }
    return frameImage;
  }

  /**
   * GRID and SHEAR rows give their frame count in column 3; every other row counts as one frame.
   */
  public final static int getFrameStep(final int imageIndex) {
    short frameStep = 1;
    short[] frameSpec = GameConstants.TILE_TABLE[imageIndex];
    if (frameSpec[4] < 0) {
      switch (frameSpec[4]) {
        case FRAME_SHEAR:
        case FRAME_GRID: // frame rows or columns
          frameStep = frameSpec[3];
          break;
      }
    }
    return frameStep;
  }

  // recursive implementation of a triangular series sequence
  private final static int triangularSum(int n) {
    // Sums 1 to n: n = 3 gives 6, and n of 0 or less gives 0.
    return triangularSumAcc(0, n, 1);
  }

  private final static int triangularSumAcc(int accumulator, int n, int next) {
    return (n > 0) ? triangularSumAcc(accumulator + next, n - 1, next + 1)
                   : accumulator;
  }

  public final static void setFrameBounds(final int index,
      final int frame, final Rect destBounds) {
    short[] spec = GameConstants.TILE_TABLE[index];
    if (spec[4] < 0) {
      // Loaded even for kinds that only need its dimensions.
      Image image = ImageSprite.loadImage(spec[0]);
      switch (spec[4]) {
        case FRAME_WHOLE: // single frame
          destBounds.setWithSize(0, 0, image.getWidth(), image.getHeight());
          break;
        case FRAME_SHEAR: // vertical shear animation
          int height = image.getHeight();
          short shearX = spec[1];
          short shearY = spec[2];
          // Example: height 20, shearX 2, shearY 1 and frame 2 give left 40 - 6 + 2 = 36, width 16
          // and height 18; frame 0 is 20 by 20 at left 0.
          int left = height * (frame) - ImageSprite.triangularSum(frame)
              * shearX + (frame);
          int top = 0;
          int slantedHeight = height - shearX * (frame);
          destBounds.setWithSize(left, top, slantedHeight,
              height - shearY * (frame));
          break;
        case FRAME_GRID: // frame rows or columns
          short columns = spec[1];
          short rows = spec[2];
          int width = image.getWidth();
          height = image.getHeight();
          try {
            // Frames run row by row: a 64×32 image with 4 columns, 2 rows and frame 5 gives column
            // 1, row 1, so 16×16 at (16, 16). With zero columns the division throws; the error is
            // printed and destBounds is left unchanged.
            int gridColumn = (frame) % columns;
            int gridRow = (frame) / columns;
            destBounds.setWithSize(gridColumn * width / columns,
                gridRow * height / rows, width / columns, height / rows);
          } catch (Exception err) {
            err.printStackTrace();
          }
          break;
        default:
          destBounds.clear();
          break;
      }
    } else {
      destBounds.setWithSize(spec[1], spec[2], spec[3], spec[4]);
    }
  }

  /**
   * Loads the resource named by the number, such as /3.png. Only successful loads are cached, so a
   * failure returns null and is retried on the next call.
   */
  public final static Image loadImage(final int imageIndex) {
    Image image = imageCache[imageIndex];
    if (image == null) {
      try {
        image = Image.createImage("/" + imageIndex + ".png");
        imageCache[imageIndex] = image;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return image;
  }

}
