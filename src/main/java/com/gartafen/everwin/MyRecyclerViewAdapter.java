/*
 * Shows one row per string in the data list, each with a circle image and a label, and tracks
 * which row was last tapped. The ViewHolder's click handler keeps the tapped position as a string
 * in selectedItem. onBindViewHolder compares it with each position, drawing cirle_red_2 for the
 * selected row and cirle_red_1 for the others. A one-item list is always drawn as selected.
 */
package com.gartafen.everwin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private List<Integer> mViewColors = Collections.emptyList();

    private List<String> mAnimals = Collections.emptyList();
    /**
     * Empty until the first tap, so the parse in onBindViewHolder fails and every row draws
     * unselected.
     */
    String selectedItem = "";
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public MyRecyclerViewAdapter(Context context, List<Integer> imageColors, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mViewColors = imageColors;
        this.mAnimals = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {//fill data to recyclerView
        String animal = mAnimals.get(position);

        // With exactly one item, the row is always shown selected. An empty string is replaced by
        // the standard_style text, so [""] shows that label with cirle_red_2.
        if (mAnimals.size()==1) {
            holder.myView.setImageDrawable(holder.myView.getResources().getDrawable(R.drawable.cirle_red_2));
            if (animal.length()==0)
                holder.myTextView.setText(holder.myView.getResources().getString(R.string.standard_style));
            else
                holder.myTextView.setText(animal);
        } else {
            try {
                // After a tap on row 2, selectedItem is "2", so only position 2 gets cirle_red_2
                // when rows are bound.
                if (Integer.parseInt(selectedItem) == position)
                    holder.myView.setImageDrawable(holder.myView.getResources().getDrawable(R.drawable.cirle_red_2));
                else
                    holder.myView.setImageDrawable(holder.myView.getResources().getDrawable(R.drawable.cirle_red_1));
            } catch (NumberFormatException e) {
                holder.myView.setImageDrawable(holder.myView.getResources().getDrawable(R.drawable.cirle_red_1));
            }

            holder.myTextView.setText(animal);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mAnimals.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView myView;
        public TextView myTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            myView = itemView.findViewById(R.id.shopdetailmage);
            myTextView = itemView.findViewById(R.id.tvAnimalName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The clicked row's image switches at once; other rows, including a previously
            // selected one, change only when they are next bound.
            myView.setImageDrawable(myView.getResources().getDrawable(R.drawable.cirle_red_2));
            // ViewHolder is an inner class, so it can write the adapter's selection, and the
            // listener gets the same position.
            selectedItem= Integer.toString(getAdapterPosition());
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public String getItem(int id) {
        // Throws IndexOutOfBoundsException when id is outside 0 to size minus 1, as List.get does.
        return mAnimals.get(id);
    }
}
