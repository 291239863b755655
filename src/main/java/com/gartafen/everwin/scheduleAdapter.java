/*
 * Fills a day-schedule list in which each row is a time slot from a News item. Full hours get a
 * bold label and a thick divider; other slots get a small HH:MM label and a thin divider. A status
 * stripe is coloured first by whether the slot is among the user's picked times for that item's
 * date, then by the item's second detail ("Yes", "My" or anything else). Picked entries come in
 * through setPicked as JSON with "date" and "time", and makethisDay filters them again for each
 * row as it is drawn. getCheckedItems returns the items whose positions are flagged in
 * mSparseBooleanArray.
 */
package com.gartafen.everwin;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class scheduleAdapter  extends ArrayAdapter<News> {
    private static final String TAG = "serviceAdapter";
    LayoutInflater vi;
    /**
     * Each entry is turned into text with String.valueOf and parsed as a JSON object, so entries
     * can be JSON strings or JSONObjects.
     */
    ArrayList pickedItem;
    int Resource;
    /**
     * Check flags indexed by position. A position with no flag counts as false.
     */
    SparseBooleanArray mSparseBooleanArray;
    Context context;

    scheduleAdapter.customButtonListener customListner;
    ArrayList<News> ArryListNews;

    public interface customButtonListener {
        public void onButtonClickListner(int position, String value);
    }

    public void setCustomButtonListner(scheduleAdapter.customButtonListener listener) {
        this.customListner = listener;
    }

    public scheduleAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        mSparseBooleanArray = new SparseBooleanArray();
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pickedItem=new ArrayList();
    }
    /**
     * Walks every position and copies the flagged items in list order. Each call returns a new
     * list, which is empty when no flag is set.
     */
    public ArrayList<News> getCheckedItems() {
        ArrayList<News> mTempArry = new ArrayList<News>();

        for(int i=0;i<ArryListNews.size();i++) {
            if(mSparseBooleanArray.get(i)) {
                mTempArry.add(ArryListNews.get(i));
            }
        }

        return mTempArry;

    }


    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered. The ViewHolder tag saves
        // repeating the findViewById lookups on reuse.
        if (convertView == null) {
            //  Resource is your design (listview_item_row)
            convertView = vi.inflate(Resource, null);
            holder = new scheduleAdapter.ViewHolder();
            holder.imageview1 = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.imageview2 = (ImageView) convertView.findViewById(R.id.bottonline);
            holder.imageview3 = (ImageView) convertView.findViewById(R.id.notView);

            holder.LB1 = (TextView) convertView.findViewById(R.id.smsplaceLB);
            holder.LB2 = (TextView) convertView.findViewById(R.id.tvName2);

            //set this item as a tag to the view it is contained in
            convertView.setTag(holder);
        } else {
            holder = (scheduleAdapter.ViewHolder) convertView.getTag();

        }

        // time is stored as "HHMM": full hours get a bold label, other slots a small "HH:MM" label
        final String hourTxt = ArryListNews.get(position).getItemDetail1();
        // Assumes at least two characters. For example, "930" splits into hour "9" and minutes
        // "30" and shows as "9:30", while "1400" shows as "14".
        String minuFour = hourTxt.substring(hourTxt.length()-2);
        String hourHour = hourTxt.substring(0, hourTxt.length() - 2);
        if(minuFour.equals("00"))
        {
            // Both branches set size, colour and divider height, because a recycled row still
            // carries the previous row's styling.
            holder.LB1.setTextColor(Color.DKGRAY );
            holder.LB1.setTextSize(22);
            holder.imageview2.setBackgroundColor(Color.DKGRAY);

            ViewGroup.LayoutParams params = holder.imageview2.getLayoutParams();
            // Converts 3 dp to pixels: at density 2.0 this is 6 px, and the int cast truncates any
            // fraction.
            params.height = (int)( 3 * context.getResources().getDisplayMetrics().density);
            holder.imageview2.setLayoutParams(params);
        }
        else
        {
            holder.LB1.setTextSize(10);
            hourHour= hourHour+":"+minuFour;
            holder.LB1.setTextColor(Color.GRAY );
            holder.imageview2.setBackgroundColor(Color.GRAY);

            ViewGroup.LayoutParams params = holder.imageview2.getLayoutParams();
            // Converts 1 dp to pixels; at density 1.5 the cast gives 1 px.
            params.height = (int)( 1 * context.getResources().getDisplayMetrics().density);
            holder.imageview2.setLayoutParams(params);
        }

        holder.LB1.setText(hourHour);


        final String realTimeTxt= ArryListNews.get(position).getItemDetail2();
        // The picked list is scanned again for every row drawn, using the item's first price field
        // as the date to match.
        ArrayList hourThisTime=makethisDay(ArryListNews.get(position).getItemPrice1());
        // A picked time wins over the status, so a slot the user picked is red even when its
        // status is "Yes" or "My". The match is on the raw string, so "0930" in the picked data
        // does not match a row of "930".
        if(hourThisTime.contains(hourTxt))
        {
            holder.imageview3.setBackgroundColor(context.getResources().getColor(R.color.red_50));
        }
        else if(realTimeTxt.equals("Yes"))
        {
            // Status checks are exact and case-sensitive. Any other value, including an empty
            // string, falls through to light grey.
            holder.imageview3.setBackgroundColor(Color.TRANSPARENT);
        }
        else if(realTimeTxt.equals("My"))
        {
            holder.imageview3.setBackgroundColor(context.getResources().getColor(R.color.greenFun));
        }
        else
        {
            holder.imageview3.setBackgroundColor(Color.LTGRAY);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row layout, so every row shares one recycle pool.
        return 0;
    }

    /**
     * Replaces the picked list by reference. Rows already on screen change only when they are next
     * drawn.
     */
    public void setPicked(ArrayList picked) {
        this.pickedItem=picked;

    }
    //collect the picked times on the given date
    public ArrayList makethisDay(String pickedDate)
    {

        // Entries that fail to parse or lack "date" or "time" are skipped silently. Duplicate
        // times are kept.
        ArrayList timeArray = new ArrayList();
        String time;
        for(int usersPicedIndex=0;usersPicedIndex<pickedItem.size(); usersPicedIndex++){
            try {
                 JSONObject jsonObject = new JSONObject(String.valueOf(pickedItem.get(usersPicedIndex)));
                 String date =jsonObject.getString("date");
                 // Dates are compared as exact strings, so both sides must use the same format.
                 if(date.equals(pickedDate)) {
                     time =jsonObject.getString("time");
                     timeArray.add(time);
                 }
            } catch (JSONException e) {

            }
        }


        return timeArray;
    }

    /**
     * Caches a row's child views. This adapter looks up only imageview1 to imageview3, LB1 and
     * LB2.
     */
    static class ViewHolder {
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;

        public TextView LB4;

        public Button button1;

    }


}
