package render;

import java.util.Arrays;

/**
 * The map region the server has placed the player in: its south-west tile and its plane. The
 * scene holds the 104 x 104 tiles from that corner on all four planes; load reads them from the
 * cache and builds the ground and the objects.
 *
 * The map is cut into squares of 64 x 64 tiles. Square (sx, sy) starts at the absolute tile
 * (sx * 64, sy * 64), and its two files have the id sx << 8 | sy. Both are raw bytes:
 * <pre>
 * store 4, terrain: for plane 0..3, for x 0..63, for y 0..63, one tile:
 *   u8 flags
 *   flags & 1: u8 height     the tile's south-west corner lies height * 8 above the plane's base;
 *                            plane 0's base is 0, plane n's lies 240 above the ground of plane n - 1
 *   flags & 2: u8 underlay   floor id (FloorOverlay); underlay colours blend over 5 x 5 tiles
 *   flags & 4: u8 overlay, u8 shape << 2 | rotation
 *                            floor id laid over the underlay: shape 0 covers the tile, shape 1 the
 *                            triangle of its south-west, north-west and south-east corners, turned
 *                            clockwise by rotation quarter turns; the underlay fills the rest
 *   flags & 8: u8 settings   kept in SceneGrid.tileSettings
 * store 5, objects: PixelRunDecoder's format: object id deltas, and for each id the position
 *   deltas of its copies (position = level << 12 | y << 6 | x, within the square), each followed
 *   by u8 type << 2 | rotation.
 * </pre>
 * Object types: 0..3 walls, 4..8 wall decorations, 9..21 objects standing on their tiles (11 is
 * type 10 turned an eighth), 22 ground decorations.
 */
public final class MapRegion {
    static final int TERRAIN_STORE = 4;
    static final int OBJECT_STORE = 5;
    // Light from above, west and south, as objects are lit; 96 + its share lights the ground.
    private static final int LIGHT_X = -50;
    private static final int LIGHT_Y = -10;
    private static final int LIGHT_Z = -50;
    private static final int AMBIENT = 96;
    private static final int CONTRAST = 768;

    public int baseX;
    public int baseY;
    public int plane;

    // The floors of the tiles being built: floor id + 1, 0 for none.
    private static final int[][][] underlays = new int[4][104][104];
    private static final int[][][] overlays = new int[4][104][104];
    private static final int[][][] shapes = new int[4][104][104];

    /**
     * Reads the 104 x 104 tiles from (baseX, baseY) into SceneGrid and the scenes, replacing what
     * was there, and hands the tiles to the GPU renderer. Squares missing from the cache stay
     * empty.
     */
    static void load(int baseX, int baseY) {
        for (int plane = 0; plane < 4; plane++) {
            Scene scene = SceneGrid.scenes[plane];
            for (int x = 0; x < 104; x++) {
                Arrays.fill(scene.tiles[x], null);
                Arrays.fill(scene.decorationUids[x], 0L);
                Arrays.fill(SceneGrid.tileSettings[plane][x], (byte) 0);
                Arrays.fill(underlays[plane][x], 0);
                Arrays.fill(overlays[plane][x], 0);
            }
            for (int x = 0; x < 105; x++) {
                Arrays.fill(SceneGrid.tileHeights[plane][x], plane == 0 ? 0 : -240 * plane);
            }
        }
        // The scene's far corners (x or y 104) belong to the next square, so 105 tiles are read.
        for (int sx = baseX >> 6; sx <= baseX + 104 >> 6; sx++) {
            for (int sy = baseY >> 6; sy <= baseY + 104 >> 6; sy++) {
                byte[] terrain = readFile(TERRAIN_STORE, sx << 8 | sy);
                if (terrain != null) {
                    readTerrain(new Buffer(terrain), (sx << 6) - baseX, (sy << 6) - baseY);
                }
            }
        }
        for (int plane = 0; plane < 4; plane++) {
            buildGround(plane);
        }
        for (int sx = baseX >> 6; sx <= baseX + 103 >> 6; sx++) {
            for (int sy = baseY >> 6; sy <= baseY + 103 >> 6; sy++) {
                byte[] objects = readFile(OBJECT_STORE, sx << 8 | sy);
                if (objects != null) {
                    readObjects(objects, (sx << 6) - baseX, (sy << 6) - baseY);
                }
            }
        }
        RenderHook.renderTiles(Scene.tiles());
    }

