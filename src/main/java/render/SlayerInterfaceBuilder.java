/*
 * Builds static widget trees for a slayer rewards window and a drop-table guide, and writes two
 * kinds of outgoing packets. buildInterface creates root 47000 with nine children, then the unlock
 * list (47020), task list (47200), buy buttons (47400) and assignment panel (42000). selectTaskTab
 * later swaps root child slots 7 and 8 to switch tabs, so the child order in buildInterface must
 * stay fixed. The packet writers share a layout: opcode 170, a placeholder short, a type byte and
 * payload, then the short is back-patched with the payload length.
 */
package render;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends Widget so the static widget helpers and the shared widgets array can be called
 * unqualified.
 */
public final class SlayerInterfaceBuilder extends Widget {
	public static void buildInterface(BitmapFont[] fonts) {
		Widget rootWidget = createWidget(47000);

		addSprite(47001, 0, "Interfaces/Slayer/SPRITE");
		addText(47002, "Slayer Rewards", fonts, 2, 0xFF981F, false, true);
		setSprite(47003, "Interfaces/Slayer/SPRITE");
		addButton(47004, "Unlock", 3, 3, 4, 4, "Interfaces/Slayer/SPRITE", true, "Unlock", fonts[0], 47005, 47006);
		addButton(47005, "Extend", 4, 4, 3, 3, "Interfaces/Slayer/SPRITE", false, "Extend", fonts[0], 47004, 47006);
		addButton(47006, "Tasks", 4, 4, 3, 3, "Interfaces/Slayer/SPRITE", false, "Tasks", fonts[0], 47004, 47005);
		addText(47008, "Reward points: 0", fonts, 0, 0xFF981F, false, true);
		// Reserves nine child slots. The order below fills slots 0–2 (sprites and title), 3–5
		// (tabs), 6 (points text), 7 (tab content) and 8 (footer).
		attachWidget(9, rootWidget);

		int cIndex = 0;

		addChild(47001, 14, 17, cIndex++, rootWidget);
		addChild(47002, 208, 27, cIndex++, rootWidget);
		addChild(47003, 474, 24, cIndex++, rootWidget);

		// Adjust the position of the tabs
		int tX = 25;
		// Places the three tabs 47004–47006 at x = 25, 111 and 197.
		for(int tId = 47004; tId < 47007; tId++, tX += 86) {
			addChild(tId, tX, 53, cIndex++, rootWidget);
		}

		addChild(47008, 389, 58, cIndex++, rootWidget);
		// Slot 7 starts on the unlock list. selectTaskTab overwrites this child id.
		addChild(47020, 9, 74, cIndex++, rootWidget); // Unlock tab

		addLabeledButton(47009, "Extend", 5, 6, "Extend remaining 21 tasks: 1,895 points", fonts[0], 0xFF981F, 0xFF981F, "Interfaces/Slayer/SPRITE");

		addText(47010, "", fonts, 0, 0xFF981F, false, false);
		// Slot 8 starts as this empty text. selectTaskTab swaps it with the labeled button 47009.
		addChild(47010, 149, 289, cIndex++, rootWidget);

		// Build list of unlockables
		int y = 0;
		int x = 17;
		int interfaceId = 47021;
		// Two unlocks per row, so 7 unlocks give ceil(3.5) = 4 rows.
		int rowCount = (int) Math.ceil(SlayerUnlock.values().length / 2D);
		int ix = 0;
		int yHeight = 0x46;

		Widget unlockWidget = createWidget(47020);
		unlockWidget.width = 467;
		unlockWidget.height = 236;
		unlockWidget.scrollHeight = 787;

		rootWidget = unlockWidget;
		// Each unlock uses five consecutive widget ids from 47021 and five child slots.
		attachWidget(SlayerUnlock.values().length * 5, rootWidget);
		cIndex = 0;
		for(int row = 0; row < rowCount; row++) {
			x = 17;
			yHeight = 0x46;

			for(int col = 0; col < 2; col++) {
				// On row index 9 only the left column is filled. The break moves to the next row
				// without consuming an unlock.
				if(row == 9 && col == 1) {
					break;
				}

				// Running out of unlocks mid-row ends the method here, so the remaining builders
				// still run exactly once on either exit path.
				if(ix >= SlayerUnlock.values().length) {
					/**
					 * Build the rest of the interfaces.
					 */
					buildTaskList(fonts);
					buildBuyButtons(fonts);
					buildAssignmentInterface(fonts);
					return;
				}

				SlayerUnlock unlock = SlayerUnlock.values()[ix++];

				if(col == 0) { // Only calc height of column 1 (other col will always be same)
					int width = Client.instance.font.taggedStringWidth(unlock.describe());
					// Wraps the description at 215 px. A width of 430 gives 2 lines, so the row
					// height is 40 + 20 = 60 and the next row starts 67 px lower.
					int lineCount = (int) Math.ceil(width / 215D);
					int lineHeight = 10;
					yHeight = 40 + (lineHeight * lineCount);
				}

				// Five widgets per entry: a label at (x, y+2), icon at (x+3, y+4), sprite at
				// (x+40, y+13), name at (x+133, y+13) and description at (x+2, y+37).
				addLabel(interfaceId, 220, yHeight, 0x4F473B, 0x595046, "Unlock @lre@" + unlock.toString());
				addChild(interfaceId++, x, y + 2, cIndex++, rootWidget);

				setIconId(interfaceId, unlock.itemId);
				addChild(interfaceId++, x + 3, y + 4, cIndex++, rootWidget);

				setSpriteWithText(interfaceId, "", "Interfaces/Slayer/SPRITE");
				addChild(interfaceId++, x + 40, y + 13, cIndex++, rootWidget);

				addText(interfaceId, unlock.toString(), fonts, 1, 0xFF981F, true, true);
				addChild(interfaceId++, x + 40 + 93, y + 13, cIndex++, rootWidget);

				addText(interfaceId, unlock.describe(), fonts);
				addChild(interfaceId++, x + 2, y + 35 + 2, cIndex++, rootWidget);

				// The second column starts at x = 244 and reuses the first column's row height.
				x = 244;
			}
			y += yHeight + 7;
		}

		buildTaskList(fonts);
		buildBuyButtons(fonts);
		buildAssignmentInterface(fonts);
	}

