/*
 * Software rasterizer behind Renderer that turns terrain tiles, object faces and whole models into
 * SoftwareTriangles calls. For each triangle it picks plain Gouraud, textured, or palette-shaded
 * Gouraud drawing from the GameConfig flags. drawModel reads the projected vertex data in
 * ScratchBuffers, which must already hold this model's vertices, and sorts visible faces into
 * depth buckets. It can then regroup them by face priority and hands each to drawFace. drawFace
 * reads the Model.culled and Model.offscreen flags set in drawModel and clips near-plane faces at
 * depth 50. The rest blits AWT images, scrolls animated textures and builds a frame image from the
 * client's panels.
 */
package render;

import com.soldenor.client.awt.AwtInitialization;

import java.awt.image.BufferedImage;

/**
 * Each override draws through static SoftwareTriangles and shared static buffers, so calls are
 * expected one at a time on the rendering thread.
 */
final class TriangleRasterizer extends Renderer {

   /**
    * Draws the first triangle of a tile. A textureId of -1 means untextured Gouraud with corners
    * A, B, D, and in that case a colorA of 12345678 draws nothing. Otherwise the texture is drawn
    * directly, or, in palette mode, replaced by its palette colour shaded per corner.
    */
   @Override
   final void renderTriangle(TileGeometry tile, int y1, int y2, int y3, int x1, int x2, int x3, int tx1, int tx2, int tx3, int ty1, int ty2, int ty3, int tz1, int tz2, int tz3) {
      if (tile.textureId == -1) {
         if (tile.colorA == 12345678) {
            return;
         }

         SoftwareTriangles.drawGouraud(y1, y2, y3, x1, x2, x3, tile.colorA, tile.colorB, tile.colorD);
      } else if (!GameConfig.usePalette) {
         SoftwareTriangles.drawTexturedTile(y1, y2, y3, x1, x2, x3, tile.colorA, tile.colorB, tile.colorD, tx1, tx2, tx3, ty1, ty2, ty3, tz1, tz2, tz3, tile.textureId, GameConfig.perspectiveCorrect);
      } else {
         int paletteColor = GameConfig.paletteLookup[tile.textureId];
         // Palette shading keeps the palette entry's upper bits (mask 0xFF80) and rescales its low
         // 7 bits by (127 - corner colour) / 160, clamped to 2..126. Example: low bits 100 and a
         // corner value of 47 give 100 * 80 / 160 = 50. A corner value of 127 gives 0, which
         // clamps to 2.
         int shade = (paletteColor & 127) * (127 - tile.colorA) / 160;
         if (shade < 2) {
            shade = 2;
         } else if (shade > 126) {
            shade = 126;
         }

         int colorA = shade + (paletteColor & '\uff80');
         // Same shading step for corner B, reusing the palette entry so all three corners share
         // its upper bits.
         shade = (paletteColor & 127) * (127 - tile.colorB) / 160;
         if (shade < 2) {
            shade = 2;
         } else if (shade > 126) {
            shade = 126;
         }

         int colorB = shade + (paletteColor & '\uff80');
         // Same step for corner D, which is the third vertex of this triangle.
         shade = (paletteColor & 127) * (127 - tile.colorD) / 160;
         if (shade < 2) {
            shade = 2;
         } else if (shade > 126) {
            shade = 126;
         }

         int colorD = shade + (paletteColor & '\uff80');
         SoftwareTriangles.drawGouraud(y1, y2, y3, x1, x2, x3, colorA, colorB, colorD);
      }

   }

   /**
    * Draws the second triangle of a tile, with corner colours in the order C, D, B. A colorC of
    * 12345678 on an untextured tile skips it, matching the colorA check in renderTriangle. The
    * palette branch shades C, D and B exactly as renderTriangle shades its corners.
    */
   @Override
   final void renderTexturedQuad(TileGeometry tile, int y1, int y2, int y3, int x1, int x2, int x3, int tx1, int tx2, int tx3, int ty1, int ty2, int ty3, int tz1, int tz2, int tz3, int tx4, int ty4, int tz4) {
      if (tile.textureId == -1) {
         if (tile.colorC == 12345678) {
            return;
         }

         SoftwareTriangles.drawGouraud(y1, y2, y3, x1, x2, x3, tile.colorC, tile.colorD, tile.colorB);
      } else if (!GameConfig.usePalette) {
         // A flat tile uses texture vertices 1, 2, 3; otherwise 4, 3, 2 are used in that order.
         if (tile.flat) {
            SoftwareTriangles.drawTexturedTile(y1, y2, y3, x1, x2, x3, tile.colorC, tile.colorD, tile.colorB, tx1, tx2, tx3, ty1, ty2, ty3, tz1, tz2, tz3, tile.textureId, GameConfig.perspectiveCorrect);
         } else {
            SoftwareTriangles.drawTexturedTile(y1, y2, y3, x1, x2, x3, tile.colorC, tile.colorD, tile.colorB, tx4, tx3, tx2, ty4, ty3, ty2, tz4, tz3, tz2, tile.textureId, GameConfig.perspectiveCorrect);
         }
      } else {
         int paletteColor = GameConfig.paletteLookup[tile.textureId];
         // Same clamp as in renderTriangle: for example, low bits 64 and colorC 7 give 64 * 120 /
         // 160 = 48, which is inside 2..126 and kept.
         int shade = (paletteColor & 127) * (127 - tile.colorC) / 160;
         if (shade < 2) {
            shade = 2;
         } else if (shade > 126) {
            shade = 126;
         }

         int colorC = shade + (paletteColor & '\uff80');
         shade = (paletteColor & 127) * (127 - tile.colorD) / 160;
         if (shade < 2) {
            shade = 2;
         } else if (shade > 126) {
            shade = 126;
         }

         int colorD = shade + (paletteColor & '\uff80');
         shade = (paletteColor & 127) * (127 - tile.colorB) / 160;
         if (shade < 2) {
            shade = 2;
         } else if (shade > 126) {
            shade = 126;
         }

         int colorB = shade + (paletteColor & '\uff80');
         SoftwareTriangles.drawGouraud(y1, y2, y3, x1, x2, x3, colorC, colorD, colorB);
      }

   }

