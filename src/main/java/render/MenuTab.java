/*
 * Enumerates four menu tabs with their component ids and lookup values, and holds static helpers
 * that write server-sent values into account panel widget text. applyFormattedValue fills
 * "@gre@...@end@" segments, and setComponentValue replaces the text after a colon. For certain
 * widgets both also update the local player's numerator, denominator and ratio. formatMembership
 * turns an epoch-minute expiry into time left, cached per minute through
 * TimeFormatter.currentMinute. On expiry it writes "Expired" and pushes "inactive" into widget
 * 31683. membershipCheck stays 0 until a "%t" value arrives, which switches membership formatting
 * on.
 */
package render;

public enum MenuTab {
    PROFILE(0, 639, 1),
    TOGGLES(1, 23166, 2),
    ACHIEVEMENTS(2, -1, 3),
    EVENTS(3, 19490, 0);

    /**
     * Cached once so lookups don't clone the values array on each call.
     */
    private static final MenuTab[] allTabs = MenuTab.values();
    private static long membershipCheck = 0L;
    private static String cachedMembershipText;
    public final int componentId;
    public final int varpValue;
    public final int index;
    private final String key;

    private MenuTab(int index, int componentId, int varpValue) {
        this.index = index;
        this.componentId = componentId;
        this.varpValue = varpValue;
        // The key is the index as a string, so fromKey("2") gives ACHIEVEMENTS; an unmatched or
        // null key falls back to PROFILE.
        this.key = Integer.toString(index);
    }

    public static MenuTab fromKey(String key) {
        for (MenuTab tab : allTabs) {
            if (!tab.key.equals(key)) continue;
            return tab;
        }
        return PROFILE;
    }

    public static MenuTab fromVarpValue(int value) {
        for (MenuTab tab : allTabs) {
            if (tab.varpValue != value) continue;
            return tab;
        }
        // Unlike fromKey, this returns null when no tab matches.
        return null;
    }

