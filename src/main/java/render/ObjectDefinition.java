/*
 * Decodes object definitions from an archive's loc.dat and loc.idx on first request, patches
 * selected ids with fixed overrides, and builds their render models. loadDefinitions must run
 * first: it turns the index of entry lengths into byte offsets, sizes the instance cache and
 * creates both model caches. Each lookup moves the one shared reader to an entry, decodes its
 * opcodes over the defaults, and memoizes the result. buildModel loads raw models through
 * modelDataCache, then animates, rotates, recolors, scales, translates and lights them into
 * modelCache; getModel then bends transparent ones to the terrain.
 */
package render;

public final class ObjectDefinition {
   public static Client client;
   public String name;
   public String[] actions;
   public int animId;
   /**
    * The definition's own entry index, set after clamping. copyFrom never changes it, so a copied
    * definition still caches models under its own id.
    */
   private int locId = -1;
   /**
    * Holds finished, lit models under buildModel's packed key of entry, type index, orientation
    * and animation frame; it is created with a size of 30.
    */
   public static LruCache modelCache = new LruCache(30);
   /**
    * Holds raw loaded models keyed by model id, or by model id plus 65536 for the mirrored form;
    * loadDefinitions recreates it.
    */
   public static LruCache modelDataCache = new LruCache(500);
   private int[] recolorFrom;
   private int[] recolorTo;
   /**
    * Per-axis scales, where 128 leaves an axis unchanged; buildModel scales only when at least one
    * differs from 128.
    */
   private int scaleZ;
   private int scaleX;
   private int scaleY;
   private boolean mirrored;
   private boolean isVisible;
   public boolean clipped;
   public boolean isTransparent;
   /**
    * One reader over all of loc.dat. Each decode first moves its position to the entry's offset,
    * so one decode must finish reading before another moves it.
    */
   private static Buffer locDataReader;
   /**
    * Byte offset of each entry in loc.dat, indexed by definition id; its length bounds the valid
    * ids.
    */
   private static int[] locOffsets;
   public int sizeX;
   public int sizeY;
   public boolean clickable;
   public boolean isModelMulti;
   private boolean isBlocking;
   /**
    * Holds -1 until decode ends, then resolves to 1 if the object has collision and 0 otherwise,
    * unless opcode 75 already set it to 1; buildModel copies height into itemHeight when the value
    * is 1.
    */
   public int shadowMode;
   public byte[] textureData;
   public int mapIcon;
   public int lightLevel;
   public boolean hasCollision;
   private boolean needsNormals;
   /**
    * Shared scratch space for the parts of a multi-model definition before buildModel merges them;
    * it is reused across calls.
    */
   private static Model[] modelBuffer = new Model[4];
   private int translateX;
   private int translateY;
   private int translateZ;
   public int shadowSpread;
   public int[] modelIds;
   public int[] modelTypes;
   private byte ambient;
   private int contrast;
   public int varpIndex;
   /**
    * Memoized definitions indexed by id, sized to the entry count by loadDefinitions.
    */
   private static ObjectDefinition[] instanceCache;
   /**
    * Linked definition ids from opcode 77, with count plus one entries; the unsigned value 65535
    * is stored as -1.
    */
   public int[] morphIds;
   public boolean hasMultiDef;
   public int decorOffset;
   public int varbitIndex;
   /**
    * Chooses the asset set that Model.load reads from. copyFrom does not copy it, so overrides
    * that copy another id must set it themselves.
    */
   AssetType modelSet = AssetType.OLDSCHOOL_MODELS;

   /**
    * Resolves an id with its linked morph definitions taken into account; loadDefinitions must
    * have run first.
    */
   public static ObjectDefinition getDefinition(int id) {
      return loadDefinition(id, true);
   }