   /**
    * Draws one face of a LocObject. Texture coordinates come from the static LocObject.texU, texV
    * and texW arrays, so they must be filled for this object before the call. A face with no
    * textures array, or texture -1, is untextured, and a colorsA of 12345678 then draws nothing.
    */
   @Override
   final void renderTileScaled(LocObject object, int face, int y1, int y2, int y3, int x1, int x2, int x3, int vertex1, int vertex2, int vertex3) {
      if (object.textures == null || object.textures[face] == -1) {
         if (object.colorsA[face] == 12345678) {
            return;
         }

         SoftwareTriangles.drawGouraud(y1, y2, y3, x1, x2, x3, object.colorsA[face], object.colorsB[face], object.colorsC[face]);
      } else if (!GameConfig.usePalette) {
         // With smoothShading every face takes texture coordinates from entries 0, 1 and 3.
         // Otherwise vertex1..vertex3 pick the entries for this face.
         if (object.smoothShading) {
            SoftwareTriangles.drawTexturedTile(y1, y2, y3, x1, x2, x3, object.colorsA[face], object.colorsB[face], object.colorsC[face], LocObject.texU[0], LocObject.texU[1], LocObject.texU[3], LocObject.texV[0], LocObject.texV[1], LocObject.texV[3], LocObject.texW[0], LocObject.texW[1], LocObject.texW[3], object.textures[face], GameConfig.perspectiveCorrect);
         } else {
            SoftwareTriangles.drawTexturedTile(y1, y2, y3, x1, x2, x3, object.colorsA[face], object.colorsB[face], object.colorsC[face], LocObject.texU[vertex1], LocObject.texU[vertex2], LocObject.texU[vertex3], LocObject.texV[vertex1], LocObject.texV[vertex2], LocObject.texV[vertex3], LocObject.texW[vertex1], LocObject.texW[vertex2], LocObject.texW[vertex3], object.textures[face], GameConfig.perspectiveCorrect);
         }
      } else {
         // Palette mode shades the three corner colours of this face from one palette entry, with
         // the same 2..126 clamp as the tile methods.
         int paletteColor = GameConfig.paletteLookup[object.textures[face]];
         int shade = (paletteColor & 127) * (127 - object.colorsA[face]) / 160;
         if (shade < 2) {
            shade = 2;
         } else if (shade > 126) {
            shade = 126;
         }

         int colorA = shade + (paletteColor & '\uff80');
         shade = (paletteColor & 127) * (127 - object.colorsB[face]) / 160;
         if (shade < 2) {
            shade = 2;
         } else if (shade > 126) {
            shade = 126;
         }

         int colorB = shade + (paletteColor & '\uff80');
         shade = (paletteColor & 127) * (127 - object.colorsC[face]) / 160;
         if (shade < 2) {
            shade = 2;
         } else if (shade > 126) {
            shade = 126;
         }

         int colorC = shade + (paletteColor & '\uff80');
         SoftwareTriangles.drawGouraud(y1, y2, y3, x1, x2, x3, colorA, colorB, colorC);
      }

   }

   /**
    * No work is done here in this renderer.
    */
   @Override
   final void renderSprite(TileGeometry tile, int x, int y, int z) {
   }

   /**
    * No work is done here in this renderer.
    */
   @Override
   final void renderTile(LocObject object, int x, int y) {
   }

   /**
    * Only when no scaled canvas exists is the image drawn straight to the host's graphics,
    * counting each draw. With a scaled canvas, clear hands the frame to CanvasScaler instead.
    */
   @Override
   final void renderLine(Actor2 image, int x, int y) {
      if (CanvasScaler.canvasSize == null) {
         image.drawCount++;
         image.host.getGraphics().drawImage(image.image, x, y, image.host.component);
      }

   }

   /**
    * The scaled counterpart of renderLine: when CanvasScaler has a canvas size, the frame is
    * presented through it.
    */
   @Override
   final void clear() {
      if (CanvasScaler.canvasSize != null) {
         CanvasScaler.renderFrame();
      }

   }

