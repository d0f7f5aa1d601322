/*
 * Subtracts b from a; Calculator's table maps '-' to it.
 */
package render;

final class SubtractOperation implements Operation {

	@Override
	public final double apply(double a, double b) {
		return a - b;
	}
}
