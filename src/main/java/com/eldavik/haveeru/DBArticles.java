/*
 * Keeps downloaded articles in a local SQLite table and serves them back as Article lists, with
 * bookmarks stored as a "Yes"/"No" flag on the same rows rather than in a separate table. The
 * constructor opens one writable database that every method then shares. New downloads pass
 * through insertHaveeruArticles, which drops any article whose numeric postid is not above a
 * threshold, typically the value from getLastPostID, so only newer posts are added. Bookmarking
 * and unbookmarking only rewrite that flag. Clearing the table with deleteAll, or a version
 * upgrade, removes bookmarked rows along with the rest.
 */
package com.eldavik.haveeru;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.eldavik.haveeru.article.Article;
import com.eldavik.haveeru.article.ParsedArticle;

import java.util.ArrayList;
import java.util.Date;

public class DBArticles {

    /**
     * Opened once by the constructor and used by every query, insert, update and delete below.
     */
    private SQLiteDatabase mDatabase;
    private ArticlesHelper mHelper;

    /**
     * Creates and upgrades the schema on the first getWritableDatabase call; its column-name
     * constants are also used by the outer class's queries.
     */
    private static class ArticlesHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "articles_db";
        /**
         * Raising this value on an installed database runs onUpgrade, which drops the articles
         * table and its bookmarks.
         */
        private static final int DB_VERSION = 2;

        public static final String TABLE_HAVEERU_ARTICLES = "haveeru_articles";
        public static final String TABLE_BOOKMARKS = "offlinearticles";

        public static final String COLUMN_UID = "_id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_PUBLISHED_TIME = "datetime";
        public static final String COLUMN_BOOKMARK = "bookmark";
        public static final String COLUMN_IMAGE_URL = "image";
        public static final String COLUMN_POSTID = "postid";
        public static final String COLUMN_LINK = "link";
        public static final String COLUMN_COMMENTS = "comments";
        public static final String COLUMN_COVERAGE = "coverage";
        public static final String COLUMN_LASTUPDATED = "last_updated";

        private Context mContext;


        /**
         * The column order here must match the positional bind indexes in insertHaveeruArticles:
         * _id is 1, postid 2 and so on up to image at 10.
         */
        private static final String CREATE_HAVEERU_ARTICLES = "CREATE TABLE "
                + TABLE_HAVEERU_ARTICLES + " ("
                + COLUMN_UID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_POSTID + " TEXT,"
                + COLUMN_TITLE + " TEXT,"
                + COLUMN_COVERAGE + " TEXT,"
                + COLUMN_COMMENTS + " TEXT,"
                + COLUMN_PUBLISHED_TIME + " TEXT,"
                + COLUMN_LASTUPDATED +" TEXT,"
                + COLUMN_LINK + " TEXT,"
                + COLUMN_BOOKMARK + " TEXT,"
                + COLUMN_IMAGE_URL +" TEXT" + ");";


        private static final String CREATE_OFFLINE_ARTICLES = "CREATE TABLE "
                + TABLE_BOOKMARKS + " ("
                + COLUMN_UID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_POSTID + " TEXT,"
                + COLUMN_PUBLISHED_TIME + " TEXT,"
                + COLUMN_TITLE + " TEXT,"
                + COLUMN_IMAGE_URL +" TEXT" + ");";

        public ArticlesHelper(Context context)  {
            super(context, DB_NAME, null, DB_VERSION);
            this.mContext = context;
        }

