/*
 * Sets up the WebView with JavaScript and gesture-free media playback, keeps page navigation
 * inside it, then loads the embed page. The on-screen back button goes through onBackPressed, so
 * both ways out use the same slide animation.
 */
package com.gartafen.everwin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

// Plays a post's YouTube video (extra "videoID", from feedsList and homeView2's blog section)
// in a WebView showing https://www.youtube.com/embed/<videoID>.
public class feedsYoutube extends AppCompatActivity {
    private static final String TAG = "feedsYoutube";
    WebView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_youtube);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        String videoID = intent.getStringExtra("videoID");

        videoView = (WebView) findViewById(R.id.youtubeWebView);
        WebSettings settings = videoView.getSettings();
        // The embed player page needs JavaScript.
        settings.setJavaScriptEnabled(true);
        // Lets the video start playing without a tap on the page.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // With a WebViewClient set, links the page opens load in this WebView instead of being
        // handed to another app.
        videoView.setWebViewClient(new WebViewClient());
        videoView.setWebChromeClient(new WebChromeClient());
        // Uri.encode keeps the ID as a single path segment. For example, "a/b" becomes "a%2Fb".
        videoView.loadUrl("https://www.youtube.com/embed/" + Uri.encode(videoID));

        Button backButton = (Button) findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed gives this button the same exit animation as the
                // system back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the activity finishes, so it sets the slide used for leaving.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
