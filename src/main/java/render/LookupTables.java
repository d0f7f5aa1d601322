/*
 * Republishes four Renderer lookup arrays; each field shares the same array object as Renderer's.
 */
package render;

public final class LookupTables {
	public static final int[] sinTable = Renderer.sinTable;
	public static final int[] cosTable = Renderer.cosTable;
	public static final int[] invDepthTable = Renderer.invDepthTable;
	public static final int[] colorTable = Renderer.colorTable;
}
