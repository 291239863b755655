/*
 * Shows an "about us" screen whose contact details and map location come from a JSON array
 * downloaded from the server address stored in the "Login" preferences. Either loadTableView's own
 * HTTP handler or the AsyncResponse callback processFinish parses that array, fills six read-only
 * text fields and turns three of them into tap targets for a phone call, a chat and an email. The
 * map and the download finish in either order: the parsed position is kept in shopPlace for
 * onMapReady, or it is drawn at once if the map is already held in mMap. The language buttons
 * store "en" or "zh" in preferences, which decides which JSON key is read on the next load.
 */
package com.gartafen.everwin;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class about_us extends AppCompatActivity implements OnMapReadyCallback, AsyncResponse {
    /**
     * Screen size in pixels, filled from the default display in onCreate.
     */
    float height ;
    float width ;
    //menu variable
    int joinCount = 0;
    int mCartItemCount = 0;
    TextView textCartItemCount;
    RelativeLayout searchOptionView;
    SearchView user_search ;
    MenuItem searchItem;
    private BottomNavigationView bottomNavigationView;


    //map
    private GoogleMap mMap;
    /**
     * Handoff between the download and the map callback: set after each successful parse, read by
     * onMapReady if the map becomes ready later.
     */
    private LatLng shopPlace;

    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_picture = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name2 = "com.newthinktank.myfristapp.message";

    private static final String TAG = "profile setting";
    /**
     * Loading spinner created in loadTableView; processFinish dismisses it without a null check,
     * so it relies on loadTableView having run first, which onCreate ensures.
     */
    ProgressDialog dialog;

    ListView list;
    Button goButton;
    /**
     * The last parsed response, kept as a field because the touch listeners read it again on each
     * tap rather than capturing values when they are set up.
     */
    JSONArray jArray;
    ArrayList<News> newsList ;
    Array selectedStaff;

    TextView headText1 ;
    TextView headText2 ;
    Button updatebutton;

    ImageButton langEng ;
    ImageButton langChi ;

    EditText tf1 ;
    EditText tf2 ;
    EditText tf3 ;
    EditText tf4 ;
    EditText tf5 ;
    EditText tf6 ;
    ImageView headIcon ;


    String unm ;
    String pass ;
    String selectedStaffID ;
    TextView topic ;
    int pageNum = 1;

    String comeInString;
    /**
     * Sets up read-only fields, starts the map and the content download; the map and the download
     * run independently and either may finish first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reads the display metrics before super.onCreate; they depend only on the window manager,
        // not on the layout.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        langEng = (ImageButton)findViewById(R.id.imageButton5);
        langChi = (ImageButton)findViewById(R.id.imageButton6);
        tf1 = (EditText)findViewById(R.id.textfield1);
        tf2 = (EditText)findViewById(R.id.textfield2);
        tf3 = (EditText)findViewById(R.id.textfield3);
        tf4 = (EditText)findViewById(R.id.textfield4);
        tf5 = (EditText)findViewById(R.id.textfield5);
        tf6 = (EditText)findViewById(R.id.textfield6);
        headIcon = (ImageView) findViewById(R.id.headiconimage);
        updatebutton = (Button)findViewById(R.id.updatebuton);
        // The update button stays hidden, so this screen only displays data.
        updatebutton.setVisibility(View.GONE);
        // With focus turned off the fields cannot be edited or get a keyboard; their only
        // interaction is the touch listeners added after parsing.
        tf1.setFocusable(false);
        tf2.setFocusable(false);
        tf3.setFocusable(false);
        tf4.setFocusable(false);
        tf5.setFocusable(false);
        tf6.setFocusable(false);



        // Returning false leaves the touch unhandled, so the field keeps its default touch
        // behaviour.
        tf1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return false;
            }
        });

        // onMapReady is called on this activity later, once the map is loaded.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2);
        mapFragment.getMapAsync(this);



        getSupportActionBar().hide();
        // Starts the download right away; the empty search word has no effect on the request URL.
        loadTableView("");


    }


    /**
     * Result callback for a request started elsewhere; typeResult "1" carries the about-us array
     * and "2" a profile update reply.
     */
    @Override
    public void processFinish(StringBuilder output, String typeResult) {
        //loading bar dismiss
        dialog.dismiss();

        // A null output means the request failed, so only the no-network alert is shown.
        if (output == null)
        {
            nonetwork();
        }else {
            // Same parsing as the success handler in loadTableView: entries 2 to 7 fill tf1 to
            // tf6, entries 0 and 1 give latitude and longitude.
            if (typeResult.equals("1")) {

                String objString ;
                SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                String lang = prefs.getString("lang","");
                // Any stored language other than "zh", including no value, reads the English text.
                if( lang.equals("zh"))
                {
                    objString = "stringChi";
                }
                else
                {
                    objString = "stringEng";
                }


                try {
                    // A malformed body or an array with fewer than eight entries throws
                    // JSONException; fields set before that point keep their new text, but the
                    // listeners and the map update are skipped.
                    jArray = new JSONArray(output.toString());

                    JSONObject object = jArray.getJSONObject(2);
                    tf1.setText(object.getString(objString));

                    object = jArray.getJSONObject(3);
                    tf2.setText(object.getString(objString));

                    object = jArray.getJSONObject(4);
                    tf3.setText(object.getString(objString));

                    object = jArray.getJSONObject(5);
                    tf4.setText(object.getString(objString));

                    object = jArray.getJSONObject(6);
                    tf5.setText(object.getString(objString));


                    object = jArray.getJSONObject(7);
                    tf6.setText(object.getString(objString));

                    object = jArray.getJSONObject(0);
                    // Both coordinates default to 0 and stay 0 when the text is not a number.
                    float longtitude = 0 ;
                    float latitude = 0 ;
                    try {
                         // For example "22.3" parses to 22.3, while "" or "n/a" throws
                         // NumberFormatException and leaves latitude at 0.
                         latitude =  Float.parseFloat (object.getString(objString));
                    }
                    catch (NumberFormatException e)
                    {
                        latitude = 0 ;
                    }


                    object = jArray.getJSONObject(1);
                    try {
                        longtitude = Float.parseFloat (object.getString(objString));
                    }
                    catch (NumberFormatException e)
                    {
                        longtitude = 0 ;
                    }


                    // Tapping the fifth field opens a chat with the number in entry 6.
                    tf5.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Every event except the finger lift is consumed and ignored, so one
                            // tap triggers the action once and no drag or long press reaches the
                            // field.
                            if (event.getAction() != MotionEvent.ACTION_UP) {
                                return true;
                            }
                            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                            try {
                                JSONObject object = jArray.getJSONObject(6);
                                // The number is kept in "var1", apart from the display text.
                                final String phone =  object.getString("var1");
                                // The value is thrown away, but a missing "var2" key still throws
                                // JSONException and stops the chat from opening.
                                object.getString("var2");

                                if(whatsappInstalledOrNot("com.whatsapp"))
                                {
                                    Intent sendIntent =new Intent(Intent.ACTION_MAIN);
                                    sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                                    // stripSeparators removes spaces, dashes and brackets, so "12
                                    // 34-56" becomes "123456" before the fixed suffix is appended.
                                    sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(phone)+"@s.whatsapp.net");

                                    startActivity(sendIntent);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                                else {

                                    // When the com.whatsapp package is not found, only an alert
                                    // with a close button is shown.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(about_us.this);
                                    builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.dismiss();

                                        }

                                    }).setTitle("No App installed.").create();
                                    builder.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });


                    // Tapping the fourth field dials the number in entry 5 directly.
                    tf4.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() != MotionEvent.ACTION_UP) {
                                return true;
                            }
                            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                            try {
                                JSONObject object = jArray.getJSONObject(5);
                                final String phone = object.getString("var1");
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));

                                // ACTION_CALL needs CALL_PHONE; without it the permission is
                                // requested and the tap ends, and since this class does not handle
                                // the permission result, the user has to tap again after granting
                                // it.
                                if (ContextCompat.checkSelfPermission(about_us.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(about_us.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    return true;
                                }
                                startActivity(intent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });




                    // Tapping the sixth field starts an email built from entry 7.
                    tf6.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() != MotionEvent.ACTION_UP) {
                                return true;
                            }
                            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                            try {
                                JSONObject object = jArray.getJSONObject(7);
                                // The address is always read from "stringEng", whatever the
                                // language setting; subject and body come from "var1" and "var2".
                                final String email = object.getString("stringEng");
                                final String subject = object.getString("var1");
                                final String body = object.getString("var2");


                                // A mailto URI with ACTION_SENDTO limits the choice to apps that
                                // handle email addresses.
                                Intent intent = new Intent(Intent.ACTION_SENDTO
                                        , Uri.fromParts("mailto", email, null));
                                intent.putExtra(Intent.EXTRA_SUBJECT,subject);
                                intent.putExtra(Intent.EXTRA_TEXT,body);


                                // The chooser lets the user pick an email app every time instead
                                // of using a stored default.
                                startActivity(Intent.createChooser(intent,"Choose an Email client :"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
                    // Stored even when the map is already available, so a later onMapReady also
                    // places the marker.
                    shopPlace = new LatLng(latitude, longtitude);
                    // If the map is not ready yet, onMapReady draws the marker from shopPlace
                    // instead.
                    if (mMap != null)
                    {
                        LatLng place = new LatLng(latitude, longtitude);
                        mMap.addMarker(new MarkerOptions().position(place).title(""));
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(place));
                        // The camera jumps to the place first and then animates to street-level
                        // zoom 15.
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));


                    }

                } catch (JSONException e) {
                    // A parse error is only printed; the screen keeps whatever was filled before
                    // it.
                    e.printStackTrace();
                }
            }else if (typeResult.equals("2"))
            {
                String result =output.toString();
                // Removes each pair of spaces, so "    done" becomes "done", but "   done" with
                // three spaces leaves " done" and no dialog is shown.
                result= result.replaceAll("  ", "");
                if(result.equals("done")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(about_us.this);
                    builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                            String homeviewType = prefs.getString("homeViewType","");

                            // "2" opens homeView2; any other value, including no stored value,
                            // opens homeView.
                            if(Objects.equals(homeviewType, "2")) {
                                Intent intent = new Intent(about_us.this, homeView2.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                            }
                            else
                            {
                                Intent intent = new Intent(about_us.this, homeView.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                            }
                            dialog.dismiss();

                        }

                    }).setTitle(R.string.Profile_Updated).create();
                    builder.show();


                }
            }
        }


    }

    /**
     * setIntent first so getIntent returns this new intent, not the one that launched the
     * activity.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        setIntent(intent);
        handleIntent(intent);
    }
    /**
     * Reads the search query only for ACTION_SEARCH intents and ignores every other action.
     */
    private void handleIntent(Intent intent)
    {
        if(Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    public boolean onClose()
    {
        return false;
    }
    /**
     * Shows a blocking spinner, then fetches the about-us array over HTTP and parses it in the
     * success handler; the search word is not used in the request.
     */
    public void loadTableView(String searchword)
    {
        dialog = new ProgressDialog(about_us.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        // Touches outside the spinner do not close it; it is closed only when the request
        // succeeds, retries or fails.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        //retrive master server data
        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        // The base URL comes from the "Login" preferences and has the page name appended to it
        // directly, so it has to end with a slash.
        String severLink = prefs.getString("severLink","");
        String urlString = String.format(severLink + "aboutUs.php?1=1");
        AsyncHttpClient client = new AsyncHttpClient();
        // The response handler is created on the main thread, so its callbacks can update views
        // and dialogs directly.
        client.get(urlString ,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
// called when response HTTP status is successful

                 if(dialog!= null) {
                     dialog.dismiss();
                 }
                // The body is decoded as UTF-8 so Chinese text in "stringChi" comes out intact.
                String str = new String(response, StandardCharsets.UTF_8);

                String objString ;

                try {
                    SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                    String lang = prefs.getString("lang","");
                    if( lang.equals("zh"))
                    {
                        objString = "stringChi";
                    }
                    else
                    {
                        objString = "stringEng";
                    }
                    // Overwrites jArray, so listeners attached by an earlier load now read this
                    // response.
                    jArray = new JSONArray(str);

                    JSONObject object = jArray.getJSONObject(2);
                    tf1.setText(object.getString(objString));

                    object = jArray.getJSONObject(3);
                    tf2.setText(object.getString(objString));

                    object = jArray.getJSONObject(4);
                    tf3.setText(object.getString(objString));

                    object = jArray.getJSONObject(5);
                    tf4.setText(object.getString(objString));

                    object = jArray.getJSONObject(6);
                    tf5.setText(object.getString(objString));


                    object = jArray.getJSONObject(7);
                    tf6.setText(object.getString(objString));

                    // Entries 0 and 1 hold the coordinates as text under the same language key as
                    // the display fields.
                    object = jArray.getJSONObject(0);
                    float longtitude = 0 ;
                    float latitude = 0 ;
                    try {
                        latitude =  Float.parseFloat (object.getString(objString));
                    }
                    catch (NumberFormatException e)
                    {
                        latitude = 0 ;
                    }


                    object = jArray.getJSONObject(1);
                    try {
                        longtitude = Float.parseFloat (object.getString(objString));
                    }
                    catch (NumberFormatException e)
                    {
                        longtitude = 0 ;
                    }


                    // Same chat action as in processFinish, reading entry 6 when tapped.
                    tf5.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() != MotionEvent.ACTION_UP) {
                                return true;
                            }
                            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                            try {
                                JSONObject object = jArray.getJSONObject(6);
                                final String phone =  object.getString("var1");
                                object.getString("var2");

                                // The presence check decides between starting the chat activity
                                // and showing the no-app alert.
                                if(whatsappInstalledOrNot("com.whatsapp"))
                                {
                                    Intent sendIntent =new Intent(Intent.ACTION_MAIN);
                                    sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                                    sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(phone)+"@s.whatsapp.net");

                                    startActivity(sendIntent);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                                else {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(about_us.this);
                                    builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.dismiss();

                                        }

                                    }).setTitle("No App installed.").create();
                                    builder.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });


                    tf4.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() != MotionEvent.ACTION_UP) {
                                return true;
                            }
                            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                            try {
                                JSONObject object = jArray.getJSONObject(5);
                                final String phone = object.getString("var1");
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));

                                // Without the permission, it is requested with request code 1 and
                                // no call is made on this tap.
                                if (ContextCompat.checkSelfPermission(about_us.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(about_us.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    return true;
                                }
                                startActivity(intent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });




                    tf6.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() != MotionEvent.ACTION_UP) {
                                return true;
                            }
                            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                            try {
                                // Entry 7 supplies the address from "stringEng" and the subject
                                // and body from "var1" and "var2".
                                JSONObject object = jArray.getJSONObject(7);
                                final String email = object.getString("stringEng");
                                final String subject = object.getString("var1");
                                final String body = object.getString("var2");


                                Intent intent = new Intent(Intent.ACTION_SENDTO
                                        , Uri.fromParts("mailto", email, null));
                                intent.putExtra(Intent.EXTRA_SUBJECT,subject);
                                intent.putExtra(Intent.EXTRA_TEXT,body);


                                startActivity(Intent.createChooser(intent,"Choose an Email client :"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
                    // Keeps the position for onMapReady in case the map loads after this response.
                    shopPlace = new LatLng(latitude, longtitude);
                    if (mMap != null)
                    {
                        LatLng place = new LatLng(latitude, longtitude);
                        mMap.addMarker(new MarkerOptions().position(place).title(""));
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(place));
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
// called before request is started
            }

            // The spinner is closed on the first retry, so the screen is usable while the library
            // keeps retrying.
            @Override
            public void onRetry(int retryNo) {
// called when request is retried
                 if(dialog!= null) {
                     dialog.dismiss();
                 }
            }
            // Shows the no-network alert before closing the spinner; the fields keep their
            // previous text.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
// called when the request fails
                nonetwork();

                if(dialog!= null) {
                    dialog.dismiss();
                }

            }
        });
    }
    /**
     * Returns true when a package with the given name is installed; getPackageInfo throws
     * NameNotFoundException when it is not.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try
        {
            // GET_ACTIVITIES only decides what the returned info includes; here only whether the
            // call throws matters.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Closes the screen normally and then plays the left-to-right transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must come after super.onBackPressed so it applies to the transition of this closing
        // activity.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }

    /**
     * Shows a dismiss-only alert and does not retry the download.
     */
    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(about_us.this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }

                }).setTitle(R.string.nonetwork_title).create();
        builder.show();
    }


    /**
     * Click handlers for the two language buttons; each passes a fixed code to changelang.
     */
    public void englishClick(View view) {
        changelang("en");
    }
    public void chineseClick(View view) {
        changelang("zh");
    }
    /**
     * Gives the chosen button the first drawable and the other button the second; any code other
     * than "en" is treated as Chinese.
     */
    private void changelang(String langeue ) {

        if (langeue.equals("en")) {
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_2));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));
            setLocale("en", "");
        } else {
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_2));
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirle_gray_1));
            setLocale("zh", "");
        }

    }

    /**
     * Saves the language, applies it to this activity's resources and then asks the user to go
     * back to the home screen.
     */
    public void setLocale(String lang,String country) {

        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor editor  = prefs.edit();
        editor.putString("lang", lang);
        // commit writes synchronously, so the new value is already saved when any later load reads
        // it.
        editor.commit();

        Locale locale ;
        // An empty country gives a language-only locale, such as plain "zh".
        if( country.equals(""))
            locale = new Locale(lang);
        else
            locale = new Locale(lang, country);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        // Only resources loaded after this point use the new locale; the text already on screen
        // and the downloaded contact text stay as they are until they are loaded again.
        res.updateConfiguration(conf, dm);

        // The dialog title is looked up after the update, so it shows in the new language.
        AlertDialog.Builder builder = new AlertDialog.Builder(about_us. this);
        builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                String homeviewType = prefs.getString("homeViewType","");

                // Same home-screen choice as after a profile update: "2" opens homeView2, anything
                // else homeView.
                if(Objects.equals(homeviewType, "2")) {
                    Intent intent = new Intent(about_us. this, homeView2.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                else
                {
                    Intent intent = new Intent(about_us. this, homeView.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                dialog.dismiss();

            }

        }).setTitle(R.string.Language_Updated).create();
        builder.show();
    }


    /**
     * Keeps the map for later parses and centres it on the downloaded place if one is already
     * known, otherwise on a fixed default point.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Fixed starting point used only when no response has been parsed yet.
        LatLng place = new LatLng(22.307, 114.172);
        if (shopPlace != null) {
            place = shopPlace;
            mMap.addMarker(new MarkerOptions().position(place).title(""));
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLng(place));
        // Zoom 15 when the downloaded place is shown, a wider zoom 10 around the default point
        // otherwise.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(shopPlace != null ? 15 : 10));
    }
}
