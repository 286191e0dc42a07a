/*
 * Keeps a canvas and Graphics pair for painting over the whole screen; fillBlack covers the canvas
 * in opaque black.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

public final class BlackScreen
{

    private MainCanvas canvas;
    private Graphics graphics;
    private int[] shadeColors;
    private int[] fadeColors;

    public BlackScreen(MainCanvas canv, Graphics g)
    {
        canvas = canv;
        graphics = g;
        // Two 33-entry ARGB tables, one with white colour bytes and one with black. Each starts
        // with alpha 0 and ends with alpha 0xff.
        shadeColors =
                new int[]
                {
                    0x00ffffff, 0x08ffffff, 0x10ffffff, 0x18ffffff, 0x20ffffff,
                    0x28ffffff, 0x30ffffff, 0x38ffffff, 0x40ffffff, 0x48ffffff,
                    0x50ffffff, 0x58ffffff, 0x60ffffff, 0x68ffffff, 0x70ffffff,
                    0x78ffffff, 0x80ffffff, 0x88ffffff, 0x90ffffff, 0x98ffffff,
                    0xa0ffffff, 0xa8ffffff, 0xb8ffffff, 0xb8ffffff, 0xc0ffffff,
                    0xc8ffffff, 0xd0ffffff, 0xd8ffffff, 0xe0ffffff, 0xe8ffffff,
                    0xf0ffffff, 0xf8ffffff, 0xffffffff
                };

        fadeColors = new int[]
                {
                    0x0, 0x08000000, 0x10000000, 0x18000000, 0x20000000,
                    0x28000000, 0x30000000, 0x38000000, 0x40000000,
                    0x48000000, 0x50000000, 0x58000000, 0x60000000,
                    0x68000000, 0x70000000, 0x78000000, 0x80000000,
                    0x88000000, 0x90000000, 0x98000000, 0xa0000000,
                    0xa8000000, 0xb8000000, 0xb8000000, 0xc0000000,
                    0xc8000000, 0xd0000000, 0xd8000000,
                    0xe0000000, 0xe8000000, 0xf0000000, 0xf8000000, 0xff000000

                };
    }

    /**
     * Reads the canvas size on every call, so the fill covers the current size. It leaves the
     * Graphics colour set to black afterwards.
     */
    public final void fillBlack()
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

    }
}
