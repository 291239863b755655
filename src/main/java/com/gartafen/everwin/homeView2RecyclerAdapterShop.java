/*
 * Binds shop items, each a JSON string, to RecyclerView rows, using the layout held in layoutID,
 * which the caller sets before rows are created. The same layoutID decides which views ViewHolder
 * looks up and which branch onBindViewHolder runs. The full layout shows title, currency, current
 * and struck-through original price, a computed discount and a picture; the small layout shows
 * only title and picture. Picture URLs are built from the "severLink" value in the "Login"
 * preferences and handed to LoadPhoto with the target ImageView. Row taps reach ItemClickListener
 * with the row position and the item's own "cellpostiion" value.
 */
package com.gartafen.everwin;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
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

public class homeView2RecyclerAdapterShop extends RecyclerView.Adapter<homeView2RecyclerAdapterShop.ViewHolder> {
    private List<Integer> mViewColors = Collections.emptyList();
    private List<String> mAnimals = Collections.emptyList();
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    Context context;

    /**
     * Row layout for every row. It stays 0 until the caller assigns one of the two shop row
     * layouts. ViewHolder and onBindViewHolder both compare against it, so it should not change
     * once rows exist.
     */
    int layoutID=0;

    // data is passed into the constructor
   public homeView2RecyclerAdapterShop(Context context, List<Integer> views, List<String> animals) {
        this.mInflater = LayoutInflater.from(context);
        this.mViewColors = views;
        this.mAnimals = animals;
        this.context=context;
    }

