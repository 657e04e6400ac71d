/*
 * A continuation that stores the value it is resumed with, sets the sign bit of state, calls
 * Network.resume with itself, and reports suspension.
 */
package watch.kino.api2;

public final class SuspendContinuation extends N2.c_2 {
    public Object result;
    public int state;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        Network.resume(null, this);
        return M2.a.COROUTINE_SUSPENDED;
    }

    public SuspendContinuation(L2.d_2 continuation) {
        super(continuation);
    }
}
