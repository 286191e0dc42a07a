/*
 * Static helpers for loading an image into an evenly sliced Sprite, opening an existing record
 * store, drawing bounded random integers and reading the clock in seconds; they share only one
 * Random instance.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ResourceUtil {

    private static Random random = new Random();

    /**
     * Returns null when the image cannot be loaded, after printing the path and the stack trace.
     */
    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            System.out.println(new StringBuffer()
                    .append("\u5716\u7247")
                    .append(path)
                    .append("error").toString());
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Frame size is the image size divided by hRows across and vRows down, using integer division:
     * a 305 by 40 image with 10 and 1 gives 30 by 40 frames.
     */
    public static Sprite createSprite(String path, int hRows, int vRows) {
        Image image;
        Sprite sprite;

        image = loadImage(path);
        sprite = new Sprite(image,
                image.getWidth() / hRows, image.getHeight() / vRows);
        return sprite;
    }

    /**
     * Opens only a store that already exists, never creating one; returns null when it is absent
     * or when opening throws.
     */
    public static RecordStore openStore(String path) {
        RecordStore recordStore = null;
        try {
            if (storeExists(path)) {
                recordStore = RecordStore.openRecordStore(path, false);
            }
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return recordStore;
    }

    public static boolean storeExists(String path) {
        String[] recordStores = RecordStore.listRecordStores();
        if (recordStores != null) {
            for (int i = 0; i < recordStores.length; i++) {
                if (recordStores[i].equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inclusive at both ends: for 3 and 5 the remainder lies in -2..2, its absolute value in 0..2,
     * giving 3 to 5.
     */
    public static int randomInt(int min, int max) {
        return min + Math.abs(random.nextInt() % ((max - min) + 1));
    }

    public static int currentSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
