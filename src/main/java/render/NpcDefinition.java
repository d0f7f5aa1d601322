/*
 * Decodes character definitions (models, animations, names, menu options, combat level) from a
 * packed data file when first asked for, keeps one instance per id, and builds their 3D and
 * chat-head models. loadArchive must run first: it reads the index to compute each id's byte
 * offset into the shared data buffer and allocates the definition cache, which forId fills lazily.
 * forId parses an opcode stream into a fresh definition, then layers overlay, option and
 * appearance overrides, some of which copy another id's definition through copyFrom. getModel and
 * getChatheadModel first follow morphIds through resolveMorph, which picks a variant from client
 * variable values. They then load, merge and recolor the parts; getModel also lights and caches
 * them before posing a shared scratch model.
 */
package render;

/**
 * Instances are shared through the static cache, so every caller of forId for one id sees and
 * changes the same object.
 */
public final class NpcDefinition {

	/**
	 * Returns the cached definition or decodes it, and returns null when id is past the cache or
	 * the offset table. Decoding must finish before any override calls forId for another id,
	 * because both use datBuffer's position; the override section only recurses after the opcode
	 * loop ends. A recursive call returns the other id's fully overridden definition, so
	 * forId(1272) already carries the Headless Gardener values when 893 copies it.
	 */
	public static NpcDefinition forId(int id) {
		if (id >= cache.length)
			return null;
		if (cache[id] != null)
			return cache[id];
		NpcDefinition def = cache[id] = new NpcDefinition();
		if(id >= offsets.length)
			return null;
		// Moves the shared read cursor to this id's record, using the offset table built by
		// loadArchive.
		datBuffer.position = offsets[id];
		def.npcId = id;
		
		int opcode;
		// Reads opcode and payload records until a zero opcode ends the definition; fields no
		// opcode sets keep the constructor defaults.
		while ((opcode = datBuffer.readUnsignedByte()) != 0) {
			if (opcode == 1) {
				// Opcode 1 lists body model ids as an unsigned byte count followed by that many
				// unsigned shorts; getModel merges these into one model.
				int len = datBuffer.readUnsignedByte();
				def.bodyModels = new int[len];
				for (int i = 0; i < len; i++)
					def.bodyModels[i] = datBuffer.readUnsignedShort();
			} else if (opcode == 2)
				def.name = datBuffer.readString();
			else if (opcode == 3)
				def.description = datBuffer.readBytes();
			else if (opcode == 12)
				def.size = datBuffer.readByte();
			else if (opcode == 13)
				def.attackAnim = datBuffer.readUnsignedShort();
			else if (opcode == 14)
				def.renderAnim = datBuffer.readUnsignedShort();
			else if (opcode == 17) {
				// Opcode 17 packs four shorts in the order renderAnim, varbitId, heightScale,
				// walkAnim; when varbitId is left unset, the fallback after the loop fills the
				// last three from renderAnim instead.
				def.renderAnim = datBuffer.readUnsignedShort();
				def.varbitId= datBuffer.readUnsignedShort();
				def.heightScale = datBuffer.readUnsignedShort();
				def.walkAnim = datBuffer.readUnsignedShort();
			} else if (opcode >= 30 && opcode < 40) {
				if (def.actions == null)
					def.actions = new String[5];
				// Opcodes from 30 upward map to option slots by subtraction, so opcode 32 writes
				// actions[2]. An option named hidden, in any letter case, becomes null and leaves
				// that slot empty.
				def.actions[opcode - 30] = datBuffer.readString();
				if (def.actions[opcode - 30].equalsIgnoreCase("hidden"))
					def.actions[opcode - 30] = null;
			} else if (opcode == 40) {
				// In each pair the recolorFrom value is read before the recolorTo value. Both
				// model builders pass them to recolor in that order, so the two arrays always have
				// the same length here.
				int count = datBuffer.readUnsignedByte();
				def.recolorFrom = new int[count];
				def.recolorTo = new int[count];
				for (int i = 0; i < count; i++) {
					def.recolorFrom[i] = datBuffer.readUnsignedShort();
					def.recolorTo[i] = datBuffer.readUnsignedShort();
				}
			} else if (opcode == 60) {
				// Opcode 60 lists the chat-head model ids, which only getChatheadModel reads.
				int count = datBuffer.readUnsignedByte();
				def.modelIds = new int[count];
				for (int i = 0; i < count; i++)
					def.modelIds[i] = datBuffer.readUnsignedShort();
			} else if (opcode == 90)
				datBuffer.readUnsignedShort();
			else if (opcode == 91)
				datBuffer.readUnsignedShort();
			else if (opcode == 92)
				datBuffer.readUnsignedShort();
			else if (opcode == 93)
				def.rotatable = false;
			else if (opcode == 95)
				def.combatLevel = datBuffer.readUnsignedShort();
			else if (opcode == 97)
				def.scaleXZ = datBuffer.readUnsignedShort();
			else if (opcode == 98)
				def.scaleY = datBuffer.readUnsignedShort();
			else if (opcode == 99)
				def.drawsShadow = true;
			else if (opcode == 100)
				def.ambient = datBuffer.readByte();
			else if (opcode == 101)
				def.contrast = datBuffer.readByte() * 5;
			else if (opcode == 102)
				def.headIcon = datBuffer.readUnsignedShort();
			else if (opcode == 103)
				def.widthScale = datBuffer.readUnsignedShort();
			else if (opcode == 106) {
				// Opcode 106 sets the morph selectors; an unsigned short of 65535 becomes -1,
				// meaning that selector is unused, which resolveMorph checks.
				def.varbitIndex = datBuffer.readUnsignedShort();
				if (def.varbitIndex == 65535)
					def.varbitIndex = -1;
				def.varpIndex = datBuffer.readUnsignedShort();
				if (def.varpIndex == 65535)
					def.varpIndex = -1;
				int count = datBuffer.readUnsignedByte();
				// The stored count is one less than the number of entries: a count of 3 reads four
				// ids into slots 0 to 3. Each 65535 entry becomes -1, which makes resolveMorph
				// return null for that index.
				def.morphIds = new int[count + 1];
				for (int i = 0; i <= count; i++) {
					def.morphIds[i] = datBuffer.readUnsignedShort();
					if (def.morphIds[i] == 65535)
						def.morphIds[i] = -1;
				}
			} else if (opcode == 107)
				def.interactable = false;
		}
		
		//Overlays: totems and a few special NPCs.
		// Ids 9434 to 9445 all get the totem bar. 9436, 9439, 9442 and 9445 also lose every option
		// through an empty array.
		if (def.npcId >= 9434 && def.npcId <= 9445) {
			def.overlay = ColorScheme.TOTEMS_BAR;
			if (def.npcId == 9436 || def.npcId == 9442
				|| def.npcId == 9439 || def.npcId == 9445) {
				def.actions = new String[5];
			}
		} else {
			// Per-id overlay settings outside the 9434 to 9445 range; ids not listed keep the
			// constructor's DEFAULT overlay and mode.
			switch (def.npcId) {
				/**
				 * Combat dummy.
				 */
				case 2668:
					def.overlayMode = DisplayMode.DISABLE;
					break;

				case 7550:
				case 7552:
					def.overlay = ColorScheme.TOTEMS_BAR;
					def.overlayMode = DisplayMode.ALWAYS_SHOW;
					break;

				/**
				 * Nightmare shield.
				 */
				case 9425:
				case 9426:
				case 9427:
				case 9433:
					def.overlay = ColorScheme.NIGHTMARE_SHIELD;
					break;
			}
		}	
		
		// varbitId can only reach 65535 from an unsigned short, so this covers both an absent
		// value (-1) and 65535. Example: a record whose only animation is renderAnim 808 from
		// opcode 14 ends with walkAnim, heightScale and varbitId all 808.
		if (def.varbitId >= 65535 || def.varbitId == -1) {
			int renderAnim = def.renderAnim;
			def.walkAnim = renderAnim;
			def.heightScale = renderAnim;
			def.varbitId = renderAnim;
		}
		
		
		// Finds the slots holding Talk-to and Attack or Pick-up, ignoring case; a later match
		// replaces an earlier one. When both exist, the attack-like option moves into the talk
		// slot and its own slot is cleared, so {Talk-to, Attack, ...} becomes {Attack, null, ...}.
		int talkIndex= -1;
		int attackIndex= -1;
		if (def.actions != null) {
			for (int actionIndex = 0; actionIndex < def.actions.length; actionIndex++) {
				if (def.actions[actionIndex] != null) {
					if (def.actions[actionIndex].equalsIgnoreCase("talk-to"))
						talkIndex= actionIndex;
					else if(def.actions[actionIndex].equalsIgnoreCase("attack") || 
							def.actions[actionIndex].equalsIgnoreCase("pick-up"))
						attackIndex= actionIndex;
				}
			}
			if (attackIndex != -1 && talkIndex != -1) {
				def.actions[talkIndex]= def.actions[attackIndex];
				def.actions[attackIndex]= null;
			}
		}
		
		// Fixed per-id overrides follow. They run after the talk and attack swap, so the options
		// set here are final unless a later block for the same id replaces them. Blocks that write
		// into actions without allocating it depend on the decoded record having options.
		if (def.npcId == 5887) {
    		def.attackAnim= 4527;
    		def.renderAnim= 4527;
    		def.actions[1]= null;
    	}
		
		if (def.npcId == 1700) {
            // copyFrom leaves actions as they are, so attackIndex still refers to this id's own
            // decoded options from the scan above.
            def.copyFrom(forId(1673));
            def.actions[attackIndex]= null;
            def.actions[0]= "Talk-to";
            def.combatLevel = 0;
        }
		
		// A second block for 5045 further down replaces these options and renames the definition,
		// so that later block decides the final values.
		if (def.npcId == 5045) {
            def.actions = new String[5];
    		def.actions[0]= "Talk-to";
    		def.name = "Potion decanter";
    	}
		
		// 1012 is rewritten again near the end of the override section, which replaces these
		// options and this name with Talk-to alone and Gambler.
		if (def.npcId == 1012) {
			def.actions = new String[5];
			def.actions[0]= "Purchase";
			def.name= "Gamble rights";
			def.actions[2]= "Tutorial";
		}
		
		if (def.npcId == 10382) {
            def.actions = new String[5];
    		def.actions[0]= "Talk-to";
    		def.actions[2]= "Value";
    	}
		
		if (def.npcId == 4058) {
			def.name= "Tournament Hoster"; 
		}
		if (def.npcId == 7558) {
            def.name= "<col=65535>Fire</col>"; 
        }
		if (def.npcId == 8376)
			def.name= "<col=65535>Web</col>";
		// This name for 8379 survives the later copyFrom for the same id, because that block saves
		// and restores the name.
		if (def.npcId == 8379)
			def.name= "<col=65535>Supporting Pillar</col>";
		// These eight ids are the ones in the 9434 to 9445 range that kept their options in the
		// overlay block; the four ids whose options were emptied keep their decoded names.
		if (def.npcId == 9435 || def.npcId == 9434 || def.npcId == 9438 || def.npcId == 9437
				|| def.npcId == 9440 || def.npcId == 9441 || def.npcId == 9443 || def.npcId == 9444) 
			def.name = "<col=65535>Totem</col>";
		
		if (def.npcId == 6649) {
            def.name= "Pure Risk store"; 
            def.actions[0]= "Open";
        }
		if (def.npcId == 7152) {
			def.actions = new String[5];
			def.actions[1]= "Attack";
		}
		
		if (def.npcId == 7310) { // name change
            def.name= "Telekinetic Mage"; 
            def.combatLevel= 0;
            def.actions[0]= "Talk-to";
            def.actions[1]= null;
            def.actions[2]= "Wilderness";
            def.actions[3]= "Monsters";
            def.actions[4]= "Minigames";
        }
		// 403 is handled again further down, where its name becomes Vannaka, so only that later
		// name remains.
		if(def.npcId == 403) {
			def.name= "Untradeables store";
			def.actions= new String[5];
			def.actions[0]= "Talk-to";
		}
		
		if (def.npcId == 519) {
            def.name= "General store"; 
            def.actions= new String[5];
            def.actions[0]= "Talk-to";
        }
		
		if (def.npcId == 3308) {
			def.name = "Loco PK Guide";
			def.actions[2]= "Show around"; 
			def.actions[3]= "Claim rewards";
			def.actions[4]= "Statistics";
		}
		
		// 5523 is reassigned later to Talk-to alone, so the three extra options set here do not
		// survive.
		if (def.npcId == 5523) {
            def.actions = new String[5];
            def.actions[0]= "Talk-to";
            def.actions[2]= "Store";
            def.actions[3]= "Rare store";
            def.actions[4]= "Buy points";
        }
		
		if (def.npcId == 7045) {
            def.name= "Biblia"; 
            def.combatLevel = 0;
            def.actions[0]= "Talk-to";
            def.actions[1]= null;
            def.actions[2]= "Store";
            def.actions[3]= "Earn points";
        }
		
		if (def.npcId == 2913) {
			def.name= "Skilling store"; 
			def.actions = new String[5];
	        def.actions[0]= "Talk-to";
		}	
		if (def.npcId == 1947) {
			def.actions = new String[5];
			def.actions[0] = "Talk-to";
			def.combatLevel = 0;
		}
		
		if (def.npcId == 315) {
			def.name= "Wilderness Point store";
			def.actions[2]= "Open";
			def.actions[3]= "Skull";
			def.actions[4]= null;
		}
		
		if (def.npcId == 4714) 
			def.actions[0] = "Bait";
		if (def.npcId == 4713) 
			def.actions[0] = "Net";
		
		if(def.npcId == 399) {
			def.actions = new String[5];
			def.actions[0]= "Bank";
		}
		if(def.npcId == 400 || def.npcId == 3077) {
			def.actions = new String[5];
			def.actions[0]= "Talk-to";
		}
			
		
		if(def.npcId == 6797 || def.npcId== 7663) {
            def.actions[2]= "Monster-log";
            def.actions[3]= "Slayer-center";
            def.actions[4]= null;
        }
			
		if(def.npcId == 7250) {
			def.name= "El Loco Toro";
			def.combatLevel= 999;
			def.scaleY= 250;
			def.scaleXZ= 250;
			def.size= 4;
		}
		if (def.npcId == 6071) {
			def.name= "Sponsor Store";
		}
		
		// Linear scan of specialNpcIds. A match only sets the flag and never clears it, and other
		// blocks may set special as well.
		for (int index= 0; index < specialNpcIds.length; index++) {
			if (specialNpcIds[index] == def.npcId)
				def.special= true;
		}
		
		// These ids get a Metamorphosis option in slot 3. If the decoded record already had it in
		// slot 2, that copy is removed, so the option appears once.
		if (def.npcId == 10651 || def.npcId == 6635 || def.npcId == 10636 || def.npcId == 6715
				|| def.npcId == 5559 || def.npcId == 5560 || def.npcId == 7334 || def.npcId == 9638
				|| def.npcId == 7370 || def.npcId == 3081 || def.npcId == 3082 || def.npcId == 3083 
				|| def.npcId == 3084 || def.npcId == 7354 || def.npcId == 5008 || def.npcId == 3566
				|| def.npcId == 8737 || def.npcId == 8738 || def.npcId == 7711 || def.npcId == 7736
						|| def.npcId == 7737
						|| def.npcId == 7738
	                	|| (def.npcId >= 8492 && def.npcId <= 8495) 
	                	|| (def.npcId >= 7337 && def.npcId <= 7350)
	                	|| (def.npcId >= 7439 && def.npcId <= 7450)) {
			def.special= true;
			if (def.actions[2] != null && def.actions[2].equals("Metamorphosis"))
				def.actions[2]= null;
			def.actions[3]= "Metamorphosis";
		}
		// For any special definition, a Pick-up option in slot 2 moves to slot 0 and so comes
		// first.
		if (def.special) {
			if (def.actions[2] != null && def.actions[2].equals("Pick-up")) {
				def.actions[2]= null;
				def.actions[0]= "Pick-up";
			}
		}
		
		// This runs after the fallback that copies renderAnim into walkAnim, heightScale and
		// varbitId, so if that fallback ran they keep 4591 while only renderAnim becomes 808.
		if (def.renderAnim == 4591) {
        	def.renderAnim= 808;
        }
		
		// Copies 8378's appearance, then swaps the first body model. copyFrom made a new
		// bodyModels array, so 8378's cached definition is unaffected. The name is saved first
		// because copyFrom overwrites it.
		if (def.npcId == 8379) {
        	String previousName = def.name;
        	def.copyFrom(forId(8378));
        	def.bodyModels[0]= 35231;
        	def.name = previousName;
        }
		
		// forId(1272) returns 1272 with its own override block already applied, so this copy
		// starts from those values before the fields below replace them. The six recolorFrom
		// values pair index by index with the six recolorTo values.
		if (def.npcId == 893) {
			def.copyFrom(forId(1272));
			def.recolorTo = new int[] {10004, 6579, 10004, 6579, 10004, 41};
			def.recolorFrom = new int[] {25238, 4550, 6040, 43072, 4626, 61};
			def.modelIds = new int[] {5179};
			def.bodyModels = new int[] {5182, 5180, 5181, 5183, 5184, 5185, 496};
			def.morphIds = null;
			def.combatLevel= 74;
			def.size= 1;
			def.scaleY= 135;
			def.scaleXZ= 135;
			def.actions= new String[5];
	    	def.actions[1]= "Attack";
	    	def.name= "Gardening disciples";
		}
		
		// Ten recolor pairs, index-aligned between the two arrays as both model builders require.
		if (def.npcId == 1272) {
			def.bodyModels= new int[]{5182, 5180, 5181, 5183, 5184, 5185, 496};
			def.recolorTo = new int[] {10004, 6579, 10004, 6579, 10004, 7114, 7097, 7097, 6057, 6057};
			def.recolorFrom = new int[] {25238, 4550, 6040, 43072, 4626, 70, 61, 57, 5912, 6930};
			def.combatLevel= 4712;
			def.size= 3;
			def.scaleY= 250;
			def.scaleXZ= 250;
			def.actions= new String[5];
	    	def.actions[1]= "Attack";
	    	def.name= "Headless Gardener";
		}
		
		// This runs after the 8379 copy, so 8379 ends with size 3 whatever size 8378 had.
		if ((def.npcId == 8378) || (def.npcId == 8379) || (def.npcId == 8377) || (def.npcId == 8371)
				||(def.npcId == 8372) || (def.npcId == 8380))
			def.size= 3;   	
		
		if(def.npcId == 403) {
			def.name= "Vannaka";
        	def.actions = new String[5];
	        def.actions[0]= "Talk-to";
		}
		if(def.npcId == 311)
			def.name= "Mode Tutor";
	
		
		if(def.npcId == 405) {
            def.actions[2]= "Slayer Kill Log";
            def.actions[3]= "Slayer Center";
            def.actions[4]= "Store";
        }
		
		if(def.npcId == 2581) {
            def.actions[2]= "Teleport";
            def.actions[3]= null;
        }
		
		if(def.npcId == 1306) {
			def.actions = new String[5];
			def.actions[0]= "Talk-to";
			def.actions[2]= "Make-over";
		}
		
		if(def.npcId == 9416) {
            // actions is replaced right after the copy, because copyFrom does not carry options.
            def.copyFrom(forId(9460));
            def.actions= new String[5];
            def.actions[0]= "Awaken";
        }
		
		if(def.npcId == 326) {
			def.actions = new String[5];
			def.actions[0]= "Enchant-rings";
		}
		
		if (def.npcId == 3668) {
            def.name= "King David"; 
            def.actions= new String[5];
            def.actions[0]= "Talk-to";
        }
		
		if(def.npcId == 5045) {
    		def.actions = new String[5];
    		def.actions[0] = "Talk-to";
    		def.actions[2]= "Decant";
    		def.name= "Kaqemeex";
    	}
		
		if(def.npcId == 276) {
            def.name= "Town crier"; 
            def.actions[2]= "Claim rewards";
            def.actions[3]= "Collection Log";
            def.actions[4]= "Boss Kill Log";
        }
		
		if (def.npcId == 380) {
			// 7943's override block runs inside this forId call before copyFrom, so 380 inherits
			// the name Emblem Trader and then gets its own options and level 0.
			def.copyFrom(forId(7943));
			def.actions= new String[5];
	        def.actions[0]= "Talk-to";
	        def.combatLevel = 0;
		}
		
		if (def.npcId == 375) {
			def.actions= new String[5];
	        def.actions[0]= "Talk-to";
		}
		
		if(def.npcId == 7943) {
            def.name= "Emblem Trader"; 
            def.actions[0] = "Talk-to";
            def.actions[2]= "Sell emblems";
            def.actions[3]= "Store";
            def.actions[4]= "Skull";
        }
		
		if(def.npcId == 5523) {
            def.actions = new String[5];
            def.actions[0]= "Talk-to";
        }
		
		// Same Metamorphosis placement as the earlier id list, applied to a second set of ids. The
		// switch has only one case group, so no break is needed.
		switch (def.npcId) {
			case 388:
				case 2127:
				case 2128:
				case 2129:
				case 7519:
				case 7674:
				case 7892:
				case 7893:
				case 8011:
				case 8200:
				case 8201:
				case 8202:
				case 8203:
				case 8204:
				case 8336:
				case 10761:
				case 10762:
				case 10763:
				case 10764:
				case 10765:
					if (def.actions[2] != null && def.actions[2].equals("Metamorphosis"))
						def.actions[2]= null;
					def.actions[3]= "Metamorphosis";
		}
		
		if (def.npcId == 5567) {
            def.actions = new String[5];
            def.actions[0]= "Talk-to";
        }
		
		if (def.npcId == 7307) {
			def.combatLevel = 0;
			def.actions[0]= "Talk-to";
			def.actions[1]= null;
			def.actions[2]= "Last teleport";
			def.actions[3]= null;
			def.actions[4]= null;
		}
		if (def.npcId == 3015) {
			def.actions[0]= null;
			def.actions[1]= "Attack"; 
		}
		
		if (def.npcId == 3343) {
            def.actions = new String[5];
            def.combatLevel = 0;
            def.actions[1]= "Attack";
        }
		
		// 2668 already got overlayMode DISABLE in the overlay switch; this block changes the name
		// and options but leaves the overlay alone.
		if (def.npcId == 2668) {
			def.name = "Combat dummy";
			def.actions = new String[5];
			def.combatLevel = 0;
            def.actions[1]= "Attack";
		}
		
		if (def.npcId == 6866)
			def.name = "Clan Warlord";
		
		if (def.npcId == 2878) {
			def.copyFrom(forId(512));
			def.actions = new String[5];
			def.actions[1]= "Attack";
		}
		
		if (def.npcId == 2887) {
			def.copyFrom(forId(527));
			def.actions = new String[5];
			def.actions[1]= "Attack";
		}
		
		if (def.npcId == 2883) {
			def.copyFrom(forId(517));
			def.actions = new String[5];
			def.actions[1]= "Attack";
		}
		
		if (def.npcId == 2880) {
			def.copyFrom(forId(515));
			def.actions = new String[5];
			def.actions[1]= "Attack";
		}
		
		// forId(8387) runs this whole method for 8387, so the copy already has the El Loco Toro
		// name and level 9999 before this block shrinks it and gives it its own options.
		if (def.npcId == 8000) {
			def.copyFrom(forId(8387));
			def.scaleY= 32;
			def.scaleXZ= 32;
			def.size = 1;
			def.actions= new String[5];
			def.actions[0]= "Pick-up";
			def.combatLevel = 0;
			def.special= true;
			def.rotatable = false;
			def.drawsShadow = false;
			def.name= "Loco Toro Jr";
		}
		
		if(def.npcId == 5000) {
			def.copyFrom(forId(229));
			def.name= "Servant"; 
			def.rotatable= false;
			def.drawsShadow= false;
			 def.scaleY= 80;
			def.scaleXZ= 80;
			def.actions= new String[5];
			def.actions[0]= "Pick-up";
			def.actions[2]= "Talk-to";
        }
		
		if(def.npcId == 2089) {
			def.name= "Possessed Ice giant";
        }
		if (def.npcId == 3617) {
			def.name= "Malevolent ghost";
			def.combatLevel= 5731;
			def.size= 3;
			def.scaleY= 250;
			def.scaleXZ= 250;
			def.actions= new String[5];
			def.actions[1]= "Attack";
		}
		
		if (def.npcId == 7584) {
			def.combatLevel = 4169;
			def.actions= new String[5];
			def.actions[1]= "Attack";
		}
		
		if (def.npcId == 11246) {
			def.scaleY= 66;
			def.scaleXZ= 66;
			def.size= 3;
		}
		
		if (def.npcId == 5305) {
	    	// Copies 7584 after its own override has set combat level 4169, then sets level 79 for
	    	// this id.
	    	def.copyFrom(forId(7584));
	    	def.scaleY= 64;
	    	def.scaleXZ= 64;
	    	def.size= 1;
	    	def.actions= new String[5];
	    	def.actions[1]= "Attack";
	    	def.name= "Little ice demon";
	    	def.combatLevel= 79;
		} 
		//Santa
		if (def.npcId == 9385) {
			// Builds this definition entirely from literals instead of the decoded record. The
			// animation fields get distinct literal ids instead of the renderAnim fallback.
			def.recolorTo = null;
			def.actions = new String[] {"Talk-to", null, null, null, null};
			def.recolorFrom = null;
			def.modelIds = new int[] {29682};
			def.bodyModels = new int[] {32598};
			def.morphIds = null;
			def.combatLevel= 0;
			def.headIcon= -1;
			def.varpIndex = -1;
			//Animation(s)
			def.attackAnim = 40538;
	    	def.renderAnim= 40534;
	    	def.walkAnim = 40536;
			def.heightScale = 40537;
			def.varbitId= 40535;
			def.varbitIndex= -1;
			
			def.drawsShadow= true;
			def.contrast= 0;
			def.scaleXZ = 128;
			def.rotatable = true;
			def.scaleY = 128;
			def.ambient = 0;
			def.interactable = true;
			def.widthScale = 32;
		
			def.varbitIndex = -1;
			def.varpIndex = -1;
			
			def.headIcon = -1;
			def.size = 2;
			def.defaultSize = 0;
			def.name = "Santa";
			def.description = null;
			// modelSet selects which model store Model.isAvailable and Model.load read from, for
			// both body and chat-head models.
			def.modelSet = AssetType.COSMETICS_MODELS;
		}
		
		//Rabbit-o
		if (def.npcId == 9485) {
			def.recolorTo = new int[] {33};
			def.actions = new String[5];
			def.actions[1]= "Attack";
			def.recolorFrom = new int[] {2378};
			def.modelIds = new int[] {32963};
			def.bodyModels = new int[] {34544};
			def.morphIds = null;
			def.combatLevel= 65;
			def.headIcon= -1;
			def.varpIndex = -1;
			//Animation(s)
			int anim = 40637;
			def.attackAnim = 40639;
	    	def.renderAnim= anim;
	    	def.walkAnim = anim;
			def.heightScale = anim;
			def.varbitId= anim;
			def.varbitIndex= -1;
			
			def.drawsShadow= true;
			def.contrast= 0;
			def.scaleXZ = 128;
			def.rotatable = true;
			def.scaleY = 128;
			def.ambient = 0;
			def.interactable = true;
			def.widthScale = 32;
		
			def.varbitIndex = -1;
			def.varpIndex = -1;
			
			def.headIcon = -1;
			def.size = 1;
			def.defaultSize = 0;
			def.name = "Rabbit-o";
			def.description = null;
			def.modelSet = AssetType.COSMETICS_MODELS;
		}
		
		//Corrupt Claus
		if (def.npcId == 5147) {
			def.combatLevel= 3289;
			def.actions = new String[5];
			def.actions[1]= "Attack";
			def.recolorFrom = new int[] {25238, 8741, 8741, 57, 7054, 61, 5400, 5648, 29113, 10004, 5532};
			def.recolorTo = new int[] {8125, 8125, 51111, 7114, 6057, 7114, 7104, 6057, 7114, 8125, 8125};
			def.modelIds = new int[] {1, 1};
			def.morphIds = null;
			def.bodyModels = new int[] {28976, 28978, 28983, 28981, 28979, 28989};
			def.headIcon= -1;
			def.varpIndex = -1;
			def.varbitIndex= -1;
			def.contrast= 0;
			//Animation(s)
			def.renderAnim= 819;
	    	def.attackAnim= 808;
	    	def.walkAnim = 822;
			def.heightScale = 821;
			def.varbitId= 820;
			def.drawsShadow= true;
			
			def.scaleXZ = 450;
			def.rotatable = true;
			def.scaleY = 300;
			def.ambient = 0;
			def.interactable = true;
			def.widthScale = 32;
			
			def.size = 3;
			def.defaultSize = 0;
			def.name = "Corrupt Claus";
			def.description = null;
		}	
		//Aurora 
		if(def.npcId == 5500) {
			def.combatLevel= 3644;
			def.actions = new String[5];
			def.actions[1]= "Attack";
			def.recolorFrom = new int[] {25238, 8741, 8741, 57, 7054, 61, 5400, 5648, 29113, 10004, 5532};
			def.recolorTo = new int[] {8125, 8125, 51111, 7114, 6057, 7114, 7104, 6057, 7114, 8125, 8125};
			def.modelIds = new int[] {1, 1};
			def.morphIds = null;
			def.bodyModels= new int[] {6234 , 356 , 390 , 456 , 348 , 353 , 428 , 5031};
			def.headIcon= -1;
			def.varpIndex = -1;
			//Animations
			def.renderAnim= 819;
	    	def.attackAnim= 808;
	    	def.walkAnim = 822;
			def.heightScale = 821;
			def.varbitId= 820;
			def.varbitIndex= -1;
			def.drawsShadow= true;
			def.contrast= 0;
			
			def.scaleXZ = 250;
			def.rotatable = true;
			def.scaleY = 250;
			def.ambient = 0;
			def.interactable = true;
			def.widthScale = 32;
			def.varbitIndex = -1;
			def.varpIndex = -1;
			
			def.headIcon = -1;
			def.size = 3;
			def.defaultSize = 0;
			def.name = "Aurora";
			def.description = null;
		}
		
		//Glacyte
		if(def.npcId == 5502) {	
	    	def.copyFrom(forId(2916));
	    	def.actions= new String[5];
	    	def.actions[1]= "Attack";
	    	def.name = "Glacyte";
	    	def.combatLevel = 54;
		}
		
		//Pyro
		if(def.npcId == 5503) {		
	    	def.copyFrom(forId(433));
	    	def.actions= new String[5];
	    	def.actions[1]= "Attack";
	    	def.name = "Pyro";
	    	def.combatLevel = 46;
		}
		
		
		if (def.npcId == 4922) {
			def.actions= new String[5];
	        def.actions[1]= "Attack";
	        def.combatLevel= 2987;
	        def.scaleXZ= 250;
	        def.scaleY= 250;
	        def.size= 3;
	    }
	    
		if (def.npcId == 4923) { 
			// 4922's block gives the copy level 2987, scale 250 and size 3, which this block then
			// replaces with its own values.
			def.copyFrom(forId(4922));
	        def.actions= new String[5];
	        def.actions[0]= "Talk-to";
	        def.actions[1]= null;
	        def.actions[2]= "Buy-box";
	        def.combatLevel= 0;
	        def.scaleXZ= 192;
	        def.scaleY= 192;
	        def.size= 2;
	    }
		
		if(def.npcId == 2852) {		
	    	def.copyFrom(forId(2841));
	    	def.actions= new String[5];
	    	def.actions[1]= "Attack";
	    	def.name= "Ice soldier";
	    	def.combatLevel= 52;
		}
		
		if (def.npcId == 2531 || def.npcId == 2533) {
			def.actions= new String[5];
			def.name= "Roguish ghost";
			def.actions[1]= "Attack";
		}
		
		if(def.npcId == 9478) {
			def.recolorTo = new int[] {5186};
			def.combatLevel= 186;
			def.actions = new String[5];
			def.actions[1]= "Attack";
			def.recolorFrom = new int[] {2378};
			def.modelIds = new int[] {32963};
			def.bodyModels = new int[] {34544};
			def.morphIds = null;
			def.headIcon= -1;
			def.varpIndex = -1;
			//Animation(s)
			int anim = 40639;
			def.attackAnim = anim;
	    	def.renderAnim= anim;
	    	def.walkAnim = anim;
			def.heightScale = anim;
			def.varbitId= anim;
			def.varbitIndex= -1;
			
			def.drawsShadow= true;
			def.contrast= 0;
			def.scaleXZ = 128;
			def.rotatable = true;
			def.scaleY = 128;
			def.ambient = 0;
			def.interactable = true;
			def.widthScale = 32;
			def.varbitIndex = -1;
			def.varpIndex = -1;
			
			def.headIcon = -1;
			def.size = 1;
			def.defaultSize = 0;
			def.name = "Evil Rabbit Jr.";
			def.description = null;
			def.modelSet = AssetType.COSMETICS_MODELS;
		}
		
		//Evil Rabbit
		if(def.npcId == 9484) {
			def.recolorTo = null;
			def.combatLevel= 3850;
			def.actions = new String[5];
			def.actions[1]= "Attack";
			def.recolorFrom = null;
			def.modelIds = new int[] {39542};
			def.bodyModels = new int[] {34535};
			def.morphIds = null;
			def.headIcon= -1;
			def.varpIndex = -1;
			//Animation(s)
			int anim = 40639;
			def.attackAnim = anim;
	    	def.renderAnim= anim;
	    	def.walkAnim = anim;
			def.heightScale = anim;
			def.varbitId= anim;
			def.varbitIndex= -1;
			
			def.drawsShadow= true;
			def.contrast= 0;
			def.rotatable = true;
			def.ambient = 0;
			def.interactable = true;
			def.widthScale = 32;
			def.varbitIndex = -1;
			def.varpIndex = -1;
			
			def.headIcon = -1;
			def.size = 3;
			def.scaleY = 250;
			def.scaleXZ = 250;
			def.defaultSize = 0;
			def.name = "Evil Rabbit";
			def.description = null;
			def.modelSet = AssetType.COSMETICS_MODELS;
		}
		
		//Super Bunny Man
		if(def.npcId == 9483) {
			def.recolorTo = null;
			def.actions = new String[] {"Talk-to", null, null, null, null};
			def.recolorFrom = null;
			def.modelIds = new int[] {37256};
			def.bodyModels = new int[] {21860 , 29189 , 31188 , 31187 , 31186 , 31185};
			def.morphIds = null;
			def.combatLevel= 0;
			def.headIcon= -1;
			def.varpIndex = -1;
			//Animation(s)
			int anim = 822;
			def.attackAnim = 808;
	    	def.renderAnim= anim;
	    	def.walkAnim = anim;
			def.heightScale = 821;
			def.varbitId= 820;
			def.varbitIndex= -1;
			
			def.drawsShadow= true;
			def.contrast= 0;
			def.scaleXZ = 128;
			def.rotatable = true;
			def.scaleY = 128;
			def.ambient = 0;
			def.interactable = true;
			def.widthScale = 32;
			def.varbitIndex = -1;
			def.varpIndex = -1;
			
			def.headIcon = -1;
			def.size = 1;
			def.defaultSize = 0;
			def.name = "Super Bunny Man";
			def.description = null;
			def.modelSet = AssetType.COSMETICS_MODELS;
		}
		
		//Anti-Santa
		if(def.npcId == 9386) {
			def.recolorTo = null;
			def.recolorFrom = null;
			def.modelIds = new int[] {29681};
			def.bodyModels = new int[] {32597};
			def.morphIds = null;
			def.headIcon= -1;
			def.varpIndex = -1;
			//Animation(s)
			def.attackAnim = 40545;
	    	def.renderAnim= 40541;
	    	def.walkAnim = 40543;
			def.heightScale = 40544;
			def.varbitId= 40542;
			def.varbitIndex= -1;
			
			def.drawsShadow= true;
			def.contrast= 0;
			def.scaleXZ = 128;
			def.rotatable = true;
			def.scaleY = 128;
			def.ambient = 0;
			def.interactable = true;
			def.widthScale = 32;
			def.varbitIndex = -1;
			def.varpIndex = -1;
			
			def.headIcon = -1;
			def.size = 2;
			def.defaultSize = 0;
			def.name = "Anti-Santa";
			def.description = null;
			def.combatLevel = 7516;
			// The options are set at the end of this block, after the other fields, leaving only
			// Attack in slot 1.
			def.actions = new String[5];
	    	def.actions[1]= "Attack";
	    	def.modelSet = AssetType.COSMETICS_MODELS;
		}
		
		if (def.npcId == 8387) {
			def.name = "El Loco Toro";
			def.combatLevel= 9999;
			def.actions= new String[5];
	    	def.actions[1]= "Attack";
		}
		// Second block for 1012. It runs last, so 1012 ends with only Talk-to and the name
		// Gambler.
		if(def.npcId == 1012) {
			def.actions = new String[5];
    		def.actions[0]= "Talk-to";
	        def.name= "Gambler";
		}
        
		// defaultSize records the size after every override above, including copied ones. 8386
		// then gets size 2 while its defaultSize keeps the earlier value.
		def.defaultSize= def.size;
		if (def.npcId == 8386) 
			def.size= 2;
		
		//Apply the displayName version of the name if applicable.
        if(def.name != null) {
        	// displayName drops everything up to the first > and then every </col>, so
        	// <col=65535>Fire</col> becomes Fire. Names without > are used unchanged, and a null
        	// name leaves displayName null.
        	if(def.name.contains(">")) {
	        	def.displayName= def.name.substring(def.name.indexOf(">") + 1);
	        	def.displayName = def.displayName.replaceAll("</col>", "");
        	} else {
        		def.displayName= def.name;
        	}
        }	        
		return def;
	}
	
