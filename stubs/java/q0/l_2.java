package q0;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for media3's MediaSourceList.MediaSourceHolder under its shrunk name: o =
 * activeMediaPeriodIds, n = uid, p.c = the masked timeline's replaced period uid, r =
 * firstWindowIndexInChild.
 */
public class l_2 {
    public final List<Object> o = new ArrayList<>();
    public final Object n = new Object();
    public final Timeline p = new Timeline();
    public int r;

    public static final class Timeline {
        public Object c;
    }
}
