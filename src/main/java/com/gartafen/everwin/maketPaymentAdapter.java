/*
 * Lists payment methods in an ArrayAdapter, one row per News item, where the item's first detail
 * string names the method. getView reuses rows through a ViewHolder kept in the view tag. It sets
 * each row's icon and display name from a fixed set of six method keys. setNewArray swaps the list
 * that getView and getCount read.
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

public  class maketPaymentAdapter extends ArrayAdapter<News> {

    customButtonListener customListner;


    /**
     * Callback shape for row button taps: position, two strings and the view. The listener set
     * below is stored in customListner.
     */
    public interface customButtonListener {

        public void onButtonClickListner(int position,String value1,String value2,View view);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }



    private static final String TAG = "maketPaymentAdapter";


    LayoutInflater vi;
    int Resource;
   Context context;

    ArrayList<News> ArryListNews;





    public maketPaymentAdapter(Context context, int resource,ArrayList<News> objects) {

        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context=context;

        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every recycled convertView carries this adapter's ViewHolder.
        return 0;
    }




    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;


        if (convertView == null) {

            // With a null root, the inflated row's layout params are not resolved against the
            // list.
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();

                    holder.imageview1 = (ImageView)convertView.findViewById(R.id.imageView65);
                    holder.LB1 = (TextView)convertView.findViewById(R.id.textView65);


            // The holder is stored in the tag so reused rows skip the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }








                        // Keys are matched exactly and case-sensitively: "stripe", "paypal",
                        // "alipayhk", "alipayprc", "wechatpay", "paymeqr". Any other value sets
                        // neither the icon nor the label.
                        String paymentstring=ArryListNews.get(position).getItemDetail1();

                        if (paymentstring.equals("stripe")) {
                            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.stripe2));
                            holder.LB1.setText("Stripe");
                        }
                if (paymentstring.equals("paypal")) {
                    holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.paypal2));
                    holder.LB1.setText("PayPal");
                }
        if (paymentstring.equals("alipayhk")) {
            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.alipayhkicon));
            holder.LB1.setText("AlipayHK");
        }
        if (paymentstring.equals("alipayprc")) {
            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.alipayicon));
            holder.LB1.setText("Alipay");
        }
        if (paymentstring.equals("wechatpay")) {
            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.wechatpayicon));
            holder.LB1.setText("WeChat Pay");
        }
        if (paymentstring.equals("paymeqr")) {
            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.payme));
            holder.LB1.setText("PayMe");
        }



        return convertView;
    }

    public void setNewArray(ArrayList<News> newArray1) {
        // Replaces the list that getView and getCount read. It does not call notifyDataSetChanged
        // and does not touch the list held by the ArrayAdapter base.
        ArryListNews = newArray1;
    }

    @Override
    public int getCount() {
        // Counts the field list, so after setNewArray the row count follows the new list.
        return ArryListNews.size();
    }




    /**
     * Shared holder shape; this adapter fills only imageview1 and LB1.
     */
    static class ViewHolder {

        public TextView LB1,LB1_2,LB2,LB2_2,LB3,LB3_2,LB4,LB4_2,LB5, LB5_2,LB6,LB6_2;
        public Button button13,button23;
        public ImageButton button1,button12,button2,button22;
        public ImageView imageview1,imageview2,imageview3,imageview4;
    }
}
