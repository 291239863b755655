/*
 * Shows the amount due for a shop order or a subscription and lets the user pay it through a
 * payment method chosen from a list sent by the server. onCreate posts the stored login to the
 * server. Element 0 of the JSON array it returns gives the amount and currency. Element 1 fills
 * the ListView and switches on Stripe or PayPal when their key is long enough. A row tap goes
 * through readyFor, which asks for confirmation and then starts the Stripe activity, the PayPal
 * SDK, an Alipay order-string request followed by PayTask on a worker thread, or a no-payment
 * order submission for PayMe QR. Fields such as amountToPay, shopCurrForPayment, the keys and the
 * shared ProgressDialog are written by earlier steps and read by later ones, so pay info must load
 * before any payment can start.
 */
package com.gartafen.everwin;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class marketPayment extends AppCompatActivity implements AsyncResponse {

    /**
     * backHome is looked up and hidden in onCreate.
     */
    Button addvalueaction,backHome;
    EditText phoneText;
    EditText amountText;
    /**
     * item1 receives the amount string and item2 a label followed by the currency; item3 is looked
     * up but not written here.
     */
    TextView item1;
    TextView item2;
    TextView item3;
    /**
     * Currency code from the pay-info field "shopCurrForPayment", handed to both PayPal and
     * Stripe.
     */
    String shopCurrForPayment;
    ListView payTypeList;
    ImageButton stripe;
    ImageButton paypal;
    /**
     * Built fresh in each goPaypal call and given to both PayPalService and PaymentActivity.
     */
    PayPalConfiguration m_configuration;
    Intent m_service;
    /**
     * Request codes for startActivityForResult: 999 for PayPal's PaymentActivity and 888 for the
     * Stripe activity.
     */
    int m_paypalRequestCode = 999;
    int m_stripeRequestCode = 888;
    /**
     * Raw amount string, taken from the subscription extra or the server. It stays null until a
     * pay-info response with a positive amount arrives.
     */
    String amountToPay;
    /**
     * Stripe key; it stays empty until makePayTypeList finds a "stripe" row whose paytypeVar1 is
     * longer than ten characters, and goStripe does nothing while it is empty.
     */
    String stripePUblicKey = "";
    /**
     * One News row per pay-type element, in the same order as jArrayPayType.
     */
    ArrayList<News> payTypeAdapterList;
    /**
     * jArrayPayType is element 1 of the pay-info response, and row positions in the list index
     * straight into it.
     */
    JSONArray jArrayPayType;
    /**
     * Whole pay-info response; element 0 holds the amounts and currencies.
     */
    JSONArray jArrayOrg;
    /**
     * Each network call replaces this dialog with a new spinner, and the callbacks dismiss
     * whichever one is current.
     */
    ProgressDialog dialog;
    String m_paypalClientId;
    private BottomNavigationView bottomNavigationView;
    /**
     * Order ID from the launching intent, used in every server URL and in the displayed order
     * code.
     */
    String orderIDcompleted;
    private static final String TAG = "marketPayment";
    /**
     * Only makePayTypeList sets these to true, and readyFor requires them before it offers PayPal
     * or Stripe.
     */
    Boolean paypalOpenOrNot = false;
    Boolean stripeOpenOrNot = false;
    /**
     * The "what" value that doalipay's worker thread puts on its result message.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static String PUBLISHABLE_KEY;

    /**
     * "Sub" selects subscription mode. The three Sub fields below are read from the intent only in
     * that mode and stay empty otherwise.
     */
    String comInPaymentAction="";
    String comInPaymentActionSubAmount="";
    String comInPaymentActionSubStripeSubName="";
    String comInPaymentActionSubCurr="";

    /**
     * Reads the order and subscription extras, wires the views and starts the pay-info request,
     * which drives everything else on this screen.
     */
    @SuppressLint({"SourceLockedOrientationActivity", "LogConditional"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Intent intent = getIntent();
        orderIDcompleted = intent.getStringExtra("orderIDcompleted");

        comInPaymentAction = intent.getStringExtra("comInPaymentAction");
        // A missing extra becomes "" so that the later equals calls cannot throw and the payaction
        // query parameter is empty rather than "null".
        if(comInPaymentAction==null){
            comInPaymentAction="";
        }
        // In subscription mode the amount and currency come from the intent, not from the server's
        // cart total.
        if(comInPaymentAction.equals("Sub")){
            comInPaymentActionSubAmount = intent.getStringExtra("paySubAmount");
            comInPaymentActionSubStripeSubName = intent.getStringExtra("paySubStripeName");
            comInPaymentActionSubCurr = intent.getStringExtra("paySubCurr");
        }

        getSupportActionBar().hide();

        // Replaced almost at once by the spinner that getPaymentInfo creates.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading");

        item1 = (TextView) findViewById(R.id.textView46);
        item2 = (TextView) findViewById(R.id.textView47);
        item3 = (TextView) findViewById(R.id.textView48);
        backHome = (Button) findViewById(R.id.backBtn);

        payTypeList = (ListView) findViewById(R.id.payTypeListView);

        backHome.setVisibility(View.GONE);

        // The pay-info request; the list and the amount appear only after its response is parsed.
        getPaymentInfo("");

    }

    /**
     * AsyncResponse callback. typestring selects how output is read: "1" pay info, "4" Stripe
     * order ID, "6" and "8" confirmation, "7" Alipay order string. A null output means the request
     * failed and shows the no-network alert. The checks are separate ifs, but each value matches
     * at most one.
     */
    @Override
    public void processFinish(StringBuilder output,String typestring) {

        dialog.dismiss();
        if(output==null){
            nonetwork();
        }
        else{

            // Parses output the same way as the success handler in getPaymentInfo.
            if (typestring.equals("1"))
            {

                try {
                    jArrayOrg = new JSONArray(output.toString());

                    JSONObject obj = jArrayOrg.getJSONObject(0);

                    String string_for_amount ="";

                    // Subscription mode ignores the server's cartTotalPrice.
                    if(comInPaymentAction.equals("Sub")){
                        string_for_amount = comInPaymentActionSubAmount;
                    }
                    else{
                        string_for_amount = obj.getString("cartTotalPrice").toString();
                    }


                    float fraa = 0;

                    // A non-numeric amount falls back to 0, which the next check rejects.
                    try {
                        fraa = Float.parseFloat(string_for_amount);
                    }
                    catch (NumberFormatException m_nfe) {
                        fraa = 0;
                    }

                    // Equivalent to fraa > 0. "12.50" passes, while "0", "0.00" or "abc" leave the
                    // labels blank, amountToPay unset and the list empty, so no payment can start.
                    if(fraa!=0 && fraa>0) {

                        if(comInPaymentAction.equals("Sub")){
                            item2.setText(getString(R.string.periodical_payments)+" "+comInPaymentActionSubCurr);
                            item1.setText(string_for_amount);
                        }

                        else{
                            item2.setText(getString(R.string.payment_total)+" "+obj.getString("shopCurr").toString());
                            item1.setText(string_for_amount);
                        }

                        amountToPay = string_for_amount;
                        // Read only for positive amounts; a missing key throws JSONException,
                        // which is caught below.
                        shopCurrForPayment = obj.getString("shopCurrForPayment").toString();


                        //payment type list
                        jArrayPayType = jArrayOrg.getJSONArray(1);
                        // Must run after amountToPay and shopCurrForPayment are set, because
                        // tapping a row can start a payment that reads them.
                        makePayTypeList();


                    }


                } catch (JSONException err){
                    err.printStackTrace();

                }


            }

            // Removes each pair of spaces, then accepts the text only as a positive integer. "
            // 57" becomes "57" and goes to goStripe, while " 57" keeps its single space, fails
            // parseInt and does nothing.
            if (typestring.equals("4")) //get stripe payment
            {
                String orderIDReturn = output.toString().replaceAll("  ","");
                int id = 0;
                try {
                    id = Integer.parseInt(orderIDReturn);
                }catch(NumberFormatException m_nfe){
                    id = 0;
                }
                if(id>0){
                    goStripe(orderIDReturn);
                }
            }
            // Success needs the text to equal "done" exactly after double spaces are removed;
            // anything else is ignored silently.
            if (typestring.equals("6")) //payment confirmed
            {
                String resultBackCnofirm = output.toString().replaceAll("  ","");

                if(resultBackCnofirm.equals("done")){

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.payment_complete_msg_shop).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Date todayDate = Calendar.getInstance().getTime();
                                    // The order code is the device's current date as yyyyMMdd, a
                                    // slash, then orderIDcompleted.
                                    String orderCode = new SimpleDateFormat("yyyyMMdd").format(todayDate)+"/"+orderIDcompleted;

                                    Intent intent = new Intent(marketPayment.this, marketPaymentDone.class);
                                    intent.putExtra("orderCode", orderCode);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }

                            }).setTitle(R.string.payment_complete).create();
                    // Not cancelable, so the only way out is the button that opens
                    // marketPaymentDone.
                    builder.setCancelable(false);
                    builder.show();

                }


            }
            // Expects JSON such as {"result":"done","orderString":...}; the order string comes
            // URL-encoded and is decoded before it reaches the Alipay SDK.
            if (typestring.equals("7")) //make alipay sign
            {


                try {
                    JSONObject obj = new JSONObject(output.toString());
                    String resultBack = obj.getString("result").toString();

                    if(resultBack.equals("done")){

                       String orderString = URLDecoder.decode(obj.getString("orderString").toString(),"UTF-8");
                       doalipay(orderString);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
             // Same success path as "6", but any other text shows the payment-failed dialog.
             if (typestring.equals("8"))
             {
                 String resultBackCnofirm = output.toString().replaceAll("  ","");

                 if(resultBackCnofirm.equals("done")){

                     AlertDialog.Builder builder = new AlertDialog.Builder(this);
                     builder.setMessage(R.string.payment_complete_msg_shop).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int id) {

                                     Date todayDate = Calendar.getInstance().getTime();
                                     String orderCode = new SimpleDateFormat("yyyyMMdd").format(todayDate)+"/"+orderIDcompleted;

                                     Intent intent = new Intent(marketPayment.this, marketPaymentDone.class);
                                     intent.putExtra("orderCode", orderCode);
                                     startActivity(intent);
                                     overridePendingTransition(R.anim.enter, R.anim.exit);
                                 }

                             }).setTitle(R.string.payment_complete).create();
                     builder.setCancelable(false);
                     builder.show();

                 }else{
                     paymentfail();
                 }

             }

        }
    }

    /**
     * Closes this screen with the reverse slide animation, wherever a payment flow stands.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Makes two passes over jArrayPayType. The first sets the Stripe and PayPal keys and flags;
     * the second builds one row per element, including methods that stay disabled, because
     * readyFor decides what a tap does.
     */
    private void makePayTypeList(){
        try {

            payTypeAdapterList = new ArrayList<News>();

            for(int j=0;j<jArrayPayType.length();j++){
                String payTypeVarTemp = jArrayPayType.getJSONObject(j).getString("paytypeName");
                String payTypeVarTemp2 = jArrayPayType.getJSONObject(j).getString("paytypeVar1");
                // A key of ten characters or fewer leaves the method off. If several rows share a
                // name, the last qualifying one wins.
                if(payTypeVarTemp.equals("stripe") && payTypeVarTemp2.length()>10){

                    stripePUblicKey = payTypeVarTemp2;
                    stripeOpenOrNot = true;

                }

                if(payTypeVarTemp.equals("paypal") && payTypeVarTemp2.length()>10){

                    m_paypalClientId = payTypeVarTemp2;
                    paypalOpenOrNot = true;

                }
            }


            for(int i=0;i<jArrayPayType.length();i++){

                News payTypeItem = new News();
                JSONObject obj = jArrayPayType.getJSONObject(i);

                payTypeItem.setItemDetail1(obj.getString("paytypeName"));
                payTypeItem.setItemDetail2(obj.getString("paytypeVar1"));

                payTypeAdapterList.add(payTypeItem);

            }

            // Rows are laid out with row_paytype from the application context.
            maketPaymentAdapter payTypeAdapter = new maketPaymentAdapter(getApplicationContext(), R.layout.row_paytype, payTypeAdapterList);
            payTypeList.setAdapter(payTypeAdapter);

            payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Haptic feedback on every tap, whether or not the method is usable.
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);


                    try {
                        // The position indexes jArrayPayType directly; this holds because the
                        // adapter list was built from it one-to-one and in order.
                        JSONObject obj = jArrayPayType.getJSONObject(position);
                        String paytypeName = obj.getString("paytypeName").toString();

                        // Names outside these six do nothing, and a JSON error while reading the
                        // row is swallowed without any message.
                        if(paytypeName.equals("stripe")){

                            readyFor("stripe");

                        }
                        if(paytypeName.equals("paypal")){

                            readyFor("paypal");

                        }

                        if(paytypeName.equals("alipayhk")){

                            readyFor("alipayhk");

                        }

                        if(paytypeName.equals("alipayprc")){

                            readyFor("alipayprc");

                        }

                        if(paytypeName.equals("wechatpay")){

                            readyFor("wechatpay");

                        }

                        if(paytypeName.equals("paymeqr")){

                            readyFor("paymeqr");

                        }


                    } catch (JSONException e) {

                    }



                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true without adding items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Claims every selection as handled without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Shared alert for failed requests. It can be dismissed and leaves the screen as it was.
     */
    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word).setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setTitle(R.string.nonetwork_title).create();
        builder.show();
    }

    /**
     * Parses amountToPay into a float (0 on failure), starts PayPalService in the live environment
     * with m_paypalClientId, then opens PaymentActivity with a sale payment whose description is
     * the date/order code. The result comes back in onActivityResult with code 999.
     */
    private void goPaypal(int paymentID) {
        float fraa = 0;

        try {
            fraa = Float.parseFloat(amountToPay);
        }
        catch (NumberFormatException m_nfe) {
            fraa = 0;
        }

        Date todayDate = Calendar.getInstance().getTime();
        // Same yyyyMMdd/orderID format as the success dialogs; here it becomes the PayPal item
        // description.
        String orderCode = new SimpleDateFormat("yyyyMMdd").format(todayDate)+"/"+orderIDcompleted;

        m_configuration = new PayPalConfiguration()
                .environment("live")
                .clientId(m_paypalClientId);

        m_service = new Intent(this, PayPalService.class);

        m_service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, m_configuration);

        startService(m_service);

        // BigDecimal is built from the float's string form, so "19.99" goes to the float 19.99f
        // and back to "19.99".
        PayPalPayment payment = new PayPalPayment(new BigDecimal(String.valueOf(fraa)), shopCurrForPayment, orderCode, PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(this, PaymentActivity.class);

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, m_configuration);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(intent, m_paypalRequestCode);
    }


    /**
     * On RESULT_OK it shows the spinner and reads the PayPal confirmation. Only an "approved"
     * proof of payment sends its payment ID to the server; a cancel does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // If the result is from paypal
        if(requestCode > 0) {
            // If the result is OK i.e. user has not canceled the payment
            if (resultCode == Activity.RESULT_OK) {
                dialog.show();
                // Getting the payment confirmation
                PaymentConfirmation confirm = data.getParcelableExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                // if confirmation is not null
                if (confirm != null) {
                    // Getting the payment details
                    String state = confirm.getProofOfPayment().getState();
                    // If the state is approved i.e. payment has been successful
                    if (state.equals("approved")) {
                        // Getting the payment id
                        String paymentId = confirm.getProofOfPayment().getPaymentId();
                        int rid = requestCode;

                        sendconfirmationToPaypal(rid, paymentId);


                    }
                }
            }
        }
    }

    /**
     * Posts the PayPal payment ID and orderIDcompleted to paymentDone.php. The orderID argument is
     * not read. A body containing "done" opens the success dialog; any other body only dismisses
     * the spinner.
     */
    private void sendconfirmationToPaypal(int orderID, String proofid){
        // The credentials come from the "Login" preferences and go in the POST body; missing
        // values are sent as empty strings.
        SharedPreferences shpf = getSharedPreferences("Login", MODE_PRIVATE);
        String userID = shpf.getString("Unm","");
        String userPW = shpf.getString("Psw","");
        SharedPreferences shtemp = getSharedPreferences("Login", MODE_PRIVATE);
        // severLink is used as a raw prefix, so it must already end where a path can follow.
        String severLink = shtemp.getString("severLink","");

        final String url = severLink+"payment/paymentDone.php?paymentType=paypal&orderID="+orderIDcompleted+"&paymentKey="+proofid;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", userID, "loginPW", userPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }

                String str = new String(response, StandardCharsets.UTF_8);

                // A substring match, unlike the exact equals in processFinish, so a body such as
                // "done\n" also counts as success.
                if(str.contains("done")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment.this);
                    builder.setMessage(R.string.payment_complete_msg_shop).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Date todayDate = Calendar.getInstance().getTime();
                                    String orderCode = new SimpleDateFormat("yyyyMMdd").format(todayDate)+"/"+orderIDcompleted;

                                    Intent intent = new Intent(marketPayment.this, marketPaymentDone.class);
                                    intent.putExtra("orderCode", orderCode);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }

                            }).setTitle(R.string.payment_complete).create();
                    builder.setCancelable(false);
                    builder.show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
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
     * Shows a spinner that an outside touch cannot close, then posts the login to
     * marketgetPayInfo.php with the order ID and payaction. The typestr argument is not read. On
     * success it fills the amount labels and the payment list; on a JSON error the user sees
     * nothing but a blank screen.
     */
    private void getPaymentInfo(String typestr) {

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences shpf = getSharedPreferences("Login", MODE_PRIVATE);
        String userID = shpf.getString("Unm","");
        String userPW = shpf.getString("Psw","");
        SharedPreferences shtemp = getSharedPreferences("Login", MODE_PRIVATE);
        String severLink = shtemp.getString("severLink","");

        // payaction carries comInPaymentAction, so "Sub" tells the server this is a subscription
        // and "" means a normal order.
        final String url = severLink+"marketgetPayInfo.php?dev=android&orderID="+orderIDcompleted+"&payaction="+comInPaymentAction;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", userID, "loginPW", userPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }

                String str = new String(response, StandardCharsets.UTF_8);

                try {
                    // Expects a JSON array: element 0 holds the amount and currencies and element
                    // 1 is the pay-type array.
                    jArrayOrg = new JSONArray(str);

                    JSONObject obj = jArrayOrg.getJSONObject(0);

                    String string_for_amount ="";

                    if(comInPaymentAction.equals("Sub")){
                        string_for_amount = comInPaymentActionSubAmount;
                    }
                    else{
                        string_for_amount = obj.getString("cartTotalPrice").toString();
                    }


                    float fraa = 0;

                    try {
                        fraa = Float.parseFloat(string_for_amount);
                    }
                    catch (NumberFormatException m_nfe) {
                        fraa = 0;
                    }

                    // Only a positive amount fills the screen. 12.5 shows "12.5" in item1, while 0
                    // or an unparsable value shows nothing and builds no list.
                    if(fraa!=0 && fraa>0) {

                        if(comInPaymentAction.equals("Sub")){
                            item2.setText(getString(R.string.periodical_payments)+" "+comInPaymentActionSubCurr);
                            item1.setText(string_for_amount);
                        }

                        else{
                            item2.setText(getString(R.string.payment_total)+" "+obj.getString("shopCurr").toString());
                            item1.setText(string_for_amount);
                        }

                        amountToPay = string_for_amount;
                        shopCurrForPayment = obj.getString("shopCurrForPayment").toString();


                        //payment type list
                        jArrayPayType = jArrayOrg.getJSONArray(1);
                        // Runs on the main thread, because AsyncHttpClient delivers callbacks
                        // there by default when it is created on a thread with a looper.
                        makePayTypeList();


                    }


                } catch (JSONException err){
                    err.printStackTrace();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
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
     * Stripe and PayPal need their keys from makePayTypeList. The Alipay kinds and wechatpay
     * always get the "keep your network stable" reminder. paymeqr is offered only when the Stripe
     * flag is set, and every other case shows the unsupported-method dialog.
     */
    private void readyFor(final String payType){

        if ((Objects.equals(payType, "stripe") &&  stripeOpenOrNot ) || (Objects.equals(payType, "paypal") && paypalOpenOrNot ) ||
                Objects.equals(payType, "alipayhk") || Objects.equals(payType, "alipayprc") || Objects.equals(payType, "wechatpay") ) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.Please_keep_statable_network);
            builder.setTitle(R.string.Reminder);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.Yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The Yes button has branches only for stripe, paypal, alipayhk and
                            // alipayprc.
                            if(Objects.equals(payType, "stripe")){
                                goStripe(orderIDcompleted);
                            }
                            if(Objects.equals(payType, "paypal")){

                                // A non-numeric order ID becomes 0; goPaypal does not read its
                                // argument.
                                int orderid =0;
                                try {
                                    orderid = Integer.parseInt(orderIDcompleted);
                                } catch (NumberFormatException nfe) {
                                    orderid =0;
                                }
                                goPaypal(orderid);
                            }

                            if(Objects.equals(payType, "alipayhk")){
                                // "HK" and "" become the alipayHKorNot query value, which tells
                                // the server which Alipay variant to sign for.
                                getAlipayOrderString("HK");
                            }

                            if(Objects.equals(payType, "alipayprc")){
                                getAlipayOrderString("");
                            }

                        }
                    }).setNegativeButton(R.string.Back,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();

                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        }
        else if(Objects.equals(payType, "paymeqr") && stripeOpenOrNot){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.payme_qr_detail);
            builder.setTitle(R.string.payme_qr_topic);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.Yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Confirming PayMe QR submits the order without taking payment in the
                            // app.
                            if(Objects.equals(payType, "paymeqr")){
                                noPaymentAction();
                            }
                        }
                    }).setNegativeButton(R.string.Back,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();

                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        }else{

            notOKForTHisType();
        }


    }

    /**
     * The dialog has only a Back button, so the user must pick another method.
     */
    private void notOKForTHisType(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.not_support_this_payment_type_msg);
        builder.setTitle(R.string.not_support_this_payment_type_topic);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.Back,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Does nothing while no Stripe key has been loaded. Otherwise it hands PaymentActivityStripe
     * the key, amount, order ID, currency, subscription name and the "Sub" or "" action, and waits
     * for a result with code 888.
     */
    private void goStripe(String payid){
        if(stripePUblicKey.length()>0){
            Intent intent = new Intent(this, PaymentActivityStripe.class);

            Bundle bundle = new Bundle();
            bundle.putString("payKey", stripePUblicKey);
            bundle.putString("amount", amountToPay);
            bundle.putString("payid", payid);
            bundle.putString("curr", shopCurrForPayment);
            bundle.putString("paySubStripeName", comInPaymentActionSubStripeSubName);
            bundle.putString("chargeAction", comInPaymentAction);
            intent.putExtras(bundle);
            startActivityForResult(intent,m_stripeRequestCode);
        }
    }

    /**
     * Posts to payment_alipay.php and expects JSON with result "done" and a URL-encoded
     * orderString, which it decodes and passes to doalipay. Any other result, or a parse error,
     * ends with just the spinner dismissed.
     */
    private void getAlipayOrderString(final String alipayHKorNot) {

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences shpf = getSharedPreferences("Login", MODE_PRIVATE);
        String userID = shpf.getString("Unm","");
        String userPW = shpf.getString("Psw","");
        SharedPreferences shtemp = getSharedPreferences("Login", MODE_PRIVATE);
        String severLink = shtemp.getString("severLink","");



        // alipayHKorNot is "HK" or "", taken from readyFor.
        final String url = severLink+"payment/payment_alipay.php?orderID="+orderIDcompleted+"&alipayHKorNot="+alipayHKorNot;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", userID, "loginPW", userPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }

                String str = new String(response, StandardCharsets.UTF_8);

                try {
                    JSONObject obj = new JSONObject(str);
                    String resultBack = obj.getString("result").toString();

                    if(resultBack.equals("done")){

                        String orderString = URLDecoder.decode(obj.getString("orderString").toString(),"UTF-8");

                        doalipay(orderString);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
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
     * PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread, and its
     * result string is posted to mHandler to be handled on the main thread.
     */
    private void doalipay(final String ordertring){
        final Runnable payRunnable = new Runnable() {
            public void run() {
                // The activity is passed as context so the SDK can show its own screens on top of
                // it.
                PayTask alipay = new PayTask(marketPayment.this);
                String result = alipay.pay(ordertring, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The no-argument Handler is bound to the looper of the thread that builds the
                // activity, so handleMessage can show dialogs.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    // Parses the Alipay result string ("key={value};...") for the status and the result payload
    private Handler mHandler = new Handler() {

        // Splits the result on ";" and each part on "={", so "resultStatus={9000};result={abc}"
        // gives resultStatus "9000". The result payload is URL-encoded before it goes into a query
        // string.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {

                    String orderString = (String) msg.obj;

                    String[] array = orderString.split(";");
                    String resultStatus = "";
                    String websitereturn = "";


                    for (int i = 0; i < array.length; i++)
                    {
                        // Parts without "={" are skipped. A missing resultStatus part leaves the
                        // status empty, which counts as a failure.
                        final String[] resultArray = array[i].split("=\\{");
                        if (resultArray.length > 1) {


                            String strTemp = resultArray[0].toString();
                            String strTemp2 = resultArray[1].toString().replace("}","");

                            if(strTemp.equals("resultStatus"))
                            {
                                resultStatus = strTemp2;
                            }

                            if(strTemp.equals("result"))
                            {
                                // Takes everything after "result={" in the whole string and
                                // removes every "}". With "...;result={a=1&b=2}" the payload is
                                // "a=1&b=2", which encodes to "a%3D1%26b%3D2".
                                String[] memoArray = orderString.split("result=\\{");

                                websitereturn = memoArray[1].replace("}","");
                                try {
                                    websitereturn = URLEncoder.encode(websitereturn, "UTF-8");
                                } catch (UnsupportedEncodingException uee) {

                                }

                            }


                        }
                    }

                    // Only the exact status "9000" moves on to server confirmation; every other
                    // value shows the payment-failed dialog.
                    if(resultStatus.equals("9000"))
                    {

                        confirmCompleteAlipay(orderIDcompleted,websitereturn);

                    }
                    else
                    {
                        paymentfail();
                    }

        }
    };

    /**
     * Posts the order ID and the encoded Alipay payload to payment_alipay_done.php with check=No.
     * A body containing "done" opens the success dialog, and anything else shows payment failed.
     */
    private void confirmCompleteAlipay(String orderID, String dataFromAlipay) {

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences shpf = getSharedPreferences("Login", MODE_PRIVATE);
        String userID = shpf.getString("Unm","");
        String userPW = shpf.getString("Psw","");
        SharedPreferences shtemp = getSharedPreferences("Login", MODE_PRIVATE);
        String severLink = shtemp.getString("severLink","");

        // dataFromAlipay arrives already URL-encoded from mHandler, so it can be placed straight
        // into the query string.
        String url = severLink+"payment/payment_alipay_done.php?orderID="+orderID+"&completeCode="+dataFromAlipay.toString()+"&check=No";

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", userID, "loginPW", userPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }

                String str = new String(response, StandardCharsets.UTF_8);

                if(str.contains("done")){

                    AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment.this);
                    builder.setMessage(R.string.payment_complete_msg_shop).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Date todayDate = Calendar.getInstance().getTime();
                                    String orderCode = new SimpleDateFormat("yyyyMMdd").format(todayDate)+"/"+orderIDcompleted;

                                    Intent intent = new Intent(marketPayment.this, marketPaymentDone.class);
                                    intent.putExtra("orderCode", orderCode);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }

                            }).setTitle(R.string.payment_complete).create();
                    builder.setCancelable(false);
                    builder.show();

                }else{

                    paymentfail();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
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
     * The dialog cannot be cancelled. Its close button has an empty listener, so the dialog's
     * default dismissal is the only effect, and the user stays on this screen to try again.
     */
    private void paymentfail(){

        AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment.this);
        builder.setMessage(R.string.payment_fail_msg).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }

                }).setTitle(R.string.payment_fail).create();
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Submits the order to paymentSubmitNoPayment.php for PayMe QR. On a "done" result with a
     * non-empty orderID it opens marketPayment_paymeqr; otherwise it shows a failure dialog that
     * closes this screen.
     */
    private void noPaymentAction() {

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences shpf = getSharedPreferences("Login", MODE_PRIVATE);
        String userID = shpf.getString("Unm","");
        String userPW = shpf.getString("Psw","");
        SharedPreferences shtemp = getSharedPreferences("Login", MODE_PRIVATE);
        String severLink = shtemp.getString("severLink","");



        final String url = severLink+"paymentSubmitNoPayment.php?orderID="+orderIDcompleted;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", userID, "loginPW", userPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }

                String str = new String(response, StandardCharsets.UTF_8);

                String orderIDon = "";
                String resultBack = "";

                // If the JSON does not parse, both values stay "", and the check below sends the
                // user to the failure dialog.
                try {
                    JSONObject obj = new JSONObject(str);
                    resultBack = obj.getString("result");
                    orderIDon = obj.getString("orderID");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(Objects.equals(resultBack, "done") && orderIDon.length()>0){

                    Date todayDate = Calendar.getInstance().getTime();
                    // Uses the orderID returned by the server rather than orderIDcompleted,
                    // formatted as yyyyMMdd, a slash and that ID.
                    String orderCode = new SimpleDateFormat("yyyyMMdd").format(todayDate)+"/"+orderIDon;

                    Intent intent = new Intent(marketPayment.this, marketPayment_paymeqr.class);
                    intent.putExtra("orderCode", orderCode);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);

                }
                else
                {


                    AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment.this);
                    builder.setMessage(R.string.fail_submit_order_unknown).setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Finishing here sends the user out of the payment screen after a
                            // failed submission.
                            finish();

                            dialog.dismiss();
                        }

                    }).setTitle(R.string.fail_submit_order).create();
                    builder.show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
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
}
