/*
 * Builds client widget trees in the shared static widgets table for several screens: a spellbook
 * of 70 icons with hover boxes listing rune costs, combat-tab spell slot containers, a league tab,
 * a collection log and duel screens. Each init method fetches or creates widgets by numeric id and
 * fills their fields. It then calls addChild with a count and places children with addChildAt at
 * explicit slot indices. Several screens place widgets by id that another method builds, such as
 * the rune sprites 51000-51014, the equipment layout 57823 and the close pair 58521-58522.
 */
package render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static builders; extending Widget lets them call its static helpers and read the
 * widgets table without qualification.
 */
public final class InterfaceLoader extends Widget {

	/**
	 * Finds the requirement set for a rune item id by a linear scan of the RuneRequirement
	 * constants, returning the first match's own requirement array. Every rune row of every spell
	 * passes through here, so all rows draw their sets from the same table.
	 */
	private static int[] getRuneRequirements(int id) {
		for (RuneRequirement rune : RuneRequirement.values())
			if (id == rune.runeId)
				return rune.requirement;
		// No constant matched: a fresh four-element set {4, 3214, id, 0} is built with the id in
		// its third element, so an id absent from the table, say 700, yields {4, 3214, 700, 0}.
		return new int[] { 4, 3214, id, 0 };
	}

