/*
 * Test helpers that drive the app through Robolectric the way a user would. startServer sends the
 * app's plain-HTTP traffic to a local stub through the JVM proxy properties. login and loginToMain
 * seed preferences, launch the app and follow the intents it sends, and start turns each intent
 * into a real activity. Every wait polls through waitFor, which idles the main looper between
 * checks so posted callbacks and background replies get processed. Screens are inspected through
 * texts, a depth-first walk of the visible TextViews.
 */
package com.solnobex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solnobex.activity.R;
import com.solnobex.stub.StubServer;
import com.solnobex.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs the app as a user would: stub server behind the proxy setting, screens started from the intents the app sends. */
public final class Harness {

    private Harness() {
    }

    /** Starts a fresh stub server and points the app's URLs at it with the JVM proxy setting. */
    public static StubServer startServer() {
        StubServer server = StubServer.start();
        // HttpURLConnection honours these properties for http URLs, so requests to other hosts are
        // sent to the stub.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Launches the manifest's launch activity, as the launcher does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent of the app's own package, resolved from the manifest.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Logs in from the start: company 1 saved as CompanyDialog saves it, the account and password typed into the
     * login screen, login clicked; returns the login screen once it has asked for the next one.
     */
    public static Activity login(String account, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // Company id 1 here matches the "1-" prefix that loginToMain puts before the account.
        CommonUtils.saveLoginInfo(app, "company_id", "1");
        CommonUtils.saveLoginInfo(app, "company", "中山科技有限公司");
        final Activity login = launch();
        // Each call removes one queued intent; the empty loop drains them all so the later peek
        // sees only what the login itself starts.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // forget the screens started before this launch
        }
        type(login, R.id.accountEditText, account);
        type(login, R.id.passwordEditText, password);
        click(login, R.id.loginButton);
        // The login reply comes from the server, so this waits until the login screen asks for a
        // next screen; the intent stays queued for follow.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        return login;
    }

    /** Logs in as an account already verified on this device (as the app records it): returns the main screen. */
    public static <T extends Activity> T loginToMain(String account, String password) {
        // Saved before login, so the app finds this account already verified when the login reply
        // arrives.
        CommonUtils.saveLoginState(RuntimeEnvironment.getApplication(), "1-" + account, true);
        return follow(login(account, password));
    }

    /** Creates, starts and resumes the activity that an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // Reflection on the component's class name lets any explicit intent be turned into its
            // activity.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create and resume, and makes the window visible.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that {@code from} asked for, waiting for it if the request is still on its way. */
    public static <T extends Activity> T follow(final Activity from) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity pops the intent, so a second follow on the same screen opens its
        // next request.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Hands the result of a finished screen back to the one that started it for a result. */
    public static void returnResult(Activity caller, Activity finished) {
        // Peeks first to keep the original request intent, pops it, then delivers the finished
        // screen's result code and data to the caller as the answer to that request.
        Intent started = shadowOf(caller).peekNextStartedActivityForResult().intent;
        shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Installs an app store for the app's market link, as a phone with one has it; returns that link's intent. */
    public static Intent installStore() {
        Application app = RuntimeEnvironment.getApplication();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store";
        store.activityInfo.name = "com.store.Details";
        // Registers the store as a handler for the market intent, so resolution queries for it
        // find an activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        return market;
    }

    public static void idle() {
        // Runs the tasks that are due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        // A ten-second wall-clock deadline; each pass idles, checks, then sleeps 20 ms so
        // background threads can deliver their replies.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Waits until the screen shows the text. */
    public static void waitForText(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity).contains(text);
            }
        });
    }

    /** The texts of every visible TextView of the screen, in layout order; an empty field gives its hint in brackets. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                texts.add(textView.getText().toString());
            } else if (textView.getHint() != null) {
                // An empty field whose hint is X gives "(X)", so empty fields still show up in
                // order.
                texts.add("(" + textView.getHint() + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The text of the latest toast, the app's own toast layout included. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            // Toasts using the app's custom layout hold their text in contentTextView; other
            // toasts fall back to the text Robolectric records.
            return ((TextView) toast.getView().findViewById(R.id.contentTextView)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        // Idles after the click so work posted by the click handler runs before the caller checks.
        activity.findViewById(id).performClick();
        idle();
    }
}
