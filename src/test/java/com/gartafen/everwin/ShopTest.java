/*
 * Drives the app's shop screens in Robolectric against a local Backend on port 8787, which is
 * reset before each test and edited in place by tests to set prices, stock, hours and codes. Each
 * test writes login prefs and opens an activity. It then clicks views found by id or by label and
 * follows started intents with Steps.next or Steps.started to the next screen. Checks wait through
 * Steps.waitUntil on something visible, because screen content arrives after the action that asked
 * for it. Assertions cover both what the screens show and what the backend then holds, such as
 * cart lines and orders.
 */
package com.gartafen.everwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The shop from the list to a submitted order and its record, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Default test user; in the reset backend this user's cart holds one Repair shampoo line
     * totalling 120, which the cart tests expect from cartOf.
     */
    static final String AMY = "91234567", AMY_PW = "123456";
    Backend backend;

    @Before
    public void start() {
        // The port must match the severLink URL that login writes, or the app would request a
        // server that is not listening.
        backend = Backend.start(8787);
        // Reset restores the seed data, so a price, stock level or name that one test edits does
        // not leak into the next.
        backend.reset();
    }

    // ---------------------------------------------------------------- helpers

    static SharedPreferences prefs() {
        // The app's server address and credentials come from this "Login" preference file, so
        // tests set and clear them here instead of going through a login screen.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    /** The prefs a login leaves. */
    static void login(String unm, String psw) {
        // commit, unlike apply, writes synchronously, so the values are in place before the next
        // activity is built and reads them.
        prefs().edit().putString("severLink", "http://localhost:8787/booking001/").putString("Unm", unm).putString("Psw", psw).commit();
    }

    static <T extends Activity> T open(Class<T> type) {
        // setup runs create, start, post-create, resume and visible, so the returned activity has
        // gone through its lifecycle up to being shown.
        return Robolectric.buildActivity(type).setup().get();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView, and
        // NullPointerException if no view under root has it; either one fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searching from the decor view also finds views that sit in the toolbar, outside the
        // content layout.
        return text(a.getWindow().getDecorView(), id);
    }

    /** Waits for the list to hold that many rows and lays them out. */
    static ListView loaded(Activity a, int id, int rows) {
        ListView list = a.findViewById(id);
        // The count check matters, not just a non-null adapter: an adapter set before its data
        // arrives would otherwise pass with zero rows.
        Steps.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        // populateItems measures and lays out the list, so getChildAt returns real row views;
        // without it the list has no children.
        shadowOf(list).populateItems();
        return list;
    }

    static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a fresh row bound to item i, detached from
        // the list; clicks on its buttons still reach the listeners the adapter set while binding.
        return list.getAdapter().getView(i, null, list);
    }

    /** Runs the action and waits for the alert dialog it leads to. */
    static AlertDialog dialogAfter(Runnable action) {
        // Clearing the shadow's record first stops a dialog from an earlier step from satisfying
        // the wait below.
        ShadowDialog.reset();
        action.run();
        // Both checks are needed, because the latest dialog may not be an AlertDialog, or may be
        // built but not yet showing.
        Steps.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the dialog's positive button and lets its handler run. */
    static void close(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A fixed idle time is used instead of a condition, since callers check effects such as
        // isFinishing afterwards.
        Steps.idleFor(500);
    }

    static String message(AlertDialog d) {
        // android.R.id.message is the framework id of an alert's message view, so this reads the
        // message of any AlertDialog that has one.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static Button button(View v, String label) {
        // Depth-first search. The label must match exactly and the button must be shown, so a
        // hidden button with the same text is skipped.
        if (v instanceof Button && ((Button) v).getText().toString().equals(label) && v.isShown()) return (Button) v;
        // Putting the ViewGroup test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i), label);
            if (b != null) return b;
        }
        // Null means nothing under v matched; tap then fails with a NullPointerException.
        return null;
    }

    /** Clicks the shown button with that label (buttons the layouts give no id). */
    static void tap(Activity a, String label) {
        button(a.getWindow().getDecorView(), label).performClick();
    }

    static void tapMenu(Activity home, String name) {
        ListView menu = home.findViewById(R.id.menuList);
        // Waits only for a non-empty menu, because the test does not fix how many entries there
        // are.
        Steps.waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
        shadowOf(menu).populateItems();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (text(menu.getChildAt(i), R.id.smsplaceLB).equals(name)) {
                // The position doubles as the id; performItemClick passes view, position and id to
                // the list's OnItemClickListener.
                menu.performItemClick(menu.getChildAt(i), i, i);
                return;
            }
        }
        // Reached when no laid-out row has this label, including an entry beyond the rows that
        // populateItems laid out.
        fail("no menu entry " + name);
    }

    /** Taps the entry of a horizontal bar (RecyclerView) whose label view shows that text. */
    static void tapBar(RecyclerView bar, int labelId, String label) {
        // A one-element array holds the match, because a lambda can only capture effectively final
        // locals.
        View[] found = new View[1];
        Steps.waitUntil(() -> {
            // Measuring and laying out on every poll lets the bar create child views for data that
            // arrived since the last poll. The 4000 by 300 size lets a horizontal bar lay out many
            // entries without scrolling.
            bar.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            bar.layout(0, 0, 4000, 300);
            for (int i = 0; i < bar.getChildCount(); i++) {
                // If several children show the label, the last one wins.
                if (text(bar.getChildAt(i), labelId).equals(label)) found[0] = bar.getChildAt(i);
            }
            return found[0] != null;
        });
        found[0].performClick();
    }

    /** The product names of the shop list, two to a row. */
    static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        // Stops at once when no adapter is set and returns an empty string, so waitUntil can poll
        // before the list is filled.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            News n = (News) list.getAdapter().getItem(i);
            // Each item carries two product names, so the output looks like "a|b;c|d;e|;", with an
            // empty second name when the last row is half full.
            s.append(n.getItemDetail1()).append('|').append(n.getItemDetail2()).append(';');
        }
        return s.toString();
    }

    /** Swipes a coupon card to the next one. */
    static void swipe(Activity a) {
        View card = a.findViewById(R.id.topView);
        // A press at x 600 and a release at x 100, 50 ms later, make a fast 500-pixel leftward
        // drag on the top card.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 300, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 300, 0));
        // The idle time lets the card move finish before the caller reads the next card.
        Steps.idleFor(1000);
    }

    static marketCart cartOf(String unm, String psw, String total) {
        login(unm, psw);
        marketCart cart = open(marketCart.class);
        // Waiting for the expected total in textView43 ensures the cart has loaded before callers
        // read rows or tap buttons.
        Steps.waitUntil(() -> text(cart, R.id.textView43).equals(total));
        return cart;
    }

    static marketShipOption checkout(marketCart cart) {
        // button3 leads from the cart to the marketShipOption screen that Steps.next returns.
        cart.findViewById(R.id.button3).performClick();
        marketShipOption ship = Steps.next(cart, marketShipOption.class);
        // Both shipping options must be listed before callers click one by position.
        loaded(ship, R.id.shipOptionList, 2);
        return ship;
    }

    static JSONObject product(Backend b, int i) throws Exception {
        // Tests edit the returned object in place and then expect the app to see the change on its
        // next request.
        return b.data().getJSONArray("products").getJSONObject(i);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void browseFromTheHomeMenu() throws Exception {
        login(AMY, AMY_PW);
        homeView home = open(homeView.class);
        // Starting from the home menu checks that the Shop entry leads to marketList.
        tapMenu(home, "Shop");
        marketList shop = Steps.next(home, marketList.class);
        ListView list = shop.findViewById(R.id.marketListView);
        // Five products fill three rows, two to a row, and the voucher sits alone on the last row.
        Steps.waitUntil(() -> names(list).equals("Argan hair oil|Repair shampoo;Hair wax|Scalp serum;Haircut voucher|;"));
        View first = row(list, 0);
        assertEquals("HK$", text(first, R.id.itemCurr));
        assertEquals("80", text(first, R.id.price1));
        assertEquals("100", text(first, R.id.priceOrg1));
        // Original price 100 and selling price 80 give the 20 shown before the localized suffix:
        // (100 − 80) / 100 = 20%.
        assertEquals("20" + str(R.string.off_precentage), text(first, R.id.itemDetail2));
        // The other discount label in the row is INVISIBLE, not GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.itemDetail2_2).getVisibility());
        // The empty second half of the last row is GONE, so it takes no space.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.mother2View).getVisibility());
        Toolbar bar = shop.findViewById(R.id.toolbar2);
        assertEquals("Everwin Shop", bar.getTitle().toString());
        // The badge counts the one line already in this user's cart.
        assertEquals("1", text(bar.getMenu().findItem(R.id.action_cart).getActionView(), R.id.cart_badge));

        // The new price only shows once the list is fetched again, which the refresh below
        // triggers.
        product(backend, 0).put("price", 70);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; calling it
        // directly triggers the same refresh that a pull gesture would.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(shop.findViewById(R.id.activity_main_swipe_refresh_layout))).onRefresh();
        // Still three rows, but the first price is now 70, so the refresh fetched the products
        // again instead of reusing the old list.
        Steps.waitUntil(() -> list.getAdapter().getCount() == 3 && ((News) list.getAdapter().getItem(0)).getItemPrice1().equals("70"));

        ((SearchView) bar.getMenu().findItem(R.id.search_id).getActionView()).setQuery("OIL", true);
        // Only the argan oil matches "OIL", so the search ignores case.
        Steps.waitUntil(() -> names(list).equals("Argan hair oil|;"));
        // The temporary name checks that a query with an ampersand and spaces still matches.
        product(backend, 4).put("nameEng", "Hair & scalp serum");
        ((SearchView) bar.getMenu().findItem(R.id.search_id).getActionView()).setQuery("hair & scalp", true);
        Steps.waitUntil(() -> names(list).equals("Hair & scalp serum|;"));
        // Restored because the category filters below expect the name "Scalp serum".
        product(backend, 4).put("nameEng", "Scalp serum");

        RecyclerView types = shop.findViewById(R.id.typelist);
        tapBar(types, R.id.tvAnimalName3, "Hair care");
        // Under "Hair care" the hair wax drops out and the three remaining products are packed two
        // to a row again.
        Steps.waitUntil(() -> names(list).equals("Argan hair oil|Repair shampoo;Scalp serum|;"));
        tapBar(types, R.id.tvAnimalName3, "Oils");
        Steps.waitUntil(() -> names(list).equals("Argan hair oil|Scalp serum;"));

        // Triggering the search item by id opens the option panel instead of running a typed
        // query.
        bar.getMenu().performIdentifierAction(R.id.search_id, 0);
        View panel = shop.findViewById(R.id.searchOptionView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView level1 = shop.findViewById(R.id.searchOptionListView1);
        assertEquals(4, level1.getAdapter().getCount());
        // Picking position 2 of the four first-level options closes the panel and filters the list
        // down to the hair wax.
        level1.performItemClick(level1.getAdapter().getView(2, null, level1), 2, 2);
        assertEquals(View.GONE, panel.getVisibility());
        Steps.waitUntil(() -> names(list).equals("Hair wax|;"));
    }

    @Test
    public void quickAddFromTheList() {
        login(AMY, AMY_PW);
        marketList shop = open(marketList.class);
        ListView list = shop.findViewById(R.id.marketListView);
        Steps.waitUntil(() -> list.getAdapter().getCount() == 3);
        // The badge view is taken before the clicks so the same view is read after them.
        View badge = ((Toolbar) shop.findViewById(R.id.toolbar2)).getMenu().findItem(R.id.action_cart).getActionView();

        // The first add button of row 0 adds the argan oil, and the badge goes from 1 to 2.
        assertEquals(str(R.string.add_cart_complete_msg), message(dialogAfter(() -> row(list, 0).findViewById(R.id.postToMap).performClick())));
        assertEquals("2", text(badge, R.id.cart_badge));
        // The second add button of row 0 belongs to Repair shampoo, which is already in the cart.
        assertEquals(str(R.string.add_cart_complete_msg_added),
                message(dialogAfter(() -> row(list, 0).findViewById(R.id.addToCart1_2).performClick())));
        // The second product of row 1 is the Scalp serum, and this add gives the out-of-stock
        // message.
        assertEquals(str(R.string.add_cart_complete_msg_outofstock),
                message(dialogAfter(() -> row(list, 1).findViewById(R.id.addToCart1_2).performClick())));
        // the wax needs a scent, which only its detail screen can pick
        assertEquals(str(R.string.add_cart_complete_msg_fail), message(dialogAfter(() -> row(list, 1).findViewById(R.id.postToMap).performClick())));

        // Only the credentials are removed and the server address is kept, so the next add shows
        // the login prompt.
        prefs().edit().remove("Unm").remove("Psw").commit();
        assertEquals(str(R.string.login_first_msg), message(dialogAfter(() -> row(list, 2).findViewById(R.id.postToMap).performClick())));
    }

    @Test
    public void detailChecksTheVariantAndAddOnsThenAddsAndBuys() throws Exception {
        login(AMY, AMY_PW);
        marketList shop = open(marketList.class);
        ListView list = shop.findViewById(R.id.marketListView);
        Steps.waitUntil(() -> list.getAdapter().getCount() == 3);
        // addToCart3 on row 1 opens the detail screen of that row's first product, the hair wax.
        row(list, 1).findViewById(R.id.addToCart3).performClick();
        marketItemDetail detail = Steps.next(shop, marketItemDetail.class);
        Steps.waitUntil(() -> text(detail, R.id.textView27).equals("Hair wax"));
        // Two pictures give two indicator pages.
        assertEquals(2, ((PageIndicatorView) detail.findViewById(R.id.pageIndicatorView)).getCount());
        assertEquals("Firm hold for all day.", text(detail, R.id.textView41));
        // Adding to the cart is refused until a variant is picked.
        assertEquals(str(R.string.select_product_first), message(dialogAfter(() -> tap(detail, "Add to cart"))));

        tapBar(detail.findViewById(R.id.rvAnimals), R.id.tvAnimalName, "Shine");
        // Picking the Shine variant changes the shown price to 95.
        assertEquals("HK$95", text(detail, R.id.textView30));
        tap(detail, "Add to cart");
        assertEquals("Gift wrapping (up to 2)", text(detail, R.id.textView15));
        ListView addOns = detail.findViewById(R.id.addonList);
        // Three taps under a pick limit of 2 keep only the first two ids, because the third is
        // refused.
        for (int i = 0; i < 3; i++) addOns.performItemClick(null, i, i);
        // selectedAddOnArray is static, so it is read from the class, not from the activity.
        assertEquals(Arrays.asList("1", "2"), marketItemDetail.selectedAddOnArray);
        tap(detail, "Next");
        assertEquals("Scent (pick 1)", text(detail, R.id.textView15));
        // With no scent picked, Next leaves the add-on panel open instead of adding.
        tap(detail, "Next");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.selectAddOnParent).getVisibility());
        addOns.performItemClick(null, 1, 1);
        // With scent position 1 picked, Next adds the line and shows the completion message.
        assertEquals(str(R.string.add_cart_complete_msg), message(dialogAfter(() -> tap(detail, "Next"))));
        JSONArray cart = backend.data().getJSONObject("carts").getJSONArray("1");
        assertEquals("4", cart.getJSONObject(1).getString("itemID"));
        // The add-ons hold both gift wraps plus id 5, the scent at position 1 of its list.
        assertEquals("[\"1\",\"2\",\"5\"]", cart.getJSONObject(1).getJSONArray("addOns").toString());

        // A second round on the same screen: Next skips gift wrapping with nothing picked, scent
        // position 0 carries id 4, and Buy now ends in the cart screen.
        tap(detail, "Buy now");
        tap(detail, "Next");
        addOns.performItemClick(null, 0, 0);
        tap(detail, "Next");
        assertEquals(marketCart.class.getName(), Steps.started(detail).getComponent().getClassName());
        assertEquals("[\"4\"]", cart.getJSONObject(2).getJSONArray("addOns").toString());
    }

    @Test
    public void detailRefusesOutsideTheOrderHours() throws Exception {
        // The "Hmm" pattern gives the time as an integer without leading zeros, e.g. 9:05 → 905
        // and 14:30 → 1430.
        int now = Integer.parseInt(new SimpleDateFormat("Hmm").format(new Date()));
        // The window is chosen so it excludes the current time: before noon it is 1300-2300, from
        // noon on it is 100-1100.
        product(backend, 0).put("orderTime", now < 1200 ? "1300-2300" : "100-1100");
        login(AMY, AMY_PW);
        // The name1 extra "1" opens the argan oil directly, without going through the list.
        marketItemDetail detail = Robolectric.buildActivity(marketItemDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), marketItemDetail.class).putExtra("name1", "1")).setup().get();
        Steps.waitUntil(() -> text(detail, R.id.textView27).equals("Argan hair oil"));
        String hours = message(dialogAfter(() -> tap(detail, "Buy now")));
        // The message is the localized text, a colon and the hours.
        assertEquals(str(R.string.canorder_2) + ":" + (now < 1200 ? "1300-2300" : "100-1100"), hours);
        // Only the seed line remains, so the refusal added nothing to the cart.
        assertEquals(1, backend.data().getJSONObject("carts").getJSONArray("1").length());
    }

    @Test
    public void detailWithoutPicturesOrAPickLimit() throws Exception {
        // noOfImage 0 removes the pictures, and an empty aocMaxPick gives product 2's first add-on
        // class no pick limit.
        product(backend, 2).put("noOfImage", 0).getJSONArray("addOnClass").getJSONObject(0).put("aocMaxPick", "");
        login(AMY, AMY_PW);
        // The name1 extra "3" opens the hair wax.
        marketItemDetail detail = Robolectric.buildActivity(marketItemDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), marketItemDetail.class).putExtra("name1", "3")).setup().get();
        Steps.waitUntil(() -> text(detail, R.id.textView27).equals("Hair wax"));
        assertEquals(0, ((PageIndicatorView) detail.findViewById(R.id.pageIndicatorView)).getCount());
        // Swiping must not throw when there are no cards.
        swipe(detail);
        // A true return means the screen consumes the menu key.
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        tapBar(detail.findViewById(R.id.rvAnimals), R.id.tvAnimalName, "Shine");
        tap(detail, "Add to cart");
        tap(detail, "Next"); // no pick limit given: nothing to pick from the gift wrapping
        assertEquals("Scent (pick 1)", text(detail, R.id.textView15));
    }

    @Test
    public void cartChangesQuantitiesAndEmpties() {
        marketCart cart = cartOf(AMY, AMY_PW, "120");
        ListView list = loaded(cart, R.id.marketListView, 1);
        View line = row(list, 0);
        assertEquals("Repair shampoo", text(line, R.id.itemDetail1));
        // A line without a variant shows the localized standard style after a dash.
        assertEquals("- " + str(R.string.standard_style), text(line, R.id.itemDetail2));
        assertEquals("HK$120", text(line, R.id.itemDetail4));
        assertEquals("HK$", text(cart, R.id.textView40));
        // textView51, the empty-cart label, stays hidden while the cart has a line.
        assertEquals(View.GONE, cart.findViewById(R.id.textView51).getVisibility());

        // backToMap raises the quantity by one: 2 × 120 = 240.
        line.findViewById(R.id.backToMap).performClick();
        Steps.waitUntil(() -> text(cart, R.id.textView43).equals("240"));
        assertEquals("2", text(row(list, 0), R.id.itemDetail5));
        // postToMap lowers the quantity back to 1, so the total returns to 120.
        row(list, 0).findViewById(R.id.postToMap).performClick();
        Steps.waitUntil(() -> text(cart, R.id.textView43).equals("120"));

        // At quantity 1 the same button asks before removing the line.
        AlertDialog ask = dialogAfter(() -> row(list, 0).findViewById(R.id.postToMap).performClick());
        assertEquals(str(R.string.confirm_to_remove_cart_item), message(ask));
        // In this dialog the negative button confirms the removal: the list empties, the empty
        // label appears and the total drops to 0.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Steps.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.textView51).getVisibility());
        assertEquals("0", text(cart, R.id.textView43));
    }

    @Test
    public void cartShowsALineAddedMeanwhile() throws Exception {
        marketCart cart = cartOf(AMY, AMY_PW, "120");
        ListView list = loaded(cart, R.id.marketListView, 1);
        // A line appended straight to the backend cart, as an add from the shop list would leave
        // it.
        backend.data().getJSONObject("carts").getJSONArray("1").put(new JSONObject().put("cartID", "90").put("itemID", "1")
                .put("addOns", new JSONArray()).put("quantity", 1)); // added from the shop list meanwhile
        row(list, 0).findViewById(R.id.backToMap).performClick();
        // The quantity change brings the new line in too: 2 × 120 for the shampoo plus 80 for the
        // argan oil gives 320, and the oil shows as row 1.
        Steps.waitUntil(() -> text(cart, R.id.textView43).equals("320"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Argan hair oil", text(row(list, 1), R.id.itemDetail1));
    }

    @Test
    public void cartTakesACouponPickedInMyCoupons() {
        marketCart cart = cartOf(AMY, AMY_PW, "120");
        Button pick = cart.findViewById(R.id.couponUseThisBtn);
        assertEquals(str(R.string.coupon_select), pick.getText().toString());
        pick.performClick();
        // Coupon picking starts an activity for a result; info2 carries the cart total.
        Intent request = Steps.started(cart);
        assertEquals("120", request.getStringExtra("info2"));
        // The captured intent is replayed into a new couponMy, because Robolectric does not start
        // it on its own.
        couponMy mine = Robolectric.buildActivity(couponMy.class, request).setup().get();
        Button use = mine.findViewById(R.id.couponGetButton);
        Steps.waitUntil(() -> use.getVisibility() == View.VISIBLE);
        assertEquals("HK$50 off", text(mine, R.id.couponTopic1));
        assertEquals(str(R.string.coupon_cannot_use), use.getText().toString());
        // The HK$50 coupon is marked unusable, so its button leaves the screen open.
        use.performClick();
        assertFalse(mine.isFinishing());

        swipe(mine);
        assertEquals("HK$20 off", text(mine, R.id.couponTopic1));
        assertEquals(str(R.string.coupon_can_use), use.getText().toString());
        use.performClick();
        // A usable coupon finishes couponMy with a result.
        assertTrue(mine.isFinishing());
        // The result is delivered to the cart by hand, and the total becomes 120 − 20 = 100.
        shadowOf(cart).receiveResult(request, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
        Steps.waitUntil(() -> text(cart, R.id.textView43).equals("100"));
        assertEquals("HK$20 off", text(cart, R.id.couponComeName));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.couponComeName).getVisibility());
    }

    @Test
    public void cartTakesAPromotionCodeWhenTheAppSettingIsOn() throws Exception {
        login(AMY, AMY_PW);
        member_Join start = open(member_Join.class); // the app settings (Notis_get.php) become prefs, then home opens
        assertEquals(homeView.class.getName(), Steps.started(start).getComponent().getClassName());
        // With this setting the cart's coupon button offers a promotion code instead.
        assertTrue(prefs().getString("promotionCodeFunction", "").contains("open"));
        marketCart cart = cartOf(AMY, AMY_PW, "120");
        Button pick = cart.findViewById(R.id.couponUseThisBtn);
        assertEquals(str(R.string.coupon_promotion_select), pick.getText().toString());
        // The chooser's negative button leads to the promotion code screen.
        dialogAfter(pick::performClick).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent request = Steps.started(cart);
        assertEquals(couponMy_promotioncoCode.class.getName(), request.getComponent().getClassName());
        couponMy_promotioncoCode typed = Robolectric.buildActivity(couponMy_promotioncoCode.class, request).setup().get();
        ((EditText) typed.findViewById(R.id.promotionCodeInput)).setText("welcome10");
        typed.findViewById(R.id.usePromotionCodeButton).performClick();
        shadowOf(cart).receiveResult(request, shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());
        // 120 − 10 = 110. The code is shown in upper case even though it was typed in lower case.
        Steps.waitUntil(() -> text(cart, R.id.textView43).equals("110"));
        assertEquals("WELCOME10: HK$10 off", text(cart, R.id.couponComeName));

        // A code that contains a percent sign, with a discount of 24 on this cart.
        backend.data().getJSONArray("promotionCodes").put(new JSONObject().put("promoID", "2").put("code", "20%OFF")
                .put("nameEng", "20% off").put("nameChi", "八折").put("discount", 24).put("minSpend", 0));
        dialogAfter(pick::performClick).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        request = Steps.started(cart);
        typed = Robolectric.buildActivity(couponMy_promotioncoCode.class, request).setup().get();
        ((EditText) typed.findViewById(R.id.promotionCodeInput)).setText("20%off");
        typed.findViewById(R.id.usePromotionCodeButton).performClick();
        shadowOf(cart).receiveResult(request, shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());
        // Typed in lower case, "20%off" still matches "20%OFF": 120 − 24 = 96.
        Steps.waitUntil(() -> text(cart, R.id.textView43).equals("96"));
    }

    @Test
    public void checkoutWithDeliveryDetailsGoesToPayment() throws Exception {
        marketShipOption ship = checkout(cartOf(AMY, AMY_PW, "120"));
        ListView options = ship.findViewById(R.id.shipOptionList);
        assertEquals("Choose how you would like to receive your order.", text(ship, R.id.textView46));
        assertEquals("Local delivery", text(options.getChildAt(1), R.id.shipDetail1));
        // Option 1 is local delivery, which opens a form with four fields.
        options.performItemClick(options.getChildAt(1), 1, 1);
        marketShipOptionDetail form = Steps.next(ship, marketShipOptionDetail.class);
        ListView fields = loaded(form, R.id.shipOptionList, 4);
        // Next with every field empty marks the third field's label red80 but not the fourth's,
        // and starts no activity.
        tap(form, "Next");
        int red = form.getResources().getColor(R.color.red80);
        assertEquals(red, ((TextView) fields.getChildAt(2).findViewById(R.id.shipDetail1)).getCurrentTextColor());
        assertNotEquals(red, ((TextView) fields.getChildAt(3).findViewById(R.id.shipDetail1)).getCurrentTextColor());
        assertNull(shadowOf(form).getNextStartedActivity());
        // The first three fields are filled, and the fourth is left empty.
        String[] answers = {"Amy", "91234567", "1 Nathan Road"};
        for (int i = 0; i < 3; i++) ((EditText) fields.getChildAt(i).findViewById(R.id.shipInput)).setText(answers[i]);
        tap(form, "Next");

        marketShopConfirm confirm = Steps.next(form, marketShopConfirm.class);
        ListView lines = loaded(confirm, R.id.shipOptionList, 2);
        // The confirm total is 30 above the cart's 120 with this option.
        assertEquals("HK$ 150", text(confirm, R.id.textView49));
        assertEquals("Repair shampoo x 1", text(lines.getChildAt(0), R.id.confirmDetail1));
        // The three answers are joined by newlines.
        assertEquals("Amy\n91234567\n1 Nathan Road", text(lines.getChildAt(1), R.id.confirmDetail3));
        tap(confirm, "Confirm");
        Intent pay = Steps.started(confirm);
        assertEquals(marketPayment.class.getName(), pay.getComponent().getClassName());
        // The payment screen gets the id of the order that the backend now holds.
        assertEquals(backend.data().getJSONArray("orders").getJSONObject(0).getString("orderID"), pay.getStringExtra("orderIDcompleted"));

        // Reopening the same option shows the earlier answers again, such as the address in the
        // third field.
        options.performItemClick(options.getChildAt(1), 1, 1);
        ListView again = loaded(Steps.next(ship, marketShipOptionDetail.class), R.id.shipOptionList, 4);
        assertEquals("1 Nathan Road", text(again.getChildAt(2), R.id.shipInput));
    }

    @Test
    public void deliveryFieldsKeepTheirAnswersWhenRowsAreReused() {
        ArrayList<News> fields = new ArrayList<>(Arrays.asList(new News(), new News()));
        // The form adapter is built on its own, without an activity.
        marketShipOptionDetailAdapter adapter = new marketShipOptionDetailAdapter(RuntimeEnvironment.getApplication(), R.layout.row_shipping_option2, fields, "9");
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        ((EditText) row.findViewById(R.id.shipInput)).setText("Amy");
        adapter.getView(1, row, parent); // the row scrolled away shows the second field
        ((EditText) row.findViewById(R.id.shipInput)).setText("1 Nathan Road");
        // Each field keeps the text typed while a row showed it, so the text follows the item and
        // not the reused row view.
        assertEquals("Amy", text(adapter.getView(0, null, parent), R.id.shipInput));
        assertEquals("1 Nathan Road", text(adapter.getView(1, null, parent), R.id.shipInput));
        // setNewArray swaps in a one-item list, and the count follows it.
        adapter.setNewArray(new ArrayList<>(fields.subList(0, 1)));
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void aRefusedOrderShowsTheFailDialog() throws Exception {
        marketShipOption ship = checkout(cartOf(AMY, AMY_PW, "120"));
        ListView options = ship.findViewById(R.id.shipOptionList);
        // The product at index 1 runs out after the cart has loaded, so the order submitted from
        // the confirm screen is refused.
        product(backend, 1).put("stock", 0);
        options.performItemClick(options.getChildAt(0), 0, 0);
        marketShopConfirm[] confirm = new marketShopConfirm[1];
        // The dialog appears while the confirm screen opens, so opening it is the action; the
        // array carries the activity out of the lambda.
        AlertDialog refused = dialogAfter(() -> confirm[0] = Steps.next(ship, marketShopConfirm.class));
        assertEquals(str(R.string.fail_submit_order_unknown), message(refused));
        close(refused);
        // Closing the refusal dialog finishes the confirm screen.
        assertTrue(confirm[0].isFinishing());
        assertEquals(1, backend.data().getJSONObject("carts").getJSONArray("1").length()); // no order, the cart is kept
    }

    @Test
    public void aSubmittedOrderIsInTheRecordsWithItsCodes() throws Exception {
        // A second user whose cart totals 300.
        marketShipOption ship = checkout(cartOf("8613800000000", "222222", "300"));
        ListView options = ship.findViewById(R.id.shipOptionList);
        // Option 0 adds nothing; the confirm total equals the cart's 300.
        options.performItemClick(options.getChildAt(0), 0, 0);
        marketShopConfirm confirm = Steps.next(ship, marketShopConfirm.class);
        Steps.waitUntil(() -> text(confirm, R.id.textView49).equals("HK$ 300"));
        tap(confirm, "Confirm");
        Intent done = Steps.started(confirm);
        // The order code is today's date as yyyyMMdd, a slash and order number 1.
        String code = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/1";
        // This order goes straight to marketPaymentDone, not to marketPayment.
        assertEquals(marketPaymentDone.class.getName(), done.getComponent().getClassName());
        assertEquals(code, done.getStringExtra("orderCode"));

        marketRecordList records = open(marketRecordList.class);
        View order = loaded(records, R.id.marketListView, 1).getChildAt(0);
        assertEquals(code, text(order, R.id.itemDetail1));
        assertEquals("HK$ 300", text(order, R.id.itemDetail3));
        assertTrue(text(order, R.id.itemDetail2).endsWith("Submitted"));
        // button12 opens a QR screen whose content names the order: var2 "orderrec" and var4 the
        // order number.
        order.findViewById(R.id.button12).performClick();
        Intent qr = Steps.started(records);
        assertEquals(code, qr.getStringExtra("topic"));
        JSONObject word = new JSONArray(qr.getStringExtra("qrcodeword")).getJSONObject(0);
        assertEquals("orderrec/1", word.getString("var2") + "/" + word.getString("var4"));

        // button13 opens the record detail, which lists two lines.
        order.findViewById(R.id.button13).performClick();
        marketRecordDetail detail = Steps.next(records, marketRecordDetail.class);
        ListView lines = loaded(detail, R.id.shipOptionList, 2);
        assertEquals(code + "\n- Submitted -", text(detail, R.id.textView46));
        assertEquals(View.VISIBLE, lines.getChildAt(0).findViewById(R.id.constraintLayout13).getVisibility());
        // Clicking the first line offers its two codes in a list dialog.
        AlertDialog codes = dialogAfter(() -> lines.performItemClick(lines.getChildAt(0), 0, 0));
        ListView pick = codes.getListView();
        shadowOf(pick).populateItems();
        assertEquals(2, pick.getCount());
        pick.performItemClick(pick.getChildAt(1), 1, 1);
        word = new JSONArray(Steps.started(detail).getStringExtra("qrcodeword")).getJSONObject(0);
        JSONObject second = backend.data().getJSONArray("orders").getJSONObject(0).getJSONArray("lines").getJSONObject(0)
                .getJSONArray("codes").getJSONObject(1);
        assertEquals("orderRedeem", word.getString("var2"));
        // Picking the second code gives an orderRedeem QR with that code's qrID and qrRadomNum in
        // var4 and var5.
        assertEquals(second.getString("qrID") + "/" + second.getString("qrRadomNum"), word.getString("var4") + "/" + word.getString("var5"));

        marketRecordAdapter shown = (marketRecordAdapter) ((ListView) records.findViewById(R.id.marketListView)).getAdapter();
        // An empty list empties the record adapter.
        shown.setNewArray(new ArrayList<>());
        assertEquals(0, shown.getCount());
    }
}
