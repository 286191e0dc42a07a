/*
 * Base class for frame tiles: subclasses override load() to read their data and paint() to draw
 * it. paint() receives the owning sprite, an optional child sprite, a base position, the cell
 * offset, an anchor mode and a transform. The static transform() combines two transform codes, so
 * a cell's transform can be applied on top of a sprite's.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteTile {
	public void load(DataInputStream stream) {}

	public void paint(Graphics graphics, AnimatedSprite owner, AnimatedSprite child, int x, int y, int dx, int dy, int mode, int transform) {}

	// combines two sprite transforms into one
	public static int transform(int index, int mode) {
		// The codes match Sprite's TRANS_ values: 0 is no change, so either argument being 0
		// returns the other. For example, 5 with 5 gives 3 (two quarter turns make a half turn),
		// and 3 with 3 gives 0. Any code outside 0 to 7 gives 0.
		switch(index) {
		case 0:
			return mode;
		case 1:
			switch(mode) {
			case 0:
				return index;
			case 1:
				return 0;
			case 2:
				return 3;
			case 3:
				return 2;
			case 4:
				return 5;
			case 5:
				return 4;
			case 6:
				return 7;
			case 7:
				return 6;
			default:
				return 0;
			}
		case 2:
			switch(mode) {
			case 0:
				return index;
			case 1:
				return 3;
			case 2:
				return 0;
			case 3:
				return 1;
			case 4:
				return 6;
			case 5:
				return 7;
			case 6:
				return 4;
			case 7:
				return 5;
			default:
				return 0;
			}
		case 3:
			switch(mode) {
			case 0:
				return index;
			case 1:
				return 2;
			case 2:
				return 1;
			case 3:
				return 0;
			case 4:
				return 7;
			case 5:
				return 6;
			case 6:
				return 5;
			case 7:
				return 4;
			default:
				return 0;
			}
		case 4:
			switch(mode) {
			case 0:
				return index;
			case 1:
				return 6;
			case 2:
				return 5;
			case 3:
				return 7;
			case 4:
				return 0;
			case 5:
				return 2;
			case 6:
				return 1;
			case 7:
				return 3;
			default:
				return 0;
			}
		case 5:
			switch(mode) {
			case 0:
				return index;
			case 1:
				return 7;
			case 2:
				return 4;
			case 3:
				return 6;
			case 4:
				return 1;
			case 5:
				return 3;
			case 6:
				return 0;
			case 7:
				return 2;
			default:
				return 0;
			}
		case 6:
			switch(mode) {
			case 0:
				return index;
			case 1:
				return 4;
			case 2:
				return 7;
			case 3:
				return 5;
			case 4:
				return 2;
			case 5:
				return 0;
			case 6:
				return 3;
			case 7:
				return 1;
			default:
				return 0;
			}
		case 7:
			switch(mode) {
			case 0:
				return index;
			case 1:
				return 5;
			case 2:
				return 6;
			case 3:
				return 4;
			case 4:
				return 3;
			case 5:
				return 1;
			case 6:
				return 2;
			case 7:
				return 0;
			default:
				return 0;
			}
		default:
			return 0;
		}
	}
}
