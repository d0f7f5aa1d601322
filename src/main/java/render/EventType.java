/*
 * Lists the broadcast event kinds, each pairing the topic byte matched in broadcast packets with
 * the settings key that can switch it off, where null means it cannot be, and with whether it is
 * registered with EventTabs. Some kinds share a key, as TOURNAMENT and TOURNAMENT_WINNER do.
 */
package render;

public enum EventType {
    TREASURE_CHEST(2, SettingKey.EVENT_TREASURE_CHEST, true), TREASURE_CHEST_LOOT(24, SettingKey.EVENT_TREASURE_CHEST, false), TREASURE_KEY(11, SettingKey.EVENT_TREASURE_KEY, true), TOURNAMENT(3, SettingKey.EVENT_TOURNAMENT, true), TOURNAMENT_WINNER(23, SettingKey.EVENT_TOURNAMENT, false), CLAN_WARS(13, SettingKey.EVENT_CLAN_WARS, true), HITPOINTS("HP Event", SettingKey.EVENT_HITPOINTS), SEASONAL_BOSS(15, SettingKey.EVENT_SEASONAL_BOSS, true), MALEVOLENT_GHOST_BOSS(16, SettingKey.EVENT_MALEVOLENT_GHOST_BOSS, true), KING_OF_THE_HILL(17, SettingKey.EVENT_KING_OF_THE_HILL, true), MALEDICTUS_SINGLE_BOSS(25, SettingKey.EVENT_MALEDICTUS_SINGLE_BOSS, true),
    INFORMATION(4, null, false), BOSS_DROPS(18, null, false), STREAMER_EVENT(6, null, true), NEW_UPDATES(9, null, false),
    ANNOUNCEMENT(10, null, false), ;
    static final EventType[] VALUES;
    final int packetId;
    final String label;
    final SettingKey group;
    final boolean notifiable;
    public static boolean enabled;

    private EventType(final int packetId, final SettingKey group, final boolean notifiable) {
        this.packetId = packetId;
        this.group = group;
        this.notifiable = notifiable;
        // Built from the constant name with underscores turned into spaces, as KING_OF_THE_HILL
        // passes "KING OF THE HILL" to formatName.
        this.label = StringUtil.formatName(this.name().replace('_', ' '));
    }

    private EventType(final String label, final SettingKey group) {
        // Used only by HITPOINTS, which gets packet id 14 and is always notifiable.
        this.packetId = 14;
        this.group = group;
        this.notifiable = true;
        this.label = label;
    }

    static {
        enabled = true;
        // values() returns a new array on each call, so it is taken once here for the packet
        // lookup.
        VALUES = EventType.values();
    }
}
