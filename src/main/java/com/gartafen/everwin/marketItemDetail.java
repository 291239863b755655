/*
 * Shows one shop item's details loaded from the server. The user can swipe a card to flip through
 * the item's photos, pick a variant and add-ons, and then add the item to the cart or buy it at
 * once. onCreate reads the item ID from the "name1" extra, binds the views and calls getSchedule.
 * That response fills the price texts through makeInfo, the photo URL list, the variant strip, the
 * cart badge, the ordering window and the add-on classes. Both buy buttons pass through
 * addTOCartCheck and checkBeforeBuy, which either sends addToCart at once or opens the add-on
 * panel, whose pages addOnViewMove draws and addOnNextBtnAction walks until the last valid page
 * sends addToCart. The fields jArray, selectedItemToBuyID, the static selectedAddOnArray,
 * addOnNow/addOnMax and buyNowYesOrNot carry state between these callbacks, so getSchedule must
 * have succeeded before any buy step reads them.
 */
package com.gartafen.everwin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rd.PageIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own touch listener for the photo card, its own click listener for the variant
 * strip and its own AsyncResponse receiver; onButtonClickListner only shows a toast with the value
 * it is given.
 */
public class marketItemDetail extends AppCompatActivity implements AsyncResponse, marketAdapter.customButtonListener, View.OnTouchListener, MyRecyclerViewAdapter.ItemClickListener {
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_picture = "com.newthinktank.myfristapp.message";
    private static final String TAG = "stafftList";
    /**
     * Static, so every instance of this screen shares one list. It holds the aoID strings of the
     * chosen add-ons across all add-on pages. onCreate, each item load and each restart of the
     * add-on panel in checkBeforeBuy replace it with a new empty list, and addToCart joins it into
     * the addOn parameter.
     */
    public static ArrayList selectedAddOnArray;
    /**
     * Set on ACTION_DOWN to the finger's raw X minus the card's left margin, so X - _xDelta during
     * a drag gives the new left margin.
     */
    private int _xDelta;
    /**
     * Raw touch position at ACTION_DOWN; on ACTION_UP the current X is compared with _xOrg to tell
     * a swipe from a tap.
     */
    private int _xOrg;
    /**
     * Holds raw X plus the card's right margin at ACTION_DOWN, so _yDelta - X gives the new right
     * margin and both margins shift by the same drag distance.
     */
    private int _yDelta;
    private int _yOrg;
    marketDetailaddOnAdapter adapterAdOn;
    Button addOnBacnBtnLB;
    ListView addOnList1;
    /**
     * Number of add-on classes, taken from the length of addOnClass in the item response; each
     * class is one page of the add-on panel.
     */
    int addOnMax;

    Button addOnNextBtnLB;
    /**
     * Index of the add-on page being shown, from 0 to addOnMax - 1; checkBeforeBuy treats addOnNow
     * >= addOnMax as all add-ons done.
     */
    int addOnNow;
    Button booknowbuton;
    ConstraintLayout botView;
    /**
     * Progress spinner of the latest request. getSchedule and addToCart each replace it, and the
     * response handlers and processFinish dismiss whichever one is current.
     */
    ProgressDialog dialog;
    Button goButton;
    ImageView headIcon;
    TextView headText1;
    TextView headText2;
    ImageView homeImage1;
    ImageView homeImage2;
    ImageView homeImage3;
    TextView homeText1;
    TextView homeText10;
    TextView homeText2;
    TextView homeText3;
    TextView homeText4;
    TextView homeText5;
    TextView homeText6;
    TextView homeText7;
    TextView homeText8;
    TextView homeText9;
    /**
     * Whole parsed item response. Element 0 is the array of variant rows and element 1 is the
     * object holding cartTotal; makeInfo, onItemClick and the buy checks all index into element 0.
     */
    JSONArray jArray;
    /**
     * Row 0 of the variant array, the source of the subtopic labels, the photo count and the item
     * ID used in the photo URLs.
     */
    JSONObject jArrayMemberInfo;
    /**
     * Full photo URLs in display order; it is null until the first load, and makeImage returns
     * early while it is null or empty.
     */
    ArrayList jArrayPhoto;
    /**
     * The addOnClass array of row 0, one entry per add-on page; jsonAddOnOneClass holds the detail
     * array of the page currently shown.
     */
    JSONArray jsonAddOn;
    JSONArray jsonAddOnOneClass;
    ListView list;
    ConstraintLayout menuView;
    ImageView menuheadIcon;

    TextView menuheadText1;
    ConstraintLayout midView;
    ConstraintLayout motherView;

    ArrayList<News> newsList;
    Boolean openWhatsapp;
    PageIndicatorView pageIndicatorView;

    ConstraintLayout productHideParent1;
    ConstraintLayout productHideParent2;
    ScrollView scrollerView;
    RelativeLayout searchOptionView;
    ConstraintLayout selectAddOnParent;
    TextView selectAddOnTopLabel;
    String selectedItemID;
    Array selectedStaff;
    String selectedStaffID;
    ConstraintLayout shipHideParent1;
    ConstraintLayout shipHideParent2;
    TextView textCartItemCount;
    SearchView user_search;
    ImageView wingIcon;
    String pass;
    String unm;
    /**
     * Item ID sent as itemID to marketItemDetail.php. onCreate replaces the default with the name1
     * extra, so a missing extra leaves it null and String.format then writes the text null into
     * the query.
     */
    public String comeInString = "4";
    /**
     * Set to Yes by boyNowBtn. When a cart request succeeds or returns had, Yes sends the user
     * straight to marketCart and is reset to No; otherwise a dialog offers that choice.
     */
    String buyNowYesOrNot = "No";
    /**
     * Screen size in pixels, taken once in onCreate; width is the distance the side-menu
     * animations slide.
     */
    float height;
    float width;
    int joinCount = 0;
    /**
     * ID of the variant to order. It stays empty until a variant is tapped, except that a response
     * with a single variant sets it at once, and checkBeforeBuy refuses to continue while it is
     * empty.
     */
    String selectedItemToBuyID = "";
    /**
     * Cart total shown on the toolbar badge; 0 hides the badge.
     */
    int mCartItemCount = 0;
    /**
     * Ordering window as Hmm clock numbers parsed from the item's orderTime, such as 1000 and 2200
     * from "1000-2200". While both are 0, ordering is allowed at any time.
     */
    int canOrderStart;
    int canOrderEnd;
    int pageNum = 1;
    ConstraintLayout topView;
    /**
     * Index into jArrayPhoto of the picture on screen; makeImage wraps it at both ends.
     */
    int photoIndex = 0;
    int totalNoOfImage = 0;
    private BottomNavigationView bottomNavigationView;
    TextView topic;
    Toolbar toolbar;

