package function;

/** A function that accepts 2 arguments */
public interface Function2<A, B, C> extends kotlin.Function {

  /**
   * A and B are argument types; C is the result type.
   */
  C invoke(A a, B b);

}
