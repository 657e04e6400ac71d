/*
 * Provider that returns the shared rejecting filter for every type code.
 */
package app.filter;

public final class NullFilterProvider implements FilterProvider {
    @Override
    public final Filter getFilter(int n) {
        return RejectingFilter.INSTANCE;
    }
}
