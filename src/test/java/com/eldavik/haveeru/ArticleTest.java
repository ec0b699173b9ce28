/*
 * Robolectric tests of the article screen and the comment screen. They open ArticleActivity from a
 * feed card, a web link or a bare postid, and check the texts and WebView content it shows. They
 * also walk ActivityComment from an empty send, through Thaana typing, to a finished post. Each
 * test runs with the NewsApi rule in place, and asynchronous loads are followed with
 * NewsApi.idleUntil and the condition the next assertions need. Toasts, dialogs and started
 * intents are read back through Robolectric shadows.
 */
package com.eldavik.haveeru;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.eldavik.haveeru.activities.ActivityComment;
import com.eldavik.haveeru.activities.ArticleActivity;
import com.eldavik.haveeru.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Rule
    public final NewsApi api = new NewsApi();

    static ArticleActivity open(Intent intent) {
        final ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // Returns only once the title has text, which these tests take as the sign that the
        // article has been parsed and bound.
        NewsApi.idleUntil(() -> ((TextView) activity.findViewById(R.id.title)).length() > 0);
        return activity;
    }

    static ArticleActivity open(String postid) {
        return open(new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("postid", postid));
    }

    private static String text(ArticleActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page the stand-in serves, fetched through the same proxy setting as the app. */
    private static String page(String url) throws Exception {
        // Reads the whole response body as UTF-8 so that Thaana text can be searched for.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void cardClickOpensTheArticle() {
        MainActivity feed = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) feed.findViewById(R.id.activityCardList);
        NewsApi.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // MainActivity's first started activity is Welcome, so it is taken off the queue before
        // the card's intent is read.
        shadowOf(feed).getNextStartedActivity(); // Welcome
        FeedTest.laidOut(list).getLayoutManager().findViewByPosition(0).performClick();
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals("60104", intent.getStringExtra("postid"));

        ArticleActivity activity = open(intent);
        assertEquals("ރައީސް މަޖިލީހުގައި ވާހަކަ ދައްކަވައިފި", text(activity, R.id.title));
        assertEquals("ހަވީރު ރިޕޯޓަރު", text(activity, R.id.author));
        assertTrue(text(activity, R.id.timePassed).contains("17 December 2025"));
        assertEquals("1 comments", text(activity, R.id.comments));
        WebView body = (WebView) activity.findViewById(R.id.mainContent);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("ރައީސް މިއަދު މަޖިލީހުގައި"));
        // After a successful load the loading dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedLoadClosesTheDialogWithAMessage() {
        Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("postid", "1")).setup();
        // The dialog closing marks the end of the load, after which the error toast is checked.
        NewsApi.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Could not load the article. Check your connection and try again.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheUnavailableScreenShows() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity shows its other layout, which has no article
        // WebView.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra("postid", "60104")).setup().get();
        assertNull(activity.findViewById(R.id.mainContent));
    }

    @Test
    public void webLinkOpensThatArticle() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.haveeru.com.mv/dhivehi/news/60103"));
        // Checks the manifest's intent filter: a web article link resolves to ArticleActivity, and
        // the title then shown belongs to the postid at the end of the link.
        assertEquals(ArticleActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        assertEquals("އައްޑޫ ކައިރީގައި މަހަށް ދިޔަ ބޯޓެއް ސަލާމަތްކޮށްފި", text(open(link), R.id.title));
    }

    @Test
    public void commentsPageLoadsInTheCommentsView() throws Exception {
        ArticleActivity activity = open("60103");
        activity.findViewById(R.id.comments).performClick();
        String url = shadowOf((WebView) activity.findViewById(R.id.commentWeb)).getLastLoadedUrl();
        // The comments view loads a URL built from the postid; fetching that page confirms it
        // lists an existing comment.
        assertEquals("http://api.haveeru.com.mv/comments/webview/60103", url);
        assertTrue(page(url).contains("Hassan"));

        // An article whose comment count is zero shows the No comments label instead of a count.
        assertEquals("No comments", text(open("60101"), R.id.comments));
    }

    @Test
    public void commentIsWrittenInThaanaAndSent() throws Exception {
        ArticleActivity closed = open("60102");
        // Article 60102 has commenting closed, so the button shows an alert instead of starting
        // ActivityComment.
        closed.findViewById(R.id.floatingComment).performClick();
        assertEquals(closed.getString(R.string.commenting_closed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ArticleActivity activity = open("60101");
        activity.findViewById(R.id.floatingComment).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("60101", intent.getStringExtra("postid"));
        // The default of true would make this check fail if the extra were missing, so it proves
        // the extra is sent as false.
        assertFalse(intent.getBooleanExtra("userloggedin", true));

        final ActivityComment comment = Robolectric.buildActivity(ActivityComment.class, intent).setup().get();
        ((EditText) comment.findViewById(R.id.comment_name)).setText("Ali");
        EditText field = (EditText) comment.findViewById(R.id.comment_text);
        // A send with a name but an empty comment only toasts and keeps the screen open.
        comment.findViewById(R.id.comment_send).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        // Keys go in one at a time so each append passes through the converter, as typing would.
        for (char key : "salAm".toCharArray()) {
            field.append(String.valueOf(key));
        }
        assertEquals("ސަލާމ", field.getText().toString());
        comment.findViewById(R.id.comment_send).performClick();
        // The activity finishes only in the success callback, so waiting for it waits for the
        // server's answer.
        NewsApi.idleUntil(comment::isFinishing);
        // The comment page now holds the Thaana text, and the name is kept as the logged-in user.
        assertTrue(page("http://api.haveeru.com.mv/comments/webview/60101").contains("ސަލާމ"));
        assertTrue(Utils.isUserLoggedIn(comment));
        assertEquals("Ali", MyApplication.getUserName());
    }

    @Test
    public void shareSendsLatinTitleAndLink() {
        ArticleActivity activity = open("60103");
        activity.findViewById(R.id.floatingShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Fishing boat rescued near Addu http://www.haveeru.com.mv/dhivehi/news/60103"));
    }

    private static void loadedAndSaved(ArticleActivity activity) {
        WebView body = (WebView) activity.findViewById(R.id.mainContent);
        // Reporting progress 100 through the chrome client is what marks the page as loaded for
        // the save button.
        shadowOf(body).getWebChromeClient().onProgressChanged(body, 100);
        activity.findViewById(R.id.floatingOffline).performClick();
    }

    @Test
    public void savingOfflineBookmarksTheLoadedArticle() {
        // an article that is not stored, as a web link opens it, has no row to bookmark
        loadedAndSaved(open("60103"));
        assertEquals("Article could not be saved", ShadowToast.getTextOfLatestToast());

        FeedTest.store(60104);
        ArticleActivity activity = open("60104");
        activity.findViewById(R.id.floatingOffline).performClick();
        // Before progress reaches 100, the save is refused with a waiting toast.
        assertEquals("Article is still loading. Please wait...", ShadowToast.getTextOfLatestToast());

        loadedAndSaved(activity);
        assertTrue(MyApplication.getWritableDatabase().isArticleBookmarked("60104"));
        // Saving marks the row as bookmarked and creates the app's folder in external storage; a
        // second save is then refused.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Haveeru News").isDirectory());
        activity.findViewById(R.id.floatingOffline).performClick();
        assertEquals("Article already saved", ShadowToast.getTextOfLatestToast());
    }
}
