/*
 * Extends Kotlin's KClassifier without adding members of its own.
 */
package reflect;

public interface Classifier extends kotlin.reflect.KClassifier {
}
