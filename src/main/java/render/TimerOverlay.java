/*
 * Tracks timed effects started by buffer messages and draws them as countdown icons, plus a
 * separate value display that drawTimer draws in the hp style. startTimer stores an absolute
 * expiry per TimerType, tick draws the unexpired timers and drops the rest, and group toggles from
 * Settings or the menu decide which types are accepted. loadGroupIndex must run before startTimer
 * for exclusive groups to be cleared, since groupTimers is filled only there.
 */
package render;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

public final class TimerOverlay {

    /**
     * Maps each running timer to the Client.currentTime value at which it ends; EnumMap iteration
     * follows TimerType declaration order.
     */
    private static final EnumMap<TimerType, Long> activeTimers = new EnumMap(TimerType.class);

    private static final Set<TimerGroup> enabledGroups = EnumSet.allOf(TimerGroup.class);

    private static final TimerType[] timerTypes = TimerType.values();
    private static final TimerGroup[] groups = TimerGroup.values();

    private static final EnumMap<TimerGroup, TimerType[]> groupTimers = new EnumMap(TimerGroup.class);
    /**
     * Removals are collected here and applied after each pass over activeTimers, so the map is not
     * changed while it is being iterated.
     */
    private static final Queue<TimerType> expiredTimers = new ArrayDeque<>();

    static Sprite sprite;

    private static OverlayStyle timerStyle = OverlayStyle.NATURAL;
    private static OverlayStyle hpStyle = OverlayStyle.NATURAL;

    static int tickCounter;

    public static void loadGroupIndex() {
        sprite = SpriteLoader.load("Interfaces/timer/1");

        EnumMap<TimerGroup, List<TimerType>> byGroup = new EnumMap(TimerGroup.class);
        for (TimerType type : timerTypes) {
            // Only exclusive groups are indexed, so for this enum groupTimers holds only
            // FROZEN_DELAYS, with ANCIENT_DELAY and SNARE_DELAY.
            if (!type.group.exclusive) continue;
            List<TimerType> list = byGroup.get(type.group);
            if (list == null) {
                list = new ArrayList<>();
                byGroup.put(type.group, list);
            }
            list.add(type);
        }

        for (Map.Entry<TimerGroup, List<TimerType>> entry : byGroup.entrySet()) {
            groupTimers.put(entry.getKey(), entry.getValue().toArray(new TimerType[0]));
        }
    }

    public static void loadSettings() {
        Settings settings = Settings.INSTANCE;

        // Matched against key. A stored value that matches no style leaves the style unchanged.
        String method = settings.getString(SettingKey.TIMER_OVERLAY_STYLE, timerStyle.key);
        String hpMethod = settings.getString(SettingKey.HP_OVERLAY_STYLE, hpStyle.key);
        for (OverlayStyle value : OverlayStyle.values()) {
            if (Objects.equals(method, value.key)) {
                timerStyle = value;
            }
            if (Objects.equals(hpMethod, value.key)) {
                hpStyle = value;
            }
        }

        for (TimerGroup group : groups) {
            // Groups default to enabled when no setting is stored; fromSettings true only updates
            // the set and leaves running timers and menu labels untouched.
            boolean disabled = !settings.getBoolean(group.label, true, false);
            applyGroup(group, true, disabled);
        }
    }

    private static void applyGroup(TimerGroup group, boolean fromSettings, boolean disabled) {
        if (fromSettings) {
            if (disabled) {
                enabledGroups.remove(group);
            } else {
                enabledGroups.add(group);
            }
        } else {
            // A menu toggle also removes the running timers of a disabled group and refreshes the
            // labels.
            setGroupActive(!disabled, group);
            refreshLabels();
        }
    }

    static void refreshLabels() {
        String timers = enabledGroups.isEmpty() ? "@red@Off" : "@gre@On";
        // Shows the shared style key when both styles match, otherwise Mixed.
        String slotStyle = hpStyle != timerStyle ? "@gre@Mixed" : "@gre@" + timerStyle.key;
        MenuTab.setComponentValue(timers, 23175, false);
        MenuTab.setComponentValue(slotStyle, 625, false);
    }

    public static void openGroupMenu(Buffer buffer, int dialogId) {
        final boolean[] states = new boolean[groups.length];
        Settings settings = Settings.INSTANCE;
        for (int i = 0; i < states.length; i++)
            states[i] = enabledGroups.contains(groups[i]);
        // Dialog keys are 1-based, so key 1 toggles groups[0].
        OptionDialog.sendToggleOptions(buffer, dialogId, (key, value) -> {
            var group = groups[key - 1];
            applyGroup(group, false, !value);
            settings.setBoolean(group.label, value);
        }, states);
    }

    public static void openStyleMenu(Client client, Buffer buffer, int dialogId) {
        var states = new boolean[2];
        states[0] = timerStyle == OverlayStyle.NATURAL;
        states[1] = hpStyle == OverlayStyle.NATURAL;
        OptionDialog.sendToggleOptions(buffer, dialogId, (option, toggle) -> {
            // Toggle on selects NATURAL and off selects DARK. Option 1 sets the timer style and
            // clears the sprite cache so the icons are rebuilt, and option 2 sets the hp style;
            // both save the key and request a redraw.
            var style = toggle ? OverlayStyle.NATURAL : OverlayStyle.DARK;
            if (option == 1) {
                OverlayStyle.spriteCache.clear();
                timerStyle = style;
                Settings.INSTANCE.put(SettingKey.TIMER_OVERLAY_STYLE, style.key);
            }
            if (option == 2) {
                hpStyle = style;
                Settings.INSTANCE.put(SettingKey.HP_OVERLAY_STYLE, style.key);
            }
            refreshLabels();
            client.needsRedraw = true;
        }, states);
    }

