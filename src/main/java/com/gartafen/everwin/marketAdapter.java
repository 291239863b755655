/*
 * Fills list rows from a list of News entries, each row showing two market items side by side with
 * their image, name, details, currency, price and struck-through original price. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag, computes a rounded discount percentage
 * per item, and attaches click listeners to each item's buttons. Each click is passed to the one
 * customButtonListener set on the adapter, along with an item ID and an action string. Images are
 * fetched through LoadPhoto only when the VM's maximum heap exceeds 30 MB.
 */
package com.gartafen.everwin;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Adapter that shows two market items per row.
 */

public class marketAdapter extends ArrayAdapter<News> {
    private static final String TAG = "marketAdapter";

    /**
     * Created once in the constructor and used for every row that has no recycled view.
     */
    LayoutInflater vi;
    /**
     * Holds the same list reference passed to the ArrayAdapter superclass, so getView reads the
     * entries the adapter was built with.
     */
    ArrayList<News> ArryListNews;
    int Resource;
    Context context;

    /**
     * Receives the row position, the ID of the left or right item, an action ("addcart",
     * "shareimage1", "shareimage2" or "godetail") and the clicked view.
     */
    public interface customButtonListener {
        public void onButtonClickListner(int position, String value, String whatToDo, View v);
    }

