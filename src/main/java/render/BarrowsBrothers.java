/*
 * Shows which of the six brothers are dead by giving each brother widget either its alternate
 * sprite or an empty sprite; setBrother updates one widget by index, and any index past the end
 * clears every widget.
 */
package render;

public final class BarrowsBrothers {

    public static final String[] brotherNames = { "Verac", "Torag", "Karil", "Guthan", "Dharok", "Ahrim" };

    private static final int[] brotherWidgetIds =
    { 19272, 19274, 19276, 19278, 19280, 19282 };

    public static void hideAllBrothers() {
        for(int widgetId : brotherWidgetIds) {
            setBrotherSprite(widgetId, false);
        }
    }

    /**
     * A state of 1 marks the brother dead, and any other value clears that brother's widget.
     */
    public static void setBrother(int brotherNumber, int state) {
        if(brotherNumber < brotherWidgetIds.length) {
            setBrotherSprite(brotherWidgetIds[brotherNumber], state == 1);
        } else {
            hideAllBrothers();
        }
    }

    /**
     * Dead shows the widget's altSprite; otherwise Sprite.EMPTY blanks it.
     */
    private static void setBrotherSprite(int brotherWidgetId, boolean dead) {
        Widget brotherWidget = Widget.widgets[brotherWidgetId];
        brotherWidget.sprite = dead ? brotherWidget.altSprite : Sprite.EMPTY;
    }

}
