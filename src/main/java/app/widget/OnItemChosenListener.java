/*
 * Single-method callback that receives the chosen object and its list position.
 */
package app.widget;

/**
 * Receives the entry picked in a SearchableListDialog.
 */
public interface OnItemChosenListener {
    void onSearchableItemClicked(Object item, int position);
}
