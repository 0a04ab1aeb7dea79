/*
 * Robolectric tests that work the 我的 tab and the screens it opens through the app's views. Each
 * test first sets up server data with direct calls (asMe as the app's logged-in account, applicant
 * as other accounts, publishJob, upload), then opens screens by clicking, waits for fragments,
 * toasts or texts, and checks the views and the server data read back afterwards. openMe fills the
 * fields main and me, and meView, tapBottomTab and openMyPosts rely on them, so openMe must come
 * first. Tests that force network errors point the static RequestClass.HOST at an unreachable port
 * and restore it to server.url() before going on.
 */
package com.dalmedor.yxrcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.About_us_Fragment;
import com.dalmedor.yxrcw.Fragments.Help_center_Fragment;
import com.dalmedor.yxrcw.Fragments.LoginFragment;
import com.dalmedor.yxrcw.Fragments.MainFragment;
import com.dalmedor.yxrcw.Fragments.Pay_Fragment;
import com.dalmedor.yxrcw.Fragments.Personal_data_Fragment;
import com.dalmedor.yxrcw.Fragments.SettingFragment;
import com.dalmedor.yxrcw.Fragments.VIP_Fragment;
import com.dalmedor.yxrcw.Fragments.details.ArticleDetailFragment;
import com.dalmedor.yxrcw.Fragments.details.ProfessionalFragment;
import com.dalmedor.yxrcw.Fragments.release.CityOfIdle;
import com.dalmedor.yxrcw.Fragments.release.EducationTraining;
import com.dalmedor.yxrcw.Fragments.release.GraphicEquipment;
import com.dalmedor.yxrcw.Fragments.release.GraphicSoftware;
import com.dalmedor.yxrcw.Fragments.release.NewsFragment;
import com.dalmedor.yxrcw.Fragments.release.Release_Post_Fragment;
import com.dalmedor.yxrcw.Fragments.release.Shop_transfer_Fragment;
import com.dalmedor.yxrcw.Fragments.tab.UserFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.tabdome.fag.MyDeviceFragment;
import com.dalmedor.yxrcw.tabdome.fag.MyEducationFragment;
import com.dalmedor.yxrcw.tabdome.fag.MyNewsFragment;
import com.dalmedor.yxrcw.tabdome.fag.MyPublishFragment;
import com.dalmedor.yxrcw.tabdome.fag.MyRecruitmentFragment;
import com.dalmedor.yxrcw.tabdome.fag.MySetAsideFragment;
import com.dalmedor.yxrcw.tabdome.fag.MyShopTransferFragment;
import com.dalmedor.yxrcw.tabdome.fag.MySoftwareFragment;
import com.dalmedor.yxrcw.tabdome.tab.Management;
import com.dalmedor.yxrcw.tabdome.tab.Management2;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import me.yokeyword.fragmentation.SupportFragment;

/** The jobs of the user centre (我的) as a user does them, against the backend stand-in. */
public class UserCentreJobsTest extends AppTestBase {
    /**
     * Set by openMe or by a test that launches directly; tapBottomTab reads its bottom bar.
     */
    private MainFragment main;
    /**
     * The UserFragment child of main, set only by openMe; meView needs it.
     */
    private UserFragment me;

    // ---- 我的 ----

    @Test
    public void meTabShowsTheAccountAndDialsTheServiceNumber() throws Exception {
        loggedInUser();
        // Gender "1" is what makes the header badge nv in this test, where an account without it
        // (shown as 男 in the profile) gets nan, as the VIP test checks.
        asMe("postPersonal2", new JSONObject().fluentPut("nickname", "小周").fluentPut("gender", "1"));
        openMe();

        assertEquals("小周", text(meView(R.id.name)));
        assertEquals(R.drawable.nv, shadowOf(((ImageView) meView(R.id.bs)).getDrawable()).getCreatedFromResId());
        assertEquals("未开通VIP", text(meView(R.id.vip)));
        assertEquals(View.VISIBLE, meView(R.id.kthy).getVisibility());
        assertEquals(View.GONE, meView(R.id.tv_message_count).getVisibility());

        // The lxkf row opens a popup; its qd button must start an ACTION_DIAL intent with the
        // popup's number and dismiss the popup.
        meView(R.id.lxkf).performClick();
        PopupWindow popup = latestPopup();
        assertEquals("400-800-1234", text(popup.getContentView().findViewById(R.id.phoneNum)));
        popup.getContentView().findViewById(R.id.qd).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:400-800-1234"), dial.getData());
        assertFalse(popup.isShowing());
    }

