/*
 * Builds a form for creating or editing a type 4 article with a title, rich-text HTML content and
 * one thumbnail image. A non-empty "data" argument switches it to edit mode, where it loads the
 * article and pre-fills every field. Photo picks return through onActivityResult, which reads
 * mUploadType, set just before the picker opens, to choose the flow. A thumbnail pick is encoded
 * on a worker thread and uploaded one request at a time, then mHandler refreshes the grid and
 * hides the progress HUD. A rich-text pick is uploaded alone and its URL is inserted into the
 * editor.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.ColorPicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.ImgListAdapter;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.PhotoUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.rentenix.richedittext.RichEditText;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class EducationTraining extends YXFragment {

    private Context mContext;
    /**
     * Read once in onBindView from shared preferences and sent as is with every article request,
     * null if no token is stored.
     */
    private String token = null;

    private RecyclerView mRvImgs;
    private ImgListAdapter mImgsAdapter;
    /**
     * Items the thumbnail grid shows: the article's image path in edit mode, or base64 data URIs
     * after a new pick.
     */
    private List<String> mImgList = new ArrayList<>();
    /**
     * Kept at the same positions as mImgList, because preview and delete both index it with the
     * grid position.
     */
    private List<LocalMedia> mLocalMediaList = new ArrayList<>();
    /**
     * Server paths of uploaded thumbnails; on publish its first entry, with RequestClass.HOST
     * removed, replaces img.
     */
    private List<String> mUploadResultPathList = new ArrayList<>();
    private EditText mtitle;
    /**
     * Thumbnail path sent as "img"; while it is empty, publishing stops with the "upload a
     * thumbnail" toast.
     */
    private String img = "";
    private TextView mTvPageTitle;
    private ImageView mReturn;
    private RichEditText mRetContent;
    private Button mBtnPublish;
    /**
     * mArticleId comes from the "data" argument, and TextUtils.isEmpty treats both null and "" as
     * create mode.
     */
    private String mArticleId,mimage;

    @Override
    public Object setLayout() {
        return R.layout.fragment_education_training;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mContext = rootView.getContext();
        mReturn = rootView.findViewById(R.id.return1);
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
        token = SharedPrefrenceUtils.getString(mContext, "token", null);

        mtitle = rootView.findViewById(R.id.title);
        mRetContent = rootView.findViewById(R.id.ret_content);
        mBtnPublish=rootView.findViewById(R.id.button_jypx) ;
        mTvPageTitle=rootView.findViewById(R.id.bt) ;
        mRvImgs = rootView.findViewById(R.id.rv_imgs);

        mArticleId=getArguments().getString("data");
        if(!TextUtils.isEmpty(mArticleId))
        {

            mBtnPublish.setText("修改");
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("articleId", mArticleId);

            json.put("type", 4);

            // The success callback writes into mImgsAdapter, which is assigned further down in
            // this same method.
            RequestClass.postSaveUpdateArticlePage(json.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("200")) {
                        JSONObject jsonObjectInfo=jsonObject.getJSONObject("article");
                        mtitle.setText(jsonObjectInfo.getString("title"));
                        mRetContent.setHtmlText(jsonObjectInfo.getString("content"));
                        // The loaded image goes into all three lists so grid, preview and publish
                        // agree; publishing unchanged then resends this path without a new upload.
                        img=jsonObjectInfo.getString("image");
                        mImgList.add(img);
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(img);
                            mLocalMediaList.add(localMedia);

                            mUploadResultPathList.add(img);
                            mImgsAdapter.setDatas(mImgList);
                    } else{

                        Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        }
        else
        {
            mBtnPublish.setText("发布");
        }
        // Three-column grid; the decoration colour has alpha 00, so the 5dp gaps are fully
        // transparent.
        mRvImgs.setLayoutManager(new GridLayoutManager(getContext(), 3));
       mRvImgs.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"), DimenUtil.dp2px(getBaseActivity(),5), true));
        mImgsAdapter = new ImgListAdapter(getBaseActivity(), mImgList);
        mRvImgs.setAdapter(mImgsAdapter);
        mImgsAdapter.setOnItemClickListener(new ImgListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Full-screen preview opens the LocalMedia at the tapped grid position.
                PictureSelector.create(EducationTraining.this)
                        .themeStyle(R.style.picture_default_style)
                        .openExternalPreview(position, mLocalMediaList);
            }

            @Override
            public void onAddImage() {
                LoggerUtils.d(TAG, "选择相册");
                //选择图片
                mUploadType = UPLOAD_THUMB;
                PhotoUtils.selectSinglePhoto(EducationTraining.this, 9, 5);
            }

            @Override
            public void onDeleteImage(int position) {
                mImgList.remove(position);
                mLocalMediaList.remove(position);
                // Clears every uploaded path and img, so after a delete a new thumbnail must be
                // picked before publishing.
                mUploadResultPathList.clear();
                img = "";
                mImgsAdapter.notifyItemChanged(position);
            }
        });

        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run title, then content, then thumbnail; the first failure shows a toast
                // and returns without a request.
                if (TextUtils.isEmpty(mtitle.getText())){
                    Toast.makeText(mContext, "请输入标题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mRetContent.getHtmlText())){
                    Toast.makeText(mContext, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A finished upload wins over img; replaceAll treats HOST as a regex, so
                // "HOST/up/x.png" becomes "/up/x.png", and a path without HOST stays unchanged.
                if(mUploadResultPathList != null && mUploadResultPathList.size() > 0){

                    img = mUploadResultPathList.get(0).replaceAll(RequestClass.HOST, "");

                }
                if (TextUtils.isEmpty(img)){
                    Toast.makeText(mContext, "请上传缩略图", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Type 4 matches the type used when loading the article for edit.
                JSONObject articalJson = new JSONObject();
                articalJson.put("token", token);
                articalJson.put("type", 4);
                articalJson.put("title", mtitle.getText().toString());
                articalJson.put("img", img);
                // In create mode mArticleId is whatever the argument held, empty or null.
                articalJson.put("articleId", mArticleId);

                //富文本
                JSONObject contentJson = new JSONObject();
                // The HTML body travels as a second JSON string, apart from the article fields.
                contentJson.put("content",mRetContent.getHtmlText());

                RequestClass.postReleaseInformation(articalJson.toJSONString(), contentJson.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        // Success closes the form with pop(); any other code only shows the server
                        // message and leaves the form open.
                        if (code.equals("200")){
                            pop();
                        }else{
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            }
        });

        mRetContent.setOnRichTextEditListener(new RichEditText.OnRichTextEditListener() {
            @Override
            public void onChangeTextColor() {

                // A new picker is built on each request, and the chosen colour is passed straight
                // to the editor's setTextColor.
                final ColorPicker picker = new ColorPicker(getBaseActivity());
                picker.setOnColorPickListener(new ColorPicker.OnColorPickListener() {
                    @Override
                    public void onColorPicked(int pickedColor) {

                        mRetContent.setTextColor(pickedColor);
                    }
                });

                picker.show();
            }

            @Override
            public void onInsertImage() {

                // Same picker as the thumbnail, but this type sends the result to uploadRichImage
                // instead.
                mUploadType = UPLOAD_RICH;
                PhotoUtils.selectSinglePhoto(EducationTraining.this, 6, 5);
            }
        });
    }

    private static final String TAG = "GraphicEquipment";

    /**
     * UPLOAD_FINISH is a Handler message code; UPLOAD_THUMB and UPLOAD_RICH are values for
     * mUploadType.
     */
    public static final int UPLOAD_FINISH = 107;
    public static final int UPLOAD_THUMB = 108;
    public static final int UPLOAD_RICH = 109;

    /**
     * Shown when a thumbnail batch starts and dismissed only by mHandler when UPLOAD_FINISH
     * arrives.
     */
    private KProgressHUD hud;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (result not RESULT_OK) does nothing, so both lists keep their old
        // contents.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            LoggerUtils.d(TAG, "选择相册完成");
            if (resultCode == Activity.RESULT_OK) {
                if (mUploadType == UPLOAD_THUMB){

                    hud = KProgressHUD.create(getBaseActivity())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .show();
                    // Both lists are replaced with new objects rather than cleared, so the old
                    // thumbnail entries are dropped.
                    mLocalMediaList = PictureSelector.obtainMultipleResult(data);
                    mImgList = new ArrayList<>();
                    // File reading and base64 encoding run on a new thread, and the upload chain
                    // starts from that thread too.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<String> imgs = new ArrayList<>();
                            for (int i = 0; i < mLocalMediaList.size(); i++) {
                                LocalMedia localMedia = mLocalMediaList.get(i);
                                // The grid gets a "data:image/png;base64," URI, while the upload
                                // list gets the bare base64 of the same compressed file.
                                mImgList.add("data:image/png;base64," + PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                                imgs.add(PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                            }
                            // Reset before the chain so only this batch's server paths are
                            // collected.
                            mUploadResultPathList = new ArrayList<>();
                            uploadImages(imgs, 0);
                        }
                    }).start();
                }else if(mUploadType == UPLOAD_RICH){

                    // Only the first selected image is uploaded and inserted.
                    List<LocalMedia> localMediaList  = PictureSelector.obtainMultipleResult(data);
                    if(localMediaList != null && localMediaList.size() > 0){
                        uploadRichImage(PhotoUtils.fileToBase64(localMediaList.get(0).getCompressPath()));
                    }
                }
            }
        }
    }

    /**
     * Uploads one base64 image under obj "rich"; on code "200" the returned path is prefixed with
     * RequestClass.HOST and inserted into the editor, otherwise the server message is shown.
     */
    private void uploadRichImage(String image){

        JSONObject json = new JSONObject();
        json.put("obj", "rich");
        json.put("type", "image");
        json.put("annex", image);
        RequestClass.postUploadImage(json.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                if (!"200".equals(code)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // annexJson holds JSON as a string, so it has to be parsed a second time to get
                // "path".
                JSONObject object = JSON.parseObject(jsonObject.getString("annexJson"));
                String path = object.getString("path");
                mRetContent.insertImage(RequestClass.HOST + path);
                LoggerUtils.d(TAG, RequestClass.HOST + path);
            }

            @Override
            public void onFailure(Exception e) {

                LoggerUtils.d(TAG, e);
            }
        });
    }

    /**
     * 按顺序逐张上传图片，全部处理完后通知界面刷新
     *
     * @param imgs 图片的 base64 内容
     * @param i    当前上传的下标
     */
    private void uploadImages(final List<String> imgs, final int i) {

        // Each request starts the next one from its callback, so uploads run in order. A failed or
        // non-"200" item is skipped, not retried: with three images and the second failing, two
        // paths are stored and UPLOAD_FINISH is still sent. An empty list sends UPLOAD_FINISH at
        // once.
        if(i < imgs.size()){

            JSONObject json = new JSONObject();
            json.put("obj", "resume");
            json.put("type", "image");
            json.put("annex", imgs.get(i));
            RequestClass.postUploadImage(json.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        JSONObject object = JSON.parseObject(jsonObject.getString("annexJson"));
                        String path = object.getString("path");
                        mUploadResultPathList.add(path);
                    }
                    // Advances past this item whatever the response code was.
                    uploadImages(imgs, i + 1);
                }

                @Override
                public void onFailure(Exception e) {

                    LoggerUtils.d(TAG, e);
                    uploadImages(imgs, i + 1);
                }
            });
        }else{
            LoggerUtils.d(TAG, "头像上传完成");

            // Grid refresh and HUD dismissal are routed through mHandler, because this line can
            // run on the worker thread or inside a network callback.
            mHandler.sendEmptyMessage(UPLOAD_FINISH);
        }
    }

    /**
     * Defaults to the thumbnail flow until the rich-text editor asks for an image.
     */
    private int mUploadType = UPLOAD_THUMB;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * fragment, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == UPLOAD_FINISH){
                // The adapter still holds the list it was given earlier, so the list built in
                // onActivityResult has to be passed in again.
                mImgsAdapter.setDatas(mImgList);
                hud.dismiss();
            }
        }
    };
}