	/**
	 * Copies appearance, animation and combat fields from source into this definition. Int arrays
	 * are copied element by element, so later edits such as replacing bodyModels[0] do not reach
	 * the source's cached instance; a null source array leaves this definition's array as it was.
	 * actions, npcId, overlay, overlayMode, special and displayName are not copied, and
	 * description is shared by reference.
	 */
	private void copyFrom(NpcDefinition source) {
		if (source.recolorTo != null) {
			this.recolorTo = new int[source.recolorTo.length];
			for (int i = 0; i < source.recolorTo.length; i++) {
				this.recolorTo[i] = source.recolorTo[i];
			}
		}
		if (source.recolorFrom != null) {
			this.recolorFrom = new int[source.recolorFrom.length];
			for (int i = 0; i < source.recolorFrom.length; i++) {
				this.recolorFrom[i] = source.recolorFrom[i];
			}
		}
		if (source.modelIds != null) {
			this.modelIds = new int[source.modelIds.length];
			for (int i = 0; i < source.modelIds.length; i++) {
				this.modelIds[i] = source.modelIds[i];
			}
		}
		if (source.bodyModels != null) {
			this.bodyModels = new int[source.bodyModels.length];
			for (int i = 0; i < source.bodyModels.length; i++) {
				this.bodyModels[i] = source.bodyModels[i];
			}
		}
		if (source.morphIds != null) {
			this.morphIds = new int[source.morphIds.length];
			for (int i = 0; i < source.morphIds.length; i++) {
				this.morphIds[i] = source.morphIds[i];
			}
		}
		this.heightScale = source.heightScale;
		this.walkAnim = source.walkAnim;
		this.varbitId= source.varbitId;
		this.combatLevel = source.combatLevel;
		this.varbitIndex = source.varbitIndex;
		this.varpIndex = source.varpIndex;
		this.headIcon = source.headIcon;
		this.widthScale = source.widthScale;
		this.ambient = source.ambient;
		this.scaleY = source.scaleY;
		this.scaleXZ = source.scaleXZ;
		this.contrast = source.contrast;
		this.drawsShadow = source.drawsShadow;
		this.rotatable = source.rotatable;
		this.interactable = source.interactable;
		this.size = source.size;
		this.defaultSize = source.defaultSize;
		this.renderAnim= source.renderAnim;
		this.attackAnim=source.attackAnim;
		this.name= source.name;
		this.description= source.description;
		this.combatRange = source.combatRange;
		this.modelSet = source.modelSet;
	}
	
