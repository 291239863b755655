/*
 * Exercises the payment screens under Robolectric against a local backend on port 8787. Orders
 * come from a direct POST to paymentOrderAdd2.php, from the shop or booking flows, or from the
 * top-up and plan screens, and are then paid on marketPayment or its variants. PayPal is answered
 * with a hand-parcelled PaymentConfirmation, while Stripe and Alipay get canned results through
 * static test hooks that tearDown clears; PayMe QR only submits the order. setUp stores a
 * logged-in member and the server link in the "Login" preferences, and checks read the backend's
 * orders and paymentSubs lists, screen texts and started Intents. pick, shown and press make up
 * the usual step: choose a pay type, wait for its dialog, tap a button.
 */
package com.gartafen.everwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.gartafen.everwin.activity.PaymentActivityStripe;
import com.gartafen.everwin.backend.Backend;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.stripe.android.Stripe;
import com.stripe.android.model.Token;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Payments: an order paid by PayPal, Stripe, Alipay or PayMe QR; a custom amount; a plan; the done screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Must agree with the port passed to Backend.start and is both stored as severLink and used by
     * newOrder for its direct POST.
     */
    private static final String LINK = "http://localhost:8787/booking001/";

    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        // reset gives each test empty order and plan lists; anEmptyAmountIsRefused expects zero
        // orders and the plan test reads paymentSubs at index 0.
        backend = Backend.start(8787);
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // The same member number and password that newOrder posts, so orders made directly and
        // those made by the app belong to one member. homeViewType 1 makes the done screen return
        // to homeView.
        prefs().edit().putString("Unm", "91234567").putString("Psw", "123456").putString("severLink", LINK)
                .putString("homeViewType", "1").commit();
    }

    /**
     * The two hooks are set through static calls, so a token or Alipay result left behind would
     * answer the next test's payment.
     */
    @After
    public void tearDown() {
        Stripe.setNextTokenForTest(null);
        PayTask.setNextResultForTest(null);
    }

    // ---------------------------------------------------------------- pay an order

    @Test
    public void paypalApprovalPaysTheOrder() throws Exception {
        String id = newOrder("80");
        marketPayment pay = payScreen(id);
        // The amount is shown without decimals or currency, and the label combines payment_total
        // with the currency.
        assertEquals("80", text(pay, R.id.textView46));
        assertEquals(app.getString(R.string.payment_total) + " HK$", text(pay, R.id.textView47));

        pick(pay, R.id.payTypeListView, "paypal");
        // Every PayPal and Stripe payment first shows the Please_keep_statable_network reminder;
        // its OK is what starts the payment.
        press(shown(R.string.Please_keep_statable_network), DialogInterface.BUTTON_POSITIVE);
        Intent request = Steps.started(pay);
        assertEquals(PaymentActivity.class.getName(), request.getComponent().getClassName());
        // The PayPalPayment handed to PayPal's PaymentActivity is read back through its JSON to
        // check currency HKD and amount 80.
        JSONObject asked = ((PayPalPayment) request.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT)).toJSONObject();
        assertEquals("HKD", asked.getString("currency_code"));
        assertEquals(80, asked.getDouble("amount"), 0.001);

        // Feeds the pay screen PayPal's OK result with a confirmation in the approved state, the
        // same path the SDK would take.
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, paypalResult(request, "approved"));
        press(shown(R.string.payment_complete_msg_shop), DialogInterface.BUTTON_POSITIVE);
        marketPaymentDone done = Steps.next(pay, marketPaymentDone.class);
        // The done screen shows the order code as today's date in yyyyMMdd, a slash, then the
        // order id.
        assertEquals(today() + "/" + id, text(done, R.id.textView46));
        assertEquals("paid", order(id).getString("status"));
        assertEquals("paypal", order(id).getString("payType"));
    }

    @Test
    public void paypalCancelLeavesTheOrderUnpaid() throws Exception {
        String id = newOrder("80");
        marketPayment pay = payScreen(id);
        pick(pay, R.id.payTypeListView, "paypal");
        press(shown(R.string.Please_keep_statable_network), DialogInterface.BUTTON_POSITIVE);
        Intent request = Steps.started(pay);

        // A cancel comes back with an empty Intent; the screen must not show a failure, start
        // anything or change the order.
        shadowOf(pay).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
        Steps.idleFor(500);
        // Only the latest dialog is checked: the reminder is closed and no other dialog replaced
        // it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("unpaid", order(id).getString("status"));
    }

    @Test
    public void stripeTokenPaysTheOrder() throws Exception {
        String id = newOrder("80");
        marketPayment pay = payScreen(id);
        pick(pay, R.id.payTypeListView, "stripe");
        press(shown(R.string.Please_keep_statable_network), DialogInterface.BUTTON_POSITIVE);
        PaymentActivityStripe card = Steps.next(pay, PaymentActivityStripe.class);
        // The card screen's title joins the order code with the currency and amount, with no space
        // between HKD and 80.
        assertEquals(today() + "/" + id + " HKD80", text(card, R.id.payment_form_title));

        typeCard(card);
        // Set after the card is typed and just before save, so the Stripe call inside the save
        // handler gets this token.
        Stripe.setNextTokenForTest(new Token("tok_visa_1"));
        card.findViewById(R.id.save).performClick();
        press(shown(R.string.payment_complete_msg_shop), DialogInterface.BUTTON_POSITIVE);
        marketPaymentDone done = Steps.next(card, marketPaymentDone.class);
        assertEquals(today() + "/" + id, text(done, R.id.textView46));
        assertEquals("stripe", order(id).getString("payType"));
        // The token is stored on the order as its paymentKey.
        assertEquals("tok_visa_1", order(id).getString("paymentKey"));
    }

    @Test
    public void stripeWithoutTokenShowsTheFailureAndAnIncompleteCardNothing() throws Exception {
        String id = newOrder("80");
        marketPayment pay = payScreen(id);
        pick(pay, R.id.payTypeListView, "stripe");
        press(shown(R.string.Please_keep_statable_network), DialogInterface.BUTTON_POSITIVE);
        PaymentActivityStripe card = Steps.next(pay, PaymentActivityStripe.class);

        // Remembers the latest dialog so the test can show that saving an empty card brings up no
        // new one.
        Dialog before = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.save).performClick();
        Steps.idleFor(500);
        assertEquals(before, ShadowDialog.getLatestDialog());

        typeCard(card);
        // No token hook is set in this test, and this save ends in the stripe_pay_fail_msg dialog
        // with the order still unpaid.
        card.findViewById(R.id.save).performClick();
        press(shown(R.string.stripe_pay_fail_msg), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(card).getNextStartedActivity());
        assertEquals("unpaid", order(id).getString("status"));
    }

    @Test
    public void alipaySuccessPaysTheOrder() throws Exception {
        String id = newOrder("80");
        // The canned result names this order in out_trade_no; it must be set before the pay type
        // is picked, because the payment runs straight after the reminder.
        PayTask.setNextResultForTest("resultStatus={9000};memo={};result={out_trade_no=\"" + id + "\"&success=\"true\"}");
        marketPayment pay = payScreen(id);
        pick(pay, R.id.payTypeListView, "alipayhk");
        press(shown(R.string.Please_keep_statable_network), DialogInterface.BUTTON_POSITIVE);

        press(shown(R.string.payment_complete_msg_shop), DialogInterface.BUTTON_POSITIVE);
        Steps.next(pay, marketPaymentDone.class);
        // The order info the app passed to PayTask is checked for the order id and total_fee of
        // 80, both quoted.
        assertTrue(PayTask.getLastOrderInfoForTest().contains("out_trade_no=\"" + id + "\""));
        assertTrue(PayTask.getLastOrderInfoForTest().contains("total_fee=\"80\""));
        assertEquals("paid", order(id).getString("status"));
        assertEquals("alipayhk", order(id).getString("payType"));
    }

    @Test
    public void alipayCancelShowsTheFailure() throws Exception {
        String id = newOrder("80");
        marketPayment pay = payScreen(id);
        // alipayprc with no PayTask result set shows payment_fail_msg and leaves the order unpaid.
        pick(pay, R.id.payTypeListView, "alipayprc");
        press(shown(R.string.Please_keep_statable_network), DialogInterface.BUTTON_POSITIVE);

        press(shown(R.string.payment_fail_msg), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("unpaid", order(id).getString("status"));
    }

    @Test
    public void paymeQrSubmitsTheOrderAndShowsTheCodeAndPicture() throws Exception {
        String id = newOrder("80");
        marketPayment pay = payScreen(id);
        pick(pay, R.id.payTypeListView, "paymeqr");
        // PayMe QR has its own reminder, payme_qr_detail, instead of the network one.
        press(shown(R.string.payme_qr_detail), DialogInterface.BUTTON_POSITIVE);

        marketPayment_paymeqr qr = Steps.next(pay, marketPayment_paymeqr.class);
        assertEquals(app.getString(R.string.payme_qr_detail2) + "\n" + today() + "/" + id, text(qr, R.id.textView47));
        ImageView picture = qr.findViewById(R.id.imageView90);
        // The QR picture loads asynchronously, so the test waits for a drawable before checking
        // the order.
        Steps.waitUntil(() -> picture.getDrawable() != null);
        // The order is only submitted, not paid, at this point.
        assertEquals("submitted", order(id).getString("status"));
    }

    @Test
    public void aPaidOrderOffersNothingToPay() throws Exception {
        String id = newOrder("80");
        order(id).put("status", "paid");
        marketPayment pay = Robolectric.buildActivity(marketPayment.class,
                new Intent(app, marketPayment.class).putExtra("orderIDcompleted", id)).setup().get();
        // Taken right after setup, this is the loading dialog; once it closes the paid order has
        // been checked.
        Dialog loading = ShadowDialog.getLatestDialog();
        Steps.waitUntil(() -> !loading.isShowing());
        // A paid order gets no pay type adapter and an empty amount.
        assertNull(((ListView) pay.findViewById(R.id.payTypeListView)).getAdapter());
        assertEquals("", text(pay, R.id.textView46));
    }

    @Test
    public void aShopOrderPaidByPaypalIsPaidInThePurchaseRecords() throws Exception {
        marketCart cart = Robolectric.buildActivity(marketCart.class).setup().get();
        // The cart total of 120 appears once the backend's cart is loaded.
        Steps.waitUntil(() -> text(cart, R.id.textView43).equals("120"));
        cart.findViewById(R.id.button3).performClick();
        marketShipOption ship = Steps.next(cart, marketShipOption.class);
        ListView options = ship.findViewById(R.id.shipOptionList);
        Steps.waitUntil(() -> options.getAdapter() != null && options.getAdapter().getCount() == 2);
        // Picks the second of the two ship options.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        marketShipOptionDetail form = Steps.next(ship, marketShipOptionDetail.class);
        ListView fields = form.findViewById(R.id.shipOptionList);
        Steps.waitUntil(() -> fields.getAdapter() != null && fields.getAdapter().getCount() == 4);
        // populateItems makes the ListView build its rows so getChildAt below returns real input
        // views.
        shadowOf(fields).populateItems();
        // The answers carry '&', '%' and ',' and must come back on the confirm screen unchanged,
        // joined by newlines.
        String[] answers = {"Amy & Bo", "91234567", "Flat 5%, 1 Nathan Road"};
        for (int i = 0; i < 3; i++) ((EditText) fields.getChildAt(i).findViewById(R.id.shipInput)).setText(answers[i]);
        click(form, "Next");
        marketShopConfirm confirm = Steps.next(form, marketShopConfirm.class);
        Steps.waitUntil(() -> text(confirm, R.id.textView49).equals("HK$ 150"));
        ListView lines = confirm.findViewById(R.id.shipOptionList);
        assertEquals(String.join("\n", answers), ((TextView) lines.getAdapter().getView(1, null, lines).findViewById(R.id.confirmDetail3)).getText().toString());
        click(confirm, "Confirm");

        marketPayment pay = Steps.next(confirm, marketPayment.class);
        // The order id is only known from the Intent that confirm used to open the pay screen.
        String id = pay.getIntent().getStringExtra("orderIDcompleted");
        ListView types = pay.findViewById(R.id.payTypeListView);
        Steps.waitUntil(() -> types.getAdapter() != null);
        assertEquals("150", text(pay, R.id.textView46));
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            words.append(((TextView) types.getAdapter().getView(i, null, types).findViewById(R.id.textView65)).getText()).append(';');
        }
        // The pay types are checked in list order by their display labels, while pick below
        // chooses by each item's lowercase key.
        assertEquals("Stripe;PayPal;AlipayHK;Alipay;PayMe;", words.toString());
        pick(pay, R.id.payTypeListView, "paypal");
        press(shown(R.string.Please_keep_statable_network), DialogInterface.BUTTON_POSITIVE);
        Intent request = Steps.started(pay);
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, paypalResult(request, "approved"));
        press(shown(R.string.payment_complete_msg_shop), DialogInterface.BUTTON_POSITIVE);
        Steps.next(pay, marketPaymentDone.class);

        marketRecordList records = Robolectric.buildActivity(marketRecordList.class).setup().get();
        ListView list = records.findViewById(R.id.marketListView);
        // The records list is loaded from the backend; this member has exactly one order.
        Steps.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(today() + "/" + id, ((TextView) row.findViewById(R.id.itemDetail1)).getText().toString());
        // The second detail line ends with the paid state, and the row icon must come from
        // R.drawable.paypal3.
        assertTrue(((TextView) row.findViewById(R.id.itemDetail2)).getText().toString().endsWith("\nPaid"));
        assertEquals(R.drawable.paypal3, shadowOf(((ImageView) row.findViewById(R.id.itemImage1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aBookingPaidByAlipayBecomesTheMembersBooking() throws Exception {
        scheduleList slots = schedule("1");
        ((ListView) slots.findViewById(R.id.scheduleListView)).performItemClick(null, 0, 0);
        slots.findViewById(R.id.goButton).performClick();
        bookQuestionList questions = Steps.next(slots, bookQuestionList.class);
        // Lets the question list lay out its rows before getChildAt(0) is used.
        Steps.idleFor(100);
        ((EditText) ((ListView) questions.findViewById(R.id.shipOptionList)).getChildAt(0).findViewById(R.id.shipInput)).setText("Amy");
        click(questions, "Next");
        bookConfirm confirm = Steps.next(questions, bookConfirm.class);
        Steps.waitUntil(() -> ((ListView) confirm.findViewById(R.id.shipOptionList)).getAdapter() != null);
        click(confirm, "Confirm");

        marketPayment pay = Steps.next(confirm, marketPayment.class);
        String id = pay.getIntent().getStringExtra("orderIDcompleted");
        ListView types = pay.findViewById(R.id.payTypeListView);
        Steps.waitUntil(() -> types.getAdapter() != null);
        assertEquals("200", text(pay, R.id.textView46));
        // Before payment the slot is not yet green, so the booking only counts as the member's
        // once it is paid.
        assertNotEquals(app.getColor(R.color.greenFun), slotColour(schedule("1")));
        PayTask.setNextResultForTest("resultStatus={9000};memo={};result={out_trade_no=\"" + id + "\"&success=\"true\"}");
        pick(pay, R.id.payTypeListView, "alipayhk");
        press(shown(R.string.Please_keep_statable_network), DialogInterface.BUTTON_POSITIVE);
        press(shown(R.string.payment_complete_msg_shop), DialogInterface.BUTTON_POSITIVE);
        Steps.next(pay, marketPaymentDone.class);

        assertEquals("paid", order(id).getString("status"));
        // A fresh schedule screen shows the first slot green after payment.
        assertEquals(app.getColor(R.color.greenFun), slotColour(schedule("1")));
    }

    // ---------------------------------------------------------------- custom amount

    @Test
    public void topUpFromTheMenuCreatesAnOrderAndPaysIt() throws Exception {
        // menu taps the Top up entry of homeView and the custom amount screen opens from it.
        marketPayment_customAmount top = Steps.next(menu("Top up"), marketPayment_customAmount.class);
        ListView types = top.findViewById(R.id.payTypeListView);
        Steps.waitUntil(() -> types.getAdapter() != null);
        assertEquals("HK$", text(top, R.id.textView47));
        assertEquals("Top up your member account", text(top, R.id.textView48));

        ((EditText) top.findViewById(R.id.customerAmountTF)).setText("50");
        pick(top, R.id.payTypeListView, "paypal");
        press(shown(R.string.Please_keep_statable_network), DialogInterface.BUTTON_POSITIVE);
        Intent request = Steps.started(top);
        // The order is created on the backend when PayPal is chosen, before any result comes back;
        // it is the last one in the list.
        JSONArray orders = backend.list("orders");
        JSONObject made = orders.getJSONObject(orders.length() - 1);
        assertEquals(50, made.getDouble("total"), 0.001);

        shadowOf(top).receiveResult(request, Activity.RESULT_OK, paypalResult(request, "approved"));
        press(shown(R.string.payment_complete_msg_shop), DialogInterface.BUTTON_POSITIVE);
        marketPaymentDone done = Steps.next(top, marketPaymentDone.class);
        assertEquals(today() + "/" + made.getString("orderID"), text(done, R.id.textView46));
        assertEquals("paid", made.getString("status"));
    }

    @Test
    public void aTopUpWithCentsAsksPaypalForExactlyThatAmount() throws Exception {
        // The typed 10.1 must reach PayPal as the string 10.1, not rounded or padded.
        Intent request = Steps.started(topUpByPaypal("10.1"));
        assertEquals("10.1", ((PayPalPayment) request.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT)).toJSONObject().getString("amount"));
    }

    @Test
    public void aTopUpTheServerRefusesStartsNoPayment() throws Exception {
        // Keeps the real handler so the finally block can put it back even if an assertion fails.
        Backend.Handler add = backend.endpoints.get("paymentOrderAdd2");
        // A one-element array lets the lambda set a flag, since captured locals must be
        // effectively final.
        boolean[] asked = {false};
        backend.endpoints.put("paymentOrderAdd2", (b, q, body) -> {
            asked[0] = true;
            // Any result other than an order id; the screen must not start PayPal with it.
            return "{\"result\":\"Please log in again\"}";
        });
        try {
            marketPayment_customAmount top = topUpByPaypal("50");
            Steps.waitUntil(() -> asked[0]);
            // Waits 500 ms of wall-clock time after the refusal so a late start would have shown
            // up.
            long end = System.currentTimeMillis() + 500;
            Steps.waitUntil(() -> System.currentTimeMillis() > end);
            assertNull(shadowOf(top).getNextStartedActivity());
        } finally {
            backend.endpoints.put("paymentOrderAdd2", add);
        }
    }

    @Test
    public void anEmptyAmountIsRefused() throws Exception {
        marketPayment_customAmount top = Robolectric.buildActivity(marketPayment_customAmount.class).setup().get();
        ListView types = top.findViewById(R.id.payTypeListView);
        Steps.waitUntil(() -> types.getAdapter() != null);
        // With no amount typed, picking Stripe shows enter_vail_custom_amount_msg and creates no
        // order.
        pick(top, R.id.payTypeListView, "stripe");
        press(shown(R.string.enter_vail_custom_amount_msg), DialogInterface.BUTTON_POSITIVE);
        Steps.idleFor(500);
        assertEquals(0, backend.list("orders").length());
    }

    /** The custom amount screen with that amount typed, after PayPal is picked and the reminder confirmed. */
    private marketPayment_customAmount topUpByPaypal(String amount) {
        marketPayment_customAmount top = Robolectric.buildActivity(marketPayment_customAmount.class).setup().get();
        ListView types = top.findViewById(R.id.payTypeListView);
        Steps.waitUntil(() -> types.getAdapter() != null);
        ((EditText) top.findViewById(R.id.customerAmountTF)).setText(amount);
        pick(top, R.id.payTypeListView, "paypal");
        press(shown(R.string.Please_keep_statable_network), DialogInterface.BUTTON_POSITIVE);
        return top;
    }

    // ---------------------------------------------------------------- plans

    @Test
    public void aPlanFromTheMenuIsPaidByStripeUnderItsPlanName() throws Exception {
        marketPayment_subList plans = Steps.next(menu("Membership plans"), marketPayment_subList.class);
        ListView list = plans.findViewById(R.id.payTypeListView_sub);
        Steps.waitUntil(() -> list.getAdapter() != null);
        assertEquals("Choose a monthly plan", text(plans, R.id.textView47_sub));
        // Plan items are News objects; the first costs HK$ 199.
        assertEquals("HK$ 199", ((News) list.getAdapter().getItem(0)).getItemDetail2());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        marketPayment pay = Steps.next(plans, marketPayment.class);
        ListView types = pay.findViewById(R.id.payTypeListView);
        Steps.waitUntil(() -> types.getAdapter() != null);
        assertEquals("199", text(pay, R.id.textView46));
        // Plans use the periodical_payments label instead of payment_total.
        assertEquals(app.getString(R.string.periodical_payments) + " HK$", text(pay, R.id.textView47));
        pick(pay, R.id.payTypeListView, "stripe");
        press(shown(R.string.Please_keep_statable_network), DialogInterface.BUTTON_POSITIVE);

        PaymentActivityStripe card = Steps.next(pay, PaymentActivityStripe.class);
        typeCard(card);
        Stripe.setNextTokenForTest(new Token("tok_plan_1"));
        card.findViewById(R.id.save).performClick();
        press(shown(R.string.payment_complete_msg_shop), DialogInterface.BUTTON_POSITIVE);
        marketPaymentDone done = Steps.next(card, marketPaymentDone.class);
        // The plan's code is today's date, two two-digit groups, then the member number.
        assertTrue(text(done, R.id.textView46).matches(today() + "/\\d\\d/\\d\\d/91234567"));
        JSONObject sub = backend.list("paymentSubs").getJSONObject(0);
        // The plan is recorded under its plan name in paymentSubs for member id 1, and no order is
        // created.
        assertEquals("everwin_cut_monthly", sub.getString("plan"));
        assertEquals("1", sub.getString("memberId"));
        assertEquals(0, backend.list("orders").length());
    }

    @Test
    public void aGuestPickingAPlanIsAskedToLogIn() {
        // Removing Unm and Psw makes this a guest, who is sent to member_Join after
        // login_first_msg.
        prefs().edit().remove("Unm").remove("Psw").commit();
        marketPayment_subList plans = Robolectric.buildActivity(marketPayment_subList.class).setup().get();
        ListView list = plans.findViewById(R.id.payTypeListView_sub);
        Steps.waitUntil(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        press(shown(R.string.login_first_msg), DialogInterface.BUTTON_POSITIVE);
        assertEquals(member_Join.class.getName(), Steps.started(plans).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- done screen

    @Test
    public void doneShowsTheCodeAndGoesToTheHomeTheSettingsName() {
        marketPaymentDone done = Robolectric.buildActivity(marketPaymentDone.class,
                new Intent(app, marketPaymentDone.class).putExtra("orderCode", "20250102/7")).setup().get();
        // The code from the orderCode extra is shown as passed.
        assertEquals("20250102/7", text(done, R.id.textView46));
        done.onBackPressed();
        // Back is ignored on the done screen; only backBtn leaves it.
        assertFalse(done.isFinishing());

        // homeViewType is changed after the screen was created, so each backBtn click reads the
        // current value: 2 opens homeView2, 1 opens homeView.
        prefs().edit().putString("homeViewType", "2").commit();
        done.findViewById(R.id.backBtn).performClick();
        assertEquals(homeView2.class.getName(), Steps.started(done).getComponent().getClassName());
        prefs().edit().putString("homeViewType", "1").commit();
        done.findViewById(R.id.backBtn).performClick();
        assertEquals(homeView.class.getName(), Steps.started(done).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    private SharedPreferences prefs() {
        return app.getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    private static String today() {
        // Formats the test machine's date, which is what the app's order codes are compared
        // against.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** An unpaid order of the member for the amount, made by paymentOrderAdd2.php. */
    private static String newOrder(String amount) throws Exception {
        // setDoOutput makes the connection send a POST with the form body below.
        HttpURLConnection post = (HttpURLConnection) new URL(LINK + "paymentOrderAdd2.php").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("memberName=91234567&loginPW=123456&amount=" + amount).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = post.getInputStream()) {
            // The backend returns the new order's id in the result field.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("result");
        }
    }

    /**
     * Linear search of the backend's orders by orderID; an AssertionError names the missing id.
     */
    private JSONObject order(String id) throws Exception {
        JSONArray orders = backend.list("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("orderID").equals(id)) return orders.getJSONObject(i);
        }
        throw new AssertionError("no order " + id);
    }

    private marketPayment payScreen(String orderId) {
        // Opens the pay screen for that order through the orderIDcompleted extra and waits until
        // the pay types have loaded from the backend.
        marketPayment pay = Robolectric.buildActivity(marketPayment.class,
                new Intent(app, marketPayment.class).putExtra("orderIDcompleted", orderId)).setup().get();
        ListView types = pay.findViewById(R.id.payTypeListView);
        Steps.waitUntil(() -> types.getAdapter() != null);
        return pay;
    }

    /** The home (type 1) with its menu loaded, after a tap on the entry of that name. */
    private static homeView menu(String name) {
        homeView home = Robolectric.buildActivity(homeView.class).setup().get();
        ListView list = home.findViewById(R.id.menuList);
        Steps.waitUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the entry by its getItemDetail1 text, e.g. "Top up".
            if (((News) list.getAdapter().getItem(i)).getItemDetail1().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return home;
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    private scheduleList schedule(String itemId) {
        // The item id goes in the selectedIndex2ID extra; the wait ends once at least one slot is
        // listed.
        scheduleList s = Robolectric.buildActivity(scheduleList.class,
                new Intent(app, scheduleList.class).putExtra("selectedIndex2ID", itemId)).setup().get();
        Steps.waitUntil(() -> ((ListView) s.findViewById(R.id.scheduleListView)).getAdapter().getCount() > 0);
        return s;
    }

    /** The colour of the first slot of the first day (R.color.greenFun: booked by the member). */
    private static int slotColour(scheduleList s) {
        ListView list = s.findViewById(R.id.scheduleListView);
        Drawable d = list.getAdapter().getView(0, null, list).findViewById(R.id.notView).getBackground();
        // 0 stands for no background; any background must be a ColorDrawable or the cast fails.
        return d == null ? 0 : ((ColorDrawable) d).getColor();
    }

    /** Clicks the view showing that label (buttons wired with android:onClick and no id). */
    private static void click(Activity a, String label) {
        // Gives the window a moment to lay out before its views are searched.
        Steps.idleFor(100);
        View v = find(a.getWindow().getDecorView(), label);
        assertNotNull(label, v);
        v.performClick();
    }

    private static View find(View v, String label) {
        // Depth-first search through the view tree; the first TextView in child order whose text
        // equals the label wins, so Button labels match too.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    private static void pick(Activity a, int listId, String payType) {
        ListView list = a.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the item's lowercase key such as paypal or alipayhk, not the label shown in
            // the row.
            if (((News) list.getAdapter().getItem(i)).getItemDetail1().equals(payType)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        fail("no pay type " + payType);
    }

    /**
     * The card fields are found by their tags, since the test uses no ids for them.
     */
    private static void typeCard(Activity card) {
        ((EditText) card.getWindow().getDecorView().findViewWithTag("et_card_number")).setText("4242424242424242");
        ((EditText) card.getWindow().getDecorView().findViewWithTag("et_expiry")).setText("12/39");
        ((EditText) card.getWindow().getDecorView().findViewWithTag("et_cvc")).setText("123");
    }

    /** Waits for the dialog showing that message. */
    private AlertDialog shown(int message) {
        String want = app.getString(message);
        // A one-element array carries the found dialog out of the lambda.
        AlertDialog[] found = new AlertDialog[1];
        Steps.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is examined, so a matching dialog hidden under a newer one is
            // not found.
            TextView m = d instanceof AlertDialog && d.isShowing() ? d.findViewById(android.R.id.message) : null;
            // found is reset to null on each poll, so only a dialog showing the exact message ends
            // the wait.
            found[0] = m != null && want.equals(m.getText().toString()) ? (AlertDialog) d : null;
            return found[0] != null;
        });
        return found[0];
    }

    private static void press(AlertDialog d, int button) {
        // Fails with an assertion, not a NullPointerException, when the dialog lacks that button.
        assertNotNull(d.getButton(button));
        d.getButton(button).performClick();
    }

    /** The result Intent PayPal's PaymentActivity hands back: a PaymentConfirmation as the SDK parcels it. */
    private static Intent paypalResult(Intent request, String state) {
        // The writes must follow the order in which PaymentConfirmation.CREATOR reads them; a
        // change in order or count would misparse the confirmation.
        Parcel p = Parcel.obtain();
        p.writeString(PayPalConfiguration.ENVIRONMENT_NO_NETWORK);
        p.writeParcelable(request.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT), 0);
        p.writeString(ProofOfPayment.class.getName());
        for (String s : new String[]{state, "PAY-1AB23456CD789012E", "2025-01-02T10:00:00Z", "sale", "TX-1"}) p.writeString(s);
        // Rewinds the parcel so CREATOR reads from the first value written.
        p.setDataPosition(0);
        PaymentConfirmation confirmation = (PaymentConfirmation) PaymentConfirmation.CREATOR.createFromParcel(p);
        // The parcel is recycled once the confirmation has been built from it.
        p.recycle();
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation);
    }
}
