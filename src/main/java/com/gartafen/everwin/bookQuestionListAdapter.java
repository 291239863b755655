/*
 * Binds each booking question to a row with a label and an EditText, and keeps the typed answers
 * in a list parallel to the rows so they survive row recycling. The constructor seeds that list
 * from the "Login" preferences using the bk_fill_ keys that bookQuestionList.completeFill writes.
 * getView rebinds a recycled row by swapping its TextWatcher, so edits land in the answer slot for
 * the row's current position; focus loss and the Done action also store the text. setNewArray
 * replaces the questions and resizes the answer list to match.
 */
package com.gartafen.everwin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

import java.util.ArrayList;
import java.util.Objects;

public class bookQuestionListAdapter extends ArrayAdapter<News> {
    private static final String TAG = "marketCartAdapter";
    public interface customButtonListener {
        public void onButtonClickListner(int position, String value, String x, View view);
    }
    customButtonListener customListner;

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    // Declare Variables
    int Resource;
    Context context;
    LayoutInflater vi;
    ArrayList<News> ArryListNews;
    /**
     * Answers indexed by row position; holds Strings and, after focus loss or Done, Editable
     * objects, which is why reads go through toString.
     */
    ArrayList ansArryList;
    public bookQuestionListAdapter(Context context, int resource, ArrayList<News> objects, String shipTypeID) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ansArryList = new ArrayList();
        // One slot per question; a key missing from the preferences yields an empty string, so the
        // list length equals the question count at construction.
        for(int z = 0; z < ArryListNews.size(); z++){
            String key = "bk_fill_" + shipTypeID + "_"  + z;
            SharedPreferences shareP = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
            String textInputed = shareP.getString(key, "");
            if(textInputed.length() > 0){
                ansArryList.add(textInputed);
            }else{
                ansArryList.add("");
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.LB1 =  (TextView) convertView.findViewById(R.id.shipDetail1);
            holder.INputtext1 =  (EditText) convertView.findViewById(R.id.shipInput);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //set name and its value
        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        // Required rows, whose inforMust is exactly Yes, get the must-fill hint; all others get
        // the optional one.
        Resources res = holder.INputtext1.getResources();
        if(Objects.equals(ArryListNews.get(position).getItemDetail2(), "Yes")){
            holder.INputtext1.setHint(res.getString(R.string.must_fill));
        }else{
            holder.INputtext1.setHint(res.getString(R.string.optional_fill));
        }
        // The old watcher must be removed before setText, or setting this row's text would fire
        // the watcher still bound to the row's previous position. Example: a row reused from
        // position 0 for position 8 would copy answer 8 into slot 0.
        if (holder.watcher != null) {
            holder.INputtext1.removeTextChangedListener(holder.watcher);
        }
        holder.INputtext1.setText(ansArryList.get(position).toString());
        // Each watcher captures the current position, so every keystroke is stored in that slot.
        holder.watcher = new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                ansArryList.set(position, editable.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        holder.INputtext1.addTextChangedListener(holder.watcher);
        holder.INputtext1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Losing focus stores the current text again for this row's position.
                    ansArryList.set(position, holder.INputtext1.getText());
                }
            }
        });
        holder.INputtext1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done scrolls toward the next row; on the last row it only drops focus, otherwise
                // focus moves down to the next focusable view after a 200 ms delay. Returning true
                // consumes the action; other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((ListView) parent).smoothScrollToPosition(position + 1);
                    if(position ==  ansArryList.size() - 1){
                        holder.INputtext1.clearFocus();
                    }else{
                        ((ListView) parent).postDelayed(new Runnable() {
                            public void run() {
                                View nextView = holder.INputtext1.focusSearch(View.FOCUS_DOWN);
                                if (nextView != null) nextView.requestFocus();
                            }
                        }, 200);
                    }
                    ansArryList.set(position, holder.INputtext1.getText());
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * Every row uses one layout, so any recycled view fits any position.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * getView uses only LB1, INputtext1 and watcher; watcher keeps the installed listener so it
     * can be removed when the row is reused.
     */
    static class ViewHolder {
        public TextView LB1;
        public TextView LB1_2;
        public TextView LB2;
        public TextView LB2_2;
        public TextView LB3;
        public TextView LB3_2;
        public TextView LB4;
        public TextView LB4_2;
        public TextView LB5;
        public TextView LB5_2;
        public TextView LB6;
        public TextView LB6_2;
        public Button button13;
        public Button button23;
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;
        public ImageButton button1;
        public ImageButton button2;
        public ImageButton button12;
        public ImageButton button22;
        public EditText INputtext1;
        public TextWatcher watcher;
    }

    /**
     * Keeps existing answers at the same indices and pads or trims to the new size: 3 answers with
     * 5 new questions gain two empty slots, and with 2 questions the last one is dropped.
     */
    public void setNewArray(ArrayList<News> newArray1) {
        this.ArryListNews = newArray1;
        while (ansArryList.size() < newArray1.size()) ansArryList.add("");
        while (ansArryList.size() > newArray1.size()) ansArryList.remove(ansArryList.size() - 1);
    }

    @Override
    public int getCount() {
        return ArryListNews.size();
    }
}
