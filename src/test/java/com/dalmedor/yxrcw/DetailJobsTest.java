/*
 * These tests check the article and shop-transfer detail screens reached by tapping a home-page
 * card. Each test first publishes an item, launches logged in and waits for the card with its
 * title. It then taps the card and waits until the detail shows that title. Article tests cover
 * the stored HTML body, posting a comment, the share dialog handing a message to WeChat, and body
 * links opening WebBrowserActivity. Shop tests cover the shown fields, the dialer, recommended
 * shops, and the left-edge drag that closes a detail screen.
 */
package com.dalmedor.yxrcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalmedor.yxrcw.Fragments.details.ArticleDetailFragment;
import com.dalmedor.yxrcw.Fragments.MainFragment;
import com.dalmedor.yxrcw.Fragments.details.TransferFragment;
import com.dalmedor.yxrcw.Fragments.indextab.InnerIndexFragment;
import com.rentenix.richedittext.RichEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 8: the article detail and the shop transfer detail, opened from the home page. */
public class DetailJobsTest extends HomeTestSupport {

    /**
     * Expected back unchanged from the rich text view. The link inside it is used by
     * aLinkInTheBodyOpensTheBrowser.
     */
    private static final String BODY = "<p>正文内容</p><p><a href=\"http://example.org/page\">相关链接</a></p>";

    /** Opens the home page and taps the card that shows this title. */
    private void openFromHome(int section, String title) {
        launch();
        View home = waitForFragment(InnerIndexFragment.class).getView();
        // The home page fills only after the server answers, so the card is polled for before it
        // is tapped.
        waitFor("card " + title, () -> texts(home.findViewById(section)).contains(title));
        tapText(home.findViewById(section), title);
    }

    private ArticleDetailFragment openArticle(String title) throws Exception {
        // Type 1 articles appear in gl_new_images_list, which is where the card is looked for.
        publishArticle(1, title, BODY);
        openFromHome(R.id.gl_new_images_list, title);
        // Waits for the title as well as the screen, since the fragment can be on top before its
        // content has loaded.
        waitFor("article", () -> top() instanceof ArticleDetailFragment && title.equals(text(view(R.id.tv_article_title))));
        return (ArticleDetailFragment) top();
    }

    private void openShop(String title) throws Exception {
        // The region, type, rent and yearly-income values passed here reappear in
        // shopDetailShowsFieldsRecommendationsAndCalls.
        publishShop(title, "黄埔区", "印刷厂", "3500", "50万以上");
        openFromHome(R.id.gl_shop_transfers_list, title);
        waitFor("shop", () -> top() instanceof TransferFragment && title.equals(text(view(R.id.tv_shop_name))));
    }

    @Test
    public void articleShowsBodyAndTakesComments() throws Exception {
        // A stored token makes launch open the main screen with the home page.
        loggedInUser();
        String title = "详情文章" + RUN;
        openArticle(title);
        // Only a yyyy-MM-dd prefix is required; anything after it is allowed.
        assertTrue(text(view(R.id.tv_create_time)).matches("\\d{4}-\\d{2}-\\d{2}.*"));
        assertEquals(BODY, ((RichEditText) view(R.id.ret_web)).getHtmlText());
        // A freshly published article starts with no comments.
        assertEquals(0, ((ViewGroup) view(R.id.ll_comment_list)).getChildCount());

        // an empty comment is refused, then a comment: the input closes and the reloaded article lists only it
        click(R.id.ll_comment);
        // Tapping ll_comment shows the comment input.
        assertEquals(View.VISIBLE, view(R.id.ll_comment_layout).getVisibility());
        // This tap has nothing typed, so no comment is posted.
        click(R.id.btn_comment);
        type(R.id.et_comment_content, "写得很好");
        click(R.id.btn_comment);
        waitFor("comment shown", () -> texts(view(R.id.ll_comment_list)).contains("写得很好"));
        // Exactly one entry shows that the empty tap added nothing.
        assertEquals(1, ((ViewGroup) view(R.id.ll_comment_list)).getChildCount());
        assertEquals(View.GONE, view(R.id.ll_comment_layout).getVisibility());
        assertEquals("", text(view(R.id.et_comment_content)));
    }

