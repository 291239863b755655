/*
 * Shows an order confirmation screen by posting request parameters and a link handed in by the
 * previous screen, then filling a list and a total price from the JSON reply. The reply is a JSON
 * array whose first object carries result, orderID, shopCurr, totalprice and nextAction, and whose
 * second element is the array of rows. loadTableView and processFinish both turn a reply into the
 * shared jArrayOrg, orderIDcompleted and newsList, and completeFill later reads that state to open
 * the payment screen or to call noPaymentAction. The completed path builds a day-plus-order code
 * for marketPaymentDone. Each network call shows the shared progress dialog first, and each reply
 * handler dismisses it.
 */
package com.gartafen.everwin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives replies both from its own AsyncHttpClient calls and through processFinish from
 * AsyncResponse callers, which branch on the typeResult tag.
 */
public class bookConfirm extends AppCompatActivity implements AsyncResponse, SearchView.OnQueryTextListener {
    String comeInArray;
    /**
     * Second element of the last successful reply, holding one object per displayed row.
     */
    JSONArray jArray;
    ListView list;
    /**
     * Rows built from the reply; filterProductArray reads it, so it must be filled before any
     * filtering.
     */
    ArrayList<News> newsList;
    marketShopConfirmAdapter adapter;
    /**
     * Shared by loadTableView and noPaymentAction and dismissed by whichever handler answers, so
     * each request replaces the previous dialog instance.
     */
    ProgressDialog dialog;
    MenuItem searchItem;
    ArrayList ansArrayBack;
    RelativeLayout searchOptionView;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    TextView subTotalPrice;
    TextView subTotalCurr;
    Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;
    SearchView user_search;
    searchOptionAdapter adapterSearch;
    TextView totalprice;
    String shopName;
    /**
     * Whole last reply array, assigned before its result is checked; completeFill reads its
     * nextAction.
     */
    JSONArray jArrayOrg;
    String unm;
    String pass;
    /**
     * Post target taken from the "madeLink" extra and used by every loadTableView call.
     */
    String madeLinkFromLastVIew;
    JSONArray jsonShippingOption;
    String removingItem="No";
    /**
     * Reused across filter calls and cleared before each rebuild, so matches never pile up.
     */
    ArrayList<News> filteredNewsList = new ArrayList<>();
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    int joinCount=0;
    int mCartItemCount=0;
    private static final String TAG = "cartList";
    TextView textCartItemCount;
    int pageNum=1;
    /**
     * Order ID from the last reply with result "done"; completeFill passes it on and
     * noPaymentAction puts it in the query string.
     */
    String orderIDcompleted;
    String paymentRequest;
    /**
     * Binds the list and total views before loadTableView runs, because its reply handler writes
     * into both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_confirm);
        jsonShippingOption=new JSONArray();
        Intent intent = getIntent();
        madeLinkFromLastVIew = intent.getStringExtra("madeLink");
        paymentRequest = intent.getStringExtra("paymentRequest");
        // The action bar is hidden right after this, so the spinner shown to the user is the
        // ProgressDialog from loadTableView.
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();
        list= findViewById(R.id.shipOptionList);
        totalprice= findViewById(R.id.textView49);
        // Row taps are accepted but do nothing; rows only display the order.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // An empty search word loads the full order from the extras.
        loadTableView("");
    }

    /**
     * Mirrors mCartItemCount on the badge view, doing nothing until textCartItemCount is bound.
     * For example, 0 hides the badge and 150 shows "99".
     */
    private void setupBadge() {

        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                // Capped at 99 so the badge text stays at most two digits.
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns true so a menu is shown, though nothing is inflated into it here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Returning false lets the SearchView also run its default submit action after the list is
     * reloaded.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        afterSearchPicked(query);
        return false;

    }

