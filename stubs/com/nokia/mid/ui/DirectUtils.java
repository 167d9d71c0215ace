package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves. A manipulation is a turn of
 * 90, 180 or 270 plus the flags 0x2000 and 0x4000; it is drawn through MIDP 2.0's drawRegion so
 * that each frame lands where Rect.transform puts its bounds.
 */
public class DirectUtils {
    /** drawRegion transforms by turn (0, 90, 180, 270), then by flags (none, 0x2000, 0x4000, both). */
    private static final int[] TRANSFORMS = {
        Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180,
        Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_ROT90,
        Sprite.TRANS_ROT180, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR, Sprite.TRANS_NONE,
        Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_ROT270
    };

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                int turn = (manipulation & 0x1ff) / 90 % 4;
                int flags = (manipulation >> 13) & 3;
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                        TRANSFORMS[turn * 4 + flags], x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
