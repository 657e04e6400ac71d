package o0;

/** Stand-in for media3's SpliceScheduleCommand.ComponentSplice under its shrunk name o0.f_2. */
public class f_2 {
    public final int componentTag;
    public final long utcSpliceTime;

    public f_2(int componentTag, long utcSpliceTime) {
        this.componentTag = componentTag;
        this.utcSpliceTime = utcSpliceTime;
    }
}
