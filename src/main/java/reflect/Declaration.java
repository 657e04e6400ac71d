/*
 * Combines KDeclarationContainer, Annotated and KClassifier, adding simple and qualified names and
 * an instance test.
 */
package reflect;

public interface Declaration extends kotlin.reflect.KDeclarationContainer, Annotated, kotlin.reflect.KClassifier {
    String getSimpleName();

    String getQualifiedName();

    boolean isInstance(Object value);
}