    /**
     * Stays null until setCustomButtonListner is called; until then every click handler in getView
     * does nothing.
     */
    customButtonListener customListner;

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public marketAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);

        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * A single view type means any recycled row can be reused for any position.
     */
    @Override
    public int getItemViewType(int position) { return 0; }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertViewは使いまわされている可能性があるのでnullの時だけ新しく作る
        final ViewHolder holder;
        // A new row is inflated and all its views are looked up only once, then the holder is
        // stored as the row's tag. Later calls read it back with getTag.
        if (convertView == null){
            convertView = vi.inflate(Resource, null);

            // holderを生成する
            holder = new ViewHolder();
            // holderにそれぞれの要素を保持
            holder.imageview1 = (ImageView) convertView.findViewById(R.id.itemImage1);
            holder.LB1 = (TextView) convertView.findViewById(R.id.itemDetail1);
            holder.LB2 = (TextView) convertView.findViewById(R.id.price1);
            holder.LB3 = (TextView) convertView.findViewById(R.id.priceOrg1);
            holder.LB4 = (TextView) convertView.findViewById((R.id.itemDetail2));
            holder.LB5 = (TextView) convertView.findViewById(R.id.itemDetail3);
            holder.LB6 = (TextView) convertView.findViewById(R.id.itemCurr);
            holder.button1 = (ImageButton) convertView.findViewById(R.id.postToMap);
            holder.button12 = (ImageButton) convertView.findViewById(R.id.backToMap);
            holder.button13 = (Button) convertView.findViewById(R.id.addToCart3);
            holder.imageview2 = (ImageView) convertView.findViewById(R.id.itemImage1_2);
            holder.LB1_2 = (TextView) convertView.findViewById(R.id.itemDetail1_2);
            holder.LB2_2 = (TextView) convertView.findViewById(R.id.price1_2);
            holder.LB3_2 = (TextView) convertView.findViewById(R.id.priceOrg1_2);
            holder.LB4_2 = (TextView) convertView.findViewById((R.id.itemDetail2_2));
            holder.LB5_2 = (TextView) convertView.findViewById(R.id.itemDetail3_2);
            holder.LB6_2 = (TextView) convertView.findViewById(R.id.itemCurr_2);
            holder.button2 = (ImageButton) convertView.findViewById(R.id.addToCart1_2);
            holder.button22 = (ImageButton) convertView.findViewById(R.id.addToCart2_2);
            holder.button23 = (Button) convertView.findViewById(R.id.addToCart3_2);
            holder.viewRight = (ConstraintLayout) convertView.findViewById(R.id.mother2View);

            convertView.setTag(holder);
        } else {
            // convertViewを使い回しているときは、holderを保持しているからそれを使う
            holder = (ViewHolder) convertView.getTag();
        }

        String staticPriceOrg1 = ArryListNews.get(position).getItemPriceOrg1();
        String staticPrice1 = ArryListNews.get(position).getItemPrice1();

        // If either price string is not a number, the discount stays 0, so the discount label and
        // the original price are hidden.
        float discount1 = 0f;
        try{
            // Example: a price of 80 and an original price of 100 give (1 - 0.8) * 100 = 20, which
            // is shown as "20" followed by the off_precentage string.
            discount1 = (1f - Float.parseFloat(staticPrice1) / Float.parseFloat(staticPriceOrg1))*100f;
        } catch (NumberFormatException e) {
        }
        // Rounding hides small differences. A price of 99.6 against 100 gives 0.4, which rounds to
        // 0 and hides both labels.
        int discountPerc = Math.round(discount1);
        // Visibility is set in both branches because a recycled row may still carry the state of
        // the previous item. INVISIBLE keeps the layout space.
        if (discountPerc == 0) {
            holder.LB4.setVisibility(View.INVISIBLE);
            holder.LB3.setVisibility(View.INVISIBLE);
        } else {
            holder.LB4.setVisibility(View.VISIBLE);
            holder.LB3.setVisibility(View.VISIBLE);
            holder.LB4.setText(Integer.toString(discountPerc) + context.getResources().getString(R.string.off_precentage));
        }
        holder.LB6.setText(ArryListNews.get(position).getItemDetail13());
        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        holder.LB2.setText(staticPrice1);
        holder.LB3.setText(staticPriceOrg1);
        // The strike-through flag is OR-ed into the existing flags. Repeating it on a recycled row
        // leaves it unchanged.
        holder.LB3.setPaintFlags(holder.LB3.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        holder.LB5.setText(ArryListNews.get(position).getItemDetail12());

        // The right-hand item follows the same discount and label steps, using its own price
        // fields and the _2 views.
        String staticPriceOrg2 = ArryListNews.get(position).getItemPriceOrg2();
        String staticPrice2 = ArryListNews.get(position).getItemPrice2();

        float discount2 = 0f;
        try{
            discount2 = (1f - Float.parseFloat(staticPrice2) / Float.parseFloat(staticPriceOrg2))*100f;
        } catch (NumberFormatException e) {
        }
        int discountPerc2 = Math.round(discount2);
        if (discountPerc2 == 0) {
            holder.LB4_2.setVisibility(View.INVISIBLE);
            holder.LB3_2.setVisibility(View.INVISIBLE);
        } else {
            holder.LB4_2.setVisibility(View.VISIBLE);
            holder.LB3_2.setVisibility(View.VISIBLE);
            holder.LB4_2.setText(Integer.toString(discountPerc2) + context.getResources().getString(R.string.off_precentage));
        }
        holder.LB6_2.setText(ArryListNews.get(position).getItemDetail23());
        holder.LB1_2.setText(ArryListNews.get(position).getItemDetail2());
        holder.LB2_2.setText(staticPrice2);
        holder.LB3_2.setText(staticPriceOrg2);
        holder.LB3_2.setPaintFlags(holder.LB3_2.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        holder.LB5_2.setText(ArryListNews.get(position).getItemDetail22());
        // The right-hand half is shown only when the second item's name is non-empty and is not
        // the literal text "null". GONE removes its space, so a row can show a single item.
        String nameItem2 = ArryListNews.get(position).getItemDetail2().toString();
        if ( nameItem2.length() != 0 && !Objects.equals(nameItem2, "null")) {
            holder.viewRight.setVisibility(View.VISIBLE);
        } else {
            holder.viewRight.setVisibility(View.GONE);
        }

        // Listeners are set again on every call because a recycled holder serves a new position.
        // Each anonymous listener keeps the final position of this call and reads the item ID when
        // it is clicked.
        if (holder.button1 != null) {
            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customListner != null) customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID1(), "addcart", v);
                }
            });
        }
        if (holder.button12 != null) {
            holder.button12.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customListner != null) customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID1(), "shareimage1", v);
                }
            });
        }
        // Unlike the image buttons, the detail buttons are used without a null check, so the row
        // layout must contain addToCart3 and addToCart3_2.
        holder.button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID1(), "godetail", v);
            }
        });
        // The button2, button22 and button23 listeners report getItemID2, so they act on the
        // right-hand item. The listeners above report getItemID1 for the left-hand item.
        if (holder.button2 != null) {
            holder.button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customListner != null) customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID2(), "addcart", v);
                }
            });
        }
        if (holder.button22 != null) {
            holder.button22.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customListner != null) customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID2(), "shareimage2", v);
                }
            });
        }
        holder.button23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID2(), "godetail", v);
            }
        });


        // images are only loaded when the VM allows more than 30 MB of heap
        long cacheSize = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        // Clearing the drawables first keeps a recycled row from showing the previous item's
        // pictures. When the heap check fails, the image views stay empty.
        holder.imageview1.setImageDrawable(null);
        holder.imageview2.setImageDrawable(null);
        if (cacheSize > 30) {
            // A separate LoadPhoto is built around each target image view and given that item's
            // image value.
            new LoadPhoto(holder.imageview1).execute(ArryListNews.get(position).getItemImage1());
            new LoadPhoto(holder.imageview2).execute(ArryListNews.get(position).getItemImage2());
        }


        return convertView;
    }


    /**
     * Caches the views of one row. Fields without a suffix belong to the left item, and the _2
     * fields and button2x fields belong to the right item. The holder lives in the row's tag for
     * as long as the row is reused.
     */
    static class ViewHolder {
        public ImageView imageview1;
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
        public TextView LB5;
        public TextView LB6;
        public ImageView imageview2;
        public TextView LB1_2;
        public TextView LB2_2;
        public TextView LB3_2;
        public TextView LB4_2;
        public TextView LB5_2;
        public TextView LB6_2;
        public ImageView imageview3;
        public ImageView imageview4;
        public ConstraintLayout viewRight;

        public ImageButton button1;
        public ImageButton button12;
        public Button button13;
        public ImageButton button2;
        public ImageButton button22;
        public Button button23;
    }
}
