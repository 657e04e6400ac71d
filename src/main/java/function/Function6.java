package function;

/** A function that accepts 6 arguments */
public interface Function6<A, B, C, D, E, F, G> extends kotlin.Function {

  /**
   * A to F are argument types; G is the result type.
   */
  G invoke(A a, B b, C c, D d, E e, F f);

}
