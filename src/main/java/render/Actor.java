/*
 * Holds an actor's tile path (newest step at index 0), pixel position, four hit-splat slots and a
 * combat timer. moveTo, stepInDirection and queueSteps push path steps, and moveTo jumps straight
 * to a tile when snapped or too far. applyUpdateBlock fills hit slots stamped with a cycle that
 * isInCombat later compares against.
 */
package render;

public class Actor extends Entity2D {
	int walkStep;
	// tile path, newest step first
	public final int[] pathX;
	public final int[] pathY;
	public int targetIndex;
	int idleTicks;
	int stepDelay;
	int runAnimation;
	public String displayName;
	public int modelHeight;
	public int orientation;
	int standAnimation;
	int emote;
	int poseId;
	/**
	 * Parallel arrays over four hit slots; a slot is free once its hitExpire is at or below the
	 * current cycle.
	 */
	final int[] hitDamage;
	final int[] hitType;
	final int[] hitDelay;
	final boolean[] hitSplat;
	final int[] hitExpire = new int[4];
	int poseSequence;
	int poseFrame;
	int turnRate;
	int spotAnimId;
	int spotAnimFrame;
	int runDirection;
	int tileX;
	int plane;

	/**
	 * Steps kept behind index 0, capped at 9 so shifts stay within the 10-slot arrays.
	 */
	int pathLength;
	public int sequenceId = -1;
	int sequenceFrame;
	int emoteTimer;
	int animDelay;
	int graphicId;
	int graphicTimer;
	private int combatExpire;
	public int sourceX;
	public int sourceY;
	int runEnergy;
	int healthBarTimer;
	int xpDrop;
	int cacheIndex;
	int sizeWidth;
	int sizeHeight;
	boolean visible;
	int stepCount;
	int spareCounter;
	int hintTimer;
	int moveSpeed;
	int poseFrameCycle;
	int graphicFrame;
	int spriteAnim;
	int targetPixelX;
	public int pixelX;
	public int pixelY;
	int hitTimer;
	final boolean[] pathRun;
	int walkAnimation;
	int lastTargetY;
	int lastFace;
	int lastAnim;

	int fadeStartCycle;
	int fadeEndCycle;
	int fadeAlpha;

	public final void moveTo(int destX, int destY, boolean snap) {
		// Drops the sequence when walking cancels it (its poseId is 1).
		if (this.sequenceId != -1 && ActorRegistry.forId(this.sequenceId).poseId == 1) {
			this.sequenceId = -1;
		}

		if (!snap) {
			int dx = destX - this.pathX[0];
			int dy = destY - this.pathY[0];
			// Example: from a newest step of (100,100), (108,92) is walked but (109,100) is jumped
			// to.
			if (dx >= -8 && dx <= 8 && dy >= -8 && dy <= 8) {
				if (this.pathLength < 9) {
					++this.pathLength;
				}

				// When pathLength was already 9, the step at index 9 is overwritten, dropping the
				// oldest.
				for (int step = this.pathLength; step > 0; --step) {
					this.pathX[step] = this.pathX[step - 1];
					this.pathY[step] = this.pathY[step - 1];
					this.pathRun[step] = this.pathRun[step - 1];
				}

				this.pathX[0] = destX;
				this.pathY[0] = destY;
				this.pathRun[0] = false;
				return;
			}
		}

		// too far away to walk: place the actor directly on the tile
		this.pathLength = 0;
		this.stepCount = 0;
		this.idleTicks = 0;
		this.pathX[0] = destX;
		this.pathY[0] = destY;
		// Footprint centre in pixels: tile 10 with sizeHeight 1 gives 1280 + 64 = 1344; sizeHeight
		// serves both axes.
		this.pixelX = (this.pathX[0] << 7) + (this.sizeHeight << 6);
		this.pixelY = (this.pathY[0] << 7) + (this.sizeHeight << 6);
	}

	public final void resetPath() {
		this.pathLength = 0;
		this.stepCount = 0;
	}

