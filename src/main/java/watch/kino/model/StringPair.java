package watch.kino.model;

/**
 * Model for holding simple pairs of strings.
 */
public class StringPair {
	public String first;
	public String second;

	public StringPair(final String first, final String second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * The no-arg form leaves both public fields null.
	 */
	public StringPair() {}
}
