package F1;

/** Stand-in for firebase-encoders' fallback encoder under its shrunk name F1.a. */
public class a {
}
