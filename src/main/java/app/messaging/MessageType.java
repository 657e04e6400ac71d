/*
 * Enumerates message types, each with a fixed integer that getNumber returns, from UNKNOWN (0) to
 * DISPLAY_NOTIFICATION (3).
 */
package app.messaging;

public enum MessageType implements G1.c_2 {
    UNKNOWN(0),

    DATA_MESSAGE(1),

    TOPIC(2),

    DISPLAY_NOTIFICATION(3);

    public final int number;

    MessageType(int i) {
        this.number = i;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }
}
