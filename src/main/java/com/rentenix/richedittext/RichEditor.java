package com.rentenix.richedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * The WebView rich text editor of jp.wasabeef richeditor-android, plus a listener that decides what
 * happens when a link in the content is followed. The editor's own re-callback:// and re-state://
 * URLs always go to the base class.
 */
public class RichEditor extends jp.wasabeef.richeditor.RichEditor {

    private static final String CALLBACK_SCHEME = "re-callback://";
    private static final String STATE_SCHEME = "re-state://";

    public interface OnLoadingListener {
        boolean onWebUrlLoading(String url);
    }

    private OnLoadingListener mOnLoadingListener;

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        mOnLoadingListener = onLoadingListener;
    }

    @Override
    protected EditorWebViewClient createWebviewClient() {
        // Called from the base constructor, so the listener field is read only when a URL loads.
        return new EditorWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isEditorUrl(url) || mOnLoadingListener == null) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return mOnLoadingListener.onWebUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (isEditorUrl(url) || mOnLoadingListener == null) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
                return mOnLoadingListener.onWebUrlLoading(url);
            }
        };
    }

    private static boolean isEditorUrl(String url) {
        return url.startsWith(CALLBACK_SCHEME) || url.startsWith(STATE_SCHEME);
    }
}