	/**
	 * Builds the chat-head model from the modelIds of the morph-resolved definition. A
	 * resolveMorph step can land on a definition with its own morphIds, so the loop repeats until
	 * it reaches one without; a null step yields null. Unlike getModel, the result is neither lit
	 * nor cached, and each call loads the parts again.
	 */
	public final Model getChatheadModel() {
		NpcDefinition def = this;
		while (def.morphIds != null) {
			def = def.resolveMorph();
			if (def == null)
				return null;
		}
		
		if (def.modelIds == null)
			return null;
		
		// All parts are checked before any is loaded, so one unavailable part returns null without
		// loading the others.
		boolean notFound = false;
		// Try to locate all parts. If we can't find one, return null.	
		for (int i = 0; i < def.modelIds.length; i++) {
			if (!Model.isAvailable(def.modelIds[i], def.modelSet)) 
				notFound = true;
		}
		
		if (notFound)
			return null;
		
		Model[] parts = new Model[def.modelIds.length];
		
		for (int i = 0; i < def.modelIds.length; i++) {
			parts[i] = Model.load(def.modelIds[i], def.modelSet);
		}
		
		Model model;
		// A single part is returned just as loaded; several parts are merged into a new Model.
		if (parts.length == 1)
			model = parts[0];
		else
			model = new Model(parts.length, parts);
		
		if (def.recolorFrom != null) {
			for (int i = 0; i < def.recolorFrom.length; i++) {
				model.recolor(def.recolorFrom[i], def.recolorTo[i]);
			}
		}
		return model;
	}
	
