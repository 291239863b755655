package com.gartafen.everwin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper while the app talks to the backend replacement, and follows started screens. */
final class Steps {
    private Steps() {
    }

    /** Advances the main looper's clock, running the delayed posts that fall due. */
    static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    static void waitUntil(BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time because answers come from a real server on other
        // threads, which looper time alone does not advance.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives the network threads real time between idles; an interrupt fails the test
                // instead of being swallowed.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen that {@code from} starts next and returns its intent. */
    static Intent started(Activity from) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so it is kept in the
        // array rather than asked for twice.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for {@code from} to start {@code type}, then creates, starts and resumes that screen. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertNotNull(intent.getComponent());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the intent gives the new screen the extras that were sent to it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
