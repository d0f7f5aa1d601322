package render;

/**
 * The normal at one model vertex: the sum of the unit normals (length 256) of the smooth faces
 * that meet there, and how many faces were added. Model.light fills one per vertex.
 */
public final class ModelPart {
    int x;
    int y;
    int z;
    int count;

    ModelPart() {
    }

    ModelPart(ModelPart other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.count = other.count;
    }
}
