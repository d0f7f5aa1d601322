/*
 * Sends the client's scene and frame drawing to a GpuApi instead of the software path. A paired
 * SceneLoader uploads each loaded scene tile by tile, and per-frame calls then draw from the
 * offsets that upload recorded. The upload state is shared between the two classes: timestamp,
 * totalOffset and visibleOffset, plus the baseIndex, visibleIndex and baseOffset fields written
 * onto tiles and models. Each api call is wrapped so that an Exception or LinkageError is logged
 * and resets RenderState instead of escaping the frame. Until the client has started and has a
 * top-left panel, clearing and line drawing go to the default renderer.
 */
package render;

import com.soldenor.client.api.GpuApi;

import java.awt.image.BufferedImage;
import java.util.function.Function;
import java.util.function.Supplier;

final class GpuRenderer extends Renderer {
    /**
     * Scene hook bound to this renderer; its drawTiles uploads a scene by calling detachTile and
     * then addTile on this instance.
     */
    final RenderHook sceneListener = new SceneLoader(this);
    protected final GpuApi api;
    boolean sceneLoaded = false;
    /**
     * Starts at the current time in whole seconds and is raised by one for each scene load; it is
     * stored on uploaded models and passed with every tile draw.
     */
    protected int timestamp = (int)(System.currentTimeMillis() / 1000L);
    /**
     * Running count of uploaded entries that carry a texture, reset to 0 before each scene load;
     * it becomes each textured entry's visibleIndex or visibleBase.
     */
    protected int visibleOffset;
    /**
     * Running count of all uploaded entries, reset to 0 before each scene load; it becomes each
     * entry's baseIndex or baseOffset.
     */
    protected int totalOffset;
    /**
     * Fixed-mode frame buffer, created on the first fixed-mode frame with the client size at that
     * moment and reused on every later frame.
     */
    private int[] fixedPixels;
    private int fixedWidth;
    private int fixedHeight;

    protected GpuRenderer(GpuApi api) {
        this.api = api;
    }

    /**
     * Registers a texture loader with the api that turns each 128x128 sprite into RGBA bytes.
     */
    protected static void initGpu(GpuApi gpu) {
        double previousGamma = TextureCache.getGamma();

        try {
            // Gamma stays at 1.0 for as long as init runs; the finally block puts back the
            // previous value even if init throws.
            TextureCache.setGamma(1.0);
            gpu.init((Function<Integer, byte[]>)(textureId) -> {
                // Texture id 54 is given no data.
                if (textureId == 54) {
                    return null;
                } else {
                    try {
                        int[] sprite = TextureCache.loadSprite(textureId.intValue());
                        // 128 x 128 pixels x 4 bytes = 65536; a new byte array starts all zero, so
                        // skipped pixels stay 0,0,0,0.
                        byte[] rgba = new byte[65536];
                        int out = 0;
                        int in = 0;

                        // Expand 128x128 RGB pixels to RGBA; zero pixels stay fully transparent
                        for(int row = 0; row < 128; ++row) {
                            for(int col = 0; col < 128; ++col) {
                                int pixel;
                                if ((pixel = sprite[in++]) != 0) {
                                    rgba[out++] = (byte)(pixel >> 16);
                                    rgba[out++] = (byte)(pixel >> 8);
                                    rgba[out++] = (byte)pixel;
                                    // -1 as a byte is 0xFF, fully opaque; for example pixel
                                    // 0x336699 becomes the bytes 0x33, 0x66, 0x99, 0xFF.
                                    rgba[out++] = -1;
                                } else {
                                    // Pixel value 0 advances past its four bytes without writing
                                    // them, so they keep alpha 0.
                                    out += 4;
                                }
                            }
                        }

                        return rgba;
                    } catch (Exception e) {
                        // A sprite that fails to load is logged and handed over as null rather
                        // than stopping init.
                        System.out.println("UNABLE LOAD: " + textureId + " - " + e);
                        return null;
                    }
                }
            }, 61, 128);
        } finally {
            TextureCache.setGamma(previousGamma);
        }
    }

