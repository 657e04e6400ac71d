/*
 * A builder step for yieldAll. An empty source sequence completes at once with Unit. A non-empty
 * one stores its iterator and continuation in the builder state and suspends.
 */
package app.sequences;

import continuations.ClassRef;
import continuations.Continuation;
import core.Unit;
import coroutines.CoroutineSingletons;

import java.util.Iterator;

public abstract class SequenceBuilder {

    public abstract void resume(Object element, ClassRef completion);

    /*
     * Suspends after handing a non-empty iterator over to the builder state.
     */
    public final Object yieldAll(Sequence sequence, Continuation completion) {
        Iterator iterator = sequence.iterator();
        // The cast requires every concrete builder to be a SequenceBuilderState, otherwise
        // yieldAll throws ClassCastException.
        SequenceBuilderState state = (SequenceBuilderState)this;
        Object resultObject;
        // The emptiness check avoids suspending, so no state is touched for an empty source.
        if (!iterator.hasNext()) {
            resultObject = Unit.INSTANCE;
        } else {
            state.nextIterator = iterator;
            state.label = 2;
            state.nextStep = completion;
            resultObject = CoroutineSingletons.COROUTINE_SUSPENDED;
        }
        if (resultObject == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return resultObject;
        }
        return Unit.INSTANCE;
    }
}
