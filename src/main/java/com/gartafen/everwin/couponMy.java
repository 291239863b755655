/*
 * Shows the coupons the server returns for the stored login as one swipeable card at a time, and
 * lets the user either pick a coupon for the calling screen or display it as a QR code. onCreate
 * copies the info1–info3 extras into comeInString1–3; when MainActivity.checklogIn passes,
 * getSchedule posts them with the stored credentials, and the reply fills jArray so makeImage can
 * draw the coupon at photoIndex. Horizontal drags on topView pass through onTouch and two chained
 * margin animations, and makeImage changes the index between the slide-out and the slide-in.
 * comeInString1 decides what useThisCouponAction does: "shop" or "book" returns the coupon as the
 * activity result, and "view" opens qr_code_gen. processFinish handles replies delivered through
 * AsyncResponse, including cart-add replies that update the badge count.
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
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: processFinish for AsyncResponse replies, onButtonClickListner for
 * marketAdapter row buttons, and onTouch, which onCreate attaches to topView.
 */
public class couponMy extends AppCompatActivity implements AsyncResponse, marketAdapter.customButtonListener, View.OnTouchListener{
    Toolbar toolbar;
    MenuItem searchItem;
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_picture = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    private static final String TAG = "stafftList";
    ListView list;
    String pass;
    String unm;
    ConstraintLayout motherView;
    /**
     * Screen size in pixels, read in onCreate; width is the slide distance used by the side-menu
     * animations.
     */
    float width , height;
    int pageNum = 1;
    TextView topic;
    ArrayList jArrayPhoto;
    ArrayList<News> newsList;
    /**
     * Position in jArray of the coupon on screen; makeImage keeps it within 0..length-1 by
     * wrapping around.
     */
    int photoIndex = 0;
    int totalNoOfImage = 0;
    /**
     * Values of the info1, info2 and info3 extras, or empty when an extra is absent; all three go
     * to the server, and comeInString1 also selects the button behaviour ("view", "shop" or
     * "book").
     */
    String comeInString1 = "";
    String comeInString2 = "";
    String comeInString3 = "";
    /**
     * Spinner created by getSchedule; processFinish calls dismiss on it directly, so getSchedule
     * must have run before any reply is handled there.
     */
    ProgressDialog dialog;
    /**
     * Coupon list from the last successful load; each entry is a JSON object read by key (cpOrgID,
     * cpTopic, cpDetail, cpUseExpTime1, okToUse, cpGetID).
     */
    JSONArray jArray;
    JSONObject jArrayMemberInfo;
    ScrollView scrollerView;
    ConstraintLayout topView;
    /**
     * Set on ACTION_DOWN so that ACTION_MOVE can shift both margins by the finger's horizontal
     * travel; _xOrg and _yOrg keep the touch-down point for the swipe threshold.
     */
    private int _xDelta;
    private int _yDelta;
    private int _xOrg ;
    private int _yOrg;
    Boolean openWhatsapp;
    ConstraintLayout botView;
    ConstraintLayout midView;
    ImageView headIcon;
    TextView headText1;
    TextView headText2;
    ImageView menuheadIcon;
    TextView menuheadText1;
    ImageView wingIcon;
    ImageView homeImage1;
    ImageView homeImage2;
    ImageView homeImage3;
    TextView coupon1TV;
    TextView coupon2TV;
    TextView coupon3TV;
    Button useThisBtnLB;
    String StaffNumberToBook = "";
    ConstraintLayout menuView;
    SearchView user_search;
    RelativeLayout searchOptionView;
    RecyclerView recyclerView;
    TextView nocoupontextview;
    private BottomNavigationView bottomNavigationView;

