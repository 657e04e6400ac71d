/*
 * Routes each predicate test to one of three static checks, chosen by the type given at
 * construction, and casts the tested object to the type that check takes.
 */
package androidx.media3.datasource;

import java.util.Map;

import functional.ValuePredicate;

public final class e implements ValuePredicate {
    public final int type;

    public e(int i) {
        this.type = i;
    }

    @Override
    public final boolean apply(Object obj) {
        switch (this.type) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.a((Map.Entry) obj);
            case 1:
                return DefaultHttpDataSource.NullFilteringHeadersMap.c((String) obj);
            // Every type other than 0 or 1 lands here.
            default:
                return f_2.a((String) obj);
        }
    }
}
