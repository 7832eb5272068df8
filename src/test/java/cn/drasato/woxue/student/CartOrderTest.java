/*
 * Drives the shopping flow of account 10001 through the cart, order confirmation, delivery
 * addresses and vouchers. It checks both the screens and the shop data the backend stores. The
 * cart tests choose rows and check the sums, the class codes handed to the order screen and the
 * cart left after deletes. The order tests build the confirmation screen through a controller, so
 * pause and resume can run after a picker or coupon screen finishes. They then read the totals
 * again, follow the payment intent and inspect the created order. The address test adds and edits
 * addresses through the district wheel popup.
 */
package cn.drasato.woxue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import cn.drasato.woxue.student.activity.ConfirmOrderActivity;
import cn.drasato.woxue.student.activity.DeliverAddressActivity;
import cn.drasato.woxue.student.activity.DiscountCouponActivity;
import cn.drasato.woxue.student.activity.EditAddressActivity;
import cn.drasato.woxue.student.activity.PaymentActivity;
import cn.drasato.woxue.student.activity.ShoppingCartActivity;
import cn.drasato.woxue.student.bean.ShoppingCartList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import kankan.wheel.widget.WheelView;

import org.junit.Test;

import stub.server.BackendServer;
import stub.server.OrderRoutes;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J39-J44: the cart, order confirmation, delivery addresses and vouchers. */
public class CartOrderTest extends ShopTestBase {

    /**
     * Waits until exactly size rows are shown, so it also serves as the wait for a reload after a
     * delete.
     */
    private ListView cartList(ShoppingCartActivity cart, int size) throws Exception {
        ListView list = cart.findViewById(R.id.shopping_cart_goods);
        waitFor("cart of " + size, () -> rows(list) == size);
        return list;
    }

    private void tick(ListView list, int position) {
        // Clicks the row's check box, the way a user chooses a class.
        row(list, position).findViewById(R.id.item_shopping_cart_check).performClick();
    }

    @Test
    public void cartChecksOutTheChosenClasses() throws Exception {
        ShoppingCartActivity cart = launch(ShoppingCartActivity.class);
        ListView list = cartList(cart, 3);
        assertEquals("初一数学秋季提高班", text(row(list, 0), R.id.item_shopping_cart_class_name));
        // Submitting with nothing chosen only shows the empty-cart toast.
        click(cart, R.id.shopping_submit);
        waitForToast(string(R.string.shopping_cart_empty));
        click(cart, R.id.shopping_cart_select_all_ll);
        // With all three rows chosen the sum is ￥3000; the second tap on select-all clears them
        // again.
        assertEquals("￥3000", text(cart, R.id.shopping_cart_sum));
        click(cart, R.id.shopping_cart_select_all_ll);
        tick(list, 0);
        tick(list, 2);
        // Lets the posted sum update run before the sum is read.
        settle();
        // Rows 0 and 2 total ￥2000, so row 1 costs ￥1000 (3000 − 2000).
        assertEquals("￥2000", text(cart, R.id.shopping_cart_sum));
        click(cart, R.id.shopping_submit);
        Intent order = nextStarted();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        // The order screen gets the chosen codes as a JSON array string, in row order.
        assertEquals("[\"GMA1601\",\"GMA1603\"]", order.getStringExtra("classCodeList"));
    }