    MenuItem searchItem;

    RecyclerView recyclerView;
    private MyRecyclerViewAdapter horiAdapter;

    /**
     * Shows a plain dialog titled with the value1 string of each myFunction local broadcast. It
     * only receives while registered, between onResume and onPause.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newsId = intent.getStringExtra("value1");

            AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
            builder.setPositiveButton(R.string.Close,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(newsId)
            ;
            AlertDialog dialog = builder.create();
            builder.show();

        }
    };
    String StaffNumberToBook="";


    /**
     * Reads the item ID and screen size before super.onCreate, binds the views and starts the item
     * request. It then sets up the toolbar with a hidden search item and the cart badge. The
     * request is asynchronous, so every view its handler writes to is bound before getSchedule is
     * called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        selectedAddOnArray = new ArrayList();
        jArrayMemberInfo = new JSONObject();

        // name1 is the extra carrying the item ID; it goes into the query string as it is.
        comeInString = getIntent().getStringExtra("name1");

        // These are pixel sizes, not dp, because width is fed straight into the menu
        // TranslateAnimations.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_market_detail);


        homeImage1 = findViewById(R.id.imageView8);

        homeText1 = findViewById(R.id.textView27);
        homeText2 = findViewById(R.id.textView28);
        homeText3 = findViewById(R.id.textView29);
        homeText4 = findViewById(R.id.textView30);
        homeText5 = findViewById(R.id.textView31);
        homeText6 = findViewById(R.id.textView41);
        homeText7 = findViewById(R.id.textView42);

        homeText8 = findViewById(R.id.textView32);//product type
        homeText9 = findViewById(R.id.textView33);
        homeText10 = findViewById(R.id.textView34);

        productHideParent1 = findViewById(R.id.productHideParent1);
        productHideParent2 = findViewById(R.id.productHideParent2);

        shipHideParent1 = findViewById(R.id.shipHideParent1);
        shipHideParent2 = findViewById(R.id.shipHideParent2);



        addOnList1 = (ListView) findViewById(R.id.addonList);
        selectAddOnParent = findViewById(R.id.selectAddOnParent);
        // The add-on panel starts hidden, and only addOnViewMove makes it visible.
        selectAddOnParent.setVisibility(View.GONE);
        selectAddOnTopLabel = findViewById(R.id.textView15);

        addOnNextBtnLB = (Button) findViewById(R.id.postToMap2);
        addOnBacnBtnLB = (Button) findViewById(R.id.backToMap2);
        scrollerView = (ScrollView) findViewById(R.id.scrollOfItemDetail);
        topView=findViewById(R.id.topView);

        recyclerView = findViewById(R.id.rvAnimals);
        // Horizontal strip of variant labels; its adapter is set only once the item response
        // arrives.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(marketItemDetail.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        motherView=(ConstraintLayout) findViewById(R.id.motherView);
        pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        // Shows no dots until the response says how many photos there are.
        pageIndicatorView.setCount(0);

        // Starts the item request and shows the spinner; everything that reads jArray has to wait
        // for its success handler.
        getSchedule(null);

        // Hides the activity's own action bar in favour of toolbar2, which gets the news-list menu
        // with its search item hidden.
        this.getSupportActionBar().hide();
        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray_button));
        toolbar.inflateMenu(R.menu.menu_news_list);
        searchItem = toolbar.getMenu().findItem(R.id.search_id);

        searchItem.setVisible(false);

        // The cart menu item uses a custom action view whose cart_badge TextView shows
        // mCartItemCount; setupBadge hides it while the count is 0.
        View menu_hotlist = toolbar.getMenu().findItem(R.id.action_cart).getActionView();
        textCartItemCount = (TextView) menu_hotlist.findViewById(R.id.cart_badge);
        setupBadge();
        // Opens the cart only when MainActivity.checklogIn returns true; otherwise the tap does
        // nothing here.
        menu_hotlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                boolean loggedIn = MainActivity.checklogIn(marketItemDetail.this);
                if (loggedIn) {
                    Intent n1 = new Intent(marketItemDetail.this, marketCart.class);
                    marketItemDetail.this.startActivity(n1);
                    marketItemDetail.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });
        // Only topView, the photo card, gets the swipe handling in onTouch.
        topView.setOnTouchListener(this);

    }

    /**
     * Builds a language-only Locale when country is empty, so ("zh", "") gives zh, and a
     * language-plus-region Locale otherwise. It then writes that Locale into the resources
     * configuration so later resource lookups use it.
     */
    public void setLocale(String lang, String country) {


        Locale locale;

        if (country.equals("")) {
            locale = new Locale(lang);
        } else {
            locale = new Locale(lang, country);
        }


        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }



    /**
     * Steps the photo index by i (1 for next, -1 for previous, 0 to reload the current photo),
     * wraps it, moves the page indicator and loads the URL into homeImage1 through LoadPhoto. With
     * three photos, index 2 plus 1 wraps to 0, and index 0 minus 1 wraps to 2.
     */
    private void makeImage(int i) {
        if (jArrayPhoto == null || jArrayPhoto.isEmpty()) { // not loaded yet, or the item has no pictures
            return;
        }
        photoIndex = photoIndex + i;

        if (photoIndex > jArrayPhoto.size() - 1) {
            photoIndex = 0;
        } else if (photoIndex < 0) {
            photoIndex = jArrayPhoto.size() - 1;
        }
        pageIndicatorView.setSelection(photoIndex);

        // Clears the old picture so it does not stay on screen while the new one loads.
        homeImage1.setImageDrawable(null);

        String photoName = (String) jArrayPhoto.get(photoIndex);

        LoadPhoto loadPhoto = new LoadPhoto(homeImage1);

        loadPhoto.execute(photoName);
    }

