/*
 * Loads item definitions from the "item.dat" file of an archive into a static array indexed by
 * item id. A second pass then edits them, and applyOverrides makes per-id changes to the stored
 * objects in place. Lookups go through loadItem, which rebuilds three ids when the world's
 * bloodMoney setting no longer matches the value their override used. Definitions feed three
 * outputs: merged worn models per gender, lit inventory models kept in an LRU cache by item id,
 * and icon sprites drawn off-screen into an LRU sprite cache, with the shared canvas state saved
 * and restored around each draw. loadDefinitions must run before any lookup or drawing, and after
 * clearCaches nothing works until it runs again.
 */
package render;

import java.util.Arrays;

public final class ItemDefinition {

    public static boolean loaded;

    /**
     * After this, itemDefinitions, modelCache and spriteCache are null. getItem, loadItem,
     * getInventoryModel and the sprite methods then throw NullPointerException until
     * loadDefinitions rebuilds itemDefinitions and makes the two caches anew.
     */
    public static void clearCaches() {
        ItemDefinition.modelCache = null;
        spriteCache = null;
        itemDefinitions = null;
    }

    /**
     * Reports whether every worn model this item needs for the given gender can be loaded now.
     * Gender 1 picks the female ids and any other value picks the male ones. With no first model
     * (-1) nothing is needed, so it returns true. The second and third ids are checked only when
     * set, and each check uses this item's modelSet.
     */
    public final boolean hasModels(final int gender) {
        int model1 = this.maleModel1;
        int model2 = this.maleModel2;
        int model3 = this.maleModel3;

        if (gender == 1) {
            model1 = this.femaleModel1;
            model2 = this.femaleModel2;
            model3 = this.femaleModel3;
        }

        if (model1 == -1) {
            return true;
        } else {
            boolean available = true;
            if (!Model.isAvailable(model1, this.modelSet)) {
                available = false;
            }

            if (model2 != -1 && !Model.isAvailable(model2, this.modelSet)) {
                available = false;
            }

            if (model3 != -1 && !Model.isAvailable(model3, this.modelSet)) {
                available = false;
            }

            return available;
        }
    }

    /**
     * Builds the worn model for a gender by loading up to three parts from modelSet. Two or three
     * parts are merged with the Model(count, parts) constructor; a lone first part is returned as
     * loaded. Returns null when there is no first model. The third part is considered only inside
     * the second-part branch, so with model2 unset, model3 is ignored even when set.
     */
    public final Model buildModel(final int gender) {
        int model1 = this.maleModel1;
        int model2 = this.maleModel2;
        int model3 = this.maleModel3;

        if (gender == 1) {
            model1 = this.femaleModel1;
            model2 = this.femaleModel2;
            model3 = this.femaleModel3;
        }

        if (model1 == -1) {
            return null;
        } else {
            Model model = Model.load(model1, this.modelSet);
            if (model2 != -1) {
                if (model3 != -1) {
                    final Model second = Model.load(model2, this.modelSet);
                    final Model third = Model.load(model3, this.modelSet);
                    final Model[] parts = {model, second, third};
                    model = new Model(3, parts);

                } else {
                    final Model second = Model.load(model2, this.modelSet);
                    final Model[] parts = {model, second};
                    model = new Model(2, parts);
                }
            }

            // The vertical offset applies only for gender 0 (primaryOffset) or gender 1
            // (secondaryOffset). Any other gender value gets the male parts with no offset.
            // Example: gender 0 with primaryOffset -6 translates the model by (0, -6, 0).
            if (gender == 0 && this.primaryOffset != 0) {
                model.translate(0, this.primaryOffset, 0);
            }

            if (gender == 1 && this.secondaryOffset != 0) {
                model.translate(0, this.secondaryOffset, 0);
            }

            // Colour pairs share an index: replacementColors[k] is passed first and
            // originalColors[k] second to recolor. The loop runs over replacementColors' length,
            // so originalColors needs at least as many entries. Opcode 40 always creates both
            // arrays with the same length.
            if (this.replacementColors != null) {
                for (int k = 0; k < this.replacementColors.length; ++k) {
                    model.recolor(this.replacementColors[k], this.originalColors[k]);
                }

            }
            return model;
        }
    }


    /**
     * Checks membership. i picks row i - 554 of ItemIdTables.sortedIds and j - 1 is the value
     * searched in that row, with one extra pair accepted outright. Example: i = 556 selects row 2,
     * and j = 40 searches that row for 39. Any i below 554 or past the last row gives false.
     * Arrays.binarySearch needs each row sorted ascending, and a non-negative result means the
     * value was found.
     */
    protected static boolean isInTable(int i, int j, int k) {
        int tableIdx = i - 554;
        // Accepted before any table lookup, whatever j is.
        if (i == 554 && k - 1 == 20714)
            return true;
        if (tableIdx >= 0 && tableIdx < ItemIdTables.sortedIds.length) {
            int[] table = ItemIdTables.sortedIds[tableIdx];
            int idx = Arrays.binarySearch(table, j - 1);
            if (idx >= 0)
                return true;
        }
        return false;
    }

    /**
     * Lookup that lets overrides be reapplied; see loadItem.
     */
    public static ItemDefinition getItem(final int itemId) {
        return loadItem(itemId, false);
    }

    /**
     * Returns the stored definition for itemId, or null when itemId is outside 0 to
     * itemDefinitions.length - 1. A stored entry comes back as is unless isSwitched says its
     * override was built for the other value of worldSettings.bloodMoney. In that case, and only
     * when stripOverrides is false, applyOverrides rebuilds it in place first. With stripOverrides
     * true the stale entry is returned untouched; copyFrom relies on this so a coin override never
     * re-enters another.
     */
    public static ItemDefinition loadItem(final int itemId, final boolean stripOverrides) {
        if (itemId < itemDefinitions.length && itemId >= 0) {
            if (itemDefinitions[itemId] != null && !isSwitched(itemId)) {
                return itemDefinitions[itemId];
            }
            if (!stripOverrides) {
                applyOverrides(itemDefinitions[itemId]);
            }
            return itemDefinitions[itemId];
        } else {
            return null;
        }
    }

