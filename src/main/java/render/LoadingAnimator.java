/*
 * Each update lays out two panels, reads a stage value from varp 1932 and clears it, then starts
 * show or hide animations. It also drives four progress bars that blink when full, plus one
 * counter bar. Stages above 3 open the update panel, nonzero stages below 3 start the logout
 * animation, and stage 3 does neither. Phases persist across frames, timed from their start cycles
 * through the inherited animate call, until animate returns false.
 */
package render;

/**
 * Lays out the two bar panels and animates their progress bars.
 */
final class LoadingAnimator extends Widget {

    private int logoutStart = 0;
    private int updateStart = 0;
    private int updatePhase = 0;
    private int logoutPhase = 0;
    private int[] blinkIds = new int[] {24093, 24096, 24099, 24102};
    /**
     * This is the cycle at which the full bars began blinking. A value of -1 means not started,
     * and it is reset each time the update panel is reopened.
     */
    private int blinkStart = -1;
    /**
     * A value of -1 marks a fixed-mode layout; otherwise it holds the client width last laid out.
     */
    private int lastWidth = -1;
    private int lastBarOffset = -1;

    @Override
    public final boolean update(Client client, int x, int y) {

        // layout
        Widget update = widgets[24088];
        Widget logout = widgets[24081];
        int barOffset = XpDropOverlay.position == XpDropPosition.LEFT ? XpDropOverlay.getBarOffset() : 0;
        if (Client.screenMode != ScreenMode.FIXED) {

            if (lastWidth != Client.clientWidth || lastWidth < 0 || barOffset != lastBarOffset) {
                int screenWidth = Client.clientWidth;
                int skipMapWidth = (screenWidth - 751);
                // For example, width 1000 gives skipMapWidth 249 and logout.x = -249 - 256 + 500 =
                // -5.
                logout.x = -skipMapWidth - 256 + (screenWidth / 2);
                // With width 1000 this gives -500 + 256 = -244.
                update.x = -(screenWidth / 2) + 123 + 128 + 5;
                update.y = barOffset > 0 ? barOffset + 3 : 0;
                lastWidth = screenWidth;
            }

        } else if (lastWidth >= 0 || barOffset != lastBarOffset) {
            logout.x = 0;
            update.x = 0;
            update.y = barOffset > 0 ? barOffset + 3 : 0;
            lastBarOffset = barOffset;
            lastWidth = -1;
        }

        int logoutStage = client.varps[1932];
        // Clearing the varp makes each stage act once. The next frame reads 0 unless the varp is
        // set again.
        client.varps[1932] = 0;

        if (logoutStage > 3) {
            for (int id : update.childIds) {
                widgets[id].hidden = false;
            }
            updateStart = Client.cycle;
            // Stage 4 uses phase 1. Higher stages use phase 2, which hides the panel once its
            // animation ends.
            updatePhase = logoutStage == 4 ? 1 : 2;
            // show the panel
            update.hidden = false;
            // reset state
            blinkStart = -1;
        }

        // animate the progress bars
        if (!update.hidden) {

            for (int id : blinkIds) {
                RatioCounter counter = ComponentCache.getComponent(client, id);
                if (counter != null) {
                    Widget empty = widgets[id];
                    Widget full = widgets[id + 1];

                    // new state
                    empty.color = counter.type.secondaryColor;

                    if (counter.count == counter.total) {
                        if (blinkStart == -1) {
                            blinkStart = Client.cycle;
                        }
                        // The fade runs from 0 to 2 over 200 cycles and is folded back, so it
                        // rises to 1 and falls again. For example, 150 cycles in gives 1.5, folded
                        // to 0.5, which gives transparency 127.
                        float fade = (Client.cycle - blinkStart) % 200 / 100f;
                        if (fade > 1) {
                            fade = 1 - (fade - 1);
                        }
                        full.color = 0xffffff;
                        full.transparency = (int) (255 - (255 * fade));
                        full.width = empty.width;
                    } else {
                        // render, opaque again after a blink
                        full.color = counter.type.primaryColor;
                        full.transparency = 0;
                        // The ratio scales the full bar against the empty bar's width. For
                        // example, 0.25 of 100 gives 25.
                        full.width = (int) (counter.getRatio() * empty.width);
                    }
                }
            }

            if (updatePhase != 0) {
                // When animate returns false the phase ends, and only phase 2 hides the panel.
                if (!animate(update, updateStart, updatePhase == 1)) {
                    if (updatePhase == 2) {
                        update.hidden = true;
                    }
                    updatePhase = 0;
                }
            }
        }

        // Any nonzero stage below 3 applies, and only stage 1 selects logoutPhase 1.
        if (logoutStage < 3 && logoutStage != 0) {
            for (int id : logout.childIds) {
                Widget child = widgets[id];
                // Only children that have children of their own are unhidden.
                if (child.childIds.length != 0) {
                    child.hidden = false;
                }
            }
            logoutStart = Client.cycle;
            logoutPhase = logoutStage == 1 ? 1 : 2;
        }

        Widget empty = widgets[24085];
        Widget full = widgets[24086];
        // This counter bar is refreshed every frame whether or not either panel is shown, and its
        // text reads like "3/10".
        RatioCounter counter = ComponentCache.getComponent(client, 24085);
        if (counter != null) {
            // new state
            empty.color = counter.type.secondaryColor;
            full.color = counter.type.primaryColor;
            // width
            full.width = (int) (counter.getRatio() * empty.width);
            // text
            widgets[24087].text = counter.count + "/" + counter.total;
        }

        if (logoutPhase != 0) {
            if (!animate(logout, logoutStart, logoutPhase == 1)) {
                logoutPhase = 0;
            }
        }

        return true;
    }

}
