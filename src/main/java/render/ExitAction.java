/*
 * Each update calls TradePostOffers.refreshBrowseIfStale and then returns true.
 */
package render;

final class ExitAction extends Widget {
    @Override
    public final boolean update(Client client, int x, int y) {
        TradePostOffers.refreshBrowseIfStale();
        return true;
    }
}
