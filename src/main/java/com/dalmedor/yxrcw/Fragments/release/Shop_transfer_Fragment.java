/*
 * Shows a form for publishing or editing a shop-transfer listing. It loads the listing's saved
 * values and the filter options from the server, uploads picked images, and posts the finished
 * form. onBindView wires the views and calls initData, and the three condition selectors only
 * respond after initData's response has built the filter list. Picked images reach
 * onActivityResult, which reads mCurrentUploadType to send them to the thumbnail grid, the shop
 * grid or the rich-text editor. Each grid keeps three index-aligned lists (display strings,
 * preview entries and server paths), and the server paths are filled one upload at a time.
 */
package com.dalmedor.yxrcw.Fragments.release;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.ColorPicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.ConditionListFragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.ImgListAdapter;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.model.ConditionModel;
import com.dalmedor.yxrcw.model.FilterModel;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.PhotoUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.rentenix.richedittext.RichEditText;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener only for the three condition selector texts; the back arrow, the
 * release button and the image grids use their own anonymous listeners.
 */
public class Shop_transfer_Fragment extends YXFragment implements View.OnClickListener{
    private static final String TAG = "Shop_transfer_Fragment";
    private ImageView mReturn;
    private TextView mTvSelectArea, mTvSelectShopType, mTvSelectYearSalary;
    private EditText mEtTitle, mEtAmount, mEtSpace,mEtPrice, mEtShopAddress,
            mEtTrueName, mEtPhone, mEtPropertyFee, mEtQq,mEtEmail,mEtIndustry,mEtPeoples,
            mEtStatus;
    private RichEditText mRetHouseDesc;
    private RecyclerView mRvThumbImgs,mRvShopImgs;
    private Button mBtnRelease;

    /**
     * Read from shared preferences in onBindView, with "" as the default, and sent with both the
     * form-data request and the publish request.
     */
    private String token=null;

    //筛选条件
    private ConditionModel mSelectedAreaModel, mSelectedShopTypeModel, mSelectedYearSalaryModel;
    /**
     * Built from the filterList array in initData's response and null until then.
     * toSelecteCondition reads position 0 for area, 1 for shop type and 2 for yearly income, so
     * the order of filterList decides which options each selector offers.
     */
    private ArrayList<MultiItemEntity> mFilterModelList;

    //缩略图图片上传
    private ImgListAdapter mThumbImgsAdapter;
    /**
     * Strings the thumbnail grid shows. They are server paths when loaded by initData, or
     * data:image/png;base64 strings for fresh picks. Each thumbnail pick replaces this list with a
     * new object, which is why the handler passes it to the adapter again.
     */
    private List<String> mThumbImgList = new ArrayList<>();
    /**
     * Preview entries for the thumbnail grid, kept at the same index as mThumbImgList so a tapped
     * position previews the matching image.
     */
    private List<LocalMedia> mThumbLocalMediaList = new ArrayList<>();
    /**
     * Server paths returned by the thumbnail uploads; only the first entry is sent, as the image
     * field in publishShopTransfer.
     */
    private List<String> mThumbUploadResultPathList = new ArrayList<>();
    /**
     * Set by the add-image and insert-image callbacks just before the picker opens, then read in
     * onActivityResult to route the result. A pick result therefore goes to whichever target was
     * chosen last.
     */
    private int mCurrentUploadType = UPLOAD_TYPE_THUMB;

    //门店图片上传
    private ImgListAdapter mShopImgsAdapter;
    /**
     * Display strings for the shop grid. Unlike the thumbnail list, this object is kept across
     * picks, and new picks are appended to it.
     */
    private List<String> mShopImgList = new ArrayList<>();
    private List<LocalMedia> mShopLocalMediaList = new ArrayList<>();
    /**
     * Server paths for the shop images, joined with commas into the image2 field when the form is
     * published.
     */
    private List<String> mShopUploadResultPathList = new ArrayList<>();

    /**
     * Message code sent to mHandler when an upload chain has gone through its whole list.
     */
    public static final int UPLOAD_FINISH = 107;