    public static void clearTimers() {
        activeTimers.clear();
        expiredTimers.clear();
        refreshLabels();
    }

    public static void drawTimer(Client client, int interfaceId, int slot, String text, double health, double max) {
        int barOffset = XpDropOverlay.getBarOffset();
        int baseY;

        if (barOffset > 0) {
            baseY = 5;
            if (slot == 1) {
                baseY = 23;
            }
            // With a bar offset, the slot on the same side as the XP drop bar (slot 1 for LEFT,
            // slot 2 for RIGHT) moves down by the offset plus 2; for example, slot 1 at LEFT with
            // offset 20 moves from 23 to 45.
            if ((XpDropOverlay.position == XpDropPosition.LEFT && slot == 1) || (XpDropOverlay.position == XpDropPosition.RIGHT && slot == 2)) {
                baseY += barOffset + 2;
            }
        } else {
            baseY = 5;
            if (slot == 1) {
                baseY = 23;
            }
        }

        // Any slot other than 1 is placed like slot 2, and NATURAL adds 2 pixels.
        int renderX = slot == 1 ? 5 : 376 + (hpStyle == OverlayStyle.NATURAL ? 2 : 0);

        // Outside FIXED mode, slot 2 keeps its distance from the right edge: with clientWidth 1000
        // it moves 249 pixels, to 625 or 627.
        if (slot == 2 && Client.screenMode != ScreenMode.FIXED) {
            renderX += Client.clientWidth - 751;
        }

        int renderY = baseY;

        // For interface 19024, slot 1 drops 36 when the sidebar is visible and the bar is on the
        // RIGHT; in every other case slot 2 drops 39 instead.
        if (interfaceId == 19024) {
            if (client.sidebarVisible && XpDropOverlay.position == XpDropPosition.RIGHT) {
                if (slot == 1) {
                    renderY += 36;
                }
            } else if (slot == 2) {
                renderY += 39;
            }
        }

        if (slot == 1) {
            switch (interfaceId) {
                case 24081:
                    renderY += 64;
                    break;
            }
        } else if (slot == 2) {
            switch (interfaceId) {
                case 193:
                    renderY += Widget.widgets[40005].hidden ? 15 : 48;
                    break;
                case 4535:
                    renderY += 91;
                    break;
                case 18922:
                    renderY += 80;
                    break;
                case 18930:
                    renderY += 41;
                    break;
                case 21305:
                    renderY += 82;
                    break;
            }
        }

        hpStyle.draw(client, renderX, renderY, text, health, max);
    }

    private static void setGroupActive(boolean active, TimerGroup group) {
        if (!active) {
            // The group's timers are queued first and removed after the loop, and then the group
            // leaves the enabled set.
            for (TimerType timer : activeTimers.keySet()) {
                if (timer.group == group) {
                    expiredTimers.offer(timer);
                }
            }

            TimerType timer;
            while ((timer = expiredTimers.poll()) != null) {
                activeTimers.remove(timer);
            }

            enabledGroups.remove(group);
        } else {
            enabledGroups.add(group);
        }
    }

    public static void tick(int x, int y) {
        // Icons are laid out right to left: each drawn timer moves x left by spacing, and expired
        // ones take no space. With spacing s and three live timers, the icons sit at x, x - s and
        // x - 2s before the style offsets.
        for (Map.Entry<TimerType, Long> e : activeTimers.entrySet()) {
            long remaining = e.getValue() - Client.currentTime;
            // A timer exactly at its end time still draws with 0 remaining and is removed on the
            // first tick after.
            if (remaining < 0L) {
                expiredTimers.add(e.getKey());
                continue;
            }
            timerStyle.drawEntry(x - timerStyle.offsetX, y - timerStyle.offsetY, remaining / 1000L, e.getKey());
            x -= timerStyle.spacing;
        }

        TimerType timer;
        while ((timer = expiredTimers.poll()) != null) {
            activeTimers.remove(timer);
        }
    }

    public static void startTimer(Buffer buffer) {
        int id = buffer.readShort();
        // The duration is the read byte times 300 in currentTime units, so a byte of 10 gives
        // 3000; an id that matches no type does nothing.
        int duration = buffer.readByte() * 300;

        for (TimerType type : timerTypes) {
            if (type.id != id) continue;
            // A disabled group blocks only starts; a zero duration still reaches the clearing code
            // below.
            if (duration > 0 && !enabledGroups.contains(type.group)) {
                return;
            }

            // Starting or stopping any timer of an exclusive group first clears all of that
            // group's timers; this is the only removal exclusive types get here, since the branch
            // below skips them.
            if (type.group.exclusive) {
                TimerType[] timers = groupTimers.get(type.group);
                if (timers != null) {
                    for (TimerType timer : timers) {
                        activeTimers.remove(timer);
                    }
                }
            }

            if (duration < 1L) {
                if (!type.group.exclusive) {
                    activeTimers.remove(type);
                }
            } else {
                activeTimers.put(type, Client.currentTime + duration);
            }
            return;
        }
    }

    // formats a number of seconds as m:ss
    static String formatDuration(long seconds) {
        // For non-negative input the seconds are padded to two digits and the minutes are not
        // padded: 125 gives 2:05 and 600 gives 10:00.
        long minutes = seconds >= 60L ? (int) Math.floor(seconds / 60L) : 0L;
        long secs = seconds - minutes * 60L;
        String minuteText = String.valueOf(minutes);
        String secondText = String.valueOf(secs);
        if (secs < 10L) {
            secondText = "0" + secondText;
        }
        if (minutes < 10L) {
            minuteText = String.valueOf(minuteText);
        }
        return minuteText + ":" + secondText;
    }
}
