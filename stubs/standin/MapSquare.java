/*
 * Stand-in: part of the stand-in cache generator (the game's own data is not here). Writes one
 * 64 x 64 map square in the formats render.MapRegion reads (its comment gives the layout): the
 * terrain file and the object file.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * A square's floors and objects, set tile by tile on plane 0. Planes 1 to 3 stay empty.
 */
final class MapSquare {
    private final int[][] underlays = new int[64][64];
    private final int[][] overlays = new int[64][64];
    private final int[][] shapes = new int[64][64];
    // Object id -> positions (level << 12 | y << 6 | x) -> type << 2 | rotation; the decoder
    // wants ids and positions in rising order.
    private final Map<Integer, Map<Integer, Integer>> objects = new TreeMap<>();

    MapSquare(int underlay) {
        for (int[] column : underlays) {
            Arrays.fill(column, underlay + 1);
        }
    }

    MapSquare overlay(int x, int y, int floor, int shape, int rotation) {
        overlays[x][y] = floor + 1;
        shapes[x][y] = shape << 2 | rotation;
        return this;
    }

    MapSquare object(int id, int x, int y, int type, int rotation) {
        objects.computeIfAbsent(id, k -> new TreeMap<>()).put(y << 6 | x, type << 2 | rotation);
        return this;
    }

    /** Per tile u8 flags (2 underlay, 4 overlay), then the floors; flat, so no heights. */
    byte[] terrain() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int plane = 0; plane < 4; plane++) {
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    if (plane > 0) {
                        out.write(0);
                        continue;
                    }
                    int flags = (underlays[x][y] != 0 ? 2 : 0) | (overlays[x][y] != 0 ? 4 : 0);
                    out.write(flags);
                    if (underlays[x][y] != 0) {
                        out.write(underlays[x][y] - 1);
                    }
                    if (overlays[x][y] != 0) {
                        out.write(overlays[x][y] - 1);
                        out.write(shapes[x][y]);
                    }
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * Id deltas from -1 and position deltas from 0, each stored plus one (so 0 ends a list), as
     * smart values: one byte below 128, else two bytes with the top bit set.
     */
    byte[] objects() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int lastId = -1;
        for (Map.Entry<Integer, Map<Integer, Integer>> entry : objects.entrySet()) {
            smart(out, entry.getKey() - lastId);
            lastId = entry.getKey();
            int lastPosition = 0;
            for (Map.Entry<Integer, Integer> copy : entry.getValue().entrySet()) {
                smart(out, copy.getKey() - lastPosition + 1);
                lastPosition = copy.getKey();
                out.write(copy.getValue());
            }
            smart(out, 0);
        }
        smart(out, 0);
        return out.toByteArray();
    }

    private static void smart(ByteArrayOutputStream out, int value) {
        if (value < 128) {
            out.write(value);
        } else {
            out.write(value + 32768 >> 8);
            out.write(value);
        }
    }
}
