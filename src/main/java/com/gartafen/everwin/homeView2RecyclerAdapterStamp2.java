/*
 * Fills the cells of one stamp card's nested grid. Each cell is a JSON word object showing its
 * "word" text, plus a stamp icon only when its "get" value is "yes". The card adapter creates one
 * instance per bind, sets layoutID from the word count and registers itself as click listener. A
 * cell tap passes the cell's position and its own "cellpostiion" value to that listener.
 */
package com.gartafen.everwin;

import static android.content.Context.MODE_PRIVATE;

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

public class homeView2RecyclerAdapterStamp2 extends RecyclerView.Adapter<homeView2RecyclerAdapterStamp2.ViewHolder> {
    private List<Integer> mViewColors = Collections.emptyList();
    private List<String> mAnimals = Collections.emptyList();
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    Context context;

    /**
     * Cell layout, set by homeView2RecyclerAdapterStamp before this adapter is attached to the
     * grid.
     */
    int layoutID=0;

    // data is passed into the constructor
   public homeView2RecyclerAdapterStamp2(Context context, List<Integer> views, List<String> animals) {
        this.mInflater = LayoutInflater.from(context);
        this.mViewColors = views;
        this.mAnimals = animals;
        this.context=context;
    }

    // inflates the row layout from xml when needed
    @Override


    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(layoutID, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in the row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {



            try {
                JSONObject jsonItem21 = new JSONObject(mAnimals.get(position));
                holder.myTextView.setText(jsonItem21.getString("word"));


                // Only exactly "yes" shows the icon. Any other value, "no" included, hides it with
                // GONE so it takes no space.
                if(jsonItem21.getString("get").equals("yes") ){
                    holder.myView.setVisibility(View.VISIBLE);
                    SharedPreferences getLogin = context.getSharedPreferences("Login", MODE_PRIVATE);
                    String sourceString3 = getLogin.getString("severLink", "");
                    sourceString3 = sourceString3 + "image/";

                    String animalName2;
                    // Every collected cell uses the same icon URL: server link S and app ID A give
                    // S + "image/A_stampicon_1.png". Unlike the card picture, there is no
                    // heap-size check here.
                    animalName2 = String.format(sourceString3 + context.getResources().getString(R.string.appID)+"_stampicon_1.png");

                    new LoadPhoto(holder.myView).execute(animalName2);
                }else{

                    // Hiding on each bind stops a recycled cell from keeping the icon of an
                    // earlier collected word.
                    holder.myView.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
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
        public ImageView myView;
        public TextView myTextView;
        public TextView priceOrgLB;
        public TextView priceCurry;
        public TextView priceNowLB;
        public TextView specialLB;
        public TextView discountLB;
        public ImageView shopImage;
        public RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);

            // Cell views use their own IDs, separate from those in the card layout.
            myView = (ImageView) itemView.findViewById(R.id.imageView87);
            myTextView = (TextView) itemView.findViewById(R.id.textView17);



            itemView.setOnClickListener(this);




        }

        @Override
        public void onClick(View view) {
            try {
                JSONObject jsonServerMessage4=           new JSONObject(mAnimals.get(getAdapterPosition()));
                // The cell JSON must carry an integer "cellpostiion"; otherwise the trace is
                // printed and no callback fires.
                int cellposition=jsonServerMessage4.getInt("cellpostiion");
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), cellposition);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        // Returns the raw JSON text of the cell.
        return mAnimals.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Holds one listener; a later call replaces the earlier one.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * position is the cell's index in the grid; cellposition comes from the cell's JSON.
         */
        void onItemClick(View view, int position,int cellposition);
    }
}
