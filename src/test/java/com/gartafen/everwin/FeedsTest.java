/*
 * Exercises the news feed screens against the local Backend, reset before each test: the feed
 * list, its comment screen and the video screen. Tests seed post pictures with backend.putImage
 * using solid-colour PNGs from png(), and switch between guest and member through the Login
 * preferences. They read the backend's stored posts through post(), likes() and comments() to
 * check that a change shown on screen also reached the server. NATIVE graphics mode gives real
 * bitmap encoding and decoding, which the share test needs to check the colour of the shared
 * picture.
 */
package com.gartafen.everwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartafen.everwin.backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

/** News feed: posts, call-to-action, likes, comments, sharing a picture and a post's video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedsTest {
    /**
     * Started on port 8787, the port named in the severLink preference written in setUp.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start(8787);
        backend.reset();
        // Only the server link is set here. Without a later login() call the app has no Unm or
        // Psw, and the test runs as a guest.
        prefs().edit().putString("severLink", "http://localhost:8787/booking001/").commit();
    }

    @Test
    public void feedFromTheHomeMenuShowsPostsAndTheirButtonsOpenAScreenOrASite() {
        login("91234567", "123456");
        // The feed pictures and the avatar come from the backend only after these puts; a
        // different colour for each keeps them apart.
        backend.putImage("001_blog_1_1.png", png(Color.RED));
        backend.putImage("001_blog_1_2.png", png(Color.BLUE));
        backend.putImage("001_memicon_1.png", png(Color.GREEN));
        homeView home = Robolectric.buildActivity(homeView.class).setup().get();
        ListView menu = home.findViewById(R.id.menuList);
        Steps.waitUntil(() -> menu.getAdapter() != null);
        int news = 0;
        while (!"News".equals(((News) menu.getAdapter().getItem(news)).getItemDetail1())) news++;
        menu.performItemClick(menu.getAdapter().getView(news, null, menu), news, news);
        feedsList feed = Steps.next(home, feedsList.class);
        View first = row(feed, 0), second = row(feed, 1);
        // Waits until the first post's main picture and both rows' avatars have drawables, so the
        // pictures have arrived before the text checks.
        Steps.waitUntil(() -> image(first, R.id.blogmainimage) && image(first, R.id.blogAvatar) && image(second, R.id.blogAvatar));

        assertEquals(2, ((ListView) feed.findViewById(R.id.feedList)).getAdapter().getCount());
        assertEquals("Spring hair care week", text(first, R.id.blogTopic));
        assertEquals("Posted on 2025-03-03 10:00", text(first, R.id.blogDate));
        assertEquals("2", text(first, R.id.blogLikeCount));
        assertEquals("1", text(first, R.id.blogCommentCount));
        // The first post already counts the logged-in member's like, so its button reads Unlike;
        // it has no video.
        assertEquals("Unlike", text(first, R.id.likeButton));
        assertEquals(View.GONE, first.findViewById(R.id.videoButton).getVisibility());
        assertEquals("My new look", text(second, R.id.blogTopic));

        assertEquals("Shop now", text(first, R.id.goViewButton));
        // The first post's button opens marketList inside the app. The second opens an outside
        // site through an intent whose selector carries CATEGORY_APP_BROWSER, so only browser apps
        // are offered.
        first.findViewById(R.id.goViewButton).performClick();
        assertEquals(marketList.class.getName(), Steps.started(feed).getComponent().getClassName());
        second.findViewById(R.id.goViewButton).performClick();
        Intent site = Steps.started(feed);
        assertEquals(Uri.parse("https://www.everwin.example/"), site.getData());
        assertTrue(site.getSelector().hasCategory(Intent.CATEGORY_APP_BROWSER));
    }

    @Test
    public void theSubBlogSettingChoosesThePosts() {
        // blogSubType 1, set before the feed is built, limits the feed to one post, and that post
        // has no action button.
        prefs().edit().putString("blogSubType", "1").commit();
        feedsList feed = openFeed();
        assertEquals(1, ((ListView) feed.findViewById(R.id.feedList)).getAdapter().getCount());
        assertEquals("Spa corner opens", text(row(feed, 0), R.id.blogTopic));
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.goViewButton).getVisibility());
    }

    @Test
    public void likeAndUnlikeChangeThePostAndTheNextLoadKeepsThem() throws Exception {
        login("91234567", "123456");
        feedsList feed = openFeed();
        assertEquals("Like", text(row(feed, 1), R.id.likeButton));
        // Clicking Like flips the label and the count at once. The wait that follows checks that
        // the backend's likes list for post 2 catches up.
        row(feed, 1).findViewById(R.id.likeButton).performClick();
        assertEquals("Unlike", text(row(feed, 1), R.id.likeButton));
        assertEquals("1", text(row(feed, 1), R.id.blogLikeCount));
        Steps.waitUntil(() -> likes("2").length() == 1);

        // Reopening the feed reloads from the backend, so a kept Unlike and a count of 1 show the
        // like was stored. Unliking then brings the count back to 0 on screen and in the backend.
        feed = openFeed();
        assertEquals("Unlike", text(row(feed, 1), R.id.likeButton));
        assertEquals("1", text(row(feed, 1), R.id.blogLikeCount));
        row(feed, 1).findViewById(R.id.likeButton).performClick();
        assertEquals("0", text(row(feed, 1), R.id.blogLikeCount));
        Steps.waitUntil(() -> likes("2").length() == 0);

        feed = openFeed();
        assertEquals("Like", text(row(feed, 1), R.id.likeButton));
        assertEquals("0", text(row(feed, 1), R.id.blogLikeCount));
    }

    @Test
    public void aGuestIsAskedToLogInBeforeLikingOrCommenting() {
        feedsList feed = openFeed();
        assertEquals("Like", text(row(feed, 0), R.id.likeButton));
        // A guest's like shows the login prompt and leaves the label and count as they were.
        row(feed, 0).findViewById(R.id.likeButton).performClick();
        assertLoginPrompt();
        assertEquals("Like", text(row(feed, 0), R.id.likeButton));
        assertEquals("2", text(row(feed, 0), R.id.blogLikeCount));

        row(feed, 0).findViewById(R.id.commentButton).performClick();
        AlertDialog prompt = assertLoginPrompt();
        assertNull(shadowOf(feed).getNextStartedActivity());
        // The comment prompt starts nothing by itself; only its positive button opens member_Join
        // in login mode.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = Steps.started(feed);
        assertEquals(member_Join.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("loginOrOpen"));
    }

    @Test
    public void commentsAreListedPostedAndOnesOwnDeletedAfterConfirming() throws Exception {
        login("8613800000000", "222222");
        feedsList feed = openFeed();
        // A different member is logged in here. They wrote the second comment on post 2 but not
        // the first, so only the second offers delete.
        row(feed, 1).findViewById(R.id.commentButton).performClick();
        feedsComment comments = Steps.next(feed, feedsComment.class);
        ListView list = comments.findViewById(R.id.feedList);
        Steps.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Amy", text(list.getAdapter().getView(0, null, list), R.id.commentUserName));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.deleteCommentButton).getVisibility());
        assertEquals("Looks good!", text(list.getAdapter().getView(1, null, list), R.id.commentText));
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.deleteCommentButton).getVisibility());

        // The send view has no id of its own and is taken as the third child of constraintLayout8,
        // so reordering that layout breaks this lookup.
        View send = ((ViewGroup) comments.findViewById(R.id.constraintLayout8)).getChildAt(2);
        // Sending an empty comment must show no dialog, which the unchanged dialog count checks.
        int dialogs = ShadowDialog.getShownDialogs().size();
        send.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        EditText input = comments.findViewById(R.id.commentInput);
        input.setText("Nice cut");
        send.performClick();
        // A posted comment clears the input and appears last with the member's name, and the
        // backend then holds three comments.
        Steps.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("", input.getText().toString());
        View mine = list.getAdapter().getView(2, null, list);
        assertEquals("Nice cut", text(mine, R.id.commentText));
        assertEquals("Chen", text(mine, R.id.commentUserName));
        assertEquals(3, comments("2").length());

        // Delete asks first. Only the positive button removes the comment, both on screen and in
        // the backend.
        mine.findViewById(R.id.deleteCommentButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, comments("2").length());
        assertFalse(comments("2").toString().contains("Nice cut"));

        input.setText("50% off & more"); // stored exactly as typed
        send.performClick();
        Steps.waitUntil(() -> list.getAdapter().getCount() == 3);
        // The backend keeps the text under blogActDetail. & and % are used because they have
        // meaning in form-encoded request bodies.
        assertEquals("50% off & more", comments("2").getJSONObject(2).getString("blogActDetail"));
    }

    @Test
    public void aCommentTheServerRefusesShowsTheFailureAndKeepsTheText() throws Exception {
        // With this password the backend refuses the post, and the member is not shown as the
        // author of the second comment, so its delete button stays hidden.
        login("8613800000000", "999999");
        feedsComment comments = Robolectric.buildActivity(feedsComment.class,
                new Intent(RuntimeEnvironment.getApplication(), feedsComment.class).putExtra("feedID", "2")).setup().get();
        ListView list = comments.findViewById(R.id.feedList);
        Steps.waitUntil(() -> list.getAdapter() != null);
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.deleteCommentButton).getVisibility());
        EditText input = comments.findViewById(R.id.commentInput);
        input.setText("Hello");
        ((ViewGroup) comments.findViewById(R.id.constraintLayout8)).getChildAt(2).performClick();
        // The failure dialog must use the Fail_in_posting string. The typed text stays in the
        // input for another try, and the backend still has two comments.
        Steps.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(comments.getString(R.string.Fail_in_posting),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Hello", input.getText().toString());
        assertEquals(2, comments("2").length());
    }

    @Test
    public void sharingAPostSendsItsPictureThroughTheShareSheet() throws Exception {
        login("91234567", "123456");
        backend.putImage("001_blog_1_1.png", png(Color.RED));
        feedsList feed = openFeed();
        ListView list = feed.findViewById(R.id.feedList);
        // Sharing waits for the red main picture to load, since the shared file is made from it.
        Steps.waitUntil(() -> image(list.getChildAt(0), R.id.blogmainimage));
        list.getChildAt(0).findViewById(R.id.shareButton).performClick();

        // The share goes through a chooser that wraps an ACTION_SEND of a JPEG. The JPEG is given
        // as a content URI from the app's file provider, with read permission granted to the
        // receiving app.
        Intent chooser = Steps.started(feed);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // through the app's FileProvider, readable by the receiving app
        assertEquals("com.gartafen.everwin.fileprovider", stream.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The shared bytes are read back through the content resolver and decoded. The centre
        // pixel is checked against loose bounds, red above 200 and green and blue below 60,
        // because JPEG is lossy and need not return the pure red of the source PNG.
        byte[] jpeg = feed.getContentResolver().openInputStream(stream).readAllBytes();
        Bitmap shared = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(shared);
        int pixel = shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void aPostsVideoPlaysInFeedsYoutube() {
        feedsList feed = openFeed();
        // Only the second post has a video. Its button opens feedsYoutube, whose WebView loads the
        // embed page for that video.
        assertEquals(View.VISIBLE, row(feed, 1).findViewById(R.id.videoButton).getVisibility());
        row(feed, 1).findViewById(R.id.videoButton).performClick();
        feedsYoutube video = Steps.next(feed, feedsYoutube.class);
        WebView web = video.findViewById(R.id.youtubeWebView);
        assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE", shadowOf(web).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- helpers

    private static SharedPreferences prefs() {
        // This is the same Login preference file the app reads, so values written here reach the
        // activities built afterwards.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    private static void login(String unm, String psw) {
        // commit() writes synchronously, so the credentials are in place before the next activity
        // is built.
        prefs().edit().putString("Unm", unm).putString("Psw", psw).commit();
    }

    private static feedsList openFeed() {
        // Builds the feed and waits for an adapter and at least one attached row, which row() and
        // getChildAt depend on.
        feedsList feed = Robolectric.buildActivity(feedsList.class).setup().get();
        ListView list = feed.findViewById(R.id.feedList);
        Steps.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return feed;
    }

    private static View row(feedsList feed, int position) {
        // A short idle lets pending binding run before the row for the position is fetched with
        // the activity's own getViewByPosition.
        Steps.idleFor(10);
        return feed.getViewByPosition(position, feed.findViewById(R.id.feedList));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean image(View row, int id) {
        // True once the image view has a drawable, and false for a null row, so a wait can start
        // before the row exists.
        return row != null && ((ImageView) row.findViewById(id)).getDrawable() != null;
    }

    private static AlertDialog assertLoginPrompt() {
        // The latest dialog must be an AlertDialog that is showing with the login request message.
        // Callers use the returned dialog's buttons.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Please log in first to use this function.",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        return prompt;
    }

    private JSONObject post(String blogID) throws Exception {
        // Linear search of the backend's posts by blogID. A missing post throws AssertionError
        // instead of returning null.
        JSONArray posts = backend.data().getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("blogID").equals(blogID)) return posts.getJSONObject(i);
        }
        throw new AssertionError("no post " + blogID);
    }

    private JSONArray likes(String blogID) {
        // Unlike comments(), this declares no checked exception, which lets the waitUntil
        // conditions call it; any JSON failure becomes an AssertionError.
        try {
            return post(blogID).getJSONArray("likes");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONArray comments(String blogID) throws Exception {
        return post(blogID).getJSONArray("comments");
    }

    private static byte[] png(int color) {
        // A 40 by 30 bitmap filled with one colour and encoded as PNG. PNG is lossless and ignores
        // the quality argument, so the backend serves exactly this colour.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
