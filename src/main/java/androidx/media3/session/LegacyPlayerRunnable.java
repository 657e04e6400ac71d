/*
 * Defers a call on a PlayerWrapper with two ints until the Runnable runs. It calls adjustPlayer
 * for caseId 0 and updatePlayer for any other id.
 */
package androidx.media3.session;

public final class LegacyPlayerRunnable implements Runnable {

    public final int first;

    public final int second;

    public final int caseId;

    public final PlayerWrapper playerWrapper;

    /**
     * All three ints are positional. first and second reach the target in that order, while caseId
     * only selects which method is called.
     */
    public LegacyPlayerRunnable(int first, int second, int caseId, PlayerWrapper playerWrapper) {
        this.caseId = caseId;
        this.playerWrapper = playerWrapper;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.caseId) {
            case 0:
                MediaSessionLegacyStub$4.adjustPlayer(this.first, this.second, this.playerWrapper);
                return;
            default:
                MediaSessionLegacyStub$4.updatePlayer(this.first, this.second, this.playerWrapper);
                return;
        }
    }
}