    public static String formatMembership(Widget widget, String text) {
        // Zero means no timed value has been set, so the text passes through unchanged.
        if (membershipCheck == 0L) return text;
        // Within the same minute, the previous result is returned whatever text is passed.
        if (cachedMembershipText != null && membershipCheck == TimeFormatter.currentMinute()) return cachedMembershipText;
        membershipCheck = TimeFormatter.currentMinute();
        int formatOpen = 0;
        try {
            // Each "@gre@<minute>@end@" segment is parsed as an epoch minute. An expiry 3 days, 4
            // hours and 5 minutes away gives "3D 04H 05M", which the "D " cut turns into "3 Days",
            // giving "@gre@3 Days@lr3@ Left@end@".
            while ((formatOpen = text.indexOf("@gre@", formatOpen)) >= 0) {
                int formatClose;
                if ((formatClose = text.indexOf("@end@", formatOpen + 5)) > 0) {
                    String value;
                    long ts = Long.parseLong(text.substring(formatOpen + 5, formatClose));
                    if (ts > TimeFormatter.currentMinute()) {
                        int i;
                        String formatted = TimeFormatter.formatDuration(ts);
                        if ((i = formatted.indexOf("D ")) > 0) {
                            formatted = formatted.substring(0, i) + " Days";
                        }
                        value = "@gre@" + formatted + "@lr3@ Left@end@";
                    } else {
                        // On expiry the widget is written directly with the prefix plus "Expired".
                        // membershipCheck is reset to 0 so later calls return text unchanged, and
                        // the status widget is set to inactive.
                        value = "@gre@@red@Expired@end@";
                        Widget.setWidgetText(widget.id, text.substring(0, formatOpen) + value);
                        membershipCheck = 0;
                        MenuTab.refreshMembership();
                    }
                    String subsection = text.substring(formatOpen, formatClose + 5);
                    text = text.replace(subsection, value);
                    // Resumes scanning after the inserted value, so replaced text isn't scanned
                    // again.
                    formatOpen = formatOpen + value.length();
                }
                if (formatClose <= 0) break;
            }
            cachedMembershipText = text;
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Membership: @gre@?@end@";
    }

    public static void applyFormattedValue(String value, int widgetId) {
        if (Widget.widgets == null) return;
        if (Widget.widgets[widgetId] == null) return;
        int type = 0;
        // A two-character suffix picks the formatting: "%f" for whole numbers, "%d" for a ratio
        // "a:b", and "%t" to turn membership timing on. The suffix is stripped before use.
        if (value.endsWith("%f")) {
            type = 1;
        } else if (value.endsWith("%d")) {
            type = 2;
        } else if (value.endsWith("%t")) {
            type = 3;
        }
        if (type != 0) {
            value = value.substring(0, value.length() - 2);
        }
        if (type == 3) {
            membershipCheck = 1L;
        }
        // Comma-separated values fill the "@gre@...@end@" segments in order. The scan stops when
        // the values run out or a segment has no close.
        String[] subsections = value.split(",");
        String text = Widget.widgets[widgetId].text;
        int subsectionIndex = 0;
        int formatOpen = 0;
        while ((formatOpen = text.indexOf("@gre@", formatOpen)) >= 0) {
            String subsection;
            int formatClose = text.indexOf("@end@", formatOpen + 5);
            if (formatClose > 0) {
                subsection = subsections[subsectionIndex];
                // Widgets 31673 and 31674 also set the player's numerator and denominator, count
                // "none" as 0, and recompute the ratio.
                if (widgetId == 31673) {
                    if (subsection.equalsIgnoreCase("none")) {
                        Client.localPlayer.numerator = "0";
                    } else {
                        Client.localPlayer.numerator = subsection;
                    }
                    Client.localPlayer.ratio = Double.toString(MenuTab.computeRatio());
                } else if (widgetId == 31674) {
                    if (subsection.equalsIgnoreCase("none")) {
                        Client.localPlayer.denominator = "0";
                    } else {
                        Client.localPlayer.denominator = subsection;
                    }
                    Client.localPlayer.ratio = Double.toString(MenuTab.computeRatio());
                }
                switch (type) {
                    case 1: {
                        // A value starting with "0" shows "None"; otherwise it is grouped by
                        // formatNumber, and an unparsable value gives "0".
                        if (subsection.startsWith("0")) {
                            subsection = "None";
                        } else {
                            try {
                                subsection = StringUtil.formatNumber(Integer.parseInt(subsection));
                            } catch (Exception ignored) {
                                subsection = "0";
                            }
                        }
                        break;
                    }
                    case 2: {
                        try {
                            // "7:2" gives 7 / 2 = 3.5 through formatDecimal. A denominator
                            // starting with "0" shows the numerator alone. A missing colon or a
                            // bad number gives "?.??".
                            String[] split = subsection.split(":", 2);
                            if (split[1].startsWith("0")) {
                                subsection = StringUtil.formatDecimal(Double.parseDouble(split[0]));
                                break;
                            }
                            subsection = StringUtil.formatDecimal(Double.parseDouble(split[0]) / Double.parseDouble(split[1]));
                            break;
                        } catch (Exception ignored) {
                            subsection = "?.??";
                        }
                    }
                }
                // Widget 31680's value is mirrored into widget 23428 as credits.
                if (widgetId == 31680) {
                    Widget.setWidgetText(23428, "Credits: @whi@" + subsection);
                }
                String newsub = "@gre@" + subsection + "@end@";
                text = text.substring(0, formatOpen) + newsub + text.substring(formatClose + 5);
                formatOpen += newsub.length();
            }
            if (formatClose <= 0) break;
            if (++subsectionIndex < subsections.length) continue;
            break;
        }
        Widget.widgets[widgetId].text = text;
        // For 31685 the cache is dropped so formatMembership recomputes, and then the status
        // widget is refreshed.
        if (widgetId == 31685) {
            cachedMembershipText = null;
            MenuTab.formatMembership(Widget.widgets[widgetId], text);
            MenuTab.refreshMembership();
        }
    }

    private static double computeRatio() {
        int numerator = Integer.parseInt(Client.localPlayer.numerator);
        int denominator = Integer.parseInt(Client.localPlayer.denominator);
        double ratio = (double)numerator / denominator;
        if (numerator == 0 && denominator != 0) {
            ratio = 0.0;
        } else if (numerator != 0 && denominator == 0) {
            ratio = numerator;
        }
        // Rounds to one decimal, so 7 and 3 give 2.3. With 0 and 0 the NaN rounds to 0.0, and 5
        // over 0 gives 5.0. A non-integer string makes parseInt throw NumberFormatException to the
        // caller.
        return Math.round(ratio * 10.0) / 10.0;
    }

    public static void setComponentValue(String value, int widgetId, boolean formatted) {
        if (Widget.widgets == null) return;
        if (Widget.widgets[widgetId] == null) return;
        if (Client.localPlayer == null) return;
        // The text must contain a colon. The label before the first colon is kept and the value
        // replaces the rest, so "Kills: 4" with an unformatted "12" becomes "Kills: 12".
        String[] split = Widget.widgets[widgetId].text.split(":");
        if (split.length <= 1) return;
        if (formatted) {
            // Widgets 7332 and 7356 feed the ratio in the same way as 31673 and 31674.
            if (widgetId == 7332) {
                Client.localPlayer.numerator = value;
                Client.localPlayer.ratio = Double.toString(MenuTab.computeRatio());
            } else if (widgetId == 7356) {
                Client.localPlayer.denominator = value;
                Client.localPlayer.ratio = Double.toString(MenuTab.computeRatio());
            }
            // Toggle widgets show On for "1" and Off otherwise, and 663 gets a closing
            // parenthesis. 7333 and 7357 are only coloured, and 7339 stays raw. Others are grouped
            // as longs, and a non-numeric value is left as it is.
            if (widgetId == 23184 || widgetId == 23185 || widgetId == 23186 || widgetId == 23188 || widgetId == 23187 || widgetId == 20071) {
                value = value.equals("1") ? "@gre@On" : "@red@Off";
            } else if (widgetId == 663) {
                value = value + ")";
            } else if (widgetId == 7333) {
                value = "@gre@" + value;
            } else if (widgetId == 7357) {
                value = "@gre@" + value;
            } else if (widgetId != 7339) {
                try {
                    value = "@gre@" + StringUtil.formatNumber(Long.parseLong(value));
                } catch (Exception exception) {
                }
            }
        }
        Widget.widgets[widgetId].text = split[0] + ": " + value;
        // A sidebar redraw is flagged only when the widget belongs to the current side tab's
        // interface.
        if (Widget.widgets[widgetId].parentId != Client.instance.tabInterfaces[Client.sideTab]) return;
        Client.sidebarRedraw = true;
    }

    private static void refreshMembership() {
        // A positive membershipCheck counts as active.
        String text = MenuTab.membershipCheck > 0L ? "active" : "@red@inactive";
        MenuTab.applyFormattedValue(text, 31683);
    }
}
