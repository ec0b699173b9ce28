/*
 * Robolectric tests that drive MainActivity against the local news server the NewsApi rule starts
 * for each test, covering first load and storage, card reuse, failed loads, refresh, the card
 * layout switch, hiding the action bar on scroll, the first-run welcome, the drawer and the
 * scheduled background job. The static helpers write articles straight into the database, so an
 * activity starts with rows already stored and skips its own load. They also lay a RecyclerView
 * out at a fixed size so cards exist by position, and LibraryTest and WidgetTest reuse them.
 * Asynchronous work is awaited with NewsApi.idleUntil, which keeps idling the main looper until a
 * condition holds or fails the test.
 */
package com.eldavik.haveeru;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldavik.haveeru.activities.Library;
import com.eldavik.haveeru.activities.MainActivity;
import com.eldavik.haveeru.article.Article;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Starts a new server on a free port before each test and stops it after; tests that need a
     * failed network call api.server.stop() themselves.
     */
    @Rule
    public final NewsApi api = new NewsApi();

    /** Stores articles as a load would, so MainActivity starts without one. */
    static void store(int... ids) {
        // Uses coverage "normal", which the layout test expects to give a white card.
        store("normal", ids);
    }

    static void store(String coverage, int... ids) {
        ArrayList<Article> list = new ArrayList<>();
        for (int id : ids) {
            // The timestamp is a fixed base plus the id, so a higher id is always newer; for
            // example 60102 sorts above 60101 in the feed.
            list.add(new Article(String.valueOf(id), "title " + id, coverage, 1765800000 + id, 0, "0",
                    "http://www.haveeru.com.mv/dhivehi/news/" + id,
                    "http://images.haveeru.com.mv/news/" + id + "_thumb.png"));
        }
        // A threshold of 1 lets every id above 1 in, and false keeps the rows already stored;
        // RulesTest shows a threshold skipping postids at or below it and true clearing bookmarks.
        MyApplication.getWritableDatabase().insertHaveeruArticles(list, 1, false);
    }

    static void storeWithoutImage(int id) {
        ArrayList<Article> list = new ArrayList<>();
        // The image field is "NA" rather than a URL, and the reuse tests expect a card bound to
        // this article to end with no drawable.
        list.add(new Article(String.valueOf(id), "title " + id, "normal", 1765800000 + id, 0, "0", "link", "NA"));
        MyApplication.getWritableDatabase().insertHaveeruArticles(list, 1, false);
    }

    private static Bitmap shownImage(RecyclerView.ViewHolder card) {
        Drawable image = ((ImageView) card.itemView.findViewById(R.id.cardImage)).getDrawable();
        // Null means the card shows no image; any drawable other than a BitmapDrawable would throw
        // ClassCastException here.
        return image == null ? null : ((BitmapDrawable) image).getBitmap();
    }

    /**
     * Binds a card to an article whose image is loading, then reuses it for one without image.
     * The activity is not shown, so its own layout has loaded no image yet.
     */
    static void reuseCardWhileImageLoads(RecyclerView list, int withImage, int withoutImage) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Both holders use view type 0; the second one only serves as a control.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, 0);
        final RecyclerView.ViewHolder loading = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(reused, withImage);
        adapter.bindViewHolder(loading, withImage);
        // Rebinding the first holder to the article without an image while its earlier image
        // request may still be pending is the case under test.
        adapter.bindViewHolder(reused, withoutImage);
        // Once the control holder shows its image, the shared image request has finished, so a
        // late result for the first binding would already have arrived.
        NewsApi.idleUntil(() -> shownImage(loading) != null);
        // A null here shows that the late image was not applied to the card after it was rebound.
        assertNull(shownImage(reused));
    }

    static RecyclerView laidOut(RecyclerView list) {
        // An activity that is never drawn leaves the list without children, so measuring exactly
        // 1080 by 1920 and laying out at the origin creates the visible cards that
        // findViewByPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static int background(RecyclerView list, int position) {
        // Throws NullPointerException if the position has no laid-out view, and ClassCastException
        // if the background is not a plain color.
        return ((ColorDrawable) list.getLayoutManager().findViewByPosition(position).getBackground()).getColor();
    }

    @Test
    public void latestArticlesAreStoredAndShown() {
        // setup() runs create, start, resume and visible; with nothing stored, the activity loads
        // from the server.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.activityCardList);
        // The sample data holds four articles, so a count of 4 means the whole response has been
        // bound.
        NewsApi.idleUntil(() -> list.getAdapter().getItemCount() == 4);

        // The fetched articles are also written to the database, not only shown.
        assertEquals(4, MyApplication.getWritableDatabase().getAllHaveeruArticles().size());
        View first = laidOut(list).getLayoutManager().findViewByPosition(0);
        assertEquals("ރައީސް މަޖިލީހުގައި ވާހަކަ ދައްކަވައިފި",
                ((TextView) first.findViewById(R.id.titleText)).getText().toString());
        // The database returns the newest row first, so row 0 matches card 0's elapsed-time text.
        assertEquals(MyApplication.getWritableDatabase().getAllHaveeruArticles().get(0).getPublishedDate(),
                ((TextView) first.findViewById(R.id.timeElapsed)).getText().toString());
        // After a successful load, the pull-to-refresh indicator must be cleared.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // the card's image went through the ImageLoader into the disk cache, found by its URL
        NewsApi.idleUntil(() -> MyApplication.getDiskLruCache()
                .getBitmap(Utils.trimKey("http://images.haveeru.com.mv/news/60104_news.png")) != null);
        // a rotation restores the loaded list from the saved state
        RecyclerView restored = (RecyclerView) controller.recreate().get().findViewById(R.id.activityCardList);
        // The recreated activity shows four cards again without waiting on the server.
        assertEquals(4, restored.getAdapter().getItemCount());
    }

    @Test
    public void reusedCardShowsNoImageOfTheArticleBefore() {
        // 60102 is newer, so it sits at position 0 and the article with an image, 60101, at
        // position 1, hence the arguments 1 and 0 below.
        store(60101);
        storeWithoutImage(60102);
        // No visible() step, so the activity's own layout has not started an image load for the
        // card under test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        reuseCardWhileImageLoads((RecyclerView) activity.findViewById(R.id.activityCardList), 1, 0);
    }

    @Test
    public void failedLoadShowsMessageAndClearsIndicator() {
        // Stopping the server before the activity starts makes its first load fail.
        api.server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        // The test waits for the indicator to clear, then expects that a toast was shown.
        NewsApi.idleUntil(() -> !refresh.isRefreshing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAddsOnlyNewerArticles() throws Exception {
        // The highest stored postid becomes 60104.
        store(60103, 60104);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 60105 is above 60104, and its timestamp 1765990000 is above the stored 1765860104, so it
        // should be added and sorted first.
        api.server.addArticles("[{\"news_id\":\"60105\",\"heading\":\"new\",\"timestamp\":\"1765990000\","
                + "\"coverage\":\"normal\",\"link\":\"http://www.haveeru.com.mv/dhivehi/news/60105\"}]");
        activity.onRefresh();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.activityCardList);
        // Two stored plus one new makes 3; any more would mean that articles at or below 60104
        // were added again.
        NewsApi.idleUntil(() -> list.getAdapter().getItemCount() == 3);

        List<Article> stored = MyApplication.getWritableDatabase().getAllHaveeruArticles();
        assertEquals("60105", stored.get(0).getPostid());
        assertEquals(3, stored.size());
    }

    @Test
    public void cardLayoutSwitchesAndIsKeptOnStop() {
        store(60101);
        // 60102 is newer, so the breaking card is at position 0 and the normal one at position 1.
        store("breaking", 60102);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.activityCardList);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_multicards));

        // Clicking the menu item posts work to the main looper, which the idle call below runs
        // before the checks.
        shadowOf(activity).clickMenuItem(R.id.action_multicards);
        ShadowLooper.idleMainLooper();
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_singlecards));
        // The menu offers only the action that switches back.
        assertNull(toolbar.getMenu().findItem(R.id.action_multicards));
        // after the switch reuses the cards, only the breaking article's card is red
        laidOut(list);
        assertEquals(Color.RED, background(list, 0));
        assertEquals(Color.WHITE, background(list, 1));

        // Stopping the activity is what writes the layout choice to preferences; the default
        // "false" passed on read shows that nothing else set it.
        controller.pause().stop();
        assertEquals("true", Utils.readFromPreferences(activity, "hasMiniCards", "false"));
        // A new activity reads the saved choice and starts in the grid.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((RecyclerView) again.findViewById(R.id.activityCardList)).getLayoutManager()
                instanceof StaggeredGridLayoutManager);
    }

    @Test
    public void actionBarHidesOnScrollUpAndShowsOnScrollDown() {
        store(60101, 60102, 60103, 60104);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A scroll ending in UP hides the support action bar, and one ending in DOWN shows it
        // again.
        activity.onUpOrCancelMotionEvent(ScrollState.UP);
        assertFalse(activity.getSupportActionBar().isShowing());
        activity.onUpOrCancelMotionEvent(ScrollState.DOWN);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void welcomeOpensOnlyOnFirstRun() {
        store(60101);
        // The first run of MainActivity starts the Welcome activity.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent welcome = shadowOf(first).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
        Welcome screen = Robolectric.buildActivity(Welcome.class, welcome).setup().get();
        // The close button finishes the welcome screen.
        screen.findViewById(R.id.welcome_close).performClick();
        assertTrue(screen.isFinishing());

        // Whatever the first run recorded keeps the second run from starting Welcome again.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void drawerOpensFromToggleAndOpensLibrary() {
        store(60101);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the Welcome intent off the queue, so the next started activity comes from the
        // drawer.
        shadowOf(activity).getNextStartedActivity(); // Welcome
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
        // The toolbar's navigation toggle is an ImageButton child, and every such child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Choosing the library entry starts Library and closes the drawer after the slide settles.
        activity.findViewById(R.id.drawer_library).performClick();
        settle(drawer);
        assertEquals(Library.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Runs the frames of the drawer's slide, which the renderer would draw. */
    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms move the main looper clock about 960 ms, and computeScroll
        // advances the drawer's slide on each frame.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void backgroundRefreshIsScheduledAndStoresNewArticles() {
        store(60101);
        Robolectric.buildActivity(MainActivity.class).setup();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Starting the activity schedules the job under id 100, so a null here fails on the next
        // line.
        JobInfo job = scheduler.getPendingJob(100);
        assertEquals(MyService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        // 900000 ms is a 15-minute period, and 300000 ms below is a 5-minute initial backoff.
        assertEquals(900000, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals(300000, job.getInitialBackoffMillis());
        assertEquals(JobInfo.BACKOFF_POLICY_LINEAR, job.getBackoffPolicy());

        final MyService service = Robolectric.buildService(MyService.class).create().get();
        // true means the job keeps running on other threads until it reports finished, which the
        // next line waits for.
        assertTrue(service.onStartJob(null));
        NewsApi.idleUntil(() -> shadowOf(service).getIsJobFinished());
        // The job's fetch leaves four articles stored, the same count a fresh load of the sample
        // data gives.
        assertEquals(4, MyApplication.getWritableDatabase().getAllHaveeruArticles().size());
    }
}
