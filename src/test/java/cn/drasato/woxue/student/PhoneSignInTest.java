/*
 * Drives phone-number sign-in through the app's screens against the test server, then checks the
 * saved preferences and the server's binding data. phoneLogin starts from the splash screen with
 * nothing saved, types the phone and the student name, and returns the SMS screen. enterCode waits
 * until the server holds a code for that phone and submits it. conflictDialog waits for an alert
 * newer than the one it is given, and boundTo reads the server's list of student codes bound to a
 * user id. Tests that start from a saved login seed the preferences with prefs before launching
 * the splash screen.
 */
package cn.drasato.woxue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.drasato.woxue.student.activity.BindPhoneActivity;
import cn.drasato.woxue.student.activity.CheckSMSActivity;
import cn.drasato.woxue.student.activity.LoginActivity;
import cn.drasato.woxue.student.activity.MainActivity;
import cn.drasato.woxue.student.activity.SplashActivity;
import cn.drasato.woxue.student.util.encrypt.AESX3;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

/** J1 (phone path), J2, J6, J7, J8: phone sign-in with an SMS code, binding conflicts, a new phone. */
public class PhoneSignInTest extends AppTestBase {

    /** From a start with no saved login, phone + student name on its sign-in screen; returns the SMS screen. */
    private CheckSMSActivity phoneLogin(String phone, String name) throws Exception {
        // isPhoneLogin is static, so an earlier test could leave it false. Setting it here makes
        // account_et take the phone and password_et the student name.
        LoginActivity.isPhoneLogin = true; // as a new process has it
        launch(SplashActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.account_et, phone);
        type(login, R.id.password_et, name);
        click(login, R.id.next_btn);
        return follow(CheckSMSActivity.class);
    }

    /**
     * The code is sent asynchronously. Waiting for this phone's key in smsCodes keeps the get
     * below from returning null.
     */
    private void enterCode(CheckSMSActivity sms, String phone) throws Exception {
        waitFor("a code for " + phone, () -> server.smsCodes.containsKey(phone));
        type(sms, R.id.check_et, server.smsCodes.get(phone));
        click(sms, R.id.login_btn);
    }

