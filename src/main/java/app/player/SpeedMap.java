/*
 * Raw HashMap subclass used as the mutable builder for the speed table.
 */
package app.player;

import java.util.HashMap;

public final class SpeedMap extends HashMap {}
