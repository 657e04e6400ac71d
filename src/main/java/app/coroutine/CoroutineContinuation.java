/*
 * Resumes a SuspendStateMachine: each resumption stores the incoming result and hands this
 * continuation back to the owner's execute method, while the other fields carry values across
 * suspension points.
 */
package app.coroutine;

import java.util.Iterator;
import java.util.Map;

import coroutines.ContinuationBase;
import tracks.TrackEntry;

public final class CoroutineContinuation extends ContinuationBase {
    public final SuspendStateMachine owner;
    public Object lastValue;
    public Map valueMap;
    public Iterator iterator;
    public Object firstValue;
    public Map resultMap;
    public PendingCall pendingCall;
    public TrackEntry trackEntry;
    public int stateFlags;

    public CoroutineContinuation(SuspendStateMachine suspendStateMachine, ContinuationBase continuation) {
        super(continuation);
        this.owner = suspendStateMachine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.lastValue = result;
        // Sets the sign bit of stateFlags, so execute always receives this object with that bit
        // on.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.execute(this);
    }
}
