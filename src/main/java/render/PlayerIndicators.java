/*
 * Keeps the set of enabled indicator kinds and a name-coloring flag, loads them from Settings and
 * edits them through a toggle dialog. colorTagFor and colorFor pick the first enabled kind, in
 * declaration order, whose test accepts the entity.
 */
package render;

import java.util.EnumSet;

public final class PlayerIndicators {

    private static final EnumSet<PlayerIndicatorKind> enabledKinds = EnumSet.noneOf(PlayerIndicatorKind.class);

    private static final PlayerIndicatorKind[] kinds = PlayerIndicatorKind.values();

    private static boolean namesEnabled = false;

    /**
     * Each kind defaults to off; passing fromSettings as true skips the label, so the menu text
     * stays as it was until refresh or a menu toggle rewrites it.
     */
    public static void reload() {
        Settings settings = Settings.INSTANCE;
        for (PlayerIndicatorKind kind : kinds) {
            boolean enabled = settings.getBoolean(kind.setting, false, false);
            setKindEnabled(kind, true, !enabled);
        }
        namesEnabled = settings.getBoolean(SettingKey.PLAYER_INDICATORS_NAMES, namesEnabled, false);
    }

    public static void openMenu(Buffer buffer, int dialogId) {
        // One extra state at the end holds the name flag; dialog keys are 1-based, so key
        // kinds.length + 1 maps to it and lower keys map to kinds[key - 1].
        final boolean[] states = new boolean[kinds.length + 1];
        Settings settings = Settings.INSTANCE;
        for (int i = 0; i < kinds.length; i++) {
            states[i] = enabledKinds.contains(kinds[i]);
        }
        states[kinds.length] = namesEnabled;
        OptionDialog.sendToggleOptions(buffer, dialogId, (key, value) -> {
            int idx = key - 1;
            if (idx >= kinds.length) {
                namesEnabled = value;
                settings.setBoolean(SettingKey.PLAYER_INDICATORS_NAMES, value);
                return;
            }
            var type = kinds[idx];
            setKindEnabled(type, false, !value);
            settings.setBoolean(type.setting, value);
        }, states);
    }

    private static void setKindEnabled(PlayerIndicatorKind kind, boolean fromSettings, boolean disabled) {
        if (disabled) {
            enabledKinds.remove(kind);
        } else {
            enabledKinds.add(kind);
        }

        // Loading from settings changes only the set, while menu toggles also rewrite the On/Off
        // label.
        if (fromSettings) return;

        updateLabel();
    }

    public static void refresh() {
        updateLabel();
    }

    private static void updateLabel() {
        MenuTab.setComponentValue(enabledKinds.isEmpty() ? "@red@Off" : "@gre@On", 295, false);
    }

    public static String colorTagFor(LocModel entity) {
        if (enabledKinds.isEmpty()) {
            return "@whi@";
        }
        for (PlayerIndicatorKind kind : enabledKinds) {
            if (kind.matcher.test(entity)) {
                return kind.colorTag;
            }
        }
        return "@whi@";
    }

    /**
     * -1 means no color; it is returned when names are off, when no kind is enabled, or when no
     * enabled kind matches.
     */
    public static int colorFor(LocModel entity) {
        if (!namesEnabled || enabledKinds.isEmpty()) {
            return -1;
        }
        for (PlayerIndicatorKind indicatorKind : enabledKinds) {
            if (indicatorKind.matcher.test(entity)) {
                return indicatorKind.color;
            }
        }
        return -1;
    }
}