    /**
     * Parses item.dat: an unsigned short count, then for each item a run of opcodes ended by 0.
     * Each definition is reset to defaults, then filled from its opcodes. After every item is
     * parsed, a second pass edits options, colours and menus, applies overrides, builds note text
     * and computes actionFlags. Parsing must finish first because overrides and note text read
     * other items by id. Both caches are replaced, so no model or sprite built from earlier
     * definitions survives.
     */
    public static void loadDefinitions(final Archive archive) {
        final Buffer buffer = new Buffer(archive.readFile("item.dat"));
        itemCount = buffer.readUnsignedShort();
        itemDefinitions = new ItemDefinition[itemCount];
        ItemDefinition.modelCache = new LruCache(50);
        spriteCache = new LruCache(100);

        int idx;
        for (idx = 0; idx < itemCount; ++idx) {
            // Every slot gets an object, so after this loop itemDefinitions holds no null entries,
            // and loadItem returns null only for ids out of range.
            ItemDefinition item = itemDefinitions[idx] = new ItemDefinition();
            item.itemId = idx;
            item.modelId = 0;
            item.name = null;
            item.examine = null;
            item.originalColors = null;
            item.replacementColors = null;
            // Defaults used when an opcode is absent. A -1 model id means no model for that slot,
            // and 128 on every scale axis means unscaled, which makes getInventoryModel skip
            // scaling.
            item.modelZoom = 2000;
            item.rotation = 0;
            item.modelOffset = 0;
            item.cameraPitch = 0;
            item.offsetX = 0;
            item.offsetY = 0;
            item.noted = false;
            item.stackSize = 1;
            item.stackable = false;
            item.groundOptions = null;
            item.inventoryOptions = null;
            item.maleModel1 = -1;
            item.maleModel2 = -1;
            item.primaryOffset = 0;
            item.femaleModel1 = -1;
            item.femaleModel2 = -1;
            item.secondaryOffset = 0;
            item.maleModel3 = -1;
            item.femaleModel3 = -1;
            item.maleWearModel = -1;
            item.femaleWearModel = -1;
            item.maleWearModel2 = -1;
            item.femaleWearModel2 = -1;
            item.stackModels = null;
            item.stackCounts = null;
            item.notedItemId = -1;
            item.notedTemplateId = -1;
            item.scaleX = 128;
            item.scaleY = 128;
            item.scaleZ = 128;
            item.lightAmbient = 0;
            item.lightDiffuse = 0;
            item.opacity = 255;
            item.tradeFlags = 0;
            item.modelSet = AssetType.OLDSCHOOL_MODELS;
            int opcode;
            // Opcodes are unsigned bytes and 0 ends the item. An opcode not listed below reads no
            // bytes, so the next byte is taken as the following opcode; 10 and 65 are listed but
            // also carry no data.
            while ((opcode = buffer.readUnsignedByte()) != 0) {
                if (opcode == 1) {
                    item.modelId = buffer.readUnsignedShort();
                } else if (opcode == 2) {
                    item.name = buffer.readString();
                } else if (opcode == 3) {
                    item.examine = buffer.readString();
                } else if (opcode == 4) {
                    item.modelZoom = buffer.readUnsignedShort();
                } else if (opcode == 5) {
                    item.rotation = buffer.readUnsignedShort();
                } else if (opcode == 6) {
                    item.modelOffset = buffer.readUnsignedShort();
                } else if (opcode == 7) {
                    item.offsetX = buffer.readUnsignedShort();
                    // Stored as unsigned 16 bits and turned into a signed value: 65530 becomes
                    // 65530 - 65536 = -6, while 32767 and below stay as read.
                    if (item.offsetX > 32767) {
                        item.offsetX -= 65536;
                    }
                } else if (opcode == 8) {
                    item.offsetY = buffer.readUnsignedShort();
                    if (item.offsetY > 32767) {
                        item.offsetY -= 65536;
                    }
                } else if (opcode == 10) {
                    // opcode without data
                } else if (opcode == 11) {
                    item.noted = true;
                } else if (opcode == 12) {
                    // Read as a four-byte value with readInt, unlike the 16-bit fields around it.
                    item.stackSize = buffer.readInt();
                } else if (opcode == 16) {
                    item.stackable = true;
                } else if (opcode == 23) {
                    item.maleModel1 = buffer.readUnsignedShort();
                    // The signed byte after the first male model is the vertical shift buildModel
                    // applies for gender 0.
                    item.primaryOffset = buffer.readByte();
                } else if (opcode == 24) {
                    item.maleModel2 = buffer.readUnsignedShort();
                } else if (opcode == 25) {
                    item.femaleModel1 = buffer.readUnsignedShort();
                    // The signed byte after the first female model is the vertical shift
                    // buildModel applies for gender 1.
                    item.secondaryOffset = buffer.readByte();
                } else if (opcode == 26) {
                    item.femaleModel2 = buffer.readUnsignedShort();
                } else if (opcode >= 30 && opcode < 35) {
                    if (item.groundOptions == null) {
                        item.groundOptions = new String[5];
                    }

                    item.groundOptions[opcode - 30] = buffer.readString();
                    // An option reading "hidden" in any letter case is stored as null, the same as
                    // a slot that was never set.
                    if (item.groundOptions[opcode - 30].equalsIgnoreCase("hidden")) {
                        item.groundOptions[opcode - 30] = null;
                    }
                } else if (opcode >= 35 && opcode < 40) {
                    if (item.inventoryOptions == null) {
                        item.inventoryOptions = new String[5];
                    }
                    item.inventoryOptions[opcode - 35] = buffer.readString();
                } else if (opcode == 40) {
                    // A count byte, then that many pairs. The first value of each pair goes to
                    // originalColors and the second to replacementColors at the same index, so
                    // both arrays have count entries.
                    int colorCount = buffer.readUnsignedByte();
                    item.replacementColors = new int[colorCount];
                    item.originalColors = new int[colorCount];

                    for (int k = 0; k < colorCount; ++k) {
                        item.originalColors[k] = buffer.readUnsignedShort();
                        item.replacementColors[k] = buffer.readUnsignedShort();
                    }
                } else if (opcode == 65) {
                    // opcode without data
                } else if (opcode == 78) {
                    item.maleModel3 = buffer.readUnsignedShort();
                } else if (opcode == 79) {
                    item.femaleModel3 = buffer.readUnsignedShort();
                } else if (opcode == 90) {
                    item.maleWearModel = buffer.readUnsignedShort();
                } else if (opcode == 91) {
                    item.maleWearModel2 = buffer.readUnsignedShort();
                } else if (opcode == 92) {
                    item.femaleWearModel = buffer.readUnsignedShort();
                } else if (opcode == 93) {
                    item.femaleWearModel2 = buffer.readUnsignedShort();
                } else if (opcode == 95) {
                    item.cameraPitch = buffer.readUnsignedShort();
                } else if (opcode == 97) {
                    item.notedItemId = buffer.readUnsignedShort();
                } else if (opcode == 98) {
                    item.notedTemplateId = buffer.readUnsignedShort();
                } else if (opcode == 100) {
                    // Same layout for stack variants: stackModels[k] is an item id and
                    // stackCounts[k] the amount from which it applies. getInventoryModel and the
                    // sprite methods scan ten entries, so an item that has these arrays needs at
                    // least ten.
                    int modelCount = buffer.readUnsignedByte();
                    item.stackModels = new int[modelCount];
                    item.stackCounts = new int[modelCount];

                    for (int k = 0; k < modelCount; ++k) {
                        item.stackModels[k] = buffer.readUnsignedShort();
                        item.stackCounts[k] = buffer.readUnsignedShort();
                    }
                } else if (opcode == 110) {
                    item.scaleX = buffer.readUnsignedShort();
                } else if (opcode == 111) {
                    item.scaleY = buffer.readUnsignedShort();
                } else if (opcode == 112) {
                    item.scaleZ = buffer.readUnsignedShort();
                } else if (opcode == 113) {
                    item.lightAmbient = buffer.readByte();
                } else if (opcode == 114) {
                    // The signed byte is scaled by five: a stored -3 gives a diffuse term of -15,
                    // which getInventoryModel adds to its base of 768.
                    item.lightDiffuse = buffer.readByte() * 5;
                } else if (opcode == 115) {
                    item.opacity = buffer.readUnsignedByte();
                }
            }
        }
        // Second pass, in ascending id order. A step here may read other items by id; those have
        // all been parsed, but their own second pass has run only if their id is lower.
        for (ItemDefinition item : itemDefinitions) {
            // These twelve ids get a fixed submenu list whose first slot is null. The same ids,
            // except 13280, copy 13280's inventory options in applyOverrides.
            if (item.itemId == 13280 || item.itemId == 13329 || item.itemId == 13333 || item.itemId == 13331 || item.itemId == 13335 || item.itemId == 13337 || item.itemId == 21898  || item.itemId == 20760 || item.itemId == 21285 || item.itemId == 21776 || item.itemId == 21780 || item.itemId == 21784) {
                item.submenuOptions = new String[]{null, "Edgeville", "Teleports", "Prev. teleport", "Restore stats", "Resource area"};
            }
            if (item.name != null) {

                // The name checks run after the id check, so a matching name replaces that list. A
                // name containing "glory(" or "glory (t" gets one list and a name containing
                // "Burning amulet(" gets another; matching is case-sensitive.
                if (item.name.contains("glory(") || item.name.contains("glory (t")) {
                    item.submenuOptions = new String[]{null, "Edgeville", "Draynor", "Karamja", "Al Kharid"};
                } else if (item.name.contains("Burning amulet(")) {
                    item.submenuOptions = new String[]{null,"Chaos temple", "Bandit camp", "Lava maze", null};
                }
            }
            // A replacement value of 0 becomes 1, so after this step no pair has 0 on the
            // replacement side.
            if (item.originalColors != null) {
                for (int k = 0; k < item.originalColors.length; k++) {
                    if (item.replacementColors[k] == 0) {
                        item.replacementColors[k] = 1;
                    }
                }
            }

            // For each id in zeroedItemIds the first original colour is set to 0. The step above
            // only touched replacementColors, so this 0 stays.
            for (int zeroedId : zeroedItemIds) {
                if (item.itemId == zeroedId) {
                    item.originalColors[0] = 0;
                }
            }

            // Items 995 and 13204 skip both the option edits and applyOverrides here. Their
            // overrides are applied by loadItem only once isSwitched finds that their coinFlags
            // entry differs from worldSettings.bloodMoney.
            if (item.itemId != 995 && item.itemId != 13204) {
                // The option edits need both an options array and a name. Within the chain below
                // only the first matching id range acts.
                if (item.inventoryOptions != null && item.name != null) {
                    if (item.itemId >= 11802 && item.itemId <= 11810) {
                        item.inventoryOptions[2] = null;
                    } else if (item.itemId >= 4708 && item.itemId <= 4760 || item.itemId >= 4856 && item.itemId <= 4999) {
                        // In these ranges slot 2 is cleared only when it reads exactly "Check".
                        if ("Check".equals(item.inventoryOptions[2])) {
                            item.inventoryOptions[2] = null;
                        }
                    } else if (item.itemId == 12926 || item.itemId == 12924) {
                        item.inventoryOptions[2] = null;
                        item.inventoryOptions[3] = null;
                        item.inventoryOptions[4] = null;
                    } else if (item.itemId != 12904 && item.itemId != 12902 && item.itemId != 11905 && item.itemId != 11907 && item.itemId != 11908 && item.itemId != 12899 && item.itemId != 12900) {
                        if (item.itemId >= 11770 && item.itemId <= 11773) {
                            item.inventoryOptions[3] = null;
                            item.inventoryOptions[4] = "Revert";
                        } else if (item.itemId >= 6773 && item.itemId <= 6779) {
                            item.inventoryOptions[0] = null;
                        } else if (item.itemId >= 12775 && item.itemId <= 12782) {
                            // Moves slot 3's option into slot 0 and clears slot 3. When slot 3 is
                            // empty nothing changes, so an existing slot 0 stays.
                            if (item.inventoryOptions[3] != null) {
                                item.inventoryOptions[0] = item.inventoryOptions[3];
                                item.inventoryOptions[3] = null;
                            }
                        } else if (item.itemId == 13116) {
                            item.inventoryOptions = null;
                        } else if (item.itemId >= 8007 && item.itemId <= 8013) {
                            // A fresh array replaces whatever the archive gave, leaving only
                            // "Break" in slot 0.
                            item.inventoryOptions = new String[5];
                            item.inventoryOptions[0] = "Break";
                        } else if (item.itemId >= 12419 && item.itemId <= 12421 || item.itemId >= 12457 && item.itemId <= 12459) {
                            item.inventoryOptions[4] = "Drop";
                        }
                    } else {
                        item.inventoryOptions[2] = null;
                        item.inventoryOptions[3] = null;
                    }

                    // Checked again because id 13116 sets the array to null just above.
                    if (item.inventoryOptions != null) {
                        // For every id but 21817, a "Dismantle" in slot 3 moves to slot 4,
                        // overwriting what slot 4 held.
                        if (item.itemId != 21817 && "Dismantle".equals(item.inventoryOptions[3])) {
                            item.inventoryOptions[4] = "Dismantle";
                            item.inventoryOptions[3] = null;
                        }

                        // Exact, case-sensitive renames of slot 4: "Uncharge" and "Dissolve"
                        // become "Revert", and "Destroy" becomes "Drop".
                        if ("Uncharge".equals(item.inventoryOptions[4]) || "Dissolve".equals(item.inventoryOptions[4])) {
                            item.inventoryOptions[4] = "Revert";
                        } else if ("Destroy".equals(item.inventoryOptions[4])) {
                            item.inventoryOptions[4] = "Drop";
                        }
                    }
                }
                // Overrides run after the generic option edits, so they can undo them. They also
                // run before note text is built, so an override that sets notedTemplateId gets
                // note text in the next step.
                applyOverrides(item);
            }
            // linked marks items whose override already called buildNoteText or setNotedItem.
            // Skipping them keeps the name and options the override set afterwards from being
            // overwritten.
            if (!item.linked && item.notedTemplateId != -1) {
                item.buildNoteText();
            }

            // These ids get bit 1 of actionFlags after overrides ran. The first group also gets a
            // fixed five-slot option array that replaces any earlier one.
            switch (item.itemId) {
                case 764, 766, 5509, 5510, 5512, 5514, 13226 -> {
                    item.actionFlags = 1;
                    item.inventoryOptions = new String[5];
                    item.inventoryOptions[0] = "Fill";
                    item.inventoryOptions[2] = "Check";
                    item.inventoryOptions[3] = "Empty";
                    item.inventoryOptions[4] = "Destroy";
                }
                case 11941, 22586 -> item.actionFlags = 1;
            }


            // Bits of actionFlags: 4 when slot 0 is "eat" and 8 when it is "drink", in any case;
            // otherwise 2 when slot 1 is set and no bit is set yet. Items given bit 1 by the
            // switch above never get bit 2. menuText takes the option that set the bit.
            if (item.inventoryOptions != null) {
                if ("eat".equalsIgnoreCase(item.inventoryOptions[0])) {
                    item.actionFlags = item.actionFlags | 4;
                    item.menuText = item.inventoryOptions[0];
                } else if ("drink".equalsIgnoreCase(item.inventoryOptions[0])) {
                    item.actionFlags = item.actionFlags | 8;
                    item.menuText = item.inventoryOptions[0];
                } else if (item.inventoryOptions[1] != null && item.actionFlags <= 0) {
                    item.actionFlags = item.actionFlags | 2;
                    item.menuText = item.inventoryOptions[1];
                }

                // Example: slot 0 "Eat" and name "Bread" give menuText "Eat @lre@Bread".
                if (item.menuText != null) {
                    item.menuText = item.menuText + " @lre@" + item.name;
                }
            }

        }
        // Called once, after every definition has its final options and flags, with the whole
        // array.
        TradePostOffers.loadItemFlags(ItemDefinition.itemDefinitions);
    }

