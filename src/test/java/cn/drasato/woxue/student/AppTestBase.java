package cn.drasato.woxue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import cn.drasato.woxue.student.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.BackendServer;

/**
 * Runs the app's screens in Robolectric against a fresh backend stand-in for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    public interface Condition {
        boolean met() throws Exception;
    }

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start(0);
        System.setProperty("woxue.backend", server.url());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        WoXueApplication.Login_Time = 1;
        // a screen that the manifest lacks fails as it would on Android; the phone's other apps are there
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        otherApps();
    }

    /** The gallery, camera, file viewers, mail and browser that the app hands its intents to. */
    private void otherApps() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName other = new ComponentName("com.example.other", "com.example.other.OtherApp");
        packages.addActivityIfNotPresent(other);
        IntentFilter typed = new IntentFilter(Intent.ACTION_VIEW);
        typed.addAction(Intent.ACTION_PICK);
        typed.addDataType("*/*");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addAction(Intent.ACTION_SENDTO);
        for (String scheme : new String[]{"http", "https", "mailto"}) {
            links.addDataScheme(scheme);
        }
        IntentFilter camera = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        for (IntentFilter filter : new IntentFilter[]{typed, links, camera}) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(other, filter);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Saves preferences as key, value, key, value ... */
    protected void prefs(String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            SharedPreferencesUtils.setPrefString(RuntimeEnvironment.getApplication(), keyValues[i], keyValues[i + 1]);
        }
    }

    protected String pref(String key) {
        return SharedPreferencesUtils.getPrefString(RuntimeEnvironment.getApplication(), key, "");
    }

    /** Signs the seeded account 10001 (student BJ2015001) in, as a passport login leaves the prefs. */
    protected String signIn() {
        String token = server.issueToken("10001");
        prefs("USERID", "10001", "ACCESSTOKEN", token, "LOGIN_FLAG", "1", "LOGIN_TYPE", "1",
                "USER_NAME", "李明家长", "STUDENTNAME", "李明", "STUDENTCODE", "BJ2015001",
                "SCHOOLID", "1", "SCHOOLNAME", "北京学校", "CARDCODE", "CARD0001",
                "SIGNURL", "http://sign.example/signin?studentCode=BJ2015001");
        return token;
    }

    /** Runs the main looper (and its clock) until the condition holds, while the network answers. */
    protected void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Waits until this many answers to the screens' token checks (BaseActivity.onResume) have been handled. */
    protected void waitForTokenChecks(final int answers) throws Exception {
        waitFor(answers + " token checks", () -> ShadowLog.getLogsForTag("HTTP").stream()
                .filter(item -> "resetAccessToken response received".equals(item.msg)).count() >= answers);
    }

    /** Lets pending answers and delayed messages run for a while. */
    protected void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent nextStarted() throws Exception {
        final Intent[] found = new Intent[1];
        waitFor("an activity to start", () -> (found[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return found[0];
    }

    /** Waits for the next started activity, checks its class and launches it as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) throws Exception {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the toast, then forgets it so that a later wait needs a new one. */
    protected void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    protected String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
