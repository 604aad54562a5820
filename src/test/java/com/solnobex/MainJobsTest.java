/*
 * Checks main after login on the stub server: tab switching and recreation, the salary list with
 * its pull gestures and month card, and the notice banner. Expected salary rows are built from
 * YearMonth.now(), so they follow the current date and not fixed months. rows reduces the screen's
 * texts to salary rows, so comparisons ignore every other view. pull fakes a drag on the list and
 * blocks until the refresh ends, so checks made after it see the loaded data.
 */
package com.solnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnobex.activity.MainActivity;
import com.solnobex.activity.R;
import com.solnobex.stub.StubServer;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Main screen tabs, salary list and detail, notice banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall phone: the whole salary list fits, so it can be pulled up
public class MainJobsTest extends ServerTest {
    /**
     * The newest seeded notice: it shows in the banner and heads the notices screen.
     */
    private static final String NEWEST = "系统将于本周六凌晨2点至4点进行升级维护";

    /** A finger put on the list at y and moved by dy in small steps, then lifted: the list starts refreshing. */
    private static void pull(PullToRefreshListView list, float y, float dy) {
        // All events share one down time t. Ten moves of dy/10 each follow the press, so y=20 and
        // dy=300 pass through 50, 80 and so on up to 320, and the finger lifts at 320. A positive
        // dy is used to reload, and a negative dy to load more.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + dy, 0));
        // The refresh must have started by the lift, so a gesture that did nothing fails at once
        // instead of passing on the wait.
        assertTrue(list.isRefreshing());
        Harness.waitFor(() -> !list.isRefreshing());
    }

    /** The salary rows shown: "点击查看N月工资详情" and "YYYY年N月". */
    private static List<String> rows(Activity main) {
        List<String> rows = new ArrayList<>();
        for (String text : Harness.texts(main)) {
            // This keeps, for example, "点击查看3月工资详情" and a "年…月" label, and drops texts such as
            // "暂无工资记录".
            if (text.startsWith("点击查看") || text.matches("\\d{4}年\\d+月")) {
                rows.add(text);
            }
        }
        return rows;
    }

    /** Expected rows for slips at these months ago (newest first) that fall in this year, or also in the last one. */
    private static List<String> expected(boolean lastYearToo, int... monthsAgo) {
        YearMonth now = YearMonth.now();
        List<String> rows = new ArrayList<>();
        for (int ago : monthsAgo) {
            YearMonth m = now.minusMonths(ago);
            // Each month ago becomes m = now minus ago. It counts if it falls in this year, or in
            // last year when lastYearToo is set, and each counted month adds its two row texts. In
            // March, ago 1 and 2 are February and January of this year, while 13 and 14 fall in
            // last year and count only with lastYearToo. In January, even ago 1 lands in last
            // year.
            if (m.getYear() == now.getYear() || lastYearToo && m.getYear() == now.getYear() - 1) {
                rows.addAll(Arrays.asList("点击查看" + m.getMonthValue() + "月工资详情", m.getYear() + "年" + m.getMonthValue() + "月"));
            }
        }
        return rows;
    }

