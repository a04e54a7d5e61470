/*
 * Lists addresses as single-choice rows for checkout, each showing a billing and a shipping line,
 * a radio button and an edit link. The chosen row is tracked only by position in mSelectedItem,
 * which each bind compares against to check or uncheck its radio. A tap on a row or its radio
 * moves that position and rebinds all rows. Edit opens CheckoutUpdateAddressActivity with the
 * address id plus store settings read from CheckoutAddressActivity's static fields, so those must
 * be set before an edit is tapped.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.checkout.CheckoutAddressActivity;
import com.almebex.app.lib.checkout.CheckoutUpdateAddressActivity;
import com.almebex.app.lib.model.Address;

import java.util.List;

public class AddressRadioAdapter extends RecyclerView.Adapter<AddressRadioAdapter.MyViewHolder> {

    private static final String TAG = AddressRadioAdapter.class.getSimpleName();

    private List<Address> addressList;
    private Context mContext;
    /**
     * Position of the checked row, public so the screen can read which address was chosen;
     * starting at 0 checks the first row until the user taps another.
     */
    public int mSelectedItem = 0;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RadioButton mRadio;
        public TextView txtName, txtBillingAddress, txtShippingAddress,
                btnEdit, txtAddressType, txtDefault;


        public MyViewHolder(View view) {
            super(view);

            mRadio = view.findViewById(R.id.radio);
            txtName=view.findViewById(R.id.txtName);
            txtBillingAddress=view.findViewById(R.id.txtBillingAddress);
            txtShippingAddress=view.findViewById(R.id.txtShippingAddress);
            txtAddressType=view.findViewById(R.id.txtAddressType);
            btnEdit=view.findViewById(R.id.btnEdit);
            txtDefault=view.findViewById(R.id.txtDefault);

            // getAdapterPosition gives the row's current position even after moves, and -1 if the
            // holder is being removed, which leaves no row checked. Rebinding the whole range is
            // what unchecks the previously chosen row.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedItem = getAdapterPosition();
                    notifyItemRangeChanged(0, addressList.size());
                }
            };

            itemView.setOnClickListener(clickListener);
            mRadio.setOnClickListener(clickListener);

        }
    }


    /**
     * mContext must be an Activity, since the edit action casts it to set the transition.
     */
    public AddressRadioAdapter(Context mContext,List<Address> addressList) {

        this.mContext = mContext;
        this.addressList=addressList;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_address_radio, parent, false);



        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Set on every bind because a recycled holder may still show the check from its previous
        // row.
        holder.mRadio.setChecked(position == mSelectedItem);

        final Address address=addressList.get(position);

        holder.txtAddressType.setText(address.getAddressType());

        // Builds the billing line the same way as the shipping line below: street, then city,
        // state and country each after a comma, then zip after a dash, with empty parts skipped.
        // For example "12 Elm St", "Springfield", "", "USA", "62701" gives "12 Elm St,
        // Springfield, USA - 62701".
        String payment_address = address.getPayment_address();
        String payment_country = address.getPayment_country();
        String payment_state_name = address.getPayment_state_name();
        String payment_city_name = address.getPayment_city_name();
        String payment_zip = address.getPayment_zip();

        if (payment_address.isEmpty()) {
            payment_address = "";
        }

        if (!payment_city_name.isEmpty()) {
            payment_address = payment_address + ", "+payment_city_name;
        }

        if (!payment_state_name.isEmpty()) {
            payment_address = payment_address + ", "+payment_state_name;
        }

        if (!payment_country.isEmpty()) {
            payment_address = payment_address + ", "+payment_country;
        }

        if (!payment_zip.isEmpty()) {
            payment_address = payment_address +" - "+payment_zip;
        }

        holder.txtBillingAddress.setText(payment_address);

        String shipping_address = address.getShipping_address();
        String shipping_country = address.getShipping_country();
        String shipping_state_name = address.getShipping_state_name();
        String shipping_city_name = address.getShipping_city_name();
        String shipping_zip = address.getShipping_zip();

        if (shipping_address.isEmpty()) {
            shipping_address = "";
        }

        if (!shipping_city_name.isEmpty()) {
            shipping_address = shipping_address + ", "+shipping_city_name;
        }

        if (!shipping_state_name.isEmpty()) {
            shipping_address = shipping_address + ", "+shipping_state_name;
        }

        if (!shipping_country.isEmpty()) {
            shipping_address = shipping_address + ", "+shipping_country;
        }

        if (!shipping_zip.isEmpty()) {
            shipping_address = shipping_address +" - "+shipping_zip;
        }

        holder.txtShippingAddress.setText(shipping_address);

        // The name shown is the shipping name, even though the row also shows the billing address.
        holder.txtName.setText(address.getShipping_first_name() + " " +
        address.getShipping_last_name());

        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkout screen's static values are read when edit is tapped, not when the
                // row is bound.
                Intent i = new Intent(mContext, CheckoutUpdateAddressActivity.class);
                i.putExtra("addressId", address.getId());
                i.putExtra("prefName", CheckoutAddressActivity.prefName);
                i.putExtra("dbName", CheckoutAddressActivity.dbName);
                i.putExtra("webUrl", CheckoutAddressActivity.webUrl);
                i.putExtra("mainUrl", CheckoutAddressActivity.mainUrl);
                i.putExtra("domain", CheckoutAddressActivity.domain);
                i.putExtra("storeId", CheckoutAddressActivity.storeId);
                i.putExtra("token", CheckoutAddressActivity.token);
                mContext.startActivity(i);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_from_bottom,
                        R.anim.slide_to_bottom);
            }
        });

        // isSelected is the saved default flag, kept apart from the radio choice in mSelectedItem.
        if (address.isSelected()) {
            holder.txtDefault.setVisibility(View.VISIBLE);
        } else {
            holder.txtDefault.setVisibility(View.GONE);
        }

    }



    @Override
    public int getItemCount() {
        return addressList.size();
    }


}
