/*
 * Lays out coupons two to a row, each row drawn from one News: the left half from its detail1,
 * price1 and image1 values, the right half from detail2, price2 and image2. getView reuses row
 * views through a ViewHolder, hides the right half when there is no second coupon, and reports
 * button taps to an optional listener. Images load through LoadPhoto tasks kept on the holder, so
 * a recycled row's pending loads can be cancelled before new ones start.
 */
package com.gartafen.everwin;

import android.content.Context;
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

public class couponListAdapter extends ArrayAdapter<News> {
    private static final String TAG = "couponListAdapter";
    public interface customButtonListener {
        public void onButtonClickListner(int position, String value, String x, View view);
    }
    /**
     * Set through setCustomButtonListner; taps are ignored while it is null.
     */
    customButtonListener customListner;

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    // Declare Variables
    int Resource;
    Context context;
    LayoutInflater vi;
    ArrayList<News> ArryListNews;

    public couponListAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.imageview1 =  (ImageView) convertView.findViewById(R.id.itemImage1);
            holder.LB1 =  (TextView) convertView.findViewById(R.id.itemDetail1);
            holder.LB2 =  (TextView) convertView.findViewById(R.id.price1);
            holder.LB3 =  (TextView) convertView.findViewById(R.id.priceOrg1);
            holder.LB6 =  (TextView) convertView.findViewById(R.id.itemCurr);
            holder.button13 = (Button) convertView.findViewById(R.id.addToCart3);
            holder.imageview2 =  (ImageView) convertView.findViewById(R.id.itemImage1_2);
            holder.LB1_2 =  (TextView) convertView.findViewById(R.id.itemDetail1_2);
            holder.LB2_2 =  (TextView) convertView.findViewById(R.id.price1_2);
            holder.LB3_2 =  (TextView) convertView.findViewById(R.id.priceOrg1_2);
            holder.LB6_2 =  (TextView) convertView.findViewById(R.id.itemCurr_2);
            holder.button23 = (Button) convertView.findViewById(R.id.addToCart3_2);
            holder.viewRight = (ConstraintLayout) convertView.findViewById(R.id.mother2View);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        holder.LB2.setText(ArryListNews.get(position).getItemPrice1());
        holder.LB1_2.setText(ArryListNews.get(position).getItemDetail2());
        holder.LB2_2.setText(ArryListNews.get(position).getItemPrice2());

        // A second coupon counts as absent when its detail is empty or the literal text null. Both
        // branches set visibility because a recycled row may carry the previous row's state.
        String itm2 = ArryListNews.get(position).getItemDetail2().toString();
        if(itm2.length() == 0 || Objects.equals(itm2, "null") ){
            holder.viewRight.setVisibility(View.GONE);
        }else{
            holder.viewRight.setVisibility(View.VISIBLE);
        }

        // Each button reports its own coupon's value, getItemDetail12 or getItemDetail22, with the
        // action godetail and the tapped view; both halves share the row's position.
        holder.button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position, ArryListNews.get(position).getItemDetail12(), "godetail", v);
                }
            }
        });

        holder.button23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position, ArryListNews.get(position).getItemDetail22(), "godetail", v);
                }
            }
        });

        // Maximum heap in MiB, for example 268435456 bytes / 1048576 = 256, which passes the
        // check; at 30 MiB or below no image is loaded and the cleared views stay empty.
        long heapSize = Runtime.getRuntime().maxMemory() / 1048576L;
        // Cleared first so a recycled row never shows the previous row's pictures while new ones
        // load or when loading is skipped.
        holder.imageview1.setImageDrawable(null);
        holder.imageview2.setImageDrawable(null);
        if (heapSize > 30L) {
            if (holder.photoTask1 != null) holder.photoTask1.cancel(true); // a recycled row's earlier loads must not land here
            if (holder.photoTask2 != null) holder.photoTask2.cancel(true);
            holder.photoTask1 = new LoadPhoto(holder.imageview1);
            holder.photoTask1.execute(ArryListNews.get(position).getItemImage1());
            holder.photoTask2 = new LoadPhoto(holder.imageview2);
            holder.photoTask2.execute(ArryListNews.get(position).getItemImage2());
        }

        return convertView;
    }

    /**
     * Every row uses one layout, so any recycled view fits any position.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    static class ViewHolder {
        public TextView LB1;
        public TextView LB1_2;
        public TextView LB2;
        public TextView LB2_2;
        public TextView LB3;
        public TextView LB3_2;
        public TextView LB4;
        public TextView LB4_2;
        public TextView LB5;
        public TextView LB5_2;
        public TextView LB6;
        public TextView LB6_2;
        public Button button13;
        public Button button23;
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;
        public ImageButton button1;
        public ImageButton button2;
        public ImageButton button12;
        public ImageButton button22;
        /**
         * Right-half container, shown or hidden by whether a second coupon is present; photoTask1
         * and photoTask2 track the image loads started for each half.
         */
        public ConstraintLayout viewRight;
        public LoadPhoto photoTask1, photoTask2;
    }

}
