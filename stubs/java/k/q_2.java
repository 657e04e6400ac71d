package k;

/** Stand-in for Glide's EngineResource.ResourceListener: f = onResourceReleased. */
public interface q_2 {
    void f(v_2 key, w_2 resource);
}