   /**
    * Depth-sorts and draws one model from its projected vertices in ScratchBuffers. Models with
    * depthLevels of 1600 or more draw nothing. Faces whose faceColorC is -2 are skipped entirely.
    * With checkPick, at most one uid per call is appended to Model.pickedIds.
    */
   @Override
   final void drawModel(int rotation, Model model, boolean clipNear, boolean checkPick, boolean largePickArea, int offsetX, int offsetY, int offsetZ, long uid, int focalLength) {
      if (model.depthLevels >= 1600) {
         return;
      }

      // bucketSizes holds the fill count of each bucket. It must start at zero for every model
      // because the buckets are shared scratch.
      for (int depth = 0; depth < model.depthLevels; ++depth) {
         ScratchBuffers.bucketSizes[depth] = 0;
      }

      // Each kept face lands in one bucket and gets its Model.culled flag, which drawFace later
      // reads to choose clipping or direct drawing.
      for (int face = 0; face < model.faceCount; ++face) {
         if (model.faceColorC[face] != -2) {
            int a = model.vertexA[face];
            int b = model.vertexB[face];
            int c = model.vertexC[face];
            int xA = ScratchBuffers.screenX[a];
            int xB = ScratchBuffers.screenX[b];
            int xC = ScratchBuffers.screenX[c];
            // A screenX of -5000 on any corner sends the face to the view-space path only when
            // clipNear is set. Without clipNear the face is tested in screen space with that
            // value.
            if (clipNear && (xA == -5000 || xB == -5000 || xC == -5000)) {
               int viewXA = ScratchBuffers.viewX[a];
               int viewXB = ScratchBuffers.viewX[b];
               int viewXC = ScratchBuffers.viewX[c];
               int viewYA = ScratchBuffers.viewY[a];
               int viewYB = ScratchBuffers.viewY[b];
               int viewYC = ScratchBuffers.viewY[c];
               int depthA = ScratchBuffers.depths[a];
               int depthB = ScratchBuffers.depths[b];
               int depthC = ScratchBuffers.depths[c];
               int dx1 = viewXA - viewXB;
               int dx2 = viewXC - viewXB;
               int dy1 = viewYA - viewYB;
               int dy2 = viewYC - viewYB;
               int dz1 = depthA - depthB;
               int dz2 = depthC - depthB;
               // Back-face test in view space for faces that cross the near plane.
               if (viewXB * (dy1 * dz2 - dz1 * dy2) + viewYB * (dz1 * dx2 - dx1 * dz2) + depthB * (dx1 * dy2 - dy1 * dx2) > 0) {
                  // Here culled true means the face must be clipped in drawFace, not that it is
                  // hidden.
                  Model.culled[face] = true;
                  // The bucket is the mean of the three relativeDepth values plus depthBias, e.g. (10 +
                  // 20 + 33) / 3 = 21 before the bias.
                  int bucket = (ScratchBuffers.relativeDepth[a] + ScratchBuffers.relativeDepth[b] + ScratchBuffers.relativeDepth[c]) / 3 + model.depthBias;
                  ScratchBuffers.bucketFaces[bucket][ScratchBuffers.bucketSizes[bucket]++] = face;
               }
            } else {
               // Picking runs before the back-face test, so faces facing away can still pick the
               // model. Clearing checkPick stops further tests and duplicate uids for this model.
               if (checkPick && overlapsBounds(largePickArea, Model.mouseX, Model.mouseY, ScratchBuffers.screenY[a], ScratchBuffers.screenY[b], ScratchBuffers.screenY[c], xA, xB, xC)) {
                  Model.pickedIds[Model.pickedCount++] = uid;
                  checkPick = false;
               }

               // 2D cross product of edges B→A and B→C. Only a positive result is kept. Example:
               // A(10,10), B(10,0), C(0,0) gives 0*0 - 10*(-10) = 100, which is kept. Swapping A
               // and C gives -100, which is dropped.
               if ((xA - xB) * (ScratchBuffers.screenY[c] - ScratchBuffers.screenY[b]) - (ScratchBuffers.screenY[a] - ScratchBuffers.screenY[b]) * (xC - xB) > 0) {
                  Model.culled[face] = false;
                  // Flags faces with any x outside 0..clipMax. drawFace hands this on through
                  // edgeClipped.
                  Model.offscreen[face] = xA < 0 || xB < 0 || xC < 0 || xA > Canvas2.clipMax || xB > Canvas2.clipMax || xC > Canvas2.clipMax;
                  int bucket = (ScratchBuffers.relativeDepth[a] + ScratchBuffers.relativeDepth[b] + ScratchBuffers.relativeDepth[c]) / 3 + model.depthBias;
                  ScratchBuffers.bucketFaces[bucket][ScratchBuffers.bucketSizes[bucket]++] = face;
               }
            }
         }
      }

      // Without priorities, buckets are drawn from the highest index down, so faces in lower
      // buckets paint over those drawn before them.
      if (model.facePriority == null) {
         for (int depth = model.depthLevels - 1; depth >= 0; --depth) {
            int count = ScratchBuffers.bucketSizes[depth];
            if (count > 0) {
               int[] faces = ScratchBuffers.bucketFaces[depth];

               for (int index = 0; index < count; ++index) {
                  drawFace(model, faces[index], focalLength);
               }
            }
         }
         return;
      }

      // Only 12 priority groups exist, and they are shared scratch, so every model starts with all
      // counts and sums at zero.
      for (int priority = 0; priority < 12; ++priority) {
         ScratchBuffers.priorityCounts[priority] = 0;
         ScratchBuffers.priorityDepthSums[priority] = 0;
      }

      // Walking buckets from high to low keeps each priority list in that same drawing order. It
      // also leaves priority10Depths and priority11Depths non-increasing by slot, which the merge
      // below relies on.
      for (int depth = model.depthLevels - 1; depth >= 0; --depth) {
         int count = ScratchBuffers.bucketSizes[depth];
         if (count > 0) {
            int[] faces = ScratchBuffers.bucketFaces[depth];

            for (int index = 0; index < count; ++index) {
               int face = faces[index];
               // Group values must lie in 0..11, or the index falls outside priorityCounts and
               // priorityFaces. Priorities below 10 add up bucket sums for the averages below.
               // Priorities 10 and 11 keep each face's bucket, indexed by slot.
               byte priority = model.facePriority[face];
               int slot = ScratchBuffers.priorityCounts[priority]++;
               ScratchBuffers.priorityFaces[priority][slot] = face;
               if (priority < 10) {
                  ScratchBuffers.priorityDepthSums[priority] += depth;
               } else if (priority == 10) {
                  ScratchBuffers.priority10Depths[slot] = depth;
               } else {
                  ScratchBuffers.priority11Depths[slot] = depth;
               }
            }
         }
      }

      // Mean bucket of priorities 1 and 2 together, or 0 when both are empty. Example: sums 300
      // over 3 faces and 100 over 1 face give 400 / 4 = 100.
      int averageDepth1And2 = 0;
      if (ScratchBuffers.priorityCounts[1] > 0 || ScratchBuffers.priorityCounts[2] > 0) {
         averageDepth1And2 = (ScratchBuffers.priorityDepthSums[1] + ScratchBuffers.priorityDepthSums[2]) / (ScratchBuffers.priorityCounts[1] + ScratchBuffers.priorityCounts[2]);
      }

      int averageDepth3And4 = 0;
      if (ScratchBuffers.priorityCounts[3] > 0 || ScratchBuffers.priorityCounts[4] > 0) {
         averageDepth3And4 = (ScratchBuffers.priorityDepthSums[3] + ScratchBuffers.priorityDepthSums[4]) / (ScratchBuffers.priorityCounts[3] + ScratchBuffers.priorityCounts[4]);
      }

      int averageDepth6And8 = 0;
      if (ScratchBuffers.priorityCounts[6] > 0 || ScratchBuffers.priorityCounts[8] > 0) {
         averageDepth6And8 = (ScratchBuffers.priorityDepthSums[6] + ScratchBuffers.priorityDepthSums[8]) / (ScratchBuffers.priorityCounts[6] + ScratchBuffers.priorityCounts[8]);
      }

      // Priority 10 and 11 faces are interleaved with the lower priorities by depth.
      int lateIndex = 0;
      // The late list holds priority 10 faces first, then priority 11 faces. It is switched to 11
      // at once when 10 is empty.
      int lateCount = ScratchBuffers.priorityCounts[10];
      int[] lateFaces = ScratchBuffers.priorityFaces[10];
      int[] lateDepths = ScratchBuffers.priority10Depths;
      if (lateCount == 0) {
         lateIndex = 0;
         lateCount = ScratchBuffers.priorityCounts[11];
         lateFaces = ScratchBuffers.priorityFaces[11];
         lateDepths = ScratchBuffers.priority11Depths;
      }

      // -1000 marks an exhausted late list. Every loop below stops when it sees it.
      int lateDepth;
      if (lateCount > 0) {
         lateDepth = lateDepths[0];
      } else {
         lateDepth = -1000;
      }

      // Before groups 0, 3 and 5 are drawn, late faces whose bucket exceeds the matching average
      // are drawn first, comparing against the averages of groups 1+2, 3+4 and 6+8 respectively.
      for (int priority = 0; priority < 10; ++priority) {
         while (priority == 0 && lateDepth > averageDepth1And2) {
            drawFace(model, lateFaces[lateIndex++], focalLength);
            // At the end of the priority 10 list the cursor moves to the start of the priority 11
            // list. The identity check prevents switching again once the cursor is already on 11.
            // Example: counts 2 and 1 mean that after the second face, lateDepth becomes
            // priority11Depths[0].
            if (lateIndex == lateCount && lateFaces != ScratchBuffers.priorityFaces[11]) {
               lateIndex = 0;
               lateCount = ScratchBuffers.priorityCounts[11];
               lateFaces = ScratchBuffers.priorityFaces[11];
               lateDepths = ScratchBuffers.priority11Depths;
            }

            if (lateIndex < lateCount) {
               lateDepth = lateDepths[lateIndex];
            } else {
               lateDepth = -1000;
            }
         }

         while (priority == 3 && lateDepth > averageDepth3And4) {
            drawFace(model, lateFaces[lateIndex++], focalLength);
            if (lateIndex == lateCount && lateFaces != ScratchBuffers.priorityFaces[11]) {
               lateIndex = 0;
               lateCount = ScratchBuffers.priorityCounts[11];
               lateFaces = ScratchBuffers.priorityFaces[11];
               lateDepths = ScratchBuffers.priority11Depths;
            }

            if (lateIndex < lateCount) {
               lateDepth = lateDepths[lateIndex];
            } else {
               lateDepth = -1000;
            }
         }

         while (priority == 5 && lateDepth > averageDepth6And8) {
            drawFace(model, lateFaces[lateIndex++], focalLength);
            if (lateIndex == lateCount && lateFaces != ScratchBuffers.priorityFaces[11]) {
               lateIndex = 0;
               lateCount = ScratchBuffers.priorityCounts[11];
               lateFaces = ScratchBuffers.priorityFaces[11];
               lateDepths = ScratchBuffers.priority11Depths;
            }

            if (lateIndex < lateCount) {
               lateDepth = lateDepths[lateIndex];
            } else {
               lateDepth = -1000;
            }
         }

         // Priorities 0 to 9 draw in ascending order, each group in the bucket order gathered
         // above.
         int count = ScratchBuffers.priorityCounts[priority];
         int[] faces = ScratchBuffers.priorityFaces[priority];

         for (int index = 0; index < count; ++index) {
            drawFace(model, faces[index], focalLength);
         }
      }

      // Late faces that no average let in earlier are drawn last, over everything else.
      while (lateDepth != -1000) {
         drawFace(model, lateFaces[lateIndex++], focalLength);
         if (lateIndex == lateCount && lateFaces != ScratchBuffers.priorityFaces[11]) {
            lateIndex = 0;
            lateFaces = ScratchBuffers.priorityFaces[11];
            lateCount = ScratchBuffers.priorityCounts[11];
            lateDepths = ScratchBuffers.priority11Depths;
         }

         if (lateIndex < lateCount) {
            lateDepth = lateDepths[lateIndex];
         } else {
            lateDepth = -1000;
         }
      }
   }

