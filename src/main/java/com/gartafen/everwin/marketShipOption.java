/*
 * Lets the user choose a shipping method before checkout. onCreate reads the "shipOption" extra as
 * a JSON array. The object at entry 1 supplies the "deliveryHow" reminder text, and the array at
 * entry 2 supplies the options, which makeShipTable turns into one row each. Tapping a row reads
 * that option's shipID, shipNeedCount and payRequest. A shipNeedCount of "0" goes straight to
 * marketShopConfirm with a built order link and request params. Any other value goes to
 * marketShipOptionDetail, which receives the original extra string, the chosen shipID, the coupon
 * and the promotion code.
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
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marketShipOption extends AppCompatActivity implements AsyncResponse {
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
    ProgressDialog dialog;//loading display
    marketShipOptionAdapter adapter;
    ListView list;
    Toolbar toolbar;
    ArrayList<News> newsList;
    ArrayList<News> filteredNewsList=new ArrayList<>();
    searchOptionAdapter adapterSearch;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    RelativeLayout searchOptionView;
    int joinCount=0;// Count add to select list number.
    //Cart top view
    int mCartItemCount=0;
    TextView textCartItemCount;
    TextView subTotalPrice;
    TextView subTotalCurr;
    JSONArray jArrayOrg;
    JSONArray jArray;
    MenuItem searchItem;
    String unm;
    String pass;
    int pageNum=1;
    String comeInArray;
    /**
     * Holds one JSON object per shipping option. Row positions in the list are indexes into this
     * array.
     */
    JSONArray jsonShippingOption;
    String comeInCoupon="";
    String comeInPromotionCode="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //That use in Layout builder
        setContentView(R.layout.activity_shipping_select);
        //Get data from go into screen
        jsonShippingOption =new JSONArray();
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, replacing the "" defaults. A null
        // coupon then appears as the text "null" when concatenated into the order link.
        comeInArray = intent.getStringExtra("shipOption");
        comeInCoupon=intent.getStringExtra("comeInCoupon");
        comeInPromotionCode=intent.getStringExtra("comeInPromotionCode");
        try {
            // The extra must hold at least three entries. Entry 2 is read before entry 1, so if
            // entry 2 is missing the exception skips the reminder too, and the option list stays
            // empty.
            jArrayOrg= new JSONArray(comeInArray);
            jsonShippingOption =jArrayOrg.getJSONArray(2);
            JSONObject getReminder =jArrayOrg.getJSONObject(1);
            String textReminderS=getReminder.getString("deliveryHow");
            TextView textReminder=findViewById(R.id.textView46);
            textReminder.setText(textReminderS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();
        //Set the list adapter
        list = findViewById (R.id.shipOptionList);

        list.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        String shipID="";
                        String shipNeedCount="";
                        String payRequest="";
                        try {
                            // i matches the index in jsonShippingOption because makeShipTable adds
                            // exactly one row per entry. If any lookup fails, the remaining values
                            // stay "".
                            shipID=jsonShippingOption.getJSONObject(i).getString("shipID");
                            shipNeedCount=jsonShippingOption.getJSONObject(i).getString("shipNeedCount");
                            payRequest=jsonShippingOption.getJSONObject(i).getString("payRequest");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the exact string "0" goes straight to confirmation. If the lookup
                        // failed, shipNeedCount is "", so the tap goes to the detail screen
                        // instead.
                        if (Objects.equals(shipNeedCount, "0")){
                            SharedPreferences getUserInfo = getSharedPreferences("Login", MODE_PRIVATE);
                            String memberName1=getUserInfo.getString("Unm", "");
                            String loginPW1=getUserInfo.getString("Psw", "");
                            String subShop = getUserInfo.getString("shopSubType", "");
                            //get the language
                            String lang=getUserInfo.getString("lang", "");
                            // Only the stored language "zh" selects stringChi. Any other value,
                            // including an empty one, selects stringEng.
                            String languageStr="stringEng";
                            if (Objects.equals(lang, "zh")){
                                languageStr="stringChi";
                            }
                            String severLink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
                            //Set full linl to pass data
                            String fullLink= severLink+"marketOrderCreate.php?payForWhat=shop"+"&languge="+languageStr+"&orderShipID="+shipID+"&coupon="+comeInCoupon;
                            String URLforQuery = String.format(fullLink);
                            Intent intent = new Intent(marketShipOption.this, marketShopConfirm.class);
                            intent.putExtra("madeLink", URLforQuery);
                            // The login name, password, sub-shop and promotion code travel to the
                            // next screen inside a RequestParams extra, not in the link.
                            intent.putExtra("madeParams", new RequestParams("memberName", memberName1, "loginPW", loginPW1, "subShop", subShop, "promotionCode", comeInPromotionCode));
                            intent.putExtra("paymentRequest", payRequest);
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        }else{
                            //select shipping method detail option
                            Intent intent = new Intent(marketShipOption.this, marketShipOptionDetail.class);
                            // The untouched original string is passed on, so the detail screen can
                            // reparse the same structure.
                            intent.putExtra("shipOption", comeInArray);
                            intent.putExtra("selectedShippingType", shipID);
                            intent.putExtra("paymentRequest", payRequest);
                            intent.putExtra("comeInCoupon", comeInCoupon);
                            intent.putExtra("comeInPromotionCode", comeInPromotionCode);
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        }




                    }

                }
        );
        makeShipTable();
    }

    /**
     * Each row shows shipDetail and shipDetail2. An entry whose fields fail to read is still added
     * as an empty row, which keeps row positions aligned with jsonShippingOption indexes.
     */
    private void makeShipTable() {
        newsList = new ArrayList<News>();
        for (int i = 0; i < jsonShippingOption.length(); i++) {
            News news = new News();
            try {
                JSONObject json_data = jsonShippingOption.getJSONObject(i);
                news.setItemDetail1(json_data.getString("shipDetail"));
                news.setItemDetail2(json_data.getString("shipDetail2"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newsList.add(news);
        }
        adapter = new marketShipOptionAdapter(getApplicationContext(), R.layout.row_shipping_option, newsList);
        list.setAdapter(adapter);
    }

    /**
     * Same badge rule as the record list: hidden at 0, otherwise the count is shown capped at 99.
     * Nothing happens while the view is null.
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
     * Only dismisses the loading dialog; the delivered output is not read here.
     */
    public void processFinish(final StringBuilder output, String typeResult){
        dialog.dismiss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);

        }
    }

    @Override
    public void onBackPressed() {
        // Going back plays the reverse slide animation, matching the enter/exit pair used when
        // opening the next screen.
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

    public void checkOutBtn(View view) {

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

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
