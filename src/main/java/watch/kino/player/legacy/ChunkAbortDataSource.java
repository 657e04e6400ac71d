/*
 * Holds the exception the legacy player throws when a chunk is aborted.
 */
package watch.kino.player.legacy;

import java.io.IOException;

/**
 * Chunk source of the legacy player; only its abort exception is left.
 */
public final class ChunkAbortDataSource {

	/**
	 * Private and empty, so the class is never instantiated and serves only as the home of the
	 * nested exception.
	 */
	private ChunkAbortDataSource() {
	}

	/**
	 * Thrown when a chunk is aborted.
	 */
	public static final class ChunkAbortedException extends IOException {
		/**
		 * An IOException subtype, so existing I/O error handling also catches aborted chunks.
		 */
		public ChunkAbortedException(String message) {
			// The message is kept by IOException and returned by getMessage.
			super(message);
		}
	}
}
