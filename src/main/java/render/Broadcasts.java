/*
 * Keeps the on-screen broadcast rows. Broadcast packets become entries that either show at once in
 * pending or wait in timed for a scheduled show time. Each drawBroadcasts call moves due timed
 * entries into pending, drops expired ones, draws the remaining pending entries as rows stacked
 * upward and records them in visible. addMenuOptions hit-tests those rows with the startX, cursorY
 * and rowHeight left by the last draw, so it relies on a draw having run. The chosen menu option
 * comes back to handleClick as an entry id plus an action code, and all state is static and shared
 * by these calls.
 */
package render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public final class Broadcasts {
    /**
     * Baseline of the row being drawn; drawBroadcasts lowers it by rowHeight per row and puts it
     * back to startY at the end, so addMenuOptions starts from the first row's baseline.
     */
    private static int cursorY;
    /**
     * BroadcastEntry objects shown on screen; list order is the draw order from the bottom row
     * upward, kept with linked entries first by sortPending.
     */
    private static final List pending;
    /**
     * Entries drawn by the last drawBroadcasts call, in the same order as their rows;
     * addMenuOptions walks it to map a mouse position back to an entry.
     */
    private static final List visible;
    /**
     * TimedBroadcast objects waiting for their showTime; event settings are checked only when they
     * are moved into pending.
     */
    private static final List timed;
    /**
     * Last id handed out; each BroadcastEntry constructor raises it before taking it as its own
     * id.
     */
    static int idCounter;
    private static int rowHeight;
    private static int startX;

    public static void clearAll() {
        Broadcasts.pending.clear();
        Broadcasts.visible.clear();
        Broadcasts.timed.clear();
    }

    /**
     * Returns the number of rows drawn. The layout values are set on every call, before anything
     * reads them.
     */
    public static int drawBroadcasts(final boolean hovered, final long now, final int startY, final BitmapFont font, final int mouseX, final int mouseY) {
        Broadcasts.startX = 4;
        Broadcasts.cursorY = startY;
        Broadcasts.rowHeight = 15;
        // Cleared first so it lists only the rows drawn in this frame.
        Broadcasts.visible.clear();
        if(!timed.isEmpty()) {
            // Remembered so pending is re-sorted only when a timed entry was actually added.
            final int pendingSize = pending.size();
            // Scheduled broadcasts whose start time has passed replace any pending entry of the same event;
            // entries without an event are not of the same event
            timed.removeIf((Predicate<TimedBroadcast>) t -> {
                // A timed entry whose countdown has already run out is dropped without ever
                // showing; a negative expiryTime means no countdown.
                if(t.expiryTime >= 0L && now >= t.expiryTime)
                    return true;
                // The entry keeps waiting until its scheduled show time passes.
                if(t.showTime >= now)
                    return false;
                // Only the first pending entry of the same event is considered: when its
                // expiryTime is earlier, the timed entry is discarded and the pending one stays,
                // so a pending entry with no countdown (-1) wins over a timed one that has a
                // countdown.
                for(Iterator iterator = Broadcasts.pending.iterator(); iterator.hasNext(); ) {
                    BroadcastEntry entry;
                    if((entry = (BroadcastEntry)iterator.next()).event != t.event || t.event == null)
                        continue;
                    if(entry.expiryTime < t.expiryTime)
                        return true;
                    iterator.remove();
                    break;
                }
                // A disabled event's entry is still removed from timed, so it is lost rather than
                // held until the event is enabled again.
                if(!isEventDisabled(t.event))
                    Broadcasts.pending.add(t);
                return true;
            });
            if(pendingSize < Broadcasts.pending.size())
                sortPending();
        }
        // Survivors are drawn inside the predicate, so one pass both prunes and renders, in list
        // order.
        Broadcasts.pending.removeIf((Predicate<BroadcastEntry>) entry -> {
            // hideTime is the hide deadline (serverTime plus lifetime), not a start time.
            if(entry.hideTime <= now)
                return true;
            if(entry.expiryTime >= 0L && now >= entry.expiryTime)
                return true;
            String text;
            if(entry.expiryTime >= 0L) {
                // The text is a format pattern that receives the remaining time
                long expiry;
                final long remaining;
                String timeText;
                if((remaining = (expiry = entry.expiryTime) - now) <= 0L) {
                    timeText = "a few seconds";
                }
                else if(remaining > 360000000L) {
                    long dayDelta; final int days = ((dayDelta = (expiry - now)) <= 0L) ? 0 : ((int)(dayDelta / 86400000L));
                    timeText = days + ((days == 1) ? " day" : " days");
                }
                else {
                    // Between one and 100 hours whole hours are shown, so 99.9 hours reads "99
                    // hours"; under an hour it falls to minutes and under a minute to seconds, as
                    // 45500 ms gives "45 seconds". The int casts below hold because remaining is
                    // under an hour there.
                    int hours;
                    if((hours = (int)(remaining / 3600000L)) == 1) {
                        timeText = hours + " hour";
                    }
                    else if(hours == 0) {
                        int minutes;
                        if((minutes = ((int)remaining) / 60000) == 0) {
                            final int seconds = ((int)remaining) / 1000;
                            timeText = seconds + " seconds";
                        } else timeText = (minutes == 1) ? (minutes + " minute") : (minutes + " minutes");
                    } else timeText = hours + " hours";
                }
                text = String.format(entry.text, timeText);
                // Measured again every frame because the inserted time text changes.
                entry.textWidth = font.taggedStringWidth(text);
            } else {
                // Plain text never changes, so its width is measured once and cached; 0 means not
                // measured yet.
                if(entry.textWidth <= 0)
                    entry.textWidth = font.taggedStringWidth(entry.text);
                text = entry.text;
            }
            int color = 16776960;
            // The hit box runs from startX to startX plus the text width and from rowHeight above
            // the baseline plus 5 down to the baseline plus 5: with startY 300 the first row
            // answers to y from 290 to 305. addMenuOptions repeats this test.
            if(hovered && entry.textWidth > 0 && mouseX >= Broadcasts.startX && mouseX <= Broadcasts.startX + entry.textWidth && mouseY >= Broadcasts.cursorY + 5 - Broadcasts.rowHeight && mouseY <= Broadcasts.cursorY + 5)
                color = 16777215;
            font.drawTaggedTextSimple(true, Broadcasts.startX, color, text, Broadcasts.cursorY);
            // The next entry is drawn one row higher on screen.
            Broadcasts.cursorY -= Broadcasts.rowHeight;
            Broadcasts.visible.add(entry);
            return false;
        });
        // Restored so addMenuOptions can walk the rows from the first one.
        Broadcasts.cursorY = startY;
        return Broadcasts.visible.size();
    }

    /**
     * Reads a flag byte and a lifetime in 500 ms units (40 gives 20000 ms), then optional fields
     * in a fixed order: text unless 0x10, url for 0x1, a timing block for 0x2, a topic byte for
     * 0x4, a link string for 0x8 and an option block for 0x20.
     */
    public static void handleBroadcastPacket(final Client client, final Buffer buffer) {
        final int flags = buffer.readUnsignedByte();
        final int lifetime = buffer.readUnsignedShort() * 500;
        String text = null;
        if((flags & 0x10) == 0)
            text = buffer.readString().trim();
        String link = null;
        String url = null;
        int topicId = -1;
        long expiry = -1L;
        long[] times = null;
        int repeat = 0;
        long delta = -1L;
        String[] options = null;
        long eventEnd = -1L;
        if((flags & 0x1) != 0)
            url = buffer.readString();
        if((flags & 0x2) != 0) {
            // The second flag byte selects the width and sign of the time offset
            int flags2;
            // Bit 0x1 sets repeat; the first of bits 0x2, 0x4 and 0x8 that is set picks an
            // unsigned byte, unsigned short or signed short offset, and otherwise a long is read.
            repeat = (((flags2 = buffer.readUnsignedByte()) & 0x1) != 0x0) ? 1 : 0;
            long t;
            if((flags2 & 0x2) != 0x0)
                t = buffer.readUnsignedByte();
            else if((flags2 & 0x4) != 0x0)
                t = buffer.readUnsignedShort();
            else if((flags2 & 0x8) != 0x0)
                t = buffer.readShort();
            else
                t = buffer.readLong();
            // The offset counts 500 ms units and bit 0x10 negates it; a byte of 120 gives delta
            // 60000, so expiry falls one minute after Client.currentTime.
            delta = t * 500L;
            if((flags2 & 0x10) != 0x0)
                delta = -delta;
            expiry = Client.currentTime + delta;
            // A count byte, then one unsigned short per show time giving its lead before expiry in
            // 500 ms units: with delta 60000 a lead of 20 shows at Client.currentTime plus 50000.
            // Sorting puts the earliest time first and the latest last.
            times = new long[buffer.readUnsignedByte()];
            for(int i = 0; i < times.length; ++i)
                times[i] = Client.currentTime + delta - buffer.readUnsignedShort() * 500;
            Arrays.sort(times);
        }
        if((flags & 0x4) != 0x0)
            topicId = buffer.readUnsignedByte();
        if((flags & 0x8) != 0x0)
            link = buffer.readString();
        if((flags & 0x20) != 0x0) {
            int flags2;
            // The high nibble holds option flags and the low nibble the option count, so at most
            // 15 options.
            final int optFlags = ((flags2 = buffer.readUnsignedByte()) >> 4) & 0xF;
            int optCount;
            options = new String[optCount = (flags2 & 0xF)];
            for(int i = 0; i < optCount; ++i)
                options[i] = buffer.readString();
            if((optFlags & 0x1) != 0x0)
                eventEnd = Client.currentTime + (buffer.readShort() * 500);
        }
        EventType event = null;
        // The first EventType whose packetId equals the topic byte is used; an unknown topic
        // leaves event null.
        if(topicId >= 0) {
            EventType[] values;
            int count = (values = EventType.VALUES).length;
            for(int i = 0; i < count; ++i) {
                EventType candidate;
                if((candidate = values[i]).packetId == topicId) {
                    // The event is registered with EventTabs only when it is notifiable and the
                    // packet has timing (0x2) or flag 0x40.
                    if(((flags & 0x2) != 0x0 || (flags & 0x40) != 0x0) && candidate.notifiable)
                        EventTabs.addEvent(candidate, expiry, eventEnd, options);
                    // Every pending and timed entry of the event is removed even when the packet
                    // carries no text, so a packet with only a topic clears that event's
                    // broadcasts.
                    Broadcasts.pending.removeIf((Predicate<BroadcastEntry>) entry -> {
                        if(entry.event == candidate)
                            return true;
                        return false;
                    });
                    Broadcasts.timed.removeIf((Predicate<TimedBroadcast>) t -> {
                        if(t.event == candidate)
                            return true;
                        return false;
                    });
                    event = candidate;
                    break;
                }
            }
        }

        // Nothing is added for missing or blank text or a zero lifetime, but the topic handling
        // above has already run.
        if(text != null && !text.isEmpty() && lifetime > 0) {
            if(url != null) {
                if((url = url.trim()).isEmpty())
                    url = null;
                else if(!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "https://" + url;
            }

            // A NEW_UPDATES broadcast is shown at most five times per topic number: a stored count
            // above 4 or an older topic stops it, and a newer topic resets the count. With version
            // 7 and count 5 stored, topic 7 is dropped while topic 8 stores count 1. A url without
            // a topic number also returns, and each early return skips the link message at the
            // end.
            if(url != null && event == EventType.NEW_UPDATES) {
                final Settings settings = Settings.INSTANCE;
                int topic;
                if((topic = parseTopicId(url)) < 0)
                    return;
                int storedVersion = settings.getInt(SettingKey.NEWS_VERSION, 0, false);
                int storedCount = settings.getInt(SettingKey.NEWS_VERSION_COUNT, 0, false);
                if(storedVersion > topic || (storedVersion == topic && storedCount > 4))
                    return;
                if(storedVersion < topic)
                    storedCount = 0;
                settings.setInt(SettingKey.NEWS_VERSION, topic);
                settings.setInt(SettingKey.NEWS_VERSION_COUNT, storedCount + 1);
            }

            boolean added = false;
            // Each show time not yet passed becomes a TimedBroadcast hidden lifetime after it; any
            // time equal to the latest one, when repeat is set and delta is positive, instead
            // stays until expiry.
            if(times != null) {
                final long[] timesCopy = times;
                final int count = times.length;
                for(int i = 0; i < count; ++i) {
                    final long t;
                    long expiry2 = (t = timesCopy[i]) + lifetime;
                    if(t == times[times.length - 1] && repeat != 0x0 && delta > 0L)
                        expiry2 = Client.currentTime + delta;
                    if(Client.currentTime <= t)
                        added = Broadcasts.timed.add(new TimedBroadcast(expiry2, t, text, url, expiry, event));
                }
            }
            // An entry is shown at once when there are no show times or the earliest has already
            // passed, so one packet can both show now and queue later showings; a disabled event
            // is not shown now, and its queued entries are dropped when they come due.
            if((times == null || times.length == 0 || times[0] <= Client.currentTime) && !isEventDisabled(event))
                added = Broadcasts.pending.add(new BroadcastEntry(Client.currentTime + lifetime, text, url, expiry, event));
            if(added)
                sortPending();
        }

        // The link string goes to client.sendMessage whether or not a broadcast was added.
        if(link != null)
            client.sendMessage(link, 0, "");
    }

    // Entries without a link are moved behind entries with one
    private static void sortPending() {
        // Collections.sort is stable, so within each group entries keep their arrival order.
        Collections.sort((List<BroadcastEntry>) Broadcasts.pending, (e1, e2) -> {
            if(e1.link == null && e2.link != null)
                return 1;
            if(e1.link != null && e2.link == null)
                return -1;
            else
                return 0;
        });
    }

    /**
     * Action codes come from menuParam2 in addMenuOptions: Integer.MAX_VALUE clears all,
     * 2147483646 opens the events tab, 0 clears one entry, 1 shows the link and 2 opens it.
     */
    public static void handleClick(final Client client, final Settings settings, final int id, final int action) {
        if(action == Integer.MAX_VALUE) {
            for(final BroadcastEntry entry : (List<BroadcastEntry>) Broadcasts.pending) {
                // Clearing all while the clicked row is a NEW_UPDATES entry sets the count to 5,
                // which the count check in handleBroadcastPacket treats as already shown five
                // times.
                if(entry.id == id && entry.event == EventType.NEW_UPDATES) {
                    settings.setInt(SettingKey.NEWS_VERSION_COUNT, 5);
                    break;
                }
            }
            // Only pending is cleared; timed entries still appear when they come due.
            Broadcasts.pending.clear();
            return;
        }
        if(action == 2147483646) {
            EventTabs.openTab(client, MenuTab.EVENTS);
            EventTabs.onTabSelected(MenuTab.EVENTS);
            return;
        }
        // A negative id marks the link options
        final boolean negative = id < 0;
        // Entry ids are positive, so a negated id for the link options never equals a real one,
        // and Math.abs recovers it. The link options leave the entry in place; only action 0
        // removes it.
        Broadcasts.pending.removeIf((Predicate<BroadcastEntry>) entry -> {
            if(entry.id == Math.abs(id)) {
                if(negative && entry.link != null && action == 2)
                    client.openUrl(entry.link);
                else if (negative && entry.link != null && action == 1) {
                    client.sendMessage("The broadcast contains link: <col=255>" + entry.link, 0, "");
                }
                else if(action == 0) {
                    if(entry.event == EventType.NEW_UPDATES)
                        settings.setInt(SettingKey.NEWS_VERSION_COUNT, 5);
                    return true;
                }
            }
            else {
            	return false;
            }
            return false;
        });
    }

    /**
     * Returns the number of visible rows. rowY starts at the first row's bottom edge because
     * drawBroadcasts leaves cursorY at startY, and moves up one row per entry, matching the draw
     * order. For the row under the mouse it appends Preferences, Clear-all Broadcasts when more
     * than one row is visible, Clear Broadcast, and for linked entries View Link and Open Link,
     * all with action 1812.
     */
    public static int addMenuOptions(final Client client, final int mouseX, final int mouseY) {
        int rowY = Broadcasts.cursorY + 5;
        if(!Broadcasts.visible.isEmpty()) {
            for(BroadcastEntry entry : (List<BroadcastEntry>) visible) {
                if(entry.textWidth > 0 && mouseX >= Broadcasts.startX && mouseX <= Broadcasts.startX + entry.textWidth && mouseY >= rowY - Broadcasts.rowHeight && mouseY <= rowY) {
                    client.menuText[client.menuCount] = "Preferences";
                    client.menuAction[client.menuCount] = 1812;
                    client.menuParam[client.menuCount] = entry.id;
                    client.menuParam2[client.menuCount] = 2147483646;
                    client.menuCount++;
                    if(Broadcasts.visible.size() > 1) {
                        client.menuText[client.menuCount] = "Clear-all Broadcasts";
                        client.menuAction[client.menuCount] = 1812;
                        client.menuParam[client.menuCount] = entry.id;
                        client.menuParam2[client.menuCount] = Integer.MAX_VALUE;
                        client.menuCount++;
                    }
                    client.menuText[client.menuCount] = "Clear Broadcast";
                    client.menuAction[client.menuCount] = 1812;
                    client.menuParam[client.menuCount] = entry.id;
                    client.menuParam2[client.menuCount] = 0;
                    client.menuCount++;
                    if(entry.link != null) {
                        client.menuText[client.menuCount] = "View Link";
                        client.menuAction[client.menuCount] = 1812;
                        client.menuParam[client.menuCount] = -entry.id;
                        client.menuParam2[client.menuCount] = 1;
                        client.menuCount++;
                        client.menuText[client.menuCount] = "Open Link";
                        client.menuAction[client.menuCount] = 1812;
                        client.menuParam[client.menuCount] = -entry.id;
                        client.menuParam2[client.menuCount] = 2;
                        client.menuCount++;
                    }
                }
                rowY -= Broadcasts.rowHeight;
            }
        }
        return Broadcasts.visible.size();
    }

    /**
     * Only events with a settings group can be disabled; a null event or one with no group never
     * is. Otherwise the result is the negation of the group's settings flag.
     */
    private static boolean isEventDisabled(final EventType event) {
        if(event != null && event.group != null) {
            if(!Settings.INSTANCE.getBoolean(event.group, EventType.enabled, false))
                return true;
            return false;
        }
        return false;
    }

    /**
     * Drops pending entries of the given group that are now disabled; timed entries are left and
     * dropped when they come due.
     */
    static void removeDisabledEvents(final SettingKey key) {
        Broadcasts.pending.removeIf((Predicate<BroadcastEntry>) entry -> {
            if(entry.event != null && entry.event.group == key && isEventDisabled(entry.event))
                return true;
            return false;
        });
    }

    // Reads the number between "/topic/" and the next '-'
    private static int parseTopicId(final String url) {
        // Returns -1 for a null url, no "/topic/", no later '-' or a non-numeric part, so a url
        // containing "/topic/123-notes" gives 123.
        if(url == null)
            return -1;
        try {
            final String marker = "/topic/";
            int start;
            if((start = url.indexOf(marker)) < 0)
                return -1;
            int end;
            if((end = url.indexOf("-", start + marker.length())) < 0)
                return -1;
            if(start > end)
                return -1;
            return Integer.parseInt(url.substring(start + marker.length(), end));
        } catch(NumberFormatException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return -1;
        }
    }

    static {
        pending = new ArrayList(6);
        visible = new ArrayList(6);
        timed = new ArrayList(3);
        // Each constructor raises the counter before using it, so the first entry gets id 2.
        Broadcasts.idCounter = 1;
    }
}
