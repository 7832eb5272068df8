package cn.drasato.woxue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasato.woxue.student.activity.BindStudentCode;
import cn.drasato.woxue.student.activity.CheckSMSActivity;
import cn.drasato.woxue.student.activity.LoginActivity;
import cn.drasato.woxue.student.activity.MainActivity;
import cn.drasato.woxue.student.activity.MoreInfoActivity;
import cn.drasato.woxue.student.activity.MyCodeActivity;
import cn.drasato.woxue.student.activity.SplashActivity;
import cn.drasato.woxue.student.util.encrypt.AESX3;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stub.server.BackendServer;

/** J9, J62, J63: binding a student to a passport account, my student codes, adding a code. */
public class BindStudentTest extends AppTestBase {

    @Before
    public void passportPath() {
        // These static flags outlive a single test, so each test resets them to the passport path
        // whatever an earlier one set.
        LoginActivity.isPhoneLogin = false;
        LoginActivity.isSendLoginSms = false;
    }

    private void enterCode(CheckSMSActivity sms, String phone) throws Exception {
        // The code is read from what the backend recorded as sent to that phone, so this waits
        // until the send request has reached it.
        waitFor("a code for " + phone, () -> server.smsCodes.containsKey(phone));
        type(sms, R.id.check_et, server.smsCodes.get(phone));
        click(sms, R.id.login_btn);
    }

