package D4;

/** Stand-in for a shrunk kotlin-stdlib helper under its shrunk name D4.m_2 (called members only). */
public final class m_2 {
    public static int i(int first, int second) {
        return first;
    }
}