    /**
     * Turns this item into a copy of item 3062 that points at notedId. noted is cleared after the
     * copy and linked is set, so loadDefinitions will not run buildNoteText for it, and the caller
     * sets the name and options next. notedTemplateId is written as 3062 after copyFrom, which
     * would otherwise have left 3062's own value there.
     */
    private void setNotedItem(int notedId) {
        this.copyFrom(3062, false);
        this.noted = false;
        this.linked = true;
        this.notedItemId = notedId;
        this.notedTemplateId = 3062;
    }

    /**
     * Makes this item a note. Looks and colours come from the template item notedTemplateId; name,
     * stackability and stack size come from item notedItemId. With no template it changes nothing.
     * With no unnoted item the looks are already copied, but name, examine and noted stay as they
     * were. The colour arrays are shared with the template, not copied, so editing them in place
     * edits the template too.
     */
    private void buildNoteText() {
        final ItemDefinition template;
        final ItemDefinition unnoted;
        if ((template = loadItem(this.notedTemplateId, false)) == null) {
            return;
        }
        this.modelId = template.modelId;
        this.modelZoom = template.modelZoom;
        this.rotation = template.rotation;
        this.modelOffset = template.modelOffset;
        this.cameraPitch = template.cameraPitch;
        this.offsetX = template.offsetX;
        this.offsetY = template.offsetY;
        this.originalColors = template.originalColors;
        this.replacementColors = template.replacementColors;
        if ((unnoted = loadItem(this.notedItemId, false)) == null) {
            return;
        }
        this.name = unnoted.name;
        this.stackable = unnoted.stackable;
        this.stackSize = unnoted.stackSize;
        String article = "a";
        char first;
        // "an" is chosen only when the name starts with an upper-case A, E, I, O or U: "Apple"
        // gives "an Apple", while a lower-case vowel or a null name keeps "a".
        if (unnoted.name != null && ((first = unnoted.name.charAt(0)) == 'A' || first == 'E' || first == 'I' || first == 'O' || first == 'U')) {
            article = "an";
        }
        this.examine = "Swap this note at any bank for " + article + " " + unnoted.name + ".";
        this.noted = true;
    }

    /**
     * Copies the look, worn models, colours, options, name and note links of sourceId into this
     * item, and changes nothing when the source id is out of range. originalColors,
     * replacementColors, inventoryOptions, stackCounts and stackModels get new arrays, so later
     * edits here do not reach the source; groundOptions is shared. Not copied: itemId, examine,
     * modelSet, the three scale values, linked, actionFlags, menuText, tradeFlags and
     * submenuOptions. stripOverrides is passed on to loadItem.
     */
    private void copyFrom(final int sourceId, final boolean stripOverrides) {
        final ItemDefinition from;
        if ((from = loadItem(sourceId, stripOverrides)) == null) {
            return;
        }
        this.primaryOffset = from.primaryOffset;
        this.secondaryOffset = from.secondaryOffset;
        this.lightAmbient = from.lightAmbient;
        this.femaleModel3 = from.femaleModel3;
        this.femaleModel2 = from.femaleModel2;
        this.femaleWearModel = from.femaleWearModel;
        this.maleModel3 = from.maleModel3;
        this.maleModel2 = from.maleModel2;
        this.femaleWearModel2 = from.femaleWearModel2;
        this.maleWearModel = from.maleWearModel;
        this.maleWearModel2 = from.maleWearModel2;
        this.cameraPitch = from.cameraPitch;
        this.lightDiffuse = from.lightDiffuse;
        if (from.originalColors != null) {
            this.originalColors = new int[from.originalColors.length];

            for (int k = 0; k < from.originalColors.length; ++k) {
                this.originalColors[k] = from.originalColors[k];
            }
        } else {
            this.originalColors = null;
        }

        this.maleModel1 = from.maleModel1;
        this.femaleModel1 = from.femaleModel1;
        this.modelId = from.modelId;
        this.offsetX = from.offsetX;
        this.modelOffset = from.modelOffset;
        this.offsetY = from.offsetY;
        this.modelZoom = from.modelZoom;
        this.rotation = from.rotation;
        this.cameraPitch = from.cameraPitch;
        this.stackSize = from.stackSize;
        this.noted = from.noted;
        this.groundOptions = from.groundOptions;
        this.name = from.name;
        this.notedItemId = from.notedItemId;
        this.notedTemplateId = from.notedTemplateId;
        this.femaleModel1 = from.femaleModel1;
        this.stackable = from.stackable;
        this.opacity = from.opacity;
        // A source with no options or stack arrays leaves this item's own arrays in place. The
        // colour arrays differ: they become null when the source has none.
        if (from.inventoryOptions != null) {
            this.inventoryOptions = new String[from.inventoryOptions.length];

            for (int k = 0; k < from.inventoryOptions.length; ++k) {
                this.inventoryOptions[k] = from.inventoryOptions[k];
            }
        }

        if (from.replacementColors != null) {
            this.replacementColors = new int[from.replacementColors.length];

            for (int k = 0; k < from.replacementColors.length; ++k) {
                this.replacementColors[k] = from.replacementColors[k];
            }
        } else {
            this.replacementColors = null;
        }
        if (from.stackCounts != null) {
            this.stackCounts = new int[from.stackCounts.length];
            for (int k = 0; k < from.stackCounts.length; ++k) {
                this.stackCounts[k] = from.stackCounts[k];
            }
        }

        if (from.stackModels != null) {
            this.stackModels = new int[from.stackModels.length];
            for (int k = 0; k < from.stackModels.length; ++k) {
                this.stackModels[k] = from.stackModels[k];
            }
        }

    }

    /**
     * Returns true for ids 995, 13204 and 8890 when the world setting differs from the value
     * recorded in coinFlags at their last override, and false for any other id. Each of those
     * overrides stores the current setting, so after one rebuild the item reads as unswitched
     * until the setting changes again. Example: coinFlags[0] starts false; with bloodMoney true,
     * getItem(995) rebuilds item 995 and sets coinFlags[0] to true.
     */
    private static boolean isSwitched(final int itemId) {
        if (itemId == 995) {
            return coinFlags[0] != Client.worldSettings.bloodMoney;
        } else if (itemId == 13204) {
            return coinFlags[1] != Client.worldSettings.bloodMoney;
        } else if (itemId == 8890) {
            return coinFlags[2] != Client.worldSettings.bloodMoney;
        } else {
            return false;
        }
    }

