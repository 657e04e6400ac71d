package k;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** Stand-in for Glide's ActiveResources.ResourceWeakReference: a = key, b = cacheable, c = resource. */
public class b extends WeakReference<w_2> {
    public final v_2 a;
    public final boolean b;
    public B_2 c;

    public b(v_2 key, w_2 referent, ReferenceQueue<? super w_2> queue) {
        super(referent, queue);
        this.a = key;
        // Always true here; Glide copies the referent's memory-cacheable flag.
        this.b = true;
        this.c = referent.resource;
    }
}
