package com.eldavik.haveeru.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * The spinner that ArticleActivity shows while an article loads. Cancelling it closes the
 * article.
 */
public class CommentDialog extends Dialog {

    public CommentDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
