package executor;

/** Holds an expected sequence number that callers compare values against. */
public final class SequenceGuard {

	public long expected;

	/**
	 * Exact match only; any older or newer number counts as not current.
	 */
	public synchronized boolean isCurrent(long sequence) {
		return sequence == expected;
	}
}
