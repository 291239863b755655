/*
 * Shows the comment thread for one feed item, named by the "feedID" intent extra, and lets the
 * user post new comments and delete them. Each network action (loadTableView, postComt,
 * realSendDel) opens a spinner held in the shared dialog field. It then posts the "Unm" and "Psw"
 * values from the "Login" preferences to a URL built from the stored "severLink", and on reply
 * either rebuilds the list adapter or shows a failure alert. Row buttons in feedsCommentAdapter
 * call back into onButtonClickListner, which sends "delcomment" through a confirmation dialog
 * before the delete request. A global layout listener watches the visible window height and slides
 * the comment input area up or down as the soft keyboard opens or closes.
 */
package com.gartafen.everwin;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the AsyncResponse receiver, the search view's query listener and the row-button
 * listener of feedsCommentAdapter, so all three kinds of callback land in this activity.
 */
public class feedsComment extends AppCompatActivity implements AsyncResponse, SearchView.OnQueryTextListener , feedsCommentAdapter.customButtonListener {
    ListView list;
    SearchView user_search;
    private BottomNavigationView bottomNavigationView;
    RelativeLayout searchOptionView;
    /**
     * Shared by all three requests; each request replaces it with a new spinner, and the response
     * callbacks dismiss whichever one it holds at that moment.
     */
    ProgressDialog dialog;
    MenuItem searchItem;
    Button goButton;
    ImageView headIcon;

    private static final String TAG = "feedsComment";
    /**
     * jArrayOrg holds the whole parsed reply: element 0 is the array of comment objects, copied
     * into jArrayBlog, and element 1 starts with the ID used for the head icon.
     */
    JSONArray jArray, jArrayBlog,jArrayOrg;
    /**
     * Rebuilt from scratch on every parse, so the list only ever shows the most recent reply.
     */
    ArrayList<News> newsList;
    String pass, unm;
    int joinCount = 0;
    ArrayList selectedStaffArray;
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    TextView textCartItemCount,topic,headText1,headText2;
    /**
     * Stays "Yes" until the first reply is parsed, so the head icon is fetched once per activity
     * instance while the list reloads many times.
     */
    String firstLoad = "Yes";
    feedsCommentAdapter adapter;
    /**
     * Number shown by setupBadge; values above 99 display as 99.
     */
    int mCartItemCount = 0;
    /**
     * Screen size in pixels, filled in onCreate; width drives the goButton slide offsets.
     */
    float height, width;
    int pageNum = 1;
    /**
     * comeInBlogID comes from the "feedID" extra and is appended to every request URL; if the
     * extra is absent it is null and string concatenation writes "null" into those URLs.
     */
    String comeInBlogID,selectedStaffID;
    EditText cmtInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        //Find the screen size

        Display display = getWindowManager().getDefaultDisplay();
        // Reads the display size before super.onCreate; only the window manager is needed for
        // this, not the content view.
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        final float density = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;