	public static void selectTaskTab(int id) {
		Widget rootWidget = widgets[47000];
		// Maps tab ids 47004–47006 to indices 0–2. Any other id throws
		// ArrayIndexOutOfBoundsException.
		int index = (id - 47004);
		final int[] newContent = { 47020, 47200, 42000 };
		rootWidget.childIds[7] = newContent[index];

		// Only the 47200 content gets the labeled button 47009 in the footer slot. The other two
		// tabs get the empty text 47010.
		if(newContent[index] == 47200) { // Extend tab
			rootWidget.childIds[8] = 47009;
			return;
		}
		rootWidget.childIds[8] = 47010;
	}

	/**
	 * Uses the same two-column layout as the unlock list, but with tasks, widget ids from 47201
	 * and task.npcId for icons. Here the left-only row is row index 10.
	 */
	private static void buildTaskList(BitmapFont fonts[]) {
		int y = 0;
		int x = 17;
		int interfaceId = 47201;
		int rowCount = (int) Math.ceil(SlayerTask.values().length / 2D);
		int ix = 0;
		int yHeight = 0x46;
		int cIndex = 0;

		Widget taskWidget = createWidget(47200);
		taskWidget.width = 467;
		taskWidget.height = 236;
		taskWidget.scrollHeight = 767;

		attachWidget(SlayerTask.values().length * 5, taskWidget);
		for(int row = 0; row < rowCount; row++) {
			x = 17;
			yHeight = 0x46;

			for(int col = 0; col < 2; col++) {
				if(row == 10 && col == 1) {
					break;
				}

				// Returns silently once every task is placed, because buildInterface already
				// queues the other builders.
				if(SlayerTask.values().length <= ix) {
					return;
				}

				SlayerTask task = SlayerTask.values()[ix++];

				if(col == 0) { // Only calc height of column 1 (other col will always be same)
					int width = Client.instance.font.taggedStringWidth(task.describe());
					int lineCount = (int) Math.ceil(width / 215D);
					int lineHeight = 10;
					yHeight = 40 + (lineHeight * lineCount);
				}

				addLabel(interfaceId, 220, yHeight, 0x4F473B, 0x595046, "Unlock @lre@" + task.toString());
				addChild(interfaceId++, x, y + 2, cIndex++, taskWidget);

				setIconId(interfaceId, task.npcId);
				addChild(interfaceId++, x + 3, y + 4, cIndex++, taskWidget);

				setSpriteWithText(interfaceId, "Unlock @lre@" + task.toString(), "Interfaces/Slayer/SPRITE");
				addChild(interfaceId++, x + 40, y + 13, cIndex++, taskWidget);

				addText(interfaceId, task.toString(), fonts, 1, 0xFF981F, true, true);
				addChild(interfaceId++, x + 40 + 93, y + 13, cIndex++, taskWidget);

				addText(interfaceId, task.describe(), fonts);
				addChild(interfaceId++, x + 2, y + 35 + 2, cIndex++, taskWidget);
				x = 244;
			}
			y += yHeight + 7;
		}
	}