        /**
         * Creates only the articles table; a failing statement is reported through L.t instead of
         * being thrown, so the database can open without the table.
         */
        @Override
        public void onCreate(SQLiteDatabase db)  {
            try  {
                db.execSQL(CREATE_HAVEERU_ARTICLES);
                L.m("create table box office executed");
            }catch(SQLiteException exception)  {
                L.t(mContext, "" + exception);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  {
            try  {
                L.m("upgrade table box office executed");
                // Drops rather than migrates, so every stored article and bookmark is lost on any
                // version change that triggers an upgrade.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_HAVEERU_ARTICLES + ";");
                onCreate(db);
            }catch(SQLiteException exception)  {
                L.t(mContext, "" + exception);
            }
        }
    }

    public DBArticles(Context context)  {
        mHelper = new ArticlesHelper(context);
        // Opening here runs onCreate or onUpgrade when needed, and can throw SQLiteException if
        // the database cannot be opened.
        mDatabase = mHelper.getWritableDatabase();
    }

    /**
     * Inserts only the articles whose postid, parsed as an int, is greater than lastartID, all in
     * one transaction. A postid that is not a number throws NumberFormatException, and the
     * transaction then ends without success.
     */
    public void insertHaveeruArticles(ArrayList<Article> listArticles , int lastartID, boolean clearPrevious)  {

        // Positional VALUES with ten placeholders, one per column in CREATE_HAVEERU_ARTICLES
        // order.
        String sql = "INSERT INTO " + ArticlesHelper.TABLE_HAVEERU_ARTICLES + " VALUES (?,?,?,?,?,?,?,?,?,?);";

        SQLiteStatement statement = mDatabase.compileStatement(sql);
        mDatabase.beginTransaction();
        try {
            // Runs inside the transaction, so a failure during insertion rolls the delete back too.
            if (clearPrevious) {
                deleteAll();
            }

            for (int i = 0; i < listArticles.size(); i++)  {

                Article currentArticle = listArticles.get(i);

                // With lastartID 500, postids "499" and "500" are skipped and "501" is inserted.
                if(Integer.valueOf(currentArticle.getPostid()) > lastartID) {


                    // Clearing the bindings before each row leaves index 1 as NULL, so SQLite
                    // gives every inserted row a new _id.
                    statement.clearBindings();
                    statement.bindString(2, currentArticle.getPostid());
                    statement.bindString(3, currentArticle.getTitle());
                    statement.bindString(4, currentArticle.getCoverage());
                    statement.bindLong(5, currentArticle.getComments());
                    statement.bindLong(6, currentArticle.getIntPublishedDate());
                    statement.bindString(7, currentArticle.getLast_updated());
                    statement.bindString(8, currentArticle.getArticleUrl());
                    // New rows always start unbookmarked, even if the same postid was bookmarked
                    // in a row that was deleted earlier.
                    statement.bindString(9, "No");
                    statement.bindString(10, currentArticle.getImageurl());

                    statement.execute();

                }
            }
            L.m("inserting entries " + listArticles.size() + new Date(System.currentTimeMillis()));
            // Without this call, endTransaction rolls back the delete and every insert.
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            statement.close();
        }


    }

    /**
     * Returns the largest postid stored, read as an int, or 1 when the table is empty, for use as
     * lastartID in insertHaveeruArticles.
     */
    public int getLastPostID()  {

        int lastpostid = 1;

        // postid is a TEXT column, so it is ordered as a number: "10000" comes after "9999".
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + ArticlesHelper.TABLE_HAVEERU_ARTICLES + " ORDER BY CAST(postid AS INTEGER) DESC LIMIT 1;", null);

        if (cursor != null && cursor.moveToFirst())  {


            L.m("lastPostID in getLastID"+String.valueOf(cursor.getInt(cursor.getColumnIndex(ArticlesHelper.COLUMN_POSTID))));
            // getInt converts the TEXT postid to a number, so "1234" gives 1234.
            lastpostid = cursor.getInt(cursor.getColumnIndex(ArticlesHelper.COLUMN_POSTID));
        }
        if (cursor != null) {
            cursor.close();
        }


        return lastpostid;

    }

    /**
     * Builds an Article for each row flagged "Yes". Only postid, title, coverage, datetime, image
     * URL and link are filled in; comments and last_updated are not set.
     */
    public ArrayList<Article> getAllBookmarks()  {


        ArrayList<Article> allBookmarks = new ArrayList<Article>();

        Cursor cursor = mDatabase.query(ArticlesHelper.TABLE_HAVEERU_ARTICLES, null, " bookmark=?", new String[]{"Yes"}, null, null, null);
        if(cursor.moveToFirst())  {


            do {

                Article currentArticle = new Article();

                currentArticle.setPostid(cursor.getString(cursor
                        .getColumnIndex(ArticlesHelper.COLUMN_POSTID)));
                currentArticle.setTitle(cursor.getString(cursor
                        .getColumnIndex(ArticlesHelper.COLUMN_TITLE)));
                currentArticle.setCoverage(cursor.getString(cursor
                        .getColumnIndex(ArticlesHelper.COLUMN_COVERAGE)));
                // The datetime column has TEXT type, so the number bound in insertHaveeruArticles
                // comes back as text and is parsed back to an int here.
                currentArticle.setDatetime(Integer.valueOf(cursor.getString(cursor.getColumnIndex(ArticlesHelper.COLUMN_PUBLISHED_TIME))));
                currentArticle.setImageUrl(cursor.getString(cursor
                        .getColumnIndex(ArticlesHelper.COLUMN_IMAGE_URL)));
                currentArticle.setLink(cursor.getString(cursor
                        .getColumnIndex(ArticlesHelper.COLUMN_LINK)));

                if (currentArticle != null)  {
                    allBookmarks.add(currentArticle);
                }
            }while(cursor.moveToNext());
        }
        cursor.close();

        return allBookmarks;
    }