	/**
	 * Builds the spellbook. Root 48000 holds the icon scroll and 70 hover boxes. Hand-built and
	 * table-driven spell entries then fill those boxes, a grid loop places 70 icons and three
	 * label buttons in the scroll, and finally the rune sprites 51000-51014 that the boxes name as
	 * children are created. Box creation has to come before the grid loop, because that loop
	 * rewrites every icon's sprites and relies on the hand-built entries keeping the linkedId set
	 * here.
	 */
	public static void initMagicSpells(Archive archive, BitmapFont[] fonts) {

		Widget widget = createWidget(48000);

		// Hover-box ids placed as root children 1-70. The 60 ids 48201-48791 are the boxes the
		// SpellDefinition loop builds at childId+1, and 48101, 48111, 48121 and 48131-48191 are
		// the boxes of the ten hand-built entries.
		int[] spellIds = {
				48101, 48111, 48121, 48201, 48211, 48221, 48231, 48241, 48251, 48261, 48271, 48281, 48291, 48301, 48311,
				48321, 48331, 48341, 48351, 48361, 48371, 48381, 48391, 48401, 48411, 48421, 48431, 48441, 48451, 48461,
				48471, 48481, 48491, 48501, 48511, 48521, 48531, 48541, 48551, 48561, 48571, 48581, 48591, 48601, 48611,
				48621, 48631, 48641, 48651, 48661, 48671, 48681, 48691, 48701, 48711, 48721, 48731, 48741, 48751, 48761,
				48771, 48781, 48791, 48131, 48141, 48151, 48161, 48171, 48181, 48191 };

		// 71 slots: slot 0 for the icon scroll 12424 at (1, 11) and slots 1-70 for the hover
		// boxes, one per spellIds entry.
		addChild(71, widget);
		addChildAt(12424, 1, 11, 0, widget);

		int index = 0;

		for (int i1 = 1; i1 < 71; i1++) {

			// The first 35 boxes sit at x 178 and the rest at x 8; with y fixed at 5, a box's
			// position depends only on its place in spellIds.
			int x = index >= 35 ? 8 : 178;

			if (spellIds[index] == 40111)
				x = 211;
			else {
				// The listed ids move 13 px left of their column, so 48211 at index 1 lands at x
				// 165, and 48541 at index 37 lands at x -5.
				if (spellIds[index] == 48211 || spellIds[index] == 40511 || spellIds[index] == 48251
						|| spellIds[index] == 48271 || spellIds[index] == 48291 || spellIds[index] == 48301
						|| spellIds[index] == 48401 || spellIds[index] == 48471 || spellIds[index] == 48371
						|| spellIds[index] == 48541)
					x -= 13;
			}

			// Child slot i1 is always index + 1, which keeps slot 0 for the scroll.
			addChildAt(spellIds[index], 5, x, i1, widget);

			index++;
		}

		// The scroll 12424 must already exist in the table; only its size is set here. At 190 by
		// 245 px it holds the grid below: ten 24 px rows from y 4, so the last row ends at y 244.
		Widget scroll = widgets[12424];
		scroll.scrollHeight = 0;
		scroll.height = 245;
		scroll.width = 190;

		// Level -1 makes the hover title read "Level 0: ...", since every box title prints level +
		// 1. This entry and the next get no requirement arrays, only a box from addSimpleSpellBox.
		addSpellEntry(archive, 48100, -1, "Lumbridge Home\\nTeleport",
				"Requires no runes - recharge time\\n30 mins. Warning: This spell takes a\\nlong time to cast an will be\\ninterrupted by combat.",
				fonts, 0);

		// Level 3 shows as "Level 4". Id 48110 is the one childId for which addSimpleSpellBox
		// builds a shorter 47 px box with background sprite 1.
		addSpellEntry(archive, 48110, 3, "Enchant Crossbow Bolt", "Minimum level 4 Magic Multiple\\nother requirements", fonts, 3);

		// Each requirement row is {rune item id, count, rune sprite widget id}; the third value is
		// one of 51000-51014, created at the end of this method. Level 39 shows as "Level 40" and
		// is also stored as the final requirement value. Sprite index 23 equals this icon's place
		// in iconIds, so the grid loop reloads the same images.
		addSpellWithRequirements(archive, 48120, new int[][] { { 563, 0, 51009 }, { 556, 0, 51002 }, { 557, 0, 51003 } }, 39,
				"Teleport to House", "Teleports you to your house", fonts, 23, 0, 5);

		// Kourend teleport: four rune requirements, set up by hand
		int[][] kourendRunes = { { 563, 1, 51009 }, { 566, 1, 51012 }, { 555, 3, 51001 }, { 554, 4, 51000 } };
		String kourendName = "Teleport to Kourend";
		// The fields mirror what addSpellWithRequirements sets. That helper fills types and values
		// for three rune rows only, so the four rows here are laid out by hand.
		Widget kourend = getWidget(48130);
		kourend.id = 48130;
		kourend.parentId = 48000;
		kourend.type = 5;
		kourend.actionType = 5;
		kourend.contentType = 0;
		// linkedId points at hover box 48131, which addFourRequirementSpellBox builds below from
		// childId 48130.
		kourend.linkedId = 48131;
		kourend.requiredLevel = 0;
		kourend.actionName = "Cast on";
		kourend.width = 20;
		kourend.height = 20;
		// The regex matches a backslash followed by n, the two-character line marker used in spell
		// names, so a two-line name reads on one line in the tooltip; "Teleport to
		// Bounty\\nTarget" becomes "Cast @gre@Teleport to Bounty Target".
		kourend.tooltip = "Cast @gre@" + kourendName.replaceAll("\\\\n", " ");
		kourend.spellName = kourendName;
		// Five entries, each with type 3: the four rune counts at indices 0-3 and the level 68 at
		// index 4.
		kourend.requirementTypes = new int[5];
		kourend.requirementValues = new int[5];
		kourend.requirementTypes[0] = 3;
		kourend.requirementValues[0] = kourendRunes[0][1];
		kourend.requirementTypes[1] = 3;
		kourend.requirementValues[1] = kourendRunes[1][1];
		kourend.requirementTypes[2] = 3;
		kourend.requirementValues[2] = kourendRunes[2][1];
		kourend.requirementTypes[3] = 3;
		kourend.requirementValues[3] = kourendRunes[3][1];
		kourend.requirementTypes[4] = 3;
		kourend.requirementValues[4] = 68;
		// Rows 0-3 take the looked-up rune sets; row 4 gets {1, 6, 0}, the same level row that
		// addSpellWithRequirements appends.
		kourend.requirementSets = new int[5][];
		for (int runeIndex = 0; runeIndex < 4; runeIndex++)
			kourend.requirementSets[runeIndex] = getRuneRequirements(kourendRunes[runeIndex][0]);
		kourend.requirementSets[4] = new int[3];
		kourend.requirementSets[4][0] = 1;
		kourend.requirementSets[4][1] = 6;
		kourend.requirementSets[4][2] = 0;
		// Sprite index 52 is this icon's place in iconIds, so the grid loop's later reload gives
		// the same images.
		kourend.sprite = loadSprite(52, archive, "normaloff");
		kourend.altSprite = loadSprite(52, archive, "normalon");
		// The box's counts and rune sprites come from kourendRunes, the same array the requirement
		// values above read, so both agree only while they share that array and the level 68.
		addFourRequirementSpellBox(archive, 48130, kourendRunes, 68, kourendName, "Teleports you to Kourend", fonts);

		addSpellWithRequirements(archive, 48160, new int[][] {}, 84, "Teleport to Bounty\\nTarget",
				"Teleports you near your Bounty\\nHunter target", fonts, 64, 0, 5);

		addSpellWithRequirements(archive, 48180, new int[][] { { 565, 19, 51011 }, { 566, 19, 51012 }, { 564, 0, 51010 } }, 92,
				"Lvl-7 Enchant", "For use on zenyte jewellery", fonts, 68, 16, 2);

		// Wind Surge: two requirements and a larger icon, set up by hand
		int[][] windRunes = { { 556, 6, 51002 }, { 21880, 0, 51014 } };
		String windName = "Wind Surge";
		// This entry differs from the helper path in icon size (24 by 24 instead of 20), in having
		// two rune rows and in box type. Its level 81 sits at index 2, and requiredLevel is 10.
		Widget windSurge = getWidget(48140);
		windSurge.id = 48140;
		windSurge.parentId = 48000;
		windSurge.type = 5;
		windSurge.actionType = 2;
		windSurge.contentType = 0;
		windSurge.linkedId = 48141;
		windSurge.requiredLevel = 10;
		windSurge.actionName = "Cast on";
		windSurge.width = 24;
		windSurge.height = 24;
		windSurge.tooltip = "Cast @gre@" + windName.replaceAll("\\\\n", " ");
		windSurge.spellName = windName;
		windSurge.requirementTypes = new int[3];
		windSurge.requirementValues = new int[3];
		windSurge.requirementTypes[0] = 3;
		windSurge.requirementValues[0] = windRunes[0][1];
		windSurge.requirementTypes[1] = 3;
		windSurge.requirementValues[1] = windRunes[1][1];
		windSurge.requirementTypes[2] = 3;
		windSurge.requirementValues[2] = 81;
		windSurge.requirementSets = new int[3][];
		// Only the two rune rows take looked-up sets; row 2 is the level row {1, 6, 0}.
		for (int runeIndex = 0; runeIndex < 2; runeIndex++)
			windSurge.requirementSets[runeIndex] = getRuneRequirements(windRunes[runeIndex][0]);
		windSurge.requirementSets[2] = new int[3];
		windSurge.requirementSets[2][0] = 1;
		windSurge.requirementSets[2][1] = 6;
		windSurge.requirementSets[2][2] = 0;
		// Index 60 again matches this icon's place in iconIds.
		windSurge.sprite = loadSprite(60, archive, "normaloff");
		windSurge.altSprite = loadSprite(60, archive, "normalon");
		addTwoRequirementSpellBox(archive, 48140, windRunes, 81, windName, "A very high level Air missile", fonts);

		// Three rune rows and a level shown one higher in the box title, 84 as "Level 85".
		// defaultLevel 10 becomes requiredLevel and actionType 2 is passed through.
		addSpellWithRequirements(archive, 48150, new int[][] { { 555, 9, 51001 }, { 556, 6, 51002 }, { 21880, 0, 51014 } }, 84,
				"Water Surge", "A very high level Water missile", fonts, 62, 10, 2);

		addSpellWithRequirements(archive, 48170, new int[][] { { 557, 9, 51003 }, { 556, 6, 51002 }, { 21880, 0, 51014 } }, 90,
				"Earth Surge", "A very high level Earth missile", fonts, 67, 10, 2);

		addSpellWithRequirements(archive, 48190, new int[][] { { 554, 9, 51000 }, { 556, 6, 51002 }, { 21880, 0, 51014 } }, 95,
				"Fire Surge", "A very high level Fire missile", fonts, 69, 10, 2);

		// Each SpellDefinition constant takes a block of ten ids: box at childId+1, background +2,
		// title +3, description +4, counts from +5. The r-th constant's box is therefore 48201 +
		// 10r, which is the id the grid loop links to forcedStack[r].
		int childId = 48200;

		for (SpellDefinition spell : SpellDefinition.values()) {

			int[][] require = spell.requirements;
			int level = spell.level;
			String spellName = spell.name;
			String effect = spell.description;

			// A two-rune spell whose description contains the "\\n" marker gets a 93 px box. The
			// ids match addTwoRequirementSpellBox, but the extra description room pushes the rune
			// sprites to y 48 and the counts to y 78, instead of 35 and 66.
			if (spell.requirements.length == 2 && spell.description.contains("\\n")) {
				// Taller box for descriptions spanning two lines
				Widget box = getWidget(childId + 1);
				box.hoverPopup = true;
				box.linkedId = -1;
				box.width = 182;
				box.height = 93;

				addSpellSprite(archive, childId + 2, 2, "boxes_1");
				addText(childId + 3, "Level " + (level + 1) + ": " + spellName, 0xFF981F, true, true, 52, fonts, 1);
				addText(childId + 4, effect, 0xAF6A1A, true, true, 52, fonts, 0);

				// Counts are passed plus one, as addSpellButton expects, so a stored count of 0
				// displays as "/1".
				addSpellButton(childId + 5, require[0][1] + 1, require[0][0], fonts);
				addSpellButton(childId + 6, require[1][1] + 1, require[1][0], fonts);

				addChild(7, box);
				addChildAt(childId + 2, 0, 0, 0, box);
				addChildAt(childId + 3, 90, 4, 1, box);
				addChildAt(childId + 4, 90, 20, 2, box);
				// Rune sprite widgets are shared: every box that needs the same rune places the
				// same 510xx widget as its child.
				addChildAt(require[0][2], 37, 48, 3, box);
				addChildAt(require[1][2], 112, 48, 4, box);
				addChildAt(childId + 5, 50, 78, 5, box);
				addChildAt(childId + 6, 123, 78, 6, box);
			} else if (spell.requirements.length == 2) {
				addTwoRequirementSpellBox(archive, childId, require, level, spellName, effect, fonts);
			} else if (spell.requirements.length == 3 && spell.description.contains("\\n")) {
				// Taller box for descriptions spanning two lines
				Widget box = getWidget(childId + 1);
				box.hoverPopup = true;
				box.linkedId = -1;
				box.width = 182;
				box.height = 93;

				addSpellSprite(archive, childId + 2, 2, "boxes_1");
				addText(childId + 3, "Level " + (level + 1) + ": " + spellName, 0xFF981F, true, true, 52, fonts, 1);
				addText(childId + 4, effect, 0xAF6A1A, true, true, 52, fonts, 0);

				addSpellButton(childId + 5, require[0][1] + 1, require[0][0], fonts);
				addSpellButton(childId + 6, require[1][1] + 1, require[1][0], fonts);
				addSpellButton(childId + 7, require[2][1] + 1, require[2][0], fonts);

				addChild(9, box);
				addChildAt(childId + 2, 0, 0, 0, box);
				addChildAt(childId + 3, 90, 4, 1, box);
				addChildAt(childId + 4, 90, 21, 2, box);
				// Three rune sprites at x 14, 74 and 130, with counts 12-13 px to their right at
				// 26, 87 and 142.
				addChildAt(require[0][2], 14, 48, 3, box);
				addChildAt(require[1][2], 74, 48, 4, box);
				addChildAt(require[2][2], 130, 48, 5, box);
				addChildAt(childId + 5, 26, 79, 6, box);
				addChildAt(childId + 6, 87, 79, 7, box);
				addChildAt(childId + 7, 142, 79, 8, box);
			} else if (spell.requirements.length == 3) {
				addVariableSpellBox(archive, childId, require, level, spellName, effect, fonts);
			} else if (spell.requirements.length == 4) {
				addFourRequirementSpellBox(archive, childId, require, level, spellName, effect, fonts);
			}
			childId += 10;
		}

		// Grid order of the 70 icons, seven per row. Each icon's sprite index in "normaloff" and
		// "normalon" is its position here, e.g. 48130 at position 52.
		int[] iconIds = { 48100, 1152, 1153, 48110, 1154, 1155, 1156, 1157, 1158, 1159, 1160, 1161, 1572, 1162, 1163, 1164,
				1165, 1166, 1167, 1168, 1169, 1170, 1171, 48120, 1172, 1173, 1174, 1175, 1176, 1539, 1582, 12037, 1540,
				1177, 1178, 1179, 1180, 1541, 1181, 1182, 15877, 1190, 1191, 1192, 7455, 1183, 1184, 18470, 1185, 1186,
				1542, 1187, 48130, 1188, 1543, 12425, 1189, 1592, 1562, 1193, 48140, 12435, 48150, 12445, 48160, 6003, 12455,
				48170, 48180, 48190 };

		// Icons whose linkedId is rewritten to a table-built hover box: position r maps to box
		// 48201 + 10r, so 1152 gets 48201 and 12455 at position 59 gets 48791.
		int[] forcedStack = { 1152, 1153, 1154, 1155, 1156, 1157, 1158, 1159, 1160, 1161, 1572, 1162, 1163, 1164, 1165, 1166,
				1167, 1168, 1169, 1170, 1171, 1172, 1173, 1174, 1175, 1176, 1539, 1582, 12037, 1540, 1177, 1178, 1179, 1180,
				1541, 1181, 1182, 15877, 1190, 1191, 1192, 7455, 1183, 1184, 18470, 1185, 1186, 1542, 1187, 1188, 1543, 12425,
				1189, 1592, 1562, 1193, 12435, 12445, 6003, 12455 };

		// Three label buttons in each of three sizes (24, 20 and 25 px). Only 19105-19107 are
		// placed in this method, stacked on the first grid cell.
		addLabelButton(19105, 24, 24, "Configure @gre@Teleport Options");
		addLabelButton(19106, 24, 24, "Choose @gre@Teleport Destination");
		addLabelButton(19107, 24, 24, "Cast @gre@Home Teleport");

		addLabelButton(19108, 20, 20, "Configure @gre@Teleport Options");
		addLabelButton(19109, 20, 20, "Choose @gre@Teleport Destination");
		addLabelButton(19110, 20, 20, "Cast @gre@Home Teleport");

		addLabelButton(19111, 25, 25, "Configure @gre@Teleport Options");
		addLabelButton(19112, 25, 25, "Choose @gre@Teleport Destination");
		addLabelButton(19113, 25, 25, "Cast @gre@Home Teleport");

		addChild(73, scroll);

		int slot = 0;
		int x = 10;
		int y = 4;

		// Walks the 70 icons in iconIds order. The counter advances inside the body, before the
		// row-wrap test, so the test sees the count of icons already placed.
		for (int iconIndex = 0; iconIndex < 70;) {

			// Icons are read from the table, not created, so every id in iconIds must already
			// exist; the spell entries above supply the 48xxx ids.
			Widget icon = widgets[iconIds[iconIndex]];

			icon.sprite = loadSprite(iconIndex, archive, "normaloff");
			icon.altSprite = loadSprite(iconIndex, archive, "normalon");
			icon.parentId = 48000;

			// Linear search over forcedStack. Icons not found there, including the ten hand-built
			// 48xxx entries, keep their existing linkedId.
			int hoverBoxId = 48201;
			for (int r = 0; r < 60; r++) {
				if (icon.id == forcedStack[r]) {
					icon.linkedId = hoverBoxId;
					break;
				}
				hoverBoxId += 10;
			}

			// The three label buttons share the first icon's position and take child slots 0-2.
			// Every icon therefore sits three slots after its position in iconIds, and 70 icons
			// plus 3 buttons give the 73 children declared above.
			if (iconIndex == 0) {
				addChildAt(19105, x, y, slot, scroll);
				addChildAt(19106, x, y, slot + 1, scroll);
				addChildAt(19107, x, y, slot + 2, scroll);
				slot += 3;
			}

			addChildAt(iconIds[iconIndex], x, y, slot, scroll);
			// x steps 24 px. After every seventh icon, x returns to 10 and y grows by 24, so
			// position 7 (1157) sits at (10, 28) and position 69 at (154, 220).
			x += 24;
			iconIndex++;

			if (iconIndex % 7 == 0) {
				x = 10;
				y += 24;
			}
			// After the first pass, slot runs three ahead of iconIndex and ends at 72, the last of
			// the 73 declared slots.
			slot++;
		}

		// Creates rune sprite widgets 51000-51014 from sprites 0-14 of "runes". The first call
		// adds 0 and so uses 51000; each later call adds 1, so 51014 gets sprite 14. These are the
		// widgets named by the third element of every requirement row.
		int rune = 51000;

		addRuneSprite(archive, rune += 0, 0);
		addRuneSprite(archive, rune += 1, 1);
		addRuneSprite(archive, rune += 1, 2);
		addRuneSprite(archive, rune += 1, 3);
		addRuneSprite(archive, rune += 1, 4);
		addRuneSprite(archive, rune += 1, 5);
		addRuneSprite(archive, rune += 1, 6);
		addRuneSprite(archive, rune += 1, 7);
		addRuneSprite(archive, rune += 1, 8);
		addRuneSprite(archive, rune += 1, 9);
		addRuneSprite(archive, rune += 1, 10);
		addRuneSprite(archive, rune += 1, 11);
		addRuneSprite(archive, rune += 1, 12);
		addRuneSprite(archive, rune += 1, 13);
		addRuneSprite(archive, rune += 1, 14);

	}

