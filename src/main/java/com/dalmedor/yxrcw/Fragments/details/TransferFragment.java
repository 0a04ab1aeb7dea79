/*
 * Shows the detail page for one shop listing, given its id as a JSON string in the "data"
 * argument. onBindView finds the views and wires the back, share and call buttons, then posts that
 * id as "storeId" to RequestClass.postTransferDetail. A response with code "200" fills the image
 * banner, the text fields, the HTML description and a list of recommended shops, each of which
 * opens a new TransferFragment for its own id. The response handler also sets mShareTitle,
 * mShareDesc, mShareUrl and mPhone, which the share methods and call() read later, so what those
 * buttons send depends on whether the response has arrived.
 */
package com.dalmedor.yxrcw.Fragments.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.base.banner.Banner;
import com.dalmedor.yxrcw.base.banner.BannerCreator;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.PhotoUtils;
import com.dalmedor.yxrcw.wx.WXShareDialog;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.rentenix.richedittext.RichEditText;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout comes from setLayout(), and onBindView runs against the view built from it; all
 * request and click handling hangs off onBindView.
 */
public class TransferFragment extends YXFragment {
    private static final String TAG = "TransferFragment";

    /**
     * Created once per onBindView and used only by shareToWx and shareToTimeline to send requests
     * to WeChat.
     */
    private IWXAPI api;
    private ImageView mIvBack;
    private ConvenientBanner mCbShopImage;
    private TextView mTvShopName;
    private TextView mTvCreateTime;
    private TextView mTvRentPrice;
    private TextView mTvTransferPrice;
    private TextView mTvShopArea;
    private TextView mTvRentType;
    private TextView mTvCity;
    private TextView mTvLinkPhone;
    private TextView mTvYearSalary;
    private TextView mTvLinkName;
    private TextView mTvAddress;
    private TextView mTvShopNumber;
    private RichEditText mRetShopDesc;
    private LinearLayout mLlRecommandShopList;
    private TextView mTvCall;
    private TextView mTvShare;
    /**
     * One dialog instance is kept for the fragment's lifetime, so the isAdded() check in the share
     * handler can tell whether it is already showing.
     */
    private WXShareDialog wxShareDialog = new WXShareDialog();

    /**
     * Shared by every TransferFragment instance; it caches recommended-shop thumbnails on disk and
     * turns off Glide's fade-in.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();
    /**
     * These four start as empty strings rather than null, so the TextUtils.isEmpty checks in the
     * share methods and call() treat "not loaded yet" and "empty in the response" the same way.
     */
    private String mShareUrl = "";
    private String mShareTitle = "";
    private String mShareDesc = "";
    private RichText richText;
    private String mPhone = "";

