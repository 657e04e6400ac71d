/*
 * Enumerates client platforms, each with a fixed integer that getNumber returns, from UNKNOWN_OS
 * (0) to WEB (3).
 */
package app.messaging;

public enum ClientPlatform implements G1.c_2 {
    UNKNOWN_OS(0),

    ANDROID(1),

    IOS(2),

    WEB(3);

    public final int number;

    ClientPlatform(int i) {
        this.number = i;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }
}
