/*
 * Tests HaveeruAppWidgetProvider through Robolectric's widget manager shadow: creating a widget
 * draws the stored articles, and the back and forward buttons step through them. The widget draws
 * into a bitmap, so drawn() recovers which item each redraw used from the provider's log lines
 * tagged HAVEERU. The second test clears the provider's static fields by reflection, so forward
 * must work in a process where those fields are unset.
 */
package com.eldavik.haveeru;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;

import com.eldavik.haveeru.widget.HaveeruAppWidgetProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Rule
    public final NewsApi api = new NewsApi();

    /** The articles the widget drew, by index, as its provider logs them. */
    private static List<String> drawn() {
        // Keeps the text after the prefix, the item index as a string, in the order logged; only
        // redraws logged with that prefix are counted.
        List<String> items = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HAVEERU")) {
            if (item.msg.startsWith("creating bitmap for currentitem")) {
                items.add(item.msg.substring("creating bitmap for currentitem".length()));
            }
        }
        return items;
    }

    @Test
    public void widgetStepsThroughStoredArticles() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Creating a widget with nothing stored must not fail.
        widgets.createWidget(HaveeruAppWidgetProvider.class, R.layout.widget_layout); // nothing stored yet
        FeedTest.store(60101, 60102, 60103);
        int id = widgets.createWidget(HaveeruAppWidgetProvider.class, R.layout.widget_layout);
        View view = widgets.getViewFor(id);
        // The widget created after storing three articles has its back image drawn.
        assertNotNull(((ImageView) view.findViewById(R.id.widgetBackImage)).getDrawable());

        // The clicks go back, forward, forward, forward, back.
        for (int button : new int[]{R.id.widget_backbutton, R.id.widget_forwardbutton,
                R.id.widget_forwardbutton, R.id.widget_forwardbutton, R.id.widget_backbutton}) {
            widgets.getViewFor(id).findViewById(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        // back at the first and forward at the last change nothing
        assertEquals(Arrays.asList("1", "2", "1"), drawn());
        // the buttons' broadcasts name this receiver
        assertEquals(HaveeruAppWidgetProvider.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().get(0).getComponent().getClassName());
    }

    @Test
    public void forwardWorksInANewProcess() throws Exception {
        FeedTest.store(60101, 60102);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(HaveeruAppWidgetProvider.class, R.layout.widget_layout);
        // a new process starts with the provider's static state unset
        for (String name : new String[]{"articles", "totalItems"}) {
            Field field = HaveeruAppWidgetProvider.class.getDeclaredField(name);
            field.setAccessible(true);
            // articles becomes null and totalItems 0, as in a newly started process.
            field.set(null, name.equals("articles") ? null : 0);
        }
        widgets.getViewFor(id).findViewById(R.id.widget_forwardbutton).performClick();
        ShadowLooper.idleMainLooper();
        // Forward is still expected to draw item 1, so the provider must recover its list when the
        // statics are unset.
        assertEquals(Arrays.asList("1"), drawn());
    }
}
