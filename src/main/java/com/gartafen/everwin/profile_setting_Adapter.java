/*
 * Binds a list of News rows to a form in which each row is either a two-choice picker or a free
 * text field. Each row's current answer is kept in ansArryList at the same index as the row. The
 * constructor seeds the answers from getItemDetail2, getView draws each row from its News item and
 * answer and writes edits back, and setNewArray swaps the rows while keeping the answer list the
 * same length. Picker taps, focus loss and the Done key are reported through customButtonListener
 * with the row position and a tag. Rows are recycled through ViewHolder, and a single view type
 * lets either kind of row reuse any view.
 */
package com.gartafen.everwin;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public class profile_setting_Adapter extends ArrayAdapter<News> {

    private static final String TAG = "marketCartAdapter";
    Context context;
    int Resource;
    /**
     * getCount reads this list, not the one passed to the ArrayAdapter superclass, so this list
     * sets the row count after setNewArray.
     */
    ArrayList<News> ArryListNews   ;

    LayoutInflater vi;
    /**
     * Each entry is a row's answer: a String at first, or the field's CharSequence after editing,
     * so readers call toString on it.
     */
    ArrayList  ansArryList ;

    customButtonListener customListner;
    public interface   customButtonListener  {
        /**
         * position is the row index, and value is an id or detail from the row's News item. tag is
         * "shareimage1" for picker taps or "godetail" for text rows, and btn is the tapped view or
         * null.
         */
        public void onButtonClickListner(int position, String value, String tag, View btn);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public profile_setting_Adapter(Context context, int resource, ArrayList<News> objects  ) {
        super(context, resource, objects);
        this.ArryListNews  = objects ;

        this.Resource = resource;
        this.context=context;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The answers are seeded so that ansArryList.size() equals ArryListNews.size(), because
        // getView indexes both lists by position.
        ansArryList =new ArrayList();

        // each row starts with its default answer
        for (int i = 0; i < ArryListNews.size(); i++) {
            String itemDetail2 = ArryListNews.get(i).getItemDetail2() ;
            ansArryList.add(itemDetail2);

        }
    }

    public View getView(final int position, View view, final ViewGroup parent) {

        View v = view;


        final ViewHolder holder;

        if (v == null) {

            // The row is inflated with a null parent, so the layout params on the row XML's root
            // are not applied.
            v = vi.inflate(Resource, null);
            holder = new ViewHolder();



                holder.LB1 = (TextView) v.findViewById(R.id.shipDetail1);
                holder.INputtext1 = (EditText) v.findViewById(R.id.shipInput);
                holder.tfView = (ConstraintLayout) v.findViewById(R.id.tfViewPro);
                holder.pickerView = (ConstraintLayout) v.findViewById(R.id.pickerViewPro);
                holder.LB2 = (TextView) v.findViewById(R.id.textView25_pro);
                holder.LB3 = (TextView) v.findViewById(R.id.textView26_pro);
                holder.button1 = (ImageButton) v.findViewById(R.id.imageButton5_pro);
                holder.button12 = (ImageButton) v.findViewById(R.id.imageButton6_pro);



                // The holder is stored on the view so that a recycled view can skip the
                // findViewById calls.
                v.setTag(holder);

            } else {
                holder = (ViewHolder)v.getTag();

            }
        // drop the watcher a recycled row still holds for its old position
        holder.INputtext1.removeTextChangedListener(holder.watcher);

        // Rows whose getItemDetail13 is "picker" show the two-button picker; any other value shows
        // the text field.
        if(ArryListNews.get(position).getItemDetail13().equals("picker")) {
            holder.tfView.setVisibility(View.GONE);
            holder.pickerView.setVisibility(View.VISIBLE);
            holder.LB2.setText(ArryListNews.get(position).getItemDetail22() );
            holder.LB3.setText(ArryListNews.get(position).getItemDetail23() );
            // Picker rows still write the chosen answer into the hidden text field. Because the
            // watcher was removed above, this setText writes nothing back.
            holder.INputtext1.setText(ansArryList.get(position).toString());

            // The button whose value matches the answer gets cirle_gray_2 and the other gets
            // cirle_gray_1. An answer equal to neither value counts as the second choice: with
            // price1 "A", price2 "B" and answer "C", button12 is highlighted.
            if( ansArryList.get(position).toString().equals( ArryListNews.get(position).getItemPrice1()) ) {
                holder.button1.setImageDrawable(context.getDrawable(R.drawable.cirle_gray_2));
                holder.button12.setImageDrawable(context.getDrawable(R.drawable.cirle_gray_1));

            } else {
                holder.button1.setImageDrawable(context.getDrawable(R.drawable.cirle_gray_1));
                holder.button12.setImageDrawable(context.getDrawable(R.drawable.cirle_gray_2));
            }

            if (holder.button1 != null) {
                // The click listeners are replaced on every bind, so each click acts on the
                // position this view currently shows.
                holder.button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The answer changes only when a listener has been set; with none, the tap
                        // leaves ansArryList and the images unchanged.
                        if (customListner != null) {

                            // Selects the first value, then redraws both buttons with the same
                            // comparison used when binding.
                            ansArryList.set(position, ArryListNews.get(position).getItemPrice1());
                            String showSTR=ansArryList.get(position).toString();
                            holder.INputtext1.setText(showSTR);
                            if(showSTR.equals(ArryListNews.get(position).getItemPrice1())){
                                holder.button1.setImageDrawable(context.getDrawable(R.drawable.cirle_gray_2));
                                holder.button12.setImageDrawable(context.getDrawable(R.drawable.cirle_gray_1));
                            } else {
                                holder.button1.setImageDrawable(context.getDrawable(R.drawable.cirle_gray_1));
                                holder.button12.setImageDrawable(context.getDrawable(R.drawable.cirle_gray_2));
                            }
                            customListner.onButtonClickListner(  position, ArryListNews.get(position).getItemID1(),"shareimage1",v  );
                        }

                    }
                });
            }
            if (holder.button12 != null) {
                holder.button12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (customListner != null) {

                            // Selects the second value. If getItemPrice2 equals getItemPrice1, the
                            // redraw still highlights button1.
                            ansArryList.set(position, ArryListNews.get(position).getItemPrice2());
                            String showSTR=ansArryList.get(position).toString();
                            holder.INputtext1.setText(showSTR);
                            if(showSTR.equals(ArryListNews.get(position).getItemPrice1())){
                                holder.button1.setImageDrawable(context.getDrawable(R.drawable.cirle_gray_2));
                                holder.button12.setImageDrawable(context.getDrawable(R.drawable.cirle_gray_1));
                            } else {
                                holder.button1.setImageDrawable(context.getDrawable(R.drawable.cirle_gray_1));
                                holder.button12.setImageDrawable(context.getDrawable(R.drawable.cirle_gray_2));
                            }                            customListner.onButtonClickListner(  position, ArryListNews.get(position).getItemID1(),"shareimage1",v  );
                        }
                    }
                });
            }
        }else{
            holder.tfView.setVisibility(View.VISIBLE);
            holder.pickerView.setVisibility(View.GONE);
            holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
            // The new watcher is attached only after this setText, so filling the field here does
            // not write the text back into the answer list.
            holder.INputtext1.setText(ansArryList.get(position).toString());

            holder.INputtext1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // When the field loses focus, its text is saved and the row is reported
                        // with tag "godetail".
                        ansArryList.set(position, holder.INputtext1.getText()  );
                        if (customListner != null) {

                            customListner.onButtonClickListner( position, ArryListNews.get(position).getItemDetail12(),"godetail",null );
                        }
                    }
                }
            });
            // The watcher is kept in the holder so the next bind of this view can remove it before
            // setting new text.
            holder.watcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke updates the answer, so ansArryList stays current even if the
                    // field never loses focus.
                    ansArryList.set(position, holder.INputtext1.getText()  );
                }

                @Override
                public void afterTextChanged(Editable s) {



                }
            };
            holder.INputtext1.addTextChangedListener(holder.watcher);

            holder.INputtext1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action is handled and consumed; any other action returns false
                    // and gets the default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {


                        if (customListner != null) {

                            customListner.onButtonClickListner( position, ArryListNews.get(position).getItemDetail12(),"godetail",null );
                        }
                        // This cast requires the adapter's parent to be a ListView.
                        ListView qualityListView = (ListView) parent;
                        qualityListView.smoothScrollToPosition(position+1);


                        // On the last row, focus is simply cleared because there is no next input
                        // to move to.
                        if( (position == ansArryList.size()-1)){
                            holder.INputtext1.clearFocus();

                        }else{
                            // move focus to the next row's input once the scroll has settled
                            qualityListView.postDelayed(new Runnable() {
                                @Override public void run() {
                                    View nextView = holder.INputtext1.focusSearch(View.FOCUS_DOWN);
                                    if (nextView != null) nextView.requestFocus();                 } }, 200);

                        }
                        // The text is saved again after the listener call and the focus
                        // scheduling, so the answer holds the field's contents when Done is
                        // pressed.
                        ansArryList.set(position, holder.INputtext1.getText()  );
                        return true;
                    }
                    return false;
                }
            });
            // Rows 1, 2 and 3 are read-only and drawn in Gray50, while every other text row is
            // editable in Gray95. For example, rows 0 and 4 can be typed into, but row 2 cannot.
            if(  (position  !=1)&&(position  !=2)&&(position  !=3) ){
                holder.INputtext1.setEnabled(true);
                holder.INputtext1.setTextColor(context.getColor(R.color.Gray95));
            }else{
                holder.INputtext1.setEnabled(false);
                holder.INputtext1.setTextColor(context.getColor(R.color.Gray50));

            }

        }






        return v;
    }
    /**
     * Caches a row's child views and its current TextWatcher so that a recycled view can be
     * rebound without new lookups.
     */
    static class ViewHolder {
        public TextView LB1,LB1_2;
        public EditText INputtext1;
        public ImageView imageview1;
        public  ImageView  imageview2;

        public TextView LB2,LB2_2,LB3,LB3_2,LB4,LB4_2,LB5,LB5_2,LB6,LB6_2;
        public ImageView  imageview3,imageview4;
        public ImageButton button1,button12;
        public ImageButton button2, button22;
        public Button button13 ;
        public Button button23 ;
        public ConstraintLayout tfView, pickerView ;
        public TextWatcher watcher;

    }
    /**
     * Answers are kept by index: with 3 answers and a new list of 5, two "" entries are added;
     * with a new list of 2, the last answer is dropped. This method does not refresh the list view
     * itself.
     */
    public void setNewArray(ArrayList<News> newArray1) {
        ArryListNews = newArray1;
        while (ansArryList.size() < ArryListNews.size()) ansArryList.add("");
        while (ansArryList.size() > ArryListNews.size()) ansArryList.remove(ansArryList.size() - 1);
    }

    @Override
    public int getCount() {
        return ArryListNews.size();
    }

    /**
     * Returning a single view type lets any recycled view serve either kind of row, which is why
     * getView sets the visibility of both tfView and pickerView on every bind.
     */
    public int getItemViewType(int position) {
        return 0;
    }

}
