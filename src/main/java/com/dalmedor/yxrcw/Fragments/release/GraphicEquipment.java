/*
 * Screen for creating or editing an article with a title, rich HTML content and one thumbnail
 * image. When the "data" argument holds an article id, the existing article is fetched and
 * prefills the title, the editor and the thumbnail grid. Picking a thumbnail comes back in
 * onActivityResult, which encodes the images on a worker thread, uploads them one by one through
 * uploadImages, and then refreshes the grid through mHandler. mUploadType tells onActivityResult
 * whether a picked image is the thumbnail or an image for the rich editor. The publish button
 * checks the title, the content and the thumbnail (img, or the first uploaded path), then posts
 * the article.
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

public class GraphicEquipment extends YXFragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * comes in through getArguments instead.
     */
    public GraphicEquipment() {
    }

    private static final String TAG = "GraphicEquipment";
    private Context mContext;
    private ImageView mReturn;
    /**
     * Read from shared preferences in onBindView and sent with every request; null until then or
     * if nothing is stored.
     */
    private String token = null;
    private RecyclerView mRvImgs;
    /**
     * Image sources shown by the grid adapter: the loaded article's image, or data URIs built from
     * picked files.
     */
    private List<String> mImgList = new ArrayList<>();
    /**
     * Parallel to mImgList and used for full-screen preview, so both lists must keep the same
     * order and length.
     */
    private List<LocalMedia> mLocalMediaList = new ArrayList<>();
    private ImgListAdapter mImgsAdapter;
    /**
     * UPLOAD_FINISH is a handler message code; UPLOAD_THUMB and UPLOAD_RICH are values of
     * mUploadType.
     */
    public static final int UPLOAD_FINISH = 107;
    public static final int UPLOAD_THUMB = 108;
    public static final int UPLOAD_RICH = 109;
    private EditText mtitle;
    private RichEditText mRetContent;
    private Button mBtnPublish;
    private TextView mTvPageTitle;
    private String mimage;
    /**
     * Empty or null means create mode; otherwise the screen edits this article, and the id is sent
     * again on publish.
     */
    private String mArticleId;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, so the upload chain
     * started on a worker thread can hand the grid refresh back to that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPLOAD_FINISH:
                    // mImgList was replaced by a new list during the pick, so the adapter must be
                    // given it again here.
                    mImgsAdapter.setDatas(mImgList);
                    hud.dismiss();
                    break;
            }
        }
    };
    /**
     * Server paths of the uploaded thumbnails, in upload order; on publish only the first entry is
     * used. A new pick resets it, and deleting an image clears it.
     */
    private java.util.List<String> mUploadResultPathList = new ArrayList<>();
    /**
     * Created only in the thumbnail flow and dismissed when UPLOAD_FINISH arrives.
     */
    private KProgressHUD hud;
    /**
     * Set just before a picker opens, so the single onActivityResult path knows which flow the
     * result belongs to.
     */
    private int mUploadType = UPLOAD_THUMB;

    @Override
    public Object setLayout() {
        return R.layout.fragment_graphic_equipment;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mContext = view.getContext();
        mReturn = view.findViewById(R.id.return1);
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        mtitle = view.findViewById(R.id.title);
        mRetContent = view.findViewById(R.id.ret_content);
        mBtnPublish = view.findViewById(R.id.button_xwfb);
        mRvImgs = view.findViewById(R.id.rv_imgs);
        mTvPageTitle = view.findViewById(R.id.bt);

        // A null default leaves token null in every request body when none is stored.
        token = SharedPrefrenceUtils.getString(mContext, "token", null);
        Bundle arguments = getArguments();
        // The "data" argument carries the article id; the button label and the prefill request
        // both depend on whether it is empty.
        mArticleId = arguments.getString("data");
        if (TextUtils.isEmpty(mArticleId)) {
            mBtnPublish.setText("发布");
        } else {
            mBtnPublish.setText("修改");
            // Edit-mode fetch; type 0 matches the type sent on publish.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("articleId", mArticleId);
            jsonObject.put("type", 0);
            RequestClass.postSaveUpdateArticlePage(jsonObject.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String data) {
                    JSONObject jsonObject1 = JSON.parseObject(data);
                    String code = jsonObject1.getString("code");
                    String message = jsonObject1.getString("message");
                    if (code.equals("200")) {
                        JSONObject article = jsonObject1.getJSONObject("article");
                        mtitle.setText(article.getString("title"));
                        mRetContent.setHtmlText(article.getString("content"));
                        // The single image value is put at index 0 of mImgList, mLocalMediaList
                        // and mUploadResultPathList, so the grid, the preview and publish all see
                        // the same existing thumbnail.
                        img = article.getString("image");
                        mImgList.add(img);
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(img);
                        mLocalMediaList.add(localMedia);
                        mUploadResultPathList.add(img);
                        mImgsAdapter.setDatas(mImgList);
                    } else {
                        Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        }

        // Thumbnails appear in a three-column grid with 5dp spacing between cells.
        mRvImgs.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRvImgs.addItemDecoration(
                BaseDecoration.create(Color.parseColor("#00f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 5.0), true));
        // The adapter gets the current mImgList reference; once mImgList is reassigned, setDatas
        // is needed to show the new list.
        mImgsAdapter = new ImgListAdapter(getBaseActivity(), mImgList);
        mRvImgs.setAdapter(mImgsAdapter);
        mImgsAdapter.setOnItemClickListener(new ImgListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Preview indexes into mLocalMediaList with the grid position, relying on the two
                // lists staying aligned.
                PictureSelector.create(GraphicEquipment.this).themeStyle(R.style.picture_default_style)
                        .openExternalPreview(position, mLocalMediaList);
            }

            @Override
            public void onAddImage() {
                LoggerUtils.d(TAG, "选择相册");
                // Marks the thumbnail flow before the picker opens, so the result is uploaded as a
                // thumbnail and not inserted into the editor.
                mUploadType = UPLOAD_THUMB;
                PhotoUtils.selectSinglePhoto(GraphicEquipment.this, 9, 5);
            }

            @Override
            public void onDeleteImage(int position) {
                // Removing the same index from both lists keeps preview positions aligned.
                // Clearing the uploaded paths and img makes publish ask for a new thumbnail.
                mImgList.remove(position);
                mLocalMediaList.remove(position);
                mUploadResultPathList.clear();
                img = "";
                mImgsAdapter.notifyItemChanged(position);
            }
        });
        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (title, content, thumbnail), and the first failure shows a
                // toast and stops the publish.
                if (TextUtils.isEmpty(mtitle.getText())) {
                    Toast.makeText(mContext, "请输入标题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mRetContent.getHtmlText())) {
                    Toast.makeText(mContext, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A freshly uploaded path takes precedence over img from the loaded article. The
                // HOST prefix is stripped, so a path HOST + "/a.png" is sent as "/a.png".
                if (mUploadResultPathList != null && mUploadResultPathList.size() > 0) {
                    img = mUploadResultPathList.get(0).replaceAll(
                            RequestClass.HOST, "");
                }
                // img is empty when nothing was loaded or uploaded, or after the image was
                // deleted.
                if (TextUtils.isEmpty(img)) {
                    Toast.makeText(mContext, "请上传缩略图", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", token);
                jsonObject.put("type", 0);
                jsonObject.put("title", mtitle.getText().toString());

                jsonObject.put("img", img);
                jsonObject.put("articleId", mArticleId);

                // The HTML body travels as its own JSON string, passed to postReleaseInformation
                // separately from the metadata.
                JSONObject contentJson = new JSONObject();
                contentJson.put("content", mRetContent.getHtmlText());
                RequestClass.postReleaseInformation(jsonObject.toJSONString(), contentJson.toJSONString(), new HttpCallBack() {

                    @Override
                    public void onSuccess(String data) {
                        JSONObject jsonObject = JSON.parseObject(data);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        if (code.equals("200")) {
                            // Success closes the screen; a non-200 code shows the server message
                            // and keeps the form open.
                            pop();
                        } else {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });

            }
        });
        // Hooks for the rich editor's colour and image actions.
        mRetContent.setOnRichTextEditListener(new RichEditText.OnRichTextEditListener() {
            @Override
            public void onChangeTextColor() {
                ColorPicker picker1 = new ColorPicker(getBaseActivity());
                picker1.setOnColorPickListener(new ColorPicker.OnColorPickListener() {

                    @Override
                    public void onColorPicked(int pickedColor) {
                        mRetContent.setTextColor(pickedColor);
                    }
                });
                picker1.show();
            }

            @Override
            public void onInsertImage() {
                // Marks the rich-image flow, so the picked file is uploaded and inserted into the
                // editor rather than added to the thumbnail grid.
                mUploadType = UPLOAD_RICH;
                PhotoUtils.selectSinglePhoto(GraphicEquipment.this, 6, 5);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the picker request is handled; a result other than RESULT_OK is ignored.
            case PictureConfig.CHOOSE_REQUEST:
                LoggerUtils.d(TAG, "选择相册完成");
                if (resultCode == Activity.RESULT_OK) {
                    if (mUploadType == UPLOAD_THUMB) {
                        // The spinner stays up until uploadImages finishes the whole list and the
                        // handler dismisses it.
                        hud = KProgressHUD.create(getBaseActivity())
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .show();
                        // Replaces the previous pick entirely; the adapter keeps showing the old
                        // list until UPLOAD_FINISH calls setDatas.
                        mLocalMediaList = PictureSelector.obtainMultipleResult(data);
                        mImgList = new ArrayList<>();
                        // File reading and encoding run off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<String> base64List = new ArrayList<>();
                                for (int i = 0; i < mLocalMediaList.size(); i++) {
                                    LocalMedia localMedia = mLocalMediaList.get(i);
                                    // Each compressed file is encoded twice: with a data-URI
                                    // prefix so the grid can display it, and raw for the upload
                                    // body.
                                    mImgList.add("data:image/png;base64," + PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                                    base64List.add(PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                                }
                                // Reset so that only this pick's server paths are kept.
                                mUploadResultPathList = new ArrayList<>();
                                uploadImages(base64List, 0);
                            }
                        }).start();
                    } else if (mUploadType == UPLOAD_RICH) {
                        // Only the first picked file is uploaded and inserted.
                        List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                        if(localMediaList!=null && localMediaList.size()>0){
                            uploadRichImage(PhotoUtils.fileToBase64(localMediaList.get(0).getCompressPath()));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Uploads one image under obj "rich". On a 200 response it inserts HOST + path into the editor
     * as an absolute URL; any other code shows the server message and inserts nothing.
     */
    private void uploadRichImage(String base64) {
        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("obj", "rich");
        jsonObject2.put("type", "image");
        jsonObject2.put("annex", base64);
        RequestClass.postUploadImage(jsonObject2.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                JSONObject jsonObject = JSON.parseObject(data);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                if (!"200".equals(code)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // annexJson comes back as a JSON string inside the response, so it is parsed a
                // second time to read path.
                JSONObject annexJson = JSON.parseObject(jsonObject.getString("annexJson"));
                String path = annexJson.getString("path");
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
     * Uploads the files one request at a time. The next call starts from inside the previous
     * callback, so paths are added in base64List order. A failed upload still advances the index,
     * which means that image is skipped and leaves no path. An empty list reaches the finish
     * branch at once.
     */
    private void uploadImages(List<String> base64List, final int index) {
        if (index < base64List.size()) {
            JSONObject jsonObject2 = new JSONObject();
            // Thumbnails are uploaded with obj "resume"; rich-editor images use "rich".
            jsonObject2.put("obj", "resume");
            jsonObject2.put("type", "image");
            jsonObject2.put("annex", base64List.get(index));
            RequestClass.postUploadImage(jsonObject2.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String data) {
                    JSONObject jsonObject = JSON.parseObject(data);
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        JSONObject annexJson = JSON.parseObject(jsonObject.getString("annexJson"));
                        String path = annexJson.getString("path");
                        mUploadResultPathList.add(path);
                    }
                    // The next upload starts only after this response, so the paths stay in
                    // base64List order.
                    uploadImages(base64List, index + 1);
                }

                @Override
                public void onFailure(Exception e) {
                    LoggerUtils.d(TAG, e);
                    uploadImages(base64List, index + 1);
                }
            });
        } else {
            LoggerUtils.d(TAG, "头像上传完成");
            // Views are updated through the handler, not directly, because this branch runs on
            // whichever thread reached the end of the chain, including the worker thread when the
            // list is empty.
            mHandler.sendEmptyMessage(UPLOAD_FINISH);
        }
    }

    /**
     * Relative thumbnail path sent as "img" on publish. It is filled from the loaded article,
     * overwritten by the first uploaded path at publish time, and emptied on delete.
     */
    private String img = "";
}
