package k;

/** Stand-in for Glide's EngineJob factory under its shrunk name k.u. */
public class u {
}
