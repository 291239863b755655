/*
 * Fills each list row's single TextView with the getKey1 value of the News item at that position.
 * The row's views are cached in a holder stored on the view tag, so a recycled row skips the
 * lookup. The button listener is stored but is not called from getView.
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

public class member_Join_sms_Adapter extends ArrayAdapter<News> {
    ArrayList<News> ArryListNews;
    int Resource;
    Context context;
    private static final String TAG = "seachOptionAdapter";
    String selectedWord ;
    LayoutInflater vi;
    member_Join_sms_Adapter.customButtonListener customListner;


    public interface customButtonListener {

        public void onButtonClickListner(int position,String value,String type,View v);
    }

    public void setCustomButtonListner(member_Join_sms_Adapter.customButtonListener listener) {
        this.customListner = listener;
    }

    /**
     * Stores the given list by reference, so later changes to it show up on the next getView.
     */
    public member_Join_sms_Adapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);

        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        final member_Join_sms_Adapter.ViewHolder holder;
        if (convertView == null) {

            // A new row is inflated only when there is no view to recycle, and its holder is
            // attached with setTag.
            convertView = vi.inflate(Resource, null);

            holder = new member_Join_sms_Adapter.ViewHolder();

            // Only LB1 is bound, to R.id.smsplaceLB. The remaining holder fields are never
            // assigned here.
            holder.LB1 = (TextView) convertView.findViewById(R.id.smsplaceLB);
            convertView.setTag(holder);

        } else {
            holder = (member_Join_sms_Adapter.ViewHolder) convertView.getTag();

        }


        // The key1 of the item is written on every call, so a reused row never shows stale text.
        String tempShopName = ArryListNews.get(position).getKey1();
        holder.LB1.setText(tempShopName);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    static class ViewHolder {

        public Button button1;
        public ImageButton button2;
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;
    }

}