	/**
	 * Builds container 22695 from a copy of widget 1829's children, with the id groups 1830-1833,
	 * 1834-1837, 1838-1841 and 1842-1845 lifted by 3, 18, 29 and 39 px. It then creates two magic
	 * buttons and the four buttons 21832-21835 and appends all six. Widget 1829 itself is left
	 * unchanged, and the container's child arrays are replaced whole.
	 */
	public static void initSpellSlots() {

		Widget container = getWidget(22695);
		List<Integer> childIds = new ArrayList<>();
		List<Integer> childX = new ArrayList<>();
		List<Integer> childY = new ArrayList<>();

		Widget parent = widgets[1829];

		List<Integer> equipmentScreenIcons = Arrays.asList(1830, 1831, 1832, 1833);
		List<Integer> combatStyleIcons = Arrays.asList(1834, 1835, 1836, 1837);
		List<Integer> statsScreenIcons = Arrays.asList(1838, 1839, 1840, 1841);
		List<Integer> prayerScreenIcons = Arrays.asList(1842, 1843, 1844, 1845);

		// A child 1836 at y 50 is copied at y 32; ids outside the four groups keep their y.
		// parent.childX and childY must be at least as long as childIds.
		for (int i = 0; i < parent.childIds.length; i++) {
			childIds.add(parent.childIds[i]);
			childX.add(parent.childX[i]);
			childY.add(parent.childY[i]
					- (equipmentScreenIcons.contains(parent.childIds[i]) ? 3
							: combatStyleIcons.contains(parent.childIds[i]) ? 18
									: statsScreenIcons.contains(parent.childIds[i]) ? 29
											: prayerScreenIcons.contains(parent.childIds[i]) ? 39 : 0));
		}

		// Only this method creates 22696, which initAltSpellSlots and initThirdSpellSlots place
		// without building, so it has to run before either of them.
		addMagicButton(22696, 5, "magicon2", "magicoff2", "Ok", 50,
				new int[][] { { 560, 1, 3214 }, { 558, 1, 3214 }, { 4170, 1, 3214 } });

		addMagicButton(22697, 44, "magicon", "magicoff", "Ok", 60,
				new int[][] { { 554, 4, 3214 }, { 565, 2, 3214 }, { 556, 1, 3214 }, { 2417, 1, 3214 } });

		addMagicButton(21832, 60, "normalon", "normaloff", "Ok", 81, new int[][] { { 556, 6, 51002 }, { 21880, 0, 51014 } });
		addMagicButton(21833, 62, "normalon", "normaloff", "Ok", 84,
				new int[][] { { 555, 9, 51001 }, { 556, 6, 51002 }, { 21880, 0, 51014 } });
		addMagicButton(21834, 67, "normalon", "normaloff", "Ok", 90,
				new int[][] { { 557, 9, 51003 }, { 556, 6, 51002 }, { 21880, 0, 51014 } });
		addMagicButton(21835, 69, "normalon", "normaloff", "Ok", 95,
				new int[][] { { 554, 9, 51000 }, { 556, 6, 51002 }, { 21880, 0, 51014 } });

		int[] spellChild = { 21832, 21833, 21834, 21835, 22696, 22697 };
		int[] spellX = { 22, 63, 104, 143, 24, 66 };
		int[] spellY = { 127, 127, 127, 127, 160, 160 };

		// Each placed button's parentId becomes this container. Since 21832-21835 and 22696 also
		// go into 34415 and 21836, their parentId holds the container of whichever slot method ran
		// last.
		for (int i = 0; i < 6; i++) {
			widgets[spellChild[i]].parentId = 22695;
			childIds.add(spellChild[i]);
			childX.add(spellX[i]);
			childY.add(spellY[i]);
		}

		// toIntArray turns the boxed lists into the final arrays. Copied children come first, so
		// the six buttons take slots starting at 1829's child count.
		container.childIds = toIntArray(childIds);
		container.childX = toIntArray(childX);
		container.childY = toIntArray(childY);

	}

	/**
	 * Same copy-and-append as initSpellSlots for container 34415, with the second magic button
	 * swapped for 34416, which is built here. It places 21832-21835 and 22696 without creating
	 * them, so it relies on an earlier initSpellSlots call.
	 */
	public static void initAltSpellSlots() {

		Widget container = getWidget(34415);
		List<Integer> childIds = new ArrayList<>();
		List<Integer> childX = new ArrayList<>();
		List<Integer> childY = new ArrayList<>();

		Widget parent = widgets[1829];

		List<Integer> equipmentScreenIcons = Arrays.asList(1830, 1831, 1832, 1833);
		List<Integer> combatStyleIcons = Arrays.asList(1834, 1835, 1836, 1837);
		List<Integer> statsScreenIcons = Arrays.asList(1838, 1839, 1840, 1841);
		List<Integer> prayerScreenIcons = Arrays.asList(1842, 1843, 1844, 1845);

		for (int i = 0; i < parent.childIds.length; i++) {
			childIds.add(parent.childIds[i]);
			childX.add(parent.childX[i]);
			childY.add(parent.childY[i]
					- (equipmentScreenIcons.contains(parent.childIds[i]) ? 3
							: combatStyleIcons.contains(parent.childIds[i]) ? 18
									: statsScreenIcons.contains(parent.childIds[i]) ? 29
											: prayerScreenIcons.contains(parent.childIds[i]) ? 39 : 0));
		}

		addMagicButton(34416, 45, "magicon", "magicoff", "Ok", 60,
				new int[][] { { 554, 1, 3214 }, { 565, 2, 3214 }, { 556, 4, 3214 }, { 2416, 1, 3214 } });

		int[] spellChild = { 21832, 21833, 21834, 21835, 22696, 34416 };
		int[] spellX = { 22, 63, 104, 143, 24, 66 };
		int[] spellY = { 127, 127, 127, 127, 160, 160 };

		for (int i = 0; i < 6; i++) {
			widgets[spellChild[i]].parentId = 34415;
			childIds.add(spellChild[i]);
			childX.add(spellX[i]);
			childY.add(spellY[i]);
		}

		container.childIds = toIntArray(childIds);
		container.childX = toIntArray(childX);
		container.childY = toIntArray(childY);

	}

	/**
	 * Same copy-and-append for container 21836, with 21837 built here as the second magic button.
	 * 21832-21835 and 22696 are again only placed, so initSpellSlots must have created them first.
	 */
	public static void initThirdSpellSlots() {

		Widget container = getWidget(21836);
		List<Integer> childIds = new ArrayList<>();
		List<Integer> childX = new ArrayList<>();
		List<Integer> childY = new ArrayList<>();

		Widget parent = widgets[1829];

		List<Integer> equipmentScreenIcons = Arrays.asList(1830, 1831, 1832, 1833);
		List<Integer> combatStyleIcons = Arrays.asList(1834, 1835, 1836, 1837);
		List<Integer> statsScreenIcons = Arrays.asList(1838, 1839, 1840, 1841);
		List<Integer> prayerScreenIcons = Arrays.asList(1842, 1843, 1844, 1845);

		for (int i = 0; i < parent.childIds.length; i++) {
			childIds.add(parent.childIds[i]);
			childX.add(parent.childX[i]);
			childY.add(parent.childY[i]
					- (equipmentScreenIcons.contains(parent.childIds[i]) ? 3
							: combatStyleIcons.contains(parent.childIds[i]) ? 18
									: statsScreenIcons.contains(parent.childIds[i]) ? 29
											: prayerScreenIcons.contains(parent.childIds[i]) ? 39 : 0));
		}

		addMagicButton(21837, 46, "magicon", "magicoff", "Ok", 60,
				new int[][] { { 554, 2, 3214 }, { 565, 2, 3214 }, { 556, 4, 3214 } });

		int[] spellChild = { 21832, 21833, 21834, 21835, 22696, 21837 };
		int[] spellX = { 22, 63, 104, 143, 24, 66 };
		int[] spellY = { 127, 127, 127, 127, 160, 160 };

		for (int i = 0; i < 6; i++) {
			widgets[spellChild[i]].parentId = 21836;
			childIds.add(spellChild[i]);
			childX.add(spellX[i]);
			childY.add(spellY[i]);
		}

		container.childIds = toIntArray(childIds);
		container.childX = toIntArray(childX);
		container.childY = toIntArray(childY);
	}

