// Stand-in for kotlin-reflect's ErrorReporter.DO_NOTHING: reports nothing.
package app.model;

import java.util.ArrayList;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

public final class NoOpSink implements Sink2 {
    @Override
    public void handle(CallableMemberDescriptor request) {
    }

    @Override
    public void dispatch(ClassDescriptor type, ArrayList items) {
    }
}
