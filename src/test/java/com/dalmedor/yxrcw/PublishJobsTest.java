/*
 * Drives the app's publish forms end to end under Robolectric. Each test sets up a logged-in user
 * and launches the app, opens a form through the bottom bar's publish menu and fills it through
 * the views a user touches. It then submits and checks the result on the home page, in the section
 * list, under 我的发布 and through direct calls to the test server. Editing reopens the post from 我的发布
 * and expects a filled form with a 修改 button. Every tap is followed by idle or settle so posted
 * work runs before the next check. RequestClass.HOST is pointed at an unreachable port to force
 * network errors and is set back to server.url() before requests that must succeed.
 */
package com.dalmedor.yxrcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.ConditionListFragment;
import com.dalmedor.yxrcw.Fragments.IndexTabFragment;
import com.dalmedor.yxrcw.Fragments.MainFragment;
import com.dalmedor.yxrcw.Fragments.indextab.DevicesFragment;
import com.dalmedor.yxrcw.Fragments.indextab.EducationFragment;
import com.dalmedor.yxrcw.Fragments.indextab.InnerIndexFragment;
import com.dalmedor.yxrcw.Fragments.indextab.SetAsideFragment;
import com.dalmedor.yxrcw.Fragments.indextab.ShopTransferFragment;
import com.dalmedor.yxrcw.Fragments.indextab.SoftwareFragment;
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
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.tabdome.fag.MyPublishFragment;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.rentenix.richedittext.RichEditText;
import com.rentenix.richedittext.RichEditor;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * Publishing and editing posts (issue 10), from MainActivity against the backend stand-in: each form filled as a
 * user fills it, published, found in its list, on the home page and under 我的发布, then opened again and saved.
 */
public class PublishJobsTest extends AppTestBase {

    // ---------------------------------------------------------------- the five article types

    @Test
    public void graphicEquipmentIsPublishedListedAndEdited() throws Exception {
        // The last argument is 0, so the home page is checked by finding the title as text; twsb
        // is the type code asked of postReleaseArticle when the saved post is checked on the
        // server.
        articleJob(R.id.pop_financia0, GraphicEquipment.class, R.id.button_xwfb, "图文设备", DevicesFragment.class, "twsb", 0);
    }

    @Test
    public void newsIsPublishedListedAndEdited() throws Exception {
        // The list fragment is written out in full because the simple name NewsFragment already
        // refers to the release form imported above.
        articleJob(R.id.pop_financial, NewsFragment.class, R.id.button_xwfb, "快印新闻",
                com.dalmedor.yxrcw.Fragments.indextab.NewsFragment.class, "yxxw", 0);
        // the article's load fails on the network; images the server refuses (rich text, thumbnail) leave the form working
        String title = call("postReleaseArticle", new JSONObject().fluentPut("token", token()).fluentPut("type", "yxxw"))
                .getJSONArray("articleList").getJSONObject(0).getString("title");
        // The title comes from the server's own list, and the news tab of 我的发布 is refreshed so
        // that row is shown before it is tapped.
        pull(fragment(com.dalmedor.yxrcw.tabdome.fag.MyNewsFragment.class));
        waitForText(top().getView(), title);
        // Port 1 on the loopback address makes the article's load request fail, which must be
        // reported as 网络错误.
        RequestClass.HOST = "http://127.0.0.1:1";
        clickText(top().getView(), title);
        waitForToast("网络错误");
        // HOST goes back to the test server: the form must still open after the failed load, and
        // its image uploads below need a reachable server.
        RequestClass.HOST = server.url();
        waitForTop(NewsFragment.class);
        // With the form open, a refused rich-text image must show the server's message and a
        // refused thumbnail must leave the grid usable; both helpers wait for those outcomes.
        insertRefusedImage(view(R.id.ret_content));
        pickRefusedImage(view(R.id.rv_imgs));
    }

    @Test
    public void cityOfIdleIsPublishedListedAndEdited() throws Exception {
        // City of idle is the form with price, phone and area fields; articleJob compares form
        // with CityOfIdle.class to fill them and to check them on the server.
        articleJob(R.id.pop_financia2, CityOfIdle.class, R.id.button_xwfb, "同城闲置", SetAsideFragment.class, "jxmj", 0);
    }

    @Test
    public void graphicSoftwareIsPublishedListedAndEdited() throws Exception {
        // Graphic software shows its newest post as a card in ll_software_list, so articleJob taps
        // that card instead of searching for text.
        articleJob(R.id.pop_financia3, GraphicSoftware.class, R.id.button_xwfb, "图文软件", SoftwareFragment.class, "qggs",
                R.id.ll_software_list);
    }

    @Test
    public void educationTrainingIsPublishedListedAndEdited() throws Exception {
        // Education training submits with button_jypx rather than button_xwfb, and its card sits
        // in ll_education_list.
        articleJob(R.id.pop_financia4, EducationTraining.class, R.id.button_jypx, "教育培训", EducationFragment.class, "jypx",
                R.id.ll_education_list);
    }