    /**
     * ShadowAlertDialog keeps returning the latest dialog shown. Passing the dialog from an
     * earlier conflict makes the wait skip it, and with null any alert counts. Asserting the
     * conflict message makes an unrelated alert fail the test here rather than at a later button
     * click.
     */
    private AlertDialog conflictDialog(AlertDialog before) throws Exception {
        waitFor("the conflict dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.conflict), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * bindings maps a user id to a JSON array of student codes. Tests check membership with
     * JsonPrimitive values because the array holds JSON elements, not strings.
     */
    private JsonArray boundTo(String userId) {
        return server.data("login").getAsJsonObject("bindings").getAsJsonArray(userId);
    }

    @Test
    public void startWithSavedPhoneLoginAndValidTokenOpensMain() throws Exception {
        // LOGIN_TYPE 2 is the kind of login the phone flow stores, and LOGIN_PW holds the student
        // name encrypted with AESX3, as that flow saves it. The token is issued by the test server
        // for user 10001, so the splash check can accept it.
        prefs("LOGIN_FLAG", "1", "LOGIN_TYPE", "2", "LOGIN_NAME", "13800000001",
                "LOGIN_PW", AESX3.Encode("李明", "YOUR_AES_KEY"), "ACCESSTOKEN", server.issueToken("10001"));
        launch(SplashActivity.class);
        follow(MainActivity.class);
        assertEquals("10001", pref("USERID"));
        assertEquals("李明", pref("STUDENTNAME"));
    }

    @Test
    public void startWithSavedPhoneLoginAndExpiredTokenAsksToSignInAgain() throws Exception {
        // "expired" was never issued by the server, so the token check fails. The splash screen
        // shows the timeout toast and opens the sign-in screen.
        prefs("LOGIN_FLAG", "1", "LOGIN_TYPE", "2", "LOGIN_NAME", "13800000001",
                "LOGIN_PW", AESX3.Encode("李明", "YOUR_AES_KEY"), "ACCESSTOKEN", "expired");
        launch(SplashActivity.class);
        waitForToast("手机登录已超时，请重新登录！");
        LoginActivity login = follow(LoginActivity.class);
        // The saved flag drops to 0, but the form is refilled: password_et holds the decrypted
        // LOGIN_PW.
        assertEquals("0", pref("LOGIN_FLAG"));
        assertEquals("李明", ((TextView) login.findViewById(R.id.password_et)).getText().toString());
    }

    @Test
    public void startWithSavedPhoneLoginAndNoNetworkOrNoTokenOpensLogin() throws Exception {
        prefs("LOGIN_FLAG", "1", "LOGIN_TYPE", "2", "LOGIN_NAME", "13800000001",
                "LOGIN_PW", AESX3.Encode("李明", "YOUR_AES_KEY"), "ACCESSTOKEN", server.issueToken("10001"));
        // The backend property points at loopback port 1, where nothing listens, so the token
        // check cannot reach a server.
        System.setProperty("woxue.backend", "http://127.0.0.1:1");
        launch(SplashActivity.class);
        follow(LoginActivity.class);
        // In the second case the token is emptied while the login flag stays set, and the splash
        // screen still opens the sign-in screen.
        prefs("ACCESSTOKEN", "");
        launch(SplashActivity.class);
        follow(LoginActivity.class);
    }

    @Test
    public void phoneAndStudentNameSendTheCodeAndOpenTheSmsScreen() throws Exception {
        CheckSMSActivity sms = phoneLogin("13800000001", "李明");
        // The phone is masked: the first three and last four digits are kept and the middle four
        // become x, so 13800000001 shows as 138xxxx0001.
        assertEquals(string(R.string.send_sms_to_to) + "138xxxx0001",
                ((TextView) sms.findViewById(R.id.send_phone_to_tv)).getText().toString());
        assertTrue(server.smsCodes.containsKey("13800000001"));
        // The student codes the server matched for this phone and name travel to the SMS screen in
        // the studentCodes extra, in this order.
        assertEquals(Arrays.asList("BJ2015001", "BJ2016002"), sms.getIntent().getStringArrayListExtra("studentCodes"));
    }

    @Test
    public void phoneLoginChecksItsFieldsAndUnknownStudents() throws Exception {
        LoginActivity.isPhoneLogin = true;
        LoginActivity login = launch(LoginActivity.class);
        // Each click is refused on one field, in this order: empty phone, the seven-digit phone,
        // empty name, then a name the server finds no student for. Each toast is awaited before
        // the next field is filled.
        click(login, R.id.next_btn);
        waitForToast(string(R.string.enter_phone));
        type(login, R.id.account_et, "1380000");
        click(login, R.id.next_btn);
        waitForToast(string(R.string.valid_phone));
        type(login, R.id.account_et, "13800000001");
        click(login, R.id.next_btn);
        waitForToast(string(R.string.enter_student_name));
        type(login, R.id.password_et, "张三");
        click(login, R.id.next_btn);
        waitForToast(string(R.string.find_nobody));
        // None of the four refused attempts leaves an SMS code on the server.
        assertTrue(server.smsCodes.isEmpty());
    }

    @Test
    public void rightCodeSignsInAndStoresTheStudent() throws Exception {
        CheckSMSActivity sms = phoneLogin("13800000001", "李明");
        enterCode(sms, "13800000001");
        follow(MainActivity.class);
        // The card code may be stored after the main screen opens, so it is waited for rather than
        // read at once.
        waitFor("the student's card", () -> "CARD0001".equals(pref("CARDCODE")));
        assertEquals("10001", pref("USERID"));
        assertEquals("10001", server.userOf(pref("ACCESSTOKEN")));
        assertEquals("BJ2015001", pref("STUDENTCODE"));
        assertEquals("北京学校", pref("SCHOOLNAME"));
        assertEquals("李明", pref("STUDENTNAME"));
        assertEquals("1", pref("LOGIN_FLAG"));
        assertEquals("2", pref("LOGIN_TYPE"));
        // In the phone flow LOGIN_PW holds the student name, not a password, so decrypting it
        // gives back the name typed at sign-in.
        assertEquals("李明", AESX3.aesDecode(pref("LOGIN_PW"), "YOUR_AES_KEY"));
    }

    @Test
    public void emptyOrWrongCodeIsRefusedAndResendSendsANewOne() throws Exception {
        CheckSMSActivity sms = phoneLogin("13800000001", "李明");
        // An empty code gives the please_sms toast and a wrong one gives the server's error toast.
        // Neither stores a token.
        click(sms, R.id.login_btn);
        waitForToast(string(R.string.please_sms));
        type(sms, R.id.check_et, "000000");
        click(sms, R.id.login_btn);
        waitForToast("验证码错误");
        assertEquals("", pref("ACCESSTOKEN"));

        String first = server.smsCodes.get("13800000001");
        // The resend button stays disabled for a countdown after the first send. Idling the main
        // looper 61 seconds lets the countdown finish so the button is enabled again.
        assertFalse(sms.findViewById(R.id.send_code_btn).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(sms.findViewById(R.id.send_code_btn).isEnabled());
        click(sms, R.id.send_code_btn);
        // A resend replaces this phone's entry in smsCodes, so the wait ends once the entry
        // differs from the first code.
        waitFor("a new code", () -> !first.equals(server.smsCodes.get("13800000001")));
    }

    @Test
    public void coverBindsTheStudentToThisPhonesAccount() throws Exception {
        CheckSMSActivity sms = phoneLogin("13800000002", "孙悦");
        assertFalse(LoginActivity.isSendLoginSms);
        enterCode(sms, "13800000002");
        // The positive button of the conflict dialog binds the student to this phone's user.
        // Afterwards SH2018006 is in the list for 10002 and absent from the list for 10003.
        conflictDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(MainActivity.class);
        assertTrue(boundTo("10002").contains(new JsonPrimitive("SH2018006")));
        assertFalse(boundTo("10003").contains(new JsonPrimitive("SH2018006")));
        assertEquals("SH2018006", pref("STUDENTCODE"));
    }

    @Test
    public void changePhoneBindsTheStudentToTheNewPhone() throws Exception {
        CheckSMSActivity sms = phoneLogin("13800000002", "孙悦");
        enterCode(sms, "13800000002");
        AlertDialog first = conflictDialog(null);
        // The negative button leads to BindPhoneActivity instead. At that point Login_Time is 2
        // and the login flag is 0.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        BindPhoneActivity bind = follow(BindPhoneActivity.class);
        assertEquals(2, WoXueApplication.Login_Time);
        assertEquals("0", pref("LOGIN_FLAG"));

        // Sending a code to a phone that already has an account raises a second conflict. Passing
        // first makes the wait ignore the dialog already answered.
        type(bind, R.id.phone_et, "13800000001");
        click(bind, R.id.send_code_btn);
        conflictDialog(first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting opens a new SMS screen that carries the new phone in its phone extra.
        CheckSMSActivity newSms = follow(CheckSMSActivity.class);
        assertEquals("13800000001", newSms.getIntent().getStringExtra("phone"));
        enterCode(newSms, "13800000001");
        follow(MainActivity.class);
        assertEquals("10001", pref("USERID"));
        assertTrue(boundTo("10001").contains(new JsonPrimitive("SH2018006")));
        assertFalse(boundTo("10003").contains(new JsonPrimitive("SH2018006")));
        // The sixth entry of the server's students array must now have the new phone as its
        // mobile.
        assertEquals("13800000001", server.data("login").getAsJsonArray("students").get(5)
                .getAsJsonObject().get("mobile").getAsString());
    }

    @Test
    public void newPhoneMustBeValidAndRegistered() throws Exception {
        // Recreates the state that the negative button leaves: Login_Time 2 and a token for user
        // 10002. BindPhoneActivity is then opened directly with the student code to bind.
        WoXueApplication.Login_Time = 2;
        prefs("USERID", "10002", "ACCESSTOKEN", server.issueToken("10002"), "STUDENTNAME", "孙悦");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        intent.putExtra("finishPullIn", true);
        intent.putStringArrayListExtra("studentCodes", new ArrayList<String>(Arrays.asList("SH2018006")));
        BindPhoneActivity bind = launch(BindPhoneActivity.class, intent);
        click(bind, R.id.login_btn);
        waitForToast(string(R.string.enter_phone));
        type(bind, R.id.phone_et, "1380000");
        click(bind, R.id.login_btn);
        waitForToast(string(R.string.enter_valid_phone));
        // 13900000009 has the right form but is refused with invalid_phone. None of the three
        // attempts leaves a code on the server.
        type(bind, R.id.phone_et, "13900000009");
        click(bind, R.id.login_btn);
        waitForToast(string(R.string.invalid_phone));
        assertTrue(server.smsCodes.isEmpty());
    }
}
