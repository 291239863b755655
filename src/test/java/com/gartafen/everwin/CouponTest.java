/*
 * Checks the coupon screens against the local Backend, reset before each test, using ShopTest's
 * static helpers to log in, open screens, wait for list rows and capture dialogs. In couponList, a
 * row's addToCart3 opens that coupon's detail inside the same activity and onBackPressed returns
 * to the list, so the tests keep using the same ListView after going back. The detail's get button
 * text tracks whether the coupon can be claimed or exchanged, or is already held.
 */
package com.gartafen.everwin;

import static com.gartafen.everwin.ShopTest.AMY;
import static com.gartafen.everwin.ShopTest.AMY_PW;
import static com.gartafen.everwin.ShopTest.close;
import static com.gartafen.everwin.ShopTest.dialogAfter;
import static com.gartafen.everwin.ShopTest.loaded;
import static com.gartafen.everwin.ShopTest.login;
import static com.gartafen.everwin.ShopTest.message;
import static com.gartafen.everwin.ShopTest.open;
import static com.gartafen.everwin.ShopTest.row;
import static com.gartafen.everwin.ShopTest.str;
import static com.gartafen.everwin.ShopTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.gartafen.everwin.backend.Backend;
import com.rd.PageIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Coupons: browsing, claiming and showing coupons against the backend replacement (picking one for the cart is in ShopTest). */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    Backend backend;

    @Before
    public void start() {
        // reset() after start() gives each test the same reset coupons and member points.
        backend = Backend.start(8787);
        backend.reset();
    }

    /**
     * Opens couponList with comeInCouponID so the screen starts on that coupon's detail instead of
     * the list. Callers wait for its title before acting.
     */
    static couponList openAt(String cpID) {
        return Robolectric.buildActivity(couponList.class,
                new Intent(RuntimeEnvironment.getApplication(), couponList.class).putExtra("comeInCouponID", cpID)).setup().get();
    }

    @Test
    public void browseCouponsFromTheHomeMenu() {
        login(AMY, AMY_PW);
        homeView home = open(homeView.class);
        ShopTest.tapMenu(home, "Coupons");
        couponList coupons = Steps.next(home, couponList.class);
        // Three coupons are expected: the first is free and also shows a points cost, and the
        // third hides mother2View.
        ListView list = loaded(coupons, R.id.marketListView, 3);
        View first = list.getChildAt(0);
        assertEquals("HK$20 off", text(first, R.id.itemDetail1));
        assertEquals(str(R.string.coupon_get_free), text(first, R.id.price1));
        assertEquals("100 " + str(R.string.profile_mem_point_unit_short), text(first, R.id.price1_2));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.mother2View).getVisibility());
        // The first row's addToCart3 switches to that coupon's detail, which the member already
        // holds, so the button reads coupon_got.
        first.findViewById(R.id.addToCart3).performClick();
        assertEquals("HK$20 off", text(coupons, R.id.couponTopic1));
        assertEquals("Valid until 2099-12-31", text(coupons, R.id.couponTopic3));
        assertEquals(str(R.string.coupon_got), text(coupons, R.id.couponGetButton));

        couponList linked = openAt("5");
        Steps.waitUntil(() -> text(linked, R.id.couponTopic1).equals("HK$10 off"));
        assertEquals(str(R.string.coupon_get), text(linked, R.id.couponGetButton));
    }

    @Test
    public void claimAndExchangeFollowTheServersAnswer() throws Exception {
        login(AMY, AMY_PW);
        couponList coupons = openAt("5");
        Button get = coupons.findViewById(R.id.couponGetButton);
        Steps.waitUntil(() -> text(coupons, R.id.couponTopic1).equals("HK$10 off"));
        // Claiming coupon 5 shows a success message. Once that is closed, the list reloads; its
        // third row now opens the held coupon, and a second claim gets the already-have message.
        AlertDialog done = dialogAfter(get::performClick);
        assertEquals("You can find it in My coupons.", message(done));
        close(done);
        ListView list = loaded(coupons, R.id.marketListView, 3);
        row(list, 2).findViewById(R.id.addToCart3).performClick();
        assertEquals(str(R.string.coupon_got), get.getText().toString());
        assertEquals("You already have this coupon.", message(dialogAfter(get::performClick)));

        // Back returns to the list in the same activity. Row 1 offers an exchange for points;
        // after it the backend shows the member at 70 points, and the reloaded row reads
        // coupon_exchanged.
        coupons.onBackPressed();
        row(list, 1).findViewById(R.id.addToCart3).performClick();
        assertEquals(str(R.string.coupon_exchange), get.getText().toString());
        close(dialogAfter(get::performClick));
        assertEquals(70, backend.data().getJSONObject("members").getJSONObject(AMY).getInt("points"));
        loaded(coupons, R.id.marketListView, 3);
        row(list, 1).findViewById(R.id.addToCart3).performClick();
        assertEquals(str(R.string.coupon_exchanged), get.getText().toString());

        coupons.onBackPressed();
        // The second button on row 1 opens a detail whose claim the backend refuses for lack of
        // points, and that answer is shown as it comes.
        row(list, 1).findViewById(R.id.addToCart3_2).performClick();
        assertEquals("You do not have enough points for this coupon.", message(dialogAfter(get::performClick)));
    }

    @Test
    public void myCouponsSwipeAndShowTheirQrCode() throws Exception {
        login(AMY, AMY_PW);
        couponList coupons = open(couponList.class);
        loaded(coupons, R.id.marketListView, 3);
        coupons.findViewById(R.id.couponUseThisBtn).performClick();
        couponMy mine = Steps.next(coupons, couponMy.class);
        Button show = mine.findViewById(R.id.couponGetButton);
        Steps.waitUntil(() -> show.getVisibility() == View.VISIBLE);
        PageIndicatorView dots = mine.findViewById(R.id.pageIndicatorView);
        // The member holds two coupons, so the indicator has two dots and the first page shows the
        // HK$50 coupon.
        assertEquals(2, dots.getCount());
        assertEquals("HK$50 off", text(mine, R.id.couponTopic1));
        assertEquals(str(R.string.coupon_showqr), show.getText().toString());

        mine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)); // this screen has no side menu
        // One swipe moves to page 1, which must update both the selected dot and the title.
        ShopTest.swipe(mine);
        assertEquals(1, dots.getSelection());
        assertEquals("HK$20 off", text(mine, R.id.couponTopic1));
        // Show QR opens qr_code_gen with the current page's title and a JSON array whose first
        // object's var2 and var4 are checked together.
        show.performClick();
        Intent qr = Steps.started(mine);
        assertEquals(qr_code_gen.class.getName(), qr.getComponent().getClassName());
        assertEquals("HK$20 off", qr.getStringExtra("topic"));
        JSONObject word = new JSONArray(qr.getStringExtra("qrcodeword")).getJSONObject(0);
        assertEquals("mycoupons/2", word.getString("var2") + "/" + word.getString("var4"));
    }
}
