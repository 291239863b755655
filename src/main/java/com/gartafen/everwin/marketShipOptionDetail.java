/*
 * Shows the input fields that one shipping method asks for and, when no required field is left
 * empty, hands an order-creation request to the confirmation screen. onCreate parses the JSON
 * array passed in the intent, and makeShipTable turns the chosen type's field descriptors into
 * News rows for marketShipOptionDetailAdapter, which restores and tracks the typed answers.
 * completeFill reads each row's EditText back through getViewByPosition and saves the answers in
 * the Login preferences. It marks empty required fields in red and otherwise builds the request
 * parameters and starts marketShopConfirm. A global layout listener detects the soft keyboard
 * opening and animates the list's bottom margin upward.
 */
package com.gartafen.everwin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.loopj.android.http.RequestParams;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marketShipOptionDetail extends AppCompatActivity implements AsyncResponse {
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_itemID = "com.newthinktank.myfristapp.message";

    private BottomNavigationView bottomNavigationView;
    marketShipOptionDetailAdapter adapter;
    searchOptionAdapter adapterSearch;
    ProgressDialog dialog;

    private static final String TAG = "cartList"; // TAG for logging and error messages

    String unm,pass, paymentRequest, selectedShippingType;
    ListView list;
    ArrayList<News> newsList;
    JSONArray jArray, jsonShippingOption, jArrayOrg;

    ListView seachOptionlist1, seachOptionlist2;
    RelativeLayout searchOptionView;

    SearchView user_search;
    TextView topic;
    TextView textCartItemCount, subTotalCurr, subTotalPrice;
    Toolbar toolbar;
    String shopName;
    String comeInArray, comeInCoupon = "", comeInPromotionCode = "";

    MenuItem searchItem;
    String removingItem = "No";
    ArrayList<News> filteredNewsList = new ArrayList<News>();
    int joinCount = 0, mCartItemCount = 0, pageNum = 1;

    boolean openKeyBoardOrNot = false;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_shipping_select2);

        // Starts as an empty array, so makeShipTable and completeFill loop zero times if the
        // intent JSON does not parse or lacks the selected type.
        jsonShippingOption = new JSONArray();

        Intent intent = getIntent();
        comeInArray = intent.getStringExtra("shipOption");
        selectedShippingType = intent.getStringExtra("selectedShippingType");
        paymentRequest = intent.getStringExtra("paymentRequest");
        comeInCoupon = intent.getStringExtra("comeInCoupon");
        comeInPromotionCode = intent.getStringExtra("comeInPromotionCode");

        try {
            // The array is positional. Index 3 is an object keyed by shipping type ID, whose value
            // lists that type's field descriptors (inforName, inforMust). Index 1 carries the
            // deliveryHow heading text.
            jArrayOrg = new JSONArray(comeInArray);

            //----------Call for shipping selected-------------//
            JSONObject jObj = jArrayOrg.getJSONObject(3);
            jsonShippingOption = jObj.getJSONArray(selectedShippingType);
            //------Refresh title block-------//
            ((TextView) findViewById(R.id.textView46)).setText(jArrayOrg.getJSONObject(1).getString("deliveryHow"));

        }catch (JSONException e) {
            e.printStackTrace();
        }

        //---No titile bar----//
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();

        list = findViewById(R.id.shipOptionList);
        // Tapping a row does nothing; answers are typed into each row's own EditText.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        initKeyBoardListener();

        //---------Init table-----------//
        makeShipTable();
    }

    /**
     * Builds one row per descriptor. If a descriptor lacks inforName or inforMust, the exception
     * is printed and a News with unset fields is still added, so row positions keep matching the
     * descriptor indices that completeFill and the saved-answer keys rely on.
     */
    private void makeShipTable() {
        //---------Init table----------//
        newsList = new ArrayList<News>();

        for(int i=0; i < jsonShippingOption.length(); i++) {
            News newS1 = new News();
            try {
                JSONObject obj = jsonShippingOption.getJSONObject(i);
                //---Basic Information for shipping-----//
                newS1.setItemDetail1(obj.getString("inforName"));
                // Only the exact value Yes makes the field required, both for the adapter's hint
                // and for the check in completeFill.
                newS1.setItemDetail2(obj.getString("inforMust")); //Yes or No

            } catch (JSONException e) {
                e.printStackTrace();
            }
            newsList.add(newS1);
        }
        // The adapter receives selectedShippingType so it can prefill answers saved under the same
        // ship_fill_<type>_<index> keys that completeFill writes.
        adapter = new marketShipOptionDetailAdapter(getApplicationContext(), R.layout.row_shipping_option2, newsList, selectedShippingType);
        list.setAdapter(adapter);
    }

    @Override
    public void processFinish(final StringBuilder output, String typeResult) {
        dialog.dismiss();
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes a later getIntent return the new intent; handleIntent only reads the
        // query from a search intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied right after super.onBackPressed finishes the activity, so this pair replaces the
        // default exit transition.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void nonetwork(){
        // A dialog with a single Close button that only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title);
        builder.create();
        builder.show();
    }

    public boolean onClose() {
        return false;
    }


    /**
     * Validation and saving happen in one pass. Every field's answer is saved and added as
     * orderInforNeeded1..N, 1-based, so field 0 becomes orderInforNeeded1. This happens even when
     * another field fails the check. goOrigin turns No on any empty required field, which skips
     * navigation.
     */
    public void completeFill(View view) {
        //---- For haptic buttons----//
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        //-----------------------------//

        String goOrigin = "Yes";
        RequestParams orderInfo = new RequestParams();

        //--------Loop the shipping fields and check the required ones-------//
        for (int i = 0; i < jsonShippingOption.length(); i++) {
            try {
                // A row scrolled off screen has no child view, so getViewByPosition builds a
                // detached one from the adapter. Its EditText then holds the answer the adapter
                // tracked for that position.
                View view1 = getViewByPosition(i, list);
                EditText needFill = view1.findViewById(R.id.shipInput);
                TextView titleName =  view1.findViewById(R.id.shipDetail1);

                String getAnswer = String.valueOf(needFill.getText());
                //------------Recored the INFO---------------//
                String infoEdName = "ship_fill_" + selectedShippingType + "_" + i;
                SharedPreferences sharedPref = getSharedPreferences("Login", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(infoEdName, getAnswer);
                // commit writes synchronously, once per field, before the next field is read.
                editor.commit();
                //-----------This filled?--------//

                String getRequired = jsonShippingOption.getJSONObject(i).getString("inforMust"); //Yes or No
                orderInfo.put("orderInforNeeded" + String.valueOf(i+1), getAnswer);

                //-----------REQUIRED WHEN must be yes------//
                if (Objects.equals(getRequired, "Yes") && getAnswer.length() == 0 ) {
                    goOrigin = "No";
                    titleName.setTextColor(getResources().getColor(R.color.red80));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //--Load login----//
        SharedPreferences pref = getSharedPreferences("Login", MODE_PRIVATE);
        final String userName = pref.getString("Unm", "");
        final String password = pref.getString("Psw", "");

        // Language comes from the lang preference: zh selects stringChi, and anything else,
        // including unset, selects stringEng. The severLink base URL gets the shipping type and
        // coupon as query parameters. Credentials, sub-shop and promotion code join the field
        // answers in orderInfo.
        if (Objects.equals(goOrigin, "Yes")) {
            SharedPreferences pref2 = getSharedPreferences("Login", MODE_PRIVATE);
            final String getLang = pref2.getString("lang", "");
            String langField = "stringEng";
            if (Objects.equals(getLang, "zh")) {
                langField = "stringChi";
            }
            String subShop = getSharedPreferences("Login", MODE_PRIVATE).getString("shopSubType", "");
            final String htmlShipAdd = String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "marketOrderCreate.php?payForWhat=shop&languge=" + langField + "&orderShipID=" + selectedShippingType + "&coupon=" + comeInCoupon);
            orderInfo.put("memberName", userName);
            orderInfo.put("loginPW", password);
            orderInfo.put("subShop", subShop);
            orderInfo.put("promotionCode", comeInPromotionCode);

            // The link and parameters are not sent from here; they travel to marketShopConfirm as
            // extras along with paymentRequest.
            Intent intent = new Intent(this, marketShopConfirm.class);

            intent.putExtra("madeLink", htmlShipAdd);
            intent.putExtra("madeParams", orderInfo);
            intent.putExtra("paymentRequest", paymentRequest);

            startActivity(intent);

            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * A visible position maps to child index pos minus the first visible position; for example,
     * with positions 4 to 9 on screen, pos 6 is child 2. Any position outside that range gets a
     * newly built row from the adapter, with null convertView, that is not attached to the list.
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

    private void initKeyBoardListener() {
        // 讯网上对于这类关于虚拟按键的问题,可以通过前后两次的视图变更来做.
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            //获取当前窗体界面中可见部分,意思是当键盘弹起时，此时的可见界面高度就会变小
            private final Rect windowVisibleDisplayFrame = new Rect();
            //用来保存变更前的,变更后会赋值过来.
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                //当前可视部分的高度
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                //第一次赋值的时候，会出现第一次变更后的高度还是为0,所以做此过滤.
                if (lastVisibleDecorViewHeight != 0) {
                    // A drop of more than 150 px between two layouts, for example from 1800 to
                    // 1100, is treated as the keyboard opening. openKeyBoardOrNot is only ever set
                    // to true in this class, so the animation runs on the first opening only.
                    if (lastVisibleDecorViewHeight > (visibleDecorViewHeight + 150)) {
                        if (!openKeyBoardOrNot) {
                            openKeyBoardOrNot = true;

                            // The list's layout params are cast to ConstraintLayout params in
                            // keyBoardShowAction, so the list must sit directly in a
                            // ConstraintLayout.
                            View upFatherView = marketShipOptionDetail.this.list;

                            keyBoardShowAction(upFatherView, "Show");
                        }
                    }
                }
                //赋值本次变更前的高度.
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }

    /**
     * Show animates the bottom margin from 70 dp to 350 dp over one second, converting with
     * display density (at density 3, that is 210 px to 1050 px). Any other value sets the margin
     * straight back to 70 dp.
     */
    private void keyBoardShowAction(final View view, String showHide) {
        ConstraintLayout.LayoutParams nameInputLP = (ConstraintLayout.LayoutParams) view.getLayoutParams();

        if (Objects.equals(showHide, "Show")) {
            PropertyValuesHolder frameInKeyboardY = PropertyValuesHolder.ofInt("botMargin", (int) (70 * getResources().getDisplayMetrics().density), (int) (350 * getResources().getDisplayMetrics().density));

            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(frameInKeyboardY);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    //--------Move the list up with the animated bottom margin
                    ConstraintLayout.LayoutParams nameInputLP = (ConstraintLayout.LayoutParams) view.getLayoutParams();

                    // The margin is applied through the nameINputView ConstraintLayout, which must
                    // be the view's parent, because updateViewLayout throws for a view that is not
                    // its child.
                    nameInputLP.bottomMargin = (Integer) animation.getAnimatedValue("botMargin");
                    ConstraintLayout constraintLayout = (ConstraintLayout) marketShipOptionDetail.this.findViewById(R.id.nameINputView);
                    constraintLayout.updateViewLayout(view, nameInputLP);
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            valueAnimator.setDuration(1000);
            valueAnimator.start();

        } else {
            nameInputLP.bottomMargin = (int) (70 * getResources().getDisplayMetrics().density);
            view.setLayoutParams(nameInputLP);
        }
    }
}