    private static int picture(ImageView view) {
        // Gives the resource id the drawable was created from, so images can be compared with ids
        // from resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int resource(String name, String type) {
        Context app = RuntimeEnvironment.getApplication();
        // getIdentifier looks the resource up by name and gives 0 when there is none.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    @Test
    public void mainOpensOnSalaryTabAndTabsSwitchByHideAndShow() {
        Activity login = Harness.launch();
        Harness.click(login, R.id.demoTextView);
        Harness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The demo login finishes the login screen as it starts main.
        assertTrue(login.isFinishing());
        MainActivity main = Harness.follow(login);
        ViewGroup tabs = main.findViewById(R.id.linearLayout);
        ViewGroup container = main.findViewById(R.id.fragment_container);
        List<View> pages = new ArrayList<>();
        // The page views are captured once, so the checks below prove the same objects stay in the
        // same order and that tabs only change visibility.
        for (int i = 0; i < container.getChildCount(); i++) {
            pages.add(container.getChildAt(i));
        }
        assertEquals(3, pages.size());
        for (int tab : new int[]{0, 1, 2, 0}) { // the salary tab first, then a click on each
            tabs.getChildAt(tab).performClick();
            // Idling lets the click's fragment work run before the checks.
            Harness.idle();
            for (int i = 0; i < 3; i++) {
                assertEquals(pages.get(i), container.getChildAt(i));
                assertEquals(i == tab, pages.get(i).getVisibility() == View.VISIBLE);
                assertEquals(i == tab, tabs.getChildAt(i).isSelected());
            }
        }
        assertEquals(3, container.getChildCount());
        // The demo account's rows are the slips one, two and three months back that fall in this
        // year.
        Harness.waitFor(() -> rows(main).equals(expected(false, 1, 2, 3)));
    }

    /** Asserts that main shows three pages, only the tab's one visible, and only that tab selected. */
    private static void showsOnly(Activity main, int tab) {
        ViewGroup container = main.findViewById(R.id.fragment_container);
        ViewGroup tabs = main.findViewById(R.id.linearLayout);
        // The count must stay at three, so recreation or switching never adds pages.
        assertEquals(3, container.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == tab, container.getChildAt(i).getVisibility() == View.VISIBLE);
            assertEquals(i == tab, tabs.getChildAt(i).isSelected());
        }
    }

    @Test
    public void recreatedMainReusesItsThreePagesAndKeepsTheTab() {
        Activity login = Harness.launch();
        Harness.click(login, R.id.demoTextView);
        Harness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // A controller is built from the intent login started, so the test can drive recreate
        // itself.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        ((ViewGroup) controller.get().findViewById(R.id.linearLayout)).getChildAt(1).performClick();
        controller.recreate(); // as when the phone is turned
        Harness.idle();
        // Tab 1, clicked before recreation, is still the only one shown.
        showsOnly(controller.get(), 1);
        Harness.waitForText(controller.get(), "张伟"); // the contacts, loaded without a pull-down
        ((ViewGroup) controller.get().findViewById(R.id.linearLayout)).getChildAt(0).performClick();
        Harness.idle();
        showsOnly(controller.get(), 0);
    }

    @Test
    public void currentMonthSlipLeadsTheListAndTheCard() {
        MainActivity main = Harness.loginToMain("18634567890", "wf123456");
        Harness.waitFor(() -> rows(main).equals(expected(false, 0)));
        // The month is zero-padded, so March becomes "03" and the card is expected to show the
        // drawable mouth_03.
        String mm = String.format("%02d", YearMonth.now().getMonthValue());
        ImageView card = main.findViewById(R.id.layoutview).findViewById(R.id.image);
        assertEquals(resource("mouth_" + mm, "drawable"), picture(card));
    }

