/*
 * Describes a callable by name, return type, type parameters, parameters, visibility and modifier
 * flags, and invokes it through call or callBy.
 */
package reflect;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import kotlin.reflect.full.IllegalCallableAccessException;

public interface Callable2 extends Annotated {
    Type2 getReturnType();

    List getTypeParameters();

    List getParameters();

    Visibility getVisibility();

    boolean isFinal();

    boolean isOpen();

    boolean isAbstract();

    boolean isSuspend();

    Object call(Object... args);

    /**
     * Unlike call, callBy declares four checked exceptions that callers must handle.
     */
    Object callBy(Map args) throws CloneNotSupportedException, InstantiationException, InvocationTargetException,
            IllegalCallableAccessException;

    String getName();
}
