package receivers;

import W3.x_2;

/**
 * Anything that exposes a receiver type through getType.
 */
public interface Receiver {
    x_2 getType();
}
