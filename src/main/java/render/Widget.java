package render;

import java.util.List;

/**
 * An interface component: a container, item grid, rectangle, text or sprite, held by id in
 * {@link #widgets}. Interfaces come from the cache's interface archive ({@link #load}) and from the
 * builders in code (InterfaceLoader, BossKillLog, LeagueInterfaces, ...), which use the static
 * forms below. Subclasses either hold such builders, draw themselves ({@link #draw}) or work on
 * the tree every frame ({@link #update}).
 *
 * <p>Codes. Widget type: 0 container, 2 item grid, 3 rectangle, 4 text, 5 sprite.
 * Action type ({@link #mode}): 0 none, 1 button, 2 spell cast on a target, 3 close, 5 teleport
 * spell. Requirement comparison: 1 equal, 3 greater than. Requirement script entries: {1, skill, 0}
 * the skill's level, {4, interface, item, 0} the count of the item in that interface, {5, varp, 0}
 * the varp's value.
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
    public int mode;
    /** Content code carried by the builders and the cache. */
    public int flags;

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
    public boolean boxed;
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
            widget.mode = buffer.readUnsignedByte();
            widget.flags = buffer.readUnsignedShort();
            widget.width = buffer.readUnsignedShort();
            widget.height = buffer.readUnsignedShort();
            widget.transparency = buffer.readUnsignedByte();
            widget.linkedId = buffer.readUnsignedShort();
            if (widget.linkedId == 65535) {
                widget.linkedId = -1;
            }
            int bits = buffer.readUnsignedByte();
            widget.hidden = (bits & 1) != 0;
            widget.boxed = (bits & 2) != 0;
            widget.centerText = (bits & 4) != 0;
            widget.rightAligned = (bits & 8) != 0;
            widget.shadowed = (bits & 16) != 0;
            widget.filled = (bits & 32) != 0;
            widget.itemsSwappable = (bits & 64) != 0;
            widget.itemsUsable = (bits & 128) != 0;
            widget.tooltip = readText(buffer);
            widget.text = readText(buffer);
            int font = buffer.readUnsignedByte();
            widget.font = fonts != null && font < fonts.length ? fonts[font] : null;
            widget.color = buffer.readInt();
            widget.hoverColor = buffer.readInt();
            String sprite = readText(buffer);
            widget.sprite = sprite == null ? null : SpriteLoader.load(sprite);
            sprite = readText(buffer);
            widget.altSprite = sprite == null ? null : SpriteLoader.load(sprite);
            widget.scrollHeight = buffer.readUnsignedShort();
            widget.setRowCount(buffer.readUnsignedShort());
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
                    for (int value = 0; value < script.length; value++) {
                        script[value] = buffer.readUnsignedShort();
                    }
                }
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

    /** Makes room for n children; slots not placed afterwards hold id 0 at (0, 0). */
    public void setRowCount(int n) {
        childIds = new int[n];
        childX = new int[n];
        childY = new int[n];
    }

    public void setSlotCount(int n) {
        setRowCount(n);
    }

    public void setSpacing(int n) {
        setRowCount(n);
    }

    public void initChildren(int n) {
        setRowCount(n);
    }

    public static void add(int n, Widget parent) {
        parent.setRowCount(n);
    }

    public static void addChild(int n, Widget parent) {
        parent.setRowCount(n);
    }

    public static void attachWidget(int n, Widget parent) {
        parent.setRowCount(n);
    }

    public static void setChildren(int n, Widget parent) {
        parent.setRowCount(n);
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
        widget.mode = tooltip == null || tooltip.isEmpty() ? 0 : 1;
    }

    /**
     * The close button of a frame: pictures 1 and 2 of the sheet, normal and hovered, in one
     * widget.
     */
    public static void addCloseButton(int id, String path) {
        Widget button = addSpriteWidget(id, loadSprite(1, path));
        button.altSprite = loadSprite(2, path);
        button.tooltip = "Close";
        button.mode = 3;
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
        button.flags = contentType;
        button.linkedId = hoverId;
        button.mode = actionType;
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
        popup.boxed = true;
        popup.setRowCount(1);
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
        button.mode = actionType;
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
        button.mode = actionType;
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
        widgets[id].flags = contentType;
        Widget popup = create(hoverId, 0);
        popup.width = width;
        popup.height = height;
        popup.boxed = true;
        popup.setRowCount(1);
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
     * A button of a group (tabs): two looks of normal and hovered pictures, s1/s2 the look it has
     * now and s3/s4 the other, and a label. Selecting it unselects its partners.
     */
    public static void addLeagueButton(int id, String tooltip, int s1, int s2, int s3, int s4, String path,
            boolean selected, String label, BitmapFont font, int color, boolean centered, boolean shadowed,
            int... partners) {
        Sprite now = loadSprite(s1, path);
        Sprite nowHovered = loadSprite(s2, path);
        Sprite other = loadSprite(s3, path);
        Sprite otherHovered = loadSprite(s4, path);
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

    public static void add(int id, String tooltip, int s1, int s2, int s3, int s4, String path, boolean selected,
            String label, BitmapFont font, int color, boolean centered, boolean shadowed, int... partners) {
        addLeagueButton(id, tooltip, s1, s2, s3, s4, path, selected, label, font, color, centered, shadowed, partners);
    }

    public static void addConfigButton(int id, String tooltip, int s1, int s2, int s3, int s4, String path,
            boolean selected, String label, BitmapFont font, int color, boolean centered, boolean shadowed,
            int... partners) {
        addLeagueButton(id, tooltip, s1, s2, s3, s4, path, selected, label, font, color, centered, shadowed, partners);
    }

    /** The same with the orange, centred, unshadowed label of the other tab rows. */
    public static void addButton(int id, String tooltip, int s1, int s2, int s3, int s4, String path,
            boolean selected, String label, BitmapFont font, int... partners) {
        addLeagueButton(id, tooltip, s1, s2, s3, s4, path, selected, label, font, 0xFF981F, true, false, partners);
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
        addTextWidget(id, text, fonts[fontIndex], color, centered, false, shadowed).flags = contentType;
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
}