   /**
    * Returns the cached instance, or builds a new one: first the defaults, then the decoded entry,
    * then the hard-coded overrides below, in order. With loadLinked false, decode skips the morph
    * check; an instance first built that way stays cached, and later getDefinition calls return
    * that same instance.
    */
   private static ObjectDefinition loadDefinition(int id, boolean loadLinked) {
      // An id past the last entry falls back to the last entry and is cached in that entry's slot.
      if(id >= locOffsets.length) {
         id = locOffsets.length - 1;
      }

      if(instanceCache[id] != null) {
         return instanceCache[id];
      } else {
         ObjectDefinition def;
         // The instance is cached before decoding and before the overrides run, so a copyFrom or
         // morph lookup that reaches this id again gets this partly built object instead of
         // recursing without end.
         instanceCache[id] = (def = new ObjectDefinition());
         def.resetDefaults();
         def.locId = id;
         if(id < locOffsets.length) {
            locDataReader.position = locOffsets[id];
            def.decode(locDataReader, loadLinked);
         }

         // Clearing needsNormals makes getModel skip its extra Model wrapper for opaque objects,
         // and passes true as the last argument to light.
         if(def.locId >= 8975 && def.locId <= 8980 || def.locId >= 37630 && def.locId <= 37644 || def.locId >= 26497 && def.locId <= 26499 || def.locId == 34899 || def.locId == 30018 || def.locId == 734 || def.locId == 42934 || def.locId == 42933 || def.locId == 42966 || def.locId == 26417 || def.locId == 26505 || def.locId == 29708 || def.locId == 26504 || def.locId == 26503 || def.locId == 10798 || def.locId == 8976 || def.locId == 31498 || def.locId == 31499 || def.locId == 34587 || def.locId == 32142) {
            def.needsNormals = false;
         }

         // Every override below that calls copyFrom must assign its own fields after the copy,
         // because copyFrom replaces models, actions, name, scales and flags all at once.
         switch(def.locId) {
         case 470:
            // The source is itself resolved through loadDefinition, so its own overrides are
            // already applied when it is copied.
            def.copyFrom(40387);
            def.actions = new String[5];
            def.actions[0] = "Exit";
            def.name = "Opening";
            break;
         case 6628:
         case 26461:
         case 26497:
         case 26498:
         case 26499:
            def.needsNormals = false;
            break;
         case 29942:
            def.translateY = 132;
         }

         // A fresh array of five nulls leaves these objects with no menu actions.
         if(id == 2423 || id == 10335 || id == 10336 || id == 10337 || id == 10338) {
        	 def.actions = new String[5];
         }
         if(id == 26417) {
            // The recolor pair and the forced no-normals are set after the copy, because copyFrom
            // would overwrite them.
            def.copyFrom(26418);
            def.needsNormals = false;
            def.recolorFrom = new int[]{-26511};
            def.recolorTo = new int[]{117};
         }

         if(id == 384) {
            def.copyFrom(43486);
         }

         if(id == 29148) {
            def.actions = new String[5];
            def.actions[0] = "Venerate";
            def.actions[1] = "Switch Modern";
            def.actions[2] = "Switch Ancient";
            def.actions[3] = "Switch Lunars";
         }

         if(id == 31924) {
            def.actions = new String[5];
            def.actions[0] = "Enchant-rings";
         }

         // Copies another object's look, then swaps two of its colors; recolorFrom and recolorTo
         // are paired by index.
         if(id == 1354) {
            def.copyFrom(30032);
            def.recolorFrom = new int[]{2995, 9026};
            def.recolorTo = new int[]{21144, 21020};
         }
         
         if (id == 13343) {
         	def.actions = new String[5];
         }

         if(id == 545) {
            def.copyFrom(34728);
            // With the default scale, 128 divided by 1.33 gives 96.24, which truncates to 96.
            def.scaleZ = (int)(def.scaleZ / 1.33D);
            def.scaleX = (int)(def.scaleX / 1.33D);
            def.scaleY = (int)(def.scaleY / 1.33D);
         }

         if(id == 29423) {
            // With the default scale, 128 times 1.5 gives 192 on each axis.
            def.scaleZ = (int)(def.scaleZ * 1.5D);
            def.scaleX = (int)(def.scaleX * 1.5D);
            def.scaleY = (int)(def.scaleY * 1.5D);
            def.sizeX = 3;
            def.sizeY = 3;
            def.actions = new String[5];
            def.actions[0] = "Teleport";
            def.actions[1] = "Last-teleport";
         }

         if(id == 16105) {
            def.actions = new String[5];
            def.actions[0] = "Pass";
            def.actions[1] = "Quick-pass";
         }

         if(id == 61) {
            def.actions = new String[5];
            def.actions[0] = "Pray-at";
         }

         if(id == 29241) {
            def.actions = new String[5];
            def.actions[0] = "Drink";
         }

         if(id == 32992 || id == 32993) {
            def.actions = new String[5];
            def.actions[0] = "Open";
         }

         if(id == 6802) {
            def.actions = new String[5];
            def.actions[0] = "Repair";
         }

         if(id == 36581) {
            def.actions = new String[5];
            def.actions[0] = "Open";
            def.name = "Crystal chest";
         }

         if(id == 37977 || id == 37976 || id == 30029 || id == 30030) {
            // A single type 22 means buildModel answers only requests for type 22, using the first
            // model id; requests for any other type get null.
            def.modelTypes = new int[]{22};
         }

         if(id == 29780) {
            def.actions = new String[5];
            def.actions[0] = "Open";
            def.name = "Raids supplies";
         }

         if(id == 26738) {
            def.actions = new String[5];
            def.actions[0] = "Exit-through";
            def.name = "Wrath rift";
         }

         if(id == 18245) {
            def.actions = new String[5];
            def.actions[0] = "Study";
         }

         if(id == 20000) {
            // Entry 608 has its own override below, and loadDefinition applies it before this copy
            // reads the entry, so the copy starts from the patched study desk.
            def.copyFrom(608);
            def.sizeX = 1;
            def.sizeY = 3;
            def.modelSet = AssetType.COSMETICS_MODELS;
            def.actions = new String[5];
            def.actions[0] = "View";
            def.actions[1] = "Pick-up";
            def.name = "Blackjack table";
         }
         
       
         if(id == 608) {
            def.actions = new String[5];
            def.name = "Study Desk";
         }
       


         if(id == 13671) {
            def.actions = new String[5];
            def.actions[0] = "Sit-on";
         }


         if(id == 24640) {
            def.actions = new String[5];
            def.actions[0] = "View";
            def.name = "Events Board";
         }

         if(id == 26633 || id == 13403 || id == 13513 || id == 13310 || id == 13510 || id == 5052 || id == 13402 || id == 13486 || id == 13487 || id == 29165) {
            def.actions = new String[5];
         }
         
         if (id == 1994) {
         	def.name = "Closed treasure chest";
         }
         
         if (id == 31621) {
          	def.name = "Zulrah portal";
         }
         
         if (id == 31618) {
        	 def.name = "Corporeal beast portal";
         }
         
         if (id == 31622) {
        	 def.name = "Wyvern portal";
         }
         
         if (id == 26797) {
        	 def.modelSet = AssetType.COSMETICS_MODELS;
         }
         
         if (id == 700) {
        	 def.name = "Etherial sword";
        	 def.modelIds = new int[] {2716};
        	 def.actions = new String[5];
        	 def.actions[0] = "Pull-out";
        	 
        	 def.modelSet = AssetType.COSMETICS_MODELS;
         }
         
         if (id == 701) {
        	 def.name = "Etherial stone";
        	 def.modelIds = new int[] {1776};
        	 def.actions = new String[5];
        	 
        	 def.modelSet = AssetType.COSMETICS_MODELS;
         }
         
         if (id == 10100) {
        	 def.name = "War bow";
          	 def.modelIds = new int[] {7794};
          	 def.actions = new String[5];
          	 def.actions[0] = "Pull-out";
          	 
        	 def.modelSet = AssetType.COSMETICS_MODELS;
         }
         
         if (id == 10101) {
        	 // copyFrom does not carry modelSet over, so the cosmetic set from 701 has to be
        	 // assigned again here.
        	 def.copyFrom(701);
        	 def.name = "War stone";
        	 def.modelIds = new int[] {1776};
        	 def.actions = new String[5];
        	 
        	 def.modelSet = AssetType.COSMETICS_MODELS;
         }
         
         if (id == 1995) {
         	def.name = "Open treasure chest";
         }
         
         if (id == 32655) {
       		def.name = "Scoreboard";
         }
         
         if (id == 1753) {
          	def.copyFrom(10822);
         }
        
         if (id == 1758) {
        	def.copyFrom(10829);
         }
        
         if (id == 1761) {
          	def.copyFrom(10834);
         }

         if(id == 14829 || id == 14830 || id == 14827 || id == 14828 || id == 14826 || id == 14831) {
            def.actions = new String[5];
            def.actions[0] = "Activate";
            def.actions[1] = "Set-destination";
         }
         
         // These entries replace the decoded model with a single cosmetic model, and set size,
         // scale, lighting, flags and colors to fixed values so that none of the decoded values
         // remain.
         if (id == 26797 || id == 26813) {
        	 def.actions = new String[5];
           def.actions[0] = "Browse";
           def.actions[1] = "Search";
           def.actions[2] = "History";
           def.name = "Trading Post";
           
           def.modelSet = AssetType.COSMETICS_MODELS;
           def.modelIds = new int[] {28905};
           
           def.ambient = 0;
           // A contrast of 100 raises buildModel's second light argument from 768 to 868.
           def.contrast = 100;
           def.mapIcon = -1;
           // With no model types, buildModel serves only type 10 requests and uses every id in
           // modelIds.
           def.modelTypes = null;
           def.isTransparent = false;
           def.hasMultiDef = false;
           def.mirrored = false;
           def.isVisible = true;
           def.animId = -1;
           def.sizeY = 1;
           def.sizeX = 1;
           def.hasCollision = false;
           def.clickable = true;
           def.scaleZ = 128;
           def.scaleY = 128;
           def.scaleX = 128;
           def.needsNormals = false;
           def.recolorTo = new int[] {22420};
           def.recolorFrom = new int[] {33728};
           def.shadowSpread = 16; 
         }
         
         
         if(id == 26502) {
            def.actions = new String[5];
            def.actions[0] = "Open";
            def.actions[1] = "Instance";
         }
         
         if(id == 34858) {
             def.actions = new String[5];
             def.actions[0] = "Enter-crypt";
             def.actions[1] = "Instance";
         }
         if(id == 40419) {
             def.actions = new String[5];
             def.actions[0] = "Open";
             def.actions[1] = "Instance";
         }

         return def;
      }
   }

