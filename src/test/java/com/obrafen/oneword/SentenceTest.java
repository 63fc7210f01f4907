/*
 * Drives the app under Robolectric and checks how a sentence is chosen and shown: UpdateService is
 * started with a FLAG extra, DataSource takes the next cached sentence along a saved order, and
 * the pick lands in the NowWord preference, the main screen, the lock screen and the widget. Each
 * test first starts or triggers work and then calls runServices before it asserts. The tests also
 * cover cloud downloads, restarting the order after 80% of it, the text shown with an empty cache,
 * the Sql_Word delete rules and hiding the author.
 */
package com.obrafen.oneword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.obrafen.oneword.appwidget.LockActivity;
import com.obrafen.oneword.appwidget.MyWidgetProvider;
import com.obrafen.oneword.appwidget.UpdateService;
import com.obrafen.oneword.sql.DataSource;
import com.obrafen.oneword.sql.Sql_Word;
import com.obrafen.oneword.sql.Word_Item;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SentenceTest extends AppTest {

    /**
     * Used with flag 0 or 9, no sentence is picked (9 redraws the widget only). Flag 1 picks one
     * without a broadcast, and flag 2 picks one and broadcasts changeUI, as the flag test below
     * asserts.
     */
    private void startUpdate(int flag) throws Exception {
        app.startService(new Intent(app, UpdateService.class).putExtra("FLAG", flag));
        runServices();
    }

    @Test
    public void refreshShowsTheNextSentenceOfTheSavedOrderEverywhere() throws Exception {
        // The cached rows read as sN by aN, which is why the author check strips the leading s and
        // puts a in its place.
        cacheApproved(5);
        Main_Activity main = openMain();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        runServices();
        main.findViewById(R.id.ll_refresh).performClick();
        runServices();
        // An index that was never saved reads 1, so the first pick is step 1 of the order.
        String word = "s" + prefs().getInt("Status_1", -1);
        // For example, if step 1 of the saved order holds 3, every view and NowWord must show s3.
        assertEquals(word, prefs().getString("NowWord", null));
        assertEquals(word, text(main, R.id.tv_word));
        assertEquals(word, text(lock, R.id.lock_word));
        assertEquals(word, text(widgetView(), R.id.widget_word));
        // The author is shown with a ——prefix, so for s3 this expects ——a3.
        assertEquals("——a" + word.substring(1), text(main, R.id.tv_author));
    }

    @Test
    public void cloudDownloadCountsReplacesTheCacheAndIsAskedForAgain() throws Exception {
        saveToCloud("云中一句", 1, 25);
        saveToCloud("待审一句", 0, 0);
        Sql_Word sql = new Sql_Word(app);
        cacheApproved(2);
        // Only id1, which the later collect = 1 check shows is s1, is collected, so it must
        // outlive the download.
        sql.setCollect("id1", 1);
        app.startService(new Intent(app, UpdateService.class));
        runServices();
        // One of the two cloud rows has style 1, so the count saved after the download is 1 and no
        // further download is requested.
        assertEquals(1, prefs().getInt("COUNT", 0));
        assertFalse(prefs().getBoolean("Needload", true));
        // The first start showed step 1 of 2 and restarted the order. Once step 1 is shown again,
        // 80% is passed and the same start downloads again, now from the saved count.
        startUpdate(2);
        startUpdate(2);
        // The uncollected s0 is replaced, the collected s1 stays, and only the approved cloud
        // sentence arrives, with author 匿名. The style-0 cloud row never reaches the cache.
        assertEquals(Arrays.asList("s1/a1", "云中一句/匿名"), rows("style = 1"));
        assertEquals(Arrays.asList("s1/a1"), rows("collect = 1"));
    }

    @Test
    public void widgetShowsTheSentenceAndATapGivesTheNextOne() throws Exception {
        cacheApproved(5);
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        // No service was started by hand; creating the widget alone must lead to a pick, as
        // NowWord is read right after.
        runServices();
        String first = prefs().getString("NowWord", null);
        View view = widgetView();
        assertEquals(first, text(view, R.id.widget_word));
        assertEquals("——a" + first.substring(1), text(view, R.id.widget_author));
        view.findViewById(R.id.widget_root_layout).performClick();
        runServices();
        String second = prefs().getString("NowWord", null);
        // With five rows and no restart yet, a tap must move to a different sentence.
        assertFalse(first.equals(second));
        assertEquals(second, text(widgetView(), R.id.widget_word));
    }

    @Test
    public void screenOnShowsTheLockScreenWhoseTapGivesTheNextSentence() throws Exception {
        cacheApproved(5);
        // Flag 1 picks a sentence first, so the lock screen opened by SCREEN_ON has one to show.
        startUpdate(1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        LockActivity lock = next(LockActivity.class);
        String first = prefs().getString("NowWord", null);
        assertEquals(first, text(lock, R.id.lock_word));
        lock.findViewById(R.id.lock_layout).performClick();
        runServices();
        // The same LockActivity instance is updated in place, and its text must match the newly
        // saved NowWord.
        assertFalse(first.equals(text(lock, R.id.lock_word)));
        assertEquals(prefs().getString("NowWord", null), text(lock, R.id.lock_word));
    }

    @Test
    public void dataSourceFollowsTheSavedOrderAndRestartsPast80Percent() {
        cacheApproved(3);
        DataSource source = new DataSource(app);
        // An order saved for five rows, before a download left three, is built again.
        source.saveArray(app, Arrays.asList(4, 3, 2, 1, 0));
        source.saveIndex(app, 1);
        String word = source.getWordData(app).getWord();
        // The five-step order cannot index three rows, so getWordData rebuilds it, and the word
        // comes from step 1 of the new order.
        assertEquals("s" + source.getArray(app, 1), word);
        source.saveArray(app, Arrays.asList(2, 0, 1));
        source.saveIndex(app, 1);
        // Order [2, 0, 1] at index 1 gives row 0, and the read advances the index to 2.
        assertEquals("s0", source.getWordData(app).getWord());
        assertEquals(2, source.getIndex(app));
        source.saveNeedload(app, false);
        // Needload is cleared so the restart below is caused by this read: step 2 gives row 1 and
        // the index would become 3.
        assertEquals("s1", source.getWordData(app).getWord());
        // 3 > 3 * 0.8: ask for a download and start the order again
        assertTrue(prefs().getBoolean("Needload", false));
        assertEquals(0, source.getIndex(app));
        // After the restart, the next read takes step 0 of the saved order and moves the index to
        // 1.
        Word_Item item = source.getWordData(app);
        assertEquals("s" + source.getArray(app, 0), item.getWord());
        assertEquals(1, source.getIndex(app));
    }

    @Test
    public void emptyCacheAsksForDownloadAndShowsTheFallback() throws Exception {
        DataSource source = new DataSource(app);
        source.saveNeedload(app, false);
        // With no rows, the item's word is null and a download is requested instead of failing.
        assertNull(source.getWordData(app).getWord());
        assertTrue(prefs().getBoolean("Needload", false));
        // A cloud with no approved sentences has saved a count of 0.
        prefs().edit().putInt("COUNT", 0).commit();
        startUpdate(1);
        // With no rows and a saved count of 0, flag 1 leaves the widget on its fallback sentence.
        assertEquals("点击小部件，可刷新句子", text(widgetView(), R.id.widget_word));
    }

    @Test
    public void deletesKeepCollectedUnreviewedAndNullRows() {
        Sql_Word sql = new Sql_Word(app);
        // Columns are word, style, collect and like; no author is set, so each row reads back as
        // word/null.
        Object[][] rows = {{"a", 1, 0, 0}, {"b", 1, 1, 0}, {"c", 1, null, 0}, {"d", 0, 0, 0},
                {"e", 0, 0, 1}, {"f", 0, 0, -1}, {"g", 0, 0, null}};
        for (Object[] row : rows) {
            ContentValues cv = new ContentValues();
            cv.put("word", (String) row[0]);
            cv.put("style", (Integer) row[1]);
            cv.put("collect", (Integer) row[2]);
            cv.put("like", (Integer) row[3]);
            sql.dbWriter.insert("Table_Words", null, cv);
        }
        // Only a goes: style 1 with collect 0. A null collect (c) is not treated as 0, and style-0
        // rows are untouched.
        sql.deleteUnCollect();
        assertEquals(Arrays.asList("b/null", "c/null", "d/null", "e/null", "f/null", "g/null"), rows("1"));
        // Rows with like 1 or -1 (e, f) go, while like 0 or null stays.
        sql.deleteChecked();
        assertEquals(Arrays.asList("b/null", "c/null", "d/null", "g/null"), rows("1"));
    }

    @Test
    public void updateFlagsPickRedrawBroadcastOrDoNothing() throws Exception {
        cacheApproved(5);
        prefs().edit().putBoolean("Needload", false).commit();
        // A null intent, like flag 0 right after it, must pick nothing.
        Robolectric.setupService(UpdateService.class).onStartCommand(null, 0, 1);
        startUpdate(0);
        assertNull(prefs().getString("NowWord", null));
        assertNull(widget);
        startUpdate(9);
        assertNull(prefs().getString("NowWord", null));
        // Flag 9 redraws the widget with its fallback text without picking a sentence.
        assertEquals("点我，刷新", text(widgetView(), R.id.widget_word));
        startUpdate(1);
        String picked = prefs().getString("NowWord", null);
        assertEquals(picked, text(widgetView(), R.id.widget_word));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        startUpdate(2);
        // Flag 2 picks a different sentence than flag 1 did, and is the only one here that
        // broadcasts changeUI.
        assertFalse(picked.equals(prefs().getString("NowWord", null)));
        assertEquals("com.obrafen.oneword.changeUI", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void authorIsLeftOutWhenHiddenOrOneCharacter() throws Exception {
        prefs().edit().putBoolean("Needload", false).putString("NowAuthor", "李").commit();
        // A one-character author is hidden everywhere. The widget uses GONE, while the lock and
        // main screens use INVISIBLE.
        startUpdate(9);
        assertEquals(View.GONE, widgetView().findViewById(R.id.widget_author).getVisibility());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.lock_author).getVisibility());
        assertEquals(View.INVISIBLE, openMain().findViewById(R.id.tv_author).getVisibility());
        prefs().edit().putString("NowAuthor", "李白").commit();
        startUpdate(9);
        // Two characters are enough to show the author, prefixed with ——.
        assertEquals("——李白", text(widgetView(), R.id.widget_author));
    }
}
