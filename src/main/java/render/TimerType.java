/*
 * Defines each overlay timer with the id that startTimer matches against the message, its group,
 * and a supplier that produces its icon on demand.
 */
package render;

import java.util.function.Supplier;

public enum TimerType {

    /**
     * Supplier constants reuse the sprite of an existing widget and are created with visible
     * false.
     */
    VENG_DELAY(1, TimerGroup.SPELL_DELAYS, () -> Widget.widgets[30306].sprite),
    ANCIENT_DELAY(2, TimerGroup.FROZEN_DELAYS, () -> Widget.widgets[12891].sprite),
    SNARE_DELAY(11, TimerGroup.FROZEN_DELAYS, () -> Widget.widgets[1592].sprite),

    COX_OVERLOAD(3, TimerGroup.COX_POTIONS, 20996),
    COX_PRAYER_ENCHANT(4, TimerGroup.COX_POTIONS, 20972),

    DIVINE_SUPER_COMBAT(5, TimerGroup.POTIONS, 23685),
    DIVINE_POTION_MAGIC(6, TimerGroup.POTIONS, 23745),
    DIVINE_POTION_RANGED(7, TimerGroup.POTIONS, 23733),
    DIVINE_POTION_DEFENCE(8, TimerGroup.POTIONS, 23721),
    DIVINE_POTION_STRENGTH(9, TimerGroup.POTIONS, 23709),
    DIVINE_POTION_ATTACK(10, TimerGroup.POTIONS, 23697),
    DIVINE_POTION_BASTION(12, TimerGroup.POTIONS, 24635),
    DIVINE_POTION_BATTLEMAGE(13, TimerGroup.POTIONS, 24623);

    /**
     * Ids need not follow declaration order; declaration order sets the draw order in
     * TimerOverlay.tick, while the id is what startTimer matches.
     */
    final int id;
    final TimerGroup group;

    final boolean visible;

    final Supplier spriteSupplier;

    /**
     * Item-based constants build the icon from the item id only when the supplier is first called,
     * and they set visible true.
     */
    TimerType(int id, TimerGroup group, int itemId) {
        this(id, group, true, () -> ItemDefinition.createSprite(itemId, 1, 0, -1));
    }

    TimerType(int id, TimerGroup group, Supplier spriteSupplier) {
        this(id, group, false, spriteSupplier);
    }

    TimerType(int id, TimerGroup group, boolean visible, Supplier spriteSupplier) {
        this.id = id;
        this.group = group;
        this.spriteSupplier = spriteSupplier;
        this.visible = visible;
    }
}
