/*
 * Drives the login screen and each screen it opens against the stub server, checking the toast,
 * dialog, started screen or stored value that every user action leads to. Whatever saveCompany and
 * the remembered account put in the login preferences shapes what Harness.launch shows, so tests
 * that need a chosen company save it before launching. The helpers chain together: login types
 * both fields and clicks, started waits for the expected start and takes it, and code requests an
 * SMS code and then reads it back from the server. Screens are opened from the captured intents
 * with Harness.start, in the order the app starts them.
 */
package com.solnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.solnobex.activity.AgreementActivity;
import com.solnobex.activity.LoginActivity;
import com.solnobex.activity.MainActivity;
import com.solnobex.activity.PasswordActivity;
import com.solnobex.activity.R;
import com.solnobex.activity.RollApplication;
import com.solnobex.activity.VerifyCodeActivity;
import com.solnobex.dialog.MyAlertDialog;
import com.solnobex.utils.CommonUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The login screen and the screens it opens, from the start on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends ServerTest {
    /**
     * Two seeded company names the picker test tells apart: the query "z" keeps only ZS and the
     * query "华信" keeps only BJ.
     */
    private static final String ZS = "中山科技有限公司", BJ = "北京华信集团";

    /** Saves the company as the app does after a pick. */
    private static void saveCompany() {
        Context app = RuntimeEnvironment.getApplication();
        // Writes the keys the login screen reads when it starts, so a launch afterwards shows the
        // company as already chosen. The company id "1" is also the prefix of the server-side
        // account ids used below, as in "1-13912345678".
        CommonUtils.saveLoginInfo(app, "company_id", "1");
        CommonUtils.saveLoginInfo(app, "company", ZS);
    }

    /** Waits until {@code from}'s last started screen is {@code type}, and takes it. */
    private static Intent started(Activity from, Class<?> type) {
        // The wait only peeks, so the intent stays queued until it matches. The match compares the
        // component's class name, so it expects an explicit intent that names the screen.
        Harness.waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        // Removes the matched intent, so a later started call on the same activity looks at a
        // later start.
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Returns the same activity, so a call can be nested as started(login(...), X.class).
     */
    private static Activity login(Activity login, String account, String password) {
        Harness.type(login, R.id.accountEditText, account);
        Harness.type(login, R.id.passwordEditText, password);
        Harness.click(login, R.id.loginButton);
        return login;
    }

    /** Asks for the SMS code and reads it once the screen counts down. */
    private String code(Activity screen, String accountId) {
        // Text starting with "剩余" means the countdown has begun, which happens only after the
        // request went out. Only then is the code read, keyed by company id plus phone, for
        // example "1-13912345678".
        Harness.click(screen, R.id.getVerifyButton);
        TextView button = screen.findViewById(R.id.getVerifyButton);
        Harness.waitFor(() -> button.getText().toString().startsWith("剩余"));
        return server.lastCode(accountId);
    }

    private static void toast(Activity activity, int button, String text) {
        // Compares the newest toast, so a click that shows no toast would be checked against an
        // older one.
        Harness.click(activity, button);
        assertEquals(text, Harness.lastToast());
    }

    @Test
    public void startShowsRememberedAccountAndCompany() {
        saveCompany();
        CommonUtils.saveLoginInfo(RuntimeEnvironment.getApplication(), "account", "13912345678");
        Activity login = Harness.launch();
        assertTrue(login instanceof LoginActivity);
        List<String> texts = Harness.texts(login);
        // The message lists every shown text, so a failure shows what did appear instead.
        assertTrue(texts.toString(), texts.contains(ZS) && texts.contains("13912345678"));
    }

    @Test
    public void chooseCompanyFiltersByTextAndPinyinAndIsRemembered() {
        Activity login = Harness.launch();
        Harness.click(login, R.id.companyLayout);
        Activity dialog = Harness.follow(login);
        // The company list arrives from the server, so the test waits for both names before
        // filtering.
        Harness.waitFor(() -> Harness.texts(dialog).containsAll(List.of(ZS, BJ)));
        Harness.type(dialog, R.id.queryEditText, "z"); // 中 reads zhong
        // BJ disappearing proves the filter ran. ZS must stay, matched by the pinyin initial
        // rather than by characters.
        Harness.waitFor(() -> !Harness.texts(dialog).contains(BJ));
        assertTrue(Harness.texts(dialog).contains(ZS));
        Harness.type(dialog, R.id.queryEditText, "华信"); // a new query, not cleared first, searches every company
        Harness.waitFor(() -> Harness.texts(dialog).contains(BJ) && !Harness.texts(dialog).contains(ZS));
        Harness.click(dialog, R.id.search_clear);
        // After the clear, the empty query shows its hint text.
        assertTrue(Harness.texts(dialog).contains("(搜索)"));
        Harness.type(dialog, R.id.queryEditText, "华信");
        Harness.waitFor(() -> Harness.texts(dialog).contains(BJ) && !Harness.texts(dialog).contains(ZS));
        ListView list = dialog.findViewById(R.id.companyListView);
        // After the "华信" filter, row 0 is BJ. Picking it finishes the dialog, and the dialog's
        // result is handed back to login on the next line.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(dialog.isFinishing());
        Harness.returnResult(login, dialog);
        assertTrue(Harness.texts(login).contains(BJ));
        // A fresh launch still shows BJ, so the pick was stored and not just shown.
        assertTrue(Harness.texts(Harness.launch()).contains(BJ));
    }

    @Test
    public void companyListWithoutNetworkShowsHint() {
        // With the server stopped and Wi-Fi reported as disconnected, the company list cannot
        // load. The test waits for the network-failure toast because it comes after the dialog
        // opens.
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Activity login = Harness.launch();
        Harness.click(login, R.id.companyLayout);
        Harness.follow(login);
        Harness.waitFor(() -> "网络连接失败，请检查网络".equals(Harness.lastToast()));
    }

    @Test
    public void firstLoginVerifiesAndSetsPasswordThenLogsInStraight() {
        saveCompany();
        // This account has not been verified on this device, so a correct login leads to the code
        // check instead of main.
        Activity login = login(Harness.launch(), "13912345678", "zw123456");
        Activity verify = Harness.start(started(login, VerifyCodeActivity.class));
        String code = code(verify, "1-13912345678");
        // Putting "x" in front gives a wrong code that still contains the right one.
        Harness.type(verify, R.id.verifyCode, "x" + code);
        toast(verify, R.id.commitButton, "验证码错误");
        Harness.type(verify, R.id.verifyCode, code);
        Harness.click(verify, R.id.commitButton);
        Activity password = Harness.start(started(verify, PasswordActivity.class));
        Harness.type(password, R.id.newEditText, "sx+2026&a"); // URL characters: the login must encode them
        Harness.type(password, R.id.newEditText2, "sx+2026&b");
        // The two new passwords differ only in their last character, and the mismatch is refused
        // with a toast.
        toast(password, R.id.commitButton, "两次输入密码不相同！");
        Harness.type(password, R.id.newEditText2, "sx+2026&a");
        Harness.click(password, R.id.commitButton);
        started(password, MainActivity.class);
        // Reaching main registers push under the account id "1-13912345678" with the company id
        // "1" as tag.
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        assertTrue(push.getBoolean("registered", false));
        assertEquals("1-13912345678", push.getString("account", null));
        assertEquals("1", push.getString("tag", null));
        Activity again = Harness.launch();
        assertTrue(Harness.texts(again).contains("13912345678"));
        // The relaunch remembers the account, and the new password now goes straight to main
        // without the code check.
        started(login(again, "13912345678", "sx+2026&a"), MainActivity.class);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordAndLetsBannedIn() {
        saveCompany();
        Activity login = Harness.launch();
        // The account field is checked before the password field, so the empty account is reported
        // first.
        toast(login, R.id.loginButton, "请输入账号");
        Harness.type(login, R.id.accountEditText, "13912345678");
        toast(login, R.id.loginButton, "请输入密码");
        Activity alert = Harness.start(started(login(login, "13912345678", "wrong"), MyAlertDialog.class));
        // The alert's texts are exactly the message and its single button, in that order.
        assertEquals("[账号或密码错误, 确定]", Harness.texts(alert).toString());
        started(login(login, "13545678901", "cj123456"), MainActivity.class);
        // This seeded account still reaches main, and afterwards getBanned() reads 1.
        assertEquals(1, RollApplication.getInstance().getBanned());
    }

    @Test
    public void demoLoginOpensMainAsVisitor() {
        Activity login = Harness.launch();
        Harness.click(login, R.id.demoTextView);
        started(login, MainActivity.class);
        // The demo entry opens main with getBanned() at 2, a different value from a regular login.
        assertEquals(2, RollApplication.getInstance().getBanned());
    }

    @Test
    public void forgotPasswordSetsNewPasswordThatLogsIn() {
        Activity login = Harness.launch();
        Harness.click(login, R.id.forgetPassWord);
        // Without a saved company, the row only shows a toast. The test then saves the company and
        // relaunches, so the new login screen reads it.
        assertEquals("请选择企业", Harness.lastToast());
        saveCompany();
        login = Harness.launch();
        Harness.click(login, R.id.forgetPassWord);
        Activity forget = Harness.follow(login);
        Harness.type(forget, R.id.phoneEdit, "15023456789");
        // The code goes to the phone typed on the form, here kept under "1-15023456789".
        String code = code(forget, "1-15023456789");
        Harness.type(forget, R.id.passwordEditText, "ln 6%5#4"); // URL characters: reset and login encode them
        Harness.type(forget, R.id.passwordEditText2, "ln 6%5#4");
        Harness.type(forget, R.id.verifyCode, "x" + code);
        toast(forget, R.id.commitButton, "验证码错误");
        Harness.type(forget, R.id.phoneEdit, "13912345678"); // a number the code was not sent to
        Harness.type(forget, R.id.verifyCode, code);
        // The expected toast is the same text as the previous one, so resetting the toasts proves
        // this click showed it again.
        ShadowToast.reset();
        toast(forget, R.id.commitButton, "验证码错误");
        Harness.type(forget, R.id.phoneEdit, "");
        // Clearing and retyping the original number before asking again gives a new code for the
        // attempt that succeeds.
        Harness.type(forget, R.id.phoneEdit, "15023456789");
        code = code(forget, "1-15023456789");
        Harness.type(forget, R.id.verifyCode, code);
        // With a valid code in place, the only thing left to refuse is the password mismatch.
        Harness.type(forget, R.id.passwordEditText2, "ln000000");
        toast(forget, R.id.commitButton, "两次输入的密码不同");
        Harness.type(forget, R.id.passwordEditText2, "ln 6%5#4");
        Harness.click(forget, R.id.commitButton);
        // Success starts a new login screen, finishes the form and shows the success toast.
        Activity back = Harness.start(started(forget, LoginActivity.class));
        assertTrue(forget.isFinishing());
        assertEquals("密码设置成功", Harness.lastToast());
        // the new password logs in: first login on this device, so on to the code check
        started(login(back, "15023456789", "ln 6%5#4"), VerifyCodeActivity.class);
    }

    @Test
    public void applyForCompanyAccountChecksEachFieldAndServerRefusesSameNumber() {
        Activity login = Harness.launch();
        Harness.click(login, R.id.applyAccount);
        // The intent is taken without waiting, because the click queues it straight away. It is
        // kept so a second form can be opened with it.
        Intent apply = shadowOf(login).getNextStartedActivity();
        Activity form = Harness.start(apply);
        // The arrays are parallel: index i gives a field, the value to type and the hint shown
        // while that field is still empty.
        int[] ids = {R.id.nameEditText, R.id.ownerEditText, R.id.noEditText, R.id.contactEditText, R.id.phoneEditText, R.id.addressEditText};
        String[] values = {"广州新星科技有限公司", "陈新", "91440100MA5X0003Z", "李明", "13600001111", "广州市天河区1号"};
        String[] hints = {"请输入企业名称", "请输入企业法人", "请输入企业编号", "请输入联系人", "请输入联系电话", "请输入企业地址"};
        // Each pass submits with field i still empty and then fills it. This proves the checks run
        // in this order and report the first empty field, for example the name hint before the
        // owner hint.
        for (int i = 0; i < ids.length; i++) {
            toast(form, R.id.commitButton, hints[i]);
            Harness.type(form, ids[i], values[i]);
        }
        Harness.type(form, R.id.confirmEditText, "13600002222");
        // The confirmation must equal the contact phone exactly.
        toast(form, R.id.commitButton, "两次输入的联系电话不同");
        Harness.type(form, R.id.confirmEditText, "13600001111");
        Harness.click(form, R.id.commitButton);
        // Submitting goes to the server, so the test waits for the form to finish.
        Harness.waitFor(() -> form.isFinishing());
        assertEquals("申请已提交，请等待审核", Harness.lastToast());
        // A second form with the same data, including the same contact number, is refused by the
        // server. The toast says the application was already submitted, and the form stays open.
        Activity second = Harness.start(apply);
        for (int i = 0; i < ids.length; i++) {
            Harness.type(second, ids[i], values[i]);
        }
        Harness.type(second, R.id.confirmEditText, "13600001111");
        Harness.click(second, R.id.commitButton);
        Harness.waitFor(() -> "该企业号已提交申请".equals(Harness.lastToast()));
        assertFalse(second.isFinishing());
    }

    @Test
    public void agreementShowsTheAgreement() {
        Activity login = Harness.launch();
        Harness.click(login, R.id.agreementLayout);
        Activity agreement = Harness.follow(login);
        assertTrue(agreement instanceof AgreementActivity);
        List<String> texts = Harness.texts(agreement);
        // The title is the first text shown, and the agreement body is the second.
        assertEquals("用户协议", texts.get(0));
        assertTrue(texts.get(1).startsWith("欢迎使用工资条"));
    }
}
