/*
 * Shows a list of News items as rows, each showing the item's two detail strings in two text views
 * of the inflated row layout. Each row is inflated once and then recycled through a ViewHolder
 * stored in the row's tag, so getView only has to rebind text. setNewArray swaps the list that
 * getView and getCount read.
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

public class marketShipOptionAdapter extends ArrayAdapter<News> {

    private static final String TAG = "marketCartAdapter";
    ArrayList<News> ArryListNews;
    int Resource;
    Context context;
    LayoutInflater vi;

    public interface customButtonListener {
        public void onButtonClickListner(int position, String leftPoint, String rightPoint, View v);
    }

    customButtonListener customListner;
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public marketShipOptionAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    static class ViewHolder {
        public TextView LB1, LB2, LB3, LB4, LB5, LB6, LB1_2, LB2_2, LB3_2, LB4_2, LB5_2, LB6_2;
        public ImageView imageview1, imageview2, imageview3, imageview4;

        public ImageButton button1, button2, button12, button22;

        public Button button13, button23;
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {

        View rowView = v;

        ViewHolder viewHolder = null;
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its two text views are looked up once and stored in the tag. A recycled row reuses the
        // holder from its tag, which works because every row comes from the same Resource layout.
        if (rowView == null) {
            // for every row in the list there is a holder for cached values
            rowView = vi.inflate(Resource, null);
            viewHolder = new ViewHolder();

            viewHolder.LB1 = (TextView) rowView.findViewById(R.id.shipDetail1);
            viewHolder.LB2 = (TextView) rowView.findViewById(R.id.shipDetail2);

            rowView.setTag(viewHolder);
        } else {viewHolder = (ViewHolder) rowView.getTag();}

        // Both texts are set on every call, new row or recycled, so a reused row never keeps the
        // text of the position it showed before.
        viewHolder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        viewHolder.LB2.setText(ArryListNews.get(position).getItemDetail2());

        return rowView;
    }

    /**
     * Only this class's reference changes and nothing here notifies the ListView, so rows on
     * screen change only when the adapter is next asked for views.
     */
    public void setNewArray (ArrayList<News> newArray1){
        ArryListNews = newArray1;
    }

    @Override
    public int getCount() {
        // Counts the list that setNewArray may have replaced, so the count and getView read the
        // same list.
        return ArryListNews.size();
    }

    public int getItemViewType(int position) {
        // With a single view type, the ListView can hand any recycled row to any position.
        return 0;
    }
}