    /**
     * Any Exception or LinkageError (such as a missing native library) is printed and RenderState
     * is reset, and the caller carries on with the frame.
     */
    private static void runSafely(Runnable action) {
        try {
            action.run();
        } catch (Exception | LinkageError e) {
            RenderState.reset(null);

            e.printStackTrace();
        }

    }

    /**
     * Like runSafely, but it returns the supplier's value, or fallback on failure; addTile passes
     * 0 so a failed upload does not move the offsets, and createImage passes null.
     */
    private static Object callSafely(Supplier supplier, Object fallback) {
        try {
            return supplier.get();
        } catch (Exception | LinkageError e) {
            RenderState.reset(null);

            e.printStackTrace();
            return fallback;
        }
    }

    @Override
    final void renderSprite(TileGeometry geometry, int x, int y, int z) {
        runSafely(() -> {
            // Draws the span addTile recorded for this geometry; visibleIndex is -1 when the
            // geometry has no texture.
            this.api.draw(this.timestamp, geometry.baseIndex, geometry.visibleIndex, geometry.count, x, y, z);
        });
    }
    @Override
    final void renderTile(LocObject loc, int x, int y) {
        runSafely(() -> {
            this.api.draw(this.timestamp, loc.baseIndex, loc.visibleIndex, loc.count, x, y);
        });
    }
    @Override
    final void renderTexturedQuad(TileGeometry geometry, int x1, int y1, int z1, int x2, int y2, int z2, int x3, int y3, int z3, int x4, int y4, int z4, int u1, int v1, int u2, int v2, int u3, int v3) {
    }
    @Override
    final void renderTriangle(TileGeometry geometry, int x1, int y1, int z1, int x2, int y2, int z2, int x3, int y3, int z3, int u1, int v1, int u2, int v2, int u3, int v3) {
    }

    @Override
    final void renderTileScaled(LocObject loc, int x1, int y1, int z1, int x2, int y2, int z2, int x3, int y3, int u, int v) {
    }

    @Override
    final void renderLine(Actor2 surface, int x, int y) {
        // Until the game frame exists (the title screen), clear() hands the frame to the default
        // renderer, and so do its lines.
        Client client = Client.instance;
        if (client == null || !client.started.get() || client.topLeftPanel == null) {
            Renderer.defaultRenderer.renderLine(surface, x, y);
        }
    }

    /**
     * Draws through the api only once the client is ready and has a surface. Otherwise it clears
     * sceneLoaded and delegates to the default renderer.
     */
    @Override
    final void clear() {
        Client client;
        if ((client = Client.instance) != null && client.started.get() && client.topLeftPanel != null) {
            // Only rescale when a canvas size has been set.
            if (CanvasScaler.canvasSize != null) {
                CanvasScaler.resizeCanvas(client.clientSize);
            }

            // At loginState 0 or below the scene is marked unloaded, so a new drawTiles must run
            // before frames draw the scene again.
            if (client.loginState <= 0) {
                this.sceneLoaded = false;
            }

            runSafely(() -> {
                Actor2 surface = client.topLeftPanel;
                // beginFrame is told to include the scene when logged in with a loaded scene, or
                // whenever loginState is 2.
                long frame = RenderState.beginFrame(client.loginState > 0 && this.sceneLoaded || client.loginState == 2);
                long skyColor = Skybox.getPackedSkyColor();
                int width = Client.clientWidth;
                int height = Client.clientHeight;
                int[] pixels;
                if (Client.screenMode != ScreenMode.FIXED) {
                    pixels = surface.pixels;
                } else {
                    Client current = Client.instance;
                    // The backgrounds are drawn into the buffer once, on creation; the panels
                    // below are redrawn over them every frame.
                    if (this.fixedPixels == null) {
                        this.fixedWidth = Client.clientWidth;
                        this.fixedHeight = Client.clientHeight;
                        this.fixedPixels = new int[this.fixedHeight * this.fixedWidth];
                        current.backgroundLeft.draw(0, 0, this.fixedPixels, this.fixedWidth, this.fixedHeight);
                        current.backgroundRight.draw(4, 0, this.fixedPixels, this.fixedWidth, this.fixedHeight);
                    }

                    // Each later panel is placed from the top-left panel's width and height plus
                    // 4, so all four panels follow its size.
                    current.topLeftPanel.draw(4, 4, this.fixedPixels, this.fixedWidth, this.fixedHeight);
                    current.topRightPanel.draw(0, current.topLeftPanel.width + 4, this.fixedPixels, this.fixedWidth, this.fixedHeight);
                    current.bottomPanel.draw(current.topLeftPanel.height + 4, 0, this.fixedPixels, this.fixedWidth, this.fixedHeight);
                    current.bottomRightPanel.draw(current.topRightPanel.height, current.topLeftPanel.width + 4, this.fixedPixels, this.fixedWidth, this.fixedHeight);
                    pixels = this.fixedPixels;
                }

                // In resizable mode the surface's own pixels are passed; in fixed mode the
                // assembled buffer is passed instead.
                this.api.draw(frame, skyColor, width, height, pixels, CanvasScaler.canvasSize, surface.width, surface.height, TextureCache.getGamma());
            });
        } else {
            this.sceneLoaded = false;
            Renderer.defaultRenderer.clear();
        }
    }

