/*
 * Shows one recruitment posting. onBindView finds the views, sets the click handlers, then reads
 * the posting id from the fragment arguments and sends it with the employ-detail request. That
 * request's success callback fills the text fields, banner image, rich-text sections and label
 * tags. It also stores the phone, QQ number, ids and share title, description and url in fields
 * that the click handlers read later, so calling, QQ chat, applying and sharing see empty or null
 * values until the response has arrived. Sharing builds a WeChat webpage message sent either to
 * one chat or to the timeline.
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
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.release.Release_apply_Fragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.PhotoUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.dalmedor.yxrcw.widget.FlowLayout;
import com.dalmedor.yxrcw.widget.TagAdapter;
import com.dalmedor.yxrcw.widget.TagFlowLayout;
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
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RecruitmentFragment extends YXFragment{
    private ImageView mIvBack,mIvBanner;
    private TextView mTvEmployTitle,
            mTvCreateTime,
            mTvSex,
            mTvProvince,
            mTvCity,
            mTvStartTime,
            mTvEducational,
            mTvExperience,
            mTvSalary,
            mTvEndTime,
            mTvLinkName,
            mTvLinkPhone,
            mTvQq,
            mTvWx,
            mTvCall,
            mTvShare,
            mTvPosType;

    private static final String TAG = "RecruitmentFragment";

    private LinearLayout mLlToApply,mLlTalkWithQq;
    private TagFlowLayout mTflLabels;
    private String token = "";
    /**
     * Filled from the detail response's id field and sent as resumeId when applying; it stays
     * empty until that response arrives, as does mCompanyId.
     */
    private String mResumeId = "";
    private String mCompanyId = "";
    private RichEditText mRetRequire,mRetCompanyIntro;
    private RichText richText;
    private String mPhone = "";
    /**
     * A single dialog instance reused for every share click, which is why the click handler checks
     * isAdded before showing it.
     */
    private WXShareDialog wxShareDialog = new WXShareDialog();
    /**
     * Set from the arguments in onBindView; when true, the back button finishes the whole activity
     * instead of popping this fragment.
     */
    private boolean mFromPush;
    /**
     * Null until the detail response arrives; the QQ row's click handler ignores a null or empty
     * value.
     */
    private String mQq;
    /**
     * Shared by both banner loads: it caches every version on disk and turns off the load
     * animation.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();

    @Override
    public Object setLayout() {
        return R.layout.fragment_recruitment;
    }

    private IWXAPI api;
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        api = WXAPIFactory.createWXAPI(getBaseActivity(),"YOUR_WECHAT_APP_ID",false);
        mIvBack = view.findViewById(R.id.iv_back);
        mTvEmployTitle = view.findViewById(R.id.tv_employ_title);
        mTvCreateTime = view.findViewById(R.id.tv_create_time);
        mTvSex = view.findViewById(R.id.tv_sex);
        mTvProvince = view.findViewById(R.id.tv_province);
        mTvCity = view.findViewById(R.id.tv_city);
        mTvStartTime = view.findViewById(R.id.tv_start_time);
        mTvEducational = view.findViewById(R.id.tv_educational);
        mTvExperience = view.findViewById(R.id.tv_experience);
        mTvSalary = view.findViewById(R.id.tv_salary);
        mTvEndTime = view.findViewById(R.id.tv_end_time);
        mTvLinkName = view.findViewById(R.id.tv_link_name);
        mTvLinkPhone = view.findViewById(R.id.tv_link_phone);
        mTvQq = view.findViewById(R.id.tv_qq);
        mTvWx = view.findViewById(R.id.tv_wx);
        mRetRequire = view.findViewById(R.id.ret_require);
        mRetCompanyIntro = view.findViewById(R.id.ret_company_intro);
        mIvBanner = view.findViewById(R.id.iv_banner);
        mTflLabels = view.findViewById(R.id.tfl_labels);
        mLlTalkWithQq = view.findViewById(R.id.ll_talk_with_qq);
        mLlToApply = view.findViewById(R.id.ll_to_apply);
        mTvCall =view.findViewById(R.id.tv_call);
        mTvShare = view.findViewById(R.id.tv_share);
        mTvPosType = view.findViewById(R.id.tv_pos_type);

        // Read once per view binding; an empty string when no token is stored, and toApplyJob
        // sends it as it is.
        token = SharedPrefrenceUtils.getString(getBaseActivity(), "token", "");

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFromPush) {
                    _mActivity.finish();
                } else {
                    pop();
                }
            }
        });

        mTvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item listener is replaced on every share click. Whichever row is tapped, the
                // dialog is dismissed afterwards, so ids other than the two share rows only close
                // it.
                wxShareDialog.setOnItemClickListener(new WXShareDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        switch (v.getId()) {
                            case R.id.ll_share_to_wx: {
                                shareToWx();
                                break;
                            }
                            case R.id.ll_share_to_timeline: {
                                shareToTimeline();
                                break;
                            }
                            default:{

                            }
                        }
                        wxShareDialog.dismiss();
                    }

                });
                // Showing the same DialogFragment instance while it is already added would fail,
                // so a second tap while it is open does nothing.
                if (!wxShareDialog.isAdded()) {
                    wxShareDialog.show(getBaseActivity().getSupportFragmentManager(), "WXShareDialog");
                }
            }
        });


        mLlTalkWithQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mQq)) {
                    toQq(mQq);
                }
            }
        });

        mLlToApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toApplyJob(v);
            }
        });

        mTvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(mPhone);
            }
        });

        Bundle arguments = getArguments();
        // The arguments must hold data as a JSON string with an id field; fromPush is optional and
        // reads as false when absent.
        String data = arguments.getString("data");
        mFromPush = arguments.getBoolean("fromPush");

        String recruitId = JSON.parseObject(data).getString("id");

        JSONObject obj = new JSONObject();
        obj.put("recuitId",recruitId);
        RequestClass.postEmployDetail(obj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                LoggerUtils.d("招聘详情",s);
                JSONObject jsonObject = JSON.parseObject(s);
                String code = jsonObject.getString("code");

                // Only code 200 fills the screen; any other code, and onFailure, leave the views
                // as the layout defines them.
                if (code.equals("200")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject banner = data.getJSONObject("banner");
                    String bannerImage = banner.getString("image");
                    String memberImage = banner.getString("memberImage");
                    String companyName = data.getString("companyName");
                    String employJobName = data.getString("employJobName");
                    // The job name and, below, the creation time are also used as the WeChat share
                    // title and description.
                    mShareTitle = employJobName;
                    String createTime = data.getString("createTime");
                    mShareDesc = createTime;
                    String sex = data.getString("sex");
                    String educational = data.getString("educational");
                    String province = data.getString("province");
                    String experience = data.getString("experience");
                    String city = data.getString("city");
                    String salary = data.getString("salary");
                    String startTime = data.getString("startTime");
                    String endTime = data.getString("endTime");
                    JSONArray labels = data.getJSONArray("labels");
                    String linkName = data.getString("linkName");
                    String linkPhone = data.getString("linkPhone");
                    String positionType = data.getString("positionType");//职位类别
                    mPhone = linkPhone;
                    String qq = data.getString("qq");
                    mQq = qq;
                    String wx = data.getString("wx");
                    String description = data.getString("description");
                    String companyIntro = data.getString("companyIntro");
                    mResumeId = data.getString("id");
                    mCompanyId = data.getString("companyId");
                    // Share url from the response; the share methods replace it with
                    // RequestClass.HOST if it is empty.
                    mShareUrl = data.getString("url");

                    // The unit suffix is stripped, then the range is split on the dash; for
                    // example "8000-12000元/月" becomes ["8000","12000"].
                    String newSalary = salary.replaceAll("元/月", "");
                    String[] split = newSalary.split("-");
                    LoggerUtils.d(TAG,split);
                    String minS = "";
                    String maxS = "";
                    // Each side that matches the numeric pattern is divided by 1000 and truncated
                    // to an int before the 千 suffix is added, so 8000 gives 8千 and 3500 gives 3千.
                    // A side that does not match is shown as it is.
                    if (split.length == 2) {
                        String regex = "-?[0-9]+\\.?[0-9]*";
                        Pattern pattern = Pattern.compile(regex);

                        if (pattern.matcher(split[0]).matches()) {
                            // The int cast truncates rather than rounds, so values under 1000 such
                            // as 500 show as 0千.
                            minS = (int)(Double.parseDouble(split[0])/1000) + "千";
                        } else {
                            minS = split[0];
                        }

                        if (pattern.matcher(split[1]).matches()) {
                            maxS = (int)(Double.parseDouble(split[1])/1000) + "千";
                        } else {
                            maxS = split[1];
                        }

                    } else {
                        // A value without a dash, or one with more than one dash, takes this
                        // branch and uses only the first piece for both ends. For example "5000"
                        // gives 5千 for min and max, and then prints once.
                        String regex = "-?[0-9]+\\.?[0-9]*";
                        Pattern pattern = Pattern.compile(regex);
                        LoggerUtils.d(TAG,pattern.matcher(split[0]).matches());
                        if (pattern.matcher(split[0]).matches()) {
                            minS = (int)(Double.parseDouble(split[0])/1000) + "千";
                            maxS = (int)(Double.parseDouble(split[0])/1000) + "千";
                        } else {
                            minS = split[0];
                            maxS = split[0];
                        }
                    }

                    String printSalary = "";
                    // When both ends come out the same, the range collapses to a single value, so
                    // "5000-5999" prints just "5千".
                    if (!minS.equals(maxS)) {
                        printSalary = minS + "-" + maxS;
                    } else {
                        printSalary = minS;
                    }

                    mTvEmployTitle.setText("" + companyName + "：" + "招聘" + employJobName);
                    mTvCreateTime.setText(createTime);
                    mTvSex.setText("性别：" + sex);
                    mTvProvince.setText("工作省份：" + province);
                    mTvCity.setText("工作地点：" + city);
                    mTvStartTime.setText("开始时间：" + startTime);
                    mTvEducational.setText("学历要求：" + educational);
                    mTvExperience.setText("工作经验：" + experience);
                    mTvSalary.setText("薪资(元/月)：" + printSalary);
                    mTvEndTime.setText("结束时间：" + endTime);
                    mTvLinkName.setText("联系人：" + linkName);
                    mTvLinkPhone.setText("联系电话：" + linkPhone);
                    mTvQq.setText("QQ：" + qq);
                    mTvWx.setText("微信：" + wx);

                    LoggerUtils.d(TAG,bannerImage);
                    // The member image is used whenever the banner image is empty or is the
                    // literal text "null"; otherwise the banner image is loaded. Both use the same
                    // crop and placeholder.
                    if (TextUtils.isEmpty(bannerImage) || "null".equals(bannerImage)) {
                        Glide.with(getBaseActivity())
                                .load(memberImage)
                                .apply(IMAGE_OPTIONS.centerCrop()
                                .placeholder(R.drawable.no_image))
                                .into(mIvBanner);
                    } else {
                        Glide.with(getBaseActivity())
                                .load(bannerImage)
                                .apply(IMAGE_OPTIONS.centerCrop()
                                .placeholder(R.drawable.no_image))
                                .into(mIvBanner);
                    }


                    // The description and company intro are treated as HTML and rendered by the
                    // rich edit views.
                    mRetRequire.setHtmlText(description);
                    mRetCompanyIntro.setHtmlText(companyIntro);

                    mTvPosType.setText("职位类别：" + positionType);

                    // Labels are copied into a string list in the response's order, and each one
                    // is shown as an inflated label item in the flow layout.
                    List<String> labelLists = new ArrayList<>();
                    for (int i = 0; i < labels.size(); i++) {
                        labelLists.add(labels.getString(i));
                    }
                    TagAdapter tagAdapter = new TagAdapter<String>(labelLists) {
                        @Override
                        public View getView(FlowLayout parent, int position, String o) {
                            // Inflated without a parent, so layout params on the item's root are
                            // not applied from a parent here.
                            View inflate = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_employ_label, null);
                            AppCompatTextView tvEmployLabel = inflate.findViewById(R.id.tv_employ_label);
                            tvEmployLabel.setText(o);
                            return inflate;
                        }
                    };
                    mTflLabels.setAdapter(tagAdapter);

                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
    /**
     * Written by the detail callback and read when sharing; a share before the response arrives
     * sends an empty title and description.
     */
    private String mShareDesc = "";
    private String mShareUrl = "";
    private String mShareTitle = "";
    private void shareToTimeline() {
        WXWebpageObject webpageObject = new WXWebpageObject();
        // The fallback is written back into the field, so later shares keep using the host url.
        if (TextUtils.isEmpty(mShareUrl)) {
            mShareUrl = RequestClass.HOST;
        }
        webpageObject.webpageUrl = mShareUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObject);
        wxMediaMessage.title = mShareTitle;
        wxMediaMessage.description = mShareDesc;
        // The app logo is decoded on each share and converted to bytes as the message thumbnail;
        // the true argument is passed through to PhotoUtils.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        wxMediaMessage.thumbData = PhotoUtils.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current milliseconds, giving each
        // request a distinct tag.
        req.transaction = buildTransaction("webpage");
        req.message = wxMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // The sendReq result is only logged; a false result gives the user no message.
        boolean getResult = api.sendReq(req);
        LoggerUtils.d(TAG,getResult);
    }

    /**
     * Builds the same message as shareToTimeline and differs only in the target scene and the
     * extra log of the message.
     */
    private void shareToWx() {
        WXWebpageObject webpageObject = new WXWebpageObject();
        if (TextUtils.isEmpty(mShareUrl)) {
            mShareUrl = RequestClass.HOST;
        }
        webpageObject.webpageUrl = mShareUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObject);
        wxMediaMessage.title = mShareTitle;
        wxMediaMessage.description = mShareDesc;

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        wxMediaMessage.thumbData = PhotoUtils.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = wxMediaMessage;
        // A session share goes to a single chat and uses the post's url.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        LoggerUtils.d(TAG,JSON.toJSONString(wxMediaMessage));
        boolean getResult = api.sendReq(req);
        LoggerUtils.d(TAG,getResult);
    }


    /**
     * Posts the token and the stored posting and company ids. Code 200 shows a success toast, 211
     * opens the apply tips popup anchored to the tapped view, and any other code shows the
     * server's message.
     */
    private void toApplyJob(View v) {
        JSONObject json = new JSONObject();
        json.put("token",token);
        json.put("resumeId",mResumeId);
        json.put("companyId",mCompanyId);

        RequestClass.postToApplyJob(json.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                LoggerUtils.d(TAG,s);
                JSONObject jsonObject = JSON.parseObject(s);
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("message");
                if (code.equals("200")) {
                    Toast.makeText(getBaseActivity(), "申请成功", Toast.LENGTH_SHORT).show();
                } else {
                    //211 弹出申请提示对话框
                    if (code.equals("211")) {
                        initApplyTipsDialog(v);
                    } else {
                        Toast.makeText(getBaseActivity(),msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request gives only a network-error toast; nothing is retried.
                Toast.makeText(getBaseActivity(),"网络错误", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 检查QQ是否安装
     */
    private boolean isQQClientAvailable(Context context) {
        // Scans every installed package and returns true on the first name matching either QQ
        // package, ignoring case; a null list counts as not installed.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        if(installedPackages != null){
            for(int i = 0; i < installedPackages.size(); i++){
                PackageInfo packageInfo = installedPackages.get(i);
                String packageName = packageInfo.packageName;
                if(packageName.equalsIgnoreCase("com.tencent.qqlite")
                        || packageName.equalsIgnoreCase("com.tencent.mobileqq")){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查Intent是否有效
     */
    private boolean isValidIntent(Context context, Intent intent){
        PackageManager packageManager = context.getPackageManager();
        // True when at least one activity can handle the intent, which lets the caller avoid
        // starting an intent nothing can receive.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }

    private void toQq(String targetNum) {
        if (isQQClientAvailable(getBaseActivity())) {
            // The QQ number is appended to the chat url as uin. The chat opens only if a QQ
            // package is installed and some activity resolves the url; otherwise the tap does
            // nothing.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + targetNum;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (isValidIntent(getBaseActivity(), intent)) {
                startActivity(intent);
            }
        }
    }


    /**
     * An empty number, for example before the detail response has arrived, returns without effect.
     * ACTION_DIAL opens the dialer with the number filled in instead of placing the call.
     */
    private void call(String phone) {
        if(TextUtils.isEmpty(phone)) return;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:"+ phone);
        intent.setData(data);
        startActivity(intent);
    }
    private String buildTransaction(final String type) {
        // A null type gives only the millisecond digits; otherwise the type is prefixed, as in
        // "webpage" followed by the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private PopupWindow mPopWindow;
    /**
     * Each call builds a new popup and stores it in mPopWindow, which the button handlers dismiss.
     * It is centred in the window of the given view and wraps its content.
     */
    private void initApplyTipsDialog(View v){
        View inflate = LayoutInflater.from(getBaseActivity()).inflate(R.layout.dialog_apply_tips, null);
        mPopWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(null);
        mPopWindow.setFocusable(true);
        // Focusable plus outside-touchable lets a touch outside the popup dismiss it, which in
        // turn runs the dismiss listener.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Every way of closing the popup restores full window alpha, undoing the 0.5 dimming
        // applied just below.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        darkenBackgroud(0.5f);
        TextView tvCancel = inflate.findViewById(R.id.qx);
        TextView tvConfirm = inflate.findViewById(R.id.qd);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the apply-release fragment first, then dismisses the popup so the
                // background alpha returns to 1.
                getBaseActivity().start(new Release_apply_Fragment());
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Sets the alpha of the activity's whole window, with 0.5 dimming it while the popup is up and
     * 1 restoring it. The new attributes take effect only once they are set back on the window.
     */
    private void darkenBackgroud(Float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        // The dim-behind flag is added on every call, including the restoring call with alpha 1.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

}
