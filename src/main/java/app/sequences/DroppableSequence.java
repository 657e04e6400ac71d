/*
 * A sequence that can fold a further drop of n elements into itself.
 */
package app.sequences;

import kotlin.sequences.Sequence;

public interface DroppableSequence extends Sequence {

    Sequence drop(int n);
}
