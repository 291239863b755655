/*
 * Builds the rows of a home-screen ListView from a list of News items, choosing one of ten layouts
 * for each item by its type number. getView first reads colour settings stored as small JSON
 * objects in the "Login" SharedPreferences. It then binds, for each row type, either a header with
 * text and an image, a footer of contact buttons, or a titled section whose nested RecyclerView
 * gets the item's JSON array as one serialized object per string. Clicks from section buttons,
 * footer buttons and nested cells all reach the single customButtonListener registered through
 * setCustomButtonListner; nested-cell clicks arrive through onItemClick. Several horizontal strips
 * snap one item per drag, using two adapter-wide flags that every row's scroll listener shares.
 */
package com.gartafen.everwin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ArrayAdapter of News and implements the click interface of each of the six nested
 * recycler adapters. Because of this, every nested adapter built in getView can be handed this
 * object through setClickListener(this), and all cell taps come back to onItemClick. The adapter
 * reads its rows from ArryListNews, not from ArrayAdapter's internal storage, which is why
 * getCount is overridden below.
 */
public class homeView2Adapter extends ArrayAdapter<News> implements homeView2RecyclerAdapterShop.ItemClickListener, homeView2RecyclerAdapterBook.ItemClickListener,homeView2RecyclerAdapterStamp.ItemClickListener, homeView2RecyclerAdapterBlog.ItemClickListener,homeView2RecyclerAdapterCoupon.ItemClickListener,homeView2RecyclerAdapterCirle.ItemClickListener {
        private static final String TAG = "marketCartAdapter";
        /**
         * The one receiver for every click this adapter reports. It is null until
         * setCustomButtonListner is called. The section and footer button handlers check for null
         * before calling it, but onItemClick calls it directly, so a listener has to be registered
         * before any nested cell can be tapped.
         */
        customButtonListener customListner;
        /**
         * Entry point for taps on cells inside the nested strips and grids. It gives haptic
         * feedback first and then forwards the tap. cellPostion is passed as the listener's first
         * argument and position as its last, so the order is swapped relative to the parameter
         * names. Value and section are both empty strings, which is how the listener can tell a
         * cell tap apart from a section or footer button, since those always pass a non-empty
         * section name.
         */
        @Override
        public void onItemClick(View view, int position, int cellPostion) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            customListner.onButtonClickListner(cellPostion, "","",view,position);
        }

/**
 * Callback contract for all clicks leaving this adapter. The calls below fill value with an action
 * keyword for footer buttons ("goqr", "morefunction", "phone", "email", "whatsapp") and with an
 * empty string elsewhere. Section is "shop", "book", "blog", "coupon" or "end" for buttons, and
 * empty for nested cells. The first and last ints carry row and cell indexes, as described at each
 * call site.
 */
public interface customButtonListener {
            public void onButtonClickListner(int position, String value, String section, View v, int cellposition);
}

/**
 * Stores the listener. Only one is kept, so a second call replaces the first, and every click path
 * in this adapter then reports to the new one.
 */
