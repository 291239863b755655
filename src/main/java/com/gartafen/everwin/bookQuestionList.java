/*
 * Shows a form of booking questions built from a JSON array passed in the launching intent, and
 * passes the answers on to a confirmation screen. onCreate parses the extras, then makeShipTable
 * turns each question object into a News row for bookQuestionListAdapter. completeFill reads every
 * row's input back through getViewByPosition. It saves each answer to the "Login" preferences
 * under a per-item key that the adapter reloads, and it starts bookConfirm only when every
 * required question has text. A global layout listener watches for the soft keyboard and, the
 * first time it appears, animates the list's bottom margin upward.
 */
package com.gartafen.everwin;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bookQuestionList extends AppCompatActivity implements AsyncResponse {
    TextView textCartItemCount;
    ListView list;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    private BottomNavigationView bottomNavigationView;
    Toolbar toolbar;
    String unm;
    String pass;
    String shopName;
    /**
     * Question objects, each read for inforName and inforMust; taken from index 10 of the incoming
     * array, and left as the empty array from onCreate when parsing fails early, so the form then
     * has no rows.
     */
    JSONArray jsonShippingOption;
    JSONArray jArrayOrg;
    bookQuestionListAdapter adapter;
    searchOptionAdapter adapterSearch;
    JSONArray jArray;
    ProgressDialog dialog;
    ArrayList<News> newsList;
    /**
     * Holds bkItemID from the first incoming object; it is part of every saved-answer key, so
     * answers are stored separately for each item.
     */
    String selectedShippingType;
    /**
     * Raw JSON text from the wholejson extra, forwarded unchanged to bookConfirm.
     */
    String comeInArray;
    String comeInUrl;
    String removingItem =  "No";
    TextView subTotalPrice;
    TextView subTotalCurr;
    RelativeLayout searchOptionView;
    MenuItem searchItem;
    String paymentRequest;
    SearchView user_search;

    ArrayList<News> filteredNewsList = new ArrayList<>();
    int joinCount = 0;
    private static final String TAG = "cartList";
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_itemID = "com.newthinktank.myfristapp.message";

    int mCartItemCount = 0;
    int pageNum = 1;

    /**
     * Set once the keyboard is first detected, so the margin animation runs only once; nothing in
     * this class sets it back to false.
     */
    boolean openKeyBoardOrNot = false;
    TextView topic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_select2);
        jsonShippingOption = new JSONArray();
        Intent intent = getIntent();
        comeInArray = intent.getStringExtra("wholejson");
        comeInUrl = intent.getStringExtra("comeInUrl");
        try {
            // Element 0 supplies the item id and element 10 the question list; a JSONException is
            // only logged, keeping whatever was assigned before the failure.
            jArrayOrg = new JSONArray(comeInArray);
            JSONObject whole = jArrayOrg.getJSONObject(0);
            selectedShippingType = whole.getString("bkItemID");
            jsonShippingOption = jArrayOrg.getJSONArray(10);
            TextView topic = (TextView) (findViewById(R.id.textView46));
            topic.setText(getString(R.string.confirmation_book_info_request));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //call getSupportActionBar() to get the ActionBar. Then call hide() on this ActionBar
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();
        list = (ListView) findViewById(R.id.shipOptionList);
        // Row clicks do nothing; input happens in each row's EditText.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        // Registered after list is assigned, since the listener passes list to keyBoardShowAction.
        initKeyBoardListener();
        makeShipTable();
    }

    /**
     * Builds one News per question, with the label from inforName and the required flag from
     * inforMust, then binds them to the list through the adapter.
     */
    private void makeShipTable(){
        newsList = new ArrayList<News>();
        for (int i = 0; i < this.jsonShippingOption.length(); i++) {
            News news = new News();
            JSONObject obj = null;
            try {
                obj = this.jsonShippingOption.getJSONObject(i);
                news.setItemDetail1(obj.getString("inforName"));
                news.setItemDetail2(obj.getString("inforMust"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Added even when a field failed to parse, so row i always matches question i in
            // jsonShippingOption, which completeFill relies on when it pairs rows with questions
            // by index.
            newsList.add(news);
        }
        // The item id lets the adapter reload saved answers under the same keys that completeFill
        // writes.
        this.adapter = new bookQuestionListAdapter(getApplicationContext(), R.layout.row_shipping_option2, newsList, selectedShippingType);
        list.setAdapter(this.adapter);
    }

    @Override
    public void processFinish(final StringBuilder output, String typeResult){
        dialog.dismiss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }


    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;

    }



    protected boolean isAlwaysExpanded() {
        return false;
    }

    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public boolean onClose() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Shows a dialog whose single Close button just dismisses it; the activity stays open.
     */
    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(bookQuestionList.this);
        builder.setMessage(R.string.nonetwork_word).setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setTitle(R.string.nonetwork_title);
        AlertDialog bulid = builder.create();
        bulid.show();
    }

    /**
     * Validates and saves every answer, collects them as request parameters, and opens bookConfirm
     * only if no required field is empty.
     */
    public void completeFill(View view) {
        String canGetToNext = "Yes";
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        RequestParams addrList = new RequestParams();
        // Every question is checked even after one fails, so all empty required fields get their
        // label turned red in a single pass.
        for (int i = 0; i < this.jsonShippingOption.length(); i++) {
            JSONObject obj = new JSONObject();
            try{
                // Rows off screen come back as freshly built views whose EditText the adapter
                // fills from its stored answers, so their text is still readable here.
                View v = getViewByPosition(i, list);
                TextView text1 = v.findViewById(R.id.shipDetail1);
                String textInputed = String.valueOf(((EditText) v.findViewById(R.id.shipInput)).getText());
                // Example: bkItemID A7 and i = 0 give the key bk_fill_A7_0, which the adapter's
                // constructor reads back the next time the form opens.
                String key = "bk_fill_" + selectedShippingType + "_"  + i;
                SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
                editor.putString(key, textInputed);
                // commit writes synchronously, so each answer is stored before bookConfirm starts.
                editor.commit();
                obj = this.jsonShippingOption.getJSONObject(i);
                String ansNeeded =  obj.getString("inforMust");
                // Parameter names are 1-based, so question 0 is sent as orderInforNeeded1;
                // optional answers are sent even when empty.
                addrList.put("orderInforNeeded" + (i + 1), textInputed);
                // Only an inforMust of exactly Yes makes a question required.
                if(Objects.equals(ansNeeded, "Yes")){
                    if(textInputed.length() == 0){
                        canGetToNext = "No";
                        text1.setTextColor(this.getResources().getColor(R.color.red80));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences shareP = getSharedPreferences("Login", MODE_PRIVATE);
        String usr = shareP.getString("Unm", "");
        String pwd = shareP.getString("Psw", "");

        // Navigation happens only when no required field was empty; otherwise the user stays on
        // the form with the red labels showing.
        if(Objects.equals(canGetToNext, "Yes")) {
            getSharedPreferences("Login", MODE_PRIVATE).getString("lang", "");

            Intent intent = new Intent(this, bookConfirm.class);
            // bookConfirm receives the incoming URL, the collected answers and the original JSON
            // text.
            intent.putExtra("madeLink", comeInUrl);
            intent.putExtra("madeParams", addrList);
            intent.putExtra("comeInJson", comeInArray);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Maps a visible adapter position to its on-screen child by subtracting the first visible
     * position: with first visible 3 and pos 5, child index 2 is returned. Positions outside the
     * visible range get a new view built by the adapter with no view to recycle.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Compares the window's visible height on each global layout to detect the soft keyboard
     * opening, and triggers the list margin animation the first time it does.
     */
    private void initKeyBoardListener() {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Threshold for minimal keyboard height.
            private final int MIN_KEYBOARD_HEIGHT_PX = 150;
            // Reusable rectangle for getWindowVisibleDisplayFrame.
            private final Rect windowVisibleDisplayFrame = new Rect();
            // Last global layout state.
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                // The first layout only records a baseline; a drop of more than 150 px since the
                // previous layout counts as the keyboard opening. Example: 1800 then 1600 is
                // ignored, 1800 then 1000 triggers.
                if (lastVisibleDecorViewHeight != 0) {
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                        if(!openKeyBoardOrNot) {
                            openKeyBoardOrNot = true;
                            keyBoardShowAction(list,"Show");
                        }
                    }
                }
                // Updated on every layout, so each comparison is against the immediately preceding
                // height.
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }

    /**
     * Show animates the list's bottom margin from 70 dp to 350 dp over one second; any other value
     * sets it straight back to 70 dp.
     */
    private void keyBoardShowAction(final View view, String showHide){
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)view.getLayoutParams();
        if(Objects.equals(showHide, "Show")) {
            // Margins are given in dp and scaled by density: at density 2.0 the margin animates
            // from 140 px to 700 px.
            int startMargin = (int) (70 * getResources().getDisplayMetrics().density);
            int endMargin = (int) (350 * getResources().getDisplayMetrics().density);
            ValueAnimator viewAnimator = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofInt("botMargin", startMargin, endMargin));
            viewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                    int botMargin = (int) updatedAnimation.getAnimatedValue("botMargin");
                    // Reads the params afresh on each frame and pushes them through the
                    // nameINputView layout so the new bottom margin takes effect.
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)view.getLayoutParams();
                    params.bottomMargin = botMargin;
                    ConstraintLayout viewChagne = (ConstraintLayout) findViewById(R.id.nameINputView);
                    viewChagne.updateViewLayout(view, params);
                }
            });
            viewAnimator.setDuration(1000);
            viewAnimator.start();
        }else {
            params.bottomMargin = (int) (70 * getResources().getDisplayMetrics().density);
            view.setLayoutParams(params);
        }
    }
}
