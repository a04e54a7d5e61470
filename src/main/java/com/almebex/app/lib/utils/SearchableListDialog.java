/*
 * newInstance copies the items into an ArrayList stored in the fragment's arguments, so the list
 * is kept with the fragment. title and listener are plain fields set after construction and are
 * not saved in the arguments. onCreateDialog builds an ArrayAdapter over the stored list, puts a
 * search box above it that re-runs the adapter's filter on every edit, and wraps both in an
 * AlertDialog with a Close button. A tap passes the adapter's item at the tapped row and then
 * dismisses the dialog.
 */
package com.almebex.app.lib.utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing items under a search box that filters them; a tap on one tells the listener
 * the item and its row, then closes the dialog.
 */
public class SearchableListDialog extends DialogFragment {

    private static final String ITEMS = "items";
    private String title;
    private SearchableItem listener;

    /** Told of the item tapped and its row in the (filtered) list. */
    public interface SearchableItem {
        void onSearchableItemClicked(Object item, int position);
    }

    public static SearchableListDialog newInstance(List items) {
        SearchableListDialog dialog = new SearchableListDialog();
        Bundle args = new Bundle();
        // The copy into an ArrayList lets callers pass any List. The elements themselves must also
        // be Serializable whenever the arguments get saved.
        args.putSerializable(ITEMS, new ArrayList<Object>(items));
        dialog.setArguments(args);
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnSearchableItemClickListener(SearchableItem listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The unchecked cast holds because newInstance always stores an ArrayList under ITEMS.
        final ArrayAdapter<Object> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                (ArrayList<Object>) getArguments().getSerializable(ITEMS));
        ListView list = new ListView(getActivity());
        // Gives the list an id so the framework can save and restore its view state.
        list.setId(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // position counts rows of the filtered list, so after a search it is not the
                // item's index in the list passed to newInstance.
                listener.onSearchableItemClicked(adapter.getItem(position), position);
            }
            // Dismisses even when no listener was set.
            dismiss();
        });
        EditText search = new EditText(getActivity());
        search.setHint("Search");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // ArrayAdapter's filter ignores case and keeps items whose toString, or any word
                // in it, starts with the typed text. It filters asynchronously, then refreshes the
                // list.
                adapter.getFilter().filter(s);
            }
        });
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);
        // Close has no listener of its own; pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("Close", null)
                .create();
    }
}
