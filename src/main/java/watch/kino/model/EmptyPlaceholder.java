/*
 * Declares an empty public class with no fields or methods.
 */
package watch.kino.model;

public class EmptyPlaceholder
{
}
