package render;

/**
 * Decodes collections of redundant values encoded as runs of counts and deltas.
 */
public final class PixelRunDecoder {

    private final byte[] data;
    private int position;

    public PixelRunDecoder(byte[] data) {
        this.data = data;
    }

    public final void decode(PixelVisitor2 visitor) {
        // Resetting the position lets decode run again over the same data.
        position = 0;
        // Id deltas start from -1, so a first delta of 1 means id 0. A delta of 0 ends the data.
        int id = -1;
        for (; ; ) {
            int idDelta = readCount();
            if (idDelta == 0) {
                break;
            }
            id += idDelta;
            int location = 0;
            for (; ; ) {
                // Location deltas are stored plus one so that 0 can end an id. A delta of 1
                // repeats the previous location.
                int locationDelta = readSignedSmart();
                if (locationDelta == 0) {
                    break;
                }
                location += locationDelta - 1;
                // location packs x in bits 0 to 5, tile y in bits 6 to 11, and level above. For
                // example, 4161 gives level 1, tile y 1 and x 1.
                int x = location & 63;
                int packedTypeAndRotation = readUnsignedByte();
                // The upper six bits hold the type and the low two bits the rotation.
                int type = packedTypeAndRotation >> 2;
                int rotation = packedTypeAndRotation & 3;
                int y = location >> 6 & 63;
                int level = location >> 12;
                visitor.next(id, type, rotation, y, x, level);
            }
        }
    }

    private int readCount() {
        int offset = 0;
        int b = readSignedSmart();
        // Each 32767 adds to the total and reading continues. For example, 32767 then 5 gives
        // 32772.
        while (b == Short.MAX_VALUE) {
            offset += Short.MAX_VALUE;
            b = readSignedSmart();
        }
        return offset + b;
    }

    private int readSignedSmart() {
        int b = data[position] & 0xff;
        // Peeks without advancing. Below 128 it reads one byte (0 to 127); otherwise it reads two
        // bytes minus 32768 (0 to 32767).
        return b < 128 ? readUnsignedByte() : readUnsignedShort() - 32768;
    }

    private int readUnsignedByte() {
        return data[position++] & 0xff;
    }

    private int readUnsignedShort() {
        position += 2;
        // Big-endian: the first byte is the high byte.
        return ((data[position - 1] & 0xff) + ((data[position - 2] & 0xff) << 8));
    }
}
