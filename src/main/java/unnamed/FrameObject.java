package unnamed;

import java.io.DataInputStream;

/**
 * One of a frame's objects, read and discarded: one byte followed by four shorts.
 */
public final class FrameObject {
    public FrameObject(DataInputStream dataInput) {
        try {
            dataInput.readByte();
            dataInput.readShort();
            dataInput.readShort();
            dataInput.readShort();
            dataInput.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
