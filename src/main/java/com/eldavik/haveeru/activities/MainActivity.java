/*
 * Main news screen that shows cached Haveeru articles as cards, reloads them on a swipe through
 * myTask, and schedules a periodic MyService job. On creation the list comes from the saved state
 * when there is one, otherwise from the database. An empty database starts a load right away, and
 * onArticlesLoaded re-reads the database when the task reports back. hasMulticards, persisted
 * under the same "hasMiniCards" key the Library screen uses, selects the list or two-column grid
 * and the menu. The inner CardAdapter binds articles to cards and opens ArticleActivity with a
 * shared-element transition. Scrolling up hides the toolbar, scrolling down shows it, and a first
 * launch opens Welcome once.
 */
package com.eldavik.haveeru.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.eldavik.haveeru.AnimationUtils;
import com.eldavik.haveeru.FragmentNavDrawer;
import com.eldavik.haveeru.L;
import com.eldavik.haveeru.MyApplication;
import com.eldavik.haveeru.MyService;
import com.eldavik.haveeru.R;
import com.eldavik.haveeru.Utils;
import com.eldavik.haveeru.VolleySingleton;
import com.eldavik.haveeru.Welcome;
import com.eldavik.haveeru.article.Article;
import com.eldavik.haveeru.myTask;
import com.eldavik.haveeru.onArticlesLoadedListner;

import java.util.ArrayList;

import me.tatarka.support.job.JobInfo;
import me.tatarka.support.job.JobScheduler;

import static com.eldavik.haveeru.Utils.readFromPreferences;

