package com.eldavik.haveeru;

import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiServer;

import org.junit.rules.ExternalResource;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the news API stand-in on a free port with the sample articles, reached through the
 * JVM's HTTP proxy setting, and a wait that keeps the main looper idling.
 */
public class NewsApi extends ExternalResource {

    public NewsApiServer server;

    @Override
    protected void before() throws Exception {
        freshVolley();
        server = new NewsApiServer(new File("stubs/data/articles.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The app's singletons outlive a test's Application under Robolectric: start them anew. */
    private static void freshVolley() throws Exception {
        Field instance = VolleySingleton.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        VolleySingleton old = (VolleySingleton) instance.get(null);
        if (old != null) {
            old.getRequestQueue().stop();
        }
        instance.set(null, null);
    }

    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10); // the app's clock, for its delayed messages
            try { // real time, for the background threads
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
