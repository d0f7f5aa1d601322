/*
 * Turns 61 indexed texture sprites into RGB pixel buffers, each holding the texture plus three
 * darker shades. It keeps a pool of 20 buffers and evicts the least recently used texture when the
 * pool is empty. loadSprites reads and un-crops the sprites, setGamma builds Renderer.colorTable
 * and gamma-corrected per-texture palettes, init allocates the pool, and loadSprite fills buffers
 * on demand. setGamma must run before loadSprite or getAverageColor, since both read
 * shadedPalettes. Renderer.smoothing fixes the buffer size at init, so it must match when buffers
 * are filled.
 */
package render;

public final class TextureCache {
	/**
	 * Pool of spare buffers; the first freeCount slots hold them, and releaseSprite pushes onto
	 * the end.
	 */
	private static int[][] freeBuffers;
	public static final IndexedSprite[] sprites = new IndexedSprite[61];
	/**
	 * Stamped from usageCounter on each loadSprite; the smallest stamp is evicted first.
	 */
	public static final int[] lastUsed = new int[61];

	static final boolean[] hasTransparentPixel = new boolean[61];

	private static int[][] cachedBuffers = new int[61][];
	private static int[][] shadedPalettes = new int[61][];
	/**
	 * 0 means not yet computed, which is why getAverageColor turns a computed 0 into 1.
	 */
	private static int[] brightnessCache = new int[61];

	private static int freeCount;
	private static int spriteCount;
	public static int usageCounter;

	public static void releaseSprite(int index) {
		if (cachedBuffers[index] == null) {
			return;
		}

		freeBuffers[freeCount++] = cachedBuffers[index];
		cachedBuffers[index] = null;
	}

	/**
	 * Averages every palette entry's channels and darkens the result with gamma 1.4; an average of
	 * 0x808080 gives 0x616161, since (128/256)^1.4 * 256 truncates to 97.
	 */
	public static int getAverageColor(int index) {
		if (brightnessCache[index] != 0) {
			return brightnessCache[index];
		}

		int red = 0;
		int green = 0;
		int blue = 0;
		int length = shadedPalettes[index].length;

		for (int i = 0; i < length; ++i) {
			red += shadedPalettes[index][i] >> 16 & 255;
			green += shadedPalettes[index][i] >> 8 & 255;
			blue += shadedPalettes[index][i] & 255;
		}

		int color = applyGamma((red / length << 16) + (green / length << 8) + blue / length, 1.4);
		if (color == 0) {
			color = 1;
		}

		brightnessCache[index] = color;
		return brightnessCache[index];
	}

	/**
	 * Drops the pool and all cached buffers; init will then allocate a fresh pool because
	 * freeBuffers is null again.
	 */
	public static void clearCache() {
		freeBuffers = null;

		for (int i = 0; i < 61; ++i) {
			cachedBuffers[i] = null;
		}
	}

	public static int[] loadSprite(int index) {
		lastUsed[index] = usageCounter++;

		if (cachedBuffers[index] != null) {
			return cachedBuffers[index];
		}

		int[] buffer;
		if (freeCount > 0) {
			buffer = freeBuffers[--freeCount];
			freeBuffers[freeCount] = null;
		} else {
			// No free buffer left: take the one of the least recently used texture.
			int oldest = 0;
			int oldestIndex = -1;

			// Only indices below spriteCount are scanned; the first cached entry seeds the search
			// and the oldest stamp wins.
			for (int i = 0; i < spriteCount; ++i) {
				if (cachedBuffers[i] != null && (lastUsed[i] < oldest || oldestIndex == -1)) {
					oldest = lastUsed[i];
					oldestIndex = i;
				}
			}

			buffer = cachedBuffers[oldestIndex];
			cachedBuffers[oldestIndex] = null;
		}

		cachedBuffers[index] = buffer;
		IndexedSprite sprite = sprites[index];
		int[] palette = shadedPalettes[index];
		int x;
		int y;
		// The buffer holds the texture followed by three progressively darker copies.
		if (Renderer.smoothing) {
			hasTransparentPixel[index] = false;

			for (x = 0; x < 4096; ++x) {
				int color = buffer[x] = palette[sprite.pixels[x] & 255] & 16316671;
				// A colour of 0 marks the texture as having transparent pixels.
				if (color == 0) {
					hasTransparentPixel[index] = true;
				}

				// Shades are about 7/8, 3/4 and 5/8 of the colour: 0x808080 gives 0x707070,
				// 0x606060 and 0x505050.
				buffer[x + 4096] = color - (color >>> 3) & 16316671;
				buffer[x + 8192] = color - (color >>> 2) & 16316671;
				buffer[x + 12288] = color - (color >>> 2) - (color >>> 3) & 16316671;
			}
		} else {
			// A 64-wide sprite is doubled to 128 by repeating each source pixel over a 2 by 2
			// block; buffer index 389 (x 3, y 5) reads source index 66.
			if (sprite.width == 64) {
				for (x = 0; x < 128; ++x) {
					for (y = 0; y < 128; ++y) {
						buffer[y + (x << 7)] = palette[sprite.pixels[(y >> 1) + (x >> 1 << 6)] & 255];
					}
				}
			} else {
				for (x = 0; x < 16384; ++x) {
					buffer[x] = palette[sprite.pixels[x] & 255];
				}
			}

			hasTransparentPixel[index] = false;

			for (x = 0; x < 16384; ++x) {
				buffer[x] &= 16316671;
				int color = buffer[x];
				if (color == 0) {
					hasTransparentPixel[index] = true;
				}

				buffer[x + 16384] = color - (color >>> 3) & 16316671;
				buffer[x + 32768] = color - (color >>> 2) & 16316671;
				buffer[x + 49152] = color - (color >>> 2) - (color >>> 3) & 16316671;
			}
		}

		return buffer;
	}

