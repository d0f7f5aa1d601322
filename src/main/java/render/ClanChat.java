/*
 * Mirrors clan chat state from server packets onto interface widgets. handlePacket dispatches on
 * an opcode byte to change the id-keyed members map, the header values or the friend rank rows, or
 * to post a chat line. Roster changes rebuild sortedMembers in case-insensitive name order and
 * redraw the member rows, raising updateCount each time. sendKickMember and sendFriendRank map a
 * clicked widget back through sortedMembers or rankFriendIds, so they act on the rows drawn by the
 * last refresh; all state is static.
 */
package render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClanChat {
    /**
     * Index 0 stays empty; loadIcons fills 1 to 8 and a member's rank is used directly as the
     * index.
     */
    public static final Sprite[] chatIcons;
    private static boolean lootShare;
    private static String chatName;
    private static String ownerName;
    private static int points;
    /**
     * Starts at -1 and rises with each member list refresh, so the first reset makes it 0.
     */
    static int updateCount;
    /**
     * Sorted copy of the members values that the member rows are drawn from; handlePacket rebuilds
     * it only when the roster changed, so reset clears it directly.
     */
    private static final List sortedMembers;
    /**
     * Maps a long id to its ClanMemberEntry; a repeated id replaces the old entry.
     */
    private static final Map members;
    /**
     * Friend ids in the row order written by opcode 5, read back by sendFriendRank.
     */
    private static final List rankFriendIds;

    static {
        chatIcons = new Sprite[9];
        ClanChat.lootShare = false;
        ClanChat.chatName = "";
        ClanChat.ownerName = "";
        ClanChat.points = 0;
        ClanChat.updateCount = -1;
        sortedMembers = new ArrayList();
        members = new HashMap();
        rankFriendIds = new ArrayList();
    }
    public static void loadIcons() {
        for(int i = 1; i <= 8; ++i)
            ClanChat.chatIcons[i] = SpriteLoader.load("Player/CLANCHATICONS " + i);
    }

    /**
     * rankFriendIds, the friend rank rows, is left as it is.
     */
    public static void reset() {
        ClanChat.sortedMembers.clear();
        ClanChat.members.clear();
        ClanChat.lootShare = false;
        ClanChat.chatName = "Not in chat";
        ClanChat.ownerName = "None";
        ClanChat.points = 0;
        // Redraws the headers with "Join chat" and the now empty count before the member rows are
        // cleared.
        sendHeaders(true);
        sendMemberCount();
        ++ClanChat.updateCount;
        updateMemberList();
    }

    private static void sendHeaders(boolean join) {
        // join true labels the button "Join chat"; opcodes 7 and 8 pass false, giving "Leave
        // chat".
        Widget.setText(18135, (join ? "Join chat" : "Leave chat"));
        Widget.widgets[18129].text = (join ? "Join chat" : "Leave chat");
        Widget.setText(17272, ClanChat.lootShare ? "LootShare On" : "LootShare Off");
        Widget.setText(18139, "Talking in: @yel@" + ClanChat.chatName);
        Widget.setText(18140, "Owner: @whi@" + ClanChat.ownerName);
        Widget.setText(17273, "Clan Points: " + ClanChat.points);
    }

    private static void sendMemberCount() {
        // The limit of 400 shown is fixed text.
        Widget.setText(18138, "Clan Chat (" + ClanChat.members.size() + "/400)");
    }

    /**
     * end is the buffer position where this packet's payload stops; the list opcodes read records
     * until position reaches it.
     */
    public static void handlePacket(final Buffer buffer, final int end) {
        int opcode = buffer.readUnsignedByte();
        // Set when the roster changed, so that sortedMembers is rebuilt.
        int changed = 0;
        switch(opcode) {
            case 0: {
                reset();
                return;
            }
            // Each record is a long id, a name and an unsigned byte rank.
            case 1: {
                while(buffer.position < end) {
                    final long id = buffer.readLong();
                    final String name = buffer.readString();
                    final int rank = buffer.readUnsignedByte();
                    ClanChat.members.put(id, new ClanMemberEntry(id, name, rank));
                    changed = 1;
                }
                sendMemberCount();
                break;
            }
            case 2: {
                // changed is set only when some id was actually present, but the rows are redrawn
                // either way.
                while(buffer.position < end)
                    changed |= ClanChat.members.remove(buffer.readLong()) != null ? 1 : 0;
                sendMemberCount();
                break;
            }
            case 3:
            case 4: {
                // Opcode 3 carries the sender name, opcode 4 the id of a known member
                long id;
                ClanMemberEntry member;
                // For opcode 3 the id is -1, so the name comes from the buffer; for opcode 4 a
                // missing member shows as "?".
                final String name = (id = opcode == 3 ? -1L : buffer.readLong()) < 0L ? buffer.readString()
                        : ((member = (ClanMemberEntry) ClanChat.members.get(id)) != null ? member.name : "?");
                final String message = buffer.readString();
                final ClanMemberEntry member2;
                // A member with rank above 0 gets a rank tag, so rank 3 adds " <cr=3>".
                final String displayName = buffer.readString() + (id >= 0L
                        ? (((member2 = (ClanMemberEntry) ClanChat.members.get(id)) != null && member2.rank > 0) ? (" <cr=" + member2.rank + ">") : "")
                        : "");
                final int value = buffer.readUnsignedShort();
                // Opcode 3 passes id -1 to the ignore check, nothing is posted when
                // Client.instance is null, and both opcodes return without touching the member
                // rows.
                if(!FriendList.isIgnored(id)) {
                    final ObjectFlags flags = new ObjectFlags(id, -1);
                    final Client client;
                    if((client = Client.instance) != null) {
                        client.chatRank = value;
                        client.chatName = displayName;
                        client.addChatMessage(flags, message, 16, name);
                    }
                }
                return;
            }
            case 5: {
                // Fills up to 199 friend rows, with the rank text 200 widget ids after the name
                // and "ANYONE" when no rank is listed. rankFriendIds keeps row order for
                // sendFriendRank.
                ClanChat.rankFriendIds.clear();
                int nameWidgetId = 20195;
                // Maps friend id to a rank string; friends missing from it show "ANYONE".
                final Map map = new HashMap();
                while(buffer.position < end)
                    map.put(buffer.readLong(), buffer.readString());
                int index = 0;
                while(index < 199) {
                    final FriendEntry entry;
                    // Friends are read in FriendList order until getEntry returns null or 199 rows
                    // are filled.
                    if((entry = FriendList.getEntry(false, index)) == null)
                        break;
                    ++index;
                    ClanChat.rankFriendIds.add(entry.key.id);
                    Widget.setText(nameWidgetId, entry.name);
                    Widget.setText(nameWidgetId + 200, StringUtil.formatName((String) map.getOrDefault(entry.key.id, "ANYONE")));
                    ++nameWidgetId;
                }
                // Rows are 16 pixels high, so 10 friends give 160. A list shorter than the view
                // becomes height + 1.
                int scrollHeight = index << 4;
                // Blanks the rows left over so a longer earlier list does not leave stale names.
                while(index < 199) {
                    Widget.setText(nameWidgetId, "");
                    Widget.setText(nameWidgetId + 200, "");
                    ++nameWidgetId;
                    ++index;
                }
                final Widget listWidget;
                if(scrollHeight < (listWidget = Widget.widgets[15000]).height)
                    scrollHeight = listWidget.height + 1;
                listWidget.scrollHeight = scrollHeight;
                return;
            }
            // Only ranks of known members change, keeping their names; unknown ids are skipped,
            // yet changed is set regardless.
            case 6: {
                while(buffer.position < end) {
                    final long id = buffer.readLong();
                    final int rank = buffer.readUnsignedByte();
                    final ClanMemberEntry member;
                    if((member = (ClanMemberEntry) ClanChat.members.get(id)) != null)
                        ClanChat.members.put(id, new ClanMemberEntry(id, member.name, rank));
                }
                changed = 1;
                break;
            }
            case 7: {
                // Opcode 7 sets all header values, with lootShare on only when its byte is 1, and
                // returns without redrawing members.
                ClanChat.chatName = buffer.readString();
                ClanChat.ownerName = buffer.readString();
                ClanChat.points = buffer.readShort();
                ClanChat.lootShare = (buffer.readUnsignedByte() == 1);
                sendHeaders(false);
                return;
            }
            case 8: {
                // Opcode 8 updates only the points.
                ClanChat.points = buffer.readShort();
                sendHeaders(false);
                return;
            }
        }
        // After opcodes 1, 2, 6 or an unknown opcode the rows are redrawn, but sortedMembers is
        // rebuilt only when changed is set.
        if(changed != 0) {
            ClanChat.sortedMembers.clear();
            ClanChat.sortedMembers.addAll(ClanChat.members.values());
            Collections.sort((List<ClanMemberEntry>) ClanChat.sortedMembers, (m1, m2) -> m1.name.compareToIgnoreCase(m2.name));
        }
        ++ClanChat.updateCount;
        updateMemberList();
    }

    static boolean isMember(final long id) {
        return ClanChat.members.containsKey(id);
    }

    // Each member row uses three child widgets: name, rank icon and ban/kick button
    private static void updateMemberList() {
        final Widget widget = Widget.widgets[18143];
        int i = 0;
        final boolean ranked = isLocalPlayerRanked();
        // Walks childIds three at a time, one member per row, and stops at the first row past the
        // end of sortedMembers.
        while(i < widget.childIds.length) {
            final ClanMemberEntry member = getMember(i / 3);
            final int banWidget = widget.childIds[i + 2];
            final Widget banButton = Widget.widgets[banWidget];
            final int iconWidget = widget.childIds[i + 1];
            final Widget iconButton = Widget.widgets[iconWidget];
            final int nameWidget = widget.childIds[i];
            final Widget nameButton = Widget.widgets[nameWidget];
            if(member == null)
                break;
            int iconIndex;
            // Rank 0 hides the icon, ranks 1 to 8 show chatIcons[rank], and any higher rank is
            // past the array and hidden too.
            if((iconIndex = ((member.rank == 0) ? -1 : member.rank)) < 0 || ClanChat.chatIcons.length <= iconIndex)
                iconButton.hidden = true;
            else {
                iconButton.sprite = (iconButton.altSprite = ClanChat.chatIcons[iconIndex]);
                iconButton.hidden = false;
            }
            nameButton.text = member.name;
            nameButton.hidden = false;
            // Ban and kick buttons show only when the local player holds a rank above 0 in this
            // chat.
            banButton.hidden = !ranked;
            if(ranked)
                banButton.actions = new String[] { "Ban @lre@" + member.name, "Kick @lre@" + member.name };
            i += 3;
        }
        // Rows are 14 pixels high, so 20 members give 280, raised to height + 1 when shorter
        // than the view.
        int scrollHeight = i / 3 * 14;
        if(widget.height > scrollHeight)
            scrollHeight = widget.height + 1;
        widget.scrollHeight = scrollHeight;
        // The remaining child widgets, including rows left from a longer list, are hidden.
        while(i < widget.childIds.length) {
            final int childId = widget.childIds[i];
            Widget.widgets[childId].hidden = true;
            ++i;
        }
    }

    /**
     * False when there is no local player or name key, when the player is not in members, or when
     * their rank is 0.
     */
    private static boolean isLocalPlayerRanked() {
        if(Client.localPlayer == null || Client.localPlayer.nameKey == null)
            return false;
        final ClanMemberEntry member;
        if((member = (ClanMemberEntry) ClanChat.members.get(Client.localPlayer.nameKey.id)) == null)
            return false;
        if(member.rank > 0)
            return true;
        return false;
    }

    private static ClanMemberEntry getMember(final int index) {
        // Returns null past the end, which stops updateMemberList and makes sendKickMember do
        // nothing.
        if(ClanChat.sortedMembers.size() <= index)
            return null;
        return (ClanMemberEntry) ClanChat.sortedMembers.get(index);
    }

    public static void sendKickMember(final Buffer buffer, final int option, final int widgetId) {
        final ClanMemberEntry member;
        // Rows take 4 widget ids each from 37852, so widget 37860 selects the third member in
        // sorted order.
        if((member = getMember((widgetId - 37852) / 4)) == null)
            return;
        // Writes opcode 250, a byte 10, the sub-action, the caller's option byte and the member's
        // long id.
        buffer.writeOpcode(250);
        buffer.writeByte(10);
        // The sub-action byte is 0 here and 1 in sendFriendRank.
        buffer.writeByte(0);
        buffer.writeByte(option);
        buffer.writeLong(member.id);
    }

    public static void sendFriendRank(final Buffer buffer, final int option, final int widgetId) {
        final int index;
        // Rows start at widget 20595 and index rankFriendIds (the friend rows from opcode 5), not
        // clan members.
        if((index = widgetId - 20595) < 0 || index >= ClanChat.rankFriendIds.size())
            return;
        final Long memberId = (Long) ClanChat.rankFriendIds.get(index);
        buffer.writeOpcode(250);
        buffer.writeByte(10);
        buffer.writeByte(1);
        buffer.writeByte(option);
        buffer.writeLong(memberId);
    }
}
