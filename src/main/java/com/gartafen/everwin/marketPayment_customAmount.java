/*
 * Lets a logged-in member pay a typed-in amount to a shop through one of the shop's payment
 * providers. Startup posts for the shop's currency, purpose text and pay types, which fill two
 * labels and a list. A row tap checks the amount, asks for confirmation, then posts the amount to
 * create an order. The positive numeric id returned goes into orderIDcompleted and starts the
 * chosen flow: the Stripe screen, the PayPal SDK screen, or an Alipay order string run off the
 * main thread. A server reply of done on confirmation opens the payment-done screen.
 */
package com.gartafen.everwin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.gartafen.everwin.activity.PaymentActivityStripe;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
 * Also serves as an AsyncResponse callback; processFinish handles, keyed by a type code, responses
 * similar to those the Loopj handlers below parse inline.
 */
public class marketPayment_customAmount extends AppCompatActivity  implements AsyncResponse{

    Button backHome;
    /**
     * Progress spinner shared by the network calls; getPaymentInfo, getAlipayOrderString and
     * confirmCompleteAlipay each replace it with a fresh instance before showing it, and the
     * response handlers dismiss whichever instance the field holds at that moment.
     */
    ProgressDialog dialog;
    String shopCurrForPayment;
    /**
     * Pay-info payload: element 0 is the shop info object and element 1 the array of pay types;
     * jArrayPayType is that inner array, and its index order also defines the list rows.
     */
    JSONArray jArrayOrg,jArrayPayType;
    /**
     * Row items built in the same order as jArrayPayType, so a tapped position i is used directly
     * as an index into jArrayPayType.
     */
    ArrayList<News> payTypeAdapterList;
    /**
     * Starts as the intent extra, which is null if the caller did not set it. It is overwritten by
     * the server's order id once an order is created. The PayPal description, both confirmation
     * URLs and the done-screen code read it, so it must hold the new id before any payment flow
     * starts.
     */
    String orderIDcompleted;
    private BottomNavigationView bottomNavigationView;
    /**
     * Built afresh in goPaypal each time a PayPal payment starts.
     */
    PayPalConfiguration m_configuration;
    Intent m_service;
    /**
     * Request codes for the PayPal and Stripe screens; onActivityResult only tests that the code
     * is positive, so both codes reach the same branch.
     */
    int m_paypalRequestCode = 999;
    int m_stripeRequestCode = 888;
    /**
     * selectedPayTypeWord is set when the user confirms a provider and read after the order is
     * created; stripePUblicKey stays empty, which makes goStripe do nothing, until makePayTypeList
     * finds a Stripe key longer than 10 characters.
     */
    String selectedPayTypeWord,stripePUblicKey = "",m_paypalClientId;
    private static String PUBLISHABLE_KEY;
    /**
     * Set true by makePayTypeList when the matching key is longer than 10 characters and not set
     * back to false anywhere in this class; readyFor uses them to allow Stripe or PayPal.
     */
    Boolean paypalOpenOrNot=false ,stripeOpenOrNot=false;
    ImageButton paypal,stripe;
    TextView item1, item2, item3;
    /**
     * Holds the field text verbatim, and only when it parses to a positive float; otherwise it is
     * empty. It is sent to the server and to Stripe as text, and reparsed to a float for PayPal.
     */
    String amountToPay;
    EditText amountText;

    private static final String TAG = "marketPayment_customAmount";

    /**
     * Set as the what of the message carrying the Alipay result; the handler does not test it and
     * treats each message as a payment result.
     */
    private static final int SDK_PAY_FLAG = 1;

    Button addvalueaction;
    ListView payTypeList;
    EditText phoneText;

    // Parses the Alipay result string "key={value};key={value};..."
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The handler is created with the activity on the main thread, so the result that
        // doalipay's worker thread posts is handled where dialogs and network calls can be
        // started. Each part separated by a semicolon is split at the first '={' into a key and a
        // value with every closing brace removed. For example
        // resultStatus={9000};memo={};result={x} gives status 9000, an empty memo and result x.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {

            String MM = (String) msg.obj;
            String[] pingStr = MM.split(";");

            String xresultStatus = "";
            String xmemo = "";
            String xresult = "";

