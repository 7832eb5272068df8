/*
 * Robolectric tests for the messages feed in MainActivity and the screens its cards open: paging,
 * the class filter, likes, link cards for web pages, files, orders, videos and sign-ins, the
 * picture viewer, the teacher page, the assistant list and a class's history. Tests seed or change
 * the stub server's "messages" data, then drive the lists. They build rows through
 * adapter.getView, or call scroll and refresh listeners taken out of framework and library fields
 * by reflection in place of real gestures. cards and card find message cards by their text, arrive
 * adds a fresh message to the server, and likers reads likes back from it.
 */
package cn.drasato.woxue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Dialog;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import cn.drasato.woxue.student.activity.ClassTeacherMessageHistoryActivity;
import cn.drasato.woxue.student.activity.DownloadFileActivity;
import cn.drasato.woxue.student.activity.FilesListActivity;
import cn.drasato.woxue.student.activity.MainActivity;
import cn.drasato.woxue.student.activity.MessagePicturesActivity;
import cn.drasato.woxue.student.activity.PaySuccessActivity;
import cn.drasato.woxue.student.activity.RecommendLessonActivity;
import cn.drasato.woxue.student.activity.SignInSuccessfullyActivity;
import cn.drasato.woxue.student.activity.TeacherDetailActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;
import cn.drasato.woxue.student.activity.WoXueHelperActivity;
import cn.drasato.woxue.student.bean.DownloadFile;
import cn.drasato.woxue.student.bean.MyClassItem;
import cn.drasato.woxue.student.db.DBService;
import cn.drasato.woxue.student.mediaplay.MediaPlayActivity;
import cn.drasato.woxue.student.view.ZoomImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.drasato.woxue.student.fragment.MessageFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stub.server.BackendServer;

/** J12-J16, J23-J29: the messages tab and the screens its messages open. */
public class MessagesTest extends AppTestBase {

    /**
     * The feed list shares its id between MainActivity and the class history screen, so feed
     * serves both.
     */
    private ListView feed(Activity a) {
        return (ListView) a.findViewById(R.id.message_lv);
    }

