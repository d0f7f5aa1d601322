package render;

final class ValueApplier extends render.Widget {
    private render.Widget target;
    private int value;

    ValueApplier(render.Widget target, int value) {
        this.target = target;
        this.value = value;
    }

    @Override
    public final boolean update(Client client, int c, int d) {
        // Shows the gear for the value fixed at construction on every update.
        GearPresets.showGear(target, value);
        return false;
    }
}