    /**
     * One article job: the form opened from the 发布 menu, filled and published; the post found on the home page,
     * in its list and under 我的发布; opened from there (loaded through postSaveUpdateArticlePage), changed and saved.
     * Home sections that show their newest post as a picture card (homeCards) are checked by tapping that card.
     */
    private void articleJob(int menuEntry, Class<? extends Fragment> form, int submit, String tab,
                            Class<? extends Fragment> list, String listCode, int homeCards) throws Exception {
        loggedInUser();
        launch();
        openPublishMenu(menuEntry);
        waitForTop(form);
        // A new post's form shows 发布 on its submit button; opened on an existing post it shows 修改,
        // which the edit step checks.
        assertEquals("发布", text(view(submit)));
        // nanoTime modulo 100000 gives a suffix of at most five digits so the text waits below
        // match this post and not an earlier one; for example tab 图文设备 and a remainder of 4217
        // give 图文设备发布测试4217.
        String title = tab + "发布测试" + System.nanoTime() % 100000;
        type(R.id.title, title);
        // writeRichText returns the exact HTML the editor holds, kept to compare with what the
        // form loads back when the post is edited.
        String html = writeRichText(view(R.id.ret_content), "九成新，价格面议");
        if (form == CityOfIdle.class) {
            type(R.id.price, "3800");
            type(R.id.phone, "13800001111");
            // A tap before the area picker has its click listener would do nothing, so the wait
            // guards the click.
            waitFor("area options", () -> view(R.id.provinces).hasOnClickListeners());
            click(R.id.provinces);
            choose("天河区");
            assertEquals("天河区", text(view(R.id.provinces)));
        }
        // pickImage waits for the thumbnail's upload to finish, so the submit that follows sees an
        // uploaded image.
        pickImage(view(R.id.rv_imgs));
        click(submit);
        // A new post returns the app to MainFragment, while saving an edit returns to
        // MyPublishFragment.
        waitForTop(MainFragment.class);

        InnerIndexFragment home = fragment(InnerIndexFragment.class);
        // When homeCards is 0 the lookup still runs, on ll_education_list, so cards and shown are
        // set for both branches; only the card branch reads them.
        ViewGroup cards = home.getView().findViewById(homeCards == 0 ? R.id.ll_education_list : homeCards);
        // The first card is captured before the refresh; if the section was empty it is null, and
        // any first card after the pull then meets the wait.
        View shown = cards.getChildAt(0);
        pull(home);
        if (homeCards == 0) {
            waitForText(home.getView(), title);
        } else {
            // The wait compares view identity: a reload that rebuilds the cards puts a new view at
            // index 0, and that card is then tapped as the newest post.
            waitFor("home page reloaded", () -> cards.getChildCount() > 0 && cards.getChildAt(0) != shown);
            cards.getChildAt(0).performClick();
            idle();
            // The tapped card opens a fragment whose data argument must contain the title, which
            // ties the card to this post.
            assertTrue(top().getArguments().getString("data").contains(title));
            pop();
        }
        // The section is picked by its label in the index tab bar, the same label passed in as
        // tab.
        clickText(fragment(IndexTabFragment.class).getView().findViewById(R.id.top_bar), tab);
        // pull triggers the list's refresh so it fetches the post just published.
        pull(fragment(list));
        waitForText(fragment(list).getView(), title);

        // The same label names the tab under 我的发布 where this type's posts are listed.
        openMyPublished(tab);
        clickText(top().getView(), title);
        waitForTop(form);
        // The form fills its fields after its load request returns, so the title is polled rather
        // than read at once.
        waitFor("article loaded", () -> title.equals(text(view(R.id.title))));
        assertEquals("修改", text(view(submit)));
        // The rich text must come back as the same HTML string, coloured text and uploaded image
        // included.
        assertEquals(html, ((RichEditText) view(R.id.ret_content)).getHtmlText());
        type(R.id.title, title + "（已降价）");
        if (form == CityOfIdle.class) {
            assertEquals("天河区", text(view(R.id.provinces)));
            type(R.id.price, "3500");
        }
        // Only the title, and for city of idle the price, changes, so the server row below shows
        // whether the edit reached it and the area survived.
        click(submit);
        waitForTop(MyPublishFragment.class);

        // postReleaseArticle lists the user's posts of one type by listCode; a single row shows
        // the save changed the post instead of adding a second.
        JSONObject mine = call("postReleaseArticle", new JSONObject().fluentPut("token", token()).fluentPut("type", listCode));
        JSONObject row = mine.getJSONArray("articleList").getJSONObject(0);
        assertEquals(1, mine.getJSONArray("articleList").size());
        assertEquals(title + "（已降价）", row.getString("title"));
        // The thumbnail must be a URL of a file uploaded to the test server, not a local path.
        assertTrue(row.getString("image").startsWith(server.url() + "/upload/"));
        if (form == CityOfIdle.class) {
            assertEquals("3500", row.getString("price"));
            assertEquals("天河区", row.getString("city"));
        }
    }

