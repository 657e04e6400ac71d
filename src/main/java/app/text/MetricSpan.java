/*
 * Immutable holder of a weight, a rank and a count, each set once by the constructor.
 */
package app.text;

public final class MetricSpan {
    public final float weight;
    public final int rank;
    public final int count;

    public MetricSpan(float weight, int rank, int count) {
        this.weight = weight;
        this.rank = rank;
        this.count = count;
    }
}
