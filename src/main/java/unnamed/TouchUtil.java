package unnamed;

import com.fenvinix.title.MainCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// Touch input helper utilities.
//
// Provides static methods to query whether the pointer was touched
// and to perform hit-testing against UI regions.
public final class TouchUtil {

    public TouchUtil(MainCanvas midlet, Graphics screen) {
    }

    public TouchUtil() {
    }

    /**
     * Returns the bounds of a sprite as [x, y, width, height].
     */
    public static int[] getBounds(Sprite sprite, int[] out) {
        out[0] = sprite.getX();
        out[1] = sprite.getY();
        out[2] = sprite.getWidth();
        out[3] = sprite.getHeight();
        return out;
    }

    /**
     * Returns true if the screen is currently touched
     * (touchX > 0), false otherwise.
     */
    public static boolean isTouched() {
        // A touch at x = 0 counts as no touch, because 0 marks the untouched state.
        return MainCanvas.touchX > 0;
    }

    /**
     * Tests whether the current touch coordinates fall
     * within a given bounding box.
     * @param bounds [x, y, width, height]
     * @return 1 if touch is inside the box, -1 otherwise.
     */
    public static byte hitTest(int[] bounds) {
        if (MainCanvas.touchX > bounds[0]
                && MainCanvas.touchX < bounds[0] + bounds[2]
                && MainCanvas.touchY > bounds[1]
                && MainCanvas.touchY < bounds[1] + bounds[3]) {
            return 1;
        }
        return -1;
    }
}
