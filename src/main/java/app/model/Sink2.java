/*
 * Declares a handler for single descriptors and a dispatcher for item lists, plus a DEFAULT
 * NoOpSink that is a separate instance from Defaults.defaultInstance.
 */
package app.model;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

import java.util.ArrayList;

public interface Sink2 {

    void handle(CallableMemberDescriptor request);

    void dispatch(ClassDescriptor type, ArrayList items);

    NoOpSink DEFAULT = new NoOpSink();
}
