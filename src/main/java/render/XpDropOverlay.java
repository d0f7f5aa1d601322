package render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance is one floating drop. The static state holds the settings, the icons and the list
 * of drops still moving up the screen.
 */
public final class XpDropOverlay {

	// time the most recent drop was added
	private static long lastDropTime;

	// list of pending drops
	private static final List<XpDropOverlay> pendingDrops = new ArrayList<>();

	// skill labels by skill index
	static final String[] labels = new String[SkillData.currentLevels.length];

	// mapping of ids to setting options
	private static final Map<Integer, XpDropMode[]> dropsByType;

	static {
		// Each option enum is keyed by its first constant's code. All constants of an enum return
		// the same code, and that code is also the Widget id of its dropdown.
		Map<Integer, XpDropMode[]> map = new HashMap<>();
		XpDropMode[][] options = new XpDropMode[][]{
				XpDropPosition.values(),
				DropSize.values(),
				DropStyle.values(),
				XpDropDuration.values(),
				XpMode.values(),
				DropBar.values(),
				XpDropColor.values(),
				XpDropGroup.values(),
		};
		for (XpDropMode[] drops : options) {
			if (drops.length > 0) {
				XpDropMode drop = drops[0];
				map.put(drop.getWidgetId(), drops);
			}
		}

		// map constant skill labels
		labels[0] = XpMode.ATTACK.label;
		for (XpMode mode : XpMode.values()) {
			if (mode.skillIndex != 0) {
				labels[mode.skillIndex] = mode.label;
			}
		}

		dropsByType = Collections.unmodifiableMap(map);
	}

	// -- instance fields --

	// drop content
	private final List<DropEntry> drops = new ArrayList<>();

	// drop data
	private int amount;
	/**
	 * Kept as a double so fractional speeds accumulate; it is truncated to int only for drawing.
	 */
	private double yOffset;
	/**
	 * Set when addDrop merges a skill in; the entries are sorted lazily on the next render.
	 */
	private boolean needsSort = false;

	// drop state
	private boolean expired = false;

	// -- static settings fields --
	public static XpDropPosition position = XpDropPosition.RIGHT;
	static DropSize size = DropSize.MEDIUM;
	static DropStyle style = DropStyle.DEFAULT;
	static XpDropDuration duration = XpDropDuration.PERMANENT;
	static XpDropColor color = XpDropColor.WHITE;
	static XpDropGroup group = XpDropGroup.ON;
	static XpMode xpMode = XpMode.TOTAL_XP;
	static DropBar bar = DropBar.OFF;

	// -- static resource fields --

	// skill icons
	static Sprite[] icons = new Sprite[0];
	static Sprite[] skillIcons = new Sprite[0];
	static Sprite[] skillIndexIcons = new Sprite[0];
	// single media sprite
	static Sprite[] singleIcon = new Sprite[0];
	static final String[] labelsUnused = new String[0];

	// skill of the most recently created drop
	static int lastSkill = -1;

	private XpDropOverlay(int amount, double y) {
		this.amount = amount;
		this.yOffset = y;
	}