	/**
	 * Does nothing while a pool exists. Each buffer holds 16384 ints with smoothing, room for a 64
	 * by 64 texture and three shades, and 65536 otherwise.
	 */
	public static void init() {
		if (freeBuffers == null) {
			freeCount = 20;
			if (Renderer.smoothing) {
				freeBuffers = new int[freeCount][16384];
			} else {
				freeBuffers = new int[freeCount][65536];
			}

			for (int i = 0; i < 61; ++i) {
				cachedBuffers[i] = null;
			}
		}
	}

	/**
	 * Each channel c becomes (c/256)^gamma * 256, truncated.
	 */
	private static int applyGamma(int color, double gamma) {
		return ((int) (Math.pow((color >> 16) / 256.0D, gamma) * 256.0D) << 16)
				+ ((int) (Math.pow((color >> 8 & 255) / 256.0D, gamma) * 256.0D) << 8)
				+ (int) (Math.pow((color & 255) / 256.0D, gamma) * 256.0D);
	}

	public static void loadSprites(Archive archive) {
		spriteCount = 0;

		for (int i = 0; i < 61; ++i) {
			try {
				sprites[i] = new IndexedSprite(archive, String.valueOf(i), 0);
				// With smoothing, 128-wide sprites are halved: each cropped pixel goes to half its
				// full-canvas position, for example (5, 3) to (2, 1). A later pixel overwrites an
				// earlier one in the same 2 by 2 cell.
				if (Renderer.smoothing && sprites[i].uncroppedWidth == 128) {
					IndexedSprite sprite = sprites[i];
					sprite.uncroppedWidth /= 2;
					sprite.uncroppedHeight /= 2;
					byte[] expanded = new byte[sprite.uncroppedWidth * sprite.uncroppedHeight];
					int src = 0;

					for (int y = 0; y < sprite.height; ++y) {
						for (int x = 0; x < sprite.width; ++x) {
							expanded[(x + sprite.offsetX >> 1) + (y + sprite.offsetY >> 1) * sprite.uncroppedWidth] = sprite.pixels[src++];
						}
					}

					sprite.pixels = expanded;
					sprite.width = sprite.uncroppedWidth;
					sprite.height = sprite.uncroppedHeight;
					sprite.offsetX = 0;
					sprite.offsetY = 0;
				} else {
					IndexedSprite sprite = sprites[i];
					// Cropped sprites are placed at their offset in a zero-filled full-size
					// canvas.
					if (sprite.width != sprite.uncroppedWidth || sprite.height != sprite.uncroppedHeight) {
						byte[] expanded = new byte[sprite.uncroppedWidth * sprite.uncroppedHeight];
						int src = 0;

						for (int y = 0; y < sprite.height; ++y) {
							for (int x = 0; x < sprite.width; ++x) {
								expanded[x + sprite.offsetX + (y + sprite.offsetY) * sprite.uncroppedWidth] = sprite.pixels[src++];
							}
						}

						sprite.pixels = expanded;
						sprite.width = sprite.uncroppedWidth;
						sprite.height = sprite.uncroppedHeight;
						sprite.offsetX = 0;
						sprite.offsetY = 0;
					}
				}

				// Counts only sprites that loaded; a failing index is skipped without stopping the
				// loop.
				++spriteCount;
			} catch (Exception ignored) {
			}
		}
	}

