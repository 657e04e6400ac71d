/*
 * Supplies a Filter selected by an integer type code.
 */
package app.filter;

public interface FilterProvider
{
    Filter getFilter(final int p0);
}
