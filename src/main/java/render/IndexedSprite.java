/*
 * Loads one frame of a palette-indexed image from an archive and draws it into Canvas2's pixel
 * buffer with clipping. The constructor reads the frame's pixels from the named file and the
 * shared header and frame table from index.dat, skipping earlier frames to reach the requested
 * one. render then writes each non-zero palette index as its colour, leaving pixels with index 0
 * untouched as transparent.
 */
package render;

@SuppressWarnings("all")
public final class IndexedSprite {
   public byte[] pixels;
   public final int[] palette;
   public int width;
   public int height;
   public int offsetX;
   public int offsetY;
   public int uncroppedWidth;
   public int uncroppedHeight;

   /**
    * Reads client.autoUpload now, so toggling it after queueing doesn't change this screenshot.
    */
   static void queueScreenshot(Client client) {
      TaskQueue.post(new ScreenshotTask(client, client.autoUpload));
   }

   public IndexedSprite(Archive archive, String name, int index) {
      Buffer data = new Buffer(archive.readFile(name + ".dat"));
      Buffer indexData = new Buffer(archive.readFile("index.dat"));
      // The first short of the data file gives where this image's header starts in index.dat.
      indexData.position = data.readUnsignedShort();
      this.uncroppedWidth = indexData.readUnsignedShort();
      this.uncroppedHeight = indexData.readUnsignedShort();
      int paletteSize = indexData.readUnsignedByte();
      this.palette = new int[paletteSize];

      // Palette entry 0 stays 0 and is never drawn, so only paletteSize minus 1 colours are read,
      // into slots 1 and up.
      for(int i = 0; i < paletteSize - 1; ++i)
         this.palette[i + 1] = indexData.readTriByte();

      // Each earlier frame entry takes 7 bytes in index.dat: two offset bytes, width and height
      // shorts, and a layout byte. Its pixels are skipped in the data file, so frames of 10 by 4
      // and 3 by 3 move the data position on by 49 bytes before frame 2.
      for(int i = 0; i < index; ++i) {
         indexData.position += 2;
         data.position += indexData.readUnsignedShort() * indexData.readUnsignedShort();
         ++indexData.position;
      }

      this.offsetX = indexData.readUnsignedByte();
      this.offsetY = indexData.readUnsignedByte();
      this.width = indexData.readUnsignedShort();
      this.height = indexData.readUnsignedShort();
      int layout = indexData.readUnsignedByte();
      int size = this.width * this.height;
      this.pixels = new byte[size];
      // Layout 0 stores rows one after another, and layout 1 stores columns, which are transposed
      // into row order here. Any other value leaves every pixel at 0, which draws nothing.
      if(layout == 0) {
         for(int i = 0; i < size; ++i)
            this.pixels[i] = data.readByte();

      } else if(layout == 1) {
         for(int column = 0; column < this.width; ++column)
            for(int row = 0; row < this.height; ++row)
               this.pixels[column + row * this.width] = data.readByte();
      }

   }

   public final void render(int x, int y) {
      x += this.offsetX;
      y += this.offsetY;
      int destOffset = x + y * Canvas2.width;
      int srcOffset = 0;
      int drawHeight = this.height;
      int drawWidth = this.width;
      int destStep = Canvas2.width - drawWidth;
      int srcStep = 0;
      int clip;
      // Top clipping runs before horizontal clipping so the skipped source rows are still
      // multiplied by the full sprite width. For example, 3 rows above clipTop skip 3 times the
      // width in source bytes and 3 canvas rows.
      if(y < Canvas2.clipTop) {
         clip = Canvas2.clipTop - y;
         drawHeight -= clip;
         y = Canvas2.clipTop;
         srcOffset += clip * drawWidth;
         destOffset += clip * Canvas2.width;
      }

      if(y + drawHeight > Canvas2.clipBottom)
         drawHeight -= y + drawHeight - Canvas2.clipBottom;

      // Left and right clips shorten each row and add the cut pixels to both steps. Every row
      // therefore still advances the source by the full sprite width and the destination by the
      // full canvas width.
      if(x < Canvas2.clipLeft) {
         clip = Canvas2.clipLeft - x;
         drawWidth -= clip;
         x = Canvas2.clipLeft;
         srcOffset += clip;
         destOffset += clip;
         srcStep += clip;
         destStep += clip;
      }

      if(x + drawWidth > Canvas2.clipRight) {
         clip = x + drawWidth - Canvas2.clipRight;
         drawWidth -= clip;
         srcStep += clip;
         destStep += clip;
      }

      if(drawWidth > 0 && drawHeight > 0) {
         // The counters run from a negative value up to 0, so a 10-pixel-wide row gives -2 blocks
         // of four and -2 leftover pixels.
         int blocks = -(drawWidth >> 2);
         int remainder = -(drawWidth & 3);

         // Rows are drawn four pixels at a time, then the leftover pixels
         for(int row = -drawHeight; row < 0; ++row) {
            int column;
            for(column = blocks; column < 0; ++column) {
               byte colorIndex;
               // Masking with 255 turns the signed byte into an index from 0 to 255. Index 0 is
               // skipped as transparent and only advances the destination.
               if((colorIndex = this.pixels[srcOffset++]) != 0)
                  Canvas2.setPixel(destOffset++, this.palette[colorIndex & 255]);
               else
                  ++destOffset;

               if((colorIndex = this.pixels[srcOffset++]) != 0)
                  Canvas2.setPixel(destOffset++, this.palette[colorIndex & 255]);
               else
                  ++destOffset;

               if((colorIndex = this.pixels[srcOffset++]) != 0)
                  Canvas2.setPixel(destOffset++, this.palette[colorIndex & 255]);
               else
                  ++destOffset;

               if((colorIndex = this.pixels[srcOffset++]) != 0)
                  Canvas2.setPixel(destOffset++, this.palette[colorIndex & 255]);
               else
                  ++destOffset;
            }

            for(column = remainder; column < 0; ++column) {
               byte colorIndex;
               if((colorIndex = this.pixels[srcOffset++]) != 0)
                  Canvas2.setPixel(destOffset++, this.palette[colorIndex & 255]);
               else
                  ++destOffset;
            }

            destOffset += destStep;
            srcOffset += srcStep;
         }

      }
   }
}