        selectedStaffArray = new ArrayList();
        jArrayBlog = new JSONArray();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_comment);
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();
        //Get News ID
        Intent intent = getIntent();
        comeInBlogID = intent.getStringExtra("feedID");
        headIcon = findViewById(R.id.blogheadicon);
        cmtInput = findViewById(R.id.commentInput);
        // The input starts unable to take focus; the touch listener below turns focus on at the
        // first touch, so focus only arrives through a real tap.
        cmtInput.setFocusable(false);
        cmtInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Haptic feedback fires on every touch event passed to the listener, not only the
                // first one.
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                //actually we don't want to consume this event, but to let it go on normally.
                return false;
            }
        });




        // The list is filled later by whichever reply handler builds feedsCommentAdapter.
        list = (ListView) findViewById(R.id.feedList);
        list.setClickable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {


            }
        });

        // Registered after setContentView, because the keyboard handler looks up views from this
        // layout when the visible height changes.
        initKeyBoardListener();

        // First load: with firstLoad still "Yes", the reply also triggers the head icon download.
        loadTableView("");

    }

    /**
     * Duration 0 with fillAfter jumps goButton straight to an offset of half the screen width and
     * keeps it there; with width 1080 the button sits 540 px to the right.
     */
    private void Hidebuttom(){
        //Hide the button out first
        TranslateAnimation animate = new TranslateAnimation(width/2,width/2,0,0);
        animate.setDuration(0);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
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
        goButton.startAnimation(animate);
    }

    /**
     * Slides goButton from the half-width offset back to its layout position over 500 ms, undoing
     * the shift made by Hidebuttom or buttomOut.
     */
    private void buttomUpAndDown(){
        TranslateAnimation animate = new TranslateAnimation(width/2,0,0,0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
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
        goButton.startAnimation(animate);
    }

    /**
     * Slides goButton from its layout position to the half-width offset over 500 ms; fillAfter
     * keeps it there after the animation ends.
     */
    private void buttomOut(){
        TranslateAnimation animate = new TranslateAnimation(0,width/2,0,0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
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
        goButton.startAnimation(animate);
    }

    /**
     * Called by feedsCommentAdapter when a row button is pressed; the adapter passes the row's
     * comment ID together with an action keyword.
     */
    @Override
    public void onButtonClickListner(int position,View v,String commentId, String action, String detail) {

        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        // Objects.equals is null-safe, so a null action just falls through; any action other than
        // "delcomment" does nothing beyond the haptic tap.
        if(Objects.equals(action, "delcomment")){
            delPostAction(commentId);
        }

    }


    /**
     * Hides the badge at a count of zero and otherwise shows the count capped at 99, so 150
     * displays as "99"; does nothing until textCartItemCount has been assigned.
     */
    private void setupBadge() {
        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                // Visibility is only changed when it differs, which avoids needless relayout
                // requests.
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



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_cart) {
            Toast.makeText(getApplicationContext(), "Settings option selected", Toast.LENGTH_LONG).show();
            return true;
        }

        if (id == R.id.search_id) {

            Toast.makeText(getApplicationContext(), "Search option selected", Toast.LENGTH_LONG).show();

            // The SearchView comes from the menu item's action view and must be stored before
            // setupSearchView, which calls methods on it.
            user_search = (SearchView) item.getActionView();

            setupSearchView(item);

            return true;
        }





        return super.onOptionsItemSelected(item);
    }

    /**
     * Protected so a subclass can override it; returning false here makes setupSearchView take the
     * collapsible branch.
     */
    protected boolean isAlwaysExpanded() {
        return false;
    }


    /**
     * Expects user_search to be set already; in the collapsible branch it also shows
     * searchOptionView.
     */
    private void setupSearchView(MenuItem searchItem) {

        if (isAlwaysExpanded()) {
            user_search.setIconifiedByDefault(false);
        } else {
            // Combining IF_ROOM with COLLAPSE_ACTION_VIEW lets the item sit in the bar as an icon
            // that expands into the search field.
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            searchOptionView.setVisibility(View.VISIBLE);
        }


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            // Reads the searchable configuration declared for this activity's component; the null
            // check only guards against a missing search service.
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
            user_search.setSearchableInfo(searchableInfo);
        }
        // Routes submit and change events to onQueryTextSubmit and onQueryTextChange below.
        user_search.setOnQueryTextListener(this);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false also lets the SearchView carry out its default submit action after the
        // keyword has been applied.
        afterSearchPicked(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone triggers nothing; only a submitted query reloads the list.
        return false;
    }


    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * AsyncResponse entry point: typeResult "1" carries a comment list, "2" a post result and "3"
     * a delete result, mirroring the three HTTP handlers below. A null output means no reply and
     * shows the no-network alert.
     */
    public void processFinish(final StringBuilder output, String typeResult){
        // Dismisses the spinner unconditionally, so a spinner must have been opened before this
        // callback runs.
        dialog.dismiss();

        if (output == null) {
            dialog.dismiss();
            nonetwork();
        }

        //Comment list
        else if (typeResult.equals("1")) {

            try {
                newsList = new ArrayList<News>();
                // Expected shape: an array whose first element is the comment array and whose
                // second element starts with the icon ID.
                jArrayOrg = new JSONArray(output.toString());

                if(Objects.equals(firstLoad,"Yes")){
                    firstLoad = "No";

                    String getIconURL = jArrayOrg.getJSONArray(1).get(0).toString();
                    SharedPreferences defPrfOut = getSharedPreferences("Login", Context.MODE_PRIVATE);
                    //Get severLink from profile
                    String urlTable = defPrfOut.getString("severLink", "");
                    // Icon path is severLink + "image/" + appID + "_memicon_" + ID + ".png"; with
                    // ID 42 it ends in "_memicon_42.png".
                    String formatURLout = String.format(urlTable + "image/" + getString(R.string.appID) + "_memicon_" + getIconURL + ".png");
                    new LoadPhoto(headIcon).execute(formatURLout);

                }
                jArrayBlog = jArrayOrg.getJSONArray(0);
                for (int i = 0; i < jArrayBlog.length(); i++) {
                    News news = new News();

                    // Each comment object must hold blogActID, blogActUserName, blogActTime,
                    // blogActDetail, blogSelf and blogActUserID; a missing key throws
                    // JSONException and stops the loop.
                    JSONObject c = jArrayBlog.getJSONObject(i);
                    news.setItemDetail1(c.getString("blogActID"));
                    news.setItemDetail2(c.getString("blogActUserName"));
                    // The time is shown behind the localized "posted on" label, joined by one
                    // space.
                    news.setItemPriceOrg1(String.format(getString(R.string.Posted_on_) + " " + c.getString("blogActTime")));
                    news.setItemPriceOrg2(c.getString("blogActDetail"));
                    // blogSelf is passed to the row as-is; the adapter decides what it means for
                    // the row.
                    news.setItemPrice1(c.getString("blogSelf"));
                    SharedPreferences defPrfOut = getSharedPreferences("Login", Context.MODE_PRIVATE);
                    //Get severLink from profile
                    String urlTable = defPrfOut.getString("severLink", "");
                    String formatURLout = String.format(urlTable + "image/" + getString(R.string.appID) + "_memicon_" + c.getString("blogActUserID") + ".png");
                    news.setItemImage1(formatURLout);
                    newsList.add(news);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter is built on each load and the listener is attached again, so row
            // buttons keep reaching onButtonClickListner.
            adapter = new feedsCommentAdapter(getApplicationContext(), R.layout.row_feeds_comment, newsList);

            adapter.setCustomButtonListner(feedsComment.this);

            list.setAdapter(adapter);

        }
        //Post new message result
        else if(typeResult.equals("2")){

            // Only removes runs of two spaces: "  12" becomes "12", while " 12" keeps its single
            // space and then fails parseInt.
            String result = output.toString().replaceAll("  ","");
            // On a non-numeric reply checkResult stays 0, so after the catch shows its alert the
            // else branch below runs as well.
            int checkResult=0;
            try {
                checkResult = Integer.parseInt(result);
            }
            catch (NumberFormatException e)
            {
                //not a number
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.Fail_in_posting)
                        .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setTitle(R.string.FAILPosting)
                        .create();
                builder.setCancelable(false);
                builder.show();
            }

            // Any positive number counts as success: the input is cleared and the whole list is
            // fetched again.
            if(checkResult>0){
                //Reset Input
                cmtInput.setText("");
                loadTableView("");


            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.Fail_in_posting)
                        .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setTitle(R.string.FAILPosting)
                        .create();
                builder.setCancelable(false);
                builder.show();
            }

        }
        //Comment Deleting
        else if(typeResult.equals("3")){
            String result = output.toString().replaceAll("  ","");
            // Delete succeeds only on the exact text "done" once double spaces are removed;
            // anything else shows the delete failure alert.
            if(Objects.equals(result, "done")){
                loadTableView("");
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.Fail_in_deleting)
                        .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setTitle(R.string.FAIL_Deleting)
                        .create();
                builder.setCancelable(false);
                builder.show();
            }

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the new intent instead of the launching
        // one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only search intents are inspected; the query is read from the SearchManager.QUERY extra.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    /**
     * Puts the keyword in the action bar title in parentheses, closes the search panel and
     * collapses the search item, then reloads the list.
     */
    private void afterSearchPicked(String keyword){
        getSupportActionBar().setTitle(String.format("貨架(" + keyword + ")"));
        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        searchItem.collapseActionView();

        loadTableView(keyword);


    }

    /**
     * Opens a new spinner, then posts the stored login name and password to getBlogCmt.php for
     * this feed's ID. A successful reply is parsed the same way as type "1" in processFinish.
     */
    public void loadTableView(String searchword){

        // Showing progress dialog before making http request
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences defPrfOut = getSharedPreferences("Login", Context.MODE_PRIVATE);
        //Get unm/Ps from profile
        String unmOut = defPrfOut.getString("Unm", "");
        String PswOut = defPrfOut.getString("Psw", "");
        // Reads severLink from the "Login" preferences again; an empty link leaves only the
        // relative script name.
        String formatURLout = String.format(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "getBlogCmt.php?blogID=" + comeInBlogID);

        AsyncHttpClient clientUW = new AsyncHttpClient();
        // loopj delivers these callbacks on the looper of the calling thread, here the main
        // thread, so the handlers can update views directly.
        clientUW.post(formatURLout, new RequestParams("memberName", unmOut, "loginPW", PswOut), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"

                if(dialog!=null){
                    dialog.dismiss();
                }
                // The reply body is decoded as UTF-8 before JSON parsing.
                String codeStr = new String(responseBody, StandardCharsets.UTF_8);
                try {
                    newsList = new ArrayList<News>();
                    jArrayOrg = new JSONArray(codeStr);

                    //Profile page Icon
                    if(Objects.equals(firstLoad,"Yes")){
                        firstLoad = "No";

                        String getIconURL = jArrayOrg.getJSONArray(1).get(0).toString();
                        SharedPreferences defPrfOut = getSharedPreferences("Login", Context.MODE_PRIVATE);
                        //Get severLink from profile
                        String urlTable = defPrfOut.getString("severLink", "");
                        String formatURLout = String.format(urlTable + "image/" + getString(R.string.appID) + "_memicon_" + getIconURL + ".png");
                        new LoadPhoto(headIcon).execute(formatURLout);

                    }
                    jArrayBlog = jArrayOrg.getJSONArray(0);
                    for (int i = 0; i < jArrayBlog.length(); i++) {
                        News news = new News();

                        JSONObject c = jArrayBlog.getJSONObject(i);
                        news.setItemDetail1(c.getString("blogActID"));
                        news.setItemDetail2(c.getString("blogActUserName"));
                        news.setItemPriceOrg1(String.format(getString(R.string.Posted_on_) + " " + c.getString("blogActTime")));
                        news.setItemPriceOrg2(c.getString("blogActDetail"));
                        news.setItemPrice1(c.getString("blogSelf"));
                        SharedPreferences defPrfOut = getSharedPreferences("Login", Context.MODE_PRIVATE);
                        //Get severLink from profile
                        String urlTable = defPrfOut.getString("severLink", "");
                        String formatURLout = String.format(urlTable + "image/" + getString(R.string.appID) + "_memicon_" + c.getString("blogActUserID") + ".png");
                        news.setItemImage1(formatURLout);
                        newsList.add(news);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Set even after a JSONException, so the list then shows whatever rows were
                // parsed.
                adapter = new feedsCommentAdapter(getApplicationContext(), R.layout.row_feeds_comment, newsList);
                adapter.setCustomButtonListner(feedsComment.this);
                list.setAdapter(adapter);
            }



            // Any failed request shows the no-network alert, whatever the status code.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                nonetwork();

                if(dialog!=null){
                    dialog.dismiss();
                }
            }

            // Dismisses the spinner on a retry even though the request is still in progress, so no
            // spinner is shown during later attempts.
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The custom transition is applied after the back action has finished the activity.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void nonetwork(){
        // Unlike the failure alerts, this one stays cancelable, so it can also be closed with back
        // or by tapping outside.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    /**
     * Sends the typed comment to postBlogAct2.php with blogActAction=comment; with empty input
     * nothing is sent and no message is shown.
     */
    public void postComt(View view){
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if(cmtInput.getText().length()>0){

            // Showing progress dialog before making http request
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            SharedPreferences defPrfOut = getSharedPreferences("Login", Context.MODE_PRIVATE);
            //Get unm/Ps from profile
            String unmOut = defPrfOut.getString("Unm", "");
            String PswOut = defPrfOut.getString("Psw", "");
            // Action and feed ID go in the query string, while the comment text and login go in
            // the POST body.
            String formatURLout = String.format(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "postBlogAct2.php?blogActAction=comment&blogID=" + comeInBlogID);

            AsyncHttpClient clientUW = new AsyncHttpClient();
            clientUW.post(formatURLout, new RequestParams("blogActDetail", cmtInput.getText().toString(), "memberName", unmOut, "loginPW", PswOut), new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // called when response HTTP status is "200 OK"

                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    String codeStr = new String(responseBody, StandardCharsets.UTF_8);


                    // Stays "" if the reply is not JSON or has no "result" key; parseInt("") then
                    // throws, so the failure alert appears.
                    String result = "";
                    try {
                        JSONObject jObj = new JSONObject(codeStr);
                        result = jObj.getString("result");

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                    int checkResult = 0;
                    try {
                        checkResult = Integer.parseInt(result);
                    } catch (NumberFormatException e) {
                        //not a number
                        AlertDialog.Builder builder = new AlertDialog.Builder(feedsComment.this);
                        builder.setMessage(R.string.Fail_in_posting)
                                .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setTitle(R.string.FAILPosting)
                                .create();
                        builder.setCancelable(false);
                        builder.show();
                    }

                    // A positive "result" means the comment was stored: the input is cleared and
                    // the list reloads to show it.
                    if (checkResult > 0) {
                        //Reset Input
                        cmtInput.setText("");
                        loadTableView("");


                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(feedsComment.this);
                        builder.setMessage(R.string.Fail_in_posting)
                                .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setTitle(R.string.FAILPosting)
                                .create();
                        builder.setCancelable(false);
                        builder.show();
                    }

                }



                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    nonetwork();

                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }
            });

        }
    }

    /**
     * Asks for confirmation in a dialog that can't be dismissed by back or by tapping outside;
     * only Yes sends the delete, and No just closes it.
     */
    private void delPostAction(final String comtID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                realSendDel(comtID);

            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setTitle(R.string.Confirm_to_delete)
                .create();
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Sends a delcomment action for one comment ID; the current text of the input box also goes
     * along as blogActDetail.
     */
    private void realSendDel(String cmtID){


        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences defPrfOut = getSharedPreferences("Login", Context.MODE_PRIVATE);
        //Get unm/Ps from profile
        String unmOut = defPrfOut.getString("Unm", "");
        String PswOut = defPrfOut.getString("Psw", "");
        // The comment to delete is named by blogActID in the query string, next to the feed ID.
        String formatURLout = String.format(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "postBlogAct2.php?blogActAction=delcomment&blogID=" + comeInBlogID  + "&blogActID=" + cmtID);

        AsyncHttpClient clientUW = new AsyncHttpClient();
        clientUW.post(formatURLout, new RequestParams("blogActDetail", cmtInput.getText().toString(), "memberName", unmOut, "loginPW", PswOut), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"

                if(dialog!=null){
                    dialog.dismiss();
                }
                String codeStr = new String(responseBody, StandardCharsets.UTF_8);


                String str = "";
                try {
                    JSONObject jObj = new JSONObject(codeStr);
                    str = jObj.getString("result");

                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // Success requires the JSON "result" to be exactly "done"; a parse failure leaves
                // str empty and shows the delete failure alert.
                if(Objects.equals(str, "done")){
                    loadTableView("");
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(feedsComment.this);
                    builder.setMessage(R.string.Fail_in_deleting)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setTitle(R.string.FAIL_Deleting)
                            .create();
                    builder.setCancelable(false);
                    builder.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                nonetwork();

                if(dialog!=null){
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Compares the visible window height on each layout pass with the previous one. Example: 1800
     * px dropping to 1000 px passes 1800 > 1000 + 150, so "Show" is sent; the reverse change sends
     * "Hide".
     */
    private void initKeyBoardListener() {
        // 获取activity的根视图
        final View decorView = getWindow().getDecorView();

        // 监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 视图树发生改变时，右边软键盘弹出时高度 > 150 就认为软键盘显示了
            final static private int VISIBLE_THRESHOLD = 150;

            // 获取当前界面可视部分
            private final Rect windowVisibleDisplayFrame = new Rect();

            // 视图树发生改变前View_DECOR界面的高度
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                // 获取当前界面可视部分
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                // 获取View_DECOR视图的高度
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                // 若果不是第一视图树大小发生改变
                if (0 != lastVisibleDecorViewHeight) {
                    // A shrink of more than 150 px is read as the keyboard opening; smaller
                    // changes in either direction are ignored.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + VISIBLE_THRESHOLD) {

                        // constraintLayout8 is the view that is moved; keyBoardShowAction needs it
                        // to be a direct child of topView.
                        View likeView = findViewById(R.id.constraintLayout8);
                        keyBoardShowAction(likeView,"Show");

                    } else if (lastVisibleDecorViewHeight + VISIBLE_THRESHOLD < visibleDecorViewHeight) {

                        View likeView = findViewById(R.id.constraintLayout8);
                        keyBoardShowAction(likeView,"Hide");

                    }


                }

                // 将当前的根视图的高度赋值给lastVisibleDecorViewHeight，用于下次比较
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }

    /**
     * Animates the view's bottom margin from 0 to 300 dp for "Show" and back for any other value,
     * over 500 ms; at density 2.0 that is 0 to 600 px.
     */
    private void keyBoardShowAction( final View view, String showHide) {
        // The cast requires the view to use ConstraintLayout.LayoutParams; a view in another kind
        // of parent throws ClassCastException here.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();

        if(Objects.equals(showHide,"Show")) {
            ValueAnimator va = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder
                    .ofInt("botMargin", (int)(0 * getResources().getDisplayMetrics().density), (int)(300 * getResources().getDisplayMetrics().density)));
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Layout params are read again on every frame and pushed through
                    // updateViewLayout on topView, which throws if the view is not a direct child
                    // of topView.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.bottomMargin = (int) animation.getAnimatedValue("botMargin");
                    ((ConstraintLayout) findViewById(R.id.topView)).updateViewLayout(view, layoutParams);
                }
            });
            va.setDuration(500);
            va.start();
        }else{
            // Runs from 300 dp down to 0, the mirror of the "Show" animation, so the input area
            // returns to its resting place.
            ValueAnimator va = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder
                    .ofInt("botMargin", (int)(300 * getResources().getDisplayMetrics().density), (int)(0 * getResources().getDisplayMetrics().density)));
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.bottomMargin = (int) animation.getAnimatedValue("botMargin");
                    ((ConstraintLayout) findViewById(R.id.topView)).updateViewLayout(view, layoutParams);
                }
            });
            va.setDuration(500);
            va.start();
        }
    }
}
