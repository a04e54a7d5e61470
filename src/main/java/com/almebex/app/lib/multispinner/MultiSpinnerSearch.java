package com.almebex.app.lib.multispinner;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A field showing the ticked choices' names (or its hint when none is ticked); a tap opens a
 * dialog with a search box over a list of tickable choices. The ticks take effect, and the
 * listener hears all the choices, when the dialog is confirmed.
 */
public class MultiSpinnerSearch extends AppCompatTextView implements View.OnClickListener {

    private List<KeyPairBoolData> items = new ArrayList<>();
    private SpinnerListener listener;

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** The choices; the one at position starts ticked (-1 for none). */
    public void setItems(List<KeyPairBoolData> items, int position, SpinnerListener listener) {
        this.items = items;
        this.listener = listener;
        if (position >= 0 && position < items.size()) {
            items.get(position).setSelected(true);
        }
        showSelection();
    }

    @Override
    public void onClick(View v) {
        final boolean[] ticked = new boolean[items.size()];
        for (int i = 0; i < ticked.length; i++) {
            ticked[i] = items.get(i).isSelected();
        }
        // the indexes into items of the rows the search leaves
        final List<Integer> shown = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice);
        final ListView list = new ListView(getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> ticked[shown.get(position)] = list.isItemChecked(position));
        final EditText search = new EditText(getContext());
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
                filter(s.toString(), shown, adapter, list, ticked);
            }
        });
        filter("", shown, adapter, list, ticked);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);
        new AlertDialog.Builder(getContext())
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    for (int i = 0; i < ticked.length; i++) {
                        items.get(i).setSelected(ticked[i]);
                    }
                    showSelection();
                    if (listener != null) {
                        listener.onItemsSelected(items);
                    }
                })
                .show();
    }

    private void filter(String query, List<Integer> shown, ArrayAdapter<String> adapter, ListView list, boolean[] ticked) {
        shown.clear();
        adapter.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().toLowerCase().contains(query.trim().toLowerCase())) {
                shown.add(i);
                adapter.add(items.get(i).getName());
            }
        }
        for (int i = 0; i < shown.size(); i++) {
            list.setItemChecked(i, ticked[shown.get(i)]);
        }
    }

    private void showSelection() {
        List<String> names = new ArrayList<>();
        for (KeyPairBoolData item : items) {
            if (item.isSelected()) {
                names.add(item.getName());
            }
        }
        setText(TextUtils.join(", ", names));
    }
}
