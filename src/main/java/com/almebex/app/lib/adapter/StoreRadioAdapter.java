/*
 * Lists pickup stores as a searchable radio list with one checked row at a time. Rows are bound
 * from addressListFiltered, which starts as the same list object as addressList and is replaced by
 * the filter's result. A click marks that store as default in both lists and stores its index in
 * the full list in CheckoutPickupActivity.addressPosition. After each search, publishResults reads
 * that index back to place the check in the new list. The row's map button opens a maps view aimed
 * at the store's coordinates.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.checkout.CheckoutPickupActivity;
import com.almebex.app.lib.model.StoreAddress;

import java.util.ArrayList;
import java.util.List;

public class StoreRadioAdapter extends RecyclerView.Adapter<StoreRadioAdapter.MyViewHolder> implements Filterable {

    private static final String TAG = StoreRadioAdapter.class.getSimpleName();
    /**
     * Full store list handed in by the caller; searches read it, and the default flags written on
     * click land on these same objects.
     */
    private List<StoreAddress> addressList;
    /**
     * Rows currently shown: either addressList itself, at start and after an empty query, or a new
     * list holding the matches.
     */
    private List<StoreAddress> addressListFiltered;
    private Context mContext;
    /**
     * Position inside the filtered list, not the full list; starts at 0, so the first shown row is
     * checked until the user picks one; a search moves it to the store saved as the pickup address.
     */
    public int mSelectedItem = 0;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtStoreAddress,txtPhone,btnViewMap;
        public RadioButton mRadio;
        public RelativeLayout phoneLayout;

        public MyViewHolder(View view) {
            super(view);
            mRadio = view.findViewById(R.id.radio);
            txtName = view.findViewById(R.id.txtName);
            txtStoreAddress = view.findViewById(R.id.txtStoreAddress);
            txtPhone= view.findViewById(R.id.txtPhone);
            phoneLayout = view.findViewById(R.id.phoneLayout);
            btnViewMap = view.findViewById(R.id.btnViewMap);

            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index within addressListFiltered, which is what onBindViewHolder compares
                    // against to check the radio.
                    mSelectedItem = getAdapterPosition();
                    // This first pass clears every default in the full list, so only the store
                    // picked below keeps it.
                    for(int i=0; i<addressList.size();i++) {
                        addressList.get(i).setDefault(false); // clear default position
                    }
                    for (int i = 0; i < addressListFiltered.size(); i++) {
                        // Set the pos of selected item
                        // when one store pick, all other deselect and this is the new default
                        if(mSelectedItem==i) {
                            addressListFiltered.get(i).setDefault(true);

                            // save new default address position to activity object
                            for (int j = 0; j < addressList.size(); j++) {
                                // The filtered and full lists can differ in order and length, so
                                // the store is matched by id; the matched index j is what
                                // publishResults later uses to find this store again.
                                if (addressList.get(j).getId().equals(addressListFiltered.get(i).getId())) {
                                    CheckoutPickupActivity.addressPosition = j;
                                    addressList.get(j).setDefault(true);
                                } else {
                                    addressList.get(j).setDefault(false);
                                }
                            }
                        }else{
                            addressListFiltered.get(i).setDefault(false);
                        }

                    }
                    // Every shown row is rebound, so the old radio unchecks and the new one
                    // checks.
                    notifyItemRangeChanged(0, addressListFiltered.size());
                }
            };
            // The row and its radio share one listener, so tapping either selects the store.
            itemView.setOnClickListener(click);
            mRadio.setOnClickListener(click);

        }
    }

    public StoreRadioAdapter(Context context,ArrayList<StoreAddress> storeItem) {
        mContext = context;
        addressList = storeItem;
        // The caller's list is kept by reference in both fields, so until a search runs the shown
        // rows and the full list are one object.
        addressListFiltered = storeItem;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_store_address, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The radio follows mSelectedItem, not the model's default flag; after a search that
        // leaves the saved store out, mSelectedItem is -1 and no position matches.
        holder.mRadio.setChecked(position == mSelectedItem);

        final StoreAddress address = addressListFiltered.get(position);
        holder.txtName.setText(address.getStoreName());

        String strAddress = address.getAddress();
        String strCountry = address.getCountry();
        String strState = address.getState();
        String strCity = address.getCity();
        String strZip = address.getZip();

        if(strAddress.isEmpty()) {
            strAddress="";
        }

        // build full address string
        if(!strCity.isEmpty()) {
            if(!strAddress.isEmpty())
                strCity = strAddress +", "+strCity;
        }else{
            strCity = strAddress;
        }
        if(!strState.isEmpty()) {
            if (!strCity.isEmpty())
                strState = strCity + ", " + strState;
        }else{
            strState = strCity;
        }
        if(!strCountry.isEmpty()) {
            if (!strState.isEmpty())
                strCountry = strState + ", " + strCountry;
        }else{
            strCountry = strState;
        }
        if(!strZip.isEmpty()) {
            if (!strCountry.isEmpty())
                strZip = strCountry + " - " + strZip;
        }else{
            strZip = strCountry;
        }
        holder.txtStoreAddress.setText(strZip);

        // The phone block is hidden for stores without a phone and shown again otherwise, since a
        // recycled row may carry the previous state.
        if(address.getPhone().isEmpty()) {
            holder.phoneLayout.setVisibility(View.GONE);
        }else{
            holder.phoneLayout.setVisibility(View.VISIBLE);
            holder.txtPhone.setText(address.getPhone());        
        }

        holder.btnViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store's latitude and longitude go into the maps query as the destination;
                // any app that handles this view intent may open it.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr="+address.getLatitude()+","+address.getLongitude()));
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return addressListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the result is kept apart from the shown list until
                // publishResults. An empty query brings back the full list, the same object as
                // addressList.
                List<StoreAddress> resultList;
                if (charString.isEmpty()) {
                    resultList = addressList;
                } else {
                    List<StoreAddress> filteredList = new ArrayList<>();
                    for (StoreAddress item : addressList) {

                        // Name, address, state, city and country are matched case-insensitively;
                        // zip and phone are matched against the raw query, so case counts there.
                        if (item.getStoreName().toLowerCase().contains(charString.toLowerCase())
                            || item.getAddress().toLowerCase().contains(charString.toLowerCase())
                            || item.getState().toLowerCase().contains(charString.toLowerCase())
                            || item.getCity().toLowerCase().contains(charString.toLowerCase())
                            || item.getCountry().toLowerCase().contains(charString.toLowerCase())
                            || item.getZip().contains(charSequence)
                            || item.getPhone().contains(charSequence)) {
                            filteredList.add(item);
                        }
                    }
                    resultList = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only here, on the UI thread after filtering, is the shown list swapped and the
                // adapter told the data changed. The checked row follows the store saved as the
                // pickup address into the new list; none is checked when the search leaves it out.
                addressListFiltered = (ArrayList<StoreAddress>)filterResults.values;
                if (!addressList.isEmpty()) {
                    // addressPosition indexes the full list and must be below its size; indexOf
                    // then looks that store up in the new list by equals. The isEmpty guard keeps
                    // get from running on an empty list, leaving the selection as it was.
                    mSelectedItem = addressListFiltered.indexOf(addressList.get(CheckoutPickupActivity.addressPosition));
                }
                notifyDataSetChanged();
            }
        };
    }

}