   /**
    * Draws one face that drawModel has accepted. When Model.culled is set, the face is clipped
    * against depth 50 in view space. Otherwise its projected corners are used directly. Both
    * branches set the faceAlpha and edgeClipped fields before any SoftwareTriangles call.
    */
   private static void drawFace(Model model, int face, int focalLength) {
      if (Model.culled[face]) {
         // The face crosses the near plane: clip it at depth 50 into a triangle or a quad.
         int originX = centerX;
         int originY = centerY;
         int count = 0;
         int a = model.vertexA[face];
         int b = model.vertexB[face];
         int c = model.vertexC[face];
         int depthA = ScratchBuffers.depths[a];
         int depthB = ScratchBuffers.depths[b];
         int depthC = ScratchBuffers.depths[c];
         if (model.faceAlpha == null) {
            // faceAlpha takes the face's alpha as 0..255, or 0 when the model has no alpha
            // array.
            faceAlpha = 0;
         } else {
            faceAlpha = model.faceAlpha[face] & 255;
         }

         // Corners are visited in the order A, B, C. A corner at depth 50 or more is kept as
         // projected. A nearer corner instead emits the crossing points toward each neighbour that
         // lies beyond the plane. Walking the corners in this order keeps the winding, and the
         // result has 3 points when one corner survives and 4 when two do.
         if (depthA >= 50) {
            ScratchBuffers.clippedX[0] = ScratchBuffers.screenX[a];
            ScratchBuffers.clippedY[0] = ScratchBuffers.screenY[a];
            ScratchBuffers.clippedColors[0] = model.faceColorA[face];
            ++count;
         } else {
            int viewX = ScratchBuffers.viewX[a];
            int viewY = ScratchBuffers.viewY[a];
            int color = model.faceColorA[face];
            if (depthC >= 50) {
               // scale, shifted right by 16, interpolates x, y and colour from A toward C. The
               // point is then projected by multiplying by focalLength and dividing by 50, because
               // its depth is the clip depth.
               int scale = (50 - depthA) * LookupTables.invDepthTable[depthC - depthA];
               ScratchBuffers.clippedX[count] = originX + (viewX + ((ScratchBuffers.viewX[c] - viewX) * scale >> 16)) * focalLength / 50;
               ScratchBuffers.clippedY[count] = originY + (viewY + ((ScratchBuffers.viewY[c] - viewY) * scale >> 16)) * focalLength / 50;
               ScratchBuffers.clippedColors[count] = color + ((model.faceColorC[face] - color) * scale >> 16);
               ++count;
            }

            if (depthB >= 50) {
               int scale = (50 - depthA) * LookupTables.invDepthTable[depthB - depthA];
               ScratchBuffers.clippedX[count] = originX + (viewX + ((ScratchBuffers.viewX[b] - viewX) * scale >> 16)) * focalLength / 50;
               ScratchBuffers.clippedY[count] = originY + (viewY + ((ScratchBuffers.viewY[b] - viewY) * scale >> 16)) * focalLength / 50;
               ScratchBuffers.clippedColors[count] = color + ((model.faceColorB[face] - color) * scale >> 16);
               ++count;
            }
         }

         // Corner B follows the same rule, emitting crossings toward A and then C, so points stay
         // in order around the edge.
         if (depthB >= 50) {
            ScratchBuffers.clippedX[count] = ScratchBuffers.screenX[b];
            ScratchBuffers.clippedY[count] = ScratchBuffers.screenY[b];
            ScratchBuffers.clippedColors[count] = model.faceColorB[face];
            ++count;
         } else {
            int viewX = ScratchBuffers.viewX[b];
            int viewY = ScratchBuffers.viewY[b];
            int color = model.faceColorB[face];
            if (depthA >= 50) {
               int scale = (50 - depthB) * LookupTables.invDepthTable[depthA - depthB];
               ScratchBuffers.clippedX[count] = originX + (viewX + ((ScratchBuffers.viewX[a] - viewX) * scale >> 16)) * focalLength / 50;
               ScratchBuffers.clippedY[count] = originY + (viewY + ((ScratchBuffers.viewY[a] - viewY) * scale >> 16)) * focalLength / 50;
               ScratchBuffers.clippedColors[count] = color + ((model.faceColorA[face] - color) * scale >> 16);
               ++count;
            }

            if (depthC >= 50) {
               int scale = (50 - depthB) * LookupTables.invDepthTable[depthC - depthB];
               ScratchBuffers.clippedX[count] = originX + (viewX + ((ScratchBuffers.viewX[c] - viewX) * scale >> 16)) * focalLength / 50;
               ScratchBuffers.clippedY[count] = originY + (viewY + ((ScratchBuffers.viewY[c] - viewY) * scale >> 16)) * focalLength / 50;
               ScratchBuffers.clippedColors[count] = color + ((model.faceColorC[face] - color) * scale >> 16);
               ++count;
            }
         }

         // Corner C closes the loop with crossings toward B and then A.
         if (depthC >= 50) {
            ScratchBuffers.clippedX[count] = ScratchBuffers.screenX[c];
            ScratchBuffers.clippedY[count] = ScratchBuffers.screenY[c];
            ScratchBuffers.clippedColors[count] = model.faceColorC[face];
            ++count;
         } else {
            int viewX = ScratchBuffers.viewX[c];
            int viewY = ScratchBuffers.viewY[c];
            int color = model.faceColorC[face];
            if (depthB >= 50) {
               int scale = (50 - depthC) * LookupTables.invDepthTable[depthB - depthC];
               ScratchBuffers.clippedX[count] = originX + (viewX + ((ScratchBuffers.viewX[b] - viewX) * scale >> 16)) * focalLength / 50;
               ScratchBuffers.clippedY[count] = originY + (viewY + ((ScratchBuffers.viewY[b] - viewY) * scale >> 16)) * focalLength / 50;
               ScratchBuffers.clippedColors[count] = color + ((model.faceColorB[face] - color) * scale >> 16);
               ++count;
            }

            if (depthA >= 50) {
               int scale = (50 - depthC) * LookupTables.invDepthTable[depthA - depthC];
               ScratchBuffers.clippedX[count] = originX + (viewX + ((ScratchBuffers.viewX[a] - viewX) * scale >> 16)) * focalLength / 50;
               ScratchBuffers.clippedY[count] = originY + (viewY + ((ScratchBuffers.viewY[a] - viewY) * scale >> 16)) * focalLength / 50;
               ScratchBuffers.clippedColors[count] = color + ((model.faceColorA[face] - color) * scale >> 16);
               ++count;
            }
         }

         // The back-face test is repeated on the first three clipped points, because the points
         // differ from the original corners after clipping.
         int x1 = ScratchBuffers.clippedX[0];
         int x2 = ScratchBuffers.clippedX[1];
         int x3 = ScratchBuffers.clippedX[2];
         int y1 = ScratchBuffers.clippedY[0];
         int y2 = ScratchBuffers.clippedY[1];
         int y3 = ScratchBuffers.clippedY[2];
         if ((x1 - x2) * (y3 - y2) - (y1 - y2) * (x3 - x2) > 0) {
            edgeClipped = false;
            // edgeClipped is set when any clipped x falls outside 0..clipMax.
            if (count == 3) {
               if (x1 >= 0 && x2 >= 0 && x3 >= 0 && x1 <= Canvas2.clipMax && x2 <= Canvas2.clipMax && x3 <= Canvas2.clipMax) {
                  edgeClipped = false;
               } else {
                  edgeClipped = true;
               }

               // Texture coordinates always come from the unclipped view-space corners, or from
               // the corners remapped by faceTexIndex, so clipping changes only where the texture
               // is drawn on screen, not how it maps.
               if (model.faceTexture != null && model.faceTexture[face] != -1) {
                  if (model.faceTexIndex != null && model.faceTexIndex[face] != -1) {
                     int texIndex = model.faceTexIndex[face] & 255;
                     a = model.texA[texIndex];
                     b = model.texB[texIndex];
                     c = model.texC[texIndex];
                  }

                  // A faceColorC of -1 shades all three corners with faceColorA rather than the
                  // clipped colours.
                  if (model.faceColorC[face] == -1) {
                     SoftwareTriangles.drawTextured(y1, y2, y3, x1, x2, x3, model.faceColorA[face], model.faceColorA[face], model.faceColorA[face], ScratchBuffers.viewX[a], ScratchBuffers.viewX[b], ScratchBuffers.viewX[c], ScratchBuffers.viewY[a], ScratchBuffers.viewY[b], ScratchBuffers.viewY[c], ScratchBuffers.depths[a], ScratchBuffers.depths[b], ScratchBuffers.depths[c], model.faceTexture[face], focalLength);
                  } else {
                     SoftwareTriangles.drawTextured(y1, y2, y3, x1, x2, x3, ScratchBuffers.clippedColors[0], ScratchBuffers.clippedColors[1], ScratchBuffers.clippedColors[2], ScratchBuffers.viewX[a], ScratchBuffers.viewX[b], ScratchBuffers.viewX[c], ScratchBuffers.viewY[a], ScratchBuffers.viewY[b], ScratchBuffers.viewY[c], ScratchBuffers.depths[a], ScratchBuffers.depths[b], ScratchBuffers.depths[c], model.faceTexture[face], focalLength);
                  }
               } else if (model.faceColorC[face] != -1) {
                  SoftwareTriangles.drawGouraud(y1, y2, y3, x1, x2, x3, ScratchBuffers.clippedColors[0], ScratchBuffers.clippedColors[1], ScratchBuffers.clippedColors[2]);
               } else {
                  // Flat faces pass faceColorA through Renderer.colorTable, while the Gouraud
                  // calls take the raw colour values.
                  SoftwareTriangles.drawFlat(y1, y2, y3, x1, x2, x3, Renderer.colorTable[model.faceColorA[face]]);
               }
            }

            // A 4-point result is split into a fan of two triangles, (0,1,2) and (0,2,3), sharing
            // the same texture corners. edgeClipped also checks the fourth point.
            if (count == 4) {
               if (x1 >= 0 && x2 >= 0 && x3 >= 0 && x1 <= Canvas2.clipMax && x2 <= Canvas2.clipMax && x3 <= Canvas2.clipMax && ScratchBuffers.clippedX[3] >= 0 && ScratchBuffers.clippedX[3] <= Canvas2.clipMax) {
                  edgeClipped = false;
               } else {
                  edgeClipped = true;
               }

               if (model.faceTexture != null && model.faceTexture[face] != -1) {
                  if (model.faceTexIndex != null && model.faceTexIndex[face] != -1) {
                     int texIndex = model.faceTexIndex[face] & 255;
                     a = model.texA[texIndex];
                     b = model.texB[texIndex];
                     c = model.texC[texIndex];
                  }

                  if (model.faceColorC[face] == -1) {
                     SoftwareTriangles.drawTextured(y1, y2, y3, x1, x2, x3, model.faceColorA[face], model.faceColorA[face], model.faceColorA[face], ScratchBuffers.viewX[a], ScratchBuffers.viewX[b], ScratchBuffers.viewX[c], ScratchBuffers.viewY[a], ScratchBuffers.viewY[b], ScratchBuffers.viewY[c], ScratchBuffers.depths[a], ScratchBuffers.depths[b], ScratchBuffers.depths[c], model.faceTexture[face], focalLength);
                     // The second half of the fan still uses faceColorA on every corner. The early
                     // return keeps the clipped-colour calls below from drawing the face again.
                     SoftwareTriangles.drawTextured(y1, y3, ScratchBuffers.clippedY[3], x1, x3, ScratchBuffers.clippedX[3], model.faceColorA[face], model.faceColorA[face], model.faceColorA[face], ScratchBuffers.viewX[a], ScratchBuffers.viewX[b], ScratchBuffers.viewX[c], ScratchBuffers.viewY[a], ScratchBuffers.viewY[b], ScratchBuffers.viewY[c], ScratchBuffers.depths[a], ScratchBuffers.depths[b], ScratchBuffers.depths[c], model.faceTexture[face], focalLength);
                     return;
                  }

                  SoftwareTriangles.drawTextured(y1, y2, y3, x1, x2, x3, ScratchBuffers.clippedColors[0], ScratchBuffers.clippedColors[1], ScratchBuffers.clippedColors[2], ScratchBuffers.viewX[a], ScratchBuffers.viewX[b], ScratchBuffers.viewX[c], ScratchBuffers.viewY[a], ScratchBuffers.viewY[b], ScratchBuffers.viewY[c], ScratchBuffers.depths[a], ScratchBuffers.depths[b], ScratchBuffers.depths[c], model.faceTexture[face], focalLength);
                  SoftwareTriangles.drawTextured(y1, y3, ScratchBuffers.clippedY[3], x1, x3, ScratchBuffers.clippedX[3], ScratchBuffers.clippedColors[0], ScratchBuffers.clippedColors[2], ScratchBuffers.clippedColors[3], ScratchBuffers.viewX[a], ScratchBuffers.viewX[b], ScratchBuffers.viewX[c], ScratchBuffers.viewY[a], ScratchBuffers.viewY[b], ScratchBuffers.viewY[c], ScratchBuffers.depths[a], ScratchBuffers.depths[b], ScratchBuffers.depths[c], model.faceTexture[face], focalLength);
                  return;
               }

               if (model.faceColorC[face] != -1) {
                  SoftwareTriangles.drawGouraud(y1, y2, y3, x1, x2, x3, ScratchBuffers.clippedColors[0], ScratchBuffers.clippedColors[1], ScratchBuffers.clippedColors[2]);
                  SoftwareTriangles.drawGouraud(y1, y3, ScratchBuffers.clippedY[3], x1, x3, ScratchBuffers.clippedX[3], ScratchBuffers.clippedColors[0], ScratchBuffers.clippedColors[2], ScratchBuffers.clippedColors[3]);
                  return;
               }

               // The colour is looked up once and used for both flat halves.
               int flatColor = Renderer.colorTable[model.faceColorA[face]];
               SoftwareTriangles.drawFlat(y1, y2, y3, x1, x2, x3, flatColor);
               SoftwareTriangles.drawFlat(y1, y3, ScratchBuffers.clippedY[3], x1, x3, ScratchBuffers.clippedX[3], flatColor);
            }
         }
      } else {
         // Unclipped faces draw from their projected corners. edgeClipped is copied from the
         // offscreen flag that drawModel computed.
         int a = model.vertexA[face];
         int b = model.vertexB[face];
         int c = model.vertexC[face];
         edgeClipped = Model.offscreen[face];
         if (model.faceAlpha == null) {
            faceAlpha = 0;
         } else {
            faceAlpha = model.faceAlpha[face] & 255;
         }

         if (model.faceTexture != null && model.faceTexture[face] != -1) {
            int texA = a;
            int texB = b;
            int texC = c;
            // faceTexIndex, masked to 0..255, selects other model vertices as the texture corners.
            // By default the face's own corners are used.
            if (model.faceTexIndex != null && model.faceTexIndex[face] != -1) {
               int texIndex = model.faceTexIndex[face] & 255;
               texA = model.texA[texIndex];
               texB = model.texB[texIndex];
               texC = model.texC[texIndex];
            }

            if (model.faceColorC[face] == -1) {
               SoftwareTriangles.drawTextured(ScratchBuffers.screenY[a], ScratchBuffers.screenY[b], ScratchBuffers.screenY[c], ScratchBuffers.screenX[a], ScratchBuffers.screenX[b], ScratchBuffers.screenX[c], model.faceColorA[face], model.faceColorA[face], model.faceColorA[face], ScratchBuffers.viewX[texA], ScratchBuffers.viewX[texB], ScratchBuffers.viewX[texC], ScratchBuffers.viewY[texA], ScratchBuffers.viewY[texB], ScratchBuffers.viewY[texC], ScratchBuffers.depths[texA], ScratchBuffers.depths[texB], ScratchBuffers.depths[texC], model.faceTexture[face], focalLength);
            } else {
               SoftwareTriangles.drawTextured(ScratchBuffers.screenY[a], ScratchBuffers.screenY[b], ScratchBuffers.screenY[c], ScratchBuffers.screenX[a], ScratchBuffers.screenX[b], ScratchBuffers.screenX[c], model.faceColorA[face], model.faceColorB[face], model.faceColorC[face], ScratchBuffers.viewX[texA], ScratchBuffers.viewX[texB], ScratchBuffers.viewX[texC], ScratchBuffers.viewY[texA], ScratchBuffers.viewY[texB], ScratchBuffers.viewY[texC], ScratchBuffers.depths[texA], ScratchBuffers.depths[texB], ScratchBuffers.depths[texC], model.faceTexture[face], focalLength);
            }
         } else if (model.faceColorC[face] == -1) {
            SoftwareTriangles.drawFlat(ScratchBuffers.screenY[a], ScratchBuffers.screenY[b], ScratchBuffers.screenY[c], ScratchBuffers.screenX[a], ScratchBuffers.screenX[b], ScratchBuffers.screenX[c], Renderer.colorTable[model.faceColorA[face]]);
         } else if (model.tint != 0) {
            int colorA = tintColor(model.faceColorA[face], model.tint);
            int colorB = tintColor(model.faceColorB[face], model.tint);
            int colorC = tintColor(model.faceColorC[face], model.tint);
            SoftwareTriangles.drawGouraud(ScratchBuffers.screenY[a], ScratchBuffers.screenY[b], ScratchBuffers.screenY[c], ScratchBuffers.screenX[a], ScratchBuffers.screenX[b], ScratchBuffers.screenX[c], colorA, colorB, colorC);
         } else {
            SoftwareTriangles.drawGouraud(ScratchBuffers.screenY[a], ScratchBuffers.screenY[b], ScratchBuffers.screenY[c], ScratchBuffers.screenX[a], ScratchBuffers.screenX[b], ScratchBuffers.screenX[c], model.faceColorA[face], model.faceColorB[face], model.faceColorC[face]);
         }
      }

   }

