/*
 * DialogFragment built through newInstance, which copies the items and stores the title and button
 * text. onCreateDialog lays out a search field above a list and backs the list with an
 * ArrayAdapter over another copy of the items. Every text change is fed into the adapter's filter.
 * List clicks go to an ItemClickListener built with this fragment and mode 4, and the positive
 * button has no handler of its own.
 */
package app.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.listeners.ItemClickListener;

/**
 * List dialog with a search field that narrows the entries; a click hands the entry to listener
 * (ItemClickListener's default mode).
 */
public class SearchableListDialog extends DialogFragment {
    public OnItemChosenListener listener;
    public ArrayAdapter<Object> adapter;
    /**
     * Empty by default, so a dialog created without newInstance shows an empty list.
     */
    private List<Object> items = new ArrayList<>();
    private String title;
    private String positiveButton;

    public static SearchableListDialog newInstance(List<?> items, String title, String positiveButton) {
        SearchableListDialog dialog = new SearchableListDialog();
        // Copied, so later changes to the caller's list do not reach the dialog.
        dialog.items = new ArrayList<>(items);
        dialog.title = title;
        dialog.positiveButton = positiveButton;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(requireContext());
        search.setSingleLine(true);
        root.addView(search);
        ListView list = new ListView(requireContext());
        // The adapter gets its own copy; filtering changes only what the adapter shows, so
        // clearing the search brings every entry back.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>(items));
        list.setAdapter(adapter);
        list.setTextFilterEnabled(true);
        // The click handler gets this fragment, so it can reach the public listener and adapter
        // fields.
        list.setOnItemClickListener(new ItemClickListener(this, 4));
        root.addView(list);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter filtering runs asynchronously and, ignoring case, keeps entries
                // whose toString() or one of its space-separated words starts with the typed text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A null click listener on the positive button makes it only dismiss the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(root)
                .setPositiveButton(positiveButton, null)
                .create();
    }
}
