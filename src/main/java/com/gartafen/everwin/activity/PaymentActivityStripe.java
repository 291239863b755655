/*
 * Takes card details, turns them into a Stripe token with the publishable key from the launching
 * intent, and posts that token with the stored login to the app's own server, which makes the
 * charge. onCreate copies the order extras into fields that the click handler, sendbackToService
 * and the dialog callbacks all read later. A reply containing "done" shows a confirmation dialog
 * and then opens the payment-done screen with an order code. Other replies, token errors and
 * network failures each end in an alert, and the card form stays open.
 */
package com.gartafen.everwin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardMultilineWidget;
import com.gartafen.everwin.AsyncResponse;
import com.gartafen.everwin.R;
import com.gartafen.everwin.controller.ErrorDialogHandler;
import com.gartafen.everwin.controller.ProgressDialogController;
import com.gartafen.everwin.marketPaymentDone;
import com.gartafen.everwin.module.DependencyHandler;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * processFinish handles replies delivered through the AsyncResponse interface, using the same
 * success and failure dialogs as the HTTP path.
 */
public class PaymentActivityStripe extends AppCompatActivity  implements AsyncResponse {
    /**
     * Order values copied from the intent extras in onCreate: amount is sent as a form field,
     * while payid and curr go into the query string and the order code.
     */
    String amount;
    String payid;
    String curr;
    String tokenid;
    String payKey;
    TextView topic;
    private CardMultilineWidget mCardInputWidget;
    private static final String TAG = "stripe";
    Button cancel;
    /**
     * Spinner shown from the pay click until the token or server reply arrives. The HTTP handlers
     * null-check it because it exists only after the first click.
     */
    ProgressDialog dialog;
    private Context mContext;


    private DependencyHandler mDependencyHandler;
    private ProgressDialogController mProgressDialogController;
    private ErrorDialogHandler mErrorDialogHandler;
    /**
     * chargeAction is compared with "Sub" in the confirmation handlers, so onCreate keeps it
     * non-null by setting it to empty when the extra is missing.
     */
    String subPlanName="";
    String chargeAction="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);

