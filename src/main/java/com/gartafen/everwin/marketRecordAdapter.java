/*
 * Binds a list of News items to rows of the layout passed in, one row per item, and reports taps
 * on each row's two buttons to an optional listener. Each new row is inflated once and its child
 * views are cached in a ViewHolder stored as the row's tag, so recycled rows skip the lookups.
 * Binding colours the three text lines by whether the payment status is Paid and picks a payment
 * icon from the source value. The bound list can be swapped through setNewArray, and getCount
 * follows that field.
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

import java.util.ArrayList;
import java.util.Objects;

public class marketRecordAdapter extends ArrayAdapter<News> {


    private static final String TAG = "marketCartAdapter";

    /**
     * Backing list read by getView and getCount. setNewArray swaps it, while the base ArrayAdapter
     * keeps the list passed to the constructor, so getItem and add or remove still act on that
     * one.
     */
    ArrayList<News> ArryListNews;
    int Resource;
    Context context;
    LayoutInflater inflater;

    /**
     * Optional receiver of button taps; while it is null, taps on either row button are ignored.
     */
    marketRecordAdapter.customButtonListener customListner;

    /**
     * Callback for the two row buttons: position is the row, value is that row's item ID 1, value2
     * is "qr" or "detail" depending on which button was tapped, and v is the tapped button.
     */
    public interface customButtonListener {
        public void onButtonClickListner(int position,String value,String value2,View v);
    }

    public void setCustomButtonListner(marketRecordAdapter.customButtonListener listener) {
        this.customListner = listener;
    }

    /**
     * Keeps the list reference and layout ID for getView, and fetches the LayoutInflater once so
     * each new row inflates without another service lookup.
     */
    public marketRecordAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        marketRecordAdapter.ViewHolder holder;
        // Inflates only when no recycled row is offered; the holder saved as the tag lets recycled
        // rows reuse their found views.
        if (convertView == null) {
            convertView = inflater.inflate(Resource, null);
            holder = new marketRecordAdapter.ViewHolder();
            holder.imageview1 = (ImageView) convertView.findViewById(R.id.itemImage1);

            holder.LB1 = (TextView) convertView.findViewById(R.id.itemDetail1);
            holder.LB2 = (TextView) convertView.findViewById(R.id.itemDetail2);
            holder.LB3 = (TextView) convertView.findViewById(R.id.itemDetail3);

            holder.button13 = (Button) convertView.findViewById(R.id.button12);
            holder.button23 = (Button) convertView.findViewById(R.id.button13);

            convertView.setTag(holder);
        } else {
            holder = (marketRecordAdapter.ViewHolder) convertView.getTag();
        }


        String SourceTxt23 =ArryListNews.get(position).getItemDetail23();
        // Only an itemDetail23 exactly equal to "Paid" gives black and dark grey text; any other
        // value, including null, greys all three lines. Colours are set on every bind because a
        // recycled row keeps the previous row's colours.
        if (Objects.equals(SourceTxt23, "Paid"))
        {
            holder.LB1.setTextColor(context.getResources().getColor(R.color.Black));
            holder.LB2.setTextColor(context.getResources().getColor(R.color.Gray90));
            holder.LB3.setTextColor(context.getResources().getColor(R.color.Gray90));
        }else {
            holder.LB1.setTextColor(context.getResources().getColor(R.color.Gray50));
            holder.LB2.setTextColor(context.getResources().getColor(R.color.Gray50));
            holder.LB3.setTextColor(context.getResources().getColor(R.color.Gray50));
        }
        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        // Second line is the purchased_on text, a space, item detail 12, a newline, then the
        // status. For example detail 12 "X" with status "Paid" shows the purchased_on text and X
        // on one line and Paid below.
        SourceTxt23 =context.getResources().getString(R.string.purchased_on)+" " + ArryListNews.get(position).getItemDetail12() +"\n" +SourceTxt23;
        holder.LB2.setText(SourceTxt23);

        holder.LB3.setText(ArryListNews.get(position).getItemDetail2()+" "+ArryListNews.get(position).getItemDetail13());

        // Only the exact lowercase values paypal and stripe change the icon.
        String SourceTxt22 =ArryListNews.get(position).getItemDetail22().toString();
        if (Objects.equals(SourceTxt22, "paypal")){
            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.paypal3));
        }
        if (Objects.equals(SourceTxt22, "stripe")){
            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.stripe3));
        }

        // Listeners are set again on every bind so a recycled button reports the row it now shows;
        // position is captured as final for the click.
        holder.button13.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position,ArryListNews.get(position).getItemID1(),"qr", v);
                }
            }

        });

        holder.button23.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position,ArryListNews.get(position).getItemID1(),"detail", v);
                }
            }

        });


        return convertView;
    }

    /**
     * Replaces the list used for rows and count; the ListView redraws only after
     * notifyDataSetChanged is called.
     */
    public void setNewArray(ArrayList<News> newArray) {
        ArryListNews = newArray;
    }

    /**
     * Counts the field list rather than the base class list, so the count follows setNewArray.
     */
    @Override
    public int getCount() {
        return ArryListNews.size();
    }

    /**
     * A single row type, so any recycled convertView has this adapter's layout and a ViewHolder
     * tag.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Per-row cache of child views kept with setTag; getView fills imageview1, LB1 to LB3,
     * button13 and button23.
     */
    static class ViewHolder {
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;
        public TextView LB1_2;
        public TextView LB2_2;
        public TextView LB3_2;
        public TextView LB4_2;
        public TextView LB5_2;
        public TextView LB6_2;

        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
        public TextView LB5;
        public TextView LB6;

        public ImageButton button1;
        public ImageButton button2;
        public Button button13;
        public Button button23;
        public ImageButton button12;
        public ImageButton button22;

    }

}