   /**
    * Overwrites this definition with another id's fields, resolving that id through
    * loadDefinition. Arrays are rebuilt element by element, so a later in-place edit on one
    * definition does not reach the other; textureData is shared by reference. locId and modelSet
    * are not copied.
    */
   private void copyFrom(int id) {
      ObjectDefinition other;
      if((other = loadDefinition(id, true)) == null) {
         return;
      }

      {
         // A null array in the source leaves this field null instead of keeping the decoded value.
         this.modelIds = null;
         if(other.modelIds != null) {
            this.modelIds = new int[other.modelIds.length];

            for(int i = 0; i < this.modelIds.length; ++i) {
               this.modelIds[i] = other.modelIds[i];
            }
         }

         this.modelTypes = null;
         if(other.modelTypes != null) {
            this.modelTypes = new int[other.modelTypes.length];

            for(int i = 0; i < this.modelTypes.length; ++i) {
               this.modelTypes[i] = other.modelTypes[i];
            }
         }

         this.recolorFrom = null;
         if(other.recolorFrom != null) {
            this.recolorFrom = new int[other.recolorFrom.length];

            for(int i = 0; i < this.recolorFrom.length; ++i) {
               this.recolorFrom[i] = other.recolorFrom[i];
            }
         }

         this.recolorTo = null;
         if(other.recolorTo != null) {
            this.recolorTo = new int[other.recolorTo.length];

            for(int i = 0; i < this.recolorTo.length; ++i) {
               this.recolorTo[i] = other.recolorTo[i];
            }
         }

         this.actions = null;
         if(other.actions != null) {
            this.actions = new String[other.actions.length];

            for(int i = 0; i < this.actions.length; ++i) {
               this.actions[i] = other.actions[i];
            }
         }

         this.morphIds = null;
         if(other.morphIds != null) {
            this.morphIds = new int[other.morphIds.length];

            for(int i = 0; i < this.morphIds.length; ++i) {
               this.morphIds[i] = other.morphIds[i];
            }
         }

         this.name = other.name;
         this.textureData = other.textureData;
         this.sizeX = other.sizeX;
         this.sizeY = other.sizeY;
         this.hasCollision = other.hasCollision;
         this.clickable = other.clickable;
         this.isModelMulti = other.isModelMulti;
         this.isTransparent = other.isTransparent;
         this.needsNormals = other.needsNormals;
         this.hasMultiDef = other.hasMultiDef;
         this.animId = other.animId;
         this.shadowSpread = other.shadowSpread;
         this.ambient = other.ambient;
         this.contrast = other.contrast;
         this.mapIcon = other.mapIcon;
         this.decorOffset = other.decorOffset;
         this.mirrored = other.mirrored;
         this.isVisible = other.isVisible;
         this.scaleX = other.scaleX;
         this.scaleY = other.scaleY;
         this.scaleZ = other.scaleZ;
         this.lightLevel = other.lightLevel;
         this.translateX = other.translateX;
         this.translateY = other.translateY;
         this.translateZ = other.translateZ;
         this.isBlocking = other.isBlocking;
         this.shadowMode = other.shadowMode;
         this.varbitIndex = other.varbitIndex;
         this.varpIndex = other.varpIndex;
         this.clipped = other.clipped;
      }
   }