            for (int ii = 0; ii< pingStr.length; ii++) {
                String[] pingStrinside = pingStr[ii].split("=\\{");
                if(pingStrinside.length > 1) {
                    String inside1 = pingStrinside[0].toString();
                    String inside2 = pingStrinside[1].toString().replace("}","");
                    if(inside1.equals("resultStatus")){ xresultStatus = inside2; }
                    if(inside1.equals("memo")){ xmemo = inside2; }
                    if(inside1.equals("result")){
                        // The result value is taken from the whole message after 'result={' rather
                        // than from the split part, so a semicolon inside it does not cut it
                        // short; every closing brace after that point is stripped.
                        xresult = MM.split("result=\\{")[1].replace("}","");
                        // URL-encoded because confirmCompleteAlipay appends it straight into a
                        // query string; UTF-8 is a charset every Java platform supports, so the
                        // catch is not expected to run and would leave the raw value.
                        try { xresult = URLEncoder.encode(xresult, "UTF-8"); } catch (UnsupportedEncodingException e) { }

                    }
                }
            }

            // 判断resultStatus 为9000则代表支付成功
            if (xresultStatus.equals("9000")) {

                // Reports the SDK result to the server for the order id set when the order was
                // created; a reply containing done there opens the done screen.
                confirmCompleteAlipay(orderIDcompleted,xresult);

            } else {
                // Any other status, including an empty one when the message has no resultStatus
                // part, shows the failure dialog without contacting the server.
                paymentfail();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_customamount);

        Intent intent = getIntent();
        // Initial order id from the caller; addPaymentOrderToDatabase replaces it when the server
        // returns a positive id.
        orderIDcompleted = intent.getStringExtra("orderIDcompleted");

        getSupportActionBar().hide(); //hide top title bar

        // This spinner is replaced by getPaymentInfo before anything shows it.
        dialog = new ProgressDialog(marketPayment_customAmount.this);
        dialog.setMessage("Loading");


        amountText = (EditText) findViewById(R.id.customerAmountTF);
        item2 = (TextView) findViewById(R.id.textView47);
        item3 = (TextView) findViewById(R.id.textView48);
        backHome = (Button) findViewById(R.id.backBtn);
        payTypeList = (ListView) findViewById(R.id.payTypeListView);
        // The back button is hidden, so leaving the screen goes through onBackPressed.
        backHome.setVisibility(View.GONE);

