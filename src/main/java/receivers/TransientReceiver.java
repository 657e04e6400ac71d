/*
 * A receiver value that carries only a Kotlin type and no descriptor; toString prints a transient
 * marker before the type.
 */
package receivers;

import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.AbstractReceiverValue;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public final class TransientReceiver extends AbstractReceiverValue {

    @Override
    public final String toString() {
        return "{Transient} : " + getType();
    }

    public TransientReceiver(KotlinType receiverType) {
        super(receiverType, null);
    }
}
