/*
 * Covers the profile tab, index 2 of main's tabs, and each screen its rows open, with a fresh
 * login through Harness.loginToMain in every test. The helpers build on each other: loginAs logs
 * in and switches to the profile tab, profile returns that tab's page from the fragment container,
 * and open clicks a row on it and follows the screen it started. Checks compare visible texts or
 * toasts, and they wait wherever the outcome depends on a server answer. Several tests then
 * confirm what the server stored, such as a new password, edited contact details or submitted
 * feedback.
 */
package com.solnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnobex.activity.MainActivity;
import com.solnobex.activity.R;
import com.solnobex.activity.RollApplication;
import com.solnobex.activity.SecurityActivity;
import com.solnobex.entity.ContactVo;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The profile tab and the screens it opens, from the login on the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ProfileJobsTest extends ServerTest {
    /**
     * The account most tests use. Its logins go straight to main, which toProfile checks.
     */
    private static final String ZW = "13912345678";

    /** Logs in from the start as a verified account and opens the profile tab. */
    private static Activity loginAs(String account, String password) {
        return toProfile(Harness.loginToMain(account, password));
    }

    private static Activity toProfile(Activity main) {
        // Makes sure the login ended on main and not on another screen before any tab is clicked.
        assertEquals("MainActivity", main.getClass().getSimpleName());
        tab(main, 2);
        return main;
    }

    private static void tab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.linearLayout)).getChildAt(index).performClick();
        // Idling lets the tab switch finish before the caller looks at the pages.
        Harness.idle();
    }

    private static View profile(Activity main) {
        // The profile page is child 2 of the container, which relies on main keeping its three
        // pages in tab order.
        return ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildAt(2);
    }

    /** Clicks a row of the profile tab and opens the screen it asks for. */
    private static <T extends Activity> T open(Activity main, int id) {
        // The lookup is limited to the profile page instead of the whole activity.
        profile(main).findViewById(id).performClick();
        Harness.idle();
        return Harness.follow(main);
    }

    private static void waitForToast(String text) {
        // Polls, because the toast appears only after the server answers.
        Harness.waitFor(() -> text.equals(Harness.lastToast()));
    }

    private static void assertShows(Activity activity, String... texts) {
        List<String> shown = Harness.texts(activity);
        for (String text : texts) {
            // The failure message lists every shown text next to the missing one.
            assertTrue(text + " not in " + shown, shown.contains(text));
        }
    }

    @Test
    public void profileShowsNameAndDetail() {
        Activity main = loginAs(ZW, "zw123456");
        assertShows(main, "张伟");
        // The name row opens the full detail: number, department, post, phone, addresses and
        // office phone.
        assertShows(open(main, R.id.nameTextView), "张伟", "E1001", "技术部", "软件工程师", ZW,
                "中山市石岐区民生路12号", "广东省中山市东区中山四路88号", "0760-88001234");
    }

    @Test
    public void editInfoSavesPhoneAndAddress() {
        Activity main = loginAs(ZW, "zw123456");
        final Activity edit = open(main, R.id.editInfo);
        assertShows(edit, "手机", ZW, "住址", "中山市石岐区民生路12号");
        // Row 0 of the list holds the phone and row 1 the address. Each row's value field is
        // edited directly.
        ListView rows = (ListView) edit.findViewById(R.id.infoListView);
        ((EditText) rows.getChildAt(0).findViewById(R.id.valueTextView)).setText("13966667777");
        Harness.idle();
        ((EditText) rows.getChildAt(1).findViewById(R.id.valueTextView)).setText("中山市东区起湾道8号");
        Harness.click(edit, R.id.rightImageView);
        // Submitting is confirmed by the screen finishing and the success toast.
        Harness.waitFor(edit::isFinishing);
        assertEquals("提交成功", Harness.lastToast());
        // The detail screen loads again and shows the new values, so the server kept them.
        assertShows(open(main, R.id.nameTextView), "13966667777", "中山市东区起湾道8号");

        tab(main, 1);
        final ListView contacts = ((PullToRefreshListView) main.findViewById(R.id.contactListView)).getRefreshableView();
        // Waits for more than three entries, as the contacts arrive from the server.
        Harness.waitFor(() -> contacts.getAdapter().getCount() > 3);
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            Object item = contacts.getAdapter().getItem(i);
            // Only the ContactVo entry whose account is "1-" plus ZW is clicked. Other adapter
            // items are skipped.
            if (item instanceof ContactVo && ("1-" + ZW).equals(((ContactVo) item).getAccount())) {
                contacts.performItemClick(null, i, 0);
            }
        }
        Activity contact = Harness.follow(main);
        // The contact card shows the edited phone and address with their labels.
        Harness.waitForText(contact, "手机：13966667777");
        assertShows(contact, "住址：中山市东区起湾道8号");
    }

    @Test
    public void companyNewsAndNotices() {
        Activity main = loginAs(ZW, "zw123456");
        Activity news = open(main, R.id.companyLayout);
        Harness.waitForText(news, "公司荣获年度优秀科技企业称号");
        assertShows(news, "企业新闻", "技术部新产品发布会圆满举行");
        // One seeded headline must not appear, so the news list is limited to this account's
        // entries.
        assertFalse(Harness.texts(news).contains("华信集团新办公楼正式启用"));
        Activity notices = open(main, R.id.noticeLayout);
        Harness.waitForText(notices, "本月工资将于15日发放，请注意查收");
        assertShows(notices, "企业公告", "国庆假期安排：10月1日至7日放假");
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        Activity main = loginAs(ZW, "zw123456");
        Activity security = open(main, R.id.securityLayout);
        // The security screen shows the account and its bound state.
        assertShows(security, ZW, "已绑定");
        Harness.click(security, R.id.changPassLayout);
        final Activity change = Harness.follow(security);
        Harness.type(change, R.id.oldEditText, "zw123456");
        Harness.type(change, R.id.newEditText, "zw654321");
        Harness.type(change, R.id.newEditText2, "zw654321");
        Harness.click(change, R.id.commitButton);
        Harness.waitFor(change::isFinishing);
        assertEquals("密码修改成功", Harness.lastToast());
        // A new login with the new password reaches main.
        assertShows(loginAs(ZW, "zw654321"), "张伟");
    }

    @Test
    public void changePasswordRefusals() {
        Activity main = loginAs(ZW, "zw123456");
        Harness.click(open(main, R.id.securityLayout), R.id.changPassLayout);
        Activity change = Harness.follow(main);
        // Commit starts disabled while the fields are empty.
        assertFalse(change.findViewById(R.id.commitButton).isEnabled());
        // Each case lists the old, new and confirm values and the expected toast. They cover an
        // empty old password, a mismatched confirm, a new password equal to the old one, and a
        // wrong old password, which only the server can judge.
        String[][] cases = {
                {"", "zw654321", "zw654321", "请输入密码"},
                {"zw123456", "zw654321", "zw000000", "两次输入的新密码不同"},
                {"zw123456", "zw123456", "zw123456", "新密码不能与原密码相同"},
                {"wrong1", "zw654321", "zw654321", "原密码错误"}};
        for (String[] c : cases) {
            Harness.type(change, R.id.oldEditText, c[0]);
            Harness.type(change, R.id.newEditText, c[1]);
            Harness.type(change, R.id.newEditText2, c[2]);
            Harness.click(change, R.id.commitButton);
            waitForToast(c[3]);
            // Every refusal leaves the screen open.
            assertFalse(change.isFinishing());
        }
        RollApplication.getInstance().setContactVo(null); // as when the system restarts the app on this screen
        // With no contact data, the security screen still opens with its title, and main still
        // opens and shows the empty salary text.
        assertShows(Harness.start(new Intent(main, SecurityActivity.class)), "账号安全");
        Harness.waitForText(Harness.start(new Intent(main, MainActivity.class)), "暂无工资记录");
    }

    @Test
    public void feedback() {
        Activity main = loginAs(ZW, "zw123456");
        Activity feedback = open(main, R.id.feedbackLayout);
        View commit = feedback.findViewById(R.id.commitButton);
        // Commit is disabled while the box is empty, and any typed text enables it.
        assertFalse(commit.isEnabled());
        Harness.type(feedback, R.id.feedbackTextView, "   ");
        assertTrue(commit.isEnabled());
        Harness.click(feedback, R.id.commitButton);
        // Text of spaces only enables the button but is refused as empty.
        assertEquals("反馈内容不能为空", Harness.lastToast());
        Harness.type(feedback, R.id.feedbackTextView, "希望增加导出功能");
        Harness.click(feedback, R.id.commitButton);
        waitForToast("感谢您的反馈！");
        // After sending, the box is back to its hint and commit is disabled again. The server kept
        // the message as "Msg".
        assertShows(feedback, "(请写下您的意见或建议)");
        assertFalse(commit.isEnabled());
        assertEquals("希望增加导出功能", server.advices().get(0).optString("Msg"));
    }

    @Test
    public void settings() throws Exception {
        Activity main = loginAs(ZW, "zw123456");
        final Activity settings = open(main, R.id.settingLayout);
        ImageLoader loader = ImageLoader.getInstance();
        Bitmap cached = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // One entry under the same key goes into both the memory and the disk cache, so clearing
        // can be checked in both.
        loader.getMemoryCache().put("file:///cached.png", cached);
        loader.getDiskCache().save("file:///cached.png", cached);
        assertTrue(loader.getDiskCache().get("file:///cached.png").exists());
        Harness.click(settings, R.id.clearLayout);
        waitForToast("缓存已清除");
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertFalse(loader.getDiskCache().get("file:///cached.png").exists());

        Harness.click(settings, R.id.commentLayout);
        // Without a store app, a toast is shown and nothing is started. After installStore, the
        // same row starts an intent with the store's data.
        assertEquals("未安装应用市场", Harness.lastToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        Intent market = Harness.installStore();
        Harness.click(settings, R.id.commentLayout);
        assertEquals(market.getData(), shadowOf(settings).getNextStartedActivity().getData());

        Harness.click(settings, R.id.updateLayout);
        // The update check shows the name, a tab, the version and an up-to-date line.
        assertShows(Harness.follow(settings), "工资条\tV1.0\n已是最新版本");
        Harness.click(settings, R.id.aboutLayout);
        assertShows(Harness.follow(settings), "关于", "工资条\tV1.0");
    }

    @Test
    public void logoutAsksFirst() {
        Activity main = loginAs(ZW, "zw123456");
        Activity ask = open(main, R.id.logoutButton);
        assertShows(ask, "是否退出登录", "取消", "确定");
        Harness.click(ask, R.id.btn_cancel);
        // Cancel returns a result that leaves main open with nothing started.
        Harness.returnResult(main, ask);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        ask = open(main, R.id.logoutButton);
        Harness.click(ask, R.id.btn_ok);
        Harness.returnResult(main, ask);
        // OK finishes main and starts login, which still shows the account.
        assertTrue(main.isFinishing());
        Activity login = Harness.follow(main);
        assertEquals("LoginActivity", login.getClass().getSimpleName());
        assertShows(login, ZW);
    }

    @Test
    public void avatarFromAlbumAndCameraIsKeptForTheNextStart() {
        // Mounted external storage gives the camera an output file to write into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = loginAs(ZW, "zw123456");
        ImageView avatar = (ImageView) profile(main).findViewById(R.id.avatar);
        // A 200 by 100 picture: its two-to-one shape is what the final check looks for after a new
        // login.
        Bitmap picked = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

        Activity choose = open(main, R.id.avatar);
        assertShows(choose, "从手机相册选择", "拍照", "取消");
        Harness.click(choose, R.id.button3);
        Harness.returnResult(main, choose);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        Harness.idle();
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The avatar gets a different Bitmap object that keeps the 100-pixel height.
        assertNotSame(picked, shown);
        assertEquals(100, shown.getHeight());

        choose = open(main, R.id.avatar);
        // button4 takes a photo. The camera result leads to a crop request on the same output URI,
        // and the crop's bitmap becomes the avatar.
        Harness.click(choose, R.id.button4);
        Harness.returnResult(main, choose);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Harness.idle();
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(output, crop.getData());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        Harness.idle();
        assertNotSame(picked, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        // The output file exists under external storage.
        File saved = new File(output.getPath());
        assertTrue(saved.exists());
        assertTrue(saved.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));

        // A new login shows an avatar with width twice its height, so the picked picture was kept
        // for the next start.
        final ImageView next = (ImageView) profile(loginAs(ZW, "zw123456")).findViewById(R.id.avatar);
        Harness.waitFor(() -> {
            Bitmap again = ((BitmapDrawable) next.getDrawable()).getBitmap();
            return again.getWidth() == 2 * again.getHeight();
        });
    }

    @Test
    public void visitorIsRefusedAvatarAndSecurity() {
        Activity login = Harness.launch();
        Harness.click(login, R.id.demoTextView);
        Activity main = toProfile(Harness.follow(login));
        // For a visitor, both the avatar and the security row open the same no-permission alert
        // instead of their screens.
        for (int row : new int[]{R.id.avatar, R.id.securityLayout}) {
            Activity alert = open(main, row);
            assertEquals("MyAlertDialog", alert.getClass().getSimpleName());
            assertShows(alert, "游客体验账号，无此权限", "知道了");
        }
    }
}
