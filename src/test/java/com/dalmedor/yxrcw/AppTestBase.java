/*
 * A base for the Robolectric UI tests. It starts one backend server per JVM, points
 * RequestClass.HOST at it before each test, launches MainActivity on request and destroys it
 * afterwards. Screen helpers find the visible fragment, look up views on it, type and tap. The
 * app's network replies arrive on other threads while the main looper only runs when idled, so
 * results are polled with waitFor. Static helpers call the server directly over HTTP to register
 * accounts and store login state before the UI starts.
 */
package com.dalmedor.yxrcw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.server.PaidUsers;
import com.dalmedor.yxrcw.server.StandInServer;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import me.yokeyword.fragmentation.SupportFragment;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Test helper: the backend stand-in on a free port, the app pointed at it, and ways to drive its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    /**
     * The counter behind newPhone, seeded from the clock and only ever incremented.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));
    /**
     * Both stay null until launch() and are read by top(), view() and the tests.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void pointAppAtServer() throws Exception {
        // Port 0 lets the server take any free port.
        if (server == null) server = new StandInServer(0, null).start();
        // Reset before every test because some tests point HOST at an unreachable port.
        RequestClass.HOST = server.url();
    }

    @After
    public void closeApp() {
        // Runs only if the test launched the app, taking the activity down to destroyed.
        if (controller != null) controller.pause().stop().destroy();
    }

    protected MainActivity launch() {
        // setup() drives the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the startup work queued on the main looper so the first fragment is attached.
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs only tasks already queued on the main looper, not background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies from the stand-in arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 10 seconds, idling before each check and sleeping 20 ms between tries. A
        // reply arriving after about 150 ms is seen on roughly the eighth pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for " + what);
    }

    /** The fragment the user sees: the last shown one in the activity's stack. */
    protected Fragment top() {
        // Hidden fragments stay in the manager's list, so the search runs from the newest entry
        // and skips hidden ones and any that are not SupportFragments. It returns null when none
        // qualify.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && !f.isHidden()) return f;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForTop(final Class<T> type) {
        // Also requires a created view, because view() reads from top().getView(). The extra idle
        // then runs whatever was queued meanwhile.
        waitFor(type.getSimpleName() + " on top", () -> type.isInstance(top()) && top().getView() != null);
        idle();
        return (T) top();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Looks only inside the top fragment. A missing id fails with its resource name; a null
        // top() throws instead.
        View v = top().getView().findViewById(id);
        if (v == null) fail("no view " + RuntimeEnvironment.getApplication().getResources().getResourceName(id));
        return (T) v;
    }

    /**
     * Sets the text directly rather than simulating keystrokes.
     */
    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(int id) {
        // The idle runs work queued by the click. Results that wait on the server still need
        // waitFor.
        view(id).performClick();
        idle();
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static String toast() {
        // Reads the latest toast as it is now. It only suits checks the app makes locally and
        // shows right away.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(final String expected) {
        // Compares only the latest toast, so it returns at once if that toast already has the
        // expected text.
        waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- the stand-in reached directly, for preconditions ----

    protected static JSONObject call(String method, JSONObject body) throws Exception {
        // Posts the JSON body to <server url>/<method> on the test thread with a new OkHttpClient,
        // bypassing the app. Returns the parsed reply.
        Request request = new Request.Builder().url(server.url() + "/" + method)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toJSONString())).build();
        return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Marks the user paid or unpaid in the stand-in's store (test code only). */
    protected static void setVip(String loginId, boolean paid) {
        // Used before tapping a VIP-gated card again.
        PaidUsers.mark(server, loginId, paid);
    }

    protected static String newPhone() {
        // "139" plus the counter padded to 8 digits: a counter of 123456 gives "13900123456".
        return "139" + String.format("%08d", PHONES.incrementAndGet());
    }

    /** Registers an account the way the app does (SMS code, then register) and returns its phone. */
    protected static String registerUser(String password) throws Exception {
        // The SMS request comes first because registration needs the smsToken from its reply and
        // the code the server recorded.
        String phone = newPhone();
        JSONObject sms = call("postSendSms", new JSONObject().fluentPut("loginId", phone));
        call("postRegis", new JSONObject().fluentPut("loginId", phone).fluentPut("password", password)
                .fluentPut("code", server.lastSmsCode(phone)).fluentPut("smsToken", sms.getString("smsToken")));
        return phone;
    }

    /** A new account, logged in: its token, memberId and jobsId stored as the login screen stores them. */
    protected static String loggedInUser() throws Exception {
        // Tests rely on the password "secret1" when they check it after a change.
        String phone = registerUser("secret1");
        JSONObject login = call("postLogin", new JSONObject().fluentPut("loginId", phone).fluentPut("password", "secret1"));
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Stores the token, memberId and jobsId under the keys the app reads, so a launch after
        // this opens the main screen.
        SharedPrefrenceUtils.putString(context, "token", login.getString("token"));
        SharedPrefrenceUtils.putString(context, "memberId", login.getString("memberId"));
        SharedPrefrenceUtils.putString(context, "jobsId", login.getString("jobsId"));
        return phone;
    }
}
