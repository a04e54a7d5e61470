/*
 * Shows a customer's saved addresses in a RecyclerView list and lets each row be edited or removed
 * from a popup menu. Binding fills a row from one Address and wires its more icon to
 * showOptionMenu, which builds the popup and hands the chosen item to MyMenuItemClickListener.
 * Edit opens the activity class given to the constructor with the address id. Remove posts a
 * delete request through the shared Volley queue and, on success, drops the address from the same
 * list the adapter displays. The store and customer values passed to the constructor are reused
 * for every delete request.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.AddressesActivity;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.model.Address;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {

    private static final String TAG = AddressAdapter.class.getSimpleName();

/**
 * Held by reference: removeAddress deletes from this same list object, so the caller's list
 * changes with it.
 */
private List<Address> addressList;
private Context mContext;
/**
 * Request settings reused by every delete: mainUrl is the POST endpoint, and the others go into
 * the form parameters, with customerId naming whose address is removed.
 */
private String mainUrl, domain, webUrl, storeId, token, customerId;
/**
 * Activity class started by the edit action; it receives the address under the extra "addressId".
 */
private Class updateAddressClass;


    /**
     * Keeps the row's views found once, so each bind only sets their content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtAddressType, txtShippingAddress,
                txtShippingPhone, txtDefault;
        private ImageView imgMore;

        public MyViewHolder(View view) {
            super(view);

            txtName=view.findViewById(R.id.txtName);
            txtAddressType=view.findViewById(R.id.txtAddressType);
            txtShippingAddress=view.findViewById(R.id.txtShippingAddress);
            txtDefault=view.findViewById(R.id.txtDefault);
            txtShippingPhone=view.findViewById(R.id.txtShippingPhone);
            imgMore= view.findViewById(R.id.imgMore);
        }
    }


    /**
     * mContext must be an Activity: the edit action casts it to set the transition animation, and
     * it is also the popup menu's context.
     */
    public AddressAdapter(Context mContext,List<Address> addressList,
                          String mainUrl, String domain, String webUrl, String storeId,
                          String token, String customerId, Class updateAddressClass) {

        this.addressList=addressList;
        this.mContext=mContext;
        this.mainUrl=mainUrl;
        this.domain=domain;
        this.webUrl=webUrl;
        this.storeId=storeId;
        this.token=token;
        this.customerId=customerId;
        this.updateAddressClass=updateAddressClass;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_address, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Address address=addressList.get(position);

        // The name joins the shipping first and last names with one space.
        holder.txtName.setText(address.getShipping_first_name() + " " +
                address.getShipping_last_name());
        holder.txtAddressType.setText(address.getAddressType());

        // isSelected marks the default address; its label uses GONE rather than INVISIBLE so a
        // hidden label takes no space.
        if (address.isSelected()) {
            holder.txtDefault.setVisibility(View.VISIBLE);
        } else {
            holder.txtDefault.setVisibility(View.GONE);
        }

        // Builds one line as street, then city, state and country each after a comma, then zip
        // after a dash, skipping empty parts; for example "12 Elm St", "Springfield", "", "USA",
        // "62701" gives "12 Elm St, Springfield, USA - 62701". Every getter here must return a
        // non-null string, since isEmpty is called on each.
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


        // Visibility is set in both branches because a recycled holder keeps the last row's state;
        // a row with no phone hides the view entirely.
        if (address.getShipping_phone().isEmpty()) {
            holder.txtShippingPhone.setVisibility(View.GONE);
        } else {
            holder.txtShippingPhone.setVisibility(View.VISIBLE);
            holder.txtShippingPhone.setText(address.getShipping_phone());
        }

        // The listener captures this bind's position and address id; the id is what later picks
        // the address to delete.
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionMenu(v, position, address.getId());
            }
        });


    }

    /**
     * A new popup is built on each tap, so titles and visibility set here never carry over between
     * taps.
     */
    private void showOptionMenu(View view, int position, String addressId) {

        PopupMenu popup=new PopupMenu(mContext,view);
        MenuInflater inflater=popup.getMenuInflater();
        inflater.inflate(R.menu.menu_address,popup.getMenu());

        // Each title is wrapped in a white ForegroundColorSpan over its full length so the text is
        // drawn white.
        SpannableString edit_title = new SpannableString(mContext.getString(R.string.action_edit));
        MenuItem menu_item = popup.getMenu().findItem(R.id.action_edit);
        edit_title.setSpan(new ForegroundColorSpan(
                        Color.WHITE), 0,
                edit_title.length(), 0);
        menu_item.setTitle(edit_title);


        MenuItem remove_menu_item = popup.getMenu().findItem(R.id.action_remove);
        SpannableString remove_title = new SpannableString(mContext.getString(R.string.action_remove));
        remove_title.setSpan(new ForegroundColorSpan(
                        Color.WHITE), 0,
                remove_title.length(), 0);
        remove_menu_item.setTitle(remove_title);

        // Remove is hidden while only one address is listed, so the last remaining address cannot
        // be deleted from this menu.
        if (addressList.size() == 1) {
            remove_menu_item.setVisible(false);
        } else {
            remove_menu_item.setVisible(true);
        }


        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position, addressId));
        popup.show();

    }


    /**
     * Carries the tapped row's position and address id from the tap to the menu choice.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        int position;
        String addressId;

        public MyMenuItemClickListener(int position, String addressId) {
            this.position = position;
            this.addressId = addressId;

        }



        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.action_edit) {
                // Starts the edit screen with only the address id; the cast below throws if
                // mContext is not an Activity.
                Intent i = new Intent(mContext, updateAddressClass);
                i.putExtra("addressId", addressId);
                mContext.startActivity(i);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_from_bottom,
                        R.anim.slide_to_bottom);
            } else if (itemId == R.id.action_remove) {

                removeAddress(position,addressId);
                return true;
            }
            return false;
        }
    }


    @Override
    public int getItemCount() {
        return addressList.size();
    }



    /**
     * Posts a delete for one address and changes the list only after the server confirms it; every
     * failure path only shows a toast.
     */
    private void removeAddress(final int position, final String addressId) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Cart Response: " + response.toString());

                try {
                    // The reply is read as
                    // {"response":[{"status":"1"}],"data":[{"success":true,"message":"..."}]}; a
                    // status other than "1" shows response[0].errormsg, and success false shows
                    // data[0].message.
                    JSONObject mainObject = new JSONObject(response);
                    JSONArray jArrayResponse = mainObject.getJSONArray("response");
                    JSONObject jsonStatusObject= jArrayResponse.getJSONObject(0);
                    String status= jsonStatusObject.getString("status");

                    if (status.equals("1")) {
                        JSONArray jArrayData= mainObject.getJSONArray("data");
                        JSONObject jsonObject= jArrayData.getJSONObject(0);
                        boolean success= jsonObject.getBoolean("success");

                        if (success) {

                            // Removes by the address id, since the list may have changed since the
                            // position was stored.
                            for (int i = 0; i < addressList.size(); i++) {
                                if (addressList.get(i).getId().equals(addressId)) {
                                    addressList.remove(i);
                                    break;
                                }
                            }
                            // notifyDataSetChanged rebinds every row, so each row's captured
                            // position is refreshed after the removal;
                            // AddressesActivity.getAddressList is then called with the same
                            // endpoint and store values.
                            notifyDataSetChanged();
                            AddressesActivity.getAddressList(mainUrl, domain, webUrl, storeId, token);
                            String message= jsonObject.getString("message");
                            Toast.makeText(mContext.getApplicationContext(),
                                    message, Toast.LENGTH_LONG).show();
                        } else {
                            String message= jsonObject.getString("message");
                            Toast.makeText(mContext.getApplicationContext(),
                                    message, Toast.LENGTH_LONG).show();
                        }
                    } else  {
                        String errorMsg= jsonStatusObject.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A missing key or malformed body lands here and is shown with the parser's
                    // message; the list is left unchanged.
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures also leave the list untouched.
                Log.e(TAG, "Remove Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();

            }
        }) {


            // Volley sends these as form fields of the POST body; controller and action select the
            // server operation, and customer_address_id names the address to delete.
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "customer");
                params.put("action", "delete_customer_address");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);
                params.put("customer_address_id", addressId);

                Log.d("params", params.toString());

                return params;
            }
        };

// Adding request to request queue
        strReq.setShouldCache(false);
        // Queued on the app-wide request queue held by AppController; caching was switched off
        // just above so Volley does not store this reply.
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }
}
