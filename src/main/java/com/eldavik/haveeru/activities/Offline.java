/*
 * Shows one saved article offline. The intent supplies its id, image URL, title and time text. The
 * header image comes from the disk cache or, failing that, from Volley. The body is read from the
 * "Haveeru News" folder on external storage: on KitKat and later an .mht file is loaded by URL,
 * and on older versions an .xml web archive is fed through WebArchiveReader. Scroll callbacks from
 * the ObservableScrollView fade in the toolbar colour and shift the header image for a parallax
 * effect, both driven by mParallaxImageHeight, which onCreate must set before any scrolling
 * happens.
 */
package com.eldavik.haveeru.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.eldavik.haveeru.DiskLruImageCache;
import com.eldavik.haveeru.L;
import com.eldavik.haveeru.MyApplication;
import com.eldavik.haveeru.R;
import com.eldavik.haveeru.Utils;
import com.eldavik.haveeru.VolleySingleton;
import com.eldavik.haveeru.WebArchiveReader;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Offline extends ActionBarActivity implements ObservableScrollViewCallbacks {
    private ImageView mImageView;
    private View mToolbarView;
    /**
     * Scroll distance in pixels over which the toolbar goes from transparent to opaque; it is read
     * from a dimension resource in onCreate and used as a divisor in onScrollChanged, so it must
     * be non-zero.
     */
    private int mParallaxImageHeight;
    String articleID;
    ImageLoader imageLoader;
    VolleySingleton volleySingleton;
    DiskLruImageCache diskLruImageCache;
    /**
     * Same view as mImageView (both are R.id.image), typed as KenBurnsView here for setting the
     * bitmap.
     */
    KenBurnsView imageView;
    WebView webView;
    TextView title,timeElapsed,date;
    String imageURL,Title,timePassed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline);
        Intent mIntent=getIntent();
        // All four extras (postid, image, title, datetime) are read as strings; postid names the
        // saved file, and datetime is shown exactly as passed, with no recomputation.
        articleID=mIntent.getStringExtra("postid");
        imageURL=mIntent.getStringExtra("image");
        Title=mIntent.getStringExtra("title");
        timePassed=mIntent.getStringExtra("datetime");


        webView=(WebView)findViewById(R.id.mainContent);

        ObservableScrollView scrollView = (ObservableScrollView)findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(this);
        Toolbar mToolbar=(Toolbar)findViewById(R.id.toolbar);
        mToolbarView= findViewById(R.id.toolbar);
        // The toolbar starts fully transparent, which matches the alpha of 0 that onScrollChanged
        // computes at scrollY 0.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.primaryColor)));
        setSupportActionBar(mToolbar);
        ActionBar ab=getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("");
        volleySingleton=VolleySingleton.getsInstance();
        imageLoader=volleySingleton.getImageLoader();
        diskLruImageCache= MyApplication.getDiskLruCache();
        imageView =(KenBurnsView)findViewById(R.id.image);
        mImageView=(ImageView)findViewById(R.id.image);
        title=(TextView)findViewById(R.id.title);
        timeElapsed=(TextView)findViewById(R.id.timePassed);
        // Title and time text use the MVWaheed.otf asset font, so that asset must be packaged or
        // createFromAsset fails.
        Typeface dhivehiFont = Typeface.createFromAsset(getAssets(),"MVWaheed.otf");
        title.setTypeface(dhivehiFont);
        timeElapsed.setTypeface(dhivehiFont);
        title.setText(Title);
        timeElapsed.setText(timePassed);

        AdView mAdView = (AdView) findViewById(R.id.ads);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);



        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallex_image_height);
        // Disk cache lookup keyed by Utils.trimKey(imageURL); a hit skips the network entirely.
        Bitmap bitmap=diskLruImageCache.getBitmap(Utils.trimKey(imageURL));
        if(bitmap!=null){
            imageView.setImageBitmap(bitmap);
        }
        else{
            // On a miss Volley fetches the image; it may call onResponse first with isImmediate
            // true and a null bitmap, then again with the loaded image, while an error leaves the
            // header blank.
            imageLoader.get(imageURL, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    imageView.setImageBitmap(response.getBitmap());
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File file = Environment.getExternalStorageDirectory();
            File dir =  new File(file.getAbsolutePath() + "/Haveeru News/"+articleID+".mht");
            L.m(dir.getAbsolutePath());
            webView.loadUrl("file://"+dir.getAbsolutePath());
            //just load a webview here.
        }
        else {
            try {
                File file = Environment.getExternalStorageDirectory();
                File dir =  new File(file.getAbsolutePath() + "/Haveeru News/"+articleID+".xml");
                FileInputStream is = new FileInputStream(dir.toString());

                // The anonymous subclass routes the reader's onFinished callback to
                // continueWhenLoaded.
                final WebArchiveReader wr = new WebArchiveReader() {

                    @Override
                    public void onFinished(WebView view) {
                        continueWhenLoaded(view);
                    }
                };
                // If readWebArchive returns false nothing is loaded and the page stays empty; a
                // missing file raises FileNotFoundException, which the IOException handler below
                // catches.
                if (wr.readWebArchive(is)) {
                    wr.loadToWebView(webView);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs once the archive page has loaded; a default WebViewClient makes later link taps load
     * inside this WebView rather than in an external browser.
     */
    void continueWhenLoaded(WebView webView) {
        L.m("Page from WebArchive fully loaded.");
        webView.setWebViewClient(new WebViewClient());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_offline, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action; every other item, including the up arrow,
     * falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor=getResources().getColor(R.color.primaryColor);
        // Example with mParallaxImageHeight 300: scrollY 0 gives 1 - 300/300 = 0, scrollY 150
        // gives 1 - 150/300 = 0.5, and any scrollY of 300 or more clamps to 1, a fully opaque
        // toolbar.
        float alpha = 1 - (float) Math.max(0, mParallaxImageHeight - scrollY) / mParallaxImageHeight;
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));

        // Integer halving moves the image by half the scroll, so it drifts at half speed against
        // the content; scrollY 151 shifts it 75 pixels.
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }

    /**
     * Touch down and up events need no handling; only the scroll position drives the header.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
}