	/**
	 * Rewrites widget 1829's own children: the four id groups are lifted by 3, 15, 25 and 34 px,
	 * 1830 gets a new altSprite, and the four buttons 21832-21835 are appended at y 134. Because
	 * the result replaces 1829's arrays, a second call lifts the groups again and appends the
	 * buttons again, and any slot method run afterwards copies these changes too.
	 */
	public static void initNormalSpellSlots() {

		List<Integer> childIds = new ArrayList<>();
		List<Integer> childX = new ArrayList<>();
		List<Integer> childY = new ArrayList<>();

		Widget parent = widgets[1829];

		List<Integer> equipmentScreenIcons = Arrays.asList(1830, 1831, 1832, 1833);
		List<Integer> combatStyleIcons = Arrays.asList(1834, 1835, 1836, 1837);
		List<Integer> statsScreenIcons = Arrays.asList(1838, 1839, 1840, 1841);
		List<Integer> prayerScreenIcons = Arrays.asList(1842, 1843, 1844, 1845);

		for (int i = 0; i < parent.childIds.length; i++) {
			childIds.add(parent.childIds[i]);
			childX.add(parent.childX[i]);
			// A child 1836 at y 50 ends at y 35 here, against y 32 in the copied containers.
			childY.add(parent.childY[i]
					- (equipmentScreenIcons.contains(parent.childIds[i]) ? 3
							: combatStyleIcons.contains(parent.childIds[i]) ? 15
									: statsScreenIcons.contains(parent.childIds[i]) ? 25
											: prayerScreenIcons.contains(parent.childIds[i]) ? 34 : 0));
		}
		
		Widget gridWidget = widgets[1830];
		gridWidget.altSprite = loadSprite(1, spriteArchive, "normalon");

		addMagicButton(21832, 60, "normalon", "normaloff", "Ok", 81, new int[][] { { 556, 6, 51002 }, { 21880, 0, 51014 } });
		addMagicButton(21833, 62, "normalon", "normaloff", "Ok", 84,
				new int[][] { { 555, 9, 51001 }, { 556, 6, 51002 }, { 21880, 0, 51014 } });
		addMagicButton(21834, 67, "normalon", "normaloff", "Ok", 90,
				new int[][] { { 557, 9, 51003 }, { 556, 6, 51002 }, { 21880, 0, 51014 } });
		addMagicButton(21835, 69, "normalon", "normaloff", "Ok", 95,
				new int[][] { { 554, 9, 51000 }, { 556, 6, 51002 }, { 21880, 0, 51014 } });

		int[] spellChild = { 21832, 21833, 21834, 21835 };
		int[] spellX = { 22, 63, 104, 143 };
		int[] spellY = { 134, 134, 134, 134 };

		for (int i = 0; i < 4; i++) {
			widgets[spellChild[i]].parentId = 1829;
			childIds.add(spellChild[i]);
			childX.add(spellX[i]);
			childY.add(spellY[i]);
		}

		parent.childIds = toIntArray(childIds);
		parent.childX = toIntArray(childX);
		parent.childY = toIntArray(childY);
	}

	/**
	 * Builds the hover box at childId+1 for entries without rune rows: background childId+2, title
	 * childId+3 and description childId+4, in three slots. childId 48110 alone gets a 47 px box,
	 * background sprite 1 and text at y 20; every other id gets 80 px, sprite 0 and y 34.
	 */
	private static void addSimpleSpellBox(Archive archive, int childId, int level, String name, String text,
			BitmapFont[] font) {

		Widget widget = getWidget(childId + 1);
		widget.hoverPopup = true;
		widget.linkedId = -1;
		widget.width = 182;
		widget.height = childId == 48110 ? 47 : 80;

		addSpellSprite(archive, childId + 2, childId == 48110 ? 1 : 0, "boxes_1");
		addText(childId + 3, "Level " + (level + 1) + ": " + name, 0xFF981F, true, true, 52, font, 1);
		addText(childId + 4, text, 0xAF6A1A, true, true, 52, font, 0);

		addChild(3, widget);
		addChildAt(childId + 2, 0, 0, 0, widget);
		addChildAt(childId + 3, 90, 4, 1, widget);
		addChildAt(childId + 4, 90, childId == 48110 ? 20 : 34, 2, widget);
	}

	/**
	 * Sets up a 24 by 24 icon at childId under root 48000, with actionType 5 and a link to box
	 * childId+1, but no requirement arrays; it then builds that box.
	 */
	private static void addSpellEntry(Archive archive, int childId, int level, String name, String text, BitmapFont[] font,
			int spriteId) {

		Widget widget = getWidget(childId);
		widget.id = childId;
		widget.parentId = 48000;
		widget.type = 5;
		widget.actionType = 5;
		widget.contentType = 0;
		widget.linkedId = childId + 1;
		widget.requiredLevel = 0;
		widget.actionName = "Cast on";
		widget.width = 24;
		widget.height = 24;
		widget.tooltip = "Cast @gre@" + name.replaceAll("\\\\n", " ");
		widget.spellName = name;
		// Only an off sprite, taken from "normalon", is set here. The grid loop later reloads both
		// sprites from the icon's position in iconIds.
		widget.sprite = loadSprite(spriteId, archive, "normalon");

		addSimpleSpellBox(archive, childId, level, name, text, font);
	}

	/**
	 * Fetches or creates widget childId as a plain sprite (type 5) showing image spriteId from the
	 * named set; used here for box backgrounds.
	 */
	private static void addSpellSprite(Archive archive, int childId, int spriteId, String name) {
		Widget widget = getWidget(childId);
		widget.id = childId;
		widget.type = 5;
		widget.sprite = loadSprite(spriteId, archive, name);
	}

	/**
	 * Same as addSpellSprite, but always drawing from the "runes" set; used for the shared rune
	 * widgets 51000-51014.
	 */
	private static void addRuneSprite(Archive archive, int childId, int spriteId) {
		Widget widget = getWidget(childId);
		widget.id = childId;
		widget.type = 5;
		widget.sprite = loadSprite(spriteId, archive, "runes");
	}

	/**
	 * Hover box at childId+1, 80 px tall, with seven slots: background, title, description at y
	 * 19, the two rows' rune sprites at x 37 and 112 (y 35), and their counts at x 50 and 123 (y
	 * 66). require needs at least two rows.
	 */
	private static void addTwoRequirementSpellBox(Archive archive, int childId, int[][] require, int level, String name,
			String text, BitmapFont[] font) {

		Widget widget = getWidget(childId + 1);
		widget.hoverPopup = true;
		widget.linkedId = -1;
		widget.width = 182;
		widget.height = 80;

		addSpellSprite(archive, childId + 2, 0, "boxes_1");
		addText(childId + 3, "Level " + (level + 1) + ": " + name, 0xFF981F, true, true, 52, font, 1);
		addText(childId + 4, text, 0xAF6A1A, true, true, 52, font, 0);

		addSpellButton(childId + 5, require[0][1] + 1, require[0][0], font);
		addSpellButton(childId + 6, require[1][1] + 1, require[1][0], font);

		addChild(7, widget);
		addChildAt(childId + 2, 0, 0, 0, widget);
		addChildAt(childId + 3, 90, 4, 1, widget);
		addChildAt(childId + 4, 90, 19, 2, widget);
		addChildAt(require[0][2], 37, 35, 3, widget);
		addChildAt(require[1][2], 112, 35, 4, widget);
		addChildAt(childId + 5, 50, 66, 5, widget);
		addChildAt(childId + 6, 123, 66, 6, widget);
	}

	/**
	 * Three-rune box with the nine-slot shape of the tall variant, but 80 px high. With rows
	 * present, slots 3-5 hold rune sprites at x 14, 74 and 130, and slots 6-8 hold counts at 26,
	 * 87 and 142. A non-empty require needs at least three rows, since rows 0-2 are read without
	 * checks.
	 */
	private static void addVariableSpellBox(Archive archive, int childId, int[][] require, int level, String name,
			String text, BitmapFont[] font) {

		Widget widget = getWidget(childId + 1);
		widget.hoverPopup = true;
		widget.linkedId = -1;
		widget.width = 182;
		widget.height = 80;

		addSpellSprite(archive, childId + 2, 0, "boxes_1");
		addText(childId + 3, "Level " + (level + 1) + ": " + name, 0xFF981F, true, true, 52, font, 1);
		addText(childId + 4, text, 0xAF6A1A, true, true, 52, font, 0);

		if (require.length > 0) {
			addSpellButton(childId + 5, require[0][1] + 1, require[0][0], font);
			addSpellButton(childId + 6, require[1][1] + 1, require[1][0], font);
			addSpellButton(childId + 7, require[2][1] + 1, require[2][0], font);
		}

		// id counts slots so that both layouts can share the trailing calls. With rows it reaches
		// 8; with an empty array no count widgets are built, the description moves to y 31, and
		// the last three calls take slots 3, 4 and 5.
		int id = 0;

		addChild(9, widget);
		addChildAt(childId + 2, 0, 0, id++, widget);
		addChildAt(childId + 3, 90, 4, id++, widget);

		if (require.length > 0) {
			addChildAt(childId + 4, 90, 21, id++, widget);
			addChildAt(require[0][2], 14, 35, id++, widget);
			addChildAt(require[1][2], 74, 35, id++, widget);
			addChildAt(require[2][2], 130, 35, id++, widget);
		} else {
			addChildAt(childId + 4, 90, 31, id++, widget);
		}

		addChildAt(childId + 5, 26, 66, id++, widget);
		addChildAt(childId + 6, 87, 66, id++, widget);
		addChildAt(childId + 7, 142, 66, id, widget);
	}

	/**
	 * Taller 106 px variant with background sprite 3: title at y 2, description at y 33, rune
	 * sprites at y 61 and counts at y 91, in the same nine slots as addVariableSpellBox.
	 */
	private static void addThreeRequirementSpellBox(Archive archive, int childId, int[][] require, int level, String name,
			String text, BitmapFont[] font) {

		Widget widget = getWidget(childId + 1);
		widget.hoverPopup = true;
		widget.linkedId = -1;
		widget.width = 182;
		widget.height = 106;

		addSpellSprite(archive, childId + 2, 3, "boxes_1");
		addText(childId + 3, "Level " + (level + 1) + ": " + name, 0xFF981F, true, true, 52, font, 1);
		addText(childId + 4, text, 0xAF6A1A, true, true, 52, font, 0);

		addSpellButton(childId + 5, require[0][1] + 1, require[0][0], font);
		addSpellButton(childId + 6, require[1][1] + 1, require[1][0], font);
		addSpellButton(childId + 7, require[2][1] + 1, require[2][0], font);

		addChild(9, widget);
		addChildAt(childId + 2, 0, 0, 0, widget);
		addChildAt(childId + 3, 90, 2, 1, widget);
		addChildAt(childId + 4, 90, 33, 2, widget);
		addChildAt(require[0][2], 14, 61, 3, widget);
		addChildAt(require[1][2], 74, 61, 4, widget);
		addChildAt(require[2][2], 130, 61, 5, widget);
		addChildAt(childId + 5, 26, 91, 6, widget);
		addChildAt(childId + 6, 87, 91, 7, widget);
		addChildAt(childId + 7, 142, 91, 8, widget);
	}

