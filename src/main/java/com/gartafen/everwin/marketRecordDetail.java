/*
 * Shows one shop order and lets the user open a QR code for its open entries. onCreate reads the
 * orderID extra and calls loadTableView, which shows a spinner and posts the stored login to
 * getShopRecordDetail.php. The reply is a JSON array: element 0 is the order summary and element 1
 * the item rows, which become News rows in a marketShopConfirmAdapter. jArrayOrg keeps the reply
 * so a row tap can list that row's Var4 QR entries, and picking an open one starts qr_code_gen.
 * processFinish parses the same reply shape and dismisses the spinner loadTableView creates, so
 * loadTableView must run first.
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

public class marketRecordDetail extends AppCompatActivity implements AsyncResponse{

    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_itemID = "com.newthinktank.myfristapp.message";


    //Member Data
    String unm;
    String pass;




    private BottomNavigationView bottomNavigationView;

    ListView list;
    marketShopConfirmAdapter adapter;
    RelativeLayout searchOptionView;
    searchOptionAdapter adapterSearch;
    Toolbar toolbar;
    TextView textCartItemCount;

    SearchView user_search;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    TextView orderRef;

    ArrayList<News> newsList;
    ArrayList<News> filteredNewsList = new ArrayList<News>();
    MenuItem searchItem;
    String removingItem = "No";

    int joinCount = 0;

    int mCartItemCount = 0;
    int pageNum = 1;

    private static final String TAG = "cartList";
    String comeInArray;
    String shopName;
    String comeInOrderID;
    String orderIDcompleted;
    TextView totalprice;

    JSONArray jsonShippingOption;
    /**
     * Holds element 1 of the latest reply, the item rows; each parse and each row tap reassign it.
     */
    JSONArray jArray;
    /**
     * Whole parsed reply from the latest load. Row taps read element 1 from it at tap time, so its
     * order must match newsList, which is built from that element.
     */
    JSONArray jArrayOrg;
    /**
     * Dialog labels rebuilt on each row tap, one per QR entry; an entry whose qrStatus is not
     * open, redeemed or expired leaves its slot null.
     */
    String[] wordingList;

    TextView subTotalCurr;


    ArrayList ansArrayBack;

    /**
     * Spinner created by loadTableView and closed by processFinish and by the response callbacks;
     * processFinish calls dismiss on it directly, so it must already exist.
     */
    ProgressDialog dialog;
    @Override
    protected  void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_market_recorddetail);
        jsonShippingOption = new JSONArray();
        Intent intent = getIntent();
        // The orderID extra is appended to the request URL; when the extra is absent the value is
        // null and is appended as the text null.
        comeInOrderID = intent.getStringExtra("orderID");

        setProgressBarIndeterminateVisibility(true);


        getSupportActionBar().hide();

        list = (ListView)findViewById(R.id.shipOptionList);
        totalprice = (TextView) findViewById(R.id.textView49);
        orderRef = (TextView) findViewById(R.id.textView46);
        // Starts the request last, because the response callbacks write to totalprice, orderRef
        // and list, which must be found first.
        loadTableView("");
    }



    @Override
    public void processFinish(StringBuilder output,String typeResult) {


        // Dismisses before checking output, so the spinner closes on both failure and success.
        dialog.dismiss();
        // A null output is treated as a network failure and shows the no-network dialog without
        // touching the list.
        if (output==null)
        {
            nonetwork();

        } else {
            // Only type "1" replies are parsed; any other type just closes the spinner.
            if(typeResult.equals("1")){
                try {
                    jArrayOrg =new JSONArray(output.toString());

                    // Element 0 must carry result and orderID. A missing key throws and skips the
                    // list rebuild, but the adapter below is still set with the previous newsList.
                    String result = jArrayOrg.getJSONObject(0).getString("result");
                    String orderID= jArrayOrg.getJSONObject(0).getString("orderID");

                    // The views and list are rebuilt only when result is exactly done and orderID
                    // is non-empty. The total reads currency, a space, then the amount; orderRef
                    // gets the paid status on a second line, so reference R with status S shows R,
                    // then "- S -" below.
                    if (Objects.equals(result, "done")&& orderID.length()>0){
                        orderIDcompleted =orderID;
                        totalprice.setText(jArrayOrg.getJSONObject(0).getString("shopCurr").toString()+" " + jArrayOrg.getJSONObject(0).getString("totalprice").toString());
                        orderRef.setText(jArrayOrg.getJSONObject(0).getString("orderRef").toString()+"\n- " +jArrayOrg.getJSONObject(0).getString("orderPaidStatus").toString()+" -");
                        jArray = jArrayOrg.getJSONArray(1);
                        News newsOption2;
                        newsList = new ArrayList<News>();

                        // One News per item row, kept in reply order so list positions match
                        // indexes in element 1.
                        for (int i = 0; i < jArray.length(); i++) {
                            newsOption2 = new News();
                            JSONObject explrObject2 = jArray.getJSONObject(i);

                            // Var1, Var3 and Var2 fill item details 1, 12 and 2; a missing key
                            // throws and ends the whole loop.
                            newsOption2.setItemDetail1(explrObject2.getString("Var1"));
                            newsOption2.setItemDetail12(explrObject2.getString("Var3"));
                            newsOption2.setItemDetail2(explrObject2.getString("Var2"));
                            // Detail 23 defaults to empty and becomes show only when Var4 is
                            // present and non-empty. A missing or non-array Var4 throws a
                            // JSONException that the inner catch swallows, so the row is still
                            // added.
                            newsOption2.setItemDetail23("");

                            try {
                                JSONArray finalarray2 = explrObject2.getJSONArray("Var4") ;
                                if (finalarray2.length()>0) {
                                    newsOption2.setItemDetail23("show");
                                } }catch (JSONException e){
                                //do nothing
                            }


                            newsList.add(newsOption2);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter replaces the old one on every type "1" reply, even when the result
                // was not done.
                adapter = new marketShopConfirmAdapter(this.getApplicationContext(),R.layout.row_shop_confirm, newsList);

                list.setAdapter(adapter);

                // The tap handler reads jArrayOrg at tap time rather than the News rows, using
                // position as the index into element 1.
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);


                        try{
                            jArray = jArrayOrg.getJSONArray(1);
                            JSONObject explrObject2 = jArray.getJSONObject(position);
                            // A row without a Var4 array throws here and the catch skips the
                            // dialog; an empty array shows nothing.
                            final JSONArray finalarray2 = jArrayOrg.getJSONArray(1).getJSONObject(position).getJSONArray("Var4");
                            if (finalarray2.length()>0){
                                AlertDialog.Builder builder = new AlertDialog.Builder(marketRecordDetail.this);
                                // Each label is the showqrcode_4 text, the 1-based entry number
                                // and a status word in parentheses; the third entry with status
                                // open reads as the showqrcode_4 text, 3, then the showqrcode_6
                                // text in parentheses.
                                wordingList = new String[finalarray2.length()];
                                for (int i=0;i<finalarray2.length();i++){
                                    String tempStatus= finalarray2.getJSONObject(i).getString("qrStatus");
                                    if (tempStatus.equals("open")){
                                        wordingList[i] = getResources().getString(R.string.showqrcode_4)+" " +(i+1)+ " " +"("+getResources().getString(R.string.showqrcode_6)+")";
                                    }
                                    if (tempStatus.equals("redeemed")){
                                        wordingList[i] =getResources().getString(R.string.showqrcode_4)+" " +(i+1)+ " " +"("+getResources().getString(R.string.showqrcode_5)+")";
                                    }
                                    if (tempStatus.equals("expired")){
                                        wordingList[i] = getResources().getString(R.string.showqrcode_4)+" " +(i+1)+ " " +"("+getResources().getString(R.string.showqrcode_7)+")";
                                    }
                                }




                                // -1 preselects no entry. Choosing an entry leaves the dialog
                                // open, and only an open entry starts the QR screen; redeemed or
                                // expired entries do nothing.
                                builder.setSingleChoiceItems(wordingList, -1, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            String status = finalarray2.getJSONObject(which).getString("qrStatus");
                                            if (status.equals("open")) {
                                                showQRcode(finalarray2.getJSONObject(which).getString("qrID"), finalarray2.getJSONObject(which).getString("qrRadomNum"),getResources().getString(R.string.showqrcode_3));
                                            }
                                        }
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Not cancelable, so back or an outside touch does not close it;
                                // the neutral button, whose listener is empty, still closes it
                                // through the default button behaviour.
                                builder.setCancelable(false);
                                builder.setTitle(getResources().getString(R.string.showqrcode_2));
                                builder.setNeutralButton(getResources().getString(R.string.showqrcode_11), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();

                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });



            }

        }
    }

    /**
     * Packs the app ID, the fixed action orderRedeem, a fixed 0, the QR ID and its random number
     * into one JSON object. It wraps that object in a one-element array and passes the array's
     * text to qr_code_gen as qrcodeword, with topic as a second extra.
     */
    void showQRcode(String qrID, String radomNum,String topic){
        JSONObject itemCart = new JSONObject();
        try {
            itemCart.put("var2","orderRedeem");
            itemCart.put("var3","0");
            itemCart.put("var4",qrID);
            itemCart.put("var1", getResources().getString(R.string.appID));
            itemCart.put("var5", radomNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jArray = new JSONArray();
        jArray.put(itemCart);
        String item = jArray.toString();

        Intent intent = new Intent(marketRecordDetail.this, qr_code_gen.class);
        intent.putExtra("qrcodeword", item);
        intent.putExtra("topic", topic);
        startActivity(intent);
        // Custom enter and exit animations replace the default transition for the started screen.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);

        handleIntent(intent);
    }

    /**
     * Reads the search query only for ACTION_SEARCH intents; other actions are ignored.
     */
    private void handleIntent(Intent intent){
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    public boolean onClose(){
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;

    }


    /**
     * Shows a blocking spinner, builds the request from values saved under the Login preferences
     * and posts it. The reply is handled by onSuccess below, which parses it the same way as
     * processFinish.
     */
    public void loadTableView(String text){


        dialog = new ProgressDialog(marketRecordDetail.this);
        dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        // Outside touches do not close the spinner; it closes only when a callback dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        SharedPreferences myPrefs = this.getSharedPreferences("Login", MODE_PRIVATE);
        // Missing credentials default to empty strings and are still sent.
        String unm = myPrefs.getString("Unm", "");
        String pass = myPrefs.getString("Psw", "");
        String langIso = myPrefs.getString("lang", "");
        String stringKey = "";
        // Only lang zh selects the Chinese string set; any other value, including an unset empty
        // one, selects English.
        if (langIso.equals("zh")){
            stringKey = "stringChi";
        }else
        {
            stringKey = "stringEng";
        }
        SharedPreferences myPrefs2 = this.getSharedPreferences("Login", MODE_PRIVATE);
        // Server base saved under Login; the endpoint name is appended directly, so the stored
        // value supplies any trailing slash.
        String severLink = myPrefs2.getString("severLink", "");

        // With severLink B, lang zh and orderID 42 the URL is B followed by
        // getShopRecordDetail.php?languge=stringChi&orderID=42. The credentials go in the POST
        // body as memberName and loginPW, not in the URL.
        String url = String.format(severLink + "getShopRecordDetail.php?"+ "languge="+stringKey + "&orderID="+comeInOrderID);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Closes the spinner before parsing, so it is gone whatever the parse result.
                if (dialog!=null) {    dialog.dismiss();}
                // The body bytes are decoded as UTF-8 before parsing.
                String responseText= new String(response, StandardCharsets.UTF_8);
                try {
                    // Same reply layout and row mapping as processFinish: element 0 is the summary
                    // and element 1 the rows.
                    jArrayOrg =new JSONArray(responseText);

                    String result = jArrayOrg.getJSONObject(0).getString("result");
                    String orderID= jArrayOrg.getJSONObject(0).getString("orderID");

                    // Only a done result with a non-empty orderID rebuilds newsList and the
                    // summary views.
                    if (Objects.equals(result, "done")&& orderID.length()>0){
                        orderIDcompleted =orderID;
                        totalprice.setText(jArrayOrg.getJSONObject(0).getString("shopCurr").toString()+" " + jArrayOrg.getJSONObject(0).getString("totalprice").toString());
                        orderRef.setText(jArrayOrg.getJSONObject(0).getString("orderRef").toString()+"\n- " +jArrayOrg.getJSONObject(0).getString("orderPaidStatus").toString()+" -");
                        jArray = jArrayOrg.getJSONArray(1);
                        News newsOption2;
                        newsList = new ArrayList<News>();

                        for (int i = 0; i < jArray.length(); i++) {
                            newsOption2 = new News();
                            JSONObject explrObject2 = jArray.getJSONObject(i);

                            newsOption2.setItemDetail1(explrObject2.getString("Var1"));
                            newsOption2.setItemDetail12(explrObject2.getString("Var3"));
                            newsOption2.setItemDetail2(explrObject2.getString("Var2"));
                            newsOption2.setItemDetail23("");

                            // Var4 marks rows that have QR entries; the caught exception leaves
                            // rows without it at an empty detail 23.
                            try {
                                JSONArray finalarray2 = explrObject2.getJSONArray("Var4") ;
                                if (finalarray2.length()>0) {
                                    newsOption2.setItemDetail23("show");
                                } }catch (JSONException e){
                                //do nothing
                            }


                            newsList.add(newsOption2);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set even when parsing failed, reusing the newsList from an earlier load.
                adapter = new marketShopConfirmAdapter(getApplicationContext(),R.layout.row_shop_confirm, newsList);

                list.setAdapter(adapter);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);


                        try{
                            // position indexes element 1 directly because newsList was built from
                            // it in the same order.
                            jArray = jArrayOrg.getJSONArray(1);
                            JSONObject explrObject2 = jArray.getJSONObject(position);
                            final JSONArray finalarray2 = jArrayOrg.getJSONArray(1).getJSONObject(position).getJSONArray("Var4");
                            if (finalarray2.length()>0){
                                AlertDialog.Builder builder = new AlertDialog.Builder(marketRecordDetail.this);
                                // Labels use the same format as in processFinish and are numbered
                                // from 1.
                                wordingList = new String[finalarray2.length()];
                                for (int i=0;i<finalarray2.length();i++){
                                    String tempStatus= finalarray2.getJSONObject(i).getString("qrStatus");
                                    if (tempStatus.equals("open")){
                                        wordingList[i] = getResources().getString(R.string.showqrcode_4)+" " +(i+1)+ " " +"("+getResources().getString(R.string.showqrcode_6)+")";
                                    }
                                    if (tempStatus.equals("redeemed")){
                                        wordingList[i] =getResources().getString(R.string.showqrcode_4)+" " +(i+1)+ " " +"("+getResources().getString(R.string.showqrcode_5)+")";
                                    }
                                    if (tempStatus.equals("expired")){
                                        wordingList[i] = getResources().getString(R.string.showqrcode_4)+" " +(i+1)+ " " +"("+getResources().getString(R.string.showqrcode_7)+")";
                                    }
                                }




                                // Selecting an open entry starts qr_code_gen; other statuses leave
                                // the dialog showing.
                                builder.setSingleChoiceItems(wordingList, -1, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            String status = finalarray2.getJSONObject(which).getString("qrStatus");
                                            if (status.equals("open")) {
                                                showQRcode(finalarray2.getJSONObject(which).getString("qrID"), finalarray2.getJSONObject(which).getString("qrRadomNum"),getResources().getString(R.string.showqrcode_3));
                                            }
                                        }
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Only the neutral button closes the dialog.
                                builder.setCancelable(false);
                                builder.setTitle(getResources().getString(R.string.showqrcode_2));
                                builder.setNeutralButton(getResources().getString(R.string.showqrcode_11), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();

                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });



            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                nonetwork();
                if (dialog!=null) {
                    dialog.dismiss();
                }


            }

            @Override
            public void onRetry(int retryNo){
                if (dialog!=null) {
                    dialog.dismiss();
                }


            }

        });
    }

    @Override
    public void onBackPressed() {
        // The transition override comes after super so it applies to the finish that super starts.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }


    /**
     * Shows a dialog with the no-network title and message and a single Close button that
     * dismisses it.
     */
    public void nonetwork(){
        // 1. Instantiate an AlertDialog.Builder with its constructor
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                }).setTitle(R.string.nonetwork_title);

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        builder.show();
    }
}
