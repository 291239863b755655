/*
 * Builds the shipping-field rows, each showing a field name and an EditText whose hint says
 * whether the field is required. Answers live in ansArryList, one entry per row index. The
 * constructor prefills them from the Login preferences under ship_fill_<type>_<index>. A focus
 * listener, a text watcher and the Done action keep them current, so a recycled row can be rebound
 * to another position without losing text. Done also scrolls down and moves focus to the next
 * input, or clears focus on the last row.
 */
package com.gartafen.everwin;

import android.content.Context;
import android.content.SharedPreferences;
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

public class marketShipOptionDetailAdapter extends ArrayAdapter<News> {

    private static final String TAG = "marketCartAdapter";
    ArrayList<News> ArryListNews;
    /**
     * Holds a String for untouched entries and the EditText's Editable after an edit; getView
     * reads entries with toString, so either kind works.
     */
    ArrayList ansArryList;
    int Resource;
    Context context;
    LayoutInflater vi;

    public interface customButtonListener {
        public void onButtonClickListner(int position, String leftPoint, String rightPoint, View v);
    }

    customButtonListener customListner;
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public marketShipOptionDetailAdapter(Context context, int resource, ArrayList<News> objects, String shipTypeID) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //---LOAD PREFERENCE -------//
        ansArryList = new ArrayList();
        // Filled to the same size as ArryListNews, so getView's get(position) finds an entry for
        // every row.
        for (int i =0; i < ArryListNews.size(); i++) {
            String lastInfoEdName = "ship_fill_" + shipTypeID + "_" + i;
            SharedPreferences lastPref = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
            String lastInfoName = lastPref.getString(lastInfoEdName, "");
            if (lastInfoName.length() > 0) {
                ansArryList.add(lastInfoName);
            } else {
                ansArryList.add("");
            }
        }
    }

    static class ViewHolder {
        public TextView LB1, LB2, LB3, LB4, LB5, LB6, LB1_2, LB2_2, LB3_2, LB4_2, LB5_2, LB6_2;
        public ImageView imageview1, imageview2, imageview3, imageview4;
        public EditText INputtext1;
        public ImageButton button1, button2, button12, button22;

        public Button button13, button23;
        public TextWatcher watcher;
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {

        View rowView = v;

        ViewHolder viewHolder = null;
        if (rowView == null) {
            // for every row in the list there is a holder for cached values
            rowView = vi.inflate(Resource, null);
            viewHolder = new ViewHolder();

            viewHolder.LB1 = (TextView) rowView.findViewById(R.id.shipDetail1);
            viewHolder.INputtext1 = (EditText) rowView.findViewById(R.id.shipInput);

            rowView.setTag(viewHolder);
        } else {viewHolder = (ViewHolder) rowView.getTag();}

        viewHolder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        if (Objects.equals(ArryListNews.get(position).getItemDetail2(), "Yes")) {
            viewHolder.INputtext1.setHint(viewHolder.INputtext1.getResources().getString(R.string.must_fill));
        } else {
            viewHolder.INputtext1.setHint(viewHolder.INputtext1.getResources().getString(R.string.optional_fill));
        }
        // The old watcher must come off before setText. Otherwise rebinding a recycled row would
        // fire onTextChanged and write the new text into the entry of the position the row showed
        // before.
        if (viewHolder.watcher != null) viewHolder.INputtext1.removeTextChangedListener(viewHolder.watcher);
        viewHolder.INputtext1.setText(ansArryList.get(position).toString());


        final ViewHolder finalViewHolder1 = viewHolder;

        // Setting a new focus listener replaces the old one, so focus loss writes only to the
        // row's current position.
        viewHolder.INputtext1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    ansArryList.set(position, finalViewHolder1.INputtext1.getText());
                }
            }
        });

       // The watcher is kept in the holder so the next bind of this row can remove it; each change
       // stores the field's current text for this position.
       viewHolder.watcher = new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                ansArryList.set(position, finalViewHolder1.INputtext1.getText());
            }
        };
        viewHolder.INputtext1.addTextChangedListener(viewHolder.watcher);

        final ViewHolder finalViewHolder = viewHolder;

        viewHolder.INputtext1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on row 2 scrolls toward row 3, then waits 200 ms so the next row can be
                // laid out before focusSearch looks below. On the last row (position equal to size
                // minus one), focus is just cleared instead. Returning true consumes Done; other
                // actions return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ListView getList = (ListView) parent;
                    getList.smoothScrollToPosition(position + 1);
                    if (position == ansArryList.size() - 1) {
                        // last one
                        finalViewHolder.INputtext1.clearFocus();

                    } else {
                        // move focus to the next input once the scroll has started
                        getList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View nextView = finalViewHolder.INputtext1.focusSearch(View.FOCUS_DOWN);
                                if (nextView != null) nextView.requestFocus();
                            }
                        }, 200);
                    }
                    ansArryList.set(position, finalViewHolder.INputtext1.getText());
                    return true;
                } else {
                    return false;
                }
            }
        });

        return rowView;
    }

    /**
     * Pads with empty answers or trims from the end so ansArryList keeps the new list's length;
     * answers stay tied to indices, not to items.
     */
    public void setNewArray (ArrayList<News> newArray1){
        ArryListNews = newArray1;
        while (ansArryList.size() < ArryListNews.size()) ansArryList.add("");
        while (ansArryList.size() > ArryListNews.size()) ansArryList.remove(ansArryList.size() - 1);
    }

    @Override
    public int getCount() {
        // Counts the list that setNewArray may have replaced, the same list getView reads.
        return ArryListNews.size();
    }

    public int getItemViewType(int position) {
        return 0;
    }
}
