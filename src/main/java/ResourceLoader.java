/*
 * Reads a slice of a bundled resource file, given a byte offset and a length, into a byte array.
 * It also decodes such slices as big-endian 16-bit or 32-bit values. readShorts and readInts both
 * use readBytes, asking for two or four bytes per value.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceLoader {

    final static byte[] readBytes(String fileName, int offset, int size) throws IOException {
        // The resource is looked up through the String class.
        DataInputStream inputStream = new DataInputStream(("").getClass().getResourceAsStream(fileName));
        byte[] bytes = new byte[size];
        // A single skip or read may process fewer bytes than asked; skipBytes and readFully go on.
        inputStream.skipBytes(offset);
        inputStream.readFully(bytes, 0, size);
        return bytes;


    }

    // Reads big-endian 16-bit values
    final static short[] readShorts(String fileName, int offset, int cap) throws IOException {

        byte[] in = readBytes(fileName, offset, cap * 2);
        short[] res = new short[cap];
        for (int i = 0; i < cap; i++) {
            // Bytes 0x01 0x02 give 258; the cast to short turns 0xFF 0xFE into -2.
            res[i] = (short) (((in[2 * i] & 0xFF) << 8) + (in[2 * i + 1] & 0xFF));
        }
        return res;
    }

    // Reads big-endian 32-bit values
    final static int[] readInts(String fileName, int offset, int cap) throws IOException {

        byte[] in = readBytes(fileName, offset, cap * 4);
        int[] res = new int[cap];
        for (int i = 0; i < cap; i++) {
            // Each byte is masked before shifting, so sign extension cannot leak into the higher
            // bytes.
            res[i] = ((in[4 * i] & 0xFF) << 24) | ((in[4 * i + 1] & 0xFF) << 16) | ((in[4 * i + 2] & 0xFF) << 8) | (in[4 * i + 3] & 0xFF);
        }
        return res;
    }
}
