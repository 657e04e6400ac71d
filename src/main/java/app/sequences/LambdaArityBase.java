/*
 * Base for lambdas that take no arguments; it passes arity 0 to Lambda.
 */
package app.sequences;

import kotlin.jvm.internal.Lambda;

public abstract class LambdaArityBase extends Lambda {
    protected LambdaArityBase() {
        super(0);
    }
}