    /**
     * Drags the photo card sideways by changing both of its layout margins, then on release either
     * starts a swipe animation or snaps the card back. It returns true for every event, so the
     * view keeps receiving MOVE and UP after DOWN.
     */
    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stops the ScrollView from taking over the gesture as a vertical scroll while the
            // card is being dragged.
            scrollerView.requestDisallowInterceptTouchEvent(true);
            openWhatsapp = true;
            ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            // Saves offsets so that during ACTION_MOVE the margins follow the finger from the
            // point it touched instead of jumping. Example: DOWN at X 500 with both margins at 400
            // px gives _xDelta 100 and _yDelta 900.
            _xDelta = X - lParams.leftMargin;
            _yDelta = X + lParams.rightMargin;
            _xOrg = X;
            _yOrg = Y;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (view == topView) {
                // A move of more than 20 px counts as a swipe. Right swipes animate towards the
                // previous photo and left swipes towards the next.
                int screenMovedX = X - _xOrg;
                if (Math.abs(screenMovedX) > 20) {
                    if (X - _xOrg > 20) {
                        moveScheduleToNextPage2(X, view);
                    } else if (X - _xOrg < -20) {
                        moveScheduleToNextPage1(X, view);
                    }
                } else {
                    // A tap or a short drag puts the card back at its rest position of 400 dp on
                    // each side; at density 2 that is 800 px per margin.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    int paddingLeft = (int) (400 * getResources().getDisplayMetrics().density);
                    layoutParams.leftMargin = paddingLeft;
                    int paddingRight = (int) (400 * getResources().getDisplayMetrics().density);
                    layoutParams.rightMargin = paddingRight;

                    view.setLayoutParams(layoutParams);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (view == topView) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                // Continuing the example, moving to X 560 gives left 460 and right 340. Both
                // margins move by 60 px, so their sum, and with it the card width, stays the same.
                layoutParams.leftMargin = X - _xDelta;
                layoutParams.rightMargin = -(X - _yDelta);
                view.setLayoutParams(layoutParams);
            }
        }

