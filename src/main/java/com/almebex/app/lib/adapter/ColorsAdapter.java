/*
 * Binds each Masters to a cell. The session's colour variant setting decides, at each bind,
 * whether the cell shows a picture with a name or a solid swatch, and the selected flag decides
 * the outline. A tap on an unselected cell starts the host's own activity class with that colour's
 * id as "productId", then finishes the current screen. The context must therefore be an Activity.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Masters;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The product's colour variants: each a swatch of its colour code, or, with the product colour
 * variant setting on, its picture and name. The current product's cell is outlined; a tap on
 * another opens that product in the host's product screen (its "productId" extra) in place of
 * this one.
 */
public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.MyViewHolder> {

    private Context mContext;
    private List<Masters> colorsList;
    private SessionManager session;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView image;
        private TextView txtName;

        public MyViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            image = view.findViewById(R.id.image);
            txtName = view.findViewById(R.id.txtName);
        }
    }

    public ColorsAdapter(Context mContext, List<Masters> colorsList, SessionManager session) {
        this.mContext = mContext;
        this.colorsList = colorsList;
        this.session = session;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_colors, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Masters colour = colorsList.get(position);
        // Each branch undoes what the other one sets (background, drawable, name visibility), so a
        // recycled cell carries nothing over if the setting changes.
        if (session.getProductColorVariantSettings()) {
            holder.image.setBackgroundColor(Color.TRANSPARENT);
            Picasso.get().load(colour.getImgUrl()).into(holder.image);
            holder.txtName.setText(colour.getName());
            holder.txtName.setVisibility(View.VISIBLE);
        } else {
            holder.image.setImageDrawable(null);
            // parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for a
            // code it cannot read, which stops the bind.
            holder.image.setBackgroundColor(Color.parseColor(colour.getColorCode()));
            holder.txtName.setVisibility(View.GONE);
        }
        // Setting null clears an outline left on a recycled cell.
        holder.layout.setBackground(colour.isSelected() ? ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_stroke_green) : null);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the colour already shown does nothing.
                if (!colour.isSelected()) {
                    // Uses the host's runtime class, so the app's own subclass of the product
                    // screen is the one reopened. Finishing the current screen means back does not
                    // return to the old product.
                    Intent intent = new Intent(mContext, mContext.getClass());
                    intent.putExtra("productId", colour.getId());
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorsList.size();
    }
}
