/*
 * Shopping-cart screen: it loads the signed-in member's cart from the server, lists the items,
 * shows subtotal and currency, and slides a coupon panel into view when the server allows coupons.
 * Every server call is an asynchronous POST to an address built from values in the "Login"
 * preferences, with the stored member name and password in the body. Row buttons report back
 * through onButtonClickListner, which calls updateCart, and a reply of "done" triggers
 * loadTableView again. Coupon and promotion-code pickers return JSON through onActivityResult,
 * which stores it in couponDict or promotionCodeDict and reloads so the server can price the cart
 * with it. Checkout forwards the last raw cart response and the chosen discount to the shipping
 * screen.
 */
package com.gartafen.everwin;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the row-button listener for marketCartAdapter and as a SearchView query listener, so
 * quantity changes, detail taps and search submits all come back into this activity.
 */
public class marketCart extends AppCompatActivity implements AsyncResponse, SearchView.OnQueryTextListener, marketCartAdapter.customButtonListener {
    private static final String TAG = "cartList";
    private BottomNavigationView bottomNavigationView;
    /**
     * Rebuilt from scratch on each successful cart load, so it only ever holds the rows of the
     * latest response.
     */
    ArrayList<News> newsList;
    ProgressDialog dialog;
    ListView list;
    /**
     * jArray is element 0 of the server reply (the item rows) and jArrayOrg is the whole reply,
     * whose element 1 holds the totals and coupon fields; checkout and the coupon picker read both
     * after a load has finished.
     */
    JSONArray jArray;
    JSONArray jArrayOrg;
    /**
     * The unparsed reply text from the last successful load, handed unchanged to the shipping
     * screen as "shipOption".
     */
    String jsonReadyToPass;
    TextView topic;
    TextView subTotalPrice;
    TextView subTotalCurr;
    String unm;
    String pass;
    RelativeLayout searchOptionView;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    ConstraintLayout couponParentView;
    Toolbar toolbar;
    MenuItem searchItem;
    marketCartAdapter adapter;
    searchOptionAdapter adapterSearch;

    ImageView couponComeImage;
    TextView couponComeName;
    Button couponUseThisBtn;

    /**
     * An empty object means nothing is picked; onActivityResult fills at most one of couponDict
     * and promotionCodeDict and resets the other, and loadTableView reads "cpGetID" or
     * "cpPromotionCode" from whichever is non-empty.
     */
    JSONObject couponDict;
    JSONObject promotionCodeDict;

    Button checkOutBtn;

    TextView cartNoItem;

    TextView textCartItemCount;
    /**
     * Number shown on the badge by setupBadge; zero hides the badge.
     */
    int mCartItemCount = 0;
    int pageNum = 1;

    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_itemID = "com.newthinktank.myfristapp.message";

    String comeInString;

