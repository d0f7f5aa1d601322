/*
 * Parses a packed file container: a 6-byte header gives unpacked and packed lengths, and the body
 * is gunzipped, decompressed by Decompressor or kept raw. An index of name hashes, sizes and
 * offsets follows, built once at construction. readFile hashes a name the same way and copies or
 * decompresses the matching entry.
 */
package render;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

// Packed file list
public final class Archive {
   private byte[] data = null;
   private int fileCount = 0;
   private int[] fileHashes = null;
   private int[] fileSizes = null;
   private int[] fileCompressedSizes = null;
   private int[] fileOffsets = null;
   // true when the whole archive was unpacked at load time, so entries are stored raw
   private boolean compressed = false;

   public Archive(byte[] raw) {
      this.parseHeader(raw);
   }

   private void parseHeader(byte[] raw) {
      Buffer archiveDataBuffer = new Buffer(raw);
      int decompressedLength = archiveDataBuffer.readTriByte();
      int compressedLength = archiveDataBuffer.readTriByte();

      // A packed length of zero marks a gzip body; equal lengths mean the body is stored as is.
      if (compressedLength == 0) {
         // gzipped archive body after the 6-byte header
         byte[] packed = new byte[decompressedLength];
         byte[] unzipped = new byte[decompressedLength];
         System.arraycopy(raw, 6, packed, 0, raw.length - 6);
         try (DataInputStream in = new DataInputStream(
                  new GZIPInputStream(new ByteArrayInputStream(packed)))) {
            in.readFully(unzipped, 0, unzipped.length);
         } catch (Exception e) {
            // A body that cannot be unpacked fails the load, as a bzip2 one does.
            throw new RuntimeException(e);
         }
         data = unzipped;

         archiveDataBuffer = new Buffer(data);

         compressed = true;
      } else {

         if (compressedLength != decompressedLength) {
            byte[] comp = new byte[decompressedLength];

            Decompressor.decompress(comp, decompressedLength, raw, compressedLength, 6);
            data = comp;

            archiveDataBuffer = new Buffer(data);

            compressed = true;
         } else {
            data = raw;
            compressed = false;
         }
      }

      this.fileCount = archiveDataBuffer.readUnsignedShort();
      this.fileHashes = new int[this.fileCount];
      this.fileSizes = new int[this.fileCount];
      this.fileCompressedSizes = new int[this.fileCount];
      this.fileOffsets = new int[this.fileCount];
      // entry data follows the 10-byte index records
      int offset = archiveDataBuffer.position + this.fileCount * 10;

      for (int index = 0; index < this.fileCount; ++index) {
         this.fileHashes[index] = archiveDataBuffer.readInt();
         this.fileSizes[index] = archiveDataBuffer.readTriByte();
         this.fileCompressedSizes[index] = archiveDataBuffer.readTriByte();
         this.fileOffsets[index] = offset;
         // Offsets advance by the stored size, so entries sit back to back.
         offset += this.fileCompressedSizes[index];
      }

   }

   /**
    * Returns the first entry whose hash matches, or null when none does.
    */
   public final byte[] readFile(String filename) {
      byte[] entry = null;
      int hash = 0;
      String upperName = filename.toUpperCase(Locale.ENGLISH);

      int index;
      for (index = 0; index < upperName.length(); ++index) {
         // Uppercase base-61 hash with 32 taken from each char: "A" gives 33 and "AB" gives 33*61
         // + 34 = 2047; long names wrap in int arithmetic.
         hash = hash * 61 + upperName.charAt(index) - 32;
      }

      for (index = 0; index < this.fileCount; ++index) {
         if (this.fileHashes[index] == hash) {
            if (entry == null) {
               entry = new byte[this.fileSizes[index]];
            }

            // Per-entry decompression applies only when the whole archive was left packed.
            if (!this.compressed) {
               Decompressor.decompress(entry, this.fileSizes[index], data,
                     this.fileCompressedSizes[index], this.fileOffsets[index]);
            } else {
               System.arraycopy(data, this.fileOffsets[index], entry, 0,
                     this.fileSizes[index]);
            }

            return entry;
         }
      }

      return null;
   }
}