public void setCustomButtonListner(customButtonListener listener) {
            this.customListner=listener;
}



    LayoutInflater vi;
        ArrayList<News> ArryListNews;
        Context  context;
        int Resource;
        /**
         * Each of these six fields holds the nested adapter most recently created for its row
         * kind. getView replaces it every time a row of that kind is built, so when two shop rows
         * exist, horiAdapter refers to whichever one was built last.
         */
        public homeView2RecyclerAdapterShop horiAdapter ;
        public homeView2RecyclerAdapterBook horiAdapterbook ;
        public homeView2RecyclerAdapterStamp horiAdapterstamp ;
        public homeView2RecyclerAdapterBlog horiAdapterblog ;
        public homeView2RecyclerAdapterCoupon horiAdaptercoupon ;
        public homeView2RecyclerAdapterCirle horiAdapterCirle ;
        int scrollingNumGoing = 0;
        /**
         * scrollingOpen and scrollingOpen2 are shared by every scroll listener created in getView,
         * while each listener keeps its own index. A drag sets both to true. The first onScrolled
         * call with a nonzero dx then moves the index one step and clears scrollingOpen, so the
         * rest of that drag cannot move it again. When the strip starts settling or goes idle,
         * scrollingOpen2 is cleared and a single snap is issued.
         */
        boolean scrollingOpen = false;
        boolean scrollingOpen2 = false;
        int scrollingNumGoing2 = 0;
        int scrollingNumGoing3 = 0;
        /**
         * Keeps the same list object the caller passes in, so later changes the caller makes to
         * that list are seen by getCount and getView once the view redraws. The inflater obtained
         * here is stored, but getView inflates through LayoutInflater.from instead.
         */
        public homeView2Adapter(Context context, int resource, ArrayList<News> objects) {
                super(context, resource, objects);
                ArryListNews = objects;
                Resource = resource;
                this.  context = context;
                vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        /**
         * Returns the News item's type number. ListView uses this value to pick a recycling bin,
         * so it must stay between 0 and 9 to match getViewTypeCount. The switch in getView maps
         * each of those values to a layout.
         */
        public int getItemViewType(int position) {
                return ArryListNews.get(position).getTypeNum() ;
        }
        /**
         * Ten types, matching the case labels in getView: 0 header, 1 and 8 shop, 2 and 9 book, 3
         * blog, 4 coupon, 5 footer, 6 stamp, 7 circle.
         */
        public int getViewTypeCount(){
                return 10 ;
        }

        /**
         * View references for one row, attached to the row as its tag. Each row type fills only
         * the fields it binds, and all other fields stay null. For example, the footer sets LB1,
         * LB2, button1 to button3, button13 and button23, while the shop row sets LB1, LB2,
         * button13 and recyclerView.
         */
        static class ViewHolder{
                public ConstraintLayout topImageParentView;
                public RecyclerView recyclerView;
                public TextView LB1;
                public TextView LB2;
                public TextView LB3;
                public TextView LB4;
                public TextView LB5;
                public TextView LB6;
                public TextView LB1_2;
                public TextView LB2_2;
                public TextView LB3_2;
                public TextView LB4_2;
                public TextView LB5_2;
                public TextView LB6_2;
                public Button button13;
                public Button button23;
                public ImageButton button12;
                public ImageButton button1;
                public ImageButton button3;
                public ImageButton button4;
                public ImageButton button2;
                public ImageView imageview1;
                public ImageView imageview2;
                public ImageView imageview3;
                public ImageView imageview4;

        }
        /**
         * Builds a row for the given position. convertView is not read, so every call inflates and
         * binds a new view. Each settings lookup and each row's data binding sits in its own try
         * block that catches only JSONException. A missing or malformed stored setting therefore
         * keeps its default, and a malformed item leaves its row partly bound instead of stopping
         * the list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                int RowType = getItemViewType(position) ;
                ViewHolder holder ;
                View rowView;
                // Preferences are read again on every call, so a colour stored elsewhere takes
                // effect the next time a row is built, without recreating the adapter.
                SharedPreferences settings = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                // The default section title and subtitle colours are the Gray95 and Gray50
                // resources. They are replaced only when the matching stored JSON object parses
                // and contains at least one key.
                int sectionTextColor1 = context.getResources().getColor(R.color.Gray95);
                int sectionTextColor2 = context.getResources().getColor(R.color.Gray50);
                // Colour overrides for the footer. They are computed once per call, before the
                // switch, even though only the footer reads them. A false flag means the footer
                // keeps the colours from its layout.
                boolean isBotImageColor =false;
                boolean isHomeColor =false;
                boolean isQrBtnColor =false;
                boolean isTopUseColor =false;
                int homeTopColor = 0;
                int homeBotImageColor = 0;
                int homeBackColor = 0;
                int homehomeQrBtnColor = 0;
                // When the key is absent, getString returns "", and new JSONObject("") throws
                // JSONException, so the catch keeps the default. A stored "{}" parses but has
                // length 0 and is skipped. Otherwise "varVar1" to "varVar3" are read as decimal
                // strings and passed to Color.rgb as red, green and blue. For example, values
                // "255", "128" and "0" give the opaque colour 0xFFFF8000. A missing key also
                // throws JSONException from getString.
                try {
                        JSONObject rootObj1 = new JSONObject(settings.getString("home2sectiontextcolor1", ""));
                        if(rootObj1.length()>0){
                                 sectionTextColor1 = Color.rgb(Integer.parseInt(rootObj1.getString("varVar1")), Integer.parseInt(rootObj1.getString("varVar2")), Integer.parseInt(rootObj1.getString("varVar3")));
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                // Same parse-and-fallback pattern as the title colour, applied to the subtitle
                // colour (default Gray50).
                try {
                        JSONObject rootObj1 = new JSONObject(settings.getString("home2sectiontextcolor2", ""));
                        if(rootObj1.length()>0){
                                sectionTextColor2 = Color.rgb(Integer.parseInt(rootObj1.getString("varVar1")), Integer.parseInt(rootObj1.getString("varVar2")), Integer.parseInt(rootObj1.getString("varVar3")));
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                // The bottom image colour is switched on only when "varVar4" equals "yes". An
                // object that has RGB values but any other varVar4 leaves isBotImageColor false,
                // so the footer image keeps its layout colour.
                try {
                        JSONObject rootObj1 = new JSONObject(settings.getString("home2botImageColor", ""));
                        if(rootObj1.length()>0){
                                if(rootObj1.getString("varVar4").equals("yes")){
                                    isBotImageColor =true;
                                    homeBotImageColor = Color.rgb(Integer.parseInt(rootObj1.getString("varVar1")), Integer.parseInt(rootObj1.getString("varVar2")), Integer.parseInt(rootObj1.getString("varVar3")));
                                }

                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                // Unlike the bottom image setting, there is no "yes" switch here. Any non-empty
                // object that parses turns on the footer background colour.
                try {
                        JSONObject rootObj1 = new JSONObject(settings.getString("home2backcolor", ""));
                        if(rootObj1.length()>0){
                                isHomeColor =true;
                                homeBackColor = Color.rgb(Integer.parseInt(rootObj1.getString("varVar1")), Integer.parseInt(rootObj1.getString("varVar2")), Integer.parseInt(rootObj1.getString("varVar3")));
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                // The QR button colour follows the same rule as the background colour: any
                // non-empty object that parses enables it. The footer applies it as the background
                // of its first button.
                try {
                        JSONObject rootObj1 = new JSONObject(settings.getString("home2botshowqrbtncolor", ""));
                        if(rootObj1.length()>0){
                                isQrBtnColor =true;
                                homehomeQrBtnColor = Color.rgb(Integer.parseInt(rootObj1.getString("varVar1")), Integer.parseInt(rootObj1.getString("varVar2")), Integer.parseInt(rootObj1.getString("varVar3")));
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }

                // Every branch must assign both rowView and holder before the switch ends, because
                // the two lines after it use them. The default branch exists for that reason.
                switch (RowType){
                        case 0://header
                                rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_1, null);
                                holder = new ViewHolder();
                                holder.LB1 = (TextView)rowView.findViewById(R.id.itemDetail1);
                                holder.LB2 = (TextView)rowView.findViewById(R.id.itemDetail2);
                                holder.imageview1 = (ImageView)rowView.findViewById(R.id.imageView50);
                                // The starting text style code comes from a string resource parsed
                                // as an integer. If the "home2style" preference holds a non-empty
                                // object, its "varVar1" replaces that code.
                                int homeTextColor = Integer.parseInt(context.getResources().getString(R.string.home2TextColoe));
                                try {
                                        JSONObject rootObj1 = new JSONObject(settings.getString("home2style", ""));
                                        if(rootObj1.length()>0){
                                                homeTextColor = Integer.parseInt(rootObj1.getString("varVar1"));
                                        }
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }
                                // Maps the style code to a colour. The code 1 selects Gray95, and
                                // any other number selects White. For example, "1" gives dark text
                                // and "0" or "2" give white.
                                if(homeTextColor ==1){homeTextColor = context.getResources().getColor(R.color.Gray95);}else{homeTextColor = context.getResources().getColor(R.color.White);}
                                // An explicit RGB value in "home2styleTextColor" replaces the
                                // colour chosen from the style code. It wins because this block
                                // runs after the mapping above.
                                try {
                                        JSONObject rootObj1 = new JSONObject(settings.getString("home2styleTextColor", ""));
                                        if(rootObj1.length()>0){
                                                homeTextColor = Color.rgb(Integer.parseInt(rootObj1.getString("varVar1")), Integer.parseInt(rootObj1.getString("varVar2")), Integer.parseInt(rootObj1.getString("varVar3")));

                                        }
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }
                                // When "varVar1" is "yes", an extra image is placed over the
                                // header picture. Its position and size come from four fractions
                                // stored as strings in "varVar2" to "varVar5". A parse failure of
                                // the JSON skips the overlay and leaves the rest of the header
                                // intact.
                                try {
                                        JSONObject rootObjLog = new JSONObject(settings.getString("home2logobeforetopimage", ""));
                                        if (rootObjLog.length() > 0) {
                                                if(rootObjLog.getString("varVar1").equals("yes")) {
                                                        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                                                        // dpWidth converts the screen width to
                                                        // density-independent units, and dpWidth11
                                                        // multiplies it back by density. The result equals
                                                        // widthPixels, as a float, and is used as the
                                                        // horizontal reference in pixels.
                                                        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                                                        float dpWidth11 = dpWidth * context.getResources().getDisplayMetrics().density;
                                                        // The vertical reference is a fixed 215 dp converted
                                                        // to pixels. At density 3 this is 645 px.
                                                        float dpWidth12 = 215 * context.getResources().getDisplayMetrics().density;
                                                        float dpWidth13 = Float.parseFloat(rootObjLog.getString("varVar2"));
                                                        float dpWidth14 = Float.parseFloat(rootObjLog.getString("varVar3"));
                                                        float dpWidth15 = Float.parseFloat(rootObjLog.getString("varVar4"));
                                                        float dpWidth16 = Float.parseFloat(rootObjLog.getString("varVar5"));
                                                        ImageView imageView = new ImageView(context);
                                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.openicon_500));
                                                        // The left edge is the screen width times the
                                                        // "varVar2" fraction. On a 1080 px wide screen, 0.25
                                                        // puts the overlay at x = 270.
                                                        imageView.setX(dpWidth11 * dpWidth13);
                                                        // The top edge is the "varVar3" fraction of the 215
                                                        // dp reference plus a fixed 85 dp offset. At density
                                                        // 3, 0.5 gives 322.5 + 255 = 577.5 px.
                                                        imageView.setY((dpWidth14 * dpWidth12) + (85 * context.getResources().getDisplayMetrics().density));
                                                        // The width is the screen width times "varVar4" and
                                                        // the height is the 215 dp reference times
                                                        // "varVar5", both cast to int. At 1080 px and
                                                        // density 3, fractions 0.5 and 0.4 give 540 by 258
                                                        // px.
                                                        LinearLayout.LayoutParams imageViewLayout = new LinearLayout.LayoutParams((int) (dpWidth11 * dpWidth15), (int) (dpWidth12 * dpWidth16));
                                                        imageView.setLayoutParams(imageViewLayout);
                                                        // The overlay is added to the ConstraintLayout in
                                                        // the newly inflated row. Since every call builds a
                                                        // new row, each header row gets exactly one overlay.
                                                        holder.topImageParentView = (ConstraintLayout) rowView.findViewById(R.id.constarTopImgeView);
                                                        holder.topImageParentView.addView(imageView);
                                                }
                                        }
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }

                                        // The top area colour is used only when "varVar4" equals
                                        // "yes". If so, it replaces the header picture below.
                                        try {
                                        JSONObject rootObj1 = new JSONObject(settings.getString("home2TopUseColor", ""));
                                        if(rootObj1.length()>0){
                                                if(rootObj1.getString("varVar4").equals("yes")){
                                                        isTopUseColor =true;
                                                        homeTopColor = Color.rgb(Integer.parseInt(rootObj1.getString("varVar1")), Integer.parseInt(rootObj1.getString("varVar2")), Integer.parseInt(rootObj1.getString("varVar3")));
                                                }
                                        }
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }

                                holder.LB1.setTextColor(homeTextColor);
                                holder.LB2.setTextColor(homeTextColor);
                                holder.LB1.setText(ArryListNews.get(position).getItemDetail1() );
                                holder.LB2.setText(ArryListNews.get(position).getItemDetail2() );

                                // When the top colour is on, the drawable is removed so that the
                                // solid background colour shows instead of any image.
                                if(isTopUseColor) {
                                        holder.imageview1.setImageDrawable(null);
                                        holder.imageview1.setBackgroundColor(homeTopColor);
                                }else {
                                        // The remote picture is requested only when the item's
                                        // detail 13 is "yes" and the heap limit is above 30 MiB
                                        // (maxMemory divided by 1048576). A 256 MiB limit passes
                                        // this check. A 24 MiB limit skips the request, and the
                                        // image view keeps whatever the layout gave it.
                                        if ( ArryListNews.get(position).getItemDetail13().equals("yes")  && ((Runtime.getRuntime().maxMemory() / 1048576L)>30)) {
                                                SharedPreferences settings01 = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                                                // The address is the stored "severLink" base
                                                // followed by "image/" and a file name built from
                                                // the appID string resource. A base that ends in a
                                                // slash therefore yields base +
                                                // "image/<appID>_homepic_1.png".
                                                String URL = settings01.getString("severLink", "");
                                                String imgName = context.getResources().getString(R.string.appID) + "_homepic_1.png";
                                                URL = URL + "image/" + imgName;
                                                // LoadPhoto is given the header image view as its
                                                // target and is executed with the composed address.
                                                LoadPhoto task01 = new LoadPhoto(holder.imageview1);
                                                task01.execute(URL);
                                        }
                                }

                                rowView.setTag(holder);
                                break;

                        // Types 1 and 8 share this code. They differ only in the nested cell
                        // layout and in whether the one-item snap listener is attached.
                        case 1:
                        case 8://shopping
                                rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_shop, null);
                                holder = new ViewHolder() ;
                                try {
                                        // The item's detail 1 must be a JSON array of objects, one
                                        // per cell. If it fails to parse, the catch leaves the
                                        // inflated row without a title, button handler or adapter.
                                        JSONArray allData = new JSONArray(ArryListNews.get(position).getItemDetail1());
                                        holder.LB1 = (TextView)rowView.findViewById(R.id.sectionTitle);
                                        holder.LB1.setText(ArryListNews.get(position).getItemDetail2() );
                                        holder.LB1.setTextColor(sectionTextColor1);
                                        holder.LB2 = (TextView)rowView.findViewById(R.id.sectionTitle2);
                                        holder.LB2.setTextColor(sectionTextColor2);
                                        holder.button13 = (Button)rowView.findViewById(R.id.button14);
                                        // The "see more" style header button reports the outer row
                                        // position as both its first and last argument, with
                                        // section "shop" and an empty value.
                                        holder.button13.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        if (customListner != null) {
                                                                customListner.onButtonClickListner(position,"","shop",v,position);
                                                        }
                                                }
                                        });

                                        holder.recyclerView = (RecyclerView)rowView.findViewById(R.id.rvAnimals);
                                        // This manager is final because the scroll listener below
                                        // reads item counts and positions from it.
                                        final LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                        holder.recyclerView.setLayoutManager(horizontalLayoutManagaer);
                                        // moreItems is always passed to the nested adapter as an
                                        // empty list. The cell content comes only from
                                        // firstStringArray.
                                        ArrayList<Integer> moreItems = new ArrayList<>();
                                        ArrayList<String> firstStringArray = new ArrayList<String>();
                                        // Each cell object gets a "cellpostiion" key set to the
                                        // outer row index before it is serialized, so every string
                                        // carries the row it belongs to. For example, for row 3,
                                        // {"id":7} becomes {"id":7,"cellpostiion":3}.
                                        // JSONObject.put overwrites any existing key of that name.
                                        for (int t = 0; t < allData.length(); t++) {
                                                JSONObject stringData=allData.getJSONObject(t);
                                                stringData.put("cellpostiion",position);
                                                firstStringArray.add(stringData.toString());
                                        }
                                        horiAdapter = new homeView2RecyclerAdapterShop(context, moreItems,firstStringArray);
                                        // Type 1 uses the regular shop cell layout and type 8 uses
                                        // the small one. No other type reaches this branch.
                                        if(RowType==1){
                                                horiAdapter.layoutID = R.layout.recyclerview_home2_shop;
                                        }
                                        if(RowType==8){
                                                horiAdapter.layoutID = R.layout.recyclerview_home2_shopsmall;
                                        }
                                        // Registering this adapter routes cell taps to
                                        // onItemClick, which forwards them to customListner.
                                        horiAdapter.setClickListener(this);
                                        // With nested scrolling off, the inner strip does not pass
                                        // its scroll to enclosing scrolling parents.
                                        holder.recyclerView.setNestedScrollingEnabled(false);
                                        holder.recyclerView.setAdapter(horiAdapter);

                                        // Only type 1 snaps one item per drag. Type 8 strips
                                        // scroll freely.
                                        if(RowType==1){
                                                holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                        int scrollingNumGoing = 0; // this row's own snap index: a rebuilt or another row starts at its first item
                                                        // On a drag start, both shared flags are set. When
                                                        // the strip later goes idle or starts settling, and
                                                        // the index has already been stepped (scrollingOpen2
                                                        // true, scrollingOpen false), scrollingOpen2 is
                                                        // cleared and the strip smooth-scrolls to the stored
                                                        // index. For example, starting at index 2, one
                                                        // leftward drag steps the index to 3, and on release
                                                        // the strip glides to item 3.
                                                        @Override
                                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                                super.onScrollStateChanged(recyclerView, newState);
                                                                if ((newState == RecyclerView.SCROLL_STATE_IDLE||newState ==RecyclerView.SCROLL_STATE_SETTLING )&& scrollingOpen2 && !scrollingOpen) {
                                                                        scrollingOpen2 = false;
                                                                        recyclerView.smoothScrollToPosition(scrollingNumGoing);
                                                                }
                                                                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                                                        scrollingOpen = true;
                                                                        scrollingOpen2 = true;
                                                                }
                                                        }

                                                        // Runs only while a drag is open and not yet
                                                        // counted. The direction of the first nonzero dx
                                                        // decides the step, and clearing scrollingOpen makes
                                                        // later callbacks in the same gesture no-ops. A
                                                        // callback with dx of zero changes nothing and
                                                        // leaves the drag open.
                                                        @Override
                                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                                if (scrollingOpen && scrollingOpen2) {
                                                                        int visibleItemCount = horizontalLayoutManagaer.getChildCount();
                                                                        int totalItemCount = horizontalLayoutManagaer.getItemCount();
                                                                        int pastVisiblesItems = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                                                                        int lastVisibleItem = horizontalLayoutManagaer.findLastVisibleItemPosition();
                                                                        // A positive dx means the content moved toward later
                                                                        // items, so the index goes up by one. It is held at
                                                                        // totalItemCount: with 5 items and the index at 5,
                                                                        // it stays at 5.
                                                                        if (dx > 0) {
                                                                                int num = scrollingNumGoing + 1;
                                                                                if (num > totalItemCount) {
                                                                                        scrollingOpen = false;
                                                                                        scrollingNumGoing = totalItemCount;
                                                                                } else {
                                                                                        scrollingOpen = false;
                                                                                        scrollingNumGoing = num;
                                                                                }
                                                                        }
                                                                        // A negative dx moves the index back by one, with a
                                                                        // floor of 0, so a backward drag on the first item
                                                                        // keeps it at 0.
                                                                        if (dx < 0) {
                                                                                int num = scrollingNumGoing - 1;
                                                                                if (num < 0) {
                                                                                        scrollingNumGoing = 0;
                                                                                        scrollingOpen = false;
                                                                                } else {
                                                                                        scrollingOpen = false;
                                                                                        scrollingNumGoing = num;
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                });
                                        }
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }
                                break;
                        // Types 2 and 9 share this code and differ only in cell layout. Unlike the
                        // shop rows, both types get the snap listener.
                        case 2://book
                        case 9://book small
                                rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_shop, null);
                                holder = new ViewHolder() ;
                                try {
                                        JSONArray allData = new JSONArray(ArryListNews.get(position).getItemDetail1());
                                        holder.LB1 = (TextView)rowView.findViewById(R.id.sectionTitle);
                                        holder.LB1.setText(ArryListNews.get(position).getItemDetail2() );
                                        holder.LB1.setTextColor(sectionTextColor1);
                                        holder.LB2 = (TextView)rowView.findViewById(R.id.sectionTitle2);
                                        holder.LB2.setTextColor(sectionTextColor2);
                                        holder.button13 = (Button)rowView.findViewById(R.id.button14);
                                        holder.button13.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        if (customListner != null) {
                                                                // The book header button passes section "book" with
                                                                // 0 as the last argument, not the row position.
                                                                customListner.onButtonClickListner(position,"","book",v,0);
                                                        }
                                                }
                                        });

                                        holder.recyclerView = (RecyclerView)rowView.findViewById(R.id.rvAnimals);
                                        final LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                        holder.recyclerView.setLayoutManager(horizontalLayoutManagaer);
                                        ArrayList<Integer> moreItems = new ArrayList<>();
                                        ArrayList<String> firstStringArray = new ArrayList<String>();
                                        for (int t = 0; t < allData.length(); t++) {
                                                JSONObject stringData=allData.getJSONObject(t);
                                                stringData.put("cellpostiion",position);
                                                firstStringArray.add(stringData.toString());
                                        }
                                        // The book adapter is built from the same per-cell
                                        // strings, each carrying "cellpostiion", as the shop
                                        // adapter.
                                        horiAdapterbook = new homeView2RecyclerAdapterBook(context, moreItems,firstStringArray);
                                        if(RowType==2){
                                                horiAdapterbook.layoutID = R.layout.recyclerview_home2_book;
                                        }
                                        if(RowType==9){
                                                horiAdapterbook.layoutID = R.layout.recyclerview_home2_booksmall;
                                        }
                                        horiAdapterbook.setClickListener(this);
                                        holder.recyclerView.setNestedScrollingEnabled(false);
                                        holder.recyclerView.setAdapter(horiAdapterbook);
                                        // This is the same one-step snap state machine as the shop
                                        // strip. The index starts at 0 for each new row, and the
                                        // two flags are shared with all other rows.
                                        holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                int scrollingNumGoing2 = 0; // this row's own snap index: a rebuilt or another row starts at its first item
                                                @Override
                                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                        super.onScrollStateChanged(recyclerView, newState);
                                                        if ((newState == RecyclerView.SCROLL_STATE_IDLE||newState ==RecyclerView.SCROLL_STATE_SETTLING )&& scrollingOpen2 && !scrollingOpen) {
                                                                scrollingOpen2 = false;
                                                                recyclerView.smoothScrollToPosition(scrollingNumGoing2);
                                                        }
                                                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                                                scrollingOpen = true;
                                                                scrollingOpen2 = true;
                                                        }
                                                }

                                                @Override
                                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                        if (scrollingOpen && scrollingOpen2) {
                                                                int visibleItemCount = horizontalLayoutManagaer.getChildCount();
                                                                int totalItemCount = horizontalLayoutManagaer.getItemCount();
                                                                int pastVisiblesItems = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                                                                int lastVisibleItem = horizontalLayoutManagaer.findLastVisibleItemPosition();
                                                                if (dx > 0) {
                                                                        int num = scrollingNumGoing2 + 1;
                                                                        if (num > totalItemCount) {
                                                                                scrollingOpen = false;
                                                                                scrollingNumGoing2 = totalItemCount;
                                                                        } else {
                                                                                scrollingOpen = false;
                                                                                scrollingNumGoing2 = num;
                                                                        }
                                                                }
                                                                if (dx < 0) {
                                                                        int num = scrollingNumGoing2 - 1;
                                                                        if (num < 0) {
                                                                                scrollingNumGoing2 = 0;
                                                                                scrollingOpen = false;
                                                                        } else {
                                                                                scrollingOpen = false;
                                                                                scrollingNumGoing2 = num;
                                                                        }
                                                                }
                                                        }
                                                }
                                        });
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }
                                break;
                        // The stamp row reuses the shop row layout, but it attaches no header
                        // button handler and no snap listener.
                        case 6://STAMP

                                rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_shop, null);
                                holder = new ViewHolder() ;
                                try {
                                        JSONArray allData = new JSONArray(ArryListNews.get(position).getItemDetail1());

                                        holder.LB1 = (TextView)rowView.findViewById(R.id.sectionTitle);
                                        holder.LB1.setText(ArryListNews.get(position).getItemDetail2() );
                                        holder.LB1.setTextColor(sectionTextColor1);
                                        holder.LB2 = (TextView)rowView.findViewById(R.id.sectionTitle2);
                                        holder.LB2.setTextColor(sectionTextColor2);
                                        holder.button13 = (Button)rowView.findViewById(R.id.button14);
                                        // LB3 refers to the same sectionTitle2 view as LB2, so
                                        // clearing LB3's text empties the subtitle whose colour
                                        // was set just above.
                                        holder.LB3 = (TextView)rowView.findViewById(R.id.sectionTitle2);
                                        holder.LB3.setText(""  );
                                        holder.recyclerView = (RecyclerView)rowView.findViewById(R.id.rvAnimals);
                                        final LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                        holder.recyclerView.setLayoutManager(horizontalLayoutManagaer);
                                        ArrayList<Integer> moreItems = new ArrayList<>();
                                        ArrayList<String> firstStringArray = new ArrayList<String>();
                                        for (int t = 0; t < allData.length(); t++) {
                                                JSONObject stringData=allData.getJSONObject(t);
                                                stringData.put("cellpostiion",position);
                                                firstStringArray.add(stringData.toString());
                                        }
                                        // The stamp adapter always uses the stamp cell layout.
                                        // Cell taps still reach onItemClick.
                                        horiAdapterstamp = new homeView2RecyclerAdapterStamp(context, moreItems,firstStringArray);
                                        horiAdapterstamp.layoutID = R.layout.recyclerview_home2_stamp;
                                        horiAdapterstamp.setClickListener(this);
                                        holder.recyclerView.setNestedScrollingEnabled(false);
                                        holder.recyclerView.setAdapter(horiAdapterstamp);

                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }
                                break;
                        // The blog row has a header button reporting section "blog" with 0 as the
                        // last argument, and a snapping horizontal strip.
                        case 3://BLOG
                                rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_shop, null);
                                holder = new ViewHolder() ;
                                try {
                                        JSONArray allData = new JSONArray(ArryListNews.get(position).getItemDetail1());

                                        holder.LB1 = (TextView)rowView.findViewById(R.id.sectionTitle);
                                        holder.LB1.setText(ArryListNews.get(position).getItemDetail2() );
                                        holder.LB1.setTextColor(sectionTextColor1);
                                        holder.LB2 = (TextView)rowView.findViewById(R.id.sectionTitle2);
                                        holder.LB2.setTextColor(sectionTextColor2);
                                        holder.button13 = (Button)rowView.findViewById(R.id.button14);
                                        holder.button13.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        if (customListner != null) {
                                                                customListner.onButtonClickListner(position,"","blog",v,0);
                                                        }
                                                }
                                        });
                                        holder.recyclerView = (RecyclerView)rowView.findViewById(R.id.rvAnimals);
                                        final LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                        holder.recyclerView.setLayoutManager(horizontalLayoutManagaer);
                                        ArrayList<Integer> moreItems = new ArrayList<>();
                                        ArrayList<String> firstStringArray = new ArrayList<String>();
                                        for (int t = 0; t < allData.length(); t++) {
                                                JSONObject stringData=allData.getJSONObject(t);
                                                stringData.put("cellpostiion",position);
                                                firstStringArray.add(stringData.toString());
                                        }
                                        horiAdapterblog = new homeView2RecyclerAdapterBlog(context, moreItems,firstStringArray);
                                        horiAdapterblog.layoutID = R.layout.recyclerview_home2_blog;
                                        horiAdapterblog.setClickListener(this);
                                        holder.recyclerView.setNestedScrollingEnabled(false);
                                        holder.recyclerView.setAdapter(horiAdapterblog);
                                        // This is the same one-step snap logic as the shop strip,
                                        // with the index held in this listener's own field.
                                        holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                int scrollingNumGoing3 = 0; // this row's own snap index: a rebuilt or another row starts at its first item
                                                @Override
                                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                        super.onScrollStateChanged(recyclerView, newState);
                                                        if ((newState == RecyclerView.SCROLL_STATE_IDLE||newState ==RecyclerView.SCROLL_STATE_SETTLING )&& scrollingOpen2 && !scrollingOpen) {
                                                                scrollingOpen2 = false;
                                                                recyclerView.smoothScrollToPosition(scrollingNumGoing3);
                                                        }
                                                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                                                scrollingOpen = true;
                                                                scrollingOpen2 = true;
                                                        }
                                                }

                                                @Override
                                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                        if (scrollingOpen && scrollingOpen2) {
                                                                int visibleItemCount = horizontalLayoutManagaer.getChildCount();
                                                                int totalItemCount = horizontalLayoutManagaer.getItemCount();
                                                                int pastVisiblesItems = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                                                                int lastVisibleItem = horizontalLayoutManagaer.findLastVisibleItemPosition();
                                                                if (dx > 0) {
                                                                        int num = scrollingNumGoing3 + 1;
                                                                        if (num > totalItemCount) {
                                                                                scrollingOpen = false;
                                                                                scrollingNumGoing3 = totalItemCount;
                                                                        } else {
                                                                                scrollingOpen = false;
                                                                                scrollingNumGoing3 = num;
                                                                        }
                                                                }
                                                                if (dx < 0) {
                                                                        int num = scrollingNumGoing3 - 1;
                                                                        if (num < 0) {
                                                                                scrollingNumGoing3 = 0;
                                                                                scrollingOpen = false;
                                                                        } else {
                                                                                scrollingOpen = false;
                                                                                scrollingNumGoing3 = num;
                                                                        }
                                                                }
                                                        }
                                                }
                                        });
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }
                                break;
                        // The coupon row has a header button reporting section "coupon" with 0 as
                        // the last argument. Its horizontal strip scrolls freely without snapping.
                        case 4://COUPON
                                rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_shop, null);
                                holder = new ViewHolder() ;
                                try {
                                        JSONArray allData = new JSONArray(ArryListNews.get(position).getItemDetail1());
                                        holder.LB1 = (TextView)rowView.findViewById(R.id.sectionTitle);
                                        holder.LB1.setText(ArryListNews.get(position).getItemDetail2() );
                                        holder.LB1.setTextColor(sectionTextColor1);
                                        holder.LB2 = (TextView)rowView.findViewById(R.id.sectionTitle2);
                                        holder.LB2.setTextColor(sectionTextColor2);
                                        holder.button13 = (Button)rowView.findViewById(R.id.button14);
                                        holder.button13.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        if (customListner != null) {
                                                                customListner.onButtonClickListner(position,"","coupon",v,0);
                                                        }
                                                }
                                        });
                                        holder.recyclerView = (RecyclerView)rowView.findViewById(R.id.rvAnimals);
                                        final LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                        holder.recyclerView.setLayoutManager(horizontalLayoutManagaer);
                                        ArrayList<Integer> moreItems = new ArrayList<>();
                                        ArrayList<String> firstStringArray = new ArrayList<String>();
                                        for (int t = 0; t < allData.length(); t++) {
                                                JSONObject stringData=allData.getJSONObject(t);
                                                stringData.put("cellpostiion",position);
                                                firstStringArray.add(stringData.toString());
                                        }
                                        horiAdaptercoupon = new homeView2RecyclerAdapterCoupon(context, moreItems,firstStringArray);
                                        horiAdaptercoupon.layoutID = R.layout.recyclerview_home2_coupon;
                                        horiAdaptercoupon.setClickListener(this);
                                        holder.recyclerView.setNestedScrollingEnabled(false);
                                        holder.recyclerView.setAdapter(horiAdaptercoupon);
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }
                                break;
                        // The footer reads its labels from a JSON object in the item's detail 2,
                        // using the keys "myqrWord", "contactWord" and "btnWord". If any key is
                        // missing, JSONException skips every line after it, including the button
                        // handlers, so those buttons would do nothing.
                        case 5://FOOTER
                                rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_end, null);
                                holder = new ViewHolder() ;
                                try {
                                        JSONObject stringsection=new JSONObject(ArryListNews.get(position).getItemDetail2());
                                        holder.LB1 = (TextView)rowView.findViewById(R.id.textView2);
                                        holder.LB2 = (TextView)rowView.findViewById(R.id.textView3);
                                        holder.button1 = (ImageButton) rowView.findViewById(R.id.imageButton11);
                                        holder.button2 = (ImageButton) rowView.findViewById(R.id.imageButton10);
                                        holder.button3 = (ImageButton) rowView.findViewById(R.id.imageButton12);
                                        holder.button13 = (Button)rowView.findViewById(R.id.button15);
                                        holder.button23 = (Button)rowView.findViewById(R.id.button16);
                                        // These blocks apply the colour overrides prepared at the
                                        // top of getView. Each one takes effect only when its flag
                                        // was set by a parsed setting.
                                        if(isBotImageColor){
                                                ImageView botImageBox = (ImageView)rowView.findViewById(R.id.imageView84);
                                                botImageBox.setBackgroundColor(homeBotImageColor);
                                        }
                                        if(isHomeColor){
                                                ImageView backgroundColor2 = (ImageView)rowView.findViewById(R.id.imageView56);
                                                backgroundColor2.setBackgroundColor(homeBackColor);
                                        }
                                        if(isQrBtnColor){
                                                // The QR colour replaces the background of the first
                                                // footer button, whose text is set to "btnWord"
                                                // below.
                                                holder.button13.setBackgroundColor(homehomeQrBtnColor);
                                        }
                                        holder.LB1.setText(stringsection.getString("myqrWord"));
                                        holder.LB2.setText(stringsection.getString("contactWord"));
                                        holder.button13.setText(stringsection.getString("btnWord"));
                                        // Every footer button reports section "end" with 0 as the
                                        // last argument, and the value names the action: "goqr"
                                        // and "morefunction" for the two text buttons, and
                                        // "phone", "email" and "whatsapp" for the three image
                                        // buttons.
                                        holder.button13.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        if (customListner != null) {
                                                                customListner.onButtonClickListner(position,"goqr","end",v,0);
                                                        }
                                                }
                                        });
                                        holder.button23.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        if (customListner != null) {
                                                                customListner.onButtonClickListner(position,"morefunction","end",v,0);
                                                        }
                                                }
                                        });
                                        holder.button1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        if (customListner != null) {
                                                                customListner.onButtonClickListner(position,"phone","end",v,0);
                                                        }
                                                }
                                        });
                                        holder.button2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        if (customListner != null) {
                                                                customListner.onButtonClickListner(position,"email","end",v,0);
                                                        }
                                                }
                                        });
                                        holder.button3.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        if (customListner != null) {
                                                                customListner.onButtonClickListner(position,"whatsapp","end",v,0);
                                                        }
                                                }
                                        });
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }
                                break;
                        // The circle row lays out its cells in a grid instead of a strip. Its cell
                        // strings carry "cellpostiion" in the same way as the strips.
                        case 7://circle
                                rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_cirle, null);
                                holder = new ViewHolder() ;
                                try {
                                        JSONArray allData = new JSONArray(ArryListNews.get(position).getItemDetail1());
                                        holder.recyclerView = (RecyclerView)rowView.findViewById(R.id.rvAnimals);
                                        // A vertical linear manager is created and set first. The
                                        // later setLayoutManager call replaces it with the grid,
                                        // so the grid is what lays out the cells.
                                        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                        holder.recyclerView.setLayoutManager(horizontalLayoutManagaer);
                                        ArrayList<Integer> moreItems = new ArrayList<>();
                                        ArrayList<String> firstStringArray = new ArrayList<String>();
                                        for (int t = 0; t < allData.length(); t++) {
                                                JSONObject stringData=allData.getJSONObject(t);
                                                stringData.put("cellpostiion",position);
                                                firstStringArray.add(stringData.toString());
                                        }
                                        horiAdapterCirle = new homeView2RecyclerAdapterCirle(context, moreItems,firstStringArray);
                                        horiAdapterCirle.layoutID = R.layout.recyclerview_home2_cirle;
                                        horiAdapterCirle.setClickListener(this);
                                        // The grid has four columns and grows vertically. For
                                        // example, 10 cells fill three rows of 4, 4 and 2.
                                        final GridLayoutManager horizontalLayoutManagaer2 = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
                                        holder.recyclerView.setLayoutManager(horizontalLayoutManagaer2);
                                        holder.recyclerView.setNestedScrollingEnabled(false);
                                        holder.recyclerView.setAdapter(horiAdapterCirle);
                                        // This attaches the same one-step snap state machine as
                                        // the strips. It reacts to horizontal dx and shares the
                                        // two adapter-wide flags.
                                        holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                int scrollingNumGoing = 0; // this row's own snap index: a rebuilt or another row starts at its first item
                                                @Override
                                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                        super.onScrollStateChanged(recyclerView, newState);
                                                        if ((newState == RecyclerView.SCROLL_STATE_IDLE||newState ==RecyclerView.SCROLL_STATE_SETTLING )&& scrollingOpen2 && !scrollingOpen) {
                                                                scrollingOpen2 = false;
                                                                recyclerView.smoothScrollToPosition(scrollingNumGoing);
                                                        }
                                                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                                                scrollingOpen = true;
                                                                scrollingOpen2 = true;
                                                        }
                                                }

                                                @Override
                                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                        if (scrollingOpen && scrollingOpen2) {
                                                                int visibleItemCount = horizontalLayoutManagaer.getChildCount();
                                                                int totalItemCount = horizontalLayoutManagaer.getItemCount();
                                                                int pastVisiblesItems = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                                                                int lastVisibleItem = horizontalLayoutManagaer.findLastVisibleItemPosition();
                                                                if (dx > 0) {
                                                                        int num = scrollingNumGoing + 1;
                                                                        if (num > totalItemCount) {
                                                                                scrollingOpen = false;
                                                                                scrollingNumGoing = totalItemCount;
                                                                        } else {
                                                                                scrollingOpen = false;
                                                                                scrollingNumGoing = num;
                                                                        }
                                                                }
                                                                if (dx < 0) {
                                                                        int num = scrollingNumGoing - 1;
                                                                        if (num < 0) {
                                                                                scrollingNumGoing = 0;
                                                                                scrollingOpen = false;
                                                                        } else {
                                                                                scrollingOpen = false;
                                                                                scrollingNumGoing = num;
                                                                        }
                                                                }
                                                        }
                                                }
                                        });
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }
                                break;
                        // Any type number outside 0 to 9 gets the header layout with nothing
                        // bound, so the row appears blank instead of failing.
                        default:
                                rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_1, null);
                                holder = new ViewHolder() ;
                }

                // The holder becomes the row's tag so that code receiving the row can reach its
                // bound views.
                rowView.setTag(holder);
                return rowView;
        }
        /**
         * Replaces the list read by getCount, getItemViewType and getView. It does not call
         * notifyDataSetChanged, so the caller must do that for the ListView to redraw.
         * ArrayAdapter methods that are not overridden here, such as getItem, still use the list
         * given to the constructor.
         */
        public void setNewArray(ArrayList<News> newArray1){
                this.ArryListNews = newArray1;
        }
        /**
         * The row count comes from ArryListNews, so after setNewArray the ListView sees the size
         * of the new list.
         */
        @Override
        public int getCount() {
                return ArryListNews.size();
        }
    }
