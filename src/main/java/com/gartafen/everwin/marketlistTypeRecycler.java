/*
 * Binds a list of JSON strings to rows. Each row shows the "itemType" text and an image: a
 * placeholder first, then a server PNG loaded by LoadPhoto when "photoid" parses to a positive
 * number and the heap limit exceeds 30 MiB. Other photo ids show a fixed drawable instead. Row
 * taps go to the registered ItemClickListener with the adapter position.
 */
package com.gartafen.everwin;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class marketlistTypeRecycler extends RecyclerView.Adapter<marketlistTypeRecycler.ViewHolder> {
    Context context;
    private List<String> mAnimals = Collections.emptyList();
    private List<Integer> mViewColors = Collections.emptyList();
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    /**
     * onCreateViewHolder inflates this resource id; it starts at 0, so it must hold a real layout
     * id before the first row is created.
     */
    int layoutID = 0;

    // data is passed into the constructor
    public marketlistTypeRecycler(Context context, List<Integer> viewColors, List<String> animals) {
        this.mInflater = LayoutInflater.from(context);
        this.mViewColors = viewColors;
        this.mAnimals = animals;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(layoutID, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            JSONObject json_data2 = new JSONObject(mAnimals.get(position));
            holder.myTextView.setText(json_data2.getString("itemType"));
            // Maximum heap in MiB; for example, 268435456 bytes / 1048576 = 256, which passes the
            // 30 check below.
            long memorySize = Runtime.getRuntime().maxMemory() / 1048576L;
            // The placeholder is set first so a recycled holder doesn't keep showing the previous
            // item's image while a new one loads.
            holder.shopImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimage));
            int photoidint;

            try {
                // A non-numeric photoid falls to 0 and shows the fixed drawable; a missing key
                // throws a JSONException, caught below, which leaves the placeholder.
                photoidint = Integer.parseInt(json_data2.getString("photoid"));
            } catch (NumberFormatException e) {
                photoidint=0;
            }
            if (photoidint >0) {
                SharedPreferences prefs2 = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                String severLink = prefs2.getString("severLink", "");
                // For example, photoid "42" gives severLink + "image/" + appID +
                // "_shopitem_42_1.png".
                String urlStringLogo = String.format(severLink + "image/"+context.getResources().getString(R.string.appID)+"_shopitem_"+ json_data2.getString("photoid") + "_1.png");
                // At 30 MiB or less no download starts and the placeholder stays.
                if (memorySize > 30) {
                    new LoadPhoto(holder.shopImage).execute(urlStringLogo);
                }
            }else {
                holder.shopImage.setImageDrawable(context.getResources().getDrawable(R.drawable.salon));
            }
        } catch (
                JSONException e) {
            // A row whose string fails to parse keeps whatever text and image it had before.
            e.printStackTrace();
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mAnimals.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView myTextView;
        public ImageView shopImage;

        public ViewHolder(View itemView) {
            super(itemView);
            shopImage = (ImageView) itemView.findViewById(R.id.headicon33);
            myTextView = (TextView) itemView.findViewById(R.id.tvAnimalName3);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The id argument is always 0; the position can be RecyclerView.NO_POSITION (-1) if
            // the tap lands while the adapter is updating.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), 0);

        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        // Returns the raw JSON string; an index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return mAnimals.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Only one listener is kept; a later call replaces the earlier one, and null stops click
        // forwarding.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, int id);
    }
}
