/*
 * Each update passes the target and the stored state to GearPresets.getCurrentGear and keeps the
 * result for the next call.
 */
package render;

final class ValueTracker extends Widget {
    private int state = 0;
    private Widget target;

    ValueTracker(Widget target) {
        this.target = target;
    }

    @Override
    public final boolean update(Client client, int x, int y) {
        state = GearPresets.getCurrentGear(target, state);
        return false;
    }
}
