/*
 * Shows a vertical list of categories fetched from a server. onCreate keeps the host activity as
 * mContext, and onCreateView builds the RecyclerView and the LinearCategoryAdapter over
 * categoryList. getDrawerCategory posts store parameters and, once a successful reply arrives,
 * rebuilds categoryList in place and notifies that adapter. getDrawerCategory must therefore be
 * called only after onCreateView has created the adapter.
 */
package com.almebex.app.lib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.LinearCategoryAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {

    private static final String TAG = CategoriesFragment.class.getSimpleName();

    public RecyclerView categoryRecyclerView;

    /**
     * The adapter is built over this list, and the response handler refreshes it in place (clear,
     * then add, then notify) instead of assigning a new list.
     */
    public ArrayList<Category> categoryList = new ArrayList<Category>();

    public LinearCategoryAdapter linearCategoryAdapter;

    public Context mContext;
    public SessionManager session;

    public CategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_categories, container, false);

        categoryRecyclerView = v.findViewById(R.id.categoryRecyclerView);
        // One adapter per view; the response handler in getDrawerCategory calls
        // notifyDataSetChanged on this instance.
        linearCategoryAdapter = new LinearCategoryAdapter(mContext, categoryList, false, false, null);

        // Item changes do not alter the RecyclerView's own size, so it can skip relayout of itself
        // when the data changes.
        categoryRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(mLayoutManager);
        categoryRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setAdapter(linearCategoryAdapter);
        // With nested scrolling off, a scrolling parent does not take part in this list's
        // scrolling.
        categoryRecyclerView.setNestedScrollingEnabled(false);

        return v;
    }

    /**
     * Sends the form parameters in getParams as a POST to parentCategoryUrl through the app-wide
     * Volley queue. Volley delivers the reply on the main thread, so the handler can touch
     * categoryList, the adapter and toasts directly.
     */
    public void getDrawerCategory(String parentCategoryUrl, final String storeDomain, final String storeUrl, final String storeId, final String appToken) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, parentCategoryUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expected shape: a "response" array whose first object holds "status" and
                    // "errormsg", and a "data" array whose first object holds "success", "message"
                    // and "categories". Any missing key throws JSONException and ends in the catch
                    // below.
                    JSONObject responseObj = jsonObject.getJSONArray("response").getJSONObject(0);
                    String status = responseObj.getString("status");
                    // Status is compared as the string "1". Any other value shows errormsg and
                    // leaves categoryList as it was.
                    if (status.equals("1")) {

                        JSONObject dataObj = jsonObject.getJSONArray("data").getJSONObject(0);

                        Boolean success = dataObj.getBoolean("success");
                        // Cleared before success is checked, so a reply with success false also
                        // empties the list. The notify below runs for both branches, so the view
                        // matches.
                        categoryList.clear();
                        if (success) {

                            JSONArray categories = dataObj.getJSONArray("categories");
                            // An empty categories array leaves the list empty; the notify still
                            // runs.
                            if (categories.length() > 0) {

                                for (int i = 0; i < categories.length(); i++) {
                                    JSONObject categoryObj = categories.getJSONObject(i);

                                    Category category = new Category();
                                    category.setName(categoryObj.getString("category_name"));
                                    category.setId(categoryObj.getString("id"));
                                    // 0 means no children; any other value, for example 3, marks
                                    // the category as having children.
                                    if (categoryObj.getInt("is_children") == 0) {
                                        category.setHasChild(false);
                                    } else {
                                        category.setHasChild(true);
                                    }

                                    categoryList.add(category);
                                }
                            }

                        } else {
                            String errorMsg = dataObj.getString("message");
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                        }
                        linearCategoryAdapter.notifyDataSetChanged();

                    } else {
                        String errorMsg = responseObj.getString("errormsg");
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is shown to the user as a toast with the parser message.
                    Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here; categoryList and the view are left
                // untouched.
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            // Called when the request is sent; Volley form-encodes this map as the POST body.
            @Override
            protected Map<String, String> getParams() {
                // Posting params to Parent Category Url
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "category");
                params.put("action", "get_parent_category");
                // The store values come from the final method arguments captured by this anonymous
                // request.
                params.put("store_domain_name", storeDomain);
                params.put("store_website_url", storeUrl);
                params.put("store_id", storeId);
                params.put("app_token", appToken);

                return params;
            }

        };

        // Disable caching for this request
        stringRequest.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }
}
