/*
 * Property that is also function.Function1, with a Getter1 getter and receiver-based get and
 * getDelegate.
 */
package reflect;

public interface Property1 extends Property, function.Function1 {
    Getter1 getGetter();

    Object get(Object receiver);

    Object getDelegate(Object receiver);
}
