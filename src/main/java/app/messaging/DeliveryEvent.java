/*
 * Enumerates delivery events, each with a fixed integer that getNumber returns, from UNKNOWN_EVENT
 * (0) to MESSAGE_OPEN (2).
 */
package app.messaging;

public enum DeliveryEvent implements G1.c_2 {
    UNKNOWN_EVENT(0),

    MESSAGE_DELIVERED(1),

    MESSAGE_OPEN(2);

    public final int number;

    DeliveryEvent(int i) {
        this.number = i;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }
}
