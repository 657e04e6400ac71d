package D1;

/** Stand-in for firebase-encoders' ObjectEncoder under its shrunk name D1.d_2. */
public interface d_2 extends b {
}
