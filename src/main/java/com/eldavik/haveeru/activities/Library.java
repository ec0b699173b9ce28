/*
 * Shows the bookmarked articles from the app database as cards in a recycler list, and lets the
 * user switch between a one-column list and a two-column staggered grid. The layout choice lives
 * in hasMulticards. It is read from the "hasMiniCards" preference in onCreate and onResume,
 * flipped by the menu items, decides which menu onPrepareOptionsMenu inflates, and is written back
 * in onStop. The inner CardAdapter binds each Article to a card and loads its picture through the
 * shared Volley ImageLoader. Tapping a card opens Offline, and a long press asks whether to delete
 * the bookmark.
 */
package com.eldavik.haveeru.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.eldavik.haveeru.AnimationUtils;
import com.eldavik.haveeru.MyApplication;
import com.eldavik.haveeru.R;
import com.eldavik.haveeru.Utils;
import com.eldavik.haveeru.VolleySingleton;
import com.eldavik.haveeru.article.Article;

import java.util.ArrayList;

public class Library extends ActionBarActivity {
    /**
     * Bookmarks loaded once in onCreate. setArticleList stores this same list object in the
     * adapter, so a deletion made there also shrinks this list.
     */
    ArrayList<Article> allArticles;
    RecyclerView cardsRecycler;
    CardAdapter adapter;
    /**
     * True selects the two-column staggered grid; false selects the single-column list.
     */
    boolean hasMulticards = false;
    Typeface dhivehiFont;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);


        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Library");

        // The list is read only here, not in onResume, so bookmarks saved elsewhere show up only
        // after the activity is created again.
        allArticles = MyApplication.getWritableDatabase().getAllBookmarks();
        cardsRecycler = (ObservableRecyclerView) findViewById(R.id.recycler_library);
        // A layout manager is set before the empty check, so the recycler has one even when no
        // adapter is ever attached.
        cardsRecycler.setLayoutManager(new LinearLayoutManager(this));


        // When there are no bookmarks, only the message is shown; adapter and dhivehiFont stay
        // null.
        if (allArticles.isEmpty()) {
            Utils.showMessage(this, "No articles added to library yet. To" +
                    " save an article click the offline button from floating menu " +
                    "in the article view.", false, "OK", "");
        } else {
            dhivehiFont = Typeface.createFromAsset(getAssets(), "MVWaheed.otf");
            adapter = new CardAdapter(dhivehiFont, this, R.layout.card);
            adapter.setArticleList(allArticles);
            cardsRecycler.setAdapter(adapter);

            // The preference holds the text "true" or "false". Boolean.valueOf gives true only for
            // "true" (ignoring case), so a missing key or any other text selects the list layout.
            hasMulticards = Boolean.valueOf(
                    Utils.readFromPreferences(this, "hasMiniCards", "false"));

            if (hasMulticards) {
                cardsRecycler.setLayoutManager(
                        new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            } else {
                cardsRecycler.setLayoutManager(new LinearLayoutManager(this));
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only the flag is refreshed here; the layout manager already set on the recycler is left
        // unchanged.
        hasMulticards = Boolean.valueOf(
                Utils.readFromPreferences(this, "hasMiniCards", "false"));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs again after every invalidateOptionsMenu, so the menu is cleared first;
        // inflating into the old items would add duplicates.
        menu.clear();
        if (hasMulticards) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_main_mini, menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each layout switch swaps the layout manager, which lays out the same adapter again, and
        // invalidates the menu so onPrepareOptionsMenu picks the matching menu resource. The new
        // choice is saved only when onStop runs.
        switch (id) {
            case (R.id.home):
                onSupportNavigateUp();
                break;
            case (R.id.action_singlecards):
                hasMulticards = false;
                invalidateOptionsMenu();
                if (cardsRecycler != null) {
                    cardsRecycler.setLayoutManager(
                            new LinearLayoutManager(this));
                }
                invalidateOptionsMenu();
                break;
            case (R.id.action_multicards):
                hasMulticards = true;
                if (cardsRecycler != null) {
                    cardsRecycler.setLayoutManager(
                            new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                }
                invalidateOptionsMenu();
                break;

        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStop() {
        super.onStop();

        // MainActivity reads the same "hasMiniCards" key, so the choice made here carries over to
        // that screen.
        Utils.saveToPreferences(this, "hasMiniCards", String.valueOf(hasMulticards));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Up navigation runs the same path as the back button before the default handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    void showDialog(String articleID) {

    }


    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.myViewHolder> {

        /**
         * Layout resource inflated for every card; setCardResID changes it and rebinds all items.
         */
        private int CardResID;
        private ArrayList<Article> listArticle = new ArrayList<>();
        Context context;
        Typeface dhivehiFont;
        View everything;
        private LayoutInflater inflator;
        private VolleySingleton volleySingleton;
        private ImageLoader imageLoader;
        /**
         * Position bound last, compared with the next bound position to pick the scatter
         * direction.
         */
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

        /**
         * Keeps the caller's list rather than a copy, then redraws every item.
         */
        private void setArticleList(ArrayList<Article> listArticle) {
            this.listArticle = listArticle;
            notifyDataSetChanged();

        }

        @Override
        public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the card root gets its layout params, while attachToRoot is
            // false because RecyclerView attaches the view itself.
            View view = inflator.inflate(CardResID, parent, false);
            myViewHolder holder = new myViewHolder(view);
            return holder;
        }


        @Override
        public void onBindViewHolder(final myViewHolder holder, int position) {
            Article currentArticle = listArticle.get(position);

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
                    // replace rewrites every occurrence, e.g. "a/photo_thumb.jpg" becomes
                    // "a/photo_news.jpg".
                    imageURL = imageURL.replace("_thumb", "_news");
                }
                // The container is kept on the holder so the next bind can cancel it. When the
                // image is not cached, Volley's ImageLoader first calls onResponse immediately
                // with a null bitmap, which clears the picture left from the holder's previous
                // article. Errors leave the image as it is.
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

            // Example: scrolling down binds 5 then 6, and 6 > 5 passes true; a later bind of 2
            // after 6 passes false.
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
                implements View.OnClickListener, View.OnLongClickListener {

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
                itemView.setOnLongClickListener(this);


            }


            @Override
            public void onClick(View v) {
                // Extra keys must match what Offline reads; the image URL gets the same "_thumb"
                // to "_news" rewrite as in binding.
                final Article current = listArticle.get(getPosition());

                Intent myIntent = new Intent(context, Offline.class);
                myIntent.putExtra("postid", current.getPostid());
                myIntent.putExtra("image", current.getImageurl().replace("_thumb", "_news"));
                myIntent.putExtra("title", current.getTitle());
                myIntent.putExtra("link", current.getArticleUrl());
                myIntent.putExtra("datetime", current.getPublishedDate());
                startActivity(myIntent);

                Utils.sendHit("Card Click", "Open Article Activity", current.getArticleUrl());
            }


            @Override
            public boolean onLongClick(View v) {
                // The position is read at the moment of the long press, so it follows any earlier
                // removals.
                final Article current = listArticle.get(getAdapterPosition());
                showDialog(current.getPostid());
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                alertDialogBuilder.setTitle("Delete");
                // The dialog cannot be dismissed by back or an outside touch. The button labelled
                // "Yes" is the negative button and is the only one that deletes; "No" just
                // cancels.
                alertDialogBuilder
                        .setMessage("Delete saved article?")
                        .setCancelable(false)
                        .setPositiveButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The row is deleted from the database first. The position is then
                                // taken again when the user confirms, and the item is removed from
                                // the shared list, which also shrinks allArticles.
                                MyApplication.getWritableDatabase().deleteBookmark(current.getPostid());

                                listArticle.remove(getAdapterPosition());
                                notifyDataSetChanged();
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // Returning true consumes the long press, so no click is delivered for it.
                return true;
            }
        }
    }
}
