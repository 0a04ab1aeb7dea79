/*
 * Tests for the inner tabs of the home page, run through Robolectric against the test server. Each
 * test first publishes articles or shop transfers through the server API, using titles that carry
 * RUN so that a search finds only this run's rows. It then launches the app, picks an inner tab by
 * tapping its label in the top bar, and searches from the home page's top box. Results are checked
 * through the adapter's item count and the text of every bound row. Loading more uses finger drags
 * from HomeTestSupport, and opening a row ends on a detail fragment. Every test assumes the server
 * pages its results ten rows at a time.
 */
package com.dalmedor.yxrcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.dalmedor.yxrcw.Fragments.IndexTabFragment;
import com.dalmedor.yxrcw.Fragments.SearchFragment;
import com.dalmedor.yxrcw.Fragments.details.ArticleDetailFragment;
import com.dalmedor.yxrcw.Fragments.details.TransferFragment;
import com.dalmedor.yxrcw.Fragments.indextab.DevicesFragment;
import com.dalmedor.yxrcw.Fragments.indextab.EducationFragment;
import com.dalmedor.yxrcw.Fragments.indextab.InnerIndexFragment;
import com.dalmedor.yxrcw.Fragments.indextab.NewsFragment;
import com.dalmedor.yxrcw.Fragments.indextab.SetAsideFragment;
import com.dalmedor.yxrcw.Fragments.indextab.ShopTransferFragment;
import com.dalmedor.yxrcw.Fragments.indextab.SoftwareFragment;
import com.dalmedor.yxrcw.Fragments.tab.IndexFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 8: the inner tabs of 首页 (IndexTabFragment) and the search from the home inner tab. */
public class IndexTabJobsTest extends HomeTestSupport {

    /**
     * Each test calls loggedInUser before this. InnerIndexFragment is waited for first because the
     * top bar belongs to IndexTabFragment and is only there once the home page is built. tapText
     * then climbs from the label to its nearest clickable ancestor.
     */
    private void openTab(String title) {
        launch();
        waitForFragment(InnerIndexFragment.class);
        tapText(find(IndexTabFragment.class).getView().findViewById(R.id.top_bar), title);
    }

    /** Types into the top search box of 首页 and taps 搜索. */
    private void search(String keywords) {
        // The search box and button belong to IndexFragment, not to the inner tab's page, so one
        // helper serves all seven tabs. idle() runs after the click so the handler's work is
        // queued before the caller starts waiting.
        View index = find(IndexFragment.class).getView();
        type(index, R.id.et_keywords, keywords);
        index.findViewById(R.id.tv_search).performClick();
        idle();
    }