        Intent intent = getIntent();
        // Requires the launching intent to carry extras; getExtras() is dereferenced without a
        // check.
        amount = intent.getExtras().getString("amount");
        payid = intent.getExtras().getString("payid");
        curr = intent.getExtras().getString("curr");
        payKey = intent.getExtras().getString("payKey");
        //add subscribeplan name for send to service
        subPlanName = intent.getExtras().getString("paySubStripeName");
        String chargeTmp = intent.getExtras().getString("chargeAction");
        // Only the value "Sub" changes later behaviour: it switches the order code shown after
        // payment to a time-and-user form.
        if(chargeTmp!=null)
        {
            chargeAction = chargeTmp;
            if(chargeTmp.equals("Sub"))
            {
                subPlanName = intent.getExtras().getString("paySubStripeName");
            }
        }else
        {
            chargeAction ="";
        }

        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentTimeString = sdf.format(currentTime);
        // With payid 42, curr "USD" and amount "10", the code is "<yyyyMMdd>/42" and the title
        // reads "<yyyyMMdd>/42 USD10", since no space separates currency and amount.
        String orderCodeName =currentTimeString+"/"+payid;
        topic = (TextView) findViewById(R.id.payment_form_title);
        topic.setText(orderCodeName+" "+curr+amount);
        intent = getIntent();
        mCardInputWidget = findViewById(R.id.card_input_widget);
        Button btnPayment = findViewById(R.id.save);
        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // A null card means the widget input is incomplete or invalid, so the click does
                // nothing beyond the haptic feedback.
                if (mCardInputWidget.getCard() == null) {
                    return;
                }
                dialog = new ProgressDialog(PaymentActivityStripe.this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("Loading. Please wait...");
                dialog.setIndeterminate(true);
                // Touching outside cannot dismiss the spinner, so the user normally waits for a
                // callback to remove it.
                dialog.setCanceledOnTouchOutside(false);

                dialog.show();
                // payKey is the publishable key from the intent. The card data goes to Stripe, and
                // only the resulting token id is passed on to the app's server.
                Stripe stripe = new Stripe(PaymentActivityStripe.this, payKey);
                stripe.createToken(
                        mCardInputWidget.getCard(),
                        new TokenCallback() {
                            public void onSuccess(Token token) {
                                // The spinner stays up on success; the server-call handlers in
                                // sendbackToService dismiss it.
                                sendbackToService(token);
                            }
                            public  void onError(Exception error) {
                                // Tokenising failed: clear the spinner and show an alert that
                                // cannot be cancelled. Its button only closes it, so the user can
                                // correct the card and press pay again.
                                dialog.dismiss();

                                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivityStripe.this);
                                builder.setMessage( R.string.stripe_pay_fail_msg)
                                        .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                Date currentTime = Calendar.getInstance().getTime();
                                            }
                                        })
                                        .setTitle(R.string.stripe_pay_fail_topic);
                                AlertDialog dialog = builder.create();
                                builder.setCancelable(false);
                                builder.show();
                            }
                        }
                );
            }
        });
    }

    /**
     * Sends the token to the server's payment/payment.php. The query string holds the token id,
     * currency, order code as description, payid, plan name and charge action. The POST body holds
     * the saved login name, password and amount. The server base link also comes from the "Login"
     * preferences, so sign-in must have stored it first.
     */
    private void sendbackToService(Token token)             {

        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentTimeString = sdf.format(currentTime);
        String orderCodeName =currentTimeString+"/"+payid;

        // Missing preference keys read as empty strings.
        SharedPreferences preferences =getSharedPreferences("Login",MODE_PRIVATE);
        String mail=preferences.getString("Unm","");
        String psw=preferences.getString("Psw","");
        String serverlink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
        String url=String.format(""+serverlink+"payment/payment.php?source="+token.getId()+"&currency="+curr+"&description="+orderCodeName+"&orderID="+payid +"&subPlanName="+subPlanName+"&chargeAction="+chargeAction);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", mail, "loginPW", psw, "amount", amount), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if(dialog!=null) {
                    dialog.dismiss();
                }
                // The reply is decoded as UTF-8 and only checked for containing "done", so a reply
                // with that word anywhere counts as success.
                String res = new String(response, StandardCharsets.UTF_8);
                //if it is done, show completion, else notify failure
                if(res.contains("done") )
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivityStripe.this);
                    builder.setMessage( R.string.payment_complete_msg_shop)

                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    //go on to the payment done page

                                    Date currentTime = Calendar.getInstance().getTime();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                    String currentTimeString = sdf.format(currentTime);
                                    String orderCodeName =currentTimeString+"/"+payid;

                                    // For subscriptions the order code is rebuilt from the pay
                                    // time at minute precision plus the part of the login name
                                    // before the first "@".
                                    if(chargeAction.equals("Sub"))
                                    {
                                        //use date time of pay + mail name as order code
                                        currentTime = Calendar.getInstance().getTime();
                                        sdf = new SimpleDateFormat("yyyyMMdd/hh/mm");
                                        String strTmp = sdf.format(currentTime);
                                        String mailUser= getSharedPreferences("Login",MODE_PRIVATE).getString("Unm","");

                                        String[] separated = mailUser.split("@");
                                        String beforeAt;

                                        // split drops trailing empty parts. A login made only of
                                        // "@" characters yields no parts, so the date/payid code
                                        // is kept. An empty login gives one empty part and a code
                                        // ending in "/".
                                        if(separated.length>0)
                                        {
                                            beforeAt = separated[0];
                                            orderCodeName = strTmp+"/"+beforeAt;
                                        }


                                    }

                                    // The done screen receives only the order code, under
                                    // "orderCode"; this activity is not finished and stays on the
                                    // back stack.
                                    Intent intent = new Intent(PaymentActivityStripe.this, marketPaymentDone.class);
                                    // start your next activity
                                    intent.putExtra("orderCode", orderCodeName);

                                    PaymentActivityStripe.this.startActivity(intent);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            })
                            .setTitle(R.string.payment_complete);
                    AlertDialog dialog = builder.create();
                    builder.setCancelable(false);
                    builder.show();
                }else
                {
                    // Any reply without "done" is treated as a server-side charge failure; the
                    // alert only closes, leaving the card form for another try.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivityStripe.this);
                    builder.setMessage( R.string.fail_in_stripe_msg)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setTitle(R.string.fail_in_stripe_topic);
                    AlertDialog dialog = builder.create();
                    builder.setCancelable(false);
                    builder.show();
                    //FAIL
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // The spinner is dismissed as soon as the client retries, before the retried
                // request completes.
                if(dialog!=null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Transport errors and non-2xx statuses both arrive here and show the same
                // no-network alert, whatever the cause.
                nonetwork();
                if(dialog!=null) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Handles a reply delivered through AsyncResponse, treating a null output as a network
     * failure. Only actionName "1" is acted on. Its reply must equal "done" exactly after runs of
     * two spaces are removed: "do  ne" passes, but " done" with one leading space does not.
     */
    @Override
    public void processFinish(StringBuilder output,String actionName) {
        dialog.dismiss();
        if(output==null)
        {
            nonetwork();
        }else
        {
            if(actionName.equals("1")) {
                if(Objects.equals(output.toString().replaceAll("  ", ""), "done") )
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivityStripe.this);
                    builder.setMessage( R.string.payment_complete_msg_shop)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    //go on to the payment done page
                                    Date currentTime = Calendar.getInstance().getTime();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                    String currentTimeString = sdf.format(currentTime);
                                    String orderCodeName =currentTimeString+"/"+payid;

                                    // Same subscription order-code rule as the HTTP success path:
                                    // pay time to the minute plus the login name before "@".
                                    if(chargeAction.equals("Sub"))
                                    {
                                        //use date time of pay + mail name as order code
                                          currentTime = Calendar.getInstance().getTime();
                                          sdf = new SimpleDateFormat("yyyyMMdd/hh/mm");
                                         String strTmp = sdf.format(currentTime);

                                        String mailUser= getSharedPreferences("Login",MODE_PRIVATE).getString("Unm","");

                                        String[] separated = mailUser.split("@");
                                        String beforeAt;
                                        if(separated.length>0)
                                        {
                                              beforeAt = separated[0];
                                              orderCodeName = strTmp+"/"+beforeAt;
                                        }


                                    }

                                    Intent intent = new Intent(PaymentActivityStripe.this, marketPaymentDone.class);
                                    // start your next activity
                                    intent.putExtra("orderCode", orderCodeName);

                                    PaymentActivityStripe.this.startActivity(intent);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            })
                            .setTitle(R.string.payment_complete);
                    AlertDialog dialog = builder.create();
                    builder.setCancelable(false);
                    builder.show();
                }else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivityStripe.this);
                    builder.setMessage( R.string.fail_in_stripe_msg)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setTitle(R.string.fail_in_stripe_topic);
                    AlertDialog dialog = builder.create();
                    builder.setCancelable(false);
                    builder.show();
                    //FAIL
                }

            }
        }


    }

    /**
     * Alert for an unreachable server. Unlike the payment alerts it can be cancelled, and its
     * button just dismisses it.
     */
    public void nonetwork()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage( R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title);
        AlertDialog dialog = builder.create();
        builder.show();
    }

    /**
     * Back finishes this activity with a slide animation, abandoning the card form.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
    }


}
