package render;

/**
 * A selectable setting value. apply() activates it and returns its id.
 */
interface XpDropMode {
    SettingKey getDropType();

    int getId();

    int getCode();

    int apply();
}