    /**
     * Sets the text directly, with no key events. The two-argument type(id, text) used later is a
     * different, inherited overload.
     */
    private static void type(View root, int id, String text) {
        ((android.widget.TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Counts the adapter's items, not the laid-out children, so rows that are off screen or not
     * yet laid out still count.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Swipes up on the list until it has grown past `from` rows (load more), or fails. */
    private void swipeUpUntilMore(RecyclerView list, int from) {
        // Drags up to 15 times, 250 px upward each (finger moving up, list moving toward its end),
        // and stops as soon as the count passes from. The waitFor after the loop also covers a
        // load whose reply arrives after the last drag.
        for (int i = 0; i < 15 && rows(list) <= from; i++) {
            drag(list, -250);
        }
        waitFor("more rows than " + from, () -> rows(list) > from);
    }

    /**
     * Numbering starts at 1. For example, titles(k, 3) gives [k-1, k-2, k-3]. Because searches and
     * taps match text exactly, k-1 never matches k-10 or k-11.
     */
    private static List<String> titles(String prefix, int n) {
        List<String> out = new ArrayList<>();
        for (int i = 1; i <= n; i++) out.add(prefix + "-" + i);
        return out;
    }

    /**
     * For each of the five article tabs, 11 matching articles are published: a full first page of
     * 10 and exactly one row on the second page.
     */
    @Test
    public void articleTabsSearchLoadMoreAndOpen() throws Exception {
        loggedInUser();
        // Each entry holds the tab's label in the top bar, the article type passed to
        // publishArticle, and the tab's page fragment class.
        Object[][] tabs = {{"图文设备", 0, DevicesFragment.class}, {"快印新闻", 1, NewsFragment.class},
                {"同城闲置", 2, SetAsideFragment.class}, {"图文软件", 3, SoftwareFragment.class},
                {"教育培训", 4, EducationFragment.class}};
        for (Object[] tab : tabs) {
            // The type number in the keyword keeps the five tabs' titles apart, so each tab's
            // search matches only its own eleven.
            for (String t : titles("分页" + tab[1] + RUN, 11)) publishArticle((Integer) tab[1], t, "<p>" + t + "</p>");
        }
        launch();
        waitForFragment(InnerIndexFragment.class);
        for (Object[] tab : tabs) {
            String keyword = "分页" + tab[1] + RUN;
            tapText(find(IndexTabFragment.class).getView().findViewById(R.id.top_bar), (String) tab[0]);
            @SuppressWarnings("unchecked")
            Fragment page = find((Class<Fragment>) tab[2]);
            RecyclerView list = page.getView().findViewById(R.id.rv_list);
            waitFor(tab[0] + " list", () -> rows(list) > 0);

            // keyword search from the top box: the first page of the matches
            search(keyword);
            // The first page must hold exactly 10 rows including -11, so one of the other ten
            // titles is left for the second page.
            waitFor(tab[0] + " search", () -> rows(list) == 10 && rowTexts(list).contains(keyword + "-11"));

            // load more: the 11th match is appended; no page after it
            swipeUpUntilMore(list, 10);
            assertTrue(rowTexts(list).containsAll(titles(keyword, 11)));
            // One more drag at the end must show the footer text and leave the count at 11, so no
            // third page is appended.
            drag(list, -250);
            waitFor("no more", () -> texts(page.getView()).contains("没有更多数据了"));
            assertEquals(11, rows(list));
            // a row of that second page reaches its article with its own link, as first-page rows do
            tapText(list, keyword + "-1");
            waitFor("article of page 2", () -> top() instanceof ArticleDetailFragment);
            // For every tab except SetAsideFragment, the detail's "data" argument is parsed as
            // JSON and its url must be an http link.
            if (tab[2] != SetAsideFragment.class) {
                assertTrue(String.valueOf(JSON.parseObject(top().getArguments().getString("data")).get("url")).startsWith("http"));
            }
            // The later waits keep using the list fetched above, so they depend on the tab's page
            // still being the one shown after going back.
            activity.onBackPressed();
            idle();

            // a keyword nothing matches, searched after scrolling: an empty list
            search("无此内容" + RUN);
            // The search runs while the list is scrolled to its second page, and it must still
            // clear the list down to zero rows.
            waitFor(tab[0] + " empty search", () -> rows(list) == 0);

            // a row opens its article
            search(keyword + "-7");
            // Only the title ending in -7 contains keyword + "-7", since the titles run -1 to -11.
            // With a single row, getChildAt(0) below is that row.
            waitFor(tab[0] + " one match", () -> rows(list) == 1);
            list.getChildAt(0).performClick();
            idle();
            waitFor("article", () -> top() instanceof ArticleDetailFragment
                    && (keyword + "-7").equals(text(top().getView().findViewById(R.id.tv_article_title))));
            activity.onBackPressed();
            idle();
        }
    }

    /**
     * The article is published after the list has loaded, and assertFalse confirms it is absent.
     * It can then only appear through the downward 400 px drag, which starts near the list's top
     * edge as a pull to refresh.
     */
    @Test
    public void pullToRefreshShowsNewArticles() throws Exception {
        loggedInUser();
        openTab("快印新闻");
        RecyclerView list = find(NewsFragment.class).getView().findViewById(R.id.rv_list);
        waitFor("news list", () -> rows(list) > 0);
        String title = "刷新快讯" + RUN;
        publishArticle(1, title, "<p>快讯</p>");
        assertFalse(rowTexts(list).contains(title));
        drag(list, 400);
        waitFor("new article at the top", () -> rows(list) > 0 && rowTexts(list).contains(title));
    }

    @Test
    public void searchFromTheHomeTabPagesAndOpens() throws Exception {
        loggedInUser();
        String key = "搜索" + RUN;
        List<String> all = titles(key, 12);
        // i % 5 spreads the twelve titles over types 0 to 4 (i = 0 and 5 give type 0, i = 11 gives
        // type 1), so the search covers all article types. Twelve rows make a first page of 10
        // plus 2.
        for (int i = 0; i < all.size(); i++) publishArticle(i % 5, all.get(i), "<p>内容</p>");
        launch();
        waitForFragment(InnerIndexFragment.class);

        search(key);
        // Searching from the home inner tab opens a separate SearchFragment, which must carry the
        // keyword over into its own box.
        SearchFragment searchPage = waitForTop(SearchFragment.class);
        assertEquals(key, text(view(R.id.et_keywords)));
        RecyclerView list = view(R.id.rv_search_result);
        waitFor("first page", () -> rows(list) == 10);
        swipeUpUntilMore(list, 10);
        // One load more brings exactly the two remaining rows, for 12 in all.
        assertEquals(12, rows(list));
        assertTrue(rowTexts(list).containsAll(all));

        // a keyword with no match: an empty list
        type(R.id.et_keywords, "无此内容" + RUN);
        click(R.id.tv_search);
        waitFor("empty result", () -> rows(list) == 0);

        // a result opens its article
        type(R.id.et_keywords, key + "-12");
        click(R.id.tv_search);
        waitFor("one result", () -> rows(list) == 1);
        list.getChildAt(0).performClick();
        idle();
        waitFor("article", () -> top() instanceof ArticleDetailFragment
                && (key + "-12").equals(text(top().getView().findViewById(R.id.tv_article_title))));
        activity.onBackPressed();
        idle();
        // Compares by reference: going back must return to the same SearchFragment instance, not a
        // new one.
        assertTrue(top() == searchPage);
    }

    // ---- 门店转让 ----

    private PopupWindow popup() {
        // The window is never drawn in the test host, so its content is measured by hand, exactly
        // 320 px wide and at most 470 px tall, and then laid out. Without this the RecyclerView
        // inside has no child views for getChildAt or tapText to reach.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = p.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return p;
    }

    /** Taps a row of the 排序 drop-down: 0 租金 ascending, 1 租金 descending. */
    private void sortRow(int row) {
        ((RecyclerView) popup().getContentView().findViewById(R.id.rv_conditions)).getChildAt(row).performClick();
        // getChildAt(row) depends on popup() having laid out the drop-down. The idle lets the
        // tap's work run before the caller's wait.
        idle();
    }

    /**
     * The three shops are 甲 (天河区, rent 3000, 30-50万), 乙 (海珠区, 1000, 10-30万) and 丙 (天河区, 2000,
     * 10-30万). The 天河区 filter leaves 甲 and 丙. Ascending rent puts 丙 (2000) before 甲 (3000), and
     * descending reverses them.
     */
    @Test
    public void shopTransferFiltersSortAndSearch() throws Exception {
        loggedInUser();
        String key = "门店" + RUN;
        publishShop(key + "甲", "天河区", "图文快印店", "3000", "30-50万");
        publishShop(key + "乙", "海珠区", "印刷厂", "1000", "10-30万");
        publishShop(key + "丙", "天河区", "印刷厂", "2000", "10-30万");
        openTab("门店转让");
        View page = find(ShopTransferFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.rv_list);
        android.view.ViewGroup bar = page.findViewById(R.id.suspension_view);
        waitFor("shop list", () -> rows(list) > 0);
        List<String> cells = new ArrayList<>();
        // Reads each bar cell's tv_condition_name, so a missing, extra or reordered cell fails the
        // list comparison.
        for (int i = 0; i < bar.getChildCount(); i++) cells.add(text(bar.getChildAt(i).findViewById(R.id.tv_condition_name)));
        assertEquals(Arrays.asList("区域", "类型", "排序", "筛选"), cells);

        search(key);
        waitFor("search", () -> rows(list) == 3);

        // 区域: one choice from the drop-down filters the list
        tapText(bar, "区域");
        tapText(popup().getContentView(), "天河区");
        waitFor("region filter", () -> rows(list) == 2 && !rowTexts(list).contains(key + "乙"));

        // 排序: rent ascending, then descending
        tapText(bar, "排序");
        sortRow(0);
        waitFor("rent ascending", () -> rows(list) == 2 && rowTexts(list).indexOf(key + "丙") < rowTexts(list).indexOf(key + "甲"));
        tapText(bar, "排序");
        sortRow(1);
        waitFor("rent descending", () -> rowTexts(list).indexOf(key + "甲") < rowTexts(list).indexOf(key + "丙"));

        // 筛选: the panel's choice applies on 确定, 重置 clears every filter
        tapText(bar, "筛选");
        PopupWindow panel = popup();
        tapText(panel.getContentView(), "10-30万");
        tapText(panel.getContentView(), "确定");
        // 乙 also has income 10-30万, so getting only 丙 proves the 天河区 choice still applies
        // alongside the panel's choice.
        waitFor("income filter", () -> rows(list) == 1 && rowTexts(list).contains(key + "丙"));
        tapText(bar, "筛选");
        tapText(popup().getContentView(), "重置");
        // Returning to all three rows shows that 重置 cleared the region choice made in the other
        // drop-down, not only the panel's own.
        waitFor("reset", () -> rows(list) == 3);

        // the top search box still searches after a filter tap has scrolled the list
        search(key + "乙");
        waitFor("search after filtering", () -> rows(list) == 1 && rowTexts(list).contains(key + "乙"));
    }

    /**
     * Eleven shops give a first page of 10 plus one on the second page, and a twelfth is published
     * afterwards to be picked up by the refresh.
     */
    @Test
    public void shopTransferRefreshLoadMoreAndOpen() throws Exception {
        loggedInUser();
        String key = "分页门店" + RUN;
        for (String t : titles(key, 11)) publishShop(t, "白云区", "数码打印店", "4000", "10-30万");
        openTab("门店转让");
        RecyclerView list = find(ShopTransferFragment.class).getView().findViewById(R.id.rv_list);
        waitFor("shop list", () -> rows(list) > 0);

        search(key);
        waitFor("first page", () -> rows(list) == 10);
        swipeUpUntilMore(list, 10);
        assertEquals(11, rows(list));
        assertTrue(rowTexts(list).containsAll(titles(key, 11)));

        // pull to refresh (back at the top) brings a new shop in
        String fresh = key + "-新";
        publishShop(fresh, "白云区", "数码打印店", "4000", "10-30万");
        // After loading more, the list is scrolled away from its top, so a single pull may only
        // scroll it back. Five downward drags leave room for one of them to start at the top and
        // trigger the refresh.
        for (int i = 0; i < 5; i++) drag(list, 400);
        waitFor("refreshed", () -> rowTexts(list).contains(fresh));

        // The row with the new shop must open TransferFragment, with the same title in
        // tv_shop_name.
        tapText(list, fresh);
        waitFor("shop detail", () -> top() instanceof TransferFragment
                && fresh.equals(text(top().getView().findViewById(R.id.tv_shop_name))));
    }
}
