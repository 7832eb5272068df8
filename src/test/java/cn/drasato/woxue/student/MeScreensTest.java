/*
 * Robolectric tests for the "me" screens: the feedback thread, the timetable, settings and three
 * fixed-text screens. Each test signs in, opens an activity and waits with waitFor or waitForToast
 * for background loads and sends to land. It then checks the views and also the stub server's JSON
 * store under server.data("me"), which the screens read from and write to. The text and content
 * helpers read widgets, and pull feeds a fake drag gesture into a list.
 */
package cn.drasato.woxue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drasato.woxue.student.activity.FeedbackActivity;
import cn.drasato.woxue.student.activity.FunctionShowActivity;
import cn.drasato.woxue.student.activity.LoginActivity;
import cn.drasato.woxue.student.activity.MyScheduleActivity;
import cn.drasato.woxue.student.activity.QuestionActivity;
import cn.drasato.woxue.student.activity.SchoolShowActivity;
import cn.drasato.woxue.student.activity.SettingsActivity;
import cn.drasato.woxue.student.adapter.MyScheduleAdapter;
import cn.drasato.woxue.student.bean.FeedbackItem;
import cn.drasato.woxue.student.bean.MyScheduleInfo;
import cn.drasato.woxue.student.view.stickloadrefresh.MoMoRefreshExpandableList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

/** J61 feedback, J57 timetable, J65/J69 settings, J71–J73 static screens. */
public class MeScreensTest extends AppTestBase {

    /**
     * Casts the found view to TextView, so an id that names any other widget fails the test with a
     * ClassCastException.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Positions count from the top of the list, so 0 is the oldest item loaded so far and the last
     * position is the newest.
     */
    private String content(ListView list, int position) {
        return ((FeedbackItem) list.getAdapter().getItem(position)).getContent();
    }

