package com.dalmedor.yxrcw;

import static org.junit.Assert.fail;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.IndexTabFragment;
import com.dalmedor.yxrcw.base.bottom.BaseBottomFragment;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers for the home page, its inner tabs, search and the detail screens (issue 8 tests). */
public abstract class HomeTestSupport extends AppTestBase {

    /** Tag unique to this run, put into the titles a test creates so that searches find only them. */
    protected static final String RUN = Long.toString(System.nanoTime() % 100000000L, 36);

    protected static String token() {
        return SharedPrefrenceUtils.getString(RuntimeEnvironment.getApplication(), "token", "");
    }

    /** Publishes an article of type 0..4 as the logged-in user, as the publish screens do. */
    protected static void publishArticle(int type, String title, String html) throws Exception {
        JSONObject body = new JSONObject().fluentPut("token", token()).fluentPut("type", type).fluentPut("title", title)
                .fluentPut("img", "").fluentPut("content", html);
        if (type == 2) body.fluentPut("jiage", "99").fluentPut("tel", "13900000000").fluentPut("city", "天河区");
        String code = call("postReleaseInformation", body).getString("code");
        if (!"200".equals(code)) fail("publish failed: " + code);
    }

    /** Publishes a shop transfer as the logged-in user, as Shop_transfer_Fragment does. */
    protected static void publishShop(String title, String region, String type, String rent, String income) throws Exception {
        JSONObject body = new JSONObject().fluentPut("token", token()).fluentPut("storeId", "").fluentPut("title", title)
                .fluentPut("region", region).fluentPut("rent", rent).fluentPut("area", "50").fluentPut("price", "20000")
                .fluentPut("address", "测试路1号").fluentPut("type", type).fluentPut("income", income)
                .fluentPut("realName", "测试人").fluentPut("tel", "13900000001").fluentPut("qq", "").fluentPut("mail", "")
                .fluentPut("fee", "").fluentPut("industry", "").fluentPut("population", "").fluentPut("state", "")
                .fluentPut("image", "").fluentPut("image2", "/upload/shop1.jpg,/upload/shop2.jpg").fluentPut("content", "<p>" + title + "</p>");
        String code = call("postPublishShopTransfer", body).getString("code");
        if (!"200".equals(code)) fail("publish shop failed: " + code);
    }

    /** The shown fragment of this type anywhere in the activity (nested ones included), or null. */
    protected <T extends Fragment> T find(Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (f == null || f.isHidden() || !f.isAdded()) continue;
            if (type.isInstance(f)) return (T) f;
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    protected <T extends Fragment> T waitForFragment(final Class<T> type) {
        waitFor(type.getSimpleName(), () -> find(type) != null && find(type).getView() != null);
        return find(type);
    }

    /** The inner tab of 首页 now selected (0 = 首页 ... 6 = 教育培训). */
    protected int innerTab() {
        return find(IndexTabFragment.class).getmCurrentFragment();
    }

    /** Taps the bottom tab at this position (0 首页, 1 求职, 2 发布, 3 招聘, 4 我的). */
    protected void tapBottomTab(int position) {
        View fragmentView = find(BaseBottomFragment.class).getView();
        ViewGroup bar = fragmentView.findViewById(R.id.bottom_bar);
        bar.getChildAt(position).performClick();
        idle();
    }

    /** Every visible text under the view, in layout order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The visible TextView under root whose text is exactly this, or null. */
    protected static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the row or card that shows this text (the nearest clickable view around it). */
    protected void tapText(View root, String text) {
        View v = withText(root, text);
        if (v == null) fail("no view shows " + text + " in " + texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** The texts shown by a list's rows, all rows bound (not only those on screen). */
    protected static List<String> rowTexts(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }

    /**
     * A finger drag by dy pixels (down > 0), then lifted: it starts in the part of the view that is on screen,
     * near the edge it moves away from.
     */
    protected void drag(View v, int dy) {
        android.graphics.Rect shown = new android.graphics.Rect();
        v.getGlobalVisibleRect(shown);
        float x = shown.centerX();
        float y = dy < 0 ? shown.bottom - 5 : shown.top + 5;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(down, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f);
        }
        touch(down, MotionEvent.ACTION_UP, x, y + dy);
        settle();
    }

    /**
     * Lets a second pass on the main thread and runs the scroll step of the next drawing pass, so that scrolls
     * and page turns started by the user finish (the host draws nothing, so a ViewPager's page turn stays at
     * its start otherwise).
     */
    protected void settle() {
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int i = 0; i < 2; i++) computeScroll(activity.getWindow().getDecorView());
        idle();
    }

    private static void computeScroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) computeScroll(((ViewGroup) v).getChildAt(i));
        }
    }

    /** A tap at the centre of the view, through the window as a finger gives it. */
    protected void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    protected void touch(long downTime, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }
}
