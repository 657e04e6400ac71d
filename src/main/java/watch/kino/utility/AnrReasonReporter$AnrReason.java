package watch.kino.utility;

/**
 * Exception that carries only a message and adds no fields or behaviour of its own.
 */
public final class AnrReasonReporter$AnrReason extends Exception {
   public AnrReasonReporter$AnrReason(String message) {
      super(message);
   }
}
