/*
 * Drives the app's first screens under Robolectric against a local backend on port 8787.
 * MainActivity hands over to member_Join, or to profile_TermsView when no seeTOC is stored.
 * member_Join talks to the backend and then either saves preferences and opens a home screen, or
 * shows a notice, closed or update dialog. Tests change backend.settings() before launching so the
 * opening sees those values, then check the "Login" preferences, the started Intent, the shown
 * dialog or the backend's stored data.
 */
package com.gartafen.everwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartafen.everwin.backend.Backend;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** member_Join's opening (server probe, Notis_get settings and dialogs) and the terms text. */
@RunWith(RobolectricTestRunner.class)
public class OpeningTest {
    /**
     * The local backend; tests set its settings before launch and read back what the app stored in
     * it.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // Android creates the manifest's FirebaseInitProvider at process start; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.gartafen.everwin.firebaseinitprovider");
        // Fixes the device's ANDROID_ID so the registration test can look the device up under the
        // key a1b2c3d4.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        backend = Backend.start(8787);
        // reset gives each test the backend's starting data, so the devices check is not fooled by
        // an earlier test's registration.
        backend.reset();
    }

    /**
     * The same preferences file the app writes, so tests both seed it and read its results here.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    /** A later launch (terms already accepted): MainActivity opens member_Join in opening mode. */
    private static member_Join launch() {
        // commit() writes synchronously, so the value is in place before MainActivity reads it;
        // the terms test leaves seeTOC unset and lands on profile_TermsView instead.
        prefs().edit().putString("seeTOC", "Yes").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives MainActivity 1500 ms to move on before its next started activity is taken.
        Steps.idleFor(1500);
        return Steps.next(main, member_Join.class);
    }

    private static AlertDialog shownDialog() {
        // Waits for a dialog that is actually showing, not one already dismissed; the cast assumes
        // the app builds appcompat's AlertDialog.
        Steps.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog d, int id) {
        // Callers pass appcompat's alertTitle id for the title and android.R.id.message for the
        // body.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void guestOpeningSavesTheSettingsAndGoesHome() throws Exception {
        // No Unm or Psw is stored, so this is a guest opening with the backend's default settings.
        member_Join join = launch();
        Intent home = Steps.started(join);

        assertEquals(homeView.class.getName(), home.getComponent().getClassName());
        assertEquals("http://localhost:8787/booking001/", prefs().getString("severLink", ""));
        assertEquals("1", prefs().getString("homeViewType", ""));
        assertEquals("Both", prefs().getString("loginType", ""));
        assertEquals(6, new JSONArray(prefs().getString("placeSelect", "")).length());
        assertEquals("252", new JSONObject(prefs().getString("loginBackColor", "")).getString("varVar1"));
        // The default x tells a stored empty string apart from a missing key: the key must be
        // present with an empty value.
        assertEquals("", prefs().getString("showSimChiBtn", "x"));
        assertEquals("en", prefs().getString("lang", ""));
    }

    @Test
    public void noticeIsShownThenTheDeviceIsRegisteredAndHome2Opens() throws Exception {
        // Besides the notice switch and its topic, appOtherInfo1 is set to 2, and homeView2 is the
        // screen this test expects afterwards rather than homeView.
        backend.settings().put("notisShow", "Yes").put("notisTopic", "Holiday hours").put("appOtherInfo1", "2");
        member_Join join = launch();
        AlertDialog notice = shownDialog();
        assertEquals("Holiday hours", text(notice, androidx.appcompat.R.id.alertTitle));
        assertEquals("Welcome to Everwin.", text(notice, android.R.id.message));
        // Nothing starts while the notice is up; the home screen only opens once it is confirmed.
        assertNull(shadowOf(join).getNextStartedActivity());

        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(homeView2.class.getName(), Steps.started(join).getComponent().getClassName());
        // The registration reaches the backend after the home screen starts, so the test waits for
        // the devices object to fill.
        Steps.waitUntil(() -> backend.data().optJSONObject("devices").length() > 0);
        JSONObject device = backend.data().getJSONObject("devices").getJSONObject("a1b2c3d4");
        assertEquals("noAccountUser", device.getString("function"));
        // memberName is empty because no login is stored for this device.
        assertEquals("", device.getString("memberName"));
    }

