package render;

final class ValueTracker extends render.Widget {
    private int state = 0;
    private render.Widget target;

    ValueTracker(render.Widget target) {
        this.target = target;
    }

    @Override
    public final boolean update(Client client, int c, int d) {
        // The state returned by track is passed back in on the next update.
        state = GearPresets.getCurrentGear(target, state);
        return false;
    }
}
