/*
 * Shows one stored article at a time as a single rendered picture, with forward and back buttons
 * that step through the list. onUpdate loads every article from the database, resets to the first,
 * draws it at 366 pixels and attaches the button broadcasts. Button taps come back to onReceive,
 * which moves the shared static index within bounds and calls updateWidget to redraw every widget
 * instance at 500 pixels. getwidgetImage builds the picture: a cropped cached image or a random
 * colour, a darkening gradient, the title and the date.
 */
package com.eldavik.haveeru.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.RemoteViews;

import com.eldavik.haveeru.DiskLruImageCache;
import com.eldavik.haveeru.L;
import com.eldavik.haveeru.MyApplication;
import com.eldavik.haveeru.R;
import com.eldavik.haveeru.Utils;
import com.eldavik.haveeru.article.Article;

import java.util.ArrayList;
import java.util.Random;

public class HaveeruAppWidgetProvider extends AppWidgetProvider {
	public static final String BACK_CLICK = "com.eldavik.haveeru.WIDGET_BACKWARD";
	public static final String FORWARD_CLICK = "com.eldavik.haveeru.WIDGET_FORWARD_CLICK";
	public static final String TOTAL_ARTICLES = "total_articles";
	private static final String WIDGET_ID = "currentWidgetID";
	/**
	 * Static so the list and index outlive a single broadcast within the same process; onUpdate
	 * fills it, and onReceive and updateWidget refill it when it is null.
	 */
	static ArrayList<Article> articles;
	private static int totalItems = 0;
	/**
	 * Index of the article on screen; onReceive keeps it between 0 and totalItems - 1.
	 */
	private static int currentItem = 0;
	Article currentArticle;
	Typeface dhivehiFont;

	DiskLruImageCache diskLruImageCache;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		articles = MyApplication.getWritableDatabase().getAllHaveeruArticles();
		totalItems = articles.size();
		// Nothing is stored yet, e.g. on first install: the widget is drawn on a later update.
		if (totalItems == 0) {
			return;
		}
		diskLruImageCache = MyApplication.getDiskLruCache();

		// Every update restarts at the first article, so a periodic update also undoes any
		// stepping the user did.
		currentItem = 0;

