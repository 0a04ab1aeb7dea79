/*
 * UI tests for the job-seeker tab (bottom tab 1, ApplyJobFragment) and the job-post tab (bottom
 * tab 3, EmployFragment), run through Robolectric against the test server. Data is created over
 * the server API: each resume or recruit call registers a fresh user, and tag() gives the word
 * that later searches use to find only those rows. openTab launches the app when needed and taps
 * the bottom bar. search sets the keyword, clicks search and waits for the refresh header. Popups
 * are read through the shadow application, while dialing, chat and share intents are read from the
 * shadow activity's next started activity.
 */
package com.dalmedor.yxrcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.MainFragment;
import com.dalmedor.yxrcw.Fragments.VIP_Fragment;
import com.dalmedor.yxrcw.Fragments.details.ProfessionalFragment;
import com.dalmedor.yxrcw.Fragments.details.RecruitmentFragment;
import com.dalmedor.yxrcw.Fragments.release.Release_apply_Fragment;
import com.dalmedor.yxrcw.Fragments.tab.ApplyJobFragment;
import com.dalmedor.yxrcw.Fragments.tab.EmployFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.widget.TagFlowLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The 求职 and 招聘 tabs, the job-seeker and job-post details, applying, sharing and contacting. */
public class JobTabsTest extends AppTestBase {

    // ---- 求职 tab ----

    @Test
    public void seekerTabListsNewestResumesUnderBannerAndFilterBar() throws Exception {
        // resume registers its own user. loggedInUser then signs in a different user, the one who
        // browses.
        String tag = tag();
        resume(tag + "求职美工", "天河区", "女");
        loggedInUser();
        ApplyJobFragment tab = openTab(1, ApplyJobFragment.class);
        RecyclerView list = in(tab, R.id.rv_list);
        waitFor("seekers", () -> list.getAdapter().getItemCount() > 0);

        // No search is done, so finding this résumé in row 0 requires the unfiltered list to start
        // with the one just published.
        assertEquals(tag + "求职美工", text(row(list, 0).findViewById(R.id.tv_apply_name)));
        assertEquals("工作地点:天河区", text(row(list, 0).findViewById(R.id.tv_apply_city)));
        assertNotNull(((ImageView) in(tab, R.id.iv_banner)).getDrawable());
        // barNames leaves out hidden cells, so this checks both the four visible labels and their
        // order.
        assertEquals("[期望地点, 职位类别, 期望薪资, 筛选]", barNames(in(tab, R.id.suspension_view)).toString());
    }

    /**
     * The résumés are 甲 (天河区, 男), 乙 (海珠区, 女) and 丙 (海珠区, 男). Condition 3 (海珠区) leaves 乙 and 丙, and
     * adding 性别 女 leaves only 乙.
     */
    @Test
    public void seekerTabSearchDropDownAndFilterPanel() throws Exception {
        String tag = tag();
        resume(tag + "甲", "天河区", "男");
        resume(tag + "乙", "海珠区", "女");
        resume(tag + "丙", "海珠区", "男");
        loggedInUser();
        ApplyJobFragment tab = openTab(1, ApplyJobFragment.class);
        RecyclerView list = in(tab, R.id.rv_list);
        waitFor("seekers", () -> list.getAdapter().getItemCount() > 0);

        search(tab, tag + "无此人");
        waitForRows(list, 0);
        search(tab, tag);
        waitForRows(list, 3);

        ViewGroup bar = in(tab, R.id.suspension_view);
        bar.getChildAt(0).performClick();                     // 期望地点: 不限, 天河区, 越秀区, 海珠区, ...
        pickCondition(3);
        waitForRows(list, 2);
        assertTrue(text(row(list, 0).findViewById(R.id.tv_apply_city)).endsWith("海珠区"));

        bar.getChildAt(3).performClick();                     // 筛选: 经验, 学历, 性别
        pickInPanel(2, 2);                                    // 性别 女
        clickInPopup(R.id.tv_confirm);
        waitForRows(list, 1);
        assertEquals(tag + "乙", text(row(list, 0).findViewById(R.id.tv_apply_name)));
        search(tab, tag + "甲");                              // a search after a filter tap still goes out
        waitForRows(list, 0);
        // One row comes back, not three, so the region and sex filters stay in force when a new
        // keyword is searched.
        search(tab, tag);
        waitForRows(list, 1);

        bar.getChildAt(0).performClick();                     // the drop-down keeps its one choice
        // chosenConditions scrolls each row into place and reads the selected state of its label.
        assertEquals("[3]", chosenConditions().toString());
        // The drop-down is dismissed so that the next bar tap's panel becomes the latest popup
        // that popup() returns.
        popup().dismiss();
        bar.getChildAt(3).performClick();
        clickInPopup(R.id.tv_reset);                          // clears the drop-down's choice too
        // All three rows return, and the check below confirms that 重置 in the panel also cleared
        // the drop-down's selection.
        waitForRows(list, 3);
        bar.getChildAt(0).performClick();
        assertEquals("[]", chosenConditions().toString());
    }

