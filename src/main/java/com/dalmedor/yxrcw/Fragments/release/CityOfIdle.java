/*
 * Drives a form that creates or edits an idle-goods post of type 2, with a title, rich HTML
 * content, price, phone, city and a thumbnail. onBindView wires the views, and when the arguments
 * carry an article id under "data" it loads that article into the form. initData loads the region
 * list and enables the city picker, whose answer arrives in onFragmentResult. Picked thumbnails
 * are base64-encoded on a worker thread and uploaded in order by uploadImages, and the paths it
 * collects in mUploadResultPathList are sent on publish. mUploadType tells onActivityResult
 * whether a picker result is a thumbnail or an image for the rich editor.
 */
package com.dalmedor.yxrcw.Fragments.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 城市闲置
 */
public class CityOfIdle extends YXFragment {

    /**
     * Tag for every LoggerUtils call in this fragment.
     */
    private static final String TAG = "NewsFragment";

    @Override
    public Object setLayout() {
        return R.layout.fragment_city_of_idle;
    }

    private Context mContext;
    private ImageView mReturn;
    private TextView mTvPageTitle;
    private EditText mtitle;
    private RichEditText mRetContent;
    private EditText mprice;
    private EditText mphone;
    private TextView mprovinces;
    private LinearLayout mLlProvince;
    private Button mBtnPublish;
    /**
     * Region filter built by initData from the "quyu" reply; it stays null until that request
     * returns code "200".
     */
    private FilterModel mQuyuFilterModel;
    /**
     * City the post will be sent with; it is set from a loaded article or from the
     * ConditionListFragment result, and its name becomes the "city" field on publish.
     */
    private ConditionModel mSelectedQuyuModel;
    private RecyclerView mRvImgs;
    private ImgListAdapter mImgsAdapter;
    /**
     * Sources shown in the image grid, either stored paths or data-URI strings; kept index-aligned
     * with mLocalMediaList because preview and delete both address the two lists by the same
     * position.
     */
    private List<String> mImgList = new ArrayList<>();
    /**
     * Media entries for the grid, used for full-screen preview and as the source for encoding and
     * upload.
     */
    private List<LocalMedia> mLocalMediaList = new ArrayList<>();
    private List<MultiItemEntity> mFilterModelList;
    private String token;
    private String id;
/**
 * Article id from the "data" argument; empty or null means a new post, and any other value
 * switches the form to edit mode.
 */
private String mArticleId;
/**
 * Image path of a loaded article; publish reads the image from mUploadResultPathList into its own
 * local variable, not from this field.
 */
private String img="";
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        // Context from the bound view, used for toasts and for reading the stored token.
        mContext = view.getContext();
        mReturn = view.findViewById(R.id.return1);
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
        mTvPageTitle = view.findViewById(R.id.bt);
        mtitle = view.findViewById(R.id.title);
        mRetContent = view.findViewById(R.id.ret_content);
        mprice = view.findViewById(R.id.price);
        mphone = view.findViewById(R.id.phone);
        mprovinces = view.findViewById(R.id.provinces);
        mLlProvince = view.findViewById(R.id.sf);
        mBtnPublish = view.findViewById(R.id.button_xwfb);

        //读取本地保存的token数据
        token = SharedPrefrenceUtils.getString(mContext, "token", null);
        mRvImgs = view.findViewById(R.id.rv_imgs);
        // Images are shown three per row.
        mRvImgs.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The colour has a zero alpha byte, so the decoration draws nothing visible and only adds
        // 5 dp of spacing between cells.
        mRvImgs.addItemDecoration(BaseDecoration.create(
                Color.parseColor("#00f2f2f2"),
                DimenUtil.dp2px(getBaseActivity(), 5.0), true));
        // The adapter starts with the current mImgList; code that later replaces that list calls
        // setDatas to hand over the new one.
        mImgsAdapter = new ImgListAdapter(getBaseActivity(), mImgList);
        mRvImgs.setAdapter(mImgsAdapter);

        mImgsAdapter.setOnItemClickListener(new ImgListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Preview opens mLocalMediaList at the tapped index, so this relies on both lists
                // having the same order.
                PictureSelector.create(CityOfIdle.this)
                        .themeStyle(R.style.picture_default_style)
                        .openExternalPreview(position, mLocalMediaList);
            }

            @Override
            public void onAddImage() {
                LoggerUtils.d(TAG, "选择相册");
                // Set before the picker opens, so that onActivityResult routes the result to the
                // thumbnail upload path.
                mUploadType = UPLOAD_THUMB;
                PhotoUtils.selectSinglePhoto(CityOfIdle.this, 9, 5);

            }

