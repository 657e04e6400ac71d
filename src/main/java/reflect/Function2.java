/*
 * Extends Callable2 and kotlin.Function with four modifier flags, and redeclares isSuspend
 * unchanged.
 */
package reflect;

import kotlin.Function;

public interface Function2 extends Callable2, Function {
    boolean isOperator();
    boolean isInfix();
    boolean isInline();
    boolean isExternal();
    @Override
    boolean isSuspend();
}
