/*
 * Base screen for account actions. It inflates the account layout, binds the customer name and
 * email views and five tappable rows, and routes every row tap to this fragment's onClick. The
 * class is abstract and does not implement onClick itself, so a concrete subclass must handle the
 * taps.
 */
package com.almebex.app.lib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import java.security.SecureRandom;

/**
 * Abstract, so it is only used through a subclass, which must supply onClick for the rows
 * registered in onCreateView.
 */
public abstract class AccountFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = AccountFragment.class.getSimpleName();

    public TextView txtCustomerEmail, txtCustomerName;
    public RelativeLayout btnSignOut, btnWishlist, btnMyOrder, btnAddressBook, btnRewardPointsLedger;

    public View rewarLine;

    public Context mContext;
    public SessionManager session;
    public SQLiteHandler db;
    public String customerId;

    public SecureRandom random = new SecureRandom();

    public AccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate, when the fragment is already attached, so the field holds the host
        // activity for the later callbacks that use it.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_account, container, false);

        // Only looked up here; no text is set on either view.
        txtCustomerEmail = v.findViewById(R.id.txtCustomerEmail);
        txtCustomerName = v.findViewById(R.id.txtCustomerName);

        btnSignOut = v.findViewById(R.id.btnSignOut);
        // Each row registers this fragment, so all five taps arrive in the one onClick, which
        // tells them apart by view id.
        btnSignOut.setOnClickListener(this);

        btnWishlist = v.findViewById(R.id.btnWishlist);
        btnWishlist.setOnClickListener(this);

        btnMyOrder = v.findViewById(R.id.btnMyOrder);
        btnMyOrder.setOnClickListener(this);

        btnAddressBook = v.findViewById(R.id.btnAddressBook);
        btnAddressBook.setOnClickListener(this);

        btnRewardPointsLedger = v.findViewById(R.id.btnRewardPointsLedger);
        btnRewardPointsLedger.setOnClickListener(this);

        // Only looked up; no listener is attached.
        rewarLine = v.findViewById(R.id.rewarLine);

        return v;
    }

}
