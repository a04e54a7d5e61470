/*
 * Supplies the rows of the product sort dialog as a radio-style ListView. Each row's checked state
 * and colour come from the option's isSelected flag. A tap on the row or on its radio marks only
 * that index as selected in ProductListActivity's static sortList, closes the static dialogPlus
 * and reloads the product list through ProductListActivity.getProductsList.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.ProductListActivity;
import com.almebex.app.lib.model.Masters;

import java.util.ArrayList;

public class RadioAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Masters> optionsList;

    public RadioAdapter(Context context, ArrayList<Masters> optionsList) {
        this.mContext = context;
        this.optionsList = optionsList;
    }

    @Override
    public int getCount() {
        return optionsList.size();
    }

    @Override
    public Object getItem(int position) {
        return optionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled row view is reused. Everything below resets its text, colour and checked
        // state for the option at this position.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_radio, parent, false);
        } else {
            view = convertView;
        }

        final Masters option = optionsList.get(position);
        final TextView txtOption = (TextView) view.findViewById(R.id.txtOption);
        txtOption.setText(option.getName());
        final RadioButton radio = (RadioButton) view.findViewById(R.id.radio);
        // The checked state and text colour are set in both branches, so a reused row shows only
        // this option's state.
        if (option.isSelected()) {
            radio.setChecked(true);
            txtOption.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
        } else {
            radio.setChecked(false);
            txtOption.setTextColor(mContext.getResources().getColor(R.color.textColorSecondary));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio.setChecked(false);
                // Selection is written to ProductListActivity.sortList by position, not to
                // optionsList, so the two lists must hold the same options in the same order. For
                // example, tapping position 2 of four sets flags false, false, true, false.
                for (int i = 0; i < ProductListActivity.sortList.size(); i++) {
                    if (i == position) {
                        ProductListActivity.sortList.get(i).setSelected(true);
                    } else {
                        ProductListActivity.sortList.get(i).setSelected(false);
                    }
                }
                ProductListActivity.dialogPlus.dismiss();
                ProductListActivity.getProductsList();
            }
        });
        // The RadioButton handles its own clicks instead of passing them to the row, so it needs
        // the same handler as the row.
        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio.setChecked(false);
                for (int i = 0; i < ProductListActivity.sortList.size(); i++) {
                    if (i == position) {
                        ProductListActivity.sortList.get(i).setSelected(true);
                    } else {
                        ProductListActivity.sortList.get(i).setSelected(false);
                    }
                }
                ProductListActivity.dialogPlus.dismiss();
                ProductListActivity.getProductsList();
            }
        });

        return view;
    }

}
