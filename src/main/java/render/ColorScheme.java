/*
 * Named pairs of primary and secondary color values, set once per constant and read as public
 * final fields.
 */
package render;

public enum ColorScheme {
	DEFAULT(65280, 16711680),
	TOTEMS_BAR(14009618, 2893569),
	NIGHTMARE_SHIELD(52391, 9247);

	public final int primaryColor;
	public final int secondaryColor;

	ColorScheme(int primaryColor, int secondaryColor) {
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
	}
}
