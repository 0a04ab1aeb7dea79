/*
 * Shows one job applicant's details. It reads the "data" argument as JSON, posts its "id" with the
 * saved login token to the apply-detail request, and fills the labelled text views, the HTML
 * comment and the photo from the reply's "data" object when the reply code is "200". That same
 * reply stores the phone, QQ number and share title, description and URL in fields, which the
 * call, QQ and WeChat share handlers read later. Until a good reply arrives those fields stay
 * empty, so call and QQ do nothing and a share goes out with empty text and the host URL.
 */
package com.dalmedor.yxrcw.Fragments.details;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.PhotoUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.dalmedor.yxrcw.wx.WXShareDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.rentenix.richedittext.RichEditText;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * A fragment whose layout, views and click handlers are all set up in onBindView; the network
 * reply is the only thing that changes its shared fields afterwards.
 */
public class ProfessionalFragment extends YXFragment {

    private static final String TAG = "ProfessionalFragment";

    private ImageView mIvBack;
    private TextView mTvJobName;
    private TextView mTvCreateTime;
    private TextView mTvName;
    private TextView mTvSex;
    private TextView mTvAge;
    private TextView mTvPhone;
    private TextView mTvQq;
    private TextView mTvExperience;
    private TextView mTvApplyEducation;
    private TextView mTvJobType;
    private TextView mTvCity;
    private TextView mTvAddress;
    private TextView mTvExpectCity;
    private TextView mTvExpectSalary;
    private TextView mTvExpectJobCategory;
    private TextView mTvExpectIndustry;
    private RichEditText mRetComment;
    private ImageView mIvPhoto;
    private LinearLayout mLlTalkWithQq;
    private LinearLayout mLlToCall;
    private TextView mTvCall;
    private TextView mTvShare;

    /**
     * One static set of Glide options shared by every instance: images are cached on disk and
     * shown without animation, and the load below adds centre cropping and a placeholder.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();
    /**
     * These fields start as empty strings, not null, so the TextUtils.isEmpty checks in call, the
     * QQ handler and the share methods work before any reply arrives.
     */
    private String mPhone = "";
    private String token;
    /**
     * A single dialog instance serves every tap on the share button, so its listener and added
     * state carry over between taps.
     */
    private WXShareDialog wxShareDialog = new WXShareDialog();
    private String mShareUrl = "";
    private String mShareTitle = "";
    private String mShareDesc = "";
    private IWXAPI api;
    /**
     * Set from the "fromPush" argument. A missing key reads as false, so back then pops the
     * fragment.
     */
    private boolean mFromPush;
    private String mQq = "";