    /**
     * Typing alone does not filter; only a submitted query triggers a reload.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;

    }

    /**
     * Rebuilds the list from newsList using the row3 layout: a non-empty string keeps rows whose
     * location contains it in any case or whose short time contains it exactly, and an empty
     * string restores every row. For example, "AB" keeps a row with location "Cab stand".
     */
    public void filterProductArray(String letters){
        if(letters.length() > 0) {
            filteredNewsList.clear();
            for (int i = 0; i < newsList.size(); i++) {
                // Location is compared in lower case on both sides, but the time match is
                // case-sensitive.
                if(newsList.get(i).getLocation().toLowerCase().contains(letters.toLowerCase()) || newsList.get(i).getShortTime().contains(letters)) {
                    filteredNewsList.add(newsList.get(i));
                }
            }

            couponListAdapter adapterout = new couponListAdapter(getApplicationContext(),R.layout.row3, filteredNewsList);
            list.setAdapter(adapterout);
        }else{
            couponListAdapter adapterout = new couponListAdapter(getApplicationContext(),R.layout.row3, newsList);
            filteredNewsList.clear();
            list.setAdapter(adapterout);
        }
    }

    /**
     * Handles a reply passed in by another component: tag "1" is a full order array like
     * loadTableView's, and tag "2" is a single completion object like noPaymentAction's. It
     * expects dialog to have been created, since it dismisses it first, and a null result shows
     * the no-network dialog.
     */
    @Override
    public void processFinish(final StringBuilder result, String typeResult) {
        dialog.dismiss();
        if(result==null){
            nonetwork();
        }else{
            // A tag other than "1" or "2" only dismisses the dialog.
            if(typeResult.equals("1")) {
                try {
                    jArrayOrg = new JSONArray(result.toString());
                    String fetchResult;
                    String orderID;
                    fetchResult = jArrayOrg.getJSONObject(0).getString("result");
                    orderID = jArrayOrg.getJSONObject(0).getString("orderID");
                    // Both a "done" result and a non-empty orderID are needed; anything else shows
                    // the failure dialog.
                    if(Objects.equals(fetchResult, "done") && orderID.length() > 0 ) {
                        this.orderIDcompleted = orderID;
                        // Currency and amount are joined with one space, for example "EUR" and
                        // "12.50" give "EUR 12.50".
                        totalprice.setText(jArrayOrg.getJSONObject(0).getString("shopCurr") +" "+ jArrayOrg.getJSONObject(0).getString("totalprice"));
                        // getJSONArray throws if the second element is missing or not an array,
                        // which falls into the catch and its failure dialog.
                        this.jArray = jArrayOrg.getJSONArray(1);
                        newsList = new ArrayList<News>();
                        for (int i = 0; i < this.jArray.length(); i++) {
                            News news = new News();
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            news.setItemDetail1(jsonObject.getString("Var1"));
                            news.setItemDetail12(jsonObject.getString("Var3"));
                            news.setItemDetail2(jsonObject.getString("Var2"));
                            newsList.add(news);
                        }
                        this.adapter = new marketShopConfirmAdapter(getApplicationContext(), R.layout.row_shop_confirm, newsList);
                        list.setAdapter(adapter);
                    }else{
                        // Close finishes the activity, so a failed order never leaves a
                        // half-filled confirmation on screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.fail_submit_order_unknown)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                        dialog.dismiss();
                                    }
                                }).setTitle(R.string.fail_submit_order
                        ).create();
                        builder.show();
                    }
                } catch (JSONException e) {
                    // Missing keys or malformed JSON end in the same failure dialog as a result
                    // other than "done".
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.fail_submit_order_unknown)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    dialog.dismiss();
                                }
                            }).setTitle(R.string.fail_submit_order
                    ).create();
                    builder.show();
                }
            }else if(typeResult.equals("2")) {
                String fetchResult = "";
                String orderID = "";
                try {
                    JSONObject obj = new JSONObject(result.toString());
                    fetchResult = obj.getString("result");
                    orderID = obj.getString("orderID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On success the done screen is opened without finishing this one.
                if (Objects.equals(fetchResult, "done") && orderID.length() > 0) {
                    Date cal = Calendar.getInstance().getTime();
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String formatted = sdf.format(cal);
                    // Code is the eight-digit day, a slash and the order ID, so order ID 57 gives
                    // a code ending in "/57".
                    formatted = formatted + "/" + orderID;
                    Intent intent = new Intent(this, marketPaymentDone.class);
                    intent.putExtra("orderCode", formatted);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.fail_submit_order_unknown)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    dialog.dismiss();
                                }
                            }).setTitle(R.string.fail_submit_order
                    ).create();
                    builder.show();
                }
            }
        }
    }

    public boolean onClose() {
        return false;
    }

    /**
     * setIntent makes later getIntent calls, such as the "madeParams" read in loadTableView, see
     * the new intent and not the launching one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    /**
     * Only search intents are acted on; any other action is ignored.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        }
    }

    /**
     * Hides the search options, drops keyboard focus and collapses the search action before
     * reloading. It expects searchOptionView, user_search and searchItem to have been bound.
     */
    private void afterSearchPicked(final String searchword){

        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        searchItem.collapseActionView();
        loadTableView(searchword);

    }

    /**
     * Shows a non-cancellable spinner, then posts the "madeParams" extra, with the stored login
     * values added, to madeLinkFromLastVIew. A "done" reply with an orderID fills the total and
     * the list; other replies or bad JSON show the failure dialog, whose Close ends the activity.
     */
    public void loadTableView(String searchword){

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Read into a final local so the anonymous handler below can reference it.
        final String url = madeLinkFromLastVIew;
        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        // The extra must hold a serialized RequestParams; without it params is null and the put
        // below throws.
        RequestParams params = (RequestParams) getIntent().getSerializableExtra("madeParams");
        // Values missing from the "Login" preferences are sent as empty strings.
        params.put("memberName", prefs.getString("Unm", ""));
        params.put("loginPW", prefs.getString("Psw", ""));
        AsyncHttpClient client = new AsyncHttpClient();
        // The handler runs after the request completes, so all views it updates were bound in
        // onCreate.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            // Body bytes are decoded as UTF-8 before JSON parsing.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String response = new String(responseBody, StandardCharsets.UTF_8);
                try {
                    // Assigned before the result check, so even a failed reply replaces the state
                    // that completeFill reads.
                    jArrayOrg = new JSONArray(response);
                    String fetchResult;
                    String orderID;
                    fetchResult = jArrayOrg.getJSONObject(0).getString("result");
                    orderID = jArrayOrg.getJSONObject(0).getString("orderID");
                    // Same acceptance rule as processFinish tag "1": result "done" and a non-empty
                    // orderID.
                    if(Objects.equals(fetchResult, "done") && orderID.length() > 0 ) {
                        orderIDcompleted = orderID;
                        totalprice.setText(jArrayOrg.getJSONObject(0).getString("shopCurr") +" "+ jArrayOrg.getJSONObject(0).getString("totalprice"));
                        jArray = jArrayOrg.getJSONArray(1);
                        newsList = new ArrayList<News>();
                        for (int i = 0; i < jArray.length(); i++) {
                            News news = new News();
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            news.setItemDetail1(jsonObject.getString("Var1"));
                            news.setItemDetail12(jsonObject.getString("Var3"));
                            news.setItemDetail2(jsonObject.getString("Var2"));
                            newsList.add(news);
                        }
                        adapter = new marketShopConfirmAdapter(getApplicationContext(), R.layout.row_shop_confirm, newsList);
                        list.setAdapter(adapter);
                    }else{
                        // The outer activity is named explicitly because plain this would be the
                        // response handler.
                        AlertDialog.Builder builder = new AlertDialog.Builder(bookConfirm.this);
                        builder.setMessage(R.string.fail_submit_order_unknown)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                        dialog.dismiss();
                                    }
                                }).setTitle(R.string.fail_submit_order
                        ).create();
                        builder.show();
                    }
                } catch (JSONException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(bookConfirm.this);
                    builder.setMessage(R.string.fail_submit_order_unknown)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    dialog.dismiss();
                                }
                            }).setTitle(R.string.fail_submit_order
                    ).create();
                    builder.show();
                }
            }

            // Shows the no-network dialog, whose Close only dismisses it, so the user stays on
            // this screen.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            // Each retry dismisses the spinner, so a retried request continues without one.
            @Override
            public void onRetry(int retryNo)
            {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The exit animation is set after super so it applies to the closing transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Unlike the order failure dialogs, this one leaves the activity open.
     */
    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder(bookConfirm.this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title
        ).create();
        builder.show();
    }

    /**
     * On OK, steps pageNum back by one and reloads with an empty search word.
     */
    public void lastpage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(bookConfirm.this);
        builder.setMessage(R.string.latepagela)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pageNum=pageNum-1;
                        loadTableView("");
                        dialog.dismiss();
                    }
                }).setTitle(R.string.latepagela_title
        ).create();
        builder.show();
    }

    /**
     * Button handler that acts only once a reply is loaded: nextAction "gopayment" opens
     * marketPayment with the order ID, and "complete" submits the order with no payment. Any other
     * value, or a missing key, does nothing beyond the haptic pulse.
     */
    public void completeFill(View view){
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // A null or empty reply means no order has loaded yet.
        if(jArrayOrg != null && jArrayOrg.length() > 0) {
            String nextStep = "";
            try {
                nextStep = jArrayOrg.getJSONObject(0).getString("nextAction");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The two checks are independent, but nextAction holds one value, so at most one
            // branch runs.
            if (Objects.equals(nextStep, "gopayment")) {
                @SuppressLint({"NewApi", "LocalSuppress"}) Intent intent = new Intent(this, marketPayment.class);
                intent.putExtra("orderIDcompleted", orderIDcompleted);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
            // The no-payment path does its own post and reports through marketPaymentDone.
            if(Objects.equals(nextStep, "complete")){
                noPaymentAction();
            }
        }
    }

    /**
     * Posts the completed order ID to the server's paymentSubmitNoPayment.php and, on a "done"
     * reply with an orderID, opens the done screen with a day-plus-order code. Other replies show
     * the failure dialog, which finishes the activity.
     */
    private void noPaymentAction(){

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences prefs = bookConfirm.this.getSharedPreferences("Login", Context.MODE_PRIVATE);
        String unm = prefs.getString("Unm", "");
        String pass = prefs.getString("Psw", "");
        SharedPreferences li = getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Base link is stored with the login values and is expected to end where the script name
        // can be appended directly.
        String severLink= li.getString("severLink", "");
        // credentials go in the POST body, kept out of the link and its logs
        String linkBuild = severLink+"paymentSubmitNoPayment.php?orderID="+orderIDcompleted;
        AsyncHttpClient client = new AsyncHttpClient();
        // RequestParams takes alternating keys and values, giving two fields here.
        client.post(linkBuild, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if (dialog != null) {
                    dialog.dismiss();
                }
                // Defaults stay empty if parsing fails, which routes to the failure dialog.
                String fetchResult = "";
                String orderID = "";
                String response=new String(responseBody, StandardCharsets.UTF_8);
                try {
                    JSONObject obj = new JSONObject(response);
                    fetchResult = obj.getString("result");
                    orderID = obj.getString("orderID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Same rule and code format as processFinish tag "2".
                if(Objects.equals(fetchResult, "done") && orderID.length() > 0 ) {
                    Date cal = Calendar.getInstance().getTime();
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String formatted=sdf.format(cal);
                    formatted=formatted+"/"+ orderID;
                    Intent intent = new Intent(bookConfirm.this, marketPaymentDone.class);
                    intent.putExtra("orderCode", formatted);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter,R.anim.exit);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(bookConfirm.this);
                    builder.setMessage(R.string.fail_submit_order_unknown)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    dialog.dismiss();
                                }
                            }).setTitle(R.string.fail_submit_order
                    ).create();
                    builder.show();
                }
            }

            // Each retry dismisses the spinner, so a retried submit runs without it.
            @Override
            public void onRetry(int retryNo)
            {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns the row view at an adapter position: a visible row comes from the list's children,
     * and any other position is freshly built by the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // For example, with first visible 10 and 5 children the visible range is 10 to 14, so
        // position 20 is outside it.
        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // Passing null as the recycled view makes the adapter inflate a new view that is not
            // attached to the list.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            // Children are indexed from the first visible row, so position 12 maps to child 2.
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

}