    // inflates the row layout from xml when needed
    @Override


    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the single layout in layoutID; viewType plays no part.
        View view = mInflater.inflate(layoutID, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in the row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        // Full row: each key read below must exist in the item JSON. A missing key throws
        // JSONException, which ends the bind early and leaves the rest of the row as the recycled
        // view last showed it.
        if (layoutID==R.layout.recyclerview_home2_shop) {
            try {
                JSONObject jsonItem21 = new JSONObject(mAnimals.get(position));
                holder.myTextView.setText(jsonItem21.getString("itemDetail1"));
                holder.priceCurry.setText(jsonItem21.getString("curr"));
                holder.specialLB.setText(jsonItem21.getString("itemDetail4"));
                String priceOrg_2=jsonItem21.getString("itemPriceOrg");
                String itemprice2=jsonItem21.getString("itemPrice");
                holder.priceNowLB.setText(itemprice2);
                holder.priceOrgLB.setText(priceOrg_2);
                // The original price is struck through; the flag is OR-ed in, so repeated binds
                // keep it set.
                holder.priceOrgLB.setPaintFlags(holder.priceOrgLB.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                float itemprice1=0;
                float itemprice_org1=0;

                try {

                    itemprice1=Float.parseFloat(itemprice2);
                    itemprice_org1=Float.parseFloat(priceOrg_2);
                    // Discount percent = 100 × (1 − price / original). Example: itemPrice "80" and
                    // itemPriceOrg "100" give 100 × (1 − 0.8) = 20.
                    itemprice_org1=100*(1-(itemprice1/itemprice_org1));


                }catch (NumberFormatException ne){
                    // If either price string is not a number, the discount is treated as zero.
                    itemprice_org1=0;


                }

                // Rounded to a whole percent. A result that rounds to 0, as with equal prices or a
                // non-numeric price, hides both the struck price and the discount label. Otherwise
                // the label reads, for example, "20" followed by the off_precentage string.
                int roundNumber2=Math.round(itemprice_org1);
                if (roundNumber2==0){
                    holder.priceOrgLB.setVisibility(View.INVISIBLE);
                    holder.discountLB.setVisibility(View.INVISIBLE);

                }else{
                    holder.priceOrgLB.setVisibility(View.VISIBLE);
                    holder.discountLB.setVisibility(View.VISIBLE);
                    holder.discountLB.setText( Integer.toString(roundNumber2)+context.getResources().getString(R.string.off_precentage));
                }



                // Heap limit in megabytes (bytes / 1 048 576); the picture is requested only when
                // this exceeds 30.
                long maxMemory = (Runtime.getRuntime().maxMemory() / 1048576L);
                // The placeholder is set before any load, so a recycled row never keeps the
                // previous item's picture, and it stays in place when no load starts.
                holder.shopImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimage));
                SharedPreferences getLogin = context.getSharedPreferences("Login", MODE_PRIVATE);
                String sourceString3 = getLogin.getString("severLink", "");
                sourceString3 = sourceString3 + "image/";



                String animalName2;
                // Example: server link S, app ID A and itemID 42 give S +
                // "image/A_shopitem_42_1.png".
                animalName2 = String.format(sourceString3 + context.getResources().getString(R.string.appID)+"_shopitem_"+jsonItem21.getString("itemID")+"_1.png");


                if(maxMemory >30)
                    new LoadPhoto(holder.shopImage).execute(animalName2);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Small row: only the title and picture are bound, matching the two views ViewHolder looks
        // up for this layout.
        if (layoutID==R.layout.recyclerview_home2_shopsmall) {
            try {
                JSONObject jsonItem21 = new JSONObject(mAnimals.get(position));
                holder.myTextView.setText(jsonItem21.getString("itemDetail1"));


                long maxMemory = (Runtime.getRuntime().maxMemory() / 1048576L);
                holder.shopImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimage));
                SharedPreferences getLogin = context.getSharedPreferences("Login", MODE_PRIVATE);
                String sourceString3 = getLogin.getString("severLink", "");
                sourceString3 = sourceString3 + "image/";



                String animalName2;
                animalName2 = String.format(sourceString3 + context.getResources().getString(R.string.appID)+"_shopitem_"+jsonItem21.getString("itemID")+"_1.png");


                if(maxMemory >30)
                    new LoadPhoto(holder.shopImage).execute(animalName2);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {

        // One row per JSON string in the list.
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

        public ViewHolder(View itemView) {
            super(itemView);
 // Only views present in the current layout are looked up. For the small layout the price and
 // label fields stay null, which is why onBindViewHolder touches them only in the full-layout
 // branch.
 if (layoutID==R.layout.recyclerview_home2_shop) {
            myTextView = (TextView) itemView.findViewById(R.id.tvAnimalName);
            priceCurry = (TextView) itemView.findViewById(R.id.itemCurr);

            priceNowLB = (TextView) itemView.findViewById(R.id.price1);
            priceOrgLB = (TextView) itemView.findViewById(R.id.priceOrg1);
            discountLB = (TextView) itemView.findViewById(R.id.tvAnimalName2);
            specialLB = (TextView) itemView.findViewById(R.id.tvAnimalName3);
            shopImage = (ImageView) itemView.findViewById(R.id.shopdetailmage);
 // Tap handling is attached only inside these two branches, so with any other layoutID the row
 // takes no taps.
 itemView.setOnClickListener(this);}

            if (layoutID==R.layout.recyclerview_home2_shopsmall) {
                myTextView = (TextView) itemView.findViewById(R.id.tvAnimalName);

                shopImage = (ImageView) itemView.findViewById(R.id.shopdetailmage);
 itemView.setOnClickListener(this);}




        }

        @Override
        public void onClick(View view) {
            try {
                // Re-reads the item JSON at the holder's current adapter position and takes its
                // "cellpostiion" integer. If that key is absent or not an integer, the stack trace
                // is printed and no callback fires.
                JSONObject jsonServerMessage4=           new JSONObject(mAnimals.get(getAdapterPosition()));
                int cellposition=jsonServerMessage4.getInt("cellpostiion");
                // Nothing happens when no listener has been set.
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), cellposition);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        // Returns the raw JSON string for the row, not a parsed object.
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
         * position is the adapter row; cellposition is the value the item's own JSON carries.
         */
        void onItemClick(View view, int position,int cellposition);
    }
}
