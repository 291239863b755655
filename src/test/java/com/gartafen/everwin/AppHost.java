package com.gartafen.everwin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gartafen.everwin.backend.Backend;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's host: starts the backend replacement, launches MainActivity in Robolectric, follows the screens
 * it opens by itself and leaves a PNG of the one it reaches in target/app-screen.png.
 * Run by the README's start command; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Started before the first screen so requests made during setup have a server on port
        // 8787.
        Backend.start(8787);
        // Android creates the manifest's FirebaseInitProvider at process start; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.gartafen.everwin.firebaseinitprovider");
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At most 8 screen changes, so screens that keep opening each other can't loop forever.
        for (int hop = 0; hop < 8; hop++) {
            Intent next = null;
            // Polls for up to 5000 ms per hop for the next started activity.
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
                Steps.idleFor(100);
                Thread.sleep(20);
                next = shadowOf(screen).getNextStartedActivity();
            }
            // No new screen in time, or an intent with no component, ends the walk. The current
            // screen is the one captured.
            if (next == null || next.getComponent() == null) break;
            // The target class is assumed to be an Activity, hence the unchecked cast.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        // Needs a laid-out window, because a zero width or height makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/app-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; its screen is in target/app-screen.png");
    }
}
