package render;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * Unpacks cache data stored as bzip2 without its "BZh" header.
 */
final class Decompressor {

    /**
     * Fills out with outLength bytes unpacked from inLength bytes of in at inOffset, and returns the
     * number of bytes unpacked.
     */
    static int decompress(byte[] out, int outLength, byte[] in, int inLength, int inOffset) {
        // The header names the largest block size, which every block fits.
        InputStream header = new ByteArrayInputStream("BZh9".getBytes(StandardCharsets.US_ASCII));
        try (InputStream stream = new BZip2CompressorInputStream(new SequenceInputStream(header, new ByteArrayInputStream(in, inOffset, inLength)))) {
            int done = 0;
            for (int read; done < outLength && (read = stream.read(out, done, outLength - done)) != -1; done += read) {
            }
            return done;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