    /** The codes MyCodeActivity lists, as its rows show them. */
    private List<String> codesShown(MyCodeActivity my) throws Exception {
        ListView list = (ListView) my.findViewById(R.id.listview);
        waitFor("the codes", () -> list.getAdapter() != null);
        // The list wraps its rows with a header and a footer; unwrapping keeps only the code rows,
        // so the count matches the codes.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            codes.add(((TextView) rows.getView(i, null, list).findViewById(R.id.item_my_code_code)).getText().toString());
        }
        return codes;
    }

    @Test
    public void unboundAccountBindsItsStudentAfterTheSmsCode() throws Exception {
        // Account 10002 is signed in but has no student bound yet.
        prefs("USERID", "10002", "ACCESSTOKEN", server.issueToken("10002"), "LOGIN_FLAG", "1", "LOGIN_TYPE", "1",
                "LOGIN_NAME", "13800000002", "LOGIN_PW", AESX3.Encode("pass5678", "YOUR_AES_KEY"));
        MoreInfoActivity more = launch(MoreInfoActivity.class);
        type(more, R.id.account_et, "13800000002");
        type(more, R.id.password_et, "王芳");
        click(more, R.id.next_btn);
        CheckSMSActivity sms = follow(CheckSMSActivity.class);
        // The name typed on the form travels to the SMS screen as an extra.
        assertEquals("王芳", sms.getIntent().getStringExtra("name"));
        enterCode(sms, "13800000002");
        follow(MainActivity.class);
        assertEquals("SH2015003", pref("STUDENTCODE"));
        assertEquals("上海学校", pref("SCHOOLNAME"));
        // On the backend side, the student's code is now listed under account 10002.
        assertTrue(server.data("login").getAsJsonObject("bindings").getAsJsonArray("10002")
                .contains(new JsonPrimitive("SH2015003")));
        // A fresh start from the splash must go straight to the main screen using the saved login.
        launch(SplashActivity.class);
        follow(MainActivity.class);
    }

    @Test
    public void aRefusedResendShowsTheServersMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckSMSActivity.class);
        intent.putExtra("phone", "13800000002");
        CheckSMSActivity sms = launch(CheckSMSActivity.class, intent);
        final JsonObject refused = new JsonObject();
        refused.addProperty("Status", "0");
        refused.addProperty("Message", "发送过于频繁");
        // Every later call to this API gets a refusal with Status 0, whose Message must reach the
        // user as a toast.
        server.route("/apis/usersv2.ashx", r -> BackendServer.json(refused));
        // Moves the looper clock on 61 seconds, so any countdown begun at launch has finished
        // before resend is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(sms, R.id.send_code_btn);
        waitForToast("发送过于频繁");
    }

    @Test
    public void moreInfoChecksItsFieldsAndForgetOpensTheHelpPage() throws Exception {
        prefs("USERID", "10002", "ACCESSTOKEN", server.issueToken("10002"));
        MoreInfoActivity more = launch(MoreInfoActivity.class);
        // Checks run in this order: empty phone, phone too short, empty name, then a name the
        // backend does not know. Each toast is awaited and forgotten before the next.
        click(more, R.id.next_btn);
        waitForToast(string(R.string.enter_phone));
        type(more, R.id.account_et, "1380000");
        click(more, R.id.next_btn);
        waitForToast(string(R.string.valid_phone));
        type(more, R.id.account_et, "13800000002");
        click(more, R.id.next_btn);
        waitForToast(string(R.string.enter_student_name));
        type(more, R.id.password_et, "张三");
        click(more, R.id.next_btn);
        waitForToast(string(R.string.no_code));
        click(more, R.id.forget_tv);
        Intent help = nextStarted();
        // The help page is handed over as a URL extra on the started intent.
        assertEquals("http://portal.example/Mobile_Student_Login/passportConfirmHelp", help.getStringExtra("UrlString"));
    }

    @Test
    public void myCodesListsTheBoundStudents() throws Exception {
        signIn();
        MyCodeActivity my = launch(MyCodeActivity.class);
        assertEquals("添加", ((TextView) my.findViewById(R.id.shopping_cart_comfirm)).getText().toString());
        // Codes appear in the order the backend lists them for account 10001.
        assertEquals(Arrays.asList("BJ2015001", "BJ2016002"), codesShown(my));
        ListView list = (ListView) my.findViewById(R.id.listview);
        ListAdapter all = list.getAdapter();
        // Row 0 and the last row of the full adapter are the header and the footer, so they must
        // be distinct views.
        assertNotSame("a blank row above and one below", all.getView(0, null, list),
                all.getView(all.getCount() - 1, null, list));
    }

    @Test
    public void addingAStudentCodeAfterASavedPassportStartBindsItToTheUser() throws Exception {
        LoginActivity.isPhoneLogin = true; // as a new process has it
        prefs("LOGIN_FLAG", "1", "LOGIN_TYPE", "1", "LOGIN_NAME", "13800000001",
                "LOGIN_PW", AESX3.Encode("pass1234", "YOUR_AES_KEY"));
        launch(SplashActivity.class);
        follow(MainActivity.class);
        MyCodeActivity my = launch(MyCodeActivity.class);
        click(my, R.id.shopping_cart_comfirm);
        // The add button on the codes screen opens the binding form.
        BindStudentCode bind = follow(BindStudentCode.class);
        type(bind, R.id.account_et, "13800000001");
        type(bind, R.id.password_et, "李华");
        click(bind, R.id.next_btn);
        enterCode(follow(CheckSMSActivity.class), "13800000001");
        follow(MainActivity.class);
        // Binding another student keeps the user id and the passport login type unchanged.
        assertEquals("10001", pref("USERID"));
        assertEquals("1", pref("LOGIN_TYPE"));
        assertTrue(server.data("login").getAsJsonObject("bindings").getAsJsonArray("10001")
                .contains(new JsonPrimitive("BJ2018005")));
        // A newly launched codes screen shows the new code after the two earlier ones.
        assertEquals(Arrays.asList("BJ2015001", "BJ2016002", "BJ2018005"),
                codesShown(launch(MyCodeActivity.class)));
        launch(SplashActivity.class);
        follow(MainActivity.class);
    }

    @Test
    public void addingACodeChecksItsFieldsAndRefusesAStudentBoundElsewhere() throws Exception {
        signIn();
        BindStudentCode bind = launch(BindStudentCode.class);
        click(bind, R.id.next_btn);
        waitForToast(string(R.string.enter_phone));
        type(bind, R.id.account_et, "1380000");
        click(bind, R.id.next_btn);
        waitForToast(string(R.string.valid_phone));
        type(bind, R.id.account_et, "13800000003");
        click(bind, R.id.next_btn);
        waitForToast(string(R.string.enter_student_name));
        type(bind, R.id.password_et, "张三");
        click(bind, R.id.next_btn);
        // A name with no matching student gives find_nobody; a name already bound to another
        // account gives the error dialog instead.
        waitForToast(string(R.string.find_nobody));
        type(bind, R.id.password_et, "赵磊");
        click(bind, R.id.next_btn);
        waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.me_code_error), shadowOf(dialog).getMessage().toString());
        // No SMS code may be issued when the binding is refused.
        assertTrue(server.smsCodes.isEmpty());
    }
}