    @Test
    public void shareOpensTheDialogAndTriesWeChat() throws Exception {
        loggedInUser();
        String title = "分享文章" + RUN;
        openArticle(title);
        click(R.id.tv_share);
        // The share dialog is found by its fragment tag and must be showing.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WXShareDialog");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.ll_share_to_wx).performClick();
        idle();
        // Choosing WeChat removes the dialog before the message is sent.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("WXShareDialog"));
        // the real WeChat SDK hands the message to the WeChat app (not installed on this host)
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The title, the page URL under the server's /page/article/ path and the scene are read
        // back from the intent's extras.
        assertEquals(title, sent.getStringExtra("_wxobject_title"));
        assertTrue(sent.getStringExtra("_wxwebpageobject_webpageUrl").startsWith(server.url() + "/page/article/"));
        assertEquals(0, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void aLinkInTheBodyOpensTheBrowser() throws Exception {
        loggedInUser();
        openArticle("链接文章" + RUN);
        // The WebView inside RichEditText that renders the body.
        WebView body = ((RichEditText) view(R.id.ret_web)).getmRichEditor();
        // the page's link tapped: the WebView asks its client whether to load it
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "http://example.org/page"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://example.org/page", started.getStringExtra("url"));
    }

    @Test
    public void shopDetailShowsFieldsRecommendationsAndCalls() throws Exception {
        loggedInUser();
        String title = "详情门店" + RUN;
        openShop(title);

        // the banner has one page per shop photo
        ViewGroup banner = view(R.id.cb_shop_images);
        // Child 1 of the banner holds one page per shop photo, and two are expected.
        assertEquals(2, ((ViewGroup) banner.getChildAt(1)).getChildCount());
        assertEquals("3500", text(view(R.id.tv_rent_price)));
        assertEquals("20000", text(view(R.id.tv_transfer_price)));
        assertEquals("50", text(view(R.id.tv_shop_area)));
        assertEquals("类型：印刷厂", text(view(R.id.tv_rent_type)));
        assertEquals("所属区域：黄埔区", text(view(R.id.tv_city)));
        assertEquals("年纯收入：50万以上", text(view(R.id.tv_year_salary)));
        assertEquals("联系人：测试人", text(view(R.id.tv_link_name)));
        assertEquals("联系电话：13900000001", text(view(R.id.tv_link_phone)));
        assertTrue(text(view(R.id.tv_shop_number)).startsWith("房源编号：MD"));
        assertEquals("<p>" + title + "</p>", ((RichEditText) view(R.id.ret_shop_desc)).getHtmlText());

        // call: the dialer with the shop's number
        click(R.id.tv_call);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        // a recommended shop opens its own detail
        ViewGroup recommended = view(R.id.ll_recommand_shop_list);
        assertTrue(recommended.getChildCount() > 0);
        String other = text(recommended.getChildAt(0).findViewById(R.id.tv_rec_shop_name));
        // A recommended shop must be a different one from the shop being viewed.
        assertFalse(title.equals(other));
        // Kept so the test can tell that a new detail instance was pushed, not the same one
        // refilled.
        TransferFragment first = (TransferFragment) top();
        recommended.getChildAt(0).performClick();
        idle();
        waitFor("recommended shop", () -> top() != first && top() instanceof TransferFragment
                && other.equals(text(view(R.id.tv_shop_name))));
    }

    /** A drag from the left edge closes a detail screen as Back does, one screen a drag; on a bottom tab it moves nothing. */
    @Test
    public void aDragFromTheLeftEdgeClosesADetailButNotATab() throws Exception {
        loggedInUser();
        String title = "滑动门店" + RUN;
        openShop(title);
        TransferFragment first = (TransferFragment) top();
        ((ViewGroup) view(R.id.ll_recommand_shop_list)).getChildAt(0).performClick();
        waitFor("recommended shop", () -> top() != first && top() instanceof TransferFragment);

        View name = view(R.id.tv_shop_name);
        // Its on-screen x before the drag, compared while the finger is still down.
        int before = screenX(name);
        dragFromTheLeftEdge(() -> assertTrue("the screen follows the finger", screenX(name) > before));
        waitFor("first shop again", () -> top() == first && title.equals(text(view(R.id.tv_shop_name))));
        // The second drag closes the remaining detail.
        dragFromTheLeftEdge(() -> { });
        waitForTop(MainFragment.class);

        View home = find(InnerIndexFragment.class).getView();
        // On the main screen a drag must leave the home page where it is.
        int homeX = screenX(home);
        dragFromTheLeftEdge(() -> assertEquals(homeX, screenX(home)));
        assertTrue(top() instanceof MainFragment);
        assertTrue(find(InnerIndexFragment.class).isVisible());
    }

    /** A finger put down at the window's left edge, moved two thirds across, checked while held, then lifted. */
    private void dragFromTheLeftEdge(Runnable whileHeld) {
        // Every event of one gesture shares this down time.
        long down = SystemClock.uptimeMillis();
        // Two thirds of the window width: a 480 px window gives 320.
        int to = activity.getWindow().getDecorView().getWidth() * 2 / 3;
        // Goes down at x = 2, right at the edge.
        touch(down, MotionEvent.ACTION_DOWN, 2, 200);
        // Moves in 30 px steps from 32. With a 320 px target the moves are 32, 62, ..., 302, and
        // the lift at 320 finishes the drag.
        for (int x = 32; x <= to; x += 30) {
            touch(down, MotionEvent.ACTION_MOVE, x, 200);
        }
        whileHeld.run();
        touch(down, MotionEvent.ACTION_UP, to, 200);
    }

    /**
     * Reads the x from getLocationOnScreen, so a shifted parent shows as a larger value.
     */
    private static int screenX(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[0];
    }
}