    private static byte[] readFile(int store, int id) {
        ChunkStore[] stores = Client.stores;
        return stores == null || store >= stores.length || stores[store] == null ? null : stores[store].readBlock(id);
    }

    /**
     * One terrain file, whose square starts offsetX, offsetY tiles from the scene's corner.
     */
    static void readTerrain(Buffer buffer, int offsetX, int offsetY) {
        for (int plane = 0; plane < 4; plane++) {
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    int flags = buffer.readUnsignedByte();
                    int height = (flags & 1) != 0 ? buffer.readUnsignedByte() : 0;
                    int underlay = (flags & 2) != 0 ? buffer.readUnsignedByte() + 1 : 0;
                    int overlay = (flags & 4) != 0 ? buffer.readUnsignedByte() + 1 : 0;
                    int shape = (flags & 4) != 0 ? buffer.readUnsignedByte() : 0;
                    int settings = (flags & 8) != 0 ? buffer.readUnsignedByte() : 0;
                    int localX = x + offsetX;
                    int localY = y + offsetY;
                    if (localX < 0 || localY < 0 || localX > 104 || localY > 104) {
                        continue;
                    }
                    // y grows downward, so the ground's height above the base is subtracted.
                    int base = plane == 0 ? 0 : SceneGrid.tileHeights[plane - 1][localX][localY] - 240;
                    SceneGrid.tileHeights[plane][localX][localY] = base - height * 8;
                    if (localX < 104 && localY < 104) {
                        underlays[plane][localX][localY] = underlay;
                        overlays[plane][localX][localY] = overlay;
                        shapes[plane][localX][localY] = shape;
                        SceneGrid.tileSettings[plane][localX][localY] = (byte) settings;
                    }
                }
            }
        }
    }

    /**
     * One object file, whose square starts offsetX, offsetY tiles from the scene's corner.
     */
    static void readObjects(byte[] data, int offsetX, int offsetY) {
        new PixelRunDecoder(data).decode((id, type, rotation, y, x, level) -> {
            int localX = x + offsetX;
            int localY = y + offsetY;
            if (localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
                addObject(id, type, rotation, localX, localY, level);
            }
        });
    }

    /**
     * Puts object id of the given type and rotation on tile (x, y) of plane: its model from the
     * definition, at the mean height of the corners of the tiles it covers.
     */
    static void addObject(int id, int type, int rotation, int x, int y, int plane) {
        ObjectDefinition def = ObjectDefinition.getDefinition(id);
        // Opcodes 14 and 15 (1 by default) give the tiles it covers across and along; a quarter
        // turn swaps them.
        int sizeX = (rotation & 1) == 0 ? def.sizeX : def.sizeY;
        int sizeY = (rotation & 1) == 0 ? def.sizeY : def.sizeX;
        int[][] heights = SceneGrid.tileHeights[plane];
        int farX = Math.min(x + sizeX, 104);
        int farY = Math.min(y + sizeY, 104);
        int sw = heights[x][y];
        int se = heights[farX][y];
        int ne = heights[farX][farY];
        int nw = heights[x][farY];
        int height = sw + se + ne + nw >> 2;
        long uid = Scene.uid(Scene.PICK_OBJECT, id, x, y);
        SceneTile tile = Scene.tile(plane, x, y);
        if (type == 22) {
            ChainedEntry decoration = new ChainedEntry();
            decoration.renderable = objectModel(def, id, 22, rotation, sw, se, ne, nw);
            decoration.tileX = x;
            decoration.tileY = y;
            decoration.height = height;
            decoration.level = plane;
            decoration.orientation = rotation;
            decoration.hash = uid;
            if (decoration.renderable != null) {
                tile.groundDecoration = decoration;
            }
        } else if (type <= 3) {
            ChainedRecord wall = new ChainedRecord();
            if (type == 2) {
                // A corner of two walls: the second turned a quarter further, the first mirrored.
                wall.primary = objectModel(def, id, 2, 4 + rotation, sw, se, ne, nw);
                wall.secondary = objectModel(def, id, 2, rotation + 1 & 3, sw, se, ne, nw);
            } else {
                wall.primary = objectModel(def, id, type, rotation, sw, se, ne, nw);
            }
            wall.tileX = x;
            wall.tileY = y;
            wall.height = height;
            wall.level = plane;
            wall.orientation = rotation;
            wall.hash = uid;
            if (wall.primary != null || wall.secondary != null) {
                tile.walls = wall;
            }
        } else if (type <= 8) {
            WallDecoration decoration = new WallDecoration();
            decoration.model = objectModel(def, id, type, rotation, sw, se, ne, nw);
            if (decoration.model != null) {
                tile.wallDecoration = decoration;
                SceneGrid.scenes[plane].decorationUids[x][y] = uid;
            }
        } else {
            // The tiles' object slots hold Projectiles: the tiles covered (startX..targetX,
            // startY..targetY), the renderable (target), its height (startHeight), a turn added
            // when drawn (angle) and the pick id (expireTime).
            Projectile object = new Projectile();
            object.target = objectModel(def, id, type == 11 ? 10 : type, rotation, sw, se, ne, nw);
            if (object.target == null) {
                return;
            }
            object.startX = x;
            object.startY = y;
            object.targetX = farX - 1;
            object.targetY = farY - 1;
            object.startHeight = height;
            object.angle = type == 11 ? 256 : 0;
            object.expireTime = uid;
            // The object stands on every tile it covers, in the first free slot of each.
            for (int tileX = x; tileX < farX; tileX++) {
                for (int tileY = y; tileY < farY; tileY++) {
                    Projectile[] slots = Scene.tile(plane, tileX, tileY).objects;
                    for (int slot = 0; slot < slots.length; slot++) {
                        if (slots[slot] == null) {
                            slots[slot] = object;
                            break;
                        }
                    }
                }
            }
        }
    }

    // Animated and morphing objects build their model each frame; the others once, here.
    private static Entity2D objectModel(ObjectDefinition def, int id, int type, int rotation, int sw, int se, int ne, int nw) {
        if (def.animId != -1 || def.morphIds != null) {
            int sequence = ActorRegistry.forId(def.animId) == null ? -1 : def.animId;
            return new SequenceEntity(id, rotation, type, se, ne, sw, nw, sequence, true);
        }
        return def.getModel(type, rotation, sw, se, ne, nw, null);
    }

    /**
     * The ground of one plane: each tile's corners lit from the slope of the heights around them,
     * underlays blended with their neighbours, overlays in their own colour.
     */
    private static void buildGround(int plane) {
        int[][] heights = SceneGrid.tileHeights[plane];
        int[][] light = new int[105][105];
        int divisor = CONTRAST * (int) Math.sqrt(LIGHT_X * LIGHT_X + LIGHT_Y * LIGHT_Y + LIGHT_Z * LIGHT_Z) >> 8;
        for (int x = 0; x < 105; x++) {
            for (int y = 0; y < 105; y++) {
                // The up normal is (dh/dx, -1, dh/dz) with heights growing downward.
                int dx = heights[Math.min(x + 1, 104)][y] - heights[Math.max(x - 1, 0)][y];
                int dz = heights[x][Math.min(y + 1, 104)] - heights[x][Math.max(y - 1, 0)];
                int length = (int) Math.sqrt(dx * dx + 65536 + dz * dz);
                int normalX = dx * 256 / length;
                int normalY = -65536 / length;
                int normalZ = dz * 256 / length;
                light[x][y] = AMBIENT + (LIGHT_X * normalX + LIGHT_Y * normalY + LIGHT_Z * normalZ) / divisor;
            }
        }
        int[][] blended = blendUnderlays(plane);
        for (int x = 0; x < 104; x++) {
            for (int y = 0; y < 104; y++) {
                int underlay = underlays[plane][x][y];
                int overlay = overlays[plane][x][y];
                if (underlay == 0 && overlay == 0) {
                    continue;
                }
                // Corner colours: SW (x, y), SE (x + 1, y), NE (x + 1, y + 1), NW (x, y + 1).
                int[] under = new int[4];
                int[] over = new int[4];
                int[][] corners = {{x, y}, {x + 1, y}, {x + 1, y + 1}, {x, y + 1}};
                for (int c = 0; c < 4; c++) {
                    int cx = corners[c][0];
                    int cy = corners[c][1];
                    int level = light[cx][cy];
                    int colour = blended[Math.min(cx, 103)][Math.min(cy, 103)];
                    // A corner whose blend found no underlay takes the tile's own.
                    under[c] = underlay == 0 ? 12345678 : shade(colour == -1 ? floorColour(underlay - 1) : colour, level);
                    over[c] = overlay == 0 ? 12345678 : shade(floorColour(overlay - 1), level);
                }
                SceneTile tile = Scene.tile(plane, x, y);
                int shape = shapes[plane][x][y] >> 2;
                if (overlay == 0 || shape == 0) {
                    int[] colours = overlay == 0 ? under : over;
                    TileGeometry geometry = new TileGeometry();
                    // A is the north-east corner, B north-west, C south-west, D south-east: the
                    // halves A B D and C D B meet on the diagonal from B to D.
                    geometry.colorA = colours[2];
                    geometry.colorB = colours[3];
                    geometry.colorC = colours[0];
                    geometry.colorD = colours[1];
                    geometry.textureId = -1;
                    geometry.flat = heights[x][y] == heights[x + 1][y] && heights[x][y] == heights[x + 1][y + 1] && heights[x][y] == heights[x][y + 1];
                    tile.geometry = geometry;
                } else {
                    tile.loc = halfTile(plane, x, y, shapes[plane][x][y] & 3, under, over);
                }
            }
        }
    }

    // A tile split on a diagonal: the overlay on one triangle, the underlay on the other.
    private static LocObject halfTile(int plane, int x, int y, int rotation, int[] under, int[] over) {
        int[][] heights = SceneGrid.tileHeights[plane];
        // Corners clockwise seen from above: SW, NW, NE, SE, and their index among SW SE NE NW.
        int[][] corners = {{x, y}, {x, y + 1}, {x + 1, y + 1}, {x + 1, y}};
        int[] colourIndex = {0, 3, 2, 1};
        LocObject loc = new LocObject();
        loc.vertexX = new int[4];
        loc.vertexY = new int[4];
        loc.vertexZ = new int[4];
        for (int c = 0; c < 4; c++) {
            loc.vertexX[c] = corners[c][0] << 7;
            loc.vertexY[c] = heights[corners[c][0]][corners[c][1]];
            loc.vertexZ[c] = corners[c][1] << 7;
        }
        // The overlay triangle is the rotated SW NW SE, the underlay the rest of the square.
        loc.triangleA = new int[] {rotation, rotation + 1 & 3};
        loc.triangleB = new int[] {rotation + 1 & 3, rotation + 2 & 3};
        loc.triangleC = new int[] {rotation + 3 & 3, rotation + 3 & 3};
        loc.colorsA = new int[2];
        loc.colorsB = new int[2];
        loc.colorsC = new int[2];
        for (int face = 0; face < 2; face++) {
            int[] colours = face == 0 ? over : under;
            loc.colorsA[face] = colours[colourIndex[loc.triangleA[face]]];
            loc.colorsB[face] = colours[colourIndex[loc.triangleB[face]]];
            loc.colorsC[face] = colours[colourIndex[loc.triangleC[face]]];
        }
        return loc;
    }

    /**
     * Each tile's underlay colour averaged over the underlays within two tiles of it (hue weighted
     * by chroma, as FloorOverlay keeps it); -1 where there is none.
     */
    private static int[][] blendUnderlays(int plane) {
        int[][] blended = new int[104][104];
        for (int x = 0; x < 104; x++) {
            for (int y = 0; y < 104; y++) {
                int hue = 0;
                int saturation = 0;
                int lightness = 0;
                int chroma = 0;
                int count = 0;
                for (int nx = Math.max(0, x - 2); nx <= Math.min(103, x + 2); nx++) {
                    for (int ny = Math.max(0, y - 2); ny <= Math.min(103, y + 2); ny++) {
                        int underlay = underlays[plane][nx][ny];
                        if (underlay != 0) {
                            FloorOverlay floor = FloorOverlay.floorOverlays[underlay - 1];
                            hue += floor.hue;
                            saturation += floor.saturation;
                            lightness += floor.lightness;
                            chroma += floor.chroma;
                            count++;
                        }
                    }
                }
                blended[x][y] = count == 0 ? -1 : hsl(hue * 256 / chroma, saturation / count, lightness / count);
            }
        }
        return blended;
    }

    private static int floorColour(int id) {
        FloorOverlay floor = FloorOverlay.floorOverlays[id];
        return hsl(floor.hue * 256 / floor.chroma, floor.saturation, floor.lightness);
    }

    // Hue, saturation and lightness of 0..255 packed as 6, 3 and 7 bits.
    private static int hsl(int hue, int saturation, int lightness) {
        return (hue & 255) >> 2 << 10 | Math.min(255, saturation) >> 5 << 7 | Math.min(255, lightness) >> 1;
    }

    // The colour's lightness scaled by level / 128, as models are lit.
    private static int shade(int colour, int level) {
        int lightness = (colour & 127) * level >> 7;
        return (colour & 0xff80) + Math.max(2, Math.min(126, lightness));
    }
}