    @Override
    public Object setLayout() {
        return R.layout.fragment_professional;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // The WeChat API object is created each time the view is bound, and both share methods
        // send through it.
        api = WXAPIFactory.createWXAPI(getBaseActivity(), "YOUR_WX_APP_ID", false);
        mIvBack = rootView.findViewById(R.id.iv_back);
        mTvJobName = rootView.findViewById(R.id.tv_job_name);
        mTvCreateTime = rootView.findViewById(R.id.tv_create_time);
        mTvName = rootView.findViewById(R.id.tv_name);
        mTvSex = rootView.findViewById(R.id.tv_sex);
        mTvAge = rootView.findViewById(R.id.tv_age);
        mTvPhone = rootView.findViewById(R.id.tv_phone);
        mTvQq = rootView.findViewById(R.id.tv_qq);
        mTvExperience = rootView.findViewById(R.id.tv_experience);
        mTvApplyEducation = rootView.findViewById(R.id.tv_apply_educational);
        mTvJobType = rootView.findViewById(R.id.tv_job_type);
        mTvCity = rootView.findViewById(R.id.tv_city);
        mTvAddress = rootView.findViewById(R.id.tv_address);
        mTvExpectCity = rootView.findViewById(R.id.tv_expect_city);
        mTvExpectSalary = rootView.findViewById(R.id.tv_expect_salary);
        mTvExpectJobCategory = rootView.findViewById(R.id.tv_expect_job_category);
        mTvExpectIndustry = rootView.findViewById(R.id.tv_expect_industry);
        mRetComment = rootView.findViewById(R.id.ret_comment);
        mIvPhoto = rootView.findViewById(R.id.iv_photo);
        mLlTalkWithQq = rootView.findViewById(R.id.ll_talk_with_qq);
        mLlToCall = rootView.findViewById(R.id.ll_to_call);
        mTvCall = rootView.findViewById(R.id.tv_call);
        mTvShare = rootView.findViewById(R.id.tv_share);

        // When opened from a push notification there may be no fragment to return to, so back
        // finishes the whole activity instead of popping this fragment.
        mIvBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mFromPush) {
                            _mActivity.finish();
                        } else {
                            pop();
                        }
                    }
                });

        mTvShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is set again on every tap, replacing the previous one. It
                        // chooses the action by the clicked view's id and ignores the position.
                        // The dialog is dismissed after any item, including ids that match no
                        // case.
                        wxShareDialog.setOnItemClickListener(
                                new WXShareDialog.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        switch (view.getId()) {
                                            case R.id.ll_share_to_timeline:
                                                shareToTimeline();
                                                break;
                                            case R.id.ll_share_to_wx:
                                                shareToWx();
                                                break;
                                            default:
                                                break;
                                        }
                                        wxShareDialog.dismiss();
                                    }
                                });
                        // The tag lets the fragment manager find this dialog. The same dialog
                        // instance is reused on every tap, so a tap while it is still added (a
                        // quick second tap) shows nothing more.
                        if (!wxShareDialog.isAdded()) {
                            wxShareDialog.show(getBaseActivity().getSupportFragmentManager(), "WXShareDialog");
                        }
                    }
                });

        // Both the call row and the call text view dial the number stored from the reply. Before
        // the reply arrives they do nothing, because call returns early on an empty number.
        mLlToCall.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        call(mPhone);
                    }
                });

        mTvCall.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        call(mPhone);
                    }
                });

        mLlTalkWithQq.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The QQ chat is only attempted when the reply supplied a non-empty QQ
                        // number.
                        if (!TextUtils.isEmpty(mQq)) {
                            toQq(mQq);
                        }
                    }
                });

        // Falls back to an empty token when none has been saved, and the request is still sent
        // with it.
        token = SharedPrefrenceUtils.getString(getContext(), "token", "");
        // The code expects arguments that hold a "data" string parsing to a JSON object with an
        // "id". The id is sent under the key "jobsId".
        Bundle arguments = getArguments();
        String strData = arguments.getString("data");
        mFromPush = arguments.getBoolean("fromPush");
        JSONObject jsonObject = JSON.parseObject(strData);
        String jobId = jsonObject.getString("id");
        JSONObject paramObject = new JSONObject();
        paramObject.put("jobsId", jobId);
        paramObject.put("token", token);
        // The body is a JSON string such as {"jobsId": <id>, "token": <token>}. The views are only
        // filled from the callback, so they keep their layout defaults until it returns.
        RequestClass.postApplyDetail(
                paramObject.toJSONString(),
                new HttpCallBack() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure only a "network error" toast is shown. The views and stored
                        // fields keep their previous values, so call, QQ and share still see empty
                        // strings.
                        Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String result) {
                        LoggerUtils.json(TAG, result);
                        JSONObject jsonObject = JSON.parseObject(result);
                        // The code is compared as a string. Any value other than "200" leaves the
                        // page unfilled, with no message.
                        String code = jsonObject.getString("code");
                        if (code.equals("200")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String jobName = data.getString("jobName");
                            String createTime = data.getString("createTime");
                            // The job name and creation time become the title and description of
                            // any later WeChat share.
                            mShareTitle = jobName;
                            mShareDesc = createTime;
                            String name = data.getString("name");
                            String sex = data.getString("sex");
                            String age = data.getString("age");
                            String mobile = data.getString("mobile");
                            // Stored so the call handlers can dial it later. The display string
                            // below is built separately.
                            mPhone = mobile;
                            String qq = data.getString("qq");
                            mQq = qq;
                            String experience = data.getString("experience");
                            String educational = data.getString("educational");
                            String jobType = data.getString("jobType");
                            String city = data.getString("city");
                            String address = data.getString("address");
                            String expectCity = data.getString("expectCity");
                            String expectSalary = data.getString("expectSalary");
                            String expectJobCategory = data.getString("expectJobCategory");
                            String expectIndustry = data.getString("expectIndustry");
                            String comment = data.getString("comment");
                            String photo = data.getString("photo");
                            // A missing or empty "url" is replaced with the host address when a
                            // share is sent.
                            mShareUrl = data.getString("url");
                            // Only this field is normalised. Any other missing field is
                            // concatenated as the text "null" after its label.
                            if (TextUtils.isEmpty(expectJobCategory)) {
                                expectJobCategory = "";
                            }

                            mTvJobName.setText(jobName);
                            mTvCreateTime.setText(createTime);
                            mTvName.setText("姓名：" + name);
                            mTvSex.setText("性别：" + sex);
                            mTvAge.setText("年龄：" + age + "");
                            mTvPhone.setText("电话：" + mobile);
                            mTvQq.setText("QQ：" + qq);
                            mTvExperience.setText("工作经验：" + experience);
                            mTvApplyEducation.setText("学历：" + educational);
                            mTvJobType.setText("职业类别：" + jobType);
                            mTvCity.setText("工作地点：" + city);
                            mTvAddress.setText("当前住址：" + address);
                            mTvExpectCity.setText("期望工作地点：" + expectCity);
                            mTvExpectSalary.setText("期望月薪：" + expectSalary);
                            mTvExpectJobCategory.setText("期望工作性质：" + expectJobCategory);
                            mTvExpectIndustry.setText("期望从事行业：" + expectIndustry);
                            // The comment is rendered as HTML rather than plain text.
                            mRetComment.setHtmlText(comment);
                            // The photo is loaded into the image view with the no_image drawable
                            // shown as a placeholder while it loads.
                            Glide.with(getBaseActivity())
                                    .load(photo)
                                    .apply(
                                            IMAGE_OPTIONS
                                                    .centerCrop()
                                                    .placeholder(R.drawable.no_image)).into(mIvPhoto);
                        }
                    }
                });
    }

    /**
     * Sends the applicant page as a webpage link to WeChat Moments. Only the scene differs from
     * shareToWx.
     */
    private void shareToTimeline() {
        WXWebpageObject webpageObject = new WXWebpageObject();
        if (TextUtils.isEmpty(mShareUrl)) {
            // Writing the fallback back into the field means later shares reuse the host address
            // without checking again.
            mShareUrl = RequestClass.HOST;
        }
        webpageObject.webpageUrl = mShareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = mShareTitle;
        msg.description = mShareDesc;
        // The app logo is decoded on each share and converted to bytes to serve as the link's
        // thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.thumbData = PhotoUtils.bmpToByteArray(thumb, true);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A transaction such as "webpage" followed by the current millisecond count lets the reply
        // from WeChat be matched to this request.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * Sends the same webpage message as shareToTimeline, but to a single WeChat chat (the session
     * scene) instead of Moments.
     */
    private void shareToWx() {
        WXWebpageObject webpageObject = new WXWebpageObject();
        if (TextUtils.isEmpty(mShareUrl)) {
            mShareUrl = RequestClass.HOST;
        }
        webpageObject.webpageUrl = mShareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = mShareTitle;
        msg.description = mShareDesc;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.thumbData = PhotoUtils.bmpToByteArray(thumb, true);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, for the user to confirm. An
     * empty or null number returns before any intent is built.
     */
    private void call(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // A number such as 123 becomes the URI "tel:123".
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * Scans every installed package and returns true at the first whose name matches either QQ
     * package, ignoring case. A null package list gives false.
     */
    private boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when at least one activity can handle the intent, so startActivity is not
     * called for a scheme that no installed app accepts.
     */
    private boolean isValidIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (!activities.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both checks must pass before the chat opens. If QQ is absent or nothing handles the mqqwpa
     * URI, the tap does nothing and no message is shown.
     */
    private void toQq(String qq) {
        if (isQQClientAvailable(getBaseActivity())) {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (isValidIntent(getBaseActivity(), intent)) {
                startActivity(intent);
            }
        }
    }

    /**
     * A null type gives just the millisecond count, and any other type is prefixed to it. Two
     * calls in the same millisecond with the same type return the same string.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
