package watch.kino.player.legacy;

import java.io.IOException;

/**
 * Thrown when a chunk is aborted.
 */
public final class ChunkAbortDataSource$ChunkAbortedException extends IOException {
	/**
	 * An IOException subtype, so existing I/O error handling also catches aborted chunks.
	 */
	public ChunkAbortDataSource$ChunkAbortedException(String message) {
		super(message);
	}
}
