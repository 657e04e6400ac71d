package k;

/** Stand-in for Glide's EngineResource under its shrunk name k.w_2. */
public class w_2 {
    public final B_2 resource;

    public w_2(B_2 resource, boolean isMemoryCacheable, boolean isRecyclable, v_2 key, q_2 listener) {
        // Drops the flags, key and listener, which Glide's EngineResource keeps.
        this.resource = resource;
    }
}
