/*
 * Drives the app's booking flow under Robolectric, from the home menu or a home tile through the
 * category list, service list, time-slot schedule, booking questions and confirmation to payment
 * or the done screen, and also the quiz reached from the same menu. Each test seeds the local
 * Backend's data through book() or swaps one of its endpoints, builds the first activity, follows
 * each screen change with Steps and asserts on the views that screen builds. The helpers at the
 * bottom chain together: confirm() calls questions(), which calls schedule(), and row(), find()
 * and colour() read the rows the list adapters produce.
 */
package com.gartafen.everwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartafen.everwin.backend.Backend;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Activities, shared preferences and dialogs are simulated on the JVM, while the app's HTTP
 * requests go to the Backend listening on port 8787.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Tomorrow's date in BASIC_ISO_DATE form, eight digits with no separators, worked out once
     * when the class loads. book() stores it as a booking date, and the schedule test expects the
     * same string as the bookDate of the order link.
     */
    private static final String DAY1 = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
    /**
     * Started on port 8787 for every test, the port that the severLink preference written in setUp
     * points at.
     */
    private Backend backend;
    /**
     * The Robolectric application, used for the Login preferences and for resolving colour and
     * string resources in assertions.
     */
    private Context app;

    @Before
    public void setUp() {
        // reset() follows start() so every test begins from the backend's reset data, whatever
        // earlier tests booked or replaced.
        backend = Backend.start(8787);
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the activity each test builds next already sees the
        // server link and the stored Unm and Psw. With both set the app acts as a logged-in
        // member; removing Psw later turns the user into a guest.
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("severLink", "http://localhost:8787/booking001/")
                .putString("Unm", "91234567").putString("Psw", "123456").commit();
    }

    @Test
    public void staffFromTheHomeMenuListsCategoriesAndGoOpensTheirServices() throws Exception {
        // Member 2 holding a slot of item 1 is what gives the first category a booked count of 1,
        // while the second category's count label stays empty.
        book("2", "1", DAY1, "1000");
        homeView home = Robolectric.buildActivity(homeView.class).setup().get();
        // The menu rows are scanned by label, so the test does not depend on where Booking sits in
        // the menu.
        clickRowWithText(home.findViewById(R.id.menuList), "Booking");
        staffList staff = Steps.next(home, staffList.class);
        ListView list = staff.findViewById(R.id.staffList);
        View hair = row(list, 0);
        assertEquals("Hair", text(hair, R.id.smsplaceLB));
        // The count label is the string resource, a space, then the number of bookings: here 1,
        // from the booking made above.
        assertEquals(staff.getString(R.string.book_bookedcount) + " 1", text(hair, R.id.tvName5));
        assertEquals("", text(row(list, 1), R.id.tvName5));

        // Clicking a category only selects it and shows its description in the header. Go is what
        // opens the services of the selected category.
        list.performItemClick(hair, 0, 0);
        assertEquals("Cuts and colour by our stylists", text(staff.getWindow().getDecorView(), R.id.headText2));
        staff.findViewById(R.id.goButton).performClick();
        serviceList services = Steps.next(staff, serviceList.class);
        assertEquals("Hair", text(services.getWindow().getDecorView(), R.id.headText1));
        assertEquals(2, ((ListView) services.findViewById(R.id.staffList)).getAdapter().getCount());
    }

    @Test
    public void aHomeTileGoesStraightToServicesWhichShowPriceAndCountsAndGoOn() throws Exception {
        // Booking item 2, the colouring service, gives it the booked count of 1 that is checked
        // below.
        book("2", "2", DAY1, "1000");
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("homeViewType", "2").commit();
        homeView2 home = Robolectric.buildActivity(homeView2.class).setup().get();
        ListView sections = home.findViewById(R.id.infoListView);
        View tile = null;
        // Searches the section rows in order until one holds a view labelled Hair. Each row is
        // measured at an exact width of 1080 pixels with unbounded height and then laid out,
        // because the tiles sit in a RecyclerView, which creates its item views only during
        // layout. Without this, find() would see no tiles.
        for (int i = 0; tile == null; i++) {
            View r = row(sections, i);
            r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            r.layout(0, 0, 1080, r.getMeasuredHeight());
            tile = find(r, "Hair");
        }
        while (!(tile.getParent() instanceof RecyclerView)) tile = (View) tile.getParent();
        tile.performClick();
        // The test expects the tile to open staffList and that screen to start serviceList by
        // itself, with no click in between.
        staffList staff = Steps.next(home, staffList.class);
        serviceList services = Steps.next(staff, serviceList.class);
        assertEquals("Hair", text(services.getWindow().getDecorView(), R.id.headText1));
        ListView list = services.findViewById(R.id.staffList);
        View colour = row(list, 1);
        assertEquals("Hair colouring", text(colour, R.id.smsplaceLB));
        assertEquals("$480 / time", text(colour, R.id.tvName2));
        // Booked and remaining counts share one label, joined by a newline; booked is 1 from the
        // booking above.
        assertEquals(services.getString(R.string.book_bookedcount) + " 1\n" + services.getString(R.string.book_remaining) + " 13",
                text(colour, R.id.tvName4));
        // Selecting the colouring row at position 1 and pressing Go must pass its item id, 2, on
        // as selectedIndex2ID.
        list.performItemClick(colour, 1, 1);
        services.findViewById(R.id.goButton).performClick();
        assertEquals("2", Steps.started(services).getStringExtra("selectedIndex2ID"));
    }

    @Test
    public void slotsShowFreeMineAndTakenAndOnlyAFreeOneGoesOn() throws Exception {
        // Member 2 holds 1000 and member 1 holds 1100, so tomorrow's rows for item 1 read taken,
        // own and free. Taken shows light grey, own shows greenFun, and free has no background,
        // which colour() reports as 0.
        book("2", "1", DAY1, "1000");
        book("1", "1", DAY1, "1100");
        scheduleList schedule = schedule("1");
        ListView list = schedule.findViewById(R.id.scheduleListView);
        Button go = schedule.findViewById(R.id.goButton);
        assertEquals(Color.LTGRAY, colour(row(list, 0)));
        assertEquals(app.getColor(R.color.greenFun), colour(row(list, 1)));
        assertEquals(0, colour(row(list, 2)));
        // The test passes a null view, so these clicks are handled by position alone. Picking the
        // taken slot or the own slot must leave Go disabled.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertFalse(go.isEnabled());

        // Only the free slot becomes selected. It is shown in red_50 on a freshly built row, so
        // the selection is kept in the adapter's data and not only on an old view.
        list.performItemClick(null, 2, 2);
        assertEquals(app.getColor(R.color.red_50), colour(row(list, 2)));
        go.performClick();
        Intent next = Steps.started(schedule);
        // The order link carries item 1, tomorrow's date and 1200, the time of row 2. wholejson
        // repeats the item id as bkItemID.
        assertTrue(next.getStringExtra("comeInUrl").endsWith("bookOrderCreate.php?payForWhat=book&languge=stringEng&bkItemID=1&bookDate="
                + DAY1 + "&bookTime=1200"));
        assertEquals("1", new JSONArray(next.getStringExtra("wholejson")).getJSONObject(0).getString("bkItemID"));

        // Nothing was booked for the next day here, and the day change also drops the selection.
        // Both the first row and the previously selected row therefore come back with no
        // background.
        schedule.findViewById(R.id.nextDayButton).performClick();
        assertEquals(0, colour(row(list, 0)));
        assertEquals(0, colour(row(list, 2)));
    }

    @Test
    public void requiredAnswersTurnRedWhenEmptyAndAnswersAreRememberedPerService() {
        // Question row 1 is filled and row 0 is left empty. Next must then colour row 0's label
        // red80 and start no activity.
        bookQuestionList questions = questions("2", 0);
        ListView list = questions.findViewById(R.id.shipOptionList);
        ((EditText) list.getChildAt(1).findViewById(R.id.shipInput)).setText("Copper");
        clickButton(questions, "Next");
        assertEquals(app.getColor(R.color.red80), ((TextView) list.getChildAt(0).findViewById(R.id.shipDetail1)).getCurrentTextColor());
        assertNull(shadowOf(questions).getNextStartedActivity());

        ((EditText) list.getChildAt(0).findViewById(R.id.shipInput)).setText("Amy");
        clickButton(questions, "Next");
        Intent confirm = Steps.started(questions);
        // madeParams is the serialized RequestParams passed to the confirm screen. Its toString
        // lists each answer as orderInforNeeded plus a 1-based number, so row 0 maps to
        // orderInforNeeded1.
        String made = confirm.getSerializableExtra("madeParams").toString();
        assertTrue(made, made.contains("orderInforNeeded1=Amy") && made.contains("orderInforNeeded2=Copper"));

        // Opening item 2 again at another slot brings back both answers, while item 3 starts
        // empty, so stored answers follow the service and not the slot.
        list = questions("2", 1).findViewById(R.id.shipOptionList);
        assertEquals("Amy", text(list.getChildAt(0), R.id.shipInput));
        assertEquals("Copper", text(list.getChildAt(1), R.id.shipInput));
        list = questions("3", 0).findViewById(R.id.shipOptionList);
        assertEquals("", text(list.getChildAt(0), R.id.shipInput));
    }

    @Test
    public void confirmingGoesToPaymentOrCompletesAndTheHomeListsTheBooking() throws Exception {
        // Item 1 at slot 2 costs HK$ 200, so Confirm goes to marketPayment. orderIDcompleted must
        // match the orderID the backend stored, the order is still unpaid, and the order also adds
        // one booking.
        bookConfirm paid = confirm("1", 2);
        assertEquals("HK$ 200", text(paid.getWindow().getDecorView(), R.id.textView49));
        ListView lines = paid.findViewById(R.id.shipOptionList);
        assertEquals("Haircut", text(row(lines, 0), R.id.confirmDetail1));
        assertEquals("Amy", text(row(lines, 1), R.id.confirmDetail3));
        clickButton(paid, "Confirm");
        Intent pay = Steps.started(paid);
        assertEquals(marketPayment.class.getName(), pay.getComponent().getClassName());
        JSONObject order = backend.data().getJSONArray("orders").getJSONObject(0);
        assertEquals(pay.getStringExtra("orderIDcompleted"), order.getString("orderID"));
        assertEquals("unpaid", order.getString("status"));
        assertEquals(1, backend.data().getJSONArray("bookings").length());

        // Item 3 costs nothing, so Confirm skips payment and opens marketPaymentDone directly.
        bookConfirm free = confirm("3", 0);
        assertEquals("HK$ 0", text(free.getWindow().getDecorView(), R.id.textView49));
        clickButton(free, "Confirm");
        marketPaymentDone done = Steps.next(free, marketPaymentDone.class);
        assertTrue(text(done.getWindow().getDecorView(), R.id.textView46).endsWith("/2"));

        // The home type is switched before pressing back, so the done screen returns to homeView2.
        // Its reminder banner must then show the booked service.
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("homeViewType", "2").commit();
        done.findViewById(R.id.backBtn).performClick();
        homeView2 home = Steps.next(done, homeView2.class);
        Steps.waitUntil(() -> home.findViewById(R.id.bkReminderParent).getVisibility() == View.VISIBLE);
        assertEquals("Scalp check", text(home.getWindow().getDecorView(), R.id.textView20));
        // A fresh schedule for item 3 shows slot 0 as the user's own, so the free order really
        // booked it.
        assertEquals(app.getColor(R.color.greenFun), colour(row(schedule("3").findViewById(R.id.scheduleListView), 0)));
    }

    @Test
    public void anAnswerTypedInARowThatScrollsAwayReachesTheOrderExactly() throws Exception {
        bookQuestionList q = questions("1", 0);
        ListView list = q.findViewById(R.id.shipOptionList);
        // The answer contains & and %, which have meaning in form-encoded request bodies, so only
        // an exactly stored text shows the answer was neither cut nor altered on the way.
        View first = list.getChildAt(0);
        ((EditText) first.findViewById(R.id.shipInput)).setText("Amy & Ben 100%");
        list.getAdapter().getView(1, first, list); // the row is reused for another question, then back
        // The order can only carry the exact answer if the typed text survives this rebinding of
        // the reused view to another question and back.
        list.getAdapter().getView(0, first, list);
        clickButton(q, "Next");
        bookConfirm c = Steps.next(q, bookConfirm.class);
        Steps.waitUntil(() -> ((ListView) c.findViewById(R.id.shipOptionList)).getAdapter() != null);
        // The backend's first order must hold the answer unchanged, character for character.
        assertEquals("Amy & Ben 100%", backend.list("orders").getJSONObject(0).getJSONArray("answers").getString(0));
    }

    @Test
    public void confirmAfterAFailedLoadStaysOnTheScreen() {
        // The confirm screen is started directly with empty parameters and a link whose load the
        // test expects to fail, as the nonetwork_word dialog then shows.
        bookConfirm c = Robolectric.buildActivity(bookConfirm.class, new Intent(app, bookConfirm.class)
                .putExtra("madeLink", "http://localhost:8787/booking001/none.php").putExtra("madeParams", new RequestParams())).setup().get();
        Steps.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.nonetwork_word)) != null);
        // After the failed load, Confirm must start nothing and leave the user on this screen.
        clickButton(c, "Confirm");
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void aStaffListAnswerThatIsNotJsonShowsNoRows() {
        // put returns the handler it replaced, so getSchedule2 now answers plain text that is not
        // JSON. The finally block puts the real handler back even when an assertion fails.
        Backend.Handler real = backend.endpoints.put("getSchedule2", (b, q, body) -> "Service busy");
        try {
            staffList staff = Robolectric.buildActivity(staffList.class).setup().get();
            ListView list = staff.findViewById(R.id.staffList);
            // The adapter is still set, but with zero rows, so the screen copes with the
            // unparsable answer.
            Steps.waitUntil(() -> list.getAdapter() != null);
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            backend.endpoints.put("getSchedule2", real);
        }
    }

    @Test
    public void theBannerOpensTheScheduleOnTheBookingsOwnDay() {
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("homeViewType", "2").commit();
        // No booking is added here, so the banner shows one from the backend's reset data.
        // Clicking it must open the schedule on that booking's date rather than today's, with its
        // slot, row 3, marked as the user's own.
        homeView2 home = Robolectric.buildActivity(homeView2.class).setup().get();
        Steps.waitUntil(() -> home.findViewById(R.id.bkReminderParent).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.bkReminderParent).performClick();
        scheduleList schedule = Steps.next(home, scheduleList.class);
        ListView list = schedule.findViewById(R.id.scheduleListView);
        Steps.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertTrue(text(schedule.getWindow().getDecorView(), R.id.dayText).startsWith("2099-12-31"));
        assertEquals(app.getColor(R.color.greenFun), colour(row(list, 3)));
    }

    @Test
    public void aSlotTakenMeanwhileFailsTheOrderAndAGuestIsAskedToLogIn() throws Exception {
        // The question screen for item 3's slot 1 is opened first. Only then does member 2 book
        // 1045 on the same day, so the slot is taken between picking and confirming.
        bookQuestionList questions = questions("3", 1);
        book("2", "3", DAY1, "1045");
        ((EditText) ((ListView) questions.findViewById(R.id.shipOptionList)).getChildAt(0).findViewById(R.id.shipInput)).setText("Amy");
        clickButton(questions, "Next");
        bookConfirm confirm = Steps.next(questions, bookConfirm.class);
        // The confirm screen reports fail_submit_order_unknown while loading, before Confirm is
        // pressed, and the backend keeps no order.
        Steps.waitUntil(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                confirm.getString(R.string.fail_submit_order_unknown)) != null);
        assertEquals(0, backend.list("orders").length());

        // Removing only Psw is enough for the following screens to treat the user as a guest.
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().remove("Psw").commit();
        scheduleList schedule = schedule("3");
        ((ListView) schedule.findViewById(R.id.scheduleListView)).performItemClick(null, 0, 0);
        // For a guest, Go starts nothing and shows a dialog; its login_now entry opens member_Join
        // in login mode.
        schedule.findViewById(R.id.goButton).performClick();
        assertNull(shadowOf(schedule).getNextStartedActivity());
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.login_now)).performClick();
        Intent login = Steps.started(schedule);
        assertEquals(member_Join.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("loginOrOpen"));
    }

    @Test
    public void theQuizFromTheHomeMenuIsGradedByTheApp() {
        homeView home = Robolectric.buildActivity(homeView.class).setup().get();
        clickRowWithText(home.findViewById(R.id.menuList), "Quiz");
        mcQuestionList quiz = Steps.next(home, mcQuestionList.class);
        ListView options = quiz.findViewById(R.id.staffList);
        TextView question = quiz.findViewById(R.id.headText2);
        // The first question is recognised by its text. Pressing Go before picking an option must
        // not move past it.
        Steps.waitUntil(() -> question.getText().toString().contains("trimmed"));
        quiz.findViewById(R.id.goButton).performClick();
        assertTrue(question.getText().toString().contains("trimmed"));
        // Answers options 0, 0 and 2 to the three questions, pressing Go after each. The expected
        // score of 2 / 3 means exactly two of these picks are right.
        for (int pick : new int[]{0, 0, 2}) {
            options.performItemClick(row(options, pick), pick, pick);
            quiz.findViewById(R.id.goButton).performClick();
        }
        mcQuestionResult result = Steps.next(quiz, mcQuestionResult.class);
        assertEquals("2 / 3", text(result.getWindow().getDecorView(), R.id.resultText));
    }

    // ---------------------------------------------------------------- steps

    private void book(String memberId, String itemId, String date, String time) throws Exception {
        // Appends a booking straight to the backend's bookings array, bypassing the app, with
        // itemId stored under staffID. bookingId is 9 followed by the time, so time 1000 gives
        // 91000, and two bookings at the same time share an id.
        backend.data().getJSONArray("bookings").put(new JSONObject().put("bookingId", "9" + time).put("memberId", memberId)
                .put("date", date).put("time", time).put("staffID", itemId).put("status", "booked"));
    }

    /**
     * Builds scheduleList for the item through selectedIndex2ID and waits until its slot list has
     * rows, so callers can click slots by position at once.
     */
    private scheduleList schedule(String itemId) {
        scheduleList s = Robolectric.buildActivity(scheduleList.class,
                new Intent(app, scheduleList.class).putExtra("selectedIndex2ID", itemId)).setup().get();
        Steps.waitUntil(() -> ((ListView) s.findViewById(R.id.scheduleListView)).getAdapter().getCount() > 0);
        return s;
    }

    /** scheduleList of the item, the slot of that row on the first day picked, Go. */
    private bookQuestionList questions(String itemId, int slot) {
        scheduleList s = schedule(itemId);
        ((ListView) s.findViewById(R.id.scheduleListView)).performItemClick(null, slot, slot);
        s.findViewById(R.id.goButton).performClick();
        bookQuestionList q = Steps.next(s, bookQuestionList.class);
        // The pause lets the question rows load and be laid out, because callers reach them with
        // getChildAt, which sees only rows the ListView has attached.
        Steps.idleFor(100);
        return q;
    }

    /**
     * Fills the first question, which the required-answer test shows must not be empty, goes on to
     * bookConfirm and waits for its order lines to load.
     */
    private bookConfirm confirm(String itemId, int slot) {
        bookQuestionList q = questions(itemId, slot);
        ((EditText) ((ListView) q.findViewById(R.id.shipOptionList)).getChildAt(0).findViewById(R.id.shipInput)).setText("Amy");
        clickButton(q, "Next");
        bookConfirm c = Steps.next(q, bookConfirm.class);
        Steps.waitUntil(() -> ((ListView) c.findViewById(R.id.shipOptionList)).getAdapter() != null);
        return c;
    }

    /**
     * Waits for an adapter with more than position rows, then builds a new row view with no
     * convertView. The view is detached from the list, so it reflects the adapter's current state,
     * and changes made to it never reach the screen.
     */
    private static View row(ListView list, int position) {
        Steps.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Goes through the rows from the top, clicks the first one showing exactly that label, and
     * passes the row's position as both position and id.
     */
    private static void clickRowWithText(ListView list, String label) {
        for (int i = 0; ; i++) {
            View r = row(list, i);
            if (find(r, label) != null) {
                list.performItemClick(r, i, i);
                return;
            }
        }
    }

    /**
     * Idles first so that buttons added by loading are present. A label that matches nothing makes
     * find return null, and the click then throws NullPointerException.
     */
    private static void clickButton(Activity a, String label) {
        Steps.idleFor(100);
        find(a.getWindow().getDecorView(), label).performClick();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the label exactly;
     * Buttons and EditTexts count as TextViews. contentEquals compares characters only, so styled
     * text still matches.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Throws ClassCastException when the id names a non-text view and NullPointerException when no
     * view with that id is under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns 0 when notView has no background and the ColorDrawable's colour otherwise; any other
     * drawable type throws ClassCastException. A free slot compares as 0, which no opaque colour
     * equals.
     */
    private static int colour(View slotRow) {
        Drawable d = slotRow.findViewById(R.id.notView).getBackground();
        return d == null ? 0 : ((ColorDrawable) d).getColor();
    }
}
