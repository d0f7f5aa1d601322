/*
 * Divides a by b, but returns 0 when either operand is zero.
 */
package render;

final class DivideOperation implements Operation {

	@Override
	public final double apply(double a, double b) {
		return a != 0.0D && b != 0.0D ? a / b : 0.0D;
	}
}
