/*
 * Drives the app's two home screens under Robolectric against a local Backend on port 8787, which
 * setUp resets and pairs with a saved login for member 1 in the "Login" preferences. openHome
 * picks the home type through the backend setting appOtherInfo1, starts MainActivity, follows it
 * through member_Join to that home and waits for the side menu's adapter. Each test therefore
 * starts from a loaded screen, then taps views, injects touch events and reads the intents
 * started, the alarms scheduled and the notifications posted. Tests that change backend data or
 * handlers do so before openHome, because the screen reads them while it loads.
 */
package com.gartafen.everwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartafen.everwin.backend.Backend;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Both home screens, their side menu, stamp cards, the QR scanner, reminders, contact and the sub-shop pick. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w700dp-h5000dp") // tall and wide enough for every home2 row and carousel item to be laid out
public class HomeTest {
    /**
     * Local server the app talks to, started and reset in setUp before each test, so data or
     * handler edits made by one test are wiped for the next.
     */
    private Backend backend;
    /**
     * The app's "Login" preferences; tests edit them to switch between member and guest, and read
     * back the filters that menu entries store.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Port 8787 is also the one written into the server link preference by the sub-shop test.
        backend = Backend.start(8787);
        backend.reset();
        // Amy (member 1) logged in on an earlier run: the credentials member_Join saved
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Tests that need a guest remove Unm and Psw again after this.
        prefs.edit().putString("seeTOC", "Yes").putString("Unm", "91234567").putString("Psw", "123456").commit();
    }

    /** The app's start: MainActivity, member_Join's opening probe (home type from the settings), then the home. */
    private <T extends Activity> T openHome(Class<T> type) throws Exception {
        // homeView2 gets "2" and any other class gets "1", so only homeView and homeView2 are
        // meaningful arguments.
        backend.settings().put("appOtherInfo1", type == homeView2.class ? "2" : "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets 1500 ms of clock time pass so the screen MainActivity starts is there for
        // Steps.next.
        Steps.idleFor(1500);
        // Two hops: MainActivity to member_Join, then member_Join's opening on to the home of the
        // requested type.
        T home = Steps.next(Steps.next(main, member_Join.class), type);
        ListView menu = home.findViewById(R.id.menuList);
        // The menu's adapter is the point at which the home has filled its menu; the further 100
        // ms lets remaining posted work run before tests read the screen.
        Steps.waitUntil(() -> menu.getAdapter() != null);
        Steps.idleFor(100);
        return home;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A null extra skips the extra check, so screens opened without arguments can be matched as
     * well.
     */
    private static void startedScreen(Activity from, Class<?> type, String extra, String value) {
        Intent next = Steps.started(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        if (extra != null) assertEquals(value, next.getStringExtra(extra));
    }

    /** Row of the home2 list (0 header, 1..8 the seeded sections, 9 footer). */
    private static View row(Activity home, int position) {
        // getChildAt counts laid-out children, not adapter positions, so this depends on the tall
        // window in @Config keeping all ten rows on screen with none scrolled off.
        return ((ListView) home.findViewById(R.id.infoListView)).getChildAt(position);
    }

    private static View item(Activity home, int position, int index) {
        // index is likewise a laid-out child of the row's carousel, so only items within the row's
        // width can be reached.
        return ((RecyclerView) row(home, position).findViewById(R.id.rvAnimals)).getChildAt(index);
    }

    private static void touch(View v, int action, int x) {
        // A single-pointer event at (x, 10) with zero times and no meta state; only x varies
        // because every gesture tested is horizontal.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    private static void installWhatsApp() {
        // Registers the chat app's package with the shadow package manager so the app finds it
        // installed; tests that skip this see the not-installed path instead.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.whatsapp";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private static long oneHourBefore(String yyyyMMddHHmm) throws Exception {
        // Parsed in the default time zone, then 3,600,000 ms taken off; a booking string ending in
        // 1430 gives 13:30 on the same day.
        return new SimpleDateFormat("yyyyMMddHHmm").parse(yyyyMMddHHmm).getTime() - 3600_000L;
    }

    @Test
    public void classicHomeSlidesMemberMenuWhatsAppAndBookingReminder() throws Exception {
        // Installed before the home opens, so the drag on the wing further down can start the chat
        // conversation.
        installWhatsApp();
        homeView home = openHome(homeView.class);
        View slide = home.findViewById(R.id.midView);
        TextView title = home.findViewById(R.id.headText1);
        assertEquals("New season", title.getText().toString());
        assertEquals("Amy", text(home.getWindow().getDecorView(), R.id.tvmenu1));
        assertEquals("(120 points)", text(home.getWindow().getDecorView(), R.id.tvmenu2));
        assertEquals(14, ((ListView) home.findViewById(R.id.menuList)).getAdapter().getCount());

        // Down and up with no move between them; the 200px difference between x 500 and x 300
        // alone sets the direction.
        touch(slide, MotionEvent.ACTION_DOWN, 500);
        touch(slide, MotionEvent.ACTION_UP, 300); // swipe left: the next slide
        // Lets the slide change finish before the title is read.
        Steps.idleFor(1000);
        assertEquals("Hair care", title.getText().toString());
        // The same button opens a different screen per slide: a shop item with name1 "1" here, the
        // staff list on the first slide below.
        home.findViewById(R.id.button2).performClick();
        startedScreen(home, marketItemDetail.class, "name1", "1");
        touch(slide, MotionEvent.ACTION_DOWN, 300);
        touch(slide, MotionEvent.ACTION_UP, 500); // swipe right: back to the first
        Steps.idleFor(1000);
        assertEquals("New season", title.getText().toString());
        home.findViewById(R.id.button2).performClick();
        startedScreen(home, staffList.class, null, null);

        View wing = home.findViewById(R.id.imageView11); // dragged left past 400px it opens the chat
        // The moves go from x 600 to 100 and then 90, that is 500 and 510px to the left, both past
        // the 400px named above.
        touch(wing, MotionEvent.ACTION_DOWN, 600);
        touch(wing, MotionEvent.ACTION_MOVE, 100);
        touch(wing, MotionEvent.ACTION_MOVE, 90);
        Intent chat = Steps.started(home);
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        assertEquals("85255500199@s.whatsapp.net", chat.getStringExtra("jid"));

        ShadowAlarmManager alarms = shadowOf(home.getSystemService(AlarmManager.class));
        // The seeded booking is at 14:30 on that date, so its reminder is due at 13:30;
        // peekNextScheduledAlarm reads the earliest alarm.
        assertEquals(oneHourBefore("209912311430"), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void sectionedHomeShowsSectionsWhoseItemsAndMoreButtonsOpenTheirScreens() throws Exception {
        homeView2 home = openHome(homeView2.class);
        // Ten children: the header, the seeded sections and the footer, the layout row() relies
        // on.
        assertEquals(10, ((ListView) home.findViewById(R.id.infoListView)).getChildCount());
        assertEquals("Everwin Salon", text(row(home, 0), R.id.itemDetail1));
        assertEquals("Your style, our care", text(row(home, 0), R.id.itemDetail2));
        String[] titles = {"Hot items", "Hair care", "Book a service", "Treatments", "News", "Coupons", "Stamp cards"};
        // Rows 1 to 7 are checked by title; row 8 is checked only through its items further down.
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], text(row(home, i + 1), R.id.sectionTitle));
        // The first shop row's item 0 shows its price in price1 and its discount in tvAnimalName2.
        assertEquals("80", text(item(home, 1, 0), R.id.price1));
        assertEquals("20% off", text(item(home, 1, 0), R.id.tvAnimalName2));
        assertEquals("Cuts and colour by our stylists", text(item(home, 3, 0), R.id.tvAnimalName2));
        assertEquals("How we style a bob", text(item(home, 5, 1), R.id.tvAnimalName));
        assertEquals("HK$50 off a haircut", text(item(home, 6, 0), R.id.tvAnimalName));
        assertEquals("Booking", text(item(home, 8, 1), R.id.tvAnimalName));
        assertEquals("Cart", text(home.getWindow().getDecorView(), R.id.textView13_word)); // a shop section makes the top button the cart

        // Each entry is {view to tap, screen expected, extra name or null, extra value}; every
        // view is looked up before any tap is made.
        Object[][] taps = {
                {item(home, 1, 0), marketItemDetail.class, "name1", "1"},
                {item(home, 2, 1), marketItemDetail.class, "name1", "4"},
                {item(home, 3, 0), staffList.class, "comeInToIndex2ID", "1"},
                {item(home, 4, 0), staffList.class, "comeInToIndex2ID", "2"},
                {item(home, 5, 0), feedsList.class, "comeInBlogID", "1"},
                {item(home, 5, 1), feedsYoutube.class, "videoID", "aqz-KE-bpKQ"},
                {item(home, 6, 0), couponList.class, "comeInCouponID", "1"},
                {item(home, 8, 0), marketList.class, "comeInCat", "Hair care"},
                {item(home, 8, 1), staffList.class, "comeInToIndex2ID", "1"},
                {row(home, 2).findViewById(R.id.button14), marketList.class, null, null},
                {row(home, 3).findViewById(R.id.button14), staffList.class, null, null},
                {row(home, 5).findViewById(R.id.button14), feedsList.class, null, null},
                {row(home, 6).findViewById(R.id.button14), couponList.class, null, null}};
        // Each tap is checked straight after it, so every started intent is matched with the tap
        // that made it.
        for (Object[] tap : taps) {
            ((View) tap[0]).performClick();
            startedScreen(home, (Class<?>) tap[1], (String) tap[2], (String) tap[3]);
        }
    }

    @Test
    public void sectionedHomeFooterAdvertAndBookingBanner() throws Exception {
        homeView2 home = openHome(homeView2.class);
        // Row 9 is the footer, after the header and the eight sections.
        View footer = row(home, 9);
        assertEquals("Show this code at the counter", text(footer, R.id.textView2));
        footer.findViewById(R.id.button15).performClick();
        startedScreen(home, qr_code_gen.class, null, null);
        footer.findViewById(R.id.button16).performClick();
        // button16 opens the side menu in place rather than starting a screen, so menuOpen is read
        // instead of an intent.
        assertTrue(home.menuOpen);

        // The advert's child 1 is its close control, tapped further down.
        ViewGroup advert = home.findViewById(R.id.adsParentView1);
        assertEquals(View.VISIBLE, advert.getVisibility());
        home.findViewById(R.id.imageView82).performClick(); // its screen: the news feed
        startedScreen(home, feedsList.class, null, null);
        advert.getChildAt(1).performClick(); // Close
        assertEquals(View.GONE, advert.getVisibility());

        // The banner shows the member's next booking; tapping it hands scheduleList the staff id
        // and the booking as JSON under comeInOpenTakeAttend.
        View banner = home.findViewById(R.id.bkReminderParent);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Haircut", text(banner, R.id.textView20));
        banner.performClick();
        Intent schedule = Steps.started(home);
        assertEquals(scheduleList.class.getName(), schedule.getComponent().getClassName());
        assertEquals("1", schedule.getStringExtra("selectedIndex2ID"));
        assertEquals("20991231", new JSONObject(schedule.getStringExtra("comeInOpenTakeAttend")).getString("date"));
    }

    @Test
    public void bookingTimesSentAsAnEmptyObjectMeanNoReminder() throws Exception {
        // Copy of the handlers taken before they are replaced, so the wrappers can call the real
        // ones and finally can restore them.
        Map<String, Backend.Handler> real = new HashMap<>(backend.endpoints);
        try { // {} instead of [] for a member without upcoming bookings
            // Each wrapper runs the real handler and overwrites one element of its JSON array
            // reply with {}: index 4 for getHome and index 2 for getHomeType2, where each reply
            // carries the booking times.
            backend.on("getHome", (b, q, body) -> new JSONArray(real.get("getHome").handle(b, q, body)).put(4, new JSONObject()).toString());
            backend.on("getHomeType2", (b, q, body) -> new JSONArray(real.get("getHomeType2").handle(b, q, body)).put(2, new JSONObject()).toString());
            // Both home types are opened in turn in one test, each against the altered replies.
            for (Class<? extends Activity> type : List.of(homeView.class, homeView2.class)) {
                Activity home = openHome(type);
                // The member's name still showing proves the rest of the reply was read despite
                // the {}.
                assertEquals("Amy", text(home.getWindow().getDecorView(), R.id.tvmenu1));
                assertTrue(shadowOf(home.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
            }
        } finally {
            // putAll puts the real handlers back over the wrappers even when an assertion fails.
            backend.endpoints.putAll(real);
        }
    }

    /** Drags a row's carousel 300px to the left and lets it snap; the first wholly shown item. */
    private static int swipeCarousel(View row) {
        RecyclerView rv = row.findViewById(R.id.rvAnimals);
        // A down at x 600, moves at 500, 400 and 300, so the RecyclerView sees a 300px scroll
        // rather than a tap.
        for (int x = 600; x >= 300; x -= 100) touch(rv, x == 600 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x);
        touch(rv, MotionEvent.ACTION_UP, 300);
        // Two seconds for the snap to settle before the position is read.
        Steps.idleFor(2000);
        // A result of 1 means the row moved on by exactly one item.
        return ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    @Test
    public void eachShopCarouselSnapsToItsOwnNextItem() throws Exception {
        // The backend's home2 object is edited in place before openHome, so the screen loads the
        // changed sections.
        JSONArray sections = backend.object("home2").getJSONArray("sections");
        JSONArray items = sections.getJSONObject(0).getJSONArray("items");
        // Four copies of item 1, made by a toString round trip, give the first shop row enough
        // items to scroll.
        for (int i = 0; i < 4; i++) items.put(new JSONObject(items.getJSONObject(1).toString()));
        // Copied after its items were extended, so the new last row has the same longer carousel;
        // with eight seeded sections it lands at row 9, pushing the footer to row 10.
        sections.put(new JSONObject(sections.getJSONObject(0).toString())); // a second large shop row, last
        homeView2 home = openHome(homeView2.class);
        assertEquals(1, swipeCarousel(row(home, 1)));
        assertEquals(1, swipeCarousel(row(home, 9))); // its own neighbour, not the one after the first row's
    }

    @Test
    public void aGuestsHomeOffersTheLoginAndHasNoBookingBannerOrReminder() throws Exception {
        // Without Unm and Psw the app opens the home as a guest.
        prefs.edit().remove("Unm").remove("Psw").commit();
        homeView2 home = openHome(homeView2.class); // no bookings come as [], which the app skips
        assertEquals("Log in", text(home.getWindow().getDecorView(), R.id.tvmenu1));
        assertEquals("(No points)", text(home.getWindow().getDecorView(), R.id.tvmenu2));
        assertEquals(View.GONE, home.findViewById(R.id.bkReminderParent).getVisibility());
        assertTrue(shadowOf(home.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertEquals("Collect 4 stamps for a free treatment", text(item(home, 7, 1), R.id.price1)); // none collected
    }

    @Test
    public void sideMenuEntriesOpenTheirScreensAndShopAndFeedStoreTheirFilter() throws Exception {
        // Seeded menu entries are edited in place so the shopview and newfeedview entries carry a
        // menuVar1 for their screens to store as a filter.
        JSONArray seeded = backend.list("menu");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject e = seeded.getJSONObject(i);
            if (e.getString("menuType").equals("shopview")) e.put("menuVar1", "2");
            if (e.getString("menuType").equals("newfeedview")) e.put("menuVar1", "3");
        }
        // menuType to the screen its entry must start; a type missing from the map, such as
        // homeview, must start nothing.
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("newfeedview", feedsList.class);
        screens.put("shopview", marketList.class);
        screens.put("bookingview", staffList.class);
        screens.put("couponview", couponList.class);
        screens.put("showqrview", qr_code_gen.class);
        screens.put("scanqrview", qr_code_scan.class);
        screens.put("shoprecordview", marketRecordList.class);
        screens.put("depositview", marketPayment_customAmount.class);
        screens.put("paymentsub", marketPayment_subList.class);
        screens.put("mcquestionview", mcQuestionList.class);
        screens.put("referview", memberReferList.class);
        screens.put("profileview", profile_setting.class);
        screens.put("aboutusview", about_us.class);
        screens.put("restart", member_Join.class);
        Activity home = null;
        // Each home type is opened in turn; home keeps the last one, homeView2, for the menu
        // checks after the loop.
        for (Class<? extends Activity> type : List.of(homeView.class, homeView2.class)) {
            // Unm is put back because each pass ends by removing it, and both filters are cleared
            // so each pass proves its own storing.
            prefs.edit().putString("Unm", "91234567").remove("shopSubType").remove("blogSubType").commit();
            home = openHome(type);
            // jArrayMenu is the menu as each home parsed it, so its indexes match the list's rows.
            JSONArray entries = home instanceof homeView ? ((homeView) home).jArrayMenu : ((homeView2) home).jArrayMenu;
            ListView menu = home.findViewById(R.id.menuList);
            for (int i = 0; i < entries.length(); i++) {
                // getView builds a fresh row for position i, so entries below the visible part of
                // the list can be clicked too.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                Class<?> expected = screens.get(entries.getJSONObject(i).getString("menuType"));
                // getNextStartedActivity takes the intent off the queue, so each click is checked
                // on its own.
                Intent next = shadowOf(home).getNextStartedActivity();
                if (expected == null) assertNull(next); // "homeview" only closes the menu
                else assertEquals(expected.getName(), next.getComponent().getClassName());
            }
            // The "2" set on the shopview entry above, stored by both homes.
            assertEquals("2", prefs.getString("shopSubType", null));

            home.findViewById(R.id.headiconimage).performClick(); // avatar, logged in
            startedScreen(home, profile_setting.class, null, null);
            // With Unm gone, the same avatar tap takes the guest path.
            prefs.edit().remove("Unm").commit();
            home.findViewById(R.id.headiconimage).performClick(); // a guest logs in
            startedScreen(home, member_Join.class, "loginOrOpen", "login");
        }
        assertEquals("3", prefs.getString("blogSubType", null)); // homeView2 only: homeView's feed entry stores none

        homeView2 home2 = (homeView2) home; // the menu opens from its button and the MENU key
        home2.findViewById(R.id.imageButton2).performClick();
        assertTrue(home2.menuOpen);
        // Back closes an open menu rather than leaving the screen.
        home2.onBackPressed();
        assertFalse(home2.menuOpen);
        home2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(home2.menuOpen);
    }

    @Test
    public void stampCardsShowCollectedStampsAndOpenRedemptionOrScanner() throws Exception {
        homeView2 home = openHome(homeView2.class);
        // Row 7 holds the stamp cards: item 0 partly stamped, item 1 completed.
        View haircut = item(home, 7, 0), treatment = item(home, 7, 1);
        RecyclerView cells = haircut.findViewById(R.id.recyclerview);
        int stamped = 0;
        // Counts cells whose stamp image is visible; the haircut card has 6 cells with 3 stamped.
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i).findViewById(R.id.imageView87).getVisibility() == View.VISIBLE) stamped++;
        }
        assertEquals(6, cells.getChildCount());
        assertEquals(3, stamped);
        assertEquals("Collect 6 stamps for a free haircut", text(haircut, R.id.price1));
        assertEquals("Completed", text(treatment, R.id.price1));

        // A completed card opens the code generator to redeem it; an unfinished one opens the
        // scanner.
        treatment.performClick();
        Intent redeem = Steps.started(home);
        assertEquals(qr_code_gen.class.getName(), redeem.getComponent().getClassName());
        assertEquals("Treatment card", redeem.getStringExtra("topic"));
        // qrcodeword is a JSON array; joining its first object's var2, var3, var4 and var1 with
        // "|" gives one string to compare, with the stored login as var3.
        JSONObject code = new JSONArray(redeem.getStringExtra("qrcodeword")).getJSONObject(0);
        assertEquals("getallstamp|91234567|2|001",
                code.getString("var2") + "|" + code.getString("var3") + "|" + code.getString("var4") + "|" + code.getString("var1"));
        haircut.performClick();
        startedScreen(home, qr_code_scan.class, null, null);
    }

    @Test
    public void qrScannerDecodesThePictureTheCameraTakes() throws Exception {
        homeView2 home = openHome(homeView2.class);
        ListView menu = home.findViewById(R.id.menuList);
        int scan = 0;
        while (!home.jArrayMenu.getJSONObject(scan).getString("menuType").equals("scanqrview")) scan++;
        menu.performItemClick(menu.getAdapter().getView(scan, null, menu), scan, scan);
        qr_code_scan scanner = Steps.next(home, qr_code_scan.class);
        // The scanner asks the camera for a picture as soon as it opens; that request is kept to
        // answer it.
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A payload in the same var1, var2, var4 shape as the stamp card's code.
        String word = "[{\"var1\":\"001\",\"var2\":\"getstamp\",\"var4\":\"1\"}]";
        // The code is drawn module by module into a 240x240 bitmap, black for set bits and white
        // otherwise, so the scanner decodes real pixels.
        BitMatrix qr = new QRCodeWriter().encode(word, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) picture.setPixel(x, y, qr.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        // Handed back as the "data" extra of the camera's result.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertEquals(word, text(scanner.getWindow().getDecorView(), R.id.scanResult));

        scanner.findViewById(R.id.scanButton).performClick(); // again, a picture without a code
        camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        Bitmap blank = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // An all-white picture, holding no code.
        blank.eraseColor(Color.WHITE);
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", blank));
        assertEquals("No QR code found", text(scanner.getWindow().getDecorView(), R.id.scanResult));
    }

    @Test
    public void futureBookingsGetAReminderAnHourAheadWhoseNotificationOpensTheApp() throws Exception {
        // A booking 30 minutes ahead, written as yyyyMMddHHmm and split into the first 8
        // characters for the date and the last 4 for the time.
        String soon = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() + 30 * 60_000L));
        // Added to the seeded bookings before the home opens, so it sees two bookings for the
        // member.
        backend.list("bookings").put(new JSONObject().put("bookingId", "2").put("memberId", "1").put("staffID", "1")
                .put("date", soon.substring(0, 8)).put("time", soon.substring(8)).put("status", "booked")
                .put("bookServiceEng", "Colour").put("bookServiceChi", "染髮"));
        homeView2 home = openHome(homeView2.class);
        ShadowAlarmManager alarms = shadowOf(home.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size()); // the booking in 30 minutes is too near for one
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(oneHourBefore("209912311430"), alarm.triggerAtTime);

        // Firing runs the alarm's pending intent; 100 ms lets the notification be posted.
        alarms.fireAlarm(alarm);
        Steps.idleFor(100);
        List<Notification> posted = shadowOf(home.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Reminder", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Your booking will start in 1 hour. We look forward to serving you!",
                shadowOf(posted.get(0)).getContentText().toString());
        // Sending the content intent starts MainActivity; it is read from the application, since
        // the start does not come from the home.
        posted.get(0).contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void contactButtonsCallMailAndChatWithTheShop() throws Exception {
        homeView2 home = openHome(homeView2.class);
        View footer = row(home, 9);
        footer.findViewById(R.id.imageButton11).performClick(); // no call permission: the about-us page instead
        startedScreen(home, about_us.class, null, null);
        // Once CALL_PHONE is granted, the same button places the call directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        footer.findViewById(R.id.imageButton11).performClick();
        Intent call = Steps.started(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:55500100", call.getDataString());

        footer.findViewById(R.id.imageButton10).performClick();
        // The mail intent comes wrapped in another intent; the inner one is read from
        // EXTRA_INTENT.
        Intent mail = Steps.started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // getSchemeSpecificPart drops the mailto scheme, leaving just the address.
        assertEquals("info@everwin.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Enquiry", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        footer.findViewById(R.id.imageButton12).performClick(); // WhatsApp not installed: about us
        startedScreen(home, about_us.class, null, null);
        installWhatsApp();
        footer.findViewById(R.id.imageButton12).performClick();
        Intent chat = Steps.started(home);
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        assertEquals("85255500199@s.whatsapp.net", chat.getStringExtra("jid"));
    }

    @Test
    public void subShopPickIsSavedAndOpensTheHome() throws Exception {
        // app 018 only (appID is a resource): the screen member_Join starts after the opening there
        prefs.edit().putString("severLink", "http://localhost:8787/booking001/").putString("homeViewType", "2").commit();
        // The preferences above point the screen at the local server and ask for the second home
        // type, the home the pick then leads to.
        subshopTypeSelect pick = Robolectric.buildActivity(subshopTypeSelect.class).setup().get();
        // The content view's first child holds the choices; child 1 is the one that stores "1".
        ViewGroup choices = (ViewGroup) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        choices.getChildAt(1).performClick();
        assertEquals("1", prefs.getString("shopSubType", null));
        homeView2 home = Steps.next(pick, homeView2.class);
        // An adapter on the info list shows the home loaded from the local server.
        Steps.waitUntil(() -> ((ListView) home.findViewById(R.id.infoListView)).getAdapter() != null);
    }
}
