package timing;

/**
 * Source of the current time as a {@code long}.
 */
public interface Clock2 {
  /**
   * Returns the current time; the unit and epoch are up to implementations.
   */
  long now();
}
