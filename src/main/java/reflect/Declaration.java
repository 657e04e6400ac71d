package reflect;

/**
 * isInstance accepts any Object, including values of unrelated types.
 */
public interface Declaration extends DeclarationContainer, Annotated, Bookmark {
    String getSimpleName();

    String getQualifiedName();

    boolean isInstance(Object value);
}
