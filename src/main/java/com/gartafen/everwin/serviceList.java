/*
 * Shows the bookable items of one category from a JSON array passed in the launching intent, and
 * lets the user pick one for the schedule screen. onCreate uses the staffID extra as a key into
 * the object at index 1 of that array and turns each entry of the matching array into a News item
 * for serviceAdapter. It also loads a header image from the server link saved in Login
 * preferences. Tapping a row stores its bkItemID and slides the go button in; the go button then
 * opens scheduleList with that ID. processFinish rebuilds the header and appends rows from a
 * downloaded array laid out differently.
 */
package com.gartafen.everwin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class serviceList extends AppCompatActivity implements AsyncResponse, marketAdapter.customButtonListener {
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";

    ListView list;

    /**
     * jArrayOrg is the whole array, from the intent or from processFinish. jArray is the item
     * array being shown, and its order matches newsList and the adapter rows.
     */
    JSONArray jArray;
    JSONArray jArrayOrg;
    serviceAdapter adapter;

    TextView topic;
    String comeInString;
    TextView headText1, headText2,textCartItemCount;
    ImageView headIcon;
    Button goButton;
    MenuItem searchItem;
    SearchView user_search;
    RelativeLayout searchOptionView;
    /**
     * Screen size in pixels; width sets how far the go button slides.
     */
    float height, width;
    ProgressDialog dialog;
    ArrayList<News> newsList;
    /**
     * Holds at most one row position, since each tap clears it before adding.
     */
    ArrayList selectedStaffArray;
    String selectedStaffID;
    private BottomNavigationView bottomNavigationView;
    private static final String TAG = "servicetList";
    String unm, pass;
    /**
     * Empty until a tap resolves a bkItemID; the go button does nothing while it is empty.
     */
    String selectedIndex2ID = "";
    int joinCount = 0;
    int mCartItemCount = 0;
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Width and height are captured here for the go button animations.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;
        selectedStaffArray = new ArrayList();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_list);

        Intent intent = getIntent();
        comeInString = intent.getStringExtra("staffID");
        try {
            // If wholeJson is missing or not a JSON array, the exception is only printed and
            // jArrayOrg stays null.
            jArrayOrg = new JSONArray(intent.getStringExtra("wholeJson"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        headText1 = (TextView) findViewById(R.id.headText1);
        headText1.setText(intent.getStringExtra("name1"));
        headText2 = (TextView) findViewById(R.id.headText2);
        headText2.setText(intent.getStringExtra("name2"));
        headIcon = (ImageView) findViewById(R.id.blogheadicon);
        SharedPreferences setting = getSharedPreferences("Login", MODE_PRIVATE);
        String LinkBase = setting.getString("severLink", "");
        // With severLink "B/", appID "A" and staffID "7", this gives "B/image/A_bk_index_7.png".
        final String headIconUrl = String.format(LinkBase + "image/" + getString(R.string.appID) + "_bk_index_" + comeInString + ".png");

        new LoadPhoto(headIcon).execute(headIconUrl);
        // A missing staffID becomes the empty string, which is then used as the JSON key when
        // reading rows.
        if (TextUtils.isEmpty(comeInString)) {
            comeInString = "";

        }


        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        // Login name and password come from the same Login preferences that hold the server link.
        unm = prefs.getString("Unm", "");
        pass = prefs.getString("Psw", "");
        setProgressBarIndeterminateVisibility(true);
        this.getSupportActionBar().hide();
        // handleIntent reads a search query only when the intent's action is ACTION_SEARCH.
        handleIntent(getIntent());

        goButton = (Button) findViewById(R.id.goButton);
        goButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only when a row has been picked and selectedIndex2ID is non-empty;
                // otherwise the click is ignored.
                if (selectedStaffArray.size() > 0 && selectedIndex2ID.length() > 0) {
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    Intent intent = new Intent(serviceList.this, scheduleList.class);
                    intent.putExtra("selectedIndex2ID", selectedIndex2ID);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }


            }
        });
        list = (ListView) findViewById(R.id.staffList);
        list.setClickable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The slide-in runs only on the first pick. Tapping row 2 first animates the
                // button and stores [2]; a later tap on row 5 just replaces it with [5].
                if (selectedStaffArray.size() == 0) {
                    buttomUpAndDown();
                }
                selectedStaffArray.clear();
                selectedStaffArray.add(position);

                try {
                    // The row position indexes the same JSON array the rows were built from, in
                    // the same order, so it picks the tapped item's bkItemID.
                    selectedIndex2ID = jArrayOrg.getJSONObject(1).getJSONArray(comeInString).getJSONObject(position).getString("bkItemID").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (selectedStaffArray.size() == 0) {
                    buttomOut();
                }
            }
        });


        try {
            newsList = new ArrayList<News>();
            // Any missing key makes getString throw, which ends the loop; rows added before that
            // point stay in newsList.
            jArray = jArrayOrg.getJSONObject(1).getJSONArray(comeInString);
            for (int i = 0; i < jArray.length(); i++) {
                News newsData = new News();

                JSONObject c = jArray.getJSONObject(i);


                newsData.setItemDetail1(c.getString("bkCat2Name"));
                // itemDetail12, itemDetail13 and itemDetail23 feed the adapter's third label and
                // its remaining and booked counts.
                newsData.setItemDetail12(c.getString("bkCat3Name"));
                newsData.setItemDetail13(c.getString("remainCount"));
                newsData.setItemDetail23(c.getString("bookedCount"));
                String strR = "";
                // With bkPrice "120" and bkPriceUnit "/hr", the price text is "$120/hr". An empty
                // bkPrice leaves it empty, which hides the unit as well.
                if (c.getString("bkPrice").length() > 0) {
                    strR = String.format("$" + c.getString("bkPrice") + c.getString("bkPriceUnit"));
                } else {

                }
                newsData.setItemDetail2(strR);
                String strThumb1 = c.getString("bkItemID");
                SharedPreferences setting1 = getSharedPreferences("Login", MODE_PRIVATE);
                String LinkBase1 = setting1.getString("severLink", "");

                // Each thumbnail URL is the base link + "image/" + appID + "_bk_" + bkItemID +
                // ".png".
                newsData.setItemImage1(String.format(LinkBase1 + "image/" + getString(R.string.appID) + "_bk_" + strThumb1 + ".png"));

                newsList.add(newsData);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter gets the application context, which it uses for inflation and string lookup.
        adapter = new serviceAdapter(getApplicationContext(), R.layout.row_service, newsList);
        list.setAdapter(adapter);
        // Starts the go button shifted right by half the screen width, so it can slide in on the
        // first pick.
        Hidebuttom();
    }

    /**
     * Zero duration with fillAfter puts the button straight at the offset and keeps it there. View
     * animations move only where the button is drawn, not where it receives clicks.
     */
    private void Hidebuttom() {
        TranslateAnimation animate = new TranslateAnimation(width / 2, width / 2,
                0, 0);
        animate.setDuration(0);
        animate.setFillAfter(true);
        animate.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {


            }
        });
        goButton.startAnimation(animate);
    }

    /**
     * Slides from half a screen width to the right back to the layout position over 500 ms, and
     * holds there.
     */
    private void buttomUpAndDown() {
        TranslateAnimation animate = new TranslateAnimation(width / 2, 0,
                0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        animate.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {


            }
        });
        goButton.startAnimation(animate);
    }

    /**
     * The reverse of buttomUpAndDown: slides from the layout position out by half the screen width
     * over 500 ms.
     */
    private void buttomOut() {
        TranslateAnimation animate = new TranslateAnimation(0, width / 2,
                0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        animate.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {


            }
        });
        goButton.startAnimation(animate);
    }

    /**
     * Callback from marketAdapter's listener interface; it only shows the value in a toast.
     */
    @Override
    public void onButtonClickListner(int position, String value, String type, View v) {
        Toast.makeText(this, "Button click " + value, Toast.LENGTH_SHORT).show();

    }

    /**
     * dialog is dismissed first in every case. A null output means the request failed and triggers
     * the no-network dialog.
     */
    @Override
    public void processFinish(StringBuilder output, String typeResult) {
        dialog.dismiss();
        if (output == null) {
            //do something if no connection

            nonetwork();

        } else {
            //do JSON stuff

            if (typeResult.equals("1")) {
                try {
                    // This layout differs from the intent's: index 10 holds the header names and
                    // index 11 the service rows.
                    jArrayOrg = new JSONArray(output.toString());
                    JSONObject c = jArrayOrg.getJSONObject(10);
                    headText1.setText(c.getString("staffName"));
                    headText2.setText(c.getString("staffDetail"));
                    jArray = jArrayOrg.getJSONArray(11);

                    // Rows are appended to the existing newsList rather than replacing it, and the
                    // adapter is then rebuilt over the whole list.
                    for (int i = 0; i < jArray.length(); i++) {
                        News newsData = new News();

                        c = jArray.getJSONObject(i);
                        String serviceDetail = c.getString("serviceDetail");

                        newsData.setItemDetail1(serviceDetail);
                        String strR = "";
                        if (c.getString("serviceDetail2").length() > 0) {
                            // Price text follows the same rule as in onCreate; for example,
                            // serviceDetail2 "50" and serviceDetail3 "/day" give "$50/day".
                            strR = String.format("$" + c.getString("serviceDetail2") + c.getString("serviceDetail3"));
                        } else {

                        }
                        newsData.setItemDetail2(strR);
                        String strThumb1 = c.getString("serviceImage");
                        SharedPreferences setting1 = getSharedPreferences("Login", MODE_PRIVATE);
                        String LinkBase1 = setting1.getString("severLink", "");

                        // These image URLs omit the appID prefix used in onCreate.
                        newsData.setItemImage1(String.format(LinkBase1 + "image/" + strThumb1 + ".png"));

                        newsList.add(newsData);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                adapter = new serviceAdapter(getApplicationContext(), R.layout.row_service, newsList);
                list.setAdapter(adapter);

            }
            // Type 2 results are accepted and ignored.
            if (typeResult.equals("2")) {


            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        handleIntent(intent);

    }

    private void handleIntent(Intent intent) {
        String query;

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default transition for leaving the screen with the left_to_right and
        // right_to_left animations.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }


    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The single Close button only dismisses the dialog; the screen stays as it was.
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title)
                .create();
        builder.show();

    }

    public boolean onClose() {
        return false;
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }


}
