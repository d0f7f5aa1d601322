/*
 * Binary function on doubles; the add, subtract, multiply and divide classes implement it for
 * Calculator.
 */
package render;

interface Operation {
	double apply(double a, double b);
}
