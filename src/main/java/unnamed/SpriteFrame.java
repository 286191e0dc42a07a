/*
 * Reads one animation frame from a data stream and draws it as a list of tile cells. read() takes
 * an id, a solid flag and a list of FrameObjects, skipping a byte and a string. It then reads the
 * cell count and, for each cell, three shorts and a byte. draw() looks each cell's tile up in the
 * owning sprite's element table and lets the tile paint itself at the cell's offset with its
 * transform.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame {
	private FrameObject[] objects;
	// four values per cell: tile index, x, y, transform
	private short[] cells;
	public short id;
	public boolean solid;

	public SpriteFrame(DataInputStream stream) {
		this.read(stream);
	}

	private void read(DataInputStream stream) {
		int i;
		try {
			this.id = stream.readShort();
			this.solid = stream.readBoolean();
			stream.readByte();
			stream.readUTF();
			// The objects array stays null when the count is zero or less.
			if ((i = stream.readShort()) > 0) {
				this.objects = new FrameObject[i];
				for (i = 0; i < this.objects.length; ++i) {
					this.objects[i] = new FrameObject(stream);
				}
			}

			// Four slots per cell: for example, 5 cells make a 20-short array.
			this.cells = new short[stream.readShort() << 2];
			for (i = 0; i < this.cells.length / 4; ++i) {
				this.cells[i << 2] = stream.readShort();
				this.cells[(i << 2) + 1] = stream.readShort();
				this.cells[(i << 2) + 2] = stream.readShort();
				this.cells[(i << 2) + 3] = stream.readByte();
			}

		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	final void draw(Graphics g, AnimatedSprite sprite, int offsetX, int offsetY, int anchor) {
		// Cells are drawn from last to first, so the first cell in the file ends up on top.
		for (int i = this.cells.length / 4 - 1; i >= 0; --i) {
			SpriteTile tile;
			// AlignedThing tiles get the child sprite indexed by their anchorMode, but only if the
			// owner has children; all other tiles get null.
			if ((tile = sprite.elements[this.cells[i << 2]]) instanceof AlignedThing && sprite.children != null) {
				AlignedThing aligned = (AlignedThing) tile;
				AnimatedSprite child = sprite.children[aligned.anchorMode];
				tile.paint(g, sprite, child, offsetX, offsetY, this.cells[(i << 2) + 1], this.cells[(i << 2) + 2],
					anchor, this.cells[(i << 2) + 3]);
			} else {
				tile.paint(g, sprite, null, offsetX, offsetY, this.cells[(i << 2) + 1], this.cells[(i << 2) + 2],
					anchor, this.cells[(i << 2) + 3]);
			}
		}

	}
}
