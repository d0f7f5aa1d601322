/*
 * Decodes an actor's appearance record from a Buffer and turns it into a renderable Model.
 * readFrom fills the body slots, colour choices, animation ids and name key, and it packs them
 * into cacheKey. It then sets loaded, which createDrawable needs before it will return anything.
 * buildModel either delegates to an NPC definition or assembles kit and item parts, recolours,
 * scales and lights them, and stores the result in a static LRU cache shared by every instance.
 * The animated copy it returns is the shared Model.scratch object. createDrawable adds an optional
 * spot-animation model, a time-windowed attached effect model and a fade alpha on top of that
 * result.
 */
package render;

public final class LocModel extends Actor {

    /**
     * Returns null until readFrom has set loaded, or when buildModel has no model. Static actors
     * get the base appearance with none of the extras.
     */
    @Override
    public final Model createDrawable() {
        if (!loaded)
            return null;

        Model model = buildModel();
        if (model == null)
            return null;

        Model graphicModel = null;

        try {
            // The height is taken from the base appearance before any graphic or effect model is
            // merged in, so the extras never change modelHeight.
            super.modelHeight = model.height;
            model.lit = true;

            if (isStatic)
                return model;

            // A value of -1 in either field means there is no spot animation to add.
            if (spotAnimId != -1 && spotAnimFrame != -1) {
                try {
                    FrameDef graphic = FrameDef.forId(spotAnimId);
                    graphicModel = graphic.getModel();

                    // If the part list has no entry for spotAnimFrame, the extra part is skipped.
                    if (graphic.sequence != null && ModelLookup.find(graphic.sequence, spotAnimFrame) == null)
                        graphicModel = null;

                    if (graphicModel != null) {
                        Model armor = new Model(
                                true,
                                ModelLookup.isFrameEmpty(graphic.sequence, spotAnimFrame),
                                false,
                                graphicModel
                        );

                        // The graphic is shifted vertically by the negated plane value before the
                        // frame and scale are applied.
                        armor.translate(0, -plane, 0);
                        armor.prepareSkeleton();
                        if (graphic.sequence != null) {
                            armor.applyFrame(graphic.sequence, spotAnimFrame);
                        }

                        armor.vertexGroups = null;
                        armor.faceGroups = null;

                        // A scale of 128 on both axes leaves the call out, so 128 acts as
                        // unscaled.
                        if (graphic.scaleXZ != 128 || graphic.scaleY != 128) {
                            armor.scale(graphic.scaleXZ, graphic.scaleXZ, graphic.scaleY);
                        }

                        // These are the base appearance's lighting values from buildModel (64,
                        // 850, -30, -50, -30), offset by the graphic's ambient and contrast.
                        armor.light(
                                64 + graphic.ambient,
                                850 + graphic.contrast,
                                -30,
                                -50,
                                -30,
                                true
                        );

                        // If anything in this block throws, the trace is printed and the model
                        // without the graphic is kept.
                        model = new Model(new Model[] { model, armor });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (attached != null) {

                if (Client.cycle >= attachEnd) {
                    attached = null;
                }

                // The effect is drawn only from attachStart up to, but not including, attachEnd.
                // It is dropped above once attachEnd is reached.
                if (Client.cycle >= attachStart && Client.cycle < attachEnd) {

                    Model effectModel = attached;
                    // The effect is moved by the difference between its stored point and the
                    // actor's pixel position. For example, curX 640 and pixelX 600 shift it 40
                    // units along x.
                    effectModel.translate(curX - pixelX, curY - anchorY, curZ - pixelY);

                    // Orientations 512, 1024 and 1536 take three, two and one quarter turns. Any
                    // other value, including 0, leaves the effect unrotated.
                    switch (orientation) {

                        case 512 -> {
                            effectModel.rotate90();
                            effectModel.rotate90();
                            effectModel.rotate90();
                        }

                        case 1024 -> {
                            effectModel.rotate90();
                            effectModel.rotate90();
                        }

                        case 1536 -> {
                            effectModel.rotate90();
                        }

                    }

                    model = new Model(new Model[] { model, effectModel });

                    // These turns complete each case to four quarter turns, and the translate
                    // below undoes the shift. The attached model therefore returns to its stored
                    // pose for the next frame.
                    switch (orientation) {

                        case 512 -> {
                            effectModel.rotate90();
                        }

                        case 1024 -> {
                            effectModel.rotate90();
                            effectModel.rotate90();
                        }

                        case 1536 -> {
                            effectModel.rotate90();
                            effectModel.rotate90();
                            effectModel.rotate90();
                        }

                    }

                    effectModel.translate(pixelX - curX, anchorY - curY, pixelY - curZ);
                }
            }

            // The flag is set again because the merges above may have replaced model with a new
            // composite.
            model.lit = true;

        } catch (Exception e) {
            // On failure the model built so far is returned, and the fade step below is skipped.
            e.printStackTrace();
            return model;
        }

        // Once fadeStartCycle has passed, fadeAlpha is used as the model alpha. It resets to zero
        // when fadeEndCycle is reached.
        if (fadeAlpha != 0 && fadeStartCycle < Client.cycle) {
            if (fadeEndCycle <= Client.cycle) {
                fadeAlpha = 0;
            } else {
                model.alpha = fadeAlpha;
            }
        }
        return model;
    }

    /**
     * The buffer is read from position 0 every time, so each call decodes a complete record. The
     * given index is stored in the name key.
     */
    public final void readFrom(int index, Buffer d) {
        d.position = 0;
        gender = d.readUnsignedByte();
        rotX = d.readUnsignedByte();
        rotY = d.readUnsignedByte();
        npcDef = null;
        visibilityMode = d.readUnsignedByte();

        // A zero byte marks an empty slot and uses one byte; otherwise the two bytes are combined.
        // For example, 1 then 44 gives 300, which selects kit 44.
        for (int i = 0; i < 12; i++) {
            int high = d.readUnsignedByte();
            if (high == 0) {
                bodySlots[i] = 0;
            } else {
                int low = d.readUnsignedByte();
                bodySlots[i] = (high << 8) + low;
                // The value 65535 in slot 0 means the actor appears as an NPC. The NPC id follows,
                // and the slot loop stops there.
                if (i == 0 && bodySlots[0] == 65535) {
                    npcDef = NpcDefinition.forId(d.readUnsignedShort());
                    break;
                }
            }
        }

        for (int i = 0; i < 5; i++) {
            int b = d.readUnsignedByte();
            // An index outside the target-colour row is clamped to 0, which buildModel treats as
            // keeping the source colour.
            if (b < 0 || b >= Tables.targetColors[i].length) {
                b = 0;
            }
            colorChoices[i] = b;
        }

        // Each animation id uses 65535 to mean none, which is stored as -1.
        standAnimation = d.readUnsignedShort();
        if (standAnimation == 65535) {
            standAnimation = -1;
        }
        emote = d.readUnsignedShort();
        if (emote == 65535) {
            emote = -1;
        }
        walkAnimation = d.readUnsignedShort();
        if (walkAnimation == 65535) {
            walkAnimation = -1;
        }
        lastTargetY = d.readUnsignedShort();
        if (lastTargetY == 65535) {
            lastTargetY = -1;
        }
        lastFace = d.readUnsignedShort();
        if (lastFace == 65535) {
            lastFace = -1;
        }
        lastAnim = d.readUnsignedShort();
        if (lastAnim == 65535) {
            lastAnim = -1;
        }
        runAnimation = d.readUnsignedShort();
        if (runAnimation == 65535) {
            runAnimation = -1;
        }
        ObjectFlags previous = nameKey;
        long name = d.readLong();

        // The key is replaced only when the read name or the index differs. Otherwise the
        // existing instance is kept.
        if (previous == null || previous.id != name || index != previous.flags) {
            nameKey = new ObjectFlags(name, index);
        }
        label = d.readString();

        // An NPC appearance takes its stand, walk and run animations from the definition and
        // clears the other four ids.
        if (npcDef != null) {
            standAnimation = npcDef.attackAnim;
            walkAnimation = npcDef.renderAnim;
            runAnimation = npcDef.renderAnim;
            lastFace = -1;
            lastAnim = -1;
            lastTargetY = -1;
            emote = -1;
        }

        scale = d.readUnsignedByte();
        extraId = d.readUnsignedShort();
        loaded = true;
        // loaded lets createDrawable produce a model, and the key is rebuilt from zero below.
        cacheKey = 0;

        // pack the appearance slots and colours into the model cache key
        for (int i = 0; i < 12; i++) {
            // Each of the 12 slots shifts the key four bits, and then five colour indices take
            // three bits each, with gender added last. For example, all-empty slots, zero
            // colours and a gender of 1 give a key of 1.
            cacheKey <<= 4;
            // A slot value below 256 still shifts the key, so each slot keeps its four-bit
            // position.
            if (bodySlots[i] >= 256) {
                cacheKey += bodySlots[i] - 256;
            }
        }

        // The upper bits of the first two slot values are folded in again at lower positions. For
        // example, slot 0 at 256+0x35 adds 0x35 >> 4 = 3.
        if (bodySlots[0] >= 256) {
            cacheKey += (bodySlots[0] - 256 >> 4);
        }

        if (bodySlots[1] >= 256) {
            cacheKey += (bodySlots[1] - 256 >> 8);
        }

        for (int i = 0; i < 5; i++) {
            cacheKey <<= 3;
            cacheKey += colorChoices[i];
        }

        cacheKey <<= 1;
        cacheKey += gender;
    }

    /**
     * A null name key gives false here and in the two checks below.
     */
    public final boolean isIgnored() {
        if (nameKey != null && nameKey.isIgnored()) {
            return true;
        }
        return false;
    }

    public final boolean isClanMember() {
        if (nameKey != null && nameKey.isClanMember()) {
            return true;
        }
        return false;
    }

    public final boolean isFriend() {
        if (nameKey != null && nameKey.isFriend()) {
            return true;
        }
        return false;
    }

    public final ObjectFlags getNameKey() {
        return nameKey;
    }

    /**
     * Returns null when a needed kit or item model is not ready and no earlier appearance is
     * cached.
     */
    public final Model buildModel() {

        if (npcDef != null) {

            AnimationRef animation = null;

            // The action sequence is used only when its delay has run out. Otherwise the pose
            // sequence, if any, is used.
            if (sequenceId >= 0 && animDelay == 0) {
                animation = AnimationRef.get(sequenceId, sequenceFrame);
            } else if (poseSequence >= 0) {
                animation = AnimationRef.get(poseSequence, poseFrame);
            }

            return npcDef.getModel(null, animation, null);
        }

        // The key starts as the packed appearance key, and each slot override below adds its own
        // offset.
        long modelKey = cacheKey;
        AnimationRef primaryAnimation = null;
        AnimationRef secondaryAnimation = null;
        int slot5Override = -1;
        int slot3Override = -1;

        if (sequenceId >= 0 && animDelay == 0) {
            primaryAnimation = AnimationRef.get(sequenceId, sequenceFrame);

            // A secondary pose frame is blended only when the pose is not the stand animation.
            if (poseSequence >= 0 && poseSequence != standAnimation) {
                secondaryAnimation = AnimationRef.get(poseSequence, poseFrame);
            }

            if (primaryAnimation != null) {

                if (primaryAnimation.sequence.slot5 >= 0) {
                    slot5Override = primaryAnimation.sequence.slot5;
                    // Swapping a slot changes the key by the difference plus 512, so the swapped
                    // look gets its own cache entry. For example, slot value 600 overridden to 700
                    // adds 612.
                    modelKey += (slot5Override - bodySlots[5] + 512);
                }

                if (primaryAnimation.sequence.slot3 >= 0) {
                    slot3Override = primaryAnimation.sequence.slot3;
                    modelKey += (slot3Override - bodySlots[3] + 512);
                }
            }

        } else if (poseSequence >= 0) {
            primaryAnimation = AnimationRef.get(poseSequence, poseFrame);
        }

        // Slot values from 256 to 511 select FloorTable.kits[value - 256]. Values of 512 and
        // up select item value - 512, and values below 256 add nothing.
        Model bakedAppearance = (Model) modelCache.get(modelKey);

        // Before building, every selected kit and item is checked, so a half-loaded appearance is
        // never cached.
        if (bakedAppearance == null) {

            boolean missingPart = false;

            for (int slot = 0; slot < 12; ++slot) {

                int bodySlot = bodySlots[slot];

                if (slot3Override >= 0 && slot == 3) {
                    bodySlot = slot3Override;
                }
                if (slot5Override >= 0 && slot == 5) {
                    bodySlot = slot5Override;
                }

                if (bodySlot >= 256 && bodySlot < 512 &&
                        !FloorTable.kits[bodySlot - 256].isReady()) {

                    missingPart = true;
                }

                if (bodySlot >= 512 &&
                        !ItemDefinition.getItem(bodySlot - 512).hasModels(gender)) {

                    missingPart = true;
                }
            }

            // The fallback is the last appearance this actor baked. It is not stored under the new
            // key, so the next call tries the build again.
            if (missingPart) {
                if (lastCacheKey != -1L) {
                    bakedAppearance = (Model) modelCache.get(lastCacheKey);
                }

                if (bakedAppearance == null) {
                    return null;
                }
            }
        }

        if (bakedAppearance == null) {

            Model[] parts = new Model[12];
            int partCount = 0;

            for (int slot = 0; slot < 12; ++slot) {

                int bodySlot = bodySlots[slot];

                if (slot3Override >= 0 && slot == 3) {
                    bodySlot = slot3Override;
                }

                if (slot5Override >= 0 && slot == 5) {
                    bodySlot = slot5Override;
                }

                if (bodySlot >= 256 && bodySlot < 512) {
                    Model overlayModel =
                            FloorTable.kits[bodySlot - 256].getModel();

                    if (overlayModel != null) {
                        parts[partCount++] = overlayModel;
                    }
                }

                if (bodySlot >= 512) {
                    Model itemModel =
                            ItemDefinition.getItem(bodySlot - 512)
                                    .buildModel(gender);

                    if (itemModel != null) {
                        parts[partCount++] = itemModel;
                    }
                }
            }

            // Empty slots and null part models are skipped, so partCount can be below 12.
            bakedAppearance = new Model(partCount, parts);

            // A choice of 0 leaves that colour group as it is.
            for (int colorIndex = 0; colorIndex < 5; ++colorIndex) {

                if (colorChoices[colorIndex] == 0) {
                    continue;
                }

                bakedAppearance.recolor(
                        Tables.sourceColors[colorIndex],
                        Tables.targetColors[colorIndex][colorChoices[colorIndex]]
                );

                // Colour group 1 also recolours one more fixed source colour, with a value from
                // the rotations table.
                if (colorIndex == 1) {
                    bakedAppearance.recolor(
                            -10304,
                            Tables.rotations[colorChoices[colorIndex]]
                    );
                }
            }

            bakedAppearance.prepareSkeleton();
            bakedAppearance.scale(132, 132, 132);
            bakedAppearance.light(64, 850, -30, -50, -30, true);
            // lastCacheKey is updated only after a complete build is cached, which keeps the
            // fallback above pointing at a finished appearance.
            modelCache.put(bakedAppearance, modelKey);
            lastCacheKey = modelKey;
        }

        // Static actors get the cached instance itself, with no animation applied.
        if (isStatic) {
            return bakedAppearance;
        }

        Model animatedModel = Model.scratch;
        // Every call overwrites the same scratch model, so the result is good only until the next
        // animated build. The non-short-circuit & checks both frames.
        animatedModel.copy(
                bakedAppearance,
                ModelLookup.isFrameEmpty(primaryAnimation) &
                        ModelLookup.isFrameEmpty(secondaryAnimation)
        );

        // With two frames the primary sequence's baseId is passed along with both frames. With one
        // frame only that frame is applied.
        if (primaryAnimation != null && secondaryAnimation != null) {
            animatedModel.applyFrames(
                    primaryAnimation.sequence.baseId,
                    secondaryAnimation,
                    primaryAnimation
            );
        } else if (primaryAnimation != null) {
            animatedModel.applyFrame(primaryAnimation);
        }

        animatedModel.calculateBounds();
        animatedModel.vertexGroups = null;
        animatedModel.faceGroups = null;

        return animatedModel;
    }

    /**
     * Returns true once readFrom has run.
     */
    @Override
    public final boolean isDead() {
        return loaded;
    }

    /**
     * A visibility byte of 254 hides the actor, and the field starts at 255.
     */
    public final boolean isHidden() {
        return visibilityMode == 254;
    }


    public int tileX2 = -1;
    public int tileY = -1;
    public final int index;
    /**
     * -1 means no appearance has been baked yet, so there is no fallback.
     */
    private long lastCacheKey;
    public NpcDefinition npcDef;
    boolean isStatic;
    public final int[] colorChoices;
    public int visibilityMode = 255;
    public int gender;
    public String label;
    /**
     * A static cache shared by every instance, holding up to 260 baked appearances keyed by the
     * packed appearance key.
     */
    static LruCache modelCache = new LruCache(260);
    public int scale;
    public int rotX;
    public int rotY;
    public int attachStart;
    int attachEnd;
    int anchorY;
    public boolean loaded;
    int curX;
    int curY;
    int curZ;
    Model attached;
    /**
     * Thirteen entries are allocated, but the code above reads and writes only indexes 0 to 11.
     */
    public final int[] bodySlots;
    private long cacheKey;
    int reserved1;
    int reserved2;
    int reserved3;
    int reserved4;
    long startTime;
    boolean flipped;
    public ObjectFlags nameKey;
    int extraId;
    // The kills and deaths the profile tab last showed, as the server sent them, and their ratio.
    // Both parts start at "0", so the ratio can be worked out before the other part arrives.
    String numerator = "0";
    String denominator = "0";
    String ratio;

    /**
     * The constructor stores the index and allocates the colour and slot arrays. Instances stay
     * unloaded until readFrom runs.
     */
    public LocModel(int idx) {
        lastCacheKey = -1L;
        isStatic = false;
        colorChoices = new int[5];
        loaded = false;
        bodySlots = new int[13];
        index = idx;
    }
}