    @Override
    final void drawModel(int rotation, Model model, boolean culled, boolean pickable, boolean expanded, int x, int y, int z, long tag, int plane) {
        // Models with depthLevels of 1600 or more are neither picked nor drawn.
        if (model.depthLevels < 1600) {
            if (pickable) {
                for (int face = 0; face < model.faceCount; ++face) {
                    // Faces whose faceColorC is -2 are never picked.
                    if (model.faceColorC[face] != -2) {
                        int a = model.vertexA[face];
                        int b = model.vertexB[face];
                        int c = model.vertexC[face];
                        int screenA = ScratchBuffers.screenX[a];
                        int screenB = ScratchBuffers.screenX[b];
                        int screenC = ScratchBuffers.screenX[c];
                        // A vertex whose screenX is -5000 is not tested, so any face touching it
                        // is skipped.
                        if (screenA != -5000 && screenB != -5000 && screenC != -5000)
                            if (TriangleRasterizer.overlapsBounds(expanded, Model.mouseX, Model.mouseY, ScratchBuffers.screenY[a], ScratchBuffers.screenY[b], ScratchBuffers.screenY[c], screenA, screenB, screenC)) {
                                // The loop stops at the first face under the mouse, so one
                                // drawModel call adds its tag at most once.
                                Model.pickedIds[Model.pickedCount++] = tag;
                                break;
                            }
                    }
                }
            }

            runSafely(() -> {
                // drawStamp, not the current timestamp, is sent, tying the draw to the load that
                // uploaded this model.
                this.api.draw(model.drawStamp, model.baseOffset, model.visibleBase, x, y, z, rotation, model.radius, model.faceCount, model.vertexX, model.vertexY, model.vertexZ, model.vertexA, model.vertexB, model.vertexC, model.faceColorA, model.faceColorB, model.faceColorC, model.facePriority, model.faceTexture, model.faceAlpha, model.getAlphas(), model.modelFlags);
            });
        }
    }

