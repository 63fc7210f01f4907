/*
 * Base class for the Robolectric tests. It gives helpers that drive the app the way a device
 * would: idle delivers main-looper tasks, runServices and next turn recorded service and activity
 * starts into real instances, and the other helpers seed the sentence cache, save cloud rows, and
 * read back preferences, cached rows and view text. Subclasses use them in this order: act, then
 * idle or runServices, then assert on toasts, rows, views or the recorded widget.
 */
package com.obrafen.oneword;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.bmob.v3.listener.SaveListener;

import com.obrafen.oneword.sql.MyDb;
import com.obrafen.oneword.sql.Sql_Word;
import com.obrafen.oneword.sql.Word_Item;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * A fresh app for each test, with the host's part played here: started services run, posted
 * callbacks delivered, and what UpdateService sends to the home screen kept in {@link #widget}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Robolectric gives each test its own application, so preferences and the queues of started
     * intents begin empty.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until the app sends a widget update. widgetView needs it to be set.
     */
    protected RemoteViews widget;
    /**
     * Keyed by class name, so a later start of the same service reaches the instance that was
     * already created through startCommand, without a second onCreate.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    @Before
    public void freshApp() throws Exception {
        // A new process starts with no database helper of the last one.
        Field db = MyDb.class.getDeclaredField("mInstance");
        // The static field outlives a single test in the same JVM. Setting it to null means the
        // next helper is not one left over from an earlier test.
        db.setAccessible(true);
        db.set(null, null);
        // The widget manager's binder service is swapped for a proxy. The proxy records the
        // RemoteViews passed to updateAppWidgetProvider and returns null for every call, so widget
        // updates land in the widget field instead of going to a host.
        Field service = AppWidgetManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        Class<?> type = service.getType();
        service.set(AppWidgetManager.getInstance(app), Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[]{type}, (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        widget = (RemoteViews) args[1];
                    }
                    return null;
                }));
    }

    static void idle() {
        // Runs the tasks that are due now on the paused main looper. Delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every service start made so far, each service created once, as Android does. */
    @SuppressWarnings("unchecked")
    void runServices() throws Exception {
        // Idling first lets code already posted to the looper make its service starts before the
        // queue is read.
        idle();
        Intent started;
        // A service may start other services, so the loop keeps draining until no start is left.
        // For example, a start of OnClickWidgetService queues UpdateService with FLAG 2, and
        // UpdateService then runs in a later pass of the loop.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(name), started).create());
            }
            // withIntent sets the intent that this start delivers, so each run sees its own
            // extras, such as FLAG.
            services.get(name).withIntent(started).startCommand(0, 1);
            idle();
        }
    }

    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails unless the next started activity is the expected one. It then builds that activity
        // from the same intent, so its extras reach it, and runs it to the resumed state.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    Main_Activity openMain() {
        return Robolectric.buildActivity(Main_Activity.class).setup().get();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
    }

    /** Caches approved sentences s0, s1, ... with authors a0, a1, ... as downloads do. */
    void cacheApproved(int count) {
        // With count 3 this adds the rows id0/s0/a0 through id2/s2/a2, each with style 1.
        Sql_Word sql = new Sql_Word(app);
        for (int i = 0; i < count; i++) {
            Word_Item item = new Word_Item();
            item.setObjectID("id" + i);
            item.setWord("s" + i);
            item.setAuthor("a" + i);
            item.setStyle(1);
            sql.addWord(item);
        }
    }

    Words saveToCloud(String word, int style, int liker) {
        Words words = new Words();
        words.setwWord(word);
        // An empty author and no writer, so the review cards show these rows with the anonymous
        // name.
        words.setwAuthor("");
        words.setwStyle(style);
        words.setLiker(liker);
        // The result is not waited for. Callers use the returned object, for example for its
        // objectId.
        words.save(app, new SaveListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
        return words;
    }

    /** The cached rows as word/author, by word. */
    List<String> rows(String where) {
        List<String> rows = new ArrayList<>();
        Cursor c = MyDb.getInstance(app).getReadableDatabase()
                .rawQuery("select word, author from Table_Words where " + where + " order by word", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "/" + c.getString(1));
        }
        c.close();
        return rows;
    }

    View widgetView() {
        // Inflates the last recorded RemoteViews into a throwaway parent so tests can read its
        // views. It throws NullPointerException if no update was recorded.
        return widget.apply(app, new FrameLayout(app));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Looks the id up through the decor view, so views anywhere in the window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String toast() {
        // Only the latest toast is returned, so a check must come before the next toast is shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
