/*
 * Shows one article from a JSON string passed in the "data" argument, then asks the server for the
 * full detail to fill the title, time, HTML body and comment list. onBindView looks up the views
 * and fills the contact lines from the argument. It then sets the click handlers, reads the token
 * and calls initData. initData runs again after a comment post returns code "200", so the comment
 * list is rebuilt in place. Both share methods read the articleUrl, articleTitle and articleDesc
 * fields, which are set by onBindView and by the detail response, and send through the api created
 * at bind time.
 */
package com.dalmedor.yxrcw.Fragments.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.WebBrowserActivity;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.PhotoUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.dalmedor.yxrcw.wx.WXShareDialog;
import com.rentenix.richedittext.RichEditText;
import com.rentenix.richedittext.RichEditor;
import com.joanzapata.iconify.widget.IconTextView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ArticleDetailFragment extends YXFragment {
    private static final String TAG = "ArticleDetailFragment";

    private ImageView mIvBack;
    private AppCompatTextView mTvArticleTitle;
    private AppCompatTextView mTvCreateTime;
    private RichEditText mRetWeb;
    private LinearLayoutCompat mLlComment;
    private LinearLayoutCompat mLlCommentLayout;
    private Button mBtnComment;
    private EditText mEtCommentContent;
    private LinearLayoutCompat mLlCommentList;

    private String articleId = "";
    private IconTextView mTvShare;

    /**
     * Timeline scene; only shareToTimeline reads this field, while shareToWx sets the session
     * scene directly.
     */
    private int mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
    /**
     * A single dialog instance is kept for the fragment's lifetime and reused on every share tap.
     */
    private WXShareDialog wxShareDialog = new WXShareDialog();
    private IWXAPI api;
    /**
     * Starts empty and is filled from the detail response's "url". A share made before that
     * response arrives uses RequestClass.HOST instead, and that fallback is written back into this
     * field.
     */
    private String articleUrl = "";
    /**
     * Set from the argument's "title"; it is used only as the share message title, while the
     * screen title comes from the detail response.
     */
    private String articleTitle;
    private String articleDesc;
    /**
     * Read from shared preferences near the end of onBindView, defaulting to "", and sent with
     * every comment post.
     */
    private String token;
    private TextView mTvAddress;
    private TextView mTvPhone;
    private TextView mTvPrice;

    @Override
    public Object setLayout() {
        return R.layout.fragment_article_detail;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        api = WXAPIFactory.createWXAPI(getBaseActivity(), "YOUR_WX_APP_ID", false);

        mIvBack = view.findViewById(R.id.iv_back);
        mTvArticleTitle = view.findViewById(R.id.tv_article_title);
        mTvCreateTime = view.findViewById(R.id.tv_create_time);
        mRetWeb = view.findViewById(R.id.ret_web);
        mLlComment = view.findViewById(R.id.ll_comment);
        mLlCommentLayout = view.findViewById(R.id.ll_comment_layout);
        mBtnComment = view.findViewById(R.id.btn_comment);
        mEtCommentContent = view.findViewById(R.id.et_comment_content);
        mLlCommentList = view.findViewById(R.id.ll_comment_list);
        mTvShare = view.findViewById(R.id.tv_share);
        mTvPhone = view.findViewById(R.id.tv_phone);
        mTvAddress = view.findViewById(R.id.tv_address);
        mTvPrice = view.findViewById(R.id.tv_price);

        // The "data" argument must be present and hold a JSON object, otherwise parsing or the
        // getString calls below fail before any view is filled.
        String article = getArguments().getString("data");
        JSONObject jsonObject = JSON.parseObject(article);
        LoggerUtils.d(ArticleDetailFragment.TAG, article);
        articleId = jsonObject.getString("id");
        articleTitle = jsonObject.getString("title");
        // The share description is the argument's creation-time string, not any part of the
        // article body.
        articleDesc = jsonObject.getString("createTime");
        String address = jsonObject.getString("city");
        String phone = jsonObject.getString("phone");
        String price = jsonObject.getString("price");

        // Each contact line is visible only when its value is non-empty and GONE otherwise. Its
        // text is still set below, so for a null price the hidden view holds the label followed by
        // "null".
        if (!TextUtils.isEmpty(address)) {
            mTvAddress.setVisibility(View.VISIBLE);
        } else {
            mTvAddress.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(price)) {
            mTvPrice.setVisibility(View.VISIBLE);
        } else {
            mTvPrice.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(phone)) {
            mTvPhone.setVisibility(View.VISIBLE);
        } else {
            mTvPhone.setVisibility(View.GONE);
        }
        mTvPhone.setText("电话:" + phone);
        mTvAddress.setText("地址:" + address);
        mTvPrice.setText("价格:" + price);
        LoggerUtils.d(ArticleDetailFragment.TAG, article);

        // Tapping the comment bar toggles the input panel between VISIBLE and GONE.
        mLlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLlCommentLayout.getVisibility() == View.VISIBLE) {
                    mLlCommentLayout.setVisibility(View.GONE);
                } else {
                    mLlCommentLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sends the token, articleId and the text as typed, so an empty box is posted as an empty
        // string.
        mBtnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", token);
                jsonObject.put("articleId", articleId);
                jsonObject.put("content", mEtCommentContent.getText().toString());
                RequestClass.postArticleComment(jsonObject.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LoggerUtils.d(ArticleDetailFragment.TAG, s);
                        JSONObject jsonObject1 = JSON.parseObject(s);
                        String code = jsonObject1.getString("code");
                        // Only code "200" closes the panel, clears the box and reloads the detail
                        // so the new comment appears. Any other code leaves the panel and the text
                        // as they are, with no message.
                        if (code.equals("200")) {
                            mLlCommentLayout.setVisibility(View.GONE);
                            mEtCommentContent.setText("");
                            initData();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        mTvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every share tap, replacing the previous one. Either
                // share option sends first, and the dialog is dismissed after any item tap,
                // including ids that match neither case.
                wxShareDialog.setOnItemClickListener(new WXShareDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        switch (view.getId()) {
                            case R.id.ll_share_to_wx:
                                shareToWx();
                                break;
                            case R.id.ll_share_to_timeline:
                                shareToTimeline();
                                break;
                        }
                        wxShareDialog.dismiss();
                    }
                });
                // The guard stops a second tap from showing the same dialog fragment while it is
                // already added.
                if (!wxShareDialog.isAdded()) {
                    wxShareDialog.show(getBaseActivity().getSupportFragmentManager(), "WXShareDialog");
                }
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        // The token is read before the first load, and the comment handler reads this field when
        // the button is tapped.
        token = SharedPrefrenceUtils.getString(getBaseActivity(), "token", "");
        initData();

    }

    /**
     * Sends the article as a webpage message to the timeline scene held in mTargetScene. The
     * message carries the current title and description, plus the logo drawable turned into bytes
     * by PhotoUtils as the thumbnail.
     */
    private void shareToTimeline() {
        WXWebpageObject webpageObject = new WXWebpageObject();
        if (TextUtils.isEmpty(articleUrl)) {
            articleUrl = RequestClass.HOST;
        }
        webpageObject.webpageUrl = articleUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObject);
        wxMediaMessage.title = articleTitle;
        wxMediaMessage.description = articleDesc;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        wxMediaMessage.thumbData = PhotoUtils.bmpToByteArray(thumb, true);
        // 构造一个请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current milliseconds, e.g.
        // "webpage1700", so repeated shares get distinct ids unless two fall in the same
        // millisecond.
        req.transaction = buildTransaction("webpage");
        req.message = wxMediaMessage;
        req.scene = mTargetScene;
        api.sendReq(req);
    }

    /**
     * Same message as shareToTimeline; the only difference is the scene, which is fixed to the
     * session (chat) scene instead of reading mTargetScene.
     */
    private void shareToWx() {
        WXWebpageObject webpageObject = new WXWebpageObject();
        if (TextUtils.isEmpty(articleUrl)) {
            articleUrl = RequestClass.HOST;
        }
        webpageObject.webpageUrl = articleUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObject);
        wxMediaMessage.title = articleTitle;
        wxMediaMessage.description = articleDesc;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        wxMediaMessage.thumbData = PhotoUtils.bmpToByteArray(thumb, true);
        // 构造一个请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = wxMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Posts only articleId. On code "200" it fills the title, time and HTML body from "data",
     * stores its "url" for sharing and rebuilds the comment rows from "comArtList".
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("articleId", articleId);
        RequestClass.postArticleDetail(jsonObject.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                LoggerUtils.d(ArticleDetailFragment.TAG, s);
                JSONObject jsonObject = JSON.parseObject(s);
                String code = jsonObject.getString("code");
                if (code.equals("200")) {
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    String title = jsonObjectData.getString("title");
                    String createTime = jsonObjectData.getString("createTime");
                    String content = jsonObjectData.getString("content");
                    JSONArray comArtList = jsonObjectData.getJSONArray("comArtList");
                    // Storing the url here lets later shares use the article's own link instead of
                    // the host fallback.
                    articleUrl = jsonObjectData.getString("url");

                    mTvArticleTitle.setText(title);
                    mTvCreateTime.setText(createTime);
                    // Links tapped inside the HTML body are opened in WebBrowserActivity, with the
                    // tapped url passed as the "url" extra.
                    mRetWeb.setUrlLoadingListener(new RichEditor.OnLoadingListener() {
                        @Override
                        public boolean onWebUrlLoading(String url) {
                            Intent intent = new Intent(getBaseActivity(), WebBrowserActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            return true;
                        }
                    });
                    mRetWeb.setHtmlText(content);
                    // Clearing the old rows first keeps a reload after posting a comment from
                    // listing the earlier comments twice.
                    mLlCommentList.removeAllViews();
                    for (int i = 0; i < comArtList.size(); i++) {
                        JSONObject commentItem = comArtList.getJSONObject(i);
                        String plContent = commentItem.getString("plContent");
                        String plrName = commentItem.getString("plrName");

                        // Each row is inflated without a parent and then added to the list, one
                        // row per array element, so an empty array leaves the list empty.
                        View inflate = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_comment_content, null);
                        AppCompatTextView tvUserName = inflate.findViewById(R.id.tv_comment_user_name);
                        AppCompatTextView tvCommentContent = inflate.findViewById(R.id.tv_comment_content);

                        // The name gets a trailing colon, e.g. "Li" becomes "Li:", with the
                        // comment text in the separate view beside it.
                        tvUserName.setText(plrName + ":");
                        tvCommentContent.setText(plContent);
                        mLlCommentList.addView(inflate);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed load only shows a toast and leaves whatever was shown before, including
                // the argument's contact lines.
                Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null type yields just the milliseconds, e.g. "1700"; otherwise the type is prefixed, as in
     * "webpage1700".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
