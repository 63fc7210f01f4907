/*
 * Exercises the cloud-backed screens against the Bmob client as the test setup provides it: adding
 * sentences, reviewing cards by swiping, registering, logging in and out, picking a photo, and
 * filling in a name from the phone's line number. Each test builds its state directly through the
 * client or the cache and drives the screens with clicks. It then idles the looper so listener
 * callbacks arrive, and finally checks toasts, cloud rows, cached rows and preferences.
 */
package com.obrafen.oneword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrafen.oneword.flingswipe.SwipeFlingAdapterView;
import com.obrafen.oneword.sql.Sql_Word;
import com.obrafen.oneword.sql.Word_Item;
import com.obrafen.oneword.swipecards.CardMode;
import com.obrafen.oneword.swipecards.ReviewActivity;
import com.obrafen.oneword.user.PersonActivity;
import com.obrafen.oneword.user.RegisterActivity;
import com.obrafen.oneword.user.User;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CloudTest extends AppTest {

    private List<Words> cloudWords() {
        final List<Words> found = new ArrayList<>();
        // Reads every Words row from the cloud. Results appear only after idle delivers the
        // listener call, and an error leaves the list empty.
        new BmobQuery<Words>().findObjects(app, new FindListener<Words>() {
            @Override
            public void onSuccess(List<Words> list) {
                found.addAll(list);
            }

            @Override
            public void onError(int i, String s) {
            }
        });
        idle();
        return found;
    }

    private void signUp(String name, String password, String phone) {
        User user = new User();
        user.setUsername(name);
        user.setPassword(password);
        user.setMobilePhoneNumber(phone);
        // A successful sign-up also makes the new user current. The add test relies on this when
        // it expects a writer.
        user.signUp(app, new SaveListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
        idle();
    }

    private RegisterActivity openRegister(String name, String password) {
        // Goes through the main screen's user entry. With no one logged in, this opens the
        // register screen, which next then checks.
        openMain().findViewById(R.id.userInfo).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.layout_username)).setText(name);
        ((EditText) register.findViewById(R.id.layout_psd)).setText(password);
        return register;
    }

    private AddActivity openAdd(String word, String author) {
        // Reaches the add screen through the main screen's button, as a user would.
        openMain().findViewById(R.id.btn_add).performClick();
        AddActivity add = next(AddActivity.class);
        ((EditText) add.findViewById(R.id.add_word)).setText(word);
        ((EditText) add.findViewById(R.id.add_author)).setText(author);
        return add;
    }

    @Test
    public void addSendsANewSentenceForReviewWithItsWriter() {
        signUp("小明", "pw", null);
        AddActivity add = openAdd("千里之行，始于足下", "老子");
        add.findViewById(R.id.add_send).performClick();
        idle();
        assertEquals("发布成功，等待审核", toast());
        // The add screen closes itself only after a successful save.
        assertTrue(add.isFinishing());
        Words sent = cloudWords().get(0);
        assertEquals("千里之行，始于足下", sent.getwWord());
        assertEquals("老子", sent.getwAuthor());
        // New sentences start at style 0 with no likes, which is the state the review screen
        // downloads.
        assertEquals(0, (int) sent.getwStyle());
        assertEquals(0, (int) sent.getLiker());
        assertEquals("小明", sent.getWriter().getUsername());
    }

    @Test
    public void addRefusesAnEmptySentenceAndSendsNoWriterWhenLoggedOut() {
        // A sentence of only spaces is trimmed to empty, so nothing is sent.
        AddActivity add = openAdd("  ", "老子");
        add.findViewById(R.id.add_send).performClick();
        idle();
        assertEquals("言语不能为空", toast());
        assertTrue(cloudWords().isEmpty());
        ((EditText) add.findViewById(R.id.add_word)).setText("无名之句");
        ((EditText) add.findViewById(R.id.add_author)).setText("");
        add.findViewById(R.id.add_send).performClick();
        idle();
        // An empty author is sent as "". The writer is null because no one is logged in.
        assertEquals("", cloudWords().get(0).getwAuthor());
        assertNull(cloudWords().get(0).getWriter());
    }

    private CardMode topCard(ReviewActivity review) {
        // The adapter's first item is the card on top of the stack.
        return (CardMode) ((SwipeFlingAdapterView) review.findViewById(R.id.frame)).getAdapter().getItem(0);
    }

    /** Lets the frames of a second pass: layouts and the cards' animations. */
    private void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void swipe(ReviewActivity review, int button) {
        // A click on a side button flings the top card that way. frames then waits for the fling
        // to finish, so the next card is on top for the following swipe.
        review.findViewById(button).performClick();
        frames();
    }

    @Test
    public void reviewSubmitsTenLikesAndApprovesAtTwenty() {
        // 19 likes plus one more gives 20, the count at which this test expects the sentence to be
        // approved.
        Words popular = saveToCloud("众望所归", 0, 19);
        Words disliked = saveToCloud("不受欢迎", 0, 0);
        for (int i = 0; i < 9; i++) {
            saveToCloud("待审" + i, 0, 0);
        }
        Main_Activity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_check);
        ReviewActivity review = next(ReviewActivity.class);
        frames();
        // All eleven pending rows are downloaded.
        assertEquals("成功下载11条", toast());
        assertEquals("众望所归", topCard(review).getCard_word());
        assertEquals("——匿名", topCard(review).getCard_author());
        // The first card is liked, the second disliked, and the next eight liked. That makes ten
        // decisions, which the test expects to be sent as one batch.
        swipe(review, R.id.right);
        swipe(review, R.id.left);
        for (int i = 0; i < 8; i++) {
            swipe(review, R.id.right);
        }
        idle();
        assertEquals("审批成功提交10条", toast());
        // A like adds one and a dislike subtracts one. So 19 + 1 gives 20 with style 1, 0 - 1
        // gives -1 with style still 0, and each of 待审0 to 待审7 ends at 1, while the unswiped 待审8
        // stays at 0.
        for (Words words : cloudWords()) {
            if (words.getObjectId().equals(popular.getObjectId())) {
                assertEquals(20, (int) words.getLiker());
                assertEquals(1, (int) words.getwStyle());
            } else if (words.getObjectId().equals(disliked.getObjectId())) {
                assertEquals(-1, (int) words.getLiker());
                assertEquals(0, (int) words.getwStyle());
            } else {
                assertEquals(words.getwWord().equals("待审8") ? 0 : 1, (int) words.getLiker());
            }
        }
        // Rows that have been decided leave the cache, so only the unswiped 待审8 remains.
        assertEquals(Arrays.asList("待审8/匿名"), rows("1"));
    }

    /** Likes the first cards of the stack one after another, as the stack reports them leaving. */
    private void like(ReviewActivity review, int count) throws Exception {
        // The library keeps the fling listener in a private field. Reading it lets the test fire
        // card exits directly, without any animation.
        Field field = com.lorentzos.flingswipe.SwipeFlingAdapterView.class.getDeclaredField("mFlingListener");
        field.setAccessible(true);
        SwipeFlingAdapterView frame = review.findViewById(R.id.frame);
        SwipeFlingAdapterView.onFlingListener listener = (SwipeFlingAdapterView.onFlingListener) field.get(frame);
        for (int i = 0; i < count; i++) {
            // Calls the listener as the stack would on a right exit, with the i-th item of the
            // adapter.
            listener.onRightCardExit(frame.getAdapter().getItem(i));
        }
    }

    @Test
    public void reviewKeepsTheLikesMadeWhileTenAreSent() throws Exception {
        // Eleven pending rows. Ten likes fill one batch, and the eleventh like is made while that
        // batch is being sent.
        for (int i = 0; i < 11; i++) {
            saveToCloud("待审" + i, 0, 0);
        }
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        like(review, 11);
        idle();
        assertEquals("审批成功提交10条", toast());
        // After the ten are sent, the only cached row that still holds a like is 待审10, so the
        // later like was not lost.
        assertEquals(Arrays.asList("待审10/匿名"), rows("like <> 0"));
    }

    @Test
    public void reviewDownloadsOnceWhileADownloadIsPending() throws Exception {
        // Two cached rows with ids but no word act as pending cards.
        Sql_Word sql = new Sql_Word(app);
        for (int i = 0; i < 2; i++) {
            Word_Item item = new Word_Item();
            item.setObjectID("r" + i);
            sql.addWord(item);
        }
        saveToCloud("新句", 0, 0);
        // Liking both cards empties the stack, which starts a download. A single 新句 row in the
        // cache shows that the download ran once, not once for each like.
        like(Robolectric.buildActivity(ReviewActivity.class).setup().get(), 2);
        idle();
        assertEquals(Arrays.asList("新句/匿名"), rows("word is not null"));
    }

    @Test
    public void reviewWithNothingToReviewShowsTheEmptyStackCard() {
        // The cloud is empty here, so the download finds nothing.
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        frames();
        assertEquals("没有待审核的言语了，添加一条吧", toast());
        // When nothing is found, the stack shows a placeholder card with a prompt to add a
        // sentence.
        assertEquals("审贴这么太勤快，都被你审完啦\n自己去发布一条吧！", topCard(review).getCard_word());
        // Both buttons show whole at the default screen, 320x470 dp.
        int windowHeight = review.getWindow().getDecorView().getHeight();
        for (int button : new int[] {R.id.left, R.id.right}) {
            int[] at = new int[2];
            review.findViewById(button).getLocationInWindow(at);
            // The bottom edge of each button must lie within the window's height.
            assertTrue(at[1] + review.findViewById(button).getHeight() <= windowHeight);
        }
    }

    @Test
    public void registerSignsUpAndRefusesEmptyOrTakenNames() {
        // An empty name is refused before any cloud call is made.
        RegisterActivity register = openRegister("", "pw");
        register.findViewById(R.id.layout_register).performClick();
        assertEquals("用户名和密码不能为空", toast());
        register = openRegister("小红", "pw");
        register.findViewById(R.id.layout_register).performClick();
        idle();
        assertEquals("注册成功", toast());
        assertEquals("小红", BmobUser.getCurrentUser(app).getUsername());
        // A successful sign-up also stores the name under UserName.
        assertEquals("小红", prefs().getString("UserName", null));
        // Signing up again with the same name fails, and the toast carries the client's error
        // text.
        register.findViewById(R.id.layout_register).performClick();
        idle();
        assertTrue(toast().startsWith("注册失败") && toast().contains("taken"));
    }

    @Test
    public void loginWithTheRightPasswordReturnsToTheMainScreen() {
        signUp("小刚", "right", null);
        // Logging out first means the user entry opens the register screen and the login starts
        // with no current user.
        BmobUser.logOut(app);
        RegisterActivity register = openRegister("小刚", "wrong");
        register.findViewById(R.id.layout_login).performClick();
        idle();
        // A wrong password shows the client's message without any change.
        assertEquals("username or password incorrect.", toast());
        ((EditText) register.findViewById(R.id.layout_psd)).setText("right");
        register.findViewById(R.id.layout_login).performClick();
        idle();
        assertEquals("登录成功", toast());
        assertTrue(register.isFinishing());
        // A successful login finishes the register screen and opens a new main screen, whose
        // drawer header shows the name.
        Main_Activity main = next(Main_Activity.class);
        assertEquals("小刚", text(main, R.id.per_name));
    }

    /** The gallery's content provider, which answers with the picked file's path. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row holding the same path. Under /names the column is
            // named _display_name; otherwise it is MediaStore's DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    uri.getPath().startsWith("/names") ? "_display_name" : MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/me.png"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The image that the loader puts in the view, without its size. */
    private String shown(Activity activity, int id) {
        return ImageLoader.getInstance().getLoadingUriForView((ImageView) activity.findViewById(id)).split("_")[0];
    }

    @Test
    public void pickedPhotoIsSavedAndShownInAllThreePlaces() {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        signUp("小芳", "pw", null);
        BmobUser.logOut(app);
        // Both fields are empty because only the photo button is used.
        RegisterActivity register = openRegister("", "");
        register.findViewById(R.id.layout_photo).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A gallery without the file path column gives no path.
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/names/1")));
        assertNull(prefs().getString("PhotoPath", null));
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        assertEquals("/sdcard/me.png", prefs().getString("PhotoPath", null));
        assertEquals("file:///sdcard/me.png", shown(register, R.id.layout_photo));
        // The main screen and the person screen are created after the pick, and both show the same
        // saved file.
        Main_Activity main = openMain();
        assertEquals("file:///sdcard/me.png", shown(main, R.id.per_photo));
        assertEquals("file:///sdcard/me.png", shown(Robolectric.setupActivity(PersonActivity.class), R.id.per_photo1));
    }

    @Test
    public void personGreetsTheUserAndLogsOut() {
        signUp("小华", "pw", null);
        Main_Activity main = openMain();
        main.findViewById(R.id.userInfo).performClick();
        PersonActivity person = next(PersonActivity.class);
        // The person screen greets the current user by name.
        assertEquals("小华，你好", text(person, R.id.per_name1));
        person.findViewById(R.id.layout_loginout).performClick();
        // Logging out clears the current user and closes the screen. After that, the user entry
        // leads to registration again.
        assertEquals("已退出登录", toast());
        assertTrue(person.isFinishing());
        assertNull(BmobUser.getCurrentUser(app));
        main.findViewById(R.id.userInfo).performClick();
        next(RegisterActivity.class);
    }

    @Test
    public void lineNumberFillsTheNameOfItsUser() {
        signUp("小李", "pw", "13800000000");
        BmobUser.logOut(app);
        // The permission and the line number are set on the shadows so that the register screen
        // can read the phone's number.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000000");
        RegisterActivity register = openRegister("", "");
        // A login with empty fields asks for them. By then the name field has already been filled
        // with the user whose mobile number matches the line.
        register.findViewById(R.id.layout_login).performClick();
        idle();
        assertEquals("请输入用户名和密码", toast());
        assertEquals("小李", ((EditText) register.findViewById(R.id.layout_username)).getText().toString());
    }
}
