/*
 * Exercises the app's receivers and activities under Robolectric: simulated push broadcasts, the
 * push activity's fragment stack, notification vibration and sound, link handling in an article's
 * web view, and a registration broadcast. The push tests send a JPush action broadcast with JSON
 * extras, read the two activities the receiver starts, build them by hand, then walk the push
 * activity's shown fragments to find the current screen. The field push holds the activity built
 * by the last openNotification, and pushScreen, pushView and the waits read it. These helpers only
 * work after openNotification has run.
 */
package com.dalmedor.yxrcw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.Help_center_Fragment;
import com.dalmedor.yxrcw.Fragments.LoginFragment;
import com.dalmedor.yxrcw.Fragments.MainFragment;
import com.dalmedor.yxrcw.Fragments.PushTipsFragment;
import com.dalmedor.yxrcw.Fragments.VIP_Fragment;
import com.dalmedor.yxrcw.Fragments.details.ArticleDetailFragment;
import com.dalmedor.yxrcw.Fragments.details.ProfessionalFragment;
import com.dalmedor.yxrcw.Fragments.details.RecruitmentFragment;
import com.dalmedor.yxrcw.Fragments.tab.UserFragment;
import com.dalmedor.yxrcw.jpush.PushMessageActivity;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import me.yokeyword.fragmentation.SupportFragment;

/** Issue 12: push notifications, web links, WeChat registration. */
public class PushWebJobsTest extends AppTestBase {
    private PushMessageActivity push;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The push service hands a notification to the app's receiver. */
    private static void notification(String action, String extras) {
        // EXTRA_EXTRA carries the JSON string the receiver reads; the caller checks the effects
        // after idle() has run.
        Intent intent = new Intent(action);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app().sendBroadcast(intent);
        idle();
    }

    /** The user taps a notification: the activities the receiver starts are opened. */
    private void openNotification(String id, String type) {
        // Type "0" is used below for a job post and "1" for a résumé; the extras are built as a
        // fastjson string.
        notification(JPushInterface.ACTION_NOTIFICATION_OPENED,
                new JSONObject().fluentPut("id", id).fluentPut("type", type).fluentPut("orderValid", "0").toJSONString());
        // getNextStartedActivity returns the started intents in order, so the asserts require
        // PushMessageActivity to be started before MainActivity.
        Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // controller is null when the test did not call launch(). In that case the main activity
        // is built from the intent the receiver started, so a MainActivity exists either way.
        if (controller == null) {
            controller = Robolectric.buildActivity(MainActivity.class, main).setup();
            activity = controller.get();
        }
        // The push activity is built from the receiver's own intent, so it gets the same extras
        // the notification carried.
        push = Robolectric.buildActivity(PushMessageActivity.class, message).setup().get();
        idle();
    }

    /** The screen the user sees in the push activity: the shown fragment, or its shown child. */
    private Fragment pushScreen() {
        // Descends from the activity's fragments into each shown fragment's children until one has
        // no shown child, and returns that deepest fragment. It returns null if the activity shows
        // no fragment at all.
        Fragment shown = shownIn(push.getSupportFragmentManager().getFragments());
        while (shown != null) {
            Fragment child = shownIn(shown.getChildFragmentManager().getFragments());
            if (child == null) return shown;
            shown = child;
        }
        return null;
    }

    private static Fragment shownIn(List<Fragment> fragments) {
        // Scanning from the end lets the most recently added shown fragment win. Hidden fragments,
        // those without a view, and any that are not SupportFragment are skipped.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && !f.isHidden() && f.getView() != null) return f;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T waitForPushScreen(final Class<T> type) {
        // pushScreen is computed again after the wait, because the stack can change between polls.
        waitFor(type.getSimpleName() + " in the push activity", () -> type.isInstance(pushScreen()));
        return (T) pushScreen();
    }

    private View pushView(int id) {
        return pushScreen().getView().findViewById(id);
    }

    private static JSONObject firstRow(String method) throws Exception {
        // Asks for the first page of 10 rows and takes the first one; an empty list makes the test
        // fail with an exception here.
        JSONObject r = call(method, new JSONObject().fluentPut("start", "1").fluentPut("pageSize", 10));
        return r.getJSONObject("data").getJSONArray("list").getJSONObject(0);
    }

    /** Waits until the post's detail in the push activity shows that post. */
    private void waitForPost(JSONObject post) {
        waitForPushScreen(RecruitmentFragment.class);
        // With companyName "A" and jobName "B", the expected header is "A：招聘B".
        String title = post.getString("companyName") + "：招聘" + post.getString("jobName");
        waitFor("post " + title, () -> title.equals(text(pushView(R.id.tv_employ_title))));
    }

    // ---- push notifications ----