	/**
	 * Consumes the header, then the hits, then the source coordinates in that order, leaving the
	 * buffer just after this block.
	 */
	public final void applyUpdateBlock(Buffer buffer, boolean showSplat, boolean scaleDamage, int cycle, int localIndex) {
		int header = buffer.readUnsignedByte();
		// high nibble: size flags for the source coordinates, low nibble: hit count
		int sizeFlags = header >> 4 & 15;
		int hitCount = header & 15;

		for (int hit = 0; hit < hitCount; ++hit) {
			int hitKind = buffer.readUnsignedByte();

			// Bits 12-22 hold the source index, 4-11 the damage and 0-3 the type; damage 255 means
			// the real value follows as an unsigned short.
			int packed = buffer.readTriByte();

			int damage = packed >> 4 & 255;
			int type = packed & 15;

			if (damage == 255) {
				damage = buffer.readUnsignedShort();
			}

			boolean splat = showSplat;
			if (splat && ((packed >> 12 & 2047) == localIndex || this == Client.localPlayer)) {
				splat = false;
			}

			if (type == 0 && damage > 0) {
				type = 1;
			}

			if (scaleDamage && damage > 0) {
				// Damage 7 becomes a value from 70 to 79.
				damage = damage * 10 + (int) (Math.random() * 10.0D);
			}

			if (damage == 0) {
				type = 0;
			}

			// The first expired slot wins; if all four are live the hit is dropped. hitDelay
			// changes only for hitKind 2, otherwise the slot keeps its old delay.
			for (int slot = 0; slot < 4; ++slot) {
				if (this.hitExpire[slot] <= cycle) {
					if (hitKind == 2) {
						if (this.tileX == Client.baseTileX && this.spotAnimId == 369) {
							this.hitDelay[slot] = 9;
						} else {
							this.hitDelay[slot] = 0;
						}
					}

					this.hitDamage[slot] = damage;
					this.hitType[slot] = type;
					this.hitSplat[slot] = splat;
					// Cycle 1000 with delay 9 keeps the slot busy until 1079.
					this.hitExpire[slot] = cycle + 70 + this.hitDelay[slot];
					break;
				}
			}
		}

		if (hitCount != 0) {
			this.combatExpire = cycle + 300;
		}

		// Size-flag bit 0 widens sourceX to a short and bit 1 widens sourceY.
		this.sourceX = (sizeFlags & 1) == 1 ? buffer.readUnsignedShort() : buffer.readUnsignedByte();
		this.sourceY = (sizeFlags & 2) == 2 ? buffer.readUnsignedShort() : buffer.readUnsignedByte();
	}

	public int getHeight(int index) {
		return 30;
	}

	public ColorScheme getRenderType() {
		return ColorScheme.DEFAULT;
	}

	/**
	 * The constructor's -1000 keeps this false until a hit sets combatExpire.
	 */
	public boolean isInCombat(int cycle) {
		if (this.combatExpire > cycle) {
			return true;
		}
		return false;
	}

	public final void stepInDirection(int direction) {
		appendPathSteps(false, direction);
	}

	/**
	 * together folds both directions into one path entry at the combined offset; otherwise each
	 * gets its own entry. Both ways mark the steps as running.
	 */
	public final void queueSteps(boolean together, int first, int second) {
		if (together) {
			appendPathSteps(true, new int[]{first, second});
		} else {
			appendPathSteps(true, first);
			appendPathSteps(true, second);

		}
	}

	/**
	 * Applies every direction from the newest step and pushes one entry; values outside 0-7 move
	 * nothing yet still push the current tile again.
	 */
	private void appendPathSteps(boolean run, int... directions) {
		int x = this.pathX[0];
		int y = this.pathY[0];

		// directions 0-7 are the eight neighbouring tiles
		for (int direction : directions) {
			if (direction == 0) {
				--x;
				++y;
			}

			if (direction == 1) {
				++y;
			}

			if (direction == 2) {
				++x;
				++y;
			}

			if (direction == 3) {
				--x;
			}

			if (direction == 4) {
				++x;
			}

			if (direction == 5) {
				--x;
				--y;
			}

			if (direction == 6) {
				--y;
			}

			if (direction == 7) {
				++x;
				--y;
			}
		}

		// Unlike moveTo, a sequence id without a registry entry is tolerated here.
		if (this.sequenceId != -1 && ActorRegistry.forId(this.sequenceId) != null && ActorRegistry.forId(this.sequenceId).poseId == 1) {
			this.sequenceId = -1;
		}

		if (this.pathLength < 9) {
			++this.pathLength;
		}

		for (int step = this.pathLength; step > 0; --step) {
			this.pathX[step] = this.pathX[step - 1];
			this.pathY[step] = this.pathY[step - 1];
			this.pathRun[step] = this.pathRun[step - 1];
		}

		this.pathX[0] = x;
		this.pathY[0] = y;
		this.pathRun[0] = run;
	}

	public boolean isDead() {
		return false;
	}

	public Actor() {
		this.walkStep = 0;
		this.pathX = new int[10];
		this.pathY = new int[10];
		this.targetIndex = -1;
		this.stepDelay = 32;
		this.runAnimation = -1;
		this.modelHeight = 200;
		this.standAnimation = -1;
		this.emote = -1;
		this.hitDamage = new int[4];
		this.hitType = new int[4];
		this.hitDelay = new int[4];
		this.hitSplat = new boolean[4];
		this.poseSequence = -1;
		this.spotAnimId = -1;
		this.sequenceId = -1;
		this.combatExpire = -1000;
		this.runEnergy = 100;
		this.sizeWidth = 1;
		this.sizeHeight = 1;
		this.visible = false;
		this.pathRun = new boolean[10];
		this.walkAnimation = -1;
		this.lastTargetY = -1;
		this.lastFace = -1;
		this.lastAnim = -1;
	}

}