    /** The article forms' rules, and the thumbnail slip: a deleted thumbnail must not be published. */
    @Test
    public void articleFormsCheckTheirFieldsAndDropADeletedThumbnail() throws Exception {
        // The checks run in screen order: each click is expected to stop at the first empty field,
        // giving 请输入标题, then 请输入内容, then 请上传缩略图.
        loggedInUser();
        launch();
        openPublishMenu(R.id.pop_financia0);
        waitForTop(GraphicEquipment.class);
        click(R.id.button_xwfb);
        waitForToast("请输入标题");
        type(R.id.title, "标题");
        click(R.id.button_xwfb);
        waitForToast("请输入内容");
        // pageReports plays the editor page reporting 内容 as its HTML, which is how the form learns
        // the content is not empty.
        pageReports(((RichEditText) view(R.id.ret_content)).getmRichEditor(), "内容");
        click(R.id.button_xwfb);
        waitForToast("请上传缩略图");
        // a picked image that can't be read fails to upload (the stand-in refuses an empty annex)
        pickRefusedImage(view(R.id.rv_imgs));
        click(R.id.button_xwfb);
        // A refused upload leaves no thumbnail, so the same message comes back.
        waitForToast("请上传缩略图");
        pop();

        openPublishMenu(R.id.pop_financia2);
        waitForTop(CityOfIdle.class);
        type(R.id.title, "标题");
        pageReports(((RichEditText) view(R.id.ret_content)).getmRichEditor(), "内容");
        click(R.id.button_xwfb);
        // City of idle needs price, phone and area besides title and content; with only those two
        // filled it answers 请输入完整内容.
        waitForToast("请输入完整内容");
        pop();

        // Each pair is a publish-menu entry and the submit button of the form it opens;
        // pop_financial is the news entry.
        int[][] forms = {{R.id.pop_financia0, R.id.button_xwfb}, {R.id.pop_financial, R.id.button_xwfb},
                {R.id.pop_financia2, R.id.button_xwfb}, {R.id.pop_financia3, R.id.button_xwfb},
                {R.id.pop_financia4, R.id.button_jypx}};
        for (int[] f : forms) {
            openPublishMenu(f[0]);
            // The form class differs per entry, so the wait only needs some fragment other than
            // MainFragment on top with its view created.
            waitFor("form", () -> top() != null && !(top() instanceof MainFragment) && top().getView() != null);
            type(R.id.title, "删掉缩略图");
            pageReports(((RichEditText) view(R.id.ret_content)).getmRichEditor(), "内容");
            if (top() instanceof CityOfIdle) {
                type(R.id.price, "1");
                type(R.id.phone, "13800001111");
                waitFor("area options", () -> view(R.id.provinces).hasOnClickListeners());
                click(R.id.provinces);
                choose("越秀区");
            }
            RecyclerView grid = view(R.id.rv_imgs);
            pickImage(grid);
            // Deleting the image at index 0 leaves only the add tile, hence an item count of 1.
            grid.getChildAt(0).findViewById(R.id.iv_delete_img).performClick();
            settle(50);
            assertEquals(1, grid.getAdapter().getItemCount());
            // The toasts recorded so far are cleared, so the check after this click concerns this
            // click.
            ShadowToast.reset();
            click(f[1]);
            waitForToast("请上传缩略图");
            pop();
        }
        // No form may have published a post without its thumbnail, so searching for the title must
        // return an empty list.
        JSONObject all = call("postSearchArticles", new JSONObject().fluentPut("searchKey", "删掉缩略图"));
        assertEquals(0, all.getJSONArray("articleList").size());
    }

    /**
     * Server answers: an upload refused in its reply (an image that can't be read) is shown for a rich-text image and
     * skipped for a thumbnail; a stale token is refused with the stand-in's message and the form stays open.
     */
    @Test
    public void articleRefusedByTheServerStaysOnTheForm() throws Exception {
        loggedInUser();
        launch();
        // Each entry opens one form in turn; a refused rich-text image and a refused thumbnail are
        // tried there and the form is closed before the next.
        for (int entry : new int[]{R.id.pop_financia0, R.id.pop_financia2, R.id.pop_financia3, R.id.pop_financia4}) {
            openPublishMenu(entry);
            waitFor("form", () -> top() != null && !(top() instanceof MainFragment) && top().getView() != null);
            ShadowToast.reset();
            // The whole form view is passed because insertRefusedImage looks up
            // action_insert_image inside it.
            insertRefusedImage(top().getView());
            pickRefusedImage(view(R.id.rv_imgs));
            pop();
        }
        // Overwriting the stored token makes the next submit carry a token the server does not
        // accept.
        SharedPrefrenceUtils.putString(activity, "token", "expired");
        openPublishMenu(R.id.pop_financia3);
        waitForTop(GraphicSoftware.class);
        type(R.id.title, "过期登录");
        pageReports(((RichEditText) view(R.id.ret_content)).getmRichEditor(), "内容");
        pickImage(view(R.id.rv_imgs));
        click(R.id.button_xwfb);
        // The refusal must leave the form on top so the user's input stays.
        waitForToast("请先登录");
        assertTrue(top() instanceof GraphicSoftware);
    }

    // ---------------------------------------------------------------- 门店转让

