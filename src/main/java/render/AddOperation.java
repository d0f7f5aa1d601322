/*
 * Adds the two operands; Calculator's table maps the '+' operator to it.
 */
package render;

final class AddOperation implements Operation {

	@Override
	public final double apply(double a, double b) {
		return a + b;
	}
}
