/*
 * These tests check the home page that InnerIndexFragment fills from the postIndex reply. They
 * cover its sections and nav grid, where nav entries and "more" links lead, cards opening their
 * detail screens, the VIP gate on job-seeker cards, and pull to refresh. openHome launches logged
 * in and stores the inner fragment's view in home, which every test and helper then reads.
 * Navigation is checked by which bottom tab's fragment exists and by the ViewPager position of
 * IndexTabFragment.
 */
package com.dalmedor.yxrcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dalmedor.yxrcw.Fragments.IndexTabFragment;
import com.dalmedor.yxrcw.Fragments.MainFragment;
import com.dalmedor.yxrcw.Fragments.VIP_Fragment;
import com.dalmedor.yxrcw.Fragments.details.ArticleDetailFragment;
import com.dalmedor.yxrcw.Fragments.details.ProfessionalFragment;
import com.dalmedor.yxrcw.Fragments.details.RecruitmentFragment;
import com.dalmedor.yxrcw.Fragments.details.TransferFragment;
import com.dalmedor.yxrcw.Fragments.indextab.InnerIndexFragment;
import com.dalmedor.yxrcw.Fragments.tab.ApplyJobFragment;
import com.dalmedor.yxrcw.Fragments.tab.EmployFragment;
import com.dalmedor.yxrcw.net.RequestClass;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

/** Issue 8: the home page (首页 → InnerIndexFragment, postIndex). */
public class HomeJobsTest extends HomeTestSupport {

    /**
     * Set by openHome and null before it.
     */
    private View home;

    /** Opens the app logged in and waits for the home page to be filled from postIndex. */
    private View openHome() {
        launch();
        InnerIndexFragment inner = waitForFragment(InnerIndexFragment.class);
        home = inner.getView();
        // A filled nav grid is the sign that the postIndex reply has been applied.
        waitFor("home page", () -> ((ViewGroup) home.findViewById(R.id.gl_nav_list)).getChildCount() > 0);
        return home;
    }

    private void back() {
        // Goes through the activity's own back handling, then runs what it queued.
        activity.onBackPressed();
        idle();
    }

    @Test
    public void homePageShowsEverySection() throws Exception {
        loggedInUser();
        String news = "首页新闻" + RUN;
        // Published before launch so the first load already includes it.
        publishArticle(1, news, "<p>正文</p>");
        openHome();

        List<String> nav = texts(home.findViewById(R.id.gl_nav_list));
        // The order matters: navGridAndMoreLinksOpenTheirTabs taps entries by index.
        assertEquals(Arrays.asList("求职", "招聘", "门店转让", "图文设备", "快印新闻", "同城闲置", "图文软件", "教育培训"), nav);
        // each entry shows its own icon: eight different colours
        ViewGroup grid = home.findViewById(R.id.gl_nav_list);
        // centrePixel returns 0 for an icon that is not a bitmap, and such icons count as one
        // colour. So this only passes once all eight are bitmaps with different centres.
        waitFor("nav icons", () -> IntStream.range(0, 8).map(i -> centrePixel(grid.getChildAt(i))).distinct().count() == 8);
        List<String> shown = texts(home);
        for (String section : new String[]{"最新活动", "最新招聘", "最新求职", "门店转让", "快印新闻", "教育培训", "图文设备", "同城闲置", "图文软件"}) {
            // trim and endsWith allow any text before the section name.
            assertTrue(section, shown.stream().anyMatch(t -> t.trim().endsWith(section)));
        }
        // the newest article of a type comes first in its section; the carousel caption is the first activity
        assertEquals(news, texts(home.findViewById(R.id.gl_new_images_list)).get(0));
        assertEquals("本月图文快印行业招聘会", text(home.findViewById(R.id.tv_active_title)));
        assertTrue(((ViewGroup) home.findViewById(R.id.ll_employ_list)).getChildCount() > 0);
        assertTrue(((ViewGroup) home.findViewById(R.id.ll_apply_list)).getChildCount() > 0);
        assertTrue(((ViewGroup) home.findViewById(R.id.gl_shop_transfers_list)).getChildCount() > 0);
        assertTrue(texts(home.findViewById(R.id.gl_set_aside_list)).contains("闲置装订机低价转让"));
    }