	/**
	 * Places four item icons 89 px apart (x = 46, 135, 224, 313) with each cost text 8 px right
	 * and at y = 34. Ids 47401–47408 fill all eight child slots.
	 */
	private static void buildBuyButtons(BitmapFont[] font) {
		int x = 46;
		int y = 2;
		int cIndex = 0;

		int interfaceId = 47401;
		Widget rootWidget = createWidget(47400);
		rootWidget.width = 467;
		rootWidget.height = 236;
		rootWidget.scrollHeight = 237;
		attachWidget(8, rootWidget);

		// itemIds and costs are parallel arrays, and the loop relies on both having the same
		// length.
		int itemIds[] = { 11866, 11875, 4160, 13226 };
		String[] costs = { "75", "35", "35", "750" };
		for(int i = 0; i < itemIds.length; i++) {
			final int itemId = itemIds[i];
			setIconId(interfaceId, itemId);
			addChild(interfaceId++, x, y, cIndex++, rootWidget);

			addText(interfaceId, costs[i], font, 1, 0xFF981F, false, true);
			addChild(interfaceId++, x+8, 2+ 32, cIndex++, rootWidget);
			x += 89;
		}
	}

	private static void buildAssignmentInterface(BitmapFont[] font) {
		Widget widget = createWidget(42000);

		addSprite(42011, 0, "Interfaces/SlayerInterface/CURRENT_ASSIGNMENT");
		addTabButton(42012, "Interfaces/SlayerInterface/TAB", "Cancel task");
		addTabButton(42013, "Interfaces/SlayerInterface/TAB", "Block task");
		addText(42014, "Empty", font, 1, 0xFF981F, true);
		addText(42015, "Empty", font, 1, 0xFF981F, true);
		addText(42016, "Empty", font, 1, 0xFF981F, true);
		addText(42017, "Empty", font, 1, 0xFF981F, true);
		addText(42018, "Empty", font, 1, 0xFF981F, true);
		addTabButton(42019,  "Interfaces/SlayerInterface/TAB", "Unblock task");
		addTabButton(42020,  "Interfaces/SlayerInterface/TAB", "Unblock task");
		addTabButton(42021,  "Interfaces/SlayerInterface/TAB", "Unblock task");
		addTabButton(42022,  "Interfaces/SlayerInterface/TAB", "Unblock task");
		addTabButton(42023,  "Interfaces/SlayerInterface/TAB", "Unblock task");
		addText(42024, "Current assignment: ", font, 2, 0xFF981F, true);
		addText(42025, "None", font, 1, 0xFFFFFF, true);

		addText(42026, "Blocked tasks:", font, 2, 0xFF981F);

		addText(42027, "You may spend points to @whi@Cancel @or4@or @whi@Block @or4@your current task.", font, 0, 0xFF981F, true);
		addText(42028, "If you @whi@cancel @or4@it, you may be assigned that target again in future. @red@(30 points)", font, 0, 0xFF981F, true);
		addText(42029, "If you @whi@block @or4@it, you will not get that assignment again. @red@(100 points)", font, 0, 0xFF981F, true);
		addText(42030, "@whi@Neither @or4@option will reset your curent tally of completed Slayer tasks.", font, 0, 0xFF981F, true);

		int childId = 0;

		// The 20 slots are filled as five text rows, five unblock buttons, three assignment
		// widgets, three buttons and header, and four info lines.
		attachWidget(20, widget);

		Widget rootWidget = widget;

		for(int slot = 0; slot < 5; slot++) {
			// Rows are 22 px apart, starting at y = 129 for texts and y = 128 for the matching
			// unblock buttons.
			rootWidget.placeChild(childId++, 42014 + slot, 248, 102 + 27 + (slot * 22));
		}

		for(int slot = 0; slot < 5; slot++) {
			rootWidget.placeChild(childId++, 42019 + slot, 370, 101 + 27 + (slot * 22));
		}

		rootWidget.placeChild(childId++, 42011, 22, 130 - 73);
		rootWidget.placeChild(childId++, 42024, 164, 62);
		rootWidget.placeChild(childId++, 42025, 154, 79);

		rootWidget.placeChild(childId++, 42012, 298, 74);
		rootWidget.placeChild(childId++, 42013, 388, 74);
		rootWidget.placeChild(childId++, 42026, 204, 104);

		for(int slot = 0; slot < 4; slot++) {
			rootWidget.placeChild(childId++, 42027 + slot, 266, 6 + (slot * 11));
		}
	}

