/*
 * Stand-in: part of the stand-in cache generator (the game's own data is not here). Builds model
 * files in the format render.Model reads (its comment gives the layout) from boxes and pyramids.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import render.Buffer;

/**
 * A model built from convex parts, each with one colour. Faces are wound so that
 * (b - a) x (c - a) points away from their part's centre, which is what the rasteriser takes for
 * the front. y grows downward: a part above the ground has negative y.
 */
final class ModelFile {
    private final List<int[]> vertices = new ArrayList<>();
    private final List<int[]> faces = new ArrayList<>();
    // The skeleton label given to the vertices of the parts added from now on.
    private int label;

    /** Labels the vertices of the parts added after this call, for animation frames to move. */
    ModelFile label(int label) {
        this.label = label;
        return this;
    }

    /** A box from (x0, y0, z0) to (x1, y1, z1), 12 faces. */
    ModelFile box(int x0, int y0, int z0, int x1, int y1, int z1, int colour) {
        int base = vertices.size();
        for (int corner = 0; corner < 8; corner++) {
            vertices.add(new int[] {(corner & 1) == 0 ? x0 : x1, (corner & 2) == 0 ? y0 : y1, (corner & 4) == 0 ? z0 : z1, label});
        }
        int[][] sides = {{0, 1, 3, 2}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 3, 7, 5}};
        for (int[] side : sides) {
            face(base, base + side[0], base + side[1], base + side[2], colour);
            face(base, base + side[0], base + side[2], base + side[3], colour);
        }
        return this;
    }

    /** A four-sided pyramid: its square base at height y0, half width half, its apex at y1. */
    ModelFile pyramid(int half, int y0, int y1, int colour) {
        int base = vertices.size();
        vertices.add(new int[] {-half, y0, -half, label});
        vertices.add(new int[] {half, y0, -half, label});
        vertices.add(new int[] {half, y0, half, label});
        vertices.add(new int[] {-half, y0, half, label});
        vertices.add(new int[] {0, y1, 0, label});
        for (int side = 0; side < 4; side++) {
            face(base, base + side, base + (side + 1) % 4, base + 4, colour);
        }
        face(base, base, base + 1, base + 2, colour);
        face(base, base, base + 2, base + 3, colour);
        return this;
    }

    // One face of the part whose vertices start at base, turned to face out of the part.
    private void face(int base, int a, int b, int c, int colour) {
        double[] centre = new double[3];
        for (int v = base; v < vertices.size(); v++) {
            for (int axis = 0; axis < 3; axis++) {
                centre[axis] += vertices.get(v)[axis] / (double) (vertices.size() - base);
            }
        }
        int[] pa = vertices.get(a);
        int[] pb = vertices.get(b);
        int[] pc = vertices.get(c);
        long[] ab = {pb[0] - pa[0], pb[1] - pa[1], pb[2] - pa[2]};
        long[] ac = {pc[0] - pa[0], pc[1] - pa[1], pc[2] - pa[2]};
        long[] normal = {ab[1] * ac[2] - ab[2] * ac[1], ab[2] * ac[0] - ab[0] * ac[2], ab[0] * ac[1] - ab[1] * ac[0]};
        double outward = 0;
        for (int axis = 0; axis < 3; axis++) {
            outward += normal[axis] * ((pa[axis] + pb[axis] + pc[axis]) / 3.0 - centre[axis]);
        }
        faces.add(outward >= 0 ? new int[] {a, b, c, colour} : new int[] {a, c, b, colour});
    }

    /**
     * u16 vertex count, u16 face count, u8 0 mapping triangles, u8 flags (16 when a part is
     * labelled), then the lists.
     */
    byte[] bytes() {
        boolean labelled = vertices.stream().anyMatch(vertex -> vertex[3] != 0);
        Buffer buffer = new Buffer(new byte[6 + vertices.size() * (labelled ? 7 : 6) + faces.size() * 8]);
        buffer.writeShort(vertices.size());
        buffer.writeShort(faces.size());
        buffer.writeByte(0);
        buffer.writeByte(labelled ? 16 : 0);
        for (int[] vertex : vertices) {
            for (int axis = 0; axis < 3; axis++) {
                buffer.writeShort(vertex[axis]);
            }
        }
        for (int[] face : faces) {
            for (int v = 0; v < 3; v++) {
                buffer.writeShort(face[v]);
            }
        }
        for (int[] face : faces) {
            buffer.writeShort(face[3]);
        }
        if (labelled) {
            for (int[] vertex : vertices) {
                buffer.writeByte(vertex[3]);
            }
        }
        return buffer.payload;
    }
}
