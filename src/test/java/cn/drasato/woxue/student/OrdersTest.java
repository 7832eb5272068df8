/*
 * Robolectric tests for the order list, the order detail screen with cancel, paying an unpaid
 * order and the pay-success receipt, all run against orders held by server. Most tests call
 * signIn, open MyOrderActivity through openOrders, and wait in loadedPage until a ViewPager page
 * has either filled its list or shown its empty view. Rows are built by asking adapters for views
 * directly, so nothing depends on what is laid out on screen. Between steps, tests change the
 * server's orders through OrderRoutes.findOrder, which makes later loads show different results.
 */
package cn.drasato.woxue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.drasato.woxue.student.activity.MyOrderActivity;
import cn.drasato.woxue.student.activity.MyOrderDetailedActivity;
import cn.drasato.woxue.student.activity.PaySuccessActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.OrderRoutes;

import static org.robolectric.Shadows.shadowOf;

/** J54 my orders, J55 order details and cancel, J56 pay an unpaid order, J17 receipt. */
public class OrdersTest extends AppTestBase {

    /**
     * The "Type" extra picks the starting tab: "unfinished" opens page 0 and "finished" opens page
     * 1, as the tab and pager checks in the first test confirm.
     */
    private MyOrderActivity openOrders(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class);
        intent.putExtra("Type", type);
        return launch(MyOrderActivity.class, intent);
    }

    /** The list of one page (0 unpaid, 1 paid), once its orders have arrived. */
    private ListView loadedPage(MyOrderActivity orders, int page) throws Exception {
        // A one-element array, because the lambda can capture only effectively final locals; the
        // condition stores the page root here for use after the wait.
        final View[] root = new View[1];
        waitFor("page " + page, () -> {
            // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager
            // id>:<position>", so position 0 finds the unpaid page; neither the fragment nor its
            // view may exist yet, hence the null check.
            Fragment f = orders.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.order_viewpager + ":" + page);
            root[0] = f == null ? null : f.getView();
            // Either outcome ends the wait, so a user with no orders, whose list gets no adapter
            // and shows empty_data instead, does not time out.
            return root[0] != null && (((ListView) root[0].findViewById(R.id.listview)).getAdapter() != null
                    || root[0].findViewById(R.id.empty_data).getVisibility() == View.VISIBLE);
        });
        return (ListView) root[0].findViewById(R.id.listview);
    }

    /** Row i of an order list (after its header). */
    private View row(ListView list, int i) {
        // Position 0 is taken by the header, so row(list, 0) asks for adapter position 1.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads through the decor view, so ids anywhere in the window, such as the shared title
     * common_text_tv, are found.
     */
    private String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private ListView classes(View orderRow) {
        return (ListView) orderRow.findViewById(R.id.classinfo_listview);
    }

    @Test
    public void myOrdersShowsUnpaidAndPaidPagesAndEmptyView() throws Exception {
        signIn();
        MyOrderActivity orders = openOrders("unfinished");
        assertEquals(string(R.string.order), text(orders, R.id.common_text_tv));
        ListView unpaid = loadedPage(orders, 0);
        // The adapter count includes two views that are not orders, so 4 - 2 = 2 unpaid orders.
        assertEquals(2, unpaid.getAdapter().getCount() - 2);
        View first = row(unpaid, 0);
        assertEquals(string(R.string.me_order_waiting), text(first, R.id.tv_order_state));
        assertEquals("￥1800", text(first, R.id.tv_order_money));
        assertEquals("￥2000.0", text(first, R.id.tv_order_price_money));
        // The price before discount, ￥2000.0, is drawn struck through beside the ￥1800 actually
        // due.
        assertTrue((((TextView) first.findViewById(R.id.tv_order_price_money)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        View classRow = classes(first).getAdapter().getView(1, null, classes(first));
        assertEquals("初二英语春季班", text(classRow, R.id.item_order_class_name));
        assertEquals("￥1000", text(classRow, R.id.item_order_class_price));

        // Clicking the finished tab moves the pager to page 1, whose fragment then loads the paid
        // orders.
        orders.findViewById(R.id.order_tab_finished).performClick();
        ListView paid = loadedPage(orders, 1);
        assertEquals(2, paid.getAdapter().getCount() - 2);
        assertEquals("￥2400", text(row(paid, 0), R.id.tv_order_money));
        assertEquals(View.GONE, row(paid, 0).findViewById(R.id.order_item_pay).getVisibility());

        // A second activity started with "finished" must check that tab and put the pager on page
        // 1 without any click.
        MyOrderActivity paidFirst = openOrders("finished");
        assertEquals(R.id.order_tab_finished, ((RadioGroup) paidFirst.findViewById(R.id.order_tabs))
                .getCheckedRadioButtonId());
        assertEquals(1, ((ViewPager) paidFirst.findViewById(R.id.order_viewpager)).getCurrentItem());
        assertEquals("￥900", text(row(loadedPage(paidFirst, 1), 1), R.id.tv_order_money));

        // Switching the stored user and token to account 10002, which has no orders, makes the
        // next list come back empty: the list is hidden and the empty title shows.
        prefs("USERID", "10002", "ACCESSTOKEN", server.issueToken("10002"));
        MyOrderActivity none = openOrders("unfinished");
        ListView empty = loadedPage(none, 0);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(string(R.string.order_empty_title), text(none, R.id.empty_title_data));
    }

    /**
     * The unpaid page loads when it is created and must load again on resume, so an order that
     * reaches the account afterwards appears.
     */
    @Test
    public void unpaidPageLoadsOnceAndShowsOrdersThatCameLater() throws Exception {
        signIn();
        prefs("USERID", "10002", "ACCESSTOKEN", server.issueToken("10002"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("Type", "unfinished");
        // Built through ActivityController instead of launch, so the test can pause and resume
        // this same activity later.
        ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class, intent).setup();
        ListView list = loadedPage(orders.get(), 0);
        settle();
        // Once the first load has settled, no dialog shown during it may still be open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        // Moving O1001 to user 10002 gives the empty account an order that only a reload can show.
        OrderRoutes.findOrder(server, "orderId", "O1001").addProperty("userId", "10002");
        orders.pause().resume();
        // The first load was empty and left the adapter null, so a non-null adapter means the
        // reload on resume arrived.
        waitFor("the order", () -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, orders.get().findViewById(R.id.empty_data).getVisibility());
    }

    @Test
    public void unpaidOrderDetailsShowAndCancelRemovesIt() throws Exception {
        signIn();
        ListView unpaid = loadedPage(openOrders("unfinished"), 0);
        ListView classList = classes(row(unpaid, 0));
        classList.performItemClick(classList.getAdapter().getView(0, null, classList), 0, 0);
        // The detail intent carries order state "0" for unpaid, and a JSON array of both class
        // codes in the order.
        Intent intent = nextStarted();
        assertEquals("0", intent.getStringExtra("orderstate"));
        assertEquals("[\"BJ16SX01\",\"BJ16YY02\"]", intent.getStringExtra("classcodelist"));
        MyOrderDetailedActivity detail = launch(MyOrderDetailedActivity.class, intent);
        assertEquals(string(R.string.me_order_detail), text(detail, R.id.common_text_tv));
        assertEquals("DD2016030101", text(detail, R.id.my_order_detail_no));
        assertEquals("李明家长", text(detail, R.id.my_order_user_name));
        assertEquals("BJ2015001", text(detail, R.id.my_order_user_code));
        assertEquals("快递", text(detail, R.id.my_order_user_delivery));
        assertEquals("北京市海淀区中关村大街1号", text(detail, R.id.my_order_delivery_way_city));
        // The amounts add up: ￥2000.0 before discount minus the ￥200.0 coupon gives the ￥1800
        // total, with no postage row shown.
        assertEquals("￥2000.0", text(detail, R.id.my_order_privilege_amounts));
        assertEquals("￥200.0", text(detail, R.id.my_order_privilege_coupons));
        assertEquals(View.GONE, detail.findViewById(R.id.my_order_privilege_postage).getVisibility());
        assertEquals("￥1800", text(detail, R.id.my_order_totalprice));
        assertEquals(2, ((ListView) detail.findViewById(R.id.my_confirm_order_lv)).getAdapter().getCount());

        // Cancel only opens a popup; its confirm button does the cancelling, which leads to the
        // toast, the screen finishing and the order leaving the server.
        click(detail, R.id.my_order_button_cancel);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(string(R.string.confirm_delete_order), text(popup.getContentView(), R.id.btn_OnClick));
        popup.getContentView().findViewById(R.id.btn_OnClick).performClick();
        waitForToast(string(R.string.me_order_cancel));
        assertTrue(detail.isFinishing());
        assertNull(OrderRoutes.findOrder(server, "orderId", "O1001"));
        // A fresh list now holds one unpaid order, the ￥1500 one.
        ListView after = loadedPage(openOrders("unfinished"), 0);
        assertEquals(1, after.getAdapter().getCount() - 2);
        assertEquals("￥1500", text(row(after, 0), R.id.tv_order_money));
    }

    @Test
    public void payAnUnpaidOrderFollowsPayBefore() throws Exception {
        String token = signIn();
        ListView unpaid = loadedPage(openOrders("unfinished"), 0);
        // The first order has pay order P1001, so its pay button opens WebViewActivity on the pay
        // URL with that id and the 1800 amount.
        row(unpaid, 0).findViewById(R.id.order_item_pay).performClick();
        Intent pay = nextStarted();
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("http://pay.example/XdfB/AppPay/PayMode?PayOrderId=P1001", pay.getStringExtra("UrlString"));
        assertEquals("P1001", pay.getStringExtra("PayOrderId"));
        assertEquals("1800", pay.getStringExtra("orderMoney"));

        // The second order opens the portal's order page instead, built from the signed-in token,
        // its class code list, school id 1 and source woxue.
        row(unpaid, 1).findViewById(R.id.order_item_pay).performClick();
        assertEquals("http://portal.example//Mobile_BusinessHall_Order/?accessToken=" + token
                + "&classCodeList=[\"BJ16WL03\"]&schoolId=1&source=woxue", nextStarted().getStringExtra("UrlString"));

        // With O1001 marked state "1" on the server, the pay click stops at the state check and
        // shows a toast instead of opening a page.
        OrderRoutes.findOrder(server, "orderId", "O1001").addProperty("state", "1");
        row(unpaid, 0).findViewById(R.id.order_item_pay).performClick();
        waitForToast("该订单已支付");

        // Back to state "0", so the detail screen's confirm may open the pay page; its URL uses
        // https where the list's pay button used http.
        OrderRoutes.findOrder(server, "orderId", "O1001").addProperty("state", "0");
        ListView classList = classes(row(unpaid, 0));
        classList.performItemClick(classList.getAdapter().getView(0, null, classList), 0, 0);
        MyOrderDetailedActivity detail = follow(MyOrderDetailedActivity.class);
        click(detail, R.id.my_order_button_confirm);
        Intent detailPay = nextStarted();
        assertEquals("https://pay.example/XdfB/AppPay/PayMode?PayOrderId=P1001", detailPay.getStringExtra("UrlString"));
        assertEquals("1800", detailPay.getStringExtra("orderMoney"));
    }

    @Test
    public void receiptShowsThePaidOrderAndOpensMyOrders() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class);
        intent.putExtra("orderId", "O1003");
        PaySuccessActivity receipt = launch(PaySuccessActivity.class, intent);
        // The receipt fills its fields only when the order named by the "orderId" extra comes
        // back, so a non-empty order code marks that the load finished.
        waitFor("the order", () -> text(receipt, R.id.orderCode).length() > 0);
        assertEquals("DD2016010503", text(receipt, R.id.orderCode));
        assertEquals("￥2400", text(receipt, R.id.totalPrice));
        assertEquals("支付成功", text(receipt, R.id.orderState));
        assertEquals("2016-01-05 14:30", text(receipt, R.id.createTimeStr));
        assertEquals("支付宝", text(receipt, R.id.PayProviderName));
        assertEquals("15-初二语文寒假班\n8-初二化学寒假班", text(receipt, R.id.productInfo));

        // The order detail button opens the order list, whose unpaid page must then load.
        click(receipt, R.id.OrderDetailBtn);
        MyOrderActivity orders = follow(MyOrderActivity.class);
        assertNotNull(loadedPage(orders, 0).getAdapter());
    }
}
