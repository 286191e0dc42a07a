/*
 * Computes a CRC-32 over data[offset, offset + length) with the reflected polynomial -306674912
 * (0xEDB88320), starting from all ones and inverting the result. The 256-entry table is built on
 * the first call and reused afterwards.
 */
package unnamed;

final class Crc32 {
    static int compute(byte[] data, int offset, int length) {
        int crc = -1;
        if(crcTable == null) {
            crcTable = new int[256];

            int value;
            for(int entry = 0; entry < 256; ++entry) {
                value = entry;

                for(int bit = 0; bit < 8; ++bit) {
                    if((value & 1) == 1) {
                        value = -306674912 ^ value >>> 1;
                    } else {
                        value >>>= 1;
                    }
                }

                crcTable[entry] = value;
            }
        }

        for(int index = offset; index < length + offset; ++index) {
            crc = crcTable[(crc ^ data[index]) & 255] ^ crc >>> 8;
        }

        return ~crc;
    }

    private static int[] crcTable;
}