    /**
     * True only when the first row with this postid has a bookmark value containing "Yes"; no
     * matching row gives false.
     */
    public boolean isArticleBookmarked(String id) {

        boolean result = false;


        Cursor cur = mDatabase.rawQuery("SELECT * FROM " + ArticlesHelper.TABLE_HAVEERU_ARTICLES + " WHERE " +
                ArticlesHelper.COLUMN_POSTID + " = ?", new String[]{String.valueOf(id)});



        if(cur.moveToFirst() && cur.getString(cur.getColumnIndex(ArticlesHelper.COLUMN_BOOKMARK)).contains("Yes")) {

            result = true;
        }
        cur.close();

        return result;
    }

    /**
     * Sets the flag to "Yes" on the stored row or rows for this article's postid and returns how
     * many rows changed, which is 0 if the article was never inserted.
     */
    public int insertBookmark(ParsedArticle article) {

        // New value for one column
        ContentValues values = new ContentValues();
        values.put(ArticlesHelper.COLUMN_BOOKMARK, "Yes");

        // Which row to update, based on the ID
        String selection = ArticlesHelper.COLUMN_POSTID + " LIKE ?";
        String[] selectionArgs = { String.valueOf(article.getPostid()) };

        // A postid without % or _ matches only rows with that same postid under LIKE.
        int count = mDatabase.update(
                ArticlesHelper.TABLE_HAVEERU_ARTICLES,
                values,
                selection,
                selectionArgs);


        L.m("Attempted to bookmark " + count);
        return count;
    }

    /**
     * Unbookmarks by setting the flag back to "No"; the article row itself stays in the table.
     */
    public void deleteBookmark(String ArticleID) {

        // New value for one column
        ContentValues values = new ContentValues();
        values.put(ArticlesHelper.COLUMN_BOOKMARK, "No");

        // Which row to update, based on the ID
        String selection = ArticlesHelper.COLUMN_POSTID + " LIKE ?";
        String[] selectionArgs = { String.valueOf(ArticleID) };

        int count = mDatabase.update(
                ArticlesHelper.TABLE_HAVEERU_ARTICLES,
                values,
                selection,
                selectionArgs);


        L.m("Attempted delete bookmark " + count);

    }

    /**
     * Returns every stored article, ordered by the datetime column in descending order. The
     * bookmark column is not selected, so callers need isArticleBookmarked for that state.
     */
    public ArrayList<Article> getAllHaveeruArticles()  {

        String[] columns = new String[] {
                ArticlesHelper.COLUMN_UID,
                ArticlesHelper.COLUMN_POSTID,
                ArticlesHelper.COLUMN_TITLE,
                ArticlesHelper.COLUMN_COVERAGE,
                ArticlesHelper.COLUMN_COMMENTS,
                ArticlesHelper.COLUMN_PUBLISHED_TIME,
                ArticlesHelper.COLUMN_LASTUPDATED,
                ArticlesHelper.COLUMN_LINK,
                ArticlesHelper.COLUMN_IMAGE_URL};

        ArrayList<Article> listArticles = new ArrayList<Article>();

        // Sorts on the stored datetime values as the column holds them.
        Cursor cursor = mDatabase.query(ArticlesHelper.TABLE_HAVEERU_ARTICLES, columns,  null, null, null, null, ArticlesHelper.COLUMN_PUBLISHED_TIME + " DESC");

        if (cursor != null && cursor.moveToFirst())  {

            L.m("loading entries " + cursor.getCount() + new Date(System.currentTimeMillis()));

            do  {

                Article article = new Article();
                article.setTitle(cursor.getString(cursor.getColumnIndex(ArticlesHelper.COLUMN_TITLE)));

                article.setDatetime(cursor.getInt(cursor.getColumnIndex(ArticlesHelper.COLUMN_PUBLISHED_TIME)));
                article.setCoverage(cursor.getString(cursor.getColumnIndex(ArticlesHelper.COLUMN_COVERAGE)));
                article.setPostid(cursor.getString(cursor.getColumnIndex(ArticlesHelper.COLUMN_POSTID)));
                article.setComments(cursor.getInt(cursor.getColumnIndex(ArticlesHelper.COLUMN_COMMENTS)));
                article.setLast_updated(cursor.getString(cursor.getColumnIndex(ArticlesHelper.COLUMN_LASTUPDATED)));
                article.setLink(cursor.getString(cursor.getColumnIndex(ArticlesHelper.COLUMN_LINK)));
                article.setImageUrl(cursor.getString(cursor.getColumnIndex(ArticlesHelper.COLUMN_IMAGE_URL)));
                listArticles.add(article);

            }while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return listArticles;

    }

    /**
     * Removes every row, bookmarked or not. When it is called from insertHaveeruArticles, it runs
     * inside that method's transaction.
     */
    public void deleteAll()  {
        mDatabase.delete(ArticlesHelper.TABLE_HAVEERU_ARTICLES, null, null);
    }
}
