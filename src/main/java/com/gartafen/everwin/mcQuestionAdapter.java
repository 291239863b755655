/*
 * Supplies the rows of a list of answer options. Each row shows a News item's first detail text
 * and a marker image. The marker uses one of two drawables, chosen by whether the row's position
 * equals `selected`. Child views are looked up once and cached in a ViewHolder stored as the row's
 * tag. Callers change the highlight by writing `selected` and then calling notifyDataSetChanged.
 */
package com.gartafen.everwin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class mcQuestionAdapter extends ArrayAdapter<News> {
    private static final String TAG = "marketAdapter";
    LayoutInflater vi;
    int Resource;
    /**
     * The starting value -1 matches no position, so at first every row shows the unselected
     * drawable.
     */
    int selected = -1;
    customButtonListener customListner;

    ArrayList<News> ArryListNews;
    Context context;

    public mcQuestionAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout type, so any recycled row can be rebound to any position.
        return 0;
    }

    public void setCustomButtonListner(customButtonListener customListner) {
        this.customListner = customListner;
    }


    public interface customButtonListener {
        public void onButtonClickListner(int position, String value);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A null convertView means no recycled row is available. The row is then inflated and its
        // two used child views are cached in the tag, so later rebinds skip findViewById.
        if (v == null) {
            v = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.imageview1 = (ImageView) v
                    .findViewById(R.id.imageView45);
            holder.LB1 = (TextView) v.findViewById(R.id.smsplaceLB);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        // Both branches set the image because a recycled row keeps the drawable from its previous
        // position. For example, with selected=2, row 2 gets cirle_red_2 and every other row gets
        // cirle_red_1.
        if (selected==position) {
            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.cirle_red_2));
        }else{
            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.cirle_red_1));
        }


        return v;
    }

    static class ViewHolder {
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;
        public Button button1;
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
    }
}
