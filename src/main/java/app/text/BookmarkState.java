/*
 * Carries the three objects set by the constructor; the fields stay public and non-final, so any
 * holder can read or replace them.
 */
package app.text;

/** The add-bookmark request's UI: its loading indicator, who hears the result, and the screen. */
public final class BookmarkState {
    public Object loadingIndicator;
    public Object resultCallback;
    public Object activity;

    public BookmarkState(Object activity, Object loadingIndicator, Object resultCallback) {
        this.activity = activity;
        this.loadingIndicator = loadingIndicator;
        this.resultCallback = resultCallback;
    }
}