    /**
     * Set to "Yes" to make the next successful load build a new adapter instead of refreshing the
     * existing one; the rebuild then sets it back to "No".
     */
    String removingItem = "No";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart_list);

        setProgressBarIndeterminateVisibility(true);

        getSupportActionBar().hide();

        // Both must exist before loadTableView is first called, because it calls length() on them.
        couponDict = new JSONObject();
        promotionCodeDict = new JSONObject();

        subTotalPrice = (TextView) findViewById(R.id.textView43);
        subTotalCurr = (TextView) findViewById(R.id.textView40);
        cartNoItem = (TextView) findViewById(R.id.textView51);

        checkOutBtn = (Button) findViewById(R.id.button3);
        // Stays hidden until a load reports a cart total above zero.
        checkOutBtn.setVisibility(View.INVISIBLE);


        couponParentView = (ConstraintLayout) findViewById(R.id.goMyCoupon);
        couponComeImage = (ImageView) findViewById(R.id.couponComeImage);
        couponComeName = (TextView) findViewById(R.id.couponComeName);
        couponUseThisBtn = (Button) findViewById(R.id.couponUseThisBtn);


        SharedPreferences prefs = getSharedPreferences("Login",
                MODE_PRIVATE);

        // An empty stored value makes the JSONObject constructor throw, which is caught here, so
        // the button keeps its layout text; only a non-empty stored object switches the label to
        // the combined coupon/promotion wording.
        try {
            JSONObject promotionCodeFunction = new JSONObject(prefs.getString("promotionCodeFunction", ""));
            if(promotionCodeFunction.length()>0){
                couponUseThisBtn.setText(getString(R.string.coupon_promotion_select));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Marking a removal forces loadTableView to replace the adapter, so the
                        // list is rebuilt from the fresh rows rather than patched.
                        removingItem="Yes";
                        loadTableView(null);
                        // The refresh spinner is stopped straight away rather than when the reply
                        // arrives; the modal ProgressDialog that loadTableView opens covers the
                        // wait.
                        mSwipeRefreshLayout.setRefreshing(false);

                    }
                }
        );



        list = (ListView) findViewById(R.id.marketListView);
        // First cart load; its reply fills the list, the totals and the coupon panel.
        loadTableView((""));

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        // Full screen height in pixels, used as the off-screen offset for the coupon panel
        // animations.
        height = outMetrics.heightPixels;

        // Duration 0 parks the coupon panel below the screen immediately, so it can later slide up
        // with "show".
        scheduleMove("hide",couponParentView,0,height);

    }



    /**
     * Set in onCreate; the cart reply handler passes it to scheduleMove when it shows the coupon
     * panel.
     */
    float height;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu resource lets the options menu be shown with no
        // items in it.
        return true;
    }

    /**
     * Dispatches on action: "add" and "less" carry the new quantity in value, "godetail" carries a
     * value forwarded to the detail screen, and "searchShow" does nothing. The haptic pulse fires
     * for every action.
     */
    @Override
    public void onButtonClickListner(final int position, final String value, String action, View v) {
        v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);

       if(Objects.equals(action, "add" ) || Objects.equals(action, "less" )){
            // value must parse as an integer or parseInt throws; a quantity of 0 or less means the
            // row would be removed, so the user is asked first.
            if(Integer.parseInt(value) <= 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The positive button is labelled No and only closes the dialog; the negative
                // button, labelled Yes, performs the removal.
                builder.setPositiveButton(R.string.No,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })

                        .setNegativeButton(R.string.Yes,new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                // Flags the removal so the reload after updateCart rebuilds the
                                // adapter from scratch.
                                removingItem="Yes";
                                updateCart(String.valueOf(position),value);
                            }
                        })
                        .setTitle(getString(R.string.Confirmation) )
                        .setMessage( getString(R.string.confirm_to_remove_cart_item) )
                        .create();
                builder.show();
            }else{
                // A positive quantity, for example "3", is sent straight to the server without
                // asking.
                updateCart(String.valueOf(position),value);
            }

        }


        // value goes to marketItemDetail as the "name1" extra.
        if(Objects.equals(action, "godetail" )) {
            Intent intent = new Intent(this, marketItemDetail.class);
            intent.putExtra("name1", value);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        if(Objects.equals(action, "searchShow" )) {

        }
    }


    /**
     * cartID travels in the query string as "cartID" and the quantity string as "action", together
     * with the stored shop subtype; only a JSON reply whose "result" is "done" refreshes the cart.
     */
    private void updateCart(String cartID, String action) {

        //show loading
        dialog = new ProgressDialog(this);
        // The spinner is stored in the shared dialog field so that the response callbacks below
        // can dismiss it.
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences prefs = getSharedPreferences("Login",
                MODE_PRIVATE);
        String unm = prefs.getString("Unm", "");
        String psw = prefs.getString("Psw", "");

        SharedPreferences prefs2 = getSharedPreferences("Login",
                MODE_PRIVATE);
        String severLink = prefs2.getString("severLink", "");

        // The address is the stored server base plus the script name and query; the member name
        // and password go in the POST body, not in this URL.
        String url = String.format( severLink + "marketUpdateCart.php?cartID=" + cartID +"&action="+ action + "&subShop=" + prefs.getString("shopSubType", ""));


        AsyncHttpClient client = new AsyncHttpClient();
        // RequestParams takes alternating key/value arguments, so this body has memberName and
        // loginPW.
        client.post(url, new RequestParams("memberName", unm, "loginPW", psw), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when the request succeeds
                if (dialog != null) {
                    dialog.dismiss();
                }
                String str = new String(response, StandardCharsets.UTF_8);

                try {
                    JSONObject jsonResult = new JSONObject(str);
                    String result = jsonResult.getString("result");

                    // Any other result leaves the list as it is, and a reply that is not JSON only
                    // has its exception printed.
                    if(Objects.equals(result, "done" )){
                       loadTableView("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // A failed request shows the no-network alert and clears the spinner; the cart is
                // not reloaded.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * Only acts once textCartItemCount has been assigned; visibility is set only when it differs,
     * avoiding needless layout passes.
     */
    private void setupBadge() {
        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                // The count is capped for display: 150 items show as "99", 7 show as "7".
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Submitting a query closes the search UI and reloads the cart; returning false leaves the
     * SearchView's own default handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        afterSearchPicked(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }



    /**
     * A non-empty s fills filteredNewsList with matching rows and shows them with a marketAdapter
     * using row3; an empty s shows the full newsList again and clears the filtered copy.
     */
    public void filterProductArray(String s){
        if (s.length() > 0) {

            filteredNewsList.clear();

            for(int y=0; y<newsList.size(); y++){
                // Location matching ignores case, while short-time matching is case-sensitive:
                // "Hong" matches a location of "hong kong", but a short time of "Am" does not
                // match "am".
                if(newsList.get(y).getLocation().toLowerCase().contains(s.toLowerCase()) || newsList.get(y).getShortTime().contains(s)){
                    filteredNewsList.add(newsList.get(y));
                }
            }
            // add array into adapter
            marketAdapter adapter;

            adapter = new marketAdapter(getApplicationContext(), R.layout.row3,
                    filteredNewsList);

            list.setAdapter(adapter);

        }else{
            marketAdapter adapter = new marketAdapter(getApplicationContext(), R.layout.row3,
                    newsList);

            // filteredNewsList is initialised where it is declared, so it can be cleared even
            // before any search has run.
            filteredNewsList.clear();

            list.setAdapter(adapter);
        }
    }




    /**
     * Returning false leaves close handling to the default behaviour.
     */
    public boolean onClose() {
        return false;
    }

    /**
     * Required by AsyncResponse; this activity does nothing with the callback.
     */
    @Override
    public void processFinish(StringBuilder output, String typeResult) {

    }

    /**
     * The new intent replaces the one returned by getIntent before it is handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // search action
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    ArrayList<News> filteredNewsList= new ArrayList<News>();

    protected boolean isAlwaysExpanded() {
        return false;
    }

    SearchView user_search;
    /**
     * Hides the suggestion panel, drops keyboard focus and collapses the search action view before
     * reloading.
     */
    private void afterSearchPicked(String passed){
        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        searchItem.collapseActionView();

        loadTableView(passed);
    }


    int joinCount = 0;

    /**
     * Opens a spinner, posts credentials and any promotion code to the cart script, then on reply
     * fills totals, the coupon panel, the checkout button and the list. The request is built from
     * stored preferences and the currently selected discount.
     */
    public void loadTableView(String searchword) {

        //show loading
        dialog = new ProgressDialog(this);
        // Each call creates a new dialog in the shared field, and the callbacks dismiss whatever
        // that field holds when they run.
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences prefs = getSharedPreferences("Login",
                MODE_PRIVATE);
        String unm = prefs.getString("Unm", "");
        String psw = prefs.getString("Psw", "");

        SharedPreferences prefs2 = getSharedPreferences("Login",
                MODE_PRIVATE);
        String severLink = prefs2.getString("severLink", "");
        String langPram = "";
        String lang = prefs2.getString("lang", "");
        // A stored language of "zh" requests "stringChi" texts; any other value, including an
        // empty one, requests "stringEng".
        if (lang.equals("zh")) {
            langPram = "stringChi";
        } else {
            langPram = "stringEng";
        }

        String couponQuery = "";
        // A picked coupon contributes its "cpGetID"; with nothing picked the coupon parameter is
        // sent empty.
        if (couponDict.length()>0) {
            try {
                couponQuery = couponDict.getString("cpGetID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String promotionCodeQuery = "";

        // A picked promotion code is sent in the POST body as "promotionCode", not in the URL.
        if (promotionCodeDict.length()>0) {
            try {
                promotionCodeQuery = promotionCodeDict.getString("cpPromotionCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        // Query string carries language, coupon id and shop subtype; the parameter name "languge"
        // is what gets sent.
        String url = String.format( severLink + "marketcartList.php?languge="+ langPram + "&coupon="+ couponQuery + "&subShop=" + prefs.getString("shopSubType", ""));


        AsyncHttpClient client = new AsyncHttpClient();
        // Five alternating key/value arguments give three body fields: memberName, loginPW and
        // promotionCode.
        client.post(url, new RequestParams("memberName", unm, "loginPW", psw, "promotionCode", promotionCodeQuery), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when the request succeeds

                if (dialog != null) {
                    dialog.dismiss();
                }

                String str = new String(response, StandardCharsets.UTF_8);

                try {



                    // Kept before parsing, so checkout forwards exactly what the server sent.
                    jsonReadyToPass = str;
                    newsList = new ArrayList<>();
                    jArrayOrg = new JSONArray(str);

                    // The reply is expected to be a two-element array: index 0 holds the item rows
                    // and index 1 the summary object; a missing key throws JSONException and skips
                    // the rest of the parsing, but the adapter step below still runs.
                    String cartTotalPrice = jArrayOrg.getJSONObject(1).getString("cartTotalPrice");
                    subTotalPrice.setText(cartTotalPrice);
                    subTotalCurr.setText(jArrayOrg.getJSONObject(1).getString("shopCurr"));

                    String couponOpen = jArrayOrg.getJSONObject(1).getString("couponOpen");
                    String couponID = jArrayOrg.getJSONObject(1).getString("couponID");
                    String cpOrgID = jArrayOrg.getJSONObject(1).getString("cpOrgID");


                    String couponName = jArrayOrg.getJSONObject(1).getString("couponName");

                    // A non-numeric coupon ID leaves parsedValue at 0 instead of throwing.
                    int parsedValue = 0;
                    try {
                        parsedValue = Integer.parseInt(couponID);
                    } catch (NumberFormatException nfe) {}

                    // A coupon counts as absent only when the parsed value is 0 or less and the ID
                    // is empty or the text "null". "" gives 0 and empty, so none is shown; "12"
                    // gives 12, so it is shown; "0" gives 0 but is not empty, so the coupon branch
                    // still runs.
                    if( parsedValue <= 0 && (couponID.equals("") || Objects.equals(couponID, "null" ) || couponID == null)){

                        couponUseThisBtn.setText(getResources().getString(R.string.coupon_select));

                        SharedPreferences prefs2 = getSharedPreferences("Login",
                                MODE_PRIVATE);
                        try {
                            JSONObject promotionCodeFunction = new JSONObject(prefs2.getString("promotionCodeFunction", ""));
                            if(promotionCodeFunction.length()>0){
                                couponUseThisBtn.setText(getString(R.string.coupon_promotion_select));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        couponComeName.setVisibility(View.INVISIBLE);
                        couponComeImage.setVisibility(View.INVISIBLE);
                    }else{
                        // The coupon picture comes from the server's image folder, named from the
                        // app id and the coupon's cpOrgID, and loads asynchronously into
                        // couponComeImage.
                        String url = String.format(severLink +"image/" + getString(R.string.appID) + "_cp_"+ cpOrgID +".png");
                        new LoadPhoto(couponComeImage).execute(url);

                        couponComeName.setText(couponName);
                        couponUseThisBtn.setText("");
                        couponComeName.setVisibility(View.VISIBLE);
                        couponComeImage.setVisibility(View.VISIBLE);
                    }


                    // cartTotalPrice must parse as a float; "25.50" reveals checkout and possibly
                    // the coupon panel, while "0" or "0.00" leaves both as they were.
                    if (Float.parseFloat(cartTotalPrice) > 0 ) {

                        // The panel slides up over one second only when the server sets couponOpen
                        // to "Yes".
                        if(Objects.equals(couponOpen, "Yes" )){
                            scheduleMove("show",couponParentView,1000,height);
                        }

                        checkOutBtn.setVisibility(View.VISIBLE);
                    }


                    // get array with multiple value
                    jArray = new JSONArray();
                    // Replaces jArray with the item rows from element 0 of the reply.
                    jArray = jArrayOrg.getJSONArray(0);

                    // With no rows the empty-cart text is shown and newsList stays empty, so the
                    // list ends up with no rows.
                    if(jArray.length() > 0){
                        cartNoItem.setVisibility(View.GONE);

                        // loop jsonArray and add into Arraylist
                        for (int i = 0; i < jArray.length(); i++) {

                            News news = new News();

                            JSONObject c = jArray.getJSONObject(i);
                            // get value from JSON Array
                            news.setItemID1(c.getString("itemID"));
                            news.setItemDetail1(c.getString("Var1"));
                            news.setItemDetail12(c.getString("Var2"));
                            news.setItemDetail13(c.getString("Var5"));
                            news.setItemDetail2(c.getString("Var6"));
                            news.setItemDetail22(c.getString("Var3"));
                            news.setItemDetail23(c.getString("Var4"));
                            // The row's cart ID and quantity are stored in the item-price slots of
                            // News, which is where the adapter will find them.
                            news.setItemPrice1(c.getString("cartID"));
                            news.setItemPrice2(c.getString("quantity"));

                            SharedPreferences prefs2 = getSharedPreferences("Login",
                                    MODE_PRIVATE);
                            String severLink = prefs2.getString("severLink", "");
                            // Each row's picture is the server image named from the app id and the
                            // row's Var4 value, with a "_1.png" suffix.
                            String url = String.format(severLink +"image/" + getString(R.string.appID) + "_shopitem_"+ c.getString("Var4") +"_1.png");
                            news.setItemImage1(url);

                            // add news object into array list
                            newsList.add(news);

                        }
                    }else {
                        cartNoItem.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }



                // A normal reload swaps the data into the existing adapter; the first load or a
                // flagged removal builds a new adapter instead and registers this activity as its
                // button listener.
                if(adapter!=null && !Objects.equals(removingItem, "Yes" )){
                    adapter.setNewArray(newsList);
                    adapter.notifyDataSetChanged();

                }else{
                    // Reset here so only the load right after a removal or swipe refresh rebuilds
                    // the adapter.
                    removingItem="No";
                    adapter = new marketCartAdapter(getApplicationContext(), R.layout.row_cart,
                            newsList);
                    adapter.setCustomButtonListner(marketCart.this);


                    list.setAdapter(adapter);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            // As in updateCart, a failed load only shows the no-network alert and clears the
            // spinner.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }


            }
        });

    }




    /**
     * The slide animation is overridden after finishing so the back transition uses the left/right
     * pair.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }


    /**
     * Simple alert with a single Close button that only dismisses it.
     */
    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title)
                .create();
        builder.show();
    }

    /**
     * Confirming the last-page notice steps pageNum back by one and reloads the cart.
     */
    public void lastpage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.latepagela)
                .setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        pageNum=pageNum-1;
                        loadTableView((""));
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.latepagela_title)
                .create();
        builder.show();
    }


    /**
     * Works from the last loaded reply: checkout continues only when there are rows and the
     * summary total is above zero.
     */
    public void checkOutBtn(View v) {

        v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);


        // jArray is only set by a completed load, and the button stays hidden until a load reports
        // a positive total.
        if(jArray.length() > 0){
            String cartTotalPrice = null;
            try {
                cartTotalPrice = jArrayOrg.getJSONObject(1).getString("cartTotalPrice");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If reading the total throws, cartTotalPrice stays null and parseFloat fails, so the
            // reply must hold a parseable total.
            if (Float.parseFloat(cartTotalPrice) > 0 ) {

                String couponNo = "";
                if (couponDict.length()>0) {
                    try {
                        couponNo = couponDict.getString("cpGetID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String promotionCodeNo = "";
                if (promotionCodeDict.length()>0) {
                    try {
                        promotionCodeNo = promotionCodeDict.getString("cpPromotionCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // marketShipOption receives the raw cart reply plus the coupon id and promotion
                // code, each empty when not chosen.
                Intent intent = new Intent(this, marketShipOption.class);

                // set up an intent (this just stores the information
                // passed by the user, it doesn't call the 2nd form yet
                intent.putExtra("shipOption", jsonReadyToPass);
                // At most one of couponNo and promotionCodeNo is non-empty, because
                // onActivityResult clears the other choice.
                intent.putExtra("comeInCoupon", couponNo);
                intent.putExtra("comeInPromotionCode", promotionCodeNo);


                // button click takes you to another screen
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }

        }
    }



    /**
     * Moves the coupon panel vertically by height pixels over durationTime milliseconds. "show"
     * slides it up from height to 0, "back" slides it down to height and keeps it there, and
     * "hide" puts it at height at once; any other statusPram does nothing.
     */
    private void scheduleMove(String statusPram, final ConstraintLayout myView, int durationTime, final float height){
        // statusPram = show/back/hide

        if(Objects.equals(statusPram, "show") ){

            // The animator's values are not used; each update just resets all padding to zero,
            // which undoes the offset padding that "back" or "hide" left behind.
            ValueAnimator a = ValueAnimator.ofInt(myView.getPaddingRight(), 0);
            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    myView.setPadding( 0, 0, 0, 0);
                }
            });
            a.setDuration(durationTime);
            a.start();

            // Runs at the same duration as the padding animator, drawing the panel from height
            // pixels below its spot up to its laid-out position.
            TranslateAnimation animate = new TranslateAnimation(0,0,height,0);
            animate.setDuration(durationTime);
            animate.setAnimationListener( new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation arg0){}
                public void onAnimationRepeat(Animation arg0){}
                public void onAnimationStart(Animation arg0){}
            });
            myView.startAnimation(animate);
        }
        if(Objects.equals(statusPram, "back") ){
            // setFillAfter keeps the panel drawn at the lowered position after the animation ends.
            TranslateAnimation animate = new TranslateAnimation(0,0,0,height);
            animate.setDuration(durationTime);
            animate.setFillAfter(true);
            animate.setAnimationListener( new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation arg0){
                    // At the end, top padding of height and bottom padding of minus height push
                    // the panel's contents down by the same amount, so they stay out of view after
                    // the animation is cleared.
                    myView.setPadding( 0, Math.round(height), 0, Math.round(-height) );
                }
                public void onAnimationRepeat(Animation arg0){}
                public void onAnimationStart(Animation arg0){}
            });
            myView.startAnimation(animate);
        }
        if(Objects.equals(statusPram, "hide") ){
            // Start and end are both height with duration 0, so the panel jumps off-screen with no
            // visible motion; fill-after and the padding below keep it there.
            TranslateAnimation animate = new TranslateAnimation(0,0,height,height);
            animate.setDuration(0);
            animate.setFillAfter(true);
            animate.setAnimationListener( new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation arg0){

                    myView.setPadding( 0, Math.round(height), 0, Math.round(-height) );
                }
                public void onAnimationRepeat(Animation arg0){}
                public void onAnimationStart(Animation arg0){}
            });

            myView.startAnimation(animate);
        }


    }

    /**
     * With a non-empty promotionCodeFunction the user chooses between coupons and promotion codes;
     * otherwise, including when the stored value is empty and the parse throws, the coupon list
     * opens directly.
     */
    public void couponAction(View v) {

        v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);


        SharedPreferences prefs = getSharedPreferences("Login",
                MODE_PRIVATE);


        try {
            // An empty stored string is not valid JSON, so it throws and falls through to the
            // catch, which still opens the coupon list.
            JSONObject promotionCodeFunction = new JSONObject(prefs.getString("promotionCodeFunction", ""));

            if(promotionCodeFunction.length()>0){

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // The positive button opens the coupon list (request 1); the negative one opens
                // couponMy_promotioncoCode for a result under request 2.
                builder.setPositiveButton(R.string.coupon_pick_select,new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                 goCouponDetailView();

                                dialog.dismiss();
                            }
                        })

                        .setNegativeButton(R.string.promotion_pick_select,new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                //changeview
                                Intent intent = new Intent(marketCart.this, couponMy_promotioncoCode.class);
                                marketCart.this.startActivityForResult(intent, 2);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                dialog.dismiss();
                            }
                        })
                        .setTitle(getString(R.string.select_what_use) )
                        .setMessage( "" )
                        .create();
                builder.show();
            }else{
                goCouponDetailView();
            }
        } catch (JSONException e) {
            // Opens the coupon list even though the promotion setting could not be read.
            goCouponDetailView();
            e.printStackTrace();
        }
    }

    private void goCouponDetailView() {
        // Uses the panel's own height rather than the screen height for a quick 300 ms slide-down
        // before leaving the screen.
        scheduleMove("back",couponParentView,300,couponParentView.getHeight());

        Intent intent = new Intent(this, couponMy.class);
        // The coupon list gets "shop" as info1 and the current cart total as info2, which stays
        // empty if no reply has been parsed.
        intent.putExtra("info1", "shop");
        String cartTotalPrice = "";
        try {
            cartTotalPrice = jArrayOrg.getJSONObject(1).getString("cartTotalPrice");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Request code 1 is what onActivityResult uses to tell a coupon pick from a promotion-code
        // pick.
        intent.putExtra("info2", cartTotalPrice);


        // button click takes you to another screen
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Only successful results for requests 1 and 2 are used; "result" must be JSON, and a parse
     * failure is printed with no reload. Request 1 stores a coupon and clears any promotion code,
     * request 2 does the reverse, then the cart reloads so the server prices it with the new
     * choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1 || requestCode == 2 ) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Get the result from data here
                String result = data.getStringExtra("result");

                try {
                    if(requestCode == 1 ){
                        couponDict = new JSONObject(result);
                        promotionCodeDict=new JSONObject();
                    }
                    if(requestCode == 2 ){
                        couponDict = new JSONObject();
                        promotionCodeDict=new JSONObject(result);
                    }


                    loadTableView("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
