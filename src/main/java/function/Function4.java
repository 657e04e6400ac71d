package function;

/** A function that accepts 4 arguments */
public interface Function4<A, B, C, D, E> extends kotlin.Function {

  /**
   * A to D are argument types; E is the result type.
   */
  E invoke(A a, B b, C c, D d);

}
