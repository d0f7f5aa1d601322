/*
 * Each update passes the target and the value fixed at construction to GearPresets.showGear, then
 * returns false.
 */
package render;

final class ValueApplier extends Widget {
    private Widget target;
    private int value;

    ValueApplier(Widget target, int value) {
        this.target = target;
        this.value = value;
    }

    @Override
    public final boolean update(Client client, int x, int y) {
        GearPresets.showGear(target, value);
        return false;
    }
}
