/*
 * Robolectric tests for the payment screens: PaymentActivity, the WebViewActivity and
 * WebShowActivity pages with the JavaScript objects they give their pages, the WXPayEntryActivity
 * return, an xdfpay link handled by HtToXdfPayActivity, and PayResultActivity. Helpers build
 * intents from key and value pairs, call bridge methods by reflection as a page script would, and
 * hand a plugin screen's result back to the activity that started it. Several SDK classes take
 * setNextResult to choose their next outcome; in these tests, attempts made before it is set end
 * as not paid. Order state on server is changed between steps to reach the already-paid branch.
 */
package cn.drasato.woxue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.drasato.woxue.student.activity.ConfirmOrderActivity;
import cn.drasato.woxue.student.activity.HtToXdfPayActivity;
import cn.drasato.woxue.student.activity.LoginActivity;
import cn.drasato.woxue.student.activity.MainActivity;
import cn.drasato.woxue.student.activity.PayResultActivity;
import cn.drasato.woxue.student.activity.PaymentActivity;
import cn.drasato.woxue.student.activity.WebShowActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;
import cn.drasato.woxue.student.wxapi.WXPayEntryActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMServiceFactory;
import com.unionpay.uppay.PayActivity;
import com.xdf.xdfpaysdk.alipay.XdfPayEabc;
import com.xdf.xdfpaysdk.external.JaJsOperate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stub.server.OrderRoutes;

/** J45 PaymentActivity, J46/J51 web containers, J47/J49/J50 paying in pages and links, J48 pay result. */
public class PaymentTest extends AppTestBase {