   /**
    * After this runs, getDefinition fails until loadDefinitions is called again, which makes the
    * model caches anew.
    */
   public static void clearCache() {
      modelDataCache = null;
      modelCache = null;
      locOffsets = null;
      instanceCache = null;
      locDataReader = null;
   }

   /**
    * Must run before any lookup. It reads loc.dat whole, and reads loc.idx as an unsigned short
    * count followed by one unsigned short length per entry. It then recreates every cache, so all
    * ids decode again on demand.
    */
   public static void loadDefinitions(Archive archive) {
		 locDataReader = new Buffer(archive.readFile("loc.dat"));
		 Buffer	indexReader;
		 int count = (indexReader = new Buffer(archive.readFile("loc.idx"))).readUnsignedShort();

		 try {
			 locOffsets = new int[count];
			 // entries in loc.dat start after its two-byte header
			 int offset = 2; for(int i = 0; i < count; ++i) {
				 // Offsets are running sums of the lengths: lengths 10 and 7 give offsets 2 and
				 // 12, and 19 for the third entry.
				 locOffsets[i] = offset;
				 offset += indexReader.readUnsignedShort();
			 }
		 } catch (Exception e) {
			 // If reading fails, the trace is printed and the remaining offsets stay 0, but the
			 // cache arrays are still built for the full count.
			 e.printStackTrace();
		 }

		 instanceCache = new ObjectDefinition[count];
		 modelCache = new LruCache(30);
		 modelDataCache = new LruCache(500);
		 (loadDefinition(16105, true)).recolorTo[0] = 960;
   }

