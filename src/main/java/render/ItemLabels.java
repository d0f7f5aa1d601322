/*
 * Writes text and menu actions into fixed widget ids. initMakeMenus gives five widgets the four
 * Make options and sets item label texts. applyColoredBars parses a message of bar counts and
 * writes coloured text into a 5-by-5 grid of slot ids.
 */
package render;

/**
 * Labels of the smithing interface.
 */
public final class ItemLabels {

    static void initMakeMenus() {
        int[] widgets = new int[]{1119, 1120, 1121, 1122, 1123};
        for (int i = 0; i < widgets.length; i++) {
            Widget widget = Widget.widgets[widgets[i]];
            // The actions array has seven slots, and the last three stay null.
            widget.actions = new String[]{"Make-1", "Make-5", "Make-10", "Make-All", null, null, null};
        }
        Widget.widgets[1086].text = "Longsword";
        Widget.widgets[1088].text = "2h sword";
        Widget.widgets[1092].text = "Battleaxe";
        Widget.widgets[1098].text = "Chainbody";
        Widget.widgets[1099].text = "Platelegs";
        Widget.widgets[1100].text = "Plateskirt";
        Widget.widgets[1101].text = "Platebody";
        Widget.widgets[11461].text = "Limbs  ";
        Widget.widgets[1102].text = "Med helm";
        Widget.widgets[1105].text = "Kiteshield";
        Widget.widgets[1096].text = "Bolts";
        Widget.widgets[1134].text = "Javelin heads";
    }

    // sets the coloured bar count labels from "count:colour" entries
    public static void applyColoredBars(String message) {

        // The split limits of 5 cap rows and columns to the 5-by-5 barSlotIds grid. A sixth entry
        // stays joined to the fifth and breaks the colon split below.
        String[] components = message.split(",", 5);
        for (int i = 0; i < components.length; i++) {
            String[] parts = components[i].split(" ", 5);
            for (int j = 0; j < parts.length; j++) {
                // Every entry needs a colon; without one, metal[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] metal = parts[j].split(":", 2);
                // For example "1:w" gives "@whi@1 bar", "3:g" gives "@gre@3 bars", and any other
                // code gives red text.
                String name = metal[0] + (metal[0].equals("1") ? " bar" : " bars");
                String coloured;
                switch (metal[1]) {
                    case "w":
                        coloured = "@whi@" + name;
                        break;
                    case "g":
                        coloured = "@gre@" + name;
                        break;
                    default:
                        coloured = "@red@" + name;
                        break;
                }
                // The row comes from the entry's comma position, and the column from its space
                // position within that group.
                Widget.widgets[barSlotIds[i][j]].text = coloured;
            }
        }

    }

    private static final int[][] barSlotIds = new int[][] {
        new int[] {1125, 1124, 1116, 1089, 1090},
        new int[] {1126, 1129, 1118, 1095, 8428},
        new int[] {1109, 1110, 1111, 1112, 11459},
        new int[] {1127, 1113, 1114, 1115, 13357},
        new int[] {1128, 1130, 1131, 1132, 1135}
    };
}