    /**
     * Applies hard-coded changes to one definition in place, chosen by itemId, and returns the
     * same object. Cases that start with copyFrom replace most fields with another item's, so
     * their edits must come after the copy. Ids with no case only get an examine text built from
     * the name. A slot write with no new array first needs the item to already have that array.
     */
    private static ItemDefinition applyOverrides(ItemDefinition itemDef) {
        switch (itemDef.itemId) {
            case 16 -> {
                itemDef.name = "TokHaar-kal";
                itemDef.examine = "The almighty bow resurrected out of the ghost town.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wear";
                itemDef.modelId = 4877;
                itemDef.maleModel1 = 2536;
                itemDef.femaleModel1 = 2537;
                itemDef.notedItemId = 19755;
                itemDef.modelZoom = 1850;
                itemDef.rotation = 460;
                itemDef.modelOffset = 230;
                itemDef.offsetX = 0;
                itemDef.offsetY = 5;
                // Switches this item to the other model set; hasModels, buildModel and
                // getInventoryModel all pass modelSet to Model.
                itemDef.modelSet = AssetType.COSMETICS_MODELS;
            }
            case 15 -> {
                itemDef.name = "War bow";
                itemDef.examine = "The almighty bow resurrected out of the ghost town.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wear";
                itemDef.modelId = 2443;
                itemDef.maleModel1 = 2433;
                itemDef.femaleModel1 = 2433;
                // Only item 861's rotation is used. During loading, item 861 has been parsed but
                // its own second pass has not run yet, since 15 comes first.
                var item = ItemDefinition.getItem(861);
                itemDef.modelZoom = 1640;
                itemDef.rotation = item.rotation;
                itemDef.modelOffset = 1380;
                itemDef.offsetX = 8;
                itemDef.offsetY = 7;
                itemDef.modelSet = AssetType.COSMETICS_MODELS;
            }
            case 24 -> {
                itemDef.name = "Etherial sword";
                itemDef.examine = "The almighty sword resurrected out of the ghost town.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wear";
                itemDef.modelId = 2715;
                itemDef.maleModel1 = 2714;
                itemDef.femaleModel1 = 2714;
                itemDef.modelZoom = 1450;
                itemDef.rotation = 380;
                itemDef.modelOffset = 2;
                itemDef.offsetX = 5;
                itemDef.offsetY = 18;
                itemDef.modelSet = AssetType.COSMETICS_MODELS;
            }
            case 79 -> {
                // Cases 79 to 83 take every copied field from another item and only rename it.
                itemDef.copyFrom(20370, false);
                itemDef.name = "(temporary) Bandos godsword";
            }
            case 80 -> {
                itemDef.copyFrom(20372, false);
                itemDef.name = "(temporary) Saradomin godsword";
            }
            case 81 -> {
                itemDef.copyFrom(20374, false);
                itemDef.name = "(temporary) Zamorak godsword";
            }
            case 82 -> {
                itemDef.copyFrom(20368, false);
                itemDef.name = "(temporary) Armadyl godsword";
            }
            case 83 -> {
                itemDef.copyFrom(13652, false);
                itemDef.name = "(temporary) Dragon claws";
            }
            case 405 -> {
                itemDef.copyFrom(6199, false);
                itemDef.name = "Haunted box";
                // Writing slot 0 leaves item 6199 as it was, because copyFrom gave this item a new
                // colour array.
                itemDef.originalColors[0] = 51109;
                itemDef.examine = "A chance to get exclusive items.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Quick-open";
                itemDef.inventoryOptions[0] = "Open";
            }
            case 607 -> {
                itemDef.name = "500 credits scroll (50$)";
                itemDef.examine = "500 credits which you can spend in the Sponsor store(s).";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Open";
                // noted with no notedTemplateId: the sprite methods mark the sprite with fullWidth
                // 33 but draw no note overlay, which depends on notedTemplateId.
                itemDef.noted = true;
            }
            case 608 -> {
                itemDef.name = "250 credits scroll (25$)";
                itemDef.examine = "250 credits which you can spend in the Sponsor store.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Open";
                itemDef.noted = true;
            }
            case 619 -> {
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Claim";
                itemDef.inventoryOptions[4] = "Drop";
                itemDef.name = "5 Vote points";
                itemDef.examine = "Ticket which grants you 5 vote points.";
            }
            case 620 -> {
                itemDef.copyFrom(2996, false);
                itemDef.name = "Easter ticket";
                itemDef.examine = "You can buy a Easter box by right-clicking the Easter ticket.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Purchase Easter box";
            }
            case 621 -> {
                itemDef.copyFrom(2996, false);
                itemDef.name = "Old Summer ticket";
                itemDef.originalColors = new int[]{51109};
                itemDef.examine = "You can buy a Old Summer box by right-clicking the Old Summer ticket.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Purchase Old Summer box";
            }
            case 786 -> {
                itemDef.name = "100 credits scroll (10$)";
                itemDef.examine = "100 credits which you can spend in the Sponsor store.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Open";
                itemDef.noted = true;
            }
            case 882 -> {
                // Replaces only the third stack variant; item 882 keeps the rest of its parsed
                // stack arrays.
                itemDef.stackModels[2] = 897;
            }
            case 894 -> {
                itemDef.copyFrom(22981, false);
                itemDef.name = "Ferocious gloves (broken)";
                itemDef.inventoryOptions = new String[5];
            }
            case 995 -> {
                ItemDefinition.getItem(996);
                // The look comes from item 13307 or item 996, depending on the world setting, read
                // with stripOverrides true. coinFlags[0] then records the setting used, which is
                // the value isSwitched compares against.
                if (Client.worldSettings.bloodMoney) {
                    itemDef.copyFrom(13307, true);
                    itemDef.name = "Blood money";
                } else {
                    itemDef.copyFrom(996, true);
                    itemDef.name = "Coins";
                }
                coinFlags[0] = Client.worldSettings.bloodMoney;
            }
            // stripOverrides true makes loadItem return item 995 as stored even when 995 is
            // switched, so building 996 never runs the 995 case, which itself copies from 996.
            case 996 -> itemDef.copyFrom(995, true);
            case 1464 -> {
                itemDef.copyFrom(2996, false);
                itemDef.name = "Old H'ween ticket";
                itemDef.examine = "You can transform this ticket into the Easter event ticket.";
                itemDef.originalColors = new int[]{51109};
                itemDef.replacementColors = new int[]{51109};
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Transform to new tickets";
            }
            case 1490 -> {
                itemDef.copyFrom(619, false);
                itemDef.name = "PK Point ticket";
                itemDef.examine = "You can buy items at the Emblem Trader with the tickets.";
                itemDef.originalColors = new int[]{51109};
                itemDef.replacementColors = new int[]{51109};
                itemDef.noted = true;
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Claim-all";
            }
            case 3460 -> {
                itemDef.name = "Treasure key";
                itemDef.examine = "You can open the Treasure chest with this key.";
            }
            case 4153 -> {
                // Replaces slot 4 of the copied options; the copy is this item's own array, so
                // item 24225 keeps its option.
                itemDef.copyFrom(24225, false);
                itemDef.inventoryOptions[4] = "Drop";
            }
            case 4214 -> {
                itemDef.copyFrom(24123, false);
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wield";
                itemDef.inventoryOptions[4] = "Drop";
            }
            case 4224 -> {
                itemDef.copyFrom(24127, false);
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wear";
                itemDef.inventoryOptions[4] = "Drop";
            }
            case 5000 -> {
                itemDef.name = "Servant";
                itemDef.examine = "A servant with various perks when dropped.";
                itemDef.modelId = 140;
                itemDef.modelZoom = 1960;
                itemDef.offsetY = -22;
                itemDef.notedItemId = 19770;
            }
            case 5019 -> {
                itemDef.copyFrom(2996, false);
                itemDef.name = "Winter ticket";
                itemDef.originalColors = new int[]{52009};
                itemDef.examine = "You can buy a Winter box by talking to .. at home.";
                itemDef.inventoryOptions = new String[5];
            }
            case 5020 -> {
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Claim";
                itemDef.inventoryOptions[4] = "Drop";
                itemDef.name = "1 Vote point";
                itemDef.examine = "Ticket which grants you 1 vote point.";
            }
            case 5021 -> {
                itemDef.copyFrom(2996, false);
                itemDef.name = "Summer ticket";
                itemDef.originalColors = new int[]{51109};
                itemDef.examine = "You can buy a Summer box by right-clicking the Summer ticket.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Purchase Summer box";
            }
            case 5022 -> {
                itemDef.copyFrom(2996, false);
                itemDef.name = "Haunted ticket";
                itemDef.originalColors = new int[]{51109};
                itemDef.examine = "You can buy a Haunted box by right-clicking the Haunted ticket.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Purchase Haunted box";
            }
            case 5023 -> {
                itemDef.copyFrom(2996, false);
                itemDef.name = "Old Winter ticket";
                itemDef.originalColors = new int[]{51109};
                itemDef.examine = "You can buy a Winter box by right-clicking the Winter ticket.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Purchase Winter box";
            }
            case 6199 -> {
                // Item 6199 edits its parsed arrays directly. Many box cases copy 6199 with
                // stripOverrides false, and loadItem returns a stored entry without reapplying
                // overrides. What they copy therefore depends on whether 6199's own pass has run,
                // which during loading holds for ids above 6199 but not for 405.
                itemDef.originalColors[0] = 937;
                itemDef.examine = "A chance to get rare items such as third-age, partyhats and valuable items.";
                itemDef.inventoryOptions[1] = "Quick-open";
                itemDef.inventoryOptions[0] = "Open";
            }
            case 6200 -> {
                itemDef.copyFrom(6199, false);
                itemDef.name = "Vote box";
                itemDef.originalColors[0] = 21396;
                itemDef.examine = "A chance to get rare items such as third-age, partyhats and valuable items.";
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 19756;
                itemDef.inventoryOptions[1] = "Open";
            }
            case 6759 -> {
                itemDef.inventoryOptions = new String[5];
                // Sets slot 2 of originalColors, so item 6759 needs at least three colour pairs.
                // Items 6760, 6761 and 6762 copy 6759 and overwrite the same slot with their own
                // value.
                itemDef.originalColors[2] = 937;
                itemDef.name = "Red casket (normal)";
                itemDef.inventoryOptions[3] = "Open";
                itemDef.notedItemId = 19766;
            }
            case 6760 -> {
                // 6759 has a lower id, so during loading its name, options and colour change are
                // already in place when copied here.
                itemDef.copyFrom(6759, false);
                itemDef.originalColors[2] = 21396;
                itemDef.name = "Green casket (normal)";
                itemDef.notedItemId = 19767;
            }
            case 6761 -> {
                itemDef.copyFrom(6759, false);
                itemDef.originalColors[2] = 51109;
                itemDef.name = "Purple casket (rare)";
            }
            case 6762 -> {
                itemDef.copyFrom(6759, false);
                itemDef.originalColors[2] = 8128;
                itemDef.name = "Golden casket (extreme)";
            }
            case 6802 -> {
                itemDef.inventoryOptions = new String[5];
                itemDef.name = "Yell tag scroll";
                itemDef.inventoryOptions[3] = "Open";
                itemDef.notedItemId = 19759;
            }
            case 6803 -> {
                itemDef.copyFrom(20232, false);
                itemDef.name = "Name change scroll";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[0] = "Open";
            }
            case 6806 -> {
                itemDef.name = "1 credit";
                itemDef.examine = "1 credit which you can spend in the Sponsor store.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Claim";
                itemDef.noted = true;
            }
            case 6807 -> {
                itemDef.name = "10 credits scroll (1$)";
                itemDef.examine = "10 credits which you can spend in the Sponsor store.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Claim";
                itemDef.noted = true;
            }
            case 6828 -> {
                itemDef.copyFrom(6199, false);
                itemDef.name = "Ultra mystery box";
                itemDef.originalColors[0] = 256;
                itemDef.notedItemId = 19757;
                itemDef.examine = "A chance to get rare items such as third-age, partyhats and valuable items.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Quick-open";
                itemDef.inventoryOptions[0] = "Open";
            }
            case 6829 -> {
                itemDef.copyFrom(6199, false);
                itemDef.name = "Winter box";
                itemDef.originalColors[0] = 47000;
                itemDef.examine = "A chance to get Winter related items, torva & ring of vigour.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Quick-open";
                itemDef.inventoryOptions[0] = "Open";
            }
            case 6830 -> {
                itemDef.copyFrom(6199, false);
                itemDef.name = "Pet box";
                itemDef.originalColors[0] = 255;
                itemDef.examine = "A chance to get unobtainable pets.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Quick-open";
                itemDef.inventoryOptions[0] = "Open";
            }
            case 6831 -> {
                itemDef.copyFrom(6199, false);
                itemDef.name = "3rd age box";
                itemDef.examine = "A chance to get a random 3rd age item.";
                itemDef.originalColors[0] = 37503;
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Quick-open";
                itemDef.inventoryOptions[0] = "Open";
            }
            case 6832 -> {
                itemDef.copyFrom(6199, false);
                itemDef.name = "Easter box";
                itemDef.originalColors[0] = 6567;
                itemDef.examine = "A chance to get Easter related items, torva & ring of vigour.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Quick-open";
                itemDef.inventoryOptions[0] = "Open";
            }
            case 6833 -> {
                itemDef.name = "Super Mystery box";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Quick-open";
                itemDef.inventoryOptions[0] = "Open";
            }
            case 6834 -> {
                itemDef.copyFrom(6199, false);
                itemDef.name = "Old Summer box";
                itemDef.originalColors[0] = 222;
                itemDef.examine = "A chance to get Old Summer related items, torva & ring of vigour.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Quick-open";
                itemDef.inventoryOptions[0] = "Open";
            }
            case 6835 -> {
                itemDef.copyFrom(6199, false);
                itemDef.name = "Old Winter box";
                itemDef.originalColors[0] = 6067;
                itemDef.examine = "A chance to get Winter related items, torva & ring of vigour.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Quick-open";
                itemDef.inventoryOptions[0] = "Open";
            }
            case 6852 -> {
                itemDef.copyFrom(6199, false);
                itemDef.name = "Summer box";
                itemDef.originalColors[0] = 9067;
                itemDef.examine = "A chance to get Summer related items, torva & ring of vigour.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Quick-open";
                itemDef.inventoryOptions[0] = "Open";
            }
            case 6944 -> {
                itemDef.copyFrom(12786, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.name = "Upgrade to salve (i)";
            }
            case 6949 -> {
                itemDef.copyFrom(12786, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.name = "Crystal weapon (c) ornament";
            }
            case 7775 -> {
                itemDef.copyFrom(13190, true);
                itemDef.name = "Membership bond (30 days)";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Claim-X";
                itemDef.inventoryOptions[4] = "Claim-All";
                itemDef.noted = true;
            }
            case 8151 -> {
                itemDef.name = "Treasure chest";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Open";
            }
            case 8558 -> {
                itemDef.name = "Blackjack table";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[4] = "Create";
                itemDef.examine = "Click on the create option, stand in a free spot.";
            }
            case 8890 -> {
                // Same scheme as 995, using coinFlags[2]. During loading this case runs in the
                // second pass, because only 995 and 13204 are excluded there.
                if (Client.worldSettings.bloodMoney) {
                    itemDef.copyFrom(13307, true);
                    itemDef.name = "150M Blood money";
                } else {
                    itemDef.copyFrom(996, true);
                    itemDef.name = "150M Coins";
                }
                coinFlags[2] = Client.worldSettings.bloodMoney;
            }
            case 10025 -> {
                // setNotedItem makes this item a copy of item 3062 linked to item 13364; the name
                // and options set next replace the copied ones.
                itemDef.setNotedItem(13364);
                itemDef.name = "Shayzien armour box";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Open";
            }
            case 10026 -> {
                itemDef.setNotedItem(11021);
                itemDef.name = "Chicken outfit box";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Open";
            }
            case 10027 -> {
                itemDef.setNotedItem(21847);
                itemDef.name = "Snow imp costume box";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Open";
            }
            case 10498, 10499 -> {
                itemDef.inventoryOptions[3] = null;
                itemDef.examine = "It's a " + itemDef.name;
            }
            case 10500 -> {
                itemDef.name = "Dice bag";
                itemDef.examine = "A 100-sided dice.";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Roll";
                itemDef.modelId = 35150;
                itemDef.modelZoom = 820;
                itemDef.rotation = 175;
                itemDef.modelOffset = 0;
                itemDef.offsetX = -5;
                itemDef.offsetY = -18;
                itemDef.examine = "It's a " + itemDef.name;
                itemDef.modelSet = AssetType.COSMETICS_MODELS;
            }
            // An empty five-slot array, so no inventory option remains.
            case 10587, 21907 -> itemDef.inventoryOptions = new String[5];
            case 10934 -> {
                itemDef.name = "Double Experience for 30 Minutes (Clan)";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Claim";
            }
            case 10935 -> {
                itemDef.name = "20% Improved Drops for 30 mins. (Clan)";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Claim";
            }
            case 10936 -> {
                itemDef.name = "100% PvP BM boost for 30 mins. (Clan)";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Claim";
            }
            case 10942 -> {
                itemDef.name = "Unlock clan cape (Clan)";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Claim";
            }
            case 11283 -> {
                // Only links this item to its note 19764, whose case points back with notedItemId
                // 11283.
                itemDef.notedItemId = 19764;
            }
            case 11740 -> {
                itemDef.name = "Enchant Slayer helmet";
                itemDef.examine = "Imbue with your slayer helmet to make it the (i) version.";
                itemDef.inventoryOptions = new String[5];
            }
            case 11847 -> {
                itemDef.notedItemId = 19763;
            }
            case 11862 -> {
                itemDef.notedItemId = 19760;
            }
            case 11863 -> {
                itemDef.notedItemId = 19761;
            }
            // These ids get a new array with only slots 1 and 2 set, which discards any archive
            // options.
            case 11864, 11865, 19639, 19641, 19643, 19645, 19647, 19649, 21264, 21266, 21888, 21890 -> {
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wear";
                itemDef.inventoryOptions[2] = "Check";
            }
            case 12783 -> {
                itemDef.name = "Ring enchanter scroll";
                itemDef.examine = "Enchant your normal ring to the (i) version by using it on your ring.";
            }
            case 12848 -> {
                itemDef.copyFrom(24227, false);
                itemDef.name = "Granite maul (or)";
                itemDef.inventoryOptions[4] = "Drop";
            }
            case 12855, 12856 -> {
                itemDef.inventoryOptions[2] = "Check";
                itemDef.examine = "It's a " + itemDef.name;
            }
            case 12897 -> {
                itemDef.setNotedItem(1037);
                itemDef.name = "Bunny outfit box";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Open";
            }
            case 12898 -> {
                itemDef.setNotedItem(9925);
                itemDef.name = "Skeleton outfit box";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Open";
            }
            case 12899 -> {
                itemDef.inventoryOptions[3] = "Revert";
            }
            case 12902 -> {
                itemDef.inventoryOptions[4] = "Dismantle";
            }
            case 12904 -> {
                itemDef.inventoryOptions[2] = "Check";
            }
            case 12926 -> {
                itemDef.notedItemId = 19765;
                itemDef.inventoryOptions[4] = "Drop";
            }
            // Clears slot 3 of the options these items already have; no new array is made.
            case 12929, 13196, 13197, 13198, 13199 -> {
                itemDef.inventoryOptions[3] = null;
            }
            case 13091 -> {
                itemDef.copyFrom(23987, false);
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wield";
                itemDef.inventoryOptions[4] = "Drop";
            }
            case 13105 -> {
                itemDef.name = "Fancy strong armour 1";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wear";
                itemDef.inventoryOptions[3] = "Upgrade";
            }
            case 13106 -> {
                itemDef.name = "Fancy strong armour 2";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wear";
            }
            case 13113 -> {
                itemDef.name = "Fancy strong armour 1";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wear";
                itemDef.inventoryOptions[3] = "Upgrade";
            }
            case 13114 -> {
                itemDef.name = "Fancy strong armour 2";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wear";
            }
            case 13190 -> {
                itemDef.copyFrom(7774, true);
                itemDef.name = "1M OSRS";
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Cash-out";
            }
            case 13204 -> {
                ItemDefinition.getItem(13205);
                // Like 995: the look depends on the world setting and coinFlags[1] records it,
                // while the name is the same either way.
                if (Client.worldSettings.bloodMoney) {
                    itemDef.copyFrom(20527, true);
                } else {
                    itemDef.copyFrom(13205, true);
                }
                itemDef.name = "Platinum token";
                coinFlags[1] = Client.worldSettings.bloodMoney;
                itemDef.examine = "Use on banker or bank booth to exchange into coins.";
            }
            case 13205 -> {
                // Uses stripOverrides true, so the 13204 case is never entered from here.
                itemDef.copyFrom(13204, true);
                itemDef.inventoryOptions = new String[5];
            }
            case 13280 -> {
                itemDef.inventoryOptions[3] = "Toggles";
            }
            case 13302 -> {
                itemDef.name = "Casket key";
                itemDef.originalColors = new int[]{937};
                itemDef.replacementColors = new int[]{8128};
                itemDef.notedItemId = 19768;
            }
            case 13329, 13331, 13333, 13335, 13337, 20760, 21285, 21776, 21780, 21784, 21898 -> {
                // Copies 13280's five options one by one into a new array, so later edits here do
                // not reach 13280. 13280 has a lower id than any id in this group, so during
                // loading its slot 3 "Toggles" is already set.
                var item = ItemDefinition.getItem(13280);
                itemDef.inventoryOptions = new String[5];
                for (int idx = 0; idx < itemDef.inventoryOptions.length; ++idx) {
                    itemDef.inventoryOptions[idx] = item.inventoryOptions[idx];
                }
            }
            case 13343 -> {
                itemDef.notedItemId = 19762;
            }
            case 13700 -> {
                itemDef.name = "Loco Toro Jr";
                itemDef.examine = "Loco Toros small child.";
                itemDef.modelId = 31245;
                itemDef.modelSet = AssetType.COSMETICS_MODELS;
                itemDef.modelZoom = 1080;
                itemDef.rotation = 250;
                itemDef.modelOffset = 20;
                itemDef.offsetX = 0;
                itemDef.offsetY = 7;
            }
            case 15135 -> {
                itemDef.modelId = 2733;
                itemDef.name = "Korasi's sword";
                itemDef.modelZoom = 1744;
                itemDef.rotation = 330;
                itemDef.modelOffset = 1505;
                itemDef.offsetX = 0;
                itemDef.offsetY = 0;
                itemDef.maleModel1 = 5116;
                itemDef.femaleModel1 = 15384;
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wield";
                itemDef.inventoryOptions[4] = "Drop";
                itemDef.modelSet = AssetType.COSMETICS_MODELS;
                itemDef.notedItemId = 19771;
            }
            case 19000 -> {
                itemDef.copyFrom(26382, true);
            }
            case 19001 -> {
                itemDef.copyFrom(26409, true);
            }
            case 19002 -> {
                itemDef.copyFrom(26384, true);
            }
            case 19003 -> {
                itemDef.copyFrom(26410, true);
            }
            case 19004 -> {
                itemDef.copyFrom(26386, true);
            }
            case 19005 -> {
                itemDef.copyFrom(26411, true);
            }
            case 19006 -> {
                // Sets every field copyFrom would touch, plus scale and lighting, so only itemId,
                // examine and the other fields it leaves out keep their archive values. Items
                // 19006 and 19007 name each other in notedItemId; only 19007 has a template, so
                // only 19007 is drawn as a note.
                itemDef.modelId = 59615;
                itemDef.name = "Ring of vigour";
                itemDef.modelZoom = 720;
                itemDef.rotation = 165;
                itemDef.modelOffset = 1865;
                itemDef.offsetX = -7;
                itemDef.offsetY = -12;
                itemDef.noted = false;
                itemDef.stackSize = 10000;
                itemDef.stackable = true;
                itemDef.maleModel1 = -1;
                itemDef.primaryOffset = (byte) 0;
                itemDef.maleModel2 = -1;
                itemDef.femaleModel1 = -1;
                itemDef.secondaryOffset = (byte) 0;
                itemDef.femaleModel2 = -1;
                itemDef.groundOptions = new String[]{null, null, "Take", null, null};
                itemDef.inventoryOptions = new String[]{null, "Wear", null, null, "Drop"};
                itemDef.replacementColors = null;
                itemDef.originalColors = null;
                itemDef.maleModel3 = -1;
                itemDef.femaleModel3 = -1;
                itemDef.maleWearModel = -1;
                itemDef.maleWearModel2 = -1;
                itemDef.femaleWearModel = -1;
                itemDef.femaleWearModel2 = -1;
                itemDef.cameraPitch = 0;
                itemDef.notedItemId = 19007;
                itemDef.notedTemplateId = -1;
                itemDef.stackModels = null;
                itemDef.stackCounts = null;
                itemDef.scaleX = 128;
                itemDef.scaleY = 128;
                itemDef.scaleZ = 128;
                itemDef.lightAmbient = 0;
                itemDef.lightDiffuse = 0;
                itemDef.opacity = 0;
                itemDef.modelSet = AssetType.COSMETICS_MODELS;
            }
            case 19007 -> {
                itemDef.modelId = 59615;
                itemDef.name = "Ring of vigour";
                itemDef.modelZoom = 720;
                itemDef.rotation = 165;
                itemDef.modelOffset = 1865;
                itemDef.offsetX = -7;
                itemDef.offsetY = -12;
                itemDef.noted = false;
                itemDef.stackSize = 10000;
                itemDef.stackable = true;
                itemDef.maleModel1 = -1;
                itemDef.primaryOffset = (byte) 0;
                itemDef.maleModel2 = -1;
                itemDef.femaleModel1 = -1;
                itemDef.secondaryOffset = (byte) 0;
                itemDef.femaleModel2 = -1;
                itemDef.groundOptions = new String[]{null, null, "Take", null, null};
                itemDef.inventoryOptions = new String[]{null, "Wear", null, null, "Drop"};
                itemDef.replacementColors = null;
                itemDef.originalColors = null;
                itemDef.maleModel3 = -1;
                itemDef.femaleModel3 = -1;
                itemDef.maleWearModel = -1;
                itemDef.maleWearModel2 = -1;
                itemDef.femaleWearModel = -1;
                itemDef.femaleWearModel2 = -1;
                itemDef.cameraPitch = 0;
                itemDef.notedItemId = 19006;
                // Template 799 with linked unset means loadDefinitions runs buildNoteText for this
                // item right after this case, taking the name from item 19006.
                itemDef.notedTemplateId = 799;
                itemDef.stackModels = null;
                itemDef.stackCounts = null;
                itemDef.scaleX = 128;
                itemDef.scaleY = 128;
                itemDef.scaleZ = 128;
                itemDef.lightAmbient = 0;
                itemDef.lightDiffuse = 0;
                itemDef.opacity = 0;
                itemDef.modelSet = AssetType.COSMETICS_MODELS;
            }
            case 19750 -> {
                // Ids 19750 to 19771 are notes: each copies an item, then points notedItemId at it
                // with template 799. Those that leave linked unset get buildNoteText from
                // loadDefinitions after this case, which replaces the look with 799's and the name
                // with the unnoted item's.
                itemDef.copyFrom(22325, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 22325;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19751 -> {
                itemDef.copyFrom(21295, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 21295;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19752 -> {
                itemDef.copyFrom(22323, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 22323;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19753 -> {
                itemDef.copyFrom(22981, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 22981;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19754 -> {
                itemDef.copyFrom(22322, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 22322;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19755 -> {
                itemDef.copyFrom(16, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 16;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19756 -> {
                itemDef.copyFrom(6199, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 6199;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19757 -> {
                itemDef.copyFrom(6828, false);
                // These cases call buildNoteText themselves and set linked, so loadDefinitions
                // does not call it again. The empty options and the name set after the call
                // therefore remain.
                itemDef.linked = true;
                itemDef.notedItemId = 6828;
                itemDef.notedTemplateId = 799;
                itemDef.buildNoteText();
                itemDef.inventoryOptions = new String[5];
                itemDef.name = "Ultra Mystery box";
                itemDef.noted = true;
            }
            case 19758 -> {
                itemDef.copyFrom(22109, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 22109;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19759 -> {
                itemDef.copyFrom(6802, false);
                itemDef.notedItemId = 6802;
                itemDef.notedTemplateId = 799;
                itemDef.linked = true;
                itemDef.buildNoteText();
                itemDef.name = "Yell tag scroll";
                itemDef.inventoryOptions = new String[5];
                itemDef.noted = true;
            }
            case 19760 -> {
                itemDef.copyFrom(11862, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 11862;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19761 -> {
                itemDef.copyFrom(11863, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 11863;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19762 -> {
                itemDef.copyFrom(13343, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 13343;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19763 -> {
                itemDef.copyFrom(11847, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 11847;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19764 -> {
                itemDef.copyFrom(11283, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 11283;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19765 -> {
                itemDef.copyFrom(12926, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 12926;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19766 -> {
                itemDef.copyFrom(6759, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 6759;
                itemDef.notedTemplateId = 799;
                itemDef.linked = true;
                itemDef.buildNoteText();
                itemDef.name = "Red casket (normal)";
                itemDef.noted = true;
            }
            case 19767 -> {
                itemDef.copyFrom(6760, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 6760;
                itemDef.notedTemplateId = 799;
                itemDef.linked = true;
                itemDef.buildNoteText();
                itemDef.name = "Green casket (normal)";
                itemDef.noted = true;
            }
            case 19768 -> {
                itemDef.copyFrom(13302, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 13302;
                itemDef.notedTemplateId = 799;
                itemDef.linked = true;
                itemDef.buildNoteText();
                itemDef.name = "Casket key";
                itemDef.noted = true;
            }
            case 19769 -> {
                itemDef.copyFrom(23951, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 23951;
                itemDef.notedTemplateId = 799;
                itemDef.noted = true;
            }
            case 19770 -> {
                itemDef.copyFrom(5000, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 5000;
                itemDef.notedTemplateId = 799;
                itemDef.linked = true;
                itemDef.buildNoteText();
                itemDef.name = "Servant";
                itemDef.noted = true;
            }
            case 19771 -> {
                itemDef.copyFrom(15135, true);
                itemDef.inventoryOptions = new String[5];
                itemDef.notedItemId = 15135;
                itemDef.notedTemplateId = 799;
                itemDef.linked = true;
                itemDef.buildNoteText();
                itemDef.name = "Korasi's sword";
                itemDef.noted = true;
            }
            case 20232, 20233 -> {
                itemDef.name = "Name change scroll";
            }
            case 20655, 20657 -> {
                itemDef.inventoryOptions[4] = "Drop";
            }
            case 21034 -> {
                itemDef.name = "Prayer scroll";
            }
            case 21295 -> {
                // The unnoted item points back at its note: 21295 pairs with 19751, whose
                // notedItemId is 21295. The cases for 22109, 22322, 22323, 22325, 22981 and 23951
                // below do the same.
                itemDef.notedItemId = 19751;
            }
            case 21439 -> {
                itemDef.copyFrom(23351, false);
            }
            case 21634 -> {
                itemDef.copyFrom(21633, false);
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wear";
            }
            case 22109 -> {
                itemDef.notedItemId = 19758;
            }
            case 22322 -> {
                itemDef.notedItemId = 19754;
            }
            case 22323 -> {
                itemDef.notedItemId = 19752;
            }
            case 22325 -> {
                itemDef.notedItemId = 19750;
            }
            case 22438 -> {
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[3] = "Open";
            }
            case 22981 -> {
                itemDef.notedItemId = 19753;
            }
            case 23951 -> {
                itemDef.notedItemId = 19769;
            }
            case 24300, 24301, 24302, 24303, 24304 -> {
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wear";
            }
            case 25467 -> {
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[1] = "Wear";
            }
            case 26484 -> {
                itemDef.inventoryOptions[2] = null;
                itemDef.inventoryOptions[3] = "Check";
            }
            case 26651, 26653, 26654, 26655 -> {
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[0] = "Check";
            }
            // Same options as the 26651 group, but also marked noted, so the sprite methods give
            // it fullWidth 33.
            case 26652 -> {
                itemDef.noted = true;
                itemDef.inventoryOptions = new String[5];
                itemDef.inventoryOptions[0] = "Check";
            }
            default -> {
                // Any id without a case gets an examine text made from its current name, for
                // example "It's a Bread".
                itemDef.examine = "It's a " + itemDef.name;
            }
        }
        return itemDef;
    }

    /**
     * Ids whose first original colour loadDefinitions sets to 0.
     */
    private static int[] zeroedItemIds = new int[]{2503, 2497, 12381, 12383, 12385, 12387};
    /**
     * Sprites under two kinds of key. createSprite and createStackSprite use the plain item id,
     * and buildSprite uses (itemId + 128) << 16 | size. Each reader checks the stored fullWidth or
     * fullHeight before reusing an entry.
     */
    static LruCache spriteCache = new LruCache(100);
    /**
     * Number of definitions read from item.dat; after loading it equals itemDefinitions.length.
     */
    public static int itemCount;
    /**
     * The world setting used by the last override of 995, 13204 and 8890, in that order. All three
     * start false.
     */
    private static boolean[] coinFlags = new boolean[3];
    /**
     * Returns the lit inventory model, following a stack variant first. While stackSize is above
     * 1, the last of ten entries whose count is non-zero and no more than stackSize picks the
     * variant item. Example: stackCounts starting 2, 3, 5 with the rest 0 and stackSize 4 pick
     * stackModels[1]. The cache key is the chosen item's id alone, so the stack amount plays no
     * part in it.
     */
    public final Model getInventoryModel(int stackSize) {
        ItemDefinition def = this;

        while(def.stackModels != null && stackSize > 1) {
            int stackId = -1;

            for(int k = 0; k < 10; ++k) {
                if (stackSize >= def.stackCounts[k] && def.stackCounts[k] != 0) {
                    stackId = def.stackModels[k];
                }
            }

            if (stackId == -1) {
                break;
            }

            // stackSize becomes 1, so the loop ends after this one hop even when the variant has
            // its own stack list.
            def = loadItem(stackId, false);
            stackSize = 1;
        }

        Model model;
        if ((model = (Model) ItemDefinition.modelCache.get(def.itemId)) != null) {
            return model;
        } else {
            // When Model.load returns null nothing is cached, so a later call tries to load again.
            if ((model = Model.load(def.modelId, def.modelSet)) == null) {
                return null;
            }

            // Scaling runs only when some axis differs from 128, and the arguments go in the order
            // scaleX, scaleZ, scaleY.
            if (def.scaleX != 128 || def.scaleY != 128 || def.scaleZ != 128) {
                model.scale(def.scaleX, def.scaleZ, def.scaleY);
            }

            if (def.originalColors != null) {
                for(int k = 0; k < def.originalColors.length; ++k) {
                    model.recolor(def.replacementColors[k], def.originalColors[k]);
                }
            }

            // Base lighting of 64 and 768 plus this item's terms: lightAmbient 10 and lightDiffuse
            // -15 give 74 and 753. The other four arguments are fixed.
            model.light(64 + def.lightAmbient, 768 + def.lightDiffuse, -50, -10, -50, true);
            model.itemModel = true;

            // Stored after scaling, recolouring and lighting, so a cache hit returns the model
            // without redoing them.
            ItemDefinition.modelCache.put(model, def.itemId);

            return model;
        }
    }

    /**
     * Draws the largest stack variant, since -1 selects it, at the widget's size.
     */
    public static void setItemSprite(final Widget widget, final ItemDefinition item) {
        buildSprite(widget, item, item.itemId, -1);
    }

    /**
     * A negative id skips the lookup, and buildSprite then gives Sprite.EMPTY.
     */
    public static void setItemSpriteById(final Widget widget, final int itemId) {
        buildSprite(widget, itemId < 0 ? null : ItemDefinition.getItem(itemId), itemId, -1);
    }

    /**
     * Sets widget.sprite for itemId at widget.spriteSize. stackAmount is the amount used to
     * pick a stack model, and -1 selects the largest one. A negative id or a null item gives
     * Sprite.EMPTY.
     */
    private static void buildSprite(final Widget widget, final ItemDefinition item, final int itemId, int stackAmount) {
        widget.itemId = itemId;
        if (itemId >= 0 && item != null) {
            // Without a stack amount, use a large one so the biggest stack model is picked
            if (stackAmount < 0) {
                stackAmount = 10000000;
            }

            final int size = widget.spriteSize;
            // Example key: itemId 5 and size 36 give (5 + 128) << 16 | 36 = 8716324, because the
            // addition binds before the shift.
            Sprite sprite = (Sprite) spriteCache.get(itemId + 128 << 16 | size);
            // A cached sprite is reused only for the same stack amount and size, which are
            // recorded in fullWidth and fullHeight when it is built. On a mismatch it is dropped
            // and redrawn, and the new sprite replaces the cache entry.
            if (sprite != null && (sprite.fullWidth != stackAmount || sprite.fullHeight != size)) {
                sprite = null;
            }
            if (sprite != null) {
                widget.sprite = sprite;
            } else {
                // Zoom is scaled against a 32-pixel icon: size 64 gives 0.5, so a modelZoom of
                // 2000 becomes 1000.
                final double scale = 32.0 / size;

                // Find the correct item to use to render the sprite
                ItemDefinition finalItem = item;
                if (item.stackModels != null) {
                    // Find the largest stack model we have enough items for
                    // Similar to the algorithm in getInventoryModel above
                    int stackId = -1;
                    for (int k = 0; k < 10; ++k) {
                        if (stackAmount >= item.stackCounts[k] && item.stackCounts[k] != 0) {
                            stackId = item.stackModels[k];
                        }
                    }
                    // if we have a larger stack, change out the item
                    if (stackId != -1) {
                        finalItem = ItemDefinition.getItem(stackId);
                    }
                }

                // The variant was already chosen above, so getInventoryModel is asked for stack 1
                // to stop it making a second hop.
                final Model model = finalItem.getInventoryModel(1);
                if (model == null) {
                    // No model means no sprite and nothing cached, so the next call tries again.
                    widget.sprite = null;
                } else {
                    final Sprite drawn = new Sprite(size, size);
                    final ItemDefinition def = finalItem;
                    // Drawing redirects the shared Canvas2 target and clip and the Renderer centre
                    // and row offsets to this sprite. They are saved first and restored in finally
                    // even when drawing throws, and Renderer.enabled is off only while drawing.
                    Renderer.runWithDefault(() -> {
                        int saveCenterX = Renderer.centerX;
                        int saveCenterY = Renderer.centerY;
                        int[] saveRowOffsets = Renderer.rowOffsets;
                        int[] saveColors = Canvas2.pixels;
                        int saveWidth = Canvas2.width;
                        int saveHeight = Canvas2.height;
                        int saveClipLeft = Canvas2.clipLeft;
                        int saveClipTop = Canvas2.clipTop;
                        int saveClipRight = Canvas2.clipRight;
                        int saveClipBottom = Canvas2.clipBottom;

                        Renderer.enabled = false;
                        Canvas2.setTarget(size, size, drawn.pixels);
                        Canvas2.setViewport(size, 0, 0, 0, size);
                        Renderer.resetViewport();

                        try {
                            int zoom = (int) (def.modelZoom * scale);
                            // Rotation indexes the sine and cosine tables directly and each
                            // product is shifted right by 16: a table value of 32768 with zoom
                            // 1000 gives 500.
                            final int dx = Renderer.sinTable[def.rotation] * zoom >> 16;
                            final int dy = Renderer.cosTable[def.rotation] * zoom >> 16;
                            // calculateBounds runs before drawModel so that model.height, half of
                            // which is added to the vertical position, is current.
                            model.calculateBounds();

                            Canvas2.drawModel(
                                    model,
                                    def.modelOffset,
                                    def.cameraPitch,
                                    def.rotation, def.offsetX, dx + model.height / 2 + def.offsetY, dy + def.offsetY
                            );
                            // Mode 1 gets only the one-pixel border in applyShading, with no
                            // shadow.
                            applyShading(drawn, 1);
                        } finally {
                            Canvas2.setTarget(saveHeight, saveWidth, saveColors);
                            Canvas2.setClip(saveClipLeft, saveClipTop, saveClipRight, saveClipBottom);
                            Renderer.centerX = saveCenterX;
                            Renderer.centerY = saveCenterY;
                            Renderer.rowOffsets = saveRowOffsets;
                            Renderer.enabled = true;
                        }
                    });
                    drawn.fullHeight = size;
                    drawn.fullWidth = stackAmount;

                    widget.sprite = drawn;
                    // Stored under the same key as the lookup, so it replaces a mismatched entry.
                    spriteCache.put(drawn, itemId + 128 << 16 | size);
                }
            }
        } else {
            widget.sprite = Sprite.EMPTY;
        }
    }

    /**
     * stackSize picks the stack variant and is part of cache validation; any negative stackSize
     * acts like -1, which selects the largest variant.
     */
    public static void setItemSpriteScaled(final Widget widget, final int itemId, final int stackSize) {
        buildSprite(widget, itemId < 0 ? null : ItemDefinition.getItem(itemId), itemId, stackSize);

    }

    /**
     * @param mode -1 draws the model zoomed out, 0 adds a shadow and caches the sprite,
     *             above 0 draws it slightly zoomed out without caching
     */
    public static Sprite createSprite(final int itemId, int stackAmount, final int mode, final int quantity) {
        Sprite sprite;
        // The cache is read only when mode is 0 and quantity is not -1, but mode 0 still caches
        // the new sprite when quantity is -1.
        if (mode == 0 && quantity != -1) {
            sprite = (Sprite) ItemDefinition.spriteCache.get(itemId);
            // A cached entry is valid only if its fullHeight, the stack value stored at the end,
            // is 1 or -1. Otherwise it is dropped and redrawn.
            if (sprite != null && sprite.fullHeight != 1 && sprite.fullHeight != -1) {
                sprite = null;
            }
            if (sprite != null) {
                return sprite;
            }
        }
        ItemDefinition item = ItemDefinition.getItem(itemId);
        if (item == null) {
            // Falls back to item 0 when itemId is out of range.
            item = ItemDefinition.getItem(0);
        }

        if (item.stackModels == null) {
            // Without stack models, stackAmount is stored as -1 in fullHeight.
            stackAmount = -1;
        }
        final Model model;
        // Stack variants are not followed here: the item itself is drawn with stack 1.
        if ((model = item.getInventoryModel(1)) == null) {
            return null;
        }
        Sprite noteSprite = null;
        // A note draws the sprite of notedItemId, in mode -1 (zoomed by 1.5) with stack 10, on top
        // of its own model. The whole sprite fails when that one cannot be drawn.
        if (item.notedTemplateId != -1) {
            noteSprite = createStackSprite(item.notedItemId, 10, -1);
            if (noteSprite == null) {
                return null;
            }
        }
        sprite = new Sprite(32, 32);
        final ItemDefinition def = item;
        final Sprite overlay = noteSprite;
        final Sprite target = sprite;
        // Same save, redirect and restore of renderer state as in buildSprite, here on a fixed 32
        // by 32 target.
        Renderer.runWithDefault(() -> {
            int saveCenterX = Renderer.centerX;
            int saveCenterY = Renderer.centerY;
            int[] saveRowOffsets = Renderer.rowOffsets;
            int[] saveColors = Canvas2.pixels;
            int saveWidth = Canvas2.width;
            int saveHeight = Canvas2.height;
            int saveClipLeft = Canvas2.clipLeft;
            int saveClipTop = Canvas2.clipTop;
            int saveClipRight = Canvas2.clipRight;
            int saveClipBottom = Canvas2.clipBottom;

            Renderer.enabled = false;
            Canvas2.setTarget(32, 32, target.pixels);
            Canvas2.setViewport(32, 0, 0, 0, 32);
            Renderer.resetViewport();

            try {
                int zoom = def.modelZoom;
                if (quantity != -1) {
                    // quantity scales zoom inversely with integer division: modelZoom 2000 and
                    // quantity 80 give 2500, and quantity 100 leaves 2000. A quantity of 0 would
                    // divide by zero.
                    zoom = def.modelZoom * 100 / quantity;
                }
                if (mode == -1) {
                    // Mode -1 multiplies by 1.5 (2000 becomes 3000) and any positive mode by 1.04
                    // (2000 becomes 2080), each truncated to an int.
                    zoom = (int) (zoom * 1.5D);
                }
                if (mode > 0) {
                    zoom = (int) (zoom * 1.04D);
                }
                int dx = Renderer.sinTable[def.rotation] * zoom >> 16;
                int dy = Renderer.cosTable[def.rotation] * zoom >> 16;
                model.calculateBounds();
                Canvas2.drawModel(model, def.modelOffset, def.cameraPitch, def.rotation, def.offsetX, dx + model.height / 2 + def.offsetY, dy + def.offsetY);
                if (overlay != null) {
                    // The overlay's full size is forced to 32 only for this draw and then
                    // restored, because fullWidth and fullHeight also carry the markers the cache
                    // checks read.
                    int savedWidth = overlay.fullWidth;
                    int savedHeight = overlay.fullHeight;
                    overlay.fullWidth = 32;
                    overlay.fullHeight = 32;
                    overlay.draw(0, 0);
                    overlay.fullWidth = savedWidth;
                    overlay.fullHeight = savedHeight;
                }

                applyShading(target, mode);
                if (mode == 0) {
                    // Cached inside the render step, after shading, so only a finished sprite is
                    // stored.
                    ItemDefinition.spriteCache.put(target, itemId);
                }
            } finally {
                Canvas2.setTarget(saveHeight, saveWidth, saveColors);
                Canvas2.setClip(saveClipLeft, saveClipTop, saveClipRight, saveClipBottom);
                Renderer.centerX = saveCenterX;
                Renderer.centerY = saveCenterY;
                Renderer.rowOffsets = saveRowOffsets;
                Renderer.enabled = true;
            }
        });
        // fullWidth 33 marks a noted item and 32 any other. fullHeight holds stackAmount.
        sprite.fullWidth = item.noted ? 33 : 32;
        sprite.fullHeight = stackAmount;
        return sprite;
    }

    /**
     * Acts only on a sprite cached under the plain item id, which is how createSprite and
     * createStackSprite store them; sprites from buildSprite sit under other keys and are not
     * reached.
     */
    public static void releaseSprite(final int itemId) {
        Sprite sprite;
        if ((sprite = (Sprite) spriteCache.get(itemId)) != null) {
            sprite.restoreFullSize();
        }
    }

    /**
     * Like createSprite, but stackAmount also chooses a stack variant, and there is no quantity
     * zoom. Mode 0 reads and writes the cache under the plain item id.
     */
    public static Sprite createStackSprite(final int itemId, int stackAmount, final int mode) {
        Sprite sprite;
        if (mode == 0) {
            sprite = (Sprite) ItemDefinition.spriteCache.get(itemId);
            // Reused when fullHeight equals the requested stackAmount, or is -1 for an item without
            // stack models. Otherwise it is dropped and redrawn.
            if (sprite != null && (sprite.fullHeight != stackAmount && sprite.fullHeight != -1)) {
                sprite = null;
            }

            if (sprite != null) {
                return sprite;
            }
        }

        ItemDefinition item;
        // An out-of-range id gives null here, where createSprite falls back to item 0.
        if ((item = ItemDefinition.getItem(itemId)) == null) {
            return null;
        } else {
            // Without stack variants stackAmount becomes -1. This disables the variant search, and
            // the -1 stored in fullHeight is the value the mode-0 check accepts for any request.
            if (item.stackModels == null) {
                stackAmount = -1;
            }

            // Same selection rule as getInventoryModel: the last of ten entries with a non-zero
            // count no greater than stackAmount. Example: stackCounts 2, 3, 5, then zeros, with
            // stackAmount 10 pick stackModels[2].
            if (stackAmount > 1) {
                int stackId = -1;

                for (int k = 0; k < 10; ++k) {
                    if (stackAmount >= item.stackCounts[k] && item.stackCounts[k] != 0) {
                        stackId = item.stackModels[k];
                    }
                }

                if (stackId != -1) {
                    item = ItemDefinition.getItem(stackId);
                }
            }
            final Model model;
            if ((model = item.getInventoryModel(1)) == null) {
                return null;
            }
            Sprite noteSprite = null;
            if (item.notedTemplateId != -1) {
                // The recursive call uses mode -1, which neither reads nor writes the cache.
                noteSprite = ItemDefinition.createStackSprite(item.notedItemId, 10, -1);
                if (noteSprite == null) {
                    return null;
                }
            }

            sprite = new Sprite(32, 32);
            final Sprite overlay = noteSprite;
            final Sprite target = sprite;
            final ItemDefinition def = item;
            Renderer.runWithDefault(() -> {
                int saveCenterX = Renderer.centerX;
                int saveCenterY = Renderer.centerY;
                int[] saveRowOffsets = Renderer.rowOffsets;
                int[] saveColors = Canvas2.pixels;
                int saveWidth = Canvas2.width;
                int saveHeight = Canvas2.height;
                int saveClipLeft = Canvas2.clipLeft;
                int saveClipTop = Canvas2.clipTop;
                int saveClipRight = Canvas2.clipRight;
                int saveClipBottom = Canvas2.clipBottom;

                Renderer.enabled = false;
                Canvas2.setTarget(32, 32, target.pixels);
                Canvas2.setViewport(32, 0, 0, 0, 32);
                Renderer.resetViewport();

                try {
                    int zoom = def.modelZoom;
                    if (mode == -1) {
                        zoom = (int) (zoom * 1.5D);
                    }

                    if (mode > 0) {
                        zoom = (int) (zoom * 1.04D);
                    }

                    int dx = Renderer.sinTable[def.rotation] * zoom >> 16;
                    int dy = Renderer.cosTable[def.rotation] * zoom >> 16;
                    model.calculateBounds();
                    Canvas2.drawModel(model, def.modelOffset, def.cameraPitch, def.rotation, def.offsetX, dx + model.height / 2 + def.offsetY, dy + def.offsetY);
                    if (overlay != null) {
                        int savedWidth = overlay.fullWidth;
                        int savedHeight = overlay.fullHeight;
                        overlay.fullWidth = 32;
                        overlay.fullHeight = 32;
                        overlay.draw(0, 0);
                        overlay.fullWidth = savedWidth;
                        overlay.fullHeight = savedHeight;
                    }

                    applyShading(target, mode);
                    if (mode == 0) {
                        spriteCache.put(target, itemId);
                    }
                } finally {
                    Canvas2.setTarget(saveHeight, saveWidth, saveColors);
                    Canvas2.setClip(saveClipLeft, saveClipTop, saveClipRight, saveClipBottom);
                    Renderer.centerX = saveCenterX;
                    Renderer.centerY = saveCenterY;
                    Renderer.rowOffsets = saveRowOffsets;
                    Renderer.enabled = true;
                }

                // fullWidth follows the drawn definition, which may be the stack variant rather
                // than the item for itemId.
                if (def.noted) {
                    target.fullWidth = 33;
                } else {
                    target.fullWidth = 32;
                }
            });
            // Set after rendering; this is the value the mode-0 check at the top compares with.
            sprite.fullHeight = stackAmount;
            return sprite;
        }
    }

    /**
     * Shades a drawn icon. Every mode gets addBorder(1); modes above 1 also get addBorder(mode),
     * and mode 0 gets a shadow pass. Modes below 0 get only the first border.
     */
    private static void applyShading(final Sprite sprite, final int mode) {
        sprite.addBorder(1);

        if (mode > 1) {
            sprite.addBorder(mode);

        } else if (mode == 0) {
            // Shadow: empty pixels whose upper-left neighbour is drawn get a dark colour
            for (int row = sprite.height - 1; row > 0; --row) {
                // Scanning from the bottom-right means a pixel filled here is never read later as
                // an upper-left neighbour, so the shadow is one pixel wide. Row 0 and column 0 are
                // skipped because they have no upper-left neighbour.
                for (int rowStart = sprite.width * row, col = sprite.width - 1; col > 0; --col) {
                    if (sprite.pixels[col + rowStart] == 0 && sprite.pixels[col + rowStart - 1 - sprite.width] != 0) {
                        sprite.pixels[col + rowStart] = 3153952;
                    }
                }
            }
        }
    }

    /**
     * itemId stays -1 until loadDefinitions assigns the slot index.
     */
    public ItemDefinition() {
        this.itemId = -1;
    }

    /**
     * Set by setNotedItem and by note overrides that build their own text; loadDefinitions then
     * skips buildNoteText for the item.
     */
    private boolean linked;
    /**
     * Bits set by loadDefinitions: 1 for listed ids, and 2, 4 or 8 from the first two inventory
     * options.
     */
    int actionFlags = 0;
    /**
     * The chosen option joined to the name; built only when bit 2, 4 or 8 was set.
     */
    String menuText;
    /**
     * Filled only by loadDefinitions, for listed ids and name patterns; slot 0 is null in every
     * list it sets.
     */
    String[] submenuOptions;
    /**
     * Indexed by item id; null before loadDefinitions and after clearCaches.
     */
    public static ItemDefinition[] itemDefinitions;
    private int maleModel1;
    public int modelId;
    public String name;
    public String examine;
    /**
     * Pairs with replacementColors by index; both go to Model.recolor.
     */
    public int[] originalColors;
    public int[] replacementColors;
    public int modelZoom;
    public int rotation;
    public int modelOffset;
    private int offsetX;
    private int offsetY;
    public boolean stackable;
    public String[] groundOptions;
    public String[] inventoryOptions;
    private int maleModel2;
    /**
     * Vertical shift for gender 0 worn models, from opcode 23.
     */
    private byte primaryOffset;
    private int femaleModel1;
    private int femaleModel2;
    private byte secondaryOffset;
    private int maleModel3;
    private int femaleModel3;
    public int maleWearModel;
    public int maleWearModel2;
    public int femaleWearModel;
    public int femaleWearModel2;
    /**
     * The linked item: on a note, the item it stands for; on many overridden items, the id of
     * their note.
     */
    public int notedItemId;
    /**
     * Template item for a note's look, or -1 when the item is not a note; the sprite methods draw
     * notedItemId over items that have one.
     */
    public int notedTemplateId;
    private int scaleX;
    private int scaleY;
    private int scaleZ;
    private int lightAmbient;
    private int lightDiffuse;
    private int opacity;
    public int tradeFlags = 0;
    /**
     * Inventory models by item id, up to 50 entries.
     */
    public static LruCache modelCache = new LruCache(50);
    /**
     * The model set Model.load reads from; copyFrom leaves it unchanged.
     */
    public AssetType modelSet = AssetType.OLDSCHOOL_MODELS;
    /**
     * Variant item ids chosen by stack amount, paired by index with stackCounts; see
     * getInventoryModel.
     */
    public int[] stackModels;
    public int[] stackCounts;
    public int itemId;
    private int cameraPitch;
    public boolean noted;
    public int stackSize;
}
