/*
 * Tests for the Library activity, which lists bookmarked articles, and for opening a saved article
 * with no network. Articles are seeded with FeedTest's helpers, and bookmark adds a ParsedArticle
 * carrying only a postid. The Library then shows only the stored articles whose postids are
 * bookmarked. The NewsApi rule supplies the server that the offline test first loads from and then
 * stops.
 */
package com.eldavik.haveeru;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.eldavik.haveeru.activities.Library;
import com.eldavik.haveeru.activities.MainActivity;
import com.eldavik.haveeru.activities.Offline;
import com.eldavik.haveeru.article.ParsedArticle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Rule
    public final NewsApi api = new NewsApi();

    static void bookmark(String postid) {
        ParsedArticle article = new ParsedArticle();
        article.setPostid(postid);
        // Only the postid is set; the library tests expect it to be matched against the stored
        // article with the same postid.
        MyApplication.getWritableDatabase().insertBookmark(article);
    }

    @Test
    public void libraryListsBookmarksAndLongPressRemovesOne() {
        // With no bookmarks, the Library opens a dialog whose message starts with the
        // empty-library text.
        Library empty = Robolectric.buildActivity(Library.class).setup().get();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("No articles added to library yet."));

        FeedTest.store(60101, 60102, 60103);
        bookmark("60101");
        bookmark("60103");
        // Saving the grid preference through the first activity's context makes the next Library
        // start with a staggered grid.
        Utils.saveToPreferences(empty, "hasMiniCards", "true");
        Library library = Robolectric.buildActivity(Library.class).setup().get();
        RecyclerView list = (RecyclerView) library.findViewById(R.id.recycler_library);
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
        // Three articles are stored but only two are bookmarked.
        assertEquals(2, list.getAdapter().getItemCount());

        // A long press on the first card opens a dialog whose negative button removes that
        // bookmark.
        FeedTest.laidOut(list).getLayoutManager().findViewByPosition(0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        // The removal reaches both the adapter and the database.
        assertEquals(1, MyApplication.getWritableDatabase().getAllBookmarks().size());
    }

    @Test
    public void reusedLibraryCardShowsNoImageOfTheArticleBefore() {
        FeedTest.store(60101);
        FeedTest.storeWithoutImage(60102);
        bookmark("60101");
        bookmark("60102");
        Library library = Robolectric.buildActivity(Library.class).create().start().resume().get();
        // In the library, the article with an image is at position 0 and the one without at
        // position 1, the reverse of the feed, so the positions are swapped from FeedTest's.
        FeedTest.reuseCardWhileImageLoads((RecyclerView) library.findViewById(R.id.recycler_library), 0, 1);
    }

    @Test
    public void savedArticleOpensOfflineWithCachedImage() {
        // A fresh load stores the sample articles and caches their images.
        Robolectric.buildActivity(MainActivity.class).setup();
        final String image = "http://images.haveeru.com.mv/news/60104_news.png";
        NewsApi.idleUntil(() -> MyApplication.getDiskLruCache().getBitmap(Utils.trimKey(image)) != null);
        bookmark("60104");
        // From here on no request can succeed, so whatever Offline shows comes from storage.
        api.server.stop();

        Library library = Robolectric.buildActivity(Library.class).setup().get();
        RecyclerView list = (RecyclerView) library.findViewById(R.id.recycler_library);
        FeedTest.laidOut(list).getLayoutManager().findViewByPosition(0).performClick();
        Intent intent = shadowOf(library).getNextStartedActivity();
        // The card click passes the image URL as an extra, which Offline uses to look up the
        // cached bitmap.
        assertEquals(image, intent.getStringExtra("image"));

        Offline offline = Robolectric.buildActivity(Offline.class, intent).setup().get();
        File archive = new File(Environment.getExternalStorageDirectory(), "Haveeru News/60104.mht");
        // Offline loads the archive file named by the postid from the app's folder on external
        // storage.
        assertEquals("file://" + archive.getAbsolutePath(),
                shadowOf((WebView) offline.findViewById(R.id.mainContent)).getLastLoadedUrl());
        assertNotNull(((ImageView) offline.findViewById(R.id.image)).getDrawable());
    }
}