    @Test
    public void shopTransferIsPublishedListedAndEdited() throws Exception {
        loggedInUser();
        launch();
        openPublishMenu(R.id.pop_financia5);
        waitForTop(Shop_transfer_Fragment.class);
        // A tap before the area selector has its listener would do nothing, so the wait guards the
        // form's first taps.
        waitFor("form data", () -> view(R.id.tv_select_area).hasOnClickListeners());
        String title = "旺铺转让" + System.nanoTime() % 100000;
        fillShop(title);
        String html = writeRichText(view(R.id.ret_house_desc), "客源稳定，设备齐全");
        // The shop form has two grids: rv_thunmb_imgs for the thumbnail and rv_shop_imgs for shop
        // photos, here two of them.
        pickImage(view(R.id.rv_thunmb_imgs));
        pickImage(view(R.id.rv_shop_imgs));
        pickImage(view(R.id.rv_shop_imgs));
        click(R.id.button_release);
        waitForTop(MainFragment.class);

        InnerIndexFragment home = fragment(InnerIndexFragment.class);
        pull(home);
        waitForText(home.getView(), title);
        clickText(fragment(IndexTabFragment.class).getView().findViewById(R.id.top_bar), "门店转让");
        pull(fragment(ShopTransferFragment.class));
        waitForText(fragment(ShopTransferFragment.class).getView(), title);

        openMyPublished("门店转让");
        clickText(top().getView(), title);
        waitForTop(Shop_transfer_Fragment.class);
        // The edit form fills after its load, so the title field is polled.
        waitFor("shop loaded", () -> title.equals(text(view(R.id.et_title))));
        assertEquals("修改", text(view(R.id.button_release)));
        assertEquals("天河区", text(view(R.id.tv_select_area)));
        assertEquals("图文快印店", text(view(R.id.tv_select_shop_type)));
        assertEquals("10-30万", text(view(R.id.tv_select_year_salary)));
        assertEquals(html, ((RichEditText) view(R.id.ret_house_desc)).getHtmlText());
        // The income range and the price are changed, the two values the server check below
        // expects.
        click(R.id.tv_select_year_salary);
        choose("30-50万");
        type(R.id.et_price, "60000");
        click(R.id.button_release);
        waitForTop(MyPublishFragment.class);

        // The store id is the first entry of postReleaseStores; that store's stored form is then
        // read through postShopTransferFormData.
        JSONObject shop = call("postShopTransferFormData", new JSONObject().fluentPut("token", token())
                .fluentPut("storeId", call("postReleaseStores", new JSONObject().fluentPut("token", token()))
                        .getJSONArray("storeList").getJSONObject(0).getString("id"))).getJSONObject("data");
        assertEquals(title, shop.getString("title"));
        assertEquals("30-50万", shop.getString("income"));
        assertEquals("60000", shop.getString("price"));
        // image2 holds the two shop photos; image holds the thumbnail URL.
        assertEquals(2, shop.getJSONArray("image2").size());
        assertTrue(shop.getString("image").startsWith(server.url() + "/upload/"));
    }

