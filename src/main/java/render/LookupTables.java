package render;

/**
 * Each field is the same array object as its Renderer source.
 */
public final class LookupTables {
	public static final int[] hueTable = Renderer.sinTable;
	public static final int[] saturationTable = Renderer.cosTable;
	public static final int[] fadeTable = Renderer.invDepthTable;
	public static final int[] lightTable = Renderer.colorTable;
}
