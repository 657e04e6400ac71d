/*
 * A Runnable that puts off a static PosterTitleTextView call until a later turn of the message
 * loop.
 */
package tasks;

import watch.kino.utility.PosterTitleTextView;

/**
 * Posted by PosterTitleTextView after a size or focus change (kind 3): sets up the title marquee
 * once the layout pass is over.
 */
public final class PrepareTask implements Runnable {
    public final Object target;
    public final int kind;

    public PrepareTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // target must be a PosterTitleTextView; the cast is checked only at run time and throws
        // ClassCastException otherwise.
        PosterTitleTextView.prepareMarquee((PosterTitleTextView) target);
    }
}