	/**
	 * Four-rune box, 80 px tall, with eleven slots: background, title, description, four rune
	 * sprites 45 px apart from x 7, then four counts 15 px right of each at y 65. require needs at
	 * least four rows.
	 */
	private static void addFourRequirementSpellBox(Archive archive, int childId, int[][] require, int level, String name,
			String text, BitmapFont[] font) {

		Widget widget = getWidget(childId + 1);
		widget.hoverPopup = true;
		widget.linkedId = -1;
		widget.width = 182;
		widget.height = 80;

		addSpellSprite(archive, childId + 2, 0, "boxes_1");
		addText(childId + 3, "Level " + (level + 1) + ": " + name, 0xFF981F, true, true, 52, font, 1);
		addText(childId + 4, text, 0xAF6A1A, true, true, 52, font, 0);

		addSpellButton(childId + 5, require[0][1] + 1, require[0][0], font);
		addSpellButton(childId + 6, require[1][1] + 1, require[1][0], font);
		addSpellButton(childId + 7, require[2][1] + 1, require[2][0], font);
		addSpellButton(childId + 8, require[3][1] + 1, require[3][0], font);

		addChild(11, widget);
		addChildAt(childId + 2, 0, 0, 0, widget);
		addChildAt(childId + 3, 90, 4, 1, widget);
		addChildAt(childId + 4, 90, 21, 2, widget);
		addChildAt(require[0][2], 7, 35, 3, widget);
		addChildAt(require[1][2], 52, 35, 4, widget);
		addChildAt(require[2][2], 97, 35, 5, widget);
		addChildAt(require[3][2], 142, 35, 6, widget);
		addChildAt(childId + 5, 22, 65, 7, widget);
		addChildAt(childId + 6, 67, 65, 8, widget);
		addChildAt(childId + 7, 112, 65, 9, widget);
		addChildAt(childId + 8, 157, 65, 10, widget);
	}

	/**
	 * Sets up a 20 by 20 icon at childId, linked to box childId+1, with requirement arrays one
	 * longer than require: one row per rune plus a final level row. defaultLevel becomes
	 * requiredLevel, actionType is passed through, and the box is then built from the same rows.
	 */
	private static void addSpellWithRequirements(Archive archive, int childId, int[][] require, int level, String name,
			String text, BitmapFont[] font, int spriteId, int defaultLevel, int actionType) {

		Widget widget = getWidget(childId);

		widget.id = childId;
		widget.parentId = 48000;
		widget.type = 5;
		widget.actionType = actionType;
		widget.contentType = 0;
		widget.linkedId = childId + 1;
		widget.requiredLevel = defaultLevel;
		widget.actionName = "Cast on";
		widget.width = 20;
		widget.height = 20;
		widget.tooltip = "Cast @gre@" + name.replaceAll("\\\\n", " ");
		widget.spellName = name;
		widget.requirementTypes = new int[require.length + 1];
		widget.requirementValues = new int[require.length + 1];
		widget.requirementSets = new int[require.length + 1][];

		// The unrolled block fills types and values for rows 0-2. The i++ inside the index reads
		// row 0 before i becomes 1. Callers here pass either no rows or exactly three.
		int i = 0;

		if (require.length > 0) {
			widget.requirementTypes[i] = 3;
			widget.requirementValues[i] = require[i++][1];
			widget.requirementTypes[i] = 3;
			widget.requirementValues[i] = require[i++][1];
			widget.requirementTypes[i] = 3;
			widget.requirementValues[i] = require[i][1];

			// Every row gets its set from getRuneRequirements, not only the first three.
			for (int runes = 0; runes < require.length; runes++)
				widget.requirementSets[runes] = getRuneRequirements(require[runes][0]);
		}
		// The level row sits at index require.length. With three runes and level 39 the arrays are
		// four long, and index 3 holds type 3, value 39 and set {1, 6, 0}; with no runes it is
		// index 0.
		widget.requirementTypes[require.length] = 3;
		widget.requirementValues[require.length] = level;
		widget.requirementSets[require.length] = new int[3];
		widget.requirementSets[require.length][0] = 1;
		widget.requirementSets[require.length][1] = 6;
		widget.requirementSets[require.length][2] = 0;

		// sprite and altSprite use the same index from two sets. The grid loop in initMagicSpells
		// reloads both for every icon listed in iconIds.
		widget.sprite = loadSprite(spriteId, archive, "normaloff");
		widget.altSprite = loadSprite(spriteId, archive, "normalon");

		if (childId == 40160) {
			addThreeRequirementSpellBox(archive, childId, require, level, name, text, font);
		} else {
			addVariableSpellBox(archive, childId, require, level, name, text, font);
		}
	}

	/**
	 * shownCount is the required count plus one. A count of 19 gives shownCount 20, the text
	 * "%1/20" and a stored requirement of 19.
	 */
	private static void addSpellButton(int childId, int shownCount, int runeId, BitmapFont[] font) {
		// Uses createWidget rather than getWidget, and parentId is fixed at 48000 whichever box
		// the count sits in.
		Widget widget = createWidget(childId);
		widget.id = childId;
		widget.parentId = 48000;
		widget.type = 4;
		widget.actionType = 0;
		widget.contentType = 0;
		widget.width = 0;
		widget.height = 14;
		widget.transparency = 0;
		widget.linkedId = -1;
		widget.requirementTypes = new int[1];
		widget.requirementValues = new int[1];
		widget.requirementTypes[0] = 3;
		widget.requirementValues[0] = shownCount - 1;
		// The 1-by-4 row allocated here is replaced on the next line by the array
		// getRuneRequirements returns.
		widget.requirementSets = new int[1][4];

		widget.requirementSets[0] = getRuneRequirements(runeId);

		widget.selectable = true;
		widget.font = font[0];
		widget.shadowed = true;
		widget.text = "%1/" + shownCount;
		widget.secondaryText = "";
		widget.color = 0xc00000;
		widget.hoverColor = 0xc000;
	}

