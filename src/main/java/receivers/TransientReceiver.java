package receivers;

import G.c_2;

import W3.x_2;

/**
 * Receiver holding only a type and no value; toString shows just that type.
 */
public final class TransientReceiver extends c_2 {

    @Override
    public final String toString() {
        return "{Transient} : " + getType();
    }

    public TransientReceiver(x_2 receiverType) {
        super(receiverType);
    }
}