    /**
     * Extras come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key, and with none the intent has no extras.
     */
    private Intent web(Class<?> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private WebView webView(Activity activity, int id) {
        return (WebView) activity.findViewById(id);
    }

    /** Calls a method of a JavaScript object the page sees, as the page's script would. */
    private Object js(WebView webView, String object, String method, String... args) throws Exception {
        // The shadow returns the object that the activity added under this name with
        // addJavascriptInterface.
        Object target = shadowOf(webView).getJavascriptInterface(object);
        // Every parameter is looked up as String, one per argument, so only methods taking exactly
        // that many Strings can be called.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = target.getClass().getMethod(method, types);
        // getMethod finds only public methods, but the class declaring them may itself not be
        // public, so access is opened before invoking.
        m.setAccessible(true);
        // The cast to Object[] makes the strings separate arguments rather than one array
        // argument.
        return m.invoke(target, (Object[]) args);
    }

    /** A page's call to addCart, on a thread of its own as a WebView's bridge runs it; then the cart count shows. */
    private void addCartShowsTheCount(Activity page, WebView webView) throws Exception {
        // Holds any failure from the bridge thread, so it can be rethrown on the test thread where
        // JUnit sees it.
        final Exception[] thrown = new Exception[1];
        // Runs the call off the main thread, as a page's bridge call arrives; the app must post
        // its view changes back, and the wait below observes them.
        Thread bridge = new Thread(() -> {
            try {
                js(webView, "injectedObjectOfWoxueStudentWebView", "addCart");
            } catch (Exception e) {
                thrown[0] = e;
            }
        }, "JavaBridge");
        bridge.start();
        // join makes sure the call has returned before its error is checked and the count is
        // awaited.
        bridge.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
        TextView count = (TextView) page.findViewById(R.id.shopping_cart_number);
        // The count is set through the main looper, so it is polled rather than read once; it must
        // reach 3.
        waitFor("the cart count", () -> "3".equals(count.getText().toString()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.shopping_cart_fl).getVisibility());
    }

    /** Runs the UnionPay stand-in screen the activity started and hands its answer back. */
    private void unionPay(Activity caller) throws Exception {
        Intent started = nextStarted();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        PayActivity plugin = launch(PayActivity.class, started);
        // receiveResult delivers the plugin's result code and intent to the caller as its
        // onActivityResult would get them.
        shadowOf(caller).receiveResult(started, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
    }

    /**
     * PaymentActivity shows the order from its extras, reports each plugin outcome in a dialog,
     * and refuses another payment once the server says the order is paid.
     */
    @Test
    public void paymentShowsTheOrderAndReportsNotPaid() throws Exception {
        signIn();
        PaymentActivity payment = launch(PaymentActivity.class,
                web(PaymentActivity.class, "orderId", "O1001", "orderMoney", "1800"));
        assertEquals("1800", ((TextView) payment.findViewById(R.id.payment_money)).getText().toString());
        assertEquals("O1001", ((TextView) payment.findViewById(R.id.payment_code)).getText().toString());
        settle();

        // No next result is set yet, so the plugin answers with failure and the dialog says so;
        // setting "cancel" turns the next answer into the cancel message.
        click(payment, R.id.payment_unionpay);
        unionPay(payment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付失败！", shadowOf(dialog).getMessage().toString());
        PayActivity.setNextResult("cancel");
        click(payment, R.id.payment_unionpay);
        unionPay(payment);
        assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(payment, R.id.payment_alipay);
        waitForToast("支付");
        // With the order marked paid on the server, the next click ends at the already-paid toast.
        OrderRoutes.findOrder(server, "orderId", "O1001").addProperty("state", "1");
        click(payment, R.id.payment_alipay);
        waitForToast("该订单已支付");
    }

    /**
     * WebViewActivity loads its UrlString, steps back through its history before closing, and
     * answers its page's calls on both JavaScript objects.
     */
    @Test
    public void webViewLoadsGoesBackClosesAndJoinsItsBridge() throws Exception {
        String token = signIn();
        WebViewActivity page = launch(WebViewActivity.class,
                web(WebViewActivity.class, "UrlString", "http://portal.example//Mobile_BusinessHall_Cart?accessToken=" + token, "Type", "3"));
        WebView webView = webView(page, R.id.activity_web_content);
        assertEquals("http://portal.example//Mobile_BusinessHall_Cart?accessToken=" + token, shadowOf(webView).getLastLoadedUrl());
        // The history is filled by hand, so the back button finds a page to return to.
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        // Calls the client as a link click would; the link is loaded in the same WebView rather
        // than handed elsewhere.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://portal.example/next");
        assertEquals("http://portal.example/next", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory("http://portal.example/next");
        // With two entries, back calls goBack once, shows the close button and keeps the activity
        // open.
        click(page, R.id.web_view_back);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_view_close).getVisibility());
        assertFalse(page.isFinishing());
        addCartShowsTheCount(page, webView);

        // goOrder with "1" and a class code list opens ConfirmOrderActivity carrying that list
        // unchanged.
        js(webView, "JsBridgeXdf", "goOrder", "1", "[\"BJ16SX01\"]");
        Intent order = nextStarted();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("[\"BJ16SX01\"]", order.getStringExtra("classCodeList"));
        js(webView, "JsBridgeXdf", "goMessage", token);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // share reads title and url from its JSON argument: the title goes into a toast and the
        // url becomes the share target.
        js(webView, "injectedObjectOfWoxueStudentWebView", "share", "{\"title\":\"春季班\",\"url\":\"http://portal.example/s\"}");
        waitForToast("分享：春季班");
        assertEquals("http://portal.example/s", UMServiceFactory.getUMSocialService("com.umeng.share").getTargetUrl());
        js(webView, "injectedObjectOfWoxueStudentWebView", "closeWebview");
        assertTrue(page.isFinishing());

        // Fresh pages have no history, so back finishes at once; close finishes whatever the
        // history holds.
        WebViewActivity other = launch(WebViewActivity.class, web(WebViewActivity.class, "UrlString", "http://portal.example/a", "Type", "3"));
        click(other, R.id.web_view_back);
        assertTrue(other.isFinishing());
        WebViewActivity third = launch(WebViewActivity.class, web(WebViewActivity.class, "UrlString", "http://portal.example/b", "Type", "3"));
        click(third, R.id.web_view_close);
        assertTrue(third.isFinishing());
    }

    /**
     * WebShowActivity loads its page after one token check, hides its title bar when IsHiddenTitle
     * is "true", and closes on back.
     */
    @Test
    public void webShowLoadsHidesItsTitleJoinsItsBridgeAndBackCloses() throws Exception {
        signIn();
        WebShowActivity page = launch(WebShowActivity.class,
                web(WebShowActivity.class, "UrlString", "http://portal.example/help", "Type", "3", "IsHiddenTitle", "true"));
        waitForTokenChecks(1);
        WebView webView = webView(page, R.id.activity_web_show_content);
        assertEquals("http://portal.example/help", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.web_show_title_bar).getVisibility());
        addCartShowsTheCount(page, webView);
        js(webView, "JsBridgeXdf", "goOrder", "1", "[\"BJ16YY02\"]");
        assertEquals("[\"BJ16YY02\"]", nextStarted().getStringExtra("classCodeList"));
        // goMessage stores the token it is given as ACCESSTOKEN before opening MainActivity.
        js(webView, "JsBridgeXdf", "goMessage", "newtoken");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("newtoken", pref("ACCESSTOKEN"));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /**
     * Only links on the portal's own host get the accessToken cookie, while links elsewhere load
     * with no cookie; getFunctionParam sets the confirm label's text in both activities.
     */
    @Test
    public void webPagesGiveTheTokenOnlyToTheirOwnSiteAndTakeALabelWithoutAFunction() throws Exception {
        signIn();
        WebViewActivity page = launch(WebViewActivity.class, web(WebViewActivity.class, "UrlString", "http://portal.example/a", "Type", "3"));
        WebView webView = webView(page, R.id.activity_web_content);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://news.example/n1");
        assertEquals("http://news.example/n1", shadowOf(webView).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie("http://news.example/n1"));
        js(webView, "injectedObjectOfWoxueStudentWebView", "getFunctionParam", "完成");
        // The label change is posted to the main thread, so settle runs it before the text is
        // read.
        settle();
        assertEquals("完成", ((TextView) page.findViewById(R.id.web_view_comfirm)).getText().toString());

        WebShowActivity show = launch(WebShowActivity.class, web(WebShowActivity.class, "UrlString", "http://portal.example/help", "Type", "3"));
        WebView showView = webView(show, R.id.activity_web_show_content);
        shadowOf(showView).getWebViewClient().shouldOverrideUrlLoading(showView, "http://news.example/n2");
        assertEquals("http://news.example/n2", shadowOf(showView).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie("http://news.example/n2"));
        shadowOf(showView).getWebViewClient().shouldOverrideUrlLoading(showView, "http://portal.example/next");
        assertEquals("http://portal.example/next", shadowOf(showView).getLastLoadedUrl());
        // Back on the portal host, the cookie carries accessToken again.
        assertTrue(CookieManager.getInstance().getCookie("http://portal.example/next").contains("accessToken="));
        js(showView, "injectedObjectOfWoxueStudentWebView", "getFunctionParam", "完成");
        settle();
        assertEquals("完成", ((TextView) show.findViewById(R.id.web_show_comfirm)).getText().toString());
    }

    /**
     * Paying in a page needs the order info from setOrderInfo first; without it the pay fails at
     * once and the page stays open.
     */
    @Test
    public void payInAPageShowsNotPaidUntilTheTestSetsPaid() throws Exception {
        signIn();
        WebViewActivity page = launch(WebViewActivity.class, web(WebViewActivity.class,
                "UrlString", "https://pay.example/XdfB/AppPay/PayMode?PayOrderId=P1001", "PayOrderId", "P1001",
                "orderMoney", "1800", "Type", "3"));
        WebView webView = webView(page, R.id.activity_web_content);
        js(webView, "PaymentFunction", "pay", "alipay");
        waitForToast("订单支付失败");
        assertFalse(page.isFinishing());

        js(webView, "JsBridgeXdf", "setOrderInfo", "{\"orderId\":\"O1001\",\"orderMoney\":\"1800\"}");
        // With the info set and the SDK's next result set, pay opens PayResultActivity with the
        // amount and the info JSON passed on as given, then finishes the page.
        JaJsOperate.setNextResult("9000");
        js(webView, "PaymentFunction", "pay", "alipay");
        Intent result = nextStarted();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("1800", result.getStringExtra("orderMoney"));
        assertEquals("{\"orderId\":\"O1001\",\"orderMoney\":\"1800\"}", result.getStringExtra("orderInfoBundle"));
        assertTrue(page.isFinishing());
    }

    /**
     * The result left by WXPayEntryActivity is shown on the pay page's next resume, and only once.
     */
    @Test
    public void backFromWeChatShowsItsResultOnce() throws Exception {
        signIn();
        WebViewActivity.payResultForWXTemp = "wxpay";
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                web(WebViewActivity.class, "UrlString", "https://pay.example/XdfB/AppPay/PayMode?PayOrderId=P1001",
                        "PayOrderId", "P1001", "orderMoney", "1800", "Type", "3")).setup();
        page.pause();
        // The entry screen finishes as soon as it is set up, leaving its result for the page.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        assertTrue(entry.isFinishing());
        page.resume();
        // With no next result set, the result is failure; it shows on the first resume only, so
        // the second resume shows no toast.
        assertEquals("支付失败！ ", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        page.pause().resume();
        assertNull(ShadowToast.getTextOfLatestToast());

        page.pause();
        // setNextResult(0) makes the entry screen's next answer send the page to
        // PayResultActivity, after which the page finishes.
        WXAPIFactory.setNextResult(0);
        Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        page.resume();
        assertEquals(PayResultActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(page.get().isFinishing());
    }

    /**
     * An xdfpay link resolves to HtToXdfPayActivity, which pays the order named in the query by
     * the route bankId selects and reports the outcome in a toast.
     */
    @Test
    public void payFromAnOutsideLinkToastsTheResultAndCloses() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("xdfpay://cn.drasato.woxue.student/pay?accessToken=t1&bankId=13&orderId=O1001"));
        // Checks the manifest's filter, so the link can reach this activity from outside the app.
        assertEquals(HtToXdfPayActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        // With bankId 13 no plugin screen is started: the first attempt fails, and after
        // XdfPayEabc.setNextResult the next one succeeds.
        HtToXdfPayActivity pay = launch(HtToXdfPayActivity.class, link);
        waitForToast("订单支付失败");
        settle();
        assertTrue(pay.isFinishing());

        XdfPayEabc.setNextResult("9000");
        launch(HtToXdfPayActivity.class, link);
        waitForToast("支付成功!");

        // With bankId 20 the PayActivity plugin is started instead, and the activity waits for its
        // answer.
        HtToXdfPayActivity union = launch(HtToXdfPayActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("xdfpay://cn.drasato.woxue.student/pay?accessToken=t1&bankId=20&orderId=O1001")));
        settle();
        assertFalse(union.isFinishing()); // the bank's pay screen is still open
        unionPay(union);
        // The plugin's failure answer arrives through its result, after which the activity closes.
        waitForToast("支付失败！ ");
        settle();
        assertTrue(union.isFinishing());
    }

    /**
     * PayResultActivity shows the amount from orderMoney, and confirm opens MainActivity while
     * finishing both this screen and the earlier login screen.
     */
    @Test
    public void payResultShowsTheAmountAndConfirmOpensMain() throws Exception {
        // This list is static, so entries left by earlier tests are cleared before this one.
        PayResultActivity.uiListTemp.clear();
        // The login screen is opened in phone mode before signing in, so it is still open when
        // confirm is pressed.
        LoginActivity.isPhoneLogin = true;
        LoginActivity login = launch(LoginActivity.class);
        signIn();
        Bundle extras = new Bundle();
        extras.putString("orderMoney", "1800");
        Intent intent = web(PayResultActivity.class).putExtras(extras);
        PayResultActivity result = launch(PayResultActivity.class, intent);
        // The string amount is shown as a decimal: "1800" becomes "￥1800.0".
        assertEquals("￥1800.0", ((TextView) result.findViewById(R.id.tvPayTotalFee)).getText().toString());
        click(result, R.id.btnPayResultConfirm);
        follow(MainActivity.class);
        assertTrue(result.isFinishing());
        assertTrue(login.isFinishing());
    }

    /**
     * Without signIn, the result screen signs in with the accessToken found inside
     * orderInfoBundle.
     */
    @Test
    public void payResultSignsInWithThePagesTokenBeforeConfirm() throws Exception {
        String token = server.issueToken("10001");
        PayResultActivity result = launch(PayResultActivity.class, web(PayResultActivity.class,
                "orderMoney", "1800", "orderInfoBundle", "{\"accessToken\":\"" + token + "\",\"orderMoney\":\"900\"}"));
        // The amount comes from orderInfoBundle, 900, and not from the orderMoney extra, 1800.
        assertEquals("￥900.0", ((TextView) result.findViewById(R.id.tvPayTotalFee)).getText().toString());
        // Confirm stays disabled until the student for that token is loaded; by then the user id,
        // student code and school id are stored.
        assertFalse(result.findViewById(R.id.btnPayResultConfirm).isEnabled());
        waitFor("the student", () -> result.findViewById(R.id.btnPayResultConfirm).isEnabled());
        assertEquals("10001", pref("USERID"));
        assertEquals("BJ2015001", pref("STUDENTCODE"));
        assertEquals("1", pref("SCHOOLID"));
        click(result, R.id.btnPayResultConfirm);
        follow(MainActivity.class);
    }
}
