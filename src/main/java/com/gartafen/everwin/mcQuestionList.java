/*
 * Runs a multiple-choice quiz. At start it posts the saved login to a server address read from
 * shared preferences and takes the first inner array of the JSON reply as the questions. It then
 * shows one question at a time, with its options in a ListView backed by mcQuestionAdapter.
 * Tapping an option records a 1-based choice and slides the go button in. Pressing go appends that
 * choice to jsonAns and advances currentQuestionIndex; after the last question it scores every
 * answer against qAns and opens mcQuestionResult. jArray, jsonAns, currentQuestionIndex and
 * selectedAndForThisQuestion are the state shared by these handlers.
 */
package com.gartafen.everwin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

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

public class mcQuestionList extends AppCompatActivity implements AsyncResponse, mcQuestionAdapter.customButtonListener {
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_picture = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name2 = "com.newthinktank.myfristapp.message";

    private static final String TAG = "stafftList";

    /**
     * Screen size in pixels, filled at the top of onCreate before any animation runs. Half the
     * width is the horizontal offset used to slide the go button away and back.
     */
    float width, height;
    private BottomNavigationView bottomNavigationView;


    String unm, pass;
    ProgressDialog dialog;
    String selectedStaffID;
    Array  selectedStaff;
    ArrayList<News> newsList;
    mcQuestionAdapter adapter;
    MenuItem searchItem;
    SearchView user_search;
    TextView topic;
    ListView list;
    JSONObject jsonQuestionNowShow;
    ArrayList jsonOptionNowShow;
    ArrayList jsonAns;
    JSONArray jArray;
    TextView headText2;
    Button goButton;
    /**
     * selectedAndForThisQuestion is the chosen option as a 1-based number, with 0 meaning none
     * chosen yet. currentQuestionIndex is the 0-based position in jArray.
     */
    int joinCount = 0, currentQuestionIndex,selectedAndForThisQuestion;
    RelativeLayout searchOptionView;
    String comeInString;

    protected void onCreate(Bundle savedInstanceState) {
        // Getting the width and height of a device
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_question);

        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        unm = prefs.getString("Unm", "");
        pass = prefs.getString("Psw", "");


        jsonQuestionNowShow = new JSONObject();
        jsonOptionNowShow = new ArrayList();
        // jsonAns gets one entry per answered question, in order, so its index i lines up with
        // question i in jArray during scoring.
        jsonAns = new ArrayList();
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();

        handleIntent(getIntent());

