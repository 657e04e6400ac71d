// Stand-in for Glide's cross-fade transition under its shrunk name B0.a (built with a duration),
// as the tree's Filter copy of Glide's Transition: it runs no animation (accept returns false).
package B0;

import app.filter.Filter;

import com.bumptech.glide.request.transition.Transition;

public final class a implements Filter {
    public final int duration;

    public a(int duration) {
        this.duration = duration;
    }

    @Override
    public boolean accept(Object current, Transition.ViewAdapter adapter) {
        // Glide's cross-fade instead puts a TransitionDrawable on the adapter, starts it and
        // returns true.
        return false;
    }
}
