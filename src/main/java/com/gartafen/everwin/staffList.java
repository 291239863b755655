/*
 * Shows a list of entries fetched from the server, lets the user pick one and opens serviceList
 * for it. onCreate reads the saved login, wires the list and the go button, then calls
 * loadTableView, which posts the credentials and, on success, parses the reply into jArray and
 * newsList for a staffAdapter. If an ID arrived in the intent, the response handler selects the
 * matching entry and opens the next screen at once. Otherwise a row tap fills the header and sets
 * selectedStaffID, and the go button forwards that ID with the whole reply. processFinish runs the
 * same parse-and-select steps for AsyncResponse results of type "1".
 */
package com.gartafen.everwin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class staffList extends AppCompatActivity implements AsyncResponse, SearchView.OnQueryTextListener, marketAdapter.customButtonListener {

    ListView list;
    ArrayList<News> newsList;
    /**
     * Holds the whole last reply; element 0 is the array of entries, and list positions index into
     * it. It starts empty, so a tap before any reply makes getJSONArray(0) throw a JSONException,
     * which is caught and printed.
     */
    JSONArray jArray = new JSONArray();
    /**
     * Filled in onCreate; loadTableView reads its own copies from the same preferences.
     */
    String unm, pass;
    /**
     * Replaced by each loadTableView call and dismissed by the response handlers; processFinish
     * dismisses it without a null check, so it expects a load to have been started.
     */
    ProgressDialog dialog;
    MenuItem searchItem;
    RelativeLayout searchOptionView;
    SearchView user_search;
    TextView textCartItemCount;
    /**
     * Shown by setupBadge, capped at 99.
     */
    int mCartItemCount = 0;
    int pageNum = 1;
    /**
     * The four extra keys share one string value.
     */
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_picture = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    TextView topic;
    private BottomNavigationView bottomNavigationView;
    private static final String TAG = "stafftList";
    /**
     * Comes from the intent; reset to "" after the automatic open, so the length check stops later
     * replies from opening the next screen again.
     */
    String comeInToIndex2ID;
    Button goButton;
    ImageView headIcon;
    TextView headText1, headText2;
    /**
     * Null until an entry is chosen. While null, the go button does nothing and the first
     * selection slides the button in.
     */
    String selectedStaffID;
    int joinCount = 0;
    String comeInString;
    Array selectedStaff;

    /**
     * Screen size in pixels, read before the layout exists; the two button animations use width.
     */
    float width, height;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float logicalDensity = getResources().getDisplayMetrics().density;

        height=metrics.heightPixels;
        width = metrics.widthPixels;


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_list);
        SharedPreferences SP = this.getSharedPreferences("Login", MODE_PRIVATE);
        unm = SP.getString("Unm", "");
        pass= SP.getString("Psw", "");
        setProgressBarIndeterminateVisibility(true);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();



        // ID of the entry to open right away, if the caller passed one
        Intent intent = getIntent();
        comeInToIndex2ID =intent.getStringExtra("comeInToIndex2ID");






        headIcon = (ImageView) findViewById(R.id.blogheadicon);
        headText1 = (TextView) findViewById(R.id.headText1);
        headText2 = (TextView) findViewById(R.id.headText2);


        goButton = (Button) findViewById(R.id.goButton);
        // Acts only after a selection. It sends the ID, the two header texts and the whole reply
        // as text (JSONArray.toString via String.valueOf).
        goButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);

                if(selectedStaffID != null) {
                    Intent i = new Intent(staffList.this, serviceList.class);
                    i.putExtra("staffID",selectedStaffID);
                    i.putExtra("name1",headText1.getText());
                    i.putExtra("name2",headText2.getText());
                    i.putExtra("wholeJson",String.valueOf(jArray));
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }

        });


        list = (ListView) findViewById(R.id.staffList);
        list.setClickable(true);
        // Relies on the rows being in the same order as the entries in jArray's first element,
        // which holds because newsList is built by walking that array from index 0.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {


                v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);

                // Only the first pick animates: with width 1080 the button slides from x offset
                // 540 to 0; later picks skip it.
                if(selectedStaffID == null) {
                    buttomUpAndDown();
                }



                // Reuses the image already shown in the tapped row instead of loading it again.
                ImageView imageView = (ImageView) v.findViewById(R.id.ivImage);
                headIcon.setImageDrawable(imageView.getDrawable());

                try {
                    JSONArray jsonArray = jArray.getJSONArray(0);
                    JSONObject jsonObject = jsonArray.getJSONObject(position);
                    headText1.setText(jsonObject.getString("bkIndexName"));
                    headText2.setText(jsonObject.getString("bkIndexDetail"));
                    selectedStaffID = jsonObject.getString("bkIndexID");

                    headIcon.setVisibility(View.VISIBLE);
                    headText1.setVisibility(View.VISIBLE);
                    headText2.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });




        // First load uses an empty search word.
        loadTableView("");


        // Pushes the go button half a screen to the right until an entry is picked.
        Hidebuttom();

        headIcon.setVisibility(View.INVISIBLE);
        headText1.setVisibility(View.INVISIBLE);
        headText2.setVisibility(View.INVISIBLE);

    }



    /**
     * Both offsets are width / 2 and the duration is 0, so with width 1080 the button jumps 540 px
     * right at once; setFillAfter keeps it there after the animation ends.
     */
    private void Hidebuttom(){



        float rowLocation = width / 2;
        float rowNextLocation = width / 2;


        TranslateAnimation translate_anim = new TranslateAnimation(rowLocation, rowNextLocation, 0, 0);
        translate_anim.setDuration(0);
        translate_anim.setFillAfter(true);
        translate_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        goButton.startAnimation(translate_anim);
    }
    /**
     * Slides the button from width / 2 back to offset 0 over 500 ms, e.g. 540 to 0 on a 1080 px
     * screen, and setFillAfter keeps it at 0.
     */
    private void buttomUpAndDown(){



        float rowLocation = width / 2;
        float rowNextLocation = 0;


        TranslateAnimation translate_anim = new TranslateAnimation(rowLocation, rowNextLocation, 0, 0);
        translate_anim.setDuration(500);
        translate_anim.setFillAfter(true);
        translate_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        goButton.startAnimation(translate_anim);
    }


    /**
     * Adapter button callback; it only shows a toast with the value.
     */
    @Override
    public void onButtonClickListner(int position,String value,String value2,View v) {
        Toast.makeText(this, "Button click "+value, Toast.LENGTH_SHORT).show();
    }


    /**
     * Does nothing while the badge view is null. A count of 0 hides it, and any other count is
     * shown clamped, so 150 shows "99".
     */
    private void setupBadge() {

        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }



    /**
     * Inflates no items and returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.search_id:
                Toast.makeText(getApplicationContext(), "Search option selected", Toast.LENGTH_LONG).show();
                // The SearchView must be taken from the item before setupSearchView, which uses
                // user_search throughout.
                user_search = (SearchView) item.getActionView();
                setupSearchView(item);

                return true;
            case R.id.action_cart:
                Toast.makeText(getApplicationContext(), "Settings option selected", Toast.LENGTH_LONG).show();

                return true;
            default:

                return super.onOptionsItemSelected(item);
        }


    }
    /**
     * With isAlwaysExpanded false, the else branch runs and makes searchOptionView visible. The
     * view is then linked to this activity's searchable info when the search service exists, and
     * this activity is registered so a submit reaches afterSearchPicked.
     */
    private void setupSearchView(MenuItem searchItem) {
        if (isAlwaysExpanded()) {
            user_search.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            searchOptionView.setVisibility(View.VISIBLE);
        }

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
            user_search.setSearchableInfo(searchableInfo);
        }

        user_search.setOnQueryTextListener(this);
    }

    /**
     * Returns false here, so setupSearchView always takes the collapsible branch.
     */
    protected boolean isAlwaysExpanded() {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    /**
     * Reloads the list with the word, then returns false, leaving the SearchView's default submit
     * action in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        afterSearchPicked(query);
        return false;
    }

    public boolean onClose() {

        return false;
    }

    /**
     * Null output means the request failed and shows the no-network alert. Type "1" repeats the
     * parse, list and auto-open steps of loadTableView's success handler, and type "2" does
     * nothing.
     */
    @Override
    public void processFinish(StringBuilder output, String typeResult) {


        dialog.dismiss();

        if(output==null){
            nonetwork();
        }else{
            if(typeResult.equals("1")){



                try {

                    newsList = new ArrayList<News>();
                    // If parsing throws here, jArray keeps its previous value and newsList stays
                    // empty, so the list is cleared.
                    jArray= new JSONArray(output.toString());

                    // Expected shape: [[{bkIndexID, bkIndexName, bkIndexDetail,
                    // bookedCountInIndex1}, ...], ...].
                    JSONArray cmds = jArray.getJSONArray(0);
                    for (int i = 0; i < cmds.length(); i++) {
                        News item = new News();

                        JSONObject out = cmds.getJSONObject(i);

                        item.setItemDetail1( out.getString("bkIndexName") );
                        item.setItemDetail2( out.getString("bookedCountInIndex1") );
                        SharedPreferences SP = getSharedPreferences("Login", MODE_PRIVATE);
                        String severLink = SP.getString("severLink", "");
                        // Image URL is severLink + "image/" + appID + "_bk_index_" + ID + ".png",
                        // so ID 7 gives ".../image/<appID>_bk_index_7.png".
                        String keyString = String.format(severLink+"image/"+getString(R.string.appID)+"_bk_index_"+out.getString("bkIndexID")+".png" );
                        item.setItemImage1( keyString );
                        newsList.add(item);

                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // Set even after a parse error, so the list shows whatever entries were parsed
                // before it.
                staffAdapter adapter = new staffAdapter(getApplicationContext(), R.layout.rowstaff, newsList);
                list.setAdapter(adapter);


                if(comeInToIndex2ID != null) {
                    if (comeInToIndex2ID.length() > 0) {
                        JSONArray cmds2= new JSONArray();
                        try {
                            cmds2 = jArray.getJSONArray(0);
                            for (int i = 0; i < cmds2.length(); i++) {

                                // IDs are compared as strings, so "7" and "07" do not match.
                                if(Objects.equals(comeInToIndex2ID, cmds2.getJSONObject(i).getString("bkIndexID"))){

                                    if(selectedStaffID == null) {
                                        buttomUpAndDown();
                                    }

                                    // maxMemory in MB, e.g. 268435456 bytes / 1048576 = 256. The
                                    // photo loads only above 30 MB; otherwise the placeholder
                                    // stays.
                                    long heapSize = Runtime.getRuntime().maxMemory();
                                    long heapSizeMB = heapSize / (1024 * 1024);
                                    headIcon.setImageDrawable(getResources().getDrawable(R.drawable.placeholderimage));
                                    SharedPreferences SP = getSharedPreferences("Login", MODE_PRIVATE);
                                    String severLink = SP.getString("severLink", "");
                                    String keyString = String.format(severLink+"image/"+getResources().getString(R.string.appID)+"_bk_index_"+comeInToIndex2ID+".png");
                                    if(heapSizeMB>30){
                                        new LoadPhoto(headIcon).execute(keyString);
                                    }


                                    JSONArray jsonArray = jArray.getJSONArray(0);
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    headText1.setText(jsonObject.getString("bkIndexName"));
                                    headText2.setText(jsonObject.getString("bkIndexDetail"));
                                    selectedStaffID = jsonObject.getString("bkIndexID");

                                    headIcon.setVisibility(View.VISIBLE);
                                    headText1.setVisibility(View.VISIBLE);
                                    headText2.setVisibility(View.VISIBLE);

                                    // Same value as the bkIndexID just read, since this branch
                                    // runs only on a match.
                                    selectedStaffID = comeInToIndex2ID;

                                    // Later passes of this loop compare against "" and so match no
                                    // entry with a non-empty ID.
                                    comeInToIndex2ID = "";

                                    //start next act
                                    Intent i2 = new Intent(this, serviceList.class);
                                    i2.putExtra("staffID",selectedStaffID);
                                    i2.putExtra("name1",headText1.getText());
                                    i2.putExtra("name2",headText2.getText());
                                    i2.putExtra("wholeJson",String.valueOf(jArray));
                                    startActivity(i2);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);



                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }





                if (jArray.length() == 0) {


                    if (pageNum > 1) {

                    }



                }


            }else if(typeResult.equals("2")){


            }
        }

    }

    /**
     * Collapses the search UI before reloading. searchOptionView and searchItem must already be
     * set.
     */
    private void afterSearchPicked(String searchword){

        getSupportActionBar().setTitle(String.format("貨架("+searchword+")"));
        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        searchItem.collapseActionView();

        loadTableView(searchword);





    }


    /**
     * Each call shows a new spinner that an outside touch can't dismiss, then posts the saved name
     * and password as form fields. The success handler rebuilds jArray and the list the same way
     * processFinish does.
     */
    public void loadTableView(String searchword) {


        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        SharedPreferences SP = this.getSharedPreferences("Login", MODE_PRIVATE);
        String unm = SP.getString("Unm", "");
        String pass= SP.getString("Psw", "");

        String des = "stringEng";
        SharedPreferences SPL = getSharedPreferences("Login", MODE_PRIVATE);
        String lang = SPL.getString("lang", "");
        // Only "zh" picks "stringChi"; "", "en" or any other value sends "stringEng".
        if(lang.equals("zh")) {
            des="stringChi";
        }else{

        }


        SharedPreferences SP3 = getSharedPreferences("Login", MODE_PRIVATE);
        String severLink = SP3.getString("severLink", "");
        // The language goes in the query string while the credentials go in the POST body.
        String keyString = severLink+"getSchedule2.php?languge="+des;


        AsyncHttpClient client = new AsyncHttpClient();
        client.post(keyString, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The reply bytes are decoded as UTF-8 before JSON parsing.
                String result = new String(response, StandardCharsets.UTF_8);

                try {

                    newsList = new ArrayList<News>();
                    jArray= new JSONArray(result);

                    JSONArray cmds = jArray.getJSONArray(0);
                    for (int i = 0; i < cmds.length(); i++) {
                        News item = new News();

                        JSONObject out = cmds.getJSONObject(i);

                        item.setItemDetail1( out.getString("bkIndexName") );
                        item.setItemDetail2( out.getString("bookedCountInIndex1") );

                        SharedPreferences SP3 = getSharedPreferences("Login", MODE_PRIVATE);
                        String severLink = SP3.getString("severLink", "");
                        String keyString = String.format(severLink+"image/"+getString(R.string.appID)+"_bk_index_"+out.getString("bkIndexID")+".png" );
                        item.setItemImage1( keyString );
                        newsList.add(item);

                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                staffAdapter adapter = new staffAdapter(getApplicationContext(), R.layout.rowstaff, newsList);
                list.setAdapter(adapter);

                // Auto-open path: selects the matching entry, shows its header and starts
                // serviceList with the same extras as the go button.
                if(comeInToIndex2ID != null) {
                    if (comeInToIndex2ID.length() > 0) {
                        JSONArray cmds2= new JSONArray();
                        try {
                            cmds2 = jArray.getJSONArray(0);
                            for (int i = 0; i < cmds2.length(); i++) {

                                if(Objects.equals(comeInToIndex2ID, cmds2.getJSONObject(i).getString("bkIndexID"))){

                                    if(selectedStaffID == null) {
                                        buttomUpAndDown();
                                    }


                                    // Same 30 MB heap threshold as in processFinish before the
                                    // header photo is downloaded.
                                    long heapSize = Runtime.getRuntime().maxMemory();
                                    long heapSizeMB = heapSize / (1024 * 1024);
                                    headIcon.setImageDrawable(getResources().getDrawable(R.drawable.placeholderimage));
                                    SharedPreferences SP = getSharedPreferences("Login", MODE_PRIVATE);
                                    String severLink = SP.getString("severLink", "");
                                    String keyString = String.format(severLink+"image/"+getResources().getString(R.string.appID)+"_bk_index_"+comeInToIndex2ID+".png");
                                    if(heapSizeMB>30){
                                        new LoadPhoto(headIcon).execute(keyString);
                                    }

                                    JSONArray jsonArray = jArray.getJSONArray(0);
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    headText1.setText(jsonObject.getString("bkIndexName"));
                                    headText2.setText(jsonObject.getString("bkIndexDetail"));
                                    selectedStaffID = jsonObject.getString("bkIndexID");

                                    headIcon.setVisibility(View.VISIBLE);
                                    headText1.setVisibility(View.VISIBLE);
                                    headText2.setVisibility(View.VISIBLE);

                                    selectedStaffID = comeInToIndex2ID;

                                    // Cleared so a repeat load does not open the next screen
                                    // again.
                                    comeInToIndex2ID = "";

                                    //start next act
                                    Intent i2 = new Intent(staffList.this, serviceList.class);
                                    i2.putExtra("staffID",selectedStaffID);
                                    i2.putExtra("name1",headText1.getText());
                                    i2.putExtra("name2",headText2.getText());
                                    i2.putExtra("wholeJson",String.valueOf(jArray));
                                    startActivity(i2);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }



                if (jArray.length() == 0) {


                    if (pageNum > 1) {

                    }



                }




            }
            // Hides the spinner on a retry; a later success or failure dismisses it again.
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The alert appears first, then the spinner is closed.
                nonetwork();

                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });



    }

    /**
     * Adds the reverse slide after the normal back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
    }
    /**
     * Builds the no-network alert, whose single button only closes it.
     */
    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }

                })
                .setTitle(R.string.nonetwork_title);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
