/*
 * Loads a set of parts from a resource stream and paints them in stored order. The stream holds a
 * part-count byte, the parts themselves, then a byte giving the root part's index; all parts share
 * one table of image banks while they are read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// Single sprite set
public final class SpriteSet {

    public TiledMapLayer[] parts;
    private TiledMapLayer root;

    private SpriteSet(DataInputStream dis, String path, int cameraWidth, int cameraHeight, boolean isPlayer) {
        readParts(dis, path, false);
    }

    /**
     * Any read error is printed and swallowed, which can leave parts partly filled and root unset.
     */
    private void readParts(DataInputStream dis, String path, boolean isPlayer) {
        Hashtable imageBanks;
        int i;

        try {
            imageBanks = new Hashtable();
            i = dis.readByte();
            parts = new TiledMapLayer[i];
            for (i = 0; i < parts.length; i++) {
                parts[i] = new TiledMapLayer(dis, path, imageBanks, isPlayer);
            }
            root = parts[dis.readByte()];
            // Once every part is built, the images and frame rectangles are removed from every
            // bank in the shared table.
            for (Enumeration e = imageBanks.elements(); e.hasMoreElements();) {
                ImageBank imageBank = (ImageBank) e.nextElement();
                imageBank.images = null;
                imageBank.frameRects = null;
            }
            dis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void resetPositions(int screenX, int screenY) {
        for (int i = parts.length - 1; i >= 0; i--) {
            parts[i].tileLayer.setPosition(0, 0);
        }
    }

    /**
     * Draws every part, first to last, each placed and animated as its layer mode says.
     */
    public final void paint(Graphics g, int x, int y, long elapsed) {
        // Earlier parts are drawn first, so later ones overlap them.
        for (int i = 0; i < parts.length; i++) {
            parts[i].renderLayer(g, x, y, elapsed);
        }
    }

    public final int getRootY() {
        return root.tileLayer.getY();
    }

    /**
     * Returns null when no resource exists at path followed by filename, for example "/newsprite/"
     * plus the file name.
     */
    public static SpriteSet loadSpriteSet(String filename, String path, int cameraWidth, int cameraHeight) {
        InputStream is;
        DataInputStream dis;
        SpriteSet spriteSet = null;

        is = SpriteSet.class.getResourceAsStream(
                        new StringBuffer().append(path).append(filename).toString());
        if (is != null) {
            dis = new DataInputStream(is);
            spriteSet = new SpriteSet(dis, path, 360, 640, false);
            try {
                dis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            System.out.println(new StringBuffer()
                    .append("newsprite error ")
                    .append(filename)
                    .toString());
        }
        return spriteSet;
    }
}