	/**
	 * For each of the 8 settings, the saved id is read. 0 means nothing is saved yet, so the
	 * legacy keys are consulted, and the result is written under the new key so the legacy read
	 * happens only once.
	 */
	public static void updateDrops() {
		XpDropMode[] options = getDropSettings();
		for (int i = 0; i < 8; i++) {
			XpDropMode dropType = options[i];

			// get current saved setting
			int option = Settings.INSTANCE.getInt(dropType.getSettingKey(), 0, false);

			// legacy reading
			boolean legacy = false;
			if (option == 0) {
				legacy = true;
				if (dropType instanceof DropSize) {
					option = Settings.INSTANCE.getBoolean(SettingKey.BOLDXP, false, true) ? DropSize.LARGEST.id : option;
				} else if (dropType instanceof XpDropPosition) {
					int legacyState = Settings.INSTANCE.getInt(SettingKey.DRAWXPPOSITION, -1, true);
					XpDropPosition[] legacyArray = XpDropPosition.values();
					// The legacy value is an ordinal, so stored 0 selects LEFT (id 1);
					// out-of-range values are ignored.
					option = legacyState < 0 || legacyState >= legacyArray.length ? option : legacyArray[legacyState].id;
				} else if (dropType instanceof XpDropGroup) {
					// Legacy true selects ON and false selects OFF.
					option = Settings.INSTANCE.getBoolean(SettingKey.DRAWXPGROUP, true, true) ? XpDropGroup.ON.id : XpDropGroup.OFF.id;
				} else if (dropType instanceof XpDropColor) {
					int legacyState = Settings.INSTANCE.getInt(SettingKey.DRAWXPCOLOR, -1, true);
					if (legacyState >= 0) {
						for (XpDropColor xpDropColor : XpDropColor.values()) {
							// Legacy value 9 selects LILAC (id 10). A value that matches no id
							// minus one leaves option at 0.
							if (xpDropColor.id - 1 == legacyState) {
								// +1 since actual index is off by one
								option = xpDropColor.id;
								break;
							}
						}
					}
				}
				// default to id of current setting
				option = option == 0 ? dropType.getId() : option;
			}

			// get options for current setting
			XpDropMode[] optionsForType = dropsByType.get(dropType.getWidgetId());
			// A saved id that matches no option applies nothing and saves nothing.
			if (optionsForType != null) {
				for (XpDropMode opt : optionsForType) {
					if (opt.getId() == option) {
						int code = opt.apply();

						// save option state for next load
						if (legacy) {
							// Only the legacy path writes here, so the next load finds a non-zero
							// value.
							Settings.INSTANCE.setInt(opt.getSettingKey(), code);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * option is an array position, not an id; positions out of range are ignored. What gets saved
	 * is the id returned by apply.
	 */
	public static void selectOption(DropDownMenu widget, int option) {
		// get options for current setting
		XpDropMode[] optionsForType = dropsByType.get(widget.id);
		if (optionsForType == null) {
			return;
		}

		// validate we have a legitimate setting
		if (option < 0 || option >= optionsForType.length) {
			return;
		}

		// apply setting
		int code = optionsForType[option].apply();

		// save to settings for next load
		Settings.INSTANCE.setInt(optionsForType[option].getSettingKey(), code);
	}

	/**
	 * True while the panel should stay visible: permanent duration, still within the duration
	 * since the last drop, or drops still pending. Callers hide the panel when this is false.
	 */
	private static boolean isPanelShown() {
		return duration.millis <= 0
				|| Client.currentTime - lastDropTime <= duration.millis
				|| !pendingDrops.isEmpty();
	}

	/**
	 * Panel height: 29 for drops only, 12 for the bar only, 38 for both, 0 when hidden.
	 */
	public static int getBarOffset() {
		// no options enabled
		if (!Settings.INSTANCE.getBoolean(SettingKey.DRAWXPDROPS, true, false)
				|| (xpMode == XpMode.OFF && (bar == DropBar.OFF || !bar.isEnabled()))) {
			return 0;
		}

		// all drops have expired
		if (!isPanelShown()) {
			return 0;
		}

		// Only going to show drops
		if (bar == DropBar.OFF || !bar.isEnabled()) {
			return 29;
		}

		// only showing xpbar
		if (xpMode == XpMode.OFF && bar != DropBar.OFF) {
			return bar.isEnabled() ? 12 : 0;
		}

		// both drops & xpbar shown
		return 38;
	}

	public static int getDropWidth() {
		// no options enabled
		if (!Settings.INSTANCE.getBoolean(SettingKey.DRAWXPDROPS, true, false)) {
			return 0;
		}

		// no options enabled
		if (xpMode == XpMode.OFF && bar == DropBar.OFF) {
			return 0;
		}

		// all drops have expired
		if (!isPanelShown()) {
			return 0;
		}

		// disable when drops are hidden
		if (xpMode == XpMode.OFF && bar != DropBar.OFF && !bar.isEnabled()) {
			return 0;
		}

		return size.width;
	}

	public static void render(ScreenMode mode, int mouseX, int mouseY, int screenRight, int screenLeft, int screenWidth, int tooltipIndex, int time, boolean hovered) {
		if (!Settings.INSTANCE.getBoolean(SettingKey.DRAWXPDROPS, true, false)) {
			return;
		}

		// calculate initial y offset
		final int yOffset = position == XpDropPosition.LEFT ? 23 : 5;
		// draw texts dynamically by left or right
		final int dropWidth = getDropWidth();
		int base = getBarOffset();

		final int left;
		final int xOffset;
		switch (XpDropOverlay.position) {
			case MIDDLE:
				xOffset = 0;
				left = screenRight / 2 - dropWidth / 2;
				break;
			case LEFT:
				xOffset = 0;
				left = 5;
				break;
			default:
				xOffset = 5;
				// Outside FIXED mode, the right position leaves 240 px free at the screen edge.
				left = screenRight - dropWidth - (mode == ScreenMode.FIXED ? 0 : 240);
				break;
		}

		if (!pendingDrops.isEmpty()) {
			try {
				// clip region of drops and render them
				if (base > 0) {
					// Drops are drawn only above the panel's bottom edge. Outside FIXED mode the
					// clip also stops 140 px short of the screen width.
					Canvas2.setClip(screenLeft, 0, mode == ScreenMode.FIXED ? screenRight : screenWidth - 140, yOffset + base);
				}

				// bind icons once
				final Sprite[] dropIcons = size.getIcons();

				// Moves and draws every drop in one pass. A drop is removed only once it is a full
				// spacing above the top edge.
				pendingDrops.removeIf((drop) -> {
					int x = left;

					// update y offset
					drop.expired = true;
					// Marking a drop expired on its first frame stops addDrop from merging into
					// it.
					drop.yOffset -= XpDropOverlay.style.speedMultiplier;

					int y = (int) drop.yOffset;
					if (y <= -size.spacing) {
						return true;
					}

					// don't render drops hidden behind xpbar
					if (y > base + 115) {
						return false;
					}

					final String str = Integer.toString(drop.amount);
					final BitmapFont font = size.getFont();

					if (drop.needsSort) {
						Collections.sort(drop.drops);
						drop.needsSort = false;
					}
					final List<DropEntry> entries = drop.drops;

					// align drops for middle and right positions
					if (XpDropOverlay.position != XpDropPosition.LEFT) {
						int textWidth = font.stringWidth(str);

						// need to know how much space to get icon width
						int iconWidth = 0;
						for (DropEntry entry : entries) {
							if (entry.index < dropIcons.length) {
								iconWidth += XpDropOverlay.size.spacing;
							}
						}
						iconWidth = iconWidth + 5;

						switch (XpDropOverlay.position) {
							case MIDDLE:
								x += (dropWidth / 2) - ((iconWidth / 2) + (textWidth / 2));
								break;
							default:
								// Right position: the text ends xOffset px inside the panel's
								// right edge.
								x += dropWidth - xOffset - iconWidth - textWidth;
								break;
						}
					}

					// draw icons
					for (DropEntry entry : entries) {
						if (entry.index < dropIcons.length) {
							dropIcons[entry.index].draw(x, y);
							x += XpDropOverlay.size.spacing;
						}
					}

					// draw drop string
					x += 5;
					font.drawTaggedText(false, false, true, x, XpDropOverlay.color.color, str, y + XpDropOverlay.size.textOffset);
					return false;
				});
			} finally {
				// resetClip runs in finally so an exception while drawing cannot leave the clip
				// set.
				if (base > 0) {
					Canvas2.resetClip();
				}
			}
		}

		// draw XP trackers
		if (base > 0) {
			if (hovered) {
				// In FIXED mode the mouse is shifted 4 px up and left before the hit tests.
				int offset = mode == ScreenMode.FIXED ? 4 : 0;
				mouseX -= offset;
				mouseY -= offset;
			}

			// draw background
			Canvas2.drawRectOutline(left - xOffset, dropWidth, base, 3682339, yOffset);
			Canvas2.drawRectOutline(left + 1 - xOffset, dropWidth - 2, base - 2, 5919301, yOffset + 1);
			// draw translucent fill
			Canvas2.fillRectAlpha(left + 2 - xOffset, yOffset + 2, base - 4, dropWidth - 4, 4668467, 130);

			// draw layout based on skill's XP bar
			int barTop;
			// With mode OFF the bar sits at the top of the panel (3). Otherwise it sits below the
			// mode row (29), and the mode row is drawn only at 29.
			if (xpMode == XpMode.OFF && bar.isEnabled()) {
				barTop = 3;
			} else {
				barTop = 29;
			}

			if (bar != DropBar.OFF && bar.isEnabled()) {
				// draw line separating bar and xp mode selector
				Canvas2.drawRectOutline(left + 2 - xOffset, dropWidth - 4, 1, 5919301, yOffset + barTop - 2);

				// draw bar empty space
				Canvas2.drawRectOutline(left + 2 - xOffset, dropWidth - 4, 8, 0, yOffset + barTop - 1);

				// draw bar remaining
				final double fraction = bar.getFraction();

				// calculate 3px padding each side of bar
				final int w = ((dropWidth - 6));
				// dropWidth 126 gives w 120; a fraction of 0.25 fills 30 px.
				final int xpWidth = (int) (fraction * w);
				final int shift = 150;

				// determine gradient color to highlight value
				final int r, g, b;
				// Red fades through yellow to green as the fraction grows: 0.25 gives r 150, g 75,
				// and 0.75 gives r 75, g 150. Values outside 0..1 clamp to the ends.
				if (fraction <= 0) {
					r = shift;
					g = 0;
				} else if (fraction >= 1) {
					r = 0;
					g = shift;
				} else if (fraction < 0.5) {
					r = shift;
					g = (int) (((shift * 2) * fraction));
				} else {
					r = (int) (((shift * 2) * (1 - fraction)));
					g = shift;
				}
				b = 0;

				// draw filled part of bar
				Canvas2.fillRect(6, yOffset + barTop, left + 3 - xOffset, ((Math.min(r, shift)) << 16) | ((Math.min(g, shift)) << 8) | b, xpWidth);

				// draw empty region
				Canvas2.fillRect(6, yOffset + barTop, left + 3 - xOffset + xpWidth, 0, w - xpWidth);

				// only trigger tooltip inside bar region
				if (hovered) {
					if (isInside(mouseX, mouseY, left + 3 - xOffset, yOffset + barTop, w, 6)) {
						if (Tooltip.shouldShow(tooltipIndex, time)) {
							// still inside bounds, render tooltip
							DropBar.drawBarTooltip(bar, left + 3 - xOffset, yOffset + barTop);
						}
					}
				}
			}

			// draw XP mode icon and label
			if (barTop >= 29) {
				// Every mode icon except TOTAL_XP is drawn 1 px higher.
				xpMode.getIcon().draw(left + 3 - xOffset, yOffset + 3 - (xpMode != XpMode.TOTAL_XP ? 1 : 0));

				final String label = StringUtil.normalize(xpMode.getXpText());
				final int width = size.getFont().taggedStringWidth(label);
				size.getFont().drawTaggedText(false, false, false, left + dropWidth - (5 + xOffset) - width, 0xFFFFFF, label, yOffset + DropSize.counterBaseline());

				// only trigger tooltip inside mode region
				if (hovered) {
					// With barTop 29 the hover area is 25 px tall.
					int h = barTop - 4;
					if (isInside(mouseX, mouseY, left + 2 - xOffset, yOffset + 2, dropWidth - 4, h)) {
						if (Tooltip.shouldShow(tooltipIndex, time)) {
							// still inside bounds, render tooltip
							XpMode.drawCounterTooltip(XpDropOverlay.xpMode, left + 2 - xOffset, yOffset + 2);
						}
					}
				}
			}
		}
	}

	/**
	 * Both edges are inclusive, so the hit area is w+1 by h+1 pixels.
	 */
	private static boolean isInside(int mx, int my, int x, int y, int w, int h) {
		return
				x <= mx && mx <= x + w &&
						y <= my && my <= y + h;
	}

	/**
	 * Refreshes the dropdown texts, then drops all pending drops and resets lastSkill. The colour
	 * tag uses the decimal int, e.g. 16777215 for WHITE.
	 */
	public static void clearDrops() {
		// refresh dropdown texts
		XpDropMode[] options = getDropSettings();
		for (int i = 0; i < 8; i++) {
			XpDropMode dropType = options[i];
			Widget parent = Widget.widgets[dropType.getWidgetId()];
			if (parent instanceof DropDownMenu) {
				if (dropType instanceof XpDropColor) {
					DropDownMenu drops = (DropDownMenu) parent;
					XpDropColor col = (XpDropColor) dropType;
					drops.text = "<col=" + col.color + ">" + dropType.toString();
				} else {
					((DropDownMenu) parent).text = dropType.toString();
				}
			}
		}

		// clear existing xp drops
		pendingDrops.clear();

		// reset xp tracker
		lastSkill = -1;
	}

	/**
	 * Always 8 entries; updateDrops and clearDrops both loop exactly 8 times over this array.
	 */
	private static XpDropMode[] getDropSettings() {
		return new XpDropMode[]{
				XpDropOverlay.duration,
				XpDropOverlay.group,
				XpDropOverlay.position,
				XpDropOverlay.size,
				XpDropOverlay.style,
				XpDropOverlay.color,
				XpDropOverlay.bar,
				XpDropOverlay.xpMode,
		};
	}

	/**
	 * Builds 24 icons: 18 from "staticons", then 6 from "staticons2", through the index table.
	 * Slots 1, 2, 15 and 18–22 are then replaced by loaded sprites. mediaSprites needs at least 2
	 * entries.
	 */
	public static Sprite[] loadIcons(Archive sprites, Sprite[] mediaSprites) {

		final Sprite[] staticIcons = new Sprite[6 * 4];
		// sprite indices for both icon archives
		int s = 0;
		int[] indices = new int[]{
				0, 2, 1,
				6, 3, 4, 5,
				15, 17, 11,
				14, 16, 10,
				13, 12, 8,
				7, 9,
				1, 2, 0,
				3, 4, 5
		};
		// icons from the first archive
		for (int i = 0; i <= 17; i++) {
			staticIcons[s++] = new Sprite(sprites, "staticons", indices[i]);
		}
		// icons from the second archive
		for (int i = 0; i < 6; i++) {
			staticIcons[s++] = new Sprite(sprites, "staticons2", indices[18 + i]);
		}

		// replace selected icons with interface sprites
		int[] icons = new int[8];
		int replaceIndex = 0;
		icons[replaceIndex++] = 1;
		icons[replaceIndex++] = 2;
		icons[replaceIndex++] = 15;
		icons[replaceIndex++] = 18;
		icons[replaceIndex++] = 19;
		icons[replaceIndex++] = 20;
		icons[replaceIndex++] = 21;
		icons[replaceIndex++] = 22;

		for (int i = 0; i < icons.length; i++) {
			replaceIndex = icons[i];
			Sprite sprite = staticIcons[replaceIndex];
			// The path uses the slot number, not the archive index.
			staticIcons[replaceIndex] = SpriteLoader.load("Interfaces/Skill/SKILL " + replaceIndex);

			// keep the original offsets, except for icon 21
			if (replaceIndex != 21) {
				// The replaced sprite's offsets are kept for every slot except 21.
				staticIcons[replaceIndex].offsetX = sprite.offsetX;
				staticIcons[replaceIndex].offsetY = sprite.offsetY;
			}
		}

		skillIcons = new Sprite[24];
		skillIndexIcons = new Sprite[24];

		for (int i = 0; i < 24; i++) {
			skillIcons[i] = SpriteLoader.load("Interfaces/Skill/idx/SKILL2 " + i);
			skillIndexIcons[i] = SpriteLoader.load("Interfaces/Skill/idx2/SKILL2 " + i);
		}

		singleIcon = new Sprite[1];
		singleIcon[0] = mediaSprites[1];

		XpDropOverlay.icons = staticIcons;
		return staticIcons;
	}

	/**
	 * Merges into the first unexpired drop: a skill already present only adds to its amount, and a
	 * new skill joins when grouping is ON. Otherwise a new drop starts one spacing below the
	 * lowest drop or panel bottom. With base 38 and spacing 16 it starts at 153.
	 */
	public static void addDrop(int skill, int amount) {
		lastDropTime = Client.currentTime;

		// find least offset y value to combine drops even as they move upwards
		double leastOffset = 115 + getBarOffset() - size.spacing;

		// check if any active drops of the same type exist to join with
		final boolean combine = group == XpDropGroup.ON;
		for (final XpDropOverlay pending : pendingDrops) {
			// find least offset y value
			leastOffset = Math.max(pending.yOffset, leastOffset);

			if (!pending.expired) {
				DropEntry existing = null;
				for (DropEntry drop : pending.drops) {
					if (drop.index == skill) {
						existing = drop;
						break;
					}
				}

				// found a matching entry
				if (existing != null) {
					pending.amount += amount;
					return;
				}

				// combine if user wants to
				if (combine) {
					pending.amount += amount;
					pending.drops.add(new DropEntry(skill));
					pending.needsSort = true;
					return;
				}
			}
		}

		// no other drop existed, create a new one
		lastSkill = skill;
		XpDropOverlay drop = new XpDropOverlay(amount, leastOffset + XpDropOverlay.size.spacing);
		drop.drops.add(new DropEntry(skill));
		pendingDrops.add(drop);
	}
}
