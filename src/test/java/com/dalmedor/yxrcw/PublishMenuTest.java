/*
 * Checks that every way of opening the publish menu leads to the same forms, and that the job-post
 * entry depends on VIP status. Each check opens the menu through a Runnable, taps an entry in the
 * popup, waits for the expected fragment on top, then presses back and waits for MainFragment
 * again. So every step starts and ends on the main screen. ITEMS and SCREENS are parallel arrays
 * read with the same index.
 */
package com.dalmedor.yxrcw;

import static com.dalmedor.yxrcw.JobTabsTest.clickInPopup;
import static com.dalmedor.yxrcw.JobTabsTest.in;
import static com.dalmedor.yxrcw.JobTabsTest.popup;
import static com.dalmedor.yxrcw.JobTabsTest.waitForPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dalmedor.yxrcw.Fragments.MainFragment;
import com.dalmedor.yxrcw.Fragments.VIP_Fragment;
import com.dalmedor.yxrcw.Fragments.release.CityOfIdle;
import com.dalmedor.yxrcw.Fragments.release.EducationTraining;
import com.dalmedor.yxrcw.Fragments.release.GraphicEquipment;
import com.dalmedor.yxrcw.Fragments.release.GraphicSoftware;
import com.dalmedor.yxrcw.Fragments.release.NewsFragment;
import com.dalmedor.yxrcw.Fragments.release.Release_Post_Fragment;
import com.dalmedor.yxrcw.Fragments.release.Release_apply_Fragment;
import com.dalmedor.yxrcw.Fragments.release.Shop_transfer_Fragment;
import com.dalmedor.yxrcw.Fragments.tab.ApplyJobFragment;
import com.dalmedor.yxrcw.Fragments.tab.EmployFragment;
import com.dalmedor.yxrcw.Fragments.tab.IndexFragment;
import com.dalmedor.yxrcw.Fragments.tab.UserFragment;

import org.junit.Test;

/** The publish menu of the 发布 tab and the publish buttons of 首页, 求职, 招聘 and 我的; 发布招聘 needs VIP. */
public class PublishMenuTest extends AppTestBase {
    /** The menu entries that open a form at once, in menu order, and the form each opens. */
    private static final int[] ITEMS = {R.id.pop_financia0, R.id.pop_financial, R.id.pop_financia2,
            R.id.pop_financia3, R.id.pop_financia4, R.id.pop_financia5, R.id.pop_financia6};
    /**
     * SCREENS[i] is the fragment that ITEMS[i] must open. Both arrays must keep the same length
     * and order, because the loop indexes both with i up to ITEMS.length.
     */
    private static final Class<?>[] SCREENS = {GraphicEquipment.class, NewsFragment.class, CityOfIdle.class,
            GraphicSoftware.class, EducationTraining.class, Shop_transfer_Fragment.class, Release_apply_Fragment.class};

    @Test
    public void everyPublishMenuOpensEachOfItsScreens() throws Exception {
        loggedInUser();
        launch();
        // The menu is reopened from scratch for every route and every entry. Entries 0 to 5 are
        // checked five times each and entry 6 four times, so the loop makes 34 round trips.
        for (int i = 0; i < ITEMS.length; i++) {
            openAndCheck(this::publishTab, ITEMS[i], SCREENS[i]);
            openAndCheck(() -> button(0, IndexFragment.class, R.id.tv_publish), ITEMS[i], SCREENS[i]);
            openAndCheck(() -> button(1, ApplyJobFragment.class, R.id.tv_publish), ITEMS[i], SCREENS[i]);
            openAndCheck(() -> button(3, EmployFragment.class, R.id.tv_publish), ITEMS[i], SCREENS[i]);
            // Index 6, Release_apply_Fragment, is left out of this route; the 我的 tab reaches that
            // form directly through fbqz below, with no popup.
            if (i < 6) {                                    // 我的 信息发布: the six article and shop forms
                openAndCheck(() -> button(4, UserFragment.class, R.id.xxfb), ITEMS[i], SCREENS[i]);
            }
        }
        button(4, UserFragment.class, R.id.fbqz);           // 我的 发布求职
        back(Release_apply_Fragment.class);
    }

    @Test
    public void postingAJobNeedsVipFromEveryPublishButton() throws Exception {
        String me = loggedInUser();
        launch();
        // The four menu routes tap pop_financia7 in the popup, while the fifth taps fbzp in 我的
        // directly. Every Runnable therefore ends just after asking to post a job, and the same
        // array serves both the unpaid and the paid loop.
        Runnable[] postJob = {
            () -> { publishTab(); clickInPopup(R.id.pop_financia7); },
            () -> { button(0, IndexFragment.class, R.id.tv_publish); clickInPopup(R.id.pop_financia7); },
            () -> { button(1, ApplyJobFragment.class, R.id.tv_publish); clickInPopup(R.id.pop_financia7); },
            () -> { button(3, EmployFragment.class, R.id.tv_publish); clickInPopup(R.id.pop_financia7); },
            () -> button(4, UserFragment.class, R.id.fbzp),
        };
        for (Runnable open : postJob) {                     // unpaid: the VIP tip, whose 确定 opens VIP_Fragment
            open.run();
            waitForPopup(R.id.qd);
            // The message is read as child 1 of the popup's content view, so this depends on the
            // order of views in that layout.
            assertEquals("开通VIP会员后才能使用此功能", text(((ViewGroup) popup().getContentView()).getChildAt(1)));
            clickInPopup(R.id.qd);
            back(VIP_Fragment.class);
            // Checks that the tip is closed once the user is back on the main screen, before the
            // next route opens the menu again.
            assertFalse(popup().isShowing());
        }
        // With VIP turned on for the same account, each of the five routes must skip the tip and
        // open Release_Post_Fragment.
        setVip(me, true);
        for (Runnable open : postJob) {                     // paid: the job post form
            open.run();
            back(Release_Post_Fragment.class);
        }
    }

    // ---- helpers ----

    private MainFragment main() {
        return waitForTop(MainFragment.class);
    }

    /**
     * Child 2 of bottom_bar is the 发布 tab; tapping it only shows the menu, so callers then wait
     * for the popup entry.
     */
    private void publishTab() {
        ((ViewGroup) main().getView().findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
        idle();
    }

    /** Shows bottom tab `position` and taps the view `id` of its fragment. */
    private void button(int position, Class<? extends Fragment> tab, int id) {
        ((ViewGroup) main().getView().findViewById(R.id.bottom_bar)).getChildAt(position).performClick();
        idle();
        // The raw Class cast satisfies findChildFragment's signature; the tab's fragment is taken
        // from MainFragment's children and the view id is looked up inside it.
        View button = in((Fragment) main().findChildFragment((Class) tab), id);
        button.performClick();
        idle();
    }

    /**
     * Waiting for the entry before clicking makes sure the menu is shown. The assertion then
     * confirms that tapping the entry dismissed the popup before the form is checked.
     */
    private void openAndCheck(Runnable openMenu, int item, Class<?> screen) {
        openMenu.run();
        waitForPopup(item);
        clickInPopup(item);
        assertFalse(popup().isShowing());
        back(screen);
    }

    /** Waits for the screen, then goes back with the back key to the main screen. */
    @SuppressWarnings("unchecked")
    private void back(Class<?> screen) {
        // The cast only fits waitForTop's signature, so screen must be a Fragment class. The final
        // main() waits until MainFragment is on top again.
        waitForTop((Class<Fragment>) screen);
        activity.onBackPressed();
        idle();
        main();
    }
}