    @Test
    public void feedbackShowsTheThreadLoadsOlderItemsAndSends() throws Exception {
        signIn();
        // Built through a controller rather than launch so that the test can drive pause, stop,
        // restart and resume on the same instance later.
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity feedback = screen.get();
        final ListView list = (ListView) feedback.findViewById(R.id.feedback_list);
        // The newest page holds 10 items, so waiting for exactly 10 means that first load has
        // finished before the lifecycle is exercised.
        waitFor("newest page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // leaving the screen and coming back keeps the list as it was
        screen.pause().stop().restart().resume();
        // settle lets anything started by resume run, so a count of still 10 shows the restart
        // neither reloaded nor duplicated items.
        settle();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("另外，寒假班下周开始报名，请留意消息。", content(list, 9));
        // scrolling to the top loads the older page, then the server has no more
        list.setSelection(0);
        waitFor("older page", () -> list.getAdapter().getCount() == 14);
        list.setSelection(0);
        waitFor("no more", () -> list.getAdapter().getCount() == 15);
        assertEquals(string(R.string.feedback_item), content(list, 0));
        assertEquals("老师您好，孩子的课表在哪里看？", content(list, 1));
        assertEquals("另外，寒假班下周开始报名，请留意消息。", content(list, 14));
        // Loading the thread marks every stored item of user 10001 as read on the server.
        for (JsonElement e : server.data("me").getAsJsonObject("feedback").getAsJsonArray("10001")) {
            assertTrue(e.getAsJsonObject().get("read").getAsBoolean());
        }

        // With the edit box empty, submit only shows the alert toast and sends nothing.
        click(feedback, R.id.btn_submit);
        waitForToast(string(R.string.me_feedback_alter));

        type(feedback, R.id.edit_feedback, "希望增加周日上午的数学班");
        click(feedback, R.id.btn_submit);
        waitForToast(string(R.string.me_feedback_success));
        // The sent text is appended after the 15 loaded items, at position 15, and the box is
        // cleared.
        assertEquals("希望增加周日上午的数学班", content(list, 15));
        assertEquals("", text(feedback, R.id.edit_feedback));
        // The server keeps the new entry as the last element of the user's thread, tagged with the
        // user id.
        JsonArray thread = server.data("me").getAsJsonObject("feedback").getAsJsonArray("10001");
        JsonObject kept = thread.get(thread.size() - 1).getAsJsonObject();
        assertEquals("希望增加周日上午的数学班", kept.get("content").getAsString());
        assertEquals("10001", kept.get("userId").getAsString());
    }

    /**
     * Sends down, two moves and up at x = 100, going from y = 20 to y = 400 over 150 ms, with
     * every event sharing the same down time t. The caller then waits for refreshed data, so a 380
     * px drag from near the top has to be enough to start a refresh.
     */
    private void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void timetableListsLessonsByDayFromTodayRefreshesAndLoadsMore() throws Exception {
        signIn();
        MyScheduleActivity schedule = launch(MyScheduleActivity.class);
        assertEquals(string(R.string.my_schedule), text(schedule, R.id.common_text_tv));
        final MoMoRefreshExpandableList list = (MoMoRefreshExpandableList) schedule.findViewById(R.id.list_my_schedule);
        // Child 1 is read as the first day row and child 2 as its first lesson, so more than two
        // children must be laid out first.
        waitFor("lessons", () -> list.getExpandableListAdapter() != null && list.getChildCount() > 2);
        final MyScheduleAdapter adapter = (MyScheduleAdapter) list.getExpandableListAdapter();
        // 30 of the 40 seeded lessons came; the last day, maybe cut, is left for the next page
        assertTrue(adapter.getCount() < 30 && adapter.getCount() >= 28);
        View firstDay = list.getChildAt(1);
        // Seeded lessons start tomorrow; only the lesson added below falls on today.
        assertEquals(LocalDate.now().plusDays(1).toString(), text(firstDay, R.id.schedule_day_date));
        assertEquals("初二数学提高班", text(list.getChildAt(2), R.id.schedule_lesson_name));
        assertEquals("08:00 ~ 10:00", text(list.getChildAt(2), R.id.schedule_lesson_time));
        // Dates are yyyy-MM-dd strings, and those compare as text in calendar order, so strictly
        // ascending strings mean each day appears once and in order.
        for (int g = 1; g < adapter.getGroupCount(); g++) {
            assertTrue(date(adapter, g - 1).compareTo(date(adapter, g)) < 0);
        }

        // a lesson added today on the server shows after a pull-down
        JsonObject today = server.data("me").getAsJsonObject("courses").getAsJsonArray("10001").get(0).getAsJsonObject().deepCopy();
        // The copy of the first course keeps its times but starts at day offset 0 with a single
        // lesson, so it lands on today only.
        today.addProperty("className", "今日答疑课");
        today.addProperty("firstDay", 0);
        today.addProperty("count", 1);
        server.data("me").getAsJsonObject("courses").getAsJsonArray("10001").add(today);
        pull(list);
        // Once the refresh lands, today becomes group 0, ahead of tomorrow.
        waitFor("refreshed", () -> LocalDate.now().toString().equals(date(adapter, 0)));
        assertEquals("今日答疑课", ((MyScheduleInfo) adapter.getGroup(0)).getLessons().get(0).getClassName());

        // scrolling to the end loads the rest (41 lessons in all), then no more
        waitFor("more lessons", () -> {
            list.scrollListBy(list.getHeight());
            return adapter.getCount() == 41;
        });
        // Both the bottom flag and a removed footer mark that the server has no more pages.
        assertTrue(list.mIsLoadBottom);
        assertEquals(0, list.getFooterViewsCount());
    }

    private static String date(MyScheduleAdapter adapter, int group) {
        return ((MyScheduleInfo) adapter.getGroup(group)).getDate();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void timetableWithoutNetworkShowsNetError() throws Exception {
        signIn();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the connectivity check reports offline, so the launch ends
        // in the net_error toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(MyScheduleActivity.class);
        waitForToast(string(R.string.net_error));
    }

    @Test
    public void settingsShowsVersionChecksUpdateAndLogsOut() throws Exception {
        signIn();
        SettingsActivity settings = launch(SettingsActivity.class);
        assertEquals(string(R.string.setting), text(settings, R.id.common_text_tv));
        // The version line is the app name, a tab, then the version name.
        assertEquals("我学\t1.0", text(settings, R.id.tv_version));
        click(settings, R.id.lila_new_version);
        waitForToast("没有更新");

        // Quit first opens a confirmation popup; only its button logs out.
        click(settings, R.id.lila_quit);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_OnClick).performClick();
        follow(LoginActivity.class);
        // Logout stores "0" under LOGIN_FLAG and finishes settings, so back does not return to it.
        assertEquals("0", pref("LOGIN_FLAG"));
        assertTrue(settings.isFinishing());
    }

    /**
     * The title bar must equal the given title, and the content string must be found in exactly
     * one view under the window's decor view.
     */
    private void showsTitleAndText(Activity screen, String title, int content) {
        assertEquals(title, text(screen, R.id.common_text_tv));
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, string(content), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void staticScreensShowTheirTitleAndText() throws Exception {
        signIn();
        // The school screen's title is fixed text, while the other two take theirs from resources;
        // the question screen reuses the login_description title.
        showsTitleAndText(launch(SchoolShowActivity.class), "示例学校校区", R.string.schoolshow_content);
        showsTitleAndText(launch(FunctionShowActivity.class), string(R.string.title_fuctionshow), R.string.fuctionshow_content);
        showsTitleAndText(launch(QuestionActivity.class), string(R.string.login_description), R.string.question_content);
    }
}
