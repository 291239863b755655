/*
 * Shows one text field and returns its trimmed content as a one-key JSON text. A blank field only
 * shows an error. Both the use button and back close the screen with the same slide pair.
 */
package com.gartafen.everwin;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

// The user types a promotion code for the cart. marketCart starts it with
// startActivityForResult(intent, 2) and reads the RESULT_OK data's "result" extra as a JSON
// object with "cpPromotionCode"; the code is checked by the server when the cart reloads.
public class couponMy_promotioncoCode extends AppCompatActivity {
    private static final String TAG = "promotionCode";
    EditText codeInput;
    Button useButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_promotion_code);
        getSupportActionBar().hide();

        codeInput = (EditText) findViewById(R.id.promotionCodeInput);
        useButton = (Button) findViewById(R.id.usePromotionCodeButton);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Trimming means input of only spaces counts as empty and gets the must_fill
                // error.
                String code = codeInput.getText().toString().trim();
                if (code.length() == 0) {
                    codeInput.setError(getString(R.string.must_fill));
                    return;
                }
                JSONObject promotion = new JSONObject();
                try {
                    promotion.put("cpPromotionCode", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent result = new Intent();
                // The JSON goes back as text, so the caller has to parse it again.
                result.putExtra("result", promotion.toString());
                setResult(RESULT_OK, result);
                finish();
                // Called after finish, so it sets the closing animation. onBackPressed uses the
                // same pair, so both exits look alike.
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