    @Test
    public void navGridAndMoreLinksOpenTheirTabs() throws Exception {
        loggedInUser();
        openHome();
        // The inner pager of IndexTabFragment and its top bar, whose 首页 returns the pager to page
        // 0.
        ViewPager pager = find(IndexTabFragment.class).getView().findViewById(R.id.view_pager);
        View topBar = find(IndexTabFragment.class).getView().findViewById(R.id.top_bar);
        ViewGroup nav = home.findViewById(R.id.gl_nav_list);

        // Entries 0 and 1 switch bottom tabs, so tapBottomTab(0) is needed to return to the home
        // page.
        nav.getChildAt(0).performClick();
        idle();
        assertNotNull("求职 tab shown", find(ApplyJobFragment.class));
        tapBottomTab(0);
        nav.getChildAt(1).performClick();
        idle();
        assertNotNull("招聘 tab shown", find(EmployFragment.class));
        tapBottomTab(0);
        // Entry i opens inner tab i - 1. For example, entry 2 (门店转让) gives 1, and innerTab() and
        // the pager must agree.
        for (int i = 2; i < 8; i++) {
            nav.getChildAt(i).performClick();
            idle();
            assertEquals(i - 1, innerTab());
            assertEquals(i - 1, pager.getCurrentItem());
            tapText(topBar, "首页");
            assertEquals(0, pager.getCurrentItem());
        }

        // Pairs of link id and expected pager page, matching the nav entries. tv_more_device gives
        // 2, as entry 3 (图文设备) does.
        int[][] moreLinks = {{R.id.tv_more_active, 3}, {R.id.tv_more_transfer, 1}, {R.id.tv_more_news, 3},
                {R.id.tv_more_education, 6}, {R.id.tv_more_device, 2}, {R.id.tv_more_set_aside, 4}, {R.id.tv_more_software, 5}};
        for (int[] link : moreLinks) {
            home.findViewById(link[0]).performClick();
            idle();
            assertEquals(link[1], pager.getCurrentItem());
            tapText(topBar, "首页");
        }
        home.findViewById(R.id.tv_more_apply).performClick();
        idle();
        assertNotNull(find(ApplyJobFragment.class));
        tapBottomTab(0);
        home.findViewById(R.id.tv_more_employ).performClick();
        idle();
        assertNotNull(find(EmployFragment.class));

        // rebuilt from saved state (a rotation): a tab switch leaves that tab alone on screen
        controller.recreate();
        activity = controller.get();
        idle();
        tapBottomTab(1);
        // Only the chosen bottom tab's fragment may be left visible under MainFragment.
        assertEquals(1, find(MainFragment.class).getChildFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count());
    }

