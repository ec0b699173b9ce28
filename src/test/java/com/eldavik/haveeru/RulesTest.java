/*
 * Tests rules of several app classes called directly, without a server: DBArticles's postid
 * threshold, ordering, bookmarks and rollback, Article.timeDifference's bands, DhivehiTypeWriter's
 * mapping of the last character, and WebArchiveReader's parsing and loading into a WebView. Each
 * test builds its own input and checks the results one step at a time.
 */
package com.eldavik.haveeru;

import android.util.Base64;
import android.webkit.WebView;

import com.eldavik.haveeru.article.Article;
import com.eldavik.haveeru.article.ParsedArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static Article article(String postid, int timestamp) {
        // All fields are fixed except postid and timestamp, the two the database rules depend on.
        return new Article(postid, "t", "normal", timestamp, 0, "0", "link", "image");
    }

    @Test
    public void databaseAddsOnlyNewerPostidsAndKeepsBookmarksOnRows() {
        DBArticles db = MyApplication.getWritableDatabase();
        // An empty database reports 1 as the last postid, the same threshold the FeedTest helpers
        // pass.
        assertEquals(1, db.getLastPostID());
        ArrayList<Article> first = new ArrayList<>();
        first.add(article("500", 100));
        first.add(article("501", 300));
        // With threshold 500, postid 500 is not above it and is skipped, and 501 is stored and
        // becomes the last postid.
        db.insertHaveeruArticles(first, 500, false);
        assertEquals(1, db.getAllHaveeruArticles().size());
        assertEquals(501, db.getLastPostID());

        ArrayList<Article> second = new ArrayList<>();
        second.add(article("501", 300));
        second.add(article("502", 200));
        // With threshold 501, the duplicate 501 is skipped and 502 is added even though its
        // timestamp is older.
        db.insertHaveeruArticles(second, db.getLastPostID(), false);
        ArrayList<Article> all = db.getAllHaveeruArticles();
        assertEquals(2, all.size());
        // 501 has timestamp 300 and 502 has 200, so ordering follows the datetime and not the
        // postid.
        assertEquals("501", all.get(0).getPostid()); // newest datetime first

        ParsedArticle saved = new ParsedArticle();
        saved.setPostid("502");
        // Bookmarks are keyed by postid, and only the postid set here is checked.
        db.insertBookmark(saved);
        assertTrue(db.isArticleBookmarked("502"));
        assertFalse(db.isArticleBookmarked("501"));
        assertEquals("502", db.getAllBookmarks().get(0).getPostid());
        db.deleteBookmark("502");
        assertFalse(db.isArticleBookmarked("502"));

        db.insertBookmark(saved);
        // true clears the bookmarks, and threshold 1 lets both articles back in, so the count
        // stays 2.
        db.insertHaveeruArticles(second, 1, true);
        assertTrue(db.getAllBookmarks().isEmpty());
        assertEquals(2, db.getAllHaveeruArticles().size());

        // a postid that is not a number fails the insert, and its delete is rolled back
        ArrayList<Article> broken = new ArrayList<>();
        broken.add(article("60x", 400));
        // Inserting with true and an unparsable postid throws, and the next check expects the
        // earlier delete to be undone.
        assertThrows(NumberFormatException.class, () -> db.insertHaveeruArticles(broken, 1, true));
        assertEquals(2, db.getAllHaveeruArticles().size());

        // postids are compared as numbers when they gain a digit
        ArrayList<Article> longer = new ArrayList<>();
        longer.add(article("9999", 500));
        longer.add(article("10000", 600));
        // The threshold here is 502; as strings "10000" sorts below "9999", so a last postid of
        // 10000 shows the comparison is numeric.
        db.insertHaveeruArticles(longer, db.getLastPostID(), false);
        assertEquals(10000, db.getLastPostID());
    }

    @Test
    public void timeDifferenceReadsInBands() {
        // A fixed current time keeps the bands independent of the real clock.
        Date now = new Date(1800000000000L);
        long minute = 60 * 1000L;
        long day = 24 * 60 * minute;
        String[] expected = {"ހަމަ ދެންމެ", "30 މިނިޓު ކުރިން", "5 ގަޑިއިރު ކުރިން", "3 ދުވަސް ކުރިން",
                "2 ހަފްތާ ކުރިން", "2 މަސް ކުރިން", "ވަރަށް ކުރިން"};
        // The offsets run from 9 minutes to 400 days, one per band, and each must give the string
        // at the same index; 14 days and 60 days both give a count of 2, so those bands count in
        // units larger than days.
        long[] ago = {9 * minute, 30 * minute, 5 * 60 * minute, 3 * day, 14 * day, 60 * day, 400 * day};
        for (int i = 0; i < ago.length; i++) {
            assertEquals(expected[i], Article.timeDifference(now, new Date(now.getTime() - ago[i])));
        }
    }

    @Test
    public void typeWriterMapsTheLastLatinKey() {
        DhivehiTypeWriter writer = new DhivehiTypeWriter();
        // Lower and upper case of the same Latin letter map to different characters.
        assertEquals("ސ", writer.getDhivehiWord("s"));
        assertEquals("ށ", writer.getDhivehiWord("S"));
        // Only a trailing Latin letter is converted; the text before it is kept as it is.
        assertEquals("ސަލާމ", writer.getDhivehiWord("ސަލާm"));
        // A trailing digit is left unchanged, and empty input gives empty output while null gives
        // null.
        assertEquals("ސ1", writer.getDhivehiWord("ސ1"));
        assertEquals("", writer.getDhivehiWord(""));
        assertNull(writer.getDhivehiWord(null));
    }

    private static String resource(String url, String mime, String data) {
        // Builds one archive resource element with its URL, MIME type and UTF-8 encoding, and the
        // content Base64-encoded as the reader expects.
        return "<ArchiveResource><url>" + url + "</url><mimeType>" + mime + "</mimeType>"
                + "<textEncoding>UTF-8</textEncoding><data>"
                + Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)
                + "</data></ArchiveResource>";
    }

    @Test
    public void webArchiveIsReadAndShown() {
        // One HTML main resource plus one image subresource, enough to check both the page load
        // and the request interception.
        String xml = "<?xml version=\"1.0\"?><Archive><mainResource>"
                + resource("http://www.haveeru.com.mv/dhivehi/news/7", "text/html", "<p>saved page</p>")
                + "</mainResource><subresources>"
                + resource("http://images.haveeru.com.mv/7.png", "image/png", "png")
                + "</subresources></Archive>";
        // A one-element array lets the anonymous reader record the callback while keeping the
        // reference final.
        final boolean[] finished = {false};
        WebArchiveReader reader = new WebArchiveReader() {
            @Override
            public void onFinished(WebView webView) {
                finished[0] = true;
            }
        };
        assertTrue(reader.readWebArchive(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        ShadowWebView shadow = shadowOf(webView);
        // Makes the shadow run the page-load client callbacks, without which onFinished would not
        // be reached.
        shadow.performSuccessfulPageLoadClientCallbacks();
        reader.loadToWebView(webView);
        // The main resource is loaded as data with its own URL as the base, so relative references
        // resolve against the saved page.
        assertEquals("http://www.haveeru.com.mv/dhivehi/news/7", shadow.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>saved page</p>", shadow.getLastLoadDataWithBaseURL().data);
        // The reader's WebViewClient answers requests for a subresource URL from the archive.
        assertNotNull(shadow.getWebViewClient().shouldInterceptRequest(webView, "http://images.haveeru.com.mv/7.png"));
        // The finished callback arrives through the main looper, so idling it must come before the
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(finished[0]);

        WebArchiveReader broken = new WebArchiveReader() {
            @Override
            public void onFinished(WebView webView) {
            }
        };
        // An archive with no main resource and input that is not XML both make the read return
        // false rather than throw.
        assertFalse(broken.readWebArchive(new ByteArrayInputStream("<Archive/>".getBytes(StandardCharsets.UTF_8))));
        assertFalse(broken.readWebArchive(new ByteArrayInputStream("not xml".getBytes(StandardCharsets.UTF_8))));
    }
}
