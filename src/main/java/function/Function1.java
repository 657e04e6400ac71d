package function;

/** A function that accepts 1 argument */
public interface Function1<A, B> extends kotlin.Function {

  /**
   * A is the argument type; B is the result type.
   */
  B invoke(A a);

}