		currentArticle = articles.get(currentItem);
		dhivehiFont = Typeface.createFromAsset(context.getAssets(),
				"MVWaheed.otf");

		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);

			// The cache key is the article's image URL with "_thumb" swapped for "_news" and then
			// passed through Utils.trimKey; a null result becomes a random colour in
			// getwidgetImage.
			Bitmap bitmap = diskLruImageCache.getBitmap(Utils
					.trimKey(currentArticle.getImageurl().replace("_thumb",
							"_news")));

			Bitmap widgetBitmap = getwidgetImage(bitmap,
					currentArticle.getTitle(),
					currentArticle.getPublishedDate(), dhivehiFont, 366, 4);

			remoteViews.setImageViewBitmap(R.id.widgetBackImage, widgetBitmap);
			remoteViews.setOnClickPendingIntent(R.id.widget_forwardbutton,
					getPendingSelfIntent(context,
							HaveeruAppWidgetProvider.FORWARD_CLICK));
			remoteViews.setOnClickPendingIntent(R.id.widget_backbutton,
					getPendingSelfIntent(context,
							HaveeruAppWidgetProvider.BACK_CLICK));

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The base class turns standard widget broadcasts, such as updates, into calls like
		// onUpdate; only the two button actions are handled here.
		super.onReceive(context, intent);

		// In a new process the static list is gone: read it again, with its size, before stepping.
		if (articles == null) {
			articles = MyApplication.getWritableDatabase().getAllHaveeruArticles();
			totalItems = articles.size();
		}

		if (intent.getAction().equals(HaveeruAppWidgetProvider.FORWARD_CLICK)) {
			// No wrap-around: with 5 articles and currentItem at 4, a forward tap changes nothing.
			if (currentItem < totalItems - 1) {
				currentItem++;

				updateWidget(context, currentItem);
			}
		}

		if (intent.getAction().equals(HaveeruAppWidgetProvider.BACK_CLICK)) {
			if (currentItem > 0) {
				currentItem--;
				updateWidget(context, currentItem);
			}
		}

	}

	/**
	 * Redraws every instance of this widget with the article at itemIndex, which must be a valid
	 * position in articles. The image is larger (500 pixels, padding 8) than the one drawn by
	 * onUpdate.
	 */
	public void updateWidget(Context context, int itemIndex) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);

		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context,
						HaveeruAppWidgetProvider.class));

		final int N = appWidgetIds.length;

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);

		// Only the list is reloaded here, not totalItems; onReceive refreshes both before it calls
		// this method.
		if (articles == null) {
			articles = MyApplication.getWritableDatabase()
					.getAllHaveeruArticles();
		}

		if (dhivehiFont == null) {
			dhivehiFont = Typeface.createFromAsset(context.getAssets(),
					"MVWaheed.otf");
		}

		Article thisArticle = articles.get(itemIndex);

		L.m("creating bitmap for currentitem" + itemIndex);

		Bitmap bitmap = getwidgetImage(
				MyApplication.getDiskLruCache().getBitmap(
						Utils.trimKey(thisArticle.getImageurl().replace(
								"_thumb", "_news"))), thisArticle.getTitle(),
				thisArticle.getPublishedDate(), dhivehiFont, 500, 8);

		if(bitmap==null)
		{
			L.m("Bitmap is null");
		}
		

		// updateAppWidget replaces the whole view, so the click handlers are set again along with
		// the image on each call.
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			remoteViews.setImageViewBitmap(R.id.widgetBackImage, bitmap);

			remoteViews.setOnClickPendingIntent(R.id.widget_forwardbutton,
					getPendingSelfIntent(context,
							HaveeruAppWidgetProvider.FORWARD_CLICK));

			remoteViews.setOnClickPendingIntent(R.id.widget_backbutton,
					getPendingSelfIntent(context,
							HaveeruAppWidgetProvider.BACK_CLICK));

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}

	}

	/**
	 * Returns a square bitmap, width pixels on a side, with the title wrapped near the middle and
	 * the date near the bottom, both inset by padding.
	 */
	public static Bitmap getwidgetImage(Bitmap source, String message,
			String timeElapsed, Typeface font, int width, int padding) {

		Boolean isSourceNull = false;
		Bitmap bitmap;
		Canvas canvas;

		if (source != null) {
			// Crop the source to a square and scale it to the widget size
			bitmap = Bitmap.createScaledBitmap(
					ThumbnailUtils.extractThumbnail(source, source.getHeight(),
							source.getHeight()), width, width, false);

			L.m("source height is " + source.getHeight());
			canvas = new Canvas(bitmap);
		} else {

			isSourceNull = true;
			// If source is null generate a random color to display in widget

			Random rnd = new Random();
			// Fully opaque colour with random red, green and blue.
			int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256),
					rnd.nextInt(256));

			Paint paint = new Paint();
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);

			bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

			canvas.drawRect(rect, paint);

		}

		// Only a real image gets the gradient; the plain colour fill is left as it is.
		if (!isSourceNull) {

			// Darken the image towards the bottom so the text stays readable
			Paint paint = new Paint();
			int shadowcolor = Color.TRANSPARENT;
			int backcolor = Color.BLACK;
			// The gradient runs to 1.5 times the width but only the top width pixels are painted,
			// so the bottom edge reaches two thirds of the way to black. At width 500 the gradient
			// would end at 750, and the bitmap ends at 500.
			Shader shader = new LinearGradient(0, 0, 0, (float) (width * 1.5),
					shadowcolor, backcolor, Shader.TileMode.CLAMP);

			paint.setShader(shader);
			paint.setDither(true);
			paint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_OVER));

			canvas.drawRect(0, 0, width, width, paint);

		}

		// Title text
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		// Scales with the picture: about 22 at width 366 and about 30 at width 500.
		textPaint.setTextSize((float) (width * .06012));
		textPaint.setTypeface(font);

		// Lines wrap at the canvas width minus padding on both sides, for example 500 - 16 = 484.
		StaticLayout mTextLayout = new StaticLayout(message, textPaint,
				canvas.getWidth() - padding * 2, Layout.Alignment.ALIGN_NORMAL, 1.0f,
				0.0f, false);

		canvas.save();
		// The title block starts 60% of the way down, at 300 for width 500.
		canvas.translate(padding, (float) (width * 0.6));

		mTextLayout.draw(canvas);
		canvas.restore();

		// Published date text
		TextPaint dateTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		dateTextPaint.setColor(Color.WHITE);
		
		dateTextPaint.setTypeface(font);
		// About 15 at width 366 and about 20.4 at width 500.
		dateTextPaint.setTextSize((float) (width * 0.040881));

		StaticLayout dateTextLayout = new StaticLayout(timeElapsed, dateTextPaint,
				canvas.getWidth() - padding * 2, Layout.Alignment.ALIGN_NORMAL, 1.0f,
				0.0f, false);

		canvas.save();
		// At width 500 with padding 8 the date starts at (500 - 8) * 0.9 = 442.8; at 366 with
		// padding 4 it starts at 325.8.
		canvas.translate(padding, (float) ((width - padding)*0.9));

		dateTextLayout.draw(canvas);
		canvas.restore();

		return bitmap;
	}

	protected PendingIntent getPendingSelfIntent(Context context, String action) {
		L.m("making " + action + "intent");
		// Explicit, so the broadcast reaches this manifest receiver on newer Android versions.
		Intent intent = new Intent(context, HaveeruAppWidgetProvider.class);
		intent.setAction(action);
		// Both buttons use request code 0, but their actions differ, and the action is part of
		// Intent equality, so they get separate PendingIntents.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
}
