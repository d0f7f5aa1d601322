/*
 * Base scene object whose draw asks createDrawable for a Model; the base version returns null, so
 * nothing is drawn unless a subclass overrides it. The model's delay is copied before drawing.
 */
package render;

public class Entity2D extends CacheNode {

    public ModelPart[] vertexNormals;
    public int delay;

    Entity2D() {
        this.delay = 1000;
    }

    public void draw(int rotation, int pitchSin, int pitchCos, int yawSin, int yawCos, int x, int y, int z, long pickId) {
        Model model;
        if ((model = this.createDrawable()) != null) {
            delay = model.delay;
            model.draw(rotation, pitchSin, pitchCos, yawSin, yawCos, x, y, z, pickId);
        }
    }

    Model createDrawable() {
        return null;
    }

}