    /**
     * Sets every offset reachable from the tile to -1, following the bridge tile too, so the next
     * addTile uploads each entry again; addModel skips any model whose baseOffset is 0 or more.
     */
    final void detachTile(SceneTile tile) {
        if (tile != null) {
            SceneTile bridge;
            if ((bridge = tile.bridge) != null) {
                this.detachTile(bridge);
            }

            TileGeometry geometry;
            if ((geometry = tile.geometry) != null) {
                geometry.baseIndex = -1;
            }

            LocObject loc;
            if ((loc = tile.loc) != null) {
                loc.baseIndex = -1;
            }

            ChainedRecord walls;
            if ((walls = tile.walls) != null) {
                if (walls.primary instanceof Model) {
                    ((Model)walls.primary).baseOffset = -1;
                }

                if (walls.secondary instanceof Model) {
                    ((Model)walls.secondary).baseOffset = -1;
                }
            }

            WallDecoration wallDecoration;
            if ((wallDecoration = tile.wallDecoration) != null) {
                if (wallDecoration.model instanceof Model) {
                    ((Model)wallDecoration.model).baseOffset = -1;
                }
            }

            ChainedEntry groundDecoration;
            if ((groundDecoration = tile.groundDecoration) != null) {
                if (groundDecoration.renderable instanceof Model) {
                    ((Model)groundDecoration.renderable).baseOffset = -1;
                }
            }

            for (Projectile object : tile.objects) {
                if (object != null && object.target instanceof Model) {
                    ((Model)object.target).baseOffset = -1;
                }
            }

        }
    }

    /**
     * Uploads the tile's contents in a fixed order: bridge, ground geometry, loc, walls, wall
     * decoration, ground decoration, then objects. Each entry's start offset is recorded before
     * its count is added.
     */
    final void addTile(SceneTile tile) {
        if (tile != null) {
            SceneTile bridge;
            if ((bridge = tile.bridge) != null) {
                this.addTile(bridge);
            }

            TileGeometry geometry;
            if ((geometry = tile.geometry) != null) {
                // For example, a textured ground tile of count 2 followed by an untextured loc of
                // count 4 gets baseIndex 0 and visibleIndex 0; the loc then gets baseIndex 2 and
                // visibleIndex -1, leaving totalOffset 6 and visibleOffset 2.
                geometry.baseIndex = this.totalOffset;
                if (geometry.textureId != -1) {
                    geometry.visibleIndex = this.visibleOffset;
                } else {
                    geometry.visibleIndex = -1;
                }

                int plane = tile.plane;
                int tileX = tile.tileX;
                int tileZ = tile.tileZ;
                // The four corner heights read tileX + 1 and tileZ + 1, so tileHeights needs
                // entries one past the tile in both directions.
                int heightSw = SceneGrid.tileHeights[plane][tileX][tileZ];
                int heightSe = SceneGrid.tileHeights[plane][tileX + 1][tileZ];
                int heightNe = SceneGrid.tileHeights[plane][tileX + 1][tileZ + 1];
                int heightNw = SceneGrid.tileHeights[plane][tileX][tileZ + 1];
                int count = (Integer)callSafely(() -> {
                    return this.api.add(heightSw, heightSe, heightNe, heightNw, tileX, tileZ, geometry.colorC, geometry.colorD, geometry.colorB, geometry.colorA, geometry.textureId);
                }, 0);
                // The count is kept so that renderSprite can send the span's length with its
                // start.
                geometry.count = count;
                this.totalOffset += count;
                if (geometry.textureId != -1) {
                    this.visibleOffset += count;
                }
            }

            LocObject loc;
            if ((loc = tile.loc) != null) {
                loc.baseIndex = this.totalOffset;
                if (loc.textures != null) {
                    loc.visibleIndex = this.visibleOffset;
                } else {
                    loc.visibleIndex = -1;
                }

                int tileX = tile.tileX;
                int tileZ = tile.tileZ;
                int count = (Integer)callSafely(() -> {
                    return this.api.add(loc.vertexX, loc.vertexY, loc.vertexZ, loc.triangleA, loc.triangleB, loc.triangleC, loc.colorsA, loc.colorsB, loc.colorsC, tileX, tileZ, loc.textures);
                }, 0);
                loc.count = count;
                this.totalOffset += count;
                if (loc.textures != null) {
                    this.visibleOffset += count;
                }
            }

            ChainedRecord walls;
            if ((walls = tile.walls) != null) {
                if (walls.primary instanceof Model) {
                    this.addModel((Model)walls.primary);
                }

                if (walls.secondary instanceof Model) {
                    this.addModel((Model)walls.secondary);
                }
            }

            WallDecoration wallDecoration;
            if ((wallDecoration = tile.wallDecoration) != null) {
                if (wallDecoration.model instanceof Model) {
                    this.addModel((Model)wallDecoration.model);
                }
            }

            ChainedEntry groundDecoration;
            if ((groundDecoration = tile.groundDecoration) != null) {
                if (groundDecoration.renderable instanceof Model) {
                    this.addModel((Model)groundDecoration.renderable);
                }
            }

            for (Projectile object : tile.objects) {
                if (object != null && object.target instanceof Model) {
                    this.addModel((Model)object.target);
                }
            }

        }
    }

