/*
 * Lets the user create or edit an article of type 3, with a title, an HTML body and a thumbnail
 * image, and posts it to the server. When the "data" argument holds an article id, onBindView
 * loads that article and fills the form and the image lists; otherwise the form starts empty.
 * Photo picks come back through onActivityResult, where mUploadType picks the branch. A thumbnail
 * pick is Base64-encoded on a worker thread, uploaded one file at a time, and shown through
 * mHandler. A rich-text pick is uploaded and inserted into the editor. The publish button checks
 * the form and sends the first uploaded path as the thumbnail.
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

public class GraphicSoftware extends YXFragment {
    private static final String TAG = "GraphicEquipment";

    private Context mContext;
    private Button mBtnPublish;
    private ImageView mReturn;
    private TextView mTvPageTitle;
    private String token = null;
    private EditText mtitle;
    private RichEditText mRetContent;
    private RecyclerView mRvImgs;
    private ImgListAdapter mImgsAdapter;
    /**
     * Sent by uploadImages once every thumbnail upload has been attempted. UPLOAD_THUMB and
     * UPLOAD_RICH are used here only as values of mUploadType.
     */
    public final static int UPLOAD_FINISH = 107;
    public final static int UPLOAD_THUMB = 108;
    public final static int UPLOAD_RICH = 109;
    /**
     * These lists are kept index-aligned: mImgList feeds the grid (remote paths or data: URIs) and
     * mLocalMediaList feeds the full-screen preview. mUploadResultPathList holds the paths the
     * server returned, and publish reads only its element 0.
     */
    private List<String> mImgList = new ArrayList<String>();
    private List<LocalMedia> mLocalMediaList = new ArrayList<>();
    private List<String> mUploadResultPathList = new ArrayList<>();
    /**
     * Thumbnail path sent on publish. It is set from a loaded article, cleared on delete, and
     * overwritten from mUploadResultPathList when publishing.
     */
    private String img = "";

    private String mArticleId;
    /**
     * Bound to the looper of the thread that builds the fragment. The upload worker thread can
     * then hand over the finished grid list and close the progress HUD here instead of touching
     * views itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPLOAD_FINISH) {
                mImgsAdapter.setDatas(mImgList);
                hud.dismiss();
            }
        }
    };
    /**
     * Created only for thumbnail picks in onActivityResult, and dismissed when UPLOAD_FINISH
     * arrives.
     */
    private KProgressHUD hud;
    /**
     * Set just before each picker launch so onActivityResult knows whether the result is a
     * thumbnail or an image for the rich editor.
     */
    private int mUploadType = UPLOAD_THUMB;

    @Override
    public Object setLayout() {
        return R.layout.fragment_graphic_software;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mContext = rootView.getContext();
        mReturn = rootView.findViewById(R.id.return1);
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                pop();
            }
        });
        mtitle = rootView.findViewById(R.id.title);
        mRetContent = rootView.findViewById(R.id.ret_content);
        mBtnPublish = rootView.findViewById(R.id.button_xwfb);
        mTvPageTitle = rootView.findViewById(R.id.bt);
        mRvImgs = rootView.findViewById(R.id.rv_imgs);
        // The token may be null when none is stored; it is sent as-is in every request.
        token = SharedPrefrenceUtils.getString(mContext, "token", null);

        // getArguments() must be non-null here. A null or empty "data" value means a new article;
        // any other value switches the screen to edit mode.
        mArticleId = getArguments().getString("data");
        if (!TextUtils.isEmpty(mArticleId)) {
            mBtnPublish.setText("修改");
            JSONObject obj = new JSONObject();
            obj.put("token", token);
            obj.put("articleId", mArticleId);
            obj.put("type", 3);
            // On code 200 the loaded image is added to all three image lists, so the grid, the
            // preview and the publish step all start from the same thumbnail.
            RequestClass.postSaveUpdateArticlePage(obj.toJSONString(), new HttpCallBack() {

                @Override
                public void onSuccess(String result) {

                    JSONObject json = JSON.parseObject(result);
                    String code = json.getString("code");
                    String message = json.getString("message");
                    if (code.equals("200")) {
                        JSONObject article = json.getJSONObject("article");
                        mtitle.setText(article.getString("title"));
                        img =article.getString("image");
                        mRetContent.setHtmlText(article.getString("content"));

                        mImgList.add(img);
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(img);
                        mLocalMediaList.add(localMedia);
                        // The loaded path goes in unchanged; on publish, RequestClass.HOST is
                        // stripped from it.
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
        } else {
            mBtnPublish.setText("发布");
        }

        // Thumbnails are laid out three per row with 5 dp spacing.
        mRvImgs.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRvImgs.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"),
                DimenUtil.dp2px(getBaseActivity(), 5), true));
        mImgsAdapter = new ImgListAdapter(getBaseActivity(), mImgList);
        mRvImgs.setAdapter(mImgsAdapter);
        mImgsAdapter.setOnItemClickListener(new ImgListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The preview indexes mLocalMediaList with the grid position, so both lists must
                // stay in the same order.
                PictureSelector.create(GraphicSoftware.this)
                        .themeStyle(R.style.picture_default_style)
                        .openExternalPreview(position, mLocalMediaList);
            }

            @Override
            public void onAddImage() {
                LoggerUtils.d(TAG, "选择相册");
                mUploadType = UPLOAD_THUMB;
                PhotoUtils.selectSinglePhoto(GraphicSoftware.this, 9, 5);
            }

            @Override
            public void onDeleteImage(int position) {
                // Only the item at this position is removed from the grid and preview lists, but
                // every uploaded path and img are cleared. Publishing then fails the thumbnail
                // check until a new pick is uploaded.
                mImgList.remove(position);
                mLocalMediaList.remove(position);
                mUploadResultPathList.clear();
                img = "";
                mImgsAdapter.notifyItemChanged(position);
            }
        });
        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order (title, body, thumbnail), and the first one that fails
                // shows a toast and stops.
                if (TextUtils.isEmpty(mtitle.getText())) {
                    Toast.makeText(mContext, "请输入标题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mRetContent.getHtmlText())) {
                    Toast.makeText(mContext, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mUploadResultPathList != null && mUploadResultPathList.size() > 0) {
                    // replaceAll treats HOST as a regular expression and removes every match.
                    // Paths stored by uploadImages have no host and pass through unchanged; a
                    // loaded image path that starts with HOST loses that prefix.
                    img = mUploadResultPathList.get(0).replaceAll(RequestClass.HOST, "");
                }

                // img is empty only if nothing was uploaded and no loaded image remains, for
                // example after a delete.
                if (TextUtils.isEmpty(img)) {
                    Toast.makeText(mContext, "请上传缩略图", Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject obj = new JSONObject();
                obj.put("token", token);
                obj.put("type", 3);
                obj.put("title", mtitle.getText().toString());
                obj.put("img", img);
                // mArticleId is null for a new article. fastjson leaves null values out by default, so
                // articleId is then absent from the request.
                obj.put("articleId", mArticleId);

                // The HTML body goes to postReleaseInformation as a separate JSON string rather
                // than inside obj.
                JSONObject contentJson = new JSONObject();
                contentJson.put("content", mRetContent.getHtmlText());

                RequestClass.postReleaseInformation(obj.toJSONString(), contentJson.toJSONString(), new HttpCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        JSONObject json = JSON.parseObject(result);
                        String code = json.getString("code");
                        String message = json.getString("message");
                        // A 200 response closes the screen; any other code shows the server
                        // message. A network failure is not reported.
                        if (code.equals("200")) {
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
        mRetContent.setOnRichTextEditListener(new RichEditText.OnRichTextEditListener() {

            @Override
            public void onInsertImage() {
                // Set before opening the picker so the result is inserted into the editor rather
                // than replacing the thumbnail.
                mUploadType = UPLOAD_RICH;
                PhotoUtils.selectSinglePhoto(GraphicSoftware.this, 6, 5);
            }

            @Override
            public void onChangeTextColor() {
                ColorPicker colorPicker = new ColorPicker(getBaseActivity());
                colorPicker.setOnColorPickListener(new ColorPicker.OnColorPickListener() {

                    @Override
                    public void onColorPicked(int color) {
                        mRetContent.setTextColor(color);
                    }
                });
                colorPicker.show();
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for PictureConfig.CHOOSE_REQUEST with RESULT_OK are handled; a cancelled
        // pick changes nothing.
        super.onActivityResult(requestCode, resultCode, intent);
        // 188: 图片选择器的请求码
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            LoggerUtils.d(TAG, "选择相册完成");
            if (resultCode == Activity.RESULT_OK) {
                if (mUploadType == UPLOAD_THUMB) {
                    hud = KProgressHUD.create(getBaseActivity())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)//圈圈
                            .show();//显示
                    // 图片选择结果回调
                    mLocalMediaList = PictureSelector.obtainMultipleResult(intent);
                    // Both lists are replaced, not appended to, so a new pick drops earlier
                    // thumbnails. mImgList is filled on the worker thread and reaches the adapter
                    // only through mHandler.
                    mImgList = new ArrayList<>();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //  首先把所有图片转换为Base64
                            List<String> uploadImgList = new ArrayList<String>();
                            for (int i = 0; i < mLocalMediaList.size(); i++) {
                                LocalMedia localMedia = mLocalMediaList.get(i);
                                // Grid entries get a data: URI prefix so the adapter can show the
                                // Base64 image directly. The upload list gets the bare Base64, so
                                // each file is read and encoded twice.
                                mImgList.add("data:image/png;base64," + PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                                uploadImgList.add(PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                            }
                            // 然后依次把图片上传到服务器
                            mUploadResultPathList = new ArrayList<String>();
                            // Starts the sequential upload chain at the first image.
                            uploadImages(uploadImgList, 0);
                        }
                    }).start();
                } else if (mUploadType == UPLOAD_RICH) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
                    if (selectList != null && selectList.size() > 0) {
                        // Only the first selected file is uploaded; an empty selection sends
                        // nothing.
                        uploadRichImage(PhotoUtils.fileToBase64(selectList.get(0).getCompressPath()));
                    }
                }
            }
        }
    }

    /**
     * Uploads one Base64 image under obj "rich". On code 200 the returned path, prefixed with
     * RequestClass.HOST, is inserted into the editor as an image; any other code shows the server
     * message.
     */
    private void uploadRichImage(String image) {
        JSONObject obj = new JSONObject();
        obj.put("obj", "rich");
        obj.put("type", "image");
        obj.put("annex", image);
        RequestClass.postUploadImage(obj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JSON.parseObject(result);
                String code = json.getString("code");
                String message = json.getString("message");
                if (!"200".equals(code)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject annexJson = JSON.parseObject(json.getString("annexJson"));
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
     * 将本地图片数组上传到服务器
     */
    private void uploadImages(final List<String> uploadImgList, final int index) {
        // Uploads one image per call, and each callback starts the next index whether it
        // succeeded, got a non-200 code or failed. Requests therefore never overlap, and paths are
        // appended in pick order with failures skipped. For example, with three images where the
        // second fails, mUploadResultPathList ends with two paths and UPLOAD_FINISH is still sent
        // once.
        if (index < uploadImgList.size()) {
            JSONObject obj = new JSONObject();
            obj.put("obj", "resume");
            obj.put("type", "image");
            obj.put("annex", uploadImgList.get(index));
            RequestClass.postUploadImage(obj.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    JSONObject json = JSON.parseObject(result);
                    String code = json.getString("code");
                    if ("200".equals(code)) {
                        JSONObject annexJson = JSON.parseObject(json.getString("annexJson"));
                        String path = annexJson.getString("path");
                        mUploadResultPathList.add(path);
                    }
                    uploadImages(uploadImgList, index + 1);
                }

                @Override
                public void onFailure(Exception e) {
                    LoggerUtils.d(TAG, e);
                    uploadImages(uploadImgList, index + 1);
                }
            });
        } else {
            LoggerUtils.d(TAG, "头像上传完成");
            // Reached when index equals the list size, which includes an empty pick list. The
            // message moves the grid update and the HUD dismissal onto mHandler's looper.
            mHandler.sendEmptyMessage(UPLOAD_FINISH);
        }
    }
}