    /**
     * Created in onActivityResult for thumbnail and shop picks and dismissed by mHandler; the
     * rich-text upload never shows it.
     */
    private KProgressHUD hud;
    /**
     * Store id taken from the "data" argument. Empty or null means a new listing, and initData
     * turns null into "".
     */
    private String mStoreId;

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that creates the
     * fragment. Upload chains send UPLOAD_FINISH here, so the grid refresh and the HUD dismissal
     * run on that thread and not on the thread where the chain ended.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPLOAD_FINISH) {
                //图片上传完成，刷新界面
                if (mCurrentUploadType == UPLOAD_TYPE_THUMB) {
                    // The thumbnail pick replaced mThumbImgList with a new object, so the adapter
                    // is given the current reference here.
                    mThumbImgsAdapter.setDatas(mThumbImgList);
                } else {
                    mShopImgsAdapter.setDatas(mShopImgList);
                }
                hud.dismiss();
            }
        }
    };
    /**
     * Values for mCurrentUploadType: the thumbnail grid, the shop grid, and an image inserted into
     * the rich-text description.
     */
    public static final int UPLOAD_TYPE_THUMB = 108;
    public static final int UPLOAD_TYPE_IMAGE = 109;
    public static final int UPLOAD_RICH = 110;

    @Override
    public Object setLayout() {
        return R.layout.fragment_shop_transfer;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mTvSelectArea = view.findViewById(R.id.tv_select_area);
        mTvSelectShopType = view.findViewById(R.id.tv_select_shop_type);
        mTvSelectYearSalary = view.findViewById(R.id.tv_select_year_salary);

        mEtTitle = view.findViewById(R.id.et_title);
        mEtAmount = view.findViewById(R.id.et_amount);
        mEtSpace = view.findViewById(R.id.et_space);
        mEtPrice = view.findViewById(R.id.et_price);
        mEtShopAddress = view.findViewById(R.id.et_shop_address);
        mEtTrueName = view.findViewById(R.id.et_true_name);
        mEtPhone = view.findViewById(R.id.et_phone);
        mEtPropertyFee = view.findViewById(R.id.et_property_fee);
        mEtQq = view.findViewById(R.id.et_qq);
        mEtEmail=view.findViewById(R.id.et_email);
        mEtIndustry=view.findViewById(R.id.et_industry);
        mEtPeoples=view.findViewById(R.id.et_peoples);
        mEtStatus =view.findViewById(R.id.et_status);

        mRetHouseDesc = view.findViewById(R.id.ret_house_desc);

        mRvThumbImgs = view.findViewById(R.id.rv_thunmb_imgs);
        mRvShopImgs = view.findViewById(R.id.rv_shop_imgs);

        mBtnRelease = view.findViewById(R.id.button_release);
        mReturn= view.findViewById(R.id.return1);
        // The back arrow pops this fragment without saving anything.
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        token= SharedPrefrenceUtils.getString(getBaseActivity(),"token","");
        // getArguments() is dereferenced directly, so this fragment is expected to be created with
        // an arguments Bundle even for a new listing. A Bundle without a "data" key yields null.
        mStoreId = getArguments().getString("data");


        //缩略图图片列表初始化
        mRvThumbImgs.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The divider colour has alpha 00 and is fully transparent, so the decoration only adds a
        // 5 dp gap between the three grid columns.
        mRvThumbImgs.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 5), true));
        // The adapter is given the same list object that the upload code fills.
        mThumbImgsAdapter = new ImgListAdapter(getBaseActivity(), mThumbImgList);
        mRvThumbImgs.setAdapter(mThumbImgsAdapter);
        mThumbImgsAdapter.setOnItemClickListener(new ImgListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Indexes mThumbLocalMediaList with the grid position, which relies on that list
                // staying aligned with the displayed one.
                PictureSelector.create(Shop_transfer_Fragment.this).themeStyle(R.style.picture_default_style).openExternalPreview(position, mThumbLocalMediaList);
            }

            @Override
            public void onAddImage() {
                LoggerUtils.d(TAG, "选择相册");
                // Set before the picker opens, because onActivityResult uses it to decide where
                // the picked files go.
                mCurrentUploadType = UPLOAD_TYPE_THUMB;
                PhotoUtils.selectSinglePhoto(Shop_transfer_Fragment.this, 9, 5);
            }

            @Override
            public void onDeleteImage(int position) {
                // Removes the same position from all three lists so that later previews, deletes
                // and the published image field stay in step.
                mThumbImgList.remove(position);
                mThumbUploadResultPathList.remove(position);
                mThumbLocalMediaList.remove(position);
                mThumbImgsAdapter.notifyItemRemoved(position);
            }
        });


        mRvShopImgs.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRvShopImgs.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 5), true));
        mShopImgsAdapter = new ImgListAdapter(getBaseActivity(), mShopImgList);
        // The shop grid is capped at nine images; the thumbnail adapter gets no setMaxSelect call.
        mShopImgsAdapter.setMaxSelect(9);
        mRvShopImgs.setAdapter(mShopImgsAdapter);


        //房源图片列表初始化
        mShopImgsAdapter.setOnItemClickListener(new ImgListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Same position-based preview as the thumbnail grid, over the shop preview list.
                PictureSelector.create(Shop_transfer_Fragment.this).themeStyle(R.style.picture_default_style).openExternalPreview(position, mShopLocalMediaList);

            }

            @Override
            public void onAddImage() {
                LoggerUtils.d(TAG, "选择相册");
                // Routes the next pick to the shop grid, whose picks are appended rather than
                // replacing earlier ones.
                mCurrentUploadType = UPLOAD_TYPE_IMAGE;
                PhotoUtils.selectSinglePhoto(Shop_transfer_Fragment.this, 9, 5);
            }

            @Override
            public void onDeleteImage(int position) {
                // Keeps the shop display, path and preview lists aligned, as the thumbnail delete
                // does.
                mShopImgList.remove(position);
                mShopUploadResultPathList.remove(position);
                mShopLocalMediaList.remove(position);
                mShopImgsAdapter.notifyItemRemoved(position);
            }
        });

        mBtnRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and the request both happen in publishShopTransfer; this listener
                // adds nothing else.
                publishShopTransfer();
            }
        });

        //富文本编辑器设置
        mRetHouseDesc.setOnRichTextEditListener(new RichEditText.OnRichTextEditListener() {
            @Override
            public void onChangeTextColor() {
                //改变文字颜色
                ColorPicker colorPicker = new ColorPicker(getBaseActivity());
                colorPicker.setOnColorPickListener(new ColorPicker.OnColorPickListener() {
                    @Override
                    public void onColorPicked(int color) {
                        // Applies the picked colour through the rich editor's own setTextColor.
                        mRetHouseDesc.setTextColor(color);
                    }
                });
                colorPicker.show();
            }

            @Override
            public void onInsertImage() {
                // UPLOAD_RICH makes onActivityResult send the first picked image to
                // uploadRichImage, which inserts it into this editor.
                mCurrentUploadType = UPLOAD_RICH;
                PhotoUtils.selectSinglePhoto(Shop_transfer_Fragment.this, 6, 5);
            }
        });

        //初始化数据
        initData();
    }

    /**
     * Reads every field and builds the two image fields, then checks the required fields in toast
     * order and stops at the first empty one. qq, mail, industry, personnel, state and the
     * description are sent even when empty. The HTML description travels as a separate JSON string
     * beside the main form.
     */
    private void publishShopTransfer() {
        //获取标题
        String title = mEtTitle.getText().toString();
        //获取到页面的所有数据
        //获取到区域
        String region = "";
        // Region, shop type and income come from the chosen ConditionModel names. They stay empty
        // until a selector has returned a result or initData has filled them.
        if (mSelectedAreaModel != null) {
            region = mSelectedAreaModel.getName();
        }
        //租金
        String rent = mEtAmount.getText().toString();
        //面积
        String area = mEtSpace.getText().toString();
        //转让价
        String price = mEtPrice.getText().toString();
        //店面地址
        String address = mEtShopAddress.getText().toString();
        //门店类型
        String type = "";
        if (mSelectedShopTypeModel != null) {
            type = mSelectedShopTypeModel.getName();
        }
        //收入
        String income = "";
        if (mSelectedYearSalaryModel != null) {
            income = mSelectedYearSalaryModel.getName();
        }
        //真实姓名
        String realName = mEtTrueName.getText().toString();
        //联系方式
        String tel = mEtPhone.getText().toString();
        //物业费
        String fee = mEtPropertyFee.getText().toString();
        //QQ
        String qq = mEtQq.getText().toString();
        //邮箱
        String mail=mEtEmail.getText().toString();
        //行业
        String industry=mEtIndustry.getText().toString();
        //店里其他人员
        String personnel=mEtPeoples.getText().toString();
        //店铺状况
        String state = mEtStatus.getText().toString();
        //房源信息
        String content = mRetHouseDesc.getHtmlText();
        String image = "";
        if (mThumbUploadResultPathList != null && mThumbUploadResultPathList.size() > 0) {
            // Only the first thumbnail path is sent. replaceAll strips the host prefix, so a path
            // of HOST followed by /up/a.png is sent as /up/a.png.
            image = mThumbUploadResultPathList.get(0).replaceAll(RequestClass.HOST, "");
        }
        String image2 = "";
        if (mShopUploadResultPathList != null) {
            // Joins all shop paths with commas. For example, "/a.png" and "/b.png" give
            // "/a.png,/b.png," before the trim below.
            for (int i = 0; i < mShopUploadResultPathList.size(); i++) {
                image2 += mShopUploadResultPathList.get(i).replaceAll(RequestClass.HOST, "") + ",";
            }
        }
        // Drops the trailing comma. With no shop paths, image2 stays "" and the check further down
        // rejects the form.
        if (image2.endsWith(",")) {
            image2 = image2.substring(0, image2.lastIndexOf(","));
        }


        // The first failing check shows its toast and returns, so the user sees one missing field
        // at a time.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getBaseActivity(), "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(region)) {
            Toast.makeText(getBaseActivity(), "请选择区域", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(rent)) {
            Toast.makeText(getBaseActivity(), "请输入店面租金", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(area)) {
            Toast.makeText(getBaseActivity(), "请输入店面面积", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(price)) {
            Toast.makeText(getBaseActivity(), "请输入转让价格", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(getBaseActivity(), "请输入店面地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(type)) {
            Toast.makeText(getBaseActivity(), "请选择门面类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(income)) {
            Toast.makeText(getBaseActivity(), "请选择年纯收入", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            Toast.makeText(getBaseActivity(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(getBaseActivity(), "请输入联系电话", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(fee)) {
            Toast.makeText(getBaseActivity(), "请输入物业费", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both image checks use server paths, so an image that is still uploading or whose upload
        // failed does not count.
        if (TextUtils.isEmpty(image)) {
            Toast.makeText(getBaseActivity(), "请上传缩略图", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(image2)) {
            Toast.makeText(getBaseActivity(), "请上传店面图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every value goes in as a string, including the storeId that initData set to "" for a new
        // listing.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token",token);
        jsonObject.put("storeId",mStoreId);
        jsonObject.put("title",title);
        jsonObject.put("region",region);
        jsonObject.put("rent",rent);
        jsonObject.put("area",area);
        jsonObject.put("price",price);
        jsonObject.put("address",address);
        jsonObject.put("type",type);
        jsonObject.put("income",income);
        jsonObject.put("realName",realName);
        jsonObject.put("tel",tel);
        jsonObject.put("qq",qq);
        jsonObject.put("mail",mail);
        jsonObject.put("fee",fee);
        jsonObject.put("industry",industry);
        jsonObject.put("population",personnel);
        jsonObject.put("state",state);
        jsonObject.put("image",image);
        jsonObject.put("image2",image2);

        JSONObject contentJsonObject = new JSONObject();
        contentJsonObject.put("content",content);

        // The first argument is the form JSON and the second wraps the HTML description.
        RequestClass.postPublishShopTransfer(jsonObject.toJSONString(), contentJsonObject.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String responseStr) {
                JSONObject jsonObject = JSON.parseObject(responseStr);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                // A 200 code closes the form. Any other code shows the server's message and leaves
                // the form open for correction.
                if (code.equals("200")){
                    pop();
                }else {
                    Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }


    /**
     * Asks the server for the form data belonging to mStoreId: the saved values when editing, plus
     * the filterList that the selectors read. Fields are filled only on a 200 code. A network
     * failure shows a toast, and the selectors never get their click listeners.
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(mStoreId)) {
            // A store id means editing an existing listing, and the button label says so;
            // publishing goes through the same request either way.
            mBtnRelease.setText("修改");
        } else {
            mBtnRelease.setText("发布");
            // Turns null into "" so storeId is sent as an empty string here and in
            // publishShopTransfer.
            mStoreId = "";
        }
        jsonObject.put("token",token);
        jsonObject.put("storeId",mStoreId);
        RequestClass.postShopTransferFormData(jsonObject.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String responseStr) {
                LoggerUtils.d(TAG,responseStr);
                JSONObject jsonObject = JSON.parseObject(responseStr);
                String code = jsonObject.getString("code");
                if (code.equals("200")) {
                    JSONObject data=jsonObject.getJSONObject("data");

                    Log.i("66666666",data.toString());

                    String region=data.getString("region");
                    // A saved region is wrapped in a ConditionModel whose name and value are both
                    // the text, and which has no id. That is enough for publishShopTransfer's
                    // check and request body.
                    if (!TextUtils.isEmpty(region)) {
                        mSelectedAreaModel = new ConditionModel();
                        mSelectedAreaModel.setName(region);
                        mSelectedAreaModel.setValue(region);
                        mTvSelectArea.setText(region);
                    }
                    String mail=data.getString("mail");//邮箱
                    // Text fields are set even when the key is missing; TextView.setText(null)
                    // shows an empty field.
                    mEtEmail.setText(mail);
                    String tel=data.getString("tel");//联系方式
                    mEtPhone.setText(tel);
                    String state=data.getString("state");//店铺状态
                    mEtStatus.setText(state);
                    String type=data.getString("type");//门面类型
                    if (!TextUtils.isEmpty(type)) {
                        mSelectedShopTypeModel = new ConditionModel();
                        mSelectedShopTypeModel.setName(type);
                        mSelectedShopTypeModel.setValue(type);
                        mTvSelectShopType.setText(type);
                    }
                    String content=data.getString("content");//房源信息
                    // Loads the saved HTML back into the rich editor, which publishShopTransfer
                    // reads again with getHtmlText.
                    mRetHouseDesc.setHtmlText(content);
                    String fee=data.getString("fee");//物业费
                    mEtPropertyFee.setText(fee);
                    String title=data.getString("title");//主标题
                    mEtTitle.setText(title);
                    String area=data.getString("area");//面积
                    mEtSpace.setText(area);
                    String price=data.getString("price");//转让价格
                    mEtPrice.setText(price);
                    String address=data.getString("address");//店面地址
                    mEtShopAddress.setText(address);
                    String income=data.getString("income");//年纯收入
                    if (!TextUtils.isEmpty(income)) {
                        mSelectedYearSalaryModel = new ConditionModel();
                        mSelectedYearSalaryModel.setName(income);
                        mSelectedYearSalaryModel.setValue(income);
                        mTvSelectYearSalary.setText(income);
                    }
                    String rent=data.getString("rent");//租金
                    mEtAmount.setText(rent);
                    String realName=data.getString("realName");//真实姓名
                    mEtTrueName.setText(realName);
                    String image=data.getString("image");//缩略图
                    // An existing thumbnail is added to all three lists as the same server path,
                    // so preview, delete and publish treat it like a fresh upload. The adapter is
                    // then pointed at the path list.
                    if (!TextUtils.isEmpty(image)) {
                        mThumbImgList.add(image);
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(image);
                        mThumbLocalMediaList.add(localMedia);
                        mThumbUploadResultPathList.add(image);
                        mThumbImgsAdapter.setDatas(mThumbUploadResultPathList);
                    }

                    int len = 0;
                    // Each item in image2 is an object whose path is under img2. A missing array
                    // leaves len at 0, so no shop images load.
                    JSONArray image2jsonArray = data.getJSONArray("image2");//店面图片列表，每项的图片路径在img2中
                    if (image2jsonArray != null) {
                        len = image2jsonArray.size();
                    }
                    // Adds each path to the display, preview and path lists together. A later shop
                    // pick relies on the display and preview lists having equal sizes.
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = image2jsonArray.getJSONObject(i);
                        String img2 = obj.getString("img2");
                        mShopImgList.add(img2);
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(img2);
                        mShopLocalMediaList.add(localMedia);
                        mShopUploadResultPathList.add(img2);
                    }
                    // Refreshes the shop grid once, after all loaded paths are in.
                    mShopImgsAdapter.setDatas(mShopUploadResultPathList);



                    String industry=data.getString("industry");//行业
                    mEtIndustry.setText(industry);
                    String qq=data.getString("qq");//qq
                    mEtQq.setText(qq);
                    String population=data.getString("population");//人员配置
                    mEtPeoples.setText(population);



                    //筛选列表
                    JSONArray jsonArray = data.getJSONArray("filterList");
                    // Each filter becomes a FilterModel whose conditions are ConditionModels, with
                    // name and value both set to the condition name.
                    mFilterModelList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject filterJsonObject = jsonArray.getJSONObject(i);
                        String id = filterJsonObject.getString("id");
                        String key = filterJsonObject.getString("key");
                        String name = filterJsonObject.getString("name");
                        JSONArray conditionArray = filterJsonObject.getJSONArray("conditions");
                        List<MultiItemEntity> conditionList = new ArrayList<>();
                        for (int j = 0; j < conditionArray.size(); j++) {
                            JSONObject conditionJsonObject = conditionArray.getJSONObject(j);
                            String conditionId = conditionJsonObject.getString("id");
                            String conditionName = conditionJsonObject.getString("name");
                            ConditionModel conditionModel = new ConditionModel();
                            conditionModel.setId(conditionId);
                            conditionModel.setName(conditionName);
                            conditionModel.setValue(conditionName);
                            conditionList.add(conditionModel);
                        }

                        FilterModel filterModel = new FilterModel();
                        filterModel.setId(id);
                        filterModel.setKey(key);
                        filterModel.setName(name);
                        filterModel.setConditions(conditionList);

                        mFilterModelList.add(filterModel);

                    }
                    // Selector clicks are enabled only now, because toSelecteCondition indexes
                    // mFilterModelList, which is null before this response.
                    mTvSelectArea.setOnClickListener(Shop_transfer_Fragment.this);
                    mTvSelectShopType.setOnClickListener(Shop_transfer_Fragment.this);
                    mTvSelectYearSalary.setOnClickListener(Shop_transfer_Fragment.this);


                }
            }

            @Override
            public void onFailure(Exception e) {
                // Only the toast is shown; the form stays empty and the selectors stay inactive.
                Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Maps each selector view to its position in mFilterModelList: 0 area, 1 shop type, 2
        // yearly income.
        switch (v.getId()) {
            case R.id.tv_select_area:
                toSelecteCondition(0);
                break;
            case R.id.tv_select_shop_type:
                toSelecteCondition(1);
                break;
            case R.id.tv_select_year_salary:
                toSelecteCondition(2);
                break;
            default:
                break;
        }
    }

    //type对应筛选条件的位置，并非requestCode
    private void toSelecteCondition(int type) {
        // A position outside 0 to 2 keeps the SELECT_AREA request code, but
        // mFilterModelList.get(type) below still uses the raw position.
        int requestCode = ConditionSelectType.SELECT_AREA;
        switch (type) {
            case 0://地区
                requestCode = ConditionSelectType.SELECT_AREA;
                break;
            case 1://门面类型
                requestCode = ConditionSelectType.SELECT_SHOP_TYPE;
                break;
            case 2://年纯收入
                requestCode = ConditionSelectType.SELECT_YEAR_SALARY;
                break;
            default:
                break;
        }
        ConditionListFragment conditionListFragment = new ConditionListFragment();
        Bundle bundle = new Bundle();
        // Hands the chosen FilterModel to the list screen; the cast relies on FilterModel being
        // Serializable.
        bundle.putSerializable("filterModel", (Serializable) mFilterModelList.get(type));
        conditionListFragment.setArguments(bundle);
        // startForResult brings the user's choice back to onFragmentResult under this request
        // code.
        getBaseActivity().startForResult(conditionListFragment, requestCode);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Each request code replaces one selected model and its label. A pick that does not return
        // RESULT_OK keeps the previous choice.
        switch (requestCode) {
            case ConditionSelectType.SELECT_AREA://表示地区
                if (resultCode == Activity.RESULT_OK) {
                    // The picked ConditionModel comes back under the "condition" key, which
                    // publishShopTransfer later reads by name.
                    ConditionModel conditionModel = (ConditionModel) data.getSerializable("condition");
                    mSelectedAreaModel = conditionModel;
                    mTvSelectArea.setText(mSelectedAreaModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_SHOP_TYPE://门面类型
                if (resultCode == Activity.RESULT_OK) {
                    ConditionModel conditionModel = (ConditionModel) data.getSerializable("condition");
                    mSelectedShopTypeModel = conditionModel;
                    mTvSelectShopType.setText(mSelectedShopTypeModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_YEAR_SALARY://年纯收入
                if (resultCode == Activity.RESULT_OK) {
                    ConditionModel conditionModel = (ConditionModel) data.getSerializable("condition");
                    mSelectedYearSalaryModel = conditionModel;
                    mTvSelectYearSalary.setText(mSelectedYearSalaryModel.getName());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //188为相册选择的请求码
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            LoggerUtils.d(TAG, "选择相册完成");
            // Only a successful pick is handled; a cancel leaves all lists unchanged.
            if (resultCode == Activity.RESULT_OK) {
                if (mCurrentUploadType == UPLOAD_TYPE_THUMB) {
                    // Shows a spinner until mHandler receives UPLOAD_FINISH at the end of the
                    // upload chain.
                    hud = KProgressHUD.create(getBaseActivity())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .show();
                    // A thumbnail pick replaces the previous thumbnails. The preview and display
                    // lists become new objects, and the path list is reset in the worker thread
                    // before uploading starts.
                    mThumbLocalMediaList = PictureSelector.obtainMultipleResult(data);
                    mThumbImgList = new ArrayList<>();
                    //在这里上传图片
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Base64 encoding reads the compressed files, so it runs off the main
                            // thread. Each file is encoded twice: once with a data-URI prefix for
                            // the grid, and once bare for the upload body.
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < mThumbLocalMediaList.size(); i++) {
                                LocalMedia localMedia = mThumbLocalMediaList.get(i);
                                //将图片转换为Base64，然后上传图片
                                mThumbImgList.add("data:image/png;base64," + PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                                list.add(PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                            }
                            // Starting from an empty path list lets a failed upload use the path
                            // count as its display index.
                            mThumbUploadResultPathList = new ArrayList<>();

                            // Starts the upload chain at index 0 on this worker thread.
                            uploadThumbImages(list, 0);
                        }
                    }).start();
                } else if (mCurrentUploadType == UPLOAD_TYPE_IMAGE) {
                    // Same spinner as the thumbnail branch, dismissed by mHandler when the shop
                    // chain ends.
                    hud = KProgressHUD.create(getBaseActivity())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .show();
                    // The new picks are appended to the shop preview list, as to mShopImgList and
                    // the result paths.
                    mShopLocalMediaList.addAll(PictureSelector.obtainMultipleResult(data));
                    //在这里上传图片
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> list = new ArrayList<>();
                            // Starts at the current display size so only the new picks are
                            // encoded. With 2 images shown and 3 picked, mShopLocalMediaList has 5
                            // entries and i runs 2, 3, 4.
                            for (int i = mShopImgList.size(); i < mShopLocalMediaList.size(); i++) {
                                LocalMedia localMedia = mShopLocalMediaList.get(i);
                                //将图片转换为Base64，然后上传图片
                                mShopImgList.add("data:image/png;base64," + PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                                list.add(PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                            }
                            // list holds only the new picks, so the chain uploads those and leaves
                            // earlier paths untouched.
                            uploadShopImages(list, 0);
                        }
                    }).start();
                } else if (mCurrentUploadType == UPLOAD_RICH) {
                    //在这里上传图片
                    List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                    // A rich-text pick with no result does nothing.
                    if (localMediaList==null|| localMediaList.size()<=0){
                        return;
                    }
                    // Only the first picked image is used. It is encoded on this thread and no
                    // spinner is shown.
                    uploadRichImage(PhotoUtils.fileToBase64(localMediaList.get(0).getCompressPath()));
                }
            }
        }
    }

    /**
     * Sends one base64 image with obj "rich". On a 200 code it inserts the returned path prefixed
     * with RequestClass.HOST, so the description holds a full URL while the grids hold host-less
     * paths. A non-200 code shows the server message, and a network failure is only logged.
     */
    private void uploadRichImage(String base64) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("obj","rich");
        jsonObject.put("type","image");
        jsonObject.put("annex",base64);
        RequestClass.postUploadImage(jsonObject.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String responseStr) {
                JSONObject jsonObject = JSON.parseObject(responseStr);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                if (!"200".equals(code)) {
                    Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // annexJson arrives as a string field holding JSON, so it is parsed a second time
                // to read path.
                JSONObject annexJson = JSON.parseObject(jsonObject.getString("annexJson"));
                String path = annexJson.getString("path");
                mRetHouseDesc.insertImage(RequestClass.HOST + path);
                LoggerUtils.d(TAG,RequestClass.HOST + path);
            }

            @Override
            public void onFailure(Exception e) {
                LoggerUtils.d(TAG,e);
            }
        });
    }




    /**
     * Follows the same chained pattern as uploadThumbImages but sends obj "store". New paths are
     * appended after any paths loaded by initData or by earlier picks.
     */
    private void uploadShopImages(List<String> list, int index) {
        // index counts through list, which holds only the new picks, not through the display
        // lists.
        if (index < list.size()) {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("obj","store");
            jsonObject.put("type","image");
            jsonObject.put("annex",list.get(index));

            RequestClass.postUploadImage(jsonObject.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String responseStr) {
                    LoggerUtils.d(TAG,responseStr);
                    JSONObject jsonObject = JSON.parseObject(responseStr);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");

                    if (!"200".equals(code)) {
                        // A non-200 code takes the same route as a network failure: the image is
                        // dropped and the chain moves on.
                        onFailure(new Exception(message));
                        return;
                    }
                    JSONObject annexJson = JSON.parseObject(jsonObject.getString("annexJson"));
                    String path = annexJson.getString("path");
                    mShopUploadResultPathList.add(path);
                    uploadShopImages(list, index + 1);
                }

                @Override
                public void onFailure(Exception e) {
                    LoggerUtils.d(TAG,e);
                    // The failed image leaves the display and preview lists too, so the three
                    // lists stay index-aligned for preview and delete.
                    mShopImgList.remove(mShopUploadResultPathList.size());
                    mShopLocalMediaList.remove(mShopUploadResultPathList.size());
                    uploadShopImages(list, index + 1);
                }
            });
        } else {
            LoggerUtils.d(TAG,"头像上传完成");
            // Hands the refresh to mHandler so it runs on the handler's thread rather than inside
            // this callback.
            mHandler.sendEmptyMessage(UPLOAD_FINISH);
        }
    }

    /**
     * Uploads run one at a time, and each callback starts the next index. A failed image is logged
     * and dropped, so the lists can end up with fewer images than were picked. An empty list
     * finishes at once.
     */
    private void uploadThumbImages(List<String> list, int index) {
        // index reaches list.size() once every image has either succeeded or been dropped.
        if (index < list.size()) {

            JSONObject jsonObject = new JSONObject();
            // The thumbnail chain sends obj "resume", where the shop chain sends "store" and the
            // rich editor sends "rich".
            jsonObject.put("obj","resume");
            jsonObject.put("type","image");
            jsonObject.put("annex",list.get(index));

            RequestClass.postUploadImage(jsonObject.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String responseStr) {
                    JSONObject jsonObject = JSON.parseObject(responseStr);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");

                    if (!"200".equals(code)) {
                        onFailure(new Exception(message));
                        return;
                    }
                    JSONObject annexJson = JSON.parseObject(jsonObject.getString("annexJson"));
                    String path = annexJson.getString("path");
                    // Appending keeps each path at the same index as its display entry, since the
                    // path list was reset before the chain began.
                    mThumbUploadResultPathList.add(path);
                    uploadThumbImages(list, index + 1);
                }

                @Override
                public void onFailure(Exception e) {
                    LoggerUtils.d(TAG,e);
                    // The failed image leaves the display and preview lists too, so the three
                    // lists stay index-aligned for preview and delete.
                    mThumbImgList.remove(mThumbUploadResultPathList.size());
                    mThumbLocalMediaList.remove(mThumbUploadResultPathList.size());
                    uploadThumbImages(list, index + 1);
                }
            });
        } else {
            LoggerUtils.d(TAG,"头像上传完成");
            // Same finish as the shop chain; mHandler picks the grid from mCurrentUploadType.
            mHandler.sendEmptyMessage(UPLOAD_FINISH);
        }
    }
}
