/*
 * Drives the main screen and the settings it shares with the widget and the lock screen. These
 * include the stored sentence, colour and size, the birthday panel, the drawer, collecting, hiding
 * the author, sharing, the colour picker, help, and the drawer links. Settings travel through the
 * "obrafen" preferences, so tests write or read them there. Widget checks go through runServices
 * and the recorded RemoteViews.
 */
package com.obrafen.oneword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrafen.oneword.appwidget.LockActivity;

import java.time.Duration;
import java.util.Arrays;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTest {

    private int icon(Main_Activity main, int id) {
        // Reads back the resource id the button's drawable was created from, so icon swaps can be
        // compared with mipmap ids.
        return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private float sp(int size) {
        // Sizes are stored in sp, but TextView reports pixels. This converts a size using the test
        // display's metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.getResources().getDisplayMetrics());
    }

    @Test
    public void mainScreenShowsStoredSentenceBirthdayPanelAndDrawer() {
        // With nothing stored, the word view shows its default prompt.
        assertEquals("点我，刷新", text(openMain(), R.id.tv_word));
        prefs().edit().putString("NowWord", "山高水长").putString("NowAuthor", "范仲淹")
                .putInt("TextColor", Color.YELLOW).putInt("TextSize", 24).commit();
        Main_Activity main = openMain();
        TextView word = (TextView) main.findViewById(R.id.tv_word);
        TextView author = (TextView) main.findViewById(R.id.tv_author);
        assertEquals("山高水长", word.getText().toString());
        assertEquals("——范仲淹", author.getText().toString());
        assertEquals(Color.YELLOW, word.getCurrentTextColor());
        assertEquals(Color.YELLOW, author.getCurrentTextColor());
        // The stored 24 sp is compared in pixels, and the delta allows for float rounding.
        assertEquals(sp(24), word.getTextSize(), 0.01);
        assertEquals(sp(24), author.getTextSize(), 0.01);

        // Repeats the panel's arithmetic: the days since the fixed birth date, then either a
        // greeting with the age on the birthday itself, or the days left until the next one.
        LocalDate today = LocalDate.now();
        LocalDate birth = LocalDate.of(2016, 10, 12);
        LocalDate next = birth.withYear(today.getYear());
        // A birthday that has already passed this year moves to next year. For example, a birthday
        // one day ago is about 364 days away.
        if (next.isBefore(today)) {
            next = next.plusYears(1);
        }
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(birth, today)), text(main, R.id.widget_tv));
        if (next.equals(today)) {
            assertEquals("生日快乐", text(main, R.id.widget_counttext));
            assertEquals((today.getYear() - 2016) + "周岁", text(main, R.id.widget_count));
        } else {
            assertEquals("公历生日", text(main, R.id.widget_counttext));
            assertEquals(ChronoUnit.DAYS.between(today, next) + "天", text(main, R.id.widget_count));
        }

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        // The home item toggles the drawer, so the second click closes it.
        shadowOf(main).clickMenuItem(android.R.id.home);
        drawFrames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        shadowOf(main).clickMenuItem(android.R.id.home);
        drawFrames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /** The frames that Android would draw, each of which moves the drawer on. */
    private void drawFrames(DrawerLayout drawer) {
        // Twenty frames of 50 ms give the drawer one second to settle. Each computeScroll call
        // moves it one step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void collectTogglesTheCurrentSentenceAndItsIcon() throws Exception {
        cacheApproved(5);
        Main_Activity main = openMain();
        // Refresh picks a cached sentence through the started service, and that sentence is stored
        // as NowWord.
        main.findViewById(R.id.ll_refresh).performClick();
        runServices();
        String word = prefs().getString("NowWord", "");
        main.findViewById(R.id.appiskeep).performClick();
        // Each word sN has the author aN, so s3 maps to s3/a3. Exactly that row becomes collected.
        assertEquals(Arrays.asList(word + "/a" + word.substring(1)), rows("collect = 1"));
        assertEquals(R.mipmap.keep, icon(main, R.id.appiskeep));
        main.findViewById(R.id.appiskeep).performClick();
        // A second click uncollects the row, leaving all five rows at 0.
        assertEquals(5, rows("collect = 0").size());
        assertEquals(R.mipmap.unkeep, icon(main, R.id.appiskeep));
    }

    @Test
    public void hideAuthorTogglesMainWidgetAndLockScreen() throws Exception {
        Main_Activity main = openMain();
        main.findViewById(R.id.apphide).performClick();
        runServices();
        assertTrue(prefs().getBoolean("Hide", false));
        assertEquals(R.mipmap.author_close, icon(main, R.id.apphide));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_author).getVisibility());
        // The widget removes the author view, while the main screen and the lock screen only make
        // it invisible, so it still takes up its space there.
        assertEquals(View.GONE, widgetView().findViewById(R.id.widget_author).getVisibility());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.lock_author).getVisibility());

        main.findViewById(R.id.apphide).performClick();
        runServices();
        assertEquals(R.mipmap.author_open, icon(main, R.id.apphide));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_author).getVisibility());
        // With the author shown again and no sentence stored, the widget and the lock screen show
        // the default author text.
        assertEquals("——一言一语", text(widgetView(), R.id.widget_author));
        lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertEquals("——一言一语", text(lock, R.id.lock_author));
    }

    @Test
    public void shareSendsTheSentenceWithTheSuffix() {
        openMain().findViewById(R.id.appshare).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // With no stored sentence, the share text is the default prompt followed by the suffix
        // line.
        assertEquals("点我，刷新\n——分享来自app一言一语", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void colourPickerSavesKeepsOrResetsTheColour() {
        Main_Activity main = openMain();
        TextView word = (TextView) main.findViewById(R.id.tv_word);
        ViewGroup palette = openPicker(main);
        ((ViewGroup) palette.getChildAt(0)).getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(0xFFF44336, prefs().getInt("TextColor", 0));
        assertEquals(0xFFF44336, word.getCurrentTextColor());

        palette = openPicker(main);
        ((ViewGroup) palette.getChildAt(0)).getChildAt(1).performClick();
        // Picking another swatch but pressing the negative button keeps the saved colour.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        idle();
        assertEquals(0xFFF44336, prefs().getInt("TextColor", 0));

        palette = openPicker(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The palette's third child resets the colour to white and closes the dialog without any
        // button being pressed.
        palette.getChildAt(2).performClick();
        idle();
        assertEquals(Color.WHITE, prefs().getInt("TextColor", 0));
        assertEquals(Color.WHITE, word.getCurrentTextColor());
        assertFalse(dialog.isShowing());
    }

    private ViewGroup openPicker(Main_Activity main) {
        main.findViewById(R.id.apptcolor).performClick();
        idle();
        // The dialog's custom frame holds the palette as its first child. Inside the palette, the
        // first child is a row of swatches.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    @Test
    public void textSizeIsSavedAndUsedByAllThreeViews() throws Exception {
        ActivityController<Main_Activity> controller = Robolectric.buildActivity(Main_Activity.class).setup();
        controller.get().findViewById(R.id.apptsize).performClick();
        SetTextSize setSize = next(SetTextSize.class);
        ((SeekBar) setSize.findViewById(R.id.size_seekbar)).setProgress(18);
        assertEquals(30, prefs().getInt("TextSize", 0));
        // Pausing and resuming lets the main screen read the size again. runServices runs any
        // pending service starts, after which the recorded widget should use 30 sp as well.
        controller.pause().resume();
        runServices();
        assertEquals(sp(30), ((TextView) controller.get().findViewById(R.id.tv_word)).getTextSize(), 0.01);
        assertEquals(sp(30), ((TextView) widgetView().findViewById(R.id.widget_word)).getTextSize(), 0.01);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertEquals(sp(30), ((TextView) lock.findViewById(R.id.lock_word)).getTextSize(), 0.01);
    }

    @Test
    public void helpDialogClosesWithItsButton() {
        openMain().findViewById(R.id.apphelp).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The help dialog closes through its own button.
        help.findViewById(R.id.btn_add_alarm).performClick();
        idle();
        assertFalse(help.isShowing());
    }

    @Test
    public void linksOpenTheStorePagesAndTheGroup() {
        Main_Activity main = openMain();
        // Each link starts an intent carrying the store page for its package. The group link goes
        // through a confirm dialog first.
        main.findViewById(R.id.sharebirthday).performClick();
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.obrafen.birthdays",
                shadowOf(app).getNextStartedActivity().getDataString());
        main.findViewById(R.id.share2048).performClick();
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.obrafen.game2048s",
                shadowOf(app).getNextStartedActivity().getDataString());
        main.findViewById(R.id.joinUs).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
    }

    @Test
    public void unmadeDrawerItemsSayNotYet() {
        Main_Activity main = openMain();
        // Each of the four unfinished drawer items answers with its own toast.
        main.findViewById(R.id.myFriends).performClick();
        assertEquals("开发者太懒了，这个功能还没做", toast());
        main.findViewById(R.id.myCollect).performClick();
        assertEquals("开发者太懒了，这个功能也没做", toast());
        main.findViewById(R.id.myDeliver).performClick();
        assertEquals("这个也没做，加入QQ群催他一下", toast());
        main.findViewById(R.id.setting).performClick();
        assertEquals("哎呀，也没做，你们先去审审吧", toast());
    }
}
