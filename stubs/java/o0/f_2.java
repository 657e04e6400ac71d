package o0;

/** Stand-in for media3's SpliceScheduleCommand.ComponentSplice under its shrunk name o0.f_2. */
public class f_2 {
    /**
     * Stores neither argument, unlike media3's ComponentSplice.
     */
    public f_2(int componentTag, long utcSpliceTime) {
    }
}
