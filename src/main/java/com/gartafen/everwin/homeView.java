/*
 * Drives the member home screen. On creation it loads fixed background images and posts the stored
 * login to the server's getHome.php. The JSON array that comes back fills the shared fields: index
 * 0 holds the slide carousel, 1 the member header, 2 the slide-out menu, 3 the contact number and
 * 4 the booking times used for reminder alarms. The same parsing runs in the HTTP success callback
 * and in processFinish. Touches on midView swipe between slides through chained ValueAnimators
 * that call makeImage. Dragging wingIcon far enough opens a chat conversation. Menu rows, slide
 * buttons and goProfile all pass a type string to goclass, which picks the activity to start.
 */
package com.gartafen.everwin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rd.PageIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse through processFinish, marketAdapter.customButtonListener through
 * onButtonClickListner, and View.OnTouchListener through onTouch, which serves both midView and
 * wingIcon.
 */
public class homeView extends AppCompatActivity implements AsyncResponse, marketAdapter.customButtonListener, View.OnTouchListener {
    private static final String TAG = "stafftList";
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_name1 ="com.newthinktank.myfristapp.message";
    public final static String EXTRA_name2 ="com.newthinktank.myfristapp.message";
    public final static String EXTRA_picture ="com.newthinktank.myfristapp.message";

    private BottomNavigationView bottomNavigationView;