   // Blends each part of a 16-bit HSL colour towards the tint's target; 255 leaves that part unchanged.
   private static int tintColor(int color, int tint) {
      // tint packs target hue in bits 24-31, target saturation in 16-23, target lightness in 8-15
      // and the blend amount in 0-7. The colour holds hue in 6 bits from bit 10, saturation in 3
      // bits from bit 7, and lightness in the low 7 bits.
      int targetHue = tint >>> 24;
      int targetSaturation = tint >> 16 & 255;
      int targetLightness = tint >> 8 & 255;
      int hue = color >> 10 & 63;
      int saturation = color >> 7 & 7;
      int lightness = color & 127;
      int amount = tint & 255;
      if (targetHue != 255) {
         // Moves the part by amount/128 of its distance to the target: amount 128 lands exactly on
         // the target and 0 leaves it. Example: lightness 40, target 100 and amount 64 give 40 +
         // (64 * 60 >> 7) = 70.
         hue += amount * (targetHue - hue) >> 7;
      }

      if (targetSaturation != 255) {
         saturation += amount * (targetSaturation - saturation) >> 7;
      }

      if (targetLightness != 255) {
         lightness += amount * (targetLightness - lightness) >> 7;
      }

      // Repacks the three parts, masked to 16 bits.
      return (hue << 10 | saturation << 7 | lightness) & '\uffff';
   }