	private static double gamma = 1.0D;

	public static double getGamma() {
		return gamma;
	}

	public static void setGamma(double gamma) {
		TextureCache.gamma = gamma;
		int tableIndex = 0;

		// Builds the HSL to RGB colour table.
		for (int hueStep = 0; hueStep < 512; ++hueStep) {
			// Table index is hueStep * 128 + lightStep, so 512 steps of 128 fill 65536 entries.
			// hueStep / 8 gives 64 hues and its low 3 bits give 8 saturations. The added offsets
			// put each value at the middle of its step: half of 1/64 for hue and half of 1/8 for
			// saturation.
			double hue = (hueStep / 8) / 64.0D + 0.0078125D;
			double saturation = (hueStep & 7) / 8.0D + 0.0625D;

			for (int lightStep = 0; lightStep < 128; ++lightStep) {
				double lightness = lightStep / 128.0D;
				double red = lightness;
				double green = lightness;
				double blue = lightness;
				double q;
				if (saturation != 0.0D) {
					if (lightness < 0.5D) {
						q = lightness * (saturation + 1.0D);
					} else {
						q = lightness + saturation - lightness * saturation;
					}

					double p = lightness * 2.0D - q;
					double tr = hue + 0.3333333333333333D;
					if (tr > 1.0D) {
						--tr;
					}

					double tg = hue;

					double tb = hue - 0.3333333333333333D;
					if (tb < 0.0D) {
						++tb;
					}

					if (tr * 6.0D < 1.0D) {
						red = p + (q - p) * 6.0D * tr;
					} else if (tr * 2.0D < 1.0D) {
						red = q;
					} else if (tr * 3.0D < 2.0D) {
						red = p + (q - p) * (0.6666666666666666D - tr) * 6.0D;
					} else {
						red = p;
					}

					if (tg * 6.0D < 1.0D) {
						green = p + (q - p) * 6.0D * tg;
					} else if (tg * 2.0D < 1.0D) {
						green = q;
					} else if (tg * 3.0D < 2.0D) {
						green = p + (q - p) * (0.6666666666666666D - tg) * 6.0D;
					} else {
						green = p;
					}

					if (tb * 6.0D < 1.0D) {
						blue = p + (q - p) * 6.0D * tb;
					} else if (tb * 2.0D < 1.0D) {
						blue = q;
					} else if (tb * 3.0D < 2.0D) {
						blue = p + (q - p) * (0.6666666666666666D - tb) * 6.0D;
					} else {
						blue = p;
					}
				}

				int r = (int) (red * 256.0D);
				int g = (int) (green * 256.0D);
				int b = (int) (blue * 256.0D);
				int color = (r << 16) + (g << 8) + b;

				color = applyGamma(color, gamma);

				// Keeps 0 out of the table.
				if (color == 0) {
					color = 1;
				}

				Renderer.colorTable[tableIndex++] = color;
			}
		}

		int i;
		for (i = 0; i < 61; ++i) {
			if (sprites[i] != null) {
				int[] palette = sprites[i].palette;
				shadedPalettes[i] = new int[palette.length];

				for (int p = 0; p < palette.length; ++p) {
					shadedPalettes[i][p] = applyGamma(palette[p], gamma);
					// Only palette entry 0 may stay 0 after masking; any other entry that masks to
					// 0 becomes 1, so only entry 0 yields transparent texels in loadSprite.
					if ((shadedPalettes[i][p] & 16316671) == 0 && p != 0) {
						shadedPalettes[i][p] = 1;
					}
				}
			}
		}

		// Releasing every cached buffer makes the next loadSprite rebuild textures from the new
		// palettes.
		for (i = 0; i < 61; ++i) {
			releaseSprite(i);
		}
	}

	private static void renderSpriteAt(int x, int y, int width, int height) {
		Renderer.activeRenderer.fillRect(x, y, width, height);
	}

	/**
	 * Only without smoothing, fills five narrow columns at fixed x positions across the given rows
	 * through the active renderer.
	 */
	public static void applyOptionSettings(int y, int height) {
		if (!Renderer.smoothing) {
			renderSpriteAt(17, y, 2, height);
			renderSpriteAt(24, y, 2, height);
			renderSpriteAt(34, y, 2, height);
			renderSpriteAt(40, y, 2, height);
			renderSpriteAt(59, y, 1, height);
		}
	}
}
