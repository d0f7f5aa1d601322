/*
 * Lists the player indicator categories, each with its setting key, a test on a LocModel, an
 * @-wrapped color tag and an RGB color.
 */
package render;

import java.util.function.Predicate;

public enum PlayerIndicatorKind {

    /**
     * Declaration order sets priority, since PlayerIndicators checks enabled kinds in this order;
     * PLAYER accepts any entity, so it applies only when no enabled kind above it matches.
     */
    FRIENDS(SettingKey.PLAYER_INDICATORS_FRIENDS, (Predicate<LocModel>) entity -> entity.isFriend(), "gr9", 0xC853),
    CLAN_MEMBER(SettingKey.PLAYER_INDICATORS_CLAN_MEMBERS, (Predicate<LocModel>) entity -> entity.isClanMember(), "pu9", 0xAA00FF),
    PLAYER(SettingKey.PLAYER_INDICATORS_PLAYERS, (Predicate<LocModel>) entity -> true, "red", 0xFF0000);

    final SettingKey setting;
    final String colorTag;
    final int color;

    final Predicate matcher;

    PlayerIndicatorKind(SettingKey setting, Predicate matcher, String tag, int rgb) {
        this.setting = setting;
        this.colorTag = "@" + tag + "@";
        this.color = rgb;
        this.matcher = matcher;
    }
}
