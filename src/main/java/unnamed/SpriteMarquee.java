/*
 * Draws a strip of cells along one axis, each cell the same Sprite showing the next frame from
 * frameOrder, spaced by the sprite's width or height plus one pixel, and clipped to a rectangle.
 * resetTargetForward or resetTargetBackward starts a scroll by setting a target one cell-step
 * away. Each paint call eases offset toward that target and draws one extra wrapped cell at the
 * leading edge. On arrival, offset and target return to 0 and frameOrder is rotated in place by
 * one, so the resting strip shows the shifted order at the original spot. setHorizontal must come
 * before setPlacement, and setFrameOrder and setClipRect before painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteMarquee {
    private Sprite sprite;
    private boolean horizontal = false;
    private byte[] frameOrder;
    /**
     * Gap in pixels between cells, added to the sprite size for each cell step.
     */
    private byte spacing = 1;
    private short origin = 0;
    /**
     * Scroll destination and current shift in pixels; when both are 0 the strip is at rest.
     */
    private short target = 0;
    private short offset = 0;
    /**
     * Clip x, y, width and height. Width and height stay 0 until setClipRect is called, and until
     * then every cell is hidden.
     */
    private short[] clipRect = new short[]{0, 0, 0, 0};
    /**
     * The caller's clip, restored at the end of paint.
     */
    private short[] savedClip = new short[]{0, 0, 0, 0};
    private short x;
    private short y;

    /**
     * Also moves the clip's top-left corner to the placement point, keeping the clip size. origin
     * is taken from whichever axis is set at this moment.
     */
    public final void setPlacement(int x, int y, Sprite sprite) {
        this.sprite = sprite;
        System.gc();
        this.x = (short)x;
        this.y = (short)y;
        this.clipRect[0] = this.x;
        this.clipRect[1] = this.y;
        if (this.horizontal) {
            this.origin = this.x;
        } else {
            this.origin = this.y;
        }

        this.sprite.setPosition(this.x, this.y);
    }

    public final void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * The array is kept, not copied, and paint rotates it in place, so the caller's array changes
     * as the strip scrolls.
     */
    public final void setFrameOrder(byte[] frameOrder) {
        this.frameOrder = frameOrder;
    }

    public final void setClipRect(int x, int y, int width, int height) {
        this.clipRect[0] = (short)x;
        this.clipRect[1] = (short)y;
        this.clipRect[2] = (short)width;
        this.clipRect[3] = (short)height;
    }

    /**
     * A negative target slides the cells toward lower coordinates by one cell-step; a 16-pixel
     * sprite gives -17.
     */
    public final void resetTargetBackward() {
        if (this.horizontal) {
            this.target = (short)(-(this.sprite.getWidth() + this.spacing));
        } else {
            this.target = (short)(-(this.sprite.getHeight() + this.spacing));
        }

    }

    public final void resetTargetForward() {
        if (this.horizontal) {
            this.target = (short)(this.sprite.getWidth() + this.spacing);
        } else {
            this.target = (short)(this.sprite.getHeight() + this.spacing);
        }

    }

    public final boolean isAtTarget() {
        return this.offset == this.target;
    }

    public final void paint(Graphics g) {
        if (!this.isAtTarget()) {
            // Move half the remaining distance, or one pixel when close
            int diff = this.target - this.offset;
            // With target -17, offset goes 0, -9, -13, -15, -16, -17, because -17 >> 1 is -9; one
            // scroll takes five paints.
            this.offset = (short)(this.offset + (diff == 0 ? 0 : (diff <= 2 && diff >= -2 ? (diff > 0 ? 1 : -1) : diff >> 1)));
        }

        this.savedClip[0] = (short)g.getClipX();
        this.savedClip[1] = (short)g.getClipY();
        this.savedClip[2] = (short)g.getClipWidth();
        this.savedClip[3] = (short)g.getClipHeight();
        g.setClip(this.clipRect[0], this.clipRect[1], this.clipRect[2], this.clipRect[3]);
        int i;
        // At rest, each cell sits at origin plus i cell-steps, with no offset.
        if (this.target == 0) {
            for(i = 0; i < this.frameOrder.length; ++i) {
                if (this.horizontal) {
                    this.sprite.setPosition(this.origin + i * (this.sprite.getWidth() + this.spacing), this.sprite.getY());
                } else {
                    this.sprite.setPosition(this.sprite.getX(), this.origin + i * (this.sprite.getHeight() + this.spacing));
                }

                if (i >= this.sprite.getRawFrameCount()) {
                    this.sprite.setFrame(this.frameOrder[i - this.sprite.getRawFrameCount()]);
                } else {
                    this.sprite.setFrame(this.frameOrder[i]);
                }

                this.sprite.paint(g);
            }
        } else {
            byte[] order;
            if (this.target < 0) {
                // One extra cell past the end shows frameOrder[0], so the strip wraps around as
                // the first cell slides out.
                for(i = 0; i < this.frameOrder.length + 1; ++i) {
                    if (this.horizontal) {
                        this.sprite.setPosition(this.origin + i * (this.sprite.getWidth() + this.spacing) + this.offset, this.sprite.getY());
                    } else {
                        this.sprite.setPosition(this.sprite.getX(), this.origin + i * (this.sprite.getHeight() + this.spacing) + this.offset);
                    }

                    if (i >= this.frameOrder.length) {
                        this.sprite.setFrame(this.frameOrder[0]);
                    } else {
                        this.sprite.setFrame(this.frameOrder[i]);
                    }

                    this.sprite.paint(g);
                }

                // On arrival the order rotates left, so [a, b, c, d] becomes [b, c, d, a],
                // matching the one-step shift of the cells. The add-and-subtract swap stays
                // correct even when the byte sum wraps.
                if (this.offset == this.target) {
                    this.offset = this.target = 0;
                    order = this.frameOrder;

                    // Swap the first entry with each later one in turn
                    for(i = order.length - 1; i > 0; --i) {
                        order[0] += order[i];
                        order[i] = (byte)(order[0] - order[i]);
                        order[0] -= order[i];
                    }
                }
            } else {
                // Drawn from the last cell down to index -1, a cell before origin that shows the
                // last frame and slides into view.
                for(i = this.frameOrder.length - 1; i >= -1; --i) {
                    if (this.horizontal) {
                        this.sprite.setPosition(this.origin + i * (this.sprite.getWidth() + this.spacing) + this.offset, this.sprite.getY());
                    } else {
                        this.sprite.setPosition(this.sprite.getX(), this.origin + i * (this.sprite.getHeight() + this.spacing) + this.offset);
                    }

                    if (i < 0) {
                        this.sprite.setFrame(this.frameOrder[this.frameOrder.length - 1]);
                    } else {
                        this.sprite.setFrame(this.frameOrder[i]);
                    }

                    this.sprite.paint(g);
                }

                // On arrival the order rotates right, so [a, b, c, d] becomes [d, a, b, c] and the
                // wrapped last frame becomes first.
                if (this.offset == this.target) {
                    this.offset = this.target = 0;
                    order = this.frameOrder;

                    // Swap the last entry with each earlier one in turn
                    for(i = 0; i < order.length - 1; ++i) {
                        order[i] += order[order.length - 1];
                        order[order.length - 1] = (byte)(order[i] - order[order.length - 1]);
                        order[i] -= order[order.length - 1];
                    }
                }
            }
        }

        // Restores the caller's clip, so later drawing is not confined to the strip.
        g.setClip(this.savedClip[0], this.savedClip[1], this.savedClip[2], this.savedClip[3]);
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }
}