   /**
    * Returns the model for one placement. modelType selects among the definition's models,
    * rotation is passed on to buildModel, and the four corner values are terrain heights used only
    * for transparent objects. Null means there is no model of that type.
    */
   public final Model getModel(int modelType, int rotation, int corner0, int corner1, int corner2, int corner3, AnimationRef animRef) {
      Model model;
      if((model = this.buildModel(modelType, animRef, rotation)) == null) {
         return null;
      } else {
         // Transparent results always pass through this constructor, so the height changes below
         // act on the instance it creates.
         if(this.isTransparent || this.needsNormals) {
            model = new Model(this.isTransparent, this.needsNormals, model);
         }

         if(this.isTransparent) {
            // Heights are applied relative to the corner average, so the model follows the slope
            // without moving as a whole. For corners 0, 128, 128, 0 the average is 64. A vertex at
            // vx 64, vz -64 interpolates to 128 and is raised by 64.
            int avg = (corner0 + corner1 + corner2 + corner3) / 4;

            // bilinear interpolation of the four corner heights at each vertex
            for(int v = 0; v < model.vertexCount; ++v) {
               int vx = model.vertexX[v];
               int vz = model.vertexZ[v];
               // vx and vz run from -64 to 64 across the tile. Adding 64 and dividing by 128 turns
               // each into a fraction, and integer division truncates at every step.
               int nearEdge = corner0 + (corner1 - corner0) * (vx + 64) / 128;
               int farEdge = corner3 + (corner2 - corner3) * (vx + 64) / 128;
               int height = nearEdge + (farEdge - nearEdge) * (vz + 64) / 128;
               model.vertexY[v] += height - avg;
            }
         }

         return model;
      }
   }

   /**
    * Gives -1 without an animation, and otherwise the frame id at the current index; buildModel
    * adds one, so no animation packs as 0.
    */
   private static int getFrameIndex(AnimationRef animRef) {
      return animRef == null?-1:animRef.sequence.frameIds[animRef.frameIndex];
   }