    @Test
    public void meTabShowsVipTimeAndTheCountOfApplications() throws Exception {
        String phone = loggedInUser();
        // publishJob needs a VIP account, so setVip comes first.
        setVip(phone, true);
        String job = publishJob(phone, "门店店长");
        applicant("申请人一").apply(job);
        openMe();

        assertEquals(R.drawable.nan, shadowOf(((ImageView) meView(R.id.bs)).getDrawable()).getCreatedFromResId());
        assertTrue(text(meView(R.id.vip)).matches("VIP使用时间：\\d{4}-\\d{2}-\\d{2}.*"));
        assertEquals(View.GONE, meView(R.id.kthy).getVisibility());
        // One application to one of this user's jobs gives a badge count of "1".
        assertEquals("1", text(meView(R.id.tv_message_count)));
        assertEquals(View.VISIBLE, meView(R.id.tv_message_count).getVisibility());
        // Opening the tab also stores the account's orderType in shared preferences; this checks
        // the stored value.
        assertEquals("1", SharedPrefrenceUtils.getString(activity, "orderType", ""));
    }

    @Test
    public void meTabWithAStaleLoginShowsTheServersMessage() throws Exception {
        // A token the server does not know: the tab must show the server's message and keep the
        // logged-out name.
        SharedPrefrenceUtils.putString(RuntimeEnvironment.getApplication(), "token", "no-such-token");
        launch();
        main = waitForTop(MainFragment.class);
        // Index 4 of the bottom bar is the 我的 tab, the same index openMe uses.
        tapBottomTab(4);
        waitForToast("请先登录");
        assertEquals("未登录", text(main.findChildFragment(UserFragment.class).getView().findViewById(R.id.name)));
    }

    // ---- profile ----

