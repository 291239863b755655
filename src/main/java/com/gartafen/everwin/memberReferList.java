/*
 * Shows the signed-in member's referral records and lets the member submit a referral code. Both
 * use the stored login. On create, loadTableView posts the saved credentials to the referList.php
 * endpoint, then reads the first inner JSON array into News rows and a marketReferlistAdapter.
 * sendMyReferBtnAction posts the typed code to referAdd.php and shows the server's topic and msg
 * in a dialog. processFinish repeats both result paths for replies that come through
 * AsyncResponse. The dialog field is shared by both requests. jArray keeps the last parsed rows,
 * which onButtonClickListner reads by row position.
 */
package com.gartafen.everwin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
 * Implements AsyncResponse so processFinish receives typed results, and the adapter's button
 * listener so row buttons call onButtonClickListner.
 */
public class memberReferList extends AppCompatActivity implements AsyncResponse ,marketReferlistAdapter.customButtonListener {
    /**
     * Both constants hold the same string, so they name the same Intent extra key.
     */
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    /**
     * Each request replaces this spinner, and the callbacks dismiss whichever one is current.
     */
    ProgressDialog dialog;
    private static final String TAG = "cartList";

    ArrayList<News> newsList;
    ArrayList<News> filteredNewsList = new ArrayList<>();
    String jsonReadyToPass;
    String pass;
    /**
     * After a load, this holds the inner row array, not the outer response. Row buttons index it
     * with the adapter position, which matches because rows are added in array order.
     */
    JSONArray jArray;
    JSONArray jArrayOrg;
    marketReferlistAdapter adapter;
    ListView list;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    SearchView user_search;
    String comeInString;
    int joinCount = 0;
    String shopName;
    String unm;
    String removingItem = "No";
    int mCartItemCount = 0;
    MenuItem searchItem;
    RelativeLayout searchOptionView;
    TextView topic;
    TextView textCartItemCount;
    TextView subTotalPrice;
    TextView subTotalCurr;
    Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;
    ConstraintLayout entreMyReferParentView;
    EditText referTF;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_list);
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();
        entreMyReferParentView = findViewById(R.id.entreMyReferParentView);
        // The code-entry panel starts hidden. entreMyRefBtnAction shows it, and onBackPressed or a
        // "done" reply hides it again.
        entreMyReferParentView.setVisibility(View.GONE);
        referTF = findViewById(R.id.codeinput777);

        list = (ListView) findViewById(R.id.marketListView);
        // Starts the list request straight away. The spinner it shows blocks the screen until the
        // reply or a failure.
        loadTableView("");



        // Tapping a row only gives haptic feedback. Row actions come through the adapter's button
        // listener instead.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
        });
    }



    /**
     * A null output is treated as a network failure. typeResult "1" rebuilds the list the same way
     * loadTableView does, "3" handles a referral-add reply, and "2" does nothing.
     */
    @Override
    public void processFinish(StringBuilder output, String typeResult) {
        // This needs dialog to have been created first by loadTableView or sendMyReferBtnAction.
        dialog.dismiss();
        if (output == null) {
            nonetwork();
        } else {
            if (typeResult.equals("1")) {
                try {
                    newsList = new ArrayList<News>();
                    // The reply is an array wrapped in another array, e.g.
                    // [[{"refID":...},{...}]]. Only index 0 is kept as the rows.
                    jArray = new JSONArray(output.toString());
                    jArray = jArray.getJSONArray(0);
                    for (int i = 0; i < jArray.length(); i++) {
                        News news = new News();
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        news.setItemID1(jsonObject.getString("refID"));
                        news.setItemDetail1(jsonObject.getString("memberNickName"));
                        news.setItemDetail12(jsonObject.getString("refTime"));
                        // For example, refFromGet "20" becomes "+ 20" followed by the short
                        // point-unit string.
                        news.setItemDetail13("+ "+ jsonObject.getString("refFromGet")+ getResources().getString(R.string.profile_mem_point_unit_short));
                        newsList.add(news);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is made on each load, which replaces the old list contents.
                adapter = new marketReferlistAdapter(getApplicationContext(), R.layout.row_refer, newsList);
                adapter.setCustomButtonListner(memberReferList.this);
                list.setAdapter(adapter);
            }
            if (typeResult.equals("2")) {
            }
            if (typeResult.equals("3")) {
                try {
                    JSONObject jsonObject = new JSONObject(output.toString());
                    String result = jsonObject.getString("result");
                    // Objects.equals avoids a null check. A result other than "done" or "fail"
                    // shows no dialog.
                    if (Objects.equals(result, "done")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(memberReferList.this);
                        builder.setMessage(jsonObject.getString("msg"))
                                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Pressing OK on success hides the keyboard, closes the
                                        // panel and clears the field, so the next code starts
                                        // empty.
                                        MainActivity.hideKeyboard(memberReferList.this);
                                        entreMyReferParentView.setVisibility(View.GONE);
                                        referTF.setText("");
                                    }
                                })
                                .setTitle(jsonObject.getString("topic"))
                                .create();
                        builder.show();
                    }
                    // On "fail" the OK button only closes the dialog, so the panel and the typed
                    // code stay for another try.
                    if (Objects.equals(result, "fail")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(memberReferList.this);
                        builder.setMessage(jsonObject.getString("msg"))
                                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setTitle(jsonObject.getString("topic"))
                                .create();
                        builder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    @Override
    public void onButtonClickListner(final int position, String value,String type,View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if(Objects.equals(type, "qr")) {
            String topic ="";
            JSONObject obj = new JSONObject();
            try {
                // This reads the row at the same position in the last parsed jArray. If
                // ordePaidRef is missing, the exception skips all four puts, so the QR text
                // becomes [{}] and topic stays "".
                JSONObject childJsonObject = jArray.getJSONObject(position);
                topic = childJsonObject.getString("ordePaidRef");
                obj.put("var2", "orderrec");
                obj.put("var3", "0");
                obj.put("var4", value);
                obj.put("var1",getResources().getString(R.string.appID));//appID
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The payload is a one-element array holding var1 (appID), var2 "orderrec", var3 "0"
            // and var4 (the button's value).
            JSONArray jArray1 = new JSONArray();
            jArray1.put(obj);
            String Wtosend = jArray1.toString();
            final Intent intent1 = new Intent(memberReferList.this, qr_code_gen.class);
            intent1.putExtra("qrcodeword", Wtosend);
            intent1.putExtra("topic", topic);
            startActivity(intent1);
            // Called right after startActivity so the new screen uses the enter and exit
            // animations.
            overridePendingTransition(R.anim.enter, R.anim.exit);

        }

        if(Objects.equals(type, "detail")) {
            final Intent intent = new Intent(memberReferList.this, marketRecordDetail.class);
            intent.putExtra("orderID", value);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this new intent instead of the launch one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Only ACTION_SEARCH intents are looked at. The query is read from SearchManager.QUERY.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }



    /**
     * Shows a spinner that can't be dismissed by tapping outside. It then reads the credentials
     * and language from the "Login" preferences and posts them to severLink plus referList.php.
     */
    public void loadTableView(String searchword) {
        dialog = new ProgressDialog(memberReferList.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences settings = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = settings.getString("Unm", "");
        String psw = settings.getString("Psw", "");
        String languge = "stringEng";
        String setlanguage = settings.getString("lang", "");
        // Only "zh" selects stringChi. Any other value, including the missing-key default "",
        // keeps stringEng.
        boolean languageCa = setlanguage.equals("zh");
        if (languageCa == true) {
            languge = "stringChi";
        }
        // With the default empty severLink, the URL starts directly at referList.php.
        String urlString = String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")+"referList.php?&languge=" + languge);
        AsyncHttpClient client = new AsyncHttpClient();
        // The credentials go as the POST fields memberName and loginPW. The language goes in the
        // query string.
        client.post(urlString, new RequestParams("memberName", unm, "loginPW", psw), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retryNo) {
                // The spinner is dismissed when the client retries, so it isn't showing while the
                // retry runs.
                if(dialog != null){
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if(dialog != null){
                    dialog.dismiss();
                }

                // The body is decoded as UTF-8 before JSON parsing.
                String response1 = new String(response, StandardCharsets.UTF_8);

                try {
                    newsList = new ArrayList<News>();
                    jArray = new JSONArray(response1);
                    jArray = jArray.getJSONArray(0);
                    for (int i = 0; i < jArray.length(); i++) {
                        News news = new News();
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        news.setItemID1(jsonObject.getString("refID"));
                        news.setItemDetail1(jsonObject.getString("memberNickName"));
                        news.setItemDetail12(jsonObject.getString("refTime"));
                        news.setItemDetail13("+ "+ jsonObject.getString("refFromGet")+ getResources().getString(R.string.profile_mem_point_unit_short));
                        newsList.add(news);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter = new marketReferlistAdapter(getApplicationContext(), R.layout.row_refer, newsList);
                adapter.setCustomButtonListner(memberReferList.this);
                list.setAdapter(adapter);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The no-network dialog is shown first, then the spinner is dismissed.
                nonetwork();
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
    }

    public boolean onClose() {
        return false;
    }



    @Override
    public void onBackPressed() {
        // While the code panel is open, back closes it and the keyboard and stays on this screen.
        // Otherwise back leaves with the reverse slide animation.
        if(entreMyReferParentView.getVisibility()!=View.GONE) {
            MainActivity.hideKeyboard(memberReferList.this);
            entreMyReferParentView.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
    }



    /**
     * A single Close button dismisses this alert. It is used for both failed requests and null
     * AsyncResponse output.
     */
    public void nonetwork() {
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

    protected boolean isAlwaysExpanded() {
        return false;
    }


    /**
     * Takes a View so it fits the android:onClick handler signature. It only reveals the
     * code-entry panel.
     */
    public void entreMyRefBtnAction(View view) {
        entreMyReferParentView.setVisibility(View.VISIBLE);
    }

    public void sendMyReferBtnAction(View view) {
        // An empty field does nothing: no spinner, no request and no message.
        if(referTF.getText().length()>0) {
            dialog = new ProgressDialog(memberReferList.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            SharedPreferences settings = getSharedPreferences("Login", MODE_PRIVATE);
            String unm = settings.getString("Unm", "");
            String psw = settings.getString("Psw", "");
            String languge = "stringEng";
            String setlanguage = settings.getString("lang", "");
            boolean languageCa = setlanguage.equals("zh");
            if (languageCa == true) {
                languge = "stringChi";
            }
            // the typed code goes in the POST body, so it cannot break or extend the query string
            String urlString = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")+"referAdd.php?&languge=" + languge;
            AsyncHttpClient client = new AsyncHttpClient();
            // The typed code is sent as referFrom next to the same credentials used for the list
            // request.
            client.post(urlString, new RequestParams("memberName", unm, "loginPW", psw, "referFrom", referTF.getText().toString()), new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onRetry(int retryNo) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    String response1 = new String(response, StandardCharsets.UTF_8);
                    try {
                        JSONObject jsonObject = new JSONObject(response1);
                        String result = jsonObject.getString("result");
                        // This handles the reply the same way as processFinish does for type "3":
                        // "done" closes the panel and clears the field, and "fail" leaves both as
                        // they are.
                        if (Objects.equals(result, "done")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(memberReferList.this);
                            builder.setMessage(jsonObject.getString("msg"))
                                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            MainActivity.hideKeyboard(memberReferList.this);
                                            entreMyReferParentView.setVisibility(View.GONE);
                                            referTF.setText("");
                                        }
                                    })
                                    .setTitle(jsonObject.getString("topic"))
                                    .create();
                            builder.show();
                        }
                        if (Objects.equals(result, "fail")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(memberReferList.this);
                            builder.setMessage(jsonObject.getString("msg"))
                                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .setTitle(jsonObject.getString("topic"))
                                    .create();
                            builder.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // The alert is shown before the spinner is dismissed, the same order as the
                    // list request uses.
                    nonetwork();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
