package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for a gms-measurement interpreter block: indexes of its statements, and each statement. */
public class e {

    private final List<o_2> statements = new ArrayList<>();

    public Iterator<Integer> t() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < statements.size(); i++) indexes.add(i);
        return indexes.iterator();
    }

    public o_2 r(int index) {
        return statements.get(index);
    }
}