    /** The shop form's rules, a failed load, refused images, and the shop-photo slip: previews and deletes follow the photo tapped. */
    @Test
    public void shopFormChecksItsFieldsAndKeepsItsPhotosInStep() throws Exception {
        loggedInUser();
        launch();
        // With HOST unreachable the shop form's data load fails and shows 网络错误; the form is popped
        // and reopened once the host is restored.
        RequestClass.HOST = "http://127.0.0.1:1";
        openPublishMenu(R.id.pop_financia5);
        waitForToast("网络错误");
        RequestClass.HOST = server.url();
        pop();
        openPublishMenu(R.id.pop_financia5);
        waitForTop(Shop_transfer_Fragment.class);
        waitFor("form data", () -> view(R.id.tv_select_area).hasOnClickListeners());
        // Checks follow screen order: empty title first, then missing area.
        click(R.id.button_release);
        waitForToast("请输入标题");
        type(R.id.et_title, "标题");
        click(R.id.button_release);
        waitForToast("请选择区域");
        // fillShop retypes the title and sets every selector, so only images and the description
        // remain empty.
        fillShop("三张图的店");
        pageReports(((RichEditText) view(R.id.ret_house_desc)).getmRichEditor(), "描述");
        insertRefusedImage(view(R.id.ret_house_desc));
        click(R.id.button_release);
        // The refused rich-text image adds no thumbnail, so 请上传缩略图 is still the first missing
        // item.
        waitForToast("请上传缩略图");
        // a thumbnail the server refuses leaves the grid
        RecyclerView thumb = view(R.id.rv_thunmb_imgs);
        pickRefusedImage(thumb);
        settle(50);
        // Child 0 showing no delete icon is the add tile, so the refused thumbnail left nothing in
        // the grid.
        assertEquals(View.GONE, thumb.getChildAt(0).findViewById(R.id.iv_delete_img).getVisibility());
        pickImage(thumb);
        click(R.id.button_release);
        // With a thumbnail in place the next missing item is a shop photo.
        waitForToast("请上传店面图片");

        RecyclerView photos = view(R.id.rv_shop_imgs);
        pickImage(photos);
        pickImage(photos);
        pickImage(photos);
        pickRefusedImage(photos);
        // Three good photos plus the add tile make 4 items; the refused fourth pick adds nothing.
        assertEquals(4, photos.getAdapter().getItemCount());
        // Tapping the third photo, index 2, must open a preview whose pager holds only the three
        // photos and starts at index 2.
        photos.getChildAt(2).findViewById(R.id.iv_img).performClick();
        idle();
        // The pager is the first child of the preview dialog's content frame.
        ViewPager preview = (ViewPager) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, preview.getAdapter().getCount());
        assertEquals(2, preview.getCurrentItem());
        ShadowDialog.getLatestDialog().dismiss();
        // Deleting index 2 and then index 1 leaves one photo and the add tile, so the count is 2.
        photos.getChildAt(2).findViewById(R.id.iv_delete_img).performClick();
        settle(50);
        photos.getChildAt(1).findViewById(R.id.iv_delete_img).performClick();
        settle(50);
        assertEquals(2, photos.getAdapter().getItemCount());
        click(R.id.button_release);
        waitForTop(MainFragment.class);
        JSONObject shop = call("postShopTransferFormData", new JSONObject().fluentPut("token", token())
                .fluentPut("storeId", call("postReleaseStores", new JSONObject().fluentPut("token", token()))
                        .getJSONArray("storeList").getJSONObject(0).getString("id"))).getJSONObject("data");
        // One photo remains after the two deletes, so the server holds a single entry in image2.
        assertEquals(1, shop.getJSONArray("image2").size());
    }

    /**
     * Fills every text field and selector of the shop form in screen order; each selector opens a
     * ConditionListFragment that choose answers.
     */
    private void fillShop(String title) {
        type(R.id.et_title, title);
        click(R.id.tv_select_area);
        choose("天河区");
        type(R.id.et_amount, "8000");
        type(R.id.et_space, "60平方");
        type(R.id.et_price, "50000");
        type(R.id.et_shop_address, "天河路100号");
        click(R.id.tv_select_shop_type);
        choose("图文快印店");
        click(R.id.tv_select_year_salary);
        choose("10-30万");
        type(R.id.et_true_name, "陈先生");
        type(R.id.et_phone, "13800002222");
        type(R.id.et_property_fee, "300");
    }

    // ---------------------------------------------------------------- 发布求职

    @Test
    public void applyIsPublishedListedAndLoadedOnReturn() throws Exception {
        loggedInUser();
        launch();
        openPublishMenu(R.id.pop_financia6);
        waitForTop(Release_apply_Fragment.class);
        // A tap before the sex selector has its listener would do nothing, so the wait guards the
        // form's first taps.
        waitFor("form data", () -> view(R.id.ll_select_sex).hasOnClickListeners());
        String title = "求职平面设计" + System.nanoTime() % 100000;
        fillApply(title);
        writeRichText(view(R.id.ret_comment_content), "熟悉排版和印前");
        // Publishing a résumé returns to MainFragment.
        click(R.id.btn_publish_apply);
        waitForTop(MainFragment.class);

        InnerIndexFragment home = fragment(InnerIndexFragment.class);
        pull(home);
        waitForText(home.getView(), title);
        // Bottom tab 1 holds ApplyJobFragment, the list the résumé must appear in.
        bottomTab(1).performClick();
        idle();
        pull(fragment(ApplyJobFragment.class));
        waitForText(fragment(ApplyJobFragment.class).getView(), title);

        // Bottom tab 4 is 我的, where fbqz reopens the résumé form with the saved values.
        bottomTab(4).performClick();
        idle();
        click(R.id.fbqz);
        waitForTop(Release_apply_Fragment.class);
        // The form fills after loading, so the sex field is polled first and the other fields are
        // read after it.
        waitFor("résumé loaded", () -> "男".equals(text(view(R.id.tv_select_sex))));
        assertEquals("1-3年", text(view(R.id.tv_select_experience)));
        assertEquals("大专", text(view(R.id.tv_select_education)));
        assertEquals("平面设计", text(view(R.id.tv_select_position_type)));
        assertEquals("天河区", text(view(R.id.tv_select_expect_address)));
        assertEquals("5000-8000元/月", text(view(R.id.tv_select_salary)));
        assertEquals("全职", text(view(R.id.tv_select_job_type)));
        assertEquals(title, text(view(R.id.et_apply_title)));
        assertEquals("张三", text(view(R.id.et_name)));
        assertEquals("26", text(view(R.id.et_age)));
        assertEquals("13800003333", text(view(R.id.et_link_phone)));
        assertEquals("123456", text(view(R.id.et_qq)));
        assertEquals("天河区体育西路", text(view(R.id.et_address)));
        // Only containment is checked, since the stored HTML also carries the coloured font and
        // image writeRichText added.
        assertTrue(((RichEditText) view(R.id.ret_comment_content)).getHtmlText().contains("熟悉排版和印前"));

        type(R.id.et_apply_title, title + "改");
        click(R.id.btn_publish_apply);
        // Saving the résumé edit returns to MainFragment, unlike the article and shop edits, which
        // return to MyPublishFragment.
        waitForTop(MainFragment.class);
        bottomTab(1).performClick();
        idle();
        pull(fragment(ApplyJobFragment.class));
        waitForText(fragment(ApplyJobFragment.class).getView(), title + "改");
    }

    /** The résumé form's rules in screen order, network failures and a refused image. */
    @Test
    public void applyFormChecksItsFieldsAndReportsNetworkErrors() throws Exception {
        loggedInUser();
        launch();
        // Port 1 of the loopback address makes the form's data load fail, which must show 网络错误.
        RequestClass.HOST = "http://127.0.0.1:1";
        openPublishMenu(R.id.pop_financia6);
        waitForToast("网络错误");
        RequestClass.HOST = server.url();
        pop();
        openPublishMenu(R.id.pop_financia6);
        waitForTop(Release_apply_Fragment.class);
        waitFor("form data", () -> view(R.id.ll_select_sex).hasOnClickListeners());
        // Checks follow screen order: title, name, sex, then self-evaluation.
        click(R.id.btn_publish_apply);
        waitForToast("请输入标题");
        type(R.id.et_apply_title, "标题");
        click(R.id.btn_publish_apply);
        waitForToast("请输入姓名");
        type(R.id.et_name, "李四");
        click(R.id.btn_publish_apply);
        waitForToast("请选择性别");
        // fillApply retypes the title and fills the rest, leaving only the self-evaluation empty.
        fillApply("标题");
        click(R.id.btn_publish_apply);
        waitForToast("请输入自我评价");
        pageReports(((RichEditText) view(R.id.ret_comment_content)).getmRichEditor(), "认真负责");
        insertRefusedImage(view(R.id.ret_comment_content));
        // The host is left unreachable for the submit so the publish request itself fails, and the
        // form must stay on top.
        RequestClass.HOST = "http://127.0.0.1:1";
        click(R.id.btn_publish_apply);
        waitForToast("网络错误");
        assertTrue(top() instanceof Release_apply_Fragment);
    }

    /**
     * Fills every résumé field and selector in screen order, with the values the reload test reads
     * back.
     */
    private void fillApply(String title) {
        type(R.id.et_apply_title, title);
        type(R.id.et_name, "张三");
        click(R.id.ll_select_sex);
        choose("男");
        type(R.id.et_age, "26");
        type(R.id.et_link_phone, "13800003333");
        type(R.id.et_qq, "123456");
        click(R.id.ll_select_experience);
        choose("1-3年");
        click(R.id.ll_select_education);
        choose("大专");
        click(R.id.ll_select_position_type);
        choose("平面设计");
        type(R.id.et_address, "天河区体育西路");
        click(R.id.ll_select_expect_address);
        choose("天河区");
        click(R.id.ll_select_salary);
        choose("5000-8000元/月");
        click(R.id.ll_select_job_type);
        choose("全职");
    }

    // ---------------------------------------------------------------- 发布招聘

    @Test
    public void recruitmentIsPublishedByAPaidUserListedAndEditedKeepingItsLabels() throws Exception {
        // The VIP flag is set before launch so the recruitment entry opens the form for this user.
        String phone = loggedInUser();
        setVip(phone, true);
        launch();
        openPublishMenu(R.id.pop_financia7);
        waitForTop(Release_Post_Fragment.class);
        waitFor("form data", () -> view(R.id.rl_select_area).hasOnClickListeners());
        String job = "印刷机长" + System.nanoTime() % 100000;
        fillRecruitment(job);
        ViewGroup labels = view(R.id.tfl_labels);
        // Labels at index 0 and 2 are selected and index 1 is not; the server later reports them
        // as 五险一金 and 周末双休.
        labels.getChildAt(0).performClick();
        labels.getChildAt(2).performClick();
        // Both rich editors are written, each returning its HTML for the comparison after reload.
        String desc = writeRichText(view(R.id.ret_job_desc), "负责海德堡印刷机");
        String intro = writeRichText(view(R.id.ret_company_intro), "十年老店");
        pickImage(view(R.id.rv_company_imgs));
        click(R.id.btn_publish_recruitment);
        waitForTop(MainFragment.class);

        InnerIndexFragment home = fragment(InnerIndexFragment.class);
        pull(home);
        waitForText(home.getView(), job);
        bottomTab(3).performClick();
        idle();
        pull(fragment(EmployFragment.class));
        waitForText(fragment(EmployFragment.class).getView(), job);

        openMyPublished("招聘");
        clickText(top().getView(), job);
        waitForTop(Release_Post_Fragment.class);
        // The position name is polled because the form fills after its load.
        waitFor("post loaded", () -> job.equals(text(view(R.id.et_position_name))));
        assertEquals("修改", text(view(R.id.btn_publish_recruitment)));
        assertEquals(desc, ((RichEditText) view(R.id.ret_job_desc)).getHtmlText());
        assertEquals(intro, ((RichEditText) view(R.id.ret_company_intro)).getHtmlText());
        // The label view is looked up again because the reopened form has its own.
        labels = view(R.id.tfl_labels);
        // The selection must survive the round trip: 0 and 2 selected, 1 not.
        assertTrue(labels.getChildAt(0).isSelected());
        assertTrue(!labels.getChildAt(1).isSelected());
        assertTrue(labels.getChildAt(2).isSelected());
        type(R.id.et_company_name, "新名字图文");
        click(R.id.btn_publish_recruitment);
        waitForTop(MyPublishFragment.class);

        // The first entry of postRecruitment's list is taken as the user's post, and its id is
        // sent under the key recuitId to read the detail.
        JSONObject post = call("postRecruitment", new JSONObject().fluentPut("token", token()))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        JSONObject detail = call("postEmployDetail", new JSONObject().fluentPut("recuitId", post.getString("id")))
                .getJSONObject("data");
        assertEquals("新名字图文", detail.getString("companyName"));
        // The labels must match in count and order, so the edit neither dropped nor added one.
        assertEquals(new JSONArray().fluentAdd("五险一金").fluentAdd("周末双休"), detail.getJSONArray("labels"));
    }

    /** The VIP gate before a new post, the form's rules and refused images. */
    @Test
    public void recruitmentNeedsAPaidUserAndChecksItsFields() throws Exception {
        String phone = loggedInUser();
        launch();
        openPublishMenu(R.id.pop_financia7);
        // Without VIP the entry shows a popup with qd and qx buttons instead of the form, and
        // MainFragment stays on top.
        waitFor("VIP tip", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p.isShowing() && p.getContentView().findViewById(R.id.qd) != null;
        });
        assertTrue(top() instanceof MainFragment);
        // qx closes the tip without going on to the form.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qx).performClick();
        idle();

        // Once VIP is set while the app runs, the same entry opens the form.
        setVip(phone, true);
        openPublishMenu(R.id.pop_financia7);
        waitForTop(Release_Post_Fragment.class);
        waitFor("form data", () -> view(R.id.rl_select_area).hasOnClickListeners());
        // An empty form first reports the missing area.
        click(R.id.btn_publish_recruitment);
        waitForToast("请选择区域");
        fillRecruitment("职位");
        // The WeChat field is emptied after filling so it is the first missing item.
        type(R.id.et_wx, "");
        click(R.id.btn_publish_recruitment);
        waitForToast("请输入微信号");
        type(R.id.et_wx, "wx123");
        click(R.id.btn_publish_recruitment);
        waitForToast("请上传公司图片");
        // images the server refuses: nothing goes into the rich text, and the company image leaves the grid
        insertRefusedImage(view(R.id.ret_company_intro));
        RecyclerView grid = view(R.id.rv_company_imgs);
        pickRefusedImage(grid);
        settle(50);
        // Child 0 without a delete icon is the add tile, so the refused company image was not
        // kept.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_delete_img).getVisibility());
    }

    /**
     * Fills the recruitment form in screen order; both dates come from the date dialog, the end
     * one year after the start.
     */
    private void fillRecruitment(String job) {
        click(R.id.rl_select_area);
        choose("海珠区");
        click(R.id.rl_select_position_type);
        choose("印刷操作");
        type(R.id.et_company_name, "好印图文");
        type(R.id.et_position_name, job);
        type(R.id.et_position_skill, "海德堡四色机");
        type(R.id.et_link_name, "王经理");
        type(R.id.et_link_phone, "13800004444");
        type(R.id.et_wx, "wx123");
        type(R.id.et_qq, "654321");
        click(R.id.rl_select_salary);
        choose("8000-12000元/月");
        type(R.id.et_address, "海珠区新港路1号");
        click(R.id.rl_start_time);
        // pickDate(0) keeps the dialog's year for the start; pickDate(1) moves the end one year
        // on.
        pickDate(0);
        click(R.id.rl_end_time);
        pickDate(1);
        click(R.id.rl_select_sex);
        choose("不限");
        click(R.id.rl_select_experience);
        choose("3-5年");
        click(R.id.rl_select_education);
        choose("高中/中专");
    }

    // ---------------------------------------------------------------- helpers

    private static String token() {
        // Reads the token saved in preferences, giving an empty string when none is stored.
        return SharedPrefrenceUtils.getString(RuntimeEnvironment.getApplication(), "token", "");
    }

    /** Taps the 发布 tab of the bottom bar, then the given entry of the publish menu. */
    private void openPublishMenu(int entryId) {
        // The publish menu is reached from the bottom bar, so MainFragment must be on top first.
        waitForTop(MainFragment.class);
        bottomTab(2).performClick();
        idle();
        // The publish menu is taken as the latest popup the application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entryId).performClick();
        idle();
    }

    /** 我的 tab → 我的发布 → the given tab of it. */
    private void openMyPublished(String tab) {
        bottomTab(4).performClick();
        idle();
        // wfbd is the 我的发布 entry on the 我的 page.
        click(R.id.wfbd);
        waitForTop(MyPublishFragment.class);
        // The tab bar searched is the one inside fl_container of MyPublishFragment, not the home
        // page's.
        clickText(view(R.id.fl_container).findViewById(R.id.top_bar), tab);
    }

    private View bottomTab(int position) {
        // Children of bottom_bar are the tabs by position: 1 résumés, 2 publish, 3 recruitment
        // list, 4 我的.
        ViewGroup bar = activity.findViewById(R.id.bottom_bar);
        return bar.getChildAt(position);
    }

    /** The back arrow of the form on top. */
    private void pop() {
        ((me.yokeyword.fragmentation.SupportFragment) top()).pop();
        // idle runs the work the pop posts, so the next step sees the screen underneath.
        idle();
    }

    /** Picks a row of the ConditionListFragment on top; it answers its caller after a short delay. */
    private void choose(String name) {
        ConditionListFragment list = waitForTop(ConditionListFragment.class);
        // 20 ms of clock time lets the list lay out its rows before their text is searched.
        settle(20);
        clickText(list.getView(), name);
        // 600 ms of clock time lets the list's delayed answer to its caller run before the wait
        // checks the top.
        settle(600);
        waitFor("choice returned", () -> !(top() instanceof ConditionListFragment));
    }

    /** Opens nothing itself: submits the date picker dialog just opened, after moving its year wheel. */
    private void pickDate(int yearsOn) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content frame holds one root view; its child 1 holds the wheels, and the
        // first wheel is the year.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) root.getChildAt(1);
        NumberPicker year = (NumberPicker) wheels.getChildAt(0);
        // The year wheel is moved by yearsOn before 确定, so pickDate(1) on a dialog showing year Y
        // submits Y + 1.
        year.setValue(year.getValue() + yearsOn);
        clickText(root, "确定");
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> type) {
        // The search covers nested fragments, so lists inside tab fragments are found too; a
        // missing one fails the test with its class name.
        T found = find(activity.getSupportFragmentManager(), type);
        assertNotNull("no " + type.getSimpleName(), found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Depth-first in getFragments order: a fragment is tested before its children, and the
        // first match wins if several instances exist.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return (T) f;
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The user's pull-to-refresh on the fragment's list. */
    private static void pull(Fragment f) {
        // The first SmartRefreshLayout in pre-order is the one refreshed.
        SmartRefreshLayout layout = first(f.getView(), SmartRefreshLayout.class);
        assertNotNull(layout);
        // autoRefresh plays the user's pull, and idle lets the resulting load run.
        layout.autoRefresh();
        idle();
    }

    private static <T extends View> T first(View v, Class<T> type) {
        // Pre-order: the root itself is returned if it has the type.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView withText(View v, String text) {
        // The whole text must match: a view showing 标题（已降价） is not found by 标题.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitForText(View root, String text) {
        waitFor("text " + text, () -> {
            // Each poll advances the clock 20 ms so loads posted with a delay can land.
            settle(20);
            return withText(root, text) != null;
        });
    }

    /** A tap on the text: the nearest view that takes clicks gets it. */
    private static void clickText(View root, String text) {
        waitForText(root, text);
        View v = withText(root, text);
        // The tap climbs to the first ancestor with a click listener, such as a list row holding
        // the text; if none has one it reaches the top view and clicks that.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Runs the main looper with the clock moving on (layout passes, delayed posts). */
    private static void settle(long millis) {
        // idleFor moves the looper's clock forward by the given time and runs every task due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A small PNG on disk, as a gallery would hold it. */
    private static File png() throws Exception {
        // The cache directory plus nanoTime gives a fresh name each call, so earlier picks are not
        // overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
        BufferedImage image = new BufferedImage(90, 50, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 50; y++) {
                // Red is 2x, green 5y and blue 0x40, staying in 0–255 per channel: x up to 89
                // gives red 178, y up to 49 gives green 245, so no channel spills into another.
                image.setRGB(x, y, (x * 2) << 16 | (y * 5) << 8 | 0x40);
            }
        }
        // ImageIO writes real PNG bytes, so the picked file is a readable image.
        ImageIO.write(image, "png", file);
        return file;
    }

    /** A picked image that can't be read: its upload goes out empty, and the stand-in refuses it in its reply. */
    private static File unreadableImage() {
        // The file is named but never written, which is what makes it unreadable.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing" + System.nanoTime() + ".png");
    }

    /** Picks an image that can't be read into a grid and waits for its refused upload to end. */
    private void pickRefusedImage(RecyclerView grid) {
        tapAddTile(grid);
        answerPicker(unreadableImage());
        // The upload shows a dialog while it runs; the wait ends when the latest dialog is no
        // longer showing.
        waitFor("upload finished", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Inserts an image that can't be read into a rich editor: the server's refusal is shown. */
    private void insertRefusedImage(View editor) {
        // The rich editor's image button opens the picker that answerPicker then answers.
        editor.findViewById(R.id.action_insert_image).performClick();
        idle();
        answerPicker(unreadableImage());
        // The server's refusal must reach the user as the toast 上传的图片为空.
        waitForToast("上传的图片为空");
    }

    /** Answers the image picker the screen has just opened with the given file. */
    private void answerPicker(File file) {
        // The picker is the activity the screen most recently started for a result; it must be an
        // ACTION_GET_CONTENT request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker opened", request);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // The result carries the file's URI and RESULT_OK, delivered against the request's own
        // intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static void tapAddTile(RecyclerView grid) {
        // 50 ms of clock time lets the grid lay out its children, so the last laid-out child is
        // the add tile.
        settle(50);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_img).performClick();
        idle();
    }

    /** Taps the add tile of an image grid, picks an image and waits for its upload to finish. */
    private void pickImage(RecyclerView grid) throws Exception {
        // The adapter holds the images plus one add tile at the end, so this is the image count
        // and the position the new image takes; an empty grid has 1 item, images is 0, and after
        // the pick child 0 is the new image.
        int images = grid.getAdapter().getItemCount() - 1;
        tapAddTile(grid);
        answerPicker(png());
        waitFor("upload finished", () -> !ShadowDialog.getLatestDialog().isShowing());
        settle(50);
        View tile = grid.getChildAt(images);
        // A visible delete icon marks a real image; the add tile hides it.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.iv_delete_img).getVisibility());
    }

    /**
     * Writes in a rich editor as a user does: the editor page loads, the user types, picks a text colour in the
     * colour dialog and inserts an image through the picker (uploaded with postUploadImage, then inserted by the
     * app). Robolectric's WebView runs no JavaScript: the page's side is played here through the editor's own
     * WebViewClient (page loaded; the re-callback:// URL its script sends with the HTML after each change), and
     * the app's side is checked in the script calls it makes. Returns the HTML the editor then holds.
     */
    private String writeRichText(RichEditText editText, String words) throws Exception {
        RichEditor editor = editText.getmRichEditor();
        ShadowWebView web = shadowOf(editor);
        // The page-finished callback tells the editor its page is ready before any script call is
        // expected.
        web.getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");

        editText.findViewById(R.id.action_txt_color).performClick();
        idle();
        Dialog colours = ShadowDialog.getLatestDialog();
        // The colour dialog's content frame holds the swatch grid as child 0; its child 1 is a row
        // whose first swatch is red.
        ViewGroup grid = (ViewGroup) ((ViewGroup) colours.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick(); // the red swatch, #F44336
        idle();
        // The app sets the colour by evaluating RE.setTextColor; the check is lower-cased so
        // either case of the hex matches.
        assertTrue(web.getLastEvaluatedJavascript(),
                web.getLastEvaluatedJavascript().toLowerCase().contains("re.settextcolor('#f44336')"));
        // The HTML the page would report after the words are typed in red.
        String html = "<font color=\"#f44336\">" + words + "</font>";
        pageReports(editor, html);

        editText.findViewById(R.id.action_insert_image).performClick();
        idle();
        answerPicker(png());
        // HOST is read at this point, so it must be the test server for the insert call to match.
        String insert = "RE.insertImage('" + RequestClass.HOST + "/upload/";
        waitFor("image inserted", () -> String.valueOf(web.getLastEvaluatedJavascript()).contains(insert));
        String js = web.getLastEvaluatedJavascript();
        // RE.insertImage(' is 16 characters, so the URL starts 16 past its index and ends before
        // ', 'image'; from RE.insertImage('H/upload/a.png', 'image') it takes H/upload/a.png.
        String url = js.substring(js.indexOf(insert) + 16, js.indexOf("', 'image'"));
        // The image is appended in the tag form the page writes after an insert.
        html += "<img src=\"" + url + "\" alt=\"image\">";
        pageReports(editor, html);
        // getHtmlText must now equal the last HTML the page reported.
        assertEquals(html, editText.getHtmlText());
        return html;
    }

    /** The editor page reporting its content, as its script does after each change. */
    private static void pageReports(RichEditor editor, String html) throws Exception {
        // URLEncoder writes spaces as +, so they are turned into %20 while a literal plus is
        // already %2B; <font color becomes %3Cfont%20color.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor,
                "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20"));
    }
}