            @Override
            public void onDeleteImage(int position) {
                // Removes the same index from both lists and drops every uploaded path; after any
                // deletion, publish finds no image and shows "请上传缩略图" until a new selection is
                // uploaded.
                mImgList.remove(position);
                mLocalMediaList.remove(position);
                mUploadResultPathList.clear();
                mImgsAdapter.notifyItemChanged(position);
            }
        });

        //省份操作
        mLlProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MyChoice with the province arguments via start, not startForResult, so it
                // does not send a SELECT_AREA result to onFragmentResult.
                MyChoice fragment = new MyChoice();
                Bundle mbundle = new Bundle();
                mbundle.putString("xz", "1");
                mbundle.putString("bt","省份");

                fragment.setArguments(mbundle);
                getBaseActivity().start(fragment);
            }
        });


        // getArguments() must be non-null here; a missing "data" key yields null, and the form
        // stays in new-post mode.
        mArticleId=getArguments().getString("data");
        // Edit mode: relabels the button and asks the server for the stored article by token, id
        // and type 2.
        if(!TextUtils.isEmpty(mArticleId)){
            mBtnPublish.setText("修改");
            JSONObject json=new JSONObject();
            json.put("token",token);
            json.put("articleId",mArticleId);
            json.put("type",2);
            RequestClass.postSaveUpdateArticlePage(json.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String response) {
                    JSONObject reply= JSON.parseObject(response);
                    String code = reply.getString("code");
                    String message = reply.getString("message");
                    // Only code "200" fills the form; any other code shows the reply's message.
                    if (code.equals("200")){
                        JSONObject article =  reply.getJSONObject("article");
                        id = article.getString("id");
                        mtitle.setText(article.getString("title"));
                        mprice.setText(article.getString("price"));
                        mphone.setText(article.getString("tel"));

                        img=article.getString("image");
                        String city = article.getString("city");
                        // A non-empty stored city becomes the selected model, with name and value
                        // both set to the city, so publish passes the city check without reopening
                        // the picker.
                        if (!TextUtils.isEmpty(city)) {
                            mSelectedQuyuModel = new ConditionModel();
                            mSelectedQuyuModel.setValue(city);
                            mSelectedQuyuModel.setName(city);
                            mprovinces.setText(city);
                        }


                        // The stored content is HTML and is loaded into the rich editor as HTML.
                        mRetContent.setHtmlText(article.getString("content"));
                        // The single stored image is added to the grid list, the preview list and
                        // the path list, which keeps all three aligned at index 0.
                        mImgList.add(img);

                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(img);
                        mLocalMediaList.add(localMedia);

                        //将原始url列表存入列表
                        mUploadResultPathList.add(img);

                        // Hands the filled list to the adapter so the loaded image appears.
                        mImgsAdapter.setDatas(mImgList);
                    }else{
                        Toast.makeText(getBaseActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        }


        // Publish validates in three steps, each stopping with a toast: all fields must be
        // non-empty, a city model must be selected, and an uploaded image path must exist.
        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取参数 同时验证

                if (TextUtils.isEmpty(mtitle.getText())
                        || TextUtils.isEmpty(mRetContent.getHtmlText())
                        || TextUtils.isEmpty(mprice.getText())
                        || TextUtils.isEmpty(mphone.getText())
                        || TextUtils.isEmpty(mprovinces.getText())) {
                    Toast.makeText(mContext, "请输入完整内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The city sent comes from mSelectedQuyuModel, not from the visible text, so
                // non-empty label text alone does not pass this check.
                String city = "";
                if (mSelectedQuyuModel != null) {
                    city = mSelectedQuyuModel.getName();
                }
                if (TextUtils.isEmpty(city)) {
                    Toast.makeText(mContext, "请选择省份", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Only the first uploaded path is sent, with the host removed; for example, a
                // loaded path HOST + "up/a.png" is sent as "up/a.png", and a bare upload path is
                // sent unchanged.
                String img = "";
                if (mUploadResultPathList != null && mUploadResultPathList.size() > 0) {
                    img = mUploadResultPathList.get(0).replaceAll(RequestClass.HOST, "");
                }
                if (TextUtils.isEmpty(img)) {
                    Toast.makeText(mContext, "请上传缩略图", Toast.LENGTH_SHORT).show();
                    return;
                }

               
                JSONObject json = new JSONObject();
                json.put("token", token);
                json.put("type", 2);
                json.put("title", mtitle.getText().toString());
                json.put("jiage", mprice.getText().toString());
                json.put("tel", mphone.getText().toString());
                json.put("city", city);
                json.put("img", img);
                // Holds mArticleId, so a new post sends an empty or null id while an edit sends the
                // loaded article id.
                json.put("articleId", mArticleId);
                // The HTML body travels as a second JSON string, separate from the form fields.
                JSONObject json1 = new JSONObject();
                json1.put("content", mRetContent.getHtmlText());
                RequestClass.postReleaseInformation(
                        json.toJSONString(),
                        json1.toJSONString(),
                        new HttpCallBack() {
                            @Override
                            public void onSuccess(String response) {
                                JSONObject reply = JSON.parseObject(response);
                                String code = reply.getString("code");
                                String message = reply.getString("message");
                                // On "200" the form closes; otherwise the server message is shown
                                // and the form stays open with its data.
                                if (code.equals("200")) {
                                    pop();
                                } else {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onFailure(Exception exception) {

                            }
                        });
            }
        });

        // The rich editor calls back here for its colour and image-insert tools.
        mRetContent.setOnRichTextEditListener(new RichEditText.OnRichTextEditListener() {
            @Override
            public void onChangeTextColor() {
                // Opens a colour picker whose chosen colour is passed to the editor's
                // setTextColor.
                ColorPicker picker = new ColorPicker(getBaseActivity());
                picker.setOnColorPickListener(new ColorPicker.OnColorPickListener() {
                    @Override
                    public void onColorPicked(int color) {
                        mRetContent.setTextColor(color);
                    }
                });
                picker.show();
            }

            @Override
            public void onInsertImage() {
                // Marks the next picker result as a content image, which onActivityResult sends to
                // uploadRichImage instead of the thumbnail grid.
                mUploadType = UPLOAD_RICH;
                PhotoUtils.selectSinglePhoto(CityOfIdle.this, 6, 5);
            }
        });

        token = SharedPrefrenceUtils.getString(mContext, "token", null);

        // Runs after every view is bound, because the success callback attaches a listener to
        // mprovinces.
        initData();
    }



    /**
     * Fetches the form's region options and builds mQuyuFilterModel from the "quyu" object of a
     * "200" reply; other codes leave the picker unset, and failures are only logged.
     */
    private void initData() {

        JSONObject json = new JSONObject();
        json.put("token",token);
        json.put("articleId","");
        json.put("type","2");

        RequestClass.postArticleFormData(json.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                LoggerUtils.d(TAG, response);
                JSONObject reply = JSON.parseObject(response);
                String code = reply.getString("code");
                if (code.equals("200")){
                    // Each condition's name is used as both its name and its value, so a picked
                    // city is sent by name.
                    JSONObject quyu =  reply.getJSONObject("quyu");
                    String id = quyu.getString("id");
                    String key = quyu.getString("key");
                    String name = quyu.getString("name");
                    JSONArray conditions = quyu.getJSONArray("conditions");

                    mQuyuFilterModel = new FilterModel();
                    mQuyuFilterModel.setId(id);
                    mQuyuFilterModel.setName(name);
                    mQuyuFilterModel.setKey(key);

                    List<MultiItemEntity> res = new ArrayList<>();
                    for (int i = 0; i < conditions.size(); i++){
                        JSONObject jsonObject = conditions.getJSONObject(i);
                        String id1 = jsonObject.getString("id");
                        String name1 = jsonObject.getString("name");
                        ConditionModel model = new ConditionModel();
                        model.setId(id1);
                        model.setName(name1);
                        model.setValue(name1);
                        res.add(model);
                    }

                    mQuyuFilterModel.setConditions(res);

                    // The listener is attached only after a successful reply, so tapping
                    // mprovinces before then does nothing here.
                    mprovinces.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ConditionListFragment fragment = new ConditionListFragment();
                            Bundle mbundle = new Bundle();
                            mbundle.putSerializable("filterModel", mQuyuFilterModel);
                            fragment.setArguments(mbundle);
                            // SELECT_AREA is the request code that onFragmentResult checks to
                            // accept the chosen city.
                            getBaseActivity().startForResult(fragment, ConditionSelectType.SELECT_AREA);
                        }
                    });
                }

            }

            @Override
            public void onFailure(Exception e) {
                LoggerUtils.d(TAG, e.getMessage());
            }
        });
    }





    //上传图片数组
    private List<String> mUploadResultPathList = new ArrayList<>();

    /**
     * 上传图片操作
     *
     * @param base64List
     */
    private void uploadImages(final List<String> base64List, final int index) {
        // Uploads images one at a time: each callback, whether success or failure, starts the next
        // index. Non-"200" replies and failures add no path, so with three images where the second
        // fails the list holds the paths of the first and third. Once the index reaches the size
        // (at once for an empty list), UPLOAD_FINISH is posted.
        if (index < base64List.size()) {

            JSONObject json = new JSONObject();
            json.put("obj", "resume");
            json.put("type", "image");
            // The annex is raw base64, without the data-URI prefix that the grid uses.
            json.put("annex", base64List.get(index));
            RequestClass.postUploadImage(json.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String response) {
                    JSONObject jsonObject = JSON.parseObject(response);
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        JSONObject res = JSON.parseObject(jsonObject.getString("annexJson"));
                        String path = res.getString("path");
                        //将获取的信息保存到列表当中
                        mUploadResultPathList.add(path);
                    }
                    uploadImages(base64List, index + 1);
                }
                @Override
                public void onFailure(Exception exception) {
                    LoggerUtils.d(TAG, exception);
                    uploadImages(base64List, index + 1);
                }
            });

        } else {
            //全部图片上传完成
            LoggerUtils.d(TAG, "头像上传完成");
            // Posting through mHandler moves the grid refresh and the progress dismissal off the
            // network callback and onto the thread whose looper the handler was created with.
            mHandler.sendEmptyMessage(UPLOAD_FINISH);
        }
    }

    /**
     * Picker mode: UPLOAD_THUMB for the thumbnail grid, UPLOAD_RICH for an image inserted into the
     * content; defaults to thumbnail.
     */
    private int mUploadType = UPLOAD_THUMB;
    /**
     * Message and mode codes are compared only with each other, through msg.what and mUploadType.
     */
    public static final int UPLOAD_FINISH = 0x0000006b;
    public static final int UPLOAD_THUMB = 0x0000006c;
    public static final int UPLOAD_RICH = 0x0000006d;
    /**
     * Spinner created when a thumbnail upload starts and dismissed on UPLOAD_FINISH.
     */
    private KProgressHUD hud;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPLOAD_FINISH) {
                // Shows the new selection, given to the grid as data-URI strings.
                mImgsAdapter.setDatas(mImgList);
                hud.dismiss();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both picker modes return under the same request code, so mUploadType decides how the
        // result is handled.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            LoggerUtils.d(TAG, "选择相册完成");
            if (resultCode == Activity.RESULT_OK) {
                if (mUploadType == UPLOAD_THUMB) {
                    hud = KProgressHUD.create(getBaseActivity())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .show();
                    // A new selection replaces both lists instead of adding to them, so earlier
                    // images, including a loaded one, leave the grid.
                    mLocalMediaList = PictureSelector.obtainMultipleResult(data);
                    mImgList = new ArrayList<>();
                    // Encoding compressed files to base64 runs on a worker thread, which then also
                    // starts the upload chain.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> uploadImage = new ArrayList<>();

                            for (int ii = 0; ii < mLocalMediaList.size(); ii++) {
                                LocalMedia localMedia = mLocalMediaList.get(ii);
                                // Each file is encoded twice: once with a PNG data-URI prefix for
                                // display, and once raw for upload.
                                mImgList.add("data:image/png;base64," + PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                                uploadImage.add(PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                            }
                            // A fresh path list means only this batch's uploads can be published.
                            mUploadResultPathList = new ArrayList<>();
                            uploadImages(uploadImage, 0);
                        }
                    }).start();
                } else if (mUploadType == UPLOAD_RICH) {
                    // Only the first picked image is uploaded and inserted into the content.
                    List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                    if (localMediaList != null && localMediaList.size() > 0) {
                        uploadRichImage(PhotoUtils.fileToBase64(localMediaList.get(0).getCompressPath()));
                    }
                }
            }
        }
    }

    /**
     * Uploads one image for the rich editor. On success it inserts the absolute URL (host plus
     * returned path) at the cursor; a refused upload shows the reply's message. On failure it only
     * logs, and nothing is inserted.
     */
    private void uploadRichImage(String imageStr) {
        JSONObject json = new JSONObject();
        json.put("obj", "rich");
        json.put("type", "image");
        json.put("annex", imageStr);
        RequestClass.postUploadImage(json.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = JSON.parseObject(response);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                if (!"200".equals(code)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject res = JSON.parseObject(jsonObject.getString("annexJson"));
                String path = res.getString("path");

                // Content images are inserted as absolute URLs (host plus path), while the
                // thumbnail is sent with its host removed.
                mRetContent.insertImage(RequestClass.HOST + path);

                LoggerUtils.d(TAG, RequestClass.HOST + path);

            }

            @Override
            public void onFailure(Exception exception) {

                LoggerUtils.d(TAG, exception);

            }
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Accepts only the SELECT_AREA result with RESULT_OK; the returned condition replaces the
        // selected city and its label.
        if (requestCode == ConditionSelectType.SELECT_AREA) {
            if (resultCode == Activity.RESULT_OK) {
                mSelectedQuyuModel = (ConditionModel) data.getSerializable("condition");
                mprovinces.setText(mSelectedQuyuModel.getName());
            }
        }
    }
}
