/*
 * Shows stamp cards in a RecyclerView, one per JSON string, each with a title, a status line, a
 * picture and a nested grid of the card's stamp words. Every bind builds a fresh Flexbox layout
 * manager and a homeView2RecyclerAdapterStamp2 for that grid. It picks the grid's cell layout from
 * the number of words and registers this adapter as the grid's click listener. A touch listener on
 * the nested grid stops the parent from taking over drags that start inside it. The status line
 * switches to the stamp_2 string once no word is marked "get":"no".
 */
package com.gartafen.everwin;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class homeView2RecyclerAdapterStamp extends RecyclerView.Adapter<homeView2RecyclerAdapterStamp.ViewHolder> implements homeView2RecyclerAdapterStamp2.ItemClickListener {
    private List<Integer> mViewColors = Collections.emptyList();
    private List<String> mAnimals = Collections.emptyList();
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    Context context;

    /**
     * Row layout for every card, assigned by the caller before rows are created; 0 is not a usable
     * layout.
     */
    int layoutID=0;

    // data is passed into the constructor
   public homeView2RecyclerAdapterStamp(Context context, List<Integer> views, List<String> animals) {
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
                // The item must hold "stampDetail1", "stampDetail2", "stampWording" and "stampID".
                // A missing key throws, ending the bind and leaving the rest of the card as the
                // recycled view had it.
                JSONObject jsonItem21 = new JSONObject(mAnimals.get(position));
                holder.myTextView.setText(jsonItem21.getString("stampDetail1"));

                // Status text. It is replaced below when every word is collected, and is reset
                // here on each bind so a recycled card does not keep that replacement.
                holder.priceNowLB.setText(jsonItem21.getString("stampDetail2"));

                FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
                // Cells flow left to right, wrap onto new lines, and are centred on both axes.
                layoutManager.setFlexDirection(FlexDirection.ROW);
                layoutManager.setFlexWrap(FlexWrap.WRAP);


                layoutManager.setJustifyContent(JustifyContent.CENTER);
                layoutManager.setAlignItems(AlignItems.CENTER);

                holder.recyclerView.setLayoutManager(layoutManager);




                // A new listener is created for each bind. It never consumes events (it returns
                // false) and only asks the parent not to intercept once a move begins, so the
                // nested grid keeps the drag.
                RecyclerView.OnItemTouchListener mScrollTouchListener = new RecyclerView.OnItemTouchListener() {


                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                    }

                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        // keep the parent from stealing horizontal/vertical drags inside the stamp grid
                        int action = e.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_MOVE:

                                rv.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                        }
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    }

                };


                holder.recyclerView.isNestedScrollingEnabled();

                // The listener from this holder's last bind is removed first; otherwise each
                // rebind of a recycled holder would stack another listener on the same grid.
                if (holder.touchListener != null) holder.recyclerView.removeOnItemTouchListener(holder.touchListener);
                holder.touchListener = mScrollTouchListener;
                holder.recyclerView.addOnItemTouchListener(mScrollTouchListener);

                // set up the RecyclerView

                JSONArray jsonNoticeWording22 = jsonItem21.getJSONArray("stampWording");

                ArrayList<String> sampleItems7 = new ArrayList<>();
                for (int index = 0; index < jsonNoticeWording22.length(); index++) {
                    // Each word object is turned back into JSON text, the form the nested adapter
                    // parses for each cell.
                    sampleItems7.add(String.valueOf(jsonNoticeWording22.getJSONObject(index)));
                }


                // An empty list is passed as the nested adapter's views argument.
                List<Integer> allColors1 = new ArrayList<>();


                homeView2RecyclerAdapterStamp2 adapter2 = new homeView2RecyclerAdapterStamp2(context, allColors1, sampleItems7);
                // Chooses the cell layout by word count, tested in this order: divisible by 5
                // gives small2, else by 6 gives small3, else by 4 gives small, else small2.
                // Examples: 10 → small2, 12 → small3, 8 → small, 7 → small2, 30 → small2 (5 is
                // tested before 6), 0 → small2.
                if(jsonNoticeWording22.length()%5==0){
                    adapter2.layoutID = R.layout.row_home2_stamp_small2;
                } else if (jsonNoticeWording22.length()%6==0) {
                    adapter2.layoutID = R.layout.row_home2_stamp_small3;
                }else if(jsonNoticeWording22.length()%4==0){
                    adapter2.layoutID = R.layout.row_home2_stamp_small;
                }else {
                    adapter2.layoutID = R.layout.row_home2_stamp_small2;
                }

                // Taps on the grid's cells come back through this adapter's own onItemClick.
                adapter2.setClickListener(this);
                holder.recyclerView.setAdapter(adapter2);


                // Heap limit in megabytes; the card picture is requested only above 30.
                long maxMemory = (Runtime.getRuntime().maxMemory() / 1048576L);
                // The placeholder is set first so a recycled card shows no stale picture.
                holder.shopImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimage));
                SharedPreferences getLogin = context.getSharedPreferences("Login", MODE_PRIVATE);
                String sourceString3 = getLogin.getString("severLink", "");
                sourceString3 = sourceString3 + "image/";



                String animalName2;
                // Example: server link S, app ID A and stampID 7 give S + "image/A_stamp_7.png".
                animalName2 = String.format(sourceString3 + context.getResources().getString(R.string.appID)+"_stamp_"+jsonItem21.getString("stampID")+".png");


                if(maxMemory >30)
                    new LoadPhoto(holder.shopImage).execute(animalName2);


                // gotAll stays true unless some word's "get" is exactly "no", so an empty word
                // list counts as complete. Each word must carry "get", or the JSONException ends
                // the bind here.
                boolean gotAll=true;

                for (int index = 0; index < jsonNoticeWording22.length(); index++) {
                    JSONObject   jsonFriends21 = jsonNoticeWording22.getJSONObject(index);

               if(jsonFriends21.getString("get").equals("no") ){
                   gotAll=false;
               }





                }

                if(gotAll){
                    holder.priceNowLB.setText(context.getText(R.string.stamp_2));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    /**
     * Receives taps from every nested grid; its body takes no action, so a word-cell tap changes
     * nothing in this adapter.
     */
    @Override
    public void onItemClick(View view, int position, int cellposition) {

    }

    // total number of rows
    @Override
    public int getItemCount() {

        // One card per JSON string.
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
        public RecyclerView.OnItemTouchListener touchListener;

        public ViewHolder(View itemView) {
            super(itemView);

            // myView and shopImage both look up shopdetailmage, so they refer to the same
            // ImageView.
            myView = (ImageView) itemView.findViewById(R.id.shopdetailmage);
            myTextView = (TextView) itemView.findViewById(R.id.tvAnimalName);

            priceNowLB = (TextView) itemView.findViewById(R.id.price1);
            // Nested grid, given its layout manager, touch listener and adapter in
            // onBindViewHolder.
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);

            shopImage = (ImageView) itemView.findViewById(R.id.shopdetailmage);
            itemView.setOnClickListener(this);




        }

        @Override
        public void onClick(View view) {
            try {
                // Re-reads the card JSON at the holder's current position for its "cellpostiion"
                // integer. If the key is absent or not an integer, the trace is printed and no
                // callback fires.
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
        // Returns the raw JSON string for the card.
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
         * position is the adapter row; cellposition comes from the card's JSON.
         */
        void onItemClick(View view, int position,int cellposition);
    }
}