	public static void buildDropTablesInterface(BitmapFont[] font) {
		//Drop rate tables
		Widget rootWidget = createWidget(59800);
		rootWidget.layoutType = 2;

		/** Background sprite */
		addSprite(59801, 1, "Interfaces/droptables/main");

		/** Close button */
		addCloseButton(42002, "Interfaces/SlayerInterface/CLOSE", 0, 22, 22, "Close window", 0, 42003, 1);

		/** Close button sprite */
		addButtonImage(42003, "Interfaces/SlayerInterface/CLOSE", 1, 22, 22, 42004);

		/** Title */
		addTitle(59805, "Drop Tables Guide", 0xFF9933, true, true, -1, font, 2);
		addTitle(59806, "Name: None", 0xFF9933, true, false, -1, font, 0);
		addTitle(59807, "Level: None", 0xFF9933, true, false, -1, font, 0);
		addTitle(59818, "", 0xFF9933, true, false, -1, font, 0);

		/** Texts headers */
		String[] headerNames = {"Always", "Common", "Uncommon", "Rare", "Very Rare"};
		int hX = 59808;
		for (String name : headerNames) {
			// Creates header titles 59808–59812 in the order of headerNames. The placements below
			// rely on these ids.
			addTitle(hX++, name, 0, true, false, -1, font, 0);
		}

		/** Widget scroller (surface container) */
		Widget widgetRef_59813 = widgets[59813] = new Widget();
		// Each of the five slot containers gets identical slot settings and is later placed inside
		// frame 59817.
		addSlot(widgetRef_59813, 1, 50, 30, 8, false, null, null, null);
		/** Widget scroller (surface container) */
		Widget widgetRef_59822 = widgets[59822] = new Widget();
		addSlot(widgetRef_59822, 1, 50, 30, 8, false, null, null, null);
		/** Widget scroller (surface container) */
		Widget widgetRef_59823 = widgets[59823] = new Widget();
		addSlot(widgetRef_59823, 1, 50, 30, 8, false, null, null, null);
		/** Widget scroller (surface container) */
		Widget widgetRef_59824 = widgets[59824] = new Widget();
		addSlot(widgetRef_59824, 1, 50, 30, 8, false, null, null, null);
		/** Widget scroller (surface container) */
		Widget widgetRef_59825 = widgets[59825] = new Widget();
		addSlot(widgetRef_59825, 1, 50, 30, 8, false, null, null, null);

		addLabel(59814, 136, 28, 0x332E24, 0x4D4636, "Search for item");
		addLabel(59815, 136, 28, 0x332E24, 0x4D4636, "Search for monster");

		addText(59820, "Show all monsters", font, 1, 0xff981f, false, true);

		addText(59821, "Search for monster", font, 1, 0xff981f, false, true);

		/** Widget container */
		int childId = 0;
		// Slots 0–10 are filled in order and slots 11–17 are set explicitly by index. All 18 must
		// be assigned or a slot keeps its default child.
		rootWidget.setSlotCount(18);
		rootWidget.placeChild(childId++, 59801, 15, 2);
		rootWidget.placeChild(childId++, 42002, 475, 8);
		rootWidget.placeChild(childId++, 42003, 475, 8);
		rootWidget.placeChild(childId++, 59805, 265, 9);
		rootWidget.placeChild(childId++, 59806, 334, 43);
		rootWidget.placeChild(childId++, 59807, 334, 60);
		rootWidget.placeChild(childId++, 59808, 204, 91);
		rootWidget.placeChild(childId++, 59809, 262, 91);
		rootWidget.placeChild(childId++, 59810, 324, 91);
		rootWidget.placeChild(childId++, 59811, 385, 91);
		rootWidget.placeChild(childId++, 59812, 446, 91);
		rootWidget.placeChild(12, 59817, 171, 28 + 91);

		rootWidget.placeChild(13, 59900, -230, 285 - 188);

		rootWidget.placeChild(14, 59818, 334, 63);

		rootWidget.placeChild(11, 59814, 24, 35);
		rootWidget.placeChild(15, 59815, 24, 66);
		rootWidget.placeChild(16, 59820, 30, 42);
		rootWidget.placeChild(17, 59821, 30, 73);

		Widget iconFrameRef = getWidget(59817);
		iconFrameRef.width = 305;
		iconFrameRef.height = 208;
		iconFrameRef.scrollHeight = 2050;
		int[] frameIds = { 59813, 59822, 59823, 59824, 59825 };
		// Six children: the background sprite at slot 0 and the five containers at slots 1–5.
		attachWidget(frameIds.length + 1, iconFrameRef);
		addSprite(59819, 2, "Interfaces/droptables/main");
		addChild(59819, 0, 0, 0, iconFrameRef);
		int frameY = 0;
		for (int c = 0; c < frameIds.length; c++) {
			int frameId = frameIds[c];
			// Containers sit 62 px apart at x = 13, 75, 137, 199 and 261.
			addChild(frameId, (62 * c) + 13, frameY + 6, c + 1, iconFrameRef);
		}

		int dropY = 0;
		int reverseDropY = 0;
		// Creates 125 drop buttons with ids 59901–60025.
		int linkIndex = 125;
		Widget dropListRef = getWidget(59900);
		dropListRef.width = 377;
		dropListRef.height = 231;
		dropListRef.scrollHeight = 1600;
		attachWidget(linkIndex, dropListRef);
		for(int linkId = 0; linkId < linkIndex; linkId++) {
			addDropButton(59901 + linkId, "", "Show drops", font, 0, 0xcf4f0a, false, 300);
			widgets[59901 + linkId].rowCount = 53;
			// dropY stays 0, so button n lands at y = 4 + 20n. The last one is at y = 2484, beyond
			// the 1600 scroll height.
			addChild(59901 + linkId, 260, (dropY + reverseDropY + 4), linkId, dropListRef);
			reverseDropY += 20;
		}
	}

