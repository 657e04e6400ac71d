package reflect;

import callable.Invokable;

public interface Function2 extends Callable2, Invokable {
    boolean isOperator();
    boolean isInfix();
    boolean isInline();
    boolean isExternal();
    /**
     * Re-declared from Callable2 with the same signature and return type.
     */
    @Override
    boolean isSuspend();
}