    /**
     * A model whose baseOffset is already set (0 or more) is not uploaded again, so a model reached
     * from several tiles keeps its first offset. drawStamp records the timestamp of the load that
     * uploaded it.
     */
    private void addModel(Model model) {
        // The count is not stored on the model; drawModel sends faceCount and the model's arrays
        // again instead.
        if (model.baseOffset < 0) {
            model.baseOffset = this.totalOffset;
            if (model.faceTexture != null) {
                model.visibleBase = this.visibleOffset;
            } else {
                model.visibleBase = -1;
            }

            model.drawStamp = this.timestamp;
            int count = (Integer)callSafely(() -> {
                return this.api.add(model.faceCount, model.vertexX, model.vertexY, model.vertexZ, model.vertexA, model.vertexB, model.vertexC, model.faceColorA, model.faceColorB, model.faceColorC, model.facePriority, model.faceAlpha, model.faceTexture, model.getAlphas(), model.modelFlags);
            }, 0);
            this.totalOffset += count;
            if (model.faceTexture != null) {
                this.visibleOffset += count;
            }
        }

    }

    @Override
    final void endFrame() {
        // The scene hook is cleared before shutdown, and any shutdown failure is only printed.
        RenderHook.instance = null;

        try {
            this.api.shutdown();
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
        }

    }

    @Override
    final void drawPixel(int index, int color, int alpha) {
        // Alpha 0 leaves the pixel as it is; 255 or more writes the colour fully opaque; over a
        // pixel with alpha 0 the colour is written with the given alpha.
        if (alpha != 0) {
            int pixel = Canvas2.pixels[index];
            if (alpha > 254) {
                Canvas2.pixels[index] = color & 16777215 | 0xff000000;
            } else if ((pixel & -16777216) == 0) {
                Canvas2.pixels[index] = color & 16777215 | alpha << 24;
            } else {
                // Blend over an existing translucent pixel, weighting each colour by its alpha
                int destAlpha = (pixel >>> 24) * (255 - alpha) >>> 8;
                int outAlpha = alpha + destAlpha;
                // Example: alpha 128 over alpha 255 gives destAlpha 255 * 127 >>> 8 = 126 and
                // outAlpha 254, so srcWeight 32768 / 254 = 129 and destWeight 32256 / 254 = 126.
                int srcWeight = (alpha << 8) / outAlpha;
                int destWeight = (destAlpha << 8) / outAlpha;
                // Red and blue are masked together with 0xFF00FF and green alone with 0xFF00; each
                // weighted sum is masked back to its channels before the shift by 8, so no channel
                // carries into its neighbour.
                Canvas2.pixels[index] = ((color & 16711935) * srcWeight + (pixel & 16711935) * destWeight & -16711936 | (color & '\uff00') * srcWeight + (pixel & '\uff00') * destWeight & 16711680) >>> 8 | outAlpha << 24;
            }

        }
    }

    @Override
    final void fillRect(int x, int y, int width, int height) {
        // The api call and the default renderer's fill both run, and the api call goes first.
        runSafely(() -> {
            this.api.animate(x, width, 1, height);
        });
        Renderer.defaultRenderer.fillRect(x, y, width, height);
    }

    @Override
    final int getPixelCount() {
        return -16777216;
    }

    @Override
    final BufferedImage createImage() {
        // Returns null if the api snapshot fails.
        return (BufferedImage)callSafely(() -> {
            return this.api.snapshot();
        }, null);
    }
}
