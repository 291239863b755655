/*
 * Robolectric tests of the launch flow: MainActivity, after 1.5 seconds of main-looper time,
 * starts profile_TermsView on a first launch, or member_Join once the "Login" preferences hold
 * seeTOC=Yes, and finishes itself either way.
 */
package com.gartafen.everwin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTermsAndAgreeingOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances looper time so the delayed start posted by MainActivity falls due before
        // Steps.next looks for it.
        Steps.idleFor(1500);
        profile_TermsView terms = Steps.next(main, profile_TermsView.class);
        assertTrue(main.isFinishing());

        Button go = terms.findViewById(R.id.button29);
        assertFalse(go.isEnabled());
        // Clicking imageView73 is the step expected to enable button29, which starts disabled.
        terms.findViewById(R.id.imageView73).performClick();
        assertTrue(go.isEnabled());
        go.performClick();
        Steps.next(terms, member_Join.class);
    }

    @Test
    public void secondLaunchSkipsTheTerms() {
        // commit() writes synchronously, so the flag is stored before the activity below is built
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE)
                .edit().putString("seeTOC", "Yes").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Steps.idleFor(1500);
        Steps.next(main, member_Join.class);
        assertTrue(main.isFinishing());
    }
}