    @Override
    public Object setLayout() {
        return R.layout.fragment_transfer;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        // The third argument, false, turns off the SDK's signature check for this app id.
        api = WXAPIFactory.createWXAPI(getBaseActivity(), "YOUR_WX_APP_ID", false);
        mIvBack = view.findViewById(R.id.iv_back);
        mCbShopImage = view.findViewById(R.id.cb_shop_images);
        mTvShopName = view.findViewById(R.id.tv_shop_name);
        mTvCreateTime = view.findViewById(R.id.tv_create_time);
        mTvRentPrice = view.findViewById(R.id.tv_rent_price);
        mTvTransferPrice = view.findViewById(R.id.tv_transfer_price);
        mTvShopArea = view.findViewById(R.id.tv_shop_area);
        mTvRentType = view.findViewById(R.id.tv_rent_type);
        mTvCity = view.findViewById(R.id.tv_city);
        mTvLinkPhone = view.findViewById(R.id.tv_link_phone);
        mTvYearSalary = view.findViewById(R.id.tv_year_salary);
        mTvLinkName = view.findViewById(R.id.tv_link_name);
        mTvAddress = view.findViewById(R.id.tv_address);
        mTvShopNumber = view.findViewById(R.id.tv_shop_number);
        mRetShopDesc = view.findViewById(R.id.ret_shop_desc);
        mLlRecommandShopList = view.findViewById(R.id.ll_recommand_shop_list);
        mTvShare = view.findViewById(R.id.tv_share);
        mTvCall = view.findViewById(R.id.tv_call);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
        mTvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every tap, replacing the last one. Any item id,
                // including unknown ones that reach default, still dismisses the dialog.
                wxShareDialog.setOnItemClickListener(new WXShareDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        switch (view.getId()) {
                            case R.id.ll_share_to_wx:
                                shareToWx();
                                break;
                            case R.id.ll_share_to_timeline:
                                shareToTimeline();
                                break;
                            default:
                        }
                        wxShareDialog.dismiss();
                    }
                });
                // A second tap while the dialog is already attached would add the same
                // DialogFragment again, so show() is called only when it is not yet added.
                if (!wxShareDialog.isAdded()) {
                    wxShareDialog.show(getBaseActivity().getSupportFragmentManager(), "WXShareDialog");
                }
            }
        });
        mTvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                call(mPhone);
            }
        });
        // Expects a "data" argument holding JSON with an "id" key. The recommended-shop click
        // handler further down builds exactly this shape, so every page opened from this one gets
        // a valid argument.
        Bundle preData = getArguments();
        String strData = preData.getString("data");
        JSONObject data = JSON.parseObject(strData);
        LoggerUtils.d(TAG, strData);
        String id = data.getString("id");
        JSONObject params = new JSONObject();
        params.put("storeId", id);
        // The callback fills views and fields only when it runs. Until then the page shows
        // whatever the layout holds.
        RequestClass.postTransferDetail(params.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                LoggerUtils.d(TAG, result);
                JSONObject resultObj = JSON.parseObject(result);
                String code = resultObj.getString("code");
                // The code is compared as a string, so a numeric 200 in the JSON also matches once
                // getString turns it into "200". Any other code leaves the page as the layout drew
                // it.
                if (code.equals("200")) {
                    JSONObject obj = resultObj.getJSONObject("data");
                    JSONArray bannerList = obj.getJSONArray("bannerList");
                    List<Banner> banners=new ArrayList<Banner>();
                    // Banners are collected first and handed to BannerCreator only after every
                    // other field is read, in one setDefault call.
                    for(int i=0;i<bannerList.size();i++){
                        JSONObject bannerObj = bannerList.getJSONObject(i);
                        String bid= bannerObj.getString("id");
                        String bimage = bannerObj.getString("image");
                        // The image path is appended directly to HOST with no separator added. For
                        // example, "/img/a.jpg" becomes HOST + "/img/a.jpg", so the path must
                        // carry its own leading slash if HOST lacks a trailing one.
                        String imageUrl = RequestClass.HOST+bimage;
                        Banner bannerItem=new Banner();
                        bannerItem.setId(bid);
                        bannerItem.setImageUrl(imageUrl);
                        banners.add(bannerItem);
                    }
                    String shopName = obj.getString("shopName");
                    // mShareTitle, mPhone, mShareUrl and mShareDesc are filled only here. Until
                    // a "200" response arrives, sharing sends an empty title with the fallback
                    // URL, and the call button does nothing.
                    mShareTitle=shopName;
                    String createTime = obj.getString("createTime");
                    String rentPrice = obj.getString("rentPrice");
                    String transferPrice = obj.getString("transferPrice");
                    String shopArea = obj.getString("shopArea");
                    String rentType = obj.getString("rentType");
                    String city = obj.getString("city");
                    String linkPhone = obj.getString("linkPhone");
                    mPhone=linkPhone;
                    String yearSalary = obj.getString("yearSalary");
                    String linkName = obj.getString("linkName");
                    String address = obj.getString("address");
                    String shopNumber = obj.getString("shopNumber");
                    String houseDesc = obj.getString("houseDesc");
                    mShareUrl=obj.getString("url");
                    // The share description is the raw createTime string, without the suffix added
                    // to the on-screen label below.
                    mShareDesc = createTime;
                    JSONArray recommandShopList = obj.getJSONArray("recommandShopList");
                    BannerCreator.setDefault(mCbShopImage, banners, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL, null);
                    mTvShopName.setText(shopName);
                    // Each text view gets its value with a fixed label prefix or suffix. Nulls
                    // from missing keys are concatenated as the text "null".
                    mTvCreateTime.setText(createTime + " 发布");
                    mTvRentPrice.setText(rentPrice);
                    mTvTransferPrice.setText(transferPrice);
                    mTvShopArea.setText(shopArea);
                    mTvRentType.setText("类型：" + rentType);
                    mTvCity.setText("所属区域：" + city);
                    mTvLinkPhone.setText("联系电话：" + linkPhone);
                    mTvYearSalary.setText("年纯收入：" + yearSalary);
                    mTvLinkName.setText("联系人：" + linkName);
                    mTvAddress.setText("地址：" + address);
                    mTvShopNumber.setText("房源编号：" + shopNumber);
                    mRetShopDesc.setHtmlText(houseDesc);
                    // Clearing first means that if the callback fills the page again, the
                    // recommended rows are rebuilt, not appended a second time.
                    mLlRecommandShopList.removeAllViews();
                    for(int i=0;i<recommandShopList.size();i++){
                        JSONObject itemObj = recommandShopList.getJSONObject(i);
                        // Declared final because the click listener created for this row captures
                        // it.
                        final String recomandShopId = itemObj.getString("shopId");
                        String recShopName = itemObj.getString("shopName");
                        String recTransferPrice = itemObj.getString("transferPrice");
                        String recRentPrice = itemObj.getString("rentPrice");
                        String recShopArea = itemObj.getString("shopArea");
                        String recRentType = itemObj.getString("rentType");
                        String recCity = itemObj.getString("city");
                        // Builds "area | type | city" from only the non-empty parts. For example,
                        // area "80", type "" and city "X" give "80 | X | " before the trim below
                        // and "80 | X" after it. If all three are empty, the text stays "" because
                        // lastIndexOf returns -1.
                        String recInfoText = "";
                        if (!TextUtils.isEmpty(recShopArea)) {
                            recInfoText = recInfoText + recShopArea + " | ";
                        }
                        if (!TextUtils.isEmpty(recRentType)) {
                            recInfoText = recInfoText + recRentType + " | ";
                        }
                        if (!TextUtils.isEmpty(recCity)) {
                            recInfoText = recInfoText + recCity + " | ";
                        }
                        // drop the trailing separator, if any part was added
                        int lastSeparator = recInfoText.lastIndexOf(" | ");
                        if (lastSeparator >= 0) {
                            recInfoText = recInfoText.substring(0,lastSeparator);
                        }
                        String recAddress = itemObj.getString("address");
                        String recShopThumb = itemObj.getString("shopThumb");
                        // Inflated without a parent, then attached to the list by addView further
                        // down.
                        View v = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_recommand_shop,null);
                        TextView tvShopName = v.findViewById(R.id.tv_rec_shop_name);
                        TextView tvTransferPrice = v.findViewById(R.id.tv_rec_shop_transfer_price);
                        TextView tvRentPrice = v.findViewById(R.id.tv_rec_shop_rent_price);
                        TextView tvInfoText = v.findViewById(R.id.tv_rec_shop_info);
                        TextView tvAddress = v.findViewById(R.id.tv_rec_shop_address);
                        ImageView ivShopImage = v.findViewById(R.id.iv_rec_shop_image);
                        tvShopName.setText(recShopName);
                        tvTransferPrice.setText(recTransferPrice);
                        tvRentPrice.setText(recRentPrice);
                        tvInfoText.setText(recInfoText);
                        tvAddress.setText(recAddress);
                        // Unlike banner images, the thumbnail URL is loaded as given, with no HOST
                        // prefix. no_image shows until it loads and stays if loading fails.
                        Glide.with(getBaseActivity())
                                .load(recShopThumb)
                                .apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.no_image))
                                .into(ivShopImage);
                        mLlRecommandShopList.addView(v);

                        // Each row opens a fresh TransferFragment stacked on top of this one, so
                        // the back button's pop() returns here.
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The new argument bundle repeats the {"id": ...} shape this
                                // fragment reads at its own start. It shadows the outer preData
                                // only inside this listener.
                                Bundle preData = new Bundle();
                                JSONObject dataObj= new JSONObject();
                                dataObj.put("id",recomandShopId);
                                preData.putString("data",dataObj.toJSONString());
                                TransferFragment transferFragment=new TransferFragment();
                                transferFragment.setArguments(preData);
                                getBaseActivity().start(transferFragment);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                LoggerUtils.d(TAG, e);
            }
        });
    }

    /**
     * Sends the same webpage message as shareToWx and differs only in the scene it targets.
     */
    private void shareToTimeline() {
        //初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        //填写网页的url
        if (TextUtils.isEmpty(mShareUrl)) {
            // The fallback is written back into mShareUrl, so later shares reuse it without
            // checking again.
            mShareUrl = RequestClass.HOST;
        }
        webpage.webpageUrl = mShareUrl;
        //用这个webpage对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mShareTitle;
        msg.description = mShareDesc;
        // The logo is decoded again on every share and converted to bytes for the message
        // thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo);
        msg.thumbData = PhotoUtils.bmpToByteArray(thumb, true);
        // 构造一个Req
        Req req = new Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // WXSceneTimeline posts to the user's timeline, while shareToWx uses WXSceneSession to
        // send to a chat.
        req.scene = Req.WXSceneTimeline;

        // SendMessageToWX.Req是微信SDK中用来请求发送内容到微信的一个接口调用类
        api.sendReq(req);
    }
    /**
     * 分享给微信好友
     */
    private void shareToWx() {
        //初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        //填写网页的url
        if (TextUtils.isEmpty(mShareUrl)) {
            // Same fallback as in shareToTimeline; whichever share runs first stores HOST in
            // mShareUrl for both.
            mShareUrl = RequestClass.HOST;
        }
        webpage.webpageUrl = mShareUrl;
        //用这个webpage对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mShareTitle;
        msg.description = mShareDesc;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo);
        msg.thumbData = PhotoUtils.bmpToByteArray(thumb, true);
        // 构造一个Req
        Req req = new Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = Req.WXSceneSession;
        // SendMessageToWX.Req是微信SDK中用来请求发送内容到微信的一个接口调用类
        api.sendReq(req);
    }
    /**
     * Adds the current time in milliseconds to the type so each request gets a distinct
     * transaction. For example, "webpage" at millisecond 12345 gives "webpage12345". A null type
     * yields the bare number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
    /**
     * Called with mPhone, which only a "200" response fills.
     */
    private void call(String num){
        if (TextUtils.isEmpty(num))
            return;
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed. For example, "123" becomes the URI "tel:123".
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + num);
        intent.setData(data);
        startActivity(intent);
    }
}