	/**
	 * Builds the league tab: root 31250 with a frame, title, banner, six grouped buttons, a switch
	 * button and a content panel in slot 1. It then builds the match-history panel 31310 with its
	 * scrolling list 31340, and the rank panel 31440 with its 30-row list 31460. All names and
	 * figures shown are fixed sample text; updateLeagueTab later swaps the panel in slot 1.
	 */
	public static void initLeaguesInterface(final BitmapFont[] fonts) {

		Widget mainWidget = getWidget(31250);

		addImage(31251, 9, "Interfaces/leagues/SPRITE");
		addTextLine(31252, "Clan Tournaments League: Clans", fonts, 2, 0xFF981F, true, true);
		addBannerImage(31253, "Interfaces/leagues/SPRITE");
		
		// The trailing arguments list the other buttons of the same group: each of 31254-31257
		// names the other three, 31258 and 31259 name each other, and 31260 passes null.
		addLeagueButton(31254, "Hybrid", 4, 4, 3, 3, "Interfaces/leagues/SPRITE", false, "Hybrid", fonts[0], 0xFF981F, true,
				false, 31255, 31256, 31257);

		addLeagueButton(31255, "Main NH", 3, 3, 4, 4, "Interfaces/leagues/SPRITE", true, "Main NH", fonts[0], 0xFF981F, true,
				false, 31254, 31256, 31257);

		addLeagueButton(31256, "Pure NH", 4, 4, 3, 3, "Interfaces/leagues/SPRITE", false, "Pure NH", fonts[0], 0xFF981F, true,
				false, 31254, 31255, 31257);

		addLeagueButton(31257, "Pure Multi", 4, 4, 3, 3, "Interfaces/leagues/SPRITE", false, "Pure Multi", fonts[0], 0xFF981F,
				true, false, 31254, 31255, 31256);

		addLeagueButton(31258, "Leaderboards", 3, 3, 4, 4, "Interfaces/leagues/SPRITE", true, "Leaderboards", fonts[0], 0xFF981F,
				true, false, 31259);

		addLeagueButton(31259, "My clan", 4, 4, 3, 3, "Interfaces/leagues/SPRITE", false, "My clan", fonts[0], 0xFF981F, true,
				false, 31258);

		addLeagueButton(31260, "Switch", 4, 4, 3, 3, "Interfaces/leagues/SPRITE", false, "View Players", fonts[0], 0xFF981F, true,
				false, null);

		addChild(11, mainWidget);
		addChildAt(31251, 14, 17, 0, mainWidget);
		// Slot 1 starts with 24360, one of the three panels updateLeagueTab chooses from; it is
		// not built in this method.
		addChildAt(24360, 9, 74, 1, mainWidget);
		addChildAt(31252, 259, 27, 2, mainWidget);
		addChildAt(31253, 474, 24, 3, mainWidget);

		addChildAt(31254, 89, 54, 4, mainWidget);
		addChildAt(31255, 175, 54, 5, mainWidget);
		addChildAt(31256, 261, 54, 6, mainWidget);
		addChildAt(31257, 347, 54, 7, mainWidget);

		addChildAt(31258, 175, 85, 8, mainWidget);
		addChildAt(31259, 261, 85, 9, mainWidget);
		addChildAt(31260, 218, 116, 10, mainWidget);

		// Match history

		int index = 0;
		int childId = 31310;

		// getWidget(childId++) fetches 31310 and leaves childId at 31311, so the thirteen texts
		// take ids 31311-31323 in creation order.
		Widget matchHistory = getWidget(childId++);
		addStyledText(childId++, "Recent Matches", fonts, 2, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "Statistics", fonts, 2, 0xFF981F, true, false, false, true);

		addStyledText(childId++, "Name: @whi@ALDENALDENID", fonts, 0, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "League Rank: @whi@23", fonts, 0, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "ELO: @whi@654", fonts, 0, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "Tournament matches: @whi@124", fonts, 0, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "Tournament wins: @whi@16", fonts, 0, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "Matches played: @whi@254", fonts, 0, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "Match Wins: @whi@34", fonts, 0, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "Winstreak: @whi@10", fonts, 0, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "Kills: @whi@10", fonts, 0, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "Deaths: @whi@10", fonts, 0, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "Last activity: @whi@5 days ago", fonts, 0, 0xFF981F, true, false, false, true);

		// Fourteen slots: the thirteen texts, then the list 31340 in slot 13. childId restarts at
		// 31311 to place the texts already built.
		addChild(14, matchHistory);
		childId = 31311;
		addChildAt(childId++, 140, 58, index++, matchHistory);
		addChildAt(childId++, 365, 82, index++, matchHistory);
		addChildAt(childId++, 365, 59, index++, matchHistory);

		for (int option = 0; option < 9; option++) {
			addChildAt(childId++, 365, 98 + option * 13, index++, matchHistory);
		}
		addChildAt(childId++, 365, 98 + 9 * 13, index++, matchHistory);

		// 31310 + 30 is the scrolling list 31340, filled below.
		addChildAt(31310 + 30, 57, 75, index, matchHistory);
		matchHistory.layoutType = 2;

		// Scroll list
		mainWidget = getWidget(31310 + 30);
		mainWidget.layoutType = 2;
		// 60 slots for 10 entries of six children each. Entries sit 62 px apart, so they span 620
		// px of the 635 px scroll height.
		mainWidget.setChildCount(60);
		mainWidget.width = 155;
		mainWidget.height = 158;
		mainWidget.scrollHeight = 635;

		int slot = 0;
		int y = 0;

		// Entry i uses ids 31341 + 6i to 31346 + 6i and slots 6i to 6i+5; entry 1, for example,
		// uses 31347-31352 at y 62.
		for (int i = 0; i < 10; i++) {
			childId = 31310 + 31 + (i * 6);
			slot = i * 6;
			int set = 0;

			addSprite(childId, "Interfaces/leagues/match");
			set++;
			addLinkText(childId + set++, "Alden", "Look-up player", 0xFF981F, 0xffffff, fonts, 0, 14, 60);
			addLinkText(childId + set++, "Brennan", "Look-up player", 0xFF981F, 0xffffff, fonts, 0, 14, 60);
			// Only the second link text of each entry (childId + 2) is made clickable.
			widgets[childId + 2].clickable = true;

			addStyledText(childId + set++, "+15 LP", fonts, 0, 0xFF981F, false, false, false, true);
			addStyledText(childId + set++, "1 week ago", fonts, 0, 0xFF981F, false, true, false, true);
			addSprite(childId + set, "Interfaces/leagues/kill");
			// The kill icon is read back from the table after addSprite creates it, so its
			// transparency can be set to 0x90.
			Widget killIcon = widgets[childId + set];
			killIcon.transparency = 0x90;

			mainWidget.setSlot(slot, childId, 0, y);
			mainWidget.setSlot(slot + 1, childId + 1, 4, y + 3);
			mainWidget.setSlot(slot + 2, childId + 2, 152, y + 3);
			mainWidget.setSlot(slot + 3, childId + 3, 4, y + 48);
			mainWidget.setSlot(slot + 4, childId + 4, 152, y + 48);
			mainWidget.setSlot(slot + 5, childId + 5, 67, y + 18);

			y += 62;
		}

		// Rank list
		childId = 31310 + 30 + 100;
		mainWidget = getWidget(childId++);
		slot = 0;

		addStyledText(childId++, "Name", fonts, 2, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "ELO", fonts, 2, 0xFF981F, false, true, false, true);
		addStyledText(childId++, "Tournies\\nPlayed", fonts, 2, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "Tournies\\nWon", fonts, 2, 0xFF981F, true, false, false, true);
		addStyledText(childId++, "Matches\\nWon", fonts, 2, 0xFF981F, true, false, false, true);

		addChild(6, mainWidget);
		// Slot 0 holds the rank list 31460 at (3, 102), below the headers at y 72-84.
		addChildAt(31460, 3, 102, slot++, mainWidget);
		addChildAt(31441, 65, 84, slot++, mainWidget);
		addChildAt(31442, 230, 84, slot++, mainWidget);
		addChildAt(31443, 281, 72, slot++, mainWidget);
		addChildAt(31444, 354, 72, slot++, mainWidget);
		addChildAt(31445, 427, 72, slot++, mainWidget);

		mainWidget = getWidget(31460);
		// 210 slots for 30 rows of seven children, at 27 px per row (5 then 22), so the 810 px
		// scroll height fits exactly 30 rows.
		mainWidget.setChildCount(30 * 7);
		mainWidget.width = 460;
		mainWidget.height = 128;
		mainWidget.scrollHeight = 27 * 30;

		int scrollY = 0;
		for (int i = 0; i < 30; i++) {

			// Row i uses ids 31461 + 7i to 31467 + 7i, so row 29 ends at 31670.
			childId = 31460 + 1 + (i * 7);
			slot = i * 7;
			int set = 0;

			addImage(childId, 1, "Interfaces/leagues/leaderboard");
			set++;

			// slot / 7 is the row number, so the labels read #1 to #30.
			addStyledText(childId + set++, "#" + (1 + (slot / 7)), fonts, 1, 0xFF981F, false, true, false, true);

			// slot is 7i and 7 is odd, so slot % 2 follows the row's parity: even rows get one set
			// of sample values and odd rows another.
			if (slot % 2 == 0) {
				addLinkText(childId + set++, "Alden", "Look-up player", 0xFF981F, 0xffffff, fonts, 2, 14, 141);
				addStyledText(childId + set++, "1000", fonts, 1, 0xffffff, true, false, false, true);
				addStyledText(childId + set++, "2500", fonts, 1, 0xffffff, true, false, false, true);
				addStyledText(childId + set++, "850", fonts, 1, 0xffffff, true, false, false, true);
				addStyledText(childId + set++, "100", fonts, 1, 0xffffff, true, false, false, true);
			} else {
				addLinkText(childId + set++, "HELLO", "Look-up player", 0xFF981F, 0xffffff, fonts, 2, 14, 141);
				addStyledText(childId + set++, "1000", fonts, 1, 0xffffff, true, false, false, true);
				addStyledText(childId + set++, "2500", fonts, 1, 0xffffff, true, false, false, true);
				addStyledText(childId + set++, "8500", fonts, 1, 0xffffff, true, false, false, true);
				addStyledText(childId + set++, "54", fonts, 1, 0xffffff, true, false, false, true);
			}

			// The background sits at the row top; the other six children are 5 px lower, at x 38,
			// 45, 215, 279, 352 and 425.
			mainWidget.setSlot(slot, childId, 0, scrollY);

			scrollY += 5;
			mainWidget.setSlot(slot + 1, childId + 1, 38, scrollY);
			mainWidget.setSlot(slot + 2, childId + 2, 45, scrollY);
			mainWidget.setSlot(slot + 3, childId + 3, 215, scrollY);
			mainWidget.setSlot(slot + 4, childId + 4, 279, scrollY);
			mainWidget.setSlot(slot + 5, childId + 5, 352, scrollY);
			mainWidget.setSlot(slot + 6, childId + 6, 425, scrollY);

			scrollY += 22;
		}

	}

	/**
	 * button 0-2 picks the panel in slot 1 of 31250. Unless button is 2, it also shows widget
	 * 31258 + button, with values of 3 and up taken 3 lower: 0 and 3 show 31258, 1 and 4 show
	 * 31259.
	 */
	public static void updateLeagueTab(int button) {
		Widget tab = widgets[31250];
		int[] panels = { 31440, 31310, 24360 };
		// Values outside 0-2 leave slot 1 unchanged.
		if (button >= 0 && button < 3)
			tab.childIds[1] = panels[button];
		if (button != 2) {
			if (button >= 3) {
				button -= 3;
			}
			Widget.showChild(widgets[31258 + button]);
		}
	}

