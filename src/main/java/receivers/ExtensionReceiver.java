package receivers;

import G.c_2;

import h3.b;

import k3.o_2;

import W3.x_2;

/**
 * Receiver that carries a value beside its type; toString prints both.
 */
public final class ExtensionReceiver extends c_2 {
    public ExtensionReceiver(b value, x_2 receiverType) {
        super(receiverType);
        // A null receiverType is rejected with an IllegalArgumentException naming the parameter
        // and constructor.
        if (receiverType == null) {
            String msg = String.format(
                    "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                    "receiverType",
                    "kotlin/reflect/jvm/internal/impl/resolve/scopes/receivers/ExtensionReceiver",
                    "<init>"
            );
            throw new IllegalArgumentException(msg);
        }
        // The value must be an o_2 at runtime, or the cast throws ClassCastException.
        this.value = (o_2) value;
    }

    @Override
    public final String toString() {
        return getType() + ": Ext {" + value + '}';
    }

    public final o_2 value;
}
