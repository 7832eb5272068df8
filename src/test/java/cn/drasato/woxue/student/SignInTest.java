/*
 * Covers how the start screen routes, passport sign-in and its field checks, the help and
 * new-student links, the token check on resume, and the main screen's tabs. Tests launch a screen,
 * follow the one that opens next, then read the saved preferences and the server's tokens to
 * confirm what was stored. passportLogin starts from the splash screen in phone mode and switches
 * to passport mode, asserting that the static flag changed, so every passport test begins from the
 * same state.
 */
package cn.drasato.woxue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.drasato.woxue.student.activity.LoginActivity;
import cn.drasato.woxue.student.activity.MainActivity;
import cn.drasato.woxue.student.activity.MoreInfoActivity;
import cn.drasato.woxue.student.activity.SplashActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;
import cn.drasato.woxue.student.fragment.AlertDialogFragment;
import cn.drasato.woxue.student.util.encrypt.AESX3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J1, J3, J4, J5, J10, J11: start, passport sign-in, help links, token check, main tabs. */
public class SignInTest extends AppTestBase {

    private LoginActivity passportLogin() throws Exception {
        // The flag is set to true first, so the click on passport_tv is what leaves it false.
        LoginActivity.isPhoneLogin = true; // as a new process has it
        launch(SplashActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        click(login, R.id.passport_tv);
        assertFalse(LoginActivity.isPhoneLogin);
        return login;
    }

    @Test
    public void startWithoutSavedLoginOpensLogin() throws Exception {
        launch(SplashActivity.class);
        follow(LoginActivity.class);
    }

    @Test
    public void startWithSavedPassportLoginSignsInAgain() throws Exception {
        // LOGIN_TYPE 1 is the passport kind. No token is seeded, so the token checked below must
        // come from a new sign-in with the saved account and decrypted password.
        prefs("LOGIN_FLAG", "1", "LOGIN_TYPE", "1", "LOGIN_NAME", "liming@example.com",
                "LOGIN_PW", AESX3.Encode("pass1234", "YOUR_AES_KEY"));
        launch(SplashActivity.class);
        follow(MainActivity.class);
        assertEquals("10001", pref("USERID"));
        assertEquals("BJ2015001", pref("STUDENTCODE"));
        assertEquals("10001", server.userOf(pref("ACCESSTOKEN")));
    }

    @Test
    public void startWithSavedPassportLoginAndNoNetworkOpensLogin() throws Exception {
        prefs("LOGIN_FLAG", "1", "LOGIN_TYPE", "1", "LOGIN_NAME", "liming@example.com",
                "LOGIN_PW", AESX3.Encode("pass1234", "YOUR_AES_KEY"));
        // With the backend unreachable, the saved passport sign-in cannot complete and the splash
        // screen opens the sign-in form.
        System.setProperty("woxue.backend", "http://127.0.0.1:1");
        launch(SplashActivity.class);
        follow(LoginActivity.class);
    }

    @Test
    public void passportSignInStoresTheStudentAndOpensMain() throws Exception {
        LoginActivity login = passportLogin();
        // A phone number is accepted as the passport account, as an email is in the other tests.
        type(login, R.id.account_et, "13800000001");
        type(login, R.id.password_et, "pass1234");
        click(login, R.id.next_btn);
        follow(MainActivity.class);
        assertEquals("10001", pref("USERID"));
        assertEquals("10001", server.userOf(pref("ACCESSTOKEN")));
        assertEquals("李明", pref("STUDENTNAME"));
        assertEquals("BJ2015001", pref("STUDENTCODE"));
        assertEquals("1", pref("SCHOOLID"));
        assertEquals("北京学校", pref("SCHOOLNAME"));
        // In the passport flow CARDCODE is already stored when the main screen opens, so it is
        // read at once.
        assertEquals("CARD0001", pref("CARDCODE"));
        assertEquals("1", pref("LOGIN_FLAG"));
        assertEquals("1", pref("LOGIN_TYPE"));
        assertEquals("pass1234", AESX3.aesDecode(pref("LOGIN_PW"), "YOUR_AES_KEY"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = passportLogin();
        type(login, R.id.account_et, "liming@example.com");
        type(login, R.id.password_et, "wrong");
        click(login, R.id.next_btn);
        waitForToast("用户名或密码错误");
        // A refused sign-in stores no token.
        assertEquals("", pref("ACCESSTOKEN"));
    }

    @Test
    public void unboundAccountShowsSignInfoThenMoreInfo() throws Exception {
        LoginActivity login = passportLogin();
        // This account leads to the sign_info dialog instead of the main screen, and from there to
        // MoreInfoActivity.
        type(login, R.id.account_et, "13800000002");
        type(login, R.id.password_et, "pass5678");
        click(login, R.id.next_btn);
        waitFor("sign_info dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.word_tv) != null);
        assertEquals(string(R.string.sign_info), ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.word_tv)).getText().toString());
        follow(MoreInfoActivity.class);
    }

    @Test
    public void signInfoDialogKeepsItsMessageWhenTheScreenIsMadeAgain() throws Exception {
        // Shows an AlertDialogFragment with the sign_info text on a directly built sign-in screen.
        // After recreate, the fragment is found again by its tag and its dialog must still show
        // the message.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        AlertDialogFragment alert = new AlertDialogFragment();
        alert.setDialogFragment(R.drawable.alert, string(R.string.sign_info));
        alert.show(screen.get().getSupportFragmentManager(), "signinfo");
        settle();
        screen.recreate();
        settle();
        DialogFragment again = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("signinfo");
        assertEquals(string(R.string.sign_info),
                ((TextView) again.getDialog().findViewById(R.id.word_tv)).getText().toString());
        // Dismissing the restored dialog leads on to MoreInfoActivity, just as the dialog on the
        // sign-in path does.
        again.dismiss();
        follow(MoreInfoActivity.class);
    }

    @Test
    public void closedScreensStopListeningForFinish() throws Exception {
        // Compares the app's registered receivers before and after a full lifecycle with
        // finishPullIn set. Equal counts require the screen to unregister whatever it registered.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("finishPullIn", true);
        Robolectric.buildActivity(LoginActivity.class, intent).setup().pause().stop().destroy();
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void passportFieldsAreChecked() throws Exception {
        LoginActivity login = passportLogin();
        // Each click is refused on one field, in this order: empty account, an account that is
        // neither phone nor email, then an empty password.
        click(login, R.id.next_btn);
        waitForToast(string(R.string.please_enter_phone_email));
        type(login, R.id.account_et, "not-an-account");
        click(login, R.id.next_btn);
        waitForToast(string(R.string.enter_valid_phone_email));
        type(login, R.id.account_et, "liming@example.com");
        click(login, R.id.next_btn);
        waitForToast(string(R.string.please_pwd));
    }

    @Test
    public void helpAndNewStudentLinksOpenTheirPages() throws Exception {
        LoginActivity.isPhoneLogin = true;
        LoginActivity login = launch(LoginActivity.class);
        // In phone mode the help link opens WebViewActivity, checked through its WebView's last
        // loaded URL. In passport mode only the help intent's UrlString is checked.
        click(login, R.id.question_tv);
        WebViewActivity help = follow(WebViewActivity.class);
        assertEquals("http://learning.example/Mobile_Student_Login/mobileLoginHelp",
                shadowOf((WebView) help.findViewById(R.id.activity_web_content)).getLastLoadedUrl());

        click(login, R.id.passport_tv);
        click(login, R.id.question_tv);
        Intent passportHelp = nextStarted();
        assertEquals("http://learning.example/Mobile_Student_Login/passportLoginHelp",
                passportHelp.getStringExtra("UrlString"));

        // The new-student entrance marks its intent with IsNewbornEntrance "true", and launching
        // that intent loads the portal page.
        click(login, R.id.newborn_entrance_rl);
        Intent portal = nextStarted();
        assertEquals("true", portal.getStringExtra("IsNewbornEntrance"));
        WebViewActivity page = launch(WebViewActivity.class, portal);
        assertEquals("http://portal.example/",
                shadowOf((WebView) page.findViewById(R.id.activity_web_content)).getLastLoadedUrl());
    }

    @Test
    public void resumeKeepsAValidTokenAndSignsOutAnUnknownOne() throws Exception {
        String token = signIn();
        MainActivity main = launch(MainActivity.class);
        // One token check keeps the signed-in token and the screen. After server.tokens is
        // cleared, the same token is unknown, so a new main screen finishes, opens the sign-in
        // screen and resets the login flag to 0.
        waitForTokenChecks(1);
        assertEquals(token, pref("ACCESSTOKEN"));
        assertFalse(main.isFinishing());

        server.tokens.clear();
        MainActivity again = launch(MainActivity.class);
        follow(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals("0", pref("LOGIN_FLAG"));
    }

    @Test
    public void mainShowsThreeTabsAndSelectTypeThreeOpensMe() throws Exception {
        signIn();
        MainActivity main = launch(MainActivity.class);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getChildCount());
        // The message tab is checked by default, while a selectType extra of "3" opens the screen
        // on the me tab.
        assertEquals(R.id.main_tab_message, tabs.getCheckedRadioButtonId());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("selectType", "3");
        MainActivity me = launch(MainActivity.class, intent);
        assertNotNull(me);
        assertEquals(R.id.main_tab_me, ((RadioGroup) me.findViewById(R.id.main_tabs)).getCheckedRadioButtonId());
    }
}
