package render;

/**
 * Drawables that build a Model on demand. Here createDrawable returns null, so draw does nothing
 * unless a subclass overrides it.
 */
public class Entity2D extends CacheNode {

    public ModelPart[] vertexNormals;
    public int delay;

    Entity2D() {
        this.delay = 1000;
    }

    public void draw(int i, int j, int k, int l, int i1, int j1, int k1, int l1, long l2) {
        Model model;
        if ((model = this.createDrawable()) != null) {
            // delay is refreshed from the model on every draw, and stays 1000 until a model is
            // drawn.
            delay = model.delay;
            model.draw(i, j, k, l, i1, j1, k1, l1, l2);
        }
    }

    Model createDrawable() {
        return null;
    }

}
