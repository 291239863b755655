/*
 * Shows an order confirmation. On start it posts the URL and parameters handed over in the Intent
 * ("madeLink", "madeParams"). It parses the JSON array reply: the first object holds result,
 * orderID, shopCurr and totalprice, and the second element is an array of rows whose Var1–Var3
 * fields become News items shown through marketShopConfirmAdapter. A reply with result "done" and
 * a non-empty orderID stores the id in orderIDcompleted, which completeFill needs before it does
 * anything. completeFill then opens marketPayment when paymentRequest is "Yes", or posts a
 * no-payment submission when it is "No"; success there opens marketPaymentDone with a
 * date-prefixed order code. processFinish offers the same two parsing paths for replies delivered
 * through AsyncResponse.
 */
package com.gartafen.everwin;

import android.app.ProgressDialog;
import android.app.SearchManager;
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

public class marketShopConfirm extends AppCompatActivity implements AsyncResponse, SearchView.OnQueryTextListener {

    /**
     * Second element of the reply: the array of row objects read for Var1, Var2 and Var3.
     */
    JSONArray jArray;
    /**
     * Whole parsed reply; index 0 is the status object and index 1 is the row array.
     */
    JSONArray jArrayOrg;
    JSONArray jsonShippingOption;
    /**
     * Shared progress spinner, replaced by each loadTableView or noPaymentAction call; the
     * response handlers and processFinish dismiss whichever one is current.
     */
    ProgressDialog dialog;
    Toolbar toolbar;
    RelativeLayout searchOptionView;
    /**
     * Rows shown in the list; each successful parse assigns a new list instead of clearing this
     * one, so an adapter built earlier keeps its old list.
     */
    ArrayList<News> newsList = new ArrayList<News>();
    private static final String TAG = "cartList";
    ListView list;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    marketShopConfirmAdapter adapter;
    searchOptionAdapter adapterSearch;
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    /**
     * Holds the same key string as EXTRA_MESSAGE, so an Intent extra stored under one constant is
     * read and overwritten under the other.
     */
    public final static String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    TextView totalprice;
    TextView textCartItemCount;
    String removingItem = "No";
    String shopName;
    SearchView user_search;
    MenuItem searchItem;
    ArrayList<News> filteredNewsList = new ArrayList<News>();
    int joinCount = 0;
    private BottomNavigationView bottomNavigationView;
    TextView subTotalPrice;
    TextView subTotalCurr;
    int mCartItemCount = 0;
    int pageNum = 1;
    ArrayList ansArrayBack;
    String madeLinkFromLastVIew;
    /**
     * "Yes" or "No" from the launching Intent; completeFill uses it to choose payment or
     * no-payment submission, and any other value makes completeFill do nothing.
     */
    String paymentRequest;
    /**
     * Stays null until a reply reports result "done" with a non-empty orderID, and completeFill
     * does nothing while it is null or empty.
     */
    String orderIDcompleted;
    String comeInArray;
    String unm;
    String pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_confirm);
        // Starts empty so the field is never null, even though no reply fills it here.
        jsonShippingOption =  new JSONArray();
        Intent intent = getIntent();
        // Both extras must be read before loadTableView runs, because that request posts to this
        // URL.
        madeLinkFromLastVIew= intent.getStringExtra("madeLink");
        paymentRequest= intent.getStringExtra("paymentRequest");
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();

        // Both loadTableView and processFinish install their adapter on this list.
        list = (ListView) findViewById(R.id.shipOptionList);
        totalprice = findViewById(R.id.textView49);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
            }

        });

        // The argument is not sent: loadTableView posts only the Intent's madeLink URL and
        // madeParams extra.
        loadTableView("");
    }

    /**
     * Mirrors mCartItemCount on the badge: it hides the badge at 0 and shows the count capped at
     * 99 otherwise, and it does nothing while textCartItemCount is null.
     */
    private void setupBadge() {

        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                // For example, a count of 150 displays "99" and a count of 7 displays "7".
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Runs the search for the submitted text; returning false leaves SearchView to do its default
     * handling as well.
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

    public boolean onClose() {
        return false;
    }

    /**
     * Filters newsList into filteredNewsList and shows it with marketAdapter. The location match
     * ignores case, so "Ab" matches "cab", while the short-time match is case-sensitive. Empty
     * text shows the full list again.
     */
    public void filterProductArray(String newText){
        if(newText.length()>0) {
            // Cleared before refilling so matches from an earlier query don't pile up.
            filteredNewsList.clear();
            for (int i = 0; i < newsList.size(); i++) {
                if (newsList.get(i).getLocation().toLowerCase().contains(newText.toLowerCase()) || newsList.get(i).getShortTime().contains(newText)) {
                    filteredNewsList.add(newsList.get(i));
                }
            }
            marketAdapter adapter = new marketAdapter(getApplicationContext(), R.layout.row3, filteredNewsList);
            list.setAdapter(adapter);
        }
        else{
            marketAdapter adapter = new marketAdapter(getApplicationContext(), R.layout.row3, newsList);
            filteredNewsList.clear();
            list.setAdapter(adapter);
        }
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    /**
     * AsyncResponse callback. A null output counts as a network failure. typeResult "1" is parsed
     * like loadTableView's order summary and "2" like noPaymentAction's submission reply; any
     * other value only dismisses the spinner. dismiss needs dialog to have been created first.
     */
    @Override
    public void processFinish(StringBuilder output, String typeResult) {
        dialog.dismiss();
        if (output == null) {
            nonetwork();
        }
        else {
            if (typeResult.equals("1")) {
                try {
                    String jsonCategoryString = output.toString();
                    jArrayOrg = new JSONArray(jsonCategoryString);
                    String result1 = jArrayOrg.getJSONObject(0).getString("result");
                    String orderID = jArrayOrg.getJSONObject(0).getString("orderID");
                    // Both checks must pass; a "done" reply with an empty orderID still leads to
                    // the failure alert.
                    if (Objects.equals(result1, "done") && orderID.length() > 0) {
                        orderIDcompleted = orderID;
                        // Joins currency and amount with a space, e.g. shopCurr "USD" and
                        // totalprice "12.50" display as "USD 12.50".
                        totalprice.setText(jArrayOrg.getJSONObject(0).getString("shopCurr").toString()+" "+jArrayOrg.getJSONObject(0).getString("totalprice").toString());

                        // If index 1 is missing or not an array, getJSONArray throws and the catch
                        // below shows the failure alert.
                        jArray = jArrayOrg.getJSONArray(1);


                        // A fresh list, so if a row throws partway through, the list holds only
                        // the rows parsed before the failure.
                        newsList = new ArrayList<News>();
                        for (int i = 0; i < jArray.length(); i++) {
                            News news = new News();
                            JSONObject json_data2 = jArray.getJSONObject(i);
                            news.setItemDetail1(json_data2.getString("Var1"));
                            news.setItemDetail12(json_data2.getString("Var3"));
                            news.setItemDetail2(json_data2.getString("Var2"));
                            newsList.add(news);
                        }
                    } else {
                        // Close both finishes the activity and dismisses the alert, returning the
                        // user to the previous screen.
                        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
                        builder.setMessage(R.string.fail_submit_order_unknown)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        marketShopConfirm.this.finish();
                                        dialog.dismiss();
                                    }
                                }).setTitle(R.string.fail_submit_order).create();
                        builder.show();
                    }
                } catch (JSONException e) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
                    builder.setMessage(R.string.fail_submit_order_unknown)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    marketShopConfirm.this.finish();
                                    dialog.dismiss();
                                }
                            }).setTitle(R.string.fail_submit_order).create();
                    builder.show();
                }
                // Runs after success and failure alike, so after a failure the list shows whatever
                // newsList holds: earlier rows, a partly filled list, or nothing.
                adapter = new marketShopConfirmAdapter(getApplicationContext(), R.layout.row_shop_confirm, newsList);
                list.setAdapter(adapter);
            }
            // The reply here is a single JSON object rather than an array.
            if (typeResult.equals("2")){
                // Empty defaults make the check below fail when parsing throws, so malformed JSON
                // leads to the failure alert rather than a crash.
                String result1 = "";
                String orderID = "";
                try {
                    JSONObject object = new JSONObject(output.toString());
                    result1 = object.getString("result");
                    orderID = object.getString("orderID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (Objects.equals(result1, "done") && orderID.length() > 0){
                    Date c = Calendar.getInstance().getTime();
                    // The order code is the device's local date as eight digits, a slash, then the
                    // orderID, e.g. the current yyyyMMdd followed by "/57".
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                    String formattedDate = df.format(c);
                    String orderCode=formattedDate+"/"+orderID;
                    Intent intent = new Intent(marketShopConfirm.this, marketPaymentDone.class);
                    intent.putExtra("orderCode", orderCode);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
                    builder.setMessage(R.string.fail_submit_order_unknown)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    marketShopConfirm.this.finish();
                                    dialog.dismiss();
                                }
                            }).setTitle(R.string.fail_submit_order).create();
                    builder.show();
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored Intent means later getIntent calls, such as the madeParams lookup
        // in loadTableView, read the new extras.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    /**
     * Needs searchOptionView, user_search and searchItem to be non-null, because each is used
     * without a check before the reload.
     */
    private void afterSearchPicked(String keyword) {
        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        searchItem.collapseActionView();
        loadTableView(keyword);
    }


    /**
     * Returns true without inflating anything, so the options menu is shown with no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Shows a spinner that touches outside can't dismiss, then posts the Intent's madeParams to
     * madeLinkFromLastVIew. A reply with result "done" fills the total and the rows; any other
     * reply or a parse error shows the failure alert. searchword is not used in the request.
     */
    public void loadTableView(String searchword){
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // The madeParams extra must have been stored as a RequestParams, since it is cast directly
        // from the Serializable extra.
        client.post(madeLinkFromLastVIew, (RequestParams) getIntent().getSerializableExtra("madeParams"), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The reply bytes are decoded as UTF-8 before parsing.
                String jsonProductString = new String(response, StandardCharsets.UTF_8);
                try {
                    jArrayOrg = new JSONArray(jsonProductString);
                    String result1 = jArrayOrg.getJSONObject(0).getString("result");
                    String orderID = jArrayOrg.getJSONObject(0).getString("orderID");
                    if (Objects.equals(result1, "done") && orderID.length() > 0) {
                        orderIDcompleted = orderID;
                        totalprice.setText(jArrayOrg.getJSONObject(0).getString("shopCurr").toString()+" "+jArrayOrg.getJSONObject(0).getString("totalprice").toString());

                        jArray = jArrayOrg.getJSONArray(1);


                        newsList = new ArrayList<News>();
                        for (int i = 0; i < jArray.length(); i++) {
                            News news = new News();
                            JSONObject json_data2 = jArray.getJSONObject(i);
                            news.setItemDetail1(json_data2.getString("Var1"));
                            news.setItemDetail12(json_data2.getString("Var3"));
                            news.setItemDetail2(json_data2.getString("Var2"));
                            newsList.add(news);
                        }
                    } else {
                        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
                        builder.setMessage(R.string.fail_submit_order_unknown)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        marketShopConfirm.this.finish();
                                        dialog.dismiss();
                                    }
                                }).setTitle(R.string.fail_submit_order).create();
                        builder.show();
                    }
                } catch (JSONException e) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
                    builder.setMessage(R.string.fail_submit_order_unknown)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    marketShopConfirm.this.finish();
                                    dialog.dismiss();
                                }
                            }).setTitle(R.string.fail_submit_order).create();
                    builder.show();
                }
                // As in processFinish, this runs even after the failure alert, showing whatever
                // newsList currently holds.
                adapter = new marketShopConfirmAdapter(getApplicationContext(), R.layout.row_shop_confirm, newsList);
                list.setAdapter(adapter);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Network failure shows the no-network alert, which leaves the activity open,
                // unlike the order-failure alert.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }

            }

            // Hides the spinner when the library retries, so the final success or failure arrives
            // with no spinner showing.
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse animation is applied after the back navigation finishes this activity.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Its Close button only dismisses the alert, so the user stays on this screen.
     */
    public void nonetwork() {
        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title).create();
        builder.show();
    }

    /**
     * OK decrements pageNum and reloads; the reload posts the same Intent URL and parameters as
     * before.
     */
    public void lastpage() {
        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
        builder.setMessage(R.string.latepagela)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pageNum--;
                        loadTableView("");
                        dialog.dismiss();
                    }
                }).setTitle(R.string.latepagela_title).create();
        builder.show();
    }

    /**
     * Button handler; the haptic pulse fires on every press, even when orderIDcompleted is not yet
     * set and nothing else happens.
     */
    public void completeFill(View v){
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (orderIDcompleted != null && orderIDcompleted.length() > 0) {
            if (Objects.equals(paymentRequest, "Yes")) {
                Intent intent = new Intent(marketShopConfirm.this, marketPayment.class);
                intent.putExtra("orderIDcompleted", orderIDcompleted);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
            if (Objects.equals(paymentRequest, "No")) {
                noPaymentAction();
            }
        }
    }

    /**
     * Posts the stored login name and password as memberName and loginPW to severLink +
     * "paymentSubmitNoPayment.php" with orderIDcompleted in the query. A JSON object reply with
     * result "done" and a non-empty orderID opens marketPaymentDone; anything else shows the
     * failure alert.
     */
    private void noPaymentAction(){
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        // Missing preferences default to empty strings, which are posted as they are.
        String unm = prefs.getString("Unm", "");
        String psw = prefs.getString("Psw", "");
        // Reads the same "Login" preference file as prefs.
        SharedPreferences prefs2 = getSharedPreferences("Login", MODE_PRIVATE);
        String severLink = prefs2.getString("severLink", "");
        // The joined URL is itself the format pattern, so a '%' in severLink or the order id would
        // be read as a format specifier.
        String madeLinkFromLastView = String.format(severLink + "paymentSubmitNoPayment.php?orderID="+orderIDcompleted);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(madeLinkFromLastView, new RequestParams("memberName", unm, "loginPW", psw), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String jsonProductString = new String(response, StandardCharsets.UTF_8);
                // Empty defaults send malformed replies to the failure branch below.
                String result1 = "";
                String orderID = "";
                try {
                    JSONObject object = new JSONObject(jsonProductString);
                    result1 = object.getString("result");
                    orderID = object.getString("orderID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same order-code rule as processFinish: today's yyyyMMdd, a slash, then the
                // returned orderID.
                if (Objects.equals(result1, "done") && orderID.length() > 0){
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                    String formattedDate = df.format(c);
                    String orderCode=formattedDate+"/"+orderID;
                    Intent intent = new Intent(marketShopConfirm.this, marketPaymentDone.class);
                    intent.putExtra("orderCode", orderCode);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
                    builder.setMessage(R.string.fail_submit_order_unknown)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    marketShopConfirm.this.finish();
                                    dialog.dismiss();
                                }
                            }).setTitle(R.string.fail_submit_order).create();
                    builder.show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The no-network alert leaves the activity open, so the user can press the button
                // again.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * Returns the row view at adapter position pos. If the row is on screen, its existing child is
     * returned. If not, the adapter builds a new view that is not attached to the list. For
     * example, with first visible 5 and 4 children the visible range is 5–8: pos 7 gives child
     * index 2, while pos 10 is built fresh.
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
}
