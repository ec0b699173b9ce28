/*
 * Shows one news article. onCreate checks connectivity, wires the views and starts a Volley GET
 * for the article id, which comes from a deep link or the "postid" extra, while a dialog covers
 * the screen. The JSON reply is parsed into a ParsedArticle and kept in currentParsedArticle.
 * setDisplayArticle then fills the title, byline, HTML body, header and advert images, comment
 * counter and floating buttons, and dismisses the dialog. The save button depends on that stored
 * article and on hasArticleFinishedLoading, which the body WebView's progress callback sets.
 * Scroll callbacks fade the toolbar in over the header image, move the image at half speed and
 * hide or show the floating menu.
 */
package com.eldavik.haveeru.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.eldavik.haveeru.L;
import com.eldavik.haveeru.MyApplication;
import com.eldavik.haveeru.R;
import com.eldavik.haveeru.Utils;
import com.eldavik.haveeru.VolleySingleton;
import com.eldavik.haveeru.article.ParsedArticle;
import com.eldavik.haveeru.dialogs.CommentDialog;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll listener, so this object receives both scroll offsets and gesture-end
 * events from the ObservableScrollView.
 */
public class ArticleActivity extends ActionBarActivity implements ObservableScrollViewCallbacks {

	private WebView ArticleWebView;
	private View mToolbarView;
	private RequestQueue requestQueue;
	private VolleySingleton volleySingleton;
	private TextView articleAuthor;
	private TextView numComments;
	private ImageLoader imageLoader;
	private Typeface dhivehiFont;
	/**
	 * ARTICLE_ID drives the request URL, the comments URL, the archive file name and the bookmark
	 * lookup.
	 */
	private String ARTICLE_ID, IMAGE_URL, ARTICLE_TITLE, TIME_ELAPSED,
			ARTICLE_LINK, title = "";
	private FloatingActionsMenu floatingMenu;
	private ImageView headerImage;
	private CommentDialog mCustomProgressDialog;
	private TextView timeElapsed;
	private boolean isUserLoggedIn = false;
	private boolean isFromDeepLink = false;
	private AdView mAdView;
	private WebView CommentsWebView;
	private ActionBar ab;
	private ImageView haveeruAd;
	private FloatingActionButton floatingShare, floatingComment,
			floatingOffline;
	private int mParallaxImageHeight;
	private View mImageView;
	private TextView articleTitle;
	/**
	 * Set by parseJsonResponse. The save button reads it for the bookmark row and the analytics
	 * hit, so it stays null until the first reply arrives.
	 */
	private ParsedArticle currentParsedArticle;
	/**
	 * Becomes true once the body WebView reports 100% progress and is never reset. Saving is
	 * refused until then.
	 */
	private boolean hasArticleFinishedLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a network the activity shows only the unavailable layout with a back-enabled
		// toolbar. The article views, dialog and request are not set up.
		if (isNetworkAvailable()) {
			setContentView(R.layout.activity_article);
			// Shown while the article request is in flight. Cancelling it closes the activity
			// rather than leaving an empty page.
			mCustomProgressDialog = new CommentDialog(this, R.style.MyDialog);
			mCustomProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();

						}
					});
			Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
			mToolbarView = findViewById(R.id.toolbar);
			// Alpha 0 makes the toolbar fully transparent at start, which matches the value
			// onScrollChanged computes for scrollY 0.
			mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0,
					getResources().getColor(R.color.primaryColor)));

			setSupportActionBar(mToolbar);
			ab = getSupportActionBar();
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setTitle("");

			Intent intent = getIntent();
			// A non-null action means the activity was opened from a link rather than from the
			// app's own screens, which pass the id as an extra.
			if (intent.getAction() != null) {
				isFromDeepLink = true;
				L.m("Intent get action value " + intent.getAction());
				Uri dataUri = intent.getData();
				String url = dataUri.toString();
				// Keep only the digits of the link as the article id
				url = url.replaceAll("\\D+", "");
				L.m("Article ID form Deep link " + url);
				// Every digit in the whole link is joined, so a link ending in /news/12/34 gives
				// 1234, and a link with no digits gives an empty id.
				ARTICLE_ID = url;

				L.m("Deep linked recived with url " + dataUri.toString());
				// An empty id cannot form a request URL, so the activity closes before any view
				// lookup or request.
				if (ARTICLE_ID.isEmpty()) {
					L.T(this, "The following link cannot be parsed "
							+ dataUri.toString() + "exiting...", false);
					finish();
					return;
				}

			} else {
				ARTICLE_ID = intent.getStringExtra("postid");
			}
			volleySingleton = VolleySingleton.getsInstance();
			imageLoader = volleySingleton.getImageLoader();
			requestQueue = volleySingleton.getRequestQueue();
			headerImage = (ImageView) findViewById(R.id.image);
			mImageView = findViewById(R.id.image);
			haveeruAd = (ImageView) findViewById(R.id.haveeruAd);
			articleTitle = (TextView) findViewById(R.id.title);
			articleAuthor = (TextView) findViewById(R.id.author);
			timeElapsed = (TextView) findViewById(R.id.timePassed);
			numComments = (TextView) findViewById(R.id.comments);
			ArticleWebView = (WebView) findViewById(R.id.mainContent);
			CommentsWebView = (WebView) findViewById(R.id.commentWeb);

			floatingMenu = (FloatingActionsMenu) findViewById(R.id.floatingMenu);
			ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scroll);
			scrollView.setScrollViewCallbacks(this);

			// Height over which the toolbar fades in. onScrollChanged uses it as the divisor.
			mParallaxImageHeight = getResources().getDimensionPixelSize(
					R.dimen.parallex_image_height);
			// The request is queued before the font and ad setup. Volley delivers the reply later
			// on the main thread, after onCreate has returned.
			sendJsonRequest(ARTICLE_ID);

			// This font styles only the native title, author and time views. The article body gets
			// its fonts from the CSS built in setDisplayArticle.
			dhivehiFont = Typeface.createFromAsset(getAssets(),
					"MVWaheed.otf");
			articleTitle.setTypeface(dhivehiFont);
			articleAuthor.setTypeface(dhivehiFont);
			timeElapsed.setTypeface(dhivehiFont);

			// Setting up google ads
			mAdView = (AdView) findViewById(R.id.ads);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.setScrollContainer(false);
			mAdView.loadAd(adRequest);
		} else {
			setContentView(R.layout.netowrk_unavailable);
			Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);
			ActionBar ab = getSupportActionBar();
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setTitle("");

		}

		// Read on both branches, including the offline one.
		isUserLoggedIn = Utils.isUserLoggedIn(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_article, menu);
		return true;
	}

	// Taking user to send comment activity
	private void showSendComment(View v) {

		// Passes the article id and login state to the comment screen. The tapped view is animated
		// into that screen under the transition name commentfloat.
		Intent mIntent = new Intent(this, ActivityComment.class);

		MyApplication.getUserName();
		mIntent.putExtra("userloggedin", Utils.isUserLoggedIn(this));
		mIntent.putExtra("postid", ARTICLE_ID);

		ActivityOptionsCompat options = ActivityOptionsCompat
				.makeSceneTransitionAnimation(this, v, "commentfloat");
		ActivityCompat.startActivity(this, mIntent, options.toBundle());

	}

	// Sending main article json request
	private void sendJsonRequest(String articleid) {

		// The request URL is this path followed directly by the article id, with no separator or
		// encoding.
		String URL_FETCH_JSON = "http://api.haveeru.com.mv/articles/read/";
		JSONObject jsonObject = null;
		requestQueue = volleySingleton.getRequestQueue();
		JsonObjectRequest getRequest = new JsonObjectRequest(
				Request.Method.GET, URL_FETCH_JSON + articleid, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ParsedArticle mArticle = parseJsonResponse(response);
						L.m(mArticle.toString());
						setDisplayArticle(mArticle);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						L.m("Volley error occured " + error.getMessage());
						mCustomProgressDialog.dismiss();
						L.T(ArticleActivity.this, "Could not load the article. Check your connection and try again.", false);
					}
				});

		// 15 second timeout, 0 retries and backoff multiplier 1, so a slow or failed fetch reaches
		// onErrorResponse after a single attempt.
		getRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS
				.toMillis(15), 0, 1f));

		// Shown just before queuing. The success path, through setDisplayArticle, and the error
		// path both dismiss it.
		mCustomProgressDialog.show();
		requestQueue.add(getRequest);
	}

	// Parsing articles of JSON response
	private ParsedArticle parseJsonResponse(JSONObject response) {
		// Declaring strings to be returned
		String ArticleID = "NA";
		// Every field starts at a default: NA for text and 0 for counts, flags and times. A
		// missing key leaves the default, and later code tests for NA to hide the author or to
		// choose the share title.
		String ArticleTitle = "NA";
		String ArticleTitleLatin = "NA";
		String ImageUrl = "NA";
		String ImageCaption = "NA";
		String Coverage = "NA";
		String Comments = "0";
		String ArticleUrl = "NA";
		String Commentable = "0";
		String AuthorName = "NA";
		String DateString = "NA";
		String TimeStamp = "0";
		String LastUpdated = "0";
		String ArticleText = "NA";
		String AdvertImageUrl = "NA";
		String AdvertImageCallbackUrl = "NA";

		// A key is read only when Utils.contains reports it. A JSONException stops parsing at that
		// key and leaves all later fields at their defaults, yet an article is still built and
		// returned. An empty image array at index 0 or a value of the wrong type would raise one.
		try {
			// Populating respective fields
			if (Utils.contains(response, "news_id"))
				ArticleID = response.getString("news_id");

			if (Utils.contains(response, "heading"))
				ArticleTitle = response
						.getString("heading");

			// Only the first image object and its caption are used.
			if (Utils.contains(response, "image")) {
				JSONArray imageArray = response
						.getJSONArray("image");
				JSONObject imageObject = imageArray.getJSONObject(0);
				ImageUrl = imageObject.getString("image");
				ImageCaption = imageObject.getString("caption");
			}

			if (Utils.contains(response, "coverage"))
				Coverage = response.getString("coverage");

			if (Utils.contains(response, "latin"))
				ArticleTitleLatin = response
						.getString("latin");

			if (Utils.contains(response, "comments"))
				Comments = response
						.getString("comments");

			if (Utils.contains(response, "link"))
				ArticleUrl = response.getString("link");

			if (Utils.contains(response, "commentable"))
				Commentable = response
						.getString("commentable");

			if (Utils.contains(response, "author_string"))
				AuthorName = response
						.getString("author_string");

			if (Utils.contains(response, "date"))
				DateString = response.getString("date");

			if (Utils.contains(response, "timestamp"))
				TimeStamp = response
						.getString("timestamp");

			if (Utils
					.contains(response, "last_updated"))
				LastUpdated = response
						.getString("last_updated");

			if (Utils.contains(response, "article"))
				ArticleText = response
						.getString("article");

			// Once advt is present, both the advert image and its link key are read from it.
			if (Utils.contains(response, "advt")) {
				JSONObject advObject = response.getJSONObject("advt");
				AdvertImageUrl = advObject.getString("advert");
				AdvertImageCallbackUrl = advObject.getString("link");
			}

		} catch (JSONException e) {
			L.T(this, e.toString(), false);
			L.m(e.toString());
		}
		// Stored in the field as well as returned, so the save button can later bookmark this same
		// object.
		currentParsedArticle = new ParsedArticle(ArticleID, ArticleTitle,
				ImageUrl, ImageCaption, Coverage, Comments, ArticleUrl,
				Commentable, ArticleTitleLatin, AuthorName, DateString,
				TimeStamp, LastUpdated, ArticleText, AdvertImageUrl,
				AdvertImageCallbackUrl);

		return currentParsedArticle;
	}

	// Populating layout with the current article
	private void setDisplayArticle(final ParsedArticle article) {

		// Raw article HTML from the reply. It is wrapped in a full page below.
		String articleBody = article.getArticleText();
		articleTitle.setText(article.getTitle());
		// NA means the reply had no author_string, so the author view keeps its layout text.
		if (!article.getAuthorName().equals("NA"))
			articleAuthor.setText(article.getAuthorName());

		// The U+202B right-to-left embedding marks keep the date and the published time in
		// right-to-left order when they are shown together.
		timeElapsed.setText("\u202b" + article.getDateString() + "\u202b "
				+ article.getPublishedDate());

		// The wrapper declares UTF-8, defines a Dhivehi font face for the page, and lays the body
		// out right to left and justified, with a 28px top gap.
		articleBody = "<DOCTYPE HTML>\n" + "<html>\n" + "<head>\n"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
				+ "<style>\n" + "@font-face{\n"
				+ "font-family:\"Mv Waheed\";\n"
				+ "src:url('file:///android_asset/fonts/FunaRadheef.ttf');\n"
				+ "src:url('http://assets.haveeru.com.mv/fonts/mv_faseyha.otf');\n"
				+ "}\n" + "\n" + "\n" + "\n" + "html {\n"
				+ "  font-family: Mv Waheed;\n" + "  display: block;\n"
				+ "  -ms-text-size-adjust: 100%;\n"
				+ "  -webkit-text-size-adjust: 100%;\n" + "  margin: 0 auto;\n"
				+ "}\n" + "\n" + "body{\n" + "padding-top: 28px;\n"
				+ "direction: rtl;\n" + "text-align: justify;\n" + "\n" + "}\n"
				+ "div{\n" + "display: block;\n" + "}\n" + "\n"
				+ ".no-background{\n" + "\tdisplay: block;\n" + "\tclear: both;\n"
				+ "}\n" + "</style>\n" + "\n" + "\n" + "</head>\n" + "\n"
				+ "<body>" + articleBody + "</body>\n" + "</html>";

		ArticleWebView.getSettings().setJavaScriptEnabled(true);
		// Errors leave the header image unchanged. Volley's ImageListener may call onResponse
		// first with a null bitmap while loading, which briefly sets an empty image.
		imageLoader.get(article.getImageurl(), new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response,
					boolean isImmediate) {
				headerImage.setImageBitmap(response.getBitmap());
			}
		});

		// Progress 100 marks the body as loaded. This is the only place that enables the offline
		// save.
		ArticleWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				if (progress == 100) {
					hasArticleFinishedLoading = true;
				}
			}
		});
		// The base URL lets relative images and links in the body resolve against the assets host.
		// The last argument is the history URL, set to the article's public page.
		ArticleWebView
				.loadDataWithBaseURL("http://assets.haveeru.com.mv",
						articleBody, "text/html", "UTF-8",
						"http://www.haveeru.com.mv/dhivehi/news/" + ARTICLE_ID);
		final int finalComments;

		// Label text: a count of 3 gives "3 comments", a count of 0 gives "No comments".
		if (article.getComments() != 0) {

			numComments.setText((article.getComments() + " comments"));

		} else {
			numComments.setText("No comments");

		}
		// Only a positive count makes the label tappable. A tap loads the comments page into the
		// second WebView and turns the label into a live progress line, such as "Loading 3
		// comments...40%", which returns to "3 comments" at 100.
		if (article.getComments() > 0) {
			// Copied to a final local so the nested listeners can read it.
			finalComments = article.getComments();

			numComments.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					L.m("Loading URL in comments http://www.haveeru.com.mv/dhivehi/news/"
							+ ARTICLE_ID);
					CommentsWebView.getSettings().setJavaScriptEnabled(true);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// These margins are raw pixels, not dp.
					lp.setMargins(16, 16, 16, 16);

					CommentsWebView.setLayoutParams(lp);
					CommentsWebView.setWebChromeClient(new WebChromeClient() {
						public void onProgressChanged(WebView view,
								int progress) {
							super.onProgressChanged(view, progress);
							numComments.setText("Loading " + finalComments
									+ " comments..." + progress + "%");
							if (progress == 100) {
								numComments.setText(finalComments + " comments");
								view.invalidate();
							}

						}
					});
					CommentsWebView
							.loadUrl("http://api.haveeru.com.mv/comments/webview/"
									+ ARTICLE_ID);
				}
			});
		}
		L.m(article.getAdvertImageUrl());
		// The advert banner uses the same silent-failure handling as the header image.
		imageLoader.get(article.getAdvertImageUrl(), new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				haveeruAd.setImageBitmap(response.getBitmap());
			}
		});
		// Buttons are wired only after a reply has been parsed, so they act on this article.
		setUPFloatingMenu(article);

		// Closes the dialog shown by sendJsonRequest.
		mCustomProgressDialog.dismiss();
	}

	// Setting up all floating action buttons
	private void setUPFloatingMenu(final ParsedArticle article) {
		// Setting up Comment action button
		floatingComment = (FloatingActionButton) findViewById(R.id.floatingComment);
		// Opens the comment screen only when the article allows comments. Otherwise it shows the
		// commenting-closed message. Each of the three buttons collapses the menu.
		floatingComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				floatingMenu.collapse();

				if (article.Commentable) {
					showSendComment(floatingComment);
				} else {
					Utils.showMessage(
							v.getContext(),
							getResources().getString(R.string.commenting_closed),
							false, "OK", "CANCEL");
				}
			}
		});

		// Setting up Share button
		floatingShare = (FloatingActionButton) findViewById(R.id.floatingShare);
		floatingShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Shared text uses the Latin title when the reply had one, otherwise the native
				// title, followed by the article link and a fixed tag line.
				if (!article.getArticleTitleLatin().equals("NA")) {
					sendIntent.putExtra(Intent.EXTRA_TEXT,
							article.getArticleTitleLatin() + " "
									+ article.getArticleUrl()
									+ " via http://bit.ly/1K8xLET");
				} else {
					sendIntent.putExtra(Intent.EXTRA_TEXT, article
							.getTitle()
							+ " "
							+ article.getArticleUrl()
							+ " via http://bit.ly/1K8xLET");
				}
				sendIntent.setType("text/plain");

				startActivity(sendIntent);
				floatingMenu.collapse();
			}
		});

		/*
		 * Enabling locally bookmarking and accessing
		 */

		floatingOffline = (FloatingActionButton) findViewById(R.id.floatingOffline);
		floatingOffline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bookmark lookup runs on every tap, before the load check.
				boolean isBookmarked = MyApplication.getWritableDatabase()
						.isArticleBookmarked(ARTICLE_ID);
				// Saving is refused until the body has reached 100% progress, because the archive
				// is taken from the WebView's current content.
				if (hasArticleFinishedLoading) {
					if (!isBookmarked) {
						try {
							// Creating folder if it doesn't exist
							File sdCard = Environment
									.getExternalStorageDirectory();
							File dir = new File(sdCard.getAbsolutePath()
									+ "/Haveeru News/");
							// The folder under external storage is created on the first save.
							// mkdirs also creates any missing parents.
							if (!dir.exists()) {
								dir.mkdirs();
							}

							// Saving file to the current directory
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								ArticleWebView.saveWebArchive(dir.toString()
										+ File.separator + ARTICLE_ID + ".mht");
							} else {
								ArticleWebView.saveWebArchive(dir.toString()
										+ File.separator + ARTICLE_ID + ".xml");
							}
						} catch (Exception e) {
							L.m(e.getMessage());
						}
						// Only a stored article has a row to bookmark.
						if (MyApplication.getWritableDatabase().insertBookmark(
								currentParsedArticle) > 0) {
							// A result above 0 counts as success. 0 or below reports failure.
							L.T(v.getContext(), "Saving article", false);
						} else {
							L.T(v.getContext(), "Article could not be saved", false);
						}
					} else {
						L.T(v.getContext(), "Article already saved", false);
					}
				} else {
					L.T(v.getContext(),
							"Article is still loading. Please wait...", false);
				}
				floatingMenu.collapse();
				// The analytics hit is sent on every tap, whether or not anything was saved.
				Utils.sendHit("Saved Article", "Button Click",
						currentParsedArticle.getPostid());
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// The up arrow goes through onSupportNavigateUp, which does the same work as back.
		switch (item.getItemId()) {
		case R.id.home:
			onSupportNavigateUp();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/*
	 * Checking if connected to Network
	 */

	private boolean isNetworkAvailable() {
		// Returns true only when an active network exists and reports itself connected. No active
		// network counts as offline.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// Supporting back button
	@Override
	public void onBackPressed() {
		// Runs the default back handling first, then asks for the activity to close with its exit
		// transition.
		super.onBackPressed();
		// sliding back transition
		supportFinishAfterTransition();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up and back behave the same.
		onBackPressed();
		return true;
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		int baseColor = getResources().getColor(R.color.primaryColor);
		// Alpha rises from 0 to 1 across the header height. With a height of 300, scrollY 150
		// gives 1 - 150/300 = 0.5, and scrollY 300 or more gives 1.
		float alpha = 1 - (float) Math.max(0, mParallaxImageHeight - scrollY)
				/ mParallaxImageHeight;
		mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
		// The header image moves at half the scroll speed, using integer division (151 gives 75),
		// which gives the parallax effect.
		ViewHelper.setTranslationY(mImageView, scrollY / 2);

		// Any scroll closes an open floating menu.
		if (floatingMenu.isExpanded()) {
			floatingMenu.collapse();
		}
	}

	/**
	 * Down events are not used.
	 */
	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// An UP gesture hides the floating menu and a DOWN gesture shows it again. Other states
		// leave it as it is.
		if (scrollState == ScrollState.UP) {
			if (floatingMenu.isShown()) {
				floatingMenu.setVisibility(View.GONE);
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (!floatingMenu.isShown()) {
				floatingMenu.setVisibility(View.VISIBLE);
			}
		}

	}

}
