/*
 * Sends each backend call as an HTTP POST whose path is the call's own name, with a JSON text
 * body, and reports the outcome through an HttpCallBack. Each public method passes its endpoint
 * name to post, which builds the request and queues it on the OkHttp client shared through
 * OkHttpUtils. OkHttp's callback thread hands the result to deliver, which reposts it to the main
 * looper. Two publishing calls first merge a second JSON object into the first. HOST is read on
 * every post, so changing it affects only requests built afterwards.
 */
package com.dalmedor.yxrcw.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Every backend call: POST HOST + "/" + method name, the JSON text as the body.
 * Callbacks always run on the main thread; the methods may be called from any thread.
 */
public class RequestClass {

    // The one backend address: the system property yxrcw.host, else this machine on port 8080; the start
    // command and the tests assign the field to the address of the stand-in they started.
    public static String HOST = System.getProperty("yxrcw.host", "http://127.0.0.1:8080");

    /**
     * The content type for every body; because a charset is named, RequestBody.create encodes the
     * text as UTF-8.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static void post(String method, String json, final HttpCallBack cb) {
        // A null json is replaced by an empty body, since RequestBody.create would throw
        // NullPointerException on null text.
        Request request = new Request.Builder()
                .url(HOST + "/" + method)
                .post(RequestBody.create(JSON_TYPE, json == null ? "" : json))
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads, so neither callback below runs on
        // the caller's thread.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures before any reply, such as no connection, a timeout or cancellation, go
                // straight to deliver with the IOException.
                deliver(cb, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full before the status check, so an error reply's body
                    // is read and then discarded.
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        deliver(cb, body, null);
                    } else {
                        deliver(cb, null, new IOException("HTTP " + response.code() + " " + call.request().url()));
                    }
                } catch (IOException e) {
                    // Reading the body can itself fail partway through; that error also reaches cb
                    // as a failure.
                    deliver(cb, null, e);
                } finally {
                    // Releases the response on every path, including when reading the body threw.
                    response.close();
                }
            }
        });
    }

    /**
     * Wraps the result in a Runnable posted to the main looper's queue, so cb runs later on the UI
     * thread even when post was called from it. On failure, body is null.
     */
    private static void deliver(final HttpCallBack cb, final String body, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // e, not body, decides the outcome, so a successful reply always reaches onSuccess
                // with whatever body text was read.
                if (e == null) {
                    cb.onSuccess(body);
                } else {
                    cb.onFailure(e);
                }
            }
        });
    }

    // The keys of contentJson (the rich-text content) are added to those of json.
    private static String merge(String json, String contentJson) {
        // Parses both texts with fastjson. Malformed text throws JSONException here, on the
        // caller's thread, before any request is queued.
        JSONObject body = JSON.parseObject(json);
        JSONObject content = JSON.parseObject(contentJson);
        // A json that parses to null still yields an object, so only the content keys are sent.
        if (body == null) {
            body = new JSONObject();
        }
        if (content != null) {
            // putAll lets content win on shared keys: {"a":1,"b":2} merged with {"b":3,"c":4}
            // gives {"a":1,"b":3,"c":4}.
            body.putAll(content);
        }
        // Serialises the merged object back to text for post.
        return body.toJSONString();
    }

    // Account
    public static void postLogin(String json, HttpCallBack cb) { post("postLogin", json, cb); }
    /**
     * Each wrapper passes its json unchanged to the endpoint of its own name; only
     * postReleaseInformation and postPublishShopTransfer reshape the body first.
     */
    public static void postRegis(String json, HttpCallBack cb) { post("postRegis", json, cb); }
    public static void postSendSms(String json, HttpCallBack cb) { post("postSendSms", json, cb); }
    public static void postRetrieve(String json, HttpCallBack cb) { post("postRetrieve", json, cb); }
    public static void postModify(String json, HttpCallBack cb) { post("postModify", json, cb); }
    public static void postModify2(String json, HttpCallBack cb) { post("postModify2", json, cb); }
    public static void postSetting(String json, HttpCallBack cb) { post("postSetting", json, cb); }
    public static void postWxLogin(String json, HttpCallBack cb) { post("postWxLogin", json, cb); }
    public static void postQqLogin(String json, HttpCallBack cb) { post("postQqLogin", json, cb); }

    // Profile, VIP, user centre
    public static void postUser(String json, HttpCallBack cb) { post("postUser", json, cb); }
    public static void postPersonal(String json, HttpCallBack cb) { post("postPersonal", json, cb); }
    public static void postPersonal2(String json, HttpCallBack cb) { post("postPersonal2", json, cb); }
    /**
     * The image travels inside the JSON text like any other field; no multipart body is built
     * here.
     */
    public static void postUploadImage(String json, HttpCallBack cb) { post("postUploadImage", json, cb); }
    public static void postWxPayPage(String json, HttpCallBack cb) { post("postWxPayPage", json, cb); }
    public static void postWxPayOrder(String json, HttpCallBack cb) { post("postWxPayOrder", json, cb); }
    public static void postPay(String json, HttpCallBack cb) { post("postPay", json, cb); }
    public static void postAbout_us(String json, HttpCallBack cb) { post("postAbout_us", json, cb); }
    public static void postHelp_center(String json, HttpCallBack cb) { post("postHelp_center", json, cb); }
    public static void postOptions(String json, HttpCallBack cb) { post("postOptions", json, cb); }

    // Index, articles, search, comments
    public static void postIndex(String json, HttpCallBack cb) { post("postIndex", json, cb); }
    public static void postArticleList(String json, HttpCallBack cb) { post("postArticleList", json, cb); }
    public static void postSearchArticles(String json, HttpCallBack cb) { post("postSearchArticles", json, cb); }
    public static void postArticleDetail(String json, HttpCallBack cb) { post("postArticleDetail", json, cb); }
    public static void postArticleComment(String json, HttpCallBack cb) { post("postArticleComment", json, cb); }
    public static void postManagement(String json, HttpCallBack cb) { post("postManagement", json, cb); }
    public static void postReplyComment(String json, HttpCallBack cb) { post("postReplyComment", json, cb); }
    public static void postChangeAudit(String json, HttpCallBack cb) { post("postChangeAudit", json, cb); }
    public static void postDeleteArticleComment(String json, HttpCallBack cb) { post("postDeleteArticleComment", json, cb); }

    // Article publishing
    public static void postSaveUpdateArticlePage(String json, HttpCallBack cb) { post("postSaveUpdateArticlePage", json, cb); }
    /**
     * Merges contentJson into json so the server gets one object; a key present in both takes its
     * value from contentJson.
     */
    public static void postReleaseInformation(String json, String contentJson, HttpCallBack cb) { post("postReleaseInformation", merge(json, contentJson), cb); }
    public static void postArticleFormData(String json, HttpCallBack cb) { post("postArticleFormData", json, cb); }
    public static void postReleaseArticle(String json, HttpCallBack cb) { post("postReleaseArticle", json, cb); }
    public static void postDeleteArticleById(String json, HttpCallBack cb) { post("postDeleteArticleById", json, cb); }

    // Shop transfer
    public static void postShopTransferList(String json, HttpCallBack cb) { post("postShopTransferList", json, cb); }
    public static void postTransferDetail(String json, HttpCallBack cb) { post("postTransferDetail", json, cb); }
    public static void postShopTransferFormData(String json, HttpCallBack cb) { post("postShopTransferFormData", json, cb); }
    /**
     * Same merge as postReleaseInformation, sent to postPublishShopTransfer.
     */
    public static void postPublishShopTransfer(String json, String contentJson, HttpCallBack cb) { post("postPublishShopTransfer", merge(json, contentJson), cb); }
    public static void postReleaseStores(String json, HttpCallBack cb) { post("postReleaseStores", json, cb); }
    public static void postDeleteStoreById(String json, HttpCallBack cb) { post("postDeleteStoreById", json, cb); }
    public static void postStoresTransferData(String json, HttpCallBack cb) { post("postStoresTransferData", json, cb); }

    // Recruitment and résumés
    public static void postEmployList(String json, HttpCallBack cb) { post("postEmployList", json, cb); }
    public static void postEmployDetail(String json, HttpCallBack cb) { post("postEmployDetail", json, cb); }
    public static void postToApplyJob(String json, HttpCallBack cb) { post("postToApplyJob", json, cb); }
    public static void postRecuitmentFormData(String json, HttpCallBack cb) { post("postRecuitmentFormData", json, cb); }
    public static void postPublishRecruitment(String json, HttpCallBack cb) { post("postPublishRecruitment", json, cb); }
    /**
     * Posts to postRecruitment, a path separate from postPublishRecruitment above.
     */
    public static void postRecruitment(String json, HttpCallBack cb) { post("postRecruitment", json, cb); }
    public static void postDeleteResumeById(String json, HttpCallBack cb) { post("postDeleteResumeById", json, cb); }
    public static void postApplyList(String json, HttpCallBack cb) { post("postApplyList", json, cb); }
    public static void postApplyDetail(String json, HttpCallBack cb) { post("postApplyDetail", json, cb); }
    public static void postApplyFormData(String json, HttpCallBack cb) { post("postApplyFormData", json, cb); }
    /**
     * Like the rest, returns before the reply, which arrives later through cb.
     */
    public static void postPublishApply(String json, HttpCallBack cb) { post("postPublishApply", json, cb); }
}
