/*
 * Shows a QR payment screen: the payme_qr_detail2 text followed on a new line by the order code
 * from the "orderCode" extra, and an image fetched from a URL built from the stored server link.
 * The back key is disabled. backHomeBtn returns to homeView2 or homeView depending on the
 * "homeViewType" preference.
 */
package com.gartafen.everwin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Objects;

public class marketPayment_paymeqr extends AppCompatActivity {

    private static final String TAG = "marketPayment";

    private BottomNavigationView bottomNavigationView;

    public ImageView imageview1;
    public TextView item1;
    public Button backHome;

    ProgressDialog dialog;

    String orderIDcompleted;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_paymeqr);

        Intent intent1 = getIntent();
        orderIDcompleted = intent1.getStringExtra("orderCode");

        getSupportActionBar().hide();

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading");

        item1 = findViewById(R.id.textView47);
        imageview1 = findViewById(R.id.imageView90);
        backHome = findViewById(R.id.backBtn);

        String paymeString = getResources().getString(R.string.payme_qr_detail2);
        // Joins the label and the order code with a newline: "Pay" and "A1" give "Pay" on one line
        // and "A1" on the next.
        String topic3 = paymeString + "\n"+ orderIDcompleted;
        item1.setText(topic3);

        SharedPreferences loginSP = getSharedPreferences("Login", MODE_PRIVATE);
        // "image/" is appended directly to the severLink preference, followed by the appID string
        // and "_paymeqr.png", so severLink must end with the path separator.
        String severlink=loginSP.getString("severLink","") + "image/" + getResources().getString(R.string.appID) + "_paymeqr.png";

        new LoadPhoto(imageview1).execute(severlink);

    }

    /**
     * Left empty so the system back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    public void backHomeBtn(View view) {

        SharedPreferences loginSP = getSharedPreferences("Login", MODE_PRIVATE);
        String homeType = loginSP.getString("homeViewType","");

        if(Objects.equals(homeType, "2")){
            Intent intent = new Intent(this, homeView2.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else {
            Intent intent = new Intent(this, homeView.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

    }

    /**
     * Returns true without adding items, so the options menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Reports every selection as handled without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

}