    /** The titles of the cards the list shows, in order. */
    private List<String> cards(ListView lv) {
        // Each row is built fresh by getView with no convert view, so rows off screen are read
        // too. Rows from count minus footers onward are footers and are skipped.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View card = lv.getAdapter().getView(i, null, lv);
            titles.add(((TextView) card.findViewById(R.id.content)).getText().toString());
        }
        return titles;
    }

    private MainActivity openFeed() throws Exception {
        signIn();
        MainActivity main = launch(MainActivity.class);
        final ListView lv = feed(main);
        // The count includes the footer row, so more than 1 means at least one card has loaded.
        waitFor("the feed", () -> lv.getAdapter().getCount() > 1);
        return main;
    }

    /** The card of a message, laid out as the list shows it. */
    private View card(ListView lv, String content) throws Exception {
        // A message missing from a full first page (10 cards) triggers one older-page load to
        // reach 14. A list that already holds 14 is not paged again.
        if (!cards(lv).contains(content) && cards(lv).size() == 10) {
            lv.setSelection(lv.getAdapter().getCount() - 1);
            // Running the main looper lays out the new selection before the idle scroll state is
            // reported.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            scrollStopped(lv);
            waitFor("the older page", () -> cards(lv).size() == 14);
        }
        List<String> all = cards(lv);
        int at = all.indexOf(content);
        assertTrue(content + " in " + all, at >= 0);
        // The returned view is the live row on screen: child index is adapter position minus first
        // visible position, so position 12 with 10 first visible gives child 2. Clicks on it
        // therefore go through the list's own handlers.
        lv.setSelection(at);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return lv.getChildAt(at - lv.getFirstVisiblePosition());
    }

    @Test
    public void feedPagesOlderAndNewerMessages() throws Exception {
        MainActivity main = openFeed();
        ListView lv = feed(main);
        assertEquals(string(R.string.message_all), ((TextView) main.findViewById(R.id.common_text_tv)).getText());
        List<String> first = cards(lv);
        assertEquals(10, first.size());
        // The feed is newest first, so index 0 is the latest seeded message.
        assertEquals("本周英语作业：背诵第三单元单词。", first.get(0));
        // every sender's avatar shows, also where several rows load the same picture at once
        List<ImageView> avatars = new ArrayList<ImageView>();
        for (int i = 0; i < first.size(); i++) {
            View card = lv.getAdapter().getView(i, null, lv);
            // Cards from the assistant are skipped; only the logo views of the other senders are
            // waited on.
            if (!"我学小助手".equals(text(card, R.id.title))) {
                avatars.add((ImageView) card.findViewById(R.id.logo));
            }
        }
        // The rows were built detached by getView, so the waited-on drawables are set on those
        // detached views.
        waitFor("the avatars", () -> avatars.stream().allMatch(avatar -> avatar.getDrawable() != null));

        // scrolling to the end loads the older page, then the footer says there are no more
        lv.setSelection(lv.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        scrollStopped(lv);
        scrollStopped(lv); // stopped again before the page came: asks for it once
        // The 4 older messages follow the first 10, and the oldest ends up last, at index 13.
        waitFor("the older page", () -> cards(lv).size() == 14);
        assertEquals("开学第一课，大家表现很好。", cards(lv).get(13));
        TextView footer = (TextView) main.findViewById(R.id.text);
        assertEquals(string(R.string.refresh_none), footer.getText().toString());

        // a new message arrives; pulling down puts it on top
        arrive("m114", "m115", "刚刚发的消息", 1);
        MessageFragment tab = (MessageFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // onRefresh is called directly in place of a pull gesture; the new card goes on top and
        // the total becomes 14 + 1 = 15.
        tab.onRefresh();
        waitFor("the new message", () -> cards(lv).get(0).equals("刚刚发的消息"));
        assertEquals(15, cards(lv).size());

        // without a network the pull only says so
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the refresh only shows a toast and leaves all 15 cards in place.
        shadowOf(cm).setActiveNetworkInfo(null);
        tab.onRefresh();
        assertEquals("网络连接失败..", ShadowToast.getTextOfLatestToast());
        assertEquals(15, cards(lv).size());
    }

    /** A copy of a seeded message, sent some minutes from now. */
    private void arrive(String like, String id, String content, int minutes) {
        for (JsonElement e : server.data("messages").getAsJsonArray("messages")) {
            if (e.getAsJsonObject().get("MessageId").getAsString().equals(like)) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("MessageId", id);
                m.addProperty("Content", content);
                m.addProperty("AddDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis() + minutes * 60000L)));
                server.data("messages").getAsJsonArray("messages").add(m);
                return;
            }
        }
    }

    /**
     * Reads the private scroll listener field of AbsListView and calls it with the idle state,
     * standing in for the end of a real scroll. A list with no listener set fails here with a
     * NullPointerException.
     */
    private void scrollStopped(AbsListView lv) throws Exception {
        java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void titleFiltersByClass() throws Exception {
        MainActivity main = openFeed();
        ListView lv = feed(main);
        // Tapping the title opens a popup listing the user's 3 classes.
        click(main, R.id.common_text_tv);
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView classes = (ListView) pop.getContentView().findViewById(R.id.popup_class_list);
        waitFor("my classes", () -> classes.getAdapter().getCount() == 3);
        // Clicks position 2, the third class, with no view. The popup closes and the title shows
        // the class name cut short with "...".
        classes.performItemClick(null, 2, 2);
        assertFalse(pop.isShowing());
        assertEquals("三年级英语秋季班（周日下午班，...", ((TextView) main.findViewById(R.id.common_text_tv)).getText().toString());
        waitFor("the class's messages", () -> cards(lv).size() == 3);
        assertEquals("开学第一课，大家表现很好。", cards(lv).get(2));
    }

    @Test
    public void classThatFailsToLoadShowsNoneOfTheOldCards() throws Exception {
        MainActivity main = openFeed();
        ListView lv = feed(main);
        // The class message endpoint now answers 500 with an empty body, so choosing a class fails
        // to load.
        server.route("/Mobile_API_2_Message/classMessageList", r -> new BackendServer.Response(500, "text/plain", new byte[0]));
        click(main, R.id.common_text_tv);
        final ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_class_list);
        waitFor("my classes", () -> classes.getAdapter().getCount() == 3);
        classes.performItemClick(null, 2, 2);
        settle();
        assertEquals(0, cards(lv).size()); // an old card's like would look up the new, empty list
    }

    @Test
    public void leavingTheFeedAtOnce() throws Exception {
        signIn();
        // Destroys the activity before its first load runs; settle then runs what is left, and the
        // test passes as long as nothing throws.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy(); // before the first load, 500 ms on
        settle();
    }

    @Test
    public void likeAddsAndRemovesTheUser() throws Exception {
        MainActivity main = openFeed();
        ListView lv = feed(main);
        final View card = card(lv, "今天课堂表现很棒，继续加油！");
        final TextView names = (TextView) card.findViewById(R.id.likeNames);
        // Before the click, the names line already ends with one existing liker.
        assertTrue(names.getText().toString().endsWith("王芳"));
        // A first click adds the signed-in user 10001 on the server, making 2 likers; a second
        // click removes that user again.
        card.findViewById(R.id.messageupbtn).performClick();
        waitFor("the names line", () -> names.getText().toString().contains("李明"));
        assertEquals(2, likers("m112").size());
        assertTrue(likers("m112").toString().contains("10001"));
        card.findViewById(R.id.messageupbtn).performClick();
        waitFor("the names line", () -> !names.getText().toString().contains("李明"));
        assertFalse(likers("m112").toString().contains("10001"));
    }

    @Test
    public void courseLinksOpenTheCoursePageOrTheRecommendedClasses() throws Exception {
        MainActivity main = openFeed();
        ListView lv = feed(main);
        // A course link opens WebViewActivity with a course URL that carries teacher code, school
        // id, class code and an access token.
        card(lv, "推荐一节提高课，欢迎报名。").findViewById(R.id.linkLayout).performClick();
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("UrlString"), page.getStringExtra("UrlString")
                .contains("/Mobile_BusinessHall_Lesson/course?teacherCode=T20001&schoolId=1&classCode=BJ15M304&accessToken="));

        // A recommendation link opens a list of 3 classes: the first is labelled full, the second
        // few, and its date range uses dots.
        card(lv, "下学期的课程已开放报名，有三个班可选。").findViewById(R.id.linkLayout).performClick();
        RecommendLessonActivity rec = follow(RecommendLessonActivity.class);
        final ListView list = (ListView) rec.findViewById(R.id.recommendLessonList);
        waitFor("the classes", () -> list.getAdapter().getCount() == 3);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("冬季数学B班", ((TextView) second.findViewById(R.id.recommend_class_name)).getText());
        assertEquals("2016.01.09 - 2016.02.20", ((TextView) second.findViewById(R.id.recommend_class_date)).getText());
        assertEquals(string(R.string.recommend_label_few), ((TextView) second.findViewById(R.id.recommend_class_label)).getText());
        assertEquals(string(R.string.recommend_label_full), ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.recommend_class_label)).getText());
        // Clicking a class opens its own course page, with that class's code in the URL.
        second.performClick();
        Intent course = nextStarted();
        assertTrue(course.getStringExtra("UrlString").contains("teacherCode=T20001&schoolId=1&classCode=BJ15M306"));
    }

    @Test
    public void rollCallShowsTheSignInCard() throws Exception {
        MainActivity main = openFeed();
        card(feed(main), "李明已签到。").findViewById(R.id.linkLayout).performClick();
        SignInSuccessfullyActivity card = follow(SignInSuccessfullyActivity.class);
        assertEquals("李明", text(card, R.id.signin_successfully_student_name));
        assertEquals("三年级数学秋季班", text(card, R.id.signin_successfully_class_name));
        assertEquals("王老师", text(card, R.id.signin_successfully_teacher_name));
        assertEquals("301教室", text(card, R.id.signin_successfully_class_address));
        // The start and end times are joined with tabs around the tilde.
        assertEquals("08:00\t~\t09:30", text(card, R.id.signin_successfully_class_time));
        assertEquals("12", text(card, R.id.signin_successfully_class_seat));
    }

    @Test
    public void linksOpenTheirPagesFilesAndOrders() throws Exception {
        MainActivity main = openFeed();
        ListView lv = feed(main);
        card(lv, "期中家长会通知，请查看。").findViewById(R.id.linkLayout).performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://portal.example/Mobile_Student_Home/notice?id=103", web.getStringExtra("UrlString"));
        // A notice link passes the page URL together with a Type of "1".
        assertEquals("1", web.getStringExtra("Type"));

        card(lv, "上课笔记已共享，请下载复习。").findViewById(R.id.linkLayout).performClick();
        Intent download = nextStarted();
        assertEquals(DownloadFileActivity.class.getName(), download.getComponent().getClassName());
        // A file link passes a serializable DownloadFile that carries the download URL.
        DownloadFile df = (DownloadFile) download.getSerializableExtra("DownloadFile");
        assertEquals("http://pan.example/download/notes.txt", df.getUrl());

        card(lv, "班级共享文件夹，资料都在这里。").findViewById(R.id.linkLayout).performClick();
        Intent folder = nextStarted();
        assertEquals(FilesListActivity.class.getName(), folder.getComponent().getClassName());
        // A folder link passes the shared folder path under SendEmailFullPath.
        assertEquals("/共享/三年级二班/", folder.getStringExtra("SendEmailFullPath"));

        card(lv, "你的订单已支付成功。").findViewById(R.id.linkLayout).performClick();
        Intent paid = nextStarted();
        assertEquals(PaySuccessActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals("O1003", paid.getStringExtra("orderId"));
        // Launching with the captured intent lets the receipt load the order code for orderId
        // O1003 from the server.
        PaySuccessActivity receipt = launch(PaySuccessActivity.class, paid);
        waitFor("the receipt", () -> "DD2016010503".equals(text(receipt, R.id.orderCode)));
    }

    @Test
    public void videoPlaysWhilePlaysAreLeft() throws Exception {
        MainActivity main = openFeed();
        ListView lv = feed(main);
        View video = card(lv, "勾股定理讲解视频，每人可看两次。");
        // The card shows 2 plays left; opening the player uses one, and the server count drops to
        // 1.
        assertEquals("可播放2次", text(video, R.id.leftPlayCnt));
        video.findViewById(R.id.linkLayout).performClick();
        MediaPlayActivity player = follow(MediaPlayActivity.class);
        assertEquals(1, server.data("messages").getAsJsonObject("videos").getAsJsonObject("cc1001").get("left").getAsInt());
        assertEquals("勾股定理讲解", text(player, R.id.common_text_tv));
        // The video is saved under VIDEO_ROOT_DIR as its id plus .mp4, and the VideoView is given
        // that file's path once the download ends.
        final File file = new File(WoXueApplication.VIDEO_ROOT_DIR + "cc1001.mp4");
        VideoView view = player.findViewById(R.id.media_play_video);
        waitFor("the video", () -> shadowOf(view).getVideoPath() != null);
        assertEquals(Uri.fromFile(file).getPath(), shadowOf(view).getVideoPath());
        assertTrue(file.length() > 0);

        // With no plays left, clicking shows a dialog instead of opening the player.
        View none = card(lv, "上周的复习视频。");
        assertEquals("播放次数已用尽", text(none, R.id.leftPlayCnt));
        none.findViewById(R.id.linkLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("播放次数已用尽，无法再播放", text(dialog.findViewById(R.id.custom_dialog_message)));
    }

    @Test
    public void picturesOpenFullScreenAndSwipe() throws Exception {
        MainActivity main = openFeed();
        final View card = card(feed(main), "今天课堂表现很棒，继续加油！");
        final DBService db = DBService.getInstance(main);
        // the thumbnails are saved once, each under its own path
        waitFor("the thumbnails", () -> db.getMessagePictureDownloadFile("m112-3", false) != null);
        assertEquals(WoXueApplication.MESSAGE_PICTURE + "m112-1_small.png",
                db.getMessagePictureDownloadFile("m112-1", false).getFileSDPath());

        // picturesLayout holds one row group; the test clicks child 1 of that row's first cell,
        // and the viewer then opens on item 1 with 3 position dots.
        ViewGroup pictures = (ViewGroup) ((ViewGroup) card.findViewById(R.id.picturesLayout)).getChildAt(0);
        ((ViewGroup) pictures.getChildAt(0)).getChildAt(1).performClick();
        MessagePicturesActivity viewer = follow(MessagePicturesActivity.class);
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.id_viewpager);
        assertEquals(1, pager.getCurrentItem());
        LinearLayout points = (LinearLayout) viewer.findViewById(R.id.points);
        assertEquals(3, points.getChildCount());
        // Opening the viewer stores the large version with the true flag.
        waitFor("the big picture", () -> db.getMessagePictureDownloadFile("m112-2", true) != null);
        pager.setCurrentItem(2);
        settle();
        assertEquals(2, pager.getCurrentItem());
        // Tapping the shown page finishes the viewer.
        findPage(pager, 2).performClick();
        assertTrue(viewer.isFinishing());
    }

    /**
     * ViewPager child order need not match page order, so pages are matched by their left edge at
     * position times pager width: in a 480 px pager, page 2 sits at 960. An AssertionError is
     * thrown when no child sits there.
     */
    private View findPage(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == position * pager.getWidth()) {
                return page;
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void teacherPageShowsHeaderMessagesAndClasses() throws Exception {
        MainActivity main = openFeed();
        // Tapping a card's title opens its sender's page, passing the sender id 20001.
        card(feed(main), "今天课堂表现很棒，继续加油！").findViewById(R.id.title).performClick();
        TeacherDetailActivity teacher = follow(TeacherDetailActivity.class);
        assertEquals("20001", teacher.receiveBundle.getString("sendUserId"));
        waitFor("the header", () -> "王老师".equals(text(teacher, R.id.teacherName)));
        assertEquals("三年级数学", text(teacher, R.id.teacherInfo));
        final ListView messages = (ListView) teacher.findViewById(R.id.dynamicList);
        // Counts exclude the header row: 7 messages here and 5 classes below.
        waitFor("the teacher's messages", () -> messages.getAdapter() != null
                && messages.getAdapter().getCount() - messages.getHeaderViewsCount() == 7);
        teacher.findViewById(R.id.classesBtn_new).performClick();
        final ListView classes = (ListView) teacher.findViewById(R.id.teacherclassList);
        waitFor("the teacher's classes", () -> classes.getAdapter() != null
                && classes.getAdapter().getCount() - classes.getHeaderViewsCount() == 5);
        settle();
        assertEquals(View.VISIBLE, classes.getVisibility());
        assertEquals(1, classes.getHeaderViewsCount());
        // The shared teacher header moves to whichever list is showing; its parent's parent's
        // parent is that list.
        assertEquals(classes, teacher.findViewById(R.id.teacherName).getParent().getParent().getParent());
        teacher.findViewById(R.id.dynamicBtn_new).performClick();
        settle();
        assertEquals(View.VISIBLE, messages.getVisibility());
        assertEquals(messages, teacher.findViewById(R.id.teacherName).getParent().getParent().getParent());
    }

    @Test
    public void teacherPageStopsItsTimerWhenLeft() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class);
        intent.putExtra("sendUserId", "20001");
        intent.putExtra("teacherLogo", "");
        // Threads alive before the launch are recorded so that only a new thread whose name starts
        // with "Timer-" counts as the page's timer. get fails the test if none started.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        ActivityController<TeacherDetailActivity> page = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup();
        settle();
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        page.pause().stop().destroy();
        // Waits up to 2 s for the timer thread to end after destroy, then requires that it is no
        // longer alive.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void assistantGroupsByDayAndLoadsNewerAndOlder() throws Exception {
        MainActivity main = openFeed();
        card(feed(main), "欢迎使用我学，班级消息、课程和订单都会在这里提醒你。").findViewById(R.id.title).performClick();
        WoXueHelperActivity helper = follow(WoXueHelperActivity.class);
        final ListView list = ((PullToRefreshListView) helper.findViewById(R.id.woxuehelper_list)).getRefreshableView();
        waitFor("the assistant's messages", () -> helperCount(list) == 4);
        View first = item(list, 0);
        // The first row shows its day and month; row 2 falls on the same day as the row above it,
        // so its day is invisible.
        assertEquals("20", text(first, R.id.dateFormat));
        assertEquals("10月", text(first, R.id.dateFormatMonth));
        assertEquals(View.INVISIBLE, item(list, 2).findViewById(R.id.dateFormat).getVisibility());
        List<ImageView> icons = new ArrayList<ImageView>();
        for (int i = 0; i < 4; i++) {
            icons.add((ImageView) item(list, i).findViewById(R.id.pic));
        }
        waitFor("every row's icon", () -> icons.stream().allMatch(icon -> icon.getDrawable() != null));

        // Two copies dated 1 and 2 minutes ahead arrive; a pull-down adds both newest first, with
        // the newest labelled as today.
        arrive("m113", "m116", "新的提醒", 1);
        arrive("m113", "m117", "最新的提醒", 2);
        refresh(helper, true);
        waitFor("the newer messages", () -> helperCount(list) == 6);
        assertEquals("最新的提醒", text(item(list, 0), R.id.content));
        assertEquals("新的提醒", text(item(list, 1), R.id.content));
        assertEquals("今天", text(item(list, 0), R.id.dateFormat));
        // A second pull-down finds nothing newer, and a pull-up finds nothing older: the count
        // stays 6 and the loading dialog is not left showing.
        refresh(helper, true); // nothing newer: nothing added
        refresh(helper, false);
        settle();
        assertEquals(6, helperCount(list));
        assertFalse(helper.mDialog.isShowing());

        // With the server stopped, a pull-up fails and the dialog still must not stay open.
        server.stop();
        refresh(helper, false);
        settle();
        assertFalse(helper.mDialog.isShowing());
    }

    /**
     * Returns 0 until an adapter is set; otherwise excludes the pull-to-refresh list's header and
     * footer rows.
     */
    private int helperCount(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount();
    }

    private View item(ListView list, int i) {
        // Shifts i past the header rows, so i = 0 is the first message.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    @SuppressWarnings("unchecked")
    private void refresh(WoXueHelperActivity helper, boolean down) throws Exception {
        PullToRefreshListView ptr = (PullToRefreshListView) helper.findViewById(R.id.woxuehelper_list);
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
        if (down) {
            l.onPullDownToRefresh(ptr);
        } else {
            l.onPullUpToRefresh(ptr);
        }
    }

    @Test
    public void classHistoryShowsThatClassWithABackButton() throws Exception {
        signIn();
        MyClassItem item = new MyClassItem();
        item.setClassCode("BJ15M301");
        item.setClassName("三年级数学秋季班");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassTeacherMessageHistoryActivity.class);
        // The history screen reads its class from the MyClassItem extra and lists that class's 7
        // messages.
        intent.putExtra("MyClassItem", item);
        ClassTeacherMessageHistoryActivity history = launch(ClassTeacherMessageHistoryActivity.class, intent);
        final ListView lv = feed(history);
        waitFor("the class's messages", () -> cards(lv).size() == 7);
        assertEquals("三年级数学秋季班", text(history, R.id.common_text_tv));
        assertEquals(View.VISIBLE, history.findViewById(R.id.commom_left_btn).getVisibility());
        // The left button is visible on this screen and finishes it.
        click(history, R.id.commom_left_btn);
        assertTrue(history.isFinishing());
    }

    private String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private String text(View v, int id) {
        return text(v.findViewById(id));
    }

    /**
     * Casts to TextView, so any other view type fails the test.
     */
    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Collects UserId from LikeUsers of every message with that id, in order, and returns an empty
     * list when none match.
     */
    private List<String> likers(String id) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : server.data("messages").getAsJsonArray("messages")) {
            if (e.getAsJsonObject().get("MessageId").getAsString().equals(id)) {
                for (JsonElement u : e.getAsJsonObject().getAsJsonArray("LikeUsers")) {
                    ids.add(u.getAsJsonObject().get("UserId").getAsString());
                }
            }
        }
        return ids;
    }
}
