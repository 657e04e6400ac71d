/*
 * Declares a boolean test taking an object and a Glide view adapter.
 */
package app.filter;

import com.bumptech.glide.request.transition.Transition.ViewAdapter;

public interface Filter
{
    boolean accept(final Object p0, final ViewAdapter p1);
}
