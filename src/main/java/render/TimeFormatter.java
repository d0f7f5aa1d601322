/*
 * Formats clock and timer text for widgets using London time, recomputed at most once per
 * wall-clock minute. refreshClock tracks the epoch minute in minuteStamp; when the minute changes
 * it reloads londonTime and clears the per-widget cache, so cached strings last at most a minute.
 * formatTimer sends "l" and "a" texts to formatRemaining and formatElapsed. Both write the same
 * day/hour/minute layout into the same widget-keyed cache, which the clock also uses.
 */
package render;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

public final class TimeFormatter {
    /**
     * 24-hour clock such as "09:05".
     */
    private static final DateTimeFormatter clockFormat = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);
    private static ZonedDateTime londonTime;
    private static long minuteStamp = -1L;
    /**
     * Last formatted string per widget id. The clock and timers share it, so each widget holds one
     * entry.
     */
    private static final Map<Integer, String> cache;

    /**
     * Refreshes first, so the result is the live epoch minute, currentTimeMillis / 60000.
     */
    public static long currentMinute() {
        TimeFormatter.refreshClock();
        return minuteStamp;
    }

    public static String formatClock(Widget widget, String text) {
        StringBuilder formatted = new StringBuilder();
        formatted.append(text);
        String format = null;
        int uid = widget.id;
        // The cache is read only when the minute hasn't changed. On a new minute it was just
        // cleared, so the clock text is rebuilt.
        if (TimeFormatter.refreshClock()) {
            if (londonTime == null) {
                return formatted.append("").toString();
            }
            format = cache.get(uid);
        }
        if (format == null) {
            cache.put(uid, format = londonTime.format(clockFormat));
        }
        return formatted.append(format).toString();
    }

    /**
     * First char 'l' gives time left, 'a' time since. An 'r' second char marks real, and the rest
     * is an epoch minute. Text needs at least two chars. Real timers pass "%ml" or "%ma" plus the
     * minutes to textSetter and skip the cache lookup.
     */
    public static String formatTimer(Widget widget, String text, Consumer<String> textSetter) {
        boolean real = text.charAt(1) == 'r';
        switch (text.charAt(0)) {
            case 'l': {
                return TimeFormatter.formatRemaining(widget, text.substring(real ? 2 : 1), textSetter, real);
            }
            case 'a': {
                return TimeFormatter.formatElapsed(widget, text.substring(real ? 2 : 1), textSetter, real);
            }
        }
        // Any other first character gives "?".
        return "?";
    }

    private static String formatElapsed(Widget widget, String minutesRaw, Consumer<String> textSetter, boolean real) {
        try {
            if (real) {
                textSetter.accept("%ma" + minutesRaw);
            }
            String format = null;
            if (TimeFormatter.refreshClock()) {
                if (londonTime == null) {
                    return "00M";
                }
                // Real timers skip the cached read but still store their result.
                if (!real) {
                    format = cache.get(widget.id);
                }
            }
            if (format == null) {
                // Elapsed time is now minus the given minute. With now at 100000 and a given
                // minute of 98500, 1500 minutes become "1D 01H 00M ago".
                Duration duration = Duration.ofMinutes(minuteStamp).minus(Duration.ofMinutes(Long.parseLong(minutesRaw)));
                long days = duration.toDays();
                long hours = duration.toHours() % 24L;
                long minutes = duration.toMinutes() % 60L;
                StringBuilder formatted = new StringBuilder(12);
                if (days > 0L) {
                    formatted.append(days).append("D ");
                }
                if (hours > 0L || days > 0L) {
                    // Hours and minutes are zero-padded to two digits, and days are not. Hours
                    // appear whenever days do, even at zero.
                    formatted.append(hours < 10L ? "0" + hours : Long.valueOf(hours));
                    formatted.append("H ");
                }
                formatted.append(minutes < 10L ? "0" + minutes : Long.valueOf(minutes));
                formatted.append("M ago");
                format = formatted.toString();
                cache.put(widget.id, format);
            }
            return format;
        } catch (Exception exception) {
            exception.printStackTrace();
            // A bad number or any other failure shows "99M".
            return "99M";
        }
    }

    public static String formatDuration(long minutes) {
        // Measured against minuteStamp without refreshing it; the callers shown refresh the clock
        // first. 90 minutes ahead gives "01H 30M", and 5 minutes ahead gives "05M".
        Duration duration = Duration.ofMinutes(minutes).minus(Duration.ofMinutes(minuteStamp));
        // A minute already passed leaves no time: "00M".
        if (duration.isNegative()) {
            duration = Duration.ZERO;
        }
        long days = duration.toDays();
        long hours = duration.toHours() % 24L;
        long minutesLeft = duration.toMinutes() % 60L;
        StringBuilder formatted = new StringBuilder(12);
        if (days > 0L) {
            formatted.append(days).append("D ");
        }
        if (hours > 0L || days > 0L) {
            formatted.append(hours < 10L ? "0" + hours : Long.valueOf(hours));
            formatted.append("H ");
        }
        formatted.append(minutesLeft < 10L ? "0" + minutesLeft : Long.valueOf(minutesLeft));
        formatted.append("M");
        return formatted.toString();
    }

    private static String formatRemaining(Widget widget, String minutesRaw, Consumer<String> textSetter, boolean real) {
        try {
            if (real) {
                textSetter.accept("%ml" + minutesRaw);
            }
            String format = null;
            if (TimeFormatter.refreshClock()) {
                if (londonTime == null) {
                    return "00M";
                }
                if (!real) {
                    format = cache.get(widget.id);
                }
            }
            if (format == null) {
                long minutes = Long.parseLong(minutesRaw);
                // Time left is cached by widget id until the minute changes.
                cache.put(widget.id, format = TimeFormatter.formatDuration(minutes));
            }
            return format;
        } catch (Exception exception) {
            exception.printStackTrace();
            return "99M";
        }
    }

    // returns true when still within the same minute; otherwise refreshes the clock and clears the cache
    private static boolean refreshClock() {
        // Integer division floors to whole minutes, so 119999 ms and 60000 ms both give minute 1.
        long minute = System.currentTimeMillis() / 60000L;
        if (minute != minuteStamp) {
            londonTime = ZonedDateTime.now(ZoneId.of("Europe/London"));
            minuteStamp = minute;
            cache.clear();
            return false;
        }
        return true;
    }

    static {
        cache = new HashMap<Integer, String>();
    }
}
