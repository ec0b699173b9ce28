package com.eldavik.haveeru;

import com.eldavik.haveeru.article.Article;

import java.util.ArrayList;

/**
 * Told by myTask when a load ends. errorMessage is null on success.
 */
public interface onArticlesLoadedListner {
    void onArticlesLoaded(ArrayList<Article> articles, boolean newArticles, String errorMessage);
}
