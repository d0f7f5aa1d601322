/*
 * Reads a table of keyed integer lists from a Buffer in a layout chosen by revision: the entry
 * count, every key, every list length, then all list values grouped by entry. Revision 474 reads
 * each field as an unsigned byte; 317 and every other value read unsigned shorts.
 */
package render;

public final class IndexedTable {
	public final int[] indices;
	public final int[][] values;

	public IndexedTable(Buffer buffer, int revision) {
		switch (revision) {
		case 317: {
			int count = buffer.readUnsignedShort();
			this.indices = new int[count];
			// values[i] holds the list for indices[i].
			this.values = new int[count][];
			int entry;
			for (entry = 0; entry < this.indices.length; ++entry) {
				this.indices[entry] = buffer.readUnsignedShort();
			}

			for (entry = 0; entry < this.values.length; ++entry) {
				this.values[entry] = new int[buffer.readUnsignedShort()];
			}

			// Example: count 2 with lengths 1 and 2 reads three values, one for the first entry
			// then two for the second.
			for (entry = 0; entry < this.indices.length; ++entry) {
				for (int value = 0; value < this.values[entry].length; ++value) {
					this.values[entry][value] = buffer.readUnsignedShort();
				}
			}
			break;
		}
		case 474: {
			// Byte fields cap the count, keys, lengths and values at 255.
			int count = buffer.readUnsignedByte();
			this.indices = new int[count];
			this.values = new int[count][];
			int entry;
			for (entry = 0; entry < this.indices.length; ++entry) {
				this.indices[entry] = buffer.readUnsignedByte();
			}

			for (entry = 0; entry < this.values.length; ++entry) {
				this.values[entry] = new int[buffer.readUnsignedByte()];
			}

			for (entry = 0; entry < this.indices.length; ++entry) {
				for (int value = 0; value < this.values[entry].length; ++value) {
					this.values[entry][value] = buffer.readUnsignedByte();
				}
			}
			break;
		}
		default: {
			int count = buffer.readUnsignedShort();
			this.indices = new int[count];
			this.values = new int[count][];
			int entry;
			for (entry = 0; entry < this.indices.length; ++entry) {
				this.indices[entry] = buffer.readUnsignedShort();
			}

			for (entry = 0; entry < this.values.length; ++entry) {
				this.values[entry] = new int[buffer.readUnsignedShort()];
			}

			for (entry = 0; entry < this.indices.length; ++entry) {
				for (int value = 0; value < this.values[entry].length; ++value) {
					this.values[entry][value] = buffer.readUnsignedShort();
				}
			}
			break;
		}

		}
	}
}