   /**
    * Coarse pick test: the point widened by a margin of 20 (large) or 5 must overlap the
    * triangle's bounding box, not the triangle itself. Each branch rejects a point lying past all
    * three corners on one side. Example: margin 5, pointX 100 and corner x values 110, 120, 130
    * give 105 < all three, so false.
    */
   static boolean overlapsBounds(boolean large, int pointX, int pointY, int y1, int y2, int y3, int x1, int x2, int x3) {
      int margin = large ? 20 : 5;
      if (pointY + margin < y1 && pointY + margin < y2 && pointY + margin < y3) {
         return false;
      } else if (pointY - margin > y1 && pointY - margin > y2 && pointY - margin > y3) {
         return false;
      } else if (pointX + margin < x1 && pointX + margin < x2 && pointX + margin < x3) {
         return false;
      } else {
         return !(pointX - margin > x1) || !(pointX - margin > x2) || !(pointX - margin > x3);
      }
   }

   @Override
   final void endFrame() {
   }

   /**
    * alpha is ignored. The colour is written straight into Canvas2.pixels at the given offset.
    */
   @Override
   final void drawPixel(int rowOffset, int color, int alpha) {
       Canvas2.pixels[rowOffset] = color;
   }

   /**
    * Scrolls an animated texture only when its lastUsed value has reached cycle. The shift is
    * elapsed * speed whole rows, wrapping through & mask, which requires width * height to be a
    * power of two no larger than scratch's 16384 bytes. Example: 64 x 64 gives mask 4095, and
    * elapsed 2 with speed 1 gives offset 128, so target[0] = source[-128 & 4095] = source[3968],
    * moving the last two rows to the top.
    */
   @Override
   final void fillRect(int textureId, int cycle, int speed, int elapsed) {
      if (TextureCache.lastUsed[textureId] >= cycle) {
         IndexedSprite sprite = TextureCache.sprites[textureId];
         int mask = sprite.width * sprite.height - 1;
         int offset = sprite.width * elapsed * speed;
         byte[] source = sprite.pixels;
         byte[] target = scratch;

         // Scrolls the pixels by whole rows, wrapping around the buffer.
         for (int pixel = 0; pixel <= mask; ++pixel) {
            target[pixel] = source[pixel - offset & mask];
         }

         // The two arrays swap roles: the sprite takes the shifted copy and its old pixels become
         // the next scratch, so no array is allocated per frame.
         sprite.pixels = target;
         scratch = source;
         TextureCache.releaseSprite(textureId);
      }

   }

