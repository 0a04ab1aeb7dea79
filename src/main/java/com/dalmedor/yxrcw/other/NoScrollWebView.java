/*
 * A WebView that always measures itself to its full content height, so it can sit inside a
 * scrolling parent and show all of its page without scrolling on its own. Its constructors only
 * pass through to the matching WebView constructors. The only changed behaviour is in onMeasure,
 * which replaces whatever height limit the parent gives with a very large AT_MOST limit before the
 * normal WebView measuring runs.
 */
package com.dalmedor.yxrcw.other;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.webkit.WebView;

/***
 * 自适应大小的webview,
 * 设置高度为值足够大，才可以自适应大小
 */
public class NoScrollWebView extends WebView {

    public NoScrollWebView(Context context) {
        super(context);

    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public NoScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NoScrollWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public NoScrollWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 高度修改为 Integer.MAX_VALUE >> 2 ,这个值足够大，才可以自适应大小
        //      UNSPECIFIED 父布局对于子View未作任何的限制，当前的View多大就是多大
        //      EXACTLY  精确测量，当前View设置match_parent 或 指定值的时候生效
        //      AT_MOST  最大值测量，当前View设置的属性为 wrap_content生效
        //  这个地方的作用就是正常的限制，所以用最大值测量就行
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The width spec from the parent is passed on unchanged, so only the height is freed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