    @Test
    public void editModeDeletesTheChosenClassesAndReloads() throws Exception {
        ShoppingCartActivity cart = launch(ShoppingCartActivity.class);
        ListView list = cartList(cart, 3);
        // This button puts the cart into edit mode, where the submit button deletes.
        click(cart, R.id.shopping_cart_comfirm);
        assertEquals(string(R.string.delete_o), text(cart, R.id.shopping_cart_remove));
        click(cart, R.id.shopping_submit);
        waitForToast(string(R.string.shopping_cart_empty));
        tick(list, 1);
        settle();
        click(cart, R.id.shopping_submit);
        // The delete must be confirmed in a dialog; clickText presses its confirm button.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.confirm)));
        cartList(cart, 2);
        // Deleting row 1 removes GMA1602 from the backend cart, and the former row 2 moves up to
        // row 1.
        assertEquals("[\"GMA1601\",\"GMA1603\"]", shop().getAsJsonObject("carts").get("10001").toString());
        assertEquals("初一物理秋季基础班", text(row(list, 1), R.id.item_shopping_cart_class_name));

        click(cart, R.id.shopping_cart_comfirm);
        click(cart, R.id.shopping_cart_select_all_ll);
        click(cart, R.id.shopping_submit);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.confirm)));
        // Deleting every class must switch the screen to the empty-cart layout.
        waitFor("the empty cart", () -> cart.findViewById(R.id.empty_shopping_cart_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cartWithoutAListShowsTheEmptyCart() throws Exception {
        // The cart list request fails with a server error.
        server.route("/Mobile_API_OrderLog/cartList", r -> {
            throw new IllegalStateException("service down");
        });
        ShoppingCartActivity failed = launch(ShoppingCartActivity.class);
        waitFor("the empty cart", () -> shown(failed.getWindow().getDecorView(), R.id.empty_shopping_cart_data));
        // The cached cart is cleared and no active network is reported, so the screen has nothing
        // to load or show.
        WoXueApplication.shoppingCartList = null;
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ShoppingCartActivity offline = launch(ShoppingCartActivity.class);
        // Offline, the empty layout is already shown at launch, with no waiting.
        assertTrue(shown(offline.getWindow().getDecorView(), R.id.empty_shopping_cart_data));
        assertFalse(shown(offline.getWindow().getDecorView(), R.id.have_shopping_cart_data));
        // Launched once more with a cached cart object that holds no list.
        WoXueApplication.shoppingCartList = new ShoppingCartList(); // a saved empty cart has no list
        assertTrue(shown(launch(ShoppingCartActivity.class).getWindow().getDecorView(), R.id.empty_shopping_cart_data));
    }

    @Test
    public void orderWithoutItsDataIgnoresShippingAndSubmit() throws Exception {
        server.route("/API_Order/classInfo", r -> BackendServer.json(new JsonObject()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
                .putExtra("classCodeList", "[\"GMA1602\"]");
        for (int i = 0; i < 2; i++) { // an answer without user info, then a failed request
            ConfirmOrderActivity order = launch(ConfirmOrderActivity.class, intent);
            settle();
            click(order, R.id.choose_shipping_method);
            click(order, R.id.confirm_order_submit_order);
            // Without order data, neither the shipping button nor submit may open a popup.
            assertNull(popup());
            // The second round meets a failing request instead of an empty answer.
            server.route("/API_Order/classInfo", r -> {
                throw new IllegalStateException("service down");
            });
        }
        // Neither round may have started another activity, such as payment.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private ActivityController<ConfirmOrderActivity> confirm(String classCodeList) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        intent.putExtra("classCodeList", classCodeList);
        // Built through a controller so the tests can pause and resume the screen after a picker
        // or coupon screen closes.
        ActivityController<ConfirmOrderActivity> controller = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup();
        // The student name being filled in shows that the order data has arrived.
        waitFor("order data", () -> "李明".equals(text(controller.get(), R.id.confirm_order_user_name)));
        return controller;
    }

    /** Opens the delivery-way popup and picks a way. */
    private void deliverWay(ConfirmOrderActivity order, int position) {
        click(order, R.id.choose_shipping_method);
        ListView ways = popup().getContentView().findViewById(R.id.shipping_way_list);
        // Position 0 is self pickup and position 1 is post, which opens the address list.
        org.robolectric.Shadows.shadowOf(ways).performItemClick(position);
    }

    /** Picks the address at a position in the address list opened by the post delivery way. */
    private void pickAddress(int position) throws Exception {
        DeliverAddressActivity addresses = follow(DeliverAddressActivity.class);
        ListView list = addresses.findViewById(R.id.deliver_address_list);
        // Waits until the row at this position has loaded.
        waitFor("addresses", () -> rows(list) > position);
        row(list, position).performClick();
        // Tapping an address picks it and closes the list.
        assertTrue(addresses.isFinishing());
    }

    @Test
    public void confirmedOrderWithSelfPickupIsCreatedAndPaid() throws Exception {
        ActivityController<ConfirmOrderActivity> controller = confirm("[\"GMA1601\",\"GMA1602\"]");
        ConfirmOrderActivity order = controller.get();
        assertEquals("BJ2015001", text(order, R.id.confirm_order_user_code));
        assertEquals("13800000001", text(order, R.id.confirm_order_user_moble));
        assertEquals(2, rows((ListView) order.findViewById(R.id.confirm_order_lv)));
        // Two classes: ￥2200 before the ￥100 deduction, ￥2100 to pay.
        assertEquals("￥2200.0", text(order, R.id.order_confirm_original_cost));
        assertEquals("-￥100.0", text(order, R.id.order_confirm_privilege_continue));
        assertEquals("￥2100.0", text(order, R.id.order_confirm_total_cost));

        deliverWay(order, 1);
        pickAddress(0);
        // Pause and resume bring the order screen back to the front after the address list closed,
        // as a device would.
        controller.pause().resume();
        assertEquals("北京市\t北京市\t海淀区", text(order, R.id.confirm_order_delivery_way_city));
        assertEquals("￥10", text(order, R.id.order_confirm_privilege_postage));
        // Post adds ￥10 postage: 2100 + 10 = ￥2110. Switching back to self pickup drops it again.
        assertEquals("￥2110.0", text(order, R.id.order_confirm_total_cost));
        deliverWay(order, 0);
        assertEquals("￥2100.0", text(order, R.id.order_confirm_total_cost));

        click(order, R.id.confirm_order_submit_order);
        Intent pay = nextStarted();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        // Payment gets the new order's id and the amount as a whole number, 2100 and not 2100.0.
        assertEquals("30001", pay.getStringExtra("orderId"));
        assertEquals("2100", pay.getStringExtra("orderMoney"));
        JsonObject created = shop().getAsJsonArray("createdOrders").get(0).getAsJsonObject();
        // The created order has state 0 and records the last way chosen, self pickup.
        assertEquals("0", created.get("state").getAsString());
        assertEquals("135", created.getAsJsonObject("deliverWay").get("id").getAsString());
        // The ordered classes leave the cart; only GMA1603, which was not in this order, remains.
        assertEquals("[\"GMA1603\"]", shop().getAsJsonObject("carts").get("10001").toString());
        assertEquals("0", OrderRoutes.findOrder(server, "orderId", "30001").get("state").getAsString());
    }

    @Test
    public void voucherIsDeductedAndSentWithAPostedOrder() throws Exception {
        ActivityController<ConfirmOrderActivity> controller = confirm("[\"GMA1602\"]");
        ConfirmOrderActivity order = controller.get();
        // A single class gets no continuation deduction, so that row is hidden and ￥1000 is the
        // total.
        assertFalse(shown(order.getWindow().getDecorView(), R.id.order_confirm_privilege_continue_rl));
        assertEquals("￥1000.0", text(order, R.id.order_confirm_total_cost));

        ListView classes = order.findViewById(R.id.confirm_order_lv);
        row(classes, 0).findViewById(R.id.item_confirm_order_coupon).performClick();
        DiscountCouponActivity coupon = follow(DiscountCouponActivity.class);
        click(coupon, R.id.discount_coupon_submit);
        // An empty code, an unknown code and a valid one are tried in turn; the second toast
        // carries the backend's message.
        waitForToast(string(R.string.discount_coupon_null));
        type(coupon, R.id.discount_coupon_input, "DY404");
        click(coupon, R.id.discount_coupon_submit);
        waitForToast("抵用券无效或不能用于该班级");
        type(coupon, R.id.discount_coupon_input, "DY50");
        click(coupon, R.id.discount_coupon_submit);
        waitForToast(string(R.string.discount_coupon_fee) + "50￥");
        // A valid voucher closes the coupon screen.
        assertTrue(coupon.isFinishing());
        controller.pause().resume();
        assertEquals("-￥50.0", text(order, R.id.order_confirm_privilege_coupons));
        // 1000 − 50 = ￥950.
        assertEquals("￥950.0", text(order, R.id.order_confirm_total_cost));

        deliverWay(order, 1);
        pickAddress(1);
        controller.pause().resume();
        // Post to address 1 adds ￥10: 950 + 10 = ￥960.
        assertEquals("￥960.0", text(order, R.id.order_confirm_total_cost));
        click(order, R.id.confirm_order_submit_order);
        assertEquals("960", nextStarted().getStringExtra("orderMoney"));
        JsonObject created = shop().getAsJsonArray("createdOrders").get(0).getAsJsonObject();
        // The posted order carries the picked address's id and the voucher code.
        assertEquals("2", created.get("deliverAddress").getAsString());
        assertEquals("DY50", created.getAsJsonArray("tickets").get(0).getAsJsonObject().get("ticketCode").getAsString());
    }

    /** Opens the district popup, turns the wheels and confirms. */
    private void district(EditAddressActivity edit, int province, int city, int district) {
        // Cancelling this popup must leave the field unchanged; confirming writes the chosen
        // district into it.
        click(edit, R.id.edit_address_address);
        View content = popup().getContentView();
        ((WheelView) content.findViewById(R.id.id_province)).setCurrentItem(province);
        ((WheelView) content.findViewById(R.id.id_city)).setCurrentItem(city);
        ((WheelView) content.findViewById(R.id.id_district)).setCurrentItem(district);
        // Wheel positions are indexes into the province, city and district lists the popup shows.
        content.findViewById(R.id.popup_window_confirm).performClick();
    }

    @Test
    public void addressesAreListedAddedAndEdited() throws Exception {
        ActivityController<DeliverAddressActivity> controller = Robolectric.buildActivity(DeliverAddressActivity.class).setup();
        DeliverAddressActivity addresses = controller.get();
        ListView list = addresses.findViewById(R.id.deliver_address_list);
        // Account 10001 starts with two saved addresses.
        waitFor("addresses", () -> rows(list) == 2);
        assertEquals("北京市\t北京市\t海淀区\t中关村大街 1 号", text(row(list, 0), R.id.item_deliver_address_address));

        click(addresses, R.id.deliver_address_add);
        EditAddressActivity add = follow(EditAddressActivity.class);
        type(add, R.id.edit_address_name, "张三");
        type(add, R.id.edit_address_phone, "12345");
        type(add, R.id.edit_address_street, "南京路 100 号");
        type(add, R.id.edit_address_postcode, "20000");
        click(add, R.id.edit_address_submit);
        // Checks run in this order: phone, then district, then postcode; a five-digit phone fails
        // first.
        waitForToast(string(R.string.user_phone_error));
        type(add, R.id.edit_address_phone, "13900000009");
        click(add, R.id.edit_address_submit);
        waitForToast(string(R.string.user_city_null));
        click(add, R.id.edit_address_address);
        popup().getContentView().findViewById(R.id.popup_window_cancel).performClick();
        assertEquals("", text(add, R.id.edit_address_address)); // a cancelled picker leaves it as it was
        district(add, 2, 1, 0); // a new city's first district, the district wheel left as it is
        assertEquals("广东省\t深圳市\t福田区", text(add, R.id.edit_address_address));
        click(add, R.id.edit_address_submit);
        // A five-digit postcode is refused; six digits pass.
        waitForToast(string(R.string.user_poscode_error));
        type(add, R.id.edit_address_postcode, "200030");
        click(add, R.id.edit_address_submit);
        waitForToast(string(R.string.edit_address_succeed));
        assertTrue(add.isFinishing());
        JsonArray saved = shop().getAsJsonObject("addresses").getAsJsonArray("10001");
        // The new address is stored third, with the code of the chosen district.
        assertEquals("440304", saved.get(2).getAsJsonObject().get("districtCode").getAsString());

        // Resuming the list reloads it, now with the added address.
        controller.pause().resume();
        waitFor("three addresses", () -> rows(list) == 3);
        assertEquals("张三\t13900000009", text(row(list, 2), R.id.item_deliver_address_name));
        row(list, 0).findViewById(R.id.item_deliver_address_edit).performClick();
        EditAddressActivity edit = follow(EditAddressActivity.class);
        // The edit form opens with the stored address filled in.
        assertEquals("中关村大街 1 号", text(edit, R.id.edit_address_street));
        district(edit, 0, 0, 2);
        type(edit, R.id.edit_address_street, "建国路 1 号");
        click(edit, R.id.edit_address_submit);
        waitForToast(string(R.string.edit_address_succeed));
        JsonObject first = saved.get(0).getAsJsonObject();
        // The first address is changed in place, with the new district's name and code and the new
        // street.
        assertEquals("北京市\t北京市\t朝阳区", first.get("districtName").getAsString());
        assertEquals("110105", first.get("districtCode").getAsString());
        assertEquals("建国路 1 号", first.get("street").getAsString());
    }
}
