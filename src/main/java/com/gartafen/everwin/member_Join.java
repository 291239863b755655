/*
 * Runs a sign-in and registration screen. On start it probes a primary server and then a fallback
 * one, saves the working base URL as "severLink" in the "Login" preferences, and fetches a startup
 * notice that can force an update, close the app or continue to login. The login step takes a
 * phone number or email, or first lets the user pick one when the stored login type is "Both". It
 * requests a code, reads it from six one-digit boxes and posts it for verification. After
 * verification it walks the user through a server-supplied list of registration questions, posts
 * the answers and opens a home screen, sometimes after an admin-approval check. State is shared
 * through the "Login" SharedPreferences and fields such as loginTypeSelectedInBoth,
 * selectedPlaceNumber and questionCount, and panels are slid on and off screen by pairing
 * translate animations with padding offsets.
 */
package com.gartafen.everwin;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse, so processFinish can receive a response body with a type code; the
 * same screen also makes its own AsyncHttpClient calls, and both paths share the handlers' logic
 * and fields.
 */
public class member_Join extends AppCompatActivity implements AsyncResponse {
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_picture = "com.newthinktank.myfristapp.message";
    TextView textCartItemCount,topic;
    JSONArray jArray;
    int mCartItemCount;
    ImageView headIcon;
    TextView headText1,headText2;
    SearchView user_search;
    private BottomNavigationView bottomNavigationView;
    EditText tf1,nameINputtext1;
    ProgressBar bar;
    /**
     * Screen height and width in pixels, captured at the start of onCreate; they are the slide
     * distances for every panel animation and the padding that keeps hidden panels off-screen.
     */
    float height,width;
    ImageButton goSubmitNamebutton, langEng, langChi, langChiCi,langEng_inBoth, langChi_inBoth;
    Button getCodebutton, goButton,smsPickBtn;
    ImageButton pickBtn1,pickBtn2,clickToChangeLoginTypeBtn;
    TextView pickTypeLB1,pickTypeLB2,nameINputtext2,langChiCiLB,clickToChangeLoginTypeLB;
    EditText tfcode1,tfcode2,tfcode3,tfcode4,tfcode5,tfcode6;
    /**
     * questionCount is the index into jsonRegQuestion of the question on screen: submitName
     * advances it and handleQuestionMove draws the entry at that index, so it must be advanced
     * before the redraw is requested.
     */
    int questionCount,joinCount;
    int pageNum=1;
    /**
     * Each flag is set false just before its box changes and back to true 100 ms after the change,
     * so the delete key that empties a box does not also jump to the previous box; only a later
     * delete on an already-empty box moves focus back.
     */
    Boolean tfcode2empty=true,tfcode3empty=true,tfcode4empty=true,tfcode5empty=true,tfcode6empty=true;
    /**
     * loginTypeSelectedInBoth stays empty unless the stored type is "Both" and the user picked
     * Email or SMS; when it is set, it overrides the stored type in every SMS/Email check.
     * selectedPlaceNumber is the SMS prefix, empty until smsSetting or a list tap fills it.
     */
    String selectedTypeWord,selectedPlaceNumber="",loginTypeSelectedInBoth="",selectedStaffID,verifyCodeInput;
    private static final String TAG = "memberjoin";
    ConstraintLayout phoneINputParent1,phoneINputParent2,nameINputView,nameINputTextParent, verifyView,picktypeCon,smsHeadParentView,loginTypeParent;
    /**
     * jsonRegQuestion holds the "var" array from the registration reply; each entry is read for
     * "type" (picker, string or number), "string" as the prompt, var1/var2 as labels or hint, and
     * varStdString1/2 as the picker values to submit.
     */
    JSONArray jsonRegQuestion,jArraySearchOption1;
    /**
     * Answers are appended in question order; updateNameAction sends index 0 as var1 and joins the
     * rest into otherInfo, so the order must match jsonRegQuestion.
     */
    ArrayList regQuestionAns;
    ArrayList<News> newsListSearchOption1;
    /**
     * memberName comes from the verify reply, and "user" or empty means the account has no name
     * yet. notisLogInRequest holds the startup "logInRequest" value, and "Yes" makes goHomeView go
     * through the admin-approval check.
     */
    String memberName="",unm,pass,notisLogInRequest;
    ListView list, seachOptionlist1,loginTypelist;
    TextView verifyresult,smsPlaceSelectedLB;
    /**
     * verifyViewIndex marks the code panel as on screen, so the back key slides it away before
     * anything else.
     */
    Boolean verifyViewIndex=false,nameINputIndex=false;
    boolean keyBoardShow;
    MenuItem searchItem;
    Array selectedStaff;
    public boolean onClose() {
        return false;
    }
    ProgressDialog dialog;
    RelativeLayout searchOptionView;
    member_Join_sms_Adapter adapterSearch;
    member_Join_loginType_Adapter adapterLoginTypeh;
    ArrayList<News> newsList,adapterLoginTypeArray;
    /**
     * whichTFupKeyboard becomes true when tf1 is touched and false once a code is requested;
     * keyBoardShowAction acts only while it is true. smsShowingOrNot is true while the SMS prefix
     * list is on screen.
     */
    boolean whichTFupKeyboard,smsShowingOrNot;

    /**
     * Holds the "loginOrOpen" intent extra; the value "login" skips server probing and goes
     * straight to the login check in onCreate.
     */
    String comeToLogInOrOpening,comeInString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The display size is read before super.onCreate, because height and width must be set
        // before scheduleHide uses them further down.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        phoneINputParent1=(ConstraintLayout) findViewById(R.id.phoneParent);
        phoneINputParent2=(ConstraintLayout) findViewById(R.id.lenCon);
        nameINputView=(ConstraintLayout) findViewById(R.id.nameINputView);
        nameINputtext1=(EditText)findViewById(R.id.codeinput7);
        nameINputtext2=(TextView)findViewById(R.id.verifiresult2);
        nameINputTextParent=(ConstraintLayout) findViewById(R.id.verInput77);
        verifyView=(ConstraintLayout) findViewById(R.id.verifiView);
        verifyresult=(TextView)findViewById(R.id.verifiresult);
        bar = (ProgressBar) findViewById(R.id.progressBar2);
        langEng= (ImageButton) findViewById(R.id.imageButton5);
        langChi= (ImageButton) findViewById(R.id.imageButton6);
        langChiCi= (ImageButton) findViewById(R.id.imageButton19);
        langChiCiLB=(TextView)findViewById(R.id.textView36);
        tf1=(EditText)findViewById(R.id.namrtftf);
        getCodebutton=(Button) findViewById(R.id.gecodebuton);
        tfcode1=(EditText)findViewById(R.id.codeinput1);
        tfcode2=(EditText)findViewById(R.id.codeinput2);
        tfcode3=(EditText)findViewById(R.id.codeinput3);
        tfcode4=(EditText)findViewById(R.id.codeinput4);
        tfcode5=(EditText)findViewById(R.id.codeinput5);
        tfcode6=(EditText)findViewById(R.id.codeinput6);
        goSubmitNamebutton= (ImageButton) findViewById(R.id.imageButton7);
        picktypeCon=(ConstraintLayout)findViewById(R.id.picktypeCon);
        pickBtn1=(ImageButton) findViewById(R.id.imageButton52);
        pickBtn2=(ImageButton) findViewById(R.id.imageButton62);
        pickTypeLB1=(TextView)findViewById(R.id.textView252);
        pickTypeLB2=(TextView)findViewById(R.id.textView262);
        smsPlaceSelectedLB=(TextView)findViewById(R.id.smsplaceSelected);
        smsPickBtn=(Button) findViewById(R.id.smsPickBtn);
        smsHeadParentView=(ConstraintLayout)findViewById(R.id.smsHeadParentView);

        loginTypeParent=(ConstraintLayout)findViewById(R.id.loginTypeParentView);
        langEng_inBoth= (ImageButton) findViewById(R.id.imageButton5_2);
        langChi_inBoth= (ImageButton) findViewById(R.id.imageButton6_2);
        // Stays hidden until openingCheck2 finds the stored login type "Both" and no saved
        // credentials.
        loginTypeParent.setVisibility(View.GONE);
        clickToChangeLoginTypeLB=(TextView)findViewById(R.id.textView9);
        clickToChangeLoginTypeBtn=(ImageButton) findViewById(R.id.imageButton14);
        TextView tempText=(TextView)findViewById(R.id.textView8_temp);
        // Only when the appID resource equals "032" are the change-type label, its button and the
        // contact text shown; in every other case all three are hidden.
        if (getResources().getString(R.string.appID).equals("032")){
            tempText.setText("Tel: 5550 0100 WhatsApp: 5550 0199");
        }else{
            clickToChangeLoginTypeLB.setVisibility(View.GONE);
            clickToChangeLoginTypeBtn.setVisibility(View.GONE);
            tempText.setVisibility(View.GONE);

        }

