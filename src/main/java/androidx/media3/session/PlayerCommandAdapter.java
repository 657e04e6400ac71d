/*
 * Maps a kind code to one of seven per-controller player commands on a MediaSessionStub, so a
 * command can be held as an object and run later with a controller and a sequence number.
 */
package androidx.media3.session;

public final class PlayerCommandAdapter implements MediaSessionStub.PlayerCommandTask {
    public final int kind;
    public final MediaSessionStub stub;

    public PlayerCommandAdapter(MediaSessionStub stub, int i) {
        this.kind = i;
        this.stub = stub;
    }

    @Override // androidx.media3.session.MediaSessionStub.PlayerCommandTask
    public final void run(MediaSession.ControllerInfo controller, int sequenceNumber) {
        // Kinds 0 to 5 each name one command, and 6 and any other value fall to
        // seekToNextForControllerInfo, so an out-of-range kind still runs a command rather than
        // failing.
        switch (this.kind) {
            case 0:
                this.stub.seekToPreviousForControllerInfo(controller, sequenceNumber);
                return;
            case 1:
                this.stub.seekBackForControllerInfo(controller, sequenceNumber);
                return;
            case 2:
                this.stub.playForControllerInfo(controller, sequenceNumber);
                return;
            case 3:
                this.stub.stopForControllerInfo(controller, sequenceNumber);
                return;
            case 4:
                this.stub.seekForwardForControllerInfo(controller, sequenceNumber);
                return;
            case 5:
                this.stub.pauseForControllerInfo(controller, sequenceNumber);
                return;
            default:
                this.stub.seekToNextForControllerInfo(controller, sequenceNumber);
                return;
        }
    }
}
