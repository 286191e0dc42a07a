/*
 * Checks that PngImageBuilder copies a PNG into a larger buffer, rewrites a PLTE checksum that no
 * longer matches, and decodes the result into an Image. It also checks that Crc32 gives the
 * standard CRC-32 check value. The test PNG is built in memory by palettePng, and chunk writes
 * each of its chunks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.fenvinix.title.Game;

/** Job 27: PngImageBuilder rewrites a palette's CRC and decodes the image; Crc32 is CRC-32. */
public class PngImageBuilderTest {
  @Test
  public void paletteCrcRewrittenAndTheImageDecoded() throws IOException {
    Game.toTitle();
    byte[] source = palettePng(new byte[] {(byte) 200, 10, 20, 30, 40, 50});
    // The signature is 8 bytes and IHDR takes 4 length + 4 type + 13 data + 4 CRC = 25, so PLTE
    // starts at 33 and its CRC sits 4 + 4 + 6 = 14 bytes further on.
    int plte = 8 + 25;
    // Flips bits in the first byte of the stored PLTE CRC so that it no longer matches the chunk.
    source[plte + 14] ^= 0x55;
    byte[] target = new byte[source.length + 3];
    PngImageBuilder builder = new PngImageBuilder();
    builder.load(target, 0, source);
    Image image = builder.toImage();
    assertEquals(2, image.getWidth());
    assertEquals(1, image.getHeight());
    CRC32 crc = new CRC32();
    // As in PNG, the CRC covers the chunk type and the six palette bytes but not the length field.
    crc.update(target, plte + 4, 4 + 6);
    assertEquals((int) crc.getValue(), readInt(target, plte + 14));
  }

  @Test
  public void crc32OfTheCheckString() {
    byte[] check = "x123456789".getBytes();
    // Offset 1 skips the leading x, leaving "123456789", whose CRC-32 is the well-known check
    // value; a zero length gives 0.
    assertEquals(0xCBF43926, Crc32.compute(check, 1, 9));
    assertEquals(0, Crc32.compute(check, 1, 0));
  }

  /** A 2x1 PNG of two palette entries: signature, IHDR, PLTE, IDAT, IEND. */
  private static byte[] palettePng(byte[] palette) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
    // Width 2, height 1, bit depth 8, colour type 3 (indexed), then default compression, filter
    // and interlace.
    chunk(out, "IHDR", new byte[] {0, 0, 0, 2, 0, 0, 0, 1, 8, 3, 0, 0, 0});
    chunk(out, "PLTE", palette);
    Deflater deflater = new Deflater();
    // The single scanline is filter byte 0 followed by palette indices 0 and 1.
    deflater.setInput(new byte[] {0, 0, 1});
    deflater.finish();
    // 64 bytes is ample for three deflated bytes; only the length that deflate reports is copied
    // out.
    byte[] idat = new byte[64];
    int length = deflater.deflate(idat);
    byte[] data = new byte[length];
    System.arraycopy(idat, 0, data, 0, length);
    chunk(out, "IDAT", data);
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
    DataOutputStream stream = new DataOutputStream(out);
    stream.writeInt(data.length);
    CRC32 crc = new CRC32();
    // The CRC is fed the type and data only, matching how PNG checks a chunk.
    crc.update(type.getBytes());
    crc.update(data);
    stream.write(type.getBytes());
    stream.write(data);
    stream.writeInt((int) crc.getValue());
  }

  private static int readInt(byte[] data, int offset) {
    return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8
        | data[offset + 3] & 255;
  }
}
