/*
 * Spinner that replaces its drop-down with a searchable dialog. setAdapter remembers an
 * ArrayAdapter, and performClick copies its entries into items to open SearchableListDialog with
 * this spinner as listener. The chosen item comes back through onSearchableItemClicked, which
 * selects it by equality in items.
 */
package watch.kino.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.widget.OnItemChosenListener;
import app.widget.SearchableListDialog;

/**
 * Spinner whose click opens a SearchableListDialog over its entries instead of the drop-down.
 */
public class SearchableSpinner extends AppCompatSpinner implements OnItemChosenListener {
    public List<Object> items = new ArrayList<>();
    /**
     * Only ArrayAdapters are remembered; with any other adapter the plain drop-down is used.
     */
    public ArrayAdapter itemsAdapter;
    /**
     * Set once the full adapter is installed after the first pick.
     */
    public boolean adapterSet;
    /**
     * Empty title and "OK" are used when the setters are never called.
     */
    private String title = "";
    private String positiveButton = "OK";

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (adapter instanceof ArrayAdapter) {
            itemsAdapter = (ArrayAdapter) adapter;
        }
        super.setAdapter(adapter);
    }

    @Override
    public boolean performClick() {
        // A context that is not a FragmentActivity has no fragment manager to host the dialog, so
        // the default drop-down opens instead.
        if (itemsAdapter == null || !(getContext() instanceof FragmentActivity)) {
            return super.performClick();
        }
        // Rebuilt on every click, so the dialog always shows the adapter's current entries.
        items = new ArrayList<>();
        for (int i = 0; i < itemsAdapter.getCount(); i++) {
            items.add(itemsAdapter.getItem(i));
        }
        SearchableListDialog dialog = SearchableListDialog.newInstance(items, title, positiveButton);
        dialog.listener = this;
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "searchable_spinner");
        // Returning true reports the click as handled, so the drop-down does not open as well.
        return true;
    }

    @Override
    public void onSearchableItemClicked(Object item, int position) {
        // Selection is by equality in items, so duplicate entries resolve to the first match, and
        // an item not found gives -1.
        setSelection(items.indexOf(item));
    }
}