    @Test
    public void seekerTabLoadsMorePagesAndRefreshes() throws Exception {
        // Eleven résumés make a first page of 10 and a second page holding one row.
        String tag = tag();
        for (int i = 1; i <= 11; i++) resume(tag + "第" + i, "白云区", "男");
        loggedInUser();
        ApplyJobFragment tab = openTab(1, ApplyJobFragment.class);
        RecyclerView list = in(tab, R.id.rv_list);
        waitFor("seekers", () -> list.getAdapter().getItemCount() > 0);
        search(tab, tag);
        waitForRows(list, 10);

        scrollToEnd(list);
        waitForRows(list, 11);
        // At the end of the list a further scroll brings no new page: the footer reports the end
        // and the count stays at 11.
        scrollToEnd(list);                                    // nextPage 0: the end of the list
        assertEquals("没有更多数据了", text(footer(in(tab, R.id.refreshLayout))));
        assertEquals(11, list.getAdapter().getItemCount());

        resume(tag + "第12", "白云区", "男");
        // The list goes back to its first row before the pull. The refresh must then replace the
        // list with page 1 (10 rows, the newest 第12 first) instead of appending to it.
        list.scrollToPosition(0);
        idle();
        pullDown(in(tab, R.id.refreshLayout));
        waitFor("page 1 again", () -> list.getAdapter().getItemCount() == 10
                && text(row(list, 0).findViewById(R.id.tv_apply_name)).equals(tag + "第12"));
    }

    /**
     * The browsing user is not made paid here. Tapping a row must show the tip popup while
     * MainFragment stays on top, and its confirm must open VIP_Fragment and close the tip.
     */
    @Test
    public void seekerDetailAsksUnpaidUserToOpenVip() throws Exception {
        String tag = tag();
        resume(tag + "会计", "越秀区", "女");
        loggedInUser();
        ApplyJobFragment tab = openTab(1, ApplyJobFragment.class);
        RecyclerView list = in(tab, R.id.rv_list);
        waitFor("seekers", () -> list.getAdapter().getItemCount() > 0);
        search(tab, tag);
        waitForRows(list, 1);

        row(list, 0).performClick();
        PopupWindow tip = waitForPopup(R.id.qd);
        assertTrue(tip.isShowing());
        assertTrue(top() instanceof MainFragment);
        clickInPopup(R.id.qd);
        waitForTop(VIP_Fragment.class);
        assertFalse(tip.isShowing());
    }

