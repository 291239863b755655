/*
 * Rows are recycled through a ViewHolder kept in the view's tag. Each bind rewires the five
 * buttons, and each button reports a fixed action: "like" or "unlike", "comment", "share", "video"
 * or "goView". For a logged-in user, a like click updates the post's count and like flag in the
 * shared list and redraws before the listener is told. Pictures load through LoadPhoto and only
 * when the heap allows it.
 */
package com.gartafen.everwin;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

// Rows of the news feed (feedsList). One News a post:
// itemDetail1 title, itemDetail2 text, itemPriceOrg1 date line, itemPriceOrg2 like count,
// itemPrice1 comment count, itemID1 blogID, itemID2 blogSelf ("Yes" = I like this post),
// key1 call-to-action label, busID/busDiver its view name and value, itemDetail12 video,
// itemImage1 picture, itemImage2 avatar.
public class feedsAdapter extends ArrayAdapter<News> {
    private static final String TAG = "feedsAdapter";

    public interface customButtonListener {
        /**
         * feedId carries the blog ID for like, unlike, comment and share, the video value for
         * "video", and the view name for "goView". detail is empty for every action except goView,
         * where it carries the view's value.
         */
        public void onButtonClickListner(int position, View v, String feedId, String action, String detail);
    }

    /**
     * Null until setCustomButtonListner is called. While it is null, clicks only do the local like
     * update.
     */
    customButtonListener customListner;

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    int Resource;
    Context context;
    LayoutInflater vi;
    /**
     * The same list given to ArrayAdapter, so changes made through News setters show up after
     * notifyDataSetChanged.
     */
    ArrayList<News> ArryListNews;

    public feedsAdapter(Context context, int resource, ArrayList<News> objects) {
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
            holder.imageview1 = (ImageView) convertView.findViewById(R.id.blogmainimage);
            holder.imageview2 = (ImageView) convertView.findViewById(R.id.blogAvatar);
            holder.LB1 = (TextView) convertView.findViewById(R.id.blogTopic);
            holder.LB2 = (TextView) convertView.findViewById(R.id.blogDetail);
            holder.LB3 = (TextView) convertView.findViewById(R.id.blogDate);
            holder.LB4 = (TextView) convertView.findViewById(R.id.blogLikeCount);
            holder.LB5 = (TextView) convertView.findViewById(R.id.blogCommentCount);
            holder.button1 = (Button) convertView.findViewById(R.id.likeButton);
            holder.button2 = (Button) convertView.findViewById(R.id.commentButton);
            holder.button3 = (Button) convertView.findViewById(R.id.shareButton);
            holder.button4 = (Button) convertView.findViewById(R.id.videoButton);
            holder.button5 = (Button) convertView.findViewById(R.id.goViewButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final News news = ArryListNews.get(position);
        holder.LB1.setText(news.getItemDetail1());
        holder.LB2.setText(news.getItemDetail2());
        holder.LB3.setText(news.getItemPriceOrg1());
        holder.LB4.setText(news.getItemPriceOrg2());
        holder.LB5.setText(news.getItemPrice1());

        final boolean liked = isLiked(news);
        // The label names what a tap will do, and red marks a liked post.
        holder.button1.setText(liked ? "Unlike" : "Like");
        holder.button1.setTextColor(context.getResources().getColor(liked ? R.color.red80 : R.color.Gray50));
        holder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is fixed when the row is bound. notifyDataSetChanged rebinds the row,
                // so the next tap sees the new state.
                String action = liked ? "unlike" : "like";
                // feedsList ignores the server's reply, so the new state is shown here (only when
                // logged in: otherwise feedsList asks the user to log in and sends nothing)
                SharedPreferences login = context.getSharedPreferences("Login", MODE_PRIVATE);
                // The user counts as logged in when both Unm and Psw in the "Login" preferences
                // are non-empty.
                if (login.getString("Unm", "").length() > 0 && login.getString("Psw", "").length() > 0) {
                    int count = 0;
                    try {
                        // A count that is not a number counts as 0. For example, "5" becomes "4"
                        // on unlike and "6" on like, while "abc" becomes 0 on unlike and 1 on
                        // like.
                        count = Integer.parseInt(news.getItemPriceOrg2());
                    } catch (NumberFormatException e) {
                    }
                    count = liked ? Math.max(0, count - 1) : count + 1;
                    news.setItemPriceOrg2(String.valueOf(count));
                    // Writing "No" or "Yes" flips what isLiked returns on the next bind.
                    news.setItemID2(liked ? "No" : "Yes");
                    notifyDataSetChanged();
                }
                if (customListner != null) {
                    customListner.onButtonClickListner(position, v, news.getItemID1(), action, "");
                }
            }
        });

        holder.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position, v, news.getItemID1(), "comment", "");
                }
            }
        });

        holder.button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position, v, news.getItemID1(), "share", "");
                }
            }
        });

        // A null video value becomes empty, which hides the video button.
        final String video = news.getItemDetail12() == null ? "" : news.getItemDetail12();
        holder.button4.setVisibility(video.length() > 0 ? View.VISIBLE : View.GONE);
        holder.button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position, v, video, "video", "");
                }
            }
        });

        final String goName = news.getKey1() == null ? "" : news.getKey1();
        final String goView = news.getBusID() == null ? "" : news.getBusID();
        final String goValue = news.getBusDiver() == null ? "" : news.getBusDiver();
        holder.button5.setText(goName);
        // The button shows only when both the label and the view name are non-empty. The value may
        // be empty.
        holder.button5.setVisibility(goName.length() > 0 && goView.length() > 0 ? View.VISIBLE : View.GONE);
        holder.button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position, v, goView, "goView", goValue);
                }
            }
        });

        // The maximum heap in MB. Pictures load only above 30, so a 32 MB heap loads them and a 24
        // MB heap leaves both images blank.
        long heapSize = Runtime.getRuntime().maxMemory() / 1048576L;
        // Clearing both images first keeps a recycled row from showing the previous post's
        // pictures while the new ones load.
        holder.imageview1.setImageDrawable(null);
        holder.imageview2.setImageDrawable(null);
        if (heapSize > 30L) {
            new LoadPhoto(holder.imageview1).execute(news.getItemImage1());
            new LoadPhoto(holder.imageview2).execute(news.getItemImage2());
        }

        return convertView;
    }

    /**
     * Returns true for "Yes" in any letter case or for "1". null or any other value returns false.
     */
    private static boolean isLiked(News news) {
        String self = news.getItemID2();
        return self != null && (self.equalsIgnoreCase("yes") || self.equals("1"));
    }

    /**
     * Every row shares one view type, so any recycled row can be reused for any post.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    static class ViewHolder {
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
        public TextView LB5;
        public Button button1;
        public Button button2;
        public Button button3;
        public Button button4;
        public Button button5;
        public ImageView imageview1;
        public ImageView imageview2;
    }
}