	/**
	 * Chooses which morphIds entry applies from the client's variable array. With a varbit
	 * selector, LocationDef.definitions[varbitIndex] supplies a varp index and a bit range, and
	 * the index is that varp shifted right by lowBit and masked with Client.bitMasks[highBit -
	 * lowBit]. Otherwise the varp value is used directly. With neither selector the index stays -1
	 * and the result is null.
	 */
	public final NpcDefinition resolveMorph() {
		try {
			int morphIndex= -1;
			if (varbitIndex != -1) {
				LocationDef varBit = LocationDef.definitions[varbitIndex];
				int varp = varBit.varpIndex;
				int lowBit = varBit.lowBit;
				int highBit = varBit.highBit;
				int mask = Client.bitMasks[highBit - lowBit];
				morphIndex = (client.varps[varp] >> lowBit) & mask;
			} else if (varpIndex != -1)
				morphIndex = client.varps[varpIndex];
			// Out-of-range indexes and -1 entries mean no variant, which makes both model builders
			// return null.
			if (morphIndex < 0 || morphIndex >= morphIds.length || morphIds[morphIndex] == -1)
				return null;
			return forId(morphIds[morphIndex]);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Must run before forId. The index file starts with an unsigned short count, followed by one
	 * unsigned short record length per id. Each offset is the running sum starting at 2, so
	 * lengths 10 and 7 give offsets 2 and 12, and a third record would start at 19.
	 */
	public static void loadArchive(Archive archive) {
		datBuffer = new Buffer(archive.readFile("npc.dat"));
		Buffer idx;
		int count;
		offsets = new int[count = (idx = new Buffer(archive.readFile("npc.idx"))).readUnsignedShort()];

		int offset = 2;
		for (int id = 0; id < count; id++) {
			offsets[id] = offset;
			offset += idx.readUnsignedShort();
		}
		// Reloading replaces both caches, so definitions and models from the previous archive are
		// dropped.
		cache = new NpcDefinition[count];
		modelCache = new LruCache(85);
	}
	
	/**
	 * After this, forId and getModel cannot work until loadArchive runs again, which makes the
	 * model cache anew.
	 */
	public static void unload() {
		modelCache = null;
		offsets = null;
		cache = null;
		datBuffer = null;
	}
	
	/**
	 * Lit, unposed models keyed by the npcId of the morph-resolved definition, filled by getModel.
	 */
	public static LruCache modelCache = new LruCache(85);
	/**
	 * Five menu option slots, where null shows no option; overrides index slots 0 to 4 directly.
	 */
	public String[] actions;
	public int[] bodyModels;
	/**
	 * Index-aligned with recolorFrom: the colour recolorFrom[i] is replaced by recolorTo[i].
	 */
	private int[] recolorTo;
	private int[] recolorFrom;
	public int walkAnim;
	public int renderAnim;
	/**
	 * Index into LocationDef.definitions used by resolveMorph; -1 means there is no varbit
	 * selector.
	 */
	private int varbitIndex;
	public int varbitId;
	/**
	 * Varp index that resolveMorph reads directly when there is no varbit selector; -1 means none.
	 */
	private int varpIndex;
	public int combatLevel;
	private int ambient;
	/**
	 * The size forId leaves after all its overrides.
	 */
	public byte size;
	/**
	 * The size captured just before forId's last size override, which only 8386 has.
	 */
	public byte defaultSize;
	public int headIcon;
	public int attackAnim;
	public ColorScheme overlay;
	public DisplayMode overlayMode;
	/**
	 * 128 means unscaled: getModel scales only when scaleXZ or scaleY differs from 128, using
	 * scaleXZ for both horizontal axes.
	 */
	private int scaleY;
	public boolean rotatable;
	private int scaleXZ;
	private int contrast;
	public boolean drawsShadow;
	/**
	 * Set from specialNpcIds, the first Metamorphosis id list or single overrides; when set, forId
	 * moves a slot-2 Pick-up into slot 0.
	 */
	public boolean special;
	public String name;
	public byte[] description;
	public int[] modelIds;
	/**
	 * Variant ids indexed by the value resolveMorph computes, with -1 for no variant. When this is
	 * non-null, both model builders resolve a variant first.
	 */
	public int[] morphIds;
	public int widthScale;
	public int heightScale;
	public boolean interactable;
	public int npcId;
	/**
	 * The one read cursor over the data file; forId moves it for each decode.
	 */
	private static Buffer datBuffer;
	public static int[] offsets;
	/**
	 * One slot per id in the index; each entry is created by the first forId for that id and
	 * reused after.
	 */
	private static NpcDefinition[] cache;
	/**
	 * Supplies varps to resolveMorph, so it must be set before a morphing definition builds a
	 * model.
	 */
	public static Client client;
	/**
	 * name with the colour tag removed, set at the end of forId.
	 */
	public String displayName;
	/**
	 * Defaults to 30 and is changed only by copyFrom.
	 */
	public int combatRange;
	
	/**
	 * Ids that the scan in forId flags as special; some also appear in the Metamorphosis id lists.
	 */
	private static int[] specialNpcIds= {11277, 10761, 10762, 10763, 10764, 10765, 3566, 5008, 5000, 8731, 9398, 8738,
			8737, 2143, 8492, 8493, 8494, 8495, 8201, 8202, 8203, 8204, 8200, 8336, 7893, 8011, 7892, 8025, 7759, 7674,
			7671, 8010, 7455, 7439, 6717, 2128, 6756, 2129, 6757, 6758, 5883, 6759, 4001, 388, 7232, 2055, 6642, 6696,
			6628, 6627, 6630, 6637, 6655, 6643, 5892, 6644, 6633, 6634, 6652, 6638, 6640, 7519, 7335, 7336, 2127, 5557,
			5558, 5561, 3099};
	
	/**
	 * Returns the shared scratch model posed with the given animation frames. The base model for
	 * the morph-resolved definition is built once (parts loaded, merged, recolored, skeleton
	 * prepared, lit) and kept in modelCache. Each call copies it into the scratch model, applies
	 * the frames and then scales, so scaling never changes the cached model.
	 */
	public final Model getModel(AnimationRef secondary, 
			AnimationRef primary, int[] order) {
		NpcDefinition def = this;
		while (def.morphIds != null) {
			def = def.resolveMorph();
			if (def == null)
				return null;
		}
		Model model;
		// The cache key is the resolved definition's id, so each morph state caches separately,
		// and two ids that resolve to the same variant share one entry.
		if ((model = (Model) modelCache.get(def.npcId)) == null) {
			boolean notFound = false;
		// Try to locate all parts. If we can't find one, return null.	
			for (int i = 0; i < def.bodyModels.length; i++) {
				if (!Model.isAvailable(def.bodyModels[i], def.modelSet)) 
					notFound = true;
			}
			
			if (notFound)
				return null;
			
			Model[] parts = new Model[def.bodyModels.length];
			
			for (int index = 0; index < def.bodyModels.length; index++)
				parts[index] = Model.load(def.bodyModels[index], def.modelSet);
	
			if (parts.length == 1)
				model = parts[0];
			else
				model = new Model(parts.length, parts);
			if (def.recolorFrom != null) {
				for (int i = 0; i < def.recolorFrom.length; i++)
					model.recolor(def.recolorFrom[i], def.recolorTo[i]);
			}
			// The skeleton is prepared and lighting applied once per cached build, not on every
			// call.
			model.prepareSkeleton();
			// Lighting uses 64 + ambient and 850 + contrast. contrast was stored as the
			// byte times 5, so a byte of 10 gives 850 + 50 = 900.
			model.light(64 + def.ambient, 850 + def.contrast, -30, -50, -30, true);
			modelCache.put(model, def.npcId);
		}
		
		Model result;
		// The result is the single shared Model.scratch instance, so each call overwrites the
		// previous result. A caller must finish with one model before asking for another.
		result = Model.scratch;
		// The second argument joins both frame checks with &, so it is true only when
		// ModelLookup.isFrameEmpty holds for both primary and secondary.
		result.copy(model, ModelLookup.isFrameEmpty(primary) & ModelLookup.isFrameEmpty(secondary));
	
		// When both frames are given they are applied together with order. primary alone is applied
		// by itself, and secondary without primary is ignored.
		if (primary != null && secondary != null) {
			result.applyFrames(order, secondary, primary);
		} else if (primary != null) {
			result.applyFrame(primary);
		}
		
		if (def.scaleXZ != 128 || def.scaleY != 128)
			result.scale(def.scaleXZ, def.scaleXZ, def.scaleY);
		
		// Bounds are computed after posing and scaling, so they match the final shape.
		result.calculateBounds();
		result.vertexGroups = null;
		result.faceGroups = null;
		return result;
	}

	/**
	 * Defaults for fields no opcode sets: -1 marks unset animations, selectors and combat level,
	 * 128 leaves the model unscaled in getModel, and option and model arrays stay null.
	 */
	public NpcDefinition() {
		walkAnim = -1;
		varbitIndex = -1;
		varbitId = -1;
		varpIndex = -1;
		combatLevel = -1;
		renderAnim = -1;
		size = 1;
		headIcon = -1;
		attackAnim = -1;
		npcId = -1;
		widthScale = 32;
		heightScale = -1;
		interactable = true;
		scaleY = 128;
		rotatable = true;
		scaleXZ = 128;
		drawsShadow = false;
		modelSet= AssetType.OLDSCHOOL_MODELS;
		combatRange= 30;
		overlay= ColorScheme.DEFAULT;
		overlayMode= DisplayMode.DEFAULT;
	}
	
	/**
	 * Also set in the constructor; changed only by the literal-built definitions that set a
	 * cosmetic model set and by copyFrom.
	 */
	private AssetType modelSet= AssetType.OLDSCHOOL_MODELS;
}
