/*
 * Builds two reward interfaces and animates a horizontal loot carousel. build registers each
 * widget id, sizes the item grids and places children at fixed pixel offsets. The carousel is
 * widget 21806. Its children at indexes 0 and 1, sprite 21808 and the 12-slot item row 21807, are
 * the two that animateSpin shifts. animateSpin is called repeatedly with the carousel widget. It
 * fills the row from lootPool once, then, while targetLoot is set, scrolls left. It refills the
 * row each time a full 42-pixel step has passed, slows near the target and writes opcode 182 when
 * it lands.
 */
package render;

import java.util.ArrayList;
import java.util.List;

public final class MysteryBoxInterface extends Widget {

    /**
     * Each addChild count here matches the place indexes that follow it: 3 for the carousel uses
     * indexes 0 to 2, 12 for box uses 0 to 11 and 8 for the second box uses 0 to 7.
     */
    public static void build(BitmapFont[] font) {
        Widget box = addTabInterface(21800);
        addSprite(21801, 1, "Interfaces/mystery/sprite");
        box.layoutType = 2;

        int childId = 21811;
        addText(21805, "Vote box", 16750899, true, true, -1, font, 2);
        // Ids derive from childId = 21811: the button is 21811, its linked sprite is 21812 (which
        // names 21813 as its target), and the texts are 21814 to 21816, which box places at
        // indexes 7, 9 and 11.
        addSpriteButton(childId, 1, childId + 1, 4, "Interfaces/mystery/sprite", 138, 20, "Spin it!");
        addSpriteLink(childId + 1, 5, "Interfaces/mystery/sprite", 138, 20, childId + 2);

        //text
        addText(childId + 3, "Spin it!", 16750899, true, true, -1, font, 2);
        addText(childId + 4, "Possible loot:", 16750899, true, true, -1, font, 2);
        addText(childId + 5, "Latest loot:", 16750899, true, true, -1, font, 2);

        Widget carousel = addInterface(21806);
        carousel.width = 462;
        carousel.height = 100;

        //item container
        Widget itemContainer = Widget.widgets[21807] = new Widget();
        // The row is 12 slots wide and 1 high, matching the 12 slots animateSpin writes, while the
        // backing arrays hold 30; swapping, using and replacing items are all turned off.
        itemContainer.actions = null;
        itemContainer.spritesX = new int[20];
        itemContainer.itemCounts = new int[30];
        itemContainer.itemIds = new int[30];
        itemContainer.spritesY = new int[20];
        itemContainer.childIds = new int[0];
        itemContainer.childX = new int[0];
        itemContainer.childY = new int[0];
        itemContainer.spritesY[0] = 0;
        for (int i = 0; i < 30; i++) {
            itemContainer.itemCounts[i] = 0;
        }
        itemContainer.itemIds[0] = 0;
        itemContainer.spritesX[0] = 0;
        itemContainer.itemsSwappable = false;
        itemContainer.itemsUsable = false;
        itemContainer.inventoryInterface = false;
        itemContainer.replaceItems = false;
        itemContainer.width = 12;
        itemContainer.linkedId = -1;
        itemContainer.paddingX = 10;
        itemContainer.id = 21807;
        itemContainer.paddingY = 24;
        itemContainer.type = 2;
        itemContainer.height = 1;
        itemContainer.parentId = 21807;

        addSprite(21808, 2, "Interfaces/mystery/sprite");
        addSprite(21810, 3, "Interfaces/mystery/sprite");

        sprite = SpriteLoader.load("Interfaces/mystery/sprite 6");

        //roll container
        Widget rollContainer = addInterface(21820);
        // Scroll area of 252 by 135 pixels with a scroll height of 462; the 6 by 11 grid 21822,
        // with 100 backing slots, is placed inside it at (5, 4).
        rollContainer.width = 252;
        rollContainer.height = 135;
        rollContainer.scrollHeight = 462;

        Widget grid = Widget.widgets[21822] = new Widget();
        grid.actions = null;
        grid.spritesX = new int[20];
        grid.itemCounts = new int[100];
        grid.itemIds = new int[100];
        grid.spritesY = new int[20];
        grid.childIds = new int[0];
        grid.childX = new int[0];
        grid.childY = new int[0];
        grid.spritesY[0] = 0;
        for (int i = 0; i < 100; i++) {
            grid.itemCounts[i] = 0;
        }
        grid.itemIds[0] = 0;
        grid.spritesX[0] = 0;
        grid.itemsSwappable = false;
        grid.itemsUsable = false;
        grid.inventoryInterface = false;
        grid.replaceItems = false;
        grid.width = 6;
        grid.linkedId = -1;
        grid.paddingY = 10;
        grid.id = 21822;
        grid.paddingX = 10;
        grid.type = 2;
        grid.height = 11;
        grid.parentId = 21822;

        addChild(1, rollContainer);
        place(21822, 5, 4, 0, rollContainer);

        rollContainer = addInterface(21830);
        // The second scroll area reuses the variable and holds the 3 by 4 grid 21831; its scroll
        // height is 168 against a visible height of 135.
        rollContainer.width = 127;
        rollContainer.height = 135;
        rollContainer.scrollHeight = 168;

        Widget inventory = Widget.widgets[21831] = new Widget();
        inventory.actions = null;
        inventory.spritesX = new int[20];
        inventory.itemCounts = new int[30];
        inventory.itemIds = new int[30];
        inventory.spritesY = new int[20];
        inventory.childIds = new int[0];
        inventory.childX = new int[0];
        inventory.childY = new int[0];
        inventory.spritesY[0] = 0;
        for (int i = 0; i < 30; i++) {
            inventory.itemCounts[i] = 0;
        }
        inventory.itemIds[0] = 0;
        inventory.spritesX[0] = 0;
        inventory.itemsSwappable = false;
        inventory.itemsUsable = false;
        inventory.inventoryInterface = false;
        inventory.replaceItems = false;
        inventory.width = 3;
        inventory.linkedId = -1;
        inventory.paddingY = 10;
        inventory.id = 21831;
        inventory.paddingX = 10;
        inventory.type = 2;
        inventory.height = 4;
        inventory.parentId = 21831;

        //children
        addChild(1, rollContainer);
        place(21831, 5, 4, 0, rollContainer);

        addChild(3, carousel);

        //children
        place(21808, 0, 0, 0, carousel);
        // The item row and sprite 21808 sit at indexes 1 and 0, the two x offsets animateSpin
        // moves together; 21810 at index 2 is never moved.
        place(21807, 5, 5, 1, carousel);
        place(21810, 226, 0, 2, carousel);

        //children
        addChild(12, box);
        place(21801, 10, 17, 0, box);

        place(41502, 474, 24, 1, box);
        place(41503, 474, 24, 2, box);

        place(21805, 262, 27, 3, box);
        place(21806, 26, 100, 4, box);
        place(21811, 187, 66, 5, box);
        place(21812, 187, 66, 6, box);
        place(21814, 256, 67, 7, box);
        place(21820, 26, 165, 8, box);
        place(21815, 65, 145, 9, box);
        place(21830, 343, 165, 10, box);
        place(21816, 375, 145, 11, box);

        // The second interface numbers its children from 25201 by post-incrementing childId after
        // each place call.
        childId = 25200;
        box = addTabInterface(childId);
        childId++;

        addChild(8, box);
        addSprite(childId, 1, "Interfaces/reward/box");
        place(childId++, 70, 54, 0, box);

        addText(childId, "Mystery reward", 16750899, true, true, -1, font, 2);
        place(childId++, 253, 64, 1, box);

        addSpriteButton(childId, 1, childId + 1, 4, "Interfaces/mystery/sprite", 138, 20, "Spin it!");
        addSpriteLink(childId + 1, 5, "Interfaces/mystery/sprite", 138, 20, childId + 2);

        place(childId++, 186, 240, 2, box);
        place(childId++, 186, 240, 3, box);
        // childId is 25205 here, the id already named as the link target of 25204, so the
        // pre-increment puts this text at 25206 and the welcome text at 25207.
        addText(++childId, "Spin it!", 16750899, true, true, -1, font, 2);
        place(childId++, 256, 241, 4, box);

        addText(childId, "Enjoy your stay at SoldeNor!\\nHere is another welcome gift.", 16750899, true, true, -1, font, 1);
        place(childId++, 256, 190, 5, box);

        addSprite(childId, 1, "Interfaces/reward/reward");
        place(childId++, 188, 120, 6, box);

        // The reward grid gets the next id, 25209, and three fixed entries in slots 0 to 2, each
        // with its own count.
        grid = addInterface(childId);
        setupContainer(grid, 3, 1, 12, 8, true, null, null, null);
        grid.itemIds[0] = 996;
        grid.itemCounts[0] = 5000000;
        grid.itemIds[1] = 12696;
        grid.itemCounts[1] = 2000;
        grid.itemIds[2] = 13442;
        grid.itemCounts[2] = 5000;
        place(childId, 193, 125, 7, box);
    }