    String selectedItemID;
    String selectedStaffID;
    Array selectedStaff;
    Button goButton;
    Button booknowbuton;
    /**
     * When "Yes", a positive cart reply in processFinish opens marketCart directly and resets this
     * flag to "No", instead of showing the choice dialog.
     */
    String buyNowYesOrNot =  "No";
    int joinCount = 0;
    String selectedItemToBuyID = "";
    /**
     * Cart count last reported by the server; setupBadge displays it.
     */
    int mCartItemCount = 0;
    private MyRecyclerViewAdapter horiAdapter;
    PageIndicatorView pageIndicatorView;
    /**
     * Badge view; setupBadge does nothing while this is null.
     */
    TextView textCartItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        jArrayMemberInfo = new JSONObject();
        Intent intent = getIntent();
        String res = intent.getStringExtra("info1");
        if (res!=null){comeInString1=res;}
        String res2 = intent.getStringExtra("info2");
        if (res2!=null){comeInString2=res2;}
        String res3 = intent.getStringExtra("info3");
        if (res3!=null){comeInString3=res3;}
        // The screen size is read before super.onCreate and setContentView, because it needs only
        // the window manager and not the inflated layout.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;

        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_my);

        // The coupon image and the action button stay hidden until a reply with at least one
        // coupon arrives; the "no coupon" text appears only when the list is empty.
        homeImage1 = findViewById(R.id.imageView8);
        homeImage1.setVisibility(View.GONE);
        coupon1TV = findViewById(R.id.couponTopic1);
        coupon2TV = findViewById(R.id.couponTopic2);
        coupon3TV = findViewById(R.id.couponTopic3);
        useThisBtnLB = findViewById(R.id.couponGetButton);
        useThisBtnLB.setVisibility(View.GONE);
        nocoupontextview = findViewById(R.id.nocoupontextview2);
        nocoupontextview.setVisibility(View.GONE);

        topView = findViewById(R.id.topView);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);

        motherView = findViewById(R.id.motherView);

        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        // No dots are shown until a reply supplies the coupon count.
        pageIndicatorView.setCount(0);
        // Loading runs only for a logged-in session; otherwise the screen stays with the image,
        // the button and the empty-list text all hidden.
        if(MainActivity.checklogIn(this)){
            getSchedule(null);
        }
        getSupportActionBar().hide();

        // Syncs the badge with mCartItemCount, which is still 0 at this point.
        setupBadge();
        // Only topView receives this listener, so every event that reaches onTouch comes from
        // topView.
        topView.setOnTouchListener(this);

        // In view mode the button shows the QR label from the start, and makeImage leaves the
        // button text unchanged in that mode.
        if(Objects.equals(comeInString1, "view")){
            useThisBtnLB.setText(getResources().getString(R.string.coupon_showqr));
        }
    }

    /**
     * Switches the app resources to the given language and adds the country only when it is
     * non-empty; country must not be null, because equals is called on it. Text already set on
     * views is not touched by this method.
     */
    public void setLocale(String lang,String country) {

        Locale locale = (country.equals("")) ? new Locale(lang) : new Locale(lang, country);

        Resources res  = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Moves photoIndex by pageNum with wrap-around, then redraws the card for that coupon:
     * LoadPhoto fetches the image, and the three texts come from cpTopic, cpDetail and
     * cpUseExpTime1. It is called with 0 after each load, +1 after a left swipe and -1 after a
     * right swipe.
     */
    private void makeImage(int pageNum){
        photoIndex += pageNum;
        // Worked example with 3 coupons: index 2 plus 1 gives 3, which is past the last index 2,
        // so it wraps to 0; index 0 minus 1 gives -1, which wraps to 2. With an empty list,
        // length-1 is -1, so the index becomes 0 and the JSON lookups below throw, and the catch
        // prints the error.
        if (photoIndex > jArray.length() -1){
            photoIndex = 0;
        }else if (photoIndex < 0){
            photoIndex = jArray.length() -1;
        }

        pageIndicatorView.setSelection(photoIndex);

        // Clears the old picture first, so it does not sit beside the new coupon's texts while the
        // download runs.
        homeImage1.setImageDrawable(null);
        try {
            SharedPreferences sp = this.getSharedPreferences("Login", MODE_PRIVATE);
            // The image address is the stored severLink, then "image/", the appID string, "_cp_",
            // the coupon's cpOrgID and ".png".
            String image = String.format(sp.getString("severLink","")+"image/"+getString(R.string.appID)+"_cp_" + jArray.getJSONObject(photoIndex).getString("cpOrgID") + ".png");

            coupon1TV.setText(jArray.getJSONObject(photoIndex).getString("cpTopic"));
            coupon2TV.setText(jArray.getJSONObject(photoIndex).getString("cpDetail"));
            coupon3TV.setText(jArray.getJSONObject(photoIndex).getString("cpUseExpTime1"));

            new LoadPhoto(homeImage1).execute(image);
            String okToUse = jArray.getJSONObject(photoIndex).getString("okToUse");
            // Outside view mode, the button text and colour show whether okToUse is "Yes";
            // useThisCouponAction checks the same flag before it returns the coupon.
            if (!Objects.equals(comeInString1, "view")) {
                if (Objects.equals(okToUse, "Yes")) {
                    useThisBtnLB.setText(getString(R.string.coupon_can_use));
                    useThisBtnLB.setTextColor(getResources().getColor(R.color.White));
                } else {
                    useThisBtnLB.setText(getString(R.string.coupon_cannot_use));
                    useThisBtnLB.setTextColor(getResources().getColor(R.color.Gray50));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        // Raw screen coordinates are used so the values do not shift while the view itself moves
        // under the finger.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                openWhatsapp = true;
                ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                // Worked example: with leftMargin 400, rightMargin 400 and a touch at X=500,
                // _xDelta becomes 100 and _yDelta 900; a move to X=530 then gives leftMargin 430
                // and rightMargin 370, so the card moves 30 px right and keeps its width.
                _xDelta = X - lParams.leftMargin;
                _yDelta = X+lParams.rightMargin;
                _xOrg = X;
                _yOrg = Y;
                break;
            case MotionEvent.ACTION_UP:

                // A horizontal swipe pages through the coupons, otherwise snap back
                if (view==topView){
                    // The threshold of 20 is in raw pixels and is not scaled by density.
                    if(Math.abs(X-_xOrg) > 20)
                    {
                        // Positive travel (rightward) goes to moveScheduleToNextPage2, which shows
                        // the previous coupon; negative travel (leftward) goes to
                        // moveScheduleToNextPage1, which shows the next one.
                        if (X-_xOrg > 20)
                        {moveScheduleToNextPage2(X,view);}
                        else if (X-_xOrg < -20)
                        {moveScheduleToNextPage1(X,view);}
                    }else{
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                        // A short drag puts both margins back to 400 dp at once, with no
                        // animation.
                        layoutParams.leftMargin = (int) (400 * getResources().getDisplayMetrics().density);
                        layoutParams.rightMargin = (int) (400 * getResources().getDisplayMetrics().density);
                        view.setLayoutParams(layoutParams);

                    }
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
            if (view==topView) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = X - _xDelta;
                layoutParams.rightMargin = -X + _yDelta;
                view.setLayoutParams(layoutParams);
            }
                break;
        }
        // Returning true consumes ACTION_DOWN, which is what lets this view receive the following
        // MOVE and UP events.
        return true;
    }

    /**
     * Slides the card out to the left over 300 ms: leftMargin runs from the current drag value to
     * 100 dp, and rightMargin to 900 dp. makeImage(1) switches to the next coupon only after this
     * animation ends, and moveScheduleOneByOne1 then brings the card back, so the content changes
     * while the card is at its far position.
     */
    private void moveScheduleToNextPage1(int X, final View view){

        PropertyValuesHolder aniWidth
                = PropertyValuesHolder.ofInt("leftMargin", X-_xDelta, (int) (100 * getResources().getDisplayMetrics().density));

        PropertyValuesHolder aniHeight
                = PropertyValuesHolder.ofInt("rightMargin", -X+_yDelta, (int) (900 * getResources().getDisplayMetrics().density));
        ValueAnimator valueAnim = ValueAnimator.ofPropertyValuesHolder(aniWidth, aniHeight);

        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                // These names must match the PropertyValuesHolder names above; getAnimatedValue
                // returns null for an unknown name, and the int cast would then throw.
                layoutParams.leftMargin = (int) animation.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) animation.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view, layoutParams);
            }

        });

        valueAnim.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                makeImage(1);
                moveScheduleOneByOne1(view);
            }
        });
        valueAnim.setDuration(300);
        valueAnim.start();
    }

    /**
     * Brings the card in from the right over 300 ms: leftMargin goes from 900 dp to 500 dp and
     * rightMargin from 100 dp to 500 dp, so the card ends with equal margins on both sides.
     */
    private void moveScheduleOneByOne1(final View view){

        PropertyValuesHolder aniWidth
                = PropertyValuesHolder.ofInt("leftMargin", (int) (900 * getResources().getDisplayMetrics().density), (int) (500 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder aniHeight
                = PropertyValuesHolder.ofInt("rightMargin", (int) (100 * getResources().getDisplayMetrics().density), (int) (500 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder aniWidth2
                = PropertyValuesHolder.ofInt("leftMargin2", (int) (500 * getResources().getDisplayMetrics().density), (int) (100 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder aniHeight2
                = PropertyValuesHolder.ofInt("rightMargin2", (int) (500 * getResources().getDisplayMetrics().density), (int) (900 * getResources().getDisplayMetrics().density));
        ValueAnimator valueAnim = ValueAnimator.ofPropertyValuesHolder(aniWidth, aniHeight,aniWidth2,aniHeight2);

        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) animation.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) animation.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view, layoutParams);
            }
        });

        valueAnim.setDuration(300);
        valueAnim.start();
    }

    /**
     * Mirror of moveScheduleToNextPage1 for a rightward swipe: the margins run to 900 dp on the
     * left and 100 dp on the right, then makeImage(-1) selects the previous coupon (wrapping from
     * the first to the last), and moveScheduleOneByOne2 brings the card back.
     */
    private void moveScheduleToNextPage2(int X, final View view){

        PropertyValuesHolder aniWidth
                = PropertyValuesHolder.ofInt("leftMargin", X-_xDelta, (int) (900 * getResources().getDisplayMetrics().density));

        PropertyValuesHolder aniHeight
                = PropertyValuesHolder.ofInt("rightMargin", -X+_yDelta, (int) (100 * getResources().getDisplayMetrics().density));
        ValueAnimator valueAnim = ValueAnimator.ofPropertyValuesHolder(aniWidth, aniHeight);

        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) animation.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) animation.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view, layoutParams);
            }

        });

        valueAnim.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                makeImage(-1);
                moveScheduleOneByOne2(view);
            }
        });
        valueAnim.setDuration(300);
        valueAnim.start();
    }

    /**
     * Brings the card in from the left over 300 ms: leftMargin goes from 100 to 500 dp and
     * rightMargin from 900 to 500 dp, ending at the same 500 dp margins as the other entry
     * animation. Its end listener does nothing.
     */
    private void moveScheduleOneByOne2(final View view){

        PropertyValuesHolder aniWidth
                = PropertyValuesHolder.ofInt("leftMargin", (int) (100 * getResources().getDisplayMetrics().density), (int) (500 * getResources().getDisplayMetrics().density));

        PropertyValuesHolder aniHeight
                = PropertyValuesHolder.ofInt("rightMargin", (int) (900 * getResources().getDisplayMetrics().density), (int) (500 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder aniWidth2
                = PropertyValuesHolder.ofInt("leftMargin2", (int) (500 * getResources().getDisplayMetrics().density), (int) (900 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder aniHeight2
                = PropertyValuesHolder.ofInt("rightMargin2", (int) (500 * getResources().getDisplayMetrics().density), (int) (100 * getResources().getDisplayMetrics().density));
        ValueAnimator valueAnim = ValueAnimator.ofPropertyValuesHolder(aniWidth, aniHeight,aniWidth2,aniHeight2);

        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) animation.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) animation.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view, layoutParams);
            }
        });

        valueAnim.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {

            }
        });
        valueAnim.setDuration(300);
        valueAnim.start();
    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The hardware menu key opens the side menu through menuShow and is consumed; every other
        // key, including back, goes to the default handling.
        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
                menuShow(menuView, 500);
                return true;
        }

        return super.onKeyDown(keycode, e);
    }

    /**
     * A zero-length translation to -width with fillAfter parks the view one screen width to the
     * left at once; the end callback then sets the left padding to width and the right padding to
     * -width.
     */
    private void menuHide(final ConstraintLayout view){
        TranslateAnimation hideAnimator = new TranslateAnimation(-width, -width,
                0, 0);
        hideAnimator.setDuration(0);
        hideAnimator.setFillAfter(true);
        hideAnimator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // Hardware layer during animation
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {}
            @Override
            public void onAnimationEnd(Animation arg0) {
                // Back layer when over
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                view.setPadding(Math.round(width), 0, Math.round(-width), 0);
            }
        });

        view.startAnimation(hideAnimator);
    }

    /**
     * Click handler that gives a long-press haptic pulse and opens the side menu over 500 ms.
     */
    public void showmenubutton(View view){
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        menuShow(menuView,500);
    }
    private void menuShow(final ConstraintLayout view,int time){
        if (view == null) return; // this screen's layout has no side menu (menuView)
        // Runs alongside the slide-in; each update sets the left and right padding to 0, which
        // undoes the padding that menuHide or menuBack left behind.
        ValueAnimator va = ValueAnimator.ofInt(view.getPaddingRight(), 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = 0;
                view.setPadding(value, 0, value,  0);
            }
        });
        va.setDuration(time);
        va.start();
        // Slides the view from one screen width to the left into place, over the same duration as
        // the padding animator.
        TranslateAnimation hideAnimator = new TranslateAnimation(-width, 0,
                0, 0);
        hideAnimator.setDuration(time);
        hideAnimator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // Hardware layer during animation
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {}
            @Override
            public void onAnimationEnd(Animation arg0) {
                // Back layer when over
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        view.startAnimation(hideAnimator);
    }
    /**
     * Slides the view one screen width to the left over time ms, then sets the padding to -width
     * on the left and width on the right; menuShow later resets that padding to 0.
     */
    private void menuBack(final ConstraintLayout view,int time){
        TranslateAnimation hideAnimator = new TranslateAnimation(0, -width,
                0, 0);
        hideAnimator.setDuration(time);
        hideAnimator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }
            @Override
            public void onAnimationRepeat(Animation arg0) {}
            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setPadding((int) -width, 0, (int) width, 0);
            }
        });
        view.startAnimation(hideAnimator);
    }

    @Override
    public void onButtonClickListner(int position, String value,String extra,View view) {
        Toast.makeText(this, "Button click " + value ,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the cart count capped at 99 (for example, 150 is shown as "99") and hides the badge at
     * 0; visibility is changed only when it differs from the current state.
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

    @Override
    public void processFinish(final StringBuilder output, String typeResult) {
        dialog.dismiss();
        if (output == null) {
            nonetwork();
        }else {
            if (typeResult.equals("1")) {
                try {

                    {
                        jArray = new JSONArray(output.toString());
                        jArray = jArray.getJSONArray(0);
                            if (jArray.length() == 0){
                                nocoupontextview.setVisibility(View.VISIBLE);
                            }else {
                                homeImage1.setVisibility(View.VISIBLE);
                                useThisBtnLB.setVisibility(View.VISIBLE);
                            }
                        pageIndicatorView.setCount(jArray.length());
                        // Each new list starts again at the first coupon.
                        photoIndex = 0;
                        makeImage(0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (typeResult.equals("2")) {

            } else if (typeResult.equals("3")) {
                // Only runs of exactly two spaces are removed: "  3" becomes "3" and parses as 3,
                // while " 3" keeps its single space, fails to parse and ends in the generic
                // failure dialog.
                String outputString = output.toString().replaceAll("  ","");
                try {
                    int numberValue = Integer.parseInt(outputString);
                    // A count of 0 or less parses as a valid number but takes no action, with no
                    // badge update and no dialog.
                    if (numberValue > 0 ){
                        mCartItemCount = numberValue;
                        setupBadge();
                        // In buy-now mode the cart screen opens directly, and the flag is reset so
                        // that the next add shows the dialog again.
                        if (Objects.equals(buyNowYesOrNot, "Yes")){

                            buyNowYesOrNot = "No";
                            Intent intent = new Intent(this, marketCart.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter,R.anim.exit);
                            dialog.dismiss();
                        }
                        else {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(this);
                            builder.setMessage(R.string.add_cart_complete_msg)
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(couponMy.this, marketCart.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.enter,R.anim.exit);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setTitle(R.string.add_cart_complete_topic_done)
                                    .create();
                            builder.show();
                        }
                    }
                }catch (NumberFormatException nfe) {
                    // Non-numeric replies: "had" is handled like a success but with the
                    // already-in-cart message; "outofstock" and any other text show a failure
                    // dialog that has only a Close button.
                    if (Objects.equals(outputString, "had")){
                        if (Objects.equals(buyNowYesOrNot, "Yes")){

                            buyNowYesOrNot = "No";
                            Intent intent = new Intent(this, marketCart.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter,R.anim.exit);
                            dialog.dismiss();
                        }
                        else {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(this);
                            builder.setMessage(R.string.add_cart_complete_msg_added)
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(couponMy.this, marketCart.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.enter,R.anim.exit);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setTitle(R.string.add_cart_complete_topic_done)
                                    .create();
                            builder.show();
                        }
                    }else if (Objects.equals(outputString, "outofstock")){
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.add_cart_complete_msg_outofstock)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.add_cart_complete_topic_fail)
                                .create();
                        builder.show();
                    }else{
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.add_cart_complete_msg_fail)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.add_cart_complete_topic_fail)
                                .create();
                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * Shows a modal spinner, then posts memberName and loginPW (the "Unm" and "Psw" values from
     * the "Login" preferences) together with info1–info3 to severLink plus "getCouponToUse.php".
     * The reply is handled in the callbacks below.
     */
    public void getSchedule(String inputNum){
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        // Touches outside the spinner do not close it; the success, retry or failure callback
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences sp = this.getSharedPreferences("Login", MODE_PRIVATE);
        String userName = sp.getString("Unm","");
        String password = sp.getString("Psw","");
        Boolean languageChi =getSharedPreferences("Login", MODE_PRIVATE).getString("lang", "").equals("zh");
        String postUrl = String.format(sp.getString("severLink","")+"getCouponToUse.php");

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(postUrl, new RequestParams("memberName", userName, "loginPW", password, "info1", comeInString1, "info2", comeInString2, "info3", comeInString3), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The response bytes are decoded as UTF-8 before parsing.
                String getResponse = new String(response, StandardCharsets.UTF_8);

                try {
                    {
                        // The body must be a JSON array whose first element is itself the coupon
                        // array, for example [[{...},{...}]]; any other shape throws, and the
                        // error is only printed.
                        jArray = new JSONArray(getResponse);
                        jArray = jArray.getJSONArray(0);
                        if (jArray.length() == 0){
                            nocoupontextview.setVisibility(View.VISIBLE);
                        }else {
                            homeImage1.setVisibility(View.VISIBLE);
                            useThisBtnLB.setVisibility(View.VISIBLE);
                        }
                        pageIndicatorView.setCount(jArray.length());
                        // Each reload starts again at the first coupon.
                        photoIndex = 0;

                        makeImage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    // The spinner is also closed on a retry, so any later attempts run without it.
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any failure status or transport error shows the no-network dialog.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed, which has already started finishing the
        // activity.
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
    }

    /**
     * Informational dialog with a single Close button; it does not retry the request.
     */
    public void nonetwork (){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title)
                .create();
        builder.show();
    }

    /**
     * Shows a dialog titled with the "value1" extra of a local "myFunction" broadcast.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String item = intent.getStringExtra("value1");

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(couponMy.this);
            builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(item)
                    .create();

            builder.show();

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver acts only while the screen
        // is in the foreground; each registration must be matched by that unregister.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("myFunction"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }



    /**
     * Button handler for the current coupon. In "shop" or "book" mode, a coupon whose okToUse is
     * "Yes" is sent back as the activity result under "result" as its JSON text, and the screen
     * closes; any other coupon does nothing. In "view" mode it opens qr_code_gen with the coupon's
     * data, and any other mode does nothing.
     */
    public void useThisCouponAction(View view){
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        try {
            if (Objects.equals(comeInString1, "shop") || Objects.equals(comeInString1, "book")){
                String okToUse = jArray.getJSONObject(photoIndex).getString("okToUse");
                if (Objects.equals(okToUse, "Yes")){
                    String item = jArray.getJSONObject(photoIndex).toString();
                    Intent intent = new Intent();
                    intent.putExtra("result", item);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
                }
            }
            if (Objects.equals(comeInString1, "view") ){
                // The QR payload is a one-element JSON array holding an object with var1 (the
                // appID string), var2 "mycoupons", var3 "0" and var4 (the coupon's cpGetID); it is
                // passed as "qrcodeword", with cpTopic passed as "topic".
                JSONObject joints = new JSONObject();
                try {
                    String couponID= jArray.getJSONObject(photoIndex).getString("cpGetID");
                    joints.put("var2", "mycoupons");
                    joints.put("var3", "0");
                    joints.put("var4", couponID);
                    joints.put("var1", getResources().getString(R.string.appID));
                } catch (JSONException e) {
                    // If building the object fails, the QR screen still opens with whatever keys
                    // were set before the failure.
                    e.printStackTrace();
                }
                JSONArray arr = new JSONArray();
                arr.put(joints);
                String jsonArrayString = arr.toString();
                Intent intent = new Intent(this, qr_code_gen.class);
                intent.putExtra("qrcodeword", jsonArrayString);
                intent.putExtra("topic", jArray.getJSONObject(photoIndex).getString("cpTopic"));
                startActivity(intent);
                overridePendingTransition(R.anim.enter,R.anim.exit);
            }
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
