package render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An interface component: a container, item grid, rectangle, text or sprite, held by id in
 * {@link #widgets}. Interfaces come from the cache's interface archive ({@link #load}) and from the
 * builders in code (InterfaceLoader, BossKillLog, LeagueInterfaces, ...), which use the static
 * forms below. Subclasses either hold such builders, draw themselves ({@link #draw}) or work on
 * the tree every frame ({@link #update}).
 *
 * <p>Codes. Widget type: 0 container, 2 item grid, 3 rectangle, 4 text, 5 sprite, 7 dropdown (in
 * the interface archive).
 * Action type ({@link #actionType}): 0 none, 1 button, 2 spell cast on a target, 3 close, 4 toggle,
 * 5 teleport spell, or select when the widget has a varp requirement, 6 side tab button (opens
 * the tab its content code {@link #contentType} names). Requirement comparison: 1 equal, 3 greater
 * than. Requirement script entries: {1, skill, 0} the skill's level, {3, skill, 0} its XP,
 * {4, interface, item, 0} the count of the item in that interface, {5, varp, 0} the varp's value,
 * {6, skill, 0} the XP of the skill's next level, {7, skill, 0} the XP that remains to it.
 */
public class Widget {

    /** Every widget by id, sized for the unsigned short ids. Null until {@link #load} runs. */
    public static Widget[] widgets;
    /** The fonts handed to {@link #load}. */
    public static BitmapFont[] widgetFonts;
    /**
     * The media archive with the spell sprites ("normalon", "magicon", "runes", ...). The client
     * sets it before the spell slot builders run, since they take no archive.
     */
    public static Archive spriteArchive;

    public int id;
    /** Id of the interface this widget belongs to. */
    public int parentId;
    public int type;
    /** 2 on some frames and scroll lists; carried for the drawing code. */
    public int layoutType;
    /** Bank tab look: 5 while the tab shows a sprite rather than its first item. */
    public int widgetType;
    /** Action type, see the class comment. */
    public int actionType;
    /** Content code carried by the builders and the cache. */
    public int contentType;

    /** Offset added to the position the parent gives this widget; the layout hooks move it. */
    public int x;
    public int y;
    /** Width; for an item grid the number of columns. */
    public int width;
    /** Height; for an item grid the number of rows. */
    public int height;
    /** Height of the content of a scrolling container; it scrolls when this exceeds height. */
    public int scrollHeight;
    public int scrollY;

    public int[] childIds = new int[0];
    public int[] childX = new int[0];
    public int[] childY = new int[0];

    public boolean hidden;
    /** A popup drawn only while the widget whose linkedId names it is hovered. */
    public boolean hoverPopup;
    public boolean locked;

    public Sprite sprite;
    /** The second image: shown while hovered, or while the requirements are met if there are any. */
    public Sprite altSprite;
    /** The images of a pressed (selected) group button, normal and hovered. */
    public Sprite pressSprite;
    public Sprite pressHoverSprite;
    /** 0 is opaque, 255 and above invisible. */
    public int transparency;
    public int color;
    /** Colour while hovered, or while the requirements are met if there are any. */
    public int hoverColor;
    /** Whether a rectangle is filled rather than outlined. */
    public boolean filled;

    public BitmapFont font;
    public String text;
    public String secondaryText;
    /** Text is centred on, or right-aligned to, its position instead of starting there. */
    public boolean centerText;
    public boolean rightAligned;
    public boolean shadowed;
    /** Horizontal shift of the text. */
    public int offsetX;
    public int align;
    public int rowCount;

    public String tooltip;
    /** Right-click options; null entries are skipped. */
    public String[] actions;
    /** The popup shown while this widget is hovered, or -1. */
    public int linkedId = -1;
    public boolean clickable;
    public boolean selectable;
    /** Spell action, e.g. "Cast on", the spell's name, and the mask of targets it can be cast on. */
    public String actionName;
    public String spellName;
    public int requiredLevel;
    /** Whether a group button is the selected one of its group. */
    public boolean pressed;
    /** The other buttons of a group button's group; may be null. */
    public int[] partnerIds;

    public int[] requirementTypes;
    public int[] requirementValues;
    public int[][] requirementSets;

    /** Item ids plus one (0 is an empty slot) and their stack sizes. */
    public int[] itemIds;
    public int[] itemCounts;
    public boolean[] slotFlags;
    public int paddingX;
    public int paddingY;
    public int[] spritesX;
    public int[] spritesY;
    public boolean itemsSwappable;
    public boolean itemsUsable;
    public boolean inventoryInterface;
    public boolean replaceItems;
    /** The item whose picture this widget shows, or -1, and the picture's size. */
    public int itemId = -1;
    public int spriteSize = 32;

    public Widget() {
    }

    /** Registers the new widget at id; DropDownMenu is made this way. */
    public Widget(int id, int width) {
        this.id = id;
        this.parentId = id;
        this.width = width;
        widgets[id] = this;
    }

    /**
     * Called every frame while the widget is part of a drawn tree, hidden or not. Returns whether
     * the interface needs drawing again.
     */
    public boolean update(Client client, int x, int y) {
        return false;
    }

    /** Draws the widget itself at (x, y); false leaves the drawing to the type's default. */
    public boolean draw(Client client, int x, int y) {
        return false;
    }

    /*
     * Interface archive, entry "data". Big-endian; a string is ISO-8859-1 ending with byte 10, and
     * an empty string stands for null.
     *
     *   u16 count, then count records of:
     *     u16 id, u16 parentId, u8 type, u8 action type, u16 content code,
     *     u16 width, u16 height, u8 transparency, u16 linkedId (65535 = none),
     *     u8 bits: 1 hidden, 2 popup shown on hover, 4 centred text, 8 right-aligned text,
     *              16 shadowed text, 32 filled rectangle, 64 swappable items, 128 usable items,
     *     string tooltip, string text, u8 font index, int colour, int hover colour,
     *     string sprite, string hover sprite (names as SpriteLoader.load takes them),
     *     u16 scroll height, u16 child count, then per child u16 id, s16 x, s16 y,
     *     u8 padding x, u8 padding y (item grids: width columns by height rows),
     *     u8 action count, then the action strings,
     *     u8 requirement count, then per requirement u8 comparison, int value,
     *        u8 script length, then the script as u16 values.
     */
    public static void load(Archive archive, BitmapFont[] fonts) {
        Buffer buffer = new Buffer(archive.readFile("data"));
        widgets = new Widget[65536];
        widgetFonts = fonts;
        int count = buffer.readUnsignedShort();
        for (int n = 0; n < count; n++) {
            Widget widget = new Widget();
            widget.id = buffer.readUnsignedShort();
            widgets[widget.id] = widget;
            widget.parentId = buffer.readUnsignedShort();
            widget.type = buffer.readUnsignedByte();
            widget.actionType = buffer.readUnsignedByte();
            widget.contentType = buffer.readUnsignedShort();
            widget.width = buffer.readUnsignedShort();
            widget.height = buffer.readUnsignedShort();
            widget.transparency = buffer.readUnsignedByte();
            widget.linkedId = buffer.readUnsignedShort();
            if (widget.linkedId == 65535) {
                widget.linkedId = -1;
            }
            int bits = buffer.readUnsignedByte();
            widget.hidden = (bits & 1) != 0;
            widget.hoverPopup = (bits & 2) != 0;
            widget.centerText = (bits & 4) != 0;
            widget.rightAligned = (bits & 8) != 0;
            widget.shadowed = (bits & 16) != 0;
            widget.filled = (bits & 32) != 0;
            widget.itemsSwappable = (bits & 64) != 0;
            widget.itemsUsable = (bits & 128) != 0;
            widget.tooltip = readText(buffer);
            widget.text = readText(buffer);
            int fontIndex = buffer.readUnsignedByte();
            widget.font = fonts != null && fontIndex < fonts.length ? fonts[fontIndex] : null;
            widget.color = buffer.readInt();
            widget.hoverColor = buffer.readInt();
            String sprite = readText(buffer);
            widget.sprite = sprite == null ? null : SpriteLoader.load(sprite);
            sprite = readText(buffer);
            widget.altSprite = sprite == null ? null : SpriteLoader.load(sprite);
            widget.scrollHeight = buffer.readUnsignedShort();
            widget.setChildCount(buffer.readUnsignedShort());
            for (int child = 0; child < widget.childIds.length; child++) {
                widget.setChild(child, buffer.readUnsignedShort(), buffer.readShort(), buffer.readShort());
            }
            widget.paddingX = buffer.readUnsignedByte();
            widget.paddingY = buffer.readUnsignedByte();
            if (widget.type == 2) {
                allocateSlots(widget, widget.width * widget.height);
            }
            int actions = buffer.readUnsignedByte();
            if (actions > 0) {
                widget.actions = new String[actions];
                for (int action = 0; action < actions; action++) {
                    widget.actions[action] = readText(buffer);
                }
            }
            int requirements = buffer.readUnsignedByte();
            if (requirements > 0) {
                widget.requirementTypes = new int[requirements];
                widget.requirementValues = new int[requirements];
                widget.requirementSets = new int[requirements][];
                for (int requirement = 0; requirement < requirements; requirement++) {
                    widget.requirementTypes[requirement] = buffer.readUnsignedByte();
                    widget.requirementValues[requirement] = buffer.readInt();
                    int[] script = widget.requirementSets[requirement] = new int[buffer.readUnsignedByte()];
                    for (int i = 0; i < script.length; i++) {
                        script[i] = buffer.readUnsignedShort();
                    }
                }
            }
            if (widget.type == 7) {
                // A dropdown: its text lists the options, comma-separated, and padding x is its
                // column count. The menu registers itself at the widget's id.
                String[] labels = widget.text.split(",");
                DropDownOption[] options = new DropDownOption[labels.length];
                for (int i = 0; i < labels.length; i++) {
                    options[i] = new DropDownOption(i, labels[i].trim());
                }
                int columns = Math.max(1, widget.paddingX);
                DropDownMenu menu = new DropDownMenu(widget.id, widget.width, columns, widget.width / columns, options);
                menu.parentId = widget.parentId;
                menu.hidden = widget.hidden;
            }
        }
    }

    private static String readText(Buffer buffer) {
        String text = buffer.readString();
        return text.isEmpty() ? null : text;
    }

    private static void allocateSlots(Widget widget, int slots) {
        widget.itemIds = new int[slots];
        widget.itemCounts = new int[slots];
        widget.slotFlags = new boolean[slots];
        widget.spritesX = new int[20];
        widget.spritesY = new int[20];
    }

    /** A fresh container registered at id, sized to the game view. */
    public static Widget createWidget(int id) {
        Widget widget = create(id, 0);
        widget.width = 512;
        widget.height = 334;
        return widget;
    }

    public static Widget addInterface(int id) {
        return createWidget(id);
    }

    public static Widget addTabInterface(int id) {
        return createWidget(id);
    }

    /** The widget at id, made by createWidget if there is none. */
    public static Widget getWidget(int id) {
        Widget widget = widgets[id];
        return widget != null ? widget : createWidget(id);
    }

    private static Widget create(int id, int type) {
        Widget widget = new Widget();
        widget.id = id;
        widget.parentId = id;
        widget.type = type;
        widgets[id] = widget;
        return widget;
    }

    /** Makes room for count children; slots not placed afterwards hold id 0 at (0, 0). */
    public void setChildCount(int count) {
        childIds = new int[count];
        childX = new int[count];
        childY = new int[count];
    }

    public void setSlotCount(int n) {
        setChildCount(n);
    }

    public void setSpacing(int n) {
        setChildCount(n);
    }

    public void initChildren(int n) {
        setChildCount(n);
    }

    public static void add(int n, Widget parent) {
        parent.setChildCount(n);
    }

    public static void addChild(int n, Widget parent) {
        parent.setChildCount(n);
    }

    public static void attachWidget(int n, Widget parent) {
        parent.setChildCount(n);
    }

    public static void setChildren(int n, Widget parent) {
        parent.setChildCount(n);
    }

    /** Places childId in slot index at (x, y) of this widget. */
    public void setChild(int index, int childId, int x, int y) {
        childIds[index] = childId;
        childX[index] = x;
        childY[index] = y;
    }

    public void placeChild(int index, int childId, int x, int y) {
        setChild(index, childId, x, y);
    }

    public void setSlot(int index, int childId, int x, int y) {
        setChild(index, childId, x, y);
    }

    public static void addChild(int childId, int x, int y, int index, Widget parent) {
        parent.setChild(index, childId, x, y);
    }

    public static void addChildAt(int childId, int x, int y, int index, Widget parent) {
        parent.setChild(index, childId, x, y);
    }

    public static void place(int childId, int x, int y, int index, Widget parent) {
        parent.setChild(index, childId, x, y);
    }

    public static void setBounds(int childId, int x, int y, int index, Widget parent) {
        parent.setChild(index, childId, x, y);
    }

    public static int[] toIntArray(List<Integer> values) {
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }

    /** Sets the text of widget id; ids not loaded (or nothing loaded yet) are skipped. */
    public static void setText(int id, String text) {
        Widget widget = widgets == null ? null : widgets[id];
        if (widget != null) {
            widget.text = text;
        }
    }

    public static void setWidgetText(int id, String text) {
        setText(id, text);
    }

    public static void updateText(int id, String text) {
        setText(id, text);
    }

    public static void setVisible(int id, boolean visible) {
        Widget widget = widgets == null ? null : widgets[id];
        if (widget != null) {
            widget.hidden = !visible;
        }
    }

    public static void setFlag(int id, boolean on) {
        setVisible(id, on);
    }

    /** Makes widget the selected button of its group and unselects the others. */
    public static void showChild(Widget widget) {
        widget.pressed = true;
        if (widget.partnerIds != null) {
            for (int partner : widget.partnerIds) {
                if (widgets[partner] != null) {
                    widgets[partner].pressed = false;
                }
            }
        }
    }

    public static void selectButton(Widget widget) {
        showChild(widget);
    }

    /** Frame index of the sprite group name in archive. */
    public static Sprite loadSprite(int index, Archive archive, String name) {
        return new Sprite(archive, name, index);
    }

    /** Picture index of the sprite sheet path in the sprite store. */
    public static Sprite loadSprite(int index, String path) {
        return SpriteLoader.load(path + " " + index);
    }

    public static Sprite loadSpriteByName(int index, String path) {
        return loadSprite(index, path);
    }

    private static final int FADE_TICKS = 25;

    /**
     * Fades panel in (showing) or out over FADE_TICKS client ticks from startTick. Returns true
     * while the fade is still running.
     */
    public static boolean animate(Widget panel, int startTick, boolean showing) {
        int elapsed = Client.cycle - startTick;
        int faded = elapsed >= FADE_TICKS ? 255 : 255 * elapsed / FADE_TICKS;
        panel.transparency = showing ? 255 - faded : faded;
        return elapsed < FADE_TICKS;
    }

    // Sprites

    private static Widget addSpriteWidget(int id, Sprite sprite) {
        Widget widget = create(id, 5);
        widget.sprite = sprite;
        if (sprite != null) {
            widget.width = sprite.fullWidth;
            widget.height = sprite.fullHeight;
        }
        return widget;
    }

    public static void addSprite(int id, int spriteIndex, String path) {
        addSpriteWidget(id, loadSprite(spriteIndex, path));
    }

    public static void add(int id, int spriteIndex, String path) {
        addSprite(id, spriteIndex, path);
    }

    public static void addImage(int id, int spriteIndex, String path) {
        addSprite(id, spriteIndex, path);
    }

    /** A sprite stored under path alone, without a picture index. */
    public static void addSprite(int id, String path) {
        addSpriteWidget(id, SpriteLoader.load(path));
    }

    public static void add(int id, String path) {
        addSprite(id, path);
    }

    public static void add(int id, Sprite sprite) {
        addSpriteWidget(id, sprite);
    }

    /** Shows the picture of item itemId; the drawing code makes it from the item's model. */
    public static void setIconId(int id, int itemId) {
        Widget widget = create(id, 5);
        widget.itemId = itemId;
        widget.width = widget.spriteSize;
        widget.height = widget.spriteSize;
    }

    // Buttons

    /** Tooltip and action type of a plain button: no tooltip means nothing to click. */
    private static void setButtonAction(Widget widget, String tooltip) {
        widget.tooltip = tooltip;
        widget.actionType = tooltip == null || tooltip.isEmpty() ? 0 : 1;
    }

    /**
     * The close button of a frame: pictures 1 and 2 of the sheet, normal and hovered, in one
     * widget.
     */
    public static void addCloseButton(int id, String path) {
        Widget button = addSpriteWidget(id, loadSprite(1, path));
        button.altSprite = loadSprite(2, path);
        button.tooltip = "Close";
        button.actionType = 3;
    }

    public static void addImage(int id, String path) {
        addCloseButton(id, path);
    }

    public static void addBannerImage(int id, String path) {
        addCloseButton(id, path);
    }

    public static void setSprite(int id, String path) {
        addCloseButton(id, path);
    }

    /**
     * A sprite button whose hover popup is hoverId (made by the six-argument form that follows
     * it).
     */
    public static void addCheckButton(int id, String path, int spriteIndex, int width, int height, String tooltip,
            int contentType, int hoverId, int actionType) {
        Widget button = create(id, 5);
        button.sprite = loadSprite(spriteIndex, path);
        button.width = width;
        button.height = height;
        button.tooltip = tooltip;
        button.contentType = contentType;
        button.linkedId = hoverId;
        button.actionType = actionType;
    }

    public static void addHoverButton(int id, String path, int spriteIndex, int width, int height, String tooltip,
            int contentType, int hoverId, int actionType) {
        addCheckButton(id, path, spriteIndex, width, height, tooltip, contentType, hoverId, actionType);
    }

    public static void addCloseButton(int id, String path, int spriteIndex, int width, int height, String tooltip,
            int contentType, int hoverId, int actionType) {
        addCheckButton(id, path, spriteIndex, width, height, tooltip, contentType, hoverId, actionType);
    }

    public static void add(int id, String path, int spriteIndex, int width, int height, String tooltip,
            int contentType, int hoverId, int actionType) {
        addCheckButton(id, path, spriteIndex, width, height, tooltip, contentType, hoverId, actionType);
    }

    /** The hover popup of a button: a container shown on hover, holding the sprite imageId. */
    public static void addCheckBox(int id, String path, int spriteIndex, int width, int height, int imageId) {
        Widget popup = create(id, 0);
        popup.width = width;
        popup.height = height;
        popup.hoverPopup = true;
        popup.setChildCount(1);
        popup.setChild(0, imageId, 0, 0);
        addSprite(imageId, spriteIndex, path);
    }

    public static void addHoveredButton(int id, String path, int spriteIndex, int width, int height, int imageId) {
        addCheckBox(id, path, spriteIndex, width, height, imageId);
    }

    public static void addButtonImage(int id, String path, int spriteIndex, int width, int height, int imageId) {
        addCheckBox(id, path, spriteIndex, width, height, imageId);
    }

    public static void add(int id, String path, int spriteIndex, int width, int height, int imageId) {
        addCheckBox(id, path, spriteIndex, width, height, imageId);
    }

    public static void addSpriteLink(int id, int spriteIndex, String path, int width, int height, int imageId) {
        addCheckBox(id, path, spriteIndex, width, height, imageId);
    }

    /** A sprite button with hover popup hoverId and the given action type. */
    public static void addSpriteButton(int id, int spriteIndex, int hoverId, int actionType, String path, int width,
            int height, String tooltip) {
        Widget button = create(id, 5);
        button.sprite = loadSprite(spriteIndex, path);
        button.width = width;
        button.height = height;
        button.tooltip = tooltip;
        button.linkedId = hoverId;
        button.actionType = actionType;
    }

    /** An invisible button: a hot-spot with a tooltip. */
    public static void addLabelButton(int id, int width, int height, String tooltip) {
        Widget button = create(id, 0);
        button.width = width;
        button.height = height;
        setButtonAction(button, tooltip);
    }

    public static void add(int id, int width, int height, String tooltip) {
        addLabelButton(id, width, height, tooltip);
    }

    public static void addIconButton(int id, int spriteIndex, String path, String tooltip) {
        setButtonAction(addSpriteWidget(id, loadSprite(spriteIndex, path)), tooltip);
    }

    public static void addTabButton(int id, String path, String tooltip) {
        setButtonAction(addSpriteWidget(id, SpriteLoader.load(path)), tooltip);
    }

    public static void setSpriteWithText(int id, String tooltip, String path) {
        addTabButton(id, path, tooltip);
    }

    /** A sprite button with a label drawn over it, centred. */
    public static void addLabeledButton(int id, String tooltip, int spriteIndex, int hoverSpriteIndex, String text,
            BitmapFont font, int color, int hoverColor, String path) {
        Widget button = addSpriteWidget(id, loadSprite(spriteIndex, path));
        button.altSprite = loadSprite(hoverSpriteIndex, path);
        setButtonAction(button, tooltip);
        button.text = text;
        button.font = font;
        button.color = color;
        button.hoverColor = hoverColor;
        button.centerText = true;
        button.shadowed = true;
    }

    /**
     * Shows picture onIndex instead of offIndex while varp equals value; the info icons of the
     * game modes and the duel equipment toggle.
     */
    public static void addSpriteButton(int id, int parentId, int offIndex, int onIndex, String path, int width,
            int height, String tooltip, int value, int actionType, int varp) {
        Widget button = create(id, 5);
        button.parentId = parentId;
        button.sprite = loadSprite(offIndex, path);
        button.altSprite = loadSprite(onIndex, path);
        button.width = width;
        button.height = height;
        button.tooltip = tooltip;
        button.actionType = actionType;
        button.requirementTypes = new int[] {1};
        button.requirementValues = new int[] {value};
        button.requirementSets = new int[][] {{5, varp, 0}};
    }

    public static void add(int id, int parentId, int offIndex, int onIndex, String path, int width, int height,
            String tooltip, int value, int actionType, int varp) {
        addSpriteButton(id, parentId, offIndex, onIndex, path, width, height, tooltip, value, actionType, varp);
    }

    /**
     * A click area whose hover popup hoverId holds an outline (filled when filled is set) of the
     * same size in colour, made as outlineId. The last argument is the click area's content code.
     */
    public static void add(int id, int hoverId, int width, int height, String tooltip, int outlineId, int color,
            boolean filled, int contentType) {
        addLabelButton(id, width, height, tooltip);
        widgets[id].linkedId = hoverId;
        widgets[id].contentType = contentType;
        Widget popup = create(hoverId, 0);
        popup.width = width;
        popup.height = height;
        popup.hoverPopup = true;
        popup.setChildCount(1);
        popup.setChild(0, outlineId, 0, 0);
        add(outlineId, width, height, color, filled);
    }

    /**
     * An autocast slot: pictures spriteIndex of offName and onName in spriteArchive, the second
     * shown once the player has the magic level and the runes. Rune rows are {item id, count, -}
     * with the count one below what is needed, as in InterfaceLoader's spells, and the level is
     * the one below the needed one.
     */
    public static void addMagicButton(int id, int spriteIndex, String onName, String offName, String tooltip,
            int level, int[][] runes) {
        Widget button = addSpriteWidget(id, loadSprite(spriteIndex, spriteArchive, offName));
        button.altSprite = loadSprite(spriteIndex, spriteArchive, onName);
        setButtonAction(button, tooltip);
        button.requirementTypes = new int[runes.length + 1];
        button.requirementValues = new int[runes.length + 1];
        button.requirementSets = new int[runes.length + 1][];
        for (int i = 0; i < runes.length; i++) {
            button.requirementTypes[i] = 3;
            button.requirementValues[i] = runes[i][1];
            button.requirementSets[i] = new int[] {4, 3214, runes[i][0], 0};
        }
        button.requirementTypes[runes.length] = 3;
        button.requirementValues[runes.length] = level;
        button.requirementSets[runes.length] = new int[] {1, 6, 0};
    }

    /**
     * A button of a group (tabs): two looks of normal and hovered pictures, the look it has now and
     * the other, and a label. Selecting it unselects its partners.
     */
    public static void addLeagueButton(int id, String tooltip, int nowIndex, int nowHoverIndex, int otherIndex, int otherHoverIndex, String path,
            boolean selected, String label, BitmapFont font, int color, boolean centered, boolean shadowed,
            int... partners) {
        Sprite now = loadSprite(nowIndex, path);
        Sprite nowHovered = loadSprite(nowHoverIndex, path);
        Sprite other = loadSprite(otherIndex, path);
        Sprite otherHovered = loadSprite(otherHoverIndex, path);
        // Sized by the picture it shows first.
        Widget button = addSpriteWidget(id, now);
        button.sprite = selected ? other : now;
        button.altSprite = selected ? otherHovered : nowHovered;
        button.pressSprite = selected ? now : other;
        button.pressHoverSprite = selected ? nowHovered : otherHovered;
        button.pressed = selected;
        button.partnerIds = partners;
        setButtonAction(button, tooltip);
        button.text = label;
        button.font = font;
        button.color = color;
        button.centerText = centered;
        button.shadowed = shadowed;
    }

    public static void add(int id, String tooltip, int nowIndex, int nowHoverIndex, int otherIndex, int otherHoverIndex, String path, boolean selected,
            String label, BitmapFont font, int color, boolean centered, boolean shadowed, int... partners) {
        addLeagueButton(id, tooltip, nowIndex, nowHoverIndex, otherIndex, otherHoverIndex, path, selected, label, font, color, centered, shadowed, partners);
    }

    public static void addConfigButton(int id, String tooltip, int nowIndex, int nowHoverIndex, int otherIndex, int otherHoverIndex, String path,
            boolean selected, String label, BitmapFont font, int color, boolean centered, boolean shadowed,
            int... partners) {
        addLeagueButton(id, tooltip, nowIndex, nowHoverIndex, otherIndex, otherHoverIndex, path, selected, label, font, color, centered, shadowed, partners);
    }

    /** The same with the orange, centred, unshadowed label of the other tab rows. */
    public static void addButton(int id, String tooltip, int nowIndex, int nowHoverIndex, int otherIndex, int otherHoverIndex, String path,
            boolean selected, String label, BitmapFont font, int... partners) {
        addLeagueButton(id, tooltip, nowIndex, nowHoverIndex, otherIndex, otherHoverIndex, path, selected, label, font, 0xFF981F, true, false, partners);
    }

    // Rectangles

    public static void add(int id, int width, int height, int color, boolean filled) {
        Widget box = create(id, 3);
        box.width = width;
        box.height = height;
        box.color = color;
        box.filled = filled;
    }

    /** A filled rectangle that takes hoverColor while hovered. */
    public static void addHoverBox(int id, int width, int height, int color, int hoverColor, String tooltip) {
        add(id, width, height, color, true);
        widgets[id].hoverColor = hoverColor;
        setButtonAction(widgets[id], tooltip);
    }

    public static void addLabel(int id, int width, int height, int color, int hoverColor, String tooltip) {
        addHoverBox(id, width, height, color, hoverColor, tooltip);
    }

    public static void addSlotPanel(int id, int width, int height, int color, int hoverColor, String tooltip) {
        addHoverBox(id, width, height, color, hoverColor, tooltip);
    }

    // Text. A literal backslash-n in the text breaks the line.

    private static Widget addTextWidget(int id, String text, BitmapFont font, int color, boolean centered,
            boolean rightAligned, boolean shadowed) {
        Widget widget = create(id, 4);
        widget.text = text;
        widget.font = font;
        widget.color = color;
        widget.centerText = centered;
        widget.rightAligned = rightAligned;
        widget.shadowed = shadowed;
        return widget;
    }

    /** Small orange shadowed text. */
    public static void addText(int id, String text, BitmapFont[] fonts) {
        addTextWidget(id, text, fonts[0], 0xFF981F, false, false, true);
    }

    public static void addText(int id, String text, BitmapFont[] fonts, int fontIndex, int color) {
        addTextWidget(id, text, fonts[fontIndex], color, false, false, true);
    }

    public static void addText(int id, String text, BitmapFont[] fonts, int fontIndex, int color, boolean centered) {
        addTextWidget(id, text, fonts[fontIndex], color, centered, false, true);
    }

    public static void add(int id, String text, BitmapFont[] fonts, int fontIndex, int color, boolean centered) {
        addText(id, text, fonts, fontIndex, color, centered);
    }

    public static void addText(int id, String text, BitmapFont[] fonts, int fontIndex, int color, boolean centered,
            boolean shadowed) {
        addTextWidget(id, text, fonts[fontIndex], color, centered, false, shadowed);
    }

    public static void addTextLine(int id, String text, BitmapFont[] fonts, int fontIndex, int color,
            boolean centered, boolean shadowed) {
        addText(id, text, fonts, fontIndex, color, centered, shadowed);
    }

    public static void add(int id, String text, BitmapFont[] fonts, int fontIndex, int color, boolean centered,
            boolean shadowed) {
        addText(id, text, fonts, fontIndex, color, centered, shadowed);
    }

    /** contentType is carried as the content code (52 in the spell popups, -1 elsewhere). */
    public static void addText(int id, String text, int color, boolean centered, boolean shadowed, int contentType,
            BitmapFont[] fonts, int fontIndex) {
        addTextWidget(id, text, fonts[fontIndex], color, centered, false, shadowed).contentType = contentType;
    }

    public static void addTitle(int id, String text, int color, boolean centered, boolean shadowed, int contentType,
            BitmapFont[] fonts, int fontIndex) {
        addText(id, text, color, centered, shadowed, contentType, fonts, fontIndex);
    }

    /** The third flag is false at every call and has no known meaning, so it is not kept. */
    public static void addStyledText(int id, String text, BitmapFont[] fonts, int fontIndex, int color,
            boolean centered, boolean rightAligned, boolean unused, boolean shadowed) {
        addTextWidget(id, text, fonts[fontIndex], color, centered, rightAligned, shadowed);
    }

    public static void addAlignedText(int id, String text, BitmapFont[] fonts, int fontIndex, int color,
            boolean centered, boolean rightAligned, boolean unused, boolean shadowed) {
        addStyledText(id, text, fonts, fontIndex, color, centered, rightAligned, unused, shadowed);
    }

    public static void add(int id, String text, BitmapFont[] fonts, int fontIndex, int color, boolean centered,
            boolean rightAligned, boolean unused, boolean shadowed) {
        addStyledText(id, text, fonts, fontIndex, color, centered, rightAligned, unused, shadowed);
    }

    /** Text that is a button: width by height, taking hoverColor while hovered. */
    public static void addLinkText(int id, String text, String tooltip, int color, int hoverColor, BitmapFont[] fonts,
            int fontIndex, int height, int width) {
        addHoverText(id, text, tooltip, color, hoverColor, false, true, fonts, fontIndex, height, width, false);
    }

    public static void add(int id, String text, String tooltip, int color, int hoverColor, BitmapFont[] fonts,
            int fontIndex, int height, int width) {
        addLinkText(id, text, tooltip, color, hoverColor, fonts, fontIndex, height, width);
    }

    /** The last flag is false at its only call and has no known meaning, so it is not kept. */
    public static void addHoverText(int id, String text, String tooltip, int color, int hoverColor, boolean centered,
            boolean shadowed, BitmapFont[] fonts, int fontIndex, int height, int width, boolean unused) {
        Widget widget = addTextWidget(id, text, fonts[fontIndex], color, centered, false, shadowed);
        widget.hoverColor = hoverColor;
        widget.width = width;
        widget.height = height;
        setButtonAction(widget, tooltip);
    }

    /**
     * A text button one line of the font high. The flag is false at its only call and has no
     * known meaning, so it is not kept.
     */
    public static void addDropButton(int id, String text, String tooltip, BitmapFont[] fonts, int fontIndex,
            int color, boolean unused, int width) {
        Widget widget = addTextWidget(id, text, fonts[fontIndex], color, false, false, true);
        widget.width = width;
        widget.height = fonts[fontIndex].maxHeight;
        setButtonAction(widget, tooltip);
    }

    // Item grids

    /**
     * Makes widget an item grid of columns by rows slots, paddingX and paddingY apart, with the
     * right-click options actions. The flag and the last two arrays are the same (true or false,
     * null, null) wherever the meaning could show, so they are not kept.
     */
    public static void add(Widget widget, int columns, int rows, int paddingX, int paddingY, boolean unused,
            String[] actions, String[] unused2, String[] unused3) {
        widget.type = 2;
        widget.width = columns;
        widget.height = rows;
        widget.paddingX = paddingX;
        widget.paddingY = paddingY;
        widget.actions = actions;
        allocateSlots(widget, columns * rows);
    }

    public static void layoutWidget(Widget widget, int columns, int rows, int paddingX, int paddingY, boolean unused,
            String[] actions, String[] unused2, String[] unused3) {
        add(widget, columns, rows, paddingX, paddingY, unused, actions, unused2, unused3);
    }

    public static void addItemContainer(Widget widget, int columns, int rows, int paddingX, int paddingY,
            boolean unused, String[] actions, String[] unused2, String[] unused3) {
        add(widget, columns, rows, paddingX, paddingY, unused, actions, unused2, unused3);
    }

    public static void addSlot(Widget widget, int columns, int rows, int paddingX, int paddingY, boolean unused,
            String[] actions, String[] unused2, String[] unused3) {
        add(widget, columns, rows, paddingX, paddingY, unused, actions, unused2, unused3);
    }

    public static void setupContainer(Widget widget, int columns, int rows, int paddingX, int paddingY,
            boolean unused, String[] actions, String[] unused2, String[] unused3) {
        add(widget, columns, rows, paddingX, paddingY, unused, actions, unused2, unused3);
    }

    /** An item grid of the 28 inventory slots in the given number of columns, with options. */
    public static void addOptions(int id, String[] actions, int columns) {
        add(create(id, 2), columns, (28 + columns - 1) / columns, 10, 4, false, actions, null, null);
    }

    // Drawing, hover and clicks. Places are in the pixels of the current Canvas2 target, and the
    // mouse is given in the same space (-1, -1 while it is elsewhere).

    /** Menu action of a button: menuParam2 is the widget, menuParam the root of its tree. */
    public static final int MENU_BUTTON = 1100;
    /**
     * Menu actions MENU_OPTION + n (n below 10): option n of the actions of widget menuParam2, on
     * slot menuParam of an item grid (0 for other widgets).
     */
    public static final int MENU_OPTION = 1110;

    private static final int SCROLLBAR_WIDTH = 16;
    /** How far an arrow of a scroll bar or a wheel step moves the content. */
    private static final int SCROLL_STEP = 16;

    /**
     * Draws the tree of widget id with its top-left at (x, y) into the current Canvas2 target,
     * within its clip, and runs the update hook of every widget in the tree. Call it every frame
     * the tree shows. Returns whether a hook asked for the tree to be drawn again.
     */
    public static boolean drawInterface(Client client, int id, int x, int y, int mouseX, int mouseY) {
        Widget root = widgets == null ? null : widgets[id];
        if (root == null) {
            return false;
        }
        // What is hovered decides the popups and looks, so it is found before anything is drawn.
        Walk hover = Walk.over(client, root, x, y, mouseX, mouseY, true);
        Walk walk = new Walk(client, mouseX, mouseY, hover, true);
        walk.visit(root, x + root.x, y + root.y, 0, true);
        walk.setClip(hover.clipLeft, hover.clipTop, hover.clipRight, hover.clipBottom);
        for (int[] place : walk.menus) {
            DropDownMenu menu = (DropDownMenu) widgets[place[0]];
            if (menu.selected) {
                int option = optionAt(menu, place[1], place[2], mouseX, mouseY);
                if (option >= 0) {
                    menu.options[option].selected = true;
                }
                menu.draw(client, place[1], place[2]);
            }
        }
        return walk.redraw;
    }

    /**
     * Adds the menu entries of what is under the mouse in the tree of id to the client's menu,
     * the topmost widget's last: its options (MENU_OPTION + n, the first option last) and its
     * button (MENU_BUTTON, with its tooltip).
     */
    public static void addMenuEntries(Client client, int id, int x, int y, int mouseX, int mouseY) {
        Walk walk = Walk.over(client, widgets[id], x, y, mouseX, mouseY, false);
        for (int i = 0; i < walk.under.size(); i++) {
            Widget widget = walk.under.get(i);
            int item = walk.itemAt(i);
            if (widget.actions != null && (widget.type != 2 || item >= 0)) {
                String name = widget.type == 2 ? " @lre@" + itemName(item) : "";
                for (int n = Math.min(widget.actions.length, 10) - 1; n >= 0; n--) {
                    if (widget.actions[n] != null) {
                        addMenuEntry(client, widget.actions[n] + name, MENU_OPTION + n, Math.max(walk.slotAt(i), 0), widget.id);
                    }
                }
            }
            if (isButton(widget)) {
                addMenuEntry(client, widget.tooltip, MENU_BUTTON, id, widget.id);
            }
        }
    }

    private static String itemName(int item) {
        ItemDefinition definition = ItemDefinition.getItem(item);
        return definition == null ? "" : definition.name;
    }

    private static void addMenuEntry(Client client, String text, int action, int param, int param2) {
        if (client.menuCount < client.menuText.length) {
            client.menuText[client.menuCount] = text;
            client.menuAction[client.menuCount] = action;
            client.menuParam[client.menuCount] = param;
            client.menuParam2[client.menuCount] = param2;
            client.menuCount++;
        }
    }

    /**
     * Does menu entry action with its two params, as addMenuEntries made it. Returns false for
     * the entries it leaves to others: other codes, and the options, which the interface that
     * owns the widget (bank, store, make menu, clan chat) routes.
     */
    public static boolean menuAction(Client client, int action, int param, int param2) {
        return action == MENU_BUTTON && widgets[param2] != null && activate(client, param, widgets[param2]);
    }

    /**
     * A left click at the mouse on the tree of id drawn at (x, y): an open dropdown's list
     * chooses, a scroll bar scrolls, a dropdown's header opens or closes it, and otherwise the
     * topmost button under the mouse acts (see activate). Any click closes the open dropdowns it
     * does not choose in. Returns whether the click was used.
     */
    public static boolean click(Client client, int id, int x, int y, int mouseX, int mouseY) {
        Walk walk = Walk.over(client, widgets[id], x, y, mouseX, mouseY, false);
        boolean closed = false;
        for (int[] place : walk.menus) {
            DropDownMenu menu = (DropDownMenu) widgets[place[0]];
            if (menu.selected) {
                int option = optionAt(menu, place[1], place[2], mouseX, mouseY);
                if (option >= 0) {
                    choose(client, menu, option);
                    return true;
                }
                // A click on its header closes it too: wasOpen below keeps it shut.
                menu.selected = false;
                closed = true;
            }
        }
        if (walk.bar != null) {
            scrollBarClick(walk.bar, walk.barY, mouseY);
            return true;
        }
        for (int i = walk.under.size() - 1; i >= 0; i--) {
            Widget widget = walk.under.get(i);
            if (widget instanceof DropDownMenu menu) {
                // Reopened only when this click did not just close it.
                if (!walk.wasOpen(menu)) {
                    menu.selected = true;
                }
                return true;
            }
            if (activate(client, id, widget)) {
                return true;
            }
        }
        return closed;
    }

    private static final int[] BANK_BUTTONS = {597, 604, 611, 612, 613, 18973, 18974, 18975, 18979};

    /**
     * The buttons whose features act on the client or write their own message in place of 103:
     * the bank's view and settings buttons (release writes 30), a gear preset's row (31), and the
     * trade post's search results, history rows (171), own offers and their actions (172),
     * sponsored slots (173) and player search, the credits store, the guide's topics and the drop
     * tables guide's searches (185, 170). Returns false for the others.
     */
    private static boolean ownClick(Client client, int root, int id) {
        for (TradeTab tab : TradeTab.values()) {
            if (root == tab.interfaceId) {
                TradePostOffers.handleSearchInput(client, client.out, id, tab);
                return true;
            }
        }
        if (Arrays.binarySearch(BANK_BUTTONS, id) >= 0) {
            BankTabs.handleButton(id, client.out, true);
        } else if (id >= 26100 && id < 26400) {
            return !GearPresets.handleGearClick(client.out, client.shiftDown, id);
        } else if (id >= 21354 && id < 21354 + 9 * 50 && (id - 21354) % 9 == 0) {
            TradePostOffers.selectHistoryOffer(client.out, id);
        } else if (id >= 44010 && id < 44010 + 8 * 50 && (id - 44010) % 8 == 0 || id == 42322 || id == 42325 || id == 42328) {
            TradePostOffers.onOfferClick(client.out, id);
        } else if (id >= 24583 && id < 24583 + 11 * 5 && (id - 24583) % 11 == 0) {
            TradePostOffers.selectBrowseListing(client, client.out, id);
        } else if (id >= 23424 && id <= 23427 || id == 20109) {
            // The credits store: its tabs, packages, cart rows, pay buttons and rank benefits.
            CreditsStore.selectTab(id == 20109 ? 4 : id - 23424);
        } else if (id >= 23434 && id < 23434 + 4 * 6 && (id - 23434) % 4 == 0) {
            CreditsStore.addToCart((id - 23434) / 4);
        } else if (id >= 25151 && id < 25151 + 3 * 6 && (id - 25151) % 3 == 0) {
            CreditsStore.removeCartItem((id - 25151) / 3);
        } else if (id == 25171 || id == 25172) {
            CreditsStore.checkout(id);
        } else if (id >= 22699 && id <= 22739 && (id - 22699) % 5 == 0) {
            CreditsStore.showBenefits(id);
        } else if (id >= 19041 && id <= 19045 && (id - 19041) % 2 == 0) {
            // The events side tab: its rows, its page tabs, the events list's prefs and their rows.
            EventTabs.selectRow((id - 19041) / 2);
        } else if (id >= 25236 && id < 25236 + 4 * 4 && (id - 25236) % 4 == 0) {
            EventTabs.switchTab(client, MenuTab.fromVarpValue((id - 25236) / 4));
        } else if (id == 19496) {
            EventTabs.onTabSelected(MenuTab.EVENTS);
        } else if (id > 26401 && id <= 26401 + 12) {
            int[] rows = widgets[26400].childIds;
            for (int row = 1; row < rows.length; row++) {
                if (rows[row] == id) {
                    EventTabs.onEntryClicked(row - 1);
                }
            }
        } else if (id == 23175 || id == 625 || id == 295 || id == 577 || id == 18961) {
            // The toggles page's menus (190), each under its own dialog id, 1 to 5, which the
            // server's answer names.
            switch (id) {
                case 23175 -> TimerOverlay.openGroupMenu(client.out, 1);
                case 625 -> TimerOverlay.openStyleMenu(client, client.out, 2);
                case 295 -> PlayerIndicators.openMenu(client.out, 3);
                case 577 -> SpecialAttack.openToggleMenu(client.out, 4);
                default -> HotkeyManager.sendKeyRemappingSettings(client.out, 5);
            }
        } else if (id == 5066 || id == 5067 || id == 5716 || id == 5717) {
            // The friends and ignore tabs' buttons ask for the name.
            int which = (id > 5700 ? 2 : 0) + (id & 1);
            client.openInputDialog(2, ADD_FRIEND_ACTION + which);
            client.inputPrompt = new String[] {"Enter name of friend to add to list", "Enter name of friend to delete from list",
                "Enter name of player to add to list", "Enter name of player to delete from list"}[which];
        } else if (id == 26008) {
            // The gear presets' options menu, as dialog 6.
            GearPresets.registerOptions(client.out, 6);
        } else if (id == 28696) {
            // The hotkeys' reset button restores the default bindings.
            HotkeyManager.reloadHotkeys();
        } else if (id == 309) {
            // "Click here to continue" goes to the server once, and then says to wait.
            boolean waiting = !OptionDialog.isNotWaitingFor(309);
            OptionDialog.showWaitMessage(309, 309);
            return waiting;
        } else if (id == 23281) {
            // The player guide: the server opens it.
            GuideManager.writeOpenGuide(client.out);
        } else if (id >= 23290 && id < 23290 + GuideManager.topics.length) {
            GuideManager.showTopic(id - 23290);
        } else if (id == 59814) {
            // The drop tables guide: every monster, or those the typed name matches.
            SlayerInterfaceBuilder.writeSearchResults(client.out, null);
        } else if (id == 59815) {
            client.openInputDialog(2, MONSTER_SEARCH_ACTION);
            client.inputPrompt = "Enter the name of the monster:";
        } else if (id == PLAYER_SEARCH) {
            client.openInputDialog(2, PLAYER_SEARCH_ACTION);
            client.inputPrompt = "Enter the name of the player whose offers to show:";
        } else {
            return false;
        }
        return true;
    }

    /** The trade post's player search button, and the action of its name dialog. */
    static final int PLAYER_SEARCH = 42042;
    static final int PLAYER_SEARCH_ACTION = 12;
    static final int MONSTER_SEARCH_ACTION = 14;
    static final int ADD_FRIEND_ACTION = 15;

    /**
     * The widgets under the mouse in the tree of id drawn at (x, y), the topmost first, each as
     * {widget id, item slot under the mouse or -1}.
     */
    public static List<int[]> under(Client client, int id, int x, int y, int mouseX, int mouseY) {
        Walk walk = Walk.over(client, widgets[id], x, y, mouseX, mouseY, false);
        List<int[]> under = new ArrayList<>();
        for (int i = walk.under.size() - 1; i >= 0; i--) {
            under.add(new int[] {walk.under.get(i).id, walk.itemAt(i) >= 0 ? walk.slotAt(i) : -1});
        }
        return under;
    }

    /** A wheel turn of rotation steps over the tree scrolls the innermost scrolling container. */
    public static boolean scroll(Client client, int id, int x, int y, int mouseX, int mouseY, int rotation) {
        Walk walk = Walk.over(client, widgets[id], x, y, mouseX, mouseY, false);
        if (walk.scroller == null) {
            return false;
        }
        scrollTo(walk.scroller, walk.scroller.scrollY + rotation * SCROLL_STEP);
        return true;
    }

    /**
     * What a click on widget, in the tree of root, does by its action type: close shuts the
     * interface in the game view (or the overlay when root is the overlay), toggle and select set
     * their varp, a side tab button opens its tab, and a group button becomes its group's
     * selected one, and a render option's button flips its option. Every other button then goes to
     * the server as message 103 with the widget's id. Returns false for widgets that do nothing.
     */
    private static boolean activate(Client client, int root, Widget widget) {
        if (!isButton(widget)) {
            return false;
        }
        if (widget.actionType == 3) {
            if (root == client.overlayId) {
                client.overlayId = -1;
            } else {
                client.openInterfaceId = -1;
            }
            client.needsRedraw = true;
            return true;
        }
        if (widget.actionType == 6) {
            Client.openTab(widget.contentType);
            return true;
        }
        // The render options' buttons carry their option's config id and apply on the client.
        if (RenderOption.setOption(widget.id, -1)) {
            return true;
        }
        int requirement = varpRequirement(widget);
        if (requirement >= 0 && (widget.actionType == 4 || widget.actionType == 5)) {
            // The lowest value that meets the requirement: its own when equal, one above when
            // greater than.
            int value = widget.requirementValues[requirement] + (widget.requirementTypes[requirement] == 3 ? 1 : 0);
            int varp = widget.requirementSets[requirement][1];
            // A toggle flips between that value and off; a select sets it.
            if (widget.actionType == 4 && client.varps[varp] == value) {
                client.varps[varp] = value == 0 ? 1 : 0;
            } else {
                client.varps[varp] = value;
            }
            client.updateVarp(varp);
        }
        if (widget.partnerIds != null) {
            selectButton(widget);
        }
        // Buttons that also act here, while the server hears of the click: the teleport menu's
        // categories and detail toggle, the slayer rewards' and the leagues' tabs (and the leagues
        // side tab's lists), the game mode rows and the spawnable items toggle.
        if (root == 31690) {
            TeleportMenu.handleButton(widget.id);
        } else if (widget.id >= 47004 && widget.id <= 47006) {
            SlayerInterfaceBuilder.selectTaskTab(widget.id);
        } else if (widget.id >= 23666 && widget.id <= 23668) {
            LeagueInterfaces.selectTab(widget.id == 23668 ? 3 : widget.id - 23666);
        } else if (widget.id >= 19765 && widget.id < 19765 + 50 && (widget.id - 19765) % 10 == 0) {
            GameModeSelector.selectModeFromWidget(widget.id - 19761);
        } else if (widget.id == 31258 || widget.id == 31259) {
            InterfaceLoader.updateLeagueTab(widget.id - 31258);
        } else if (widget.id == 20072) {
            GameModeSelector.setSpawnMode(client, !GameModeSelector.enabled);
        }
        synchronized (client.out) {
            if (!ownClick(client, root, widget.id)) {
                client.out.writeOpcode(103);
                client.out.writeInt(widget.id);
            }
        }
        Client.sidebarRedraw = true;
        client.needsRedraw = true;
        return true;
    }

    /**
     * A widget acts only with an action type and a tooltip to show for it, as setButtonAction
     * makes them (CreditsStore's frame has an action type and no tooltip).
     */
    private static boolean isButton(Widget widget) {
        return widget.actionType != 0 && widget.tooltip != null && !widget.tooltip.isEmpty();
    }

    /** Index of the widget's first requirement that reads a varp, or -1. */
    private static int varpRequirement(Widget widget) {
        if (widget.requirementSets != null) {
            for (int i = 0; i < widget.requirementSets.length; i++) {
                int[] script = widget.requirementSets[i];
                if (script != null && script.length > 1 && script[0] == 5) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The chosen option becomes the header, and goes to the handler of the dropdown's id: the xp
     * drop settings, the render options and the hotkeys each ignore ids that are not theirs.
     */
    private static void choose(Client client, DropDownMenu menu, int option) {
        menu.selected = false;
        String header = menu.text;
        menu.text = null;
        // A render option writes the header of a choice it takes, and one it refuses keeps the old.
        if (!RenderOption.setOption(menu.id, option)) {
            menu.text = menu.options[option].text;
        } else if (menu.text == null) {
            menu.text = header;
        }
        XpDropOverlay.selectOption(menu, option);
        // The leagues' dropdowns tell the server the choice (105: the dropdown, the option).
        if (menu.id == 23665 || menu.id == 23861 || menu.id == 22546) {
            synchronized (client.out) {
                client.out.writeOpcode(105);
                client.out.writeInt(menu.id);
                client.out.writeByte(option);
            }
        }
        if (HotkeyManager.isHotkeyMenu(menu.id)) {
            HotkeyManager.bindHotkey(menu.id, option, false);
        }
    }

    /**
     * Array index of the option of the open menu drawn at (x, y) under the mouse, or -1. The
     * places follow DropDownMenu.draw: 16 px rows below the header, filling a column before the
     * next, with null options taking no row.
     */
    static int optionAt(DropDownMenu menu, int x, int y, int mouseX, int mouseY) {
        int inset = menu.highlight > 0 ? 2 : 0;
        int rows = (menu.options.length + menu.columns - 1) / menu.columns;
        int top = y + (inset << 1) + 16;
        int row = 0;
        for (int index = 0; index < menu.options.length; index++) {
            if (menu.options[index] != null) {
                int optionY = top + (row << 4);
                if (mouseX >= x && mouseX < x + menu.columnWidth && mouseY >= optionY && mouseY < optionY + 16) {
                    return index;
                }
                if (++row == rows) {
                    x += menu.columnWidth;
                    row = 0;
                }
            }
        }
        return -1;
    }

    /** Arrows step the content, and the track puts the thumb's middle at the mouse. */
    private static void scrollBarClick(Widget container, int y, int mouseY) {
        if (mouseY < y + SCROLLBAR_WIDTH) {
            scrollTo(container, container.scrollY - SCROLL_STEP);
        } else if (mouseY >= y + container.height - SCROLLBAR_WIDTH) {
            scrollTo(container, container.scrollY + SCROLL_STEP);
        } else {
            int track = container.height - 2 * SCROLLBAR_WIDTH;
            int thumb = thumbLength(track, container.height, container.scrollHeight);
            int offset = mouseY - y - SCROLLBAR_WIDTH - thumb / 2;
            scrollTo(container, track == thumb ? 0 : offset * (container.scrollHeight - container.height) / (track - thumb));
        }
    }

    private static void scrollTo(Widget container, int scrollY) {
        container.scrollY = Math.max(0, Math.min(scrollY, container.scrollHeight - container.height));
        Client.sidebarRedraw = true;
    }

    private static int thumbLength(int track, int height, int scrollHeight) {
        return Math.max(8, track * height / scrollHeight);
    }

    private static void drawScrollbar(int x, int y, int height, int scrollY, int scrollHeight) {
        int track = height - 2 * SCROLLBAR_WIDTH;
        Canvas2.fillRect(height, y, x, 0x23201b, SCROLLBAR_WIDTH);
        Canvas2.fillRect(SCROLLBAR_WIDTH, y, x, 0x4d4233, SCROLLBAR_WIDTH);
        Canvas2.fillRect(SCROLLBAR_WIDTH, y + height - SCROLLBAR_WIDTH, x, 0x4d4233, SCROLLBAR_WIDTH);
        for (int row = 0; row < 4; row++) {
            // Arrow heads, 1 px wide at the tip and 7 at the base.
            Canvas2.drawHorizontalLine(y + 6 + row, 0xc8b48c, 2 * row + 1, x + 7 - row);
            Canvas2.drawHorizontalLine(y + height - 7 - row, 0xc8b48c, 2 * row + 1, x + 7 - row);
        }
        if (track > 0) {
            int thumb = thumbLength(track, height, scrollHeight);
            int offset = track == thumb ? 0 : (track - thumb) * scrollY / (scrollHeight - height);
            Canvas2.fillRect(thumb, y + SCROLLBAR_WIDTH + offset, x, 0x766654, SCROLLBAR_WIDTH);
            Canvas2.drawRectOutline(x, SCROLLBAR_WIDTH, thumb, 0x332d25, y + SCROLLBAR_WIDTH + offset);
        }
    }

    /** Whether every requirement holds; false for a widget with none. */
    static boolean requirementsMet(Client client, Widget widget) {
        if (widget.requirementTypes == null) {
            return false;
        }
        for (int i = 0; i < widget.requirementTypes.length; i++) {
            int value = scriptValue(client, widget, i);
            int wanted = widget.requirementValues[i];
            boolean met = switch (widget.requirementTypes[i]) {
                case 1 -> value == wanted;
                case 3 -> value > wanted;
                default -> false;
            };
            if (!met) {
                return false;
            }
        }
        return true;
    }

    /** The value requirement script index reads (see the class comment), or -1. */
    private static int scriptValue(Client client, Widget widget, int index) {
        int[] script = widget.requirementSets == null || index >= widget.requirementSets.length ? null
                : widget.requirementSets[index];
        if (script == null || script.length < 2) {
            return -1;
        }
        switch (script[0]) {
            case 1:
                return SkillData.currentLevels[script[1]];
            case 3:
                return SkillData.experience[script[1]];
            case 4:
                Widget container = widgets[script[1]];
                int count = 0;
                if (container != null && container.itemIds != null) {
                    for (int slot = 0; slot < container.itemIds.length; slot++) {
                        if (container.itemIds[slot] == script[2] + 1) {
                            count += container.itemCounts[slot];
                        }
                    }
                }
                return count;
            case 5:
                return client.varps[script[1]];
            case 6:
            case 7:
                int xp = SkillData.experience[script[1]];
                int next = XpMode.xpForLevel(XpMode.levelFor(xp) + 1);
                return script[0] == 6 ? next : next - xp;
            default:
                return -1;
        }
    }

    private static int widthOf(Widget widget) {
        return widget.type == 2 ? widget.width * (32 + widget.paddingX) : widget.width;
    }

    /** A dropdown's height is its header's; its list is found apart. */
    private static int heightOf(Widget widget) {
        if (widget instanceof DropDownMenu menu) {
            return menu.highlight > 0 ? 20 : 16;
        }
        return widget.type == 2 ? widget.height * (32 + widget.paddingY) : widget.height;
    }

    /**
     * One walk over a tree laid out as it is drawn: each widget's place, the clip it is seen
     * through and what lies under the mouse. A drawing walk also runs the hooks and draws, with
     * the looks and popups that a walk made before it (its hover walk) found.
     */
    private static final class Walk {
        final Client client;
        final int mouseX;
        final int mouseY;
        final Walk hover;
        int clipLeft = Integer.MIN_VALUE;
        int clipTop = Integer.MIN_VALUE;
        int clipRight = Integer.MAX_VALUE;
        int clipBottom = Integer.MAX_VALUE;
        /** Widgets under the mouse in drawing order, so the topmost last, and their places. */
        final List<Widget> under = new ArrayList<>();
        final List<int[]> places = new ArrayList<>();
        /** Popups named by the widgets under the mouse. */
        final Set<Integer> popups = new HashSet<>();
        /** The shown dropdowns, {id, x, y} each, and those open when the walk was made. */
        final List<int[]> menus = new ArrayList<>();
        final Set<Widget> open = new HashSet<>();
        /** The scrolling container whose bar is under the mouse and the bar's top. */
        Widget bar;
        int barY;
        /** The innermost scrolling container under the mouse, bar included. */
        Widget scroller;
        boolean redraw;

        Walk(Client client, int mouseX, int mouseY, Walk hover, boolean clipped) {
            this.client = client;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.hover = hover;
            if (clipped) {
                clipLeft = Canvas2.clipLeft;
                clipTop = Canvas2.clipTop;
                clipRight = Canvas2.clipRight;
                clipBottom = Canvas2.clipBottom;
            }
        }

        /**
         * What is under the mouse in the tree of root at (x, y); within the Canvas2 clip when
         * clipped. An open dropdown's list covers what lies under it.
         */
        static Walk over(Client client, Widget root, int x, int y, int mouseX, int mouseY, boolean clipped) {
            Walk walk = new Walk(client, mouseX, mouseY, null, clipped);
            if (root != null) {
                walk.visit(root, x + root.x, y + root.y, 0, true);
            }
            for (int[] place : walk.menus) {
                DropDownMenu menu = (DropDownMenu) widgets[place[0]];
                if (menu.selected && optionAt(menu, place[1], place[2], mouseX, mouseY) >= 0) {
                    walk.under.clear();
                    walk.places.clear();
                    walk.popups.clear();
                    walk.bar = null;
                }
            }
            return walk;
        }

        boolean wasOpen(DropDownMenu menu) {
            return open.contains(menu);
        }

        /** The slot of the item grid under.get(i) under the mouse, or -1 for other widgets. */
        int slotAt(int i) {
            Widget grid = under.get(i);
            if (grid.type != 2) {
                return -1;
            }
            int column = (mouseX - places.get(i)[0]) / (32 + grid.paddingX);
            int row = (mouseY - places.get(i)[1]) / (32 + grid.paddingY);
            return row * grid.width + column;
        }

        /** The item in that slot, or -1. */
        int itemAt(int i) {
            int slot = slotAt(i);
            Widget grid = under.get(i);
            return slot < 0 || grid.itemIds == null || slot >= grid.itemIds.length ? -1 : grid.itemIds[slot] - 1;
        }

        boolean contains(int x, int y, int width, int height) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height && mouseX >= clipLeft
                    && mouseX < clipRight && mouseY >= clipTop && mouseY < clipBottom;
        }

        /**
         * Visits widget at (x, y) and its subtree. transparency is what its parents leave of it
         * (0 opaque to 255 invisible), and shown whether they are shown: hooks run in hidden
         * parts too, but not in a popup that does not show.
         */
        void visit(Widget widget, int x, int y, int transparency, boolean shown) {
            // A popup's hook runs only while the popup shows.
            if (hover != null && (!widget.hoverPopup || hover.popups.contains(widget.id))) {
                redraw |= widget.update(client, x, y);
            }
            shown &= !widget.hidden && (!widget.hoverPopup || hover != null && hover.popups.contains(widget.id));
            // Opacities multiply, so a fading container fades all it holds.
            int own = Math.max(0, Math.min(widget.transparency, 255));
            transparency = 255 - (255 - transparency) * (255 - own) / 255;
            shown &= transparency < 255;
            if (!shown && hover == null) {
                return;
            }
            boolean drawnByHook = false;
            if (shown) {
                if (widget instanceof DropDownMenu menu) {
                    menus.add(new int[] {widget.id, x, y});
                    if (menu.selected) {
                        open.add(menu);
                    }
                }
                if (contains(x, y, widthOf(widget), heightOf(widget))) {
                    under.add(widget);
                    places.add(new int[] {x, y});
                    if (widget.linkedId >= 0) {
                        popups.add(widget.linkedId);
                    }
                }
                if (hover != null) {
                    // An open dropdown is drawn after the rest of the tree, so its list lies
                    // over it.
                    drawnByHook = widget instanceof DropDownMenu menu && menu.selected || widget.draw(client, x, y);
                    if (!drawnByHook) {
                        drawWidget(this, widget, x, y, transparency);
                    }
                }
            }
            if (widget.type != 0 || widget.childIds.length == 0) {
                return;
            }
            boolean scrolls = widget.scrollHeight > widget.height;
            int left = clipLeft;
            int top = clipTop;
            int right = clipRight;
            int bottom = clipBottom;
            if (scrolls && shown) {
                if (contains(x, y, widget.width + SCROLLBAR_WIDTH, widget.height)) {
                    scroller = widget;
                }
                if (contains(x + widget.width, y, SCROLLBAR_WIDTH, widget.height)) {
                    bar = widget;
                    barY = y;
                }
            }
            if (scrolls) {
                setClip(Math.max(left, x), Math.max(top, y), Math.min(right, x + widget.width),
                        Math.min(bottom, y + widget.height));
            }
            int scrollY = scrolls ? widget.scrollY : 0;
            for (int i = 0; i < widget.childIds.length; i++) {
                Widget child = widgets[widget.childIds[i]];
                if (child != null && child != widget) {
                    visit(child, x + widget.childX[i] + child.x, y + widget.childY[i] + child.y - scrollY, transparency,
                            shown && !drawnByHook);
                }
            }
            if (scrolls) {
                setClip(left, top, right, bottom);
                if (shown && !drawnByHook && hover != null) {
                    drawScrollbar(x + widget.width, y, widget.height, widget.scrollY, widget.scrollHeight);
                }
            }
        }

        void setClip(int left, int top, int right, int bottom) {
            clipLeft = left;
            clipTop = top;
            clipRight = right;
            clipBottom = bottom;
            if (hover != null) {
                Canvas2.setClip(left, top, right, bottom);
            }
        }

        /** Hovered in the hover walk this drawing follows. */
        boolean hovered(Widget widget) {
            return hover.under.contains(widget);
        }
    }

    /**
     * The default drawing of a shown widget by its type. The second image and colour show while
     * the widget is hovered, or while its requirements are met if it has any.
     */
    private static void drawWidget(Walk walk, Widget widget, int x, int y, int transparency) {
        boolean hovered = walk.hovered(widget);
        boolean lit = widget.requirementTypes != null ? requirementsMet(walk.client, widget) : hovered;
        int color = lit && widget.hoverColor != 0 ? widget.hoverColor : widget.color;
        switch (widget.type) {
            case 2 -> drawItems(widget, x, y, transparency);
            case 3 -> {
                if (widget.filled) {
                    fillRect(x, y, widget.width, widget.height, color, transparency);
                } else {
                    fillRect(x, y, widget.width, 1, color, transparency);
                    fillRect(x, y + widget.height - 1, widget.width, 1, color, transparency);
                    fillRect(x, y + 1, 1, widget.height - 2, color, transparency);
                    fillRect(x + widget.width - 1, y + 1, 1, widget.height - 2, color, transparency);
                }
            }
            case 4 -> {
                if (widget.font != null && widget.text != null) {
                    String text = lit && widget.secondaryText != null && !widget.secondaryText.isEmpty()
                            ? widget.secondaryText : widget.text;
                    drawText(walk.client, widget, text, x, y + widget.font.maxHeight, color, transparency);
                }
            }
            case 5 -> {
                if (widget.sprite == null && widget.itemId >= 0) {
                    ItemDefinition.setItemSpriteById(widget, widget.itemId);
                }
                Sprite sprite;
                if (widget.pressed) {
                    sprite = hovered && widget.pressHoverSprite != null ? widget.pressHoverSprite
                            : widget.pressSprite != null ? widget.pressSprite : widget.sprite;
                } else {
                    sprite = lit && widget.altSprite != null ? widget.altSprite : widget.sprite;
                }
                if (sprite != null) {
                    if (transparency == 0) {
                        sprite.draw(x, y);
                    } else {
                        sprite.drawTintedAt(x, y, 256 - transparency);
                    }
                }
                // A label is drawn over the picture, in the middle of its height.
                if (widget.font != null && widget.text != null) {
                    drawText(walk.client, widget, widget.text, x, y + (widget.height + widget.font.maxHeight) / 2, color,
                            transparency);
                }
            }
            default -> {
            }
        }
    }

    private static void fillRect(int x, int y, int width, int height, int color, int transparency) {
        Canvas2.fillRectAlpha(x, y, height, width, color, 256 - transparency);
    }

    /**
     * Lines of text (split at a literal backslash-n, a newline, or after a "\bold" heading marker
     * within a line: "heading\boldbody" is two lines), the first with its baseline at
     * baseline: from x, centred on the widget's middle, or ending at its right edge, moved by
     * offsetX. "%1" to "%5" show the values of the requirement scripts.
     */
    private static void drawText(Client client, Widget widget, String text, int x, int baseline, int color,
            int transparency) {
        if (widget.requirementSets != null && text.indexOf('%') >= 0) {
            for (int i = 0; i < widget.requirementSets.length && i < 5; i++) {
                text = text.replace("%" + (i + 1), Integer.toString(scriptValue(client, widget, i)));
            }
        }
        // "%ml" or "%ma" and an epoch minute show the time left to it or since it (TimeFormatter).
        int timer = text.indexOf("%m");
        if (timer >= 0 && text.length() > timer + 3) {
            String before = text.substring(0, timer);
            text = before + TimeFormatter.formatTimer(widget, text.substring(timer + 2), code -> widget.text = before + code);
        }
        // The membership line shows the time left, or "Expired" once past (MenuTab).
        if (widget.id == 31685) {
            text = MenuTab.formatMembership(widget, text);
        }
        for (String line : text.split("\\\\n|\n|(?<=\\\\bold)(?!\\\\n|\n)")) {
            // A line ending in "\bold" is drawn in the bold font.
            BitmapFont font = widget.font;
            if (line.endsWith("\\bold")) {
                line = line.substring(0, line.length() - "\\bold".length());
                font = widgetFonts == null ? font : widgetFonts[2];
            }
            int width = font.taggedStringWidth(line);
            int lineX = widget.centerText ? x + widget.width / 2 - width / 2
                    : widget.rightAligned ? x + widget.width - width : x;
            lineX += widget.offsetX;
            if (transparency == 0) {
                font.drawTaggedText(true, false, widget.shadowed, lineX, color, line, baseline);
            } else {
                drawFadedText(font, line, lineX, baseline, color, widget.shadowed, 256 - transparency);
            }
            baseline += font.maxHeight;
        }
    }

    /**
     * Fonts draw only opaque pixels, so faded text is drawn twice off the target, over black and
     * over white: the pixels that agree are the text's, and those are mixed into the target.
     */
    private static void drawFadedText(BitmapFont font, String line, int x, int baseline, int color, boolean shadowed,
            int alpha) {
        int width = font.taggedStringWidth(line) + 2;
        int height = 2 * font.maxHeight + 4;
        int top = baseline - font.maxHeight - 2;
        int[] pixels = Canvas2.pixels;
        int targetWidth = Canvas2.width;
        int targetHeight = Canvas2.height;
        int left = Canvas2.clipLeft;
        int clipTop = Canvas2.clipTop;
        int right = Canvas2.clipRight;
        int bottom = Canvas2.clipBottom;
        int clipMax = Canvas2.clipMax;
        int[] overBlack = new int[width * height];
        int[] overWhite = new int[width * height];
        Arrays.fill(overWhite, 0xffffff);
        try {
            Canvas2.setTarget(height, width, overBlack);
            font.drawTaggedText(true, false, shadowed, 0, color, line, baseline - top);
            Canvas2.setTarget(height, width, overWhite);
            font.drawTaggedText(true, false, shadowed, 0, color, line, baseline - top);
        } finally {
            Canvas2.setTarget(targetHeight, targetWidth, pixels);
            Canvas2.setClip(left, clipTop, right, bottom);
            Canvas2.clipMax = clipMax;
        }
        int inverse = 256 - alpha;
        for (int row = Math.max(0, clipTop - top); row < height && top + row < bottom; row++) {
            for (int column = Math.max(0, left - x); column < width && x + column < right; column++) {
                int colour = overBlack[column + row * width];
                if (colour == overWhite[column + row * width]) {
                    int index = x + column + (top + row) * targetWidth;
                    int background = pixels[index];
                    Canvas2.setPixel(index, ((colour & 0xff00ff) * alpha + (background & 0xff00ff) * inverse & 0xff00ff00)
                            + ((colour & 0xff00) * alpha + (background & 0xff00) * inverse & 0xff0000) >>> 8);
                }
            }
        }
    }

    /**
     * The items of a grid, each slot 32 px plus the padding apart (the first 20 moved by
     * spritesX/spritesY), with the stack size over the picture where there is more than one or
     * the item stacks.
     */
    private static void drawItems(Widget grid, int x, int y, int transparency) {
        if (grid.itemIds == null) {
            return;
        }
        BitmapFont font = widgetFonts != null && widgetFonts.length > 0 ? widgetFonts[0] : null;
        int slots = Math.min(grid.itemIds.length, grid.width * grid.height);
        for (int slot = 0; slot < slots; slot++) {
            int item = grid.itemIds[slot] - 1;
            if (item < 0) {
                continue;
            }
            int itemX = x + slot % grid.width * (32 + grid.paddingX);
            int itemY = y + slot / grid.width * (32 + grid.paddingY);
            if (slot < 20 && grid.spritesX != null) {
                itemX += grid.spritesX[slot];
                itemY += grid.spritesY[slot];
            }
            int count = grid.itemCounts[slot];
            Sprite sprite = ItemDefinition.createStackSprite(item, count, 0);
            if (sprite != null) {
                if (transparency == 0) {
                    sprite.draw(itemX, itemY);
                } else {
                    sprite.drawTintedAt(itemX, itemY, 256 - transparency);
                }
            }
            ItemDefinition definition = ItemDefinition.getItem(item);
            if (font != null && transparency < 128 && (count != 1 || definition != null && definition.stackable)) {
                // Yellow below 100,000, then thousands in white and millions in green.
                String amount = count < 100000 ? Integer.toString(count)
                        : count < 10000000 ? count / 1000 + "K" : count / 1000000 + "M";
                int colour = count < 100000 ? 0xffff00 : count < 10000000 ? 0xffffff : 0x00ff80;
                font.drawTaggedText(false, false, true, itemX + 1, colour, amount, itemY + 10);
            }
        }
    }
}
