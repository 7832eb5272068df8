/*
 * Runs the app from its splash screen inside Robolectric and reports where it ends up. It first
 * seeds saved preferences: an optional stored login chosen by a system property, then any extra
 * key=value pairs. After launching the splash activity, it keeps taking the next activity the app
 * asked to start. Each one is created through create, start and resume, until no request arrives
 * within the waiting window. Then it lets queued work run, prints the visible text of the last
 * screen and saves a PNG of its decor view.
 */
package cn.drasato.woxue.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.drasato.woxue.student.activity.SplashActivity;
import cn.drasato.woxue.student.util.encrypt.AESX3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (not a test; the README's start command runs it): starts the backend stand-in,
 * launches SplashActivity, launches each activity the app starts in turn as Android would, then
 * prints the screen it lands on and writes a PNG of it.
 *
 * Options (system properties): start.login = none | passport | phone (a saved login of the seeded
 * account 13800000001), start.prefs = KEY=VALUE,KEY=VALUE (more saved preferences),
 * start.png = where the picture goes (target/start.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        String login = System.getProperty("start.login", "none");
        if ("passport".equals(login)) {
            // Passport login: type 1, with the password stored in its AESX3-encoded form.
            prefs("LOGIN_FLAG", "1", "LOGIN_TYPE", "1", "LOGIN_NAME", "13800000001",
                    "LOGIN_PW", AESX3.Encode("pass1234", "YOUR_AES_KEY"));
        } else if ("phone".equals(login)) {
            // Phone login: type 2, with a backend-issued token for account 10001 saved alongside.
            prefs("LOGIN_FLAG", "1", "LOGIN_TYPE", "2", "LOGIN_NAME", "13800000001",
                    "LOGIN_PW", AESX3.Encode("李明", "YOUR_AES_KEY"), "ACCESSTOKEN", server.issueToken("10001"));
        }
        for (String pair : System.getProperty("start.prefs", "").split(",")) {
            if (pair.contains("=")) {
                // Splits at the first '=', so a=b=c sets key a to b=c; entries without '=',
                // including the empty default, are skipped.
                prefs(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Activity screen = launch(SplashActivity.class);
        System.out.println("[start] " + screen.getClass().getSimpleName());
        // Each launched screen may start another; the chain ends when waitForStart returns null.
        for (Intent next; (next = waitForStart()) != null; ) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("[start] -> " + type.getSimpleName());
        }
        // Lets network answers and delayed messages on the last screen run before its text and
        // picture are taken.
        settle();
        StringBuilder text = new StringBuilder();
        collectText(screen.getWindow().getDecorView(), text);
        System.out.println("[start] screen: " + screen.getClass().getName());
        System.out.println("[start] text: " + text.toString().trim());
        File png = new File(System.getProperty("start.png", "target/start.png"));
        write(screen.getWindow().getDecorView(), png);
        System.out.println("[start] picture: " + png.getAbsolutePath());
    }

    private Intent waitForStart() throws Exception {
        // Up to 30 settle rounds of 20 × 100 ms of looper time each, so about 60 s of app time
        // pass before it gives up.
        for (int i = 0; i < 30; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle();
        }
        return null;
    }

    private static void collectText(View view, StringBuilder into) {
        // An invisible or gone view hides its whole subtree, so recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Empty text falls back to the hint, shown in parentheses; with neither, nothing is
            // added.
            if (t != null && t.length() > 0) {
                into.append(t).append(" | ");
            } else if (hint != null) {
                into.append('(').append(hint).append(") | ");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static void write(View root, File png) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so a root that was never laid out
        // still gets a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a bare file name such as start.png a parent directory that mkdirs
        // can create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