    @Test
    public void paidUserSeesSeekerDetailAndCallsOrChats() throws Exception {
        String tag = tag();
        String seeker = resume(tag + "印刷工", "番禺区", "男");
        // loggedInUser returns the signed-in user's phone, which is passed to setVip. installQq
        // lets the chat intent resolve.
        setVip(loggedInUser(), true);
        installQq();
        ApplyJobFragment tab = openTab(1, ApplyJobFragment.class);
        RecyclerView list = in(tab, R.id.rv_list);
        waitFor("seekers", () -> list.getAdapter().getItemCount() > 0);
        search(tab, tag);
        waitForRows(list, 1);

        row(list, 0).performClick();
        waitForTop(ProfessionalFragment.class);
        waitFor("detail", () -> text(view(R.id.tv_job_name)).equals(tag + "印刷工"));
        // The name, QQ, education, salary and job type match the fixed values that resume() sends.
        // The phone is the seeker's own number, since resume() uses it as mobile.
        assertEquals("姓名：李四", text(view(R.id.tv_name)));
        assertEquals("电话：" + seeker, text(view(R.id.tv_phone)));
        assertEquals("QQ：123456", text(view(R.id.tv_qq)));
        assertEquals("学历：本科", text(view(R.id.tv_apply_educational)));
        assertEquals("期望工作地点：番禺区", text(view(R.id.tv_expect_city)));
        assertEquals("期望月薪：5000-8000元/月", text(view(R.id.tv_expect_salary)));
        assertEquals("期望工作性质：全职", text(view(R.id.tv_expect_job_category)));

        click(R.id.ll_to_call);
        // The call button must start an ACTION_DIAL intent with a tel: URI of the résumé's mobile
        // number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + seeker, dial.getDataString());
        click(R.id.ll_talk_with_qq);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456", shadowOf(activity).getNextStartedActivity().getDataString());
        // Tapping share a second time while its dialog is up must leave a dialog showing.
        click(R.id.tv_share);                                 // 分享 tapped again while its dialog is up
        click(R.id.tv_share);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- 招聘 tab ----

    @Test
    public void jobTabSearchFiltersRefreshAndLoadMore() throws Exception {
        // One apprentice in 天河区 with 应届生, and ten masters in 海珠区 with 3-5年. The tag search matches
        // all 11, so the first page holds 10 of them.
        String tag = tag();
        recruit(tag + "学徒", "天河区", "应届生");
        for (int i = 1; i <= 10; i++) recruit(tag + "师傅" + i, "海珠区", "3-5年");
        loggedInUser();
        EmployFragment tab = openTab(3, EmployFragment.class);
        RecyclerView list = in(tab, R.id.rv_list);
        waitFor("posts", () -> list.getAdapter().getItemCount() > 0);
        assertEquals("[区域, 职位类别, 薪资, 筛选]", barNames(in(tab, R.id.suspension_view)).toString());

        search(tab, tag);
        waitForRows(list, 10);
        // The last post published, 师傅10, is expected in row 0. Its two labels match the two
        // comma-separated entries of the treatment value that recruit() sends.
        assertEquals(tag + "师傅10", text(row(list, 0).findViewById(R.id.tv_employ_name)));
        assertEquals(2, ((ViewGroup) row(list, 0).findViewById(R.id.tfl_labels)).getChildCount());
        scrollToEnd(list);
        waitForRows(list, 11);

        recruit(tag + "师傅11", "海珠区", "3-5年");
        list.scrollToPosition(0);
        idle();
        // 师傅11 is added before the pull. The refresh must reload page 1 with 10 rows and this
        // newest post first.
        pullDown(in(tab, R.id.refreshLayout));
        waitFor("page 1 again", () -> list.getAdapter().getItemCount() == 10
                && text(row(list, 0).findViewById(R.id.tv_employ_name)).equals(tag + "师傅11"));

        ViewGroup bar = in(tab, R.id.suspension_view);
        bar.getChildAt(0).performClick();                     // 区域: 不限, 天河区, ...
        // Drop-down row 1 is 天河区, which only the apprentice matches.
        pickCondition(1);
        waitForRows(list, 1);
        assertEquals(tag + "学徒", text(row(list, 0).findViewById(R.id.tv_employ_name)));
        bar.getChildAt(3).performClick();                     // 筛选: 经验, 学历
        // Experience 3-5年 combined with 天河区 matches nothing, because the only 天河区 post asks for
        // 应届生.
        pickInPanel(0, 4);                                    // 经验 3-5年 (with 天河区: none)
        clickInPopup(R.id.tv_confirm);
        waitForRows(list, 0);
        bar.getChildAt(0).performClick();
        // With 区域 back at 不限, the experience filter still applies. Eleven masters match, and the
        // first page shows 10 of them.
        pickCondition(0);                                     // 区域 不限
        waitForRows(list, 10);
        search(tab, tag + "师傅11");                          // a search after a filter tap still goes out
        waitForRows(list, 1);

        // The activity is torn down and relaunched while HOST points at an address that cannot be
        // reached, so its first requests fail. HOST is restored before the tabs are used, and the
        // bars must then appear after a search.
        controller.pause().stop().destroy();                  // opened with no network: a later search also builds the bars
        RequestClass.HOST = "http://127.0.0.1:1";
        launch();
        RequestClass.HOST = server.url();
        EmployFragment jobs = openTab(3, EmployFragment.class);
        search(jobs, tag + "学徒");
        waitForRows(in(jobs, R.id.rv_list), 1);
        assertEquals("[区域, 职位类别, 薪资, 筛选]", barNames(in(jobs, R.id.suspension_view)).toString());
        ApplyJobFragment seekers = openTab(1, ApplyJobFragment.class);
        search(seekers, tag);
        waitFor("seeker bar", () -> barNames(in(seekers, R.id.suspension_view)).size() == 4);
    }

    @Test
    public void jobDetailShowsThePostWithLabelsAndLetsUserCallOrChat() throws Exception {
        // recruit() fixes the company 海珠图文, contact 王经理, position type 印刷操作, QQ 778899 and
        // treatment 包吃住,年终奖. The asserts below read these back through the detail screen.
        String tag = tag();
        String owner = recruit(tag + "排版员", "海珠区", "3-5年");
        loggedInUser();
        installQq();
        openPost(tag);

        assertEquals("海珠图文：招聘" + tag + "排版员", text(view(R.id.tv_employ_title)));
        // The salary sent is 8000-12000元/月, and the screen shows each bound in thousands: 8千-12千.
        assertEquals("薪资(元/月)：8千-12千", text(view(R.id.tv_salary)));
        assertEquals("工作地点：海珠区", text(view(R.id.tv_city)));
        assertEquals("工作经验：3-5年", text(view(R.id.tv_experience)));
        assertEquals("联系人：王经理", text(view(R.id.tv_link_name)));
        assertEquals("职位类别：印刷操作", text(view(R.id.tv_pos_type)));
        TagFlowLayout labels = view(R.id.tfl_labels);
        assertEquals(2, labels.getChildCount());
        assertEquals("包吃住", text(labels.getChildAt(0).findViewById(R.id.tv_employ_label)));
        assertNotNull(((ImageView) view(R.id.iv_banner)).getDrawable());

        click(R.id.tv_call);
        assertEquals("tel:" + owner, shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.ll_talk_with_qq);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=778899", shadowOf(activity).getNextStartedActivity().getDataString());

        String other = tag();                                 // a bound in words: "1万" is no number
        recruit(other + "校对", "海珠区", "1-3年", "5000-1万元/月");
        // Going back is needed because openPost's openTab waits for MainFragment to be on top.
        activity.onBackPressed();
        idle();
        openPost(other);
        // From 5000-1万元/月, the numeric bound 5000 becomes 5千, while the bound 1万 is shown as it
        // stands.
        assertEquals("薪资(元/月)：5千-1万", text(view(R.id.tv_salary)));
    }

    @Test
    public void applyingForAJobOnceWithAResume() throws Exception {
        String tag = tag();
        recruit(tag + "装订工", "黄埔区", "1年以下");
        String me = loggedInUser();
        // The signed-in user gets a résumé, so the apply button sends the request instead of
        // showing the tip.
        publishResume(me, tag + "我的简历");
        openPost(tag);

        click(R.id.ll_to_apply);
        waitForToast("申请成功");
        click(R.id.ll_to_apply);
        waitForToast("您已申请过该职位");
        // Pointing HOST at a closed port makes the third tap's request fail, which must show the
        // network-error toast.
        RequestClass.HOST = closedAddress();
        click(R.id.ll_to_apply);
        waitForToast("网络错误");
    }

    @Test
    public void applyingWithoutAResumeLeadsToTheResumeForm() throws Exception {
        String tag = tag();
        recruit(tag + "前台", "黄埔区", "1年以下");
        loggedInUser();
        openPost(tag);

        click(R.id.ll_to_apply);
        PopupWindow tip = waitForPopup(R.id.qd);
        // The tip's message is read from the second child of the popup's content.
        assertEquals("您还没有发布求职信息，请先发布求职信息再申请职位",
                text(((ViewGroup) tip.getContentView()).getChildAt(1)));
        clickInPopup(R.id.qd);
        waitForTop(Release_apply_Fragment.class);
    }

    @Test
    public void sharingAJobPostSendsItsOwnLinkToTimelineAndChat() throws Exception {
        String tag = tag();
        recruit(tag + "店长", "白云区", "5-10年");
        loggedInUser();
        installWeChat();
        openPost(tag);
        String postUrl = null;
        // Scene 1 taps the timeline button and scene 0 taps the chat button. Both intents must go
        // to the com.tencent.mm package, carry the matching scene, the post title and a link under
        // server.url() + "/page/employ/", and the second link must equal the first.
        for (int scene : new int[]{1, 0}) {                    // timeline first, then a chat
            click(R.id.tv_share);
            ShadowDialog.getLatestDialog().findViewById(scene == 1 ? R.id.ll_share_to_timeline : R.id.ll_share_to_wx)
                    .performClick();
            idle();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            assertEquals(scene, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals(tag + "店长", sent.getStringExtra("_wxobject_title"));
            String url = sent.getStringExtra("_wxwebpageobject_webpageUrl");
            assertTrue(url, url.startsWith(server.url() + "/page/employ/"));
            if (postUrl != null) assertEquals(postUrl, url);
            postUrl = url;
        }
    }

    // ---- helpers: data ----

    /** A word found only in the rows one test makes (a keyword to search for). */
    static String tag() {
        // Built from the current time in milliseconds written in base 36, so two calls within the
        // same millisecond give the same tag.
        return "J" + Long.toString(System.currentTimeMillis(), 36);
    }

    /**
     * Logs in with the password every helper here registers users with and returns the token field
     * of the reply.
     */
    static String token(String phone) throws Exception {
        return call("postLogin", new JSONObject().fluentPut("loginId", phone).fluentPut("password", "secret1"))
                .getString("token");
    }

    /** The résumé of an existing user. */
    static void publishResume(String phone, String title) throws Exception {
        resume(phone, title, "越秀区", "男");
    }

    /** A new user with one résumé (one per user); returns the user's phone. */
    static String resume(String title, String city, String sex) throws Exception {
        // registerUser returns the new user's phone, which is then both the login ID and the
        // résumé's mobile number.
        String phone = registerUser("secret1");
        resume(phone, title, city, sex);
        return phone;
    }

    private static void resume(String phone, String title, String city, String sex) throws Exception {
        JSONObject r = call("postPublishApply", new JSONObject().fluentPut("token", token(phone))
                .fluentPut("title", title).fluentPut("name", "李四").fluentPut("sex", sex).fluentPut("age", "26")
                .fluentPut("mobile", phone).fluentPut("qq", "123456")
                .fluentPut("enterpriseYear", "1-3年").fluentPut("education", "本科").fluentPut("positionType", "平面设计")
                .fluentPut("address", "天河路1号").fluentPut("expectCity", city).fluentPut("salary", "5000-8000元/月")
                .fluentPut("comment", "<p>简介</p>").fluentPut("jobType", "全职"));
        // Any reply code other than "200" fails the test at the point where the data is made.
        assertEquals("200", r.getString("code"));
    }

    /** A new paid user with one job post; returns the user's phone (the post's contact number). */
    static String recruit(String name, String area, String experience) throws Exception {
        return recruit(name, area, experience, "8000-12000元/月");
    }

    static String recruit(String name, String area, String experience, String salary) throws Exception {
        // Each post gets a new owner who is made paid before the post is published. The owner's
        // phone becomes the post's mobile number, which the call test compares against.
        String phone = registerUser("secret1");
        setVip(phone, true);
        JSONObject r = call("postPublishRecruitment", new JSONObject().fluentPut("token", token(phone))
                .fluentPut("name", name).fluentPut("quyu", area).fluentPut("positionType", "印刷操作")
                .fluentPut("companyName", "海珠图文").fluentPut("positionName", "会开机").fluentPut("publishName", "王经理")
                .fluentPut("mobile", phone).fluentPut("weixin", "wx" + phone).fluentPut("qq", "778899")
                .fluentPut("salary", salary).fluentPut("address", "江南大道1号")
                .fluentPut("startTime", "2024-05-01").fluentPut("endTime", "2030-05-01").fluentPut("sex", "不限")
                .fluentPut("enterprise", experience).fluentPut("education", "大专").fluentPut("treatment", "包吃住,年终奖")
                .fluentPut("description", "<p>操作印刷机</p>").fluentPut("introduce", "<p>老店</p>").fluentPut("img", ""));
        assertEquals("200", r.getString("code"));
        return phone;
    }

    // ---- helpers: screens ----

    /** Launches the app and taps bottom tab `position` of the main screen. */
    <T extends Fragment> T openTab(int position, Class<T> type) {
        // An activity that is already running is reused, so a test can open tab 1 and tab 3 in
        // turn without relaunching.
        if (activity == null) launch();
        // Waits until MainFragment is on top, so a caller that is on a detail screen must go back
        // first.
        MainFragment main = waitForTop(MainFragment.class);
        ((ViewGroup) main.getView().findViewById(R.id.bottom_bar)).getChildAt(position).performClick();
        idle();
        // findChildFragment is given the raw class, and its result is cast to the requested type
        // unchecked.
        return (T) main.findChildFragment((Class) type);
    }

    /** From the 招聘 tab: searches the tag and opens the one post found. */
    RecruitmentFragment openPost(String tag) {
        EmployFragment tab = openTab(3, EmployFragment.class);
        RecyclerView list = in(tab, R.id.rv_list);
        waitFor("posts", () -> list.getAdapter().getItemCount() > 0);
        search(tab, tag);
        waitForRows(list, 1);
        row(list, 0).performClick();
        RecruitmentFragment detail = waitForTop(RecruitmentFragment.class);
        // waitForTop alone can return before the post has loaded, so this also waits for the title
        // to contain the tag.
        waitFor("post detail", () -> text(view(R.id.tv_employ_title)).contains(tag));
        return detail;
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V in(Fragment f, int id) {
        return (V) f.getView().findViewById(id);
    }

    static void search(Fragment tab, String keywords) {
        ((TextView) in(tab, R.id.et_keywords)).setText(keywords);
        in(tab, R.id.tv_search).performClick();
        waitForRefreshed(in(tab, R.id.refreshLayout));
    }

    /** Waits until the pull-to-refresh header no longer says it is refreshing. */
    static void waitForRefreshed(ViewGroup refreshLayout) {
        // Looks only at the refresh layout's direct children for the header and casts it to
        // TextView. If no child is a RefreshHeader, the method returns at once without waiting.
        for (int i = 0; i < refreshLayout.getChildCount(); i++) {
            if (refreshLayout.getChildAt(i) instanceof RefreshHeader) {
                TextView header = (TextView) refreshLayout.getChildAt(i);
                waitFor("refresh done", () -> !text(header).equals("正在刷新..."));
            }
        }
    }

    /**
     * Returns the first direct child that is a RefreshFooter, or null when there is none.
     */
    static View footer(ViewGroup refreshLayout) {
        for (int i = 0; i < refreshLayout.getChildCount(); i++) {
            if (refreshLayout.getChildAt(i) instanceof RefreshFooter) return refreshLayout.getChildAt(i);
        }
        return null;
    }

    static List<String> barNames(ViewGroup bar) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(text(bar.getChildAt(i).findViewById(R.id.tv_condition_name)));
            }
        }
        return names;
    }

