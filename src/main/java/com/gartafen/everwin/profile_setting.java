/*
 * Shows and edits the signed-in member's profile, switches the app language, uploads a profile
 * picture and signs the member out. Everything keys off the "Login" SharedPreferences. Unm and Psw
 * are sent with each server request, severLink is the base that every endpoint name is appended
 * to, and lang picks the highlight drawables and the name fields. onCreate ends with
 * loadTableView, whose response fills jArray, jsonInfo and memberID and builds the row list;
 * updatebuttonclink, the picture upload and the icon URL all rely on those fields, so a profile
 * load must complete first. Each network action shows a spinner held in the shared dialog field
 * and dismisses it in its response callbacks, and a successful save or language change opens
 * homeView or homeView2 depending on homeViewType.
 */
package com.gartafen.everwin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so processFinish can handle results tagged by a type string. It also
 * implements the adapter's button listener, so a press on a row can reveal the update button.
 */
public class profile_setting extends AppCompatActivity implements  AsyncResponse  , profile_setting_Adapter.customButtonListener  {
    private BottomNavigationView bottomNavigationView;
    int joinCount = 0;
    int mCartItemCount = 0;
    /**
     * Parsed profile response, set in loadTableView and processFinish; element 0 carries memberId
     * and otherinfoarray. updatebuttonclink checks only that it is non-empty.
     */
    JSONArray jArray;
    int pageNum = 1;
    /**
     * Separator flag read by bufferedWriterDataFN. While it is true, the next key/value pair is
     * written without a leading &. It starts true and is set false on the first pair.
     */
    boolean check = true;
    RelativeLayout searchOptionView;
    TextView textCartItemCount;
    SearchView user_search;
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_picture = "com.newthinktank.myfristapp.message";
    /**
     * Progress spinner shared by every request. Each new request replaces the reference, and each
     * callback dismisses whatever it points to at that moment.
     */
    ProgressDialog dialog;
    MenuItem searchItem;
    ImageButton langEng,langChi,langChiSim;
    Button updatebutton,goButton,SelectImageGallery,LoginButton,UploadImageServer;
 /**
  * Request code passed to the gallery picker in addHeadBtnClick.
  */
 public static final int GALLERY_REQUES = 101;
    TextView topic,langLBChiSim;
     ArrayList<News> newsList;
ListView list;
/**
 * The otherinfoarray entries, one per list row and in the same order; updatebuttonclink uses its
 * length as the row count.
 */
JSONArray jsonInfo;
    /**
     * memberID is set from memberId after a profile load; it names the uploaded icon, so it must
     * be set before ImageUploadToServerFunction runs.
     */
    String unm,pass,memberID;
    Array selectedStaff;
    String selectedStaffID;
    String comeInString;
    private profile_setting_Adapter adapter;
    private static final String TAG = "profile setting" ;
    ProgressDialog progressDialog;
    String GetImageNameEditText;
    /**
     * Raw pixel size of the default display, filled at the start of onCreate.
     */
    float width;
    float height;
    ImageView headIcon;
    ImageView imageView;
    EditText imageName;
    /**
     * Full-size picked image, set in onActivityResult and compressed by
     * ImageUploadToServerFunction.
     */
    Bitmap bitmap;
    String ImageName = "";
    String ImagePath = "";
    String ServerUploadPath ="" ;
    TextView headText1,headText2;

