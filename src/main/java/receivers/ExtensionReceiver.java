/*
 * Represents an extension receiver value bound to a callable descriptor. Its Kotlin type is handed
 * to the base class. A null receiver type is rejected with IllegalArgumentException. toString
 * prints the type followed by the descriptor.
 */
package receivers;

import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.AbstractReceiverValue;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public final class ExtensionReceiver extends AbstractReceiverValue {
    public ExtensionReceiver(CallableDescriptor value, KotlinType receiverType) {
        super(receiverType, null);
        // This check runs after super has already received the argument, so the base constructor
        // sees a null type before the exception is thrown.
        if (receiverType == null) {
            String msg = String.format(
                    "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                    "receiverType",
                    "kotlin/reflect/jvm/internal/impl/resolve/scopes/receivers/ExtensionReceiver",
                    "<init>"
            );
            throw new IllegalArgumentException(msg);
        }
        // The value must be an CallableDescriptor at runtime, or the cast throws ClassCastException.
        this.value = (CallableDescriptor) value;
    }

    @Override
    public final String toString() {
        // For example, a type T and descriptor d print as "T: Ext {d}".
        return getType() + ": Ext {" + value + '}';
    }

    public final CallableDescriptor value;
}
