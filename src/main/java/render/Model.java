package render;

import java.util.Arrays;
import java.util.function.Supplier;

/**
 * A 3D model: vertices, triangular faces with colours, draw priorities, alpha and textures, and
 * the skeleton labels that animation frames move. Models are decoded from the cache by load, then
 * merged, copied, posed and lit by the definitions that use them.
 */
public class Model extends Entity2D {

    /**
     * The one model that animated NPC and player models are built in (see copy). Each call that
     * animates overwrites it, so a caller must finish with it before the next one.
     */
    public static final Model scratch = new Model();

    // Mouse picking: while pickingEnabled, projectModel tests each model with a pick id against
    // the ray through (mouseX, mouseY) of the view and adds the ids of those under it to
    // pickedIds; the frame's caller empties the list by setting pickedCount to 0.
    public static boolean pickingEnabled;
    public static int mouseX;
    public static int mouseY;
    public static final long[] pickedIds = new long[1000];
    public static int pickedCount;
    // Per face of the model being drawn: culled marks a face that crosses the near plane and is
    // clipped there, offscreen one that reaches past the view's columns.
    static final boolean[] culled = new boolean[8000];
    static final boolean[] offscreen = new boolean[8000];

    public int vertexCount;
    // y grows downward, so the parts of a model above its base have negative y.
    public int[] vertexX;
    public int[] vertexY;
    public int[] vertexZ;
    public int faceCount;
    // Vertex indices of each face, counter-clockwise as seen from the front.
    public int[] vertexA;
    public int[] vertexB;
    public int[] vertexC;
    // Unlit colour of each face (16-bit HSL: 6 bits hue, 3 saturation, 7 lightness). recolor
    // changes these, light turns them into faceColorA/B/C.
    public int[] faceColors;
    // Lit colour at each corner. faceColorC is -1 for a flat face (faceColorA colours all of it)
    // and -2 for a hidden one. Textured faces hold light levels instead of colours.
    public int[] faceColorA;
    public int[] faceColorB;
    public int[] faceColorC;
    // Shading of each face: 0 smooth, 1 flat, 2 hidden; null means all smooth.
    public byte[] faceTypes;
    // Draw priority 0..11 of each face; null draws in depth order only.
    public byte[] facePriority;
    // 0 is opaque; null means every face is.
    public byte[] faceAlpha;
    // Texture id of each face, -1 for none; null when no face is textured.
    public short[] faceTexture;
    // Mapping triangle (texA/B/C) of each textured face, -1 to map with the face's own corners.
    public byte[] faceTexIndex;
    public int texturedCount;
    public int[] texA;
    public int[] texB;
    public int[] texC;
    // Skeleton label of each vertex and face, and the lists that prepareSkeleton builds from them.
    public int[] vertexLabels;
    public int[] faceLabels;
    public int[][] vertexGroups;
    public int[][] faceGroups;
    // Bounds, set by calculateBounds: height above the base, radius around the y axis, and the
    // depth range the rasteriser sorts faces into.
    public int height;
    public int radius;
    public int depthBias;
    public int depthLevels;
    // Height at which items lying on this object are drawn.
    public int itemHeight;
    public boolean itemModel;
    public boolean lit;
    public int alpha;
    // The pick box, set by calculateBounds: its centre and half extents around the model origin.
    public int boundsCenterX;
    public int boundsCenterY;
    public int boundsCenterZ;
    public int boundsHalfX;
    public int boundsHalfY;
    public int boundsHalfZ;
    // The number of textured faces: their texture mapping needs the view-space coordinates, so
    // projectModel keeps them when this is above 0.
    public int keepViewCoords;
    // Picked from its pick box alone instead of face by face.
    public boolean recordPicks;
    // Blends the smooth faces' colours toward a target: hue << 24 | saturation << 16 |
    // lightness << 8 | amount (of 128), 255 leaving a part as it is; 0 for none.
    public int tint;
    // GPU upload state: the scene load that uploaded the model, where its faces went (-1 until
    // uploaded), where its textured faces went, and flags for the plugin.
    public int drawStamp;
    public int baseOffset = -1;
    public int visibleBase;
    public int modelFlags;

