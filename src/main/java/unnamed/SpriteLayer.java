/*
 * Holds one layer of an AnimatedSprite frame, a bank index and an image offset read from a stream,
 * and paints that image or atlas region at a position mirrored or rotated inside the sprite's box.
 * paint combines the caller's transform with the anchor case, swaps the drawn size for
 * quarter-turn transforms and skips drawing when the region lies wholly outside the clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLayer extends SpriteTile {

    // index into the sprite's image banks
    private byte frame;
    private short offset;

    public SpriteLayer(DataInputStream is) {
        load(is);
    }

    /**
     * Reads one byte, then one big-endian short; on a read error the fields keep what they held,
     * zero for a new layer.
     */
    public final void load(DataInputStream is) {
        try {
            frame = is.readByte();
            offset  = is.readShort();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    public final void paint(Graphics g, AnimatedSprite sprite, AnimatedSprite parentSprite,
            int p1x, int p1y, int p2x, int p2y, int anchorPoint, int transform) {
        ImageBank imageBank = sprite.layers[frame];
        short w = sprite.width;
        short h = sprite.height;

        int tx = 0;
        int ty = 0;
        int tw, th;

        // With frame rectangles the source is a region of a shared atlas image; without them the
        // whole image at that offset is drawn.
        if (imageBank.frameRects != null) {
            tx = imageBank.frameX(offset);
            ty = imageBank.frameY(offset);
            tw = imageBank.frameWidth(offset);
            th = imageBank.frameHeight(offset);
        } else {
            tw = imageBank.getImage(offset).getWidth();
            th = imageBank.getImage(offset).getHeight();
        }

        transform = transform(transform, anchorPoint);

        int dw = tw;
        int dh = th;
        // Quarter-turn transforms draw the region rotated, so its on-screen width and height swap.
        if (isTransposed(transform)) {
            dw = th;
            dh = tw;
        }
        int dx = p1x + p2x;
        int dy = p1y + p2y;

        // anchorPoint selects one of the eight orientations of the layer inside the sprite
        switch (anchorPoint) {
            // For case 3 with p1 (10, 20), p2 (4, 6), a 50 by 40 sprite and an 8 by 12 region: dx
            // = 10 + 50 - 4 - 8 = 48 and dy = 20 + 40 - 6 - 12 = 42; case 0 or any unlisted value
            // keeps (14, 26).
            case 1:
                dy = p1y + h - p2y - dh;
                break;
            case 2:
                dx = p1x + w - p2x - dw;
                break;
            case 3:
                dx = p1x + w - p2x - dw;
                dy = p1y + h - p2y - dh;
                break;
            case 4:
                dx = p1x + p2y;
                dy = p1y + p2x;
                break;
            case 5:
                dx = p1x + h - p2y - dw;
                dy = p1y + p2x;
                break;
            case 6:
                dx = p1x + p2y;
                dy = p1y + w - p2x - dh;
                break;
            case 7:
                dx = p1x + h - p2y - dw;
                dy = p1y + w - p2x - dh;
                break;
        }

        if (isTransposed(transform)) {
            if (isInClip(g, dx, dy, th, tw)) {
                g.drawRegion(imageBank.getImage(offset),
                        tx, ty, tw, th,
                        transform, dx, dy,
                        0);
            }
        } else {
            if (isInClip(g, dx, dy, dw, dh)) {
                g.drawRegion(imageBank.getImage(offset),
                        tx, ty, tw, th,
                        transform, dx, dy,
                        0);
            }
        }
    }

    private static boolean isTransposed(int t) {
        return t == Sprite.TRANS_ROT90
                || t == Sprite.TRANS_MIRROR_ROT90
                || t == Sprite.TRANS_ROT270
                || t == Sprite.TRANS_MIRROR_ROT270;
    }

    /**
     * True unless the box lies wholly outside the clip; a region hanging partly off the left or
     * top edge still counts as visible.
     */
    private static boolean isInClip(Graphics g, int x, int y, int w, int h) {
        return x >= g.getClipX() - w && x < g.getClipX() + g.getClipWidth()
                && y >= g.getClipY() - h && y < g.getClipY() + g.getClipHeight();
    }
}
