/*
 * Loads a frame-based sprite from a binary resource, then plays and draws it. The reading
 * constructor parses image banks, tiles, frames and named sequences, then selects sequence 0 or a
 * default sequence with one entry per frame. setSequence puts the active entry list into
 * frameData, which holds four shorts per entry: frame number, x offset, y offset and a per-entry
 * transform. update adds elapsed time and steps frameIndex through those entries. paintAt draws
 * the frame that the current entry names, either straight to the target or through an off-screen
 * mask buffer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite
{

    public short width;

    public short height;

    public ImageBank[] layers;

    private SpriteFrame[] frames;

    public SpriteTile[] elements;

    private boolean looping;

    private short[][] sequences;

    public AnimatedSprite[] children;

    public int posX;

    private int posY;

    public int frameIndex;

    public short[] frameData;

    boolean visible;

    private boolean buffered;

    private Image buffer;

    private Graphics bufferGraphics;

    private int[] bufferPixels;

    private int transparentColor;

    public int transform;

    public byte sequenceIndex;

    private int elapsed;
    
    private int bottomOffset;


	/**
	 * Sequence 0 is tried first; if it is missing or has no entries, the sprite falls back to the
	 * default sequence that setSequence(-1) builds.
	 */
	private AnimatedSprite(DataInputStream dataIn, String path, boolean packed)
	{
		this.width = 100;
		this.height = 100;
		this.visible = true;
		this.buffered = true;
		this.transparentColor = -1;
		this.transform = 0;
		this.elapsed = 0;
		this.bottomOffset = 20;
		readData(dataIn, path, packed);
		if(sequences != null)
		{
			setSequence(0);
			if(frameData == null || frameData.length == 0)
			{
				setSequence(-1);
				return;
			}
		} else
		{
			setSequence(-1);
			return;
		}
	}

    /**
     * Copies field references, so the new sprite shares the image banks, frames, tiles, sequences,
     * current frameData and children arrays with spr. Position, transform, visibility and the
     * paint buffer start fresh.
     */
    public AnimatedSprite(AnimatedSprite spr)
    {
        this.width = 100;
        this.height = 100;
        this.visible = true;
        this.buffered = true;
        this.transparentColor = -1;
        this.transform = 0;
        this.elapsed = 0;
        this.bottomOffset = 20;
        this.width = spr.width;
        this.height = spr.height;
        this.layers = spr.layers;
        this.frames = spr.frames;
        this.elements = spr.elements;
        this.looping = spr.looping;
        this.sequenceIndex = spr.sequenceIndex;
        this.sequences = spr.sequences;
        this.frameData = spr.frameData;
        this.frameIndex = spr.frameIndex;
        this.children = spr.children;
    }

	/**
	 * Stream layout, in order: width and height as shorts; a byte count of layers, each an int id
	 * passed as a string to ImageBank; a short count of tiles, each led by a type byte (0 is
	 * SpriteLayer, 1 is AlignedThing, any other leaves the slot null); a short count of frames;
	 * the looping flag; a byte count of sequences. An IOException is printed, and the sprite keeps
	 * whatever was read up to that point.
	 */
	private void readData(DataInputStream dataIn, String path, boolean packed)
	{
		int i;
		try
		{
			width = dataIn.readShort();
			height = dataIn.readShort();
			layers = new ImageBank[dataIn.readByte()];
			for(i = 0; i < layers.length; i++)
				if(packed)
					layers[i] = ImageBank.loadPacked(String.valueOf(dataIn.readInt()), path);
				else
					layers[i] = ImageBank.load(String.valueOf(dataIn.readInt()), path);

			elements = new SpriteTile[dataIn.readShort()];
			for(i = 0; i < elements.length; i++)
			{
				byte elementType = dataIn.readByte();
				switch(elementType)
				{
				case 0:
					elements[i] = new SpriteLayer(dataIn);
					break;

				case 1:
					elements[i] = new AlignedThing(dataIn);
					break;
				}
			}

			frames = new SpriteFrame[dataIn.readShort()];
			for(i = 0; i < frames.length; i++)
				frames[i] = new SpriteFrame(dataIn);

			looping = dataIn.readBoolean();
			byte sequenceCount;
			if((sequenceCount = dataIn.readByte()) > 0)
			{
				sequences = new short[sequenceCount][];
				for(i = 0; i < sequenceCount; i++)
				{
					// The sequence name is read only to move past it in the stream.
					dataIn.readUTF();
					short entryCount;
					if((entryCount = dataIn.readShort()) > 0)
					{
						// Each entry takes four slots, and the fourth is read from a single byte;
						// for example, 3 entries need 12 shorts.
						short[] entries = new short[entryCount << 2];
						for(int j = 0; j < entryCount; j++)
						{
							entries[j << 2] = dataIn.readShort();
							entries[(j << 2) + 1] = dataIn.readShort();
							entries[(j << 2) + 2] = dataIn.readShort();
							entries[(j << 2) + 3] = dataIn.readByte();
						}

						sequences[i] = entries;
						continue;
					}
					// A sequence with no entries becomes one all-zero entry: frame 0, no offset
					// and transform 0.
					sequences[i] = new short[4];
				}

			}
			// Only the number of child slots is read; every slot starts as null.
			children = new AnimatedSprite[dataIn.readByte()];
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Passing -1, or an index past the last sequence, builds a list that shows each frame once
	 * with no offset; for 3 frames that list is {0,0,0,0, 1,0,0,0, 2,0,0,0}. frameIndex is reset
	 * to 0 only when a stored sequence is chosen.
	 */
	public final void setSequence(int i)
	{
		sequenceIndex = (byte)i;
		if(i == -1 || i >= sequences.length)
		{
			frameData = new short[frames.length << 2];
			for(int j = 0; j < frames.length; j++)
				frameData[j << 2] = (short)j;

		} else
		if(sequences != null)
		{
			frameData = sequences[i];
			frameIndex = 0;
		}
	}

	/**
	 * Moves to the next entry and wraps to 0, returning true on the wrap. With 3 entries and
	 * frameIndex 2, i is 3, frameIndex becomes 0 and the result is true.
	 */
	public final boolean advanceFrame()
	{
		int i = frameIndex + 1;
		frameIndex = i % (frameData.length / 4);
		if(i >= frameData.length / 4)
			return true;
		else
			return false;
	}

	/**
	 * While the accumulated time exceeds the current frame's id value, the time is reduced modulo
	 * that value and the sequence advances. Returns whether any step happened. Example: with id
	 * 100 and elapsed 250, 50 is left after one advance, and 50 is then compared with the next
	 * frame's id.
	 */
	public final boolean update(long ms)
	{
		elapsed += ms;
		boolean flag = false;
		for(; elapsed > currentFrame().id; advanceFrame())
		{
			elapsed %= currentFrame().id;
			flag = true;
		}

		return flag;
	}

	/**
	 * Looks up the frame named by the first slot of the current entry. An out-of-range index
	 * prints the frame count, entry length and frameIndex, then returns null.
	 */
	private SpriteFrame currentFrame()
	{
		try
		{
			return frames[frameData[frameIndex << 2]];
		}
		catch(Exception exception)
		{
			System.out.println((new StringBuffer()).append(frames.length).append(" ").append(frameData.length).append(" ").append(frameIndex).toString());
		}
		return null;
	}

	public final void setPosition(int i, int j)
	{
		posX = i;
		posY = j;
	}

	/**
	 * x and y are added to the current entry's offsets. The entry's transform is combined with the
	 * sprite's transform by SpriteTile.transform.
	 */
	public final void paintAt(Graphics g, int x, int y)
	{
		if(!visible)
			return;
		int j = SpriteTile.transform(frameData[(frameIndex << 2) + 3], transform);
		x += frameData[(frameIndex << 2) + 1];
		y += frameData[(frameIndex << 2) + 2];
		SpriteFrame frame;
		if((frame = currentFrame()) == null)
			return;
		// For solid frames in buffered mode, the buffer is created once at width by height and
		// filled again on every paint.
		if(buffered && frame.solid)
		{
			if(buffer == null)
			{
				buffer = Image.createImage(width, height);
				bufferGraphics = buffer.getGraphics();
				bufferPixels = new int[width * height];
			}
			bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
		}
		// When drawing into the buffer, the frame is placed at the offsets alone; on the direct
		// path, posX and posY are added as well.
		if(buffered && frame.solid)
			frame.draw(bufferGraphics, this, x, y, j);
		else
			frame.draw(g, this, posX + x, posY + y, j);
		if(buffered && frame.solid)
		{
			// Turns the buffer into a mask. Pixels still opaque black become 0 (fully
			// transparent), and every other pixel becomes transparentColor (-1, which is
			// 0xffffffff). The mask is then drawn with alpha at posX, posY.
			buffer.getRGB(bufferPixels, 0, width, 0, 0, width, height);
			for(int i = 0; i < bufferPixels.length; i++)
			{
				if(bufferPixels[i] == 0xff000000)
					bufferPixels[i] = 0;
				else
					bufferPixels[i] = transparentColor;
			}

			g.drawRGB(bufferPixels, 0, buffer.getWidth(), posX, posY, buffer.getWidth(), buffer.getHeight(), true);
		}
	}

	/**
	 * Uses bottomOffset (20) as the vertical offset, the same amount that getBottomY adds to posY.
	 */
	public final void paint(Graphics g)
	{
		paintAt(g, 0, bottomOffset);
	}

	/**
	 * Transform values 4 to 7 swap the reported width and height.
	 */
	public final int getWidth()
	{
		if(isRotated())
			return height;
		else
			return width;
	}

	public final int getHeight()
	{
		if(isRotated())
			return width;
		else
			return height;
	}

	private boolean isRotated()
	{
		if(transform == 4 || transform == 7 || transform == 6 || transform == 5)
			return true;
		else
			return false;
	}

	public final int getBottomY()
	{
		return posY + bottomOffset;
	}

	public static AnimatedSprite loadSprite(int index, String path)
	{
		return loadSpriteFile(String.valueOf(index), path);
	}

	/**
	 * Reads an unpacked sprite from the resource at path + name and closes the stream after
	 * parsing. If the resource is missing, it prints a message and returns null.
	 */
	public static AnimatedSprite loadSpriteFile(String name, String path)
	{
		InputStream stream;
		if ((stream = AnimatedSprite.class.getResourceAsStream(path + name)) != null)
		{
			DataInputStream dataIn = new DataInputStream(stream);
			AnimatedSprite sprite = new AnimatedSprite(dataIn, path, false);
			try {
				dataIn.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return sprite;
		}
		System.out.println( "newsprite" + " error " + name);
		return null;
	}

	/**
	 * Reads from the shared resource newsprite.bin under path, and DataSectionReader is given name
	 * to pick the section. Layers then load through ImageBank.loadPacked.
	 */
	public static AnimatedSprite loadPackedSprite(String name, String path)
	{
		InputStream stream;
		if ((stream = AnimatedSprite.class.getResourceAsStream(path + "newsprite.bin")) != null)
		{
			DataSectionReader section = new DataSectionReader(new DataInputStream(stream), name);
			AnimatedSprite sprite = new AnimatedSprite(section.stream, path, true);
			section.close();
			return sprite;
		}
		System.out.println( "newsprite" + " error " + name);
		return null;
	}

}
