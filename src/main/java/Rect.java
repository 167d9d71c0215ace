import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Integer rectangle given by its left, top, right and bottom edges.
 */
public final class Rect implements SaveableState {

    /**
     * Rect's edges, from left to right and top to bottom.
     */
    public int left, top, right, bottom;

    public Rect() {
        clear();
    }

    public Rect(Rect other) {
        copyFrom(other);
    }

    public Rect(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    public final void clear() {
        set(0, 0, 0, 0);
    }

    public final void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final void setWithSize(int x, int y, int width, int height) {
        set(x, y, x + width, y + height);
    }

    public final int getWidth() {
        return right - left;
    }

    public final int getHeight() {
        return bottom - top;
    }

    public final int centerX() {
        return (right + left) / 2;
    }

    public final int centerY() {
        return (bottom + top) / 2;
    }

    public final boolean isEmpty() {
        // A zero or negative width or height counts as empty, so right and bottom are exclusive.
        return left >= right || top >= bottom;
    }

    public final boolean intersects(Rect other) {
        // Check each edge of this rect against the other rect's bounds.
        if (top >= other.bottom) {
            return false;
        }
        if (left >= other.right) {
            return false;
        }
        if (right <= other.left) {
            return false;
        }
        if (bottom <= other.top) {
            return false;
        }
        return true;
    }

    /**
     * Compute the intersection of two rects, assigning it to the output Rect.
     * Returns FALSE if the intersection is empty.
     */
    public static final boolean intersect(Rect a, Rect b, Rect out) {
        // All arguments are evaluated before set runs, so out may be a or b. For example,
        // (0,0,10,10) and (5,5,20,20) give (5,5,10,10). With no overlap, out is inverted and false
        // is returned.
        out.set(
                Math.max(a.left, b.left),
                Math.max(a.top, b.top),
                Math.min(a.right, b.right),
                Math.min(a.bottom, b.bottom));
        return !out.isEmpty();
    }

    public final boolean containsWithMargin(int x, int y, int marginX, int marginY) {
        // Check the point against the rect grown by the margins.
        return x >= left - marginX
                && x < right + marginX
                && y >= top - marginY
                && y < bottom + marginY;
    }

    public final SaveableState createInstance() {
        Rect created = new Rect();
        created.copyFrom(this);
        return created;
    }

    public final void copyFrom(SaveableState persistent) {
        // Throws ClassCastException if the argument is not a Rect.
        Rect other = (Rect) persistent;
        set(other.left, other.top, other.right, other.bottom);
    }

    public final void read(DataInputStream in) throws Exception {
        // Field order must match write().
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
    }

    public final void write(DataOutputStream out) throws Exception {
        out.writeInt(left);
        out.writeInt(top);
        out.writeInt(right);
        out.writeInt(bottom);
    }

    /**
     * Applies the given transform.
     */
    public final void transform(int transform, int pageWidth, int pageHeight) {
        if (transform != 0) {
            // Each rotation is detected by a multi-bit mask, and every bit of the mask must be
            // set.
            boolean rotated90 = ((transform & 0x005A) == 0x005A);
            boolean rotated180 = ((transform & 0x00B4) == 0x00B4);
            boolean rotated270 = ((transform & 0x010E) == 0x010E);

            // Apply the rotation first, then the flips.
            if (rotated270) {
                rotateNeg90(pageWidth, pageHeight);
            } else if (rotated180) {
                mirror(pageWidth, pageHeight);
            } else if (rotated90) {
                rotate90(pageWidth, pageHeight);
            }

            boolean flippedX = ((transform & 0x2000) == 0x2000);
            boolean flippedY = ((transform & 0x4000) == 0x4000);
            if (rotated90 || rotated270) {
                // After a 90 or 270 rotation the flip sense is inverted, so an unset flag flips.
                // Page width and height also swap roles.
                if (!flippedX) {
                    flipHorizontal(pageHeight);
                }
                if (!flippedY) {
                    flipVertical(pageWidth);
                }
            } else {
                if (flippedX) {
                    flipHorizontal(pageWidth);
                }
                if (flippedY) {
                    flipVertical(pageHeight);
                }
            }
        }
    }

// Utility routines.
    /**
     * Flips the rect over the vertical X mirror axis.
     */
    public final void flipHorizontal(int pageWidth) {
        int oldLeft = left;
        // For example, pageWidth 100 turns edges 10..30 into 70..90.
        left = pageWidth - right;
        right = pageWidth - oldLeft;
    }

    /**
     * Flips the rect over the horizontal Y mirror axis.
     */
    public final void flipVertical(int pageHeight) {
        int oldTop = top;
        top = pageHeight - bottom;
        bottom = pageHeight - oldTop;
    }

    /**
     * Rotates the rect by 90 degrees.
     */
    public final void rotate90(int pageWidth, int pageHeight) {
        // For example, pageHeight 50 turns (10,20,30,40) into left 10, top 10, right 30, bottom
        // 30.
        int oldTop = top;
        int oldBottom = bottom;
        top = left;
        bottom = right;
        left = pageHeight - oldBottom;
        right = pageHeight - oldTop;
    }

    /**
     * Rotates the rect by 180 degrees.
     */
    public final void mirror(int pageWidth, int pageHeight) {
        flipHorizontal(pageWidth);
        flipVertical(pageHeight);
    }

    /**
     * Rotates the rect by -90 (270) degrees.
     */
    public final void rotateNeg90(int pageWidth, int pageHeight) {
        int oldLeft = left;
        int oldRight = right;
        left = top;
        right = bottom;
        top = pageWidth - oldRight;
        bottom = pageWidth - oldLeft;
    }
}
