/*
 * Provides a shared filter whose accept always returns false, and a shared provider that returns
 * it for every type code.
 */
package app.filter;

import com.bumptech.glide.request.transition.Transition.ViewAdapter;

public final class RejectingFilter implements Filter
{
    public static final RejectingFilter INSTANCE;

    static {
        INSTANCE = new RejectingFilter();
        PROVIDER = new NullFilterProvider();
    }
    
    public static final NullFilterProvider PROVIDER;
    
    @Override
    public final boolean accept(final Object o, final ViewAdapter c) {
        return false;
    }
}
