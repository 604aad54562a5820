/*
 * End-to-end tests of the contacts tab, run in Robolectric against the inherited stub server. Each
 * test logs in through Harness, switches to the tab and waits until the list matches ALL before
 * acting. list cuts the list's texts out of the whole screen, and row finds a laid-out list child
 * by its name. Started activities are read from the shadow's intent queue, so SMS and call buttons
 * are checked by the intent they fire and not by any real app handling it.
 */
package com.solnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnobex.activity.ContactDetailActivity;
import com.solnobex.activity.MainActivity;
import com.solnobex.activity.R;
import com.solnobex.utils.CommonUtils;
import com.solnobex.utils.MobileUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Contacts tab: list, search, pull to refresh, banned hint, detail, SMS and call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ContactJobsTest extends ServerTest {
    /**
     * Every text the list shows, top to bottom: each department header, followed by the name and
     * phone of each person under it.
     */
    private static final List<String> ALL = Arrays.asList("人事部", "陈静", "13545678901", "体验部", "体验账号", "13800000000",
            "技术部", "张伟", "13912345678", "王芳", "18634567890", "财务部", "李娜", "15023456789", "杨磊", "15856789012");

    @Test
    public void tabShowsStaffByDepartmentWithAvatarsAndRowButtons() {
        Activity main = contacts("13912345678", "zw123456");
        assertEquals(ALL, list(main));
        // avatar by the phone's last digit: 8 and 0 -> photo_big_local, 9 and 2 -> photo_df_2, 1 -> photo_df_1
        assertAvatar(main, "张伟", R.drawable.photo_big_local);
        assertAvatar(main, "李娜", R.drawable.photo_df_2);
        assertAvatar(main, "杨磊", R.drawable.photo_df_2);
        assertAvatar(main, "陈静", R.drawable.photo_df_1);
        // Each row carries its own SMS and call buttons, and the number in the intent must be that
        // row's phone.
        row(main, "王芳").findViewById(R.id.sendSMS).performClick();
        assertIntent(main, Intent.ACTION_SENDTO, "smsto:18634567890");
        row(main, "王芳").findViewById(R.id.makePhone).performClick();
        assertIntent(main, Intent.ACTION_DIAL, "tel:18634567890");
    }

    @Test
    public void searchFiltersByNameOrPinyinInitialAndClearRestores() {
        final Activity main = contacts("13912345678", "zw123456");
        // A single Latin letter matches one person, who is shown under their department header.
        search(main, "l", "财务部", "李娜", "15023456789");
        // The clear button appears once the field holds text.
        assertTrue(main.findViewById(R.id.search_clear).getVisibility() == View.VISIBLE);
        search(main, "芳", "技术部", "王芳", "18634567890"); // a new query, not cleared first, searches everyone
        clear(main);
        // An upper-case letter matches as well, so matching ignores case.
        search(main, "Y", "财务部", "杨磊", "15856789012");
        clear(main);
        search(main, "芳", "技术部", "王芳", "18634567890");
        clear(main);
    }

    @Test
    public void pullDownReloadsAndPullUpSaysNoMore() throws Exception {
        // Sets the same device-verified mark as loginToMain, done by hand here because this test
        // keeps the controller so it can destroy the activity later.
        CommonUtils.saveLoginState(RuntimeEnvironment.getApplication(), "1-13912345678", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(Harness.login("13912345678", "zw123456")).getNextStartedActivity()).setup();
        final Activity main = controller.get();
        tab(main);
        Harness.waitFor(() -> list(main).equals(ALL));
        // Changes one phone number on the stub server directly, so the check below can pass only
        // if pulling down really fetches the list again.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/interface/ModifyInfo.php?AccountID=1-15856789012&tel=15856789019").openConnection();
        assertEquals(200, c.getResponseCode());
        // A positive dy drags down to refresh; a negative dy drags up to load more.
        pull(main, 600);
        Harness.waitForText(main, "15856789019");
        pull(main, -600);
        Harness.waitFor(() -> "没有更多数据了".equals(Harness.lastToast()));
        // pull up, then leave main within the two seconds: the late answer must not crash the app
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread without its own handler are caught into crash; the
        // finally restores the old handler so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            pull(main, -600);
            controller.pause().stop().destroy();
            // A real sleep past the two-second delay, then idle, so callbacks posted to the main
            // looper run after the activity is destroyed.
            Thread.sleep(2500);
            Harness.idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The message prints the caught throwable, so a failure shows what crashed.
        assertNull(String.valueOf(crash[0]), crash[0]);
    }

    @Test
    public void bannedAccountGetsNoListButPermissionHint() throws Exception {
        Activity main = Harness.loginToMain("13545678901", "cj123456");
        tab(main);
        // Uses a fixed wait instead of waitFor, because part of the check is that the names never
        // appear.
        Thread.sleep(500);
        Harness.idle();
        List<String> texts = Harness.texts(main);
        assertTrue(texts.toString(), texts.contains("您没有查看通讯录的权限"));
        assertFalse(texts.toString(), texts.contains("陈静"));
    }

    @Test
    public void tapOpensDetailWithCarrierAndSmsAndCall() {
        Activity main = contacts("15023456789", "ln123456");
        View row = row(main, "张伟");
        ListView lv = listView(main);
        int position = lv.getPositionForView(row);
        // performItemClick goes through the list's item-click listener as a tap would, using the
        // row's real position and id.
        lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
        Harness.idle();
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Harness.follow(main);
        Harness.waitForText(detail, "张伟");
        // The exact detail screen in layout order, including the carrier line that must come from
        // the number's prefix.
        assertEquals(Arrays.asList("联系人详情", "张伟", "工号：E1001", "部门：技术部", "职务：软件工程师", "手机：13912345678",
                "中国移动", "住址：中山市石岐区民生路12号", "发短信", "拨打电话"), Harness.texts(detail));
        Harness.click(detail, R.id.sendSMS);
        assertIntent(detail, Intent.ACTION_SENDTO, "smsto:13912345678");
        Harness.click(detail, R.id.makePhone);
        assertIntent(detail, Intent.ACTION_DIAL, "tel:13912345678");
    }

    @Test
    public void carrierByNumberPrefix() {
        assertEquals("中国移动", MobileUtil.execute("15023456789"));
        assertEquals("中国联通", MobileUtil.execute("18634567890"));
        assertEquals("中国电信", MobileUtil.execute("+86 181-7890-1234"));
        // Ten digits and an unlisted prefix both give the unknown result, and so does null.
        assertEquals("未知", MobileUtil.execute("1391234567"));
        assertEquals("未知", MobileUtil.execute("17012345678"));
        assertEquals("未知", MobileUtil.execute(null));
    }

    private static Activity contacts(String account, String password) {
        final Activity main = Harness.loginToMain(account, password);
        tab(main);
        Harness.waitFor(() -> list(main).equals(ALL));
        return main;
    }

    private static void tab(Activity main) {
        ((ViewGroup) main.findViewById(R.id.linearLayout)).getChildAt(1).performClick();
        Harness.idle();
    }

    private static ListView listView(Activity main) {
        // PullToRefreshListView wraps the real ListView, which holds the rows and handles item
        // clicks.
        return ((PullToRefreshListView) main.findViewById(R.id.contactListView)).getRefreshableView();
    }

    /** Texts the list shows, rows in order. */
    private static List<String> list(Activity main) {
        List<String> texts = Harness.texts(main);
        // Drops the two texts before the list and the three after it, so this depends on the main
        // layout keeping those counts.
        return texts.subList(2, texts.size() - 3);
    }

    private static View row(Activity main, String name) {
        ListView lv = listView(main);
        // Only rows laid out as children are searched; the 2000dp-high screen set on the class
        // leaves room for every row.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView nameView = (TextView) lv.getChildAt(i).findViewById(R.id.nameTextView);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void assertAvatar(Activity main, String name, int drawable) {
        ImageView avatar = (ImageView) row(main, name).findViewById(R.id.avatarImageView);
        // Drawables loaded from the same resource share one ConstantState, so identity shows which
        // resource the avatar used.
        assertSame(name, main.getResources().getDrawable(drawable).getConstantState(), avatar.getDrawable().getConstantState());
    }

    private static void assertIntent(Activity from, String action, String data) {
        // getNextStartedActivity removes the intent from the queue, so consecutive asserts check
        // consecutive launches.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private static void search(final Activity main, String text, String... shown) {
        Harness.type(main, R.id.queryEditText, text);
        final List<String> expected = Arrays.asList(shown);
        // Polls until the list shows exactly these texts and nothing else.
        Harness.waitFor(() -> list(main).equals(expected));
    }

    private static void clear(final Activity main) {
        Harness.click(main, R.id.search_clear);
        // After clearing, the full list must come back.
        Harness.waitFor(() -> list(main).equals(ALL));
    }

    /** Drags the list by dy pixels (down if positive) as a finger does. */
    private static void pull(Activity main, int dy) {
        View view = main.findViewById(R.id.contactListView);
        // All events share one downTime and are 10 ms apart; for dy 600 each of the 20 moves goes
        // 30 px further, the last reaching the full 600 before the up at 300 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
        Harness.idle();
    }
}