   /**
    * Builds or fetches the lit model for one type, animation and orientation. A result is cached
    * only on success, so a missing model is looked up again on every call. orientation is counted
    * down to zero in the rotation loop, so every use of it must come before that loop.
    */
   private Model buildModel(int modelType, AnimationRef animRef, int orientation) {
      Model base = null;
      
      long cacheKey;
      // Typed path: the requested type must appear in modelTypes, and its index selects one model
      // id.
      if(this.modelTypes != null) {
         int idx = -1;

         for(int m = 0; m < this.modelTypes.length; ++m) {
            if(this.modelTypes[m] == modelType) {
               idx = m;
               break;
            }
         }

         if(idx == -1) {
            return null;
         }

         // The key adds locId times 256, the type index times 8 and the orientation, with the
         // frame id plus one in the upper 32 bits. Entry 100, index 1, orientation 2 and no
         // animation give 25600 + 8 + 2 = 25610.
         cacheKey = (this.locId << 8) + (idx << 3) + orientation + ((long)(getFrameIndex(animRef) + 1) << 32);
         Model cached;
         if((cached = (Model)modelCache.get(cacheKey)) != null) {
            return cached;
         }

         int modelId = this.modelIds[idx];
         boolean flip;
         // mirrored variants are cached under a separate key
         if(flip = this.mirrored ^ orientation > 3) {
            // Because > binds tighter than ^, flip is mirrored XOR (orientation > 3), so
            // orientation 5 on an unmirrored object flips. The 65536 offset gives the flipped form
            // its own modelDataCache key, and masking with 0xffff recovers the file id: 1234
            // becomes 66770 and still loads as 1234.
            modelId += 65536;
         }

         if((base = (Model)modelDataCache.get(modelId)) == null) {
            if((base = Model.load(modelId & '\uffff', this.modelSet)) == null) {
               return null;
            }

            // The mirror is applied once, at load time, so the cached flipped model is reused as
            // it is.
            if(flip) {
               base.mirror();
            }

            modelDataCache.put(base, modelId);
         }
      } else {
         // Untyped path: only type 10 requests are served, and all model ids are merged when there
         // is more than one.
         if(modelType != 10) {
            return null;
         }

         // Same layout as the typed key but without the index term, so it matches type index 0.
         cacheKey = (this.locId << 8) + orientation + ((long)(getFrameIndex(animRef) + 1) << 32);
         Model cached;
         if((cached = (Model)modelCache.get(cacheKey)) != null) {
            return cached;
         }

         if(this.modelIds == null) {
            return null;
         }

         boolean flip = this.mirrored ^ orientation > 3;
         int count = this.modelIds.length;

         for(int i = 0; i < count; ++i) {
            int modelId = this.modelIds[i];
            if(flip) {
               modelId += 65536;
            }

            if((base = (Model)modelDataCache.get(modelId)) == null) {
               if((base = Model.load(modelId & '\uffff', this.modelSet)) == null) {
                  return null;
               }

               if(flip) {
                  base.mirror();
               }

               modelDataCache.put(base, modelId);
            }

            // A single model is used directly as base; several are gathered in the shared
            // modelBuffer and merged below.
            if(count > 1) {
               modelBuffer[i] = base;
            }
         }

         if(count > 1) {
            base = new Model(count, modelBuffer);
         }
      }

      boolean hasScale = this.scaleZ != 128 || this.scaleY != 128 || this.scaleX != 128;
      boolean hasTranslate = this.translateX != 0 || this.translateY != 0 || this.translateZ != 0;
      // These flags are computed before the rotation loop uses up orientation. The third flag is
      // true only for an unrotated, unanimated model with default scale and no translation.
      Model shaded = new Model(this.recolorFrom == null, ModelLookup.isFrameEmpty(animRef), orientation == 0 && animRef == null && !hasScale && !hasTranslate, base);
      // The animation frame is applied before rotation, recolor, scale and translation, and the
      // group tables are dropped once the frame is in place.
      if(animRef != null) {
         shaded.prepareSkeleton();
         shaded.applyFrame(animRef);
         shaded.vertexGroups = null;
         shaded.faceGroups = null;
      }

      while(orientation-- > 0) {
         shaded.rotate90();
      }

      // Each recolorFrom entry is replaced by the recolorTo entry at the same index.
      if(this.recolorFrom != null) {
         for(int i = 0; i < this.recolorFrom.length; ++i) {
            shaded.recolor(this.recolorFrom[i], this.recolorTo[i]);
         }
      }

      if(hasScale) {
         // Model.scale takes x, z, y. A value of 128 on every axis means no scaling.
         shaded.scale(this.scaleX, this.scaleZ, this.scaleY);
      }

      if(hasTranslate) {
         shaded.translate(this.translateX, this.translateY, this.translateZ);
      }

      // The defaults give 64 and 768. ambient is a signed byte, so it can lower the first argument
      // to as little as -64.
      shaded.light(64 + this.ambient, 768 + this.contrast, -50, -10, -50, !this.needsNormals);
      if(this.shadowMode == 1) {
         shaded.itemHeight = shaded.height;
      }

      // The model is stored under the packed key computed above only after every transform, so a
      // cache hit needs no further work.
      modelCache.put(shaded, cacheKey);
      return shaded;
   }

