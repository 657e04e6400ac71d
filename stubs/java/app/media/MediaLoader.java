// Stand-in for the older media3 SequenceableLoader that TaggedWrapper's library kind (a
// CompositeSequenceableLoader copy) implements; media3 1.9.1 changed continueLoading's argument.
package app.media;

public interface MediaLoader {
    long getNextLoadPositionUs();

    long getBufferedPositionUs();

    boolean continueLoading(long positionUs);

    void reevaluateBuffer(long positionUs);
}
