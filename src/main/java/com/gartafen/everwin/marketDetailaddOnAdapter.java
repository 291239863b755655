/*
 * Binds add-on entries to rows of two texts and an indicator image. An entry is marked as selected
 * when its getItemDetail13 value is in marketItemDetail.selectedAddOnArray. getView reuses rows
 * through a ViewHolder kept in the view's tag and redraws the indicator on every bind from that
 * shared collection. A row therefore shows the selection as it was when the row was last bound.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public class marketDetailaddOnAdapter extends ArrayAdapter<News> {

    private static final String TAG = "marketAdapter";

    // Class Variables
    Context context;
    LayoutInflater vi;
    int Resource;

    ArrayList<News> ArryListNews;
    customButtonListener customListner;

    public interface customButtonListener {
        void onButtonClickListner(int position, String value,String action, View imageV);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;

    }

    /*************
     * CustomAdapter Constructor
     *****************/
    public marketDetailaddOnAdapter(Context context, int resource, ArrayList<News> objects) {
        // The base ArrayAdapter gets the same list, and its size sets the row count because
        // getCount is not overridden here.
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

        public ConstraintLayout viewRight;
    }

    /****** Depends upon data size called for each row , Create each ListView row *****/
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // The layout passed as Resource must contain addonlb1, addonlb2 and imageView79; a
        // recycled row reuses the holder stored in its tag.
        if (convertView == null) {

            convertView = vi.inflate(Resource, null);

            holder = new ViewHolder();

            holder.LB1 =  convertView.findViewById(R.id.addonlb1);
            holder.LB2 =  convertView.findViewById(R.id.addonlb2);
            holder.imageview1 =  convertView.findViewById(R.id.imageView79);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /************  Set Model values in Holder elements ***********/
        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        holder.LB2.setText(ArryListNews.get(position).getItemDetail2());


        // Both branches set an image, which matters because a recycled row would otherwise keep
        // the indicator of the entry it last showed. Membership is tested with contains on
        // getItemDetail13, so two entries with equal values always show the same state.
        if(marketItemDetail.selectedAddOnArray.contains(ArryListNews.get(position).getItemDetail13())){
            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.cirle_red_2));
        } else {
            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.cirle_red_1));
        }


        return convertView;
    }

    /**
     * Every row shares one view type, so any recycled row can serve any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
