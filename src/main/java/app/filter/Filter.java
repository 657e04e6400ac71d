package app.filter;

import B.a;

/**
 * Decides whether an object passes; true means it is accepted.
 */
public interface Filter
{
    boolean accept(final Object p0, final a p1);
}
