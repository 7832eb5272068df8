/*
 * Base for the shop tests. Before each test it signs in, keeps the token, and resets the static
 * shopping state on WoXueApplication so that one test's cart quarter, classes, address, delivery
 * choice, selections or coupon flag do not carry into the next. The helpers read text and
 * visibility by view id, lay out list rows, find the latest popup through Robolectric shadows, and
 * expose the server's shop data so tests can change it.
 */
package cn.drasato.woxue.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Helpers for the shop screens: list rows, popups, texts, the shop's server state. */
public abstract class ShopTestBase extends AppTestBase {
    /**
     * The access token from signIn, which tests compare against the expected page URLs.
     */
    protected String token;

    @Before
    public void signInAndClearShopState() {
        token = signIn();
        WoXueApplication.shoppingCartQuarter = "";
        WoXueApplication.classesItems = null;
        WoXueApplication.deliverAddress = null;
        WoXueApplication.deliverWayItem = null;
        // The selection map is cleared in place, so the same map object stays in use.
        WoXueApplication.isSelectMap.clear();
        WoXueApplication.hasAddCoupon = false;
    }

    protected JsonObject shop() {
        return server.data("shop");
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The row at a position of a list, laid out as the screen shows it. */
    protected View row(ListView list, int position) {
        // populateItems makes the ListView lay out its adapter's rows so getChildAt returns a
        // view. Positions count visible children, which match adapter positions only while the
        // list is scrolled to the top.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    protected int rows(ListView list) {
        // Before an adapter is set, for example while data is still loading, the count is 0 rather
        // than an exception.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    protected PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks the first view under root that shows the text. */
    protected boolean clickText(View root, String text) {
        // The search is depth-first and visits children in order. If a matching view's
        // performClick returns false, the search goes on to later views.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