    // The pivot that the last origin transform of a frame set.
    private int originX;
    private int originY;
    private int originZ;
    // Reusable buffers of the scratch model, kept apart because copy may share the source arrays.
    private int[] ownX;
    private int[] ownY;
    private int[] ownZ;
    private byte[] ownAlpha;

    private Model() {
    }

    /**
     * Model file (raw bytes, file id = model id, in store type.code + 1):
     * <pre>
     * u16 vertexCount, u16 faceCount, u8 texturedCount (mapping triangles), u8 flags
     * vertexCount x (s16 x, s16 y, s16 z)
     * faceCount x (u16 a, u16 b, u16 c)         vertex indices, counter-clockwise seen from the front
     * faceCount x u16 colour                    HSL: hue << 10 | saturation << 7 | lightness
     * texturedCount x (u16 a, u16 b, u16 c)     vertex indices of the mapping triangles
     * flags & 1:  faceCount x u8 type           0 smooth, 1 flat, 2 hidden
     * flags & 2:  faceCount x u8 priority       0..11
     * flags & 4:  faceCount x u8 alpha          0 opaque
     * flags & 8:  faceCount x (u16 texture, 65535 none; u8 mapping triangle, 255 the face itself)
     * flags & 16: vertexCount x u8 skeleton label
     * flags & 32: faceCount x u8 skeleton label
     * </pre>
     */
    private Model(byte[] data) {
        Buffer buffer = new Buffer(data);
        vertexCount = buffer.readUnsignedShort();
        faceCount = buffer.readUnsignedShort();
        texturedCount = buffer.readUnsignedByte();
        int flags = buffer.readUnsignedByte();
        vertexX = new int[vertexCount];
        vertexY = new int[vertexCount];
        vertexZ = new int[vertexCount];
        for (int v = 0; v < vertexCount; v++) {
            vertexX[v] = buffer.readShort();
            vertexY[v] = buffer.readShort();
            vertexZ[v] = buffer.readShort();
        }
        vertexA = new int[faceCount];
        vertexB = new int[faceCount];
        vertexC = new int[faceCount];
        for (int f = 0; f < faceCount; f++) {
            vertexA[f] = buffer.readUnsignedShort();
            vertexB[f] = buffer.readUnsignedShort();
            vertexC[f] = buffer.readUnsignedShort();
        }
        faceColors = new int[faceCount];
        for (int f = 0; f < faceCount; f++) {
            faceColors[f] = buffer.readUnsignedShort();
        }
        texA = new int[texturedCount];
        texB = new int[texturedCount];
        texC = new int[texturedCount];
        for (int t = 0; t < texturedCount; t++) {
            texA[t] = buffer.readUnsignedShort();
            texB[t] = buffer.readUnsignedShort();
            texC[t] = buffer.readUnsignedShort();
        }
        if ((flags & 1) != 0) {
            faceTypes = readBytes(buffer, faceCount);
        }
        if ((flags & 2) != 0) {
            facePriority = readBytes(buffer, faceCount);
        }
        if ((flags & 4) != 0) {
            faceAlpha = readBytes(buffer, faceCount);
        }
        if ((flags & 8) != 0) {
            faceTexture = new short[faceCount];
            faceTexIndex = new byte[faceCount];
            for (int f = 0; f < faceCount; f++) {
                // 65535 and 255 both land on -1.
                faceTexture[f] = (short) buffer.readUnsignedShort();
                faceTexIndex[f] = buffer.readByte();
            }
        }
        if ((flags & 16) != 0) {
            vertexLabels = new int[vertexCount];
            for (int v = 0; v < vertexCount; v++) {
                vertexLabels[v] = buffer.readUnsignedByte();
            }
        }
        if ((flags & 32) != 0) {
            faceLabels = new int[faceCount];
            for (int f = 0; f < faceCount; f++) {
                faceLabels[f] = buffer.readUnsignedByte();
            }
        }
    }