	/**
	 * Builds collection-log root 24500 with eleven slots, then the three panels it places by id:
	 * the 49-row list 24510, the reward scroll 24570 and the claim panel 19010. childId and index
	 * advance together, so each widget created at the top is placed right after it is made. The
	 * three panels are placed before they are built further down.
	 */
	public static void initCollectionLog(final BitmapFont[] fonts) {

		int childId = 24500;
		int index = 0;

		// getWidget(childId++) returns root 24500 and moves childId to 24501 for the base image.
		Widget mainWidget = getWidget(childId++);
		mainWidget.layoutType = 2;
		addChild(11, mainWidget);

		addImage(childId, 0, "Interfaces/collectionlog/BASE");
		addChildAt(childId++, 5, 10, index++, mainWidget);

		addStyledText(childId, "Collection Log", fonts, 2, 0xFF981F, true, false, false, true);
		addChildAt(childId++, 255, 19, index++, mainWidget);

		String header = "Show drops";
		String options = "Bosses";
		String path = "Interfaces/collectionlog/MENU";

		// The menu icon 24503 is built by hand as a new Widget stored directly in the table,
		// replacing any widget already at that id, with its own id as parentId.
		Widget icon = new Widget();
		widgets[childId] = icon;
		icon.id = childId;
		icon.parentId = childId;
		icon.type = 5;
		icon.actionType = 1;
		icon.contentType = 0;
		icon.transparency = 0;
		icon.linkedId = 53;
		icon.selectable = false;
		icon.color = 0xFF981F;
		icon.shadowed = true;
		icon.text = options;
		icon.font = Widget.widgetFonts[1];
		icon.sprite = Widget.loadSpriteByName(1, path);
		icon.altSprite = Widget.loadSpriteByName(0, path);
		// Width comes from the off sprite and height from the on sprite; a null sprite would throw
		// here.
		icon.width = icon.sprite.width;
		icon.height = icon.altSprite.height;
		icon.tooltip = header;

		addChildAt(childId++, 15, 45, index++, mainWidget);

		addStyledText(childId, "Alchemical Hydra", fonts, 2, 0xFF981F, false, false, false, true);
		addChildAt(childId++, 226, 68, index++, mainWidget);

		addStyledText(childId, "Obtained: @gre@11/11", fonts, 0, 0xFF981F, false, false, false, true);
		addChildAt(childId++, 226, 91, index++, mainWidget);

		addStyledText(childId, "Alchemical Hydra kills: 168", fonts, 0, 0xFF981F, false, true, false, true);
		addChildAt(childId++, 488, 91, index++, mainWidget);

		// 58521 and 58522 form the close pair created at the end of initDuelInterface, both placed
		// at the same point.
		addChildAt(58521, 479, 20, index++, mainWidget);
		addChildAt(58522, 479, 20, index++, mainWidget);

		// Reward scroll
		addChildAt(24570, 226, 107, index++, mainWidget);

		// Monsters scroll
		addChildAt(24510, 17, 67, index++, mainWidget);

		// Claim reward panel
		addChildAt(19010, 218, 248, index++, mainWidget);

		// monsters
		childId = 24510;
		// createWidget(childId++) makes the list 24510, and its rows take ids 24511-24559.
		mainWidget = createWidget(childId++);
		mainWidget.width = 186;
		mainWidget.height = 246;
		mainWidget.scrollHeight = 82 * 25;

		int rowParity = 1;
		int posY = 0;
		index = 0;

		addChild(49, mainWidget);

		// 49 rows, 15 px apart, with ids 24511-24559. rowParity alternates starting from 1, so odd rows
		// get the BUTTON1 hover sprite and row 0 gets it as its pressed sprite.
		for (int row = 0; row < 49; row++) {

			addLeagueButton(childId, "Show drops", 0, 1, 2, 2, "Interfaces/collectionlog/BUTTON", false, "Alchemical Hydra",
					fonts[1], 0xEB981F, false, false, null);
			if (rowParity == 0 && row != 0) {
				widgets[childId].altSprite = loadSpriteByName(0, "Interfaces/collectionlog/BUTTON1");
			} else if (row == 0) {
				widgets[childId].pressSprite = loadSpriteByName(0, "Interfaces/collectionlog/BUTTON1");
			}

			addChildAt(childId++, 0, posY, index++, mainWidget);
			posY += 15;

			rowParity = rowParity == 0 ? 1 : 0;
		}

		// rewards
		childId = 24570;
		// The reward scroll 24570 holds one child, the item grid 24571 at (0, 3).
		mainWidget = createWidget(childId++);
		mainWidget.width = 252;
		mainWidget.height = 208;
		mainWidget.scrollHeight = 82 * 25;

		childId = 24571;
		Widget itemWidget = getWidget(childId++);

		// layoutWidget configures 24571 as the item grid. The loop below writes 15 entries, so its
		// itemIds and itemCounts need at least 15 slots.
		layoutWidget(itemWidget, 6, 10, 10, 4, false, null, null, null);

		index = 0;
		addChild(1, mainWidget);
		addChildAt(childId - 1, 0, 3, index++, mainWidget);

		// Fills the first 15 grid slots with item 20850, count 1, as sample content.
		for (int i = 0; i < 15; i++) {
			widgets[itemWidget.id].itemIds[i] = 20850;
			widgets[itemWidget.id].itemCounts[i] = 1;
		}

		// Claim reward panel
		childId = 19010;
		// Claim panel 19010 has four slots: slot panel 19011, item grid 19012, caption 19013 and
		// button 19014.
		mainWidget = createWidget(childId++);
		mainWidget.width = 452;
		mainWidget.height = 100;

		index = 0;
		addChild(4, mainWidget);
		addSlotPanel(19011, 250, 60, 5195579, 5853254, null);
		addChildAt(19011, 5, 3, index++, mainWidget);

		childId = 19012;
		itemWidget = getWidget(childId++);

		// The grid 19012 is filled below with seven sample entries, so its arrays need at least
		// seven slots.
		layoutWidget(itemWidget, 9, 1, 4, 4, false, null, null, null);

		addChildAt(childId - 1, 8, 20, index++, mainWidget);

		addStyledText(childId++, "The rewards for completing the collection log", fonts, 0, 0xFF981F, false, false, false, true);
		addChildAt(childId - 1, 12, 5, index++, mainWidget);

		addLeagueButton(childId++, "Claim reward", 4, 4, 3, 3, "Interfaces/leagues/SPRITE", false, "Claim reward", fonts[0],
				0xFF981F, true, false, null);
		addChildAt(childId - 1, 172, 43, index++, mainWidget);

		for (int i1 = 0; i1 < 7; i1++) {
			widgets[itemWidget.id].itemIds[i1] = 20850;
			widgets[itemWidget.id].itemCounts[i1] = 1;
		}

	}