    @Test
    public void carouselAndCardsOpenTheirDetails() throws Exception {
        loggedInUser();
        openHome();

        // the carousel page shown now → that activity's article
        ViewPager carousel = null;
        // The carousel view wraps a ViewPager, which is found among its direct children.
        ViewGroup cb = home.findViewById(R.id.cb_actives_carousel);
        for (int i = 0; i < cb.getChildCount(); i++) {
            if (cb.getChildAt(i) instanceof ViewPager) carousel = (ViewPager) cb.getChildAt(i);
        }
        String caption = text(home.findViewById(R.id.tv_active_title));
        for (int i = 0; i < carousel.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll position is the one on screen.
            if (carousel.getChildAt(i).getLeft() == carousel.getScrollX()) carousel.getChildAt(i).performClick();
        }
        idle();
        waitForArticle(caption);
        back();

        // an article card of each article section → its article
        int[] sections = {R.id.gl_new_images_list, R.id.ll_education_list, R.id.gl_devices_list, R.id.gl_set_aside_list,
                R.id.ll_software_list};
        // Taps the last card of each article section. Its first text is its title.
        for (int id : sections) {
            ViewGroup section = home.findViewById(id);
            View card = section.getChildAt(section.getChildCount() - 1);
            String title = texts(card).get(0);
            card.performClick();
            idle();
            waitForArticle(title);
            back();
        }

        // a shop card → the shop's detail; a job post card → the post's detail
        tapText(home.findViewById(R.id.gl_shop_transfers_list), "广告制作店整体转让");
        waitFor("shop detail", () -> top() instanceof TransferFragment
                && "广告制作店整体转让".equals(text(top().getView().findViewById(R.id.tv_shop_name))));
        back();
        tapText(home.findViewById(R.id.ll_employ_list), "印刷操作员");
        waitForTop(RecruitmentFragment.class);
        waitFor("post detail", () -> texts(top().getView()).contains("快印之家图文店：招聘印刷操作员"));
    }

    private void waitForArticle(String title) {
        waitFor("article " + title, () -> top() instanceof ArticleDetailFragment
                && title.equals(text(top().getView().findViewById(R.id.tv_article_title))));
    }

    @Test
    public void jobSeekerCardNeedsVip() throws Exception {
        // A newly registered account, which the first tap shows as unpaid.
        String phone = loggedInUser();
        openHome();
        ViewGroup applyList = home.findViewById(R.id.ll_apply_list);

        // unpaid: the VIP tip, whose 开通VIP opens the VIP page
        applyList.getChildAt(0).performClick();
        waitFor("VIP tip", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(tip.getContentView()).contains("开通VIP会员后才能使用此功能"));
        // The tip must appear instead of the seeker's detail.
        assertFalse(top() instanceof ProfessionalFragment);
        // qd on the tip is 开通VIP; it opens the VIP page and closes the tip.
        tip.getContentView().findViewById(R.id.qd).performClick();
        idle();
        waitForTop(VIP_Fragment.class);
        assertFalse(tip.isShowing());
        back();

        // paid: the job seeker's detail
        setVip(phone, true);
        String name = texts(applyList.getChildAt(0)).get(0);
        applyList.getChildAt(0).performClick();
        waitForTop(ProfessionalFragment.class);
        waitFor("seeker detail", () -> texts(top().getView()).contains(name));
    }

    @Test
    public void pullToRefreshReloadsAndAFailedReloadKeepsThePage() throws Exception {
        loggedInUser();
        openHome();
        String news = "刷新新闻" + RUN;
        publishArticle(1, news, "<p>新闻</p>");
        // Not shown until the page is reloaded.
        assertFalse(texts(home).contains(news));

        // Pulls the page down 400 px to trigger a reload.
        drag(home, 400);
        waitFor("new news on the home page", () -> texts(home.findViewById(R.id.gl_new_images_list)).contains(news));

        // the backend can't be reached: the page keeps what it shows
        List<String> before = texts(home.findViewById(R.id.gl_new_images_list));
        // Restored in finally so a timeout doesn't leave HOST pointing at the dead port.
        String host = RequestClass.HOST;
        RequestClass.HOST = "http://127.0.0.1:1";
        try {
            drag(home, 400);
            waitFor("failed refresh", () -> texts(home).contains("刷新失败"));
        } finally {
            RequestClass.HOST = host;
        }
        // A failed reload must keep the list it already showed.
        assertEquals(before, texts(home.findViewById(R.id.gl_new_images_list)));
    }

    /**
     * The ARGB value at the bitmap's centre, such as (48, 48) for a 96 x 96 icon. It returns 0
     * when the drawable is not a BitmapDrawable.
     */
    private static int centrePixel(View navItem) {
        Drawable d = ((ImageView) navItem.findViewById(R.id.iv_nav_icon)).getDrawable();
        if (!(d instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
