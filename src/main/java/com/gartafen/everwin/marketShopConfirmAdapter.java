/*
 * Turns each News item into a row. The item's getItemDetail1, getItemDetail2 and getItemDetail12
 * values fill three text fields, and a constraint layout is shown only when getItemDetail23 is
 * "show". Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.gartafen.everwin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public class marketShopConfirmAdapter extends ArrayAdapter<News> {

    Context context;
    int Resource;
    ArrayList <News> ArryListNews;
    LayoutInflater vi;
    private static final String TAG = "marketComfirmAdapter";

    public interface customButtonListener {
        public void onButtonClickListner(int position , String value1, String value2);
    }
    /**
     * Stored by setCustomButtonListner; getView does not call it.
     */
    customButtonListener customListner;

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public marketShopConfirmAdapter(Context context, int resource, ArrayList<News> objects){
        super(context, resource,objects);
        // Keeps the caller's list reference, so getView reads that same list by position.
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent){
        ViewHolder holder;
        // If there's no view to re-use, inflate a brand new view for row
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();

            holder.LB1 = (TextView) convertView.findViewById(R.id.confirmDetail1);
            holder.LB2 = (TextView) convertView.findViewById(R.id.confirmDetail2);
            holder.LB3 = (TextView) convertView.findViewById(R.id.confirmDetail3);

            holder.conView1=(ConstraintLayout)  convertView.findViewById(R.id.constraintLayout13);

            // The tag lets later calls reuse the looked-up views instead of calling findViewById
            // again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.LB1.setText((ArryListNews.get(position).getItemDetail1()));
        // LB2 shows detail 2 and LB3 shows detail 12, so the on-screen order differs from the
        // getter numbering.
        holder.LB2.setText((ArryListNews.get(position).getItemDetail2()));
        holder.LB3.setText((ArryListNews.get(position).getItemDetail12()));
        // Visibility is set on every bind because a recycled row keeps its last state. Null, or
        // any value other than "show", hides the section.
        String showCheck=ArryListNews.get(position).getItemDetail23();
        if(showCheck!=null) {
            if (showCheck.equals("show")) {
                holder.conView1.setVisibility(View.VISIBLE);
            } else {
                holder.conView1.setVisibility(View.GONE);
            }
        }else{
            holder.conView1.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so any recycled row can be rebound for any position.
        return 0;
    }

    /**
     * getView assigns only LB1, LB2, LB3 and conView1; the other fields stay null.
     */
    static class ViewHolder {
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView  imageview3;
        public ImageView  imageview4;
        public TextView LB1;
        public TextView LB2;
        public TextView  LB3;
        public TextView  LB4;
        public TextView  LB5;
        public TextView  LB6;
        public TextView LB1_2;
        public TextView LB2_2;
        public TextView  LB3_2;
        public TextView  LB4_2;
        public TextView  LB5_2;
        public TextView  LB6_2;
        public ImageButton button1;
        public ImageButton button2;
        public ImageButton button12;
        public ImageButton button22;
        public EditText INputtext1;
        public Button button13;
        public Button button23;
        public ConstraintLayout conView1;

    }

}
