package render;

/**
 * A non-player character in the scene: an actor drawn from its definition's model, in the frame
 * of the stand or walk sequence the scene plays for it.
 */
public final class Npc extends Actor {
    public NpcDefinition definition;
    // Hitpoints left and in full, as the server last sent them.
    public int health;
    public int maxHealth;

    @Override
    Model createDrawable() {
        return definition == null ? null : definition.getModel(null, AnimationRef.get(poseSequence, poseFrame), null);
    }
}