    @Test
    public void profileSavesEveryFieldAndTheNewAvatarReachesTheHeader() throws Exception {
        String phone = loggedInUser();
        openMe();
        meView(R.id.loc).performClick();
        idle();
        Personal_data_Fragment profile = waitForTop(Personal_data_Fragment.class);
        // Waits until the server profile has filled the fields, so the typing below starts from
        // loaded values.
        waitFor("profile loaded", () -> phone.equals(text(view(R.id.phone))));
        assertEquals("男", text(view(R.id.xb)));

        type(R.id.name, "阿辉");
        type(R.id.qq, "10001");
        type(R.id.weixin, "ahui_wx");
        type(R.id.phone, "13700000000");
        type(R.id.mail, "ahui@example.com");
        type(R.id.introduce, "十年图文店经验");
        click(R.id.xb2);
        // The pop_financial entry of the gender popup selects 女; trim() allows for padding around
        // the shown text.
        latestPopup().getContentView().findViewById(R.id.pop_financial).performClick();
        assertEquals("女", text(view(R.id.xb)).trim());
        click(R.id.tv_yeara);
        // With the wheels set to 1990, 3 and 7, the field reads "1990-03-07", so the second wheel
        // takes the month as shown, not zero-based.
        pickDate(1990, 3, 7);
        assertEquals("1990-03-07", text(view(R.id.dh)));

        click(R.id.rl_image);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // an image that can't be read goes out empty: the server's refusal is shown
        profile.onActivityResult(188, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "missing.png"))));
        waitForToast("上传的图片为空");
        // A real 40×20 image this time; the preview must replace the placeholder before the save.
        profile.onActivityResult(188, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(40, 20))));
        waitFor("avatar preview", () -> !isPlaceholder(view(R.id.tx)));

        click(R.id.tv_save);
        waitForToast("保存成功");
        // After a successful save the app returns to the main screen, whose header must then show
        // the uploaded avatar.
        waitForTop(MainFragment.class);
        waitFor("new avatar in the header", () -> !isPlaceholder(meView(R.id.loc)));

        // Reads the profile back with only the token, so each assertion below checks what the
        // server stored.
        JSONObject saved = asMe("postPersonal", new JSONObject()).getJSONObject("data");
        assertEquals("阿辉", saved.getString("nickname"));
        assertEquals("10001", saved.getString("qq"));
        assertEquals("ahui_wx", saved.getString("weixin"));
        assertEquals("13700000000", saved.getString("phone"));
        assertEquals("ahui@example.com", saved.getString("mail"));
        assertEquals("十年图文店经验", saved.getString("introduce"));
        // Choosing 女 saved gender "1", the same value that gives the nv badge in the first test.
        assertEquals("1", saved.getString("gender"));
        assertEquals("1990-03-07", saved.getString("birthDay"));
        // The uploaded avatar is kept as a link under the server's /upload/ path.
        assertTrue(saved.getString("photo").startsWith(server.url() + "/upload/"));
    }

    // ---- settings ----

    @Test
    public void settingsOpensTheProfileGoesBackWithoutLosingTheAvatarAndLogsOut() throws Exception {
        loggedInUser();
        // Uploads an image and sets it as this account's picture, so the header starts with a real
        // avatar.
        asMe("postPersonal2", new JSONObject().fluentPut("img", upload(png(30, 30))));
        openMe();
        waitFor("avatar in the header", () -> !isPlaceholder(meView(R.id.loc)));

        meView(R.id.sz).performClick();
        idle();
        waitForTop(SettingFragment.class);
        // First pass: back from 设置 without changes must leave the header avatar in place.
        click(R.id.return1);
        waitForTop(MainFragment.class);
        assertFalse("back from 设置 keeps the avatar", isPlaceholder(meView(R.id.loc)));

        meView(R.id.sz).performClick();
        idle();
        waitForTop(SettingFragment.class);
        // Second pass: saving the profile unchanged from 设置 must keep the avatar too.
        click(R.id.grzl);
        waitForTop(Personal_data_Fragment.class);
        waitFor("profile loaded", () -> !text(view(R.id.phone)).isEmpty());
        click(R.id.tv_save);
        waitForToast("保存成功");
        waitForTop(SettingFragment.class);
        click(R.id.return1);
        waitForTop(MainFragment.class);
        waitFor("saved avatar in the header", () -> !isPlaceholder(meView(R.id.loc)));

        meView(R.id.sz).performClick();
        idle();
        waitForTop(SettingFragment.class);
        // Third pass: with the host unreachable, opening the profile shows the network error;
        // after the host is restored, saving still succeeds and returns to 设置. HOST is static, so
        // it must be reset before any later request.
        RequestClass.HOST = "http://127.0.0.1:1";
        click(R.id.grzl);
        waitForToast("网络错误");
        RequestClass.HOST = server.url();
        click(R.id.tv_save);
        waitForToast("保存成功");
        waitForTop(SettingFragment.class);
        click(R.id.button_tc);
        waitForToast("已退出登录");
        waitForTop(LoginFragment.class);
        // The default "x" is returned only when the key is missing, so this checks that logout
        // leaves the token stored as an empty string.
        assertEquals("", SharedPrefrenceUtils.getString(activity, "token", "x"));
    }

    // ---- VIP ----

    @Test
    public void vipPlansOrderGoesToWeChatPayAndTheUserStaysUnpaid() throws Exception {
        loggedInUser();
        openMe();
        meView(R.id.kthy).performClick();
        idle();
        waitForTop(VIP_Fragment.class);
        ViewGroup plans = view(R.id.ll_pay_type_list);
        // The server offers three plans; the first is selected before any tap.
        waitFor("plans", () -> plans.getChildCount() == 3);
        assertEquals("季度VIP", text(plans.getChildAt(1).findViewById(R.id.tv_pay_type_name)));
        assertEquals("80", text(plans.getChildAt(1).findViewById(R.id.tv_price)));
        assertEquals(View.VISIBLE, plans.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());

        // Selecting the third plan clears the mark on the first, so only one plan is marked at a
        // time.
        plans.getChildAt(2).performClick();
        assertEquals(View.GONE, plans.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.VISIBLE, plans.getChildAt(2).findViewById(R.id.iv_selected).getVisibility());

        click(R.id.button_ljkt);
        // The payment hand-off is checked only through a log line tagged VIP_Fragment; the server
        // record read next must still show no VIP.
        waitFor("a valid pay request handed to the WeChat SDK, which has no WeChat to pay with", () -> logged("VIP_Fragment", "true, false"));
        JSONObject user = asMe("postUser", new JSONObject()).getJSONObject("data");
        assertEquals("0", user.getString("orderType"));
        assertEquals("未开通VIP", user.getString("lookJobsOrder"));
    }

    // ---- 我的发布 ----

    @Test
    public void myPostsListEveryTypeAndATapOpensThatPostsEditScreen() throws Exception {
        String phone = loggedInUser();
        setVip(phone, true);
        publishJob(phone, "我的招聘岗位");
        asMe("postPublishShopTransfer", new JSONObject().fluentPut("title", "我的门店"));
        // Index i is the type code sent for kinds[i]: 0 gives a device post, 1 a news post, and so
        // on, matching the tab table below.
        String[] kinds = {"我的设备", "我的新闻", "我的闲置", "我的软件", "我的培训"};
        for (int type = 0; type < kinds.length; type++) {
            asMe("postReleaseInformation", new JSONObject().fluentPut("type", type).fluentPut("title", kinds[type])
                    .fluentPut("content", "<p>" + kinds[type] + "</p>"));
        }
        openMyPosts();

        // Columns: tab title, the list fragment under that tab, the one row text expected, and the
        // edit screen a tap on that row must open.
        Object[][] tabs = {
                {"招聘", MyRecruitmentFragment.class, "我的招聘岗位", Release_Post_Fragment.class},
                {"门店转让", MyShopTransferFragment.class, "我的门店", Shop_transfer_Fragment.class},
                {"图文设备", MyDeviceFragment.class, "我的设备", GraphicEquipment.class},
                {"快印新闻", MyNewsFragment.class, "我的新闻", NewsFragment.class},
                {"同城闲置", MySetAsideFragment.class, "我的闲置", CityOfIdle.class},
                {"图文软件", MySoftwareFragment.class, "我的软件", GraphicSoftware.class},
                {"教育培训", MyEducationFragment.class, "我的培训", EducationTraining.class}};
        // For each tab: exactly one row with its title, a tap opens the matching edit screen with
        // the same title, and back returns to 我的发布.
        for (Object[] tab : tabs) {
            @SuppressWarnings("unchecked")
            Fragment list = publishTab((String) tab[0], (Class<Fragment>) tab[1]);
            RecyclerView rv = list.getView().findViewById(R.id.rv_list);
            waitFor(tab[0] + " listed", () -> rv.getAdapter().getItemCount() == 1 && shows(rv, (String) tab[2]));
            tapRow(rv, 0);
            @SuppressWarnings("unchecked")
            Fragment edit = waitForTop((Class<Fragment>) tab[3]);
            waitFor(tab[0] + " edit screen loaded", () -> shows(edit.getView(), (String) tab[2]));
            activity.onBackPressed();
            idle();
            waitForTop(MyPublishFragment.class);
        }
    }

    @Test
    public void myPostsEditModeDeletesTheSelectionAndAsksForOneWhenEmpty() throws Exception {
        loggedInUser();
        for (String title : new String[]{"旧设备一", "旧设备二", "旧设备三"}) {
            asMe("postReleaseInformation", new JSONObject().fluentPut("type", 0).fluentPut("title", title));
        }
        openMyPosts();
        Fragment devices = publishTab("图文设备", MyDeviceFragment.class);
        View page = devices.getView();
        RecyclerView rv = page.findViewById(R.id.rv_list);
        waitFor("devices listed", () -> rv.getAdapter().getItemCount() == 3);
        // The bottom bar with delete and select-all stays hidden until edit mode is turned on.
        assertEquals(View.GONE, page.findViewById(R.id.ll_bottom_bar).getVisibility());

        click(R.id.editor);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_bottom_bar).getVisibility());
        page.findViewById(R.id.tv_delete).performClick();
        // Read at once, with no wait, since this check happens before any request is sent.
        assertEquals("请选择需要删除的选项！", toast());

        // Row 1 is the middle of three, so it is 旧设备二 whichever order the list uses.
        tapRow(rv, 1);
        assertTrue("a tap in edit mode selects, it does not open", top() instanceof MyPublishFragment);
        page.findViewById(R.id.tv_delete).performClick();
        waitForToast("删除成功");
        waitFor("one row gone", () -> rv.getAdapter().getItemCount() == 2);
        assertFalse(shows(rv, "旧设备二"));

        // Select-all switches its label to 全不选, and the delete that follows removes every row.
        page.findViewById(R.id.btn_select_all).performClick();
        assertEquals("全不选", text(page.findViewById(R.id.btn_select_all)));
        page.findViewById(R.id.tv_delete).performClick();
        waitFor("all rows gone", () -> rv.getAdapter().getItemCount() == 0);
        // The server's twsb list confirms the deletes reached the server, not only the screen.
        assertEquals(0, asMe("postReleaseArticle", new JSONObject().fluentPut("type", "twsb"))
                .getJSONArray("articleList").size());
    }

    @Test
    public void myRecruitmentRefreshesAndLoadsMoreWithoutRepeatingRows() throws Exception {
        String phone = loggedInUser();
        setVip(phone, true);
        // Twelve jobs with ten rows per page: the first load shows 10 and one load-more adds the
        // last 2.
        for (int i = 1; i <= 12; i++) {
            publishJob(phone, "岗位" + i);
        }
        openMyPosts();
        Fragment jobs = publishTab("招聘", MyRecruitmentFragment.class);
        RecyclerView rv = jobs.getView().findViewById(R.id.rv_list);
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);

        // A large scroll reaches the end of the list, which triggers the load of the next page.
        rv.scrollBy(0, 100000);
        waitFor("second page", () -> rv.getAdapter().getItemCount() >= 12);
        idle();
        List<String> rows = allRowTexts(rv);
        for (int i = 1; i <= 12; i++) {
            assertTrue("岗位" + i, rows.contains("岗位" + i));
        }
        // Exactly 12 rows with all 12 titles present means the second page added no duplicates.
        assertEquals(12, rv.getAdapter().getItemCount());

        asMe("postPublishRecruitment", new JSONObject().fluentPut("name", "岗位13"));
        ((SmartRefreshLayout) jobs.getView().findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor("refreshed to page 1", () -> rv.getAdapter().getItemCount() == 10);
        assertTrue(allRowTexts(rv).contains("岗位13"));
    }

    // ---- 评论管理 ----

    @Test
    public void commentsIWroteOpenTheirArticle() throws Exception {
        loggedInUser();
        // Takes the first twsb article the server lists and comments on it as this account.
        JSONObject article = asMe("postArticleList", new JSONObject().fluentPut("type", "twsb"))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        asMe("postArticleComment", new JSONObject().fluentPut("articleId", article.getString("id")).fluentPut("content", "还在卖吗？"));
        openMe();
        meView(R.id.plgl).performClick();
        idle();
        Management management = waitForTop(Management.class);
        RecyclerView rv = management.getView().findViewById(R.id.rv_list13);
        waitFor("my comment listed", () -> rv.getAdapter().getItemCount() == 1 && shows(rv, "还在卖吗？"));
        // The editor toggle is hidden on this first comment list.
        assertEquals(View.GONE, view(R.id.editor).getVisibility());

        tapRow(rv, 0);
        ArticleDetailFragment detail = waitForTop(ArticleDetailFragment.class);
        waitFor("article loaded", () -> shows(detail.getView(), article.getString("title")));

        // 21 comments, two pages shown: a failed refresh keeps the page count, so the next pull adds page 3
        activity.onBackPressed();
        waitForTop(Management.class);
        // Twenty more comments make 21: pages of 10, 10 and 1.
        for (int i = 2; i <= 21; i++) {
            asMe("postArticleComment", new JSONObject().fluentPut("articleId", article.getString("id")).fluentPut("content", "评论" + i));
        }
        // The list's direct parent is the refresh layout.
        SmartRefreshLayout refresh = (SmartRefreshLayout) rv.getParent();
        refresh.autoRefresh();
        waitFor("page 1", () -> rv.getAdapter().getItemCount() == 10);
        rv.scrollBy(0, 100000);
        waitFor("page 2", () -> rv.getAdapter().getItemCount() == 20);
        com.dalmedor.yxrcw.net.RequestClass.HOST = "http://127.0.0.1:1";
        refresh.autoRefresh();
        waitFor("failed refresh", () -> shows(refresh, "刷新失败"));
        com.dalmedor.yxrcw.net.RequestClass.HOST = server.url();
        // Scrolling to the top and back to the end triggers a load-more; after the failed refresh
        // it must fetch page 3, giving 21 rows, none repeated.
        rv.scrollBy(0, -100000);
        rv.scrollBy(0, 100000);
        waitFor("page 3", () -> rv.getAdapter().getItemCount() > 20);
        assertEquals(21, rv.getAdapter().getItemCount());
    }

    @Test
    public void commentsOnMineReplyShowHideAndDeleteActOnTheTappedRow() throws Exception {
        loggedInUser();
        asMe("postReleaseInformation", new JSONObject().fluentPut("type", 1).fluentPut("title", "我的快印新闻"));
        String articleId = asMe("postReleaseArticle", new JSONObject().fluentPut("type", "yxxw"))
                .getJSONArray("articleList").getJSONObject(0).getString("id");
        // Two other accounts comment on this account's news post, so both rows appear under 评论我的.
        applicant("读者甲").comment(articleId, "写得好");
        applicant("读者乙").comment(articleId, "有联系方式吗");
        openMe();
        meView(R.id.plgl).performClick();
        idle();
        Management management = waitForTop(Management.class);
        publishTabIn(management, "评论我的");
        Management2 onMine = management.findChildFragment(Management2.class);
        RecyclerView rv = onMine.getView().findViewById(R.id.rv_list14);
        waitFor("comments on mine", () -> rv.getAdapter().getItemCount() == 2);
        // Newest first: 读者乙's comment, then 读者甲's. The first row is not the last one loaded.
        assertTrue(textsOf(rowView(rv, 0, View.NO_ID)).contains("有联系方式吗"));

        // The reply is sent from the dialog's mreply field; the article's comment list must then
        // contain the reply text prefixed with the commenter's name.
        rowView(rv, 0, R.id.tv_reply).performClick();
        AlertDialog reply = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.mreply)).setText("谢谢支持");
        reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("回复成功");
        assertTrue(articleComments(articleId).contains("回复读者乙：谢谢支持"));

        // Hiding row 0 removes only that comment from the article, and the other comment stays.
        rowView(rv, 0, R.id.tv_display).performClick();
        waitForToast("评论已隐藏");
        assertFalse(articleComments(articleId).contains("有联系方式吗"));
        assertTrue(articleComments(articleId).contains("写得好"));

        // In edit mode a tap selects row 1, the older of the two comments, and delete removes it
        // from the list and from the server.
        click(R.id.editor);
        tapRow(rv, 1);
        view(R.id.tv_delete).performClick();
        waitForToast("删除成功");
        waitFor("deleted row gone", () -> rv.getAdapter().getItemCount() == 1);
        assertFalse(articleComments(articleId).contains("写得好"));
    }

    // ---- 帮助中心, 关于我们, 我的订单 ----

    @Test
    public void helpCenterListsTheHelpPagesAndOpensOne() throws Exception {
        loggedInUser();
        openMe();
        meView(R.id.bzzx).performClick();
        idle();
        Help_center_Fragment help = waitForTop(Help_center_Fragment.class);
        RecyclerView rv = help.getView().findViewById(R.id.rv_list);
        // Five help pages are expected, the first titled 如何注册和登录？.
        waitFor("help listed", () -> rv.getAdapter().getItemCount() == 5 && shows(rv, "如何注册和登录？"));
        tapRow(rv, 0);
        ArticleDetailFragment detail = waitForTop(ArticleDetailFragment.class);
        waitFor("help page loaded", () -> shows(detail.getView(), "如何注册和登录？"));
        // The detail screen gets the tapped item as a JSON string in its "data" argument.
        JSONObject item = JSONObject.parseObject(detail.getArguments().getString("data"));
        assertEquals("a first-page item carries its link", server.url() + "/page/article/" + item.getString("id"), item.getString("url"));
    }

    @Test
    public void aboutUsShowsTheTitleAndTheHtmlPage() throws Exception {
        loggedInUser();
        openMe();
        meView(R.id.gywm).performClick();
        idle();
        waitForTop(About_us_Fragment.class);
        waitFor("about loaded", () -> "关于我们".equals(text(view(R.id.gywm))));
        assertEquals("图文快印人才网", text(view(R.id.dbwz)));
        // The about page is loaded into the WebView as HTML data with a base URL, so it is checked
        // through the shadow's last loadDataWithBaseURL call.
        ShadowWebView web = shadowOf((android.webkit.WebView) view(R.id.webview));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("客服电话：400-800-1234"));
        assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);
    }

    @Test
    public void ordersListApplicationsToMyJobsAndOpenTheApplicant() throws Exception {
        String phone = loggedInUser();
        setVip(phone, true);
        String job = publishJob(phone, "印刷机长");
        applicant("王师傅").apply(job);
        openMe();
        meView(R.id.wzfd).performClick();
        idle();
        Pay_Fragment orders = waitForTop(Pay_Fragment.class);
        RecyclerView rv = orders.getView().findViewById(R.id.rv_list);
        // The row shows the applicant's name and the education from the résumé that applicant()
        // published.
        waitFor("application listed", () -> rv.getAdapter().getItemCount() == 1 && shows(rv, "王师傅"));
        assertTrue(shows(rv, "学历：大专"));

        tapRow(rv, 0);
        ProfessionalFragment applicant = waitForTop(ProfessionalFragment.class);
        waitFor("applicant loaded", () -> shows(applicant.getView(), "姓名：王师傅"));
    }

    // ---- helpers ----

    /** Opens the app (logged in) on the 我的 tab and waits for the account to load. */
    private void openMe() {
        // Waits until the name is no longer 未登录, which means the account has been loaded into the
        // tab.
        launch();
        main = waitForTop(MainFragment.class);
        tapBottomTab(4);
        me = main.findChildFragment(UserFragment.class);
        waitFor("我的 loaded", () -> !"未登录".equals(text(meView(R.id.name))));
    }

    private void tapBottomTab(int position) {
        ((ViewGroup) main.getView().findViewById(R.id.bottom_bar)).getChildAt(position).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T meView(int id) {
        // The unchecked cast means a wrong expected type fails with ClassCastException at the
        // caller, not here.
        return (T) me.getView().findViewById(id);
    }

    private void openMyPosts() {
        openMe();
        meView(R.id.wfbd).performClick();
        idle();
        waitForTop(MyPublishFragment.class);
    }

    /** Taps the tab with this title in the 我的发布 screen and returns its list fragment. */
    private <T extends Fragment> T publishTab(String title, Class<T> type) {
        // The caller must already be on 我的发布; the raw Class cast only satisfies
        // findChildFragment's type parameter.
        MyPublishFragment publish = (MyPublishFragment) top();
        publishTabIn(publish, title);
        return (T) publish.findChildFragment((Class) type);
    }

    private static void publishTabIn(SupportFragment host, String title) {
        // The tab buttons are the children of the first child of top_bar; they are matched on
        // their exact text.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) host.getView().findViewById(R.id.top_bar)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(text(tabs.getChildAt(i)))) {
                tabs.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // No tab with this exact title fails the test here rather than later with a null fragment.
        throw new AssertionError("no tab " + title);
    }

    private static PopupWindow latestPopup() {
        // The popup most recently shown anywhere in the application, not only in this activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static boolean isPlaceholder(View image) {
        Drawable d = ((ImageView) image).getDrawable();
        // A missing drawable counts as a placeholder, as does one created from no_image.
        return d == null || shadowOf(d).getCreatedFromResId() == R.drawable.no_image;
    }

    /** Sets the date on the open date picker dialog and confirms it. */
    private static void pickDate(int year, int month, int day) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wheels are taken in tree order and set as year, month, day, so this relies on that
        // layout order in the dialog.
        List<View> all = descendants(dialog.getWindow().getDecorView());
        List<NumberPicker> wheels = new ArrayList<>();
        for (View v : all) {
            if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
        }
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        for (View v : all) {
            // Clicks every TextView reading 确定 in the dialog, not only the first.
            if (v instanceof TextView && "确定".equals(text(v))) v.performClick();
        }
        idle();
    }

    /**
     * Pre-order: the view itself first, then each child's subtree in child order.
     */
    private static List<View> descendants(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(descendants(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** True when a shown TextView under root has exactly this text. */
    private static boolean shows(View root, String text) {
        for (View v : descendants(root)) {
            // isShown() requires the view and every ancestor to be visible, so texts in hidden
            // parts never match.
            if (v instanceof TextView && v.isShown() && text.equals(text(v))) return true;
        }
        return false;
    }

    private static void tapRow(RecyclerView rv, int position) {
        // Scrolling first makes the row lay out; otherwise findViewHolderForAdapterPosition can
        // return null and the click fails with a NullPointerException.
        rv.scrollToPosition(position);
        idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The row's view with this id (the row itself for View.NO_ID). */
    private static View rowView(RecyclerView rv, int position, int id) {
        rv.scrollToPosition(position);
        idle();
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        return id == View.NO_ID ? row : row.findViewById(id);
    }

    /** The texts of every row, in order. */
    private static List<String> allRowTexts(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Scrolls to each row in turn, so rows recycled off screen are still read.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.addAll(textsOf(rowView(rv, i, View.NO_ID)));
        return out;
    }

    private static List<String> textsOf(View root) {
        List<String> out = new ArrayList<>();
        for (View v : descendants(root)) {
            // Every TextView, including hidden and empty ones, in tree order.
            if (v instanceof TextView) out.add(text(v));
        }
        return out;
    }

    private static boolean logged(String tag, String part) {
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            // Matches when the tag contains the given tag and the message contains the given part;
            // entries with a null tag or message are skipped.
            if (item.tag != null && item.tag.contains(tag) && item.msg != null && item.msg.contains(part)) return true;
        }
        return false;
    }

    private static File png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            // Red is x*5, green y*5, blue 0x80: pixel (2,3) gives 0x0A0F80. Multiplication binds
            // before the shift, and both before the OR, and values stay within 8 bits only while x
            // and y are at most 51.
            for (int y = 0; y < height; y++) image.setRGB(x, y, x * 5 << 16 | y * 5 << 8 | 0x80);
        }
        // A new file in the app cache each call, so repeated uploads never share a file.
        File file = File.createTempFile("avatar", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(image, "png", file);
        return file;
    }

    private static String upload(File file) throws Exception {
        // Sends the file as Base64 text; the reply's annexJson is itself a JSON string, parsed
        // again to get the path.
        String annex = Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(file.toPath()));
        JSONObject reply = call("postUploadImage", new JSONObject().fluentPut("obj", "resume").fluentPut("type", "image")
                .fluentPut("annex", annex));
        return JSONObject.parseObject(reply.getString("annexJson")).getString("path");
    }

    /** A call to the stand-in as the logged-in user of the app. */
    private static JSONObject asMe(String method, JSONObject body) throws Exception {
        // Reads the token at call time, so the call acts as whatever account the app holds then.
        // fluentPut changes the passed body and returns it.
        return call(method, body.fluentPut("token", SharedPrefrenceUtils.getString(RuntimeEnvironment.getApplication(), "token", "")));
    }

    /** Publishes a job post as the (VIP) user with this phone and returns its id. */
    private static String publishJob(String phone, String name) throws Exception {
        asMe("postPublishRecruitment", new JSONObject().fluentPut("name", name).fluentPut("companyName", "快印工坊"));
        // Fetches up to 100 of this account's jobs and returns the id of the first in the list.
        JSONArray mine = asMe("postRecruitment", new JSONObject().fluentPut("pageSize", 100)).getJSONObject("data").getJSONArray("list");
        return mine.getJSONObject(0).getString("id");
    }

    private static String articleComments(String articleId) throws Exception {
        // Sent without a token; returns the comment list as JSON text, so callers check it with
        // contains.
        return call("postArticleDetail", new JSONObject().fluentPut("articleId", articleId))
                .getJSONObject("data").getJSONArray("comArtList").toJSONString();
    }

    /** Another account, named, with a résumé. */
    private static Other applicant(String nickname) throws Exception {
        // Registers a new account, logs in to get its token, sets its nickname and publishes a
        // résumé for it.
        String phone = registerUser("secret2");
        String token = call("postLogin", new JSONObject().fluentPut("loginId", phone).fluentPut("password", "secret2"))
                .getString("token");
        Other other = new Other(token);
        other.call("postPersonal2", new JSONObject().fluentPut("nickname", nickname));
        other.call("postPublishApply", new JSONObject().fluentPut("title", "求职：" + nickname).fluentPut("name", nickname)
                .fluentPut("sex", "男").fluentPut("education", "大专").fluentPut("enterpriseYear", "5年"));
        return other;
    }

    /**
     * Holds another account's token so calls can be made as that account beside the app's own.
     */
    private static class Other {
        final String token;

        Other(String token) {
            this.token = token;
        }

        JSONObject call(String method, JSONObject body) throws Exception {
            // Adds this account's token to the body before sending.
            return AppTestBase.call(method, body.fluentPut("token", token));
        }

        void apply(String jobId) throws Exception {
            // Sends the job id in the resumeId field and requires code "200".
            assertEquals("200", call("postToApplyJob", new JSONObject().fluentPut("resumeId", jobId)).getString("code"));
        }

        void comment(String articleId, String content) throws Exception {
            // Requires code "200" for the comment.
            assertEquals("200", call("postArticleComment", new JSONObject().fluentPut("articleId", articleId)
                    .fluentPut("content", content)).getString("code"));
        }
    }
}
