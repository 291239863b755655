/*
 * Shows a terms text fetched from the server and makes the user agree before moving on to the join
 * screen. The agreement is stored in the "Login" shared preferences under "seeTOC" as "Yes" or
 * empty. onCreate reads it to set up the home button and tick image, clickAgreeBtn flips it, and
 * goHomeView checks it before opening member_Join. loadTableView shows a spinner, fetches
 * deClare.php from the stored server link and puts the reply in the text view. processFinish
 * handles a reply delivered through AsyncResponse in the same way.
 */
package com.gartafen.everwin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;

public class profile_TermsView extends AppCompatActivity  implements AsyncResponse {
    private static final String TAG = "profile setting";

    TextView word;
    ListView list;
    ConstraintLayout toc1;
    ConstraintLayout toc2;
    ImageView tickImage;
    Button gohomeBtn;
    ProgressDialog dialog;
    ArrayList<News> newsList  ;
    JSONArray jArray;
    /**
     * height and width hold the screen size in pixels and are filled in onCreate.
     */
    float height;
    float width;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // The screen metrics are read before super.onCreate because they only fill height and
        // width and do not depend on the layout.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels ;
        width = outMetrics.widthPixels ;


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_rule);

        word = (TextView)findViewById(R.id.textView18);
        toc1 = (ConstraintLayout)findViewById(R.id.conview123_1);
        toc2 = (ConstraintLayout)findViewById(R.id.conview123_2);
        tickImage = (ImageView)findViewById(R.id.imageView73);
        gohomeBtn = (Button) findViewById(R.id.button29);
        SharedPreferences setting =  getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        // An unset key reads as "", so on a first visit the else branch runs: the home button is
        // disabled and tick2 is shown.
        String termOKStatus  = setting.getString("seeTOC","");
        // Only the exact value "Yes" counts as agreed, and in that case both toc layouts are
        // hidden.
        if(termOKStatus.equals("Yes")){
            toc1.setVisibility(View.GONE);
            toc2.setVisibility(View.GONE);

        }else{
            gohomeBtn.setEnabled(false);
            gohomeBtn.setTextColor(getResources().getColor(R.color.Gray));
            tickImage.setImageDrawable(getResources().getDrawable(R.drawable.tick2));
        }

        getSupportActionBar().hide();
        loadTableView("");


    }
    public void processFinish(StringBuilder output, String typeResult){

        // dismiss is called here without a null check, so this callback relies on loadTableView
        // having created the dialog first.
        dialog.dismiss();

        // A null output is treated the same as a network failure.
        if (output == null) {
            nonetwork();

        }else {

            // Only typeResult "1" updates the text; any other type is ignored once the dialog is
            // closed.
            if(!(typeResult.equals("1"))){
            }else{

                String temp=output.toString();
                temp=temp.replaceAll("  ","");
                if(temp.length()>0){
                    word.setText(temp);

                }

            }
        }
    }


    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    public boolean onClose() {
        return false;
    }


    public void loadTableView(String searchword){


        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        // Touching outside the dialog does not close it, so it stays up until one of the response
        // callbacks below dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences setting =  getSharedPreferences("Login", MODE_PRIVATE);
        // The server link comes from the same "Login" preferences, and deClare.php is appended to
        // it directly with no separator added.
        String severlink= setting.getString("severLink","");




        final String url =  String.format(severlink+"deClare.php?1=1");

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                String temp=new String(response, StandardCharsets.UTF_8);
                // Each pair of spaces is removed. For example "a    b" (four spaces) becomes "ab",
                // "a   b" (three spaces) becomes "a b", and single spaces stay.
                temp=temp.replaceAll("  ","");
                // An empty reply leaves the text view showing whatever the layout already holds.
                if(temp.length()>0){
                    word.setText(temp);
                }



            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                // On failure nonetwork is called before the spinner is closed.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retry) {
                // The spinner is also closed on a retry, so the screen is not blocked while the
                // client tries again.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });


    }

    public void nonetwork(){
    }
    public void onBackPressed(){
        super.onBackPressed();
        // A custom slide animation plays when the user leaves with the back key.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void clickAgreeBtn(View v){
        SharedPreferences setting =  getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        String termOKStatus  = setting.getString("seeTOC","");

        // Any stored value other than "" counts as agreed here, so the tap sets "Yes" when the
        // value is empty and clears it otherwise.
        if(termOKStatus.equals("")){
            editor.putString("seeTOC","Yes");
            // commit writes synchronously, so goHomeView sees the new value at once.
            editor.commit();
            gohomeBtn.setEnabled(true);
            gohomeBtn.setTextColor(getResources().getColor(R.color.red_50));
            tickImage.setImageDrawable(getResources().getDrawable(R.drawable.tick1));
        }else{
            editor.putString("seeTOC","");
            editor.commit();
            gohomeBtn.setEnabled(false);
            gohomeBtn.setTextColor(getResources().getColor(R.color.Gray));
            tickImage.setImageDrawable(getResources().getDrawable(R.drawable.tick2));

        }

    }
    public void goHomeView(View v){
        SharedPreferences setting =  getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();

        String termOKStatus  = setting.getString("seeTOC","");
        // Without agreement the tap does nothing. With it, member_Join opens and finish removes
        // this screen from the back stack.
        if(termOKStatus.equals("Yes")){

            Intent myIntent = new Intent(profile_TermsView.this, member_Join.class);
            startActivity(myIntent);
            finish();
        }

    }

}
