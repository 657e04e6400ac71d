package app.sequences;

import reflect.Lambda;

public abstract class LambdaArityBase extends Lambda {
    protected LambdaArityBase() {
        // Arity 0, so subclasses are lambdas taking no parameters.
        super(0);
    }
}
