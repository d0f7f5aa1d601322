/*
 * Tracks a count out of a total for an id; getRatio divides them as doubles.
 */
package render;

public final class RatioCounter {

	final int id;
	public int total;
	public int count;
	public ColorScheme type;

	public RatioCounter(int id) {
		this.id = id;
	}

	public final double getRatio() {
		return (double) count / total;
	}
}