	public static void writeDropTableRequest(Buffer buf, Npc npc) {
		final NpcDefinition definition = npc.definition;
		// Writes nothing, not even the flag packet, for NPCs without a definition or a name, or
		// that are not interactable.
		if (definition == null || definition.name == null || !definition.interactable) {
			return;
		}
		writeFlag(buf, false);
		buf.writeOpcode(170);
		buf.writeShort(0);
		// Records where the payload starts, just after the placeholder short. That short sits 2
		// bytes earlier and is patched at the end.
		int lengthPos = buf.position;
		buf.writeByte(5);
		buf.writeString(definition.name);
		buf.writeShort(definition.npcId);
		// Go back and fill in the payload length
		int endPos = buf.position;
		buf.position = lengthPos - 2;
		// The stored length covers only the type byte, the name string and the npc id short, not
		// the length field itself.
		buf.writeShort(endPos - lengthPos);
		buf.position = endPos;
	}

	public static void writeSearchResults(Buffer buf, String input) {
		// A null input sends the flag with value 7083 and no search packet. Any other input sends
		// 7082 and is followed by the results packet.
		writeFlag(buf, input == null);
		if (input == null) {
			return;
		}
		List<Integer> results = new ArrayList<>(128);
		// If no NPC offsets are loaded, the packet is still sent with type 4 and the input but no
		// ids.
		if (NpcDefinition.offsets != null) {
			for (int index = 0; index < NpcDefinition.offsets.length; ++index) {
				NpcDefinition npcType = NpcDefinition.forId(index);
				if (npcType == null || npcType.name == null) {
					continue;
				}
				// Only the name is lowercased, so input characters are compared as given. Empty
				// input matches every named NPC.
				if (StringUtil.toLowerCase(npcType.name).contains(input)) {
					results.add(index);
				}
				// Stops the scan at 150 name matches. A raid id added afterwards can make the
				// total 151.
				if (results.size() == 150) {
					break;
				}
			}
			// Raid names are matched as well
			if ("theatre of blood".contains(input)) {
				results.add(8374);
			} else if ("chambers of xeric".contains(input)) {
				results.add(7554);
			}
		}
		buf.writeOpcode(170);
		buf.writeShort(0);
		int lengthPos = buf.position;
		buf.writeByte(4);
		buf.writeString(input);
		// Each result is written as a short, so the receiver gets type 4, the input string and
		// then the ids.
		for (Integer result : results) {
			buf.writeShort(result);
		}
		// Go back and fill in the payload length
		int endPos = buf.position;
		buf.position = lengthPos - 2;
		buf.writeShort(endPos - lengthPos);
		buf.position = endPos;
	}

	public static void writeFlag(Buffer buf, boolean flag) {
		buf.writeOpcode(185);
		// true writes 7083 and false writes 7082.
		buf.writeShort(7083 - (flag ? 0 : 1));
	}
}
