package function;

/** A function that accepts 3 arguments */
public interface Function3<A, B, C, D> extends kotlin.Function {

  /**
   * A, B and C are argument types; D is the result.
   */
  D invoke(A a, B b, C c);

}
