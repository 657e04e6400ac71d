/*
 * Bundles two PagedResponse values into one object through public, mutable fields.
 */
package watch.kino.model;

public class ListPair {
    public PagedResponse first;
    public PagedResponse second;

    public ListPair(PagedResponse left, PagedResponse right) {
        this.first = left;
        this.second = right;
    }
}
