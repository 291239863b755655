/*
 * Shows one string as both a QR code and a Code 128 barcode, with an optional heading and message
 * taken from the intent that started the screen. onCreate reads the "qrcodeword", "topic" and
 * "msg" extras into fields and tints a header image from saved card colours. onStart waits 100 ms,
 * then encodes either the passed code or, when none was passed, a one-element JSON array built
 * from the logged-in user name in the "Login" preferences. The QR path uses QRCodeWriter at the
 * highest error correction; the barcode path goes through encodeAsBitmap, which adds a UTF-8 hint
 * only for characters above 0xFF. While the screen is resumed, a local "myFunction" broadcast
 * opens a dialog whose Close button runs the back action.
 */
package com.gartafen.everwin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class qr_code_gen extends AppCompatActivity {

    private BottomNavigationView bottomNavigationView;

    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static  final  String EXTRA_picture = "com.newthinktank.myfristapp.message";
    public static  final  String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static  final  String EXTRA_name2 = "com.newthinktank.myfristapp.message";


    int mCartItemCount=0;
    TextView textCartItemCount;
    Button goButton;
    MenuItem searchItem;

    String pass;
    RelativeLayout searchOptionView;
    ImageView headIcon;

    SearchView user_search;
    ArrayList<News> newsList;

    private static final String TAG = "qr code gen";
    /**
     * Fully opaque ARGB colours that encodeAsBitmap writes for set and unset barcode modules.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    /**
     * Display size in pixels, filled in onCreate; the goButton animations offset by half of width.
     */
    float height, width;

    String unm;
    JSONArray jArray;
    int pageNum=1;
    ListView list;
    ProgressDialog dialog;
    int joinCount=0;
    Array selectedStaff;
    String selectedStaffID;

    /**
     * comeInString1 to comeInString3 hold the intent extras read in onCreate. comeInString1 is
     * read later by the delayed task in onStart.
     */
    String comeInString, comeInString1, comeInString2, comeInString3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //<editor-fold desc="set up the size of the outer device">
        Display display = getWindowManager().getDefaultDisplay();
        // The pixel size of the default display is read before the layout is set. Only the height
        // and width are kept in fields.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float den = getResources().getDisplayMetrics().density;
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        //</editor-fold>
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_gen);

        // These lookups must come after setContentView, or findViewById returns null.
        toptopic=(TextView) findViewById(R.id.midTF) ;
        botMsg=(TextView) findViewById(R.id.midTF4) ;

        // Needs the layout in place, because it looks up the header image by id.
        makeAppVeraible();

        getSupportActionBar().hide();
        Intent intent = getIntent();
         // This is null when the caller passes no code, and onStart then builds the user's own
         // code instead.
         comeInString1 = intent.getStringExtra("qrcodeword");
        comeInString2 = intent.getStringExtra("topic");
        comeInString3 = intent.getStringExtra("msg");

        // If the topic or msg extra is absent, the heading or message keeps the text set by the
        // layout.
        if(comeInString2!=null)
        {
            toptopic.setText(comeInString2);
        }

        if(comeInString3!=null)
        {
            botMsg.setText(comeInString3);
        }

    }
    @Override
    protected void onStart() {
        super.onStart();

        // This local shadows the unm field, and the Runnable below captures it. It is read on
        // every start, so a changed login shows up the next time the screen starts. A missing
        // entry gives an empty string, which is still encoded.
        SharedPreferences prefs = getSharedPreferences("Login",MODE_PRIVATE);
        String unm = prefs.getString("Unm", "");

        // The Handler is built in onStart on the main thread, so the Runnable runs there 100 ms
        // later and can update views directly.
        new android.os.Handler().postDelayed(

                new Runnable() {
                    public void run() {

                        String comeInString1Use;
                        if(comeInString1!=null)
                        {
                            comeInString1Use=comeInString1;
                        }
                        else
                        {
                            // no code passed in: encode the user's own member QR data
                            JSONObject jsonObject1 = new JSONObject();
                            try {
                                // If a put fails, the exception is only printed and the partly
                                // filled object is still encoded.
                                jsonObject1.put("var2","myqr") ;
                                jsonObject1.put("var3", "0");
                                jsonObject1.put("var4", unm);
                                jsonObject1.put("var1", getResources().getString(R.string.appID));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The encoded text is a JSON array that holds this single object, not
                            // the bare object.
                            JSONArray jsonArrayx = new JSONArray().put(jsonObject1);
                             comeInString1Use = jsonArrayx.toString();
                        }

                        //generate QR code
                        ImageView myImage = (ImageView) findViewById(R.id.qr_image_view);
                        // generateQRBitMap returns null on WriterException, and
                        // setImageBitmap(null) then leaves the image view empty.
                        myImage.setImageBitmap(generateQRBitMap(comeInString1Use));

                        // generate barcode
                        barcodeGen(comeInString1Use);

                    }
                }, 100);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items; returning true only lets the framework show the menu.
        return true;
    }
    //make QR code for given code
    private Bitmap generateQRBitMap (final String value) {

        Map<EncodeHintType, ErrorCorrectionLevel> hintsMap = new HashMap<EncodeHintType, ErrorCorrectionLevel>();
        // Level H lets a scanner recover the code with roughly 30% of it damaged, at the cost of a
        // denser grid.
        hintsMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        QRCodeWriter writer = new QRCodeWriter();

        try {
            int dimension=1024;
            // Asks for a 1024 × 1024 matrix. ZXing scales the modules up and pads the rest as
            // quiet zone, so the result is at least that size.
            BitMatrix bitMatrix = writer.encode(value, BarcodeFormat.QR_CODE, dimension, dimension, hintsMap);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 uses 2 bytes per pixel, so a 1024 × 1024 bitmap takes about 2 MB, half of
            // what ARGB_8888 needs.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Set modules become black and unset ones white, one setPixel call per pixel.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;

        } catch (WriterException e) {
            e.printStackTrace();
            // Null tells the caller that no image could be made.
            return null;
        }
    }
    //set up barcode text
    private void barcodeGen(String text) {


        ImageView imageView = (ImageView) findViewById(R.id.barcode_image_view);

        try {
            // Requests 600 × 300 pixels. MultiFormatWriter scales the bars to fill the width. A
            // null result from encodeAsBitmap clears the image view.
            Bitmap bitmap = encodeAsBitmap(text, BarcodeFormat.CODE_128, 600, 300);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    //insider use to make bar code
    Bitmap encodeAsBitmap(String str, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        String contentsToEncode = str;
        // Null input gives no bitmap instead of an encode error.
        if (contentsToEncode == null) {
            return null;
        }
        // Hints stay null for text whose characters are all at or below 0xFF, so the writer falls
        // back to its default character set.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        com.google.zxing.Writer writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // Contents that the chosen format cannot carry also raise IllegalArgumentException,
            // which the catch turns into a null return.
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are stored row by row at index y*width+x. With width 600, pixel (5, 2) lands at
        // 1205.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        // ARGB_8888 keeps the opaque BLACK and WHITE values as given, and setPixels copies the
        // whole array in one call.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
    /**
     * Returns "UTF-8" at the first char above 0xFF, and null otherwise. For example, "café" stays
     * null because é is 0xE9, while any CJK character triggers UTF-8.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }


//move button up and down
    private void Hidebuttom() {
        // Zero duration plus fillAfter moves goButton at once by half the screen width, for
        // example 540 px on a 1080-px display. View animations move only the drawing, not the
        // view's layout bounds.
        final TranslateAnimation translateAnimation = new TranslateAnimation(width/2, width/2, 0, 0 );
        translateAnimation.setDuration(0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener(){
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
        goButton.startAnimation(translateAnimation);
    }

    private void buttomUpAndDown() {
        // Slides goButton from the half-width offset back to its layout position over 500 ms.
        // fillAfter keeps it at the end position.
        final TranslateAnimation translateAnimation = new TranslateAnimation(width/2, 0, 0, 0 );
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener(){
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
        goButton.startAnimation(translateAnimation);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this new intent rather than the one that
        // first started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Only ACTION_SEARCH intents reach the query lookup.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        }

    }



    protected boolean isAlwaysExpanded() {
        return false;
    }


    /**
     * When the back button pressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after super.onBackPressed, so the finishing activity uses these enter and
        // exit animations instead of the defaults.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }


    public void nonetwork()
    {
        // Builds a single-button alert entirely from string resources. Close only dismisses it.
        AlertDialog.Builder ins = new AlertDialog.Builder(this);

        ins.setMessage(R.string.nonetwork_word).setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }}).setTitle(R.string.nonetwork_title).create();
        ins.show();
    }

    //receive broadcast and show its title in a dialog
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "value1" extra gives a null title, so the dialog shows only its button.
            String messageTitle = intent.getStringExtra("value1");
            AlertDialog.Builder builder = new AlertDialog.Builder(qr_code_gen.this);
            builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Close also runs onBackPressed, so every received message ends with
                            // this screen closing through the slide transition.
                            onBackPressed();
                        }}).setTitle(messageTitle).create();
            builder.show();

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so broadcasts arrive only while the screen is in
        // the foreground, and the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("myFunction"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    public boolean onClose() {
        return false;
    }
    TextView topic;
    TextView toptopic;
    TextView botMsg;
    private void makeAppVeraible()
    {
        // The saved value is a JSON object: varVar1 to varVar3 hold red, green and blue as
        // strings, and varVar4 turns the tint on with "yes".
        SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);

        String cardColor = sp.getString("mamberCardBackColor","");

        JSONObject jsonObject = null;
        try {
            // A missing or malformed saved value throws JSONException. The exception is printed
            // and the header keeps its layout colour.
            jsonObject = new JSONObject(cardColor);
            if(jsonObject.length()>0) {

                // getString throws if varVar4 is absent, and the same catch handles it.
                if (jsonObject.getString("varVar4").equals("yes")) {
                    ImageView headImage=(ImageView) findViewById(R.id.imageView83);
                    // Each component is parsed as an int in 0 to 255. For example, "0", "128",
                    // "255" gives Color.rgb(0, 128, 255).
                    headImage.setBackgroundColor(Color.rgb( Integer.parseInt(jsonObject.getString("varVar1")),  Integer.parseInt(jsonObject.getString("varVar2")),  Integer.parseInt(jsonObject.getString("varVar3"))));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
