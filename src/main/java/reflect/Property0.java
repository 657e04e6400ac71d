/*
 * Property that is also function.Function0, narrowing getGetter to Getter0.
 */
package reflect;

public interface Property0 extends Property, function.Function0 {
    Getter0 getGetter();
}
