/*
 * Shows a two-column list of coupons from the server, a slide-up detail panel for one coupon, and
 * the request that claims or exchanges it. loadTableView posts the stored login values and
 * language to couponList.php, turns the nested JSON reply into News rows of up to two coupons
 * each, and binds them through couponListAdapter. processFinish parses AsyncResponse results the
 * same way. A row tap or the comeInCouponID extra fills the panel and sets selectedCouponID, which
 * getThisCouponAction posts to couponGetAction.php. The flag detailshowIndex and the visibility of
 * searchOptionView decide what taps and the back key do.
 */
package com.gartafen.everwin;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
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
import androidx.core.view.MenuItemCompat;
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
 * The query-text callbacks below return false, so the SearchView keeps its default handling of
 * submit and text change. Row buttons reach onButtonClickListner, and async results reach
 * processFinish.
 */
public class couponList extends AppCompatActivity implements AsyncResponse, SearchView.OnQueryTextListener, couponListAdapter.customButtonListener, searchOptionAdapter.customButtonListener {
    protected boolean isAlwaysExpanded() {
        return false;
    }

    ArrayList<News> filteredNewsList = new ArrayList<>();//過濾後的列表
    ProgressDialog dialog ;
    /**
     * jArrayOrg holds the whole parsed list reply, and jArray is its element 0, the array of rows.
     * After each load, jArray is scanned again to find comeInCouponID.
     */
    JSONArray jArray ,jArrayOrg;
    SearchView user_search ;
    /**
     * These are the rows bound to the list view. loadTableView replaces the list with an empty one
     * before each request it sends, so the parser appends to a fresh list.
     */
    ArrayList<News> newsList;
    ListView list,seachOptionlist1,seachOptionlist2 ;
    JSONArray jArraySearchOption1, jArraySearchOption2, jArraySearchOptionTempHoldOption2;
    ArrayList<News> newsListSearchOption1 ;
    ArrayList<News> newsListSearchOption2 ;
    /**
     * This is the search option panel. The search menu item toggles it, collapsing the search item
     * hides it, and the back key closes it before anything else.
     */
    RelativeLayout searchOptionView;
    searchOptionAdapter adapterSearch;
    String unm ,pass ;
    Toolbar toolbar ;
    MenuItem searchItem ;
    MenuItem carItem ;
    ConstraintLayout couponParentView,couponDetailView;
    TextView textCartItemCount;
    TextView topic,nocoupontextview,coupon1TV,coupon2TV,coupon3TV;
    String shopName ,comeInString;
    /**
     * These are appended to the list URL as searchWord2 and searchWord3. Both start as empty
     * strings, so the first load sends both parameters with no value.
     */
    String searchIndexClick1 = "", searchIndexClick2 = "";
    int joinCount = 0 ;
    int mCartItemCount = 0 ;
    int pageNum = 1 ;
    /**
     * This row layout is passed to every couponListAdapter that this activity creates.
     */
    int shopStyle = R.layout.row_couponlist;
    View view ;
    /**
     * Screen height in pixels, read in onCreate. scheduleMove uses it as the distance the detail
     * panel travels when it moves off screen.
     */
    float height ;
    Button couponUseThisBtn,couponGetButton;
    ImageView couponImage ;
    private static final String TAG = "marketList";
    /**
     * True while the detail panel is up. It is set before the panel slides up and cleared before
     * it slides back. While it is true, row taps and couponAction are ignored, and the back key
     * closes the panel first.
     */
    boolean detailshowIndex = false ;
    /**
     * selectedCouponID is the cpID shown in the detail panel and sent by getThisCouponAction.
     * comeInCouponID is the cpID from the launching intent; it is set to "" once its detail has
     * opened, so later reloads do not reopen it.
     */
    String selectedCouponID = "",comeInCouponID = "";
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    private BottomNavigationView bottomNavigationView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        jArraySearchOption1 = new JSONArray();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        // This is null when the launching intent has no such extra. Both load handlers check for
        // null and for an empty string before searching the rows for it.
        comeInCouponID = getIntent().getStringExtra("comeInCouponID");
        // The "Login" preferences also hold severLink and lang. Each request reads them again at
        // the moment it is built, so a change made elsewhere applies to the next request.
        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
        unm = settings.getString("Unm","");
        pass = settings.getString("Psw","");
        setProgressBarIndeterminateVisibility(true);
        toolbar = findViewById(R.id.toolbar2);
        toolbar.setTitle(getResources().getString(R.string.coupon_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray_button));
        // The menu is inflated into the toolbar itself, because the support action bar is hidden
        // further down. That is why onCreateOptionsMenu adds no items.
        toolbar.inflateMenu(R.menu.menu_news_list);
        final Menu menu = toolbar.getMenu();
        searchItem = menu.findItem(R.id.search_id);
        // The search item starts hidden. The expand and collapse listeners below still handle it
        // if it is made visible.
        searchItem.setVisible(false);
        // Expanding is always allowed. Collapsing also hides the search option panel and takes
        // focus away from user_search.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchOptionView.setVisibility(View.GONE);
                user_search.clearFocus();
                return true;
            }
        });
        carItem = menu.findItem(R.id.action_cart);
        carItem.setVisible(false);
        // The cart item uses a custom action view, so clicks are handled on that view (mark) and
        // not through the toolbar's menu-item listener, whose action_cart branch does nothing.
        View mark = MenuItemCompat.getActionView(carItem);

        textCartItemCount = mark.findViewById(R.id.cart_badge);

        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart opens only when MainActivity.checklogIn returns true for this activity.
                // It uses the same enter/exit transition as couponAction.
                if(MainActivity.checklogIn(couponList.this)) {
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    Intent intent_assign2 = new Intent(couponList.this, marketCart.class);
                    startActivity(intent_assign2);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });
        // Every toolbar item tap first gives long-press haptic feedback from the root view, and
        // only then is the item id checked.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                toolbar.getRootView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Tapping the search item switches the option panel between VISIBLE and GONE. Two
                // taps in a row therefore return the panel to its starting state.
                if (menuItem.getItemId() == R.id.search_id) {
                    if(searchOptionView.getVisibility() == View.VISIBLE){
                        searchOptionView.setVisibility(View.GONE);
                    }
                    else{
                        searchOptionView.setVisibility(View.VISIBLE);
                    }

                }
                else if (menuItem.getItemId() == R.id.action_cart) {
                }
                // Returns false for every item, so the click is reported to the toolbar as not
                // consumed.
                return false;
            }
        });
        // The layout's Toolbar is used on its own, so the theme's support action bar is hidden to
        // avoid showing two bars.
        getSupportActionBar().hide();
        searchOptionView = (RelativeLayout) findViewById(R.id.searchOptionView);
        searchOptionView.setVisibility(View.GONE);
        list = (ListView) findViewById(R.id.marketListView);
        seachOptionlist1 = (ListView) findViewById(R.id.searchOptionListView1);
        seachOptionlist2 = (ListView) findViewById(R.id.searchOptionListView2);
        // Starts the first list load. Its response handler uses nocoupontextview, the coupon text
        // views and couponGetButton, which are looked up further down in this method, so those
        // lookups must stay in onCreate.
        loadTableView("");
        // Pull-to-refresh reloads with an empty search word. The refresh spinner is stopped at
        // once because loadTableView shows its own modal progress dialog.
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTableView("");
                mSwipeRefreshLayout.setRefreshing(false);

            }
        });
        couponParentView = (ConstraintLayout) findViewById(R.id.goMyCoupon);
        couponUseThisBtn = (Button)findViewById(R.id.couponUseThisBtn);
        couponDetailView = (ConstraintLayout) findViewById(R.id.couponDetailView);
        nocoupontextview = (TextView)findViewById(R.id.nocoupontextview);
        // The no-coupon message starts hidden. A load shows it only when the row array in the
        // reply is empty.
        nocoupontextview.setVisibility(View.GONE);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        height = outMetrics.heightPixels;
        // A zero-duration "hide" move parks the detail panel one screen height below its place
        // before it is ever seen. With a height of 1920, the panel ends with top padding 1920 and
        // bottom padding -1920.
        scheduleMove("hide",couponDetailView,0,height);
        couponImage =(ImageView)findViewById(R.id.imageView8);
        coupon1TV =(TextView)findViewById(R.id.couponTopic1);
        coupon2TV =(TextView)findViewById(R.id.couponTopic2);
        coupon3TV =(TextView)findViewById(R.id.couponTopic3);
        couponGetButton =(Button)findViewById(R.id.couponGetButton);
    }

    /**
     * Handles row buttons. Each callback gives haptic feedback, but only "godetail" is acted on,
     * and only while no detail is showing, so a second tap during the slide-up cannot refill the
     * panel. value must be the JSON text of one coupon with the keys read below. A missing key
     * throws JSONException, which is printed, and the panel does not slide up.
     */
    @Override
    public void onButtonClickListner(int position, String value,String action,View vView) {
        vView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if(Objects.equals(action, "godetail")){

            if(!detailshowIndex) {
                detailshowIndex = true;
                try {
                    JSONObject ob = new JSONObject(value);
                    selectedCouponID = ob.getString("cpID");
                    SharedPreferences settings = this.getSharedPreferences("Login", Context.MODE_PRIVATE);
                    // Coupon images follow one pattern: severLink + "image/" + appID + "_cp_" +
                    // cpID + ".png". For cpID "12", the file part is appID followed by
                    // "_cp_12.png".
                    String linkpath = settings.getString("severLink", "") + "image/" + getString(R.string.appID) + "_cp_" + selectedCouponID + ".png";
                    String url = String.format(linkpath);

                    LoadPhoto loadPhoto = new LoadPhoto(couponImage);
                    loadPhoto.execute(url);
                    coupon1TV.setText(ob.getString("cpTopic"));
                    coupon2TV.setText(ob.getString("cpDetail"));
                    coupon3TV.setText(ob.getString("cpUseExpTimeFinal"));
                    // cpCost must parse as an int. A non-numeric value such as "" leaves addScore
                    // at 0, and the coupon is treated as free. A cost of "0" gives the get/got
                    // labels, while "50" (or any negative number) gives the exchange labels,
                    // because only exactly 0 counts as free here.
                    int addScore = 0;
                    try {
                        addScore = Integer.parseInt(ob.getString("cpCost"));
                    } catch (NumberFormatException e) {
                    }
                    if (addScore == 0) {
                        // cpMemCanUse is compared exactly with "Yes". Any other value, such as
                        // "yes" or "No", gives the grey already-taken label instead of the green
                        // active one.
                        if(Objects.equals(ob.getString("cpMemCanUse"), "Yes")){
                            couponGetButton.setText(getResources().getString(R.string.coupon_get));
                            couponGetButton.setBackgroundColor(getResources().getColor(R.color.greenFun));
                        }
                        else{
                            couponGetButton.setText(getResources().getString(R.string.coupon_got));
                            couponGetButton.setBackgroundColor(getResources().getColor(R.color.Gray50));
                        }
                    } else
                    {
                        if(Objects.equals(ob.getString("cpMemCanUse"), "Yes")){
                            couponGetButton.setText(getResources().getString(R.string.coupon_exchange));
                            couponGetButton.setBackgroundColor(getResources().getColor(R.color.greenFun));
                        }
                        else{
                            couponGetButton.setText(getResources().getString(R.string.coupon_exchanged));
                            couponGetButton.setBackgroundColor(getResources().getColor(R.color.Gray50));
                        }
                    }
                    // The panel slides up from one screen height below into place over 300 ms; see
                    // scheduleMove for how its padding is reset.
                    scheduleMove("show", couponDetailView, 300, height);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * AsyncResponse callback. It dismisses dialog first, so a progress dialog from loadTableView
     * or getThisCouponAction must already exist. A null result shows the no-network alert.
     * returnType "1" is a list reply, "3" is a coupon-claim reply, and "2" or any other type only
     * closes the dialog.
     */
    @Override
    public void processFinish(StringBuilder poutput,String returnType) {
        //Here you will receive the result fired from async class
        dialog.dismiss();
        if(poutput ==null) {
            nonetwork();
        }
        else if(returnType.equals("1")){
            String output = poutput.toString();
            try {
                // The reply is an array whose element 0 is the array of rows, and each row is an
                // array of one or two coupon objects. For example,
                // [[[{cpID:"5",…},{cpID:"6",…}],[{cpID:"7",…}]]] gives two rows, the second with
                // an empty right column.
                jArrayOrg = new JSONArray(output);
                jArray = new JSONArray();
                jArray =jArrayOrg.getJSONArray(0);

                // An empty row array shows the no-coupon message, and the loop below then adds
                // nothing.
                if(jArray.length()==0){
                    nocoupontextview.setVisibility(View.VISIBLE);
                }
                for(int i=0;i<jArray.length();i++){
                    News news = new News();
                    //add item ID and price & Image link

                    JSONObject object = jArray.getJSONArray(i).getJSONObject(0);
                    // Column 1 takes cpID, cpTopic and the full object as JSON text. That text
                    // carries every key onButtonClickListner reads for the detail panel.
                    news.setItemID1(object.getString("cpID"));
                    news.setItemDetail1(object.getString("cpTopic"));
                    news.setItemDetail12(object.toString());//將整筆資料從名字以下傳遞

                    int addScore = 0;
                    try {
                        addScore = Integer.parseInt(object.getString("cpCost"));
                    } catch (NumberFormatException e) {
                    }
                    // Price label: a cost of "30" shows "30 " followed by the short point unit. A
                    // cost of 0, a negative cost or an unparsable cost shows the free label.
                    if (addScore > 0) {

                        news.setItemPrice1(object.getString("cpCost") + " " + getResources().getString(R.string.profile_mem_point_unit_short));

                    } else {
                        news.setItemPrice1(getResources().getString(R.string.coupon_get_free));
                    }
                    SharedPreferences settings = this.getSharedPreferences("Login", Context.MODE_PRIVATE);
                    // The image URL is built with the same pattern as in onButtonClickListner, so
                    // a row and its detail panel load the same file.
                    String linkpath = settings.getString("severLink","")+"image/" + getString(R.string.appID)+ "_cp_"+object.getString("cpID")+".png";
                    String url = String.format(linkpath);

                    news.setItemImage1(url);


                    // A row with a second object fills column 2 the same way. A single-coupon row
                    // gets empty strings in every column-2 field instead of leaving them unset.
                    if(jArray.getJSONArray(i).length()>1) {

                        //if have 2 array, then add item ID and price & Image link below:
                        JSONObject object1 = jArray.getJSONArray(i).getJSONObject(1);
                        news.setItemID2(object1.getString("cpID"));
                        news.setItemDetail2(object1.getString("cpTopic"));
                        news.setItemDetail22(object1.toString());//將整筆資料從名字以下傳遞

                        int addScore2 = 0;
                        try {
                            addScore2 = Integer.parseInt(object1.getString("cpCost"));
                        } catch (NumberFormatException e) {
                        }
                        if (addScore2 > 0) {

                            news.setItemPrice2(object1.getString("cpCost") + " "+  getResources().getString(R.string.profile_mem_point_unit_short));
                        } else {
                            news.setItemPrice2(getResources().getString(R.string.coupon_get_free));
                        }
                        String linkpath2 = settings.getString("severLink","") + "image/" + getString(R.string.appID)+ "_cp_" + object1.getString("cpID") + ".png";
                        String url2 = String.format(linkpath2);

                        news.setItemImage2(url2);
                    }
                    else{
                        news.setItemID2("");
                        news.setItemDetail2("");
                        news.setItemDetail22("");

                        news.setItemPrice2("");
                        news.setItemImage2("");
                    }
                    // A JSONException anywhere stops the loop, but rows added before it stay in
                    // newsList and are still bound below.
                    newsList.add(news);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter is built over newsList and registers this activity for button
            // callbacks. The empty adapter set in loadTableView was given no listener.
            couponListAdapter adapter = new couponListAdapter(getApplicationContext(), shopStyle, newsList);
            adapter.setCustomButtonListner(this);

            list.setAdapter(adapter);

            // Once the list exists, this opens the detail for the coupon named by the launching
            // intent, scanning both columns of every row for a matching cpID.
            if (comeInCouponID != null) {
                if (comeInCouponID.length() > 0) {
                    try {
                        for (int x = 0; x < jArray.length(); x++) {
                            // An empty object means no match. If both columns of one row matched,
                            // column 2 would win because it is checked second.
                            JSONObject shopInfo = new JSONObject();

                            if (Objects.equals(comeInCouponID, jArray.getJSONArray(x).getJSONObject(0).getString("cpID"))) {
                                shopInfo = jArray.getJSONArray(x).getJSONObject(0);
                            }

                            // Column 2 is checked only when the row has a second object;
                            // getJSONObject(1) on a one-item row would throw and end the whole
                            // scan.
                            if (jArray.getJSONArray(x).length() > 1) {
                                if (Objects.equals(comeInCouponID, jArray.getJSONArray(x).getJSONObject(1).getString("cpID"))) {
                                    shopInfo = jArray.getJSONArray(x).getJSONObject(1);
                                }
                            }

                            // On a match, the panel is filled and slid up exactly as
                            // onButtonClickListner does, but without its detailshowIndex guard.
                            if (shopInfo.length() > 0) {
                                detailshowIndex = true;
                                selectedCouponID = shopInfo.getString("cpID");
                                SharedPreferences settings = this.getSharedPreferences("Login", Context.MODE_PRIVATE);
                                String linkpath = settings.getString("severLink", "") + "image/" + getString(R.string.appID) + "_cp_" + selectedCouponID + ".png";
                                String url = String.format(linkpath);

                                LoadPhoto loadPhoto = new LoadPhoto(couponImage);
                                loadPhoto.execute(url);
                                coupon1TV.setText(shopInfo.getString("cpTopic"));
                                coupon2TV.setText(shopInfo.getString("cpDetail"));
                                coupon3TV.setText(shopInfo.getString("cpUseExpTimeFinal"));
                                int addScore = 0;
                                try {
                                    addScore = Integer.parseInt(shopInfo.getString("cpCost"));
                                } catch (NumberFormatException e) {
                                }
                                if (addScore == 0) {
                                    if (Objects.equals(shopInfo.getString("cpMemCanUse"), "Yes")) {
                                        couponGetButton.setText(getResources().getString(R.string.coupon_get));
                                        couponGetButton.setBackgroundColor(getResources().getColor(R.color.greenFun));
                                    } else {
                                        couponGetButton.setText(getResources().getString(R.string.coupon_got));
                                        couponGetButton.setBackgroundColor(getResources().getColor(R.color.Gray50));
                                    }
                                } else {
                                    if (Objects.equals(shopInfo.getString("cpMemCanUse"), "Yes")) {
                                        couponGetButton.setText(getResources().getString(R.string.coupon_exchange));
                                        couponGetButton.setBackgroundColor(getResources().getColor(R.color.greenFun));
                                    } else {
                                        couponGetButton.setText(getResources().getString(R.string.coupon_exchanged));
                                        couponGetButton.setBackgroundColor(getResources().getColor(R.color.Gray50));
                                    }
                                }

                                scheduleMove("show", couponDetailView, 300, height);
                                // Setting the id to "" means later reloads, such as a
                                // pull-to-refresh, find nothing to reopen.
                                comeInCouponID = "";
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

        }


        else if(returnType.equals("2")){
        }
        else if(returnType.equals("3")){
            // A claim reply is a JSON object with result, msg and topic. "done" and "fail" show
            // the server's msg under its topic. Any other result, or text that does not parse,
            // shows the generic failure strings.
            try{
                String output = poutput.toString();//id
                JSONObject json_data3 = new JSONObject(output);
                String result = json_data3.getString("result");
                if(Objects.equals(result, "done")){
                    // On "done", the list reload starts before the alert is shown. The detail
                    // panel stays up until the alert's Close button slides it down.
                    loadTableView("");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(json_data3.getString("msg"))
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Close clears the flag before the slide-down starts, so row
                                    // taps and couponAction respond again as soon as the panel
                                    // leaves.
                                    detailshowIndex = false ;
                                    scheduleMove("back",couponDetailView,300,height);

                                    dialog.dismiss();
                                }
                            }).setTitle(json_data3.getString("topic"))
                            .create();
                    builder.show();

                }
                else if(Objects.equals(result, "fail")) {
                    // On "fail", the detail panel stays open and detailshowIndex stays true, so
                    // the back key still closes the panel first.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setMessage(json_data3.getString("msg"))
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).setTitle(json_data3.getString("topic"))
                            .create();
                    builder.show();
                }
                else{
                    // A result such as "error" lands here. A reply lacking result, msg or topic
                    // throws JSONException instead and reaches the catch below, which shows the
                    // same generic alert.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.fail_submit_order_unknown))
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).setTitle(getResources().getString(R.string.fail_submit_order))
                            .create();
                    builder.show();
                }
            }
            catch (JSONException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getResources().getString(R.string.fail_submit_order_unknown))
                        .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setTitle(getResources().getString(R.string.fail_submit_order))
                        .create();
                builder.show();
            }
        }



    }




    /**
     * Stores the new intent so later getIntent() calls return it, then passes it to handleIntent,
     * which only looks at ACTION_SEARCH intents.
     */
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

    /**
     * Loads the coupon list. It shows a modal progress dialog, swaps in an empty adapter, and
     * posts memberName, loginPW and searchWord to couponList.php with the language and two filter
     * words in the query string. On success the reply is parsed and bound; on failure the
     * no-network alert appears. Each call replaces the dialog field, so later handlers dismiss
     * only the newest dialog.
     */
    public void loadTableView(String searchWord){
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        // Touches outside the dialog do not close it. It is dismissed when a response, a failure
        // or a retry arrives.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences settings = this.getSharedPreferences("Login",Context.MODE_PRIVATE);
        String memberName = settings.getString("Unm", "");
        String memberPW = settings.getString("Psw", "");
        // Any lang other than "zh", including an unset value, selects "stringEng" for the languge
        // parameter.
        String lang = this.getSharedPreferences("Login",Context.MODE_PRIVATE).getString("lang","");
        String words = "stringEng";
        if(lang.equals("zh")){
            words = "stringChi";
        }

        // Fresh lists mean the rows from the previous load are dropped, not appended to.
        newsList = new ArrayList<News>();
        newsListSearchOption1 = new ArrayList<News>();
        newsListSearchOption2 = new ArrayList<News>();
        // Binding an empty adapter now clears the old rows on screen while the request is still
        // pending.
        couponListAdapter adapter = new couponListAdapter(getApplicationContext(), shopStyle, newsList);
        list.setAdapter(adapter);

        // searchIndexClick1 and searchIndexClick2 go into the query string, while searchWord
        // travels in the POST body together with the login values.
        String linkpath = this.getSharedPreferences("Login",Context.MODE_PRIVATE).getString("severLink","") +
                "couponList.php?languge="+words+"&searchWord2="+searchIndexClick1+"&searchWord3="+searchIndexClick2;
        String url = String.format(linkpath);
        AsyncHttpClient client = new AsyncHttpClient();
        // AsyncHttpClient sends the request in the background and calls the handler below back on
        // the thread that made the request.
        client.post(url, new RequestParams("memberName", memberName, "loginPW", memberPW, "searchWord", searchWord), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // The spinner is closed before parsing, so it is gone even when the body turns out
                // not to be valid JSON.
                if(dialog!=null){
                    dialog.dismiss();
                }

                // The body is decoded as UTF-8. Parsing and binding below follow processFinish's
                // "1" branch step for step, including the two-column row format and the price
                // rule.
                String output = new String(response, StandardCharsets.UTF_8);
                try {
                    jArrayOrg = new JSONArray(output);
                    jArray = new JSONArray();
                    jArray =jArrayOrg.getJSONArray(0);

                    if(jArray.length()==0){
                        nocoupontextview.setVisibility(View.VISIBLE);
                    }
                    for(int i=0;i<jArray.length();i++){
                        News news = new News();
                        //add item ID and price & Image link

                        JSONObject object = jArray.getJSONArray(i).getJSONObject(0);
                        news.setItemID1(object.getString("cpID"));
                        news.setItemDetail1(object.getString("cpTopic"));
                        news.setItemDetail12(object.toString());//將整筆資料從名字以下傳遞

                        int addScore = 0;
                        try {
                            addScore = Integer.parseInt(object.getString("cpCost"));
                        } catch (NumberFormatException e) {
                        }
                        if (addScore > 0) {

                            news.setItemPrice1(object.getString("cpCost") + " "+getResources().getString(R.string.profile_mem_point_unit_short));
                        } else {
                            news.setItemPrice1(getResources().getString(R.string.coupon_get_free));
                        }
                        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
                        String linkpath = settings.getString("severLink","")+"image/" + getString(R.string.appID)+ "_cp_"+object.getString("cpID")+".png";
                        String url = String.format(linkpath);

                        news.setItemImage1(url);


                        // As in processFinish, a one-item row gets empty column-2 strings, and a
                        // JSONException keeps the rows already added.
                        if(jArray.getJSONArray(i).length()>1) {

                            //if have 2 array, then add item ID and price & Image link below:
                            JSONObject object1 = jArray.getJSONArray(i).getJSONObject(1);
                            news.setItemID2(object1.getString("cpID"));
                            news.setItemDetail2(object1.getString("cpTopic"));
                            news.setItemDetail22(object1.toString());//將整筆資料從名字以下傳遞

                            int addScore2 = 0;
                            try {
                                addScore2 = Integer.parseInt(object1.getString("cpCost"));
                            } catch (NumberFormatException e) {
                            }
                            if (addScore2 > 0) {

                                news.setItemPrice2(object1.getString("cpCost") + " "+getResources().getString(R.string.profile_mem_point_unit_short));
                            } else {
                                news.setItemPrice2(getResources().getString(R.string.coupon_get_free));
                            }
                            String linkpath2 = settings.getString("severLink","")+"image/" + getString(R.string.appID)+ "_cp_" + object1.getString("cpID") + ".png";
                            String url2 = String.format(linkpath2);

                            news.setItemImage2(url2);
                        }
                        else{
                            news.setItemID2("");
                            news.setItemDetail2("");
                            news.setItemDetail22("");

                            news.setItemPrice2("");
                            news.setItemImage2("");
                        }
                        newsList.add(news);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // couponList.this is passed because, inside this anonymous handler, this refers to
                // the handler and not to the activity.
                couponListAdapter adapter = new couponListAdapter(getApplicationContext(), shopStyle, newsList);
                adapter.setCustomButtonListner(couponList.this);

                list.setAdapter(adapter);

                // Opens the intent's coupon as processFinish does. Because this runs after every
                // successful load, comeInCouponID must be set to "" once it has been used.
                if (comeInCouponID != null) {
                    if (comeInCouponID.length() > 0) {
                        try {
                            for (int x = 0; x < jArray.length(); x++) {
                                JSONObject shopInfo = new JSONObject();

                                if (Objects.equals(comeInCouponID, jArray.getJSONArray(x).getJSONObject(0).getString("cpID"))) {
                                    shopInfo = jArray.getJSONArray(x).getJSONObject(0);
                                }

                                if (jArray.getJSONArray(x).length() > 1) {
                                    if (Objects.equals(comeInCouponID, jArray.getJSONArray(x).getJSONObject(1).getString("cpID"))) {
                                        shopInfo = jArray.getJSONArray(x).getJSONObject(1);
                                    }
                                }

                                if (shopInfo.length() > 0) {
                                    detailshowIndex = true;
                                    selectedCouponID = shopInfo.getString("cpID");
                                    SharedPreferences settings = couponList.this.getSharedPreferences("Login", Context.MODE_PRIVATE);
                                    String linkpath = settings.getString("severLink", "") + "image/" + getString(R.string.appID) + "_cp_" + selectedCouponID + ".png";
                                    String url = String.format(linkpath);

                                    LoadPhoto loadPhoto = new LoadPhoto(couponImage);
                                    loadPhoto.execute(url);
                                    coupon1TV.setText(shopInfo.getString("cpTopic"));
                                    coupon2TV.setText(shopInfo.getString("cpDetail"));
                                    coupon3TV.setText(shopInfo.getString("cpUseExpTimeFinal"));
                                    int addScore = 0;
                                    try {
                                        addScore = Integer.parseInt(shopInfo.getString("cpCost"));
                                    } catch (NumberFormatException e) {
                                    }
                                    if (addScore == 0) {
                                        if (Objects.equals(shopInfo.getString("cpMemCanUse"), "Yes")) {
                                            couponGetButton.setText(getResources().getString(R.string.coupon_get));
                                            couponGetButton.setBackgroundColor(getResources().getColor(R.color.greenFun));
                                        } else {
                                            couponGetButton.setText(getResources().getString(R.string.coupon_got));
                                            couponGetButton.setBackgroundColor(getResources().getColor(R.color.Gray50));
                                        }
                                    } else {
                                        if (Objects.equals(shopInfo.getString("cpMemCanUse"), "Yes")) {
                                            couponGetButton.setText(getResources().getString(R.string.coupon_exchange));
                                            couponGetButton.setBackgroundColor(getResources().getColor(R.color.greenFun));
                                        } else {
                                            couponGetButton.setText(getResources().getString(R.string.coupon_exchanged));
                                            couponGetButton.setBackgroundColor(getResources().getColor(R.color.Gray50));
                                        }
                                    }

                                    scheduleMove("show", couponDetailView, 300, height);
                                    // After this, the remaining rows of this scan can only match a
                                    // coupon whose cpID is itself empty.
                                    comeInCouponID = "";
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any failure shows the no-network alert, whatever the statusCode, so an error
                // reply from the server is reported the same way as a lost connection.
                nonetwork();
               if(dialog!=null) {
                   dialog.dismiss();
               }

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if(dialog!=null){
                    // The spinner is dismissed on the first retry while the request is still
                    // running. A later success or failure calls dismiss again on the same dialog.
                    dialog.dismiss();
                }
            }
        });

    }
    public boolean onClose() {
        return false ;
    }
    /**
     * Returns true without adding items, because the menu lives on the toolbar built in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * The back key closes layers in order: first the search option panel, then the coupon detail,
     * and only then the activity itself, with a slide-out transition.
     */
    @Override
    public void onBackPressed() {
        if(searchOptionView.getVisibility() == View.VISIBLE){
            searchOptionView.setVisibility(View.GONE);
            user_search.clearFocus();
            searchItem.collapseActionView();
        }
        else if (detailshowIndex) {
            // The flag is cleared before the slide-down, matching the order used by the success
            // alert's Close button.
            detailshowIndex = false;
            scheduleMove("back", couponDetailView, 300, height);
        }
        else{
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
    }

    /**
     * Shows an alert with the no-network title and message and a Close button. It is used for null
     * async results and for failed requests.
     */
    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title)
                .create();
        builder.show();
    }

    /**
     * Opens couponMy in "view" mode with request code 1. This happens only for a logged-in user,
     * and only while the detail panel is hidden.
     */
    public void couponAction(View view){
        if(MainActivity.checklogIn(couponList.this)) {
            if(!detailshowIndex) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                Intent intent_assign2 = new Intent(couponList.this, couponMy.class);
                intent_assign2.putExtra("info1", "view");
                startActivityForResult(intent_assign2, 1);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
    }
    /**
     * Moves a ConstraintLayout vertically by mHeight pixels. "show" slides it up from mHeight
     * below into place over offset ms and resets its padding to zero. "back" slides it down by
     * mHeight and keeps it there. "hide" jumps straight to that lowered spot. Any other direction
     * string does nothing.
     */
    private void scheduleMove(String direction, final ConstraintLayout view, int offset, final float mHeight) {

        if(Objects.equals(direction, "show")) {
            // The value animator only drives a callback that keeps the padding at 0,0,0,0. This
            // undoes the offset padding left by "back" or "hide" as soon as the slide starts.
            ValueAnimator normalAnimator = ValueAnimator.ofInt(view.getPaddingRight(), 0);
            normalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator arg0) {
                    view.setPadding(0, 0, 0, 0);
                }
            });
            normalAnimator.setDuration(offset);
            normalAnimator.start();

            // The TranslateAnimation moves only the drawing, from mHeight below its place to 0,
            // over the same offset duration as the padding animator.
            TranslateAnimation test = new TranslateAnimation(0, 0, mHeight, 0);
            test.setDuration(offset);
            test.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {


                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            view.startAnimation(test);
        }
        if(Objects.equals(direction, "back")){
            TranslateAnimation test2 = new TranslateAnimation(0,0, 0, mHeight);
            test2.setDuration(offset);
            // setFillAfter keeps the lowered drawing after the slide ends. The end listener then
            // sets the top padding to mHeight rounded and the bottom padding to its negative, e.g.
            // 1920 and -1920 for a height of 1920.0.
            test2.setFillAfter(true);

            test2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {

                    view.setPadding(0, Math.round(mHeight),0,Math.round(-mHeight));
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            view.startAnimation(test2);
        }
        if(Objects.equals(direction, "hide")){
            // Starting and ending at mHeight with a duration of 0 places the view at the lowered
            // spot immediately, with no visible motion.
            TranslateAnimation test2 = new TranslateAnimation(0,0, mHeight, mHeight);
            test2.setDuration(0);
            test2.setFillAfter(true);

            test2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {

                    view.setPadding(0, Math.round(mHeight),0,Math.round(-mHeight));
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            view.startAnimation(test2);
        }


    }

    /**
     * Claims or exchanges selectedCouponID for a logged-in user. It posts memberName and loginPW
     * to couponGetAction.php, with the coupon id and language in the query string, and handles the
     * reply like processFinish's "3" branch. Without a login, nothing is sent and no dialog
     * appears.
     */
    public void getThisCouponAction(View view){
        if(MainActivity.checklogIn(couponList.this)) {

            // This replaces the dialog field. The reply handlers dismiss whichever dialog the
            // field holds at the moment they run.
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


            SharedPreferences settings = this.getSharedPreferences("Login", Context.MODE_PRIVATE);
            String memberName = settings.getString("Unm", "");
            String memberPW = settings.getString("Psw", "");
            String lang = this.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("lang", "");
            String words = "stringEng";
            if (lang.equals("zh")) {
                words = "stringChi";
            }
            // selectedCouponID is whatever the detail panel last showed. It starts as "", so the
            // coupon id parameter is empty until a detail has been opened.
            String linkpath = this.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") +
                    "couponGetAction.php?couponID=" + selectedCouponID + "&languge=" + words + "";
            String url = String.format(linkpath);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, new RequestParams("memberName", memberName, "loginPW", memberPW), new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }

                    String output = new String(response, StandardCharsets.UTF_8);
                    try{

                        JSONObject json_data3 = new JSONObject(output);
                        String result = json_data3.getString("result");
                        // The "done", "fail" and other-result handling matches processFinish. The
                        // builders use couponList.this because this here is the response handler.
                        if(Objects.equals(result, "done")){
                            // loadTableView shows its own progress dialog and replaces the dialog
                            // field before the result alert appears on top.
                            loadTableView("");
                            AlertDialog.Builder builder = new AlertDialog.Builder(couponList.this);
                            builder.setMessage(json_data3.getString("msg"))
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Closing the success alert clears detailshowIndex
                                            // before sliding the panel down, so the next row tap
                                            // opens a detail again.
                                            detailshowIndex = false ;
                                            scheduleMove("back",couponDetailView,300,height);

                                            dialog.dismiss();
                                        }
                                    }).setTitle(json_data3.getString("topic"))
                                    .create();
                            builder.show();

                        }
                        else if(Objects.equals(result, "fail")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(couponList.this);

                            builder.setMessage(json_data3.getString("msg"))
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).setTitle(json_data3.getString("topic"))
                                    .create();
                            builder.show();
                        }
                        else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(couponList.this);
                            builder.setMessage(getResources().getString(R.string.fail_submit_order_unknown))
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).setTitle(getResources().getString(R.string.fail_submit_order))
                                    .create();
                            builder.show();
                        }
                    }
                    catch (JSONException e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(couponList.this);

                        builder.setMessage(getResources().getString(R.string.fail_submit_order_unknown))
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).setTitle(getResources().getString(R.string.fail_submit_order))
                                .create();
                        builder.show();
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // As with the list request, any failure shows the no-network alert and closes
                    // the spinner, and the detail panel stays open.
                    nonetwork();
                    if(dialog!=null) {
                        dialog.dismiss();
                    }

                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                    if(dialog!=null){
                        // A retry closes the spinner early; the eventual success or failure
                        // handler dismisses the same dialog again.
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
