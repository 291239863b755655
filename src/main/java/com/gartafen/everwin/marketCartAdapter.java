/*
 * Binds each cart entry of a News list to a reused row and turns the row's three buttons into
 * calls on one registered listener. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the view's tag, then fills the texts from the entry at that position. The
 * minus and plus buttons change the quantity text in place and report the new quantity with the
 * action "less" or "add", keyed by the entry's getItemPrice1 parsed as an integer. The third
 * button reports "godetail" with the row position and getItemID1. setNewArray swaps the list that
 * getView and getCount read.
 */
package com.gartafen.everwin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class marketCartAdapter extends ArrayAdapter<News> {

    private static final String TAG = "marketCartAdapter";

    // Class Variables
    Context context;
    /**
     * Obtained from the context in the constructor and used to inflate every new row with the
     * layout id held in Resource.
     */
    LayoutInflater vi;
    int Resource;

    /**
     * Source of rows for getView and getCount; it starts as the constructor's list, and
     * setNewArray only reassigns it, so refreshing the list view is left to the caller.
     */
    ArrayList<News> ArryListNews;
    /**
     * Null until setCustomButtonListner is called; the click handlers check it before calling
     * back.
     */
    customButtonListener customListner;

    public interface customButtonListener {
        /**
         * Argument meaning depends on the button: the quantity buttons pass getItemPrice1 parsed
         * as an int plus the new quantity text, while the detail button passes the row index plus
         * getItemID1.
         */
        void onButtonClickListner(int position, String value,String action, View imageV);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;

    }

    /*************
     * CustomAdapter Constructor
     *****************/
    public marketCartAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);

        /********** Take passed values **********/
        ArryListNews = objects;
        Resource = resource;
        this.context = context;

        /***********  Layout inflator to call external xml layout () ***********/
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    static class ViewHolder {

        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
        public TextView LB5;
        public TextView LB6;

        public TextView LB1_2;
        public TextView LB2_2;
        public TextView LB3_2;
        public TextView LB4_2;
        public TextView LB5_2;
        public TextView LB6_2;

        public ImageButton button1;
        public ImageButton button12;
        public Button button13;

        public ImageButton button2;
        public ImageButton button22;
        public Button button23;

        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;

    }

    /****** Depends upon data size called for each row , Create each ListView row *****/
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A null convertView means no recycled row is available, so one is inflated and its
        // children are looked up once; a recycled row gets the same holder back from its tag.
        if (convertView == null) {

            convertView = vi.inflate(Resource, null);

            holder = new ViewHolder();

            holder.imageview1 = convertView.findViewById(R.id.itemImage1);
            holder.LB1 = convertView.findViewById(R.id.itemDetail1);
            holder.LB2 = convertView.findViewById(R.id.itemDetail2);
            holder.LB3 = convertView.findViewById(R.id.itemDetail3);
            holder.LB4 = convertView.findViewById(R.id.itemDetail4);
            holder.LB5 = convertView.findViewById(R.id.itemDetail5);

            holder.button1 = convertView.findViewById(R.id.postToMap);
            holder.button12 = convertView.findViewById(R.id.backToMap);
            holder.button13 = convertView.findViewById(R.id.addToCart3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /************  Set Model values in Holder elements ***********/
        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        String addOnText = ArryListNews.get(position).getItemDetail12();
        // An empty add-on text falls back to the standard_style string, so the line reads "- "
        // followed by either the add-on text or that label.
        if(addOnText.length() == 0){
            holder.LB2.setText("- "+ holder.LB2.getResources().getString(R.string.standard_style));
        } else {
            holder.LB2.setText("- "+ addOnText);
        }

        holder.LB3.setText(ArryListNews.get(position).getItemDetail2());
        // Joins the two values as text, not as numbers: "3" and "5" give "35".
        String linePrice = ArryListNews.get(position).getItemDetail13() + ArryListNews.get(position).getItemDetail22();
        holder.LB4.setText(linePrice);
        // The click handlers parse this text back with Integer.parseInt, so it must stay a plain
        // integer.
        holder.LB5.setText(ArryListNews.get(position).getItemPrice2());

        // Listeners are set again on every bind, replacing those left from the row's previous
        // position; each handler captures this call's holder and final position.
        holder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    // Reads the quantity from the shown text rather than from the data list, so
                    // each click builds on the earlier ones.
                    int currentValue = Integer.parseInt(String.valueOf(holder.LB5.getText()));
                    String qty = String.valueOf(currentValue - 1);
                    // the shown quantity never drops below 1
                    if((currentValue-1) > 0){
                        holder.LB5.setText(qty);
                    }
                    // The listener is called even when the display was not lowered: at quantity 1
                    // it still receives qty "0" with action "less".
                    customListner.onButtonClickListner(Integer.parseInt(ArryListNews.get(position).getItemPrice1()), qty, "less",v);
                }

            }
        });


        holder.button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentValue = Integer.parseInt(String.valueOf(holder.LB5.getText()));
                String qty = String.valueOf(currentValue + 1);
                // Unlike the minus button, the text is raised before the listener check, so 4
                // becomes 5 even with no listener registered.
                holder.LB5.setText(qty);

                if (customListner != null) {
                    customListner.onButtonClickListner(Integer.parseInt(ArryListNews.get(position).getItemPrice1()), qty,"add",v);
                }
            }
        });

        holder.button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    // Here the first argument is the row position, not a parsed value as in the
                    // quantity handlers.
                    customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID1(),"godetail",v);
                }
            }
        });

        // maxMemory is in bytes, and dividing by 1048576 gives MiB: a 256 MiB heap limit yields
        // 256 and the photo is loaded, while 30 or less skips the image.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1048576);
        if (maxMemory > 30) {
            new LoadPhoto(holder.imageview1).execute(ArryListNews.get(position).getItemImage1());
        }

        return convertView;
    }

    /**
     * A single view type lets any recycled row be reused for any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // Counts the list in ArryListNews, which after setNewArray can differ from the list the
        // base class was built with.
        return ArryListNews.size();
    }

    public void setNewArray(ArrayList<News> newArray1){
        ArryListNews = newArray1;
    }
}
