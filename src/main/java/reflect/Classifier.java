package reflect;

/**
 * Adds no members to Bookmark.
 */
public interface Classifier extends Bookmark {
}
