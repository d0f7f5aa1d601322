/*
 * Groups timer types under a settings key that turns the whole group on or off.
 */
package render;

public enum TimerGroup {

    POTIONS(SettingKey.TIMER_OVERLAY_GROUP_POTIONS, false),
    COX_POTIONS(SettingKey.TIMER_OVERLAY_GROUP_COX_POTIONS, false),
    FROZEN_DELAYS(SettingKey.FREEZETIMER, true),
    SPELL_DELAYS(SettingKey.TIMER_OVERLAY_GROUP_SPELL_DELAYS, false);

    final SettingKey label;
    /**
     * Only FROZEN_DELAYS is exclusive: starting or stopping any of its timers first removes every
     * active timer of that group, so at most one shows at a time.
     */
    final boolean exclusive;

    TimerGroup(SettingKey label, boolean exclusive) {
        this.label = label;
        this.exclusive = exclusive;
    }
}
