/*
 * Activity that, as an AsyncResponse, shows the text of the buffer it receives in the tvJsonHit
 * view.
 */
package com.gartafen.everwin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TestJson extends AppCompatActivity implements AsyncResponse{

    private static final String TAG = "TestJson";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_json);
        Button btnHit = findViewById(R.id.btnHit);

        btnHit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * caseSelect is ignored, and output must be non-null because toString is called on it; the
     * call has to arrive on the main thread since it updates a view.
     */
    @Override
    public void processFinish( StringBuilder output, String caseSelect) {
        ((TextView ) findViewById(R.id.tvJsonHit)).setText(output.toString());
    }
}