    /**
     * Records the screen size, binds views, and hides the update button and the simplified-Chinese
     * controls until something shows them. It then marks the current language and label for login
     * or logout, and starts the profile load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        langEng = (ImageButton)findViewById(R.id.imageButton5);
        langChi = (ImageButton)findViewById(R.id.imageButton6);
        headIcon = (ImageView) findViewById(R.id.headiconimage);
        updatebutton  = (Button)findViewById(R.id.updatebuton);
        LoginButton  = (Button)findViewById(R.id.button4);

        updatebutton.setVisibility(View.GONE);
        list =  (ListView) findViewById(R.id.profileList);
        langLBChiSim = (TextView) findViewById(R.id.textView35);
        langChiSim = (ImageButton)  findViewById(R.id.imageButton18);
        langLBChiSim.setVisibility(View.GONE);
        langChiSim.setVisibility(View.GONE);

        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        try {
            // showSimChiBtn must hold a JSON object with at least one key to reveal the
            // simplified-Chinese controls. An empty or missing value makes the JSONObject
            // constructor throw; the catch only logs it, so the controls stay hidden. For example
            // {"a":1} shows them and {} does not.
            JSONObject jObj = new JSONObject(prefs.getString("showSimChiBtn", ""));

            if (jObj.length() > 0) {
                langLBChiSim.setVisibility(View.VISIBLE);
                langChiSim.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }



        // cirle_gray_2 marks the active language and cirle_gray_1 the others. A stored lang of zh
        // highlights traditional Chinese, zh_cn highlights simplified, and any other value,
        // including empty, highlights English.
        if (prefs.getString("lang", "").equals("zh")) {
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_2));
            langChiSim.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));

        } else if(prefs.getString("lang", "").equals("zh_cn")){
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));
            langChiSim.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_2));

        }
        else {
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_2));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));
            langChiSim.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));

        }

        SharedPreferences prefs2 = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = prefs2.getString("Unm", "");
        String pass = prefs2.getString("Psw", "");
        // An empty Unm or Psw means nobody is signed in, so the button offers login. loginClick
        // uses the same test to decide between login and logout.
        if (unm.length() == 0 || pass.length() == 0) {
            LoginButton.setText(getString(R.string.profile_login));
        }else{


            LoginButton.setText(getString(R.string.profile_logout));
        }
        // loadTableView posts the stored credentials even when they are empty; the server reply
        // decides what the list shows.
        getSupportActionBar().hide();
        loadTableView("");
}
    /**
     * Handles a result by its type tag: "1" is a profile payload parsed like loadTableView, "2" is
     * a profile-save reply and "3" is a logout reply. A null result shows only the no-network
     * alert. dialog is dismissed first, so a spinner must have been created before this runs.
     */
    @Override
    public void processFinish(StringBuilder result , String  type ){
        dialog.dismiss();
        if(result == null){
            nonetwork();
        }else{
            if(type.equals("1")){
                try {
                JSONObject  userinfoObj = null;
                    // Same parsing as the success path in loadTableView; both must change together
                    // if the payload shape changes.
                    jArray = new JSONArray(result.toString());
                    userinfoObj = jArray.getJSONObject(0);

                    jsonInfo = new JSONArray();
                    jsonInfo = userinfoObj.getJSONArray("otherinfoarray");
                    newsList = new ArrayList<News>();
                    for (int i = 0; i < jsonInfo.length(); i++) {
                        News news = new News();
                        JSONObject jsonObject = jsonInfo.getJSONObject(i);
                        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);

                        String langPrefer = "";
                        // Only the exact value zh selects Chinese labels; zh_cn and every other
                        // value use the English fields.
                        if (prefs.getString("lang", "").equals("zh")) {
                            langPrefer = "stringChi";
                        }else {

                            langPrefer = "stringEng";
                        }

                        if(langPrefer.equals("stringChi")) {
                            news.setItemDetail1(jsonObject.getString("nameChi"));
                        }else {
                            news.setItemDetail1(jsonObject.getString("nameEng"));
                        }
                        news.setItemDetail2(jsonObject.getString("infoAns"));

                        String mLItype = "";
                        String mLIVar1Eng = "";
                        String mLIVar2Eng = "";
                        String mLIVar1Chi = "";
                        String mLIVar1Chi2 = "";

                        // the first missing field leaves the following ones empty
                        try{
                            mLItype = jsonObject.getJSONObject("questionDetail").getString("mLItype");
                            mLIVar1Eng = jsonObject.getJSONObject("questionDetail").getString("mLIVar1Eng");
                            mLIVar2Eng = jsonObject.getJSONObject("questionDetail").getString("mLIVar2Eng");
                            // In Chinese the two display variants come from mLIVar1Chi and
                            // mLIVar2Chi; otherwise they repeat the English values.
                            if(langPrefer.equals("stringChi")) {
                                mLIVar1Chi = jsonObject.getJSONObject("questionDetail").getString("mLIVar1Chi");
                                mLIVar1Chi2 = jsonObject.getJSONObject("questionDetail").getString("mLIVar2Chi");
                            }else {

                                mLIVar1Chi = jsonObject.getJSONObject("questionDetail").getString("mLIVar1Eng");
                                mLIVar1Chi2 = jsonObject.getJSONObject("questionDetail").getString("mLIVar2Eng");
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();

                        }

                        // ItemDetail13 receives the type, ItemDetail22 and ItemDetail23 the
                        // variants chosen by language, and ItemPrice1 and ItemPrice2 the English
                        // variants in every language.
                        news.setItemDetail13(mLItype);
                        news.setItemDetail22(mLIVar1Chi);
                        news.setItemDetail23(mLIVar1Chi2);
                        news.setItemPrice1(mLIVar1Eng);
                        news.setItemPrice2(mLIVar2Eng);
                        newsList.add(news);

                    }
                    // A new adapter replaces all rows on each load. Registering this activity as
                    // its listener is what lets a row reveal the update button.
                    adapter = new profile_setting_Adapter(profile_setting.this.getApplicationContext(), R.layout.row_profile, newsList);
                    adapter.setCustomButtonListner(profile_setting.this);
                    list.setAdapter(adapter);


                    memberID = userinfoObj.getString("memberId");
                    {
                        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                        String ip = prefs.getString("severLink", "");
                        // Builds severLink + image/ + appID + _memicon_ + memberId + .png. With
                        // base B/, appID x and memberId 7 this gives B/image/x_memicon_7.png, the
                        // same name ImageUploadToServerFunction uploads under.
                        String urlx = String.format(ip+"image/" + getString(R.string.appID )+ "_memicon_"+userinfoObj.getString("memberId")+".png");
                        new  LoadPhoto(headIcon)
                                .execute(urlx);
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (type.equals("2")) {


                // Double-space runs are removed before an exact comparison, so "  done" counts as
                // success but "done." or "done" followed by a newline does not. The async handlers
                // instead accept any reply that contains done.
                String resultString = result.toString().replaceAll("  ", "");
                if (resultString.equals("done")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(profile_setting.this);

                    // Closing the success alert opens the home screen picked by homeViewType.
                    builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                            String homeViewType = prefs.getString("homeViewType", "");
                            if (Objects.equals(homeViewType, "2")) {
                                Intent intent = new Intent(profile_setting.this, homeView2.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                            }else  {
                                Intent intent = new Intent(profile_setting.this, homeView.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                            }
                            dialog.dismiss();
                        }
                    }).setTitle(R.string.Profile_Updated).create();

                    builder.show();


                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(profile_setting.this);

                    builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    }).setTitle(R.string.Profile_cannot_update).create();
                    builder.show();
                }

            }
            else if (type.equals("3")) {
                String resultString = result.toString().replaceAll("  ","");
                if(resultString.equals("done")) {
                    // On a confirmed logout the stored credentials are blanked before member_Join
                    // opens, so onCreate and loginClick then treat the member as signed out.
                    Intent intent = new Intent(this, member_Join.class);
                    SharedPreferences.Editor edit = getSharedPreferences("Login", MODE_PRIVATE).edit();
                    edit.putString("Unm", "");
                    edit.putString("Psw", "");
                    edit.commit();
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter,R.anim.exit);
                }else   {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    }).setTitle(R.string.FAIL).setMessage(R.string.Fail_in_logout).create();
                    builder.show();
                }
            }
        }
    }
    /**
     * setIntent comes first, so later getIntent calls return this intent rather than the one that
     * created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    /**
     * Shows the spinner and posts memberName and loginPW from prefs to severLink + getProfile.php.
     * On success it parses the array, fills jArray, jsonInfo, newsList and memberID, installs a
     * new adapter and starts loading the head icon.
     */
    public void loadTableView(String word) {

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = prefs.getString("Unm", "");
        String pass = prefs.getString("Psw", "");
        prefs = getSharedPreferences("Login", MODE_PRIVATE);
        String ip = prefs.getString("severLink", "");
        String urlx = String.format(ip + "getProfile.php");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(urlx, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if(dialog != null) {
                    dialog.dismiss();
                }
                // The body is decoded as UTF-8. jArray is assigned before element 0 is read, so an
                // empty array leaves jArray empty and updatebuttonclink then does nothing. A body
                // that is not a JSON array, or lacks otherinfoarray or memberId, throws
                // JSONException, which is only logged.
                String jsonStr = new String(response, StandardCharsets.UTF_8);
                try{

                    JSONObject  userinfoObj = null;
                    jArray = new JSONArray(jsonStr);
                    userinfoObj = jArray.getJSONObject(0);

                    jsonInfo = new JSONArray();
                    jsonInfo = userinfoObj.getJSONArray("otherinfoarray");
                    newsList = new ArrayList<News>();
                    // Builds one row per otherinfoarray entry. nameChi or nameEng and infoAns are
                    // required: a missing one jumps to the outer catch, so no adapter is installed
                    // and memberID is not updated.
                    for (int i = 0; i < jsonInfo.length(); i++) {
                        News news = new News();
                        JSONObject jsonObject = jsonInfo.getJSONObject(i);
                        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);

                        String langPrefer = "";
                        if (prefs.getString("lang", "").equals("zh")) {
                            langPrefer = "stringChi";
                        }else {

                            langPrefer = "stringEng";
                        }

                        if(langPrefer.equals("stringChi")) {
                            news.setItemDetail1(jsonObject.getString("nameChi"));
                        }else {
                            news.setItemDetail1(jsonObject.getString("nameEng"));
                        }
                        news.setItemDetail2(jsonObject.getString("infoAns"));

                        String mLItype = "";
                        String mLIVar1Eng = "";
                        String mLIVar2Eng = "";
                        String mLIVar1Chi = "";
                        String mLIVar1Chi2 = "";

                        // the first missing field leaves the following ones empty
                        try{
                            mLItype = jsonObject.getJSONObject("questionDetail").getString("mLItype");
                            mLIVar1Eng = jsonObject.getJSONObject("questionDetail").getString("mLIVar1Eng");
                            mLIVar2Eng = jsonObject.getJSONObject("questionDetail").getString("mLIVar2Eng");
                            if(langPrefer.equals("stringChi")) {
                                mLIVar1Chi = jsonObject.getJSONObject("questionDetail").getString("mLIVar1Chi");
                                mLIVar1Chi2 = jsonObject.getJSONObject("questionDetail").getString("mLIVar2Chi");
                            }else {

                                mLIVar1Chi = jsonObject.getJSONObject("questionDetail").getString("mLIVar1Eng");
                                mLIVar1Chi2 = jsonObject.getJSONObject("questionDetail").getString("mLIVar2Eng");
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();

                        }

                        news.setItemDetail13(mLItype);
                        news.setItemDetail22(mLIVar1Chi);
                        news.setItemDetail23(mLIVar1Chi2);
                        news.setItemPrice1(mLIVar1Eng);
                        news.setItemPrice2(mLIVar2Eng);
                        newsList.add(news);

                    }
                    // Same adapter setup as in processFinish, run here on the HTTP client's
                    // callback.
                    adapter = new profile_setting_Adapter(profile_setting.this.getApplicationContext(), R.layout.row_profile, newsList);
                    adapter.setCustomButtonListner(profile_setting.this);
                    list.setAdapter(adapter);


                    // memberID is stored here for the later icon upload; the block below loads the
                    // current icon from the same file name.
                    memberID = userinfoObj.getString("memberId");
                    {
                        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                        String ip = prefs.getString("severLink", "");
                        String urlx = String.format(ip+"image/" + getString(R.string.appID )+ "_memicon_"+userinfoObj.getString("memberId")+".png");
                        new  LoadPhoto(headIcon)
                                .execute(urlx);
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A retry dismisses the spinner, so the retried attempt runs with no spinner on
            // screen.
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if(dialog != null) {
                    dialog.dismiss();
                }
            }



            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A transport failure or an error status shows the no-network alert and removes
                // the spinner.
                nonetwork();
                if(dialog != null) {
                    dialog.dismiss();
                }
            }

        });



    };


    @Override
    public void onBackPressed() {
        // Plays the left_to_right pair, the reverse of the enter/exit pair used when this screen
        // opens other screens.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
    }





    public boolean onClose() {

        return false;
    }
    /**
     * Informational alert only; closing it does not retry anything.
     */
    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder(profile_setting.this);

        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                }).setTitle(R.string.nonetwork_title)
                .create();
        builder.show();
    }
    /**
     * englishClick, chineseClick and chineseSiClick are layout click handlers that pass en, zh or
     * zh_cn to changelang.
     */
    public void englishClick(View v){
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        changelang("en");
    }
    public void chineseClick(View v){
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        changelang("zh");
    }
    public void chineseSiClick(View v){
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        changelang("zh_cn");
    }
    /**
     * Moves the highlight to the chosen button and passes the code to setLocale as a language and
     * a country. zh_cn becomes zh + cn, zh becomes zh + empty, and anything else becomes en +
     * empty.
     */
    private void changelang(String languagePara) {
        if (languagePara.equals("zh_cn")) {
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));
            langChiSim.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_2));

            setLocale("zh","cn");
        } else if (languagePara.equals("zh")) {
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_2));
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));
            langChiSim.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));

            setLocale("zh","");

        } else {
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_2));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));
            langChiSim.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));

            setLocale("en","");
        }
    }



    /**
     * Saves the language code, applies it to this activity's Resources, and shows an alert whose
     * Close button opens the home screen.
     */
    public void setLocale(String lang , String c) {
        String newlang = lang;
        // Rebuilds the stored form: (zh, cn) stores zh_cn and (en, "") stores en, matching the
        // values that onCreate and processFinish compare against.
        if(!c.equals("")){
            newlang = lang+"_"+c;
        }
        SharedPreferences.Editor edit = getSharedPreferences("Login", MODE_PRIVATE).edit();
        edit.putString("lang", newlang);
        // commit writes synchronously, so lang is saved before the alert can send the user to the
        // home screen.
        edit.commit();
       Locale locale = null;
        if(c.equals("")){
           locale = new Locale(lang);
        }else{
           locale = new Locale(lang,c);
        }
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Applies the locale through updateConfiguration on this activity's Resources; views
        // already inflated here keep their current text.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);





        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                String homeViewType = prefs.getString("homeViewType", "");
                // homeViewType 2 opens homeView2; any other value, including unset, opens
                // homeView.
                if (Objects.equals(homeViewType, "2")) {
                    Intent intent = new Intent(profile_setting.this, homeView2.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }else  {
                    Intent intent = new Intent(profile_setting.this, homeView.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                dialog.dismiss();
            }
        }).setTitle(R.string.Language_Updated).create();
        builder.show();
    }
    /**
     * Collects the typed answers from the list and posts them to changeProfile.php.
     * MainActivity.checklogIn must return true, and jArray and jsonInfo must come from a completed
     * profile load.
     */
    public void updatebuttonclink(View v){
           v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
           if(MainActivity.checklogIn(this)==false){
               return;
           }
           if(jArray.length() > 0 ){
               dialog = new ProgressDialog(this);
               dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
               dialog.setMessage("Loading. Please wait...");
               dialog.setIndeterminate(true);
               dialog.setCanceledOnTouchOutside(false);
               dialog.show();
               SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
               String unm = prefs.getString("Unm", "");
               String pass = prefs.getString("Psw", "");
               String var1="";

               // Row 0's shipInput becomes var1; rows 1 to 3 are not read here.
               EditText inputView = (EditText) getViewByPosition(0,list).findViewById(R.id.shipInput);
               var1 = String.valueOf(inputView.getText());
               String other = "";
               // Rows from index 4 to the end are joined with *^^*; inputs a, b and c in rows 4, 5
               // and 6 give a*^^*b*^^*c. The test is on other's length, so a leading blank is
               // dropped ("" then b gives b) while a later blank keeps its slot (a then "" gives
               // a*^^*).
               for (int i = 4; i < jsonInfo.length(); i++) {
                   // Rows that are off screen are built fresh by the adapter inside
                   // getViewByPosition rather than taken from the ListView.
                   inputView = (EditText) getViewByPosition(i,list).findViewById(R.id.shipInput);
                   String eText = String.valueOf(inputView.getText());
                   if(other.length() == 0){
                       other = eText;
                   }else{
                   other = other+"*^^*"+eText;
                   }
               }
               // Credentials go in the POST body as form fields alongside var1 and otherInfo.
               prefs = getSharedPreferences("Login", MODE_PRIVATE);
               String ip = prefs.getString("severLink", "");
               String urlx = String.format(ip + "changeProfile.php");
               AsyncHttpClient client = new AsyncHttpClient();
               client.post(urlx, new RequestParams("memberName", unm, "loginPW", pass, "var1", var1, "otherInfo", other), new AsyncHttpResponseHandler() {

                   @Override
                   public void onStart() {
                       // called before request is started
                   }

                   @Override
                   public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                       if(dialog != null) {
                           dialog.dismiss();
                       }
                       String jsonStr = new String(response, StandardCharsets.UTF_8);
                       // Any reply containing done counts as saved. Closing the alert then opens
                       // the home screen chosen by homeViewType.
                       if (jsonStr.contains("done")) {
                           AlertDialog.Builder builder = new AlertDialog.Builder(profile_setting.this);

                           builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                                   String homeViewType = prefs.getString("homeViewType", "");
                                   if (Objects.equals(homeViewType, "2")) {
                                       Intent intent = new Intent(profile_setting.this, homeView2.class);
                                       startActivity(intent);
                                       overridePendingTransition(R.anim.enter, R.anim.exit);
                                   }else  {
                                       Intent intent = new Intent(profile_setting.this, homeView.class);
                                       startActivity(intent);
                                       overridePendingTransition(R.anim.enter, R.anim.exit);
                                   }
                                   dialog.dismiss();
                               }
                           }).setTitle(R.string.Profile_Updated).create();
                           builder.show();

                       } else {
                           AlertDialog.Builder builder = new AlertDialog.Builder(profile_setting.this);

                           builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   dialog.dismiss();

                               }
                           }).setTitle(R.string.Profile_cannot_update).create();
                           builder.show();
                       }
                   }

                   // As in loadTableView, a retry removes the spinner; a failure shows the
                   // no-network alert.
                   @Override
                   public void onRetry(int retryNo) {
                       // called when request is retried
                       if (dialog != null) {
                           dialog.dismiss();
                       }
                   }


                   @Override
                   public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                       nonetwork();
                       if (dialog != null) {
                           dialog.dismiss();
                       }
                   }

               });

               }



           }

    /**
     * Returns the on-screen child for a visible position, otherwise asks the adapter to build a
     * new view. For example, with first visible position 3 and 5 children, positions 3 to 7 are
     * visible: pos 5 maps to child 2, and pos 9 goes to adapter.getView.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
    /**
     * With no stored credentials it opens member_Join with loginOrOpen=login; otherwise it asks
     * the user to confirm sign-out.
     */
    public void loginClick(View v){
        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = prefs.getString("Unm", "");
        String pass = prefs.getString("Psw", "");
        if (unm.length() == 0 || pass.length() == 0) {
            Intent intent = new Intent(this, member_Join.class);
            intent.putExtra("loginOrOpen", "login");
            startActivity(intent);
            overridePendingTransition(R.anim.enter,R.anim.exit);
        }else{


            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // The No label is on the positive button and Yes is on the negative one, so pressing
            // Yes is what runs logoutAction.
            builder.setPositiveButton(R.string.No, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.Yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    logoutAction();
                }
            }).setTitle(getString(R.string.Confirm_to_sign_out)).create();
            builder.show();

        }
    }
    /**
     * Shows the spinner and posts the credentials to memLogOut.php. On a reply containing done it
     * blanks Unm and Psw and opens member_Join; otherwise it shows the logout-failure alert.
     */
    private void logoutAction(){
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = prefs.getString("Unm", "");
        String pass = prefs.getString("Psw", "");
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        prefs = getSharedPreferences("Login", MODE_PRIVATE);
        String ip = prefs.getString("severLink", "");
        // The device's ANDROID_ID goes in the query string, while the credentials travel in the
        // POST body.
        String urlx = String.format(ip+"memLogOut.php?devicePhoneID="+androidId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(urlx, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)  {
                if(dialog != null) {
                    dialog.dismiss();
                }
                String jsonStr = new String(response, StandardCharsets.UTF_8);

                if(jsonStr.contains("done")) {
                    Intent intent = new Intent(profile_setting.this, member_Join.class);
                    SharedPreferences.Editor edit = getSharedPreferences("Login", MODE_PRIVATE).edit();
                    edit.putString("Unm", "");
                    edit.putString("Psw", "");
                    edit.commit();
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter,R.anim.exit);
                }else   {
                    AlertDialog.Builder builder = new AlertDialog.Builder(profile_setting.this);

                    builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    }).setTitle(R.string.FAIL).setMessage(R.string.Fail_in_logout).create();
                    builder.show();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if(dialog != null) {
                    dialog.dismiss();
                }
            }



            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                nonetwork();
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }
    /**
     * Requires a signed-in member via MainActivity.checklogIn, then opens a picker for any image
     * type; the choice arrives in onActivityResult.
     */
    public void addHeadBtnClick(View v){
        if(MainActivity.checklogIn(this)==false){
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_REQUES);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result is treated as a picked image, whatever the request code; a
        // cancelled pick shows the no-image toast.
        if (resultCode == RESULT_OK) {
            try {
                final Uri imageUri = data.getData();
                final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                // The image is decoded once from a stream for immediate display, then loaded again
                // through MediaStore into bitmap for upload. An IOException from the second load
                // skips the upload but leaves the new picture shown.
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                headIcon.setImageBitmap(selectedImage);
                Uri uri2 = data.getData();
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri2);
                ImageUploadToServerFunction();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.profile_photo_fail), Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.profile_photo_no_image), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Compresses bitmap to quality-100 JPEG, Base64-encodes it and posts it as image_name and
     * image_path to uploadImgaeAndroid.php. The name appID_memicon_memberID matches the icon URL
     * built after a profile load, so bitmap and memberID must already be set.
     */
    public void ImageUploadToServerFunction() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        // Base64.DEFAULT wraps the output with line breaks every 76 characters.
        final String ConvertImage = Base64.encodeToString(byteArray, Base64.DEFAULT);


        ImageProcessClass imageProcessClass = new ImageProcessClass();

        HashMap<String,String> HashMapParams = new HashMap<String,String>();

        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        String ip = prefs.getString("severLink", "");
        ServerUploadPath = String.format(ip+"uploadImgaeAndroid.php");

        GetImageNameEditText =  getString(R.string.appID) +"_memicon_"+memberID;

        HashMapParams.put("image_name", GetImageNameEditText);

        HashMapParams.put("image_path", ConvertImage);

        Log.e(TAG, "upload link = " + ServerUploadPath+" "+HashMapParams );
        // The request is sent through RequestParams on the async client; the reply body is not
        // inspected.
        RequestParams params = new RequestParams();
        params.put("image_name", GetImageNameEditText);
        params.put("image_path", ConvertImage);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ServerUploadPath, params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            // Success only dismisses whatever spinner the dialog field holds. Retry and failure do
            // nothing, so the user sees no upload outcome.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)  {
                if(dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried

            }



            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {


            }
        });

        }

    /**
     * A press on any row's button reveals the update button that onCreate hid; position, value,
     * tag and v are not read.
     */
    @Override
    public void onButtonClickListner(int position, String value, String tag, View v) {
        updatebutton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens profile_TermsView with the same enter/exit animation used for forward navigation.
     */
    public void goTocClick(View v){
        Intent intent = new Intent(this, profile_TermsView.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter,R.anim.exit);
    }

    /**
     * Posts URL-encoded form data synchronously through HttpURLConnection and blocks the caller
     * for up to the 19-second connect and read timeouts, so it must not run on the main thread.
     */
    public class ImageProcessClass{

        /**
         * Writes the encoded params as the POST body and, when the status is 200, returns the
         * response lines joined without newlines. Any other status, or any exception, returns an
         * empty string.
         */
        public String ImageHttpRequest(String requestURL,HashMap<String, String>PData) {

            StringBuilder stringBuilder = new StringBuilder();

            try {

                URL url;
                HttpURLConnection httpURLConnectionObject ;
                OutputStream OutPutStream;
                BufferedWriter bufferedWriterObject ;
                BufferedReader bufferedReaderObject ;
                int RC ;

                url = new URL(requestURL);

                httpURLConnectionObject = (HttpURLConnection) url.openConnection();

                httpURLConnectionObject.setReadTimeout(19000);

                httpURLConnectionObject.setConnectTimeout(19000);

                httpURLConnectionObject.setRequestMethod("POST");

                httpURLConnectionObject.setDoInput(true);

                httpURLConnectionObject.setDoOutput(true);

                OutPutStream = httpURLConnectionObject.getOutputStream();

                // The body is written as UTF-8, matching the UTF-8 used by URLEncoder in
                // bufferedWriterDataFN.
                bufferedWriterObject = new BufferedWriter(
                        new OutputStreamWriter(OutPutStream, "UTF-8"));

                bufferedWriterObject.write(bufferedWriterDataFN(PData));

                bufferedWriterObject.flush();

                bufferedWriterObject.close();

                OutPutStream.close();

                // getResponseCode waits for the server's status line after the body has been
                // written and the stream closed.
                RC = httpURLConnectionObject.getResponseCode();

                if (RC == HttpURLConnection.HTTP_OK) {

                    bufferedReaderObject = new BufferedReader(new InputStreamReader(httpURLConnectionObject.getInputStream()));

                    stringBuilder = new StringBuilder();

                    String RC2;

                    while ((RC2 = bufferedReaderObject.readLine()) != null){

                        stringBuilder.append(RC2);
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return stringBuilder.toString();
        }

        /**
         * Builds key=value pairs joined by &, with each side URL-encoded as UTF-8, so spaces
         * become +. The pair order follows HashMap iteration, not the order of insertion.
         */
        private String bufferedWriterDataFN(HashMap<String, String> HashMapParams) throws UnsupportedEncodingException {

            StringBuilder stringBuilderObject;

            stringBuilderObject = new StringBuilder();

            for (Map.Entry<String, String> KEY : HashMapParams.entrySet()) {

                // check is the activity field, not a local variable: the pair written while it is
                // true gets no leading &, and after that it stays false. For example, with check
                // true, {a=1, b=x y} gives a=1&b=x+y or b=x+y&a=1.
                if (check)

                    check = false;
                else
                    stringBuilderObject.append("&");

                stringBuilderObject.append(URLEncoder.encode(KEY.getKey(), "UTF-8"));

                stringBuilderObject.append("=");

                stringBuilderObject.append(URLEncoder.encode(KEY.getValue(), "UTF-8"));
            }

            return stringBuilderObject.toString();
        }

    }

}
