/*
 * Builds one map layer from a stream. The stream gives a tile sheet id, a row and column count,
 * the cells, a scroll mode with its period and step, and placed animated objects. Tile sheets and
 * object templates are cached in the caller's Hashtable under "layer<id>" and "mapthing<name>", so
 * layers sharing a sheet or object load it once. renderLayer positions the layer by its mode,
 * paints it, then paints each object relative to the layer's origin and advances its animation.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

public final class TiledMapLayer {
    public TiledMapLayer(DataInputStream dataIn, String bundle, Hashtable imageCache, boolean preferCompact) {
        this.loadLayer(dataIn, bundle, imageCache, preferCompact);
    }

    private void loadLayer(DataInputStream dataIn, String bundle, Hashtable imageCache, boolean preferCompact) {
        try {
            short layerId = dataIn.readShort();
            String layerKey = "layer" + String.valueOf(layerId);
            if(imageCache.containsKey(layerKey)) {
                this.tileSheet = (ImageBank)imageCache.get(layerKey);
            } else {
                if(preferCompact) {
                    // preferCompact chooses between the packed and plain loaders for a sheet not
                    // yet cached.
                    this.tileSheet = ImageBank.loadPacked(String.valueOf(layerId), bundle);
                } else {
                    this.tileSheet = ImageBank.load(String.valueOf(layerId), bundle);
                }

                imageCache.put(layerKey, this.tileSheet);
            }

            short rows = dataIn.readShort();
            short cols = dataIn.readShort();
            // TiledLayer takes the column count before the row count, while the stream gives rows
            // first.
            this.tileLayer = new TiledLayer(cols, rows, this.tileSheet.getImage(-1), this.tileSheet.tileWidth, this.tileSheet.tileHeight);

            for(int row = 0; row < rows; ++row) {
                for(int col = 0; col < cols; ++col) {
                    int cell;
                    // A stored value is shifted up by one, and only results above 1 are set.
                    // Stored values of 0 or below leave the cell empty; stored 3 becomes tile 4.
                    if((cell = dataIn.readShort() + 1) > 1) {
                        this.tileLayer.setCell(col, row, cell);
                    }
                }
            }

            this.animationMode = dataIn.readByte();
            this.animationPeriod = dataIn.readShort();
            this.scrollDx = dataIn.readShort();
            this.scrollDy = dataIn.readShort();
            short thingCount;
            // A count of zero or less leaves mapThings null, which renderLayer checks before
            // drawing objects.
            if((thingCount = dataIn.readShort()) > 0) {
                this.mapThings = new AnimatedSprite[thingCount];

                for(int index = 0; index < thingCount; ++index) {
                    String thingName = dataIn.readUTF();
                    short sequence = dataIn.readShort();
                    short thingX = dataIn.readShort();
                    short thingY = dataIn.readShort();
                    String thingKey = "mapthing" + thingName;
                    AnimatedSprite template;
                    if(imageCache.containsKey(thingKey)) {
                        template = (AnimatedSprite)imageCache.get(thingKey);
                    } else {
                        if(preferCompact) {
                            template = AnimatedSprite.loadPackedSprite(thingName, bundle);
                        } else {
                            template = AnimatedSprite.loadSpriteFile(thingName, bundle);
                        }

                        imageCache.put(thingKey, template);
                    }

                    // Each object is copied from the cached template, so its position and sequence
                    // stay its own.
                    this.mapThings[index] = new AnimatedSprite(template);
                    this.mapThings[index].setPosition(thingX, thingY);
                    // A negative sequence keeps the template's sequence.
                    if(sequence >= 0) {
                        this.mapThings[index].setSequence(sequence);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void renderLayer(Graphics graphics, int x, int y, long elapsed) {
        // Mode 0 follows (x, y). Mode 1 ignores them and steps the layer by the scroll amounts
        // once the accumulated time passes the period, which must be nonzero. Example: period 100,
        // time 90 and elapsed 30 give 120, so the remainder is 20 and the layer moves once.
        switch(this.animationMode) {
        case 0:
            this.tileLayer.setPosition(x, y);
            break;
        case 1:
            this.animationTime = (int)(this.animationTime + elapsed);
            if(this.animationTime > this.animationPeriod) {
                this.animationTime %= this.animationPeriod;
                this.tileLayer.move(this.scrollDx, this.scrollDy);
            }
            break;
        case 2:
            // Parallax against the 240 by 320 reference size. Example: a layer 480 wide with x =
            // 120 gives 120 * (240 - 480) / 240 = -120.
            this.tileLayer.setPosition(x * (refWidth - this.tileLayer.getWidth()) / refWidth, y * (refHeight - this.tileLayer.getHeight()) / refHeight);
        }

        this.tileLayer.paint(graphics);
        if(this.mapThings != null) {
            for(int index = 0; index < this.mapThings.length; ++index) {
                // Objects are drawn before they update, so this pass's elapsed time shows on the
                // next frame.
                this.mapThings[index].paintAt(graphics, this.tileLayer.getX(), this.tileLayer.getY());
                this.mapThings[index].update(elapsed);
            }
        }

    }

    TiledLayer tileLayer;
    private ImageBank tileSheet;
    private byte animationMode;
    private short animationPeriod;
    private short scrollDx;
    private short scrollDy;
    private int animationTime;
    private AnimatedSprite[] mapThings;
    /**
     * Reference screen size used only by mode 2.
     */
    private static short refWidth = 240;
    private static short refHeight = 320;
    private static short originX = 0;
    private static short originY = 0;
}
