/*
 * Exercises the shop screens reached from the main screen against the server's shop data.
 * shoppingTab clicks the tab and returns its fragment's view. nativeTab instead puts a
 * ShoppingFragment in the main content and waits for its badges. Most tests then click a view and
 * check the intent started next, mostly its UrlString extra containing the token. Some tests
 * change shop() partway through to steer the server's next answer, and counts of ShadowLog entries
 * show how many requests have been made.
 */
package cn.drasato.woxue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.drasato.woxue.student.activity.ClassNumberSearchActivity;
import cn.drasato.woxue.student.activity.ConfirmOrderActivity;
import cn.drasato.woxue.student.activity.ContinueClassActivity;
import cn.drasato.woxue.student.activity.CourseDetailActivity;
import cn.drasato.woxue.student.activity.MainActivity;
import cn.drasato.woxue.student.activity.SearchClassActivity;
import cn.drasato.woxue.student.activity.SearchResultActivity;
import cn.drasato.woxue.student.activity.ShoppingCartActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;
import cn.drasato.woxue.student.fragment.ShoppingFragment;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J30-J33, J35-J38/J70: the shopping tab, class-number search, the native tab, re-enrol, class search. */
public class ShoppingTabTest extends ShopTestBase {

    /**
     * The fragment is found by the tab button's id as a string tag. Waiting for the cart row first
     * ensures the fragment's view exists before getView is called.
     */
    private View shoppingTab(MainActivity main) throws Exception {
        click(main, R.id.main_tab_shopping);
        waitFor("shopping tab", () -> main.findViewById(R.id.shopping_shopping_cart_rl) != null);
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.main_tab_shopping)).getView();
    }

    @Test
    public void shoppingTabShowsBadgesAndOpensItsPages() throws Exception {
        MainActivity main = launch(MainActivity.class);
        View tab = shoppingTab(main);
        // The cart badge and the quarter rows fill in only after the server answers, so each is
        // awaited before it is read.
        waitFor("cart badge", () -> shown(tab, R.id.shopping_shopping_cart_icon_number));
        assertEquals("3", text(tab, R.id.shopping_shopping_cart_icon_number));
        waitFor("quarter rows", () -> shown(tab, R.id.shopping_continue_season_one_rl));
        assertEquals(string(R.string.shopping), text(tab, R.id.common_text_tv));
        assertEquals("2016秋季", text(tab, R.id.shopping_continue_season_one));
        assertEquals("2", text(tab, R.id.shopping_continue_season_one_number));
        assertEquals("2017春季", text(tab, R.id.shopping_continue_season_two));
        // Only the first quarter shows a count. The second quarter's number view stays hidden.
        assertFalse(shown(tab, R.id.shopping_continue_season_two_number));
        assertTrue(shown(tab, R.id.shopping_tip_rl));
        assertEquals("2016-06-20 2016秋季抢班开始", text(tab, R.id.shopping_tip_season_one_tip));
        // the tab keeps its rows when the user comes back to it
        click(main, R.id.main_tab_me);
        settle();
        // Returning to the tab must give the same view object, which shows the fragment is reused
        // rather than rebuilt.
        assertEquals(tab, shoppingTab(main));
        settle();
        assertTrue(shown(tab, R.id.shopping_continue_season_one_rl));
        assertTrue(shown(tab, R.id.shopping_tip_rl));
        // a new main screen's tab shows the same rows too
        View again = shoppingTab(launch(MainActivity.class));
        waitFor("rows of a new tab", () -> shown(again, R.id.shopping_continue_season_one_rl));

        tab.findViewById(R.id.shopping_continue_season_one_rl).performClick();
        // Each row opens a web page whose URL includes the signed-in token, so the expected string
        // is built per test.
        assertEquals("http://portal.example//Mobile_BusinessHall_Lesson/continue?accessToken=" + token + "&quarterCode=3",
                nextStarted().getStringExtra("UrlString"));
        tab.findViewById(R.id.shopping_paopao_grade_school_rl).performClick();
        assertEquals("http://portal.example//Mobile_BusinessHall_Lesson?accessToken=" + token + "&deptCode=05",
                nextStarted().getStringExtra("UrlString"));
        tab.findViewById(R.id.shopping_shopping_cart_rl).performClick();
        assertEquals("http://portal.example//Mobile_BusinessHall_Cart?accessToken=" + token,
                nextStarted().getStringExtra("UrlString"));
        tab.findViewById(R.id.shopping_class_number_search_rl).performClick();
        assertEquals(ClassNumberSearchActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Closing the tip hides it in place, which is checked on the same tab view.
        tab.findViewById(R.id.shopping_tip_close).performClick();
        assertFalse(shown(tab, R.id.shopping_tip_rl));
    }

    @Test
    public void moreCoursesOpensThePageOnlyWhenSupported() throws Exception {
        View tab = shoppingTab(launch(MainActivity.class));
        tab.findViewById(R.id.shopping_more_courses_rl).performClick();
        Intent more = nextStarted();
        assertEquals("http://portal.example//Mobile_BusinessHall_Lesson/more", more.getStringExtra("UrlString"));
        // IsHiddenTitle is passed as the string "true", not as a boolean extra.
        assertEquals("true", more.getStringExtra("IsHiddenTitle"));

        // With supportM set to 0 in moreCourse, the second click on the same tab shows a toast
        // instead of opening a page. This shows the support check reaches the server on each
        // click.
        shop().getAsJsonObject("moreCourse").addProperty("supportM", 0);
        tab.findViewById(R.id.shopping_more_courses_rl).performClick();
        waitForToast("更多课程暂时不可用");
    }

    @Test
    public void classNumberSearchOpensTheCoursePage() throws Exception {
        ClassNumberSearchActivity search = launch(ClassNumberSearchActivity.class);
        // Three cases run in order: empty input, an unknown class code, then GMA1701, which opens
        // the course page in WebViewActivity with Type 1.
        click(search, R.id.class_number_search_submit);
        waitForToast(string(R.string.class_number_null));
        type(search, R.id.class_number_search_input, "NOPE");
        click(search, R.id.class_number_search_submit);
        waitForToast(string(R.string.class_number_search_failure));
        type(search, R.id.class_number_search_input, "GMA1701");
        click(search, R.id.class_number_search_submit);
        Intent course = nextStarted();
        assertEquals(WebViewActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("http://web.example//Mobile_BusinessHall_Lesson/course?teacherCode=T003&schoolId=3"
                + "&classCode=GMA1701&accessToken=" + token, course.getStringExtra("UrlString"));
        assertEquals("1", course.getStringExtra("Type"));
    }

    /** The native version of the tab, put in the tab's place as a host would. */
    private View nativeTab(MainActivity main) throws Exception {
        settle(); // the messages tab's first load runs before it is replaced
        // The fragment takes R.id.main_content the way a tab would. commit runs later, so the
        // following waits poll for its views.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new ShoppingFragment()).commit();
        View tab = main.findViewById(R.id.main_content);
        waitFor("native tab", () -> main.findViewById(R.id.continue_class_number) != null);
        // Both badge counts come from the server, so the tab is returned only once both are
        // visible.
        waitFor("badges", () -> shown(tab, R.id.continue_class_number) && shown(tab, R.id.fragment_shopping_cart_number));
        return tab;
    }

    @Test
    public void nativeTabShowsCountsAndOpensItsScreens() throws Exception {
        View tab = nativeTab(launch(MainActivity.class));
        assertEquals("2", text(tab, R.id.continue_class_number));
        assertEquals("3", text(tab, R.id.fragment_shopping_cart_number));
        tab.findViewById(R.id.shopping_cart).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted().getComponent().getClassName());
        tab.findViewById(R.id.fragment_shopping_register_rl).performClick();
        assertEquals("http://portal.example//Mobile_API_User/signUpIllustration?accessToken=" + token,
                nextStarted().getStringExtra("UrlString"));
    }

    private long searchChecks() {
        // Counts the log lines under HttpRequestByPost whose message starts with the request
        // prefix. Tests use the count as the number of search checks made so far.
        return ShadowLog.getLogsForTag("HttpRequestByPost").stream().filter(l -> l.msg.startsWith("HttpRequestByPost : ")).count();
    }

    @Test
    public void classSearchOpensOnlyWhenOpenAndFromATabStillShown() throws Exception {
        MainActivity main = launch(MainActivity.class);
        View tab = nativeTab(main);
        // With searchOpen set to 0, the click's check is answered but no activity starts.
        shop().addProperty("searchOpen", "0");
        tab.findViewById(R.id.shopping_search_class).performClick();
        waitFor("closed search answered", () -> searchChecks() == 1);
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the user leaves the tab before an open search is answered
        shop().addProperty("searchOpen", "1");
        tab.findViewById(R.id.shopping_search_class).performClick();
        // The fragment is removed and the transaction flushed right after the click, so the answer
        // to the open search arrives while no tab is shown. No activity may start then either.
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().findFragmentById(R.id.main_content)).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor("open search answered", () -> searchChecks() == 2);
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A class's row inside a subject's row of the re-enrol list. */
    private View classRow(ListView list, int subject, int index) {
        // row() lays out the outer subject row first. The classes inside it are plain children of
        // item_continue_classes_ll, not list rows.
        return ((ViewGroup) row(list, subject).findViewById(R.id.item_continue_classes_ll)).getChildAt(index);
    }

    @Test
    public void reEnrolSelectsClassesAndSubmits() throws Exception {
        View tab = nativeTab(launch(MainActivity.class));
        tab.findViewById(R.id.shopping_continue_class).performClick();
        ContinueClassActivity cont = follow(ContinueClassActivity.class);
        ListView list = cont.findViewById(R.id.continue_class_lv);
        assertEquals(2, rows(list));
        // The full-class label on subject 1, class 1 appears only after the enrol check returns,
        // so it is awaited before any selection.
        waitFor("enrol check", () -> "班级已满".equals(text(classRow(list, 1, 1), R.id.item_continue_class_enroll)));
        // Submitting with nothing selected gives the empty-cart toast.
        click(cont, R.id.continue_class_submit);
        waitForToast(string(R.string.shopping_cart_empty));

        // Select all toggles: the first click gives ￥3500 and the second clears the sum back to
        // ￥0.
        click(cont, R.id.continue_select_all);
        assertEquals("￥3500", text(cont, R.id.continue_class_sum));
        click(cont, R.id.continue_select_all);
        assertEquals("￥0", text(cont, R.id.continue_class_sum));
        // Checking class 0 of subject 0 and class 1 of subject 1 gives ￥2500. Submitting passes
        // their two codes as a JSON array string in classCodeList.
        classRow(list, 0, 0).findViewById(R.id.item_continue_class_check).performClick();
        classRow(list, 1, 1).findViewById(R.id.item_continue_class_check).performClick();
        settle();
        assertEquals("￥2500", text(cont, R.id.continue_class_sum));
        click(cont, R.id.continue_class_submit);
        Intent order = nextStarted();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("[\"GMA1601\",\"GMA1702\"]", order.getStringExtra("classCodeList"));
    }

    private void pick(MainActivity unused, SearchClassActivity search, int row, int wheel, int item) {
        // Opens the popup for a filter row, moves the given wheel to item and confirms. Subject,
        // quarter and grade use the id_province wheel; the campus row is picked once on id_city
        // and once on id_province.
        click(search, row);
        View content = popup().getContentView();
        ((WheelView) content.findViewById(wheel)).setCurrentItem(item);
        content.findViewById(R.id.popup_window_confirm).performClick();
    }

    @Test
    public void classSearchFindsClassesOfThePickedFiltersAndShowsOne() throws Exception {
        MainActivity main = launch(MainActivity.class);
        nativeTab(main).findViewById(R.id.shopping_search_class).performClick();
        SearchClassActivity search = follow(SearchClassActivity.class);
        // The default conditions load from the server, so the grade text is awaited before the
        // subject and quarter are read.
        waitFor("conditions", () -> "初一".equals(text(search, R.id.search_class_grades)));
        assertEquals("数学", text(search, R.id.search_class_subjects));
        assertEquals("2016秋季", text(search, R.id.search_class_quarte));

        // Picking index 1 for subject, campus and quarter yields ENG, WDK and quarter 1 in the
        // search intent. School id 3 and gradeCode 7 stay from the defaults.
        pick(main, search, R.id.search_class_subjects_rl, R.id.id_province, 1);
        pick(main, search, R.id.search_class_city_rl, R.id.id_city, 1);
        pick(main, search, R.id.search_class_quarte_rl, R.id.id_province, 1);
        assertEquals("五道口校区", text(search, R.id.search_class_city));
        click(search, R.id.search_class_submit);
        Intent found = nextStarted();
        assertEquals("ENG", found.getStringExtra("subjectCode"));
        assertEquals("1", found.getStringExtra("quarterCode"));
        assertEquals("WDK", found.getStringExtra("schoolAreaCode"));
        assertEquals("3", found.getStringExtra("schoolId"));
        assertEquals("7", found.getStringExtra("gradeCode"));
        // a district's only campus, shown first, is the one chosen
        pick(main, search, R.id.search_class_city_rl, R.id.id_province, 1);
        assertEquals("国贸校区", text(search, R.id.search_class_city));
        click(search, R.id.search_class_submit);
        assertEquals("GM", nextStarted().getStringExtra("schoolAreaCode"));
        // it stays chosen when the grade is picked after it (the conditions load again)
        pick(main, search, R.id.search_class_grades_rl, R.id.id_province, 2);
        waitFor("conditions again", () -> ShadowLog.getLogsForTag("SearchCondition").size() == 3);
        click(search, R.id.search_class_submit);
        Intent again = nextStarted();
        assertEquals("GM", again.getStringExtra("schoolAreaCode"));
        assertEquals("8", again.getStringExtra("gradeCode"));

        // The first search intent is replayed into SearchResultActivity to check the result list
        // for those filters.
        SearchResultActivity result = launch(SearchResultActivity.class, found);
        ListView list = result.findViewById(R.id.search_result_list);
        waitFor("results", () -> rows(list) == 2);
        assertEquals("初一英语春季精品班", text(row(list, 0), R.id.item_search_result_name));
        assertEquals("刘老师", text(row(list, 0), R.id.item_search_result_teacher));
        assertFalse(shown(result.getWindow().getDecorView(), R.id.search_class_is_null));

        // Clicking row 0 opens its course detail. Its texts are checked exactly as the screen
        // formats them: the date range, the time slot, and the teacher and student counts in the
        // titles.
        org.robolectric.Shadows.shadowOf(list).performItemClick(0);
        CourseDetailActivity detail = follow(CourseDetailActivity.class);
        waitFor("class details", () -> "初一英语春季精品班".equals(text(detail, R.id.course_details_name)));
        assertEquals("五道口校区 501 教室", text(detail, R.id.course_details_address));
        assertEquals("2017 年 02 月 18 日 - 2017 年 06 月 10 日", text(detail, R.id.course_details_time));
        assertEquals("周六 08:00-10:00", text(detail, R.id.tv_classroom_sprinttime));
        assertEquals("主讲老师 \t(2)", text(detail, R.id.course_details_teacher_title));
        assertEquals("课堂同学\t(3)", text(detail, R.id.course_details_student_title));
    }
}