    @Test
    public void pushWhenLoggedOutLeadsToLoginThenToThePost() throws Exception {
        // The login below types the same string as the password.
        String phone = registerUser("push01");
        JSONObject post = firstRow("postEmployList");
        // No launch() here, so openNotification builds MainActivity itself, and the user is not
        // logged in.
        openNotification(post.getString("id"), "0");
        waitForPushScreen(PushTipsFragment.class);
        assertEquals("去登录", text(pushView(R.id.btn_tips_action)));
        pushView(R.id.btn_tips_action).performClick();
        idle();
        waitForPushScreen(LoginFragment.class);
        ((TextView) pushView(R.id.phone)).setText(phone);
        ((TextView) pushView(R.id.password)).setText("push01");
        pushView(R.id.button_login).performClick();
        // After login the push activity goes on to the post itself, without the notification being
        // opened again.
        waitForPost(post);
        // back from the detail opened by push closes the push activity
        pushView(R.id.iv_back).performClick();
        idle();
        assertTrue(push.isFinishing());
    }

    @Test
    public void pushOfPostWhenLoggedInOpensThePost() throws Exception {
        loggedInUser();
        JSONObject post = firstRow("postEmployList");
        openNotification(post.getString("id"), "0");
        waitForPost(post);
    }

    @Test
    public void pushOfResumeForPaidUserOpensTheResume() throws Exception {
        String phone = loggedInUser();
        setVip(phone, true);
        launch();
        waitForTop(MainFragment.class);
        ((ViewGroup) view(R.id.bottom_bar)).getChildAt(4).performClick();
        // The résumé push is sent only after 我的 has stored orderType "1", which shows the test
        // that the VIP state has loaded.
        waitFor("我的 loaded", () -> "1".equals(SharedPrefrenceUtils.getString(app(), "orderType", "")));
        JSONObject resume = firstRow("postApplyList");
        openNotification(resume.getString("id"), "1");
        waitForPushScreen(ProfessionalFragment.class);
        waitFor("résumé shown", () -> resume.getString("applyName").equals(text(pushView(R.id.tv_job_name))));
    }

    @Test
    public void pushOfResumeForUnpaidUserOffersVip() throws Exception {
        // Without setVip, opening a résumé push must show the tip offering VIP instead of the
        // résumé.
        loggedInUser();
        openNotification(firstRow("postApplyList").getString("id"), "1");
        waitForPushScreen(PushTipsFragment.class);
        assertEquals("开通vip", text(pushView(R.id.btn_tips_action)));
        pushView(R.id.btn_tips_action).performClick();
        idle();
        waitForPushScreen(VIP_Fragment.class);
    }

    @Test
    public void arrivingNotificationVibratesAndRings() {
        // the device's default notification tone, its ring and notification volumes up
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Both streams are set to 5, and the default tone is registered with a 1000 ms length and
        // no preparation delay. A MediaPlayer created for it can then prepare and play, and the
        // listener collects every player that gets created.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        notification(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"id\":\"1\",\"type\":\"0\",\"orderValid\":\"0\"}");
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // In Android's pattern format this means no delay, vibrate 180 ms, pause 80 ms, then
        // vibrate 120 ms.
        assertArrayEquals(new long[]{0, 180, 80, 120}, shadowOf(vibrator).getPattern());
        // Passes if any player created for the notification is playing, whichever stream it uses.
        assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));
    }

    // ---- web links, WeChat registration ----

    @Test
    public void linkInArticleOpensWebBrowser() throws Exception {
        loggedInUser();
        launch();
        waitForTop(MainFragment.class);
        ((ViewGroup) view(R.id.bottom_bar)).getChildAt(4).performClick();
        idle();
        ((MainFragment) top()).findChildFragment(UserFragment.class).getView().findViewById(R.id.bzzx).performClick();
        idle();
        waitForTop(Help_center_Fragment.class);
        final android.support.v7.widget.RecyclerView list = view(R.id.rv_list);
        waitFor("help articles", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        idle();
        waitForTop(ArticleDetailFragment.class);
        waitFor("article shown", () -> !text(view(R.id.tv_article_title)).isEmpty());
        // ret_web may be a container, so the WebView is searched for inside it.
        WebView page = findWebView(view(R.id.ret_web));
        String url = server.url() + "/view/yxrcwpc/7/493/view/1026.html";
        // Calls the page's client directly with a link on the test server. The test expects the
        // link to be handed to WebBrowserActivity rather than loaded in the article.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        WebView shown = findWebView(browser.getWindow().getDecorView());
        // The browser must load exactly the same URL, with no change.
        assertEquals(url, shadowOf(shown).getLastLoadedUrl());
    }

    /**
     * Depth-first in child order; returns the first WebView found, or null if the tree has none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void weChatBroadcastRegistersTheApp() {
        // The app is expected to answer this refresh action with a register broadcast of its own.
        app().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idle();
        Intent register = null;
        // Keeps the last matching intent. If none matches, register stays null and the next line
        // fails with NullPointerException.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction())) register = sent;
        }
        assertEquals("weixin://registerapp?appid=YOUR_WX_APP_ID", register.getStringExtra("_mmessage_content"));
        assertEquals(app().getPackageName(), register.getStringExtra("_mmessage_appPackage"));
    }
}
