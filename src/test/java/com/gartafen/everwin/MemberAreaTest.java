/*
 * Robolectric tests that drive the member-area screens against a local backend and check what each
 * screen shows, what it saves and which screen or intent it starts. setUp starts and resets the
 * backend on port 8787 and writes a logged-in member into the "Login" preferences that the screens
 * read. Each test then opens a screen, either directly or through a home menu, and works it
 * through the helpers below. Those helpers click views, wait for alert dialogs, read list rows and
 * decode shown images. A test checks results in three places: on the screen, in the preferences,
 * and in the backend's stored members and images.
 */
package com.gartafen.everwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartafen.everwin.backend.Backend;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Member area: profile, profile photo, log out / log in, language, terms, member QR, referrals and about us. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MemberAreaTest.GalleryBitmap.class)
public class MemberAreaTest {

    /** Robolectric's MediaStore.Images.Media.getBitmap gives a blank bitmap: read the picked file as a device does. */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryBitmap {
        /**
         * Replaces MediaStore's getBitmap for every test in the class, so a picked photo is
         * decoded from the stream the content resolver opens for its Uri. Here that Uri is a file
         * Uri, so the stream reads the PNG written to the cache directory. If the bytes cannot be
         * decoded, BitmapFactory returns null and so does this method.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            // The try-with-resources closes the stream once decoding ends, whether or not it
            // fails.
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * The local server the screens talk to. Tests also query it directly for stored members and
     * uploaded images.
     */
    private Backend backend;
    /**
     * The same "Login" preferences file the app reads, so tests can set the login state and check
     * it after logout or a language change.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Port 8787 matches the host in the severLink URL that logIn writes, so the screens reach
        // this server.
        backend = Backend.start(8787);
        // Tests change members (nickName, points, lastLogout) and upload images, so each test
        // starts from the backend's initial data.
        backend.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
        // The default member for every test. Tests needing another member call logIn again, which
        // overwrites these keys.
        logIn("91234567", "123456");
    }

    /** The prefs a login leaves (Psw is the member's password in data.json). */
    private void logIn(String unm, String psw) {
        // commit writes synchronously, so the values are in place before any activity built
        // afterwards reads them.
        prefs.edit().putString("severLink", "http://localhost:8787/booking001/")
                .putString("Unm", unm).putString("Psw", psw).commit();
    }

    /** Opens a home screen, taps its menu item and returns the screen the item starts. */
    private static <T extends Activity> T fromMenu(Class<? extends Activity> home, String item, Class<T> target) {
        // setup() takes the home activity through create, start and resume, so its views exist and
        // its menu can be clicked.
        Activity h = Robolectric.buildActivity(home).setup().get();
        ListView menu = h.findViewById(R.id.menuList);
        // The menu adapter can still be null when setup returns, so the test waits for it before
        // reading rows.
        Steps.waitUntil(() -> menu.getAdapter() != null);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are News items matched on getItemDetail1 text. The first row whose text equals
            // item is clicked.
            if (item.equals(((News) menu.getAdapter().getItem(i)).getItemDetail1())) {
                // Builds a fresh row view for the click and passes i as both position and id.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                // The click starts another screen. Steps.next returns it as the target type.
                return Steps.next(h, target);
            }
        }
        // Reached only when no row's text matches, and the message names the missing item.
        throw new AssertionError("no menu item " + item);
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Waits for the list's adapter and returns the same activity, so the call can wrap fromMenu or
     * open.
     */
    private static <T extends Activity> T listed(T a, int listId) {
        ListView list = a.findViewById(listId);
        Steps.waitUntil(() -> list.getAdapter() != null);
        return a;
    }

    private static View row(Activity a, int listId, int i) {
        ListView list = a.findViewById(listId);
        // profile_setting's rows come from its own getViewByPosition, so edits made to them go to
        // the displayed row. Other screens get a new row built from the adapter.
        return a instanceof profile_setting ? ((profile_setting) a).getViewByPosition(i, list)
                : list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String field(profile_setting p, int i) {
        // Reads row i's shipInput text. Name is row 0, gender row 4 and year row 5.
        return text(row(p, R.id.profileList, i), R.id.shipInput);
    }

    /** Clicks a view and returns the alert dialog it leads to (progress dialogs are passed over). */
    private static AlertDialog clickForDialog(View v) {
        // Remembers the dialog already showing, so an earlier dialog is not mistaken for the one
        // this click opens.
        Dialog before = ShadowDialog.getLatestDialog();
        v.performClick();
        // A progress dialog shown by the click is newer but is not an AlertDialog, so the wait
        // goes on until an alert appears.
        Steps.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog d) {
        // The dialogs are androidx AlertDialogs, so the title view has appcompat's alertTitle id.
        return text(d.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle);
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        Steps.idleFor(0);
    }

    private static Bitmap shown(ImageView v) {
        // Returns null when the view holds no drawable or a drawable that is not a bitmap.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    private static BinaryBitmap scan(Activity a, int id) {
        // Waits 100 ms before reading the image so the screen has a chance to set it. If no bitmap
        // is shown, b is null and the next line throws.
        Steps.idleFor(100);
        Bitmap b = shown(a.findViewById(id));
        // getPixels fills px row by row with ARGB ints, which is the layout RGBLuminanceSource
        // expects. A 200×200 image gives 40000 entries.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The same BinaryBitmap form feeds both the QR reader and the Code 128 reader.
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
    }

    /** A tap (finger down, then up) on an about-us field: the one screen it starts. */
    private static Intent touch(Activity a, int id) {
        // Both events share down time t, and the up event comes 80 ms later, making a short tap at
        // (1,1) with no meta keys.
        long t = SystemClock.uptimeMillis();
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, 1, 0));
        // Takes the intent this tap started, which is null if it started none.
        Intent started = shadowOf(a).getNextStartedActivity();
        // A second started intent fails the test, so each tap must start exactly one screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        return started;
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void profileFromTheMenuIsEditedSavedAndShownAgain() {
        // Reaches the profile through the home menu's "Profile" item, not by opening it directly.
        profile_setting p = listed(fromMenu(homeView.class, "Profile", profile_setting.class), R.id.profileList);
        assertEquals("Amy", field(p, 0));
        for (int i = 0; i < 6; i++) {
            // Rows 1 to 3 must be disabled and rows 0, 4 and 5 editable. For example, i = 3 gives
            // readOnly true, and row 3 holds the server value "120".
            boolean readOnly = i >= 1 && i <= 3;
            assertEquals(readOnly, !row(p, R.id.profileList, i).findViewById(R.id.shipInput).isEnabled());
        }
        assertEquals("120", field(p, 3));
        assertEquals(View.VISIBLE, row(p, R.id.profileList, 4).findViewById(R.id.pickerViewPro).getVisibility());
        assertEquals("Female", field(p, 4));
        assertEquals("1990", field(p, 5));
        Button update = p.findViewById(R.id.updatebuton);
        // The update button stays hidden until the member changes something.
        assertEquals(View.GONE, update.getVisibility());

        ((EditText) row(p, R.id.profileList, 0).findViewById(R.id.shipInput)).setText("Amy Lee");
        // Row 4's imageButton5_pro sets gender to "Male", as the reopened screen later shows.
        row(p, R.id.profileList, 4).findViewById(R.id.imageButton5_pro).performClick();
        assertEquals(View.VISIBLE, update.getVisibility());
        AlertDialog d = clickForDialog(update);
        assertEquals(p.getString(R.string.Profile_Updated), title(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Pressing the positive button on the "updated" dialog returns to the home screen.
        Steps.next(p, homeView.class);

        // A newly opened profile reloads from the backend, so the edited name and gender prove the
        // save reached the server.
        profile_setting again = listed(open(profile_setting.class), R.id.profileList);
        assertEquals("Amy Lee", field(again, 0));
        assertEquals("Male", field(again, 4));
    }

    @Test
    public void profileTextIsSavedAsTypedAndARecycledRowKeepsOtherRowsAnswers() throws Exception {
        profile_setting p = listed(open(profile_setting.class), R.id.profileList);
        ListView list = p.findViewById(R.id.profileList);
        // Builds row 0, then hands its view to getView as the recycled view for row 5.
        View reused = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(5, reused, list);
        // Row 0 built again still shows its name, so filling a recycled view for row 5 did not
        // overwrite row 0's answer.
        assertEquals("Amy", text(list.getAdapter().getView(0, null, list), R.id.shipInput));

        EditText name = row(p, R.id.profileList, 0).findViewById(R.id.shipInput);
        // &, = and % carry meaning in form-encoded requests. The backend must store this text
        // exactly as typed.
        name.setText("Amy & Ben = 100% us");
        // Finishing the edit with the Done action, as a keyboard would, before the update is sent.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Steps.idleFor(300);
        assertEquals(p.getString(R.string.Profile_Updated), title(clickForDialog(p.findViewById(R.id.updatebuton))));
        // The stored nickName is checked in the backend itself, not only on screen.
        assertEquals("Amy & Ben = 100% us", backend.member("91234567").getString("nickName"));
    }

    @Test
    public void refusedProfileUpdateIsShownAndNothingIsSaved() {
        profile_setting p = listed(open(profile_setting.class), R.id.profileList);
        ((EditText) row(p, R.id.profileList, 5).findViewById(R.id.shipInput)).setText("nineteen");
        // Changing gender also makes an edit, so an update is actually sent.
        row(p, R.id.profileList, 4).findViewById(R.id.imageButton6_pro).performClick();
        AlertDialog d = clickForDialog(p.findViewById(R.id.updatebuton));
        assertEquals(p.getString(R.string.Profile_cannot_update), title(d));
        // A reopened profile still shows the year 1990, so the refused value was not saved.
        assertEquals("1990", field(listed(open(profile_setting.class), R.id.profileList), 5));
    }

    @Test
    public void photoPickCancelledThenPickedIsShownUploadedAndServedWhereTheAppShowsIt() throws Exception {
        profile_setting p = listed(open(profile_setting.class), R.id.profileList);
        p.findViewById(R.id.headiconimage).performClick();
        // The photo tap starts an ACTION_PICK activity for a result, and the test answers that
        // request itself.
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled pick with no data leads to a "no image" toast.
        shadowOf(p).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(p.getString(R.string.profile_photo_no_image), ShadowToast.getTextOfLatestToast());

        // A 40×30 solid red image lets the size and colour be checked after upload and download.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The file goes in the app's cache directory and is passed as a file Uri, which the
        // GalleryBitmap shadow opens and decodes.
        File file = new File(p.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picked image is shown at its full width of 40.
        assertEquals(40, shown(p.findViewById(R.id.headiconimage)).getWidth());

        // The upload happens in the background, so the test waits until the backend holds the
        // image.
        Steps.waitUntil(() -> backend.image("001_memicon_1.png") != null);
        byte[] served = backend.image("001_memicon_1.png");
        // Requires byte 0 to be 0xff and byte 1 to be 0xd8. A PNG file starts with 0x89, so the
        // uploaded bytes are not the picked PNG as it was.
        assertEquals(0xd8ff, (served[0] & 0xff) | (served[1] & 0xff) << 8);
        Bitmap back = BitmapFactory.decodeByteArray(served, 0, served.length);
        // The decoded upload keeps the 30-pixel height.
        assertEquals(30, back.getHeight());
        int px = back.getPixel(20, 15);
        // Checks the centre pixel (20,15). A tolerance of about 15 per channel allows small colour
        // shifts from re-encoding.
        assertTrue(Color.red(px) > 240 && Color.green(px) < 16 && Color.blue(px) < 16);

        // Each of the three screens loads the head icon from the server, and each must end up
        // showing the 40-wide upload.
        for (Class<? extends Activity> screen : new Class[]{profile_setting.class, homeView.class, homeView2.class}) {
            ImageView head = open(screen).findViewById(R.id.headiconimage);
            Steps.waitUntil(() -> shown(head) != null && shown(head).getWidth() == 40);
        }
    }

    @Test
    public void logOutThenLogInFromTheProfile() throws Exception {
        profile_setting p = open(profile_setting.class);
        // While logged in, button4 reads as logout.
        Button button = p.findViewById(R.id.button4);
        assertEquals(p.getString(R.string.profile_logout), button.getText().toString());
        AlertDialog confirm = clickForDialog(button);
        assertEquals(p.getString(R.string.Confirm_to_sign_out), title(confirm));
        // The confirm dialog's negative button carries out the sign-out.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        member_Join opening = Steps.next(p, member_Join.class);
        // After logout, member_Join opens with no loginOrOpen extra.
        assertNull(opening.getIntent().getStringExtra("loginOrOpen"));
        // Both keys must hold empty strings. If either key were removed, its "x" default would
        // make the joined string non-empty.
        assertEquals("", prefs.getString("Unm", "x") + prefs.getString("Psw", "x"));
        // The backend records a lastLogout for the member.
        assertNotNull(backend.member("91234567").optString("lastLogout", null));
        // member_Join goes on to the home screen by itself.
        Steps.next(opening, homeView.class);

        profile_setting out = open(profile_setting.class);
        Button login = out.findViewById(R.id.button4);
        // With the login cleared, the same button reads as login and opens member_Join with
        // loginOrOpen set to "login".
        assertEquals(out.getString(R.string.profile_login), login.getText().toString());
        login.performClick();
        member_Join join = Steps.next(out, member_Join.class);
        assertEquals("login", join.getIntent().getStringExtra("loginOrOpen"));
        // In login mode, member_Join shows its login-type panel.
        assertEquals(View.VISIBLE, join.findViewById(R.id.loginTypeParentView).getVisibility());
    }

    @Test
    public void logOutRefusedByTheServerKeepsTheLogin() {
        // A password that does not match the stored one, so the server refuses the logout.
        logIn("91234567", "000000");
        profile_setting p = open(profile_setting.class);
        AlertDialog confirm = clickForDialog(p.findViewById(R.id.button4));
        // Pressing the confirm's negative button leads straight to the failure dialog.
        AlertDialog fail = clickForDialog(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(p.getString(R.string.FAIL), title(fail));
        // A refused logout leaves the stored login in place and starts no screen.
        assertEquals("91234567", prefs.getString("Unm", ""));
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void languageFromTheProfileAndTheTerms() {
        profile_setting p = open(profile_setting.class);
        // imageButton6 switches the language and stores "zh" before the dialog is dismissed.
        AlertDialog d = clickForDialog(p.findViewById(R.id.imageButton6));
        assertEquals(p.getString(R.string.Language_Updated), title(d));
        assertEquals("zh", prefs.getString("lang", ""));
        // The positive press returns to home, and a reopened profile shows its row labels in
        // Chinese.
        press(d, DialogInterface.BUTTON_POSITIVE);
        Steps.next(p, homeView.class);
        profile_setting zh = listed(open(profile_setting.class), R.id.profileList);
        assertEquals("姓名", text(row(zh, R.id.profileList, 0), R.id.shipDetail1));

        zh.findViewById(R.id.tocBtn).performClick();
        TextView terms = Steps.next(zh, profile_TermsView.class).findViewById(R.id.textView18);
        // The terms screen is reached from the Chinese profile. The test waits until the loaded
        // text starts with "Terms and Conditions".
        Steps.waitUntil(() -> terms.getText().toString().startsWith("Terms and Conditions"));
    }

    // ------------------------------------------------------------------ member QR

    @Test
    public void myQrFromTheMenuCarriesMyMemberCode() throws Exception {
        qr_code_gen q = fromMenu(homeView.class, "My QR code", qr_code_gen.class);
        // The QR image decodes to a JSON array whose first object holds var1 to var4.
        String qr = new QRCodeReader().decode(scan(q, R.id.qr_image_view)).getText();
        JSONObject code = new JSONArray(qr).getJSONObject(0);
        assertEquals("myqr", code.getString("var2"));
        assertEquals("0", code.getString("var3"));
        // var4 carries the logged-in member's Unm.
        assertEquals("91234567", code.getString("var4"));
        assertEquals("001", code.getString("var1"));
        // The barcode image encodes the same text as the QR image.
        assertEquals(qr, new Code128Reader().decode(scan(q, R.id.barcode_image_view)).getText());
    }

    @Test
    public void aPassedCodeAndTopicAreShown() throws Exception {
        String word = "[{\"var2\":\"coupon\",\"var3\":\"0\",\"var4\":\"7\",\"var1\":\"001\"}]";
        // qrcodeword and topic are passed as extras, so the screen shows this code and not the
        // member's own.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), qr_code_gen.class)
                .putExtra("qrcodeword", word).putExtra("topic", "Free haircut");
        qr_code_gen q = Robolectric.buildActivity(qr_code_gen.class, i).setup().get();
        // midTF shows the topic.
        assertEquals("Free haircut", text(q.getWindow().getDecorView(), R.id.midTF));
        assertEquals(word, new QRCodeReader().decode(scan(q, R.id.qr_image_view)).getText());
        assertEquals(word, new Code128Reader().decode(scan(q, R.id.barcode_image_view)).getText());
    }

    @Test
    public void aPushMessageIsShownOnTheQrScreenAndCloseLeavesIt() {
        qr_code_gen q = fromMenu(homeView.class, "My QR code", qr_code_gen.class);
        // Firebase Cloud Messaging's part: find the app's MESSAGING_EVENT service, start it and hand it a message
        String service = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(q.getPackageName()), 0)
                .get(0).serviceInfo.name;
        // The manifest routes MESSAGING_EVENT to MyFirebaseMessagingService, so this test drives
        // the service the app really registers.
        assertEquals(MyFirebaseMessagingService.class.getName(), service);
        // A message with only a data extra and no notification title or body, after which the QR
        // screen must stay open.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().handleIntent( // data only: nothing to show
                new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "0:0").putExtra("score", "5"));
        assertFalse(q.isFinishing());
        // A message carrying a notification title and body, which the app shows as an alert over
        // the current screen.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "0:1").putExtra("gcm.n.e", "1").putExtra("gcm.notification.title", "Your booking is tomorrow")
                .putExtra("gcm.notification.body", "10:00 with Ben");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().handleIntent(message);
        // The alert's title is the notification title.
        Steps.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your booking is tomorrow", title(d));
        // The alert's positive button finishes the QR screen beneath it.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(q.isFinishing());
    }

    // ------------------------------------------------------------------ referrals

    private static AlertDialog sendReferrer(memberReferList r, String code) {
        // entreMyRefBtn shows the referrer entry panel, where codeinput777 takes the code and
        // sendMyReferBtn sends it.
        r.findViewById(R.id.entreMyRefBtn).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.entreMyReferParentView).getVisibility());
        ((EditText) r.findViewById(R.id.codeinput777)).setText(code);
        return clickForDialog(r.findViewById(R.id.sendMyReferBtn));
    }

    @Test
    public void referralsFromTheMenuAndEnteringMyReferrer() throws Exception {
        // The referral list is reached from homeView2's menu, not homeView's.
        memberReferList r = listed(fromMenu(homeView2.class, "Refer a friend", memberReferList.class), R.id.marketListView);
        // The default member has exactly one referral row.
        assertEquals(1, ((ListView) r.findViewById(R.id.marketListView)).getAdapter().getCount());
        View ben = row(r, R.id.marketListView, 0);
        assertEquals("Ben", text(ben, R.id.itemDetail1));
        assertEquals("2024-05-01 09:35", text(ben, R.id.itemDetail2));
        // itemDetail3 shows the points the referral earned, as "+ 50pts".
        assertEquals("+ 50pts", text(ben, R.id.itemDetail3));

        AlertDialog d = sendReferrer(r, "3");
        assertEquals("Thank you", title(d));
        // After the "Thank you" dialog, the panel is hidden and the code field is cleared.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, r.findViewById(R.id.entreMyReferParentView).getVisibility());
        assertEquals("", text(r.getWindow().getDecorView(), R.id.codeinput777));

        // Switches to the member whose code was entered, reusing the same backend data.
        logIn("8613800000000", "222222");
        memberReferList chen = listed(open(memberReferList.class), R.id.marketListView);
        // That member's list now shows the default member as a referral, so the entry was stored
        // on the server.
        assertEquals("Amy", text(row(chen, R.id.marketListView, 0), R.id.itemDetail1));
        // The other member's stored points read 80 after the referral.
        assertEquals(80, backend.member("8613800000000").optInt("points"));
    }

    @Test
    public void refusedReferrerKeepsThePanelAndAnEmptyCodeSendsNothing() {
        // A member whose referrer entry with the same code is refused.
        logIn("ben@example.com", "654321");
        memberReferList r = listed(open(memberReferList.class), R.id.marketListView);
        AlertDialog d = sendReferrer(r, "3");
        assertEquals("Sorry", title(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // After a refusal, the panel stays open so another code can be entered.
        assertEquals(View.VISIBLE, r.findViewById(R.id.entreMyReferParentView).getVisibility());

        ((EditText) r.findViewById(R.id.codeinput777)).setText("");
        // Any dialog newer than this one would mean the empty code got a reply.
        Dialog before = ShadowDialog.getLatestDialog();
        r.findViewById(R.id.sendMyReferBtn).performClick();
        // After 500 ms, the latest dialog must still be the same object.
        Steps.idleFor(500);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    // ------------------------------------------------------------------ about us

    @Test
    public void aboutUsFromTheMenuShowsTheShopAndStartsTheContacts() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installs the chat app's package, so the screen can target it and a tap on textfield5
        // starts its Conversation activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        about_us a = fromMenu(homeView.class, "About us", about_us.class);
        // The shop map is a fragment in the map2 container.
        assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.map2));
        View screen = a.getWindow().getDecorView();
        // The shop details arrive after the screen opens, so the test waits for the first field
        // before checking all six.
        Steps.waitUntil(() -> text(screen, R.id.textfield1).length() > 0);
        assertEquals("Everwin Salon", text(screen, R.id.textfield1));
        assertEquals("Shop 12, 88 Nathan Road, Tsim Sha Tsui, Kowloon", text(screen, R.id.textfield2));
        assertEquals("Mon-Sun 10:00-20:00", text(screen, R.id.textfield3));
        assertEquals("Tel: 55500100", text(screen, R.id.textfield4));
        assertEquals("WhatsApp: 85255500199", text(screen, R.id.textfield5));
        assertEquals("info@everwin.example", text(screen, R.id.textfield6));

        // Without CALL_PHONE, the first tap on the phone field only starts a permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", touch(a, R.id.textfield4).getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same tap starts ACTION_CALL to the number shown.
        Intent call = touch(a, R.id.textfield4);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:55500100", call.getDataString());
        Intent chat = touch(a, R.id.textfield5);
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        // The jid extra is the WhatsApp number followed by "@s.whatsapp.net".
        assertEquals("85255500199@s.whatsapp.net", chat.getStringExtra("jid"));
        // The mail tap's started intent wraps the mail intent in EXTRA_INTENT, so the test unwraps
        // it first.
        Intent mail = touch(a, R.id.textfield6).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address is the scheme-specific part of the data Uri, and the subject is "Enquiry".
        assertEquals("info@everwin.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Enquiry", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutUsLanguageChangeShowsTheShopInChinese() {
        about_us a = open(about_us.class);
        AlertDialog d = clickForDialog(a.findViewById(R.id.imageButton6));
        // The language switch on about us stores "zh" in the same preferences the profile uses.
        assertEquals("zh", prefs.getString("lang", ""));
        press(d, DialogInterface.BUTTON_POSITIVE);
        Steps.next(a, homeView.class);
        View zh = open(about_us.class).getWindow().getDecorView();
        // A reopened about us loads the shop name in Chinese, so the test waits for it.
        Steps.waitUntil(() -> text(zh, R.id.textfield1).equals("永勝髮廊"));
    }
}