    /**
     * Encoded loot value the spin must stop on; -1 means no spin is running, and animateSpin sets
     * it back to -1 when the carousel lands.
     */
    public static int targetLoot = -1;

    public static int[][] weights;

    /**
     * Raw list of boxed ints that animateSpin reads with the index wrapped by modulo its size; the
     * row is filled from it starting at spinOffset.
     */
    public static List lootPool = new ArrayList();

    /**
     * Set after the first fill, so later calls keep the randomly chosen start.
     */
    public static boolean poolBuilt = false;
    /**
     * spinOffset counts the pool entries scrolled past; slowing only starts once it exceeds
     * spinAnchor by more than one pool length, and targetSlot sets the final pixel alignment.
     */
    public static int spinAnchor = -1;
    public static int targetSlot = -1;
    public static int spinOffset = 0;

    public static void animateSpin(Buffer buffer, Widget carousel) {
        if (!poolBuilt && lootPool.size() > 0) {
            // A random start from 0 to size - 1; with a pool of 5 and an offset of 3, the 12 slots
            // show entries 3, 4, 0, 1, 2, 3 and so on, wrapping around.
            spinOffset = (int) (Math.random() * lootPool.size());
            for (int slot = 0; slot < 12; slot++) {
                int idx = (slot + spinOffset) % lootPool.size();
                int encodedLoot = (int) lootPool.get(idx);
                Widget.widgets[21807].itemIds[slot] = encodedLoot;
                Widget.widgets[21807].itemCounts[slot] = 1;
            }
            poolBuilt = true;
        }

        if (targetLoot != -1) {
            // scroll distance this frame; slows down once the target loot is near
            int step = 20;
            if (spinOffset - spinAnchor > lootPool.size()) {
                // Looks 5 entries past the first visible slot, and one more once the row is past
                // half a slot (-21 of -42), so it follows the entry nearest the stop position.
                int targetOffset = spinOffset + 5;

                if (carousel.childX[0] < -21) {
                    targetOffset++;
                }

                int topPage = lootCursor;

                int targetPage = targetOffset % lootPool.size();

                if (topPage < targetPage) {
                    topPage += lootPool.size();
                }

                // lootCursor is raised by one pool length when it is below the target index, so
                // the step falls from 20 to 0; for example, cursor 3, target 7 and pool 10 give 13
                // - 7 = 6.
                step = Math.min(20, topPage - targetPage);

                if ((int) lootPool.get(targetOffset % lootPool.size()) == targetLoot) {
                    // Creeps one pixel at a time until the row offset equals (-21 - targetSlot) %
                    // 42, which with Java's sign-keeping remainder is -21 for slot 0 and -9 for
                    // slot 30; then it clears the target and writes opcode 182.
                    if (carousel.childX[0] != (-21 - targetSlot) % 42) {
                        step = 1;
                    } else {
                        targetLoot = -1;
                        buffer.writeOpcode(182);
                    }
                }
            }

            carousel.childX[0] -= step;
            carousel.childX[1] -= step;

            // After a whole 42-pixel slot, both children move back by 42 and spinOffset advances,
            // so the refilled row shows the same picture one entry further on.
            if (carousel.childX[0] <= -42) {
                carousel.childX[0] += 42;
                carousel.childX[1] += 42;
                spinOffset++;
                for (int slot = 0; slot < 12; slot++) {
                    int idx = (slot + spinOffset) % lootPool.size();
                    int encodedLoot = (int) lootPool.get(idx);
                    Widget.widgets[21807].itemIds[slot] = encodedLoot;
                    Widget.widgets[21807].itemCounts[slot] = 1;
                }
            }
        }
    }

    /**
     * Compared with the target index to size the slowing step.
     */
    public static int lootCursor;

    public static Sprite sprite;
}
