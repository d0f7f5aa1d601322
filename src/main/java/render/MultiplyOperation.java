/*
 * Multiplies the two operands; Calculator's table maps '*' to it.
 */
package render;

final class MultiplyOperation implements Operation {

	@Override
	public final double apply(double a, double b) {
		return a * b;
	}
}
