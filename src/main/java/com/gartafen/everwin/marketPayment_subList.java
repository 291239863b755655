/*
 * Fetches a list of payment options from the server and shows them in a list. When the user is
 * logged in, tapping an option opens marketPayment with that option's Stripe name, currency and
 * amount as extras and "Sub" as the action. onCreate finds the views and calls getPaymentInfo,
 * which shows a spinner and requests getPaymentSubList.php with a language parameter. On success
 * it parses "type" into jArrayPayTypeList and the adapter rows, and "topic.topicWording" into the
 * heading; processFinish, the AsyncResponse callback, does the same parsing for typeResult "1".
 * The tap handler reads jArrayPayTypeList by position, so rows and array entries must stay in the
 * same order.
 */
package com.gartafen.everwin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.paypal.android.sdk.payments.PayPalConfiguration;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marketPayment_subList extends AppCompatActivity implements AsyncResponse {

    private static final String TAG = "marketPayment_customAmount";
    private static final int SDK_PAY_FLAG = 1;

    ListView payTypeList;

    ArrayList<News> payTypeAdapterList;

    private BottomNavigationView bottomNavigationView;

    TextView item1;
    TextView item2;
    TextView item3;
    Button backHome;

    ProgressDialog dialog;

    String orderIDcompleted;
    EditText amountText;
    Button addvalueaction;

    String amountToPay;
    String selectedPayTypeWord;
    String shopCurrForPayment;

    /**
     * Set on each successful parse; the item click handler indexes it with the list position.
     */
    JSONArray jArrayPayTypeList;
    JSONObject jsonOrg;

    // stripe
    private static String PUBLISHABLE_KEY;
    int m_stripeRequestCode = 888;

    // PayPal
    PayPalConfiguration m_configuration;
    String m_paypalClientId;
    int m_paypalRequestCode = 999;

    Intent m_service;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_sublist);

        Intent intent1 = getIntent();

        getSupportActionBar().hide();

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading");

        item2 =  findViewById(R.id.textView47_sub);
        payTypeList = findViewById(R.id.payTypeListView_sub);

        // Must run after item2 and payTypeList are assigned, because the success callback writes
        // to both. The list stays empty until the response arrives.
        getPaymentInfo();

    }

    @Override
    public void processFinish(StringBuilder output, String typeResult) {


        // Relies on dialog having been created in onCreate; a null output is treated as a network
        // failure.
        dialog.dismiss();
        if (output == null) {
            nonetwork();
        } else {
            // Only typeResult "1" is handled, and any other value leaves the screen unchanged.
            if (typeResult.equals("1")) {

                try {

                    String langChoice;
                    SharedPreferences loginPref = this.getSharedPreferences("Login", MODE_PRIVATE);
                    // Any language other than "zh", including an unset one, selects the English
                    // names.
                    if (loginPref.getString("lang", "").equals("zh")) {
                        langChoice = "stringChi";
                    } else {
                        langChoice = "stringEng";
                    }

                    jsonOrg = new JSONObject(output.toString());
                    jArrayPayTypeList = jsonOrg.getJSONArray("type");

                    JSONObject jsonPayTopic = jsonOrg.getJSONObject("topic");
                    String topicWording = jsonPayTopic.getString("topicWording");

                    item2.setText(topicWording);

                    payTypeAdapterList = new ArrayList<>();

                    for (int i = 0; i < jArrayPayTypeList.length(); i++) {

                        News news = new News();

                        JSONObject jsonobject1 = jArrayPayTypeList.getJSONObject(i);
                        // The row subtitle is currency and amount joined by a space: "USD" and
                        // "100" give "USD 100".
                        String detail1 = jsonobject1.getString("paySubCurr") + " " + jsonobject1.getString("paySubAmount");

                        if (langChoice.equals("stringChi")) {
                            news.setItemDetail1(jsonobject1.getString("paySubNameChi"));
                        } else {
                            news.setItemDetail1(jsonobject1.getString("paySubNameEng"));
                        }

                        news.setItemDetail2(detail1);

                        payTypeAdapterList.add(news);

                    }

                    maketPaymentAdapter_sublist adapter1 = new maketPaymentAdapter_sublist(
                            getApplicationContext(),
                            R.layout.row_paysublist,
                            payTypeAdapterList
                    );

                    payTypeList.setAdapter(adapter1);

                    // Replaces any listener from an earlier parse; position matches the index in
                    // jArrayPayTypeList because rows were added in array order.
                    payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                                if (MainActivity.checklogIn(marketPayment_subList.this)) {

                                    try {
                                        // paySubStripeName is not needed to build the rows, so an
                                        // entry without it still appears in the list, but tapping
                                        // it does nothing.
                                        String paySubName = jArrayPayTypeList.getJSONObject(position).getString("paySubStripeName");
                                        String paySubCurr = jArrayPayTypeList.getJSONObject(position).getString("paySubCurr");
                                        String paySubAmount = jArrayPayTypeList.getJSONObject(position).getString("paySubAmount");

                                        Intent intent = new Intent(marketPayment_subList.this, marketPayment.class);
                                        // orderIDcompleted is sent as an empty string, together
                                        // with the action "Sub" and the three values of the tapped
                                        // entry.
                                        intent.putExtra("orderIDcompleted", "");
                                        intent.putExtra("comInPaymentAction","Sub");
                                        intent.putExtra("paySubStripeName", paySubName);
                                        intent.putExtra("paySubCurr", paySubCurr);
                                        intent.putExtra("paySubAmount", paySubAmount);

                                        startActivity(intent);
                                        overridePendingTransition(R.anim.enter, R.anim.exit);

                                    } catch (JSONException e) {
                                        // a malformed entry is ignored
                                    }

                                }
                            }
                        });
                    } catch(JSONException e){
                        // A parse failure here only prints the stack trace; the HTTP path below
                        // also shows the no-network dialog.
                        e.printStackTrace();
                    }
                }
            }

        }


        /**
         * Closes the screen with the left_to_right and right_to_left animations rather than the
         * enter and exit pair used when moving forward.
         */
        @Override
        public void onBackPressed () {
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }

        /**
         * Returns true without adding items, so the options menu stays empty.
         */
        @Override
        public boolean onCreateOptionsMenu (Menu menu){
            return true;
        }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            // Reports every selection as handled without acting on it.
            return true;
        }


        /**
         * Only informs the user: the Close button dismisses the dialog and no new request is
         * started.
         */
        public void nonetwork () {

            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // 2. Chain together various setter methods to set the dialog characteristics
            builder.setMessage(R.string.nonetwork_word)
                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(R.string.nonetwork_title).create();
            builder.show();

        }

        private void getPaymentInfo () {

            String langChoice;

            // Replaces the dialog made in onCreate, so the later dismiss calls act on this
            // spinner.
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            SharedPreferences loginPref = this.getSharedPreferences("Login", MODE_PRIVATE);
            String Unm = loginPref.getString("Unm", "");
            String Psw = loginPref.getString("Psw", "");

            SharedPreferences loginSP = this.getSharedPreferences("Login", MODE_PRIVATE);
            String queryLang = loginSP.getString("lang", "");

            // Same rule as in the response parsing: "zh" selects the Chinese names and anything
            // else the English ones.
            if (queryLang.equals("zh")) {
                langChoice = "stringChi";
            } else {
                langChoice = "stringEng";
            }

            // Sends langChoice as the languge query parameter, ending in
            // getPaymentSubList.php?languge=stringEng for a non-Chinese setting.
            String severlink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "getPaymentSubList.php?" + "languge=" + langChoice;

            String url =

                    String.format(severlink);

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // Closes the spinner before parsing, so it is gone even if the body turns out
                    // to be invalid.
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // The response bytes are decoded as UTF-8 before JSON parsing.
                    String json = new String(response, StandardCharsets.UTF_8);

                    try {

                        String langChoice;
                        SharedPreferences loginPref = getSharedPreferences("Login", MODE_PRIVATE);
                        // Reads the language again when the response arrives, so a change made
                        // while the request was in flight decides which names are shown.
                        if (loginPref.getString("lang", "").equals("zh")) {
                            langChoice = "stringChi";
                        } else {
                            langChoice = "stringEng";
                        }

                        // A body that is not a JSON object with a "type" array and a "topic"
                        // object holding "topicWording" throws JSONException and ends in the catch
                        // below.
                        jsonOrg = new JSONObject(json);
                        jArrayPayTypeList = jsonOrg.getJSONArray("type");

                        JSONObject jsonPayTopic = jsonOrg.getJSONObject("topic");
                        String topicWording = jsonPayTopic.getString("topicWording");

                        item2.setText(topicWording);

                        payTypeAdapterList = new ArrayList<>();

                        for (int i = 0; i < jArrayPayTypeList.length(); i++) {

                            News news = new News();

                            JSONObject jsonobject1 = jArrayPayTypeList.getJSONObject(i);
                            String detail1 = jsonobject1.getString("paySubCurr") + " " + jsonobject1.getString("paySubAmount");

                            if (langChoice.equals("stringChi")) {
                                news.setItemDetail1(jsonobject1.getString("paySubNameChi"));
                            } else {
                                news.setItemDetail1(jsonobject1.getString("paySubNameEng"));
                            }

                            news.setItemDetail2(detail1);

                            payTypeAdapterList.add(news);

                        }

                        maketPaymentAdapter_sublist adapter1 = new maketPaymentAdapter_sublist(
                                getApplicationContext(),
                                R.layout.row_paysublist,
                                payTypeAdapterList
                        );

                        payTypeList.setAdapter(adapter1);

                        // Same tap handling as in processFinish, reading the array that this
                        // response has just stored.
                        payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                                if (MainActivity.checklogIn(marketPayment_subList.this)) {

                                    try {
                                        String paySubName = jArrayPayTypeList.getJSONObject(position).getString("paySubStripeName");
                                        String paySubCurr = jArrayPayTypeList.getJSONObject(position).getString("paySubCurr");
                                        String paySubAmount = jArrayPayTypeList.getJSONObject(position).getString("paySubAmount");

                                        Intent intent = new Intent(marketPayment_subList.this, marketPayment.class);
                                        intent.putExtra("orderIDcompleted", "");
                                        intent.putExtra("comInPaymentAction","Sub");
                                        intent.putExtra("paySubStripeName", paySubName);
                                        intent.putExtra("paySubCurr", paySubCurr);
                                        intent.putExtra("paySubAmount", paySubAmount);

                                        startActivity(intent);
                                        overridePendingTransition(R.anim.enter, R.anim.exit);

                                    } catch (JSONException e) {
                                        // a malformed entry is ignored
                                    }

                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure is reported with the same no-network dialog as a failed
                        // request.
                        nonetwork();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    // Any HTTP failure shows the no-network dialog before the spinner is closed.
                    nonetwork();

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    // A retry closes the spinner, so no progress is shown while the retried
                    // request runs.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            });
        }

    }
