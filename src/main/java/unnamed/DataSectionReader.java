/*
 * Positions a data stream at a named section of a packed resource, and draws numbers with a
 * digit-strip sprite. The stream holds a short entry count, then each entry's UTF name, int length
 * and data. The constructor reads entries until the target name is found, so the caller continues
 * reading at that section's data; close() closes the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class DataSectionReader {
	public DataInputStream stream;

	public DataSectionReader(DataInputStream stream, String target) {
		this.stream = stream;

		try {
			int entries = stream.readShort();

			for(int i = 0; i < entries; ++i) {
				String name = stream.readUTF();
				int length = stream.readInt();
				// On a match the stream is left just after the length, at the section's first
				// byte; if no name matches, every section is skipped.
				if(name.equals(target)) {
					break;
				}
				stream.skip(length);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public DataSectionReader() {}

	/**
	 * Digit sprite frame n must show digit n. The anchor values are Graphics bit sums, for example
	 * 3 = HCENTER|VCENTER and 40 = RIGHT|BOTTOM; any other value, such as TOP|LEFT, draws from (x,
	 * y). Returns the left x of the first digit.
	 */
	public static int drawNumber(Graphics g, Sprite digits, int value, int x, int y, int spacing, int anchor, boolean centerVertical) {
		int drawX = x;
		int drawY = y;

		try {
			int count = 0;
			int t = value;

			// The do-while counts 0 as one digit.
			do {
				++count;
			} while((t /= 10) != 0);

			switch(anchor) {
			case 3:
				// For example, 305 with 10 px digits and spacing 2 is 3×12−2 = 34 px wide, so
				// drawX = x − 17.
				drawX = x - (count * (digits.getWidth() + spacing) - spacing) / 2;
				drawY = y - digits.getHeight() / 2;
				break;
			case 6:
				drawY = y - digits.getHeight() / 2;
				break;
			case 10:
				drawX = x - count * (digits.getWidth() + spacing);
				drawY = y - digits.getHeight() / 2;
				break;
			case 17:
				drawX = x - (count * (digits.getWidth() + spacing) - spacing) / 2;
				break;
			case 24:
				drawX = x - count * (digits.getWidth() + spacing);
				break;
			case 33:
				drawX = x - (count * (digits.getWidth() + spacing) - spacing) / 2;
				drawY = y - digits.getHeight();
				break;
			case 36:
				drawY = y - digits.getHeight();
				break;
			case 40:
				drawX = x - count * (digits.getWidth() + spacing);
				drawY = y - digits.getHeight();
			}

			int digit = 0;

			for(int i = 0; i < count; ++i) {
				// count − i is the place value of digit i counted from the left; for 305, i = 0
				// reads value / 100 % 10 = 3.
				switch(count - i) {
				case 1:
					digit = value % 10;
					break;
				case 2:
					digit = value / 10 % 10;
					break;
				case 3:
					digit = value / 100 % 10;
					break;
				case 4:
					digit = value / 1000 % 10;
					break;
				case 5:
					digit = value / 10000 % 10;
					break;
				case 6:
					digit = value / 100000 % 10;
					break;
				case 7:
					digit = value / 1000000 % 10;
					break;
				case 8:
					digit = value / 10000000 % 10;
					break;
				case 9:
					digit = value / 100000000 % 10;
					break;
				case 10:
					digit = value / 1000000000;
				}

				if(digit < 0) {
					System.out.println(digit);
				}

				digits.setFrame(digit);
				digits.setPosition(drawX + i * (digits.getWidth() + spacing), drawY);
				digits.paint(g);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return drawX;
	}

	public final void close() {
		try {
			this.stream.close();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
	}
}
