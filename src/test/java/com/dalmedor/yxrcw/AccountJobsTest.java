/*
 * These tests drive the account screens through the UI against the local backend server: which
 * screen appears at start, registration and password reset with SMS codes, login, password change,
 * logout, and QQ and WeChat login. Accounts are usually prepared directly over HTTP first, then
 * MainActivity is launched and driven by view ids. Each test checks the fragment on top, the
 * latest toast and the token in shared preferences. Outcomes are confirmed by logging in against
 * the backend directly with canLogIn. Tests that point RequestClass.HOST at an unreachable port to
 * force network errors set it back to the server URL before going on.
 */
package com.dalmedor.yxrcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.LoginFragment;
import com.dalmedor.yxrcw.Fragments.MainFragment;
import com.dalmedor.yxrcw.Fragments.ModifyFragment;
import com.dalmedor.yxrcw.Fragments.RegisterFragment;
import com.dalmedor.yxrcw.Fragments.RegisterProtectFragment;
import com.dalmedor.yxrcw.Fragments.RetrieveFragment;
import com.dalmedor.yxrcw.Fragments.SettingFragment;
import com.dalmedor.yxrcw.Fragments.tab.UserFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.other.RxCaptcha;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.dalmedor.yxrcw.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7: start, register, log in, passwords, log out, QQ and WeChat login. */
public class AccountJobsTest extends AppTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns "" when the key is absent, which is why a cleared or never-stored token is checked
     * with assertEquals("", ...).
     */
    private static String pref(String key) {
        return SharedPrefrenceUtils.getString(app(), key, "");
    }

    /** Taps bottom tab i of the main screen. */
    private void tapTab(int i) {
        // The bar's children follow the order checked in
        // startWithTokenShowsMainScreenWithFiveTabs, so index 4 is 我的. The idle runs the tab
        // switch queued by the click.
        ViewGroup bar = view(R.id.bottom_bar);
        bar.getChildAt(i).performClick();
        idle();
    }

    /** Taps a view of the 我的 tab. */
    private void tapInUserTab(int id) {
        // Precondition: the main screen is on top and tab 4 has been shown with tapTab(4), so the
        // UserFragment child exists and has a view. Otherwise the cast or the getView() call
        // fails.
        MainFragment main = (MainFragment) top();
        main.findChildFragment(UserFragment.class).getView().findViewById(id).performClick();
        idle();
    }

    /**
     * No waiting happens here because the login reply arrives off the main thread. Callers follow
     * with waitForTop or waitForToast.
     */
    private void logIn(String phone, String password) {
        type(R.id.phone, phone);
        type(R.id.password, password);
        click(R.id.button_login);
    }

    /** Gets an SMS code on the current screen (register or retrieve) and types it. */
    private void typeSmsCode(String phone) {
        // The app requests the code from the server, and the test reads back the code the server
        // recorded. Waiting for the sent toast first makes sure the request has been answered
        // before lastSmsCode is read.
        type(R.id.phone, phone);
        click(R.id.hqyzm);
        waitForToast("验证码已发送");
        type(R.id.Verification, server.lastSmsCode(phone));
    }

    /**
     * The fields are filled in this order and then submitted in a single tap. Tests pass
     * RxCaptcha.build().getCode() as the accepted captcha.
     */
    private void typeNewPassword(String captcha, String password, String password2) {
        type(R.id.Verification, captcha);
        type(R.id.password, password);
        type(R.id.password2, password2);
        click(R.id.button_xgmm);
    }

    /** The last activity of this type the app started, taken from those started so far (null if none). */
    private static Intent started(Class<?> type) {
        // Drains every queued started-activity intent and keeps the last one whose component
        // matches. Non-matching intents are consumed too, so a later call only sees activities
        // started after this one.
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    /**
     * Checks the password against the backend directly, bypassing the app. Only a statusCode of
     * the string "200" counts as success.
     */
    private static boolean canLogIn(String phone, String password) throws Exception {
        JSONObject r = call("postLogin", new JSONObject().fluentPut("loginId", phone).fluentPut("password", password));
        return "200".equals(r.getString("statusCode"));
    }

    // ---- start ----

    @Test
    public void startWithoutTokenShowsLoginScreen() {
        // Robolectric gives each test empty shared preferences, so there is no stored token and
        // the login screen is expected.
        launch();
        waitForTop(LoginFragment.class);
    }

    @Test
    public void startWithTokenShowsMainScreenWithFiveTabs() throws Exception {
        // The token must be stored before launch, because the start screen is chosen from it.
        loggedInUser();
        launch();
        waitForTop(MainFragment.class);
        ViewGroup bar = view(R.id.bottom_bar);
        String[] titles = {"首页", "求职", "发布", "招聘", "我的"};
        assertEquals(titles.length, bar.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            // Each tab's first child holds its label. endsWith allows any text before the title.
            String tab = text(((ViewGroup) bar.getChildAt(i)).getChildAt(0));
            assertTrue(tab, tab.endsWith(titles[i]));
        }
    }

    // ---- register ----

    @Test
    public void registerWithSmsCodeThenLoginScreen() throws Exception {
        // Full registration through the UI: open it from the login screen, get a real SMS code,
        // set matching passwords, confirm the success dialog, and land back on login.
        launch();
        waitForTop(LoginFragment.class);
        click(R.id.qzc);
        waitForTop(RegisterFragment.class);
        String phone = newPhone();
        typeSmsCode(phone);
        type(R.id.password, "abc123");
        type(R.id.password2, "abc123");
        click(R.id.button_Register);
        // The dialog appears only after the server's reply, so it is polled rather than checked at
        // once.
        waitFor("success dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the navigation queued by pressing OK before waiting for the login screen.
        idle();
        waitForTop(LoginFragment.class);
        // Proves the account now exists on the backend with the chosen password.
        assertTrue(canLogIn(phone, "abc123"));
    }

    @Test
    public void registerRefusesBadInput() throws Exception {
        launch();
        waitForTop(LoginFragment.class);
        click(R.id.qzc);
        waitForTop(RegisterFragment.class);
        // Empty-phone checks happen locally, so the toast is already there and toast() is read
        // without waiting.
        click(R.id.hqyzm);
        assertEquals("请输入电话！", toast());
        click(R.id.button_Register);
        assertEquals("请输入电话！", toast());

        String phone = newPhone();
        typeSmsCode(phone);
        type(R.id.password, "abc123");
        // Mismatched passwords are also refused locally, before any request is made.
        type(R.id.password2, "abc124");
        click(R.id.button_Register);
        assertEquals("两次输入的密码不相同！", toast());

        String code = server.lastSmsCode(phone);
        // Picks a code that is sure to be wrong. If the real code is "000000", "111111" is typed;
        // otherwise "000000" is typed. For example, a real code of "482913" gives "000000".
        type(R.id.Verification, code.equals("000000") ? "111111" : "000000");
        type(R.id.password2, "abc123");
        click(R.id.button_Register);
        waitForToast("验证码错误或已过期");

        // Only the phone changes, to one registerUser has already taken. The other fields keep
        // what was typed above.
        type(R.id.phone, registerUser("secret1"));
        click(R.id.button_Register);
        waitForToast("该手机号已注册");
        // Nothing listens on port 1 of the loopback address, so the request fails and the app
        // shows its network-error toast. HOST is restored right after so later steps reach the
        // server.
        RequestClass.HOST = "http://127.0.0.1:1";
        click(R.id.button_Register);
        waitForToast("网络错误");
        RequestClass.HOST = server.url();

        // xy opens the registration agreement screen.
        click(R.id.xy);
        waitForTop(RegisterProtectFragment.class);
    }

    // ---- log in ----

    @Test
    public void loginStoresAccountAndOpensMainScreen() throws Exception {
        String phone = registerUser("pass01");
        launch();
        waitForTop(LoginFragment.class);
        logIn(phone, "pass01");
        waitForTop(MainFragment.class);
        // registerUser returns only the phone, so a second login fetches memberId to compare with
        // what the app stored.
        JSONObject login = call("postLogin", new JSONObject().fluentPut("loginId", phone).fluentPut("password", "pass01"));
        assertEquals(login.getString("memberId"), pref("memberId"));
        assertNotEquals("", pref("token"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        String phone = registerUser("pass01");
        launch();
        waitForTop(LoginFragment.class);
        // Both empty-field checks run locally and show their toasts at once.
        click(R.id.button_login);
        assertEquals("请输入电话！", toast());
        type(R.id.phone, phone);
        click(R.id.button_login);
        assertEquals("请输入密码！", toast());
        logIn(phone, "wrong1");
        waitForToast("账号或密码错误");
        // A failed login must keep the login screen and must not store a token.
        assertTrue(top() instanceof LoginFragment);
        assertEquals("", pref("token"));
    }

    // ---- forgotten password ----

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        String phone = registerUser("old111");
        launch();
        waitForTop(LoginFragment.class);
        click(R.id.wjmm);
        waitForTop(RetrieveFragment.class);
        typeSmsCode(phone);
        // button_zhmm checks the SMS code with the server and, if it passes, moves on to the
        // new-password screen.
        click(R.id.button_zhmm);
        waitForTop(ModifyFragment.class);
        typeNewPassword(RxCaptcha.build().getCode(), "new222", "new222");
        waitForTop(LoginFragment.class);
        // Both attempts run from the same login screen: the old password is now refused and the
        // new one opens the main screen.
        logIn(phone, "old111");
        waitForToast("账号或密码错误");
        logIn(phone, "new222");
        waitForTop(MainFragment.class);
    }

    @Test
    public void forgottenPasswordRefusesBadInput() throws Exception {
        String phone = registerUser("old111");
        launch();
        waitForTop(LoginFragment.class);
        click(R.id.wjmm);
        waitForTop(RetrieveFragment.class);
        click(R.id.hqyzm);
        assertEquals("请输入电话！", toast());
        // A fresh, unregistered phone with any code makes the server answer that the number is not
        // registered.
        type(R.id.phone, newPhone());
        type(R.id.Verification, "123456");
        click(R.id.button_zhmm);
        waitForToast("该手机号未注册");
        type(R.id.phone, phone);
        click(R.id.hqyzm);
        waitForToast("验证码已发送");
        String code = server.lastSmsCode(phone);
        // Chooses a wrong code with the same rule as registerRefusesBadInput, then the real one is
        // typed to pass the check.
        type(R.id.Verification, code.equals("000000") ? "111111" : "000000");
        click(R.id.button_zhmm);
        waitForToast("验证码错误或已过期");
        type(R.id.Verification, code);
        click(R.id.button_zhmm);
        waitForTop(ModifyFragment.class);

        // Read once so the later attempts can reuse it. captcha + "9" always differs from it,
        // because it adds a character.
        String captcha = RxCaptcha.build().getCode();
        // The empty captcha, mismatched passwords and wrong captcha are each refused locally, so
        // each toast is read at once.
        typeNewPassword("", "new222", "new222");
        assertEquals("请输入验证码！", toast());
        typeNewPassword(captcha, "new222", "new223");
        assertEquals("两次输入的密码不相同！", toast());
        typeNewPassword(captcha + "9", "new222", "new222");
        assertEquals("输入的验证码错误！", toast());
        // After the three refusals the screen must not have moved, and the stored password must
        // still be the old one.
        idle();
        assertTrue(top() instanceof ModifyFragment);
        assertTrue(canLogIn(phone, "old111"));
    }

    // ---- change password, log out ----

    @Test
    public void changePasswordFromUserTab() throws Exception {
        // loggedInUser registers the account with "secret1", which is the old password checked at
        // the end.
        String phone = loggedInUser();
        launch();
        waitForTop(MainFragment.class);
        tapTab(4);
        tapInUserTab(R.id.xgmm);
        waitForTop(ModifyFragment.class);
        typeNewPassword(RxCaptcha.build().getCode(), "chg333", "chg333");
        // Changing the password from the user tab returns to the main screen, not to login as the
        // reset flow does.
        waitForTop(MainFragment.class);
        assertTrue(canLogIn(phone, "chg333"));
        assertFalse(canLogIn(phone, "secret1"));
    }

    @Test
    public void logoutFromUserTab() throws Exception {
        loggedInUser();
        launch();
        waitForTop(MainFragment.class);
        tapTab(4);
        // wsqd opens a confirmation popup window; qd inside it confirms the logout.
        tapInUserTab(R.id.wsqd);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.qd).performClick();
        idle();
        waitForTop(LoginFragment.class);
        assertEquals("", pref("token"));
    }

    @Test
    public void logoutFromSettings() throws Exception {
        loggedInUser();
        launch();
        waitForTop(MainFragment.class);
        tapTab(4);
        // sz opens the settings screen, whose button_tc logs out.
        tapInUserTab(R.id.sz);
        waitForTop(SettingFragment.class);
        click(R.id.button_tc);
        waitForTop(LoginFragment.class);
        assertEquals("", pref("token"));
    }

    // ---- QQ and WeChat ----

    @Test
    public void qqLoginOpensMainScreen() {
        launch();
        LoginFragment login = waitForTop(LoginFragment.class);
        // The tap starts QQ login. No QQ app answers here, so its reply is handed to the fragment
        // by hand below.
        click(R.id.qq);
        // Sets the profile answer UserInfo gives back. The nickname is made unique with
        // newPhone().
        UserInfo.setUserInfoResponse("{\"ret\":0,\"nickname\":\"QQ用户" + newPhone() + "\"}");
        // The login answer carries the fields the login handler reads from Tencent.KEY_RESPONSE:
        // ret, openid, access_token and expires_in.
        Intent answer = new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"ret\":0,\"openid\":\"OPENID\",\"access_token\":\"TOKEN\",\"expires_in\":\"7776000\"}");
        // Delivered straight to the login fragment as if QQ had returned RESULT_OK for
        // REQUEST_LOGIN.
        login.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, answer);
        waitForTop(MainFragment.class);
        assertNotEquals("", pref("token"));
    }

    /** What WeChat does after the user agrees: it sends the SendAuth answer to the app's WXEntryActivity. */
    private ActivityController<WXEntryActivity> weChatAnswers(int errCode, String code) {
        // The auth response, including errCode and code, is written into a Bundle by the SDK's own
        // toBundle.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "yxrcw";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Marks the bundle as an SDK message. The forged-intent case in weChatLoginRefusals lacks
        // this marker.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        // Sends the message to this app's package. This queues a start of WXEntryActivity, which
        // Robolectric records but does not run.
        MMessageActV2.send(activity, args);
        // The recorded intent is taken with started() and used to build the entry activity. Its
        // setup lifecycle then handles the response.
        return Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
    }

    @Test
    public void weChatLoginOpensMainScreen() {
        launch();
        waitForTop(LoginFragment.class);
        // Sends the auth request toward WeChat. The reply is then simulated with weChatAnswers.
        click(R.id.wx);
        ActivityController<WXEntryActivity> entry = weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-" + newPhone());
        // A one-slot array lets the lambda keep the intent it found, since a lambda can't assign a
        // local variable.
        Intent[] toMain = new Intent[1];
        // After exchanging the code with the server, the entry activity starts MainActivity with
        // the token as an extra.
        waitFor("MainActivity started with the token", () -> (toMain[0] = started(MainActivity.class)) != null);
        // The start is only recorded, so the intent is delivered to the running MainActivity with
        // newIntent.
        controller.newIntent(toMain[0]);
        waitForTop(MainFragment.class);
        assertEquals(toMain[0].getStringExtra("token"), pref("token"));
    }

    @Test
    public void weChatLoginRefusals() {
        launch();
        waitForTop(LoginFragment.class);
        // A denied auth shows its toast at once and finishes the entry activity.
        ActivityController<WXEntryActivity> denied = weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("授权失败", toast());
        assertTrue(denied.get().isFinishing());

        // An empty code ends in a failure toast without starting MainActivity. started() also
        // drains the queue before the next case.
        ActivityController<WXEntryActivity> noCode = weChatAnswers(BaseResp.ErrCode.ERR_OK, "");
        waitForToast("登录失败");
        assertNull(started(MainActivity.class));
        RequestClass.HOST = "http://127.0.0.1:1";
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-" + newPhone());
        waitForToast("网络错误");
        RequestClass.HOST = server.url();

        // An intent that does not come from WeChat is refused by the SDK: no answer reaches the app.
        Intent forged = new Intent(activity, WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "forged";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        forged.putExtras(bundle);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, forged).setup().get();
        idle();
        // The denied case finished its activity; this one must not, which shows no answer was
        // handled.
        assertFalse(entry.isFinishing());
        assertTrue(top() instanceof LoginFragment);
    }
}
