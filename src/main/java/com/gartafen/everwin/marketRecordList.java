/*
 * Shows the shop's order records, loaded from the server, as a list. onCreate sets up the list and
 * calls loadTableView. loadTableView reads the login name, password, sub-shop and server base link
 * from the "Login" preferences and POSTs them to getShopRecord.php. It parses the JSON array reply
 * into News rows and binds them through marketRecordAdapter, with this activity as the row-button
 * listener. The parsed array is kept in jArray, so a button tap can find its record by row
 * position. processFinish handles results delivered through AsyncResponse: type "1" rebuilds the
 * same list, and type "3" reloads it when the server answers "done".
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
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marketRecordList extends AppCompatActivity implements AsyncResponse, marketRecordAdapter.customButtonListener {
    SearchView user_search;
    String removingItem="No";
    //Cart
    private BottomNavigationView bottomNavigationView;

    //Page view
    TextView topic;
    String shopName;
    //Variable
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    private static final String TAG = "cartList";
    /**
     * One spinner dialog at a time. loadTableView replaces it on every load, and the response
     * callbacks and processFinish dismiss it.
     */
    ProgressDialog dialog;//loading display
    marketRecordAdapter adapter;
    ListView list;
    Toolbar toolbar;
    /**
     * Rebuilt from scratch on each successful load. filterProductArray reads it, so it must be
     * loaded before filtering runs.
     */
    ArrayList<News> newsList;
    ArrayList<News> filteredNewsList=new ArrayList<>();
    searchOptionAdapter adapterSearch;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    RelativeLayout searchOptionView;
    String jsonReadyToPass;
    int joinCount=0;// Count add to select list number.
    //Cart top view
    int mCartItemCount=0;
    TextView textCartItemCount;
    TextView subTotalPrice;
    TextView subTotalCurr;
    JSONArray jArrayOrg;
    /**
     * Last parsed server reply. Row i in the adapter is built from jArray entry i in the same
     * loop, so a row position indexes straight into this array.
     */
    JSONArray jArray;
    MenuItem searchItem;
    String unm;
    String pass;
    /**
     * lastpage's OK button decrements this value before reloading.
     */
    int pageNum=1;
    String comeInString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //That use in Layout builder
        setContentView(R.layout.activity_market_record);
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();
        //Set the list adapter
        list = findViewById (R.id.marketListView);
        loadTableView("");
        list.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    }
                }
        );
    }

    /**
     * Hides the badge when the count is 0. Otherwise it shows the count capped at 99, so a count
     * of 150 shows "99". Visibility is changed only when it differs from the current state.
     * Nothing happens while textCartItemCount is null.
     */
    private void setupBadge() {
        if(textCartItemCount!=null){
            if(mCartItemCount==0){
                if(textCartItemCount.getVisibility()!=View.GONE){
                    textCartItemCount.setVisibility(View.GONE);
                }
            }else{
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount,99)));
                if(textCartItemCount.getVisibility()!=View.VISIBLE){
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }

        }
    }
    /**
     * Hands the submitted text to afterSearchPicked. Returning false leaves the SearchView's
     * default submit handling in place.
     */
    public boolean onQueryTextSubmit(String query) {
        afterSearchPicked(query);
        return false;
    }

    public boolean onQueryTextChange(String newText) {
        return false;
    }
    public boolean onClose() {
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * An empty string restores the full list and empties the filtered list. Otherwise an item
     * matches when its location contains the text, ignoring case, or its short time contains the
     * text exactly. For example, "CAB" matches the location "cab stand". Both branches bind a
     * marketAdapter with the row3 layout.
     */
    public void filterProductArray(String newText) {
        int numberofKey=newText.length();
        if(numberofKey>0){
            filteredNewsList.clear();
            for (int  i=0; i<newsList.size(); i++){
                if (newsList.get(i).getLocation().toLowerCase().contains(newText.toLowerCase()) || newsList.get(i).getShortTime().contains(newText)){
                    filteredNewsList.add(newsList.get(i));
                }
            }
            marketAdapter adapter = new marketAdapter(getApplicationContext(),R.layout.row3, filteredNewsList);
            list.setAdapter(adapter);

        }else{
            marketAdapter adapter = new marketAdapter(getApplicationContext(),R.layout.row3, newsList);
            filteredNewsList.clear();
            list.setAdapter(adapter);

        }

    }

    /**
     * Dismisses the dialog first, whatever the outcome. A null output is treated as a network
     * failure and shows the no-network alert.
     */
    public void processFinish(final StringBuilder output, String typeResult){
        dialog.dismiss();
        if(output==null) {
            nonetwork();
        } else{
            // typeResult must be non-null, because equals is called on it.
            if (typeResult.equals("1")){
                try {
                    newsList = new ArrayList<News>();
                    jArray= new JSONArray(output.toString());
                    for (int i = 0; i < jArray.length(); i++) {
                        News news = new News();
                        JSONObject json_data = jArray.getJSONObject(i);
                        news.setItemID1(json_data.getString("orderID"));
                        news.setItemDetail1(json_data.getString("ordePaidRef"));
                        news.setItemDetail12(json_data.getString("orderTime"));
                        news.setItemDetail13(json_data.getString("payAmount"));
                        news.setItemDetail2(json_data.getString("orderPaidCurr"));
                        news.setItemDetail22(json_data.getString("paymentType"));
                        news.setItemDetail23(json_data.getString("payment"));
                        newsList.add(news);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is built after the catch. A malformed entry stops the loop, but the
                // rows parsed before it are still shown.
                adapter = new marketRecordAdapter(getApplicationContext(),R.layout.row_recod, newsList);
                adapter.setCustomButtonListner(marketRecordList.this);
                list.setAdapter(adapter);

            }else if (typeResult.equals("2")){

            }else if (typeResult.equals("3")){
                try {
                    JSONObject json_data = new JSONObject(output.toString());
                    String apiReturnResult=json_data.getString("result");
                    // A reply whose "result" is "done" triggers a full reload of the record list.
                    // Any other value keeps the current list.
                    if (Objects.equals(apiReturnResult, "done")){
                        loadTableView("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onButtonClickListner(final int position, String value, String type, View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        //qr code
        if(Objects.equals(type, "qr")){
            JSONObject orderNumberOnly = new JSONObject();
            String record="";
            try {
                // position must be a valid index into jArray. That holds while the adapter shows
                // the list built from the same reply.
                JSONObject json_data = jArray.getJSONObject(position);
                record = json_data.getString("ordePaidRef");
                // The payload is one JSON object with keys var1 to var4, where var4 is the value
                // the adapter passed for the row. If a JSONException occurs, record stays "" and
                // the partly filled object is still sent.
                orderNumberOnly.put("var2", "orderrec");
                orderNumberOnly.put("var3", "0");
                orderNumberOnly.put("var4", value);
                orderNumberOnly.put("var1", getResources().getString(R.string.appID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The object is wrapped in a one-element JSON array and serialized, so the QR screen
            // receives text shaped like [{"var2":"orderrec",...}].
            JSONArray qrCodeSendOut = new JSONArray();
            qrCodeSendOut.put(orderNumberOnly);
            String qrCodeReadyForsend =qrCodeSendOut.toString();
            Intent intent = new Intent (this, qr_code_gen.class);
            intent.putExtra("qrcodeword", qrCodeReadyForsend);
            // The record's paid reference becomes the topic shown on the QR screen.
            intent.putExtra("topic", record);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        //order detail
        if(Objects.equals(type, "detail")){
            Intent intent = new Intent(this, marketRecordDetail.class);
            // For detail taps, value is forwarded unchanged as the orderID extra.
            intent.putExtra("orderID", value);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newest intent, not the one that first
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);

        }
    }
    /**
     * Hides the search options view, drops keyboard focus and collapses the search item, then
     * reloads the list with the picked text.
     */
    private void afterSearchPicked(String selection){
        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        searchItem.collapseActionView();
        loadTableView(selection);
    }

    public void loadTableView (String getKey){
        // A new dialog is created on each call. The callbacks dismiss whichever dialog the field
        // holds at that moment.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences getUserInfo = getSharedPreferences("Login", MODE_PRIVATE);
        String memberName1=getUserInfo.getString("Unm", "");
        String loginPW1=getUserInfo.getString("Psw", "");
        String subShop = getUserInfo.getString("shopSubType", "");
        // The stored base link is used as a prefix: the script name is appended to it directly,
        // with no separator added.
        String severLink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
        //Set full linl to pass data
        String fullLink = severLink + "getShopRecord.php";
        // With no format arguments, String.format returns the text unchanged, unless it contains a
        // '%' sign, which would be read as a format specifier.
        String URLforQuery = String.format(fullLink);
        //http client post
        AsyncHttpClient client = new AsyncHttpClient();
        // RequestParams takes alternating key/value pairs and sends them as form fields. Missing
        // preferences are sent as empty strings.
        client.post(URLforQuery, new RequestParams("memberName", memberName1, "loginPW", loginPW1, "subShop", subShop), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                //called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The raw reply bytes are decoded as UTF-8 before being parsed as a JSON array of
                // order objects.
                String responseBody = new String(response, StandardCharsets.UTF_8);
                try {
                    newsList = new ArrayList<News>();
                    jArray= new JSONArray(responseBody);
                    for (int i = 0; i < jArray.length(); i++) {
                        News news = new News();
                        JSONObject json_data = jArray.getJSONObject(i);

                        news.setItemID1(json_data.getString("orderID"));
                        news.setItemDetail1(json_data.getString("ordePaidRef"));
                        news.setItemDetail12(json_data.getString("orderTime"));
                        news.setItemDetail13(json_data.getString("payAmount"));
                        news.setItemDetail2(json_data.getString("orderPaidCurr"));
                        news.setItemDetail22(json_data.getString("paymentType"));
                        news.setItemDetail23(json_data.getString("payment"));
                        newsList.add(news);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter = new marketRecordAdapter(getApplicationContext(),R.layout.row_recod, newsList);
                adapter.setCustomButtonListner(marketRecordList.this);
                list.setAdapter(adapter);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a failed request the no-network alert is shown, then the spinner is closed.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }


            // The spinner is closed on a retry as well, so the user regains control while the
            // client tries again.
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
        // Leaving the screen plays the reverse of the enter/exit animation used when opening
        // screens from here.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
    /**
     * A one-button alert whose Close button just dismisses it.
     */
    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title ).create();
        builder.show();
    }
    /**
     * Pressing OK steps pageNum back by one and reloads the list from the server.
     */
    public void lastpage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.latepagela)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pageNum=pageNum-1;
                        loadTableView("");
                        dialog.dismiss();
                    }
                }).setTitle(R.string.latepagela_title ).create();
        builder.show();
    }
    /**
     * Opens marketShipOption with jsonReadyToPass as the "shipOption" extra. That screen parses it
     * as a JSON array: entry 1 is an object holding "deliveryHow", and entry 2 is the array of
     * shipping options.
     */
    public void checkOutBtn(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        Intent intent = new Intent (this, marketShipOption.class);
        intent.putExtra("shipOption", jsonReadyToPass);// jsonShip
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
    protected boolean isAlwaysExpanded() {
        return false;
    }

}