	/**
	 * Builds four duel screens: the confirm panel 58091 with two 28-line scrolling lists, the
	 * stake panel 58291, the preset panel 58491, and the equipment layout 57823 that the other
	 * three place at different offsets. Each panel is laid out with a running childId and slot
	 * counter, whose final slot must fall within the count given to setChildCount.
	 */
	public static void initDuelInterface(BitmapFont[] fonts) {

		int childId = 58091;
		int index = 0;
		String[] text = { "Username", "Combat level: 126", "Attack: 99/99", "Defence: 1/1", "Strength: 99/99", "Hitpoints: 99/99",
				"Prayer: 99/99", "Ranged: 99/99", "Magic: 99/99" };

		// Confirm panel
		Widget mainWidget = getWidget(childId++);
		// 26 slots: image, equipment, nine stat lines, five text lines, two button/box pairs, two
		// labels, the list 58114, the close pair and the list 58144.
		mainWidget.setChildCount(26);
		mainWidget.layoutType = 2;

		addImage(childId++, 2, "Interfaces/Duel/IMAGE");
		addChildAt(childId - 1, 3, 12, index++, mainWidget);
		// The equipment layout 57823 sits at (-171, -8) here, shifting its fixed coordinates left
		// and up into this panel.
		addChildAt(57823, -171, -8, index++, mainWidget);

		int statY = 65;

		for (int i = 0; i < 9; i++) {
			addStyledText(childId++, text[i], fonts, 0, 0x8F8F8F, false, true, false, true);
			addChildAt(childId - 1, 440, statY, index++, mainWidget);
			statY += 10;
		}

		addTextLine(childId, "Some worn items will be\\ntaken off.", fonts, 0, 0x8F8F8F, false, true);
		addChildAt(childId++, 340, statY + 22, index++, mainWidget);

		// 58490 is a fixed id outside the running counter, so childId is unchanged by this step.
		addTextLine(58490, "Some worn items will be\\ntaken off." + childId, fonts, 0, 0x8F8F8F, false, true);
		addChildAt(58490, 340, statY + 60, index++, mainWidget);

		addTextLine(childId, "Waiting for other player..." + childId, fonts, 0, 0x8F8F8F, true, true);
		addChildAt(childId++, 260, 250, index++, mainWidget);

		// 58104 and 58105 are the two gp lines; the stake panel places them again at its fixed
		// slots 18 and 19.
		addTextLine(childId, "Approx 1 gp " + childId, fonts, 1, 0xDF851B, false, true);
		addChildAt(childId, 13, 157, index++, mainWidget);
		childId++;

		addTextLine(childId, "Approx 1 gp" + childId, fonts, 1, 0xDF851B, false, true);
		addChildAt(childId, 13, 287, index++, mainWidget);
		childId++;

		// accept
		addCheckButton(childId, "Interfaces/Duel/IMAGE", 22, 78, 27, "Accept", 0, childId + 1, 1);
		addChildAt(childId, 181, 276, index++, mainWidget);

		// Each check box sits on the same point as its button. The button links to childId + 1 and
		// the box to childId + 2, and childId then moves past three ids.
		addCheckBox(childId + 1, "Interfaces/Duel/IMAGE", 23, 78, 27, childId + 2);
		addChildAt(childId + 1, 181, 276, index++, mainWidget);
		childId += 3;

		// decline
		addCheckButton(childId, "Interfaces/Duel/IMAGE", 22, 78, 27, "Decline", 0, childId + 1, 1);
		addChildAt(childId, 257, 276, index++, mainWidget);

		addCheckBox(childId + 1, "Interfaces/Duel/IMAGE", 23, 78, 27, childId + 2);
		addChildAt(childId + 1, 257, 276, index++, mainWidget);
		childId += 3;

		// texts
		addTextLine(childId, "Accept", fonts, 1, 0xEE9021, false, true);
		addChildAt(childId++, 200, 281, index++, mainWidget);

		addTextLine(childId, "Decline", fonts, 1, 0xff0000, false, true);
		addChildAt(childId++, 275, 281, index++, mainWidget);

		// childId is 58114 here, so the first list is placed before it is built just below.
		addChildAt(childId++, 8, 64, index++, mainWidget);

		addChildAt(58521, 468, 22, index++, mainWidget);
		addChildAt(58522, 468, 22, index++, mainWidget);

		childId = 58114;
		Widget scroll = getWidget(childId++);
		scroll.setChildCount(28);
		scroll.height = 92;
		scroll.width = 152;
		scroll.scrollHeight = 285;

		childId = 58116;
		int rowY = 0;
		int slot = 0;

		for (int i1 = 0; i1 < 28; i1++) {
			addTextLine(childId, childId + " Accept", fonts, 0, 0xDF7E38, false, true);
			// Each line sits at x 9, y rowY, in child slot slot. Rows are therefore 10 px apart,
			// putting row 27 at y 270 inside a 285 px scroll.
			addChildAt(childId, 9, rowY, slot, scroll);
			slot++;
			rowY += 10;
			childId++;
		}

		// childId is 58144 after the loop, so the second list is also placed before it is built.
		addChildAt(childId++, 10, 195, index++, mainWidget);

		childId = 58144;
		scroll = getWidget(childId++);
		scroll.setChildCount(28);
		scroll.height = 92;
		scroll.width = 152;
		scroll.scrollHeight = 285;

		childId = 58146;
		rowY = 0;
		slot = 0;

		for (int i1 = 0; i1 < 28; i1++) {
			addTextLine(childId, childId + " Accept", fonts, 0, 0xDF7E38, false, true);
			addChildAt(childId, 9, rowY, slot, scroll);
			slot++;
			rowY += 10;
			childId++;
		}

		// Stake panel
		childId = 58291;
		// Stake panel 58291 has twenty slots. getWidget(childId++) leaves childId at 58292 for its
		// image.
		mainWidget = getWidget(childId++);
		mainWidget.layoutType = 2;
		mainWidget.setChildCount(20);

		index = 0;

		addImage(childId++, 1, "Interfaces/Duel/IMAGE");
		addChildAt(childId - 1, 3, 12, index++, mainWidget);

		addOptions(childId++, null, 8);
		addChildAt(childId - 1, 15, 68, index++, mainWidget);

		addChildAt(57823, -337, 35, index++, mainWidget);

		// 58294 is placed here and then fetched as a scroll holding one options widget, 58296, so
		// childId skips 58295. The second scroll repeats this with 58297 and 58299.
		addChildAt(childId++, 165, 68, index++, mainWidget);

		addChildAt(58521, 470, 22, index++, mainWidget);
		addChildAt(58522, 470, 22, index++, mainWidget);

		scroll = getWidget(childId - 1);
		scroll.setChildCount(1);
		scroll.height = 177;
		scroll.width = 152;
		scroll.scrollHeight = 280;

		childId++;
		addOptions(childId++, new String[] { "Withdraw-1", "Withdraw-5", "Withdraw-10", null, "Withdraw-X", "Withdraw-All",
				null }, 1);
		addChildAt(childId - 1, 15, 7, 0, scroll);

		addChildAt(childId++, 323, 68, index++, mainWidget);

		scroll = getWidget(childId - 1);
		scroll.setChildCount(1);
		scroll.height = 177;
		scroll.width = 152;
		scroll.scrollHeight = 280;

		childId++;
		addOptions(childId++, null, 1);
		addChildAt(childId - 1, 15, 7, 0, scroll);

		// Java evaluates arguments left to right, so childId++ passes 58300 as the id and the
		// later childId passes 58301, the box built next.
		addCheckButton(childId++, "Interfaces/Duel/IMAGE", 19, 80, 21, "Accept", -1, childId, 1);
		addChildAt(childId - 1, 411, 267, index++, mainWidget);

		addCheckBox(childId++, "Interfaces/Duel/IMAGE", 20, 80, 21, childId);
		addChildAt(childId - 1, 411, 267, index++, mainWidget);
		// Skips one id after each box, as the confirm panel's pairs do.
		childId++;

		addCheckButton(childId++, "Interfaces/Duel/IMAGE", 19, 80, 21, "Decline", -1, childId, 1);
		addChildAt(childId - 1, 411, 289, index++, mainWidget);

		addCheckBox(childId++, "Interfaces/Duel/IMAGE", 20, 80, 21, childId);
		addChildAt(childId - 1, 411, 289, index++, mainWidget);
		childId++;

		addTextLine(childId++, "Accept", fonts, 1, 0xEE9021, false, true);
		addChildAt(childId - 1, 431, 270, index++, mainWidget);

		addTextLine(childId++, "Decline", fonts, 1, 0xff0000, false, true);
		addChildAt(childId - 1, 431, 291, index++, mainWidget);

		addTextLine(childId++, "Cock's stake", fonts, 1, 0xEE9021, false, true);
		addChildAt(childId - 1, 341, 50, index++, mainWidget);

		// The confirm panel's two gp lines take fixed slots 18 and 19. The counted slots stop at
		// 17, and setChildCount(20) covers both.
		addChildAt(58104, 179, 247, 18, mainWidget);
		addChildAt(58105, 340, 247, 19, mainWidget);

		addTextLine(childId++, "Stake has changed - check\\nbefore accepting!", fonts, 1, 0xff0000, true, true);
		addChildAt(childId - 1, 315, 275, index++, mainWidget);

		addIconButton(childId++, 18, "Interfaces/Duel/IMAGE", "Display @lre@Equipment");
		addChildAt(childId - 1, 180, 270, index++, mainWidget);

		addSpriteButton(childId++, 58291, 24, 25, "Interfaces/Duel/IMAGE", 32, 36, "", 1, 0, 1425);
		addChildAt(childId - 1, 184, 272, index++, mainWidget);

		addTextLine(childId++, "Opponent's Inventories", fonts, 1, 0xEE9021, false, true);
		addChildAt(childId - 1, 14, 50, index++, mainWidget);

		// preset section
		int childSlot = 0;

		// top[i] and bottom[i] form eleven rows 20 px apart from y 54, at x 33 and 53, taking
		// slots 2-23.
		int[] top = { 6725, 6726, 6727, 7816, 6721, 6728, 6729, 6730, 6722, 6732, 670 };
		int[] bottom = { 6698, 6699, 6697, 7817, 6696, 6701, 6702, 6703, 6704, 6731, 669 };

		childId = 58491;
		mainWidget = getWidget(childId++);
		// 52 slots: image, equipment, 22 preset widgets, two button/box pairs, then 24 more for
		// the texts, buttons and close pair.
		mainWidget.setChildCount(52);

		addImage(childId++, 0, "Interfaces/Duel/IMAGE");
		addChildAt(childId - 1, 3, 12, childSlot++, mainWidget);

		addChildAt(57823, 0, 0, childSlot++, mainWidget);

		int posY = 54;

		for (int i = 0; i < 11; i++) {

			addChildAt(top[i], 33, posY, childSlot++, mainWidget);
			addChildAt(bottom[i], 53, posY, childSlot++, mainWidget);

			posY += 20;
		}

		addCheckButton(childId++, "Interfaces/Duel/IMAGE", 10, 72, 32, "Accept", -1, childId, 1);
		addChildAt(childId - 1, 181, 276, childSlot++, mainWidget);

		addCheckBox(childId++, "Interfaces/Duel/IMAGE", 11, 72, 32, childId);
		addChildAt(childId - 1, 181, 276, childSlot++, mainWidget);
		childId++;

		addCheckButton(childId++, "Interfaces/Duel/IMAGE", 10, 72, 32, "Decline", -1, childId, 1);
		addChildAt(childId - 1, 260, 277, childSlot++, mainWidget);

		addCheckBox(childId++, "Interfaces/Duel/IMAGE", 11, 72, 32, childId);
		addChildAt(childId - 1, 260, 277, childSlot++, mainWidget);
		childId++;

		addTextLine(childId++, "Accept", fonts, 1, 0xEE9021, false, true);
		// From here the slot counter is slot, which still holds 28 from the confirm panel's second
		// list loop. That equals childSlot at this point, so these slots run 28-51.
		addChildAt(childId - 1, 200, 283, slot++, mainWidget);

		addTextLine(childId++, "Decline", fonts, 1, 0xff0000, false, true);
		addChildAt(childId - 1, 276, 283, slot++, mainWidget);

		addTextLine(childId++, "58501", fonts, 1, 0xEE9021, true, true);
		addChildAt(childId - 1, 260, 59, slot++, mainWidget);

		addTextLine(childId++, "Combat level: 126", fonts, 1, 0xff0000, true, true);
		addChildAt(childId - 1, 260, 79, slot++, mainWidget);

		// Fourteen value lines in pairs 13 px apart: four columns at y 104 and 117, then three at
		// y 133 and 146.
		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 188, 104, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 188, 117, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 235, 104, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 235, 117, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 282, 104, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 282, 117, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 329, 104, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 329, 117, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 211, 133, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 211, 146, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 263, 133, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 263, 146, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 312, 133, slot++, mainWidget);

		addTextLine(childId++, "99", fonts, 0, 0xffff00, false, true);
		addChildAt(childId - 1, 312, 146, slot++, mainWidget);

		// buttons
		addIconButton(childId++, 14, "Interfaces/Duel/IMAGE", "Save as preset");
		addChildAt(childId - 1, 365, 258, slot++, mainWidget);

		addIconButton(childId++, 15, "Interfaces/Duel/IMAGE", "Load preset");
		addChildAt(childId - 1, 365, 275, slot++, mainWidget);

		addIconButton(childId++, 15, "Interfaces/Duel/IMAGE", "Load last duel");
		addChildAt(childId - 1, 365, 293, slot++, mainWidget);

		addTextLine(childId++, "58520", fonts, 0, 0xff0000, true, true);
		addChildAt(childId - 1, 255, 230, slot++, mainWidget);

		// close button
		addCheckButton(childId, "Interfaces/Equipment/SPRITE", 1, 16, 16, "Close", 250, childId + 1, 3);
		// Creates the close pair 58521 and 58522 that the collection log, confirm and stake panels
		// place by id.
		addChildAt(childId, 483, 22, slot++, mainWidget);

		addCheckBox(childId + 1, "Interfaces/Equipment/SPRITE", 3, 21, 21, childId + 2);
		addChildAt(childId + 1, 483, 22, slot, mainWidget);

		// Equipment
		mainWidget = getWidget(57823);
		// 23 slots. The three panels place 57823 at (-171, -8), (-337, 35) and (0, 0), so these
		// coordinates are relative to each placement.
		mainWidget.setChildCount(23);

		index = 0;

		addChildAt(13813, 410, 54, index++, mainWidget);
		addChildAt(13814, 369, 93, index++, mainWidget);
		addChildAt(13815, 410, 93, index++, mainWidget);
		addChildAt(13816, 451, 93, index++, mainWidget);
		addChildAt(13817, 355, 132, index++, mainWidget);
		addChildAt(13818, 410, 132, index++, mainWidget);
		addChildAt(13819, 466, 132, index++, mainWidget);
		addChildAt(13820, 410, 172, index++, mainWidget);
		addChildAt(13821, 466, 211, index++, mainWidget);
		addChildAt(13822, 410, 211, index++, mainWidget);
		addChildAt(13823, 355, 211, index++, mainWidget);
		addChildAt(13824, 357, 93, index++, mainWidget);
		// Each of 13825-13835 sits 15 px right of and 13 px above one of 13813-13823, e.g. 13813
		// at (410, 54) and 13825 at (425, 41).
		addChildAt(13825, 425, 41, index++, mainWidget);
		addChildAt(13826, 384, 80, index++, mainWidget);
		addChildAt(13827, 425, 80, index++, mainWidget);
		addChildAt(13828, 466, 80, index++, mainWidget);
		addChildAt(13829, 370, 119, index++, mainWidget);
		addChildAt(13830, 425, 119, index++, mainWidget);
		addChildAt(13831, 481, 119, index++, mainWidget);
		addChildAt(13832, 425, 159, index++, mainWidget);
		addChildAt(13833, 370, 198, index++, mainWidget);
		addChildAt(13834, 425, 198, index++, mainWidget);
		addChildAt(13835, 481, 198, index, mainWidget);
	}

}
