/*
 * Shows a scrolling feed of blog posts fetched from the server and routes each row's buttons to
 * likes, comments, sharing, video playback or other screens. onCreate measures the screen, reads
 * an optional post id to scroll to, and calls loadTableView, which shows a progress dialog, posts
 * the saved "Login" credentials to getBlog.php, parses element 0 of the JSON reply into News rows
 * and binds them through feedsAdapter. processFinish repeats the same parsing for replies
 * delivered through AsyncResponse. Row taps come back through onButtonClickListner, which
 * dispatches on the action string. While the activity is resumed, local "myFunction" broadcasts
 * pop up as alerts.
 */
package com.gartafen.everwin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the AsyncResponse target (processFinish), the SearchView query listener and the
 * adapter's row-button listener, so adapters and async tasks call back into this one instance.
 */
public class feedsList extends AppCompatActivity implements AsyncResponse, SearchView.OnQueryTextListener, feedsAdapter.customButtonListener {
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    private static final String TAG = "feedstList";
    private BottomNavigationView bottomNavigationView;
    ListView list;
    String unm,pass,selectedStaffID,comeInString;
    ArrayList selectedStaffArray;
    ProgressDialog dialog;
    /**
     * Screen size in raw pixels, set in onCreate; the button animations use half the width as
     * their horizontal offset.
     */
    float height,width;
    /**
     * jArrayOrg holds the whole parsed reply and jArrayBlog its element 0, the list of posts;
     * jArrayBlog is also searched by blogID when scrolling to an incoming post.
     */
    JSONArray jArray,jArrayOrg,jArrayBlog;
    ArrayList<News> newsList;
    feedsAdapter adapter;
    /**
     * pageNum starts at 1 and is lowered by one each time the last-page dialog is confirmed.
     */
    int joinCount=0,mCartItemCount=0,pageNum=1;
    Button goButton;
    SearchView user_search;
    RelativeLayout searchOptionView;
    MenuItem searchItem;
    TextView textCartItemCount,topic,headText1,headText2;
    ImageView headIcon;
    /**
     * Post id to scroll to after loading; onCreate replaces it with the intent extra, which may be
     * null, and a match resets it to "" so later reloads do not scroll again.
     */
    String comeInBlogID="";
    /**
     * Builds a dialog titled with the broadcast's "value1" extra and a single close button; it
     * fires only between onResume and onPause, when it is registered.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stringValue1 = intent.getStringExtra("value1");
            AlertDialog.Builder builder2 = new AlertDialog.Builder(feedsList.this);
            builder2.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).setTitle(stringValue1).create();
            builder2.show();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Width and height come from the default display's metrics in pixels, not dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;
        // These are set before super.onCreate so the selection list and post array exist before
        // any callback can read them.
        selectedStaffArray=new ArrayList();
        jArrayBlog=new JSONArray();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds);
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();
        // Read before the first load so that load's success handler can find and scroll to this
        // post.
        comeInBlogID=getIntent().getStringExtra("comeInBlogID");
        // Reacts only to ACTION_SEARCH intents, and even then just reads the query into a local.
        handleIntent(getIntent());
        list = (ListView)findViewById(R.id.feedList);
        list.setClickable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id){
            }
        });
        // Starts the first fetch with an empty search word; the progress dialog it creates is the
        // one the network callbacks dismiss.
        loadTableView("");

    }
    /**
     * A zero-length translation whose start and end are both width/2; with fillAfter the button at
     * once stays shifted half a screen right, e.g. 540 px on a 1080 px wide display.
     */
    private void Hidebuttom(){
        TranslateAnimation animationHide = new TranslateAnimation(width/2, (width)/2, 0.0f, 0.0f);
        animationHide.setDuration(0);
        animationHide.setFillAfter(true);
        animationHide.setAnimationListener(new Animation.AnimationListener() {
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
        goButton.startAnimation(animationHide);
    }
    /**
     * Slides the button from width/2 back to its laid-out position over 500 ms and keeps it there.
     */
    private void buttomUpAndDown(){
        TranslateAnimation animationHide = new TranslateAnimation(width/2, 0.0f, 0.0f, 0.0f);
        animationHide.setDuration(500);
        animationHide.setFillAfter(true);
        animationHide.setAnimationListener(new Animation.AnimationListener() {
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
        goButton.startAnimation(animationHide);
    }
    /**
     * The reverse of buttomUpAndDown: slides from its position out to width/2 over 500 ms and
     * stays shifted.
     */
    private void buttomOut(){
        TranslateAnimation animationHide = new TranslateAnimation( 0.0f, width/2, 0.0f, 0.0f);
        animationHide.setDuration(500);
        animationHide.setFillAfter(true);
        animationHide.setAnimationListener(new Animation.AnimationListener() {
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
        goButton.startAnimation(animationHide);
    }
    /**
     * Each action is checked on its own, so exactly one branch runs for a known action and none
     * for others; like/unlike and comment run only when MainActivity.checklogIn returns true,
     * while share, video and goView need no login check.
     */
    public void onButtonClickListner(int position, View v,String feedId,String action,String detail) {
        // Every tap gives long-press haptic feedback, even when the action ends up doing nothing.
        v.performHapticFeedback( HapticFeedbackConstants.LONG_PRESS);
        if((Objects.equals(action, "like") || Objects.equals(action, "unlike"))&&MainActivity.checklogIn(feedsList.this)){
            likeaction(feedId,action,detail);
        }
        if (Objects.equals(action, "comment")&&MainActivity.checklogIn(feedsList.this)){
            Intent intent = new Intent(this, feedsComment.class);
            intent.putExtra("feedID", feedId);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        if (Objects.equals(action, "share")){
            shareImage(position);
        }
        // For "video" the feedId argument carries the video id, and an empty one opens nothing;
        // feedId must not be null here since length() is called.
        if (Objects.equals(action, "video")&&feedId.length()>0){
            Intent intent = new Intent(this, feedsYoutube.class);
            intent.putExtra("videoID", feedId);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        // For "goView" the feedId argument is the target view name and detail the value passed on,
        // matching goclass's parameters.
        if(Objects.equals(action, "goView")){goclass(feedId,detail);}


    }
    /**
     * Maps a server-given view name to a screen; homeview, scanqrview, depositview and unknown
     * names leave goClass null, so nothing opens. Branches that need an extra start their own
     * intent; the rest share the launch at the end.
     */
    public void goclass(String viewName,String value){
        Class<?> goClass = null;
        if (Objects.equals(viewName, "homeview")) {  }
        if (Objects.equals(viewName, "newfeedview")) { goClass = feedsList.class; }
        if (Objects.equals(viewName, "shopview")) {
            // Stores the sub-shop choice in preferences before opening the market list, so that
            // screen can read it.
            try{
                saveSubSHop(value);
            }catch (NumberFormatException e){}
            goClass = marketList.class;
        }
        if (Objects.equals(viewName, "bookingview")) {
            // With a value, opens the schedule screen for that id; an empty value falls back to
            // the staff list. A null value would throw here, since length() is called.
            if (value.length()>0){
                Intent intent = new Intent(this, scheduleList.class);
                intent.putExtra("selectedIndex2ID",value);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }else{
                goClass = staffList.class;
            }
        }
        if (Objects.equals(viewName, "showqrview")) { goClass = qr_code_gen.class; }
        if (Objects.equals(viewName, "scanqrview")) {  }
        if (Objects.equals(viewName, "profileview")) { goClass = profile_setting.class; }
        if (Objects.equals(viewName, "aboutusview")) { goClass = about_us.class; }
        if (Objects.equals(viewName, "depositview")) {  }
        if (Objects.equals(viewName, "shopproductview")&&value.length()>0) {
            Intent intent = new Intent(this, marketItemDetail.class);
            intent.putExtra("name1", value);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        if (Objects.equals(viewName, "goWebsite")&&value.length()>0){
            // Builds an intent that opens the device's default browser app with the URL as data,
            // rather than a plain ACTION_VIEW.
            Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
            intent.setData(Uri.parse(value));
            startActivity(intent);
        }

        // One launch with the shared enter/exit animation for every destination that needs no
        // extras.
        if (goClass != null) {
            Intent intent = new Intent(this, goClass);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }
    public void cellButton(int position, View v,String feedId,String action,String detail) {

    }
    /**
     * Shares a row's main image as a JPEG: it replaces the process VM policy with a fresh empty
     * one, grabs the drawing cache of the row's blogmainimage, compresses it at quality 100,
     * writes it over temporary_file.jpg in internal storage, and sends it via a FileProvider URI
     * with read permission granted.
     */
    private void shareImage(int position){
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        View vv = getViewByPosition(position, list);
        ImageView mainImage = vv.findViewById(R.id.blogmainimage);
        mainImage.buildDrawingCache();
        Bitmap image = mainImage.getDrawingCache();
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The same file name is reused, so each share overwrites the last image.
        File f = new File(getApplicationContext().getFilesDir().getPath()+"/temporary_file.jpg");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.gartafen.everwin.fileprovider", f));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }
    /**
     * On-screen rows are returned as the live child views; off-screen positions get a fresh view
     * built by the adapter with no recycled view. Example: first visible 10 with 5 children gives
     * last 14; pos 12 returns child 2, pos 20 asks the adapter.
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
     * Returns false, so setupSearchView always takes the collapsible branch.
     */
    protected boolean isAlwaysExpanded() {
        return false;
    }
    public boolean onClose() {
        return false;
    }
    /**
     * Returns true without inflating anything, so the menu shows no items from this method.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cart:
                Toast.makeText(getApplicationContext(),"Settings option selected", Toast.LENGTH_LONG).show();
                return true;
            case R.id.search_id:
                Toast.makeText( getApplicationContext(),"Search option selected", Toast.LENGTH_LONG).show();
                // The SearchView comes from the selected item's action view; setupSearchView needs
                // this field set before it runs.
                user_search = (SearchView) item.getActionView();
                setupSearchView(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupSearchView(MenuItem searchItem) {
        if (isAlwaysExpanded()) {
            user_search.setIconifiedByDefault(false);
        } else {
            // The search item shows when there is room and collapses to its icon, and the search
            // options panel is made visible.
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            searchOptionView.setVisibility(View.VISIBLE);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            // Links the SearchView to this activity's searchable configuration, if the search
            // service is available.
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            user_search.setSearchableInfo(info);
        }
        user_search.setOnQueryTextListener(this);
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
    /**
     * Returning false lets the SearchView carry out its default submit handling after the reload
     * starts.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        afterSearchPicked(query);
        return false;
    }

    /**
     * AsyncResponse entry point: a null output means the request failed and shows the no-network
     * dialog; type "1" is a feed reply parsed the same way as loadTableView's success handler;
     * type "2" is accepted and ignored.
     */
    public void processFinish(final StringBuilder output, String typeResult){
        dialog.dismiss();
        if (output == null){
            nonetwork();
        }else{
            if (typeResult.equals("1")){
                try {
                    // A new list on each reply; if a JSONException stops the loop, the rows parsed
                    // so far are still bound below.
                    newsList = new ArrayList<News>();
                    jArrayOrg = new JSONArray(output.toString());
                    // The reply must be a JSON array whose first element is the array of post
                    // objects.
                    jArrayBlog = jArrayOrg.getJSONArray(0);
                    for (int i = 0; i < jArrayBlog.length (); i++){
                        News new1 = new News ();
                        JSONObject order = jArrayBlog.getJSONObject(i);
                        new1.setItemDetail1 ( order.getString ( "blogName" ) );
                        new1.setItemDetail2 (order.getString ("blogContext"));
                        new1.setItemPriceOrg1 (String.format(getString(R.string.Posted_on_) + " " +order.getString ("blogTime")));
                        new1.setItemPriceOrg2 (order.getString ("blogLike"));
                        new1.setItemPrice1 (order.getString ("blogCmtCount"));
                        new1.setItemPrice2 (order.getString ("blogPrivate"));
                        new1.setItemID1 (order.getString ("blogID"));
                        new1.setItemID2 (order.getString ("blogSelf"));
                        // The "lang" preference "zh" picks the Chinese label for the row's go-to
                        // button; any other value, including unset, picks English.
                        if(getSharedPreferences("Login", MODE_PRIVATE).getString("lang","").equals("zh")){
                            new1.setKey1 (order.getString ("blogGoNameChi"));
                        }else{
                            new1.setKey1 (order.getString ("blogGoNameEng"));
                        }
                        new1.setBusID (order.getString ("blogGoViewName"));
                        new1.setBusDiver (order.getString ("blogGoViewVar"));
                        new1.setItemDetail12 (order.getString ("blogVideoLink"));
                        // Image URL pattern: severLink + "image/" + appID + "_blog_" + blogID +
                        // "_1.png", so blogID 42 gives ...image/<appID>_blog_42_1.png.
                        new1.setItemImage1(String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","")+"image/"+getString(R.string.appID)+"_blog_"+order.getString("blogID")+"_1.png"));
                        // Admin posts use the post's second image (_blog_<id>_2.png); other posts
                        // use the sender's member icon (_memicon_<senderID>.png).
                        new1.setItemImage2(Objects.equals(order.getString("blogMemberType").toString(), "admin")? String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","")+"image/"+getString(R.string.appID)+"_blog_"+order.getString("blogID")+"_2.png"):String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","")+"image/"+getString(R.string.appID)+"_memicon_"+order.getString("blogSenderID")+".png"));
                        newsList.add(new1);
                    }
                }
                catch (JSONException e){e.printStackTrace();}
                adapter = new feedsAdapter(getApplicationContext(), R.layout.row_feeds, newsList);
                adapter.setCustomButtonListner(feedsList.this);
                list.setAdapter(adapter);
                // Scrolls once to the post id the activity was opened with, if it is in this
                // reply.
                if (comeInBlogID!=null&&comeInBlogID.length()>0){
                    try {
                        for (int i = 0; i < jArrayBlog.length(); i++){
                            if (Objects.equals(comeInBlogID, jArrayBlog.getJSONObject(i).getString("blogID"))){
                                comeInBlogID="";
                                timerDelayRunForScroll(0,i);
                            }
                        }}catch (JSONException e){e.printStackTrace();}
                }
            }
            else if (typeResult.equals("2")){
            }
        }
    }
    /**
     * Posts the scroll to a Handler on the calling thread's looper; even with a zero delay it runs
     * after the current message, once the adapter has been set. Any exception from the scroll is
     * swallowed.
     */
    public void timerDelayRunForScroll(long time, final int index) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try{
                    list.smoothScrollToPosition(index);
                }catch (Exception e){}
            }
        }, time);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);   handleIntent(intent);
    }
    private void handleIntent(Intent intent){
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
            String query = intent.getStringExtra(SearchManager.QUERY);}
    }
    /**
     * Sets the action bar title to a fixed prefix with the query in parentheses, hides the search
     * options, collapses the search item and reloads; searchItem must already be assigned.
     */
    private void afterSearchPicked(String q){
        getSupportActionBar().setTitle(String.format("貨架("+q+")"));
        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        searchItem.collapseActionView();
        loadTableView(q);
    }
    /**
     * Each call makes a new progress dialog in the dialog field, then posts credentials in the
     * body (memberName, loginPW) and the sub-blog type and language in the query string, e.g.
     * severLink + "getBlog.php?subBlog=" + blogSubType + "&languge=stringEng".
     */
    public void loadTableView(String searchword){
        dialog = new ProgressDialog(feedsList.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final SharedPreferences Login=getSharedPreferences("Login", MODE_PRIVATE);
        String memberID=Login.getString("Unm","");
        String loginPW=Login.getString("Psw","");
        String languge;
        // The server gets "stringChi" when the saved language is "zh", otherwise "stringEng".
        if (getSharedPreferences("Login", MODE_PRIVATE).getString("lang","").equals("zh")){
            languge="stringChi";
        }else{
            languge="stringEng";
        }
        String bossAddress = String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","")+"getBlog.php?subBlog="+Login.getString("blogSubType","")+"&languge="+languge);
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(bossAddress, new RequestParams("memberName", memberID, "loginPW", loginPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The spinner is dismissed first, so it closes even if parsing fails below.
                if (dialog!=null){dialog.dismiss();}

                // The response bytes are decoded as UTF-8 before JSON parsing.
                String str = new String(response, StandardCharsets.UTF_8);
                try {
                    newsList = new ArrayList<News>();
                    jArrayOrg = new JSONArray(str);
                    jArrayBlog = jArrayOrg.getJSONArray(0);
                    for (int i = 0; i < jArrayBlog.length (); i++){
                        News new1 = new News ();
                        JSONObject order = jArrayBlog.getJSONObject(i);
                        new1.setItemDetail1 ( order.getString ( "blogName" ) );
                        new1.setItemDetail2 (order.getString ("blogContext"));
                        new1.setItemPriceOrg1 (String.format(getString(R.string.Posted_on_) + " " +order.getString ("blogTime")));
                        new1.setItemPriceOrg2 (order.getString ("blogLike"));
                        new1.setItemPrice1 (order.getString ("blogCmtCount"));
                        new1.setItemPrice2 (order.getString ("blogPrivate"));
                        new1.setItemID1 (order.getString ("blogID"));
                        new1.setItemID2 (order.getString ("blogSelf"));
                        if(getSharedPreferences("Login", MODE_PRIVATE).getString("lang","").equals("zh")){
                            new1.setKey1 (order.getString ("blogGoNameChi"));
                        }else{
                            new1.setKey1 (order.getString ("blogGoNameEng"));
                        }
                        new1.setBusID (order.getString ("blogGoViewName"));
                        new1.setBusDiver (order.getString ("blogGoViewVar"));
                        new1.setItemDetail12 (order.getString ("blogVideoLink"));
                        new1.setItemImage1(String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","")+"image/"+getString(R.string.appID)+"_blog_"+order.getString("blogID")+"_1.png"));
                        new1.setItemImage2(Objects.equals(order.getString("blogMemberType").toString(), "admin")? String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","")+"image/"+getString(R.string.appID)+"_blog_"+order.getString("blogID")+"_2.png"):String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","")+"image/"+getString(R.string.appID)+"_memicon_"+order.getString("blogSenderID")+".png"));
                        newsList.add(new1);
                    }
                }
                catch (JSONException e){e.printStackTrace();}

                // A new adapter replaces the old one each load, so rows from an earlier load or
                // search are dropped.
                adapter = new feedsAdapter(getApplicationContext(), R.layout.row_feeds, newsList);
                adapter.setCustomButtonListner(feedsList.this);
                list.setAdapter(adapter);
                if (comeInBlogID!=null &&comeInBlogID.length()>0){
                    try {
                        for (int i = 0; i < jArrayBlog.length(); i++){
                            if (Objects.equals(comeInBlogID, jArrayBlog.getJSONObject(i).getString("blogID"))){
                                comeInBlogID="";
                                timerDelayRunForScroll(0,i);
                            }
                        }
                    }catch (JSONException e){e.printStackTrace();}
                }

            }
            // A failed request shows the no-network dialog and closes the spinner.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                nonetwork();
                if (dialog!=null){dialog.dismiss();}
            }

            // Each retry closes the progress dialog, so a retried request carries on with no
            // spinner.
            @Override
            public void onRetry(int retryNo) {

                if (dialog!=null){dialog.dismiss();}

            }

        });
    }
    /**
     * Back navigation plays the left-to-right exit animation.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * A simple alert with the no-network title, message and a close button; it changes no state.
     */
    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder ( this );
        builder.setMessage ( R.string.nonetwork_word )
                .setPositiveButton ( R.string.Close, new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                } ).setTitle ( R.string.nonetwork_title ).create ();
        builder.show ();
    }
    /**
     * Confirming lowers pageNum by one, reloads the unfiltered feed and closes the dialog.
     */
    public void lastpage(){
        AlertDialog.Builder builder = new AlertDialog.Builder ( this );
        builder.setMessage ( R.string.latepagela )
                .setPositiveButton ( "OK", new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int id) {
                        pageNum--;
                        loadTableView("");
                        dialog.dismiss();
                    }
                } ).setTitle ( R.string.latepagela_title ).create ();
        builder.show ();
    }
    /**
     * Posts a like or unlike: action and blogID go in the query string, detail and credentials in
     * the body. On success only the shared dialog is dismissed; the displayed counts change only
     * on the next reload.
     */
    private void likeaction(String blogID,String action,String detail){
        final SharedPreferences Login=getSharedPreferences("Login", MODE_PRIVATE);
        String memberID=Login.getString("Unm","");
        String loginPW=Login.getString("Psw","");
        String bossAddress = String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","")+"postBlogAct2.php?blogActAction="+action+"&blogID="+blogID);
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(bossAddress, new RequestParams("blogActDetail", detail, "memberName", memberID, "loginPW", loginPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog!=null){dialog.dismiss();}

                // The reply is decoded, but nothing from it is applied to the list.
                String str = new String(response, StandardCharsets.UTF_8);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                nonetwork();
                if (dialog!=null){dialog.dismiss();}
            }

            @Override
            public void onRetry(int retryNo) {

                if (dialog!=null){dialog.dismiss();}

            }

        });
    }
    /**
     * Registering here and unregistering in onPause keeps the receiver active only while the
     * activity is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("myFunction"));
    }
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    /**
     * Stores the sub-shop filter read by the market screen: a non-numeric string counts as 0 and
     * clears "shopSubType", a positive number is stored as given, and a negative one leaves it
     * unchanged. Example: "3" stores "3", "abc" stores "", "-2" does nothing.
     */
    public void saveSubSHop(String subshop){
        int subshopInt=0;
        try {
            subshopInt = Integer.parseInt(subshop);
        }catch (NumberFormatException e){}
        // When the appID resource is "018", no sub-shop choice is saved at all.
        if (!getString(R.string.appID).equals("018")){
            if (subshopInt==0){
                SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
                editor.putString("shopSubType", "");
                // commit writes synchronously, so the value is saved before goclass starts the
                // market screen.
                editor.commit();
            }else if (subshopInt > 0){
                SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
                editor.putString("shopSubType", subshop);
                editor.commit();
            }
        }
    }
}