        // Starts the pay-info request whose response fills the currency and purpose labels and the
        // pay type list.
        getPaymentInfo("");

    }




    //Asyn Part
    @Override
    public void processFinish(StringBuilder output, String typeResult) {
        // The spinner is dismissed before branching; a null output means the request produced
        // nothing, and the user is told the network failed.
        dialog.dismiss();
        if (output == null) {
            nonetwork();
        } else {

            // Code 1 parses the pay-info payload the same way getPaymentInfo's success handler
            // does and rebuilds the pay type list.
            if (typeResult.equals("1")) {


                try {

                    // A payload that is not an array, has fewer than two elements or lacks a key
                    // throws JSONException, which is only printed; steps after the failing read do
                    // not run, so the list may keep its old rows.
                    jArrayOrg = new JSONArray(output.toString());
                    JSONObject json_data1 = jArrayOrg.getJSONObject(0); //get order info


                    String cartTotalPrice = json_data1.getString("cartTotalPrice").toString();
                    String shopCurr = json_data1.getString("shopCurr").toString();
                    //put info to the Text View
                    item2.setText(shopCurr);
                    String customForWhat = json_data1.getString("customForWhat").toString();
                    item3.setText(customForWhat);
                    shopCurrForPayment = json_data1.getString("shopCurrForPayment").toString();



                    jArrayPayType = jArrayOrg.getJSONArray(1);

                    makePayTypeList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            //This is addPaymentOrderToDatabase
            else if (typeResult.equals("2")) {
                // Code 2 is the order-creation reply as plain text. Double spaces are removed and
                // the rest must parse to a positive int: '  42' becomes 42, while ' 42' keeps its
                // single space, fails to parse and starts no payment.
                int resultNum=0;
                int resultNum1=0;
                String resultCheck = "";

                try { resultNum1 = Integer.parseInt(output.toString().replaceAll("  ", ""));  }  catch(NumberFormatException nfe) { }
                if (resultNum1 > 0)  {  resultCheck = output.toString().replaceAll("  ",""); orderIDcompleted = resultCheck; }

                String result = resultCheck;
                if (result.length() > 0) {
                    // Dispatches on the provider chosen in readyFor; the checks are separate ifs
                    // but the names differ, so at most one flow starts, and wechatpay starts none.
                    if(Objects.equals(selectedPayTypeWord, "stripe"))   { goStripe(result);  }
                    if(Objects.equals(selectedPayTypeWord, "paypal"))   {
                        try { resultNum = Integer.parseInt(result); } catch(NumberFormatException nfe) { }

                        goPaypal(resultNum);
                    }
                    if(Objects.equals(selectedPayTypeWord, "alipayhk"))   { getAlipayOrderString("HK"); }
                    if(Objects.equals(selectedPayTypeWord, "alipayprc"))  { getAlipayOrderString(""); }
                    if(Objects.equals(selectedPayTypeWord, "wechatpay"))  { ; }
                }
            }
            //Go stripe API
            else if (typeResult.equals("3")) {

            }
            //Go stripe API
            else if (typeResult.equals("4")) {

                // Code 4 starts Stripe when the reply, minus double spaces, is a positive integer,
                // passing that text on as the payment id.
                String resultCheck = output.toString().replaceAll("  ","");

                int resultNum = 0;
                try { resultNum = Integer.parseInt(resultCheck); } catch(NumberFormatException nfe) { }

                if(resultNum > 0) {
                    goStripe(resultCheck);
                }

            }
            //Get message from strip
            else if (typeResult.equals("5")) {
            }
            //Get messsage if stripe success
            else if (typeResult.equals("6")) {
                // Code 6 needs the reply to be exactly done after removing double spaces; any
                // other reply shows nothing.
                String resultCheck = output.toString().replaceAll("  ",""); //if return nothing or ""

                if(resultCheck.equals("done"))  {

                    AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
                    builder.setMessage(R.string.payment_complete_msg_shop)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id)
                                {

                                    //to all
                                    Date calA = Calendar.getInstance().getTime();
                                    SimpleDateFormat dATEE = new SimpleDateFormat("yyyyMMdd");
                                    // The order code is the current day as yyyyMMdd digits, a
                                    // slash, then the order id, the same format used for the
                                    // PayPal description.
                                    String orderCodeSend = dATEE.format(calA) +"/"+orderIDcompleted;

                                    Intent i = new Intent(marketPayment_customAmount.this, marketPaymentDone.class);
                                    i.putExtra("orderCode", orderCodeSend);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            }).setTitle(R.string.payment_complete);
                    builder.create();
                    // Not cancelable, so the dialog only goes away through its button, which opens
                    // the done screen.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
            //Go alipay start
            else if (typeResult.equals("7")) { //for ALI PAY goAlipay

                // Code 7 expects a JSON object whose result is done and whose orderString is
                // URL-encoded; the decoded string is handed to the Alipay SDK, and any other
                // result does nothing.
                String xreault = "", xorderString = "";

                try {
                    JSONObject json_data = new JSONObject(output.toString());
                    xreault = json_data.getString("result").toString();

                    if (xreault.equals("done")) {
                        xorderString = json_data.getString("orderString").toString();

                        //decode
                        xorderString  = URLDecoder.decode(xorderString, "UTF-8");

                        final String orderInfo = xorderString;
                        // Hands the decoded order string to the SDK on a worker thread; the
                        // outcome arrives later through mHandler.
                        doalipay(orderInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } //for ALI PAY goAlipay
            // it is confirm ALI pasy completed
            else if (typeResult.equals("8")) {
                // Code 8 confirms a finished Alipay payment: an exact done opens the completion
                // dialog, and anything else shows the failure dialog.
                String resultCheck = output.toString().replaceAll("  ",""); //if return nothing or ""

                if(resultCheck.equals("done"))  {

                    AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
                    builder.setMessage(R.string.payment_complete_msg_shop)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id)
                                {

                                    //to all
                                    Date calA = Calendar.getInstance().getTime();
                                    SimpleDateFormat dATEE = new SimpleDateFormat("yyyyMMdd");
                                    String orderCodeSend = dATEE.format(calA) +"/"+orderIDcompleted;

                                    Intent i = new Intent(marketPayment_customAmount.this, marketPaymentDone.class);
                                    i.putExtra("orderCode", orderCodeSend);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            }).setTitle(R.string.payment_complete);
                    builder.create();
                    builder.setCancelable(false);;
                    builder.show();
                }  else {

                    paymentfail();
                }
            }

        }
    }

    /**
     * Makes two passes over jArrayPayType: the first records provider keys and enables Stripe or
     * PayPal, and the second builds one row per entry. The list's click handler then turns a tap
     * into a provider choice.
     */
    private void makePayTypeList() {
        try {

            // Rebuilt from scratch on each call, so a second pay-info response replaces the rows
            // instead of appending to them.
            payTypeAdapterList = new ArrayList<>();


            //Check what of payment type the shop have
            for (int ii = 0; ii < jArrayPayType.length(); ii++) {
                String payTypeName = (jArrayPayType.getJSONObject(ii).getString("paytypeName")).toString();
                String payTypevar1 = (jArrayPayType.getJSONObject(ii).getString("paytypeVar1")).toString();
                // A key of 10 characters or fewer leaves the provider disabled; when several
                // entries share a name, the last long-enough key wins.
                if ((payTypeName.equals("stripe")) && (payTypevar1.length() > 10))
                {   stripePUblicKey = payTypevar1; stripeOpenOrNot = true;  }
                if ((payTypeName.equals("paypal")) && (payTypevar1.length() > 10))
                {   m_paypalClientId = payTypevar1; paypalOpenOrNot = true;  }
            }





            // Every entry becomes a row, including a Stripe or PayPal entry whose key was too
            // short; readyFor then rejects the tap unless that provider's flag was set.
            for (int ii = 0; ii < jArrayPayType.length(); ii++) {
                News news1 = new News();
                JSONObject json_data1 = jArrayPayType.getJSONObject(ii);



                String PTname = (json_data1.getString("paytypeName")).toString();
                String PTvar1 = (json_data1.getString("paytypeVar1")).toString();

                // The adapter receives the provider name and its first variable as the row's two
                // details.
                news1.setItemDetail1(PTname);
                news1.setItemDetail2(PTvar1);

                payTypeAdapterList.add(news1);
            }

            maketPaymentAdapter adapter = new maketPaymentAdapter(getApplicationContext(), R.layout.row_paytype, payTypeAdapterList);
            payTypeList.setAdapter(adapter);


            payTypeList.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                    // A tap from a member who is not logged in does nothing.
                    Boolean loggedIn = MainActivity.checklogIn(marketPayment_customAmount.this);
                    if (loggedIn) {

                        // amountToPay is cleared first so a rejected entry cannot reuse the
                        // previous amount. For example '12.5' parses to 12.5 and is kept, while
                        // '0', '-3', 'abc' or an empty field leave it empty and show the
                        // invalid-amount dialog.
                        amountToPay = "";
                        float customerinputNum = 0;
                        try { customerinputNum = Float.parseFloat(String.valueOf(amountText.getText()));
                        } catch(NumberFormatException nfe) { }


                        if(customerinputNum > 0) {  amountToPay = String.valueOf(amountText.getText());    }
                        if (amountToPay.length() > 0) {
                            try{
                                // Position i indexes jArrayPayType directly because rows were
                                // added in the same order; a name other than the five handled here
                                // does nothing.
                                String paytype_what = jArrayPayType.getJSONObject(i).getString("paytypeName");

                                //////////stripe
                                if (paytype_what.equals("stripe")) { readyFor("stripe"); }
                                //////////paypal
                                if (paytype_what.equals("paypal")) { readyFor("paypal"); }
                                //////////Ali PAY hk
                                if (paytype_what.equals("alipayhk")) { readyFor("alipayhk"); }
                                //////////Ali PAY prc
                                if (paytype_what.equals("alipayprc")) { readyFor("alipayprc"); }
                                //////////wechat pay
                                if (paytype_what.equals("wechatpay")) { readyFor("wechatpay"); }

                            }catch (JSONException e) {
                            }

                        }   else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
                            builder.setMessage(R.string.enter_vail_custom_amount_msg)
                                    .setPositiveButton(R.string.enter_vail_custom_amount_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                        }
                                    }).setTitle(R.string.enter_vail_custom_amount_topic);
                            builder.create();
                            builder.show();
                        }
                    }
                }
            });
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * Creates the order on the server for amountToPay and, on a positive id, starts the provider
     * flow recorded in selectedPayTypeWord.
     */
    private void addPaymentOrderToDatabase() {
        // Credentials and server base URL come from the Login preferences; missing values become
        // empty strings and are sent as such.
        SharedPreferences sharedPref = getSharedPreferences("Login",MODE_PRIVATE);
        String uname = sharedPref.getString("Unm", "");
        String psw = sharedPref.getString("Psw", "");

        SharedPreferences sharedPref1 = getSharedPreferences("Login",MODE_PRIVATE);
        String severLink = sharedPref1.getString("severLink", "");

        String getString = String.format(severLink +"paymentOrderAdd2.php");


        AsyncHttpClient client = new AsyncHttpClient();
        // Member name and password go in the POST body together with the amount text.
        client.post(getString, new RequestParams("memberName", uname, "loginPW", psw, "amount", amountToPay), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null){  dialog.dismiss();   }
                String resultPart="";

                String dev = new String(response, StandardCharsets.UTF_8);
                try {
                    // Unlike processFinish code 2, this reply is JSON with the id under result. A
                    // reply that is not JSON, or whose result is not a positive integer, leaves
                    // resultNum at 0, so nothing further happens and no message is shown. For
                    // example a result of "57" sets orderIDcompleted to 57 and passes 57 to
                    // goPaypal.
                    JSONObject json_data = new JSONObject(dev);
                    resultPart = json_data.getString("result");
                } catch (JSONException e) { e.printStackTrace(); }

                int resultNum =0;
                try { resultNum = Integer.parseInt(resultPart); }  catch(NumberFormatException nfe) { }
                if (resultNum > 0)  {  orderIDcompleted = resultPart; }

                String result = resultPart;
                if (resultNum > 0) {
                    if(Objects.equals(selectedPayTypeWord, "stripe"))   { goStripe(result);  }
                    if(Objects.equals(selectedPayTypeWord, "paypal"))   {


                        int resultNum1=0;
                        try { resultNum1 = Integer.parseInt(result);}  catch(NumberFormatException nfe) { }

                        goPaypal(resultNum1);
                    }
                    if(Objects.equals(selectedPayTypeWord, "alipayhk"))   { getAlipayOrderString("HK"); }
                    if(Objects.equals(selectedPayTypeWord, "alipayprc"))  { getAlipayOrderString(""); }
                    if(Objects.equals(selectedPayTypeWord, "wechatpay"))  { ; }
                }


            }

            // Dismissing on retry hides the spinner while Loopj repeats the request.
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null){  dialog.dismiss();   }
            }

            // Loopj also calls this on connection errors, not only on 4XX statuses.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                nonetwork();
                if (dialog != null){  dialog.dismiss();   }

            }

        });

    }

    @Override
    public void onBackPressed() {
        // Closes the screen without any confirmation, even while a payment flow is under way
        // elsewhere.
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void nonetwork() {

        AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title);

        builder.create();
        builder.show();
    }

    /**
     * Returns true without inflating anything, so no menu items appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { return true;  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { return true;  }

    /********************************
     * PAYPAL
     ********************************/
    private void goPaypal(int in) {

        // The amount text is reparsed, falling back to 0 if it does not parse. String.valueOf of
        // the float feeds BigDecimal, so '12.5' becomes 12.5 in the shop's payment currency.
        float amountToPayFloat = 0;
        try { amountToPayFloat = Float.parseFloat(amountToPay); } catch(NumberFormatException nfe) { }

        // payment description: date/orderID
        Date cal = Calendar.getInstance().getTime();
        SimpleDateFormat dATE = new SimpleDateFormat("yyyyMMdd");
        // Description shown to PayPal: the current day as yyyyMMdd, a slash, then the order id.
        String extraStr = dATE.format(cal)+"/"+orderIDcompleted;

        // Uses the production environment with the client id read from the pay type list, so
        // makePayTypeList must have run first.
        m_configuration = new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION).clientId(m_paypalClientId);

        //start paypal service
        m_service = new Intent(this, PayPalService.class);
        m_service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, m_configuration);
        // The service gets the same configuration object as the PaymentActivity intent below; the
        // payment screen reports back to onActivityResult under m_paypalRequestCode.
        startService(m_service);

        //create paypal payment

        PayPalPayment payment = new PayPalPayment(new BigDecimal(String.valueOf(amountToPayFloat)), shopCurrForPayment, extraStr, PayPalPayment.PAYMENT_INTENT_SALE);


        //call paypal payment activity
        Intent intent = new Intent(this, PaymentActivity.class);

        //provide paypal configuration information
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, m_configuration);


        //provide paypal payment
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);


        //start paypal payment activity for result
        startActivityForResult(intent, m_paypalRequestCode);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes pass this test; processing continues only when the result is OK and
        // the intent carries a PayPal PaymentConfirmation.
        if(requestCode > 0) {

            if(resultCode == RESULT_OK){

                //if user done paypal payment
                dialog.show();
                // Only a proof of payment whose state is approved is sent on, with the request
                // code and the PayPal payment id.
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

                //after paypal server confirm payment
                if (confirm != null){

                    //if payment is approved
                    if (confirm.getProofOfPayment().getState().equals("approved"))

                        //send confirmation to your server
                        sendconfirmationToPaypal(requestCode, confirm.getProofOfPayment().getPaymentId());
                } } }

    }

    private void sendconfirmationToPaypal(int in, String sss) {

        SharedPreferences sharedPref = getSharedPreferences("Login",MODE_PRIVATE);
        String uname = sharedPref.getString("Unm", "");
        String psw = sharedPref.getString("Psw", "");
        SharedPreferences sharedPref1 = getSharedPreferences("Login",MODE_PRIVATE);
        String severLink = sharedPref1.getString("severLink", "");

        // Order id and PayPal payment id go into the query string; credentials go in the POST
        // body.
        String getString = String.format(severLink+"payment/paymentDone.php?paymentType=paypal&orderID="+orderIDcompleted+"&paymentKey="+sss);


        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getString, new RequestParams("memberName", uname, "loginPW", psw), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null){  dialog.dismiss();   }

                String devB = new String(response, StandardCharsets.UTF_8);
                // Double spaces are stripped and the rest must equal done; any other reply
                // dismisses the spinner and shows nothing.
                String mainResult = devB.replaceAll("  ","");


                if(mainResult.equals("done")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
                    builder.setMessage(R.string.payment_complete_msg_shop)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id)
                                {

                                    //to all
                                    Date calA = Calendar.getInstance().getTime();
                                    SimpleDateFormat dATEE = new SimpleDateFormat("yyyyMMdd");
                                    String orderCodeSend = dATEE.format(calA) +"/"+orderIDcompleted;

                                    Intent i = new Intent(marketPayment_customAmount.this, marketPaymentDone.class);
                                    i.putExtra("orderCode", orderCodeSend);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            }).setTitle(R.string.payment_complete);
                    builder.create();
                    builder.setCancelable(false);
                    builder.show();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null){  dialog.dismiss();   }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                nonetwork();
                if (dialog != null){  dialog.dismiss();   }
            }

        });

    }

    private void getPaymentInfo(String xpaymentType) {


        // A fresh spinner that a touch outside cannot dismiss; the response handlers below dismiss
        // it.
        dialog = new ProgressDialog(marketPayment_customAmount.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        SharedPreferences sharedPref = getSharedPreferences("Login",MODE_PRIVATE);
        String uname = sharedPref.getString("Unm", "");
        String psw = sharedPref.getString("Psw", "");

        //deal with language
        String tempLang= getSharedPreferences("Login", MODE_PRIVATE).getString("lang", "");
        // A language preference of zh selects the Chinese string set; anything else, including an
        // unset value, selects English.
        String langName = "stringEng";
        if(tempLang.equals("zh")) {   langName = "stringChi"; }

        SharedPreferences sharedPref1 = getSharedPreferences("Login",MODE_PRIVATE);
        String severLink = sharedPref1.getString("severLink", "");

        // The query marks this as a custom-amount request from the Android client in the chosen
        // language; credentials travel in the POST body.
        String getString = String.format(severLink+"marketgetPayInfo.php?dev=android&customAmount=Yes&languge="+langName);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getString, new RequestParams("memberName", uname, "loginPW", psw), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null){  dialog.dismiss();   }

                String dev = new String(response, StandardCharsets.UTF_8);
                try {

                    // Expected shape: an array whose first element is an object with
                    // cartTotalPrice, shopCurr, customForWhat and shopCurrForPayment, and whose
                    // second is an array of objects with paytypeName and paytypeVar1. A missing
                    // key or wrong shape throws JSONException, which is printed and stops the
                    // update there.
                    jArrayOrg = new JSONArray(dev);
                    JSONObject json_data1 = jArrayOrg.getJSONObject(0); //get order info


                    String cartTotalPrice = json_data1.getString("cartTotalPrice").toString();
                    String shopCurr = json_data1.getString("shopCurr").toString();
                    //put info to the Text View
                    item2.setText(shopCurr);
                    String customForWhat = json_data1.getString("customForWhat").toString();
                    item3.setText(customForWhat);
                    shopCurrForPayment = json_data1.getString("shopCurrForPayment").toString();


                    jArrayPayType = jArrayOrg.getJSONArray(1);

                    makePayTypeList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null){  dialog.dismiss();   }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                nonetwork();
                if (dialog != null){  dialog.dismiss();   }

            }

        });

    }

    /**
     * Gate between a row tap and order creation: an enabled provider gets a reminder dialog whose
     * Yes button records the provider and creates the order, and any other goes to
     * notOKForTHisType.
     */
    private void readyFor(String typeName) {


        // Stripe and PayPal also need their flags from makePayTypeList; the two Alipay variants
        // and wechatpay pass on their name alone.
        if( (Objects.equals(typeName, "stripe") && (stripeOpenOrNot)) ||
                (Objects.equals(typeName, "paypal") && (paypalOpenOrNot)) ||
                Objects.equals(typeName, "alipayhk") ||
                Objects.equals(typeName, "alipayprc") ||
                Objects.equals(typeName, "wechatpay") ){


            AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
            builder.setMessage(R.string.Please_keep_statable_network);
            builder.setTitle(R.string.Reminder);
            builder.setCancelable(true);;
            builder.setPositiveButton(R.string.Yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Recorded only on Yes and before the request, because the order reply
                            // handler reads it to choose the flow.
                            selectedPayTypeWord = typeName;
                            addPaymentOrderToDatabase();
                        }
                    });
            builder.setNegativeButton(R.string.Back,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog dialog1 = builder.create();
            dialog1.show();


        }   else {  notOKForTHisType();   }

    }

    /**
     * Tells the user the tapped provider is not available; its only button closes the dialog.
     */
    private void notOKForTHisType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
        builder.setMessage(R.string.not_support_this_payment_type_msg);
        builder.setTitle(R.string.not_support_this_payment_type_topic);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.Back,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog1 = builder.create();
        dialog1.show();
    }

    //Call Stripe Payment
    private void goStripe(String payid)  {
        // Does nothing unless makePayTypeList stored a Stripe key. The Stripe screen receives the
        // key, the amount text, the order id as payid and the payment currency, and returns under
        // m_stripeRequestCode.
        if(stripePUblicKey.length() > 0)  {

            Intent myIntent = new Intent(marketPayment_customAmount.this, PaymentActivityStripe.class);
            Bundle bundle = new Bundle();
            bundle.putString("payKey", stripePUblicKey);
            bundle.putString("amount", amountToPay);
            bundle.putString("payid", payid);
            bundle.putString("curr", shopCurrForPayment);
            myIntent.putExtras(bundle);
            startActivityForResult(myIntent, m_stripeRequestCode);
        }
    };
    //Call Stripe Payment

    /*********************************
     *      ALI PAY
     ********************************/

    //getALiPAYURL
    private void getAlipayOrderString(String alipayHKorNot) {

        dialog = new ProgressDialog(marketPayment_customAmount.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        SharedPreferences sharedPref = getSharedPreferences("Login",MODE_PRIVATE);
        String uname = sharedPref.getString("Unm", "");
        String psw = sharedPref.getString("Psw", "");
        SharedPreferences sharedPref1 = getSharedPreferences("Login",MODE_PRIVATE);
        String severLink = sharedPref1.getString("severLink", "");

        // alipayHKorNot is HK for the alipayhk row and empty for alipayprc; the order id must
        // already be set by order creation.
        String getString = String.format(severLink+"payment/payment_alipay.php?orderID="+orderIDcompleted+"&alipayHKorNot="+alipayHKorNot);


        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getString, new RequestParams("memberName", uname, "loginPW", psw), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null){  dialog.dismiss();   }

                String xreault = "", xorderString = "";
                String devB = new String(response, StandardCharsets.UTF_8);
                String mainResult = devB;

                try {
                    JSONObject json_data = new JSONObject(mainResult);
                    xreault = json_data.getString("result").toString();

                    // Only a done result continues; its orderString is URL-decoded and given to
                    // doalipay. Other results, bad JSON or decoding errors end quietly once the
                    // spinner closes.
                    if (xreault.equals("done")) {
                        xorderString = json_data.getString("orderString").toString();

                        //decode
                        xorderString  = URLDecoder.decode(xorderString, "UTF-8");

                        final String orderInfo = xorderString;
                        doalipay(orderInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null){  dialog.dismiss();   }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                nonetwork();
                if (dialog != null){  dialog.dismiss();   }

            }

        });


    }


    private void doalipay(String xorderString) {
        final String orderInfo = xorderString;   // 订单信息

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread; its result
        // string is posted to mHandler, which parses it on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(marketPayment_customAmount.this);
                // The returned text is the key={value} list, separated by semicolons, that
                // mHandler splits apart.
                String resultFF = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = resultFF;
                mHandler.sendMessage(msg); }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Reports the Alipay outcome for order id in to the server; inkey is the URL-encoded result
     * text prepared by mHandler.
     */
    private void confirmCompleteAlipay(String in, String inkey) {

        dialog = new ProgressDialog(marketPayment_customAmount.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        SharedPreferences sharedPref = getSharedPreferences("Login",MODE_PRIVATE);
        String uname = sharedPref.getString("Unm", "");
        SharedPreferences sharedPref1 = getSharedPreferences("Login",MODE_PRIVATE);
        String psw = sharedPref1.getString("Psw", "");
        SharedPreferences sharedPref111 = getSharedPreferences("Login",MODE_PRIVATE);
        String severLink = sharedPref111.getString("severLink", "");

        // Built by plain concatenation, so inkey must already be URL-encoded, which mHandler does
        // before calling here.
        String getString = severLink+"payment/payment_alipay_done.php?orderID="+in+"&completeCode="+inkey+"&check=No";

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getString, new RequestParams("memberName", uname, "loginPW", psw), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null){  dialog.dismiss();   }

                String devB = new String(response, StandardCharsets.UTF_8);
                String mainResult = devB;
                // Success here is any reply containing done, a looser test than the exact
                // comparisons used for the other confirmations; anything else shows the failure
                // dialog.
                if(mainResult.contains("done")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
                    builder.setMessage(R.string.payment_complete_msg_shop)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    //to all
                                    Date calA = Calendar.getInstance().getTime();
                                    SimpleDateFormat dATEE = new SimpleDateFormat("yyyyMMdd");
                                    // Same order code format as the other completion dialogs:
                                    // yyyyMMdd of the current day, a slash, then orderIDcompleted.
                                    String orderCodeSend = dATEE.format(calA) +"/"+orderIDcompleted;

                                    Intent i = new Intent(marketPayment_customAmount.this, marketPaymentDone.class);
                                    i.putExtra("orderCode", orderCodeSend);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            }).setTitle(R.string.payment_complete);
                    builder.create();
                    builder.setCancelable(false);;
                    builder.show();
                }   else {
                    paymentfail();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null){  dialog.dismiss();   }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                nonetwork();
                if (dialog != null){  dialog.dismiss();   }

            }

        });

    }

    /**
     * Non-cancelable failure notice; its button only closes the dialog, leaving the user on this
     * screen to pick a provider again.
     */
    private void paymentfail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
        builder.setMessage(R.string.payment_fail_msg)
                .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                }).setTitle(R.string.payment_fail);
        builder.create();
        builder.setCancelable(false);;
        builder.show();
    }

}
