/*
 * Shows the score text handed in by the launching intent and returns through the shared back path,
 * which plays a reverse slide animation.
 */
package com.gartafen.everwin;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// Score of the multiple-choice quiz: mcQuestionList starts it with extra "result"
// ("<correct> / <total>") and finishes itself, so going back returns to the screen before the quiz.
public class mcQuestionResult extends AppCompatActivity {
    private static final String TAG = "mcQuestionResult";
    TextView resultText;
    Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_question_result);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        String result = intent.getStringExtra("result");
        resultText = (TextView) findViewById(R.id.resultText);
        // A missing "result" extra shows an empty label instead of the word "null".
        resultText.setText(result == null ? "" : result);

        backButton = (Button) findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Sending the button through onBackPressed means it and the system back key both
                // close the screen with the same transition.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed has started finishing, so the pair applies to this
        // screen's closing animation.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