    /**
     * Waits for an exact item count, then idles so the rows are laid out for row() to read.
     */
    static void waitForRows(RecyclerView list, int count) {
        waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count);
        idle();
    }

    /**
     * Scrolls first so the position gets a view holder, because findViewHolderForAdapterPosition
     * only finds holders that are laid out.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void scrollToEnd(RecyclerView list) {
        // 100000 px is far beyond any list these tests build, and RecyclerView stops at its end,
        // so one call reaches the last row.
        list.scrollBy(0, 100000);
        idle();
    }

    /** A finger dragged down the refresh layout and let go. */
    static void pullDown(View v) {
        // The gesture is sent straight to the refresh layout: down at y 10, ten moves 30 px apart
        // at 16 ms steps, then up at y 310 after 200 ms. That is a 300 px pull in all, followed by
        // a wait for the refresh to finish.
        float x = v.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + i * 30, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 310, 0));
        waitForRefreshed((ViewGroup) v);
    }

    static PopupWindow popup() {
        // Can return a popup that was already dismissed, which is why waitForPopup also checks
        // isShowing and looks for the expected view.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static PopupWindow waitForPopup(int withId) {
        waitFor("popup", () -> popup() != null && popup().isShowing() && popup().getContentView().findViewById(withId) != null);
        return popup();
    }

    static void clickInPopup(int id) {
        // The 600 ms wait in later() lets the popup's delayed close run before the caller
        // continues.
        popup().getContentView().findViewById(id).performClick();
        later();
    }

    /** Taps condition `position` in the open drop-down. */
    static void pickCondition(int position) {
        // row() scrolls the drop-down's list, so a condition outside the popup's height can still
        // be tapped.
        row(waitForPopup(R.id.rv_conditions).getContentView().findViewById(R.id.rv_conditions), position).performClick();
        later();
    }

    /** Positions of the highlighted conditions in the open drop-down. */
    static List<Integer> chosenConditions() {
        RecyclerView conditions = waitForPopup(R.id.rv_conditions).getContentView().findViewById(R.id.rv_conditions);
        List<Integer> chosen = new ArrayList<>();
        for (int i = 0; i < conditions.getAdapter().getItemCount(); i++) {
            if (row(conditions, i).findViewById(R.id.tv_condition_name).isSelected()) chosen.add(i);
        }
        return chosen;
    }

    /** Taps condition `condition` of group `group` in the open 筛选 panel. */
    static void pickInPanel(int group, int condition) {
        RecyclerView groups = waitForPopup(R.id.rv_filters).getContentView().findViewById(R.id.rv_filters);
        // Each row of rv_filters is one group, and gl_conditions holds that group's choices in
        // order, indexed by condition.
        ViewGroup grid = row(groups, group).findViewById(R.id.gl_conditions);
        grid.getChildAt(condition).performClick();
        idle();
    }

    /** Lets the app's short delays (popups closing after 500 ms) pass. */
    static void later() {
        // Advances the main looper's clock by 600 ms, enough for the 500 ms delays to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A local address where nothing listens. */
    static String closedAddress() throws Exception {
        // Binding to port 0 makes the system pick a free port. Try-with-resources closes the
        // socket before the address is returned, so connections to it are refused unless something
        // else takes the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** A QQ client on the device that opens mqqwpa: chat links. */
    static void installQq() {
        // Registers an activity with a VIEW filter for the mqqwpa scheme, so the chat intent
        // resolves to a handler in the test package manager.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName chat = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        pm.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqwpa");
        pm.addIntentFilterForActivity(chat, filter);
    }

    /** A WeChat client on the device, so the WeChat SDK hands share requests to it. */
    static void installWeChat() {
        // Installs a package entry named com.tencent.mm, with a signature and application info,
        // into the shadow package manager.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0102")};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