   /**
    * Spare pixel buffer that fillRect fills and then swaps with a sprite's pixels. It must hold at
    * least width * height bytes of any sprite scrolled.
    */
   private static byte[] scratch = new byte[16384];

   /**
    * Always reports zero pixels.
    */
   @Override
   final int getPixelCount() {
      return 0;
   }

   /**
    * Builds a frame image from the client's panel sprites, or returns null when no Client instance
    * exists.
    */
   @Override
   final BufferedImage createImage() {
      Client client;
      if ((client = Client.instance) == null) {
         return null;
      } else {
         Actor2 buffer;
         // In FIXED mode, the background and panel sprites are composed onto a buffer of the
         // default AWT size. The top-right panel is offset by the top-left panel's width plus 4,
         // and the lower panels by the top panels' heights.
         if (Client.screenMode == ScreenMode.FIXED) {
            buffer = new Actor2(client, AwtInitialization.DEFAULT_SIZE.width, AwtInitialization.DEFAULT_SIZE.height);
            client.backgroundLeft.draw(0, 0, buffer.pixels, buffer.width, buffer.height);
            client.backgroundRight.draw(4, 0, buffer.pixels, buffer.width, buffer.height);
            client.topLeftPanel.draw(4, 4, buffer.pixels, buffer.width, buffer.height);
            client.topRightPanel.draw(0, client.topLeftPanel.width + 4, buffer.pixels, buffer.width, buffer.height);
            client.bottomPanel.draw(client.topLeftPanel.height + 4, 0, buffer.pixels, buffer.width, buffer.height);
            client.bottomRightPanel.draw(client.topRightPanel.height, client.topLeftPanel.width + 4, buffer.pixels, buffer.width, buffer.height);
            return buffer.image;
         } else {
            // In any other mode, only the top-left panel is drawn, at 0,0 on a buffer the size of
            // the client area.
            buffer = new Actor2(client, Client.clientWidth, Client.clientHeight);
            client.topLeftPanel.draw(0, 0, buffer.pixels, buffer.width, buffer.height);
            return buffer.image;
         }
      }
   }
}
