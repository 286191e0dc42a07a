/*
 * Loads a PNG into a buffer, finds its PLTE palette chunk and later turns the buffer into an
 * Image. Before decoding, it rewrites the chunk's CRC so palette bytes changed in data since
 * load() still pass the check. Call load() first, then toImage() once; toImage() releases the
 * buffer.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngImageBuilder {
   private byte[] data;
   private int paletteStart;
   private int paletteEnd;
   private int paletteCount;

   public final void load(byte[] target, int offset, byte[] source) {
      for(int i = 0; i < source.length; ++i) {
         target[offset + i] = source[i];
      }

      this.data = target;
      // Scanning starts at byte 8 of target, just past the 8-byte PNG signature.
      int chunkOffset = 8;

      // skip chunks until the "PLTE" chunk
      while(this.data[chunkOffset + 4] != 80 || this.data[chunkOffset + 5] != 76 || this.data[chunkOffset + 6] != 84 || this.data[chunkOffset + 7] != 69) {
         // Each chunk takes 4 length bytes, 4 type bytes, its data and a 4-byte CRC, so the next
         // chunk is length + 12 bytes on.
         chunkOffset += this.readInt(chunkOffset) + 8 + 4;
      }

      int length = this.readInt(chunkOffset);
      this.paletteCount = length / 3;
      this.paletteStart = chunkOffset + 8;
      this.paletteEnd = chunkOffset + 8 + length;
   }

   public final Image toImage() {
      // rewrite the palette chunk's CRC before decoding
      int crc = Crc32.compute(this.data, this.paletteStart - 4, this.paletteCount * 3 + 4);
      this.data[this.paletteEnd] = (byte)(crc >>> 24);
      this.data[this.paletteEnd + 1] = (byte)(crc >> 16);
      this.data[this.paletteEnd + 2] = (byte)(crc >> 8);
      this.data[this.paletteEnd + 3] = (byte)crc;
      Image image = Image.createImage(this.data, 0, this.data.length);
      this.data = null;
      return image;
   }

   private int readInt(int offset) {
      // Reads a big-endian 32-bit value, masking each byte to undo sign extension.
      return (this.data[offset] & 255) << 24 | (this.data[offset + 1] & 255) << 16 | (this.data[offset + 2] & 255) << 8 | this.data[offset + 3] & 255;
   }
}
