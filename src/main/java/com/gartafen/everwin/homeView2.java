/*
 * Runs the home screen: it fetches one JSON payload for the logged-in member, turns it into a
 * scrolling list of content sections and a slide-in side menu, and sends taps on either to other
 * activities. getSchedule posts the stored credentials and, on success, splits the response array
 * by index: 0 member info, 1 menu entries, 2 booking times for reminder alarms, 3 contact block, 4
 * section list, 5 optional ad and 6 optional booking reminder; processFinish parses the same
 * layout when a result arrives through AsyncResponse. makeHome2List and makeMenu convert those
 * parts into News rows for their adapters. Row and menu clicks come back through
 * onButtonClickListner and the menu item listener, and most of them end in goclass, which maps a
 * screen key to an activity. The "Login" shared preferences carry the credentials, server base
 * link, theme colours, sub-shop and sub-blog selections and a reloadHome flag that onResume checks
 * before fetching again.
 */
package com.gartafen.everwin;

import android.Manifest;
import android.animation.ValueAnimator;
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class homeView2 extends AppCompatActivity implements
        AsyncResponse, homeView2Adapter.customButtonListener,View.OnTouchListener {

    SearchView user_search;
    TextView topic, headText1,headText2;
    ListView list;
    ListView home2List;
    /**
     * jArray holds the whole last server response, and goBkReminderAction reads entry 6 from it
     * again. jArrayMenu is the menu part, whose indices match menu list rows.
     */
    JSONArray jArray, jArrayMenu,jArrayPhoto;
    /**
     * Static, so every instance of this activity shares it; each successful load replaces it with
     * response entry 4, and onButtonClickListner indexes it with row position minus one.
     */
    static JSONArray jArrayMidInfor;
    /**
     * jsonContact is response entry 3: header texts plus the phone, email and WhatsApp data for
     * the footer actions. jsonHomeAds is the optional entry 5 read by showHomeAds and
     * ads_seedetail.
     */
    JSONObject jsonContact,jArrayMemberInfo,jsonHomeAds;
    ArrayList<News> newsList;
    ImageView headIcon, menuheadIcon;
    String pass, unm, comeInString;
    TextView menuheadText1, menuheadText2,bkReminderLB1,bkReminderLB2;
    ConstraintLayout menuView,bkReminderParent;
    ImageButton menuButton,scanQrButton;
    ImageView naviBackfround,adsImage;
    ConstraintLayout motherView;
    ConstraintLayout adsParentView;
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    /**
     * Screen size in pixels, captured in onCreate; width is how far menuHide, menuShow and
     * menuBack slide the side menu.
     */
    float width, height;
    int joinCount=0;
    ProgressDialog dialog;
    private static final String TAG = "home2List";
    MenuItem searchItem;
    RelativeLayout searchOptionView;
    /**
     * Icon colour scheme: 1 selects the gray icons, any other value the white ones.
     * makeAppVeraible sets it from a string resource, then from the "home2style" preference if one
     * is saved.
     */
    int style;

    int mCartItemCount=0;
    int pageNum=1;
    /**
     * menuOpen is true while the side menu is shown and stops menuShow from running twice;
     * naviOpen records whether the header background has faded in, so the scroll listener fades it
     * once per crossing.
     */
    boolean menuOpen=false,naviOpen=false;

    /**
     * Set by makeHome2List when any shop section exists; it turns the right header button into a
     * cart button in both the icons and goScenQrCodeAction.
     */
    boolean haveShop=false;
    homeView2Adapter customAdapter;
    ArrayList<News>homeList;
    TextView textCartItemCount;
    Button goButton;
    String selectedStaffID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts with empty JSON containers so that anything reading them before the first
        // response finds empty data rather than null.
        jArrayPhoto=new JSONArray();
        jArrayMemberInfo=new JSONObject();
        jArrayMidInfor=new JSONArray();
        jsonContact = new JSONObject();

        // Only the pixel width and height are kept; they are read before super.onCreate because
        // they do not depend on the layout.
        Display androidDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        androidDisplay.getMetrics(dm);
        float density  = this.getResources().getDisplayMetrics().density;
        height = dm.heightPixels;
        width = dm.widthPixels;

        super.onCreate(savedInstanceState);
        // Every findViewById call below needs this layout to be inflated first.
        setContentView(R.layout.activity_home2_view);

        bkReminderParent = (ConstraintLayout) findViewById(R.id.bkReminderParent);
        bkReminderLB1=(TextView)findViewById(R.id.textView20);
        bkReminderLB2=(TextView)findViewById(R.id.textView21);
        // The booking reminder banner stays hidden until a response with a non-empty entry 6 shows
        // it.
        bkReminderParent.setVisibility(View.GONE);

        menuheadIcon = (ImageView) findViewById(R.id.headiconimage);
        menuheadText1 = (TextView) findViewById(R.id.tvmenu1);
        menuheadText2 = (TextView) findViewById(R.id.tvmenu2);

        menuView = (ConstraintLayout) findViewById(R.id.menuView);
        menuButton=(ImageButton)findViewById(R.id.imageButton2);
        scanQrButton=(ImageButton)findViewById(R.id.imageButton13);
        naviBackfround=(ImageView) findViewById(R.id.imageView58)    ;
        motherView=(ConstraintLayout)findViewById(R.id.motherView);
        adsParentView=(ConstraintLayout)findViewById(R.id.adsParentView1);
        // The ad overlay stays hidden until showHomeAds finds an ad in the response.
        adsParentView.setVisibility(View.GONE);
        adsImage=(ImageView)findViewById(R.id.imageView82);

        home2List=(ListView)findViewById(R.id.infoListView);
        // Has to run before the style check below, because it sets style, and after home2List and
        // naviBackfround are found, because it colours them.
        makeAppVeraible();

        // Header icons start in the colour that fits the theme; the scroll listener and
        // makeHome2List later swap them again.
        if(style==1){
            menuButton.setImageDrawable(getResources().getDrawable(R.drawable.home_munu_300_gray));
            scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.home_scanicon_300_gray));
        }
        else{
            menuButton.setImageDrawable(getResources().getDrawable(R.drawable.home_munu_300_white));
            scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.home_scanicon_300_white));
        }





        // Fades the booking banner while the user drags the list, and fades the header background
        // in or out as the first row leaves or returns.
        home2List.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Only a visible banner is animated: it fades to transparent when a touch scroll
                // starts and back to opaque when scrolling goes idle. setFillAfter keeps the end
                // alpha after the 500 ms.
                if(bkReminderParent.getVisibility()==View.VISIBLE){
                    if(scrollState == SCROLL_STATE_TOUCH_SCROLL)
                    {
                        AlphaAnimation fades = new AlphaAnimation(1.0f, 0.0f);
                        fades.setDuration(500);
                        fades.setFillAfter(true);
                        bkReminderParent.startAnimation(fades);
                    }
                    if(scrollState == SCROLL_STATE_IDLE)
                    {
                        AlphaAnimation fades = new AlphaAnimation(0.0f, 1.0f);
                        fades.setDuration(500);
                        fades.setFillAfter(true);
                        bkReminderParent.startAnimation(fades);
                    }
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount)
            {
                // Row 0 is the header row, so a first visible index of 1 means it has scrolled out
                // of view. The background is then made opaque and faded in, and the icons switch
                // to gray; with a shop present the right button shows the gray cart.
                if(firstVisibleItem == 1 && naviOpen==false){
                    naviBackfround.setAlpha((float) 1);
                    naviOpen=true;
                    AlphaAnimation fades = new AlphaAnimation(0.0f, 1.0f);
                    fades.setDuration(500);
                    fades.setFillAfter(true);
                    naviBackfround.startAnimation(fades);
                    menuButton.setImageDrawable(getResources().getDrawable(R.drawable.home_munu_300_gray));
                    if(haveShop){
                        scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.shopcart_home_gary));
                    }
                    else {
                        scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.home_scanicon_300_gray));
                    }
                }
                // Scrolling back to row 0 fades the background out and restores icons that match
                // style and haveShop, the same choice makeHome2List makes.
                if(firstVisibleItem == 0 && naviOpen==true){
                    naviOpen=false;
                    AlphaAnimation fades = new AlphaAnimation(1.0f, 0.0f);
                    fades.setDuration(500);
                    fades.setFillAfter(true);
                    naviBackfround.startAnimation(fades);

                    if(style==1){
                        menuButton.setImageDrawable(getResources().getDrawable(R.drawable.home_munu_300_gray));
                        if(haveShop){
                            scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.shopcart_home_gary));
                        }
                        else {
                            scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.home_scanicon_300_gray));
                        }
                    }
                    else {
                        menuButton.setImageDrawable(getResources().getDrawable(R.drawable.home_munu_300_white));
                        if(haveShop){
                            scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.shopcart_home_white));
                        }
                        else {
                            scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.home_scanicon_300_white));
                        }
                    }
                }
            }

        });


        // Starts the first load right away; getSchedule shows its own modal spinner.
        getSchedule(null);
        setProgressBarIndeterminateVisibility(true);
        // The activity draws its own header, so the support action bar is hidden.
        getSupportActionBar().hide();

        list = (ListView) findViewById(R.id.menuList);
        list.setClickable(true);
        // Menu rows are built one per jArrayMenu entry, so position indexes jArrayMenu directly;
        // the length check ignores rows beyond the current entries.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                if(jArrayMenu.length()>position){
                    String menutype="";
                    try {

                        // For shop and news-feed entries, menuVar1 is saved as the sub-shop or
                        // sub-blog choice before navigating; saveSubSHop and saveSubBlog catch bad
                        // numbers themselves.
                        menutype=jArrayMenu.getJSONObject(position).getString("menuType").toString();
                        if(menutype.equals("shopview") || menutype.equals("shopviewsmall")){
                            try {
                                saveSubSHop(jArrayMenu.getJSONObject(position).getString("menuVar1"));
                            } catch (NumberFormatException nfe) {

                            }
                        }
                        if(menutype.equals("newfeedview")){
                            try {
                                saveSubBlog(jArrayMenu.getJSONObject(position).getString("menuVar1"));
                            } catch (NumberFormatException nfe) {

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a JSON error; menutype then stays empty, and an empty key
                    // matches nothing in goclass, so nothing opens.
                    goclass(menutype,"");
                }

            }
        });


        // Parks the menu off the left edge at once, since the hide animation has zero duration.
        menuHide(menuView);

        // askStoreFile holds the yyyyMMdd day on which the storage prompt was last accepted; the
        // "0" default, like any unparsable value, parses to 0.
        String check=getSharedPreferences("Login", MODE_PRIVATE).getString("askStoreFile", "0");
        SimpleDateFormat sdf =new  SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String reportDate = sdf.format(new Date());

        int previousDate=0;
        int dateIs=0;
        try {
            previousDate=Integer.parseInt(check);
        }
        catch (NumberFormatException e)
        {

        }
        try {
            dateIs=Integer.parseInt(reportDate);
        }
        catch (NumberFormatException e)
        {

        }

        // The dates are compared as yyyyMMdd integers, not as day counts: moving from MMdd 0131 to
        // 0201 adds 70, while 30 days inside one month adds at most 30. A previousDate of 0 always
        // brings up the prompt.
        if((dateIs>(previousDate+30) || previousDate==0)){
            // Asks only when both write and read storage are denied.
            if (
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(R.string.storeimage_ask_title);
                builder.setMessage(R.string.storeimage_ask_title_detail);

                builder.setPositiveButton(R.string.storeimage_ask_title_next_step,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
                                SimpleDateFormat sdf =new  SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                String reportDate = sdf.format(new Date());
                                // The day is saved when the user taps the positive button, before
                                // the system dialog, so the gap check applies whatever the user
                                // then grants. Dismissing the cancelable dialog saves nothing, so
                                // the prompt comes back on the next launch.
                                editor.putString("askStoreFile", reportDate);
                                editor.commit();

                                ActivityCompat.requestPermissions(homeView2.this,
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                ,Manifest.permission.READ_EXTERNAL_STORAGE,}, 999);

                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        }





    }



    /**
     * Fills the side menu with one News row per menu entry, using menuName as the row text, so
     * list positions and jArrayMenu indices stay the same.
     */
    private void makeMenu(){
        // An empty menu array keeps whatever newsList already held instead of making a new list.
        if(jArrayMenu.length()>0) {
            newsList = new ArrayList<News>();
        }
        for (int i = 0; i < jArrayMenu.length(); i++) {
            News news1 = new News();

            try {
                // A missing menuName leaves a row without text, but the row is still added so
                // later indices stay aligned.
                news1.setItemDetail1(jArrayMenu.getJSONObject(i).getString("menuName").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newsList.add(news1);
        }
        menuAdapter myAdapter = new menuAdapter(this.getApplicationContext(),
                R.layout.row_homemenu, newsList);
        list.setAdapter(myAdapter);
    }

    /**
     * Lays out rows as header (row 0, from jsonContact), one row per section (row i uses
     * jArrayMidInfor[i-1]), and a footer (last row). For example, 3 sections give 5 rows, and row
     * 2 shows section 1. Type codes are 0 header or unknown, 1 shop, 8 shopsmall, 2 book, 9
     * booksmall, 3 blog, 4 coupon, 6 stamp, 7 cirle and 5 footer. With no sections it does
     * nothing, so any earlier adapter stays in place.
     */
    private void makeHome2List(){
        if(jArrayMidInfor.length()>0) {
            try {
                homeList = new ArrayList<News>();

                // Two extra iterations for the header and footer rows.
                for (int i = 0; i < jArrayMidInfor.length()+2; i++) {
                    News news1 = new News();
                    if(i==0){
                        news1.setTypeNum(0);
                        news1.setItemDetail1(jsonContact.getString("home2topic"));
                        news1.setItemDetail2(jsonContact.getString("home2text"));
                        news1.setItemDetail13(jsonContact.getString("home2image"));
                    }
                    else if(i==jArrayMidInfor.length()+1){
                        news1.setTypeNum(5);
                        // The footer gets the whole contact object as a string;
                        // onButtonClickListner handles the footer actions under typestring "end".
                        news1.setItemDetail2(jsonContact.toString());
                    }
                    else {
                        // A shop section also switches the header into cart mode: haveShop is set,
                        // the label reads "Cart", and the cart icon is chosen for the current
                        // style.
                        if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "shop") || Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "shopsmall")){
                            if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "shop")){
                                news1.setTypeNum(1);
                            }
                            haveShop=true;
                            ((TextView) findViewById(R.id.textView13_word)).setText("Cart");
                            if(style==1){
                                scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.shopcart_home_gary));
                            }
                            else {
                                scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.shopcart_home_white));
                            }
                            if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "shopsmall")){
                                news1.setTypeNum(8);
                            }
                            // The section's item array travels to the adapter as a JSON string and
                            // the title as text; positionNum stores the row index that click
                            // callbacks return.
                            news1.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news1.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news1.setPositionNum(i);
                        }

                        else if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "book") || Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "booksmall")){
                            if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "book")){
                                news1.setTypeNum(2);
                            }
                            if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "booksmall")){
                                news1.setTypeNum(9);
                            }
                            news1.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news1.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news1.setPositionNum(i);
                        }

                        else if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "blog")){
                            news1.setTypeNum(3);
                            news1.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news1.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news1.setPositionNum(i);
                        }

                        else if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "coupon")){
                            news1.setTypeNum(4);
                            news1.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news1.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news1.setPositionNum(i);
                        }
                        else if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "stamp")){
                            news1.setTypeNum(6);
                            news1.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news1.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news1.setPositionNum(i);
                        }
                        else if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "cirle")){
                            news1.setTypeNum(7);
                            news1.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news1.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news1.setPositionNum(i);
                        }
                        else {
                            // An unrecognised section type becomes a plain type-0 row with no
                            // data.
                            news1.setTypeNum(0);
                        }

                    }
                    homeList.add(news1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            customAdapter = new homeView2Adapter(this, R.id.text,homeList);
            // Button taps inside rows come back to onButtonClickListner on this activity.
            customAdapter.setCustomButtonListner(homeView2.this);
            home2List.setAdapter(customAdapter);
        }
    }


    /**
     * Response entry 2 is an object keyed by yyyyMMdd strings, each mapping to an array whose
     * first element is a time with the minutes as its last two digits, such as "930" or "1430".
     * Each entry schedules a broadcast to AlarmReceiver one hour before the booking, as long as
     * that moment is still ahead. The request code is the key's index, so with FLAG_UPDATE_CURRENT
     * a later load replaces the alarm at the same index instead of adding another.
     */
    private void loopToRegLocalNotic() throws JSONException {

        Intent alarmIntent = new Intent(this, AlarmReceiver.class);


        // Throws if entry 2 is not an object; both callers run this inside their outer try, so a
        // throw skips any steps after it there, including the booking banner in getSchedule.
        JSONObject thisSelectArray=jArray.getJSONObject(2);

        // An empty object schedules nothing.
        if(thisSelectArray.length()>0){
            for (int i=0;i<thisSelectArray.names().length();i++){

                String dateInfo=thisSelectArray.names().getString(i);
                String timeInfo=thisSelectArray.getJSONArray(dateInfo).getString(0);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd H:mm");
                SimpleDateFormat sdfTime = new SimpleDateFormat("Hmm");
                // Splits off the last two characters as minutes: "1430" gives hour "14" and
                // minutes "30", so the parsed text is the date key plus " 14:30"; "930" gives
                // "9:30", which the H pattern also accepts.
                String timeRaw1=timeInfo.substring(timeInfo.length()-2);
                String timeRaw2=timeInfo.substring(0,timeInfo.length()-2);
                String dateTimeIs=dateInfo+" "+timeRaw2+":"+timeRaw1;

                Date date = null;
                try {
                    date = sdf.parse(dateTimeIs);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String message = "";

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The reminder fires 60 minutes early, so a 14:30 booking alarms at 13:30.
                calendar.add(Calendar.MINUTE, -60);

                Calendar cal = Calendar.getInstance();

                // Reminder times already in the past are skipped.
                if(calendar.getTimeInMillis()>cal.getTimeInMillis()){

                    String stringHour=getString(R.string.hour_later_Look_forward_to_serving_you);
                    message = getString(R.string.Your_booking_will_be_started)+" 1 "+stringHour;
                    alarmIntent.putExtra("topic", getString(R.string.Reminder));
                    alarmIntent.putExtra("msg", message);
                    // The same loop index goes into the extra "id" and the PendingIntent request
                    // code, which keeps one alarm per index.
                    alarmIntent.putExtra("id", Integer.toString(i));
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, i, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // Both calls use the same PendingIntent, so the setExact call replaces the
                    // alarm that set just registered, leaving one exact wake-up alarm.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                }

            }
        }

    }

    /**
     * Maps a screen key to an activity. Branches that need a value (class2send non-empty) start
     * their target directly with an extra. The others set class2go, and one generic launch happens
     * at the end. "homeview" only slides the menu closed, and an unknown key does nothing. Keys
     * that call class2send.length() need a non-null value; callers that pass null use
     * "aboutusview", which does not read it.
     */
    private void goclass(String theString,String class2send){
        Class class2go=null;


        if(Objects.equals(theString, "homeview")){
            menuBack(menuView,500);
        }
        // Without an id the feed list opens normally; with one it opens with comeInBlogID.
        if(Objects.equals(theString, "newfeedview")){
            if(class2send.length()<=0){
                class2go = feedsList.class;
            }
            else {
                Intent mainAct = new Intent(this, feedsList.class);
                mainAct.putExtra("comeInBlogID",class2send);
                startActivity(mainAct);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
        if(Objects.equals(theString, "shopview") || Objects.equals(theString, "shopviewsmall") ){
            class2go = marketList.class;
        }
        // With an id the schedule screen opens with selectedIndex2ID; without one the staff list
        // opens.
        if(Objects.equals(theString, "bookingview") || Objects.equals(theString, "bookingviewsmall") ){
            if(class2send.length()>0){
                Intent mainAct = new Intent(this, scheduleList.class);
                mainAct.putExtra("selectedIndex2ID",class2send);
                startActivity(mainAct);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
            else {
                class2go = staffList.class;
            }

        }
        if(Objects.equals(theString, "showqrview")){
            class2go = qr_code_gen.class;
        }
        if(Objects.equals(theString, "scanqrview")){
            class2go = qr_code_scan.class;
        }
        if(Objects.equals(theString, "profileview")){
            class2go = profile_setting.class;
        }
        if(Objects.equals(theString, "aboutusview")){
            class2go = about_us.class;
        }
        if(Objects.equals(theString, "aboutusview")){
            class2go = about_us.class;
        }
        if(Objects.equals(theString, "depositview")){
            class2go = marketPayment_customAmount.class;
        }
        if(Objects.equals(theString, "paymentsub")){
            class2go = marketPayment_subList.class;
        }
        if(Objects.equals(theString, "shoprecordview")){
            class2go = marketRecordList.class;
        }
        if(Objects.equals(theString, "shopproductview")){
            // Product and category keys do nothing when no value is given.
            if(class2send.length()>0){
                Intent mainAct = new Intent(this, marketItemDetail.class);
                mainAct.putExtra("name1",class2send);
                startActivity(mainAct);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
        if(Objects.equals(theString, "shoplist_withcat")){
            if(class2send.length()>0){
                Intent mainAct = new Intent(this, marketList.class);
                mainAct.putExtra("comeInCat",class2send);
                startActivity(mainAct);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
        if(Objects.equals(theString, "mcquestionview") ){
            class2go = mcQuestionList.class;

        }
        if(Objects.equals(theString, "couponview") ){
            // With a coupon id the list opens with comeInCouponID, started without the custom
            // transition.
            if(class2send.length()>0){
                Intent mainAct = new Intent(this, couponList.class);
                mainAct.putExtra("comeInCouponID",class2send);
                startActivity(mainAct);
            }
            else {
                class2go = couponList.class;
            }


        }
        if(Objects.equals(theString, "home2view") ){
            class2go = homeView2.class;
        }
        if(Objects.equals(theString, "restart") ){
            class2go = member_Join.class;
        }
        if(Objects.equals(theString, "referview") ){
            class2go = memberReferList.class;
        }



        // Branches that start an activity themselves leave class2go null, so no second activity
        // starts here.
        if(class2go!=null){
            Intent mainAct = new Intent(this, class2go);
            startActivity(mainAct);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }


    }


    /**
     * Consumes every touch event it receives without acting on its type or coordinates.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {

        final float x = event.getRawX();
        final float y = event.getRawY();
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {

        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {


        }
        return true;
    }


    private void sendWhatapp(String thisNumber){
        if(whatsappInstalledOrNot("com.whatsapp")) {
            Intent sendIntent =new Intent(Intent.ACTION_MAIN);
            sendIntent.setComponent(new ComponentName("com.whatsapp","com.whatsapp.Conversation"));
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(thisNumber)+"@s.whatsapp.net");
            startActivity(sendIntent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        else{
            goclass("aboutusview",null);
        }
    }

    /**
     * Treats the package as installed when the package manager can look it up;
     * NameNotFoundException means it is not installed.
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
        return app_installed ;
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE. Without that permission it opens the
     * about-us screen instead and does not ask for the permission here.
     */
    private void phonecall(String thisNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + thisNumber));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            goclass("aboutusview",null);
            return;
        }
        startActivity(callIntent);

    }

    /**
     * A mailto URI carries the address, subject and body go in as extras, and the chooser lets the
     * user pick an email app.
     */
    private void sendEmail(String emailAddress,String emailToppic,String emailText){

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",emailAddress, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailToppic);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);

        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));

    }

    /**
     * The hardware menu key opens the side menu and is consumed even when the menu is already
     * open; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {

        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                if(menuOpen==false){
                    menuShow(menuView,500);
                }
                return true;
        }

        return super.onKeyDown(keycode, e);
    }

    /**
     * A zero-length translation from -width to -width with fillAfter moves the menu off the left
     * edge at once. When it ends, the padding is set to width on the left and -width on the right.
     */
    private void menuHide(final ConstraintLayout theView) {
        TranslateAnimation animate = new TranslateAnimation(-width, -width, 0, 0);
        animate.setDuration(0L);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                // A hardware layer is used only while the animation runs and is removed at its
                // end.
                theView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                theView.setLayerType(View.LAYER_TYPE_NONE, null);

                theView.setPadding(Math.round(width), 0 ,Math.round(-width), 0);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        theView.startAnimation(animate);

    }

    /**
     * Click handler for the menu button; gives haptic feedback and opens the menu if it is closed.
     */
    public void showmenubutton(View v){
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if(menuOpen==false){
            menuShow(menuView,500);
        }
    }

    /**
     * Sets menuOpen before animating so that taps during the slide do not start it again. The
     * ValueAnimator's update listener sets all padding to zero on each frame, clearing the padding
     * menuHide or menuBack left, while the TranslateAnimation slides the view from -width to its
     * layout position over theTime ms.
     */
    private void menuShow(final ConstraintLayout theView,int theTime){
        menuOpen=true;

        ValueAnimator va = ValueAnimator.ofInt(theView.getPaddingRight(), 0);
        int mDuration = theTime;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                theView.setPadding(0, 0, 0, 0);
            }
        });
        va.setDuration(mDuration);
        va.start();

        TranslateAnimation animate = new TranslateAnimation(-width,0,0,0);
        animate.setDuration(mDuration);
        animate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                theView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                theView.setLayerType(View.LAYER_TYPE_NONE, null);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        theView.startAnimation(animate);

    }

    /**
     * Clears menuOpen and slides the menu from its place to -width. The slide has no fillAfter;
     * when it ends, the padding is set to -width on the left and width on the right.
     */
    private void menuBack(final ConstraintLayout theView,int theTime) {
        menuOpen=false;
        TranslateAnimation animate = new TranslateAnimation(0,-width,0,0);
        animate.setDuration(theTime);
        animate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                theView.setPadding(-(int) width, 0, (int) width, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        theView.startAnimation(animate);

    }



    /**
     * AsyncResponse callback. It dismisses the spinner getSchedule created, so getSchedule must
     * have run first. A null result shows the no-network dialog. Type "1" parses the same layout
     * as getSchedule's success handler, except the booking banner; type "2" is accepted without
     * any action.
     */
    @Override
    public void processFinish(final StringBuilder result, String theType) {
        dialog.dismiss();

        if(result==null){
            nonetwork();
        }
        else {
            if(theType.equals("1")){
                try {
                    jArray = new JSONArray(result.toString());

                    jArrayMidInfor=new JSONArray();
                    jsonContact = jArray.getJSONObject(3);
                    jArrayMidInfor = jArray.getJSONArray(4);
                    makeHome2List();
                    // The ad entry is optional: a missing index 5 is only logged, and the menu and
                    // member parts still load.
                    try {
                        jsonHomeAds = jArray.getJSONObject(5);
                        showHomeAds();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    jArrayMenu = new JSONArray();
                    jArrayMenu = jArray.getJSONArray(1);
                    makeMenu();

                    jArrayMemberInfo = jArray.getJSONArray(0).getJSONObject(0);
                    String serverlink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","");
                    // The member icon URL is the server link, then "image/", the app id,
                    // "_memicon_", the memberId and ".png".
                    String imageurl=String.format(serverlink+"image/"+getString(R.string.appID)+"_memicon_"+jArrayMemberInfo.getString("memberId").toString()+".png");
                    new LoadPhoto(menuheadIcon).execute(imageurl);
                    String memberNickName=jArrayMemberInfo.getString("memberNickName").toString();
                    if(memberNickName.length()>0){
                        menuheadText1.setText(memberNickName);
                    }
                    else {
                        menuheadText1.setText(getString(R.string.profile_login));
                    }

                    String remPoint=jArrayMemberInfo.getString("memRemPoint").toString();
                    // Non-numeric points count as 0 and show the no-points text; "120" shows
                    // "(120" plus the unit text and ")".
                    int pointInt=0;
                    try {
                        pointInt=Integer.parseInt(remPoint);
                    }
                    catch (NumberFormatException e)
                    {

                    }

                    if(pointInt<=0){
                        menuheadText2.setText(getString(R.string.profile_no_point));
                    }
                    else{
                        menuheadText2.setText("("+remPoint+getString(R.string.profile_mem_point_unit)+")");
                    }

                    loopToRegLocalNotic();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else  if(theType.equals("2")){
            }
        }

    }

    /**
     * setIntent makes getIntent return this newest intent from now on, not the one that created
     * the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }


    /**
     * Reads the search query only when the intent's action is ACTION_SEARCH.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }



    /**
     * Shows a modal spinner and posts memberName and loginPW from preferences to the server link
     * plus "getHomeType2.php?languge=stringEng|stringChi&subShop=<shopSubType>". The success
     * handler fills every part of the screen from the response.
     */
    public void getSchedule(String typeString){

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences settings = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = settings.getString("Unm", "");
        String pass = settings.getString("Psw", "");

        String languagetype = getSharedPreferences("Login", MODE_PRIVATE).getString("lang", "");
        String stringWord2send="stringEng";
        // Only the language code "zh" selects Chinese strings; any other value, empty included,
        // sends English.
        if(languagetype.equals("zh")){
            stringWord2send="stringChi";
        }

        String asynFetchLink="getHomeType2.php"+"?"+"languge="+stringWord2send;

        String shopsubnum = getSharedPreferences("Login", MODE_PRIVATE).getString("shopSubType", "");
        // An empty shopSubType still sends the parameter, just with no value.
        asynFetchLink+="&subShop="+shopsubnum;


        String serverlink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","");
        String fileURL = String.format(serverlink+asynFetchLink);

        SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
        // Clears the reload flag before the request, so onResume will not fetch again until
        // something sets it to "yes".
        editor.putString("reloadHome", "");
        editor.commit();

        AsyncHttpClient client = new AsyncHttpClient();
        // The handler is created on the UI thread, and the library delivers its callbacks on the
        // creating thread's looper, so they can update views directly.
        client.post(fileURL, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Hide Progress Dialog

                dialog.dismiss();

                // The body is decoded as UTF-8 and must be a JSON array; a parse failure is logged
                // and leaves the screen as it was, with the spinner already dismissed.
                String s = new String(response, StandardCharsets.UTF_8);
                try {
                    jArray = new JSONArray(s);

                    jArrayMidInfor=new JSONArray();
                    jsonContact = jArray.getJSONObject(3);
                    jArrayMidInfor = jArray.getJSONArray(4);
                    makeHome2List();
                    try {
                        jsonHomeAds = jArray.getJSONObject(5);
                        showHomeAds();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    jArrayMenu = new JSONArray();
                    jArrayMenu = jArray.getJSONArray(1);
                    makeMenu();

                    jArrayMemberInfo = jArray.getJSONArray(0).getJSONObject(0);
                    String serverlink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","");
                    String imageurl=String.format(serverlink+"image/"+getString(R.string.appID)+"_memicon_"+jArrayMemberInfo.getString("memberId").toString()+".png");
                    new LoadPhoto(menuheadIcon).execute(imageurl);
                    String memberNickName=jArrayMemberInfo.getString("memberNickName").toString();
                    if(memberNickName.length()>0){
                        menuheadText1.setText(memberNickName);
                    }
                    else {
                        menuheadText1.setText(getString(R.string.profile_login));
                    }

                    String remPoint=jArrayMemberInfo.getString("memRemPoint").toString();
                    int pointInt=0;
                    try {
                        pointInt=Integer.parseInt(remPoint);
                    }
                    catch (NumberFormatException e)
                    {

                    }

                    if(pointInt<=0){
                        menuheadText2.setText(getString(R.string.profile_no_point));
                    }
                    else{
                        menuheadText2.setText("("+remPoint+getString(R.string.profile_mem_point_unit)+")");
                    }

                    loopToRegLocalNotic();

                    try {
                        // Entry 6 is optional. When it has entries, the banner shows the first
                        // one's bookService, and goBkReminderAction opens that same entry.
                        if(jArray.getJSONArray(6).length()>0){
                            bkReminderParent.setVisibility(View.VISIBLE);
                            bkReminderLB1.setText(jArray.getJSONArray(6).getJSONObject(0).getString("bookService"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed request shows the no-network dialog and dismisses the spinner.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                // Hide Progress Dialog
                nonetwork();
                dialog.dismiss();
            }

            // The spinner is dismissed when a retry starts, so the retry happens without the modal
            // dialog.
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                dialog.dismiss();
            }
        });

    }



    /**
     * Back only slides the menu closed; super is never called, so the back key does not finish
     * this activity.
     */
    @Override
    public void onBackPressed() {
        menuBack(menuView,500);
    }

    /**
     * Plain alert with a title, message and a Close button that dismisses it.
     */
    public void nonetwork() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title).create();
        builder.show();

    }

    /**
     * With both a stored username and password non-empty, the profile screen opens; otherwise
     * member_Join opens with loginOrOpen set to "login".
     */
    public void goProfile(View view){
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        SharedPreferences settings = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = settings.getString("Unm", "");
        String pass = settings.getString("Psw", "");
        if (unm.length() != 0 && pass.length() != 0){
            goclass("profileview","");
        }
        else {
            Intent mainAct = new Intent(this, member_Join.class);
            mainAct.putExtra("loginOrOpen", "login");
            startActivity(mainAct);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

    }

    /**
     * The "myFunction" local broadcast receiver is registered only while the activity is in the
     * foreground and is paired with the unregister in onPause. A reloadHome value of "yes"
     * triggers a fresh load, and getSchedule resets the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver),
                new IntentFilter("myFunction")
        );
        String reLoadhome = getSharedPreferences("Login", MODE_PRIVATE).getString("reloadHome", "");
        if("yes".equals(reLoadhome)){
            getSchedule(null);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Reports the options menu as shown without adding items; the action bar is hidden anyway.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return true;
    }

    /**
     * Shows each "myFunction" broadcast as an alert titled with its value1 extra.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String name=intent.getStringExtra("value1");
            AlertDialog.Builder builder = new AlertDialog.Builder(homeView2.this);
            builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }
                    }).setTitle(name).create();
            builder.show();
        }
    };




    /**
     * position is the list row, so the section is jArrayMidInfor[position-1] because row 0 is the
     * header. viewVer indexes an item in that section's "array", so position 2 with viewVer 0
     * reads jArrayMidInfor[1].array[0]. An empty typestring means a tap on an item; a non-empty
     * one means a section-level action or a footer action ("end").
     */
    @Override
    public void onButtonClickListner(int position, String value, String typestring, View v, int viewVer) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        if(typestring.length()==0){
            Log.e("home2List", "in home view here click + position = "+position+" "+viewVer);
            try {
                String typeis=jArrayMidInfor.getJSONObject(position-1).getString("type");
                Log.e("home2List", "in home view here click + position 2 = "+typeis);

                // A "cirle" item sends a cirleType of "shop" to the category list by catName and
                // "book" to the staff list with comeInToIndex2ID; an empty id does nothing.
                if(Objects.equals(typeis, "cirle")){
                    String typeis0=jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(viewVer).getString("cirleType");
                    if(typeis0.equals("shop")){
                        String typeis1=jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(viewVer).getString("catName");
                        if(typeis1.length()>0){
                            goclass("shoplist_withcat",typeis1);
                        }
                    }

                    if(typeis0.equals("book")){
                        String typeis1=jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(viewVer).getString("bkIndexID");
                        if(typeis1.length()>0){
                            Intent mainAct = new Intent(this, staffList.class);
                            mainAct.putExtra("comeInToIndex2ID",typeis1);
                            startActivity(mainAct);
                        }
                    }
                }

                if(Objects.equals(typeis, "shop") || Objects.equals(typeis, "shopsmall")){
                    String typeis1=jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(viewVer).getString("itemID");
                    if(typeis1.length()>0){
                        goclass("shopproductview",typeis1);
                    }
                }
                if(Objects.equals(typeis, "book") || Objects.equals(typeis, "booksmall")){
                    String typeis1=jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(viewVer).getString("bkIndexID");
                    if(typeis1.length()>0){
                        Intent mainAct = new Intent(this, staffList.class);
                        mainAct.putExtra("comeInToIndex2ID",typeis1);
                        startActivity(mainAct);
                    }
                }

                // A blog item that has both an id and a video link opens the video screen with
                // that link; one with only an id saves blogGoSubNum as the sub-blog and opens the
                // feed at that blog.
                if(Objects.equals(typeis, "blog")){

                    String typeis1=jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(viewVer).getString("blogID");
                    String typeis2=jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(viewVer).getString("blogVideoLink");

                    if(typeis1.length()>0 && typeis2.length()>0){
                        Intent mainAct = new Intent(this, feedsYoutube.class);
                        mainAct.putExtra("videoID",typeis2);
                        startActivity(mainAct);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    else {
                        if(typeis1.length()>0){

                            String subblognum=jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(viewVer).getString("blogGoSubNum");
                            saveSubBlog(subblognum);
                            goclass("newfeedview",typeis1);
                        }
                    }



                }
                if(Objects.equals(typeis, "coupon")){
                    String typeis1=jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(viewVer).getString("cpID");
                    if(typeis1.length()>0){
                        goclass("couponview",typeis1);
                    }
                }
                // A stamp card counts as complete when no stampWording entry has "get" equal to
                // "no", which an empty list also satisfies. A complete card opens the QR generator
                // with a one-element JSON array {var1 app id, var2 "getallstamp", var3 username,
                // var4 stampID} and stampDetail1 as the topic; an incomplete one opens the
                // scanner.
                if(Objects.equals(typeis, "stamp")){
                    JSONArray stampArray=jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(viewVer).getJSONArray("stampWording");
                    boolean isAllComplete=true;
                    for(int i=0;i<stampArray.length();i++){
                        if(stampArray.getJSONObject(i).getString("get").equals("no")){
                            isAllComplete=false;
                        }
                    }
                    if(isAllComplete){
                        JSONArray qrCodeSend = new JSONArray();

                        JSONObject jsonObject = new JSONObject();
                        try {
                            String stampID=jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(viewVer).getString("stampID");
                            String loginusername = getSharedPreferences("Login", MODE_PRIVATE).getString("Unm", "");

                            jsonObject.put("var2", "getallstamp");
                            jsonObject.put("var3",loginusername);
                            jsonObject.put("var4", stampID);
                            jsonObject.put("var1", getResources().getString(R.string.appID));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        qrCodeSend.put(jsonObject);
                        String toGenLink=qrCodeSend.toString();

                        Intent qrgenIntent = new Intent(this,qr_code_gen.class);
                        qrgenIntent.putExtra("qrcodeword",toGenLink);
                        String topicString=jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(viewVer).getString("stampDetail1");
                        qrgenIntent.putExtra("topic",topicString);


                        startActivity(qrgenIntent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    else {
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        goclass("scanqrview","");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else{
            // Section-level taps: shop and blog first save the section's var1 as the sub-shop or
            // sub-blog choice, then open the list; book and coupon open their lists directly.
            if(Objects.equals(typestring, "shop")){
                try {
                    saveSubSHop(jArrayMidInfor.getJSONObject(position-1).getString("var1"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                goclass("shopview","");
            }
            if(Objects.equals(typestring, "book")){
                goclass("bookingview","");
            }
            if(Objects.equals(typestring, "blog")){
                try {
                    saveSubBlog(jArrayMidInfor.getJSONObject(position-1).getString("var1"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                goclass("newfeedview","");
            }
            if(Objects.equals(typestring, "coupon")){
                goclass("couponview","");
            }

            // Footer actions: the QR screen, the side menu, or phone, email and WhatsApp using the
            // contact fields from jsonContact.
            if(Objects.equals(typestring, "end")){
                if(Objects.equals(value, "goqr")){
                    goclass("showqrview","");
                }
                if(Objects.equals(value, "morefunction")){
                    if(menuOpen==false){
                        menuShow(menuView,500);
                    }
                }
                if(Objects.equals(value, "phone")){
                    try {
                        phonecall(jsonContact.getString("phoneNumber"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(Objects.equals(value, "email")){
                    try {
                        sendEmail(jsonContact.getString("emailAddress"),jsonContact.getString("emailTopic"),jsonContact.getString("emailText"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(Objects.equals(value, "whatsapp")){
                    try {
                        sendWhatapp(jsonContact.getString("whatsappNumber"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    /**
     * In cart mode, the cart opens only when MainActivity.checklogIn returns true; otherwise the
     * button opens the QR scanner.
     */
    public void goScenQrCodeAction(View v){
        if(haveShop){
            if(MainActivity.checklogIn(homeView2.this)){
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                Intent mainAct = new Intent(this, marketCart.class);
                startActivity(mainAct);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
        else {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            goclass("scanqrview","");
        }
    }

    /**
     * A positive number is stored as shopSubType, and 0 or an unparsable value clears it; a
     * negative number leaves it unchanged. For example, "3" stores "3", "abc" clears it and "-2"
     * does nothing. The app id "018" skips all of this. getSchedule sends the stored value as
     * subShop.
     */
    public void saveSubSHop(String subshopNum){
        int subshopInt=0;

        try {
            subshopInt=Integer.parseInt(subshopNum);
        } catch (NumberFormatException nfe) {
            // Not a number.
        }
        if(!getString(R.string.appID).equals("018")){
            if(subshopInt==0){
                SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
                editor.putString("shopSubType","");
                editor.commit();
            }
            else  if(subshopInt>0){
                SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
                editor.putString("shopSubType",subshopNum);
                editor.commit();
            }
        }
    }

    /**
     * Same rule as saveSubSHop but for blogSubType and with no app-id exception: a positive number
     * is stored, 0 or unparsable clears it, and a negative number changes nothing.
     */
    public void saveSubBlog(String subblognum){
        int subblogInt=0;

        try {
            subblogInt=Integer.parseInt(subblognum);
        } catch (NumberFormatException nfe) {
            // Not a number.
        }

        if(subblogInt==0){

            SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
            editor.putString("blogSubType","");
            editor.commit();
        }
        else  if(subblogInt>0){

            SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
            editor.putString("blogSubType",subblognum);
            editor.commit();
        }
    }

    /**
     * A non-empty ad object loads the image from the server link plus "image/", the app id,
     * "_blog_", the blogID and "_1.png" into the overlay and shows it; a missing blogID is only
     * logged.
     */
    private void showHomeAds(){
        if(jsonHomeAds.length()>0){
            try {

                String serverlink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","");
                String lastV=getString(R.string.appID)+"_blog_"+jsonHomeAds.getString("blogID")+"_1.png";

                String imageurl=String.format(serverlink+"image/"+lastV);
                if(imageurl!=null){
                    new LoadPhoto(adsImage).execute(imageurl);
                    adsParentView.setVisibility(View.VISIBLE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Only hides the overlay; jsonHomeAds is kept, so ads_seedetail still works from it.
     */
    public void ads_close(View v){
        adsParentView.setVisibility(View.GONE);
    }

    /**
     * Ad click: blogGoViewName picks the destination and blogGoViewVar supplies its parameter.
     * newfeedview and shopview save the value as the sub-blog or sub-shop first. bookingview and
     * shopproductview start with the value as an extra when it is non-empty. goWebsite opens the
     * browser app with the value as its URI. The overlay stays visible after navigation.
     */
    public void ads_seedetail(View v){
        try {
            String goViewLoca=jsonHomeAds.getString("blogGoViewName");
            String goViewVar=jsonHomeAds.getString("blogGoViewVar");

            Class class2go=null;

            if(Objects.equals(goViewLoca, "homeview")){
            }
            if(Objects.equals(goViewLoca, "newfeedview")){
                try {
                    saveSubBlog(goViewVar);
                } catch (NumberFormatException nfe) {

                }
                class2go = feedsList.class;
            }
            if(Objects.equals(goViewLoca, "shopview")){
                try {
                    saveSubSHop(goViewVar);
                } catch (NumberFormatException nfe) {

                }
                class2go = marketList.class;
            }
            if(Objects.equals(goViewLoca, "bookingview")){
                if(goViewVar.length()>0){
                    Intent mainAct = new Intent(this, scheduleList.class);
                    mainAct.putExtra("selectedIndex2ID",goViewVar);
                    startActivity(mainAct);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                else {
                    class2go = staffList.class;
                }

            }
            if(Objects.equals(goViewLoca, "showqrview")){
                class2go = qr_code_gen.class;
            }
            if(Objects.equals(goViewLoca, "scanqrview")){
            }
            if(Objects.equals(goViewLoca, "profileview")){
                class2go = profile_setting.class;
            }
            if(Objects.equals(goViewLoca, "aboutusview")){
                class2go = about_us.class;
            }
            if(Objects.equals(goViewLoca, "depositview")){
            }
            if(Objects.equals(goViewLoca, "shopproductview")){
                if(goViewVar.length()>0){
                    Intent mainAct = new Intent(this, marketItemDetail.class);
                    mainAct.putExtra("name1",goViewVar);
                    startActivity(mainAct);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
            if(Objects.equals(goViewLoca, "goWebsite")){
                if(goViewVar.length()>0){
                    Intent viewIntent =
                            Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);

                    viewIntent.setData(Uri.parse(goViewVar));
                    startActivity(viewIntent);
                }
            }


            if(class2go!=null){
                Intent mainAct = new Intent(this, class2go);
                startActivity(mainAct);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies saved theme colours. Each preference holds a JSON object whose varVar1, varVar2 and
     * varVar3 are decimal red, green and blue, for example "255","128","0" for
     * Color.rgb(255,128,0). Each block is separate: a missing preference makes new JSONObject("")
     * throw JSONException, which is caught, so that element keeps its layout colour.
     */
    private void makeAppVeraible(){

        SharedPreferences preference = getSharedPreferences("Login", MODE_PRIVATE);



        try {
            JSONObject jsonObject = new JSONObject(preference.getString("home2backcolor",""));
            if(jsonObject.length()>0){
                int red=Integer.parseInt(jsonObject.getString("varVar1"));
                int green=Integer.parseInt(jsonObject.getString("varVar2"));
                int blue=Integer.parseInt(jsonObject.getString("varVar3"));
                home2List.setBackgroundColor(Color.rgb(red, green, blue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(preference.getString("topNaviColor",""));
            if(jsonObject.length()>0){
                int red=Integer.parseInt(jsonObject.getString("varVar1"));
                int green=Integer.parseInt(jsonObject.getString("varVar2"));
                int blue=Integer.parseInt(jsonObject.getString("varVar3"));

                naviBackfround.setBackgroundColor(Color.rgb(red, green, blue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(preference.getString("home2menucolor2",""));
            if(jsonObject.length()>0) {
                CircleImageView headicon=(CircleImageView)findViewById(R.id.headicon3)  ;

                int red=Integer.parseInt(jsonObject.getString("varVar1"));
                int green=Integer.parseInt(jsonObject.getString("varVar2"));
                int blue=Integer.parseInt(jsonObject.getString("varVar3"));

                headicon.setBorderColor(Color.rgb(red, green, blue));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(preference.getString("home2menucolor1",""));
            if(jsonObject.length()>0) {
                ConstraintLayout menuParent=(ConstraintLayout)findViewById(R.id.menuparent) ;

                int red=Integer.parseInt(jsonObject.getString("varVar1"));
                int green=Integer.parseInt(jsonObject.getString("varVar2"));
                int blue=Integer.parseInt(jsonObject.getString("varVar3"));

                menuParent.setBackgroundColor(Color.rgb(red, green, blue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(preference.getString("home2menucolor3",""));
            if(jsonObject.length()>0) {
                ImageView imageView12=(ImageView)findViewById(R.id.imageView12)  ;
                int red=Integer.parseInt(jsonObject.getString("varVar1"));
                int green=Integer.parseInt(jsonObject.getString("varVar2"));
                int blue=Integer.parseInt(jsonObject.getString("varVar3"));

                imageView12.setBackgroundColor(Color.rgb(red, green, blue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(preference.getString("home2menutextcolor1",""));
            if(jsonObject.length()>0) {
                int red=Integer.parseInt(jsonObject.getString("varVar1"));
                int green=Integer.parseInt(jsonObject.getString("varVar2"));
                int blue=Integer.parseInt(jsonObject.getString("varVar3"));

                // One colour is used for both menu header text lines.
                menuheadText1.setTextColor(Color.rgb(red, green, blue));
                menuheadText2.setTextColor(Color.rgb(red, green, blue));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The resource value is the default style; a saved "home2style" overrides it. When
            // that preference is missing, the JSONException comes after this assignment, so the
            // resource value remains.
            style=Integer.parseInt(getResources().getString(R.string.home2TextColoe));

            JSONObject jsonObject = new JSONObject(preference.getString("home2style",""));
            if(jsonObject.length()>0) {
                style=Integer.parseInt(jsonObject.getString("varVar1"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the schedule for the first booking reminder, passing its staffID as selectedIndex2ID
     * and the whole entry as JSON in comeInOpenTakeAttend; the banner that calls this is shown
     * only when entry 6 has entries.
     */
    public void goBkReminderAction(View view){
        try {
            Intent mainAct = new Intent(this, scheduleList.class);
            mainAct.putExtra("selectedIndex2ID",jArray.getJSONArray(6).getJSONObject(0).getString("staffID"));
            mainAct.putExtra("comeInOpenTakeAttend",jArray.getJSONArray(6).getJSONObject(0).toString());
            startActivity(mainAct);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }



}