    @Test
    public void loggedInMemberPassesTheAdminGateWithoutTheLoginPanel() throws Exception {
        // logInRequest is Yes, yet the saved Unm and Psw let member_Join go straight to homeView
        // with both login panels hidden.
        backend.settings().put("logInRequest", "Yes");
        prefs().edit().putString("Unm", "91234567").putString("Psw", "123456").commit();
        member_Join join = launch();

        assertEquals(homeView.class.getName(), Steps.started(join).getComponent().getClassName());
        assertEquals(View.GONE, join.findViewById(R.id.phoneParent).getVisibility());
        assertEquals(View.GONE, join.findViewById(R.id.loginTypeParentView).getVisibility());
    }

    @Test
    public void closedAppShowsTheClosedDialogAndCloses() throws Exception {
        backend.settings().put("appOpen", "No");
        member_Join join = launch();
        AlertDialog closed = shownDialog();
        assertEquals(join.getString(R.string.app_close_msg_topic), text(closed, androidx.appcompat.R.id.alertTitle));

        closed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's handler run before finishing is checked.
        Steps.idleFor(100);
        assertTrue(join.isFinishing());
        assertNull(shadowOf(join).getNextStartedActivity());
    }

    @Test
    public void newerVersionForcesTheUpdateAndNothingElse() throws Exception {
        // A version string the test expects to be above the app's own, which brings up the update
        // dialog.
        backend.settings().put("appOtherInfo3", "3.5.6");
        member_Join join = launch();
        AlertDialog update = shownDialog();
        assertEquals(join.getString(R.string.update), text(update, androidx.appcompat.R.id.alertTitle));
        // The update dialog can't be dismissed, and homeViewType stays empty because no settings
        // are saved while it blocks.
        assertFalse(shadowOf(update).isCancelable());
        assertEquals("", prefs().getString("homeViewType", ""));

        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = Steps.started(join);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store Intent targets the app's own package id.
        assertEquals("market://details?id=com.gartafen.everwin", store.getDataString());
        assertNull(shadowOf(join).getNextStartedActivity());
    }

    @Test
    public void termsShowTheLayoutTextFirstAndTheServerTextOnceTheServerIsKnown() throws Exception {
        backend.settings().put("logInRequest", "Yes").put("appLogInType", "SMS");
        // No seeTOC is stored here, so MainActivity opens profile_TermsView first rather than
        // member_Join.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Steps.idleFor(1500);
        profile_TermsView first = Steps.next(main, profile_TermsView.class);
        Steps.idleFor(500);
        TextView firstText = first.findViewById(R.id.textView18);
        assertTrue(firstText.getText().toString().startsWith("Terms and Conditions\n\nWelcome."));
        // These two taps lead on from the terms to member_Join.
        first.findViewById(R.id.imageView73).performClick();
        first.findViewById(R.id.button29).performClick();

        member_Join join = Steps.next(first, member_Join.class);
        // With logInRequest Yes and appLogInType SMS the phone panel becomes visible once the
        // backend answers.
        Steps.waitUntil(() -> join.findViewById(R.id.phoneParent).getVisibility() == View.VISIBLE);
        ((TextView) join.findViewById(R.id.namrtftf)).setText("91234567");
        join.findViewById(R.id.gecodebuton).performClick();
        // The negative button of the dialog that follows the code request opens profile_TermsView
        // again.
        shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        profile_TermsView terms = Steps.next(join, profile_TermsView.class);
        TextView text = terms.findViewById(R.id.textView18);
        // The text is replaced asynchronously, so the test waits for the server's opening before
        // checking for the Chinese heading.
        Steps.waitUntil(() -> text.getText().toString().startsWith("Terms and Conditions\n1."));
        assertTrue(text.getText().toString().contains("條款及細則"));
    }
}
