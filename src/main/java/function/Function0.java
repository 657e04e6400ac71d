package function;

/** A function that accepts no argument */
public interface Function0<R> extends kotlin.Function {

  /**
   * Takes no argument; R is the result type.
   */
  R invoke();

}