        headText2 = (TextView) findViewById(R.id.headText2);
        goButton = (Button) findViewById(R.id.goButton);

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Go does nothing until an option is tapped: makeNewQuestion resets the choice to
                // 0, and only a row tap sets it to position+1.
                if(selectedAndForThisQuestion>0){
                    jsonAns.add(selectedAndForThisQuestion);



                    currentQuestionIndex=currentQuestionIndex+1;
                    // Once the index reaches jArray.length(), every question has an entry in
                    // jsonAns, so the scoring loop can read jsonAns.get(i) for each i.
                    if(currentQuestionIndex>=jArray.length()){
                        //finished, show result
                        String getAns;
                        Integer correctCount=0;
                        for(int i=0;i<jArray.length();i++){
                            // If qAns is missing, getAns stays null and the question counts as
                            // wrong, since the stored answer always gives a non-null string.
                            getAns=null;
                            try {
                                getAns=jArray.getJSONObject(i).getString("qAns").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The match is textual: a stored choice of 3 becomes "3" and matches
                            // only a qAns of exactly "3". qAns must therefore be the 1-based
                            // option number.
                            if(Objects.equals(getAns,jsonAns.get(i).toString())){
                                correctCount=correctCount+1;
                            }



                        }
                        // For example, 4 correct out of 5 questions gives "4 / 5".
                        String result=  correctCount+" / " +jArray.length();



                        Intent intent = new Intent(mcQuestionList.this, mcQuestionResult.class);
                        intent.putExtra("result",result);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        // Finishing removes the quiz from the back stack, so pressing back on the
                        // result screen does not return to a completed quiz.
                        finish();




                    }else{
                        // The button slides out before the next question is built. It stays away
                        // until an option of the new question is tapped.
                        buttomOut();

                        makeNewQuestion(currentQuestionIndex);

                    }



                }






            }
        });

        list = (ListView) findViewById(R.id.staffList);
        list.setClickable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // Adding 1 keeps 0 free to mean nothing chosen; tapping the first row stores 1.
                selectedAndForThisQuestion = position+1;
                // The adapter expects the 0-based row position here, and the redraw moves the
                // highlight to the tapped row.
                adapter.selected=position;
                adapter.notifyDataSetChanged();
                buttomUpAndDown();



            }

        });


        loadTableView("");
        // The go button is moved away right away, so it cannot be seen before the first choice.
        Hidebuttom();


    }


    private void Hidebuttom() {
        // A zero-length translation with fillAfter leaves the button drawn half a screen width to
        // the right of its laid-out place.
        TranslateAnimation animate = new TranslateAnimation(width/2, width/2, 0, 0);
        animate.setDuration(0);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        goButton.startAnimation(animate);
    }
    private void buttomUpAndDown() {
        // The button slides from the half-width offset back to its laid-out place over 300 ms. A
        // repeated tap restarts the slide from the offset.
        TranslateAnimation animate = new TranslateAnimation(width/2, 0, 0, 0);
        animate.setDuration(300);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }
        });
        goButton.startAnimation(animate);
    }

    private void buttomOut() {
        // The reverse of buttomUpAndDown, over 500 ms. fillAfter keeps the button away once the
        // slide ends.
        TranslateAnimation animate = new TranslateAnimation(0, width/2, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }
        });
        goButton.startAnimation(animate);
    }









    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }



    /**
     * A count of 0 hides the badge; otherwise the badge shows the count capped at 99, so 150 shows
     * "99".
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
     * An AsyncResponse callback. A null output means the request failed. Type "1" is parsed the
     * same way as the loadTableView reply and restarts the quiz at question 0. This method
     * dismisses `dialog`, which loadTableView creates.
     */
    public void processFinish(StringBuilder output, String typeResult) {
        dialog.dismiss();
        if (output == null) {
            nonetwork();
        } else if (typeResult.equals("1")) {
            try {
                jArray = new JSONArray(output.toString());
                // The reply is an array whose first element holds the questions, shaped like
                // [[{question}, {question}]].
                jArray=jArray.getJSONArray(0);
                currentQuestionIndex=0;
                makeNewQuestion(currentQuestionIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        }
    }



    public void loadTableView(String searchword) {
        // A spinner that cannot be dismissed by tapping outside it covers the screen while the
        // request runs.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = prefs.getString("Unm", "");
        String pass = prefs.getString("Psw", "");
        SharedPreferences prefs2 = getSharedPreferences("Login", MODE_PRIVATE);
        String severLink = prefs2.getString("severLink", "");
        // The saved base link is joined directly to the script name, so it must end with "/".
        String url = severLink + "getMcQuestion.php?1=1";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(url, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The reply bytes are decoded as UTF-8 before JSON parsing.
                String str = new String(responseBody, StandardCharsets.UTF_8);

                try {
                    jArray = new JSONArray(str);
                    jArray=jArray.getJSONArray(0);
                    currentQuestionIndex=0;
                    makeNewQuestion(currentQuestionIndex);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });
    }


    protected boolean isAlwaysExpanded() {
        return false;
    }

    public void onButtonClickListner(int position, String value) {
    }


    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public boolean onClose() {

        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A custom transition plays when leaving the quiz with back.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title);

        AlertDialog alert = builder.create();
        alert.show();
    }

    TextView textCartItemCount;
    int mCartItemCount = 0;
    int pageNum = 1;

    /**
     * Rebuilds the screen for one question: it sets the heading, gathers the option texts and puts
     * a fresh adapter on the list. Calling it clears the current choice, so go stays inactive
     * until a new tap.
     */
    private void makeNewQuestion(int currentQuestionIndex){
        selectedAndForThisQuestion=0;
        // Options from the previous question are dropped before collecting the new ones.
        jsonOptionNowShow.clear();
        try {
            jsonQuestionNowShow = jArray.getJSONObject(currentQuestionIndex);

            // For index 0, the heading is the mc_question label, then " 1", then a line break and
            // the qQuestion text.
            headText2.setText(getString(R.string.mc_question) +" "+ (currentQuestionIndex+1) +"\n"+ jsonQuestionNowShow.getString("qQuestion"));



            // collect options until an empty or missing one
            for(int i=1;i<100;i++){
                try{
                    String key = "qOption" + Integer.toString(i);
                    String data = jsonQuestionNowShow.getString(key);
                    if (data.length() > 0) {
                        jsonOptionNowShow.add(data);
                    } else {
                        i = 100;
                    }
                }catch (JSONException ex) {
                    i = 100;
                }

            }

            // A new list and a new adapter are made for each question, so the adapter's selected
            // value starts again at -1 and no row is highlighted.
            newsList = new ArrayList<News>();
            for (int i = 0; i < jsonOptionNowShow.size(); i++) {
                News newsItem = new News();
                newsItem.setItemDetail1(jsonOptionNowShow.get(i).toString());
                newsList.add(newsItem);
            }

            adapter = new mcQuestionAdapter(getApplicationContext(), R.layout.row_mc_question, newsList);
            list.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