        langChiCi.setVisibility(View.GONE);
        langChiCiLB.setVisibility(View.GONE);
        // showSimChiBtn is written by makeAppVeraible, either as a JSON object when that feature
        // is "open" or as an empty string otherwise. Anything that does not parse as a non-empty
        // object ends in the catch or fails the length test, so the simplified-Chinese button
        // stays hidden.
        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
        try {
            if (new JSONObject(pref0.getString("showSimChiBtn","")).length()>0){
                langChiCi.setVisibility(View.VISIBLE);
                langChiCiLB.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every input starts unfocused and non-focusable, so no keyboard opens while panels are
        // still sliding in; tf1's touch listener turns focusability back on for all of them at
        // once.
        tf1.clearFocus();
        tfcode1.clearFocus();
        tfcode2.clearFocus();
        tfcode3.clearFocus();
        tfcode4.clearFocus();
        tfcode5.clearFocus();
        tfcode6.clearFocus();
        nameINputtext1.clearFocus();


        tf1.setFocusable(false);
        tfcode1.setFocusable(false);
        tfcode2.setFocusable(false);
        tfcode3.setFocusable(false);
        tfcode4.setFocusable(false);
        tfcode5.setFocusable(false);
        tfcode6.setFocusable(false);
        nameINputtext1.setFocusable(false);

        initKeyBoardListener();

        // The prefix list and login-type list get their adapters later, in smsSetting and
        // loginTypeSetting, once the stored login type is known.
        seachOptionlist1 = (ListView) findViewById(R.id.smsplacelist);
        loginTypelist = (ListView) findViewById(R.id.loginTypelist);
        jArraySearchOption1 = new JSONArray();
        newsListSearchOption1 = new ArrayList<News>();

        // The get-code button stays hidden until tf1's watcher sees a long enough phone number or
        // a valid email.
        getCodebutton.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
        regQuestionAns=new ArrayList();

        // Touching tf1 marks it as the field whose keyboard should move the input panel, and makes
        // every input focusable again. Returning false lets the touch continue to the field, so it
        // still gains focus and opens the keyboard.
        tf1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                whichTFupKeyboard=true;
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                tfcode1.setFocusable(true);
                tfcode1.setFocusableInTouchMode(true);
                tfcode2.setFocusable(true);
                tfcode2.setFocusableInTouchMode(true);
                tfcode3.setFocusable(true);
                tfcode3.setFocusableInTouchMode(true);
                tfcode4.setFocusable(true);
                tfcode4.setFocusableInTouchMode(true);
                tfcode5.setFocusable(true);
                tfcode5.setFocusableInTouchMode(true);
                tfcode6.setFocusable(true);
                tfcode6.setFocusableInTouchMode(true);
                nameINputtext1.setFocusable(true);
                nameINputtext1.setFocusableInTouchMode(true);
                return false;
            }
        });

        tf1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
                String loginType="";
                // The stored type is read only when nothing was picked in Both mode; otherwise
                // loginType stays empty and the picked value decides the branch.
                if (loginTypeSelectedInBoth.length()==0){
                    loginType=pref0.getString("loginType", "");
                }

                if (Objects.equals(loginType, "SMS")||loginTypeSelectedInBoth.equals("SMS")) {
                    if (s.length() >= 8) {
                        getCodebutton.setVisibility(View.VISIBLE);
                    } else {
                        getCodebutton.setVisibility(View.GONE);
                    }
                }else if (Objects.equals(loginType, "Email")||loginTypeSelectedInBoth.equals("Email")){
                    // Case-insensitive: word characters, dots or hyphens before the @, then one or
                    // more dot-ended labels, then a final 2 to 4 letter suffix.
                    Pattern email_pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
                    if (email_pattern.matcher(s).matches()){
                        getCodebutton.setVisibility(View.VISIBLE);
                    }else{
                        getCodebutton.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The keyboard's Go action sends the code request only when at least 8 characters are
        // present, whatever the login type, and the action is consumed either way so the keyboard
        // does not handle it further.
        tf1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (v.length()>=8){
                        getCodeAction();
                    }
                    return true;
                }
                return false;
            }
        });
        // One LengthFilter instance caps every code box at a single character; the watchers rely
        // on this, since length 1 then means "just filled".
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(1);
        tfcode1.setFilters(filterArray);
        tfcode2.setFilters(filterArray);
        tfcode3.setFilters(filterArray);
        tfcode4.setFilters(filterArray);
        tfcode5.setFilters(filterArray);
        tfcode6.setFilters(filterArray);

        // Wires the auto-advance and back-delete behaviour of the six code boxes.
        tfAddlisten();
        getSupportActionBar().hide();
        // These three panels are pushed down by the full screen height with no visible motion, so
        // they start off-screen until scheduleShow or nameShow brings them in.
        scheduleHide(verifyView);
        scheduleHide(nameINputView);
        scheduleHide(smsHeadParentView);

        Intent intent = getIntent();
        comeToLogInOrOpening = intent.getStringExtra("loginOrOpen");

        // Writes an empty shopSubType when the stored value is missing or already empty, so the
        // key exists afterwards.
        SharedPreferences oaPref = getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor oaEditor = oaPref.edit();
        if(oaPref.getString("shopSubType","").equals("")) {
            oaEditor.putString("shopSubType", "");
            oaEditor.commit();
        }
        // Applies any login background colour saved by an earlier run before the network replies
        // arrive; getopenMsgAction calls it again with fresh values.
        makeAppVeraibleInThisView();
        // With "login" the server base URL saved earlier is reused; any other or missing value
        // starts the full language and server probing path.
        if (Objects.equals(comeToLogInOrOpening, "login")){
            openingCheck2("Yes");
        }else{
            openingCheck();
        }
    }

    /**
     * Settles the UI language, hides the phone and email inputs and starts server probing; the
     * login panels are shown later by openingCheck2 once the startup notice has been handled.
     */
    private Boolean openingCheck(){
        SharedPreferences chPref = getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor chEditor = chPref.edit();
        // On first run the language follows the device: a device language of "zh" stores "zh", and
        // anything else stores "en".
        if (chPref.getString("lang","").equals("")){
            if (Objects.equals(Locale.getDefault().getLanguage(),"zh")) {
                chEditor.putString("lang", "zh");
                chEditor.commit();
            }else{
                chEditor.putString("lang", "en");
                chEditor.commit();
            }
        }
        // cirleicon2 marks the selected language and cirleicon1 an unselected one; with "zh_cn"
        // both of these buttons show as unselected, because simplified Chinese has its own button.
        if (chPref.getString("lang","").equals("zh")){
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
        }else if(chPref.getString("lang","").equals("zh_cn")){
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
        }else{
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
        }
        // A stored "zh_cn" is split back into "zh" and "cn", because setLocale rebuilds the stored
        // key from the two parts and the Locale needs them separately.
        if (chPref.getString("lang","").equals("zh_cn")){
            setLocale("zh","cn");
        }else{
            setLocale(chPref.getString("lang","en"),"");
        }
        String uEAL = chPref.getString("Unm", "");
        String pEAL = chPref.getString("Psw", "");

        phoneINputParent1.setVisibility(View.GONE);
        phoneINputParent2.setVisibility(View.GONE);
        // Probing starts at link1 with code "6"; an empty, invalid or failed answer there moves on
        // to link2 with code "7".
        serverSelect(getString(R.string.link1),"6");
        return false;
    }

    /**
     * Runs after the startup notice has been handled. With "Yes" the user must be logged in: saved
     * credentials go home, and otherwise the login inputs or the type chooser are shown. Any other
     * value goes home without asking for a login.
     */
    private Boolean openingCheck2(String loginReguest){
        if (loginReguest.equals("Yes")){
            SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
            String uEAL = pref0.getString("Unm", "");
            String pEAL = pref0.getString("Psw", "");
            String loginType=pref0.getString("loginType", "");

            // Sets tf1's hint and keyboard type, and builds the type chooser or prefix list,
            // before any panel is shown.
            handLogInTypeWord();

            // An empty saved username or password counts as not logged in. In "Both" mode the type
            // chooser comes first; in every other mode the phone or email inputs show directly.
            if (uEAL.equals("")||pEAL.equals("")){
                if (loginType.equals("Both")){
                    loginTypeParent.setVisibility(View.VISIBLE);
                    phoneINputParent1.setVisibility(View.GONE);
                    phoneINputParent2.setVisibility(View.GONE);
                }else{
                    phoneINputParent1.setVisibility(View.VISIBLE);
                    phoneINputParent2.setVisibility(View.VISIBLE);
                }
            }else{
                phoneINputParent1.setVisibility(View.GONE);
                phoneINputParent2.setVisibility(View.GONE);
                goHomeView(true);
            }
        }else{
            goHomeView(true);
        }
        return false;
    }

    /**
     * Accepts or rejects the answer to the current question. The flag a starts non-empty and is
     * cleared only when an answer is accepted; a picker needs a choice and text or number needs a
     * non-empty field, while any other type is accepted without storing an answer.
     */
    public void submitName(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        String a="Not to Go";

        // type stays null when there is no entry at questionCount or it has no "type"; null
        // matches neither check and falls to the accepting else branch.
        String type = null;
        try {
            type = jsonRegQuestion.getJSONObject(questionCount).getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Objects.equals(type, "picker")){
            // selectedTypeWord is reset to empty by handleQuestionMove and filled by
            // pickTypeClick1 or pickTypeClick2, so a picker question is rejected until one of them
            // is tapped.
            if (selectedTypeWord.length()>0){
                a="";
                regQuestionAns.add(selectedTypeWord);
            }
        }else if(Objects.equals(type, "string")||Objects.equals(type, "number")){
            if (nameINputtext1.getText().toString().length()>0){
            a="";
            regQuestionAns.add(nameINputtext1.getText().toString());
            }
        }else{
        a="";
        }

        // With 3 questions, answering index 0 or 1 increments questionCount and redraws the panel.
        // Answering index 2 makes questionCount 3, and the answers are posted only if exactly 3
        // are stored, so every question must have stored one answer.
        if (a.length()==0) {
            if (questionCount + 1 >= jsonRegQuestion.length()) {
                questionCount = questionCount + 1;
                if (regQuestionAns.size() == jsonRegQuestion.length()) {
                    updateNameAction();
                }
            } else {
                questionCount = questionCount + 1;
                handleQuestionMove();
            }
        }else{
            // A rejected answer leaves questionCount unchanged, so the same question stays on
            // screen behind the reminder.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.please_fill_requested_information)
                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setTitle(R.string.Reminder)
                    .create();
            builder.show();
        }
    }

    /**
     * Wires the six one-character code boxes: a typed character moves focus to the next box, the
     * sixth box triggers verification, and delete in an empty box clears and focuses the previous
     * one. Box 1 has no delete handler because it has no previous box.
     */
    private void tfAddlisten(){
        tfcode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length 1 means the box has just been filled, since the shared filter allows no
                // more; focus then moves to the next box.
                if (s.length()==1) {
                    tfcode2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tfcode2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Cleared before every change to this box and restored 100 ms later, so the key
                // listener ignores the delete that emptied it.
                tfcode2empty=false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length()==1) {
                    tfcode3.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // A new Handler on the main thread restores the flag after 100 ms, long enough for
                // the key event of the same delete to arrive first.
                final android.os.Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tfcode2empty=true;
                    }
                }, 100);

            }
        });
        // Moves back only when the box is already empty and has been stable for 100 ms, clearing
        // the previous box so the next digit replaces it. Returning false lets the key reach the
        // field as usual.
        tfcode2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(tfcode2.getText().toString().length()==0&&tfcode2empty&&keyCode == KeyEvent.KEYCODE_DEL){
                    tfcode1.setText("");
                    tfcode1.requestFocus(); // Move focus to previous textEdit
                }
                return false;
            }
        });
        tfcode3.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tfcode3empty=false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length()==1) {
                    tfcode4.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                final android.os.Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tfcode3empty=true;
                    }
                }, 100);

            }
        });
        // Same backward step as the second box: an empty, stable third box sends delete to the
        // second box.
        tfcode3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(tfcode3.getText().toString().length()==0&&tfcode3empty&&keyCode == KeyEvent.KEYCODE_DEL){
                    tfcode2.setText("");
                    tfcode2.requestFocus(); // Move focus to previous textEdit
                }
                return false;
            }
        });
        tfcode4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tfcode4empty=false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length()==1) {
                    tfcode5.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                final android.os.Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tfcode4empty=true;
                    }
                }, 100);
            }
        });
        // Same backward step for the fourth box, into the third.
        tfcode4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(tfcode4.getText().toString().length()==0&&tfcode4empty&&keyCode == KeyEvent.KEYCODE_DEL){
                    tfcode3.setText("");
                    tfcode3.requestFocus(); // Move focus to previous textEdit
                }
                return false;
            }
        });
        tfcode5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tfcode5empty=false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length()==1) {
                    tfcode6.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                final android.os.Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tfcode5empty=true;
                    }
                }, 100);
            }
        });
        // Same backward step for the fifth box, into the fourth.
        tfcode5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(tfcode5.getText().toString().length()==0&&tfcode5empty&&keyCode == KeyEvent.KEYCODE_DEL){
                    tfcode4.setText("");
                    tfcode4.requestFocus(); // Move focus to previous textEdit
                }
                return false;
            }
        });
        tfcode6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tfcode6empty=false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filling the last box tries to verify; verifyAction checks all six boxes itself,
                // so nothing is sent while an earlier box is empty.
                if (s.length()==1) {
                    verifyAction();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                final android.os.Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tfcode6empty=true;
                    }
                }, 100);
            }
        });
        // Same backward step for the sixth box, into the fifth.
        tfcode6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(tfcode6.getText().toString().length()==0&&tfcode6empty&&keyCode == KeyEvent.KEYCODE_DEL){
                    tfcode5.setText("");
                    tfcode5.requestFocus(); // Move focus to previous textEdit
                }
                return false;
            }
        });
    }

    /**
     * Sends the code only when every box holds exactly one character; for example, if box 3 is
     * empty, filling box 6 does nothing.
     */
    private void verifyAction(){
        if (tfcode1.getText().toString().length()==1&&tfcode2.getText().toString().length()==1&&
                tfcode3.getText().toString().length()==1&&tfcode4.getText().toString().length()==1&&
                tfcode5.getText().toString().length()==1&&tfcode6.getText().toString().length()==1){
            // Joins the boxes in order, so 1,2,3,4,5,6 becomes "123456". The code is kept in
            // verifyCodeInput because a successful verify saves it as the stored password.
            String code1=tfcode1.getText().toString()+tfcode2.getText().toString()+tfcode3.getText().toString()+
                    tfcode4.getText().toString()+tfcode5.getText().toString()+tfcode6.getText().toString();
            verifyCodeInput = code1;
            bar.setVisibility(View.VISIBLE);
            // Only "zh" selects "stringChi"; both "zh_cn" and "en" use "stringEng".
            String langString = "stringEng";
            SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
            if (pref0.getString("lang", "").equals("zh")){
                langString = "stringChi";
            }
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The verify URL starts from the severLink base that server probing saved, so probing
            // must have succeeded first.
            String s = String.format((pref0.getString("severLink", "")) + "memVerify.php?" + "languge=" + langString + "&memberPhoneId=" + androidId);
            AsyncHttpClient client = new AsyncHttpClient();
            // The member name sent is the prefixed phone number or the email from
            // handPlaceAndPHoneNumber, the same value later saved as Unm.
            client.post(s, new RequestParams("memberName", handPlaceAndPHoneNumber(), "verfyCode", code1), new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    bar.setVisibility(View.GONE);
                    // called when response HTTP status is "200 OK"
                    String responseText = new String(response, StandardCharsets.UTF_8);
                    try {
                        // Success means the body parses as a JSON array whose first object has
                        // "name". Any other body, such as a plain-text error, throws here and is
                        // shown in the catch as the message.
                        JSONArray jArray = new JSONArray(responseText);
                        JSONObject json_data = jArray.getJSONObject(0);
                        memberName = json_data.getString("name");
                            verifyresult.setText(getString(R.string.Verification_is_completed));
                            // Unm and Psw must be committed before regNotification runs, because
                            // it reads them back from preferences to identify the account.
                            SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("Unm", handPlaceAndPHoneNumber());
                            editor.putString("Psw", verifyCodeInput);
                            editor.commit();
                            regNotification("");
                        // "user" or an empty name means the account is new, so the registration
                        // questions start at index 0.
                        if (memberName.equals("user")||memberName.length()==0) { //no name
                            tf1.setFocusable(false);
                            questionCount=0;
                            handleQuestionMove();
                        }else {                                                 //name already set
                            // A named account skips the questions: the keyboard is hidden, the
                            // name panel shows the name read-only with a welcome prompt, and
                            // nameShow goes home once its animation ends.
                            View focusedView = getCurrentFocus();
                            if (focusedView != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                            }
                            picktypeCon.setVisibility(View.GONE);
                            goSubmitNamebutton.setVisibility(View.GONE);
                            nameINputtext1.setText(memberName);
                            nameINputtext1.setFocusable(false);
                            nameINputtext1.setTextColor(Color.WHITE);
                            nameINputTextParent.setBackgroundColor(Color.TRANSPARENT);
                            nameINputtext2.setText(getString(R.string.Welcome));

                            final android.os.Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nameINputIndex=true;
                                    nameShow(nameINputView,verifyView,500);
                                }
                            }, 300);
                        }
                    }catch (JSONException e) {
                        // A rejected code clears every box and refocuses the first, ready for a
                        // fresh attempt.
                        tfcode1.setText("");
                        tfcode2.setText("");
                        tfcode3.setText("");
                        tfcode4.setText("");
                        tfcode5.setText("");
                        tfcode6.setText("");
                        tfcode1.requestFocus();
                        String message = responseText.replaceAll("  ","");
                        verifyresult.setText(message);
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    nonetwork();
                    bar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The agree button sends the code request through readRegAction; the other button only opens
     * the terms screen and sends nothing, so the user must come back and press again.
     */
    private void getCodeAction(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String yes = getString(R.string.view_toc_agree);
        String no = getString(R.string.view_toc);
        builder.setMessage(R.string.understand_servie)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        readRegAction();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent myIntent = new Intent(member_Join.this, profile_TermsView.class);
                        member_Join.this.startActivity(myIntent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                })
                .setTitle(R.string.view_toc_topic)
                .create();
        builder.show();
    }

    /**
     * Requests a verification code for tf1's raw text; the SMS prefix travels separately as the
     * smsplace query parameter instead of being joined to the number, as it is in verify.
     */
    private void readRegAction(){
        // Cleared so keyboard changes no longer move the phone panel once the flow moves on to the
        // code boxes.
        whichTFupKeyboard=false;
        bar.setVisibility(View.VISIBLE);
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String langString = "stringEng";
        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
        if (getSharedPreferences("Login", MODE_PRIVATE).getString("lang", "").equals("zh")){
            langString = "stringChi";
        }
        String s = String.format((pref0.getString("severLink", "")) + "memregister2.php?" + "memberPhoneId=" + androidId+ "&languge=" + langString+ "&smsplace=" + selectedPlaceNumber);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(s, new RequestParams("memberName", tf1.getText().toString()), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                bar.setVisibility(View.GONE);
                String s = new String(response, StandardCharsets.UTF_8);
                try {
                    JSONArray jArray = new JSONArray(s);
                    JSONObject json_data = jArray.getJSONObject(0);
                    String msg = json_data.getString("result");
                    // Success is decided by exact text: only "Registration is completed!" or "done
                    // resent" open the code panel, and any other "result" is shown as the failure
                    // message.
                    if (msg.equals("Registration is completed!")||msg.equals("done resent")) {//////////////success
                        jsonRegQuestion=new JSONArray();
                        // The question list arrives with the code request and is kept until
                        // verification succeeds and handleQuestionMove needs it.
                        jsonRegQuestion = jArray.getJSONObject(0).getJSONArray("var");
                        // Marking the panel as shown before sliding it in lets the back key
                        // dismiss it straight away.
                        verifyViewIndex=true;
                        scheduleShow(verifyView,500);
                        tfcode1.setText("");
                        tfcode2.setText("");
                        tfcode3.setText("");
                        tfcode4.setText("");
                        tfcode5.setText("");
                        tfcode6.setText("");
                        tfcode1.requestFocus();
                        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
                        String loginType="";
                        if (loginTypeSelectedInBoth.length()==0){
                            loginType=pref0.getString("loginType", "");
                        }
                        // The notice says where the code was sent, by SMS or email; an unknown
                        // type shows "-".
                        if (Objects.equals(loginType, "SMS")||loginTypeSelectedInBoth.equals("SMS")){
                            verifyresult.setText(getString(R.string.SMSsent));
                        }else if(Objects.equals(loginType, "Email")||loginTypeSelectedInBoth.equals("Email")){
                            verifyresult.setText(getString(R.string.SMSsent_email));
                        }else{
                            verifyresult.setText("-");
                        }
                    }else{ /////////////////////////////already have but fail/
                        AlertDialog.Builder builder = new AlertDialog.Builder(member_Join.this);
                        builder.setMessage(msg)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setTitle(R.string.FAIL)
                                .create();
                        builder.show();
                    }
                }catch (JSONException e) {
                    // A body that is not the expected JSON gets a generic failure dialog, and the
                    // code panel stays hidden.
                    AlertDialog.Builder builder = new AlertDialog.Builder(member_Join.this);
                    builder.setMessage(R.string.fail_to_reg_with_unknown_reason)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setTitle(R.string.FAIL)
                            .create();
                    builder.show();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                bar.setVisibility(View.GONE);
                nonetwork();
            }
        });

    }

    /**
     * Posts the collected answers with the saved Unm and Psw as credentials; after the server
     * confirms, it goes home through goHomeView(true), so an approval check can still follow.
     */
    private void updateNameAction(){
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
            String all_Var4="";
            // Worked example: answers [Ann, M, 30] give var1 "Ann" and otherInfo "M*^^*30"; a
            // single answer gives an empty otherInfo.
            for (int i=1;i<regQuestionAns.size();i++){
                if (i==1){
                    all_Var4=regQuestionAns.get(i).toString();
                }else{
                    all_Var4=all_Var4+"*^^*"+regQuestionAns.get(i).toString();
                }
            }
                        bar.setVisibility(View.VISIBLE);
            SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
            String usr = pref0.getString("Unm", "");
            String psw = pref0.getString("Psw", "");
            String s = String.format((getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", ""))+"changeProfile.php?"+"first=Yes");
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(s, new RequestParams("var1", regQuestionAns.get(0), "otherInfo", all_Var4, "memberName", usr, "loginPW", psw), new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    bar.setVisibility(View.GONE);
                    // called when response HTTP status is "200 OK"
                    String responseText = new String(response, StandardCharsets.UTF_8);
                    // Any body containing "done" counts as success here; the matching branch in
                    // processFinish type "3" needs the whole trimmed body to equal "done".
                    if (responseText.contains("done")){
                        final android.os.Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nameINputIndex=true;
                                goHomeView(true);
                            }
                        }, 300);
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(member_Join.this);
                        builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.Profile_cannot_update)
                                .create();
                        builder.show();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    nonetwork();
                    bar.setVisibility(View.GONE);
                }
            });
    }

    // shows the progress bar around an empty background task
    private class ProgressTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            bar.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

    }

    /**
     * Fetches the startup notice from the saved severLink and acts on it: a forced-update dialog,
     * a closed-app dialog that finishes the activity, or moving on to openingCheck2. The same
     * handling appears in processFinish for type "4".
     */
    private void getopenMsgAction(){
        bar.setVisibility(View.VISIBLE);
        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
        // The request carries the platform and a fixed app version as query parameters.
        String s = String.format((pref0.getString("severLink", ""))+"Notis_get.php?1=1&os=android&version=3.5.5");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(s, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String s = new String(response, StandardCharsets.UTF_8);
                try {
                    JSONArray jArray = new JSONArray(s);
                    JSONObject json_data = jArray.getJSONObject(0);
                    // notisShow decides whether a notice dialog comes first, appOpen whether the
                    // app may be used at all, and logInRequest whether login and admin approval
                    // are needed.
                    String notisShow=json_data.getString("notisShow");
                    String appOpenShow=json_data.getString("appOpen");
                    notisLogInRequest=json_data.getString("logInRequest");
                    String appTemplateRequest=json_data.getString("appOtherInfo1");
                    // Versions are compared as integers with the dots removed, so a server value
                    // of 3.6.0 becomes 360 and beats the app's 355. A value that fails to parse
                    // stays 0 and never triggers the update prompt.
                    String appversionapp=json_data.getString("appOtherInfo3").replace(".","");
                    String versionOfApp="3.5.5".replace(".","");
                    int appVer=0,verApp=0;
                    try {
                         appVer = Integer.parseInt(appversionapp);
                    }catch (NumberFormatException nfe){

                    }
                    try {
                        verApp = Integer.parseInt(versionOfApp);
                    }catch (NumberFormatException nfe){

                    }
                    // The update dialog cannot be dismissed. Its button opens the store app
                    // through a market URI and falls back to the store web page when no activity
                    // handles that URI.
                    if (appVer>verApp){
                        AlertDialog.Builder builder = new AlertDialog.Builder(member_Join.this);
                        builder.setMessage(member_Join.this.getString(R.string.newer_version_availabe_must))
                        .setPositiveButton(R.string.update_go_now, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            final String appPackageName = member_Join.this.getPackageName();
                                            try {
                                                member_Join.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                member_Join.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(member_Join.this.getString(R.string.update))
                                .create();
                        builder.setCancelable(false);
                        builder.show();


                    }else{
                            // homeViewType, loginType and the prefix list (the reply's second
                            // element) are committed before smsSetting runs, because it reads
                            // placeSelect back from preferences.
                            String appHomeViewType = appTemplateRequest;

                            String appLogInType = jArray.getJSONObject(0).getString("appLogInType");
                            SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("homeViewType", appHomeViewType);
                            editor.putString("loginType", appLogInType);
                            String smsMake = jArray.getJSONArray(1).toString();
                            editor.putString("placeSelect", smsMake);
                            editor.commit();
                            smsSetting();

                            // Feature settings come from the reply's third element; if it is
                            // missing, the catch skips them and startup carries on.
                            try {
                                makeAppVeraible(jArray.getJSONArray(2));
                                makeAppVeraibleInThisView();
                            }catch (JSONException e){

                            }


                            // Order of checks: a closed app shows a dialog that finishes the
                            // activity; an open app with a notice waits for the user to confirm;
                            // otherwise it moves straight on to the login check.
                            if (appOpenShow.equals("Yes")) {
                                if (notisShow.equals("Yes")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(member_Join.this);
                                    String notisTPname=json_data.getString("notisTopic");
                                    String notisDetail=json_data.getString("notisDetail");
                                    builder.setMessage(notisDetail)
                                            .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Confirming the notice also registers the device
                                                    // for push notifications before the login check.
                                                    regNotification("");

                                                    openingCheck2(notisLogInRequest);
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setTitle(notisTPname)
                                            .create();
                                    builder.setCancelable(false);
                                    builder.show();
                                } else {
                                    openingCheck2(notisLogInRequest);
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(member_Join.this);
                                builder.setMessage(member_Join.this.getString(R.string.app_close_msg_detail))
                                        .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                member_Join.this.finish();
                                                dialog.dismiss();
                                            }
                                        })
                                        .setTitle(member_Join.this.getString(R.string.app_close_msg_topic))
                                        .create();
                                builder.setCancelable(false);
                                builder.show();
                            }
                        }
                }catch (JSONException e) {

                }
            }
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                nonetwork();
            }
        });

    }

    /**
     * Dispatches on typeResult: "1" handles the code request, "2" verification, "3" the profile
     * update, "4" the startup notice, "5" admin approval, and "6" and "7" server probing. A null
     * output means the request failed; for "6" that falls back to link2 as "7", and for every
     * other type a network error is shown.
     */
    @Override
    public void processFinish(final StringBuilder output,String typeResult) {
        bar.setVisibility(View.GONE);
        if(output == null){
            if (typeResult.equals("6")){
                serverSelect(getString(R.string.link2),"7");
            }else{
                nonetwork();
            }
        }else {
            JSONArray jArray;
            // Same success test and panel handling as the reply handler in readRegAction.
            if (typeResult.equals("1")) {
                try {
                    jArray = new JSONArray(output.toString());
                    JSONObject json_data = jArray.getJSONObject(0);
                    String msg = json_data.getString("result");
                    if (msg.equals("Registration is completed!")||msg.equals("done resent")) {//////////////success
                        jsonRegQuestion=new JSONArray();
                        jsonRegQuestion = jArray.getJSONObject(0).getJSONArray("var");
                        verifyViewIndex=true;
                        scheduleShow(verifyView,500);
                        tfcode1.setText("");
                        tfcode2.setText("");
                        tfcode3.setText("");
                        tfcode4.setText("");
                        tfcode5.setText("");
                        tfcode6.setText("");
                        tfcode1.requestFocus();
                        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
                        String loginType="";
                        if (loginTypeSelectedInBoth.length()==0){
                            loginType=pref0.getString("loginType", "");
                        }
                        if (Objects.equals(loginType, "SMS")||loginTypeSelectedInBoth.equals("SMS")){
                            verifyresult.setText(getString(R.string.SMSsent));
                        }else if(Objects.equals(loginType, "Email")||loginTypeSelectedInBoth.equals("Email")){
                            verifyresult.setText(getString(R.string.SMSsent_email));
                        }else{
                            verifyresult.setText("-");
                        }
                    }else{ /////////////////////////////already have but fail/
                        AlertDialog.Builder builder = new AlertDialog.Builder(member_Join.this);
                        builder.setMessage(msg)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setTitle(R.string.FAIL)
                                .create();
                        builder.show();
                    }
                }catch (JSONException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(member_Join.this);
                    builder.setMessage(R.string.fail_to_reg_with_unknown_reason)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setTitle(R.string.FAIL)
                            .create();
                    builder.show();
                }
            }else if(typeResult.equals("2")){
                try {
                    JSONArray jArray2 = new JSONArray(output.toString());
                    JSONObject json_data1 = jArray2.getJSONObject(0);
                    memberName = json_data1.getString("name");
                    verifyresult.setText(getString(R.string.Verification_is_completed));
                    SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("Unm", handPlaceAndPHoneNumber());
                    editor.putString("Psw", verifyCodeInput);
                    editor.commit();
                    regNotification("");
                    if (memberName.equals("user")||memberName.length()==0) { //no name
                        tf1.setFocusable(false);
                        questionCount=0;
                        handleQuestionMove();
                    }else {                                                 //name already set
                        View focusedView = getCurrentFocus();
                        if (focusedView != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        }
                        picktypeCon.setVisibility(View.GONE);
                        goSubmitNamebutton.setVisibility(View.GONE);
                        nameINputtext1.setText(memberName);
                        nameINputtext1.setFocusable(false);
                        nameINputtext1.setTextColor(Color.WHITE);
                        nameINputTextParent.setBackgroundColor(Color.TRANSPARENT);
                        nameINputtext2.setText(getString(R.string.Welcome));

                        final android.os.Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nameINputIndex=true;
                                nameShow(nameINputView,verifyView,500);
                            }
                        }, 300);
                    }
                }catch (JSONException e) {
                    tfcode1.setText("");
                    tfcode2.setText("");
                    tfcode3.setText("");
                    tfcode4.setText("");
                    tfcode5.setText("");
                    tfcode6.setText("");
                    tfcode1.requestFocus();
                    String message = output.toString().replaceAll("  ","");
                    verifyresult.setText(message);
                }
            }else if(typeResult.equals("3")){
                // Double spaces are removed, then the body must equal "done" exactly.
                String result=output.toString().replaceAll("  ","");
                if (result.equals("done")){
                    final android.os.Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nameINputIndex=true;
                            goHomeView(true);
                        }
                    }, 300);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(member_Join.this);
                    builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(R.string.Profile_cannot_update)
                            .create();
                    builder.show();
                }
            }else if(typeResult.equals("4")){
                try {
                    JSONArray jArray2 = new JSONArray(output.toString());
                    JSONObject json_data1 = jArray2.getJSONObject(0);
                    String notisShow=json_data1.getString("notisShow");
                    String appOpenShow=json_data1.getString("appOpen");
                    notisLogInRequest=json_data1.getString("logInRequest");
                    String appTemplateRequest=json_data1.getString("appOtherInfo1");
                    String appversionapp=json_data1.getString("appOtherInfo3").replace(".","");
                    String versionOfApp="3.5.5".replace(".","");
                    int appVer=0,verApp=0;
                    try {
                        appVer = Integer.parseInt(appversionapp);
                    }catch (NumberFormatException nfe){

                    }
                    try {
                        verApp = Integer.parseInt(versionOfApp);
                    }catch (NumberFormatException nfe){

                    }

                    if (appVer>verApp){
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.newer_version_availabe_must))
                                .setPositiveButton(R.string.update_go_now, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                final String appPackageName = getPackageName();
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                                dialog.dismiss();
                                            }
                                        })
                                .setTitle(getString(R.string.update))
                                .create();
                        builder.setCancelable(false);
                        builder.show();


                    }else{
                        String appHomeViewType= appTemplateRequest;

                        String appLogInType=json_data1.getString("appLogInType");
                        SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("homeViewType", appHomeViewType);
                        editor.putString("loginType", appLogInType);
                        String smsMake=jArray2.getJSONArray(1).toString();
                        editor.putString("placeSelect", smsMake);
                        editor.commit();
                        smsSetting();

                        try {
                            makeAppVeraible(jArray2.getJSONArray(2));
                            makeAppVeraibleInThisView();
                        }catch (JSONException e){

                        }


                        if (appOpenShow.equals("Yes")) {
                            if (notisShow.equals("Yes")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                String notisTPname=json_data1.getString("notisTopic");
                                String notisDetail=json_data1.getString("notisDetail");
                                builder.setMessage(notisDetail)
                                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                regNotification("");

                                                openingCheck2(notisLogInRequest);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setTitle(notisTPname)
                                        .create();
                                builder.setCancelable(false);
                                builder.show();
                            } else {
                                openingCheck2(notisLogInRequest);
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getString(R.string.app_close_msg_detail))
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            member_Join.this.finish();
                                            dialog.dismiss();
                                        }
                                    })
                                    .setTitle(getString(R.string.app_close_msg_topic))
                                    .create();
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }
                }catch (JSONException e) {

                }
            }else if(typeResult.equals("5")){
                try {
                    JSONObject json_data1 = new JSONObject(output.toString());
                    String result=json_data1.getString("result");
                    if (Objects.equals(result, "done")) {
                        goHomeView(false);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.login_need_admin_msg)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        member_Join.this.finish();
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.login_need_admin_topic)
                                .create();
                        builder.show();
                    }
                } catch (JSONException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.login_need_admin_msg)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    member_Join.this.finish();
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(R.string.login_need_admin_topic)
                            .create();
                    builder.show();
                }
            }else if(typeResult.equals("6")){
                try {
                    JSONArray jArray2 = new JSONArray(output.toString());
                    if (jArray2.length()>0){
                        String s = String.format((getString(R.string.link1)) + "/booking"+getString(R.string.appID)+"/");
                        SharedPreferences pref1 = getSharedPreferences("Login", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref1.edit();
                        editor.putString("severLink",s);
                        editor.commit();
                        getopenMsgAction();
                    }else{
                        serverSelect(getString(R.string.link2),"7");
                    }
                }catch (JSONException e) {
                    serverSelect(getString(R.string.link2),"7");
                }
            }else if(typeResult.equals("7")){
                try {
                    JSONArray jArray2 = new JSONArray(output.toString());
                    if (jArray2.length()>0){
                        String s = String.format((getString(R.string.link2)) + "/booking"+getString(R.string.appID)+"/");
                        SharedPreferences pref1 = getSharedPreferences("Login", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref1.edit();
                        editor.putString("severLink",s);
                        editor.commit();
                        getopenMsgAction();
                    }
                }catch (JSONException e) {

                }
            }
        }
    }

    /**
     * Draws jsonRegQuestion[questionCount] on the name panel. The first question slides the whole
     * panel in over the code panel. Later questions slide the fields out to the left, swap the
     * content when that slide ends, then slide them in from the right.
     */
    private void handleQuestionMove() {
        selectedTypeWord="";
        // Both picker options are reset to unselected and selectedTypeWord is emptied, so an
        // answer from the previous question cannot carry over.
        pickBtn1.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
        pickBtn2.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
        if (questionCount==0){
            try {
                String type = jsonRegQuestion.getJSONObject(questionCount).getString("type");
                nameINputtext1.setText("");
                nameINputtext2.setText(jsonRegQuestion.getJSONObject(questionCount).getString("string"));
                // A picker hides the text field and the keyboard, since the answer comes from
                // pickTypeClick1 or pickTypeClick2.
                if (Objects.equals(type, "picker")){
                    pickTypeLB1.setText(jsonRegQuestion.getJSONObject(questionCount).getString("var1"));
                    pickTypeLB2.setText(jsonRegQuestion.getJSONObject(questionCount).getString("var2"));
                    picktypeCon.setVisibility(View.VISIBLE);
                    nameINputTextParent.setVisibility(View.INVISIBLE);

                    View focusedView = getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (focusedView != null) imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }else {
                    // "string" gives a person-name keyboard and "number" a numeric one; var1
                    // becomes the hint for both.
                    if (Objects.equals(type, "string")){
                        nameINputtext1.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                    }else if(Objects.equals(type, "number")){
                        nameINputtext1.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    nameINputtext1.setHint(jsonRegQuestion.getJSONObject(questionCount).getString("var1"));
                    nameINputTextParent.setVisibility(View.VISIBLE);
                    picktypeCon.setVisibility(View.INVISIBLE);

                    View focusedView = getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(focusedView,0);
                    nameINputtext1.requestFocus();
                }
                // The 300 ms delay before sliding the name panel in lets the code panel's keyboard
                // settle first.
                final android.os.Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nameINputIndex=true;
                        nameShow(nameINputView,verifyView,500);
                    }
                }, 300);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // The fields slide left by the full screen width over 500 ms; the content is replaced
            // only when that slide ends, so the user never sees the old prompt change in place.
            TranslateAnimation animate = new TranslateAnimation(
                    0,-width,                 // toX
                    0,0);                 // toY
            animate.setDuration(500);
            animate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                            // questionCount has already been advanced by submitName, so this reads
                            // the next question.
                            String type = jsonRegQuestion.getJSONObject(questionCount).getString("type");
                            nameINputtext1.setText("");
                            nameINputtext2.setText(jsonRegQuestion.getJSONObject(questionCount).getString("string"));
                            if (Objects.equals(type, "picker")){
                                pickTypeLB1.setText(jsonRegQuestion.getJSONObject(questionCount).getString("var1"));
                                pickTypeLB2.setText(jsonRegQuestion.getJSONObject(questionCount).getString("var2"));
                                picktypeCon.setVisibility(View.VISIBLE);
                                nameINputTextParent.setVisibility(View.INVISIBLE);

                                View focusedView = getCurrentFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                if (focusedView != null) imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }else {
                                if (Objects.equals(type, "string")){
                                nameINputtext1.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                                }else if(Objects.equals(type, "number")){
                                nameINputtext1.setInputType(InputType.TYPE_CLASS_NUMBER);
                                }
                                nameINputtext1.setHint(jsonRegQuestion.getJSONObject(questionCount).getString("var1"));
                                nameINputTextParent.setVisibility(View.VISIBLE);
                                picktypeCon.setVisibility(View.INVISIBLE);

                                View focusedView = getCurrentFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(focusedView,0);
                                nameINputtext1.requestFocus();
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // After the content is swapped, the same three views slide back in from the
                    // right edge over 500 ms.
                    TranslateAnimation animate = new TranslateAnimation(
                            width,0,                 // toX
                            0,0);                 // toY
                    animate.setDuration(500);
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
                    nameINputtext1.startAnimation(animate);
                    nameINputtext2.startAnimation(animate);
                    goSubmitNamebutton.startAnimation(animate);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }});

            nameINputtext1.startAnimation(animate);
            nameINputtext2.startAnimation(animate);
            goSubmitNamebutton.startAnimation(animate);

        }

        // Set again on every call, which replaces the previous listener. The keyboard's Done
        // action with non-empty text behaves like pressing the submit button.
        nameINputtext1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (v.length()>0){
                        submitName(goSubmitNamebutton);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Hides a panel off-screen: a zero-length translate by the screen height with fillAfter moves
     * it at once, and when it ends, top padding of height and bottom padding of minus height keep
     * the content shifted. For example, a height of 1920 gives padding (0, 1920, 0, -1920).
     */
    private void scheduleHide(final ConstraintLayout ConstraintLayout) {
        TranslateAnimation animate = new TranslateAnimation(
                0,0,                 // toX
                height,height);                 // toY
        animate.setDuration(0);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                ConstraintLayout.setPadding(0,Math.round(height),0,Math.round(-height));
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ConstraintLayout.startAnimation(animate);
    }

    /**
     * Brings a hidden panel back up from one screen height below to its place over time
     * milliseconds.
     */
    private void scheduleShow(final ConstraintLayout ConstraintLayout,int time) {
        // The animator's values are not read; its first update zeros the padding left by
        // scheduleHide or scheduleBack, so the content is back in place while the translate runs.
        ValueAnimator animator = ValueAnimator.ofInt(ConstraintLayout.getPaddingRight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ConstraintLayout.setPadding(0,0,0,0);
            }
        });
        animator.setDuration(time);
        animator.start();


        TranslateAnimation animate = new TranslateAnimation(
                0,0,                 // fromX
                height,0);
        animate.setDuration(time);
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
        ConstraintLayout.startAnimation(animate);
    }

    /**
     * Slides the first panel in from the right while hideView slides out to the left over the same
     * time, then pads hideView by the screen width so it stays off-screen.
     */
    private void nameShow(final ConstraintLayout ConstraintLayout,final ConstraintLayout hideView,int time) {
        ValueAnimator animator = ValueAnimator.ofInt(ConstraintLayout.getPaddingRight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ConstraintLayout.setPadding(0,0,0,0);
            }
        });
        animator.setDuration(time);
        animator.start();


        TranslateAnimation animate = new TranslateAnimation(
                width,0,                 // fromX
                0,0);
        animate.setDuration(time);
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
        ConstraintLayout.startAnimation(animate);
        TranslateAnimation animate2 = new TranslateAnimation(
                0,-width,                 // fromX
                0,0);
        animate2.setDuration(time);
        animate2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The horizontal padding keeps the hidden panel shifted after its animation is
                // cleared, as scheduleHide does vertically.
                hideView.setPadding((int) width,0,(int) -width,0);
                // A known name means the questions are skipped, so home opens 800 ms after the
                // slide ends; a new member stays on the question panel.
                if (memberName.equals("user")||memberName.length()==0){

                }else{
                    final android.os.Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goHomeView(true);
                        }
                    }, 800);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hideView.startAnimation(animate2);
    }

    /**
     * Posts the saved Unm and Psw to the approval endpoint. A "result" of "done" goes home without
     * another check; any other result, or a body that is not a JSON object, shows a dialog whose
     * button finishes the activity.
     */
    private void checkAdminApproveToGo(){
        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
        String uEAL = pref0.getString("Unm", "");
        String pEAL = pref0.getString("Psw", "");

        String token = FirebaseInstanceId.getInstance().getToken();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String s = String.format((getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")) + "checkLoginApprove.php");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(s, new RequestParams("memberName", uEAL, "loginPW", pEAL), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String responseText = new String(response, StandardCharsets.UTF_8);
                try {
                    JSONObject json_data = new JSONObject(responseText);
                    String result = json_data.getString("result");
                    if (Objects.equals(result, "done")) {
                        goHomeView(false);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(member_Join.this);
                        builder.setMessage(R.string.login_need_admin_msg)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        member_Join.this.finish();
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.login_need_admin_topic)
                                .create();
                        builder.show();
                    }
                } catch (JSONException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(member_Join.this);
                    builder.setMessage(R.string.login_need_admin_msg)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    member_Join.this.finish();
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(R.string.login_need_admin_topic)
                            .create();
                    builder.show();
                }

            }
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

    /**
     * When checkAdmin is true and notisLogInRequest is "Yes", the approval check runs first and
     * calls back with false on success, so it runs only once. Otherwise appID "018" opens
     * subshopTypeSelect, a homeViewType of "2" opens homeView2, and anything else opens homeView.
     */
    private void goHomeView(boolean checkAdmin){
        if(checkAdmin&&Objects.equals(notisLogInRequest, "Yes")){
            checkAdminApproveToGo();
        }else if(Objects.equals(getString(R.string.appID), "018")){
            startActivity(new Intent(member_Join.this, subshopTypeSelect.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }else{
            if (Objects.equals(getSharedPreferences("Login", MODE_PRIVATE).getString("homeViewType", ""), "2")){
                startActivity(new Intent(member_Join.this, homeView2.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }else{
                startActivity(new Intent(member_Join.this, homeView.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
    }

    /**
     * Slides a panel down by the screen height over time milliseconds, keeps it there with
     * fillAfter, and then holds it there with the same padding offsets that scheduleHide uses.
     */
    private void scheduleBack(final ConstraintLayout ConstraintLayout,int time,final Boolean reloadOrNot) {
        TranslateAnimation animate = new TranslateAnimation(
                0,0,                 // fromX
                0,height);
        animate.setDuration(time);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                ConstraintLayout.setPadding(0,Math.round(height),0,Math.round(-height));
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ConstraintLayout.startAnimation(animate);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored so later calls to getIntent see it instead of the launching
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    @Override
    public void onBackPressed() {
        whichTFupKeyboard=false;
        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
        String loginType=pref0.getString("loginType", "");
        nameINputIndex=true;
        if (verifyViewIndex){
            verifyViewIndex=false;
            scheduleBack(verifyView,300,false);
        }else if(smsShowingOrNot){

            smsShowingOrNot=false;
            scheduleBack(smsHeadParentView,500,false);
            scheduleShow(phoneINputParent1,500);
            scheduleShow(phoneINputParent2,500);
        }else if (loginTypeSelectedInBoth.length()>0&&Objects.equals(loginType, "Both")){
            loginTypeSelectedInBoth="";
            scheduleBack(phoneINputParent1,500,false);
            scheduleBack(phoneINputParent2,500,false);
            scheduleShow(loginTypeParent,500);

        } else{
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

        }
    }

    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String yes = this.getString(R.string.Close);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title)
                .create();
        builder.show();
    }

    /**
     * Layout click handlers for the language buttons: each gives haptic feedback and passes its
     * language key to changelang.
     */
    public void englishClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        changelang("en");
    }

    public void chineseClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        changelang("zh");
    }
    public void chineseSiClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        changelang("zh_cn");
    }

    /**
     * Updates both rows of language icons, cirleicon2 marking the chosen one, then applies the
     * locale. The change applies to strings read later, since setLocale refreshes only the tf1
     * hint, the prefix list and the code button text.
     */
    private void changelang(String langeue){
        if (langeue.equals("zh_cn")){
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langChiCi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));

            langChi_inBoth.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langEng_inBoth.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));

            setLocale("zh","cn");
        }else if (langeue.equals("zh")){
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langChiCi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));

            langChi_inBoth.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            langEng_inBoth.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));

            setLocale("zh","");
        }else{
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langChiCi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));

            langEng_inBoth.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            langChi_inBoth.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));

            setLocale("en","");
        }

    }

    /**
     * Saves the language key and switches the resources' locale: ("zh","cn") stores "zh_cn", and
     * ("en","") stores "en". It then re-reads the strings that depend on the locale.
     */
    public void setLocale(String lang,String lang2) {
        String local="";
        if (!lang2.equals("")){
            local=lang+"_"+lang2;
        }else{
            local=lang;
        }
        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref0.edit();
        editor.putString("lang", local);
        editor.commit();

        Locale myLocale;
        if (lang2.equals("")){
            myLocale = new Locale(lang);
        }else{
            myLocale = new Locale(lang,lang2);
        }
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        // Must run after updateConfiguration so the tf1 hint and prefix labels are read in the new
        // language.
        handLogInTypeWord();
        smsSetting();

        getCodebutton.setText(getString(R.string.getVerifiCode));
    }

    /**
     * Clears tf1's focus only when it holds at least 8 characters, but shows the terms dialog in
     * every case.
     */
    public void updatebuttonclink(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (tf1.getText().toString().length()>=8){
        tf1.clearFocus();
        }
        getCodeAction();
    }

    /**
     * Registers this device's push token and ID with the server, along with the saved credentials.
     * function is "noAccountUser" only when both Unm and Psw are empty; calls made right after
     * verification send the newly saved credentials.
     */
    private void regNotification(String type){
        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
        String usr = pref0.getString("Unm", "");
        String psw= pref0.getString("Psw", "");
        String returnFromNoAC="";
        if (usr.length()==0 && psw.length()==0) {
            returnFromNoAC = "noAccountUser";
        }
        String token= FirebaseInstanceId.getInstance().getToken();
        String androidId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        String s = String.format((getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")) + "memRegPN.php?" + "deviceToken=" + token + "&deviceModel=Android&statusSB=active&statusNews=active&function="+returnFromNoAC+"&devicePhoneID="+androidId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(s, new RequestParams("memberName", usr, "loginPW", psw), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Sets up tf1 for the active type. SMS gives a numeric field and builds the prefix list; Email
     * gives an email keyboard and clears the prefix label; "Both" builds the type chooser;
     * anything else shows a "-" hint.
     */
    private void handLogInTypeWord(){
        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
        String loginType="";
        if (loginTypeSelectedInBoth.length()==0){
            loginType=pref0.getString("loginType", "");
        }
        if (Objects.equals(loginType, "SMS")||loginTypeSelectedInBoth.equals("SMS")){
            tf1.setHint(getString(R.string.Inputphone));
            tf1.setInputType(InputType.TYPE_CLASS_NUMBER);
            smsSetting();
        }else if(Objects.equals(loginType, "Email")||loginTypeSelectedInBoth.equals("Email")){
            tf1.setHint(getString(R.string.Inputemail));
            tf1.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            smsPlaceSelectedLB.setText("");
        }else if(Objects.equals(loginType, "Both")){
            loginTypeSetting();
        }else{
            tf1.setHint("-");
        }
    }

    /**
     * Stores the value to submit, varStdString1, rather than the label shown, var1, and marks the
     * first option as selected.
     */
    public void pickTypeClick1(View v){
        try {
            selectedTypeWord=jsonRegQuestion.getJSONObject(questionCount).getString("varStdString1");
            pickBtn1.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            pickBtn2.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the first option, using varStdString2, and marks the second option as selected.
     */
    public void pickTypeClick2(View v){
        try {
            selectedTypeWord=jsonRegQuestion.getJSONObject(questionCount).getString("varStdString2");
            pickBtn1.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            pickBtn2.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the prefix list only in SMS mode: the list slides up and the phone inputs slide away.
     * tf1 is made non-focusable so the keyboard does not open again behind the list.
     */
    public void selectedSmsPlaceAction(View v){
        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
        String loginType="";
        if (loginTypeSelectedInBoth.length()==0){
            loginType=pref0.getString("loginType", "");
        }
        if (Objects.equals(loginType, "SMS")||loginTypeSelectedInBoth.equals("SMS")){
            smsShowingOrNot=true;
            scheduleShow(smsHeadParentView,500);
            scheduleBack(phoneINputParent1,500,false);
            scheduleBack(phoneINputParent2,500,false);
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            tf1.setFocusable(false);
        }
    }

    /**
     * Builds the login ID. In SMS mode a prefix of "852" returns the number unchanged, and any
     * other prefix is joined in front, so prefix "123" with "55501234" gives "12355501234". Email
     * or an unknown type returns tf1's text as typed.
     */
    private String handPlaceAndPHoneNumber(){
        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);
        String loginType="";
        if (loginTypeSelectedInBoth.length()==0){
            loginType=pref0.getString("loginType", "");
        }
        if (Objects.equals(loginType, "SMS")||loginTypeSelectedInBoth.equals("SMS")) {
            if (selectedPlaceNumber.equals("852")){
                return String.valueOf(tf1.getText());
            }else{
                return selectedPlaceNumber+tf1.getText();
            }
        }else{
            return String.valueOf(tf1.getText());
        }
    }

    /**
     * In SMS mode it parses the stored prefix list and fills the list view, one row per entry
     * labelled with the name in the current language and "+prefix". Tapping a row sets the prefix
     * and slides the list away. A missing or invalid placeSelect skips all of this in the catch.
     */
    private void smsSetting(){
        SharedPreferences pref1 = getSharedPreferences("Login", MODE_PRIVATE);
        String loginType="";
        if (loginTypeSelectedInBoth.length()==0){
            loginType=pref1.getString("loginType", "");
        }

        if (Objects.equals(loginType, "SMS")||loginTypeSelectedInBoth.equals("SMS")) {
            try {

                String langString = "stringEng";
                // Only "zh" uses the "stringChi" label; "zh_cn" falls back to "stringEng".
                if (pref1.getString("lang", "").equals("zh")) {
                    langString = "stringChi";
                }
                jArraySearchOption1 = new JSONArray(pref1.getString("placeSelect", ""));
                if (jArraySearchOption1.length() > 0) {
                    // A prefix that is already chosen is kept across calls, such as after a
                    // language change, and the first entry becomes the default only when none is
                    // set.
                    if (selectedPlaceNumber.length() == 0) {
                        selectedPlaceNumber = jArraySearchOption1.getJSONObject(0).getString("smsPlaceNoHead");
                        smsPlaceSelectedLB.setText("+" + jArraySearchOption1.getJSONObject(0).getString("smsPlaceNoHead"));
                    }
                }

                newsListSearchOption1 = new ArrayList<News>();
                for (int i = 0; i < jArraySearchOption1.length(); i++) {
                    News news = new News();
                    news.setKey1(jArraySearchOption1.getJSONObject(i).getString(langString) + " +" + jArraySearchOption1.getJSONObject(i).getString("smsPlaceNoHead"));
                    newsListSearchOption1.add(news);
                }
                adapterSearch = new member_Join_sms_Adapter(getApplicationContext(), R.layout.row_smsplace, newsListSearchOption1);
                seachOptionlist1.setAdapter(adapterSearch);
                seachOptionlist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            selectedPlaceNumber = jArraySearchOption1.getJSONObject(position).getString("smsPlaceNoHead");
                            smsPlaceSelectedLB.setText("+" + jArraySearchOption1.getJSONObject(position).getString("smsPlaceNoHead"));
                        } catch (JSONException e) {
                            // If the tapped entry cannot be read, the prefix falls back to "852",
                            // although the label keeps its previous text.
                            selectedPlaceNumber = "852";
                        }
                        smsShowingOrNot=false;
                        scheduleBack(smsHeadParentView,500,false);
                        scheduleShow(phoneINputParent1,500);
                        scheduleShow(phoneINputParent2,500);
                    }
                });
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Builds the two fixed rows of the type chooser: position 0 is Email and position 1 is SMS. A
     * tap clears tf1 and the prefix, applies the type, slides the chooser away and brings in the
     * inputs.
     */
    private void loginTypeSetting(){
        News news;
        adapterLoginTypeArray =new ArrayList();
        for (int i=0;i<2;i++) {
            news = new News();
            if (i==0){
                news.setKey1(getString(R.string.Inputemail));
                news.setItemID1("Email");
            }else if(i==1){
                news.setKey1(getString(R.string.Inputphone));
                news.setItemID1("SMS");
            }
            adapterLoginTypeArray.add(news);
        }
        adapterLoginTypeh =new member_Join_loginType_Adapter(getApplicationContext(),R.layout.row_smsplace,adapterLoginTypeArray);
        loginTypelist.setAdapter(adapterLoginTypeh);
        loginTypelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View  view, int position, long id) {
                tf1.setText("");
                if (position==0){
                    loginTypeSelectedInBoth="Email";
                    selectedPlaceNumber="";
                    handLogInTypeWord();
                }
                if (position==1){
                    loginTypeSelectedInBoth="SMS";
                    selectedPlaceNumber="";
                    handLogInTypeWord();
                    smsShowingOrNot=false;
                }

                scheduleBack(loginTypeParent, 500, false);

                // The inputs must be made visible explicitly, because openingCheck2 set them to
                // GONE in Both mode and the slide alone would not show them.
                phoneINputParent1.setVisibility(View.VISIBLE);
                phoneINputParent2.setVisibility(View.VISIBLE);

                scheduleShow(phoneINputParent1, 500);
                scheduleShow(phoneINputParent2, 500);
            }
        });
    }

    private void initKeyBoardListener() {
        // Минимальное значение клавиатуры.
        // Threshold for minimal keyboard height.
        final int MIN_KEYBOARD_HEIGHT_PX = 150;
        // Окно верхнего уровня view.
        // Top-level window decor view.
        final View decorView = getWindow().getDecorView();
        // Регистрируем глобальный слушатель.
        // Register global layout listener.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Видимый прямоугольник внутри окна.
                    // Retrieve visible rectangle inside window.
                    private final Rect windowVisibleDisplayFrame = new Rect();
                    // Zero until the first layout pass, so that first pass only records a
                    // baseline.
                    private int lastVisibleDecorViewHeight;
                    @Override
                    public void onGlobalLayout() {
                        decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                        final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                        if (lastVisibleDecorViewHeight != 0) {
                            // Worked example: a visible height dropping from 1800 to 1000 (800 >
                            // 150) counts as the keyboard opening, and rising back counts as
                            // closing; changes of 150 pixels or less are ignored.
                            if (lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                                // Keyboard opened: move the input area up.
                                keyBoardShow=true;
                                // The inputs are padded by height divided by 2.5, so 768 pixels on
                                // a 1920-pixel screen.
                                keyBoardShowAction(phoneINputParent1,"show",(float) (height/2.5));

                            } else if (lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight) {
                                // Keyboard closed: move the input area back.
                                keyBoardShow=false;
                                // While the prefix list is open the inputs are held off-screen by
                                // padding, and resetting that padding here would bring them back
                                // into view.
                                if (!smsShowingOrNot) {
                                    keyBoardShowAction(phoneINputParent1, "back", (float) (height / 2.5));
                                }
                            }
                        }

                        lastVisibleDecorViewHeight = visibleDecorViewHeight;
                    }
                });
    }

    /**
     * In both modes a zero-distance 300 ms animation acts only as a timer; the real move is the
     * padding set when it ends. "show" pads the top and bottom by height3, and "back" clears the
     * padding. Nothing happens unless whichTFupKeyboard is true.
     */
    private void keyBoardShowAction(final View v, String showorHide, final float height3){
        if (Objects.equals(showorHide,"show") && whichTFupKeyboard) {
            TranslateAnimation animate = new TranslateAnimation(
                    0, 0,                 // toX
                    0, 0);                 // toY
            animate.setDuration(300);
            animate.setFillAfter(true);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setPadding(0, Math.round(height3), 0, Math.round(height3));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            v.startAnimation(animate);
        }
        if (Objects.equals(showorHide,"back") && whichTFupKeyboard){
            TranslateAnimation animate = new TranslateAnimation(
                    0,0,                 // toX
                    0,0);                 // toY
            animate.setDuration(300);
            animate.setFillAfter(true);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setPadding(0,0,0,0);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            v.startAnimation(animate);
        }
    }

    /**
     * Switches between Email and SMS; from an empty selection the first click picks Email, since
     * only "Email" switches to SMS. Clearing the prefix lets smsSetting choose the first entry
     * again.
     */
    public void changeTypeClick(View v){
        tf1.setText("");
        if (loginTypeSelectedInBoth.equals("Email")){
            loginTypeSelectedInBoth="SMS";
            clickToChangeLoginTypeLB.setText("HK Register");
        }else{
            loginTypeSelectedInBoth="Email";
            clickToChangeLoginTypeLB.setText("Oversea Register");
        }
        selectedPlaceNumber="";
        handLogInTypeWord();
    }

    /**
     * Tests a server by requesting its notice endpoint under "/booking" plus the appID. A
     * non-empty JSON array means the server works, so its base URL is saved as severLink and the
     * notice is fetched. Code "6" (link1) falls back to link2 as "7" on a failed, empty or invalid
     * reply; for "7" only a failed request shows the network dialog. The return value is false in
     * every case.
     */
    private boolean serverSelect(String whichServer,final String responseNum){
        String s = String.format(String.format(whichServer + "/booking" + getString(R.string.appID) + "/")+ "Notis_get.php?1=1");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(s, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String s = new String(response, StandardCharsets.UTF_8);
                if (responseNum.equals("6")){
                    try {
                        JSONArray jArray2 = new JSONArray(s);
                        if (jArray2.length()>0){
                            String serverLink = String.format(( getString(R.string.link1))  + "/booking"+getString(R.string.appID)+"/");
                            SharedPreferences pref1 = getSharedPreferences("Login", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref1.edit();
                            editor.putString("severLink",serverLink);
                            editor.commit();
                            getopenMsgAction();
                        }else{
                            serverSelect(getString(R.string.link2),"7");
                        }
                    }catch (JSONException e) {
                        serverSelect(getString(R.string.link2),"7");
                    }
                }else if(responseNum.equals("7")){
                    try {
                        JSONArray jArray2 = new JSONArray(s);
                        if (jArray2.length()>0) {
                            String serverLink = String.format((getString(R.string.link2)) + "/booking" + getString(R.string.appID) + "/");
                            SharedPreferences pref1 = getSharedPreferences("Login", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref1.edit();
                            editor.putString("severLink", serverLink);
                            editor.commit();
                            getopenMsgAction();
                        }
                    }catch (JSONException e) {

                    }
                }

            }
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (responseNum.equals("6")){
                    serverSelect(getString(R.string.link2),"7");
                }else{
                    nonetwork();
                }
            }
        });
        return false;
    }

    /**
     * For each entry, a "varStatus" of "open" stores the whole entry as JSON under its varName
     * key, and anything else stores an empty string, which readers such as onCreate and
     * makeAppVeraibleInThisView treat as off. An unreadable entry is skipped and the loop goes on.
     */
    private void makeAppVeraible(JSONArray jvarArray){
        for(int i=0;i<jvarArray.length();i++) {
            JSONObject json_data = null;
            try {
                json_data = jvarArray.getJSONObject(i);
                String varStatus=json_data.getString("varStatus");
                String varName=json_data.getString("varName");

                if (varStatus.equals("open")){
                    SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(varName, String.valueOf(json_data));
                    editor.commit();
                }else{
                    SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(varName, "");
                    editor.commit();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the stored loginBackColor object has varVar4 set to "yes", the login background image
     * is coloured from the three channel values, so "10", "20", "30" give Color.rgb(10, 20, 30).
     * An empty or invalid entry falls into the catch and leaves the background unchanged.
     */
    private void makeAppVeraibleInThisView(){
        SharedPreferences pref0 = getSharedPreferences("Login", MODE_PRIVATE);

        try {
            JSONObject loginBackColorJsob = new JSONObject(pref0.getString("loginBackColor",""));
            if (loginBackColorJsob.length()>0&&loginBackColorJsob.getString("varVar4").equals("yes")){
                ImageView imageView=(ImageView)findViewById(R.id.imageView85);
                imageView.setBackgroundColor(Color.rgb(Integer.parseInt(loginBackColorJsob.getString("varVar1")),Integer.parseInt(loginBackColorJsob.getString("varVar2")),Integer.parseInt(loginBackColorJsob.getString("varVar3"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
