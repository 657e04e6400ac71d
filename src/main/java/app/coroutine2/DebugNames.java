/*
 * Declares one constant and a static initializer that runs once when the class loads. The
 * initializer builds a marker stack frame named after the Coroutines class from the top frame of a
 * fresh exception. It then resolves two canonical class names, and replaces each with a fixed
 * Kotlin coroutine class name when the lookup yields a failure.
 */
package app.coroutine2;

import boundary.Coroutines;

public abstract class DebugNames {
    public static final int NONE = 0;

    static {
        Throwable mock = new Exception();
        String coroutines = Coroutines.class.getSimpleName();
        StackTraceElement firstFrame = mock.getStackTrace()[0];
        new StackTraceElement("_COROUTINE.".concat(coroutines), "_", firstFrame.getFileName(), firstFrame.getLineNumber());
        // The resolved names below are computed but not retained.
        Object name;
        try {
            name = continuation.ClassRef.class.getCanonicalName();
        } catch (Throwable th) {
            name = com.google.common.util.concurrent.z_2.g(th);
        }
        String baseContinuationName = (String) (result.Nulls.exceptionOrNull(name) != null ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : name);
        try {
            name = DebugNames.class.getCanonicalName();
        } catch (Throwable th) {
            name = com.google.common.util.concurrent.z_2.g(th);
        }
        String recoveryName = (String) (result.Nulls.exceptionOrNull(name) != null ? "kotlinx.coroutines.internal.StackTraceRecoveryKt" : name);
    }
}
