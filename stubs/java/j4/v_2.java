package j4;

/** Stand-in for a kotlinx-coroutines dispatcher under its shrunk name j4.v_2. */
public class v_2 {
}
