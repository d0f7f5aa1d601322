/*
 * Loads floor overlay colours from flo.dat and converts each to HSL-style fields. Each record is a
 * run of opcodes ended by 0; opcode 1 sets a 24-bit RGB, and the terminator triggers the
 * conversion.
 */
package render;

public final class FloorOverlay {
	public static FloorOverlay[] floorOverlays;

	public static void loadFloors(Archive archive) {
		Buffer buffer = new Buffer(archive.readFile("flo.dat"));
		int count = buffer.readUnsignedShort();
		// An existing array and its entries are reused; only missing slots are created.
		if (floorOverlays == null)
			floorOverlays = new FloorOverlay[count];
		for (int index = 0; index < count; index++) {
			if (floorOverlays[index] == null) {
				floorOverlays[index] = new FloorOverlay();
			}

			FloorOverlay overlay = floorOverlays[index];

			while (true) {
				int opcode = buffer.readUnsignedByte();
				if (opcode == 0) {
					// convert the packed RGB colour to HSL
					int rgb = overlay.packedRgb;
					double red = (rgb >> 16 & 255) / 256.0D;
					double green = (rgb >> 8 & 255) / 256.0D;
					double blue = (rgb & 255) / 256.0D;
					double min = red;
					if (green < red) {
						min = green;
					}

					if (blue < min) {
						min = blue;
					}

					double max = red;
					if (green > red) {
						max = green;
					}

					if (blue > max) {
						max = blue;
					}

					double lum = (min + max) / 2.0D;
					double sat = 0.0D;
					double hueValue = 0.0D;
					if (min == max) {
						sat = 0.0D;
					} else {
						if (lum < 0.5D) {
							sat = (max - min) / (max + min);
						}

						if (lum >= 0.5D) {
							sat = (max - min) / (2.0D - max - min);
						}

						if (red == max) {
							hueValue = (green - blue) / (max - min);
						} else if (green == max) {
							hueValue = 2.0D + (blue - red) / (max - min);
						} else if (blue == max) {
							hueValue = 4.0D + (red - green) / (max - min);
						}
					}

					// Hue becomes a fraction of a turn, negative when red is largest and blue
					// exceeds green.
					hueValue /= 6.0D;
					overlay.saturation = (int) (sat * 256.0D);
					overlay.lightness = (int) (lum * 256.0D);
					if (overlay.lightness > 127) {
						// Example: 0xFF0000 gives lum 0.498 and sat 1, so lightness 127,
						// saturation 256, chroma 255 and hue 0.
						overlay.chroma = (int) ((1.0D - lum) * sat * 512.0D);
					} else {
						overlay.chroma = (int) (lum * sat * 512.0D);
					}

					// Grey or black colours yield chroma 0, which is raised to 1.
					if (overlay.chroma <= 0) {
						overlay.chroma = 1;
					}

					overlay.hue = (int) (hueValue * overlay.chroma);
					break;
				}

				// Other opcodes read no bytes.
				if (opcode == 1) {
					overlay.packedRgb = buffer.readTriByte();
				}
			}
		}
	}

	private int packedRgb;
	public int saturation;
	public int lightness;
	public int hue;
	public int chroma;

	private FloorOverlay() {
	}

}
