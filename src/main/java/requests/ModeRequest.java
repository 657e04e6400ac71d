/*
 * A plain mutable holder: its fields are public and not final, so whoever holds a request can
 * change them after construction.
 */
package requests;

/** A pending display-mode request: the switcher, the wanted mode id and the result callback. */
public final class ModeRequest {

	public Object switcher;
	public int modeId;
	public Object callback;

	public ModeRequest(Object switcher, int modeId, Object callback) {
		this.switcher = switcher;
		this.modeId = modeId;
		this.callback = callback;
	}
}
