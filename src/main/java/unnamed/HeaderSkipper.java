package unnamed;

import java.io.DataInputStream;

/**
 * Reads and discards a 9-byte header: one byte followed by four shorts.
 */
public final class HeaderSkipper {
    public HeaderSkipper(DataInputStream dataInput) {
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