public class MainActivity extends ActionBarActivity implements
        ObservableScrollViewCallbacks,
        Response.Listener<String>,
        onArticlesLoadedListner, SwipeRefreshLayout.OnRefreshListener, FragmentNavDrawer.DrawerOpened {

    /**
     * Action bar shown or hidden by onUpOrCancelMotionEvent.
     */
    ActionBar ab;
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    View outerBounds;
    ObservableRecyclerView cardList;
    private CardAdapter adapter;
    private ViewPager mPager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private JobScheduler jobScheduler;
    public ImageLoader imageLoader;
    /**
     * The list onSaveInstanceState stores; it is replaced each time onArticlesLoaded runs.
     */
    ArrayList<Article> listArticles = new ArrayList<>();
    Typeface dhivehiFont;
    private String[] tabNames;
    private boolean hasMulticards = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);

        ab = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Haveeru News");


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A transparent scrim leaves the content behind the open drawer undimmed.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);

        FragmentNavDrawer fragmentNavDrawer = (FragmentNavDrawer)
                getSupportFragmentManager().findFragmentById(R.id.frag_navdrawer);
        fragmentNavDrawer.setUp(R.id.frag_navdrawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);


        swipeRefreshLayout = (SwipeRefreshLayout)
                findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.primaryColor, R.color.accentColor,
                R.color.primaryColorDark);


        // Only the text "true" (any case) gives the grid; a missing key falls back to "false".
        hasMulticards = Boolean.valueOf(
                readFromPreferences(this, "hasMiniCards", "false"));


        dhivehiFont = Typeface.createFromAsset(getAssets(), "MVWaheed.otf");

        cardList = (ObservableRecyclerView) findViewById(R.id.activityCardList);
        adapter = new CardAdapter(dhivehiFont, this, R.layout.card);
        cardList.setAdapter(adapter);

        // Both branches add the same offset decoration, and it is added only here. Later
        // layout-manager swaps keep it.
        if (hasMulticards) {
            cardList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            cardList.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.item_offset));
        } else {
            cardList.setLayoutManager(new LinearLayoutManager(this));
            cardList.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.item_offset));
        }
        // Only onUpOrCancelMotionEvent reacts to these callbacks; the other two are empty.
        cardList.setScrollViewCallbacks(this);


        if (savedInstanceState != null) {
            // After recreation, such as a rotation, the bundled list is used and the database is
            // not read.
            listArticles = savedInstanceState.getParcelableArrayList("state_articles");
        } else {
            listArticles = MyApplication.getWritableDatabase().getAllHaveeruArticles();
            if (listArticles.isEmpty()) {

                // nothing cached yet: show the refresh indicator and load articles
                swipeRefreshLayout.setProgressViewOffset(false, 0,
                        (int) TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                                        getResources().getDisplayMetrics())
                );
                swipeRefreshLayout.setRefreshing(true);
                // This activity is passed as the onArticlesLoadedListner, so the result comes back
                // through onArticlesLoaded.
                new myTask(this).execute();
            }
        }


        // On the empty-database path the adapter first gets the empty list and is filled later by
        // onArticlesLoaded.
        adapter.setArticleList(listArticles);

        jobScheduler = JobScheduler.getInstance(this);
        constructJob();

        isFirstTime();
    }


    @Override
    public void onScrollChanged(int i, boolean b, boolean b1) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * UP hides and DOWN shows the bar; other states such as STOP leave it alone. The isShowing
     * checks skip calls that would change nothing.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (ab.isShowing()) {
                ab.hide();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!ab.isShowing()) {
                ab.show();
            }
        }
    }

    @Override
    public void onResponse(String response) {

    }


    @Override
    public void onArticlesLoaded(ArrayList<Article> listArticles,
                                 boolean newArticles, @Nullable String ErrorMessage) {

        // An error is logged and shown only while the refresh indicator is on; otherwise it is
        // dropped.
        if (swipeRefreshLayout.isRefreshing()) {
            if (ErrorMessage != null) {
                L.m(ErrorMessage);
                L.T(this, ErrorMessage, true);
            }
            swipeRefreshLayout.setRefreshing(false);
        }

        // The passed list is not used. The database is read again, so the screen shows whatever
        // the task stored there.
        ArrayList<Article> allHaveeruArticles = MyApplication.getWritableDatabase().getAllHaveeruArticles();
        // Kept in the field too, so onSaveInstanceState saves the list that is shown.
        this.listArticles = allHaveeruArticles;

        if(adapter != null){
            adapter.setArticleList(allHaveeruArticles);
            // The adapter is attached again, and a new layout manager is built from the current
            // hasMulticards, which the menu may have changed since onCreate.
            cardList.setAdapter(adapter);
            if (hasMulticards) {
                cardList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            } else {
                cardList.setLayoutManager(new LinearLayoutManager(this));
            }
        }
    }


    @Override
    public void onRefresh() {
        // Each swipe starts a new task; onArticlesLoaded turns the indicator off.
        new myTask(this).execute();
    }

    @Override
    public void onDrawerOpened() {
        // FragmentNavDrawer reports an opened drawer here, and every drawer in the layout is
        // closed.
        mDrawerLayout.closeDrawers();
    }


    /**
     * Same card binding as the Library adapter, plus a background colour by coverage, and tapping
     * opens ArticleActivity.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.myViewHolder> {

        private int CardResID;
        private ArrayList<Article> listArticle = new ArrayList<>();
        Context context;
        Typeface dhivehiFont;
        View everything;
        private LayoutInflater inflator;
        private VolleySingleton volleySingleton;
        private ImageLoader imageLoader;
        private int mPreviousPosition = 0;

        public CardAdapter(Typeface dhivehiFont, Context context, int cardResID) {
            this.dhivehiFont = dhivehiFont;
            this.context = context;
            this.CardResID = cardResID;
            inflator = LayoutInflater.from(context);
            everything = findViewById(cardResID);
            volleySingleton = VolleySingleton.getsInstance();
            this.imageLoader = volleySingleton.getImageLoader();
        }

        private void setCardResID(int cardResID) {
            this.CardResID = cardResID;
            notifyDataSetChanged();
        }

        private void setArticleList(ArrayList<Article> listArticle) {
            this.listArticle = listArticle;
            notifyDataSetChanged();

        }

        @Override
        public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflator.inflate(CardResID, parent, false);
            myViewHolder holder = new myViewHolder(view);
            return holder;
        }


        @Override
        public void onBindViewHolder(final myViewHolder holder, int position) {
            Article currentArticle = listArticle.get(position);

            // Comparing from the literal avoids a null coverage. "breaking" gives red, and null or
            // anything else gives white. White must be set explicitly because a reused holder
            // would otherwise stay red.
            if ("breaking".equals(currentArticle.getCoverage())) {
                holder.itemView.setBackgroundColor(Color.RED);
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }

            holder.title.setTypeface(dhivehiFont);
            holder.title.setText(currentArticle.getTitle());
            holder.timeElapsed.setTypeface(dhivehiFont);
            holder.timeElapsed.setText(currentArticle.getPublishedDate());

            // A reused holder drops the image request of the article it showed before, so that
            // image does not arrive over this one.
            if (holder.imageContainer != null) {
                holder.imageContainer.cancelRequest();
            }

            String imageURL = currentArticle.getImageurl();

            if (imageURL != null) {
                // load the larger variant of the image
                if (imageURL.contains("_thumb")) {
                    imageURL = imageURL.replace("_thumb", "_news");
                }
                // When the image is not cached, the immediate callback carries a null bitmap that
                // clears the old picture. Errors are ignored.
                holder.imageContainer = imageLoader.get(imageURL,
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                holder.image.setImageBitmap(response.getBitmap());
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
            }

            // A higher position than the last bind passes true, a lower or equal one false; e.g. 3
            // then 4 gives true.
            if (position > mPreviousPosition) {
                AnimationUtils.animateScatter(holder, true);
            } else {
                AnimationUtils.animateScatter(holder, false);
            }

            mPreviousPosition = position;

        }

        @Override
        public int getItemCount() {
            return listArticle.size();
        }

        final class myViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            TextView title;
            ImageView image;
            TextView timeElapsed;
            ImageLoader.ImageContainer imageContainer;

            public myViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.titleText);
                image = (ImageView) itemView.findViewById(R.id.cardImage);
                timeElapsed = (TextView) itemView.findViewById(R.id.timeElapsed);
                itemView.setOnClickListener(this);


            }


            @Override
            public void onClick(View v) {
                final Article current = listArticle.get(getPosition());

                Intent myIntent = new Intent(context, ArticleActivity.class);
                myIntent.putExtra("postid", current.getPostid());
                myIntent.putExtra("title", current.getTitle());
                myIntent.putExtra("image", current.getImageurl().replace("_thumb", "_news"));
                myIntent.putExtra("link", current.getArticleUrl());
                myIntent.putExtra("datetime", current.getPublishedDate());
                // The tapped card is paired with the transition name "bounds". ArticleActivity
                // must give its matching view that name for the shared-element animation;
                // ActivityCompat starts the activity without the animation where the platform
                // lacks it.
                Pair<View, String> pairOne = new Pair<>(v, "bounds");
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this, pairOne);
                ActivityCompat.startActivity(MainActivity.this, myIntent, options.toBundle());
                Utils.sendHit("Card Click", "Open Article Activity", current.getArticleUrl());
            }


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasMulticards = Boolean.valueOf(
                readFromPreferences(this, "hasMiniCards", "false"));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Article must be Parcelable to go in the bundle; onCreate reads it back under
        // "state_articles".
        outState.putParcelableArrayList("state_articles", listArticles);
    }

    private void constructJob() {
        // Job id 100 identifies the job; scheduling again with the same id replaces the pending
        // one, so calling this on every onCreate keeps a single job.
        JobInfo.Builder builder = new JobInfo.Builder(100, new ComponentName(MyApplication.getAppContext(),
                MyService.class));
        // 900000 ms is a 15-minute period. With linear backoff from 300000 ms, failed runs retry
        // after 5, 10, 15 minutes and so on. Any network connection is required.
        builder.setPeriodic(900000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setBackoffCriteria(300000, JobInfo.BACKOFF_POLICY_LINEAR);
        jobScheduler.schedule(builder.build());
    }


    /**
     * Adds the same gap on all four sides of every item, so neighbouring cards end up two offsets
     * apart; e.g. 8 px gives 16 px between cards and 8 px at the edges.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            // getDimensionPixelSize converts the dimension resource to whole pixels for the
            // current density.
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }


    private void isFirstTime() {
        // The "RanBefore" flag in the private "preferences" file means Welcome opens only on the
        // very first launch.
        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);

            Intent myIntent = new Intent(this, Welcome.class);
            startActivity(myIntent);

            // commit writes synchronously, so the flag is saved before this method returns.
            editor.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Same layout switching as Library; items not matched here fall through to the default
        // handling.
        switch (id) {
            case (R.id.action_singlecards):
                hasMulticards = false;
                invalidateOptionsMenu();
                if (cardList != null) {
                    cardList.setLayoutManager(
                            new LinearLayoutManager(this));
                }
                invalidateOptionsMenu();
                break;
            case (R.id.action_multicards):
                hasMulticards = true;
                if (cardList != null) {
                    cardList.setLayoutManager(
                            new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                }
                invalidateOptionsMenu();
                break;

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (hasMulticards) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_main_mini, menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saved in onStop, so the choice is kept when the user leaves the screen, and Library
        // picks it up.
        Utils.saveToPreferences(this, "hasMiniCards", String.valueOf(hasMulticards));
    }
}