    private static byte[] readBytes(Buffer buffer, int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = buffer.readByte();
        }
        return bytes;
    }

    /**
     * Merges the first count parts (null entries are skipped) into one unlit model.
     */
    public Model(int count, Model[] parts) {
        join(parts, count, false);
    }

    /**
     * Merges lit models, keeping their lit colours, into one model ready to draw.
     */
    public Model(Model[] parts) {
        join(parts, parts.length, true);
        calculateBounds();
    }

    /**
     * A copy that shares the arrays of src that it will not change: the unlit colours when
     * shareColours is set (no recolor follows), the alpha when shareAlpha is set (no frame
     * changes it) and the vertices when shareVertices is set (nothing moves them). The lit
     * colours can be shared either way, as light always makes new ones.
     */
    public Model(boolean shareColours, boolean shareAlpha, boolean shareVertices, Model src) {
        share(src);
        if (!shareVertices) {
            vertexX = src.vertexX.clone();
            vertexY = src.vertexY.clone();
            vertexZ = src.vertexZ.clone();
        }
        if (!shareColours) {
            faceColors = src.faceColors.clone();
        }
        if (!shareAlpha) {
            faceAlpha = src.faceAlpha == null ? new byte[faceCount] : src.faceAlpha.clone();
        }
    }

    /**
     * A copy of a lit model for one placement: ownHeights gives it its own y values to fit the
     * ground, ownShading its own normals and lit colours to be lit again there.
     */
    public Model(boolean ownHeights, boolean ownShading, Model src) {
        share(src);
        if (ownHeights) {
            vertexY = src.vertexY.clone();
        }
        if (ownShading) {
            faceColorA = src.faceColorA.clone();
            faceColorB = src.faceColorB.clone();
            faceColorC = src.faceColorC.clone();
            if (src.vertexNormals != null) {
                vertexNormals = new ModelPart[src.vertexNormals.length];
                for (int v = 0; v < vertexNormals.length; v++) {
                    vertexNormals[v] = new ModelPart(src.vertexNormals[v]);
                }
            }
        }
    }

    public static Model load(int id, AssetType type) {
        byte[] data = readFile(type, id);
        return data == null ? null : new Model(data);
    }

    public static boolean isAvailable(int id, AssetType type) {
        return readFile(type, id) != null;
    }

    /**
     * The raw file of a model or animation frame, or null when its store or the file is missing.
     */
    static byte[] readFile(AssetType type, int id) {
        ChunkStore[] stores = Client.stores;
        int index = type.code + 1;
        if (stores == null || index >= stores.length || stores[index] == null) {
            return null;
        }
        return stores[index].readBlock(id);
    }

    private void share(Model src) {
        vertexCount = src.vertexCount;
        vertexX = src.vertexX;
        vertexY = src.vertexY;
        vertexZ = src.vertexZ;
        faceCount = src.faceCount;
        vertexA = src.vertexA;
        vertexB = src.vertexB;
        vertexC = src.vertexC;
        faceColors = src.faceColors;
        faceColorA = src.faceColorA;
        faceColorB = src.faceColorB;
        faceColorC = src.faceColorC;
        faceTypes = src.faceTypes;
        facePriority = src.facePriority;
        faceAlpha = src.faceAlpha;
        faceTexture = src.faceTexture;
        faceTexIndex = src.faceTexIndex;
        texturedCount = src.texturedCount;
        texA = src.texA;
        texB = src.texB;
        texC = src.texC;
        vertexLabels = src.vertexLabels;
        faceLabels = src.faceLabels;
        vertexGroups = src.vertexGroups;
        faceGroups = src.faceGroups;
        vertexNormals = src.vertexNormals;
        height = src.height;
        radius = src.radius;
        boundsCenterX = src.boundsCenterX;
        boundsCenterY = src.boundsCenterY;
        boundsCenterZ = src.boundsCenterZ;
        boundsHalfX = src.boundsHalfX;
        boundsHalfY = src.boundsHalfY;
        boundsHalfZ = src.boundsHalfZ;
        keepViewCoords = src.keepViewCoords;
        depthBias = src.depthBias;
        depthLevels = src.depthLevels;
        itemHeight = src.itemHeight;
        itemModel = src.itemModel;
        lit = src.lit;
        alpha = src.alpha;
    }

    private void join(Model[] parts, int count, boolean withShading) {
        boolean types = false;
        boolean priorities = false;
        boolean alphas = false;
        boolean textures = false;
        boolean vertexLabelled = false;
        boolean faceLabelled = false;
        for (int i = 0; i < count; i++) {
            Model part = parts[i];
            if (part != null) {
                vertexCount += part.vertexCount;
                faceCount += part.faceCount;
                texturedCount += part.texturedCount;
                types |= part.faceTypes != null;
                priorities |= part.facePriority != null;
                alphas |= part.faceAlpha != null;
                textures |= part.faceTexture != null;
                vertexLabelled |= part.vertexLabels != null;
                faceLabelled |= part.faceLabels != null;
            }
        }
        vertexX = new int[vertexCount];
        vertexY = new int[vertexCount];
        vertexZ = new int[vertexCount];
        vertexA = new int[faceCount];
        vertexB = new int[faceCount];
        vertexC = new int[faceCount];
        faceColors = new int[faceCount];
        if (withShading) {
            faceColorA = new int[faceCount];
            faceColorB = new int[faceCount];
            faceColorC = new int[faceCount];
        }
        texA = new int[texturedCount];
        texB = new int[texturedCount];
        texC = new int[texturedCount];
        // A part without an optional array gets its default: smooth, priority 0, opaque,
        // untextured, label 0.
        faceTypes = types ? new byte[faceCount] : null;
        facePriority = priorities ? new byte[faceCount] : null;
        faceAlpha = alphas ? new byte[faceCount] : null;
        if (textures) {
            faceTexture = new short[faceCount];
            faceTexIndex = new byte[faceCount];
            Arrays.fill(faceTexture, (short) -1);
            Arrays.fill(faceTexIndex, (byte) -1);
        }
        vertexLabels = vertexLabelled ? new int[vertexCount] : null;
        faceLabels = faceLabelled ? new int[faceCount] : null;

        int vertexBase = 0;
        int faceBase = 0;
        int texturedBase = 0;
        for (int i = 0; i < count; i++) {
            Model part = parts[i];
            if (part == null) {
                continue;
            }
            System.arraycopy(part.vertexX, 0, vertexX, vertexBase, part.vertexCount);
            System.arraycopy(part.vertexY, 0, vertexY, vertexBase, part.vertexCount);
            System.arraycopy(part.vertexZ, 0, vertexZ, vertexBase, part.vertexCount);
            if (part.vertexLabels != null) {
                System.arraycopy(part.vertexLabels, 0, vertexLabels, vertexBase, part.vertexCount);
            }
            for (int f = 0; f < part.faceCount; f++) {
                int face = faceBase + f;
                vertexA[face] = part.vertexA[f] + vertexBase;
                vertexB[face] = part.vertexB[f] + vertexBase;
                vertexC[face] = part.vertexC[f] + vertexBase;
                if (part.faceTexture != null) {
                    faceTexture[face] = part.faceTexture[f];
                    int mapping = part.faceTexIndex[f];
                    faceTexIndex[face] = (byte) (mapping == -1 ? -1 : (mapping & 255) + texturedBase);
                }
            }
            System.arraycopy(part.faceColors, 0, faceColors, faceBase, part.faceCount);
            if (withShading) {
                System.arraycopy(part.faceColorA, 0, faceColorA, faceBase, part.faceCount);
                System.arraycopy(part.faceColorB, 0, faceColorB, faceBase, part.faceCount);
                System.arraycopy(part.faceColorC, 0, faceColorC, faceBase, part.faceCount);
            }
            if (part.faceTypes != null) {
                System.arraycopy(part.faceTypes, 0, faceTypes, faceBase, part.faceCount);
            }
            if (part.facePriority != null) {
                System.arraycopy(part.facePriority, 0, facePriority, faceBase, part.faceCount);
            }
            if (part.faceAlpha != null) {
                System.arraycopy(part.faceAlpha, 0, faceAlpha, faceBase, part.faceCount);
            }
            if (part.faceLabels != null) {
                System.arraycopy(part.faceLabels, 0, faceLabels, faceBase, part.faceCount);
            }
            for (int t = 0; t < part.texturedCount; t++) {
                texA[texturedBase + t] = part.texA[t] + vertexBase;
                texB[texturedBase + t] = part.texB[t] + vertexBase;
                texC[texturedBase + t] = part.texC[t] + vertexBase;
            }
            vertexBase += part.vertexCount;
            faceBase += part.faceCount;
            texturedBase += part.texturedCount;
        }
    }

    /**
     * Makes this model (in practice the scratch model) a copy of src to animate: the vertices go
     * into this model's own buffers, and so does the alpha unless shareAlpha is set; every other
     * array, the skeleton groups included, is shared with src.
     */
    public void copy(Model src, boolean shareAlpha) {
        share(src);
        if (ownX == null || ownX.length < vertexCount) {
            ownX = new int[vertexCount];
            ownY = new int[vertexCount];
            ownZ = new int[vertexCount];
        }
        System.arraycopy(src.vertexX, 0, ownX, 0, vertexCount);
        System.arraycopy(src.vertexY, 0, ownY, 0, vertexCount);
        System.arraycopy(src.vertexZ, 0, ownZ, 0, vertexCount);
        vertexX = ownX;
        vertexY = ownY;
        vertexZ = ownZ;
        if (!shareAlpha) {
            if (ownAlpha == null || ownAlpha.length < faceCount) {
                ownAlpha = new byte[faceCount];
            }
            if (src.faceAlpha != null) {
                System.arraycopy(src.faceAlpha, 0, ownAlpha, 0, faceCount);
            } else {
                Arrays.fill(ownAlpha, 0, faceCount, (byte) 0);
            }
            faceAlpha = ownAlpha;
        }
    }

    public void translate(int x, int y, int z) {
        for (int v = 0; v < vertexCount; v++) {
            vertexX[v] += x;
            vertexY[v] += y;
            vertexZ[v] += z;
        }
    }

    /**
     * Scales each axis by its factor / 128. The vertical factor comes last.
     */
    public void scale(int x, int z, int y) {
        for (int v = 0; v < vertexCount; v++) {
            vertexX[v] = vertexX[v] * x / 128;
            vertexY[v] = vertexY[v] * y / 128;
            vertexZ[v] = vertexZ[v] * z / 128;
        }
    }

    /**
     * A quarter turn about the vertical axis: x takes the old z, z the old negated x.
     */
    public void rotate90() {
        for (int v = 0; v < vertexCount; v++) {
            int x = vertexX[v];
            vertexX[v] = vertexZ[v];
            vertexZ[v] = -x;
        }
    }

    /**
     * Mirrors across the x-y plane. Mirroring turns faces inside out, so their corners are
     * reversed to keep the fronts outward.
     */
    public void mirror() {
        for (int v = 0; v < vertexCount; v++) {
            vertexZ[v] = -vertexZ[v];
        }
        for (int f = 0; f < faceCount; f++) {
            int a = vertexA[f];
            vertexA[f] = vertexC[f];
            vertexC[f] = a;
        }
        for (int t = 0; t < texturedCount; t++) {
            int a = texA[t];
            texA[t] = texC[t];
            texC[t] = a;
        }
    }

    /**
     * Colours are compared as 16-bit values, so a colour may be given signed or unsigned.
     */
    public void recolor(int from, int to) {
        from &= 0xffff;
        for (int f = 0; f < faceCount; f++) {
            if (faceColors[f] == from) {
                faceColors[f] = to & 0xffff;
            }
        }
    }

    /**
     * Builds the skeleton groups from the labels: vertexGroups[label] lists the vertices with that
     * label, faceGroups[label] the faces. A model without labels gets no groups, and frames then
     * leave it as it is.
     */
    public void prepareSkeleton() {
        vertexGroups = group(vertexLabels, vertexCount);
        faceGroups = group(faceLabels, faceCount);
    }

    private static int[][] group(int[] labels, int count) {
        if (labels == null) {
            return null;
        }
        int groupCount = 0;
        for (int i = 0; i < count; i++) {
            groupCount = Math.max(groupCount, labels[i] + 1);
        }
        int[] sizes = new int[groupCount];
        for (int i = 0; i < count; i++) {
            sizes[labels[i]]++;
        }
        int[][] groups = new int[groupCount][];
        for (int g = 0; g < groupCount; g++) {
            groups[g] = new int[sizes[g]];
            sizes[g] = 0;
        }
        for (int i = 0; i < count; i++) {
            int label = labels[i];
            groups[label][sizes[label]++] = i;
        }
        return groups;
    }

    public void applyFrame(AnimationRef frame) {
        if (frame != null) {
            applyFrame(frame.sequence, frame.frameIndex);
        }
    }

    public void applyFrame(ActorRegistry sequence, int frameIndex) {
        ModelLookup.Frame frame = ModelLookup.find(sequence, frameIndex);
        if (frame == null || vertexGroups == null) {
            return;
        }
        for (int t = 0; t < frame.types.length; t++) {
            applyTransform(frame, t);
        }
    }

    /**
     * Layers two frames: the primary frame moves the skeleton groups listed in order and the
     * secondary frame all the others. Origin transforms run in both, as they only set the pivot.
     * With no order the primary frame moves everything.
     */
    public void applyFrames(int[] order, AnimationRef secondary, AnimationRef primary) {
        if (order == null || secondary == null) {
            applyFrame(primary);
            return;
        }
        if (primary == null || vertexGroups == null) {
            return;
        }
        ModelLookup.Frame below = ModelLookup.find(secondary.sequence, secondary.frameIndex);
        ModelLookup.Frame above = ModelLookup.find(primary.sequence, primary.frameIndex);
        if (below != null) {
            for (int t = 0; t < below.types.length; t++) {
                if (below.types[t] == ModelLookup.Frame.ORIGIN || !below.touches(t, order)) {
                    applyTransform(below, t);
                }
            }
        }
        if (above != null) {
            for (int t = 0; t < above.types.length; t++) {
                if (above.types[t] == ModelLookup.Frame.ORIGIN || above.touches(t, order)) {
                    applyTransform(above, t);
                }
            }
        }
    }

    private void applyTransform(ModelLookup.Frame frame, int t) {
        int[] groups = frame.groups[t];
        int dx = frame.dx[t];
        int dy = frame.dy[t];
        int dz = frame.dz[t];
        switch (frame.types[t]) {
            case ModelLookup.Frame.ORIGIN -> {
                long sumX = 0;
                long sumY = 0;
                long sumZ = 0;
                int count = 0;
                for (int g : groups) {
                    if (g < vertexGroups.length) {
                        for (int v : vertexGroups[g]) {
                            sumX += vertexX[v];
                            sumY += vertexY[v];
                            sumZ += vertexZ[v];
                            count++;
                        }
                    }
                }
                // The pivot is the groups' mean position moved by the offset.
                originX = (count > 0 ? (int) (sumX / count) : 0) + dx;
                originY = (count > 0 ? (int) (sumY / count) : 0) + dy;
                originZ = (count > 0 ? (int) (sumZ / count) : 0) + dz;
            }
            case ModelLookup.Frame.TRANSLATE -> {
                for (int g : groups) {
                    if (g < vertexGroups.length) {
                        for (int v : vertexGroups[g]) {
                            vertexX[v] += dx;
                            vertexY[v] += dy;
                            vertexZ[v] += dz;
                        }
                    }
                }
            }
            case ModelLookup.Frame.ROTATE -> {
                // Angles are in 2048ths of a turn: about z first, then x, then y.
                double turn = Math.PI / 1024.0D;
                int sinX = (int) (65536.0D * Math.sin(dx * turn));
                int cosX = (int) (65536.0D * Math.cos(dx * turn));
                int sinY = (int) (65536.0D * Math.sin(dy * turn));
                int cosY = (int) (65536.0D * Math.cos(dy * turn));
                int sinZ = (int) (65536.0D * Math.sin(dz * turn));
                int cosZ = (int) (65536.0D * Math.cos(dz * turn));
                for (int g : groups) {
                    if (g < vertexGroups.length) {
                        for (int v : vertexGroups[g]) {
                            long x = vertexX[v] - originX;
                            long y = vertexY[v] - originY;
                            long z = vertexZ[v] - originZ;
                            long turned = x * cosZ - y * sinZ >> 16;
                            y = x * sinZ + y * cosZ >> 16;
                            x = turned;
                            turned = y * cosX - z * sinX >> 16;
                            z = y * sinX + z * cosX >> 16;
                            y = turned;
                            turned = x * cosY + z * sinY >> 16;
                            z = z * cosY - x * sinY >> 16;
                            x = turned;
                            vertexX[v] = (int) x + originX;
                            vertexY[v] = (int) y + originY;
                            vertexZ[v] = (int) z + originZ;
                        }
                    }
                }
            }
            case ModelLookup.Frame.SCALE -> {
                for (int g : groups) {
                    if (g < vertexGroups.length) {
                        for (int v : vertexGroups[g]) {
                            vertexX[v] = (vertexX[v] - originX) * dx / 128 + originX;
                            vertexY[v] = (vertexY[v] - originY) * dy / 128 + originY;
                            vertexZ[v] = (vertexZ[v] - originZ) * dz / 128 + originZ;
                        }
                    }
                }
            }
            case ModelLookup.Frame.ALPHA -> {
                // Face groups, not vertex groups; only a model with its own alpha array changes.
                if (faceGroups != null && faceAlpha != null) {
                    for (int g : groups) {
                        if (g < faceGroups.length) {
                            for (int f : faceGroups[g]) {
                                int value = (faceAlpha[f] & 255) + dx;
                                faceAlpha[f] = (byte) Math.max(0, Math.min(255, value));
                            }
                        }
                    }
                }
            }
            default -> {
            }
        }
    }

    /**
     * Lights every face from the light direction (lightX, lightY, lightZ), which points from the
     * model toward the light. A face's brightness is ambient plus the cosine between its normal
     * and the light times 65536 / contrast (so +-77 at contrast 850); it then scales the
     * colour's lightness (128 leaves it as it is). Smooth faces are lit per corner
     * from the vertex normals, flat faces from their own normal. Unless discardNormals is set the
     * vertex normals stay in parts, so the model can be lit again. Ends with calculateBounds.
     */
    public void light(int ambient, int contrast, int lightX, int lightY, int lightZ, boolean discardNormals) {
        int lightLength = (int) Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ);
        int divisor = Math.max(1, contrast * lightLength >> 8);
        int[] normalX = new int[faceCount];
        int[] normalY = new int[faceCount];
        int[] normalZ = new int[faceCount];
        vertexNormals = new ModelPart[vertexCount];
        for (int v = 0; v < vertexCount; v++) {
            vertexNormals[v] = new ModelPart();
        }
        for (int f = 0; f < faceCount; f++) {
            int a = vertexA[f];
            int b = vertexB[f];
            int c = vertexC[f];
            long abX = vertexX[b] - vertexX[a];
            long abY = vertexY[b] - vertexY[a];
            long abZ = vertexZ[b] - vertexZ[a];
            long acX = vertexX[c] - vertexX[a];
            long acY = vertexY[c] - vertexY[a];
            long acZ = vertexZ[c] - vertexZ[a];
            // (b - a) x (c - a) points out of the front of the face.
            long x = abY * acZ - abZ * acY;
            long y = abZ * acX - abX * acZ;
            long z = abX * acY - abY * acX;
            long length = (long) Math.sqrt(x * x + y * y + z * z);
            if (length == 0) {
                length = 1;
            }
            normalX[f] = (int) (x * 256 / length);
            normalY[f] = (int) (y * 256 / length);
            normalZ[f] = (int) (z * 256 / length);
            if (faceTypes == null || faceTypes[f] == 0) {
                addNormal(vertexNormals[a], normalX[f], normalY[f], normalZ[f]);
                addNormal(vertexNormals[b], normalX[f], normalY[f], normalZ[f]);
                addNormal(vertexNormals[c], normalX[f], normalY[f], normalZ[f]);
            }
        }
        faceColorA = new int[faceCount];
        faceColorB = new int[faceCount];
        faceColorC = new int[faceCount];
        for (int f = 0; f < faceCount; f++) {
            int type = faceTypes == null ? 0 : faceTypes[f];
            boolean textured = faceTexture != null && faceTexture[f] != -1;
            int colour = faceColors[f];
            if (type == 0) {
                faceColorA[f] = shade(colour, textured, brightness(vertexNormals[vertexA[f]], ambient, divisor, lightX, lightY, lightZ));
                faceColorB[f] = shade(colour, textured, brightness(vertexNormals[vertexB[f]], ambient, divisor, lightX, lightY, lightZ));
                faceColorC[f] = shade(colour, textured, brightness(vertexNormals[vertexC[f]], ambient, divisor, lightX, lightY, lightZ));
            } else if (type == 1) {
                int level = ambient + (lightX * normalX[f] + lightY * normalY[f] + lightZ * normalZ[f]) / divisor;
                faceColorA[f] = shade(colour, textured, level);
                faceColorC[f] = -1;
            } else {
                faceColorA[f] = colour;
                faceColorC[f] = -2;
            }
        }
        if (discardNormals) {
            vertexNormals = null;
        }
        calculateBounds();
    }

    private static void addNormal(ModelPart normal, int x, int y, int z) {
        normal.x += x;
        normal.y += y;
        normal.z += z;
        normal.count++;
    }

    private static int brightness(ModelPart normal, int ambient, int divisor, int lightX, int lightY, int lightZ) {
        return ambient + (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / (divisor * normal.count);
    }

    /**
     * A textured face keeps only the light level; a coloured one keeps hue and saturation and
     * has its lightness scaled by level / 128. Both stay within 2..126.
     */
    private static int shade(int colour, boolean textured, int level) {
        if (textured) {
            return Math.max(2, Math.min(126, level));
        }
        int lightness = (colour & 127) * level >> 7;
        return (colour & 0xff80) + Math.max(2, Math.min(126, lightness));
    }

    /**
     * height is the greatest height above the base (y grows downward), radius the greatest
     * distance from the vertical axis, and the depth range covers every vertex around the origin
     * with a margin for rounding.
     */
    public void calculateBounds() {
        int top = 0;
        int bottom = 0;
        long radiusSquared = 0;
        for (int v = 0; v < vertexCount; v++) {
            int x = vertexX[v];
            int y = vertexY[v];
            int z = vertexZ[v];
            top = Math.max(top, -y);
            bottom = Math.max(bottom, y);
            radiusSquared = Math.max(radiusSquared, (long) x * x + (long) z * z);
        }
        height = top;
        radius = (int) Math.ceil(Math.sqrt(radiusSquared));
        int reach = Math.max(top, bottom);
        depthBias = (int) Math.ceil(Math.sqrt((double) radius * radius + (double) reach * reach)) + 1;
        depthLevels = depthBias * 2 + 1;
        // projectModel turns the model about its vertical axis but not the pick box, so the box
        // spans the radius across and the height range up and down.
        boundsCenterX = 0;
        boundsCenterY = (bottom - top) / 2;
        boundsCenterZ = 0;
        boundsHalfX = radius;
        boundsHalfY = (bottom + top + 1) / 2;
        boundsHalfZ = radius;
        keepViewCoords = 0;
        for (int f = 0; faceTexture != null && f < faceCount; f++) {
            if (faceTexture[f] != -1) {
                keepViewCoords++;
            }
        }
    }

    /**
     * Draws the model at (x, y, z) from the camera, turned by rotation (2048ths of a turn) about
     * its vertical axis, through a camera with the given pitch and yaw sines and cosines (16.16).
     * pickId, when above 0, is what picking records for it.
     */
    @Override
    public void draw(int rotation, int pitchSin, int pitchCos, int yawSin, int yawCos, int x, int y, int z, long pickId) {
        Renderer.projectModel(this, z, yawCos, x, yawSin, y, pitchSin, pitchCos, pickId, rotation);
    }

    // The inverse of the camera's pitch: a view-space point (y, z) back to camera-relative space.
    public static int pitchRotateY(int y, int z, int cos, int sin) {
        return y * cos + z * sin >> 16;
    }

    public static int pitchRotateZ(int y, int z, int cos, int sin) {
        return z * cos - y * sin >> 16;
    }

    // The inverse of the camera's yaw: (x, z) after pitchRotate back to camera-relative space.
    public static int yawRotateX(int x, int z, int cos, int sin) {
        return x * cos - z * sin >> 16;
    }

    public static int yawRotateZ(int x, int z, int cos, int sin) {
        return x * sin + z * cos >> 16;
    }

    /**
     * Hands the GPU plugin the face alpha when it asks, read then, so an animated alpha is seen.
     */
    public Supplier<byte[]> getAlphas() {
        return () -> faceAlpha;
    }
}
