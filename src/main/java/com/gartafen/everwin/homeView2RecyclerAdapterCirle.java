package com.gartafen.everwin;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Round icons of a homeView2 "cirle" section (recyclerview_home2_cirle, a 4-column grid). Each item
// is a JSON object text: cirleName (label), cirleImage (picture file under image/, as the home
// slides name theirs), and for the tap (read by homeView2) cirleType ("shop" with catName, or
// "book" with bkIndexID); cellpostiion is added by homeView2Adapter.
public class homeView2RecyclerAdapterCirle extends RecyclerView.Adapter<homeView2RecyclerAdapterCirle.ViewHolder> {
    /**
     * Same item layout and bind pattern as the book adapter, with different JSON fields.
     */
    private List<String> mAnimals = Collections.emptyList();
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    Context context;

    /**
     * Must be set before the first onCreateViewHolder, because inflating resource 0 fails.
     */
    int layoutID = 0;

    // data is passed into the constructor
    public homeView2RecyclerAdapterCirle(Context context, List<Integer> views, List<String> animals) {
        this.mInflater = LayoutInflater.from(context);
        this.mAnimals = animals;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(layoutID, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in the cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            JSONObject jsonItem21 = new JSONObject(mAnimals.get(position));
            // Missing fields give empty text (optString), so a bad item still shows a cell.
            holder.myTextView.setText(jsonItem21.optString("cirleName"));

            long maxMemory = (Runtime.getRuntime().maxMemory() / 1048576L);
            // Resetting to the placeholder keeps a recycled cell from showing its old icon.
            holder.shopImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimage));
            SharedPreferences getLogin = context.getSharedPreferences("Login", MODE_PRIVATE);
            String sourceString3 = getLogin.getString("severLink", "") + "image/";
            // cirleImage is appended to the image/ folder as given, with no appID prefix or
            // extension added.
            String cirleImage = jsonItem21.optString("cirleImage");
            // An empty cirleImage or a heap of 30 MiB or less leaves the placeholder showing.
            if (maxMemory > 30 && cirleImage.length() > 0)
                new LoadPhoto(holder.shopImage).execute(sourceString3 + cirleImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mAnimals.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView myTextView;
        public ImageView shopImage;

        public ViewHolder(View itemView) {
            super(itemView);
            myTextView = (TextView) itemView.findViewById(R.id.tvAnimalName);
            shopImage = (ImageView) itemView.findViewById(R.id.shopdetailmage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                JSONObject jsonServerMessage4 = new JSONObject(mAnimals.get(getAdapterPosition()));
                // The click needs "cellpostiion". If it is missing, the JSONException is logged
                // and the listener is not called.
                int cellposition = jsonServerMessage4.getInt("cellpostiion");
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), cellposition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, int cellposition);
    }
}
