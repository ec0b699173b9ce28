package com.eldavik.haveeru;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldavik.haveeru.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private NewsApi api;

    @Before
    public void setUp() throws Exception {
        api = new NewsApi();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void latestArticlesAreStoredAndShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.activityCardList);
        NewsApi.idleUntil(() -> list.getAdapter().getItemCount() == 4);

        assertEquals(4, MyApplication.getWritableDatabase().getAllHaveeruArticles().size());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("ރައީސް މަޖިލީހުގައި ވާހަކަ ދައްކަވައިފި",
                ((TextView) first.findViewById(R.id.titleText)).getText().toString());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        NewsApi.idleUntil(() -> MyApplication.getDiskLruCache()
                .getBitmap(Utils.trimKey("http://images.haveeru.com.mv/news/60104_news.png")) != null);
    }

    @Test
    public void failedLoadShowsMessageAndClearsIndicator() {
        api.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        NewsApi.idleUntil(() -> !refresh.isRefreshing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