   /**
    * Reads opcode records until opcode 0, setting only the fields that each opcode names over the
    * defaults from resetDefaults. At the end it derives isModelMulti, the collision flags and
    * shadowMode.
    */
   private void decode(Buffer buf, boolean loadLinked) {
      while(true) {
         int opcode;
         int i;
         if((opcode = buf.readUnsignedByte()) == 0) {
            if(this.name != null && !"null".equals(this.name)) {
               // For a named entry, this replaces any value opcode 19 set. The flag is true when
               // models exist and are either untyped or begin with type 10, or when an actions
               // array exists. For example, modelIds present, modelTypes starting with 22 and no
               // actions give false.
               this.isModelMulti = this.modelIds != null && (this.modelTypes == null || this.modelTypes[0] == 10);
               if(this.actions != null) {
                  this.isModelMulti = true;
               }
            }

            // inherit the flag from any linked morph definition
            if(!this.isModelMulti && loadLinked && this.morphIds != null) {
               // This runs only after the terminating opcode, so lookups that move the shared
               // reader no longer affect this entry. Linked entries load with loadLinked false,
               // which stops further chaining.
               boolean linkedMulti = false;
               int[] ids;
               int length = (ids = this.morphIds).length;
               for(i = 0; i < length; ++i) {
                  int morphId;
                  // Skips -1 markers, id 0 and the entry's own id.
                  if((morphId = ids[i]) > 0 && morphId != this.locId) {
                     linkedMulti |= loadDefinition(morphId, false).isModelMulti;
                  }
               }

               if(linkedMulti) {
                  this.isModelMulti = true;
               }
            }

            // Opcode 74 clears both flags here at the end, wherever it appeared in the stream.
            if(this.isBlocking) {
               this.hasCollision = false;
               this.clickable = false;
            }

            if(this.shadowMode == -1) {
               this.shadowMode = this.hasCollision?1:0;
            }

            return;
         }

         int count;
         // Opcode 1 gives pairs of model id and type; a count of 0 keeps any earlier arrays.
         if(opcode == 1) {
            count = buf.readUnsignedByte();
            if(count > 0) {
               this.modelTypes = new int[count];
               this.modelIds = new int[count];

               for(i = 0; i < count; ++i) {
                  this.modelIds[i] = buf.readUnsignedShort();
                  this.modelTypes[i] = buf.readUnsignedByte();
               }
            }
         } else {
            if(opcode == 2) {
               this.name = buf.readString();
            } else if(opcode == 3) {
               this.textureData = buf.readBytes();
            } else if(opcode == 5) {
               // Opcode 5 gives ids only and drops the types, which sends buildModel down its type
               // 10 path.
               count = buf.readUnsignedByte();
               if(count > 0) {
                  this.modelTypes = null;
                  this.modelIds = new int[count];

                  for(i = 0; i < count; ++i) {
                     this.modelIds[i] = buf.readUnsignedShort();
                  }
               }
            } else if(opcode == 14) {
               this.sizeX = buf.readUnsignedByte();
            } else if(opcode == 15) {
               this.sizeY = buf.readUnsignedByte();
            } else if(opcode == 17) {
            	this.hasCollision = false;
            } else if(opcode == 18) {
               this.clickable = false;
            } else if(opcode == 19) {
               this.isModelMulti = true;
            } else if(opcode == 21) {
               this.isTransparent = true;
            } else if(opcode == 22) {
               this.needsNormals = true;
            } else if(opcode == 23) {
               this.hasMultiDef = true;
            } else if(opcode == 24) {
               this.animId = buf.readUnsignedShort();
               if(this.animId == '\uffff') {
                  this.animId = -1;
               }
            } else if(opcode == 28) {
               this.shadowSpread = buf.readUnsignedByte();
            } else if(opcode == 29) {
               // Read as a signed value, so it ranges from -128 to 127; contrast below is read the
               // same way.
               this.ambient = buf.readByte();
            } else if(opcode == 39) {
               this.contrast = buf.readByte();
            } else if(opcode >= 30 && opcode < 39) {
               if(this.actions == null) {
                  this.actions = new String[5];
               }

               this.actions[opcode - 30] = buf.readString();
               if(this.actions[opcode - 30].equalsIgnoreCase("hidden")) {
                  this.actions[opcode - 30] = null;
               }
            } else if(opcode == 40) {
               // A count of 0 leaves empty but non-null arrays, which changes the first flag that
               // buildModel passes to new Model.
               count = buf.readUnsignedByte();
               this.recolorFrom = new int[count];
               this.recolorTo = new int[count];

               for(i = 0; i < count; ++i) {
                  this.recolorFrom[i] = buf.readUnsignedShort();
                  this.recolorTo[i] = buf.readUnsignedShort();
               }
            } else {
               if(opcode == 41) {
                  // retexture pairs are read but not used
                  count = buf.readUnsignedByte();

                  for(i = 0; i < count; ++i) {
                     buf.readUnsignedShort();
                     buf.readUnsignedShort();
                  }
               } else if(opcode == 60) {
                  this.mapIcon = buf.readUnsignedShort();
               } else if(opcode == 62) {
                  this.mirrored = true;
               } else if(opcode == 64) {
            	   this.isVisible = false;
               } else if(opcode == 65) {
                  // Opcodes 65 to 67 set X, Y and Z, in that order.
                  this.scaleX = buf.readUnsignedShort();
               } else if(opcode == 66) {
                  this.scaleY = buf.readUnsignedShort();
               } else if(opcode == 67) {
                  this.scaleZ = buf.readUnsignedShort();
               } else if(opcode == 68) {
                  this.decorOffset = buf.readUnsignedShort();
               } else if(opcode == 69) {
                  this.lightLevel = buf.readUnsignedByte();
               } else if(opcode == 70) {
                  // Signed offsets; any nonzero one makes buildModel translate the model.
                  this.translateX = buf.readShort();
               } else if(opcode == 71) {
                  this.translateY = buf.readShort();
               } else if(opcode == 72) {
                  this.translateZ = buf.readShort();
               } else if(opcode == 73) {
                  this.clipped = true;
               } else if(opcode == 74) {
                  this.isBlocking = true;
               } else if(opcode == 75) {
                  this.shadowMode = 1;
               } else if(opcode == 77) {
                  // Opcode 77 holds a varbit index, then a varp index, with 65535 meaning none for
                  // each, then a count byte followed by count plus one linked ids; a count of 2
                  // reads three ids.
                  this.varbitIndex = buf.readUnsignedShort();
                  if(this.varbitIndex == '\uffff') {
                     this.varbitIndex = -1;
                  }

                  this.varpIndex = buf.readUnsignedShort();
                  if(this.varpIndex == '\uffff') {
                     this.varpIndex = -1;
                  }

                  count = buf.readUnsignedByte();
                  this.morphIds = new int[count + 1];

                  for(i = 0; i <= count; ++i) {
                     this.morphIds[i] = buf.readUnsignedShort();
                     if(this.morphIds[i] == '\uffff') {
                        this.morphIds[i] = -1;
                     }
                  }
               } else if(opcode == 119) {
                  buf.readShort();
               } else {
                  System.out.println("type missing at objectdef: " + opcode);
               }
            }
         }
      }
   }

