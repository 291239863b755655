/*
 * Lists search options, each row showing an item's first key next to an image button whose opacity
 * marks the chosen option. The chosen word is kept in selectedWord. Tapping a row's button stores
 * that row's key, makes the button fully opaque, and passes the position, the key, the tag
 * "searchShow" and the tapped view to the registered listener.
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

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Objects;

public class searchOptionAdapter extends ArrayAdapter<News> {
    private static final String TAG = "seachOptionAdapter";

    LayoutInflater vi;
    /**
     * The word chosen by the last button tap; null before any tap. It is compared null-safely
     * through Objects.equals.
     */
    String selectedWord;
    int Resource;
    Context context;

    searchOptionAdapter.customButtonListener customListner;
    ArrayList<News> ArryListNews;

    public interface customButtonListener {
        public void onButtonClickListner(int position, String value, String cctype, View v);
    }

    public void setCustomButtonListner(searchOptionAdapter.customButtonListener listener) {
        this.customListner = listener;
    }

    public searchOptionAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            //  Resource is your design (listview_item_row)
            convertView = vi.inflate(Resource, null);
            holder = new searchOptionAdapter.ViewHolder();
            holder.LB1 = (TextView) convertView.findViewById(R.id.searchOption);

            //set this item as a tag to the view it is contained in
            convertView.setTag(holder);
        } else {
            holder = (searchOptionAdapter.ViewHolder) convertView.getTag();

        }
        final String contentPro = ArryListNews.get(position).getKey1();

        holder.LB1.setText(contentPro);

        // Looked up on every bind rather than only in the inflate branch, so the holder always
        // refers to this row's button.
        holder.button2 = (ImageButton) convertView.findViewById(R.id.imageButton9);

        // first row has no button; the selected word is fully opaque, others dimmed
        if (position == 0) {
            holder.button2.setAlpha((float) 0);
        } else if (Objects.equals(selectedWord, contentPro)) {
            holder.button2.setAlpha((float) 1);
        } else {
            // Alpha is set in every branch because the button view is reused across rows.
            holder.button2.setAlpha((float) 0.3);
        }

        // Each bind replaces the click listener, so a recycled button reports its current
        // position.
        holder.button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedWord=ArryListNews.get(position).getKey1();
                // Only this button is brightened. Other visible rows keep their 1.0 or 0.3 alpha
                // until redrawn, so the previously chosen one can stay opaque. The invisible row-0
                // button still receives taps.
                holder.button2.setAlpha((float) 1);

                // With no listener set, a tap only updates the local selection.
                if (customListner != null) {
                    customListner.onButtonClickListner(position, ArryListNews.get(position).getKey1(),"searchShow", v);
                }
            }
        });




        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    static class ViewHolder {
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;

        public TextView LB4;
        public ImageButton button2;

        public Button button1;

    }


}
