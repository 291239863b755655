/*
 * A list adapter that renders News items into a row layout. A row is inflated only when no
 * recycled view is offered, and its three text fields are cached in a ViewHolder stored as the
 * view's tag. Each row shows the item's detail1, detail12 and detail13 values. getView and
 * getCount read the adapter's own list reference, which setNewArray can swap out.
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

public class marketReferlistAdapter extends ArrayAdapter<News> {
    ArrayList<News> ArryListNews;
    int Resource;
    Context context;
    LayoutInflater vi;
    private static final String TAG = "marketReferListAdapter" ;
    /**
     * Set through setCustomButtonListner. A listener receives the row position, a value string, a
     * type tag and the view that was tapped.
     */
    customButtonListener customListner;//send out the value and position
    public interface customButtonListener {
        public void onButtonClickListner(int position, String value, String type, View view);
    }
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }
    public marketReferlistAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);

        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * getView fills only LB1, LB2 and LB3. The other fields stay null in every holder.
     */
    static class ViewHolder {
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageButton button1;
        public ImageButton button2;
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
        public Button button13;
        public ImageButton button12;
        public Button button23;
        public ImageButton button22;
        public TextView LB6;
        public TextView LB6_2;
        public ImageView imageview3;
        public ImageView imageview4;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A view is inflated only when none is offered for reuse. Storing the holder as the tag
        // lets recycled rows skip findViewById.
        if (convertView == null){

            convertView = vi.inflate(Resource,null);
            holder = new ViewHolder();

            holder.LB1 = (TextView)convertView.findViewById(R.id.itemDetail1);
            holder.LB2 = (TextView)convertView.findViewById(R.id.itemDetail2);
            holder.LB3 = (TextView)convertView.findViewById(R.id.itemDetail3);
            convertView.setTag(holder);


        }


        else{
            holder = (ViewHolder)convertView.getTag();
        }


        // Text is set on every call, new or recycled, so a reused row never shows a previous
        // item's values.
        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        holder.LB2.setText(ArryListNews.get(position).getItemDetail12());
        holder.LB3.setText(ArryListNews.get(position).getItemDetail13());


        return convertView;

    }
    /**
     * Replaces only this class's list reference, which getView and getCount read. It does not call
     * notifyDataSetChanged, so the caller must trigger the redraw.
     */
    public void setNewArray(ArrayList<News> newArray1){
        ArryListNews = newArray1;
    }

    @Override
    public int getCount() {
        return ArryListNews.size();
    }

    /**
     * A single view type means every recycled view carries a holder of the same shape.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
