/*
 * Binds a list of News items to rows of a single layout. Three text labels are filled directly
 * from item fields, and a fourth from two counts parsed out of item text. Each inflated row caches
 * its views in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. When the
 * heap limit is above 30 MiB, each bind also starts a LoadPhoto task for the item's first image
 * URL, cancelling that row's previous task first.
 */
package com.gartafen.everwin;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class serviceAdapter extends ArrayAdapter<News> {
    private static final String TAG = "serviceAdapter";

    ArrayList<News> ArryListNews;
    int Resource;
    LayoutInflater vi;
    Context context;
    /**
     * Keyed by list position. Any position without an entry reads as unchecked, since
     * SparseBooleanArray.get returns false for missing keys.
     */
    SparseBooleanArray mSparseBooleanArray;
    customButtonListener customListner;

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;


    }

    public serviceAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);

        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        mSparseBooleanArray = new SparseBooleanArray();
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Only LB1 to LB4 and imageview1 are looked up in getView; the other fields stay null.
     */
    static class ViewHolder {
        public TextView LB1, LB2, LB3, LB4;
        public ImageView imageview1, imageview2, imageview3, imageview4;
        public Button button1;
        public LoadPhoto photoTask;
    }

    /**
     * Every row uses the same layout, so a single view type 0 is reported.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;

    }

    /**
     * Returns the items whose positions are marked true, in list order. With no marks it returns
     * an empty list, never null.
     */
    public ArrayList<News> getCheckedItems() {
        ArrayList<News> mTempArry = new ArrayList<News>();

        for (int i = 0; i < ArryListNews.size(); i++) {
            if (mSparseBooleanArray.get(i)) {
                mTempArry.add(ArryListNews.get(i));
            }
        }

        return mTempArry;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder holder = null;


        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();

            holder.imageview1 = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.LB1 = (TextView) convertView.findViewById(R.id.smsplaceLB);
            holder.LB2 = (TextView) convertView.findViewById(R.id.tvName2);
            holder.LB3 = (TextView) convertView.findViewById(R.id.tvName3);
            holder.LB4 = (TextView) convertView.findViewById(R.id.tvName4);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        holder.LB2.setText(ArryListNews.get(position).getItemDetail2());
        holder.LB3.setText(ArryListNews.get(position).getItemDetail12());
        // A count that is blank or not an integer falls back to 0, which hides its line. For
        // example, booked text "3" gives the booked label plus " 3", while "0" or "" adds nothing.
        int intNum = 0;
        try {
            intNum = Integer.parseInt(ArryListNews.get(position).getItemDetail23());
        } catch (NumberFormatException e) {
        }
        String strR = "";

        if (intNum > 0) {
            strR = context.getResources().getString(R.string.book_bookedcount) + " " + intNum;

        }

        int intNum2 = 0;
        try {
            intNum2 = Integer.parseInt(ArryListNews.get(position).getItemDetail13());
        } catch (NumberFormatException e) {
        }


        // The remaining line is joined after a newline only when the booked line exists. Booked
        // "3" with remaining "5" shows two lines; remaining "5" alone shows one.
        if (intNum2 > 0) {
            if (strR.length() == 0) {

                strR = context.getResources().getString(R.string.book_remaining) + " " + intNum2;
            } else {
                strR = strR + "\n" + context.getResources().getString(R.string.book_remaining) + " " + intNum2;
            }
        }
        holder.LB4.setText(strR);




        // only load the image when the heap is large enough
        long maxMemory = Runtime.getRuntime().maxMemory();
        // maxMemory is in bytes and the division truncates to whole MiB, so a 30.9 MiB limit
        // counts as 30 and skips loading.
        boolean isBigMemory = maxMemory / (1024 * 1024) > 30;
        if (isBigMemory) {
            if (holder.photoTask != null) holder.photoTask.cancel(true); // a recycled row's earlier load must not land here
            holder.photoTask = new LoadPhoto(holder.imageview1);
            holder.photoTask.execute(ArryListNews.get(position).getItemImage1());
        }
        return convertView;
    }

    public interface customButtonListener {
        public void onButtonClickListner(int position, String value);
    }

}
