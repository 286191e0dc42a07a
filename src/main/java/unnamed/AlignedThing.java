/*
 * Paints one child sprite frame attached to a parent sprite. load reads an anchor byte and a frame
 * number from a stream. paint places the child at an offset from (x, y), mirroring or swapping
 * that offset inside the parent's box according to the parent's transform code. It then sets the
 * child's frame and combined transform before drawing it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class AlignedThing extends SpriteTile {
    public AlignedThing(DataInputStream dataIn) {
        this.load(dataIn);
    }

    /**
     * Reads a byte and then a short, in that order. If the stream fails, the stack trace is
     * printed and any field not yet read keeps its earlier value.
     */
    public final void load(DataInputStream dataIn) {
        try {
            this.anchorMode = dataIn.readByte();
            this.zLevel = dataIn.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void paint(Graphics graphics, AnimatedSprite parent, AnimatedSprite child, int x, int y, int offsetX, int offsetY, int parentTransform, int baseTransform) {
        // A negative frame number, or a missing parent or child, draws nothing.
        if(parent != null && child != null && this.zLevel >= 0) {
            short parentWidth = parent.width;
            short parentHeight = parent.height;
            short childWidth = child.width;
            short childHeight = child.height;
            int drawX = x + offsetX;
            int drawY = y + offsetY;
            // Codes 1 to 3 mirror the offset vertically, horizontally or both. Codes 4 to 7 swap
            // the x and y offsets and measure x against the parent's height and y against its
            // width. Example for code 2: x 10, parent width 40, offset 5 and child width 8 give
            // drawX = 10 + 40 - 5 - 8 = 37.
            switch(parentTransform) {
            case 1:
                drawY = y + parentHeight - offsetY - childHeight;
                break;
            case 2:
                drawX = x + parentWidth - offsetX - childWidth;
                break;
            case 3:
                drawX = x + parentWidth - offsetX - childWidth;
                drawY = y + parentHeight - offsetY - childHeight;
                break;
            case 4:
                drawX = x + offsetY;
                drawY = y + offsetX;
                break;
            case 5:
                drawX = x + parentHeight - offsetY - childWidth;
                drawY = y + offsetX;
                break;
            case 6:
                drawX = x + offsetY;
                drawY = y + parentWidth - offsetX - childHeight;
                break;
            case 7:
                drawX = x + parentHeight - offsetY - childWidth;
                drawY = y + parentWidth - offsetX - childHeight;
            }

            // The stored short is used as the child's frame index, and the child's transform
            // combines the base and parent codes.
            child.frameIndex = this.zLevel;
            child.transform = transform(baseTransform, parentTransform);
            child.paintAt(graphics, drawX, drawY);
        }
    }

    /**
     * Read from the stream before the frame number and visible to the package.
     */
    byte anchorMode;
    private short zLevel;
}
