/*
 * Shows the order code from the starting intent's "orderCode" extra and offers a way back to a
 * home screen. An empty onBackPressed makes the system back key do nothing. backHomeBtn opens
 * homeView2 when the "homeViewType" value in the "Login" preferences is "2", and homeView
 * otherwise.
 */
package com.gartafen.everwin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class marketPaymentDone extends AppCompatActivity {

    private static final String TAG = "paymentDone";
    Button backHome;
    TextView item1;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_done);

        item1 = findViewById(R.id.textView46);
        backHome = findViewById(R.id.backBtn);

        Intent intent = getIntent();
        String orderCode = intent.getStringExtra("orderCode");
        item1.setText(orderCode);


        getSupportActionBar().hide();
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

        // Objects.equals compares the stored value; a missing preference yields the default and
        // goes to homeView.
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

}
