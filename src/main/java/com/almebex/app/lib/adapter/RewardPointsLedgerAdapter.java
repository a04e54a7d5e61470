/*
 * Shows a reward-points ledger, one row per entry with date, particulars, debit and credit. Every
 * value is shown exactly as the RewardPoint model supplies it, with no formatting or totals done
 * here.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.RewardPoint;

import java.util.List;

public class RewardPointsLedgerAdapter extends RecyclerView.Adapter<RewardPointsLedgerAdapter.MyViewHolder> {

    private List<RewardPoint> rewardPointList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public fields, set once per holder in the constructor and filled again on every bind.
         */
        public TextView txtDate, txtParticulars, txtDebit, txtCredit;

        public MyViewHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.txtDate);
            txtParticulars = view.findViewById(R.id.txtParticulars);
            txtDebit = view.findViewById(R.id.txtDebit);
            txtCredit = view.findViewById(R.id.txtCredit);
        }
    }

    public RewardPointsLedgerAdapter(Context mContext, List<RewardPoint> rewardPointList) {
        this.rewardPointList = rewardPointList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_reward_points, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // All four fields are set on every bind, so a recycled row keeps nothing from an earlier
        // entry. Debit and credit are displayed as given, for example "50" and "0".
        RewardPoint rewardPoint = rewardPointList.get(position);
        holder.txtDate.setText(rewardPoint.getDate());
        holder.txtParticulars.setText(rewardPoint.getParticulars());
        holder.txtDebit.setText(rewardPoint.getDebit());
        holder.txtCredit.setText(rewardPoint.getCredit());
    }

    @Override
    public int getItemCount() {
        // Held by reference, so the caller must notify the adapter after adding entries.
        return rewardPointList.size();
    }

}
