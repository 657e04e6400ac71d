package K0;

import java.util.HashMap;

/** Stand-in for a gms scheduled-task owner under its shrunk name: a_2 = its pending tasks by key. */
public class a {
    public final HashMap<String, Object> a_2 = new HashMap<>();
}
