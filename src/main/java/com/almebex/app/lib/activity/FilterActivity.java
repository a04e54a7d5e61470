/*
 * Edits the FilterGroup objects from the extra in place. showGroup fills the right-hand list for
 * one group. tickValues copies that list's ticks back into the FilterValue objects. showCounts
 * rebuilds the left-hand list labels after each change. groupPosition is the state they share:
 * showGroup sets it, and tickValues and showCounts read it. The edited list leaves the screen only
 * through Apply.
 */
package com.almebex.app.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.FilterData;
import com.almebex.app.lib.model.FilterGroup;
import com.almebex.app.lib.model.FilterValue;

import java.util.ArrayList;

/**
 * The filter screen ProductListActivity opens with the "filterData" extra: the groups on the left
 * with their selected counts, the chosen group's values on the right to tick (at most one in a
 * "radio" group). Clear unticks everything; Apply returns the edited FilterData as "filterData"
 * with RESULT_OK. Leaving any other way returns no result.
 */
public class FilterActivity extends AppCompatActivity {

    public ListView groupListView, valueListView;
    private ArrayList<FilterGroup> filterGroupList;
    private ArrayAdapter<String> groupAdapter;
    /**
     * Index of the group shown on the right; onCreate starts it at the first group.
     */
    private int groupPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_white_24);
        getSupportActionBar().setTitle("Filter");

        // The "filterData" extra must be present, since a missing one makes this line throw a
        // NullPointerException.
        filterGroupList = ((FilterData) getIntent().getSerializableExtra("filterData")).getFilterGroupList();

        groupListView = findViewById(R.id.groupListView);
        valueListView = findViewById(R.id.valueListView);
        // Starts empty; showCounts fills it with the group labels.
        groupAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, new ArrayList<String>());
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showGroup(position);
            }
        });
        // ListView updates its checked states before calling onItemClick, so tickValues reads the
        // ticks as they are after this tap. In a single-choice list, that tap has already unticked
        // the others.
        valueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tickValues();
            }
        });

        findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value of every group is unticked, not only those of the shown group;
                // showGroup then redraws the list and the counts.
                for (FilterGroup group : filterGroupList) {
                    for (FilterValue value : group.getFilterValues()) {
                        value.setSelected(false);
                    }
                }
                showGroup(groupPosition);
            }
        });
        findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result wraps the same, edited group list in a new FilterData.
                setResult(Activity.RESULT_OK, new Intent().putExtra("filterData", new FilterData(filterGroupList)));
                finish();
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }
        });

        // The group list must have at least one group, since get(0) throws on an empty list.
        showGroup(0);
    }

    /** Lists the group's values, ticked as they are selected. */
    private void showGroup(int position) {
        groupPosition = position;
        FilterGroup group = filterGroupList.get(position);
        // Only the exact string "radio" gives single choice; any other input type, including null,
        // gives multiple choice.
        boolean single = "radio".equals(group.getInputType());
        ArrayList<String> names = new ArrayList<String>();
        for (FilterValue value : group.getFilterValues()) {
            names.add(value.getName());
        }
        valueListView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        // The value list gets a new adapter for each group, and the loop below then sets every
        // position's tick from the model, so no tick carries over from the group shown before.
        valueListView.setAdapter(new ArrayAdapter<String>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        // In single-choice mode, each setItemChecked clears the earlier tick. So if a radio group
        // has several values selected in the model, only the last one shows as ticked, and the
        // next tap writes just one back.
        for (int i = 0; i < names.size(); i++) {
            valueListView.setItemChecked(i, group.getFilterValues().get(i).isSelected());
        }
        showCounts();
    }

    /** Takes the list's ticks into the group; ticking a value of a "radio" group unticks the others. */
    private void tickValues() {
        // Position i in the list is value i of the group, because showGroup built the names in the
        // same order.
        ArrayList<FilterValue> values = filterGroupList.get(groupPosition).getFilterValues();
        for (int i = 0; i < values.size(); i++) {
            values.get(i).setSelected(valueListView.isItemChecked(i));
        }
        showCounts();
    }

    /** Names each group with its count of selected values, e.g. "Brand (2)". */
    private void showCounts() {
        // The labels are rebuilt from scratch each time, so the counts always match the model.
        groupAdapter.clear();
        for (FilterGroup group : filterGroupList) {
            int count = 0;
            for (FilterValue value : group.getFilterValues()) {
                if (value.isSelected()) {
                    count++;
                }
            }
            // The count is also stored on the group as text, so the returned FilterData carries
            // it.
            group.setSelcetedCount(String.valueOf(count));
            groupAdapter.add(count > 0 ? group.getName() + " (" + count + ")" : group.getName());
        }
        // Refilling the adapter can drop the left list's highlight, so the shown group is marked
        // again.
        groupListView.setItemChecked(groupPosition, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close icon behaves like back, so leaving this way sets no result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-down animation as Apply.
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }
}
