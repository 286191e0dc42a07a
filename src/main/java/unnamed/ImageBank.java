package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The images that sprite layers and map tiles are cut from. A bank is the file path+name+".bnk",
 * or for a packed bank the section name+".bnk" of path+"newsprite.bin". Its big-endian layout:
 * short tileWidth, short tileHeight (the map cell when the bank is a tile sheet); a byte image
 * count, then each image as an int length and that many bytes of PNG; a short frame count, then
 * each frame as short x, y, width and height on image 0. With no frames the bank is whole images
 * and frameRects stays null.
 */
public final class ImageBank {
    public Image[] images;
    // four values per frame: x, y, width, height
    public short[] frameRects;
    public short tileWidth;
    public short tileHeight;
    private String name;
    private String path;
    private boolean packed;

    private ImageBank(String name, String path, boolean packed) {
        this.name = name;
        this.path = path;
        this.packed = packed;
        this.read();
    }

    public static ImageBank load(String name, String path) {
        return new ImageBank(name, path, false);
    }

    public static ImageBank loadPacked(String name, String path) {
        return new ImageBank(name, path, true);
    }

    private void read() {
        try {
            InputStream in;
            DataInputStream stream;
            if (this.packed) {
                in = ImageBank.class.getResourceAsStream(this.path + "newsprite.bin");
                stream = new DataSectionReader(new DataInputStream(in), this.name + ".bnk").stream;
            } else {
                in = ImageBank.class.getResourceAsStream(this.path + this.name + ".bnk");
                stream = new DataInputStream(in);
            }
            this.tileWidth = stream.readShort();
            this.tileHeight = stream.readShort();
            this.images = new Image[stream.readByte()];
            for (int i = 0; i < this.images.length; i++) {
                byte[] png = new byte[stream.readInt()];
                stream.readFully(png);
                this.images[i] = Image.createImage(png, 0, png.length);
            }
            short frames = stream.readShort();
            this.frameRects = null;
            if (frames > 0) {
                this.frameRects = new short[frames << 2];
                for (int i = 0; i < this.frameRects.length; i++) {
                    this.frameRects[i] = stream.readShort();
                }
            }
            stream.close();
        } catch (Exception e) {
            System.out.println("imagebank error " + this.name);
            e.printStackTrace();
        }
    }

    /**
     * Image i of a bank of whole images; -1, or any frame of a framed bank, gives image 0, the
     * sheet. A bank whose images were dropped reads its file again.
     */
    public Image getImage(int i) {
        if (this.images == null) {
            this.read();
        }
        if (i < 0 || this.frameRects != null) {
            return this.images[0];
        }
        return this.images[i];
    }

    public int frameX(int frame) {
        return this.frameRects[frame << 2];
    }

    public int frameY(int frame) {
        return this.frameRects[(frame << 2) + 1];
    }

    public int frameWidth(int frame) {
        return this.frameRects[(frame << 2) + 2];
    }

    public int frameHeight(int frame) {
        return this.frameRects[(frame << 2) + 3];
    }
}
