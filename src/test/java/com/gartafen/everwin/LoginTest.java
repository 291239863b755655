/*
 * Exercises member_Join's login flow under Robolectric against the local Backend on port 8787,
 * with a fixed ANDROID_ID and Firebase set up by hand. openLogin sets the login type in the
 * backend settings, starts MainActivity and waits for member_Join's login panel. Helpers type the
 * login, confirm the terms dialog, fill the six code boxes and poll in 100 ms steps so delayed
 * work and animations run. Tests then read the codes the backend issued, the members and devices
 * it stored, the "Login" preferences and the next screen started.
 */
package com.gartafen.everwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartafen.everwin.backend.Backend;
import com.google.firebase.iid.FirebaseInstanceId;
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

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Login: code request, verification, registration questions, push token, admin gate, language, login prompt. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The six one-digit boxes in order; typeCode fills them index by index.
     */
    private static final int[] DIGITS = {R.id.codeinput1, R.id.codeinput2, R.id.codeinput3,
            R.id.codeinput4, R.id.codeinput5, R.id.codeinput6};
    private Backend backend;

    @Before
    public void setUp() {
        // Android creates the manifest's FirebaseInitProvider at process start; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.gartafen.everwin.firebaseinitprovider");
        // A fixed ANDROID_ID lets a test find the device record under the key "a1b2c3d4".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        backend = Backend.start(8787);
        backend.reset();
        // Unlike the home tests, no Unm or Psw is stored, so the app reaches the login panel.
        prefs().edit().putString("seeTOC", "Yes").commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    /** Starts the app and waits for member_Join's opening to show the login panel of the given login type. */
    private member_Join openLogin(String loginType) throws Exception {
        // logInRequest "Yes" plus appLogInType decide which panel member_Join shows.
        backend.settings().put("logInRequest", "Yes").put("appLogInType", loginType);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Steps.idleFor(1500);
        member_Join join = Steps.next(main, member_Join.class);
        // "Both" shows the login type list first; any other type goes straight to the phone or
        // email panel.
        int panel = loginType.equals("Both") ? R.id.loginTypeParentView : R.id.phoneParent;
        Steps.waitUntil(() -> join.findViewById(panel).getVisibility() == View.VISIBLE);
        return join;
    }

    /** Like Steps.waitUntil, but also lets the clock run for the screen's delayed steps and animations. */
    private static void idleUntil(BooleanSupplier condition) {
        // Each poll first lets 100 ms pass, so a condition waiting on a delayed step or an
        // animation can become true.
        Steps.waitUntil(() -> {
            Steps.idleFor(100);
            return condition.getAsBoolean();
        });
    }

    private static String nextScreen(member_Join join) {
        // peek leaves the intent in place for Steps.started to read and check.
        idleUntil(() -> shadowOf(join).peekNextStartedActivity() != null);
        return Steps.started(join).getComponent().getClassName();
    }

    private static AlertDialog shownDialog() {
        // Requires the latest dialog to be showing too, since an earlier, dismissed dialog may
        // still be the latest.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tapRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static String rowText(ListView list, int row) {
        // smsplaceLB is the label of a country row.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.smsplaceLB)).getText().toString();
    }

    private static String text(member_Join join, int id) {
        return ((TextView) join.findViewById(id)).getText().toString();
    }

    /** Types the login, taps "get code", agrees to the terms and waits for the code panel's text. */
    private static void requestCode(member_Join join, String login) {
        ((EditText) join.findViewById(R.id.namrtftf)).setText(login);
        // The dialog after "get code" is the terms; its positive button agrees, and only then is
        // the code requested.
        join.findViewById(R.id.gecodebuton).performClick();
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Matched by prefix, since the SMS and email messages both start this way.
        Steps.waitUntil(() -> text(join, R.id.verifiresult).startsWith("The verification code has been sent"));
    }

    private static void typeCode(member_Join join, String code) {
        // Reads code with substring, so code needs at least six characters.
        for (int i = 0; i < 6; i++) {
            ((EditText) join.findViewById(DIGITS[i])).setText(code.substring(i, i + 1));
        }
    }

    private static int drawn(member_Join join, int id) {
        // getCreatedFromResId is the resource the drawable was loaded from, so icons can be
        // compared by R.drawable id.
        return shadowOf(((ImageButton) join.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void knownMemberLogsInWithAnSmsCodeForAPickedCountry() throws Exception {
        member_Join join = openLogin("SMS");
        // The default country is +852; row 2 of the list picks +86.
        assertEquals("+852", text(join, R.id.smsplaceSelected));
        join.findViewById(R.id.smsPickBtn).performClick();
        tapRow(join.findViewById(R.id.smsplacelist), 2);
        assertEquals("+86", text(join, R.id.smsplaceSelected));

        requestCode(join, "13800000000");
        assertEquals(join.getString(R.string.SMSsent), text(join, R.id.verifiresult));
        // The backend files the code under the country code joined to the number.
        String code = backend.lastCode("8613800000000");

        // Picks a code unlike the issued one: "111111" when the issued code is "000000", otherwise
        // "000000".
        typeCode(join, code.equals("000000") ? "111111" : "000000");
        String wrong = backend.text("wrongCode", Map.of());
        // After the wrong code the boxes are cleared and no password is stored.
        Steps.waitUntil(() -> text(join, R.id.verifiresult).equals(wrong));
        assertEquals("", text(join, R.id.codeinput1));
        assertEquals("", prefs().getString("Psw", ""));

        typeCode(join, code);
        assertEquals(homeView.class.getName(), nextScreen(join));
        // The user name saved is the full number with country code, and the password is the code.
        assertEquals("8613800000000", prefs().getString("Unm", ""));
        assertEquals(code, prefs().getString("Psw", ""));
        assertEquals("Welcome", text(join, R.id.verifiresult2));
        assertEquals("Chen", text(join, R.id.codeinput7));
        // The device record, keyed by ANDROID_ID, ties the member to the push token.
        JSONObject device = backend.data().getJSONObject("devices").getJSONObject("a1b2c3d4");
        assertEquals("8613800000000", device.getString("memberName"));
        assertEquals(String.valueOf(FirebaseInstanceId.getInstance().getToken()), device.getString("deviceToken"));
    }

    @Test
    public void theScreenAndTheServerCheckThePhoneOrEmail() throws Exception {
        member_Join join = openLogin("Both");
        assertEquals(View.GONE, join.findViewById(R.id.phoneParent).getVisibility());
        // Row 1 of the type list is phone; row 0 is email.
        tapRow(join.findViewById(R.id.loginTypelist), 1);
        EditText login = join.findViewById(R.id.namrtftf);
        View getCode = join.findViewById(R.id.gecodebuton);
        assertEquals(join.getString(R.string.Inputphone), login.getHint().toString());
        // Seven digits keep "get code" hidden and sixteen show it, so the screen lets this number
        // through and only the server's badPhone reply stops it.
        login.setText("9123456");
        assertEquals(View.GONE, getCode.getVisibility());
        login.setText("9123456789012345");
        assertEquals(View.VISIBLE, getCode.getVisibility());
        getCode.performClick();
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String badPhone = backend.text("badPhone", Map.of());
        Steps.waitUntil(() -> ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString().equals(badPhone));
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Back returns to the type list so the other type can be picked.
        join.onBackPressed();
        tapRow(join.findViewById(R.id.loginTypelist), 0);
        assertEquals(join.getString(R.string.Inputemail), login.getHint().toString());
        // Without a dot after the @ the button stays hidden.
        login.setText("ben@example");
        assertEquals(View.GONE, getCode.getVisibility());
        login.setText("ben@example.com");
        assertEquals(View.VISIBLE, getCode.getVisibility());
    }

    @Test
    public void memberNotApprovedIsStoppedByTheAdminGate() throws Exception {
        member_Join join = openLogin("Email");
        // Typed in mixed case but looked up below in lower case, so the login reaches the backend
        // lowercased.
        requestCode(join, "Ben@Example.com");
        assertEquals(join.getString(R.string.SMSsent_email), text(join, R.id.verifiresult));
        typeCode(join, backend.lastCode("ben@example.com"));

        AlertDialog refused = shownDialog();
        assertEquals(join.getString(R.string.login_need_admin_msg),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // Confirming closes the screen with no home started.
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.idleFor(100);
        assertTrue(join.isFinishing());
        assertNull(shadowOf(join).getNextStartedActivity());
    }

    @Test
    public void loginPromptOpensTheLoginWithoutTheOpeningAndANewMemberAnswersTheQuestions() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Steps.idleFor(1500);
        // The first pass through the opening is run and its started screen read, so the
        // member_Join reached from the prompt is what the rest checks.
        Steps.started(Steps.next(main, member_Join.class));
        // were the opening run again, these would show the closed dialog or lead to homeView2
        backend.settings().put("appOpen", "No").put("appOtherInfo1", "2");

        // For a guest, the coupon screen shows the login prompt at once.
        couponMy coupons = Robolectric.buildActivity(couponMy.class).setup().get();
        AlertDialog prompt = shownDialog();
        assertEquals(coupons.getString(R.string.login_now), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        member_Join join = Steps.next(coupons, member_Join.class);
        assertEquals("login", join.getIntent().getStringExtra("loginOrOpen"));
        assertEquals(View.VISIBLE, join.findViewById(R.id.loginTypeParentView).getVisibility());

        tapRow(join.findViewById(R.id.loginTypelist), 1);
        requestCode(join, "61234567");
        typeCode(join, backend.lastCode("61234567"));
        idleUntil(() -> text(join, R.id.verifiresult2).equals("What is your name?"));
        ((EditText) join.findViewById(R.id.codeinput7)).setText("Dora");
        join.findViewById(R.id.imageButton7).performClick();
        idleUntil(() -> text(join, R.id.verifiresult2).equals("Your gender"));
        assertEquals("Female", text(join, R.id.textView262));
        // Picks the gender before moving on; the stored answers below show the choice.
        join.findViewById(R.id.imageButton62).performClick();
        join.findViewById(R.id.imageButton7).performClick();
        idleUntil(() -> text(join, R.id.verifiresult2).equals("Which year were you born?"));
        ((EditText) join.findViewById(R.id.codeinput7)).setText("1991");
        join.findViewById(R.id.imageButton7).performClick();

        assertEquals(homeView.class.getName(), nextScreen(join));
        JSONObject member = backend.member("61234567");
        assertEquals("Dora", member.getString("nickName"));
        // The name goes to nickName; only the later answers are kept in answers.
        assertEquals(new JSONArray("[\"Female\",\"1991\"]").toString(), member.getJSONArray("answers").toString());
        assertTrue(member.has("registerTime"));
        // The password the server gave the new member is the one saved as Psw.
        assertEquals(member.getString("password"), prefs().getString("Psw", ""));
    }

    @Test
    public void backFromTheCodePanelThenBackAgainLeavesTheScreen() throws Exception {
        member_Join join = openLogin("SMS");
        requestCode(join, "91234567");
        // The first back leaves the code panel, and 500 ms lets that finish; the second back
        // closes the screen.
        join.onBackPressed();
        Steps.idleFor(500);
        assertFalse(join.isFinishing());
        join.onBackPressed();
        assertTrue(join.isFinishing());
    }

    @Test
    public void aPickerAsTheFirstQuestionAndATypedAnswerWithSignsAreSaved() throws Exception {
        // Swaps the first two questions so the picker comes first and the name second.
        JSONArray questions = backend.data().getJSONArray("questions");
        Object name = questions.get(0);
        questions.put(0, questions.get(1)).put(1, name);
        member_Join join = openLogin("SMS");
        requestCode(join, "61234567");
        typeCode(join, backend.lastCode("61234567"));
        idleUntil(() -> text(join, R.id.verifiresult2).equals("Your gender"));
        join.findViewById(R.id.imageButton52).performClick();
        join.findViewById(R.id.imageButton7).performClick();
        idleUntil(() -> text(join, R.id.verifiresult2).equals("What is your name?"));
        ((EditText) join.findViewById(R.id.codeinput7)).setText("Dora & Ben + 100%");
        join.findViewById(R.id.imageButton7).performClick();
        idleUntil(() -> text(join, R.id.verifiresult2).equals("Which year were you born?"));
        ((EditText) join.findViewById(R.id.codeinput7)).setText("1991");
        join.findViewById(R.id.imageButton7).performClick();

        assertEquals(homeView.class.getName(), nextScreen(join));
        assertEquals("[\"Dora & Ben + 100%\",\"1991\"]", backend.member("61234567").getJSONArray("answers").toString());
    }

    @Test
    public void languageButtonsSwitchTheLoginScreen() throws Exception {
        // An appVariables entry showSimChiBtn set to "open"; the first screen still hides its
        // button and the second one shows it.
        backend.settings().getJSONArray("appVariables").put(new JSONObject().put("varName", "showSimChiBtn").put("varStatus", "open"));
        member_Join join = openLogin("SMS");
        assertEquals(View.GONE, join.findViewById(R.id.imageButton19).getVisibility());
        // cirleicon2 marks the chosen language and cirleicon1 the others.
        assertEquals(R.drawable.cirleicon2, drawn(join, R.id.imageButton5));

        join.findViewById(R.id.imageButton6).performClick();
        assertEquals("zh", prefs().getString("lang", ""));
        assertEquals(R.drawable.cirleicon1, drawn(join, R.id.imageButton5));
        assertEquals(R.drawable.cirleicon2, drawn(join, R.id.imageButton6));
        // Country rows follow the chosen language.
        assertEquals("香港 +852", rowText(join.findViewById(R.id.smsplacelist), 0));

        // A second opening keeps the language saved in lang.
        member_Join next = openLogin("SMS");
        assertEquals(R.drawable.cirleicon2, drawn(next, R.id.imageButton6));
        assertEquals(View.VISIBLE, next.findViewById(R.id.imageButton19).getVisibility());
        next.findViewById(R.id.imageButton19).performClick();
        assertEquals("zh_cn", prefs().getString("lang", ""));
        assertEquals(R.drawable.cirleicon1, drawn(next, R.id.imageButton6));
        assertEquals(R.drawable.cirleicon2, drawn(next, R.id.imageButton19));
        assertEquals("Hong Kong +852", rowText(next.findViewById(R.id.smsplacelist), 0));
    }
}
