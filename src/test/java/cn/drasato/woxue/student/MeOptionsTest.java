/*
 * Tests the "me" screens that don't draw pictures: the class list grouped by term, the empty panel
 * shown when there are no classes or no network, and the more-options page. The more-options tests
 * cover the code and card links, the update check, a push toggle stored per user, clearing the
 * download cache and logging out. Tests sign in or set the user preferences first, then launch
 * screens and drive them through the shared test base. The shown and confirm helpers find
 * on-screen text anywhere in a window and accept the confirmation popup that several rows open.
 */
package cn.drasato.woxue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drasato.woxue.student.activity.ClassTeacherMessageHistoryActivity;
import cn.drasato.woxue.student.activity.LoginActivity;
import cn.drasato.woxue.student.activity.MainActivity;
import cn.drasato.woxue.student.activity.MoreOptionsActivity;
import cn.drasato.woxue.student.activity.MyClassActivity;
import cn.drasato.woxue.student.activity.MyCodeActivity;
import cn.drasato.woxue.student.activity.SplashActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;
import cn.drasato.woxue.student.bean.DownloadFile;
import cn.drasato.woxue.student.bean.MyClassItem;
import cn.drasato.woxue.student.db.DBService;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;

import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** J58/J29 my classes; J62, J64–J68 more options. */
public class MeOptionsTest extends AppTestBase {

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first view in the window whose text contains the given string, ignoring case, as
     * findViewsWithText matches; null when none does.
     */
    private View shown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Clicks a row that asks for confirmation, checks the popup is showing, and presses its
     * confirm button.
     */
    private void confirm(Activity activity, int row) {
        click(activity, row);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_OnClick).performClick();
    }

    @Test
    public void myClassesShowUnderTheirTermAndOpenTheirMessages() throws Exception {
        signIn();
        final MyClassActivity classes = launch(MyClassActivity.class);
        assertEquals(string(R.string.my_class), text(classes, R.id.common_text_tv));
        final StickyListHeadersListView list = (StickyListHeadersListView) classes.findViewById(R.id.list_my_class);
        // The list fills in after a server reply, so this waits for both the adapter and a class
        // title to appear.
        waitFor("the classes", () -> list.getAdapter() != null && shown(classes, "三年级数学秋季班") != null);
        // Two classes are listed, grouped under the header "2015年秋季", with a long title shown in
        // full.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(shown(classes, "2015年秋季") != null);
        assertTrue(shown(classes, "三年级英语秋季班（周日下午班，李明和同学们一起学）") != null);
        assertEquals(View.GONE, classes.findViewById(R.id.my_class_is_null).getVisibility());

        ((View) shown(classes, "三年级数学秋季班").getParent()).performClick();
        Intent intent = nextStarted();
        MyClassItem item = (MyClassItem) intent.getSerializableExtra("MyClassItem");
        assertEquals("BJ15M301", item.getClassCode());
        ClassTeacherMessageHistoryActivity history = launch(ClassTeacherMessageHistoryActivity.class, intent);
        assertEquals("三年级数学秋季班", text(history, R.id.common_text_tv));
    }

    @Test
    public void noClassesOrNoNetworkShowTheEmptyPanel() throws Exception {
        // User 10002 has a valid token but no classes, so the empty panel must appear once the
        // reply arrives.
        prefs("USERID", "10002", "ACCESSTOKEN", server.issueToken("10002"));
        final MyClassActivity none = launch(MyClassActivity.class);
        waitFor("the empty panel", () -> none.findViewById(R.id.my_class_is_null).getVisibility() == View.VISIBLE);

        signIn();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the empty panel is already visible when launch returns, with no
        // wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(View.VISIBLE, launch(MyClassActivity.class).findViewById(R.id.my_class_is_null).getVisibility());
    }

    @Test
    public void moreOptionsOpenCodesAndOneCardAndCheckForUpdates() throws Exception {
        String token = signIn();
        MoreOptionsActivity more = launch(MoreOptionsActivity.class);
        assertEquals(string(R.string.more_options), text(more, R.id.common_text_tv));
        // The version label may carry padding, so it is trimmed before comparing.
        assertEquals("V 1.0", text(more, R.id.more_option_new_version_number).trim());

        click(more, R.id.more_option_my_code_rl);
        follow(MyCodeActivity.class);
        click(more, R.id.more_option_my_card_rl);
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The one-card link is the sign-on page with the student code and the current access token
        // as query values.
        assertEquals("http://sso.example/Mobile/LoginSSO.aspx?StudentCode=BJ2015001&U2Token=" + token,
                web.getStringExtra("UrlString"));

        click(more, R.id.more_option_new_version_rl);
        waitFor("the update answer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message) != null);
        assertEquals("当前已经是最新版本！", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.custom_dialog_message)).getText().toString());
    }

    @Test
    public void pushToggleIsKeptPerUserAndAppliedAtStart() throws Exception {
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        PushAgent push = PushAgent.getInstance(app);
        // Push is turned off first, to show that opening the options screen turns it back on when
        // the stored toggle is off.
        push.disable();
        MoreOptionsActivity more = launch(MoreOptionsActivity.class);
        assertTrue(push.isEnabled());

        click(more, R.id.mWidgetRowAction);
        // The toggle is stored under the user id followed by "TOGGLE"; switching it on disables
        // push.
        assertTrue(SharedPreferencesUtils.getPrefBoolean(app, "10001TOGGLE", false));
        assertFalse(push.isEnabled());
        // Push is turned on behind the app's back; the splash screen must apply the stored toggle
        // and turn it off again.
        push.enable();
        launch(SplashActivity.class);
        assertFalse(push.isEnabled());

        // Switching the toggle back clears the stored flag and turns push on again.
        click(launch(MoreOptionsActivity.class), R.id.mWidgetRowAction);
        assertFalse(SharedPreferencesUtils.getPrefBoolean(app, "10001TOGGLE", true));
        assertTrue(push.isEnabled());
    }

    @Test
    public void clearCacheShowsTheSizeAndDeletesTheDownloads() throws Exception {
        signIn();
        File file = new File(WoXueApplication.File_ROOT_DIR + "课堂笔记.txt");
        // 3 × 1048576 bytes is 3 MiB, which the cache row shows as "3.0MB".
        Files.write(file.toPath(), new byte[3 * 1048576]);
        DownloadFile df = new DownloadFile();
        df.setUserId("10001");
        df.setFullPath("班级共享/课堂笔记.txt");
        df.setFileName("课堂笔记.txt");
        df.setState("1");
        df.setFileSDPath(file.getPath());
        DBService.getInstance(RuntimeEnvironment.getApplication()).insertItemDownloadFile(df);

        MoreOptionsActivity more = launch(MoreOptionsActivity.class);
        assertEquals("3.0MB", text(more, R.id.more_option_empty_cache_size));
        confirm(more, R.id.more_option_empty_cache_rl);
        assertFalse(file.exists());
        assertNull(DBService.getInstance(more).getItemDownloadFile("10001", "班级共享/课堂笔记.txt"));
        // After clearing, the file and its row are gone and the size drops to "0.0MB".
        assertEquals("0.0MB", text(more, R.id.more_option_empty_cache_size));
    }

    @Test
    public void logOutClosesTheScreensClearsTheLoginAndOpensLogin() throws Exception {
        signIn();
        // A login count of 2 must fall back to 1 after logging out.
        WoXueApplication.Login_Time = 2;
        final MainActivity main = launch(MainActivity.class);
        final MoreOptionsActivity more = launch(MoreOptionsActivity.class);
        // Waits for two token checks, one for each screen just launched, before confirming the
        // logout.
        waitForTokenChecks(2);
        confirm(more, R.id.more_options_quit);
        waitFor("the screens to close", () -> main.isFinishing() && more.isFinishing());
        LoginActivity login = follow(LoginActivity.class);
        settle();
        assertFalse(login.isFinishing());
        assertEquals("0", pref("LOGIN_FLAG"));
        // Logging out sets LOGIN_FLAG to "0" and empties every listed preference.
        for (String key : new String[] {"STUDENTNAME", "STUDENTCODE", "SCHOOLID", "SCHOOLNAME", "USERID", "ACCESSTOKEN",
                "CARDCODE", "SIGNURL"}) {
            assertEquals(key, "", pref(key));
        }
        assertEquals(1, WoXueApplication.Login_Time);
    }
}
