/*
 * Shows a shop's product list, fetched from a server with two products per row, together with a
 * toolbar search field, a two-level category picker and a horizontal strip of type chips. It also
 * keeps a cart badge and lets the user add items to the cart or share a product image.
 * loadTableView posts the saved login, the typed keyword and the current category keys to the
 * server. Its success handler then parses one JSON array, whose elements are read by index, and
 * rebuilds the list, the option lists, the chips and the badge. The category picks live in
 * searchIndexClick1 and searchIndexClick2. Option-list clicks, chip clicks, the back button and an
 * incoming comeInCat extra all change these two fields and then call afterSearchPicked, which
 * retitles the toolbar and reloads. Most option and chip handling relies on fields that only the
 * first successful load fills.
 */
package com.gartafen.everwin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the callback target for its adapters: marketAdapter and searchOptionAdapter both
 * report row button taps through onButtonClickListner, and marketlistTypeRecycler reports chip
 * taps through onItemClick.
 */
public class marketList extends AppCompatActivity  implements AsyncResponse,SearchView.OnQueryTextListener, marketAdapter.customButtonListener,searchOptionAdapter.customButtonListener, marketlistTypeRecycler.ItemClickListener {
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    private static final String TAG = "marketList";
    /**
     * This key holds the same string as EXTRA_MESSAGE, so both names refer to one intent extra.
     */
    public final static String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    ListView list;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    searchOptionAdapter adapterSearch;
    /**
     * Holds every product row from the last successful load. filteredNewsList holds the subset
     * chosen by filterProductArray.
     */
    ArrayList<News> newsList;
    ArrayList<News> filteredNewsList = new ArrayList<News>();
    /**
     * jArrayOrg is the whole parsed reply, and jArray is its element 0, the product rows.
     */
    JSONArray jArray;
    JSONArray jArrayOrg;
    /**
     * First-level category names taken from reply element 3. Row 0 of the matching list acts as
     * "no category", because the option list click handler clears the category for index 0.
     */
    JSONArray jArraySearchOption1;
    /**
     * Reply element 4. Its first object maps each first-level name to a string that itself holds a
     * JSON array of second-level names.
     */
    JSONArray jArraySearchOption2;
    ArrayList<News> newsListSearchOption1;
    ArrayList<News> newsListSearchOption2;
    View view;
    int joinCount = 0;
    SearchView user_search;
    Toolbar toolbar;
    String unm;
    String pass;
    RelativeLayout searchOptionView;
    TextView topic;
    ProgressDialog dialog;
    private BottomNavigationView bottomNavigationView;
    MenuItem searchItem;
    /**
     * Second-level names for the category picked last. A click on the second list reads from it by
     * row index, so it must stay in step with the rows that searchOption2 built.
     */
    JSONArray jArraySearchOptionTempHoldOption2;
    /**
     * jsonSearchCollection is reply element 5, the chips shown when no category is picked.
     * jsonSearchCollection2 is element 6, an object keyed by category whose arrays give the chips
     * inside that category.
     */
    JSONArray jsonSearchCollection;
    JSONObject jsonSearchCollection2;
    RecyclerView recyclerView;
    private marketlistTypeRecycler horiAdapter;
    String shopName;
    String comeInCat;


