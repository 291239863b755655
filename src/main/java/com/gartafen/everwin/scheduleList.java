/*
 * Loads the booking days once, then pages through them locally, one day's slots at a time. The
 * response is an array whose element 0 holds the header (bkCat2Name) and element 1 the days, each
 * with a "date" in yyyyMMdd form and "slots" of time and status. showDay rebuilds the list for one
 * clamped day index. pickSlot keeps at most one chosen slot in pickedSlots, which survives paging
 * and is shared with each new adapter for marking. goBookQuestion turns that pick into the order
 * URL.
 */
package com.gartafen.everwin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Booking: pick a time slot of one booking item (extra "selectedIndex2ID" = bkItemID, from
// serviceList, the home/feed "bookingview" links and homeView2's booking banner, which also sends
// "comeInOpenTakeAttend" = that booking's JSON, opened on its "date" when it has one).
// Slots come from getSchedule3.php, a day at a time; the picked slot goes on to bookQuestionList
// with the whole response as "wholejson" and the booking-order URL as "comeInUrl".
public class scheduleList extends AppCompatActivity {
    private static final String TAG = "scheduleList";
    ListView list;
    TextView headText1, dayText;
    Button prevDayButton, nextDayButton, goButton;
    ProgressDialog dialog;
    /**
     * selectedIndex2ID starts as "" so Uri.encode never gets null; wholeJson stays null until the
     * first successful response, which goBookQuestion requires.
     */
    String selectedIndex2ID = "", comeInOpenTakeAttend, wholeJson;
    /**
     * jArrayDays null means not loaded yet, while an empty array means loaded with no usable days;
     * showDay shows different text for each.
     */
    JSONArray jArrayOrg, jArrayDays;
    /**
     * Kept by showDay within 0 to dayCount-1, or 0 when there are no days.
     */
    int dayIndex = 0;
    /**
     * Holds zero or one {date, time} object; it is not cleared by showDay, so a pick made on one
     * day stays while other days are viewed.
     */
    ArrayList<JSONObject> pickedSlots = new ArrayList<JSONObject>();
    ArrayList<News> newsList;
    scheduleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_list);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        if (intent.getStringExtra("selectedIndex2ID") != null) {
            selectedIndex2ID = intent.getStringExtra("selectedIndex2ID");
        }
        // May be null; firstDay then starts on day 0.
        comeInOpenTakeAttend = intent.getStringExtra("comeInOpenTakeAttend");

        headText1 = (TextView) findViewById(R.id.headText1);
        dayText = (TextView) findViewById(R.id.dayText);
        prevDayButton = (Button) findViewById(R.id.prevDayButton);
        nextDayButton = (Button) findViewById(R.id.nextDayButton);
        goButton = (Button) findViewById(R.id.goButton);
        list = (ListView) findViewById(R.id.scheduleListView);

        prevDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                showDay(dayIndex - 1);
            }
        });
        nextDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                showDay(dayIndex + 1);
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                goBookQuestion();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // newsList is the list of the day being shown, rebuilt by showDay, so position
                // matches the visible row.
                pickSlot(newsList.get(position));
            }
        });

        // Runs before the response arrives: with jArrayDays null it sets an empty adapter, blank
        // day text and disables all three buttons.
        showDay(0);
        loadTableView();
    }

    public void loadTableView() {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences SP = getSharedPreferences("Login", MODE_PRIVATE);
        String severLink = SP.getString("severLink", "");
        // Language and item ID go in the query string; the stored credentials travel in the POST
        // body.
        String keyString = severLink + "getSchedule3.php?languge=" + languge()
                + "&bkItemID=" + Uri.encode(selectedIndex2ID);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(keyString, new RequestParams("memberName", SP.getString("Unm", ""), "loginPW", SP.getString("Psw", "")), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                wholeJson = new String(response, StandardCharsets.UTF_8);
                // Reset before parsing so a malformed response leaves an empty day list ("No time
                // available") instead of a stale or null one.
                jArrayDays = new JSONArray();
                try {
                    jArrayOrg = new JSONArray(wholeJson);
                    headText1.setText(jArrayOrg.getJSONObject(0).optString("bkCat2Name"));
                    // If element 1 is missing or not an array this throws, leaving the header set
                    // but the days empty.
                    jArrayDays = jArrayOrg.getJSONArray(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called even after a parse error, so the screen always leaves the loading state.
                showDay(firstDay());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                nonetwork();
            }

            @Override
            public void onRetry(int retryNo) {
                // Only the spinner is dismissed; the client keeps retrying and a later success or
                // failure still arrives.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    // The day of the booking the home banner came for, else the first day.
    private int firstDay() {
        if (comeInOpenTakeAttend == null || jArrayDays == null) {
            return 0;
        }
        try {
            String bookDate = new JSONObject(comeInOpenTakeAttend).optString("date");
            for (int i = 0; i < jArrayDays.length(); i++) {
                // A day without "date" makes getString throw, which ends the search and falls back
                // to day 0.
                if (Objects.equals(bookDate, jArrayDays.getJSONObject(i).getString("date"))) {
                    return i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void showDay(int index) {
        int dayCount = jArrayDays == null ? 0 : jArrayDays.length();
        // Clamps the index: with 3 days, 5 becomes min(5, 2) = 2 and -1 becomes 0; with no days
        // min(index, -1) gives -1 and max brings it back to 0.
        dayIndex = Math.max(0, Math.min(index, dayCount - 1));
        newsList = new ArrayList<News>();
        // Replaced by the formatted date below whenever a day exists.
        dayText.setText(jArrayDays == null ? "" : "No time available");
        if (dayCount > 0) {
            try {
                JSONObject day = jArrayDays.getJSONObject(dayIndex);
                String date = day.getString("date");
                // The date is shown before the slots are read, so a bad slot keeps the date and
                // the rows read before it.
                dayText.setText(showDate(date));
                JSONArray slots = day.getJSONArray("slots");
                for (int i = 0; i < slots.length(); i++) {
                    JSONObject slot = slots.getJSONObject(i);
                    News news = new News();
                    news.setItemDetail1(slot.getString("time"));
                    news.setItemDetail2(slot.getString("status"));
                    // The date is stored in each row so pickSlot knows which day the tapped slot
                    // belongs to.
                    news.setItemPrice1(date);
                    newsList.add(news);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter = new scheduleAdapter(getApplicationContext(), R.layout.row_schedule, newsList);
        // The adapter gets the shared pick list so it can mark the picked row on whichever day
        // shows it.
        adapter.setPicked(pickedSlots);
        list.setAdapter(adapter);
        prevDayButton.setEnabled(dayIndex > 0);
        nextDayButton.setEnabled(dayIndex + 1 < dayCount);
        // The go button follows the pick, not the day being shown.
        goButton.setEnabled(pickedSlots.size() > 0);
    }

    private static String showDate(String date) {
        try {
            // Parsed with Locale.US so the fixed digit pattern does not depend on the device
            // locale; the weekday is then shown in the device's language.
            Date d = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd (EEE)", Locale.getDefault()).format(d);
        } catch (ParseException e) {
            // An unparseable date is shown as received.
            return date;
        }
    }

    // A free slot ("Yes") becomes the picked one; tapping it again un-picks it. Taken slots can't be picked.
    private void pickSlot(News slot) {
        JSONObject picked = new JSONObject();
        try {
            picked.put("date", slot.getItemPrice1());
            picked.put("time", slot.getItemDetail1());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A tap counts as the same slot only when both date and time equal the one picked.
        boolean same = pickedSlots.size() > 0
                && Objects.equals(pickedSlots.get(0).optString("date"), slot.getItemPrice1())
                && Objects.equals(pickedSlots.get(0).optString("time"), slot.getItemDetail1());
        if (same) {
            pickedSlots.clear();
        } else if (Objects.equals(slot.getItemDetail2(), "Yes")) {
            pickedSlots.clear();
            pickedSlots.add(picked);
        } else {
            return;
        }
        // Redraws the rows so the mark moves to the new pick or disappears.
        adapter.notifyDataSetChanged();
        goButton.setEnabled(pickedSlots.size() > 0);
    }

    private void goBookQuestion() {
        // Does nothing without a pick, without a loaded response, or when MainActivity.checklogIn
        // returns false.
        if (pickedSlots.size() == 0 || wholeJson == null || !MainActivity.checklogIn(this)) {
            return;
        }
        SharedPreferences SP = getSharedPreferences("Login", MODE_PRIVATE);
        // The picked date and time are URL-encoded into the order link handed to bookQuestionList.
        String comeInUrl = SP.getString("severLink", "") + "bookOrderCreate.php?payForWhat=book"
                + "&languge=" + languge()
                + "&bkItemID=" + Uri.encode(selectedIndex2ID)
                + "&bookDate=" + Uri.encode(pickedSlots.get(0).optString("date"))
                + "&bookTime=" + Uri.encode(pickedSlots.get(0).optString("time"));
        Intent intent = new Intent(this, bookQuestionList.class);
        intent.putExtra("wholejson", wholeJson);
        intent.putExtra("comeInUrl", comeInUrl);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private String languge() {
        // "zh" selects "stringChi"; any other stored value, or none, selects "stringEng".
        return getSharedPreferences("Login", MODE_PRIVATE).getString("lang", "").equals("zh") ? "stringChi" : "stringEng";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void nonetwork() {
        // Shown when the schedule request fails; the screen stays in its empty state until
        // reopened.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title).create();
        builder.show();
    }
}