    @Test
    public void firstLoginFlowScreensAreFinishedWhenMainOpens() {
        Activity login = Harness.login("15023456789", "ln123456");
        Activity verify = Harness.follow(login);
        Harness.click(verify, R.id.getVerifyButton);
        // The button stops being clickable once the countdown starts, which means the code was
        // sent.
        Harness.waitFor(() -> !verify.findViewById(R.id.getVerifyButton).isClickable());
        Harness.type(verify, R.id.verifyCode, server.lastCode("1-15023456789"));
        Harness.click(verify, R.id.commitButton);
        Activity password = Harness.follow(verify);
        Harness.type(password, R.id.newEditText, "ln654321");
        Harness.type(password, R.id.newEditText2, "ln654321");
        Harness.click(password, R.id.commitButton);
        Harness.waitFor(() -> shadowOf(password).peekNextStartedActivity() != null);
        // Login is still open when the password screen starts main. It is finishing only after
        // main has been created, so opening main is what closes it.
        assertFalse(login.isFinishing());
        MainActivity main = Harness.follow(password);
        assertTrue(login.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void salaryListReloadsLoadsLastYearAndOpensDetail() {
        MainActivity main = Harness.loginToMain("13912345678", "zw123456");
        // This account has slips 1, 2, 13 and 14 months back. The first load shows only those that
        // fall in this year.
        Harness.waitFor(() -> rows(main).equals(expected(false, 1, 2, 13, 14)));
        PullToRefreshListView list = main.findViewById(R.id.salary_list);
        pull(list, 20, 300);
        // Pulling down reloads the same rows.
        assertEquals(expected(false, 1, 2, 13, 14), rows(main));
        pull(list, 20, -300);
        // Pulling up adds last year's slips.
        Harness.waitFor(() -> rows(main).equals(expected(true, 1, 2, 13, 14)));

        // The month of the newest slip: the card uses the drawable mouth_MM and the first row uses
        // the mipmap month_MM.
        String mm = String.format("%02d", YearMonth.now().minusMonths(1).getMonthValue());
        ImageView card = main.findViewById(R.id.layoutview).findViewById(R.id.image);
        assertEquals(resource("mouth_" + mm, "drawable"), picture(card));
        ListView rows = list.getRefreshableView();
        // Header views come first, so the first slip row sits at getHeaderViewsCount(). The same
        // position is passed to the click.
        View first = rows.getChildAt(rows.getHeaderViewsCount());
        assertEquals(resource("month_" + mm, "mipmap"), picture((ImageView) first.findViewById(R.id.moneyImageView)));
        rows.performItemClick(first, rows.getHeaderViewsCount(), 0);
        Activity detail = Harness.follow(main);
        // The detail title uses the unpadded month, for example "03" becomes "3月工资详情". The amounts
        // follow as label and value pairs.
        assertEquals(Arrays.asList(Integer.parseInt(mm) + "月工资详情", "基本工资", "8000.00", "绩效", "1500.00",
                "社保扣款", "-800.00", "实发工资", "8700.00"), Harness.texts(detail));
    }

    @Test
    public void noSlipsLeaveTheEmptyText() {
        // An account with no slips: after a pull, only the empty text shows and the card container
        // has no children.
        MainActivity main = Harness.loginToMain("15856789012", "yl123456");
        PullToRefreshListView list = main.findViewById(R.id.salary_list);
        pull(list, 20, -300);
        assertTrue(Harness.texts(main).contains("暂无工资记录"));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.layoutview)).getChildCount());
    }

    @Test
    public void noticeBannerOpensNoticesRatesAndCloses() {
        MainActivity main = Harness.loginToMain("13912345678", "zw123456");
        Harness.waitForText(main, NEWEST);
        Harness.click(main, R.id.relativeLayout);
        Activity notices = Harness.follow(main);
        // Notices are listed newest first, each with its text, time and sender.
        assertEquals(Arrays.asList("系统公告", NEWEST, "2026-11-20 10:00", "系统管理员",
                "工资条查询新增历史年份查看功能", "2026-10-08 09:30", "系统管理员",
                "欢迎使用工资条客户端", "2026-09-01 08:00", "系统管理员"), Harness.texts(notices));

        Harness.click(main, R.id.hintTextView);
        // Until a store app is installed, the hint only shows a toast. After installation it
        // starts an intent carrying the same data as the installed store's intent.
        assertEquals("未安装应用市场", Harness.lastToast());
        Intent market = Harness.installStore();
        Harness.click(main, R.id.hintTextView);
        assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());

        Harness.click(main, R.id.closeImageView);
        assertFalse(Harness.texts(main).contains(NEWEST));
        // Closing removes the notice text and hides the whole banner.
        assertEquals(View.GONE, main.findViewById(R.id.relativeLayout).getVisibility());
    }

    @Test
    public void noNoticesKeepTheBannerHidden() throws Exception {
        // the stub serves the seed's system notices to every account: empty its list for this run
        java.lang.reflect.Field notices = StubServer.class.getDeclaredField("systemNotices");
        notices.setAccessible(true);
        ((List<?>) notices.get(server)).clear();
        MainActivity main = Harness.loginToMain("13912345678", "zw123456");
        Harness.waitFor(() -> rows(main).equals(expected(false, 1, 2, 13, 14)));
        // The banner is checked again on every idle for a full second, because the notice answer
        // lands at an unknown moment and a single check could run before it.
        long end = System.currentTimeMillis() + 1000; // the notice answer comes meanwhile
        while (System.currentTimeMillis() < end) {
            Harness.idle();
            assertEquals(View.GONE, main.findViewById(R.id.relativeLayout).getVisibility());
        }
    }
}
