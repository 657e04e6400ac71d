package l;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

/** Stand-in for Glide's ArrayPool under its shrunk name l.f_2. */
public interface f_2 extends ArrayPool {
}
