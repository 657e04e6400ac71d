package app.media;

/** Stand-in for media3's MediaPeriodId under its shrunk name: a = periodUid, d = windowSequenceNumber. */
public class s {
    public final Object a;
    public final long d;

    public s(Object periodUid, long windowSequenceNumber) {
        this.a = periodUid;
        this.d = windowSequenceNumber;
    }

    /** copyWithPeriodUid */
    public s a(Object periodUid) {
        // Compares by identity; media3's copyWithPeriodUid uses equals.
        return a == periodUid ? this : new s(periodUid, d);
    }
}