    TextView menuheadText1, menuheadText2, homeText1, homeText2,headText1,headText2; ImageView menuheadIcon, wingIcon, back1, backRow1,backRow2;
    ImageView homeImage1,homeImage2,homeImage3,headIcon;
    /**
     * Holds element 0 of the response's index-1 array. It is replaced each time a response is
     * parsed.
     */
    JSONObject jArrayMemberInfo;
    /**
     * jArray is the whole response. jArrayMenu is its index 2 and jArrayPhoto its index 0; both
     * are reassigned on every successful parse.
     */
    JSONArray jArray, jArrayMenu,jArrayPhoto;
    Array selectedStaff;
    /**
     * Screen size in raw pixels, taken in onCreate. The menu animations use width to move menuView
     * exactly one screen to the left.
     */
    float height, width;
    ArrayList<News> newsList = null;
    String selectedStaffID;
    /**
     * Set true on each ACTION_DOWN and cleared once a wingIcon drag passes its threshold, so a
     * single press opens the chat at most once.
     */
    String comeInString;  Boolean openWhatsapp;
    ProgressDialog dialog;
    ConstraintLayout motherView,menuView,midView,topView,botView;
    Button goButton, booknowbuton; TextView topic;
    /**
     * mCartItemCount is read only by setupBadge, which shows at most 99.
     */
    int joinCount = 0,pageNum=1; int mCartItemCount = 0; String pass,unm,StaffNumberToBook="";
    /**
     * Finger anchors captured on ACTION_DOWN. _xDelta is rawX minus leftMargin, so leftMargin = X
     * - _xDelta keeps the finger's offset during a drag. _yDelta is rawX plus rightMargin and is a
     * horizontal anchor despite its name. _xOrg/_yOrg are the raw touch-down point used to measure
     * the swipe on ACTION_UP.
     */
    private int _xDelta;private int _yOrg;private int _xOrg;private int _yDelta;
    ListView list; SearchView user_search;
    MenuItem searchItem;
    PageIndicatorView pageIndicatorView;
    /**
     * Index into jArrayPhoto of the slide on screen. makeImage wraps it back into 0..length-1.
     */
    int photoIndex=0;
    TextView textCartItemCount;
    RelativeLayout searchOptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Metrics are read in pixels before the layout is set. The width matters because the menu
        // animations translate by whole-screen amounts.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float density = getResources().getDisplayMetrics().density;
        height = dm.heightPixels;
        width = dm.widthPixels;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_view);
        menuheadIcon = (ImageView) findViewById(R.id.headiconimage);
        menuheadText1 = (TextView) findViewById(R.id.tvmenu1);
        menuheadText2 = (TextView) findViewById(R.id.tvmenu2);
        menuView = (ConstraintLayout) findViewById(R.id.menuView);
        homeImage1 = (ImageView) findViewById(R.id.imageView8);
        homeImage2 = (ImageView) findViewById(R.id.headIcon);
        homeImage3 = (ImageView) findViewById(R.id.imageButton3);
        homeText1 = (TextView) findViewById(R.id.headText1);
        homeText2 = (TextView) findViewById(R.id.headText2);
        booknowbuton = (Button) findViewById(R.id.button2);
        midView = (ConstraintLayout) findViewById(R.id.midView);
        topView = (ConstraintLayout) findViewById(R.id.topView);
        botView = (ConstraintLayout) findViewById(R.id.botView);
        motherView = (ConstraintLayout) findViewById(R.id.motherView);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        // Shows no dots until a parsed response sets the count to the number of slides.
        pageIndicatorView.setCount(0);
        wingIcon = (ImageView) findViewById(R.id.imageView11);
        back1= (ImageView) findViewById(R.id.imageView27);
        backRow1= findViewById(R.id.imageView40);
        backRow2= findViewById(R.id.imageView41);

        // Applies one shared accent color to the book button, the bottom line and the member
        // label.
        int color1 = Color.rgb(252,57,57);
        booknowbuton.setTextColor(color1);
        View botLien =findViewById(R.id.botline);
        botLien.setBackgroundColor(color1);
        TextView memLine =findViewById(R.id.textView222);
        memLine.setTextColor(color1);

        // Starts empty, so a makeImage call before any response hits a JSONException on index 0.
        // The exception is caught and nothing is shown.
        jArrayPhoto = new JSONArray();

        jArrayMemberInfo=new JSONObject();
        // The server base URL comes from the "Login" preferences under "severLink". An empty value
        // leaves the image URLs relative.
        SharedPreferences sharedPref = getSharedPreferences("Login", MODE_PRIVATE);
        String storeLink = sharedPref
                .getString("severLink", "");
        // Each fixed background URL is base + "image/" + the appID string resource + a fixed
        // suffix. Each LoadPhoto gets its own target ImageView.
        String backgroundLink = String.format(storeLink+"image/"+getString(R.string.appID)+"_homemidbackground.png");
        String backgroundRow1 = String.format(storeLink+"image/"+getString(R.string.appID)+"_homemidrow_1.png");
        String backgroundRow2 = String.format(storeLink+"image/"+getString(R.string.appID)+"_homemidrow_2.png");
        final LoadPhoto loadPhoto1 = new LoadPhoto(back1);
        loadPhoto1.execute(backgroundLink);
        final LoadPhoto loadPhoto2 = new LoadPhoto(backRow1);
        loadPhoto2.execute(backgroundRow1);
        final LoadPhoto loadPhoto3 = new LoadPhoto(backRow2);
        loadPhoto3.execute(backgroundRow2);


        // Starts the home-data request. The parsed response later fills the menu, member header,
        // slides and reminders.
        getSchedule(null);

        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();

        list = (ListView)findViewById(R.id.menuList);
        list.setClickable(true);

        // Menu rows map by position onto jArrayMenu, which makeMenu keeps aligned one-to-one. The
        // length check guards rows beyond the current array.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View laout, int i, long nowclick)
            {
                laout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                if (jArrayMenu.length()>i) {
                    String goView="";
                    try {
                        // If menuType cannot be read, goView stays "" and goclass matches no
                        // branch, so nothing opens. If only menuVar1 fails, goView is already
                        // "shopview" and navigation still happens.
                        goView = jArrayMenu.getJSONObject(i).getString("menuType").toString();
                        if (goView.equals("shopview")){
                        try {
                                // For shop entries, menuVar1 is stored as the sub-shop choice
                                // before goclass starts marketList, so the new screen can read it
                                // from preferences.
                                saveSubSHop(jArrayMenu.getJSONObject(i).getString("menuVar1"));
                        } catch (NumberFormatException e) {

                        }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Passes "" rather than null as the argument, because several goclass branches
                    // call s2.length().
                    goclass(goView,"");
                }
            }
        });


        // Moves the menu off-screen right away so it stays hidden until menuShow is called.
        menuHide(menuView);

        // Both views share onTouch, which tells them apart by reference.
        midView.setOnTouchListener(this);
        wingIcon.setOnTouchListener(this);
    }

    /**
     * Builds one News row per menu entry, using its menuName, and installs a fresh menuAdapter on
     * the list.
     */
    private void makeMenu() {
        // A new list is created only when the menu has entries. With an empty menu the loop adds
        // nothing and the previous newsList is handed to the adapter again.
        if(jArrayMenu.length()>0) {
            newsList = new ArrayList<News>();
        }
        for(int i = 0; i < jArrayMenu.length(); i++){
            News news = new News();
            try {
                // A row whose menuName is missing is still added, just without text, so list
                // positions keep matching jArrayMenu indexes for the click handler.
                news.setItemDetail1(jArrayMenu.getJSONObject(i).getString("menuName").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newsList.add(news);
        }
        menuAdapter adapter = new menuAdapter(getApplicationContext(),R.layout.row_homemenu, newsList);
        list.setAdapter(adapter);
    }

    /**
     * An empty country gives a language-only Locale. The change goes into the shared Resources
     * configuration, so only strings loaded afterwards use it.
     */
    public void setLocale(String lang,String country) {
        Locale locale;
        if(country.equals("")) {
            locale = new Locale(lang);
        }
        else {
            locale = new Locale(lang, country);
        }
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Called with +1 after a left swipe, -1 after a right swipe and 0 after a fresh response. For
     * example, with 3 slides, index 2 and step +1 gives 3, which wraps to 0; index 0 and step -1
     * gives -1, which wraps to 2.
     */
    private void makeImage(int step) {
        // step through the photo list, wrapping around at both ends
        photoIndex=photoIndex+step;
        if (photoIndex>jArrayPhoto.length()-1){
            photoIndex =0;
        }else{
            if (photoIndex<0){
                photoIndex =jArrayPhoto.length()-1;
            }
        }
        // The indicator is moved before the slide's JSON is read, so the dot still advances if
        // that item fails to parse.
        pageIndicatorView.setSelection(photoIndex);
        try {
            JSONObject photoItem = jArrayPhoto.getJSONObject(photoIndex);

        SharedPreferences sharedPref = getSharedPreferences("Login", MODE_PRIVATE);
        String storeLink = sharedPref
                .getString("severLink", "");
        // Slide images come from keys image1..image3 under the server's "image/" path. The texts
        // come from var1 and var2, and the button label from var5.
        String backgroundLink = String.format(storeLink + "image/" + photoItem.getString("image1").toString());
        String backgroundLink1 = String.format(storeLink + "image/" + photoItem.getString("image2").toString());
        String backgroundLink2 = String.format(storeLink + "image/" + photoItem.getString("image3").toString());


        homeText1.setText(photoItem.getString("var1").toString());
        homeText2.setText(photoItem.getString("var2").toString());
            booknowbuton.setText(photoItem.getString("var5").toString());
        final LoadPhoto loadPhoto1 = new LoadPhoto(homeImage1);
        loadPhoto1.execute(backgroundLink);
        final LoadPhoto loadPhoto2 = new LoadPhoto(homeImage2);
        loadPhoto2.execute(backgroundLink1);
        final LoadPhoto loadPhoto3 = new LoadPhoto(homeImage3);
        loadPhoto3.execute(backgroundLink2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the slide currently shown. var6 is the goclass type string and var7 its argument,
     * for example a blog, staff, coupon or product id.
     */
    public void booknowClick(View v){
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        try {
            JSONObject photoItem = jArrayPhoto.getJSONObject(photoIndex);
            goclass(photoItem.getString("var6").toString(), photoItem.getString("var7").toString());
        }catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * Index 4 of the response is an object whose keys are yyyyMMdd dates, each mapping to an array
     * of booking times. Only the first time per date gets a reminder. The JSONException is passed
     * up to the response handlers that call this.
     */
    private void loopToRegLocalNotic() throws JSONException {
        Intent myIntent2 = new Intent(homeView.this, AlarmReceiver.class);
        JSONObject jObject = jArray.getJSONObject(4);

        // JSONObject.names() returns null for an empty object, so this check must come before the
        // loop.
        if (jObject.length() > 0) {
            for (int i = 0; i < jObject.names().length(); i++) {

                String staffDate = jObject.names().getString(i);
                // Times are stored as H or HH followed by two minute digits. For example, "930"
                // splits into minutes "30" and hour "9", giving "<date> 9:30" for the yyyyMMdd
                // H:mm parser, and "1430" gives "<date> 14:30".
                String bookTimeTemp = jObject.getJSONArray(staffDate).getString(0);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd H:mm");
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("Hmm");
                String minutes;
                minutes = bookTimeTemp.substring(bookTimeTemp.length() - 2);
                String time2 = staffDate + " " + bookTimeTemp.substring(0, bookTimeTemp.length() - 2)+":"+minutes;
                Date dateTime = null;
                try {
                    dateTime = dateFormat.parse(time2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // remind one hour before the booking
                Calendar alarmDate = Calendar.getInstance();
                alarmDate.setTime(dateTime);
                // Sets the reminder 60 minutes before the booking. The check below skips any
                // reminder time that has already passed.
                alarmDate.add(Calendar.MINUTE, -60);
                Calendar cal = Calendar.getInstance();
                if (alarmDate.getTimeInMillis() > cal.getTimeInMillis()) {
                    String tempBody = getString(R.string.Your_booking_will_be_started) + " 1 " + getString(R.string.hour_later_Look_forward_to_serving_you);
                    String tempTitle = getString(R.string.Reminder);
                    // The same Intent is reused in each pass, but its extras are rewritten before
                    // each PendingIntent is made, so each alarm carries its own id.
                    myIntent2.putExtra("topic", tempTitle);
                    myIntent2.putExtra("msg", tempBody);
                    myIntent2.putExtra("id", Integer.toString(i));
                    // The loop index is the request code, so each date gets a separate
                    // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an earlier one
                    // with the same index.
                    PendingIntent pendingIntent2 = PendingIntent.getBroadcast(homeView.this, i, myIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDate.getTimeInMillis(), pendingIntent2);
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmDate.getTimeInMillis(), pendingIntent2);
                }
            }
        }
    }

    /**
     * Maps a type string s1 to a screen; s2 is an optional id. Objects.equals keeps a null s1
     * harmless. Only the newfeedview, bookingview, shopproductview and couponview branches read
     * s2, so callers passing null must avoid those types. Unknown types do nothing.
     */
    private void goclass(String s1, String s2) {
        Class<? extends Activity> startIntentClass=null;

        // "homeview" starts no activity. It only slides the menu back off-screen over 500 ms.
        if (Objects.equals(s1, "homeview")) {
            menuBack(menuView,500);
        }
        if (Objects.equals(s1, "newfeedview")){
            // With no blog id the plain feed list opens through the shared launch below. With an
            // id, feedsList starts here with comeInBlogID and startIntentClass stays null, so it
            // is not launched twice.
            if (s2.length()<=0) {
                startIntentClass = feedsList.class;
            }else{
                Intent i;
                    i = new Intent(this, feedsList.class);
                    i.putExtra("comeInBlogID", s2);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
        if (Objects.equals(s1, "shopview")){
            startIntentClass=marketList.class;
        }
        if (Objects.equals(s1, "bookingview")){
            // A staff id opens scheduleList directly with selectedIndex2ID. Without one, staffList
            // opens through the shared launch.
            if(s2.length()>0) {
                Intent i;
                i = new Intent(this, scheduleList.class);
                i.putExtra("selectedIndex2ID", s2);
                startActivity(i);

                overridePendingTransition(R.anim.enter, R.anim.exit);
            }else{
            startIntentClass=staffList.class;}
        }
        if (Objects.equals(s1, "showqrview")) {
            startIntentClass = qr_code_gen.class;
        }
        if (Objects.equals(s1, "scanqrview")) {
            startIntentClass = qr_code_scan.class;
        }
        if (Objects.equals(s1, "profileview")) {
            startIntentClass = profile_setting.class;
        }
        if (Objects.equals(s1, "aboutusview")) {
            startIntentClass = about_us.class;
        }
        if (Objects.equals(s1, "aboutusview")) {
            startIntentClass = about_us.class;
        }
        if (Objects.equals(s1, "depositview")) {
            startIntentClass = marketPayment_customAmount.class;
        }
        if (Objects.equals(s1, "paymentsub")) {
            startIntentClass = marketPayment_subList.class;
        }
        if (Objects.equals(s1, "shoprecordview")) {
            startIntentClass = marketRecordList.class;
        }
        // Opens the product detail only when an id is given. "shopproductview" with an empty id
        // does nothing.
        if (Objects.equals(s1, "shopproductview")&&s2.length()>0) {
            Intent i;
            i = new Intent(this, marketItemDetail.class);
            i.putExtra("name1", s2);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        if (Objects.equals(s1, "mcquestionview")) {
            startIntentClass = mcQuestionList.class;
        }
        if (Objects.equals(s1, "couponview")) {
            // A coupon id opens couponList directly with comeInCouponID. Otherwise the plain list
            // opens below.
            if (s2.length()>0) {
                Intent i;
                i = new Intent(this, couponList.class);
                i.putExtra("comeInCouponID", s2);
                startActivity(i);}
                else{
                startIntentClass = couponList.class;
            }
        }
        if (Objects.equals(s1, "home2view")) {
            startIntentClass = homeView2.class;
        }
        if (Objects.equals(s1, "restart")) {
            startIntentClass = member_Join.class;
        }
// Shared launch for every branch that only chose a class, using the enter/exit transition.
if (startIntentClass!=null) {
    Intent i;
    i = new Intent(this, startIntentClass);
    startActivity(i);
    overridePendingTransition(R.anim.enter, R.anim.exit);
}
    }

    /**
     * One handler for two views. midView is dragged horizontally and swiped between slides.
     * wingIcon is dragged leftward to open a chat. Returning true consumes ACTION_DOWN, which is
     * needed to keep receiving the MOVE and UP events of the same gesture.
     */
    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (view == wingIcon) {
                    // Swaps the wing icon's drawable while it is pressed; ACTION_UP swaps it back.
                    wingIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_5));
                }

                Animation myRotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate2);
                Animation myRotation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                // The two background rows rotate during any touch. ACTION_UP clears them one
                // second later.
                backRow1.startAnimation(myRotation);
                backRow2.startAnimation(myRotation2);
                openWhatsapp = true;
                final ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) view
                        .getLayoutParams();
                // Records anchors for ACTION_MOVE. Since _yDelta = X + rightMargin, a move sets
                // rightMargin to its starting value plus (down X - current X). Dragging 100 px
                // right therefore adds 100 to leftMargin and removes 100 from rightMargin.
                _xDelta = X - lParams.leftMargin;
                _yDelta = X - -lParams.rightMargin;
                _xOrg = X;
                _yOrg = Y;
                break;
            case MotionEvent.ACTION_UP:
                new Handler().postDelayed(new Runnable() {  //after 1 sec cancel the animation
                    @Override
                    public void run() {
                        backRow1.clearAnimation();
                        backRow2.clearAnimation();
                    }
                }, 1000);
                if (view == midView) {
                    // The 40 px swipe threshold is in raw pixels, not scaled by density. For
                    // example, down at X=500 and up at X=560 gives +60, a right swipe to the
                    // previous slide. Up at X=450 gives -50, a left swipe to the next slide.
                    if (Math.abs(X - _xOrg) > 40) {
                        if (X - _xOrg > 40) {
                            moveScheduleToNextPage2(X, view);
                        } else if (X - _xOrg < -40) {
                            moveScheduleToNextPage1(X, view);
                        }
                    } else {

                        // A short drag snaps midView back to 400 dp margins on both sides, its
                        // resting centered position.
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                        float density = getResources().getDisplayMetrics().density;

                        layoutParams.leftMargin = (int) (400.0f * density);
                        layoutParams.rightMargin = (int) (400.0f * density);
                        view.setLayoutParams(layoutParams);
                    }
                }
                if (view == wingIcon) {
                    wingIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_3));
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                // The 400 here is raw pixels. A release below it resets the wing's right margin to
                // 0.
                if (layoutParams.rightMargin<400) {
                    float density = getResources().getDisplayMetrics().density;
                    layoutParams.rightMargin = (int) (0.0f * density);
                    view.setLayoutParams(layoutParams);
                }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (view == midView) {
                    final ConstraintLayout.LayoutParams lParamss = (ConstraintLayout.LayoutParams) view
                            .getLayoutParams();
                    // midView follows the finger with no clamping. The swipe decision is made only
                    // on ACTION_UP.
                    lParamss.leftMargin = X - _xDelta;
                    lParamss.rightMargin = -X + _yDelta;
                    view.setLayoutParams(lParamss);
                }
                if (view == wingIcon) {
                    final ConstraintLayout.LayoutParams lParamss = (ConstraintLayout.LayoutParams) view
                            .getLayoutParams();
                    if (openWhatsapp) {

                        // The threshold checks the margin from the previous MOVE, so the chat
                        // opens on the first move after the margin passes 400 px. For example,
                        // starting at margin 0 and down at X=900, a move to X=450 sets 450, and
                        // the next move triggers.
                        if (lParamss.rightMargin > 400) {
                            // VibrationEffect needs API 26 or later; older devices use the
                            // deprecated millisecond overload. Amplitude 10 is on the 1..255
                            // scale.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(150, 10));
                            } else {
                                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(150);
                            }
                            // Clearing the flag before launching stops further MOVE events in the
                            // same press from opening the chat again.
                            openWhatsapp = false;
                            sendWhatapp();
                            lParamss.rightMargin = ((int) (0.0f * getResources().getDisplayMetrics().density));
                            view.setLayoutParams(lParamss);
                        } else {
                            lParamss.rightMargin = -X + _yDelta;
                            view.setLayoutParams(lParamss);
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Opens the chat app's conversation screen for the number in the response's index-3 object
     * under whatsappNumber. If the app is missing, it falls back to the about-us screen. That
     * branch does not read s2, so passing null is fine there.
     */
    private void sendWhatapp() {
        if (whatsappInstalledOrNot("com.whatsapp")) {
            String memberTellNum="";
            try {
                memberTellNum = jArray.getJSONObject(3).getString("whatsappNumber").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            // Separators such as spaces and dashes are stripped before the fixed suffix is
            // appended to form the jid extra. If the number could not be read, memberTellNum stays
            // "".
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(memberTellNum) + "@s.whatsapp.net");//phone number here
            startActivity(sendIntent); overridePendingTransition(R.anim.enter, R.anim.exit);
        } else {
            goclass("aboutusview",null);
        }
    }



    /**
     * getPackageInfo throws NameNotFoundException when no package has that name, which is how
     * absence is detected.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Left-swipe exit: over 300 ms midView slides from its dragged margins to left 0 / right 800
     * dp, pushing it off to the left. The next slide is then loaded and moveScheduleOneByOne1
     * brings it back in.
     */
    private void moveScheduleToNextPage1(int X, final View view) {

        // These names are only keys for getAnimatedValue; a plain ValueAnimator sets no property.
        // Each key must match its lookup in the update listener exactly. With density 2, 800 dp is
        // 1600 px.
        PropertyValuesHolder aniXFade1 = PropertyValuesHolder.ofInt("leftMargin", X - _xDelta, (int) (0.0f * getResources().getDisplayMetrics().density));
        PropertyValuesHolder aniXFade2 = PropertyValuesHolder.ofInt("rightMargin", -X + _yDelta, (int) (800.0f * getResources().getDisplayMetrics().density));
        ValueAnimator fadeAnimator1 = ValueAnimator.ofPropertyValuesHolder(aniXFade1, aniXFade2);
        fadeAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator1) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) valueAnimator1.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) valueAnimator1.getAnimatedValue("rightMargin");
                // Calling updateViewLayout on each frame applies the new margins right away.
                motherView.updateViewLayout(view, layoutParams);
            }
        });
        fadeAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The slide content changes while midView is off-screen, so the switch is not seen
                // mid-motion.
                makeImage(+1);
                moveScheduleOneByOne1(view);
            }
        });

        fadeAnimator1.setDuration(300);
        fadeAnimator1.start();
    }

    /**
     * Second stage of a left swipe. midView comes in from the right (left 800 dp → 400 dp, right 0
     * → 400 dp) while topView leaves to the left (400/400 → 0/800 dp). When both finish, topView
     * is moved back in from the right to 400/400 dp over another 300 ms.
     */
    private void moveScheduleOneByOne1(final View view) {
        PropertyValuesHolder aniXFade1 = PropertyValuesHolder.ofInt("leftMargin",
                (int) (800.0f * getResources().getDisplayMetrics().density),
                (int) (400.0f * getResources().getDisplayMetrics().density));
        PropertyValuesHolder aniXFade2 = PropertyValuesHolder.ofInt("rightMargin",
                (int) (0.0f * getResources().getDisplayMetrics().density),
                (int) (400.0f * getResources().getDisplayMetrics().density));
        // The "2" keys drive topView in the same animator, so both views move in step.
        PropertyValuesHolder aniXFade3 = PropertyValuesHolder.ofInt("leftMargin2",
                (int) (400.0f * getResources().getDisplayMetrics().density),
                (int) (0.0f * getResources().getDisplayMetrics().density));
        PropertyValuesHolder aniXFade4 = PropertyValuesHolder.ofInt("rightMargin2",
                (int) (400.0f * getResources().getDisplayMetrics().density),
                (int) (800.0f * getResources().getDisplayMetrics().density));
        final ValueAnimator fadeAnimator2 = ValueAnimator.ofPropertyValuesHolder(aniXFade1, aniXFade2, aniXFade3, aniXFade4);
        fadeAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator2) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) valueAnimator2.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) valueAnimator2.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view, layoutParams);

                ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
                layoutParams2.leftMargin = (int) valueAnimator2.getAnimatedValue("leftMargin2");
                layoutParams2.rightMargin = (int) valueAnimator2.getAnimatedValue("rightMargin2");
                motherView.updateViewLayout(topView, layoutParams2);
            }
        });
        // The third animation starts only after the shared one ends. It begins with topView at
        // 800/0 dp, so topView jumps from the far left to the far right before sliding in.
        fadeAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                PropertyValuesHolder aniXFade3 = PropertyValuesHolder.ofInt("leftMargin",
                        (int) (800.0f * getResources().getDisplayMetrics().density),
                        (int) (400.0f * getResources().getDisplayMetrics().density));
                PropertyValuesHolder aniXFade4 = PropertyValuesHolder.ofInt("rightMargin",
                        (int) (0.0f * getResources().getDisplayMetrics().density),
                        (int) (400.0f * getResources().getDisplayMetrics().density));
                ValueAnimator fadeAnimator3 = ValueAnimator.ofPropertyValuesHolder(aniXFade3, aniXFade4);
                fadeAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator3) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
                        layoutParams.leftMargin = (int) valueAnimator3.getAnimatedValue("leftMargin");
                        layoutParams.rightMargin = (int) valueAnimator3.getAnimatedValue("rightMargin");
                        motherView.updateViewLayout(topView, layoutParams);
                    }
                });
                fadeAnimator3.setDuration(300);
                fadeAnimator3.start();
            }});

        fadeAnimator2.setDuration(300);
        fadeAnimator2.start();
    }

    /**
     * Right-swipe counterpart of moveScheduleToNextPage1. midView slides off to the right (left
     * 800 dp, right 0), the previous slide is loaded, and then moveScheduleOneByOne2 runs.
     */
    private void moveScheduleToNextPage2(int X, final View view) {

        PropertyValuesHolder aniXFade1 = PropertyValuesHolder.ofInt("leftMargin",X - _xDelta, (int) (800.0f * getResources().getDisplayMetrics().density));
        PropertyValuesHolder aniXFade2 = PropertyValuesHolder.ofInt("rightMargin",-X + _yDelta, (int) (0.0f * getResources().getDisplayMetrics().density));
        ValueAnimator fadeAnimator1 = ValueAnimator.ofPropertyValuesHolder(aniXFade1, aniXFade2);
        fadeAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator1) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) valueAnimator1.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) valueAnimator1.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view, layoutParams);
            }

        });
        fadeAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                makeImage(-1);
                moveScheduleOneByOne2(view);
            }
        });

        fadeAnimator1.setDuration(300);
        fadeAnimator1.start();
    }
    /**
     * Mirror of moveScheduleOneByOne1. midView returns from the left (0/800 → 400/400 dp) while
     * topView leaves to the right (400/400 → 800/0 dp). topView then re-enters from the left to
     * 400/400 dp.
     */
    private void moveScheduleOneByOne2(final View view) {
        PropertyValuesHolder aniXFade1 = PropertyValuesHolder.ofInt("leftMargin",
                (int) (0.0f * getResources().getDisplayMetrics().density),
                (int) (400.0f * getResources().getDisplayMetrics().density));
        PropertyValuesHolder aniXFade2 = PropertyValuesHolder.ofInt("rightMargin",
                (int) (800.0f * getResources().getDisplayMetrics().density),
                (int) (400.0f * getResources().getDisplayMetrics().density));
        PropertyValuesHolder aniXFade3 = PropertyValuesHolder.ofInt("leftMargin2",
                (int) (400.0f * getResources().getDisplayMetrics().density),
                (int) (800.0f * getResources().getDisplayMetrics().density));
        PropertyValuesHolder aniXFade4 = PropertyValuesHolder.ofInt("rightMargin2",
                (int) (400.0f * getResources().getDisplayMetrics().density),
                (int) (0.0f * getResources().getDisplayMetrics().density));
        final ValueAnimator fadeAnimator2 = ValueAnimator.ofPropertyValuesHolder(aniXFade1, aniXFade2, aniXFade3, aniXFade4);
        fadeAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator2) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) valueAnimator2.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) valueAnimator2.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view, layoutParams);

                ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
                layoutParams2.leftMargin = (int) valueAnimator2.getAnimatedValue("leftMargin2");
                layoutParams2.rightMargin = (int) valueAnimator2.getAnimatedValue("rightMargin2");
                motherView.updateViewLayout(topView, layoutParams2);
            }
        });
        fadeAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                PropertyValuesHolder aniXFade3 = PropertyValuesHolder.ofInt("leftMargin",
                        (int) (0.0f * getResources().getDisplayMetrics().density),
                        (int) (400.0f * getResources().getDisplayMetrics().density));
                PropertyValuesHolder aniXFade4 = PropertyValuesHolder.ofInt("rightMargin",
                        (int) (800.0f * getResources().getDisplayMetrics().density),
                        (int) (400.0f * getResources().getDisplayMetrics().density));
                ValueAnimator fadeAnimator3 = ValueAnimator.ofPropertyValuesHolder(aniXFade3, aniXFade4);
                fadeAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator3) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
                        layoutParams.leftMargin = (int) valueAnimator3.getAnimatedValue("leftMargin");
                        layoutParams.rightMargin = (int) valueAnimator3.getAnimatedValue("rightMargin");
                        motherView.updateViewLayout(topView, layoutParams);
                    }
                });
                fadeAnimator3.setDuration(300);
                fadeAnimator3.start();
            }});

        fadeAnimator2.setDuration(300);
        fadeAnimator2.start();
    }

    /**
     * The hardware menu key opens the slide-out menu and is consumed. Every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
                menuShow(menuView,500);
                return true;
        }

        return super.onKeyDown(keycode, e);
    }
    /**
     * A zero-duration translate with fillAfter draws the menu one screen width to the left right
     * away. When it ends, padding of width on the left and -width on the right shifts the content
     * within the view.
     */
    private void menuHide(final ConstraintLayout view) {
        TranslateAnimation anim = new TranslateAnimation(-width, -width, 0, 0);
        anim.setDuration(0);
        anim.setFillAfter(true);
        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // A hardware layer is used while the translation runs and released on end.
                view.setLayerType(ConstraintLayout.LAYER_TYPE_HARDWARE, null);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {

                view.setLayerType(ConstraintLayout.LAYER_TYPE_NONE, null);

                view.setPadding(Math.round(width), 0, Math.round(-width), 0);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Same effect as the menu key, with haptic feedback on the tapped view. The View parameter
     * matches the click-handler signature.
     */
    public void showmenubutton(View v){

        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        menuShow(menuView,500);
    }
    /**
     * The ValueAnimator's own value is never read. Each frame just clears all padding, so the
     * offset left by menuHide or menuBack is removed on the first frame. Meanwhile the translate
     * slides the menu from -width to 0 over time ms. With no fillAfter, the view then stays at its
     * laid-out position.
     */
    private void menuShow(final ConstraintLayout view, int time) {

        ValueAnimator anim = ValueAnimator.ofInt(view.getPaddingRight(), 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.setPadding(0,0,  0, 0);
            }
        });
        anim.setDuration(time);
        anim.start();
        TranslateAnimation anim2 = new TranslateAnimation(-width, 0, 0, 0);
        anim2.setDuration(time);
        anim2.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        view.startAnimation(anim2);
    }

    /**
     * Slides the menu one screen to the left over i ms. Because there is no fillAfter, the end
     * handler sets padding (-width, width) to keep the content pushed aside once the translation
     * is dropped. menuShow clears that padding again.
     */
    private void menuBack(final ConstraintLayout view, int i) {
        TranslateAnimation anim = new TranslateAnimation(0, -width, 0, 0);
        anim.setDuration(i);
        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                view.setPadding((int) -width, 0, (int) width, 0);

            }
            public void onAnimationRepeat(Animation arg0) {
            }
            public void onAnimationStart(Animation arg0) {
            }
        });
        view.startAnimation(anim);
    }
    /**
     * Instantly offsets goButton by half the screen width and holds it there through fillAfter.
     * buttomUpAndDown slides it back from that offset to 0 over 500 ms.
     */
    private void Hidebuttom() {
        TranslateAnimation anim = new TranslateAnimation(width / 2, width / 2, 0, 0);
        anim.setDuration(0);
        anim.setFillAfter(true);
        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
            }
            public void onAnimationRepeat(Animation arg0) {
            }
            public void onAnimationStart(Animation arg0) {
            }
        });
        goButton.startAnimation(anim);
    }

    private void buttomUpAndDown() {
        TranslateAnimation anim = new TranslateAnimation(width / 2, 0, 0, 0);
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
            }
            public void onAnimationRepeat(Animation arg0) {
            }
            public void onAnimationStart(Animation arg0) {
            }
        });
        goButton.startAnimation(anim);
    }

    /**
     * Called by marketAdapter row buttons. It only shows a short toast naming the value.
     */
    @Override
    public void onButtonClickListner(int position, String value,String extra,View v) {
        Toast.makeText(this,"Button click "+value, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the badge when the count is 0 and otherwise shows min(count, 99); a count of 120 shows
     * "99". Visibility is changed only when it differs. Nothing happens while textCartItemCount is
     * null.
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
     * AsyncResponse callback. It dismisses dialog before anything else, so dialog must already
     * exist, as it does after getSchedule. A null output shows the no-network alert. Type "1" is
     * parsed exactly as in getSchedule's onSuccess, and type "2" does nothing.
     */
    @Override
    public void processFinish(StringBuilder output, String typeResult) {
        dialog.dismiss();
        if (output==null) {
            nonetwork();
        }else{
            if (typeResult.equals("1")) {
                try {
                    jArray = new JSONArray(output.toString());
                    jArrayMenu = new JSONArray();
                    // The menu is rebuilt before the header is read, so a missing member object
                    // still leaves a usable menu.
                    jArrayMenu=jArray.getJSONArray(2);

                   makeMenu();

                    jArrayMemberInfo=new JSONObject();
                    jArrayMemberInfo=jArray.getJSONArray(1).getJSONObject(0);

                    SharedPreferences sharedPref = getSharedPreferences("Login", MODE_PRIVATE);
                    String storeLink = sharedPref
                            .getString("severLink", "");
                    // The member icon URL is base + "image/" + appID + "_memicon_" + memberId +
                    // ".png".
                    String memberIconLink = String.format(storeLink + "image/" + getString(R.string.appID)+"_memicon_" + jArrayMemberInfo.getString("memberId").toString()+".png");
                    final LoadPhoto loadPhoto = new LoadPhoto(menuheadIcon);
                    loadPhoto.execute(memberIconLink);

                    String name = jArrayMemberInfo.getString("memberNickName").toString();
                    // An empty nickname shows the login prompt string instead.
                    if (name.length() > 0) {
                        menuheadText1.setText(name);
                    } else {
                        menuheadText1.setText(getString(R.string.profile_login));
                    }

                    String point = jArrayMemberInfo.getString("memRemPoint").toString();
                    int pointint = 0;
                    try {
                        // Non-numeric points leave pointint at 0, which shows the no-points text.
                        // "25" shows "(25" + unit + ")".
                        pointint = Integer.parseInt(point);
                    } catch (NumberFormatException e) {

                    }
                    if (pointint <= 0) {
                        menuheadText2.setText(getString(R.string.profile_no_point));
                    } else {
                        menuheadText2.setText("(" + point + getString(R.string.profile_mem_point_unit) + ")");
                    }
                    // Slides are set up last among the UI steps: count the dots, restart at slide
                    // 0, then show it. Alarms are registered after that, so a missing index 4 does
                    // not block the screen.
                    jArrayPhoto=jArray.getJSONArray(0);
                    pageIndicatorView.setCount(jArrayPhoto.length());
                    photoIndex=0;

                    makeImage(0);
                    loopToRegLocalNotic();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (typeResult.equals("2")) {
            }
        }
    }

    /**
     * setIntent makes later getIntent calls return this intent rather than the one that first
     * started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only ACTION_SEARCH intents yield a query, read from SearchManager.QUERY. It is kept in a
     * local variable.
     */
    private void handleIntent(Intent intent) {
        String query = "";

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    /**
     * Shows a spinner that outside taps cannot dismiss, then posts the stored Unm/Psw as
     * memberName/loginPW to getHome.php. A stored lang of "zh" sends languge=stringChi; any other
     * value sends stringEng. The parameter is not read.
     */
    public void getSchedule(String yyyyMM){
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences pref = getSharedPreferences("Login", MODE_PRIVATE);
        String uname = pref.getString("Unm", "");
        String password = pref.getString("Psw", "");
        String langue= (pref.getString("lang", "").equals("zh"))?"stringChi":"stringEng";
        String url= String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")+"getHome.php?languge=%s",langue);
        AsyncHttpClient client = new AsyncHttpClient();
        // The callbacks below run asynchronously after this method returns. The response handler
        // then replaces jArray and the fields derived from it.
        client.post(url,new RequestParams("memberName", uname, "loginPW", password),new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if(dialog != null){
                    dialog.dismiss();
                }
                // The body is decoded as UTF-8 before being parsed as a JSON array. Any parse
                // failure is only printed, leaving whatever fields were already set.
                String responseText = new String(response, StandardCharsets.UTF_8);
                try {
                    jArray = new JSONArray(responseText);

                    jArrayMenu = new JSONArray();
                    jArrayMenu=jArray.getJSONArray(2);

                    makeMenu();

                    jArrayMemberInfo=new JSONObject();
                    jArrayMemberInfo=jArray.getJSONArray(1).getJSONObject(0);

                    SharedPreferences sharedPref = getSharedPreferences("Login", MODE_PRIVATE);
                    String storeLink = sharedPref
                            .getString("severLink", "");
                    String memberIconLink = String.format(storeLink + "image/" + getString(R.string.appID)+"_memicon_" + jArrayMemberInfo.getString("memberId").toString()+".png");
                    final LoadPhoto loadPhoto = new LoadPhoto(menuheadIcon);
                    loadPhoto.execute(memberIconLink);

                    String name = jArrayMemberInfo.getString("memberNickName").toString();
                    if (name.length() > 0) {
                        menuheadText1.setText(name);
                    } else {
                        menuheadText1.setText(getString(R.string.profile_login));
                    }

                    String point = jArrayMemberInfo.getString("memRemPoint").toString();
                    int pointint = 0;
                    try {
                        pointint = Integer.parseInt(point);
                    } catch (NumberFormatException e) {

                    }
                    if (pointint <= 0) {
                        menuheadText2.setText(getString(R.string.profile_no_point));
                    } else {
                        menuheadText2.setText("(" + point + getString(R.string.profile_mem_point_unit) + ")");
                    }
                    jArrayPhoto=jArray.getJSONArray(0);
                    pageIndicatorView.setCount(jArrayPhoto.length());
                    photoIndex=0;

                    makeImage(0);
                    loopToRegLocalNotic();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                nonetwork();
                if(dialog !=null){
                    dialog.dismiss();
                }
            }

            // The spinner is dismissed on the first retry, so it is no longer shown while later
            // attempts run.
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if(dialog !=null){
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * Back does not call super. It only slides the menu away, so the back key never finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {
        menuBack(menuView,500);
    }


    /**
     * A simple alert with the no-network title and message and a Close button that dismisses it.
     */
    public void nonetwork(){
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title).create();
        alert.show();
    }

    @Override
        public void onResume(){
        // The receiver is registered on resume and unregistered on pause, so "myFunction"
        // broadcasts are handled only while the screen is in the foreground.
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("myFunction"));
    }
        @Override
    public void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
/**
 * An empty stored user name or password opens member_Join with loginOrOpen=login. Otherwise the
 * profile screen opens through goclass.
 */
public void goProfile(View v){
    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    SharedPreferences sharedPref = getSharedPreferences("Login", MODE_PRIVATE);
    String memberNLogin, pswNLogin;
    memberNLogin = sharedPref
            .getString("Unm", "");
    pswNLogin = sharedPref
            .getString("Psw", "");
    if (memberNLogin.length() == 0 || pswNLogin.length() == 0) {
        Intent goToLogin = new Intent(this, member_Join.class);
        goToLogin.putExtra("loginOrOpen", "login");
        startActivity(goToLogin);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }else {
        goclass("profileview","");
    }
}
    /**
     * Handles "myFunction" local broadcasts by showing an alert whose title is the value1 extra
     * and which has a Close button.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String getMSGtitle = intent.getStringExtra("value1");
            AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(homeView.this);
            alert.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            })
                    .setTitle(getMSGtitle).create();
            alert.show();
        }
    };

    /**
     * Stores the chosen sub-shop under shopSubType in "Login". Text that does not parse counts as
     * 0 and clears the value, a positive number stores the original string, and a negative one
     * leaves it unchanged. For one app ID nothing is stored. For example, "3" stores "3" and "abc"
     * stores "".
     */
    public void saveSubSHop(String subshopNum) {

        int num = 0;
        try {
            num = Integer.parseInt(subshopNum);
        } catch (NumberFormatException e) {

        }

        String APPID = getString(R.string.appID);
        if (!APPID.equals("018")) {
            if (num == 0) {
                SharedPreferences.Editor sp = getSharedPreferences("Login", MODE_PRIVATE).edit();
                sp.putString("shopSubType", "");
                // commit writes synchronously, so the value is saved before goclass starts
                // marketList.
                sp.commit();
            } else if (num > 0) {
                SharedPreferences.Editor sp = getSharedPreferences("Login", MODE_PRIVATE).edit();
                sp.putString("shopSubType", subshopNum);
                sp.commit();
            }
        }
    }

    /**
     * Returning true without adding items keeps the options menu enabled but empty; the menu key
     * is taken by onKeyDown instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