    MenuItem carItem;
    TextView textCartItemCount;
    /**
     * Number shown on the cart badge. It is updated from the server's cartTotal and from a numeric
     * add-to-cart reply.
     */
    int mCartItemCount = 0;
    /**
     * Current category and subcategory, where an empty string means no filter. They are sent as
     * searchWord2 and searchWord3 and shown in the toolbar title and the search hint.
     */
    String searchIndexClick1="";
    String searchIndexClick2="";
    int pageNum=1;
    /**
     * Row layout handed to every marketAdapter. A load switches it to row3_2 when the shop
     * metadata says shopStyle "1", and nothing here switches it back.
     */
    int shopStyle= R.layout.row3;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The array starts empty so that the first successful load, which checks length()==0,
        // fills the first-level option list and creates adapterSearch exactly once.
        this.jArraySearchOption1 = new JSONArray();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_list);

        recyclerView = (RecyclerView) findViewById(R.id.typelist);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(marketList.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        // The credentials are cached here, but addToCart and loadTableView read them from the
        // preferences again on each request.
        SharedPreferences prefs = this.getSharedPreferences("Login", Context.MODE_PRIVATE);
        unm = prefs.getString("Unm", "");
        pass = prefs.getString("Psw", "");

        comeInCat="";
        Intent intent = getIntent();
        // comeInCat names a category to preselect after the first load. If the extra is absent it
        // becomes null, and the later comeInCat.equals call throws inside a catch-all, so no
        // category gets preselected.
        String value = intent.getStringExtra("comeInCat");
        if(value!=""){
            comeInCat = intent.getStringExtra("comeInCat");
        }


        setProgressBarIndeterminateVisibility(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar2);

        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray_button));
        toolbar.inflateMenu(R.menu.menu_news_list);
        searchItem = toolbar.getMenu().findItem(R.id.search_id);
        user_search = (SearchView) searchItem.getActionView();
        // The text field inside the platform SearchView is looked up by its resource name so that
        // its text and hint colors can be changed.
        int searchSrcTextId = user_search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchSrcText = (TextView) user_search.findViewById(searchSrcTextId);
        searchSrcText.setTextColor(getResources().getColor(R.color.Gray95));
        searchSrcText.setHintTextColor(getResources().getColor(R.color.Gray25));
        // Only a submit triggers a reload, with the typed text as the keyword. Typing alone does
        // nothing, and returning false leaves the SearchView's default handling in place.
        SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                afterSearchPicked(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        };
        user_search.setOnQueryTextListener(textListener);

        final MenuItem myActionMenuItem = toolbar.getMenu().findItem(R.id.search_id);
        // Detect SearchView close button
        myActionMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true; // Return true to expand action view
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // searchOptionView is assigned further down in onCreate. This runs only when the
                // search item collapses later, so by then the field is set.
                searchOptionView.setVisibility(View.GONE);
                user_search.clearFocus();
                return true;
            }
        });




        // The cart item uses a custom action view with a badge. setupBadge hides the badge here
        // because the count is still 0.
        carItem = toolbar.getMenu().findItem(R.id.action_cart);
        View ac = MenuItemCompat.getActionView(carItem);
        textCartItemCount = (TextView) ac.findViewById(R.id.cart_badge);

        setupBadge();

        ac.setOnClickListener(new View.OnClickListener() {

                                  @Override
                                  public void onClick(final View arg0) {
                                      // The cart screen opens only when checklogIn reports a
                                      // logged-in user.
                                      if(MainActivity.checklogIn(marketList.this)) {
                                          arg0.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                          Intent intent = new Intent(marketList.this, marketCart.class);
                                          startActivity(intent);
                                          overridePendingTransition(R.anim.enter, R.anim.exit);
                                      }
                                  }

                              }
        );

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                toolbar.getRootView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // Tapping the search item shows or hides the category panel. Returning false does
                // not consume the click.
                if(item.getItemId() == R.id.search_id){
                    if(searchOptionView.getVisibility() == View.VISIBLE){
                        searchOptionView.setVisibility(View.GONE);
                    } else {
                        searchOptionView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(item.getItemId() == R.id.action_cart){
                    }

                }
                return false;
            }
        });
        // The toolbar inflated above stands in for the support action bar, so the action bar is
        // hidden.
        getSupportActionBar().hide();

        searchOptionView = (RelativeLayout) findViewById(R.id.searchOptionView);
        searchOptionView.setVisibility(View.GONE);

        list = findViewById(R.id.marketListView);
        seachOptionlist1 = findViewById(R.id.searchOptionListView1);
        seachOptionlist2 = findViewById(R.id.searchOptionListView2);
        // The first load uses an empty keyword. A pull-to-refresh repeats that with an empty
        // keyword but keeps the current category keys.
        loadTableView("");

        final SwipeRefreshLayout mSwipeRefreshLayout =
                (SwipeRefreshLayout)findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTableView("");
                // The spinner is stopped at once because loadTableView shows its own progress
                // dialog.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void processFinish(final StringBuilder output, String typeResult){

    }

    /**
     * Dispatches on the action string the adapters send. The actions are distinct, so at most one
     * branch runs per call. addcart requires a login, shareimage1 and shareimage2 pick the left or
     * right product of the row, godetail passes value as name1, and searchShow comes from the
     * first option list.
     */
    @Override
    public void onButtonClickListner(final int position,String value,String action,View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if(Objects.equals(action, "addcart")){
            if(MainActivity.checklogIn(marketList.this)) {
                addToCart(value);
            }
        }
        if(Objects.equals(action, "shareimage1")){
            String displayImageLocation="left";
            shareImage(position,displayImageLocation);
        }
        if(Objects.equals(action, "shareimage2")){
            String displayImageLocation="right";
            shareImage(position,displayImageLocation);
        }

        if(Objects.equals(action, "godetail")){
            Intent intent = new Intent(this, marketItemDetail.class);
            intent.putExtra("name1", value);
            startActivity(intent);
            overridePendingTransition(R.anim.enter,R.anim.exit);
        }
        if(Objects.equals(action, "searchShow")){
            try {
                // Stores the picked category and refreshes the first option list. searchOption2
                // then fills the second list with that category's subcategories, without reloading
                // the products.
                searchIndexClick1 =this.jArraySearchOption1.getString(position);
                adapterSearch.notifyDataSetChanged();
                searchOption2( this.jArraySearchOption1.getString(position),this.jArraySearchOption2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows on screen come from the ListView's child views, which hold the images actually
     * displayed. Rows off screen get a fresh view from the adapter. Example: first visible
     * position 5 with 4 children covers positions 5 to 8, so pos 7 returns child 2 and pos 10 goes
     * to getView.
     */
    public View getViewByPosition(final int pos, final ListView listView) {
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
     * Replacing the VM policy with an empty builder turns off StrictMode's VM checks for the
     * process. The image's drawing cache is compressed as JPEG at quality 100 into one fixed file
     * in external storage, which each share overwrites. The file is then offered through a
     * FileProvider content URI with read permission. If writing fails, the trace is printed and
     * the chooser still opens.
     */
    private void shareImage(int position,String displayImageLocation) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        View ListViewrow = getViewByPosition(position, list);

        ImageView image;
        if(Objects.equals(displayImageLocation, "left")){
            image = (ImageView) ListViewrow.findViewById(R.id.itemImage1);
        } else {
            image = (ImageView) ListViewrow.findViewById(R.id.itemImage1_2);
        }
        image.buildDrawingCache();
        Bitmap bitmap = image.getDrawingCache();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/jpeg");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        File f = new File(Environment.getExternalStorageDirectory()+ File.separator + "temporary_file.jpg");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.gartafen.everwin.fileprovider", f));
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(i, "Share Image"));
    }

    /**
     * Shows a spinner and posts the login as body parameters, with the item id and the shop
     * subtype in the query string. The reply is either a new cart count or a status word.
     */
    private void addToCart(String productName) {
        dialog = new ProgressDialog(marketList.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences prefs = this.getSharedPreferences("Login", Context.MODE_PRIVATE);
        String memberName = prefs.getString("Unm", "");
        String loginPW = prefs.getString("Psw", "");

        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);

        String url = settings.getString("severLink","")+"marketAddCart.php?itemID="+productName+"&subShop="+prefs.getString("shopSubType","");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", memberName, "loginPW", loginPW), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String startString = new String(response, StandardCharsets.UTF_8);
                // Only runs of two spaces are removed. Example: a reply of "3" parses to 3, a
                // reply of " 3" keeps its single space, fails to parse and ends in the generic
                // failure dialog.
                startString = startString.replaceAll("  ","");
                int number = 0;

                try {
                    number = Integer.parseInt(startString);
                }
                catch(NumberFormatException ex){ // not a count, so the reply is a status word
                    // "had" means the item is already in the cart, and "outofstock" means it
                    // cannot be added. Any other text that is not a number falls through to the
                    // failure dialog.
                    if(Objects.equals(startString,"had")){
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(marketList.this);
                        builder.setMessage(R.string.add_cart_complete_msg_added)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // close the dialog box
                                        dialog.dismiss();
                                    }

                                })
                                .setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(marketList.this, marketCart.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.enter,R.anim.exit);
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.add_cart_complete_topic_done)
                                .create();
                        builder.show();
                    }
                    else if (Objects.equals(startString,"outofstock")){
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(marketList.this);
                        builder.setMessage(R.string.add_cart_complete_msg_outofstock)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // close the dialog box
                                        dialog.dismiss();
                                    }

                                })
                                .setTitle(R.string.add_cart_complete_topic_fail)
                                .create();
                        builder.show();

                    } else {

                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(marketList.this);
                        builder.setMessage(R.string.add_cart_complete_msg_fail)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // close the dialog box
                                        dialog.dismiss();
                                    }

                                })
                                .setTitle(R.string.add_cart_complete_topic_fail)
                                .create();
                        builder.show();
                    }
                }


                // A positive count updates the badge and shows the success dialog. A reply of "0"
                // parses without error but shows no dialog at all.
                if(number>0){
                    mCartItemCount = number;
                    setupBadge();

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(marketList.this);
                    builder.setMessage(R.string.add_cart_complete_msg)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // close the dialog box
                                    dialog.dismiss();
                                }

                            })
                            .setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(marketList.this, marketCart.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.enter,R.anim.exit);
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(R.string.add_cart_complete_topic_done)
                            .create();
                    builder.show();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // The spinner is dismissed as soon as a retry starts, so any later attempt runs
                // without it.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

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
     * A count of 0 hides the badge. Otherwise the badge shows the count capped at 99, so 150 is
     * shown as "99". Visibility is changed only when it differs from the current state.
     */
    private void setupBadge() {

        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Returns true without inflating anything, because the menu lives on the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    protected boolean isAlwaysExpanded(){
        return false;
    }

    public boolean onClose() {
        return false;
    }

    /**
     * user_search is given the anonymous listener from onCreate, not this activity. These methods
     * mirror that listener's behavior.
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
     * Matches the query against the location case-insensitively and against the short time
     * case-sensitively. Example: "AB" matches location "xaby" but would not match a short time of
     * "ab". An empty query shows the full list again. Each call sets a new adapter on the list.
     */
    public void filterProductArray(String arg0) {
        if (arg0.length() > 0) {
            this.filteredNewsList.clear();
            for(int i = 0; i < this.newsList.size(); i++) {

                if((this.newsList.get(i).getLocation().toLowerCase().contains(arg0.toLowerCase()))){
                    this.filteredNewsList.add(this.newsList.get(i));
                }
                else if ((this.newsList.get(i).getShortTime().contains(arg0))) {

                    this.filteredNewsList.add(this.newsList.get(i));
                }

            }

            marketAdapter adapter = new marketAdapter(getApplicationContext(), shopStyle, filteredNewsList);
            list.setAdapter(adapter);

        } else {
            marketAdapter adapter = new marketAdapter(getApplicationContext(), shopStyle, newsList);
            this.filteredNewsList.clear();
            list.setAdapter(adapter);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // The new intent is stored so that later getIntent calls return it rather than the one
        // that started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    /**
     * Chip taps take one of two paths. With no category picked, the tap becomes a click on the
     * same position of the first option list; position 0 there clears the category and any other
     * position picks jArraySearchOption1 at that index. With a category picked, the chip's
     * itemType2 becomes the subcategory and the list reloads. The first path needs the adapter and
     * click listener that a successful load installs.
     */
    @Override
    public void onItemClick(View view, int position ,int cellposition) {
        if(this.searchIndexClick1.length()==0) {
            seachOptionlist1.performItemClick(
                    seachOptionlist1.getAdapter().getView(position, null, null),
                    position,
                    position
            );
        } else {
            try {
                JSONObject tempHoldOption = jsonSearchCollection2.getJSONArray(searchIndexClick1).getJSONObject(position);
                searchIndexClick2= tempHoldOption.getString("itemType2");
                afterSearchPicked("");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The body reads the field this.jArraySearchOption2, not the parameter, and each call in this
     * activity passes that same field. Example: a first object mapping "Shoes" to the string
     * ["Kids","Men"] yields two rows for pickOption "Shoes". An empty pickOption leaves the second
     * list empty.
     */
    private void searchOption2(String pickOption, JSONArray jArraySearchOption2) {
        this.newsListSearchOption2.clear();
        if(pickOption.length()>0) {
            try {
                JSONObject tempHoldOption = this.jArraySearchOption2.getJSONObject(0);
                this.jArraySearchOptionTempHoldOption2 = new JSONArray(tempHoldOption.getString(pickOption));

                for(int jSize = 0; jSize < this.jArraySearchOptionTempHoldOption2.length(); jSize++) {
                    News news = new News();
                    news.setKey1(this.jArraySearchOptionTempHoldOption2.getString(jSize));
                    newsListSearchOption2.add(news);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        searchOptionAdapter2 adapter2 = new searchOptionAdapter2(getApplicationContext(), R.layout.row6, newsListSearchOption2);
        seachOptionlist2.setAdapter(adapter2);

        // A tap on the second list takes the name at the same index of the parsed array as the
        // subcategory and reloads with no keyword.
        seachOptionlist2.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                try {
                    searchIndexClick2 = jArraySearchOptionTempHoldOption2.getString(i);
                    afterSearchPicked("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } );
    }
    /**
     * Builds the title from the keyword and both keys. Example: query "red", category "Shoes" and
     * no subcategory give "red in Shoes " and the hint " in Shoes ". With nothing picked and no
     * query, the title is a single space.
     */
    private void afterSearchPicked(String queryText) {
        if(queryText.length()==0) {
            toolbar.setTitle(searchIndexClick1 + " " + searchIndexClick2);
        } else {
            toolbar.setTitle(queryText + " in " + searchIndexClick1 + " " + searchIndexClick2);
        }

        //query part
        int searchSrcTextId = user_search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchSrcText = (TextView) user_search.findViewById(searchSrcTextId);
        searchSrcText.setHint(" in "+searchIndexClick1 + " " + searchIndexClick2);
        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        // Collapsing the item also runs onMenuItemActionCollapse. The panel is hidden and focus
        // cleared before the reload starts.
        searchItem.collapseActionView();
        loadTableView(queryText);
    }


    /**
     * Each call shows a new spinner stored in dialog. The stored language "zh" maps to Chi and any
     * other value maps to Eng; the result is added to the URL. The keyword and both category keys
     * go in the POST body.
     */
    public void loadTableView(String searchword) {

        dialog = new ProgressDialog(marketList.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences prefs = this.getSharedPreferences("Login", Context.MODE_PRIVATE);
        String memberName = prefs.getString("Unm", "");
        String loginPW = prefs.getString("Psw", "");

        SharedPreferences settings = this.getSharedPreferences("Login", Context.MODE_PRIVATE);
        String languge="";
        String language=getSharedPreferences("Login", Context.MODE_PRIVATE).getString("lang","");
        if(language.equals("zh")){
            languge="Chi";
        } else {
            languge="Eng";
        }

        String url = settings.getString("severLink","")+"marketList.php?languge=string"+languge+"&subShop="+prefs.getString("shopSubType","");
        // The lists are replaced and an empty adapter is set at once, so the old rows disappear
        // while the request runs.
        this.newsList = new ArrayList<News>();
        this.newsListSearchOption1 = new ArrayList<News>();
        this.newsListSearchOption2 = new ArrayList<News>();

        marketAdapter adapter = new marketAdapter(getApplicationContext(), shopStyle, newsList);
        list.setAdapter(adapter);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", memberName, "loginPW", loginPW, "searchWord", searchword, "searchWord2", searchIndexClick1, "searchWord3", searchIndexClick2), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String startString = new String(response, StandardCharsets.UTF_8);
                JSONObject jsonObject = null;
                try {
                    jArrayOrg = new JSONArray(startString);

                    try {
                        // The check has its own try, so a missing shopStyle field does not stop
                        // the product rows from being parsed.
                        if(Objects.equals(jArrayOrg.getJSONObject(1).getString("shopStyle").toString(),"1")){
                            shopStyle= R.layout.row3_2;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    jArray = new JSONArray();
                    jArray = jArrayOrg.getJSONArray(0);

                    // Each reply row carries two products, with keys ending in 1 and 2, and fills
                    // one News entry that the row layout shows side by side.
                    for (int i = 0; i < jArray.length(); i++) {
                        News news = new News();

                        jsonObject = jArray.getJSONObject(i);

                        news.setItemID1(jsonObject.getString("itemID1"));
                        news.setItemDetail1(jsonObject.getString("itemDetail1"));
                        news.setItemDetail12(jsonObject.getString("itemDetail12"));
                        news.setItemDetail13(jsonObject.getString("itemPriceCurr1"));
                        news.setItemPrice1(jsonObject.getString("itemPrice1"));
                        news.setItemPriceOrg1(jsonObject.getString("itemPriceOrg1"));
                        // The image address is built from the stored server link, the appID string
                        // and the item id, rather than read from the reply.
                        news.setItemImage1(String.format(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink","")+"image/"+getString(R.string.appID)+"_shopitem_"+jsonObject.getString("itemID1")+"_1.png"));

                        news.setItemID2(jsonObject.getString("itemID2"));
                        news.setItemDetail2(jsonObject.getString("itemDetail2"));
                        news.setItemDetail22(jsonObject.getString("itemDetail22"));
                        news.setItemDetail23(jsonObject.getString("itemPriceCurr2"));
                        news.setItemPrice2(jsonObject.getString("itemPrice2"));
                        news.setItemPriceOrg2(jsonObject.getString("itemPriceOrg2"));
                        news.setItemImage2(String.format(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink","")+"image/"+getString(R.string.appID)+"_shopitem_"+jsonObject.getString("itemID2")+"_1.png"));

                        newsList.add(news);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                // The adapter is built even if parsing stopped partway, and then holds the rows
                // read before the error. This is the only adapter in the file that gets the row
                // button listener.
                marketAdapter adapter = new marketAdapter(getApplicationContext(), shopStyle, newsList);
                adapter.setCustomButtonListner(marketList.this);
                list.setAdapter(adapter);


                try {
                    JSONObject jsonObject2 = jArrayOrg.getJSONObject(1);
                    shopName = jsonObject2.getString("shopTitle").toString();

                    // The shop name becomes the title only while the title is empty. After
                    // afterSearchPicked has run, the title holds at least a space, so it is kept.
                    if(toolbar.getTitle().length()==0) {
                        toolbar.setTitle(shopName);

                    }

                    if(jsonObject2.getString("cartTotal").length()>0){
                        mCartItemCount= Integer.parseInt(jsonObject2.getString("cartTotal"));
                        setupBadge();
                    }

                    // The first-level list and adapterSearch are set up only on the first load
                    // that finds this array empty.
                    if(jArraySearchOption1.length()==0) {
                        jArraySearchOption1 = jArrayOrg.getJSONArray(3);
                        adapterSearch = new searchOptionAdapter(getApplicationContext(), R.layout.row4, newsListSearchOption1);
                        seachOptionlist1.setAdapter(adapterSearch);
                        adapterSearch.setCustomButtonListner(marketList.this);
                    }

                    jArraySearchOption2 = new JSONArray(startString);
                    // The value from the line above is replaced here, so the field ends up holding
                    // reply element 4.
                    jArraySearchOption2 = jArrayOrg.getJSONArray(4);

                    for(int jSize = 0; jSize < jArraySearchOption1.length(); jSize++) {
                        News news = new News();
                        news.setKey1(jArraySearchOption1.getString(jSize));
                        newsListSearchOption1.add(news);
                    }

                    jsonSearchCollection = new JSONArray();
                    jsonSearchCollection = jArrayOrg.getJSONArray(5);
                    jsonSearchCollection2 = new JSONObject();
                    jsonSearchCollection2 = jArrayOrg.getJSONObject(6);

                    // Without a category, the chips are reply element 5, each tagged with its
                    // index as cellpostiion. With a category, they are that category's array from
                    // element 6, each also given itemType copied from itemType2. The integer list
                    // passed to the adapter is empty.
                    if(searchIndexClick1.length()==0){
                        ArrayList<String> animalNames3 = new ArrayList<>();
                        for (int i2 = 0; i2 < jsonSearchCollection.length(); i2++) {
                            JSONObject tempHoldOption;
                            tempHoldOption =jsonSearchCollection.getJSONObject(i2);
                            tempHoldOption.put("cellpostiion",i2);
                            animalNames3.add(tempHoldOption.toString());
                        }
                        ArrayList<Integer> dataSourceHori = new ArrayList<>();

                        horiAdapter = new marketlistTypeRecycler(marketList.this, dataSourceHori,animalNames3);
                        horiAdapter.layoutID= R.layout.recyclerview_marketlist_toptype;

                        horiAdapter.setClickListener(marketList.this);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setAdapter(horiAdapter);
                    } else {
                        String mainKeyPass=searchIndexClick1.toString();
                        JSONArray tempHoldJArray = jsonSearchCollection2.getJSONArray(mainKeyPass);

                        ArrayList<String> animalNames3 = new ArrayList<>();
                        for (int i2 = 0; i2 < tempHoldJArray.length(); i2++) {
                            JSONObject tempHoldOption;
                            tempHoldOption =tempHoldJArray.getJSONObject(i2);
                            tempHoldOption.put("cellpostiion",i2);
                            tempHoldOption.put("itemType",tempHoldJArray.getJSONObject(i2).getString("itemType2"));

                            animalNames3.add(tempHoldOption.toString());
                        }
                        ArrayList<Integer> dataSourceHori = new ArrayList<>();

                        horiAdapter = new marketlistTypeRecycler(marketList.this, dataSourceHori,animalNames3);
                        horiAdapter.layoutID= R.layout.recyclerview_marketlist_toptype;

                        horiAdapter.setClickListener(marketList.this);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setAdapter(horiAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Replaced on every successful load. Row 0 clears the category, and any other row
                // picks that name. The subcategory is cleared, the products reload and the second
                // list empties.
                seachOptionlist1.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    try {
                        if(i==0) {
                            searchIndexClick1 = "";
                        } else{
                            searchIndexClick1 = jArraySearchOption1.getString(i);
                        }
                        searchIndexClick2 = "";
                        afterSearchPicked("");
                        adapterSearch.notifyDataSetChanged();
                        searchOption2( "",jArraySearchOption2);

                        toolbar.setTitle(searchIndexClick1 + " " + searchIndexClick2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                } );


                try {
                    // The preselected category is applied once and then cleared, so the reload
                    // that afterSearchPicked starts does not apply it again when it succeeds. Any
                    // exception here, including a null comeInCat, is swallowed.
                    if(!comeInCat.equals("")){
                            searchIndexClick1 = comeInCat;
                            searchIndexClick2 = "";
                            afterSearchPicked("");
                            adapterSearch.notifyDataSetChanged();
                            searchOption2( "",jArraySearchOption2);
                            toolbar.setTitle(searchIndexClick1 + " " + searchIndexClick2);
                            comeInCat="";
                        }
                } catch(Exception e) {
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // As in addToCart, the spinner is dismissed on the first retry.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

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
     * Back steps out one level at a time. An open panel is closed first. Then a picked subcategory
     * is cleared and the category view reloads. Then a picked category is cleared through a click
     * on option row 0. Only with nothing picked does the activity close. Example: "Shoes" and
     * "Kids" picked takes three presses to leave the screen.
     */
    public void onBackPressed() {
        if(searchOptionView.getVisibility()==View.VISIBLE) {
            searchOptionView.setVisibility(View.GONE);
            user_search.clearFocus();
            searchItem.collapseActionView();
        } else {
            if(this.searchIndexClick2.length()>0 && this.searchIndexClick1.length()>0) {
                searchIndexClick2 = "";
                afterSearchPicked("");
                adapterSearch.notifyDataSetChanged();
                searchOption2("", jArraySearchOption2);
                toolbar.setTitle(searchIndexClick1 + " " + searchIndexClick2);
            } else if (this.searchIndexClick1.length()>0) {
                seachOptionlist1.performItemClick(
                        seachOptionlist1.getAdapter().getView(0, null, null),
                        0,
                        0
                );
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
            }
        }
    }

    /**
     * Shared by both requests' failure handlers. It shows a dialog with a single close button and
     * leaves the current list as it is.
     */
    public void nonetwork(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(marketList.this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // close the dialog box
                        dialog.dismiss();
                    }

                })
                .setTitle(R.string.nonetwork_title)
                .create();
        builder.show();
    }


}
