/*
 * Contract for a selectable XP drop option: its setting key, its ids, and how to apply it.
 */
package render;

interface XpDropMode {
    SettingKey getSettingKey();

    int getId();

    int getWidgetId();

    int apply();
}
