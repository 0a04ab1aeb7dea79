/*
 * VIP purchase screen paid through the WeChat SDK. On bind it reads the saved token and sends two
 * requests with it: one lists pay plans, each inflated as a selectable row in mLlPayTypeList, and
 * one fills in the user's nickname and photo. Choosing a row keeps its position and id in
 * mCurrentPayTypeIndex and mCurrentPayTypeId. The buy button sends that id with the token to the
 * order endpoint and turns the returned fields into a PayReq that api hands to WeChat. genAppSign
 * rebuilds an MD5 signature from those fields, and its result is only compared and logged.
 */
package com.dalmedor.yxrcw.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.MD5;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.joanzapata.iconify.widget.IconTextView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class VIP_Fragment extends YXFragment implements View.OnClickListener{

    private ImageView mReturn;
    private Button mbutton_ljkt;
    private TextView mzt;
    private int xz =1;
    private TextView mname;
    private IconTextView mtb;
    private ImageView mloc;
    /**
     * Read once in onBindView and reused by the plan, profile and order requests.
     */
    private String token;

    private static final String TAG = "VIP_Fragment";
    /**
     * Read from the arguments in onBindView, so the fragment must be started with an arguments
     * bundle.
     */
    private boolean fromPush;
    /**
     * Position of the chosen row. It starts at 0, so the first plan is marked when the list is
     * first built.
     */
    private int mCurrentPayTypeIndex=0;
    /**
     * Id of the chosen plan, sent as payRuleId. It stays empty until the plan list arrives.
     */
    private String mCurrentPayTypeId="";
    private LinearLayout mLlPayTypeList;
    /**
     * Created and registered in onBindView, then used to send the PayReq on the buy click.
     */
    private IWXAPI api;
    /**
     * Shared by the photo load: every image is cached on disk and shown without a fade-in
     * animation.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();
    @Override
    public Object setLayout() {
        return R.layout.fragment_vip;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mReturn = rootView.findViewById(R.id.return1);
        mbutton_ljkt = (Button) rootView.findViewById(R.id.button_ljkt);
        mloc = (ImageView) rootView.findViewById(R.id.loc);
        mname = (TextView) rootView.findViewById(R.id.name);
        mtb = (IconTextView) rootView.findViewById(R.id.tb);
        mzt = (TextView) rootView.findViewById(R.id.zt);
        mLlPayTypeList = (LinearLayout) rootView.findViewById(R.id.ll_pay_type_list);

        mReturn.setOnClickListener(this);
        mbutton_ljkt.setOnClickListener(this);

        token = com.dalmedor.yxrcw.utils.SharedPrefrenceUtils.getString(getBaseActivity().getApplicationContext(), "token", "");
        fromPush = getArguments().getBoolean("fromPush");
        //微信充值
        api = WXAPIFactory.createWXAPI(getBaseActivity(), "YOUR_WECHAT_APP_ID", true);
        // Registers the app id with the SDK before any sendReq; the same id is set on each PayReq.
        api.registerApp("YOUR_WECHAT_APP_ID");
        JSONObject json =new JSONObject();
        json.put("token",token);
        // Loads the pay plans. A code other than "200" leaves the list untouched, and failures are
        // ignored.
        RequestClass.postWxPayPage(json.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                LoggerUtils.d(TAG, result);
                JSONObject jsonObject = JSON.parseObject(result);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                if (code.equals("200")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray list = data.getJSONArray("list");
                    // Drops earlier rows so that a repeated response does not duplicate them.
                    mLlPayTypeList.removeAllViews();
                    for (int i=0;i<list.size();i++){
                        JSONObject jsonObject1 = list.getJSONObject(i);
                        final String id = jsonObject1.getString("id");
                        String price = jsonObject1.getString("price");
                        String name = jsonObject1.getString("name");
                        View view = LayoutInflater.from(VIP_Fragment.this.getBaseActivity()).inflate(R.layout.item_pay_type, mLlPayTypeList, false);
                        final ImageView ivSelected = view.findViewById(R.id.iv_selected);
                        final TextView tvPayType = view.findViewById(R.id.tv_pay_type_name);
                        final TextView tvPrice = view.findViewById(R.id.tv_price);
                        // Marks the row at the remembered position and copies its id, so the
                        // default or previous choice survives a rebuild. If the list is shorter
                        // than the index, no row is marked and mCurrentPayTypeId keeps its old
                        // value.
                        if(mCurrentPayTypeIndex==i){
                            ivSelected.setVisibility(View.VISIBLE);
                            mCurrentPayTypeId = id;
                        }else{
                            ivSelected.setVisibility(View.GONE);

                        }
                        tvPayType.setText(name);
                        tvPrice.setText(price);
                        LoggerUtils.d(TAG, i);
                        mLlPayTypeList.addView(view);
                        // Effectively final copy of the loop index, needed for the click listener
                        // to capture it.
                        final int finalI = i;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hides every row's mark first, so only the clicked row ends up
                                // marked.
                                resetPaytypeSelected();
                                ivSelected.setVisibility(View.VISIBLE);
                                mCurrentPayTypeIndex = finalI;
                                mCurrentPayTypeId = id;
                            }
                        });
                    }
                }
            }
            @Override
            public void onFailure(Exception ex) {}
        });
        JSONObject json1 =new JSONObject();
        json1.put("token",token);
        // Loads the profile. A code other than "200" shows the message as a toast, and failure is
        // ignored.
        RequestClass.postPersonal(json1.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                if (code.equals("200")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String nickname =data.getString("nickname");
                    String photo=data.getString("photo");
                    mname.setText(nickname);
                    // Shows the no_image drawable until the photo loads, then crops it to fill the
                    // view.
                    Glide.with(VIP_Fragment.this.getBaseActivity()).load(photo).apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.no_image)).into(mloc);

                }else {
                    Toast.makeText(VIP_Fragment.this.getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Exception ex) {
            }
        });
    }


    /**
     * Walks all rows in mLlPayTypeList and hides each selection mark. The name and price views are
     * looked up but left unchanged.
     */
    private void resetPaytypeSelected(){
        for(int i=0;i<mLlPayTypeList.getChildCount();i++){
            final View view = mLlPayTypeList.getChildAt(i);
            final ImageView ivSelected = view.findViewById(R.id.iv_selected);
            final TextView tvPayType = view.findViewById(R.id.tv_pay_type_name);
            final TextView tvPrice = view.findViewById(R.id.tv_price);
            ivSelected.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return1:
                pop();
                break;
            case R.id.button_ljkt:
                //微信充值
                //订单
                JSONObject json2 =new JSONObject();
                // Sends the chosen plan id, which is the empty string if the plan list has not
                // loaded yet.
                json2.put("payRuleId",mCurrentPayTypeId);
                json2.put("token",token);
                // openid is always sent empty.
                json2.put("openid", "");
                RequestClass.postWxPayOrder(json2.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LoggerUtils.d(TAG, result);
                        JSONObject jsonObject = JSON.parseObject(result);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        if (code.equals("200")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String appid = data.getString("appid");
                            String noncestr = data.getString("noncestr");
                            String packageid = data.getString("package");
                            String partnerid = data.getString("partnerid");
                            String prepayid = data.getString("prepayid");
                            String timestamp = data.getString("timestamp");
                            String sign = data.getString("sign");
                            LoggerUtils.e("商户号id", partnerid);
                            PayReq req = new PayReq();

                            // The app id comes from the same constant used for registration, not
                            // from the appid field of the response.
                            req.appId = "YOUR_WECHAT_APP_ID";//公众账号id
                            req.nonceStr = noncestr;
                            req.packageValue = packageid;
                            req.partnerId = partnerid;//商户号id
                            req.prepayId = prepayid;
                            req.timeStamp = timestamp;
                            req.sign = sign;

                            req.extData = "app data"; // optional
                            // TreeMap keeps the keys in ascending order, and genAppSign joins them
                            // in that order: appid, noncestr, package, partnerid, prepayid,
                            // timestamp.
                            SortedMap<String, String> params = new TreeMap<>();
                            //如果没有添加到treemap 中则不会进行签名验证
                            params.put("appid", req.appId);
                            params.put("noncestr", req.nonceStr);
                            params.put("package", req.packageValue);
                            params.put("partnerid", req.partnerId);
                            params.put("prepayid", req.prepayId);
                            params.put("timestamp", req.timeStamp);
                            // Only logs whether the server's sign matches the one computed here;
                            // sendReq runs either way.
                            LoggerUtils.d(TAG,req.sign.equals(genAppSign(params)));
                            LoggerUtils.d(TAG, JSON.toJSONString(req));
                            // The boolean says whether the SDK accepted the request for dispatch.
                            // Here it is only logged, together with checkArgs.
                            boolean isSuccess = api.sendReq(req);
                            LoggerUtils.d(TAG, req.checkArgs() + ", " + isSuccess);
                        }
                    }
                    @Override
                    public void onFailure(Exception ex) {}
                });
                break;
        }
    }



    /**
     * Returns the MD5 of a random number from 0 to 9999 written in decimal; for 42, the bytes of
     * "42" are hashed.
     */
    public static String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }
    /**
     * Unix time in whole seconds, from milliseconds divided by 1000.
     */
    private static long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }
    /**
     * Joins entries as key=value& in the map's sorted key order, skipping empty values. It then
     * appends key= and the API key and returns the upper-cased MD5 digest. For appid=a, noncestr=n
     * and an empty package, the hashed string is appid=a&noncestr=n&key= followed by the key.
     */
    private String genAppSign(SortedMap<String, String> params) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // TextUtils.isEmpty treats null and "" alike, so a field missing from the response is
            // left out of the signed string.
            if(!TextUtils.isEmpty(entry.getValue())){
                sb.append(entry.getKey());
                sb.append('=');
                sb.append(entry.getValue());
                sb.append('&');
            }
        }
        // logged before the key is appended so the key never reaches the log
        LoggerUtils.d(TAG, sb.toString());
        sb.append("key=");
        sb.append("YOUR_WECHAT_PAY_API_KEY");
        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        return appSign;
    }
}