        return true;
    }

    /**
     * Exit after a left swipe. Over 300 ms the card animates from its dragged margins to left 0
     * and right 800 dp, pushing it out to the left. When that ends, makeImage(1) loads the next
     * photo and moveScheduleOneByOne1 brings the card back in.
     */
    private void moveScheduleToNextPage1(int X, final View view) {
        String leftMarginTo0 = "leftMargin";
        String rightMarginTo0 = "rightMargin";

        int paddingLeft = (int) (0 * getResources().getDisplayMetrics().density);
        int paddingRight = (int) (800 * getResources().getDisplayMetrics().density);

        // The start values repeat the ACTION_MOVE formulas, so the animation begins exactly where
        // the finger let go.
        PropertyValuesHolder holderLeft = PropertyValuesHolder.ofInt(leftMarginTo0, X - _xDelta, paddingLeft);
        PropertyValuesHolder holderRight = PropertyValuesHolder.ofInt(rightMarginTo0, -X + _yDelta, paddingRight);

        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(holderLeft, holderRight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();

                layoutParams.leftMargin = ((Integer) animation.getAnimatedValue(leftMarginTo0)).intValue();
                layoutParams.rightMargin = ((Integer) animation.getAnimatedValue(rightMarginTo0)).intValue();
                // updateViewLayout on motherView applies the margins on every frame; it throws if
                // the card is not a direct child of motherView.
                motherView.updateViewLayout(view, layoutParams);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // The photo is swapped while the card is off screen, before it slides back in.
                makeImage(1);

                moveScheduleOneByOne1(view);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Entry after a left swipe: over 300 ms the card animates from left 800 dp and right 0 back to
     * 400 dp each, so it comes in from the right.
     */
    private void moveScheduleOneByOne1(final View view) {

        String leftMarginTo0 = "leftMargin";
        String rightMarginTo0 = "rightMargin";

        String leftMarginTo800 = "leftMargin2";
        String rightMarginTo800 = "rightMargin2";

        int paddingLeft = (int) (800 * getResources().getDisplayMetrics().density);
        int paddingLeftLeft = (int) (400 * getResources().getDisplayMetrics().density);

        int paddingRight = (int) (0 * getResources().getDisplayMetrics().density);
        int paddingRightRight = (int) (400 * getResources().getDisplayMetrics().density);

        int paddingLeft2 = (int) (400 * getResources().getDisplayMetrics().density);
        int paddingLeftLeft2 = (int) (0 * getResources().getDisplayMetrics().density);

        int paddingRight2 = (int) (400 * getResources().getDisplayMetrics().density);
        int paddingRightRight2 = (int) (800 * getResources().getDisplayMetrics().density);

        PropertyValuesHolder holderLeft = PropertyValuesHolder.ofInt(leftMarginTo0, paddingLeft, paddingLeftLeft);
        PropertyValuesHolder holderRight = PropertyValuesHolder.ofInt(rightMarginTo0, paddingRight, paddingRightRight);

        PropertyValuesHolder holderLeft2 = PropertyValuesHolder.ofInt(leftMarginTo800, paddingLeft2, paddingLeftLeft2);
        PropertyValuesHolder holderRight2 = PropertyValuesHolder.ofInt(rightMarginTo800, paddingRight2, paddingRightRight2);

        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(holderLeft, holderRight, holderLeft2, holderRight2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();

                layoutParams.leftMargin = ((Integer) animation.getAnimatedValue(leftMarginTo0)).intValue();
                layoutParams.rightMargin = ((Integer) animation.getAnimatedValue(rightMarginTo0)).intValue();
                motherView.updateViewLayout(view, layoutParams);
            }
        });

        animator.setDuration(300);
        animator.start();
    }

    /**
     * Exit after a right swipe. The card animates to left 800 dp and right 0, pushing it out to
     * the right. When that ends, makeImage(-1) loads the previous photo and moveScheduleOneByOne2
     * brings the card back in.
     */
    private void moveScheduleToNextPage2(int X, final View view) {
        String leftMarginTo0 = "leftMargin";
        String rightMarginTo0 = "rightMargin";

        int paddingLeft = (int) (800 * getResources().getDisplayMetrics().density);
        int paddingRight = (int) (0 * getResources().getDisplayMetrics().density);

        PropertyValuesHolder holderLeft = PropertyValuesHolder.ofInt(leftMarginTo0, X - _xDelta, paddingLeft);
        PropertyValuesHolder holderRight = PropertyValuesHolder.ofInt(rightMarginTo0, -X + _yDelta, paddingRight);

        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(holderLeft, holderRight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();

                layoutParams.leftMargin = ((Integer) animation.getAnimatedValue(leftMarginTo0)).intValue();
                layoutParams.rightMargin = ((Integer) animation.getAnimatedValue(rightMarginTo0)).intValue();
                motherView.updateViewLayout(view, layoutParams);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                makeImage(-1);
                moveScheduleOneByOne2(view);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Entry after a right swipe: the card animates from left 0 and right 800 dp back to 400 dp
     * each, so it comes in from the left.
     */
    private void moveScheduleOneByOne2(final View view) {

        String leftMarginTo0 = "leftMargin";
        String rightMarginTo0 = "rightMargin";

        String leftMarginTo800 = "leftMargin2";
        String rightMarginTo800 = "rightMargin2";

        int paddingLeft = (int) (0 * getResources().getDisplayMetrics().density);
        int paddingLeftLeft = (int) (400 * getResources().getDisplayMetrics().density);

        int paddingRight = (int) (800 * getResources().getDisplayMetrics().density);
        int paddingRightRight = (int) (400 * getResources().getDisplayMetrics().density);

        int paddingLeft2 = (int) (400 * getResources().getDisplayMetrics().density);
        int paddingLeftLeft2 = (int) (800 * getResources().getDisplayMetrics().density);

        int paddingRight2 = (int) (400 * getResources().getDisplayMetrics().density);
        int paddingRightRight2 = (int) (0 * getResources().getDisplayMetrics().density);

        PropertyValuesHolder holderLeft = PropertyValuesHolder.ofInt(leftMarginTo0, paddingLeft, paddingLeftLeft);
        PropertyValuesHolder holderRight = PropertyValuesHolder.ofInt(rightMarginTo0, paddingRight, paddingRightRight);

        PropertyValuesHolder holderLeft2 = PropertyValuesHolder.ofInt(leftMarginTo800, paddingLeft2, paddingLeftLeft2);
        PropertyValuesHolder holderRight2 = PropertyValuesHolder.ofInt(rightMarginTo800, paddingRight2, paddingRightRight2);

        final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(holderLeft, holderRight, holderLeft2, holderRight2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();

                layoutParams.leftMargin = ((Integer) animation.getAnimatedValue(leftMarginTo0)).intValue();
                layoutParams.rightMargin = ((Integer) animation.getAnimatedValue(rightMarginTo0)).intValue();
                motherView.updateViewLayout(view, layoutParams);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * The hardware menu key opens the side menu and is reported as handled; every other key keeps
     * the default behaviour and result.
     */
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean handled = true;
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                menuShow(menuView, 500);
                break;
            default:
                handled = super.onKeyDown(keycode, e);
        }
        return handled;
    }

    /**
     * Moves the menu one screen width to the left with a zero-length animation that stays applied.
     * When it ends, the menu is padded by width on the left and -width on the right. The layer is
     * hardware-backed only while the animation runs.
     */
    private void menuHide(final ConstraintLayout view) {
        TranslateAnimation hide = new TranslateAnimation(-width, -width, 0, 0);
        hide.setDuration(0);
        hide.setFillAfter(true);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                view.setPadding(Math.round(width), 0, Math.round(-width), 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(hide);
    }

    /**
     * Click handler wired from the layout; gives haptic feedback, then slides the menu in over 500
     * ms.
     */
    public void showmenubutton(View view) {

        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        menuShow(menuView, 500);
    }

    /**
     * Slides the menu in from one screen width to the left over howlong ms. A parallel
     * ValueAnimator clears the menu's padding on every frame, undoing the padding that menuHide or
     * menuBack left on it.
     */
    private void menuShow(final ConstraintLayout view, int howlong) {
        if (view == null) { // this screen's layout has no side menu
            return;
        }
        // Only the timing of this animator is used; each update sets zero padding instead of the
        // animated value.
        ValueAnimator anim = ValueAnimator.ofInt(view.getPaddingRight(), 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.setPadding(0, 0, 0, 0);
            }
        });

        anim.setDuration(howlong);
        anim.start();

        TranslateAnimation hide = new TranslateAnimation(-width, 0, 0, 0);
        hide.setDuration(howlong);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(hide);
    }

    /**
     * Slides the menu from its place to one screen width to the left over howlong ms, then sets
     * the same padding that menuHide uses.
     */
    private void menuBack(final ConstraintLayout view, int howlong) {
        TranslateAnimation hide = new TranslateAnimation(0, -width, 0, 0);
        hide.setDuration(howlong);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setPadding((int) -width, 0, (int) width, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(hide);
    }

    /**
     * Callback from marketAdapter rows; here it only shows a toast with the value.
     */
    @Override
    public void onButtonClickListner(int position, String value, String passKey, View iv) {
        Toast.makeText(this, "Button click " + value, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the badge at 0 and otherwise shows the count capped at 99, so a cart total of 150
     * reads 99. Nothing happens if the badge view was not found.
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
     * AsyncResponse callback. It dismisses the current progress dialog and shows the no-network
     * dialog when output is null; non-null output causes no further work for any of the type
     * strings. dialog must already be set, which getSchedule in onCreate ensures.
     */
    @Override
    public void processFinish(final StringBuilder output, String typeResult) {

        dialog.dismiss();
        if (output == null) {
            nonetwork();
        } else {
            if (typeResult.equals("1")) {
            } else if (typeResult.equals("2")) {
            } else if (typeResult.equals("3")) {

            }
        }
    }

    /**
     * Loads the item. It shows a spinner and posts the stored login name and password to
     * marketItemDetail.php, with the item ID, language and sub-shop in the query. On success it
     * parses the JSON reply into every field the rest of the screen uses.
     */
    public void getSchedule(String pageNum) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // All settings come from the Login preferences: Unm and Psw for the body, and lang,
        // severLink and shopSubType for the URL. Missing keys give empty strings.
        SharedPreferences settings = this.getSharedPreferences("Login", MODE_PRIVATE);
        String memberName = settings.getString("Unm", "");
        String loginPW = settings.getString("Psw", "");

        String languge = getSharedPreferences("Login", MODE_PRIVATE).getString("lang", "");
        // Only lang zh selects stringChi; any other value, empty included, sends stringEng.
        if (languge.equals("zh")) {
            languge = "stringChi";
        } else {
            languge = "stringEng";
        }

        String hotlistUrl = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
        String insert_URL = "marketItemDetail.php";
        String queryMap = "itemID=%s&languge=%s&subShop=%s";

        String subShopString = settings.getString("shopSubType", "");

        // The file name is appended straight to severLink, so severLink has to end with a slash.
        // Example query: itemID=4&languge=stringEng&subShop= when no sub-shop is stored.
        final String URL = String.format(hotlistUrl + insert_URL + "?" + queryMap, comeInString,languge,subShopString);

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(URL, new RequestParams("memberName", memberName, "loginPW", loginPW), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String chkMsg = new String(response, StandardCharsets.UTF_8);
                try {
                    // A fresh load drops any add-ons chosen for a previous response.
                    selectedAddOnArray = new ArrayList();
                    // Any missing key or wrong type below throws JSONException. That skips every
                    // later step of this handler and only prints the trace, while fields set
                    // before the failing line keep their new values.
                    jArray = new JSONArray(chkMsg);

                    // Row 0 is the default variant; its subtopic texts replace the layout's labels
                    // only when they are non-empty.
                    jArrayMemberInfo = jArray.getJSONArray(0).getJSONObject(0);
                    String topic1 = jArrayMemberInfo.getString("subtopic1");
                    if (!topic1.equals("")) {
                        homeText8.setText(topic1);
                    }

                    topic1 = jArrayMemberInfo.getString("subtopic3");
                    if (!topic1.equals("")) {
                        homeText9.setText(topic1);
                    }

                    topic1 = jArrayMemberInfo.getString("subtopic4");
                    if (!topic1.equals("")) {
                        homeText10.setText(topic1);
                    }

                    // Fills prices and details from row 0 before any variant is chosen.
                    makeInfo(0);

                    jArrayPhoto = new ArrayList();

                    int noOfImage = 0;
                    try {
                        // A non-numeric count leaves noOfImage at 0, so no photos are listed and
                        // makeImage returns without loading anything.
                        noOfImage = Integer.parseInt(jArrayMemberInfo.getString("noOfImage"));
                    } catch (NumberFormatException e) {
                    }
                    for (int i = 1; i <= noOfImage; i++) {
                        String hotlistUrl = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
                        String insert_URL = marketItemDetail.this.getResources().getString(R.string.appID);
                        // Each URL is severLink + image/ + appID + _shopitem_ + itemID + _ + n +
                        // .png, with n numbered from 1 up to noOfImage.
                        String queryMap = "image/%s" + "_shopitem_%s" + "_%s" + ".png";

                        String URL = String.format(hotlistUrl + queryMap, insert_URL, jArrayMemberInfo.getString("itemID").toString(), Integer.toString(i));
                        jArrayPhoto.add(URL);

                    }
                    // The dot count and the index reset come before makeImage(0), which then shows
                    // the first photo.
                    pageIndicatorView.setCount(jArrayPhoto.size());
                    photoIndex = 0;
                    makeImage(0);


                    ArrayList<Integer> imageId = new ArrayList<>();
                    ArrayList<String> itemType = new ArrayList<>();

                    // Collects itemDetail3 of every variant row in order, so strip position n
                    // matches row n of jArray element 0 in onItemClick and makeInfo.
                    for (int i = 0; i < jArray.getJSONArray(0).length(); i++) {
                        itemType.add(jArray.getJSONArray(0).getJSONObject(i).getString("itemDetail3").toString());
                    }

                    // With a single variant there is nothing to choose, so it is selected
                    // automatically; with more than one, the user must tap one.
                    if (jArray.getJSONArray(0).length() == 1) {
                        selectedItemToBuyID = jArray.getJSONArray(0).getJSONObject(0).getString("itemID").toString();
                    }

                    // imageId stays empty, so the adapter gets only the variant labels.
                    horiAdapter = new MyRecyclerViewAdapter(marketItemDetail.this, imageId, itemType);
                    horiAdapter.setClickListener(marketItemDetail.this);
                    recyclerView.setAdapter(horiAdapter);


                    try {
                        // cartTotal sits in element 1; a non-numeric value keeps the previous
                        // count.
                        mCartItemCount = Integer.parseInt(jArray.getJSONObject(1).getString("cartTotal").toString());
                    } catch (NumberFormatException e) {
                    }
                    setupBadge();

                    String shopType="";
                    int subShop = 0;
                    try {
                        // A numeric sub-shop above 0 is stored as shopSubType for later requests.
                        // Zero or a non-numeric value clears it, and a negative number leaves the
                        // stored value as it was.
                        shopType=jArray.getJSONArray(0).getJSONObject(0).getString("itemForWhichSubShop");
                        subShop = Integer.parseInt(shopType);
                    } catch (NumberFormatException e) {
                    }
                    if (subShop == 0) {
                        SharedPreferences.Editor editor = marketItemDetail.this.getSharedPreferences("Login", MODE_PRIVATE).edit();
                        editor.putString("shopSubType", "");
                        editor.commit();
                    } else if (subShop > 0) {
                        SharedPreferences.Editor editor = marketItemDetail.this.getSharedPreferences("Login", MODE_PRIVATE).edit();
                        editor.putString("shopSubType", shopType);
                        editor.commit();
                    }

                    // orderTime must be two numbers joined by a hyphen. Any other shape leaves the
                    // window as it was, which is 0-0 on first load, and a non-numeric part stops
                    // the parsing at that part.
                    String canOrderTime = jArray.getJSONArray(0).getJSONObject(0).getString("orderTime");
                    String[] separated = canOrderTime.split("-");

                    if (separated.length == 2) {
                        try {
                            canOrderStart = Integer.parseInt(separated[0]);
                            canOrderEnd = Integer.parseInt(separated[1]);
                        } catch (NumberFormatException e) {
                        }
                    }

                    // addOnClass is read last, so any earlier JSON error leaves the previous
                    // add-on state in place; addOnNow restarts at the first page.
                    jsonAddOn = jArray.getJSONArray(0).getJSONObject(0).getJSONArray("addOnClass");

                    addOnMax = jsonAddOn.length();
                    addOnNow = 0;

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // called when request is retried
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Shows the no-network dialog and dismisses the spinner; the screen keeps whatever
                // it showed before.
                nonetwork();

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Plays the left-to-right transition after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Shows a one-button dialog with the no-network title and message; it is called when a request
     * fails or when processFinish gets null output.
     */
    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                            }
                        })
                .setTitle(R.string.nonetwork_title)
        ;
        AlertDialog dialog = builder.create();
        builder.show();
    }

    /**
     * Handles a tap on the variant strip, where position is the row index in jArray element 0. It
     * resets the product-type label colour that checkBeforeBuy may have turned red, stores that
     * row's itemID and redraws prices and details for it. A JSON error skips both the ID and the
     * redraw, keeping the previous selection.
     */
    @Override
    public void onItemClick(View view, int position) {

        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        homeText8.setTextColor(getResources().getColor(R.color.Gray50));
        try {
            selectedItemToBuyID = jArray.getJSONArray(0).getJSONObject(position).getString("itemID").toString();
            makeInfo(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerView.setAdapter(horiAdapter);
        Toast.makeText(this, getResources().getString(R.string.item_type_selected) + " " + horiAdapter.getItem(position), Toast.LENGTH_SHORT).show();

    }

    /**
     * Add-to-cart button, for logged-in users only. It leaves buyNowYesOrNot as it is, so a
     * successful add shows the confirmation dialog unless an earlier Buy Now tap left the flag at
     * Yes.
     */
    public void addToClickBtn(View v) {

        boolean loggedIn = MainActivity.checklogIn(marketItemDetail.this);
        if (loggedIn) {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            addTOCartCheck();
        }

    }

    /**
     * Check used by both buttons; it returns true only when the current time is inside the
     * ordering window, a variant is chosen and the add-on pages are done. Otherwise it shows the
     * matching dialog, or, when add-on classes are pending, restarts the add-on panel at page 0
     * with no selections, and returns false.
     */
    public boolean checkBeforeBuy() {

        // Hmm gives the hour without padding and two-digit minutes, so 9:05 becomes 905 and 14:30
        // becomes 1430, in the same form as the orderTime numbers. The device's default time zone
        // is used.
        SimpleDateFormat formatter1 = new SimpleDateFormat("Hmm");

        Date currDate = new Date();



        Integer currTime = 0;
        try {
            currTime = Integer.parseInt(formatter1.format(currDate));
        } catch (NumberFormatException e) {
        }


        // Both ends are inclusive, so with 1000-2200 the time 22:00 is allowed and 22:01 is not; a
        // window of 0-0 allows any time.
        if ((currTime >= canOrderStart && currTime <= canOrderEnd) || (canOrderStart == 0 && canOrderEnd == 0)) {
            if (selectedItemToBuyID.length() > 0) {
                // addOnNow can only reach addOnMax when the item has no add-on classes, because
                // addOnNextBtnAction never moves past the last page and sends the cart request
                // from there itself.
                if (addOnNow >= addOnMax) {
                    return true;
                } else {
                    selectedAddOnArray = new ArrayList();
                    addOnNow = 0;
                    addOnViewMove();
                }
            } else {
                // No variant chosen: the dialog's Yes button marks the product-type label red, and
                // onItemClick turns it grey again.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.select_product_first)
                        .setPositiveButton(R.string.Yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        homeText8.setTextColor(getResources().getColor(R.color.red80));
                                    }
                                })
                        .setTitle(R.string.select_product)
                ;
                AlertDialog dialog = builder.create();
                builder.show();
            }
        } else {
            // Shows the window as plain numbers, such as 1000-2200.
            String canOrderTime = getResources().getString(R.string.canorder_2) + ":" + canOrderStart + "-" + canOrderEnd;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(canOrderTime)
                    .setPositiveButton(R.string.Yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .setTitle(R.string.canorder_1)
            ;
            AlertDialog dialog = builder.create();
            builder.show();
        }
        return false;
    }

    /**
     * Shared by both buttons: it sends the cart request only when checkBeforeBuy passes. When the
     * add-on panel starts instead, addOnNextBtnAction sends the request later.
     */
    private void addTOCartCheck(){
        boolean enough = checkBeforeBuy();
        if (enough) {
            addToCart(selectedItemToBuyID);
        }
    }

    /**
     * Buy Now marks the request as buy-now before the checks. The flag stays set through the
     * add-on pages, so the later successful reply opens the cart directly.
     */
    public void boyNowBtn(View v) {

        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        boolean loggedIn = MainActivity.checklogIn(marketItemDetail.this);
        if (loggedIn) {
            buyNowYesOrNot = "Yes";
            addTOCartCheck();
        }
    }

    /**
     * Posts the chosen variant and add-ons to marketAddCart2.php and reacts to the reply's result
     * field. A positive number is taken as the new cart total, had gets its own message, and
     * outofstock or any other text shows a failure dialog; a result of 0 or a negative number
     * shows nothing.
     */
    private void addToCart(String itemID) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences settings = this.getSharedPreferences("Login", MODE_PRIVATE);
        String memberName = settings.getString("Unm", "");
        String loginPW = settings.getString("Psw", "");

        // Joins the add-on IDs with *^*, so IDs 12 and 15 give 12*^*15, and no add-ons give an
        // empty string.
        String addOnString = "";
        for (int i = 0; i < selectedAddOnArray.size(); i++) {
            if (i == 0) {
                addOnString = selectedAddOnArray.get(i).toString();
            } else {
                addOnString = addOnString + "*^*" + selectedAddOnArray.get(i).toString();
            }
        }

        String hotlistUrl = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
        String insert_URL = "marketAddCart2.php";
        String queryMap = "itemID=%s&subShop=%s";

        String subShopString = settings.getString("shopSubType", "");

        // As in the item request, itemID and subShop go in the query while the login and the
        // add-ons go in the POST body.
        final String URL = String.format(hotlistUrl + insert_URL + "?" + queryMap, itemID, subShopString);

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(URL, new RequestParams("memberName", memberName, "loginPW", loginPW, "addOn", addOnString), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String chkMsg = new String(response, StandardCharsets.UTF_8);
                int getResult = 0;
                String getResultString = "";

                try {
                    // If the reply is not a JSON object with a result key, getResultString stays
                    // empty, parseInt fails and the generic failure dialog is shown.
                    JSONObject food_add_detail = new JSONObject(chkMsg);
                    getResultString = food_add_detail.getString("result").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // non-numeric results such as "had" or "outofstock" are handled in the catch below
                    getResult = Integer.parseInt(getResultString);

                    // A positive result updates the badge with the server's cart total before the
                    // choice between opening the cart and showing the confirmation dialog.
                    if (getResult > 0) {

                        mCartItemCount = getResult;
                        setupBadge();

                        // Buy Now goes straight to the cart and clears the flag, so later Add taps
                        // show the dialog again.
                        if (Objects.equals(buyNowYesOrNot, "Yes")) {
                            buyNowYesOrNot = "No";
                            Intent n1 = new Intent(marketItemDetail.this, marketCart.class);
                            marketItemDetail.this.startActivity(n1);
                            marketItemDetail.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                            dialog.dismiss();

                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
                            builder.setMessage(R.string.add_cart_complete_msg)
                                    .setPositiveButton(R.string.Close,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setNegativeButton(R.string.go_cart_button,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    Intent n1 = new Intent(marketItemDetail.this, marketCart.class);
                                                    marketItemDetail.this.startActivity(n1);
                                                    marketItemDetail.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setTitle(R.string.add_cart_complete_topic_done)
                            ;
                            AlertDialog dialog = builder.create();
                            builder.show();
                        }
                    }
                } catch (NumberFormatException e) {
                    // Non-numeric results are matched by exact text. had follows the same buy-now
                    // or dialog split as a success but leaves the badge count unchanged.
                    if (Objects.equals(getResultString, "had")) {
                        if (Objects.equals(buyNowYesOrNot, "Yes")) {
                            buyNowYesOrNot = "No";
                            Intent n1 = new Intent(marketItemDetail.this, marketCart.class);
                            marketItemDetail.this.startActivity(n1);
                            marketItemDetail.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                            dialog.dismiss();

                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
                            builder.setMessage(R.string.add_cart_complete_msg_added)
                                    .setPositiveButton(R.string.Close,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setNegativeButton(R.string.go_cart_button,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    Intent n1 = new Intent(marketItemDetail.this, marketCart.class);
                                                    marketItemDetail.this.startActivity(n1);
                                                    marketItemDetail.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setTitle(R.string.add_cart_complete_topic_done)
                            ;
                            AlertDialog dialog = builder.create();
                            builder.show();
                        }

                    } else if (Objects.equals(getResultString, "outofstock")) {
                        // outofstock gets its own failure message. buyNowYesOrNot is not reset on
                        // this path or the generic failure path, so a Yes stays set for the next
                        // attempt.
                        AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
                        builder.setMessage(R.string.add_cart_complete_msg_outofstock)
                                .setPositiveButton(R.string.Close,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setTitle(R.string.add_cart_complete_topic_fail)
                        ;
                        AlertDialog dialog = builder.create();
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
                        builder.setMessage(R.string.add_cart_complete_msg_fail)
                                .setPositiveButton(R.string.Close,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setTitle(R.string.add_cart_complete_topic_fail)
                        ;
                        AlertDialog dialog = builder.create();
                        builder.show();
                    }

                }

            }

            @Override
            public void onRetry(int retryNo) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // called when request is retried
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
     * Writes the prices, discount and detail texts for the variant at row, hiding the ship-to and
     * product-detail sections whose text is empty. A missing key throws JSONException, which
     * leaves the remaining views as they were.
     */
    private void makeInfo(int row) {
        try {
            JSONObject jObj = jArray.getJSONArray(0).getJSONObject(row);

            String itemPriceOrg = jObj.getString("itemPriceOrg");
            String itemPrice = jObj.getString("itemPrice");

            // The discount percent is (1 - price / original) * 100, so a price of 80 against 100
            // gives 20. A non-numeric price keeps it at 0.
            Float discount = 0.0f;
            try {
                discount = (1 - (Float.parseFloat(itemPrice) / Float.parseFloat(itemPriceOrg))) * 100;
            } catch (NumberFormatException ex) {
            }

            int finalDiscount = Math.round(discount);
            // A discount that rounds to 0 hides both the struck-through original price and the
            // discount label; for example 99.6 against 100 gives 0.4, which rounds to 0.
            if (finalDiscount == 0) {
                homeText2.setVisibility(View.GONE);
                homeText5.setVisibility(View.GONE);
            } else {
                homeText2.setVisibility(View.VISIBLE);
                homeText5.setVisibility(View.VISIBLE);
                homeText5.setText(Integer.toString(finalDiscount) + getString(R.string.off_precentage));
            }

            homeText1.setText(jObj.getString("itemDetail1").toString());
            // Each price text is the currency prefix from itemPriceCurr followed by the raw price
            // string.
            homeText2.setText(jObj.getString("itemPriceCurr").toString()+itemPriceOrg);//original price
            homeText3.setText(jObj.getString("itemDetail4").toString());
            homeText4.setText(jObj.getString("itemPriceCurr").toString()+itemPrice);//final price

            homeText6.setText(jObj.getString("itemDetail2").toString());//product details
            homeText7.setText(jObj.getString("itemDetail5").toString());//ship to details

            if (jObj.getString("itemDetail5").equals("")) {
                shipHideParent1.setVisibility(View.GONE);
                shipHideParent2.setVisibility(View.GONE);
            } else {
                shipHideParent1.setVisibility(View.VISIBLE);
                shipHideParent2.setVisibility(View.VISIBLE);
            }

            if (jObj.getString("itemDetail2").equals("")) {
                productHideParent1.setVisibility(View.GONE);
                productHideParent2.setVisibility(View.GONE);
            } else {
                productHideParent1.setVisibility(View.VISIBLE);
                productHideParent2.setVisibility(View.VISIBLE);
            }


            // The strike-through flag is OR-ed in on every call, so setting it again for another
            // variant changes nothing.
            homeText2.setPaintFlags(homeText2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registering here and unregistering in onPause pair the calls, so the receiver is registered
     * at most once at a time.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("myFunction"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Draws add-on page addOnNow: its title from selectString, its options from the detail array,
     * and a Next button background that shows whether the current picks are within aocMinPick and
     * aocMaxPick. Tapping an option toggles its aoID in selectedAddOnArray but refuses new picks
     * once the maximum is reached. The panel is made visible at the end.
     */
    private void addOnViewMove(){
        try {
            selectAddOnTopLabel.setText(jsonAddOn.getJSONObject(addOnNow).getString("selectString"));
            jsonAddOnOneClass = jsonAddOn.getJSONObject(addOnNow).getJSONArray("detail");

            addOnNextBtnLB.setText(R.string.addon_2);
            addOnBacnBtnLB.setText(R.string.addon_1);

            int maxSelect = 0;
            int minSelect = 0;
            // A non-numeric maximum stops the parsing and leaves both limits at 0, so no option
            // can be picked and the page passes only with none selected.
            try {
                maxSelect = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMaxPick"));
                minSelect = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMinPick"));
            } catch (NumberFormatException e) {
            }

            int selectedNow = 0;
            // Counts how many of this page's options are already in the shared selection, so picks
            // kept while going back and forward are respected.
            for (int i = 0; i < jsonAddOnOneClass.length(); i++) {
                String addOnId = jsonAddOnOneClass.getJSONObject(i).getString("aoID");
                if (selectedAddOnArray.contains(addOnId)) {
                    selectedNow = selectedNow + 1;
                }
            }

            // btn_6 marks a count outside the limits and btn_0 a count inside them;
            // addOnNextBtnAction applies the same test before moving on.
            if (selectedNow > maxSelect || selectedNow < minSelect) {
                addOnNextBtnLB.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_6));
            } else {
                addOnNextBtnLB.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_0));
            }

            jsonAddOnOneClass = jsonAddOn.getJSONObject(addOnNow).getJSONArray("detail");
            // Each option becomes a News row holding its name, detail and aoID, in the same order
            // as the detail array, so list position i matches detail entry i.
            newsList = new ArrayList();
            for (int i = 0; i < jsonAddOnOneClass.length(); i++) {
                News fetch = new News();

                JSONObject jsonObj = jsonAddOnOneClass.getJSONObject(i);
                fetch.setItemDetail1(jsonObj.getString("aoName"));
                fetch.setItemDetail2(jsonObj.getString("aoDetail"));
                fetch.setItemDetail13(jsonObj.getString("aoID"));

                newsList.add(fetch);
            }

            // The adapter is built with the application context and a fresh list on every page
            // change.
            adapterAdOn = new marketDetailaddOnAdapter(getApplicationContext(), R.layout.row_add_on, newsList);
            addOnList1.setAdapter(adapterAdOn);

            addOnList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    try {
                        int maxSelect = 0;
                        int minSelect = 0;
                        try {
                            // The limits and the count are recomputed on every tap from the page
                            // addOnNow points at.
                            maxSelect = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMaxPick"));
                            minSelect = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMinPick"));
                        } catch (NumberFormatException e) {
                        }

                        int selectedNow = 0;
                        for (int j = 0; j < jsonAddOnOneClass.length(); j++) {
                            String addOnId = jsonAddOnOneClass.getJSONObject(j).getString("aoID");
                            if (selectedAddOnArray.contains(addOnId)) {
                                selectedNow = selectedNow + 1;
                            }
                        }

                        String addOnId = jsonAddOnOneClass.getJSONObject(i).getString("aoID");
                        // Example with min 1, max 2 and A and B picked: tapping C is ignored,
                        // while tapping A removes it and leaves one pick, which is still valid.
                        if (selectedAddOnArray.contains(addOnId)) {
                            selectedAddOnArray.remove(addOnId);
                            selectedNow = selectedNow - 1;
                        } else {
                            if (selectedNow < maxSelect) {
                                selectedAddOnArray.add(addOnId);
                                selectedNow = selectedNow + 1;
                            }
                        }

                        // The adapter is notified after the shared selection changes so its rows
                        // redraw.
                        adapterAdOn.notifyDataSetChanged();

                        if (selectedNow > maxSelect || selectedNow < minSelect) {
                            addOnNextBtnLB.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_6));
                        } else {
                            addOnNextBtnLB.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_0));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            selectAddOnParent.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Next button of the add-on panel. If the current page's pick count is outside its limits,
     * nothing happens. A valid middle page moves to the next page, and a valid last page sends the
     * cart request with all picks and hides the panel; with addOnMax 3, pages 0 and 1 advance and
     * page 2 submits.
     */
    public void addOnNextBtnAction(View v) {

        boolean success = false;

        try {
            if (addOnNow < addOnMax) {
                //check if can add one
                int maxSelect = 0;
                int minSelect = 0;
                try {
                    maxSelect = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMaxPick"));
                    minSelect = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMinPick"));
                } catch (NumberFormatException e) {
                }

                int selectedNow = 0;
                for (int i = 0; i < jsonAddOnOneClass.length(); i++) {
                    String addOnId = jsonAddOnOneClass.getJSONObject(i).getString("aoID");
                    if (selectedAddOnArray.contains(addOnId)) {
                        selectedNow = selectedNow + 1;
                    }
                }

                if (selectedNow > maxSelect || selectedNow < minSelect) {
                    success = false;
                } else if (addOnNow == addOnMax - 1) {
                    // addOnNow stays at the last index, so a later buy tap makes checkBeforeBuy
                    // restart the panel from page 0 instead of submitting.
                    success = true;
                } else {
                    addOnNow = addOnNow + 1;
                    addOnViewMove();
                    success = false;
                }
            }

            if (success == true) {
                // The request is sent before the panel is hidden, and any buyNowYesOrNot value set
                // earlier still decides what the reply does.
                addToCart(selectedItemToBuyID);
                selectAddOnParent.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Back button of the add-on panel. Page 0 closes the panel and keeps the picks until
     * checkBeforeBuy resets them; later pages step back one page and redraw it with the earlier
     * picks still selected.
     */
    public void addOnBacnBtnAction(View v) {
        if (addOnNow == 0) {
            selectAddOnParent.setVisibility(View.GONE);
        } else if (addOnNow > 0) {

            addOnNow = addOnNow - 1;
            addOnViewMove();
        }
    }

    /**
     * Returns true without adding any items, because the toolbar's menu is inflated directly in
     * onCreate.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
