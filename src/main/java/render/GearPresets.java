/*
 * Keeps the gear presets sent by the server and drives the gear interface widgets from them.
 * readGears parses a packet into the list, then refreshGearWidgets lays out up to 20 rows of 15
 * widget ids each and bumps refreshCount. showGear fills the hover preview for one preset, and
 * redraws only when refreshCount or the index has changed since its last draw. Row clicks and
 * F1-F11 keys are written to a buffer as opcode 31 plus the row's base component id.
 * registerOptions toggles the hover preview and the F-key selector and stores both in the
 * settings.
 */
package render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GearPresets {
    /**
     * Incremented by each showGear call that passes its checks; getCurrentGear compares callers'
     * values against it.
     */
    private static int presetCounter = 0;
    /**
     * Preset cap from the last packet, shown after the slash in "Gears n/m"; -1 until a packet
     * arrives.
     */
    private static int totalGears = -1;
    /**
     * refreshCount is compared with lastRefreshCount, so each row refresh forces the next preview
     * to redraw.
     */
    private static int refreshCount = -1;
    private static int lastRefreshCount = -1;
    /**
     * Preset index last drawn by showGear.
     */
    private static int lastIndex = -1;
    private static final List<GearPreset> gears = new ArrayList<>();
    public static boolean hoverDisabled = false;
    public static boolean fKeySelector = true;

    public static void showGear(Widget widget, int index) {
        // An index outside the list, or a disabled hover, hides the preview and leaves
        // presetCounter unchanged.
        if (index < 0 || index >= gears.size()) {
            widget.hidden = true;
            return;
        }
        if (hoverDisabled) {
            widget.hidden = true;
            return;
        }
        GearPreset preset = gears.get(index);
        // Skips the redraw when the widgets already show this preset from the current layout.
        if (refreshCount != lastRefreshCount || lastIndex != index) {
            Widget.setWidgetText(26021, preset.name);
            String spellbook = "Spellbook: @gre@";
            // Spellbook 0 is Modern, 1 is Ancients and any other value is Lunars.
            if (preset.spellbook == 0) {
                spellbook = spellbook + "Modern";
            } else if (preset.spellbook == 1) {
                spellbook = spellbook + "Ancients";
            } else {
                spellbook = spellbook + "Lunars";
            }
            Widget.setWidgetText(26023, spellbook);
            // Equipment slots map to widgets 19360-19370 and inventory slots to 19460-19487. A
            // negative id, which is a wire zero minus one, hides the slot.
            for (int i = 0; i < 11; ++i) {
                widget = Widget.widgets[i + 19360];
                if (preset.equipSlots[i] < 0) {
                    widget.hidden = true;
                    continue;
                }
                ItemDefinition.setItemSpriteById(widget, preset.equipSlots[i]);
                widget.hidden = false;
            }
            for (int i = 0; i < 28; ++i) {
                widget = Widget.widgets[i + 19460];
                if (preset.itemSlots[i] < 0) {
                    widget.hidden = true;
                    continue;
                }
                ItemDefinition.setItemSpriteById(widget, preset.itemSlots[i]);
                widget.hidden = false;
            }
            lastIndex = index;
            lastRefreshCount = refreshCount;
        }
        ++presetCounter;
    }

    public static boolean handleGearClick(Buffer buffer, boolean shiftHeld, int componentId) {
        // Each row spans 15 component ids from 26100, so id 26132 gives preset 2, sub-component 2.
        int presetIndex = (componentId - 26100) / 15;
        int subComponent = componentId - 26100 - presetIndex * 15;
        // Without shift, only a row's base component (sub-component 0) is sent. Any other click
        // returns true without writing; a written click returns false.
        if (!shiftHeld && subComponent != 0) {
            return true;
        }
        buffer.writeByte(31);
        buffer.writeShort(componentId);
        return false;
    }

    public static void registerOptions(Buffer buffer, int index) {
        // Option 1 stores the inverse of the toggle, because the dialog shows "enabled" while the
        // field records "disabled". Option 2 rebuilds the rows only when the state really changes,
        // since each row's key widget (rowId + 2) follows fKeySelector. The initial states are
        // passed in the same option order.
        OptionDialog.sendToggleOptions(buffer, index, (option, enabled) -> {
            switch (option) {
                case 1: {
                    Settings.INSTANCE.put(SettingKey.QUICK_GEAR_HOVER, hoverDisabled = !enabled.booleanValue());
                    break;
                }
                case 2: {
                    boolean fkeyEnabled = enabled;
                    if (fKeySelector != fkeyEnabled) {
                        fKeySelector = fkeyEnabled;
                        GearPresets.refreshGearWidgets();
                    }
                    Settings.INSTANCE.put(SettingKey.QUICK_GEAR_FKEY_SELECTOR, enabled);
                }
            }
        }, new boolean[]{!hoverDisabled, fKeySelector});
    }

    public static void writeGearButton(Buffer buf, int keyCode) {
        if (keyCode < 112 || keyCode > 122) { // F1 - F11
            return; // no handling
        }
        // F1 (112) maps to 26100 and F5 (116) to 26160, the same base id that a row click sends.
        int offset = (keyCode - 112) * 15;
        buf.writeByte(31);
        buf.writeShort(26100 + offset);
    }

    /**
     * With hover disabled, this returns presetCounter and leaves the widget alone. Otherwise a
     * gear equal to presetCounter means no showGear pass since the last call, so the widget is
     * hidden. A different value shows the widget and returns the new counter, which the caller
     * passes back next time.
     */
    public static int getCurrentGear(Widget widget, int gear) {
        if (hoverDisabled) {
            return presetCounter;
        }
        if (gear == presetCounter) {
            widget.hidden = true;
        } else {
            widget.hidden = false;
            gear = presetCounter;
        }
        return gear;
    }

    /**
     * op 1 replaces the list, op 3 overwrites by index (an index past the end appends), op 2
     * removes one. totalGears is read first for every op. Presets are read until position reaches
     * end.
     */
    public static void readGears(Buffer packet, int end) {
        int op = packet.readUnsignedByte();
        totalGears = packet.readUnsignedByte();
        switch (op) {
            case 1: 
            case 3: {
                if (op == 1) {
                    gears.clear();
                }
                while (packet.position < end) {
                    // Only op 3 carries a target index; -1 sends op 1 presets to the end of the
                    // list.
                    int presetIndex = op == 3 ? packet.readUnsignedByte() : -1;
                    int iconId = packet.readUnsignedShort();
                    String presetName = packet.readString();
                    int spellbookId = packet.readUnsignedByte();
                    int[] equipSlots = new int[11];
                    int[] itemSlots = new int[28];
                    int[] itemStack = new int[28];
                    int needed = 0;
                    for (int i = 0; i < 11; ++i) {
                        // Ids arrive plus one, so a wire zero becomes -1, an empty slot.
                        equipSlots[i] = packet.readUnsignedShort() - 1;
                    }
                    for (int i = 0; i < 28; ++i) {
                        itemSlots[i] = packet.readUnsignedShort() - 1;
                        itemStack[i] = packet.readUnsignedByte();
                        // Flags whether any inventory slot holds a stack above 1. Without such a
                        // slot, the stack bytes are ignored and slots stay as sent.
                        needed |= itemStack[i] > 1 ? 1 : 0;
                    }
                    if (needed != 0) {
                        // expand stacked slots into one slot per item, capped at 28
                        int index = 0;
                        int[] items = new int[28];
                        // The slots past the expanded items stay empty.
                        Arrays.fill(items, -1);
                        // For example, item A with stack 3 in slot 0 and item B with stack 1 in
                        // slot 1 give A, A, A, B and then -1s. A slot with stack 0 is dropped and
                        // later items shift up. Expansion stops once 28 entries are filled.
                        expand: for (int i = 0; i < 28; ++i) {
                            for (int j = 0; j < itemStack[i]; ++j) {
                                items[index] = itemSlots[i];
                                if (++index >= 28) break expand;
                            }
                        }
                        itemSlots = items;
                    }
                    GearPreset preset = new GearPreset(iconId, presetName, spellbookId, itemSlots, equipSlots);
                    if (presetIndex < 0) {
                        gears.add(preset);
                        continue;
                    }
                    if (presetIndex >= gears.size()) {
                        gears.add(preset);
                        continue;
                    }
                    gears.set(presetIndex, preset);
                }
                break;
            }
            case 2: {
                // The int overload removes by position and shifts later presets down by one.
                gears.remove(packet.readUnsignedByte());
            }
        }
        // Every op, including an unknown one, ends with a refresh so the rows and header follow
        // the list.
        GearPresets.refreshGearWidgets();
    }

    private static void refreshGearWidgets() {
        int rows;
        // Scroll height is 44 per shown row, kept at least height + 1: 3 presets give 132.
        int contentHeight = (rows = Math.min(20, gears.size())) * 44;
        Widget gearScrollbox = Widget.widgets[26003];
        if (contentHeight < gearScrollbox.height) {
            contentHeight = gearScrollbox.height + 1;
        }
        gearScrollbox.scrollHeight = contentHeight;
        // For example, 3 presets with a cap of 10 read "Gears 3/10".
        Widget.setWidgetText(26005, "Gears " + gears.size() + "/" + totalGears);
        int i = 0;
        // Row i uses ids 26100 + 15 * i. The first loop fills a row for each shown preset, and the
        // second blanks the remaining rows up to 20, so a shrunk list leaves no stale rows.
        // Presets past 20 stay in the list but get no row.
        int rowId = 26100;
        int[] quickTips = new int[]{11, 12, 13, 14};
        String grey = "@lre@";
        while (i < rows) {
            GearPreset preset = gears.get(i);
            Widget.widgets[rowId].actionType = 1;
            Widget.widgets[rowId + 1].hidden = false;
            Widget.widgets[rowId + 7].hidden = false;
            Widget.widgets[rowId + 8].hidden = false;
            Widget.widgets[rowId + 10].hidden = false;
            Widget.widgets[rowId + 5].hidden = false;
            Widget.widgets[rowId + 2].hidden = !fKeySelector;
            // All four quick-tip widgets are shown. Only offsets 11 and 14 have the text after
            // "@lre@" in their tooltip replaced with the preset name, and tooltips without that
            // marker are left as they are.
            for (int j : quickTips) {
                Widget w = Widget.widgets[rowId + j];
                w.hidden = false;
                int colorIdx = w.tooltip == null ? -1 : w.tooltip.indexOf(grey);
                if (j != 12 && j != 13 && colorIdx >= 0) {
                    w.tooltip = w.tooltip.substring(0, colorIdx + grey.length()) + preset.name;
                }
            }
            Widget.widgets[rowId].tooltip = "Select " + grey + preset.name;
            Widget.widgets[rowId + 6].hidden = false;
            ItemDefinition icon = ItemDefinition.getItem(preset.iconId);
            // An unknown icon id falls back to item 5698's sprite.
            if (icon == null) {
                icon = ItemDefinition.getItem(5698);
            }
            ItemDefinition.setItemSprite(Widget.widgets[rowId + 6], icon);
            Widget.setWidgetText(rowId + 5, preset.name);
            ++i;
            rowId += 15;
        }
        while (i < 20) {
            Widget.widgets[rowId].actionType = 0;
            Widget.widgets[rowId].tooltip = "";
            Widget.widgets[rowId + 1].hidden = true;
            Widget.widgets[rowId + 7].hidden = true;
            Widget.widgets[rowId + 8].hidden = true;
            Widget.widgets[rowId + 10].hidden = true;
            Widget.widgets[rowId + 5].hidden = true;
            Widget.widgets[rowId + 2].hidden = true;
            for (int j : quickTips) {
                Widget.widgets[rowId + j].hidden = true;
            }
            Widget.widgets[rowId + 6].hidden = true;
            ++i;
            rowId += 15;
        }
        // Makes the next showGear redraw even for the same index.
        ++refreshCount;
    }
}
