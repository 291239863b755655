/*
 * Binds name, date, text and avatar into recycled rows through a ViewHolder kept in the tag. The
 * delete button shows only on comments marked as the user's own and reports "delcomment" with the
 * comment's blogActID to the listener. The avatar loads through LoadPhoto only when the heap is
 * larger than 30 MB.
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

// Rows of a post's comments (feedsComment). One News a comment:
// itemDetail1 blogActID, itemDetail2 user name, itemPriceOrg1 date line, itemPriceOrg2 text,
// itemPrice1 blogSelf ("Yes" = my own comment, which gets a delete button), itemImage1 avatar.
public class feedsCommentAdapter extends ArrayAdapter<News> {
    private static final String TAG = "feedsCommentAdapter";

    public interface customButtonListener {
        /**
         * commentId is the comment's blogActID, and detail is always empty.
         */
        public void onButtonClickListner(int position, View v, String commentId, String action, String detail);
    }

    /**
     * Null until setCustomButtonListner is called. A delete tap then does nothing.
     */
    customButtonListener customListner;

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    int Resource;
    Context context;
    LayoutInflater vi;
    ArrayList<News> ArryListNews;

    public feedsCommentAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up once per inflated row. Recycled rows get their holder back from the
        // tag.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.imageview1 = (ImageView) convertView.findViewById(R.id.commentAvatar);
            holder.LB1 = (TextView) convertView.findViewById(R.id.commentUserName);
            holder.LB2 = (TextView) convertView.findViewById(R.id.commentDate);
            holder.LB3 = (TextView) convertView.findViewById(R.id.commentText);
            holder.button1 = (Button) convertView.findViewById(R.id.deleteCommentButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final News news = ArryListNews.get(position);
        holder.LB1.setText(news.getItemDetail2());
        holder.LB2.setText(news.getItemPriceOrg1());
        holder.LB3.setText(news.getItemPriceOrg2());

        String self = news.getItemPrice1();
        // Same rule as feedsAdapter.isLiked: "yes" in any letter case or "1" marks the user's own
        // comment, and null does not.
        boolean mine = self != null && (self.equalsIgnoreCase("yes") || self.equals("1"));
        holder.button1.setVisibility(mine ? View.VISIBLE : View.GONE);
        // The listener is attached even when the button is hidden. A hidden button gets no taps.
        holder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position, v, news.getItemDetail1(), "delcomment", "");
                }
            }
        });

        long heapSize = Runtime.getRuntime().maxMemory() / 1048576L;
        // Cleared first so a recycled row does not keep the previous comment's avatar. With 30 MB
        // of heap or less it stays blank.
        holder.imageview1.setImageDrawable(null);
        if (heapSize > 30L) {
            new LoadPhoto(holder.imageview1).execute(news.getItemImage1());
        }

        return convertView;
    }

    /**
     * Every row shares one view type.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    static class ViewHolder {
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public Button button1;
        public ImageView imageview1;
    }
}