   /**
    * Sets each decoded field to the value it takes when its opcode is absent. It must run before
    * decode, because decode writes only the fields whose opcodes appear. hasCollision and
    * clickable start true, and opcodes 17, 18 and 74 can only clear them.
    */
   private void resetDefaults() {
      this.scaleX = 128;
      this.scaleY = 128;
      this.scaleZ = 128;
      this.lightLevel = 0;
      this.translateX = 0;
      this.translateY = 0;
      this.translateZ = 0;
      this.clipped = false;
      this.isBlocking = false;
      this.shadowMode = -1;
      this.varbitIndex = -1;
      this.varpIndex = -1;
      this.morphIds = null;
      this.modelIds = null;
      this.modelTypes = null;
      this.name = null;
      this.textureData = null;
      this.recolorFrom = null;
      this.recolorTo = null;
      this.sizeX = 1;
      this.sizeY = 1;
      this.hasCollision = true;
      this.clickable = true;
      this.isModelMulti = false;
      this.isTransparent = false;
      this.needsNormals = false;
      this.hasMultiDef = false;
      this.animId = -1;
      this.shadowSpread = 16;
      this.ambient = 0;
      this.contrast = 0;
      this.actions = null;
      this.mapIcon = -1;
      this.decorOffset = -1;
      this.mirrored = false;
      this.isVisible = true;
      this.modelSet = AssetType.OLDSCHOOL_MODELS;
   }
}
