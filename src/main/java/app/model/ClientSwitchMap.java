package app.model;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;

/** Switch lookup table for the constants of ProtoBuf.Annotation.Argument.Value.Type. */
public abstract class ClientSwitchMap {
    /**
     * Each slot holds the case number for the Value.Type constant with that ordinal, e.g. ordinal 0
     * gives 1 and ordinal 12 gives 13.
     */
    public static final int[] $SwitchMap$A3$c_2;

    static {
        // Value.Type needs at least 13 constants. With fewer, the stores below throw
        // ArrayIndexOutOfBoundsException, which the NoSuchFieldError handlers do not catch, and
        // class initialization fails.
        int[] is = new int[ProtoBuf.Annotation.Argument.Value.Type.values().length];
        try {
            is[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            is[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            is[7] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            is[8] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            is[9] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            is[10] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            is[11] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            is[12] = 13;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$A3$c_2 = is;
    }
}
